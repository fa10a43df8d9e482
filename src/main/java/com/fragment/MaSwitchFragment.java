/*
 * A list fragment shows switch devices taken from the host MaBaseVideoActivity's switch data
 * through an AdapterSmartDeviceClassifyEx. Adapter events pass through an inner listener to
 * whatever listener the host sets with setAdapterCallBackListener. The host can also fetch the
 * waiting progress bar and ask for a list refresh after it changes the data.
 */
package com.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.activity.defense.MaBaseVideoActivity;
import com.adapter.AdapterCallBackListener;
import com.adapter.AdapterSmartDeviceClassifyEx;
import com.jalrino.R;

public class MaSwitchFragment extends Fragment implements AdapterCallBackListener {
    private AdapterSmartDeviceClassifyEx m_smartDeviceAdapter;
    private ProgressBar m_pbWaiting;
    private MaBaseVideoActivity m_videoActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a MaBaseVideoActivity host is kept; onCreateView reads the switch data through this
        // field.
        if (context instanceof MaBaseVideoActivity) {
            m_videoActivity = (MaBaseVideoActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_peripheral_dev, container, false);
        ListView lvDevice = (ListView) view.findViewById(R.id.lv_device);
        m_pbWaiting = (ProgressBar) view.findViewById(R.id.pb_waiting);
        // The adapter gets the inner forwarding listener, not this fragment, so its events reach
        // m_adapterCallBackListener2.
        m_smartDeviceAdapter = new AdapterSmartDeviceClassifyEx(m_videoActivity, m_videoActivity.getSwitchData(), m_adapterCallBackListener);
        lvDevice.setAdapter(m_smartDeviceAdapter);
        return view;
    }

    /**
     * Returns null until onCreateView has run.
     */
    public ProgressBar getWaitingView() {
        return m_pbWaiting;
    }

    public void updateListView() {
        // Guarded because the adapter exists only after onCreateView; earlier calls do nothing.
        if (m_smartDeviceAdapter != null) {
            m_smartDeviceAdapter.notifyDataSetChanged();
        }
    }

    private AdapterCallBackListener m_adapterCallBackListener2;

    /**
     * The fragment's own callback does nothing; adapter events take the forwarding path below.
     */
    @Override
    public void onListenerCallBack(final int s32Cmd, final int s32Position, int arg1, int arg2) {
    }

    public void setAdapterCallBackListener(AdapterCallBackListener adapterCallBackListener) {
        this.m_adapterCallBackListener2 = adapterCallBackListener;
    }

    AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener() {
        @Override
        public void onListenerCallBack(int s32Cmd, int s32Position, int arg1, int arg2) {
            // Events are dropped while no outer listener has been set.
            if (m_adapterCallBackListener2 != null) {
                m_adapterCallBackListener2.onListenerCallBack(s32Cmd, s32Position, arg1, arg2);
            }
        }
    };

}
