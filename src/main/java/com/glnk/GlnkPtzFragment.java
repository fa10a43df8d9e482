/*
 * Shows a four-arrow pan/tilt pad. Each press sends a PTZ command over the GlnkChannel of the
 * video being played by the host activity. onAttach stores the host only if it is a
 * MaBaseVideoActivity, and clicks do nothing without it. Clicks while the player is stopped show a
 * tip. setPtzEnabled needs the views bound in onCreateView, so it must not be called before the
 * view exists.
 */
package com.glnk;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.activity.defense.MaBaseVideoActivity;
import com.fragment.MaBaseFragment;
import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;

import glnk.client.GlnkChannel;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkPlayer;

/**
    goolink 云台控制
 */
public class GlnkPtzFragment extends MaBaseFragment {

	private Button m_btnTop;	//向上键
	private Button m_btnBottom;//向下键
	private Button m_btnLeft;	//向左键
	private Button m_btnRight;	//向右键

	private RelativeLayout m_rlActionControl; //控制背景

	/**
	 * Set only in onAttach and only when the host is a MaBaseVideoActivity. Otherwise it stays
	 * null and the click listener returns without acting.
	 */
	private MaBaseVideoActivity m_videoActivity;

	//控制键点击监听
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (null !=  m_videoActivity) {
				GlnkPlayer  glnkPlayer=m_videoActivity.getGlnkPlayer();
				if(glnkPlayer!=null){
					// A player that exists but is not playing gets a toast instead of a command,
					// since no live channel is assumed.
					if(glnkPlayer.isPlaying()){
						//发送控制命令
						GlnkDataSource dataSource=(GlnkDataSource)glnkPlayer.getDataSource();
						GlnkChannel glnkChannel=dataSource.getGlnkChannel();

						//发送PTZ命令
						switch (v.getId()) {
							case R.id.btn_top: //上
								// The first argument differs per direction (9 up, 10 down, 11
								// left, 12 right); the second is 4 for every direction.
								glnkChannel.sendPTZCmd(9, 4);
								break;
							case R.id.btn_bottom://下
								glnkChannel.sendPTZCmd(10, 4);
								break;
							case R.id.btn_left: //左
								glnkChannel.sendPTZCmd(11, 4);
								break;
							case R.id.btn_right://右
								glnkChannel.sendPTZCmd(12, 4);
								break;
						}
					}else {
						ToastUtil.showTips(R.string.video_open_please);
					}
				}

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
		View view = inflater.inflate(R.layout.fragment_ma_ptz, container, false);
		m_rlActionControl = (RelativeLayout)view.findViewById(R.id.rl_action_control);

		m_btnTop = ButtonUtil.setButtonListener(view, R.id.btn_top, m_onClickListener);
		m_btnBottom = ButtonUtil.setButtonListener(view, R.id.btn_bottom, m_onClickListener);
		m_btnLeft = ButtonUtil.setButtonListener(view, R.id.btn_left, m_onClickListener);
		m_btnRight = ButtonUtil.setButtonListener(view, R.id.btn_right, m_onClickListener);
		return view;
	}

	/**
	 * 设置控制按钮的enable状态
	 */
	public void setPtzEnabled(boolean isEnabled) {
		// Only false changes anything: it greys the pad background and disables all four buttons.
		// Passing true leaves the buttons as they are.
		if (!isEnabled) {
			//背景设置为灰色
			m_rlActionControl.setBackgroundResource(R.drawable.single_video_action_control_disable);
			m_btnTop.setEnabled(false);
			m_btnBottom.setEnabled(false);
			m_btnLeft.setEnabled(false);
			m_btnRight.setEnabled(false);
		}
	}
}
