/*
 * Drives the talkback and audio buttons of a video screen through the host MaBaseVideoActivity.
 * The talkback button reveals the activity's fl_talkback area and asks for audio when it is off.
 * The audio button toggles audio and then redraws its own icon. videoCtrlAudio keeps that icon in
 * step with the activity's audio state, both at startup and when the activity calls it later.
 */
package com.glnk;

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

/**
    录音 动画按钮
 */
public class GlnkTalkbackFragment extends Fragment{

	/**
	 * Null unless the host activity is a MaBaseVideoActivity; both click cases check it before
	 * use.
	 */
	private MaBaseVideoActivity m_videoActivity;

	private Button m_btnCtrlOpenAudio; //开启音频按钮


	//点击监听 -- 录音按钮
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btn_talkback: //打开录音控制器
					if (m_videoActivity != null) {
						m_videoActivity.findViewById(R.id.fl_talkback).setVisibility(View.VISIBLE);
						// As with the toggle below, ctrlAudio is given the current state, so
						// passing false here asks for audio to be switched on.
						if (!m_videoActivity.isOpenAudio()) { //音频未开启
							m_videoActivity.ctrlAudio(false);
						}
					}
					break;
				case R.id.btn_ctrl_audio:
					if (m_videoActivity != null) {
						//动态切换音频开启状态~
						m_videoActivity.ctrlAudio(m_videoActivity.isOpenAudio());
						// isOpenAudio is read again after ctrlAudio so that the icon shows the
						// state after the toggle.
						videoCtrlAudio(m_videoActivity.isOpenAudio());
					}
					break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		if (activity instanceof MaBaseVideoActivity) {
			m_videoActivity = (MaBaseVideoActivity)activity;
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
		// Syncs the icon with any audio already open once the view from onCreateView exists.
		if (m_videoActivity != null) {
			videoCtrlAudio(m_videoActivity.isOpenAudio());
		}
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 视频音频控制回调
	 */
	public void videoCtrlAudio(boolean isOpen) {
		// The isAdded check stops the activity's callback from touching the button while the
		// fragment is detached. m_btnCtrlOpenAudio is only set in onCreateView.
		if (isAdded()) {  //开启音频按钮开启状态~~~~
			m_btnCtrlOpenAudio.setBackgroundResource(
					isOpen ? R.drawable.replay_open_audio : R.drawable.replay_close_audio);
		}
	}
}
