/*
 * Shows the record and screenshot buttons over a video screen and forwards their clicks to the
 * host MaBaseVideoActivity. While recording, the host calls startRecord to start a Handler loop
 * that swaps the record icon every 500 ms, and stopRecord to end that loop and restore the idle
 * icon.
 */
package com.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.activity.defense.MaBaseVideoActivity;
import com.jalrino.R;
import com.tech.util.ViewUtil;

public class MaLocalVideoFragment extends Fragment implements View.OnClickListener {
    private MaBaseVideoActivity m_videoActivity;

    private ImageButton m_ibtnRecord;
    private boolean m_bIsRed;

    /**
     * Each message swaps the icon and posts the next one, so the blinking continues until
     * stopRecord removes the pending message.
     */
    private Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (m_bIsRed) {
                m_ibtnRecord.setImageResource(R.drawable.video_record_sel);
            } else {
                m_ibtnRecord.setImageResource(R.drawable.video_record_red);
            }
            m_bIsRed = !m_bIsRed;

            m_handler.sendEmptyMessageDelayed(0, 500);
            super.handleMessage(msg);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MaBaseVideoActivity, otherwise this cast throws.
        m_videoActivity = (MaBaseVideoActivity)activity;
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_loacl_video, container, false);
        m_ibtnRecord = (ImageButton) ViewUtil.setViewListener(view, R.id.ibtn_record, this);
        ViewUtil.setViewListener(view, R.id.ibtn_shotscreen, this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_shotscreen:
                m_videoActivity.videoShotScreen();
                break;

            case R.id.ibtn_record:
                m_videoActivity.videoRecord();
                break;
        }
    }

    public void startRecord() {
        m_handler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * removeMessages(0) clears every queued message with what 0, so this ends the blinking however
     * many times startRecord was called.
     */
    public void stopRecord() {
        m_handler.removeMessages(0);
        m_ibtnRecord.setImageResource(R.drawable.video_record);
    }
}
