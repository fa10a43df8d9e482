/*
 * A fragment holds the talkback and audio buttons for a host MaBaseVideoActivity. The talkback
 * button shows the activity's talkback container, starts talkback there and plays the TalkBack
 * object the host injects with setTalkBack. The audio button toggles audio through the activity,
 * and videoCtrlAudio keeps the button image in line with the activity's audio state, both when the
 * activity is created and after each toggle.
 */
package com.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.activity.defense.MaBaseVideoActivity;
import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.view.TalkBack;

public class MaTalkbackFragment extends Fragment {
    private MaBaseVideoActivity m_videoActivity;//视频活动
    private Button m_btnCtrlOpenAudio;
    private TalkBack m_talkBack;//对讲
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_talkback:
                    if (m_videoActivity != null) {
                        m_videoActivity.findViewById(R.id.fl_talkback).setVisibility(View.VISIBLE);
                        m_videoActivity.startTalkback();
                    }
                    if (m_talkBack != null) {
                        m_talkBack.play();
                    }
                    break;
                case R.id.btn_ctrl_audio:
                    if (m_videoActivity != null) {
                        // Passes the current state to ctrlAudio, then reads isOpenAudio again so
                        // the icon shows the state after the call.
                        m_videoActivity.ctrlAudio(m_videoActivity.isOpenAudio());
                        videoCtrlAudio(m_videoActivity.isOpenAudio());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        // With any other host the field stays null, and the click handler skips all activity
        // calls.
        if (activity instanceof MaBaseVideoActivity) {
            m_videoActivity = (MaBaseVideoActivity) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_talkback, container, false);
        ButtonUtil.setButtonListener(view, R.id.btn_talkback, m_onClickListener);
        m_btnCtrlOpenAudio = ButtonUtil.setButtonListener(view, R.id.btn_ctrl_audio, m_onClickListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (m_videoActivity != null) {
            videoCtrlAudio(m_videoActivity.isOpenAudio());
        }
        super.onActivityCreated(savedInstanceState);
    }

    public void setTalkBack(TalkBack talkBack) {
        this.m_talkBack = talkBack;
    }


    /**
     * Needs setTalkBack to have supplied an object first; afterwards the field is null, so a later
     * talkback click skips play.
     */
    public void destroyTalkBack() {
        m_talkBack.stop();
        m_talkBack.destroy();
        m_talkBack = null;
    }

    public void videoCtrlAudio(boolean bIsOpenAudio) {
        // The isAdded check skips the update while the fragment is detached.
        if (isAdded()) {
            m_btnCtrlOpenAudio.setBackgroundResource(bIsOpenAudio ? R.drawable.replay_open_audio : R.drawable.replay_close_audio);
        }
    }
    /**
     * 设置对讲是否为全双工工作模式
     */
    public void setFullDuplex(boolean b) {
        // Needs setTalkBack to have been called first.
        m_talkBack.setFullDuplex(b);
    }
}
