/*
 * Plays the recording at the index passed in IT_DATA_KEY. It reuses the recording layout with the
 * time and action text hidden, and the single button is relabelled as play.
 */
package com.activity.defense;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.util.UploadRecordUtil;

/**************************************************************
 *  用于播放选择的录音
 **************************************************************/
public class MaDeviceRecordPlayActivity extends MaBaseActivity {


    private int m_s32SelectIndex;

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_ctrl:
                    // Playback is started before the file data for the index is supplied, and each
                    // click repeats both calls.
                    UploadRecordUtil.getSingleton().startPlay();
                    UploadRecordUtil.getSingleton().startPlayWithFileData(m_s32SelectIndex);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_device_recording);
        setBackButton();
        setTitle(R.string.setting_recording_play);
        TextView tvTime = (TextView) findViewById(R.id.tv_time);
        TextView tvAction = (TextView) findViewById(R.id.tv_action);
        tvTime.setVisibility(View.INVISIBLE);
        tvAction.setVisibility(View.INVISIBLE);
        Button btnCtrl = ButtonUtil.setButtonListener(this, R.id.btn_ctrl, m_onClickListener);
        btnCtrl.setText(R.string.setting_recording_play);
        // Stays -1 when the extra is missing, and that value is then passed to
        // startPlayWithFileData.
        m_s32SelectIndex = getIntent().getIntExtra("IT_DATA_KEY", -1);
    }
}
