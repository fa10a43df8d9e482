/*
 * Shows a grid of video channels for the host MaBaseVideoActivity and reports taps to a handler
 * supplied through registerHandler. The channel count from setChs is read once, when onCreateView
 * builds the adapter, so it must be set before then. The selected channel is pushed to the adapter
 * on resume, or at once through setSelectChView.
 */
package com.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.activity.defense.MaBaseVideoActivity;
import com.adapter.AdapterCh;
import com.jalrino.R;

public class MaChFragment extends MaBaseChFragment {
    private AdapterCh m_adapterCh;

    private MaBaseVideoActivity m_videoActivity;
    private Handler m_handlerCh;

    private int m_s32ChCnt, m_s32ChSelect;

    @Override
    public void onAttach(Context context) {
        if (context instanceof MaBaseVideoActivity) {
            m_videoActivity = (MaBaseVideoActivity) context;
        }
        super.onAttach(context);
    }

    @Override
    public void registerHandler(Handler handler) {
        m_handlerCh = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ma_ch, container, false);

        GridView gvCh = (GridView) v.findViewById(R.id.gv_ch);
        // A transparent selector hides the grid's default press highlight.
        gvCh.setSelector(new ColorDrawable(0));

        m_adapterCh = new AdapterCh(m_videoActivity, m_s32ChCnt);
        gvCh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                // The tapped position is sent as the message code, so position 0 stands for the
                // first grid item; a handler must be registered before any tap.
                m_handlerCh.sendEmptyMessage(s32Position);
            }
        });
        gvCh.setAdapter(m_adapterCh);

        return v;
    }

    @Override
    public void setChs(int s32CH) {
        this.m_s32ChCnt = s32CH;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (m_adapterCh != null) {
            m_adapterCh.setSelect(m_s32ChSelect);
            m_adapterCh.notifyDataSetChanged();
        }
    }

    @Override
    public void setSelectCh(int s32Ch) {
        // Stores the selection only; the adapter receives it on the next onResume.
        m_s32ChSelect = s32Ch;
    }

    @Override
    public void setSelectChView(int s32Ch) {
        // Skips the refresh when the channel is already selected; before the view exists only the
        // field changes.
        if (m_s32ChSelect != s32Ch) {
            m_s32ChSelect = s32Ch;

            if (m_adapterCh != null) {
                m_adapterCh.setSelect(s32Ch);
                m_adapterCh.notifyDataSetChanged();
            }
        }
    }
}
