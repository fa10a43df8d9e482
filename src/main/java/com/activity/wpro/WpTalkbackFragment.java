/*
 * Shows the talkback and audio-toggle buttons for a video screen and forwards presses to the
 * hosting WpBaseVideoActivity and to a TalkBack object supplied through setTalkBack. The host
 * reference is captured in onAttach only when the activity is of that type, so each host call is
 * guarded by a null check. onActivityCreated and each audio toggle read the host's isOpenAudio
 * state to pick the audio button's background, which keeps the icon in step with the host.
 */
package com.activity.wpro;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.view.TalkBack;

public class WpTalkbackFragment extends Fragment {
	/**
	 * Stays null when attached to any other activity type, and host calls are then skipped.
	 */
	private WpBaseVideoActivity m_videoActivity;
	private Button m_btnCtrlOpenAudio;

	private TalkBack m_talkBack;

	@Override
	public void onAttach(Activity activity) {
		if (activity instanceof WpBaseVideoActivity) {
			m_videoActivity = (WpBaseVideoActivity) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ma_talkback, container,
				false);
		ButtonUtil.setButtonListener(view, R.id.btn_talkback,
				m_onClickListener);
		// Kept so videoCtrlAudio can change its background later; the talkback button needs no
		// reference because only its click matters.
		m_btnCtrlOpenAudio = ButtonUtil.setButtonListener(view,
				R.id.btn_ctrl_audio, m_onClickListener);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (m_videoActivity != null) {
			// Syncs the audio icon with the host's state once the view hierarchy exists.
			videoCtrlAudio(m_videoActivity.isOpenAudio());
		}
		super.onActivityCreated(savedInstanceState);

	}

	public void setTalkBack(TalkBack talkBack) {
		m_talkBack = talkBack;
	}

	/**
	 * Stops before destroying, then clears the field so the click handler's null check skips play
	 * afterwards; setTalkBack must have supplied a TalkBack first.
	 */
	public void destroyTalkBack(){
		m_talkBack.stop();
		m_talkBack.destroy();
		m_talkBack = null;
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ctrl_audio:
				if (m_videoActivity != null) {
					// Hands the current state to ctrlAudio, then reads isOpenAudio again so the
					// icon shows whatever state the host ends in.
					m_videoActivity.ctrlAudio(m_videoActivity.isOpenAudio());
					videoCtrlAudio(m_videoActivity.isOpenAudio());
				}
				break;
			case R.id.btn_talkback:
				if (m_videoActivity != null) {
					// Reveals the host's talkback container before the session starts.
					m_videoActivity.findViewById(R.id.fl_talkback)
							.setVisibility(View.VISIBLE);
					m_videoActivity.startTalkback();
				}
				if (m_talkBack != null) {
					m_talkBack.play();
				}
				break;
			default:
				break;
			}
		}
	};

	public void videoCtrlAudio(boolean bIsOpenAudio) {
		// m_btnCtrlOpenAudio exists only after onCreateView, and the host may call this while the
		// fragment is not added.
		if (isAdded()) {
			m_btnCtrlOpenAudio
					.setBackgroundResource(bIsOpenAudio ? R.drawable.replay_open_audio
							: R.drawable.replay_close_audio);
		}
	}

	/**
	 * Needs a TalkBack set through setTalkBack beforehand.
	 */
	public void setFullDuplex(boolean b){
		m_talkBack.setFullDuplex(b);
	}
}
