/*
 * Offers device configuration and replay buttons for the host MaBaseVideoActivity. Each button
 * opens another activity with the device id, video channels and device type as extras.
 */
package com.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.activity.defense.MaBaseVideoActivity;
import com.activity.defense.MaPeripheralDevActivity;
import com.activity.defense.MaPeripheralDevMaxActivity;
import com.activity.defense.MaReplayActivity;
import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.util.DeviceUtil;

public class MaFunctionFragment extends MaBaseFragment {
    private MaBaseVideoActivity m_videoActivity;

    @Override
    public void onAttach(Context context) {
        if (context instanceof MaBaseVideoActivity) {
            m_videoActivity = (MaBaseVideoActivity) context;
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_function, container, false);

        Button btnDevConfig = ButtonUtil.setButtonListener(view, R.id.btn_devConfig, m_onClickListener);

        // The configuration button stays visible only for an A106 device that is not shared, and
        // it is hidden when there is no host activity.
        if (m_videoActivity == null || !DeviceUtil.checkIsA106(m_videoActivity.getDevType()) || m_videoActivity.isShareDev()) {
            btnDevConfig.setVisibility(View.GONE);
        }

        ButtonUtil.setButtonListener(view, R.id.btn_replay, m_onClickListener);

        return view;
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Without a host activity a click does nothing; the extras are read at click time, so
            // they reflect the host's current values.
            if (m_videoActivity != null) {
                int s32SourceType = m_videoActivity.getSourceType();

                // Both buttons send the same three extras; only the target class differs.
                Intent intent = new Intent();
                intent.putExtra("IT_DEV_ID", m_videoActivity.getDevId());
                intent.putExtra("IT_DEV_CH", m_videoActivity.getVideoChs());
                intent.putExtra("IT_DEV_TYPE", m_videoActivity.getDevType());

                switch (v.getId()) {
                    // Example: source type 2 opens MaPeripheralDevActivity even for a SIA device,
                    // while source type 1 with a SIA device opens MaPeripheralDevMaxActivity.
                    case R.id.btn_devConfig:
                        // source types 0 and 1 with a SIA device use the extended peripheral screen
                        intent.setClass(m_videoActivity, ((s32SourceType != 0 &&
                                s32SourceType != 1) ||
                                !DeviceUtil.checkIsSia(m_videoActivity.getDevType())) ?
                                MaPeripheralDevActivity.class : MaPeripheralDevMaxActivity.class);
                        startActivity(intent);
                        break;

                    case R.id.btn_replay:
                        intent.setClass(m_videoActivity, MaReplayActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        }
    };
}
