/*
 * Shows the live stream of one camera device and gives controls for audio, stop and play, stream
 * quality, full screen, recording, screenshots, PTZ and talkback. Device data comes from a HashMap
 * intent extra, and bits of the device type enable or disable buttons. onStart and SCREEN_ON
 * create the video view and talkback; onStop and SCREEN_OFF destroy them, and m_bIsCreateVideo and
 * m_bIsStarted stop double creation. Icon and control-bar changes go through m_handlerUi messages,
 * and each time the bar is shown a timer task hides it again after a delay.
 */
package com.activity.defense;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.MaApplication;
import com.database.MaDataBase;
import com.fragment.MaPtzFragment;
import com.fragment.MaRealIpcFragment;
import com.fragment.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageEnZhi;
import com.jalrino.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.FileUtil;
import com.util.OrientationUnlockListener;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.PermissionUtil;
import com.view.SlipButton;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;
import com.view.VideoView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MaIpcVideoEnZhiActivity extends MaBaseVideoActivity implements PermissionInterface {
	/**
	 * Message codes for m_handlerUi; each one selects a single UI update in its callback.
	 */
	private final int VIDEO_PLAY_SHOW = 1;
	private final int VIDEO_STOP_SHOW = 2;
	private final int VIDEO_VOICE_OPEN_SHOW = 3;
	private final int VIDEO_VOICE_CLOSE_SHOW = 4;
	private final int VIDEO_CTRL_BAR_HIDDEN = 5;
	private final int VIDEO_CTRL_BAR_SHOW = 6;
	
	/**
	 * Map from the "IT_HMDATA" extra, read for id, alias, type, privacy, share source and the P2P
	 * password; it must be present, because every later read dereferences it.
	 */
	private HashMap<String, Object> m_hmData;
	/**
	 * Bit field of device abilities: bit 8 is PTZ left/right, bit 9 is PTZ up/down, bit 12 is
	 * talkback and bit 18 is history replay.
	 */
	private long m_s64DevType;
	private String m_strDevId;
	private String m_strDevAlias;
	/**
	 * While true, the shared click listener ignores every tap and a video tap only shows a tip;
	 * onActivityResult reloads it from the database, and setDevPrivacy also sets it.
	 */
	private boolean m_bIsPrivacy; 
	/**
	 * True when the map holds a "FromAccount" key, whatever its value.
	 */
	private boolean m_bIsShareDev;
	
	private ImageButton m_ibtnStop;
	private ImageButton m_ibtnVideoAudio;
	private ImageButton m_ibtnVideoScreen;
	private TalkBackDialog m_dialogTalkback;
	/**
	 * True selects the stream started by startRealPlay, false the one started by
	 * startRealPlayMain; createVideoView resets it to true.
	 */
	private boolean m_bIsSmooth;
	/**
	 * Written by the VOICE_OPEN/VOICE_CLOSE handler messages and by createTalkBack, so a toggle is
	 * seen only after its message has been handled.
	 */
	private boolean m_bIsOpenAudio;
	/**
	 * True from createVideoAndTalk until destroyVideoAndTalk.
	 */
	private boolean m_bIsCreateVideo;
	/**
	 * True between onStart and onStop; SCREEN_ON recreates the video only while this is set.
	 */
	private boolean m_bIsStarted;
	private boolean m_bIsLandScape;
	private LinearLayout m_layoutVideoCtrl;
	private FrameLayout m_flCtrl;
	private LinearLayout m_titleBar;
	private Button m_btnVideoStream;
	private SlipButton m_slipDuplex;
	private boolean m_bIsVerticalScreenFull;
	/**
	 * The pending hide task; it is replaced and checked under the activity's monitor, so a stale
	 * task can tell that it was superseded.
	 */
	private HiddenTask m_task;
	private Timer m_timer;
	private ReceiveBroadCast m_receiveBroadCast;
	private OrientationUnlockListener m_orientationListener;
	private VideoBaseView m_videoView;
	private TalkBack m_talkBack;

	private FrameLayout m_flTalkback;
	private LinearLayout m_llFragmentCtrl;
	private MaPtzFragment m_ptzFragment;
	private MaTalkbackFragment m_talkbackFragment;
	private PowerManager.WakeLock m_wakeLock;

	@Override
	@SuppressLint({"ClickableViewAccessibility", "WrongViewCast"})
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Sensor rotation; exitFullScreen and enterFullScreen narrow it later, and
		// m_orientationListener frees it again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		m_orientationListener = new OrientationUnlockListener(this);
		m_orientationListener.enable();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Acquired in onResume and released in onPause; ON_AFTER_RELEASE keeps the screen lit
		// briefly after release.
		m_wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), this.getClass().getSimpleName());

		setContentView(R.layout.activity_ma_ipc_video_enzhi);
		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
		m_bIsShareDev = (m_hmData.containsKey("FromAccount"));
		m_flCtrl = (FrameLayout) findViewById(R.id.fl_ctrl);
		m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
		m_layoutVideoCtrl = (LinearLayout) findViewById(R.id.layout_video_ctrl);
		m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);
		m_strDevId = (String) m_hmData.get("DevId");
		m_strDevAlias = (String) m_hmData.get("DevAlias");
		m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));
		// Only the exact string "1" turns privacy on; a missing key gives false.
		m_bIsPrivacy = "1".equals(m_hmData.get("Privacy"));
		setTitle(m_strDevAlias);
		setBackButton();

		m_ibtnStop = (ImageButton)ViewUtil.setViewListener(this, R.id.ibtn_stop, m_onClickListener);
		m_ibtnVideoAudio = (ImageButton)ViewUtil.setViewListener(this, R.id.ibtn_audio, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ibtn_flip, m_onClickListener);
		m_ibtnVideoScreen = (ImageButton)ViewUtil.setViewListener(this, R.id.ibtn_full_screen, m_onClickListener);
		ImageButton ibtnPtz = (ImageButton)ViewUtil.setViewListener(this, R.id.ibtn_ptz, m_onClickListener);
		ImageButton ibtnSpeak = (ImageButton)ViewUtil.setViewListener(this, R.id.ibtn_speak, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ibtn_shotscreen, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ibtn_record, m_onClickListener);
		// History uses its own listener, so the privacy check in m_onClickListener does not block
		// it.
		ImageButton ibtnHistory = (ImageButton)ViewUtil.setViewListener(this, R.id.ibtn_history, new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				Intent it = new Intent(MaIpcVideoEnZhiActivity.this, MaReplayActivity.class);
				it.putExtra("IT_DEV_ID", m_strDevId);
				it.putExtra("IT_DEV_TYPE", m_s64DevType);
				startActivity(it);
			}
		});

		// 判断PTZ
		if (!isHavePtzLeftAndRight() && !isHavePtzTopAndBottom()) {
			// The button is disabled only when neither PTZ axis is supported; a device with one
			// axis keeps it enabled, but initPtzView still passes false to the fragment.
			ibtnPtz.setImageResource(R.drawable.single_video_ptz_disable_ex);
			ibtnPtz.setEnabled(false);
		}

		if (!isHaveSpeak()) {
			ibtnSpeak.setImageResource(R.drawable.single_video_action_speak_disable);
			ibtnSpeak.setEnabled(false);
		}

		if (!isHaveHistory()) {
			ibtnHistory.setImageResource(R.drawable.single_video_action_history_disable);
			ibtnHistory.setEnabled(false);
		}

		m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.btn_video_stream, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);

		m_dialogTalkback = new TalkBackDialog(this);
		LinearLayout layoutTalkback = (LinearLayout) findViewById(R.id.layout_talkback);
		layoutTalkback.setOnClickListener(m_onClickListener);
		// Push-to-talk for half duplex; returning false lets the click still reach
		// m_onClickListener.
		layoutTalkback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With the duplex switch off, pressing calls setSilent(true) and shows the dialog;
				// lifting or cancelling reverses both.
				if(!m_slipDuplex.isSelect()) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							m_talkBack.setSilent(true);
							m_dialogTalkback.show();
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							m_talkBack.setSilent(false);
							m_dialogTalkback.dismiss();
							break;
						default:
							break;
					}
				}
				return false;
			}
		});

		m_llFragmentCtrl = (LinearLayout) findViewById(R.id.ll_fragmentCtrl);
		initPtzView();		
		// Starts with the audio icon closed and the control bar hidden; the handler runs these
		// messages on the main thread after onCreate returns.
		m_handlerUi.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
		m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
		// The touch listener above reads m_slipDuplex, which is assigned here before any touch can
		// be delivered.
		m_slipDuplex = (SlipButton) findViewById(R.id.iv_duplex);
		m_slipDuplex.setSelect(false);
		m_slipDuplex.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(View paramView, boolean paramBoolean) {
				m_talkbackFragment.setFullDuplex(paramBoolean); 
			}
		});
		registerReceiver();
		// Created last; the helper uses getPermissions and getPermissionsRequestCode from this
		// activity.
		mPermissionHelper = new PermissionHelper(this, this);
	}

	// 判断是否有云台左右操作的权限
	private boolean isHavePtzLeftAndRight() {
		// Example: type 0x300 sets bits 8 and 9, so this and isHavePtzTopAndBottom both return
		// true.
		return ((m_s64DevType >> 8) & 1) == 1;
	}

	// 判断是否有云台上下操作的权限
	private boolean isHavePtzTopAndBottom() {
		return ((m_s64DevType >> 9) & 1) == 1;
	}


	// 判断是否有开启对讲的权限
	private boolean isHaveSpeak() {
		return ((m_s64DevType >> 12) & 1) == 1;
	}

	// 判断是否有开启历史记录回放的权限
	private boolean isHaveHistory() {
		// Bit 18 is 0x40000; a type without it disables the history button in onCreate.
		return ((m_s64DevType >> 18) & 1) == 1;
	}

	/**
	 * Reuses one fragment and puts it into layout_fragmentCtrl, replacing the talkback fragment if
	 * that is showing.
	 */
	private void initPtzView() {
		if(null == m_ptzFragment) {
			m_ptzFragment = new MaPtzFragment();
		}

		// Both axes are required: a type of 0x100 (bit 8 only) gives false here.
		m_ptzFragment.setPtzEnabled(isHavePtzLeftAndRight() && isHavePtzTopAndBottom());
		// commitAllowingStateLoss lets this run after state is saved, at the cost of losing the
		// transaction if the activity is restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_ptzFragment).commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int i_s32RequestCode, int i_s32ResultCode, Intent i_itData) {
		super.onActivityResult(i_s32RequestCode, i_s32ResultCode, i_itData);
		MaDataBase dataBase = new MaDataBase();
		m_bIsPrivacy = dataBase.isDevPrivacy(m_strDevId);
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy; screen on/off broadcasts reach only
	 * receivers registered at runtime like this one.
	 */
	private void registerReceiver() {
		m_receiveBroadCast = new ReceiveBroadCast();
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction(VideoBaseView.BROADCAST_FLAG);
		itFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
		itFilter.addAction("android.intent.action.SCREEN_OFF");
		itFilter.addAction("android.intent.action.SCREEN_ON");
		registerReceiver(m_receiveBroadCast, itFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();		
		// The isHeld check avoids a second acquire on the reference-counted lock; onPause releases
		// it the same way.
		if(null != m_wakeLock && !m_wakeLock.isHeld()) {
			m_wakeLock.acquire();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		m_bIsStarted = true;
		// Skipped when a SCREEN_ON broadcast has already created the video.
		if (!m_bIsCreateVideo) {
			createVideoAndTalk();
		}
	}

	@Override
	protected void onStop() {
		// Cleared before teardown so that a later SCREEN_ON does not rebuild the video while the
		// activity is stopped.
		m_bIsStarted = false;
		if (m_bIsCreateVideo) {
			destroyVideoAndTalk();
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(null != m_wakeLock && m_wakeLock.isHeld()) {
			m_wakeLock.release();
		}
	}

	private void createVideoAndTalk() {
		createVideoView();
		createTalkBack();
		// Set only after both parts exist; the lifecycle and broadcast paths test it to avoid
		// double creation.
		m_bIsCreateVideo = true;
	}

	private void destroyVideoAndTalk() {
		destroyVideoView();
		destroyTalkBack();
		m_bIsCreateVideo = false;
	}

	@Override
	protected void onDestroy() {
		if (m_receiveBroadCast != null)
			unregisterReceiver(m_receiveBroadCast);
		m_orientationListener.disable();
		super.onDestroy();
	}

	@Override
	public void exitFullScreen() {
		// Locks to portrait until the device is turned to match, which triggers
		// onConfigurationChanged.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	@Override
	public void enterFullScreen() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	private void showBar() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clearing FLAG_FULLSCREEN brings the status bar back; hideBar sets the same flag.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
	}

	private void hideBar() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape hides the control frame, title bar and status bar and shows the shrink icon;
		// portrait restores all of them.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			m_bIsLandScape = true;
			m_flCtrl.setVisibility(View.GONE);
			m_titleBar.setVisibility(View.GONE);
			m_ibtnVideoScreen.setImageResource(R.drawable.single_video_small_small_ex);
			hideBar();
		} else {
			m_bIsLandScape = false;
			m_flCtrl.setVisibility(View.VISIBLE);
			m_titleBar.setVisibility(View.VISIBLE);
			m_ibtnVideoScreen.setImageResource(R.drawable.single_video_full_screen_ex);
			showBar();
		}

		// The portrait or landscape lock set by exitFullScreen or enterFullScreen holds until the
		// device is turned to match; m_orientationListener then lets the sensor drive rotation again.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		// Keep-screen-on is set again after the flag changes above.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void ctrlAudio(boolean i_bIsOpenAudio) {
		if (i_bIsOpenAudio) {
			m_videoView.closeAudio();
			m_handlerUi.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
		} else {
			m_videoView.openAudio();
			m_handlerUi.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);			
		}
	}

	/**
	 * The label names the stream now playing. Example: m_bIsSmooth true restarts with
	 * startRealPlayMain, shows video_standard and leaves m_bIsSmooth false; the audio icon and
	 * flag reset because the stream restarts.
	 */
	private void changeVideoStream() {
		if (m_bIsSmooth) {
			m_videoView.stopPlayReal();
			m_videoView.startRealPlayMain();
			m_btnVideoStream.setText(R.string.video_standard);
		} else {
			m_videoView.stopPlayReal();
			m_videoView.startRealPlay();
			m_btnVideoStream.setText(R.string.video_smooth);
		}
		m_handlerUi.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
		m_bIsSmooth = !m_bIsSmooth;
	}

	@Override
	public boolean onKeyDown(int s32KeyCode, KeyEvent keyEvent) {				
		// Back in landscape only leaves full screen; in portrait it finishes. Every key returns
		// false without calling super.
		if ((KeyEvent.KEYCODE_BACK == s32KeyCode) && (keyEvent.getRepeatCount() == 0)) {
			if (m_bIsLandScape) {
				exitFullScreen();
			} else {
				finish();
			}
		}
		return false;
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Privacy blocks every button routed through this listener.
			if(m_bIsPrivacy) {
				return;
			}

			switch (view.getId()) {
			case R.id.btn_vertical_screen_full:
				if(m_bIsVerticalScreenFull) {
					setVerticalScreenFullCancel();
				} else {
					setVerticalScreenFull();
				}
				m_bIsVerticalScreenFull = !m_bIsVerticalScreenFull;
				break;
			case R.id.ibtn_audio:
				// The fragment receives m_bIsOpenAudio before the handler has applied the toggle,
				// so it sees the state from before this tap.
				m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
				if(m_videoView.isPlay()) {
					ctrlAudio(m_bIsOpenAudio);
					if(m_talkbackFragment != null) {
						m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
					}
				}
				break;
			case R.id.ibtn_stop:
				m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
				if (m_videoView.isPlay()) {
					m_videoView.stopPlayReal();
					m_handlerUi.sendEmptyMessage(VIDEO_STOP_SHOW);				
				} else {
					// Restarting uses the stream that m_bIsSmooth selects, so the quality chosen
					// earlier survives a stop.
					if (m_bIsSmooth) {
						m_videoView.startRealPlay();
					} else {
						m_videoView.startRealPlayMain();
					}
					m_handlerUi.sendEmptyMessage(VIDEO_PLAY_SHOW);				
				}
				break;
			case R.id.ibtn_full_screen:
				m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
				if (m_bIsLandScape) {
					exitFullScreen();
				} else {
					enterFullScreen();
				}
				break;
			case R.id.ibtn_record:
				if(m_videoView.isPlay()) {
					// Without storage permission the tap only starts a request; the user must tap
					// again once it is granted.
					if (!PermissionUtil.isHasStoragePermission(MaIpcVideoEnZhiActivity.this)) {
						mPermissionHelper.requestPermissions();
					} else {
						if (m_videoView.isRecord()) {
							m_videoView.stopRecord();
							ToastUtil.showTips(R.string.video_take_video_finish);
						} else {
							m_videoView.startRecord();
							ToastUtil.showTips(R.string.video_start_replay_local);
						}
					}
				} else {
				ToastUtil.showTips(R.string.video_open_please);
			}
			break;
			case R.id.ibtn_shotscreen:
				if(m_videoView.isPlay()) {
					if (!PermissionUtil.isHasStoragePermission(MaIpcVideoEnZhiActivity.this)) {
						mPermissionHelper.requestPermissions();
					} else {
						m_videoView.shotScreen();
						FileUtil.getImage();
					}
				} else {
					ToastUtil.showTips(R.string.video_open_please);
				}
				break;
			case R.id.iv_close:
				// Stops the talkback and hides its panel, which also resets the duplex switch.
				m_talkBack.stop();
				closeTalkBackView();
				break;
			case R.id.ibtn_speak:
				// Without audio permission the tap only starts a request and breaks out.
				if (!PermissionUtil.isHasAudioPermission()) {
					mPermissionHelper.requestPermissions();
					break;
				}

				if(m_talkbackFragment == null) {
					m_talkbackFragment = new MaTalkbackFragment();
				}

				// Binds the current m_talkBack each time, since createTalkBack makes a new one
				// after every restart.
				m_talkbackFragment.setTalkBack(m_talkBack);
				m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commitAllowingStateLoss();

				break;
			case R.id.ibtn_ptz:
				initPtzView();
				break;
			case R.id.btn_video_stream:
				changeVideoStream();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Resets to the stream startRealPlay uses, builds connection info for the view, registers the
	 * device with NetManageEnZhi and stores its manage handle.
	 */
	private void createVideoView() {
		m_bIsSmooth = true;
		m_btnVideoStream.setText(R.string.video_smooth);
		m_videoView = new VideoView(this);
		MaRealIpcFragment realIpcFragment = new MaRealIpcFragment();
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain("m2.p2pserver.example");
		stNetInfo.setPort(0);
		stNetInfo.setName(MaApplication.getAccount());
		String strP2pPsw = (String) m_hmData.get("P2pUserPwd");
		// The same password from the map is used for the video here and for talkback in
		// createTalkBack.
		NetManageEnZhi.getSingleton().addDevice(m_strDevId, strP2pPsw, "m2.p2pserver.example", 0);

		stNetInfo.setDid(m_strDevId);
		stNetInfo.setType(7);
		stNetInfo.setId("admin");
		stNetInfo.setPsw(strP2pPsw);
		stNetInfo.setCh(0);
		m_videoView.setNetInfo(stNetInfo);		
		m_videoView.setNetManage(NetManage.getSingleton().getManage());

		// A handle of 0 marks the manager as not ready; the video tap below retries.
		m_s64NetManageBase = NetManageEnZhi.getSingleton().getManageAll();
		m_videoView.setNetManageAll(m_s64NetManageBase);

		m_videoView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
			@Override
			public void setOnClick(int s32Cmd, int s32Info) {
				if(m_bIsPrivacy) {
					ToastUtil.showTips(R.string.setting_privacy_function_on);
				} else {
						// Only command 1 is handled. With a 0 handle it fetches again; if it is
						// now non-zero it resets the device list, re-adds the device, passes the
						// new handle on and starts playing. A handle that is still 0 leaves things
						// unchanged.
						if(s32Cmd == 1) {
							if (m_s64NetManageBase == 0) {
								m_s64NetManageBase = NetManageEnZhi.getSingleton().getManageAll();
								if(m_s64NetManageBase != 0) {
									NetManageEnZhi.getSingleton().resetDidList();
									NetManageEnZhi.getSingleton().addDevice(m_strDevId, strP2pPsw, "m2.p2pserver.example", 0);
									m_s64NetManageBase = NetManageEnZhi.getSingleton().getManageAll();
									m_videoView.setNetManageAll(m_s64NetManageBase);
									m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
									if (!m_videoView.isPlay()) {
										// Both paths start with startRealPlay whatever m_bIsSmooth
										// holds.
										m_videoView.startRealPlay();
									}
								}
							} else {
								m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
								if (!m_videoView.isPlay()) {
									m_videoView.startRealPlay();
								}
							} 
						}
				}
			}
		}, 0);

		realIpcFragment.setReal(m_videoView);
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, realIpcFragment).commitAllowingStateLoss();

		// Syncs the flag and icon with the current orientation, because the view may be rebuilt
		// after a rotation.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			m_bIsLandScape = false;
			m_ibtnVideoScreen.setImageResource(R.drawable.single_video_full_screen_ex);
		} else {
			m_bIsLandScape = true;
			m_ibtnVideoScreen.setImageResource(R.drawable.single_video_small_small_ex);
		}
	}

	/**
	 * Stops playback before destroy, then clears the field so that a later onStart builds a new
	 * view.
	 */
	private void destroyVideoView() {
		if (m_videoView != null) {
			if (m_videoView.isPlay()) {
				m_videoView.stopPlayReal();
			}
			m_videoView.destroy();
			m_videoView = null;
		}
	}

	private void createTalkBack() {
		// Resets the flag directly, without posting a handler message.
		m_bIsOpenAudio = false;
		m_talkBack = new TalkBack(this);
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain("m2.p2pserver.example");
		stNetInfo.setPort(0);
		stNetInfo.setDid(m_strDevId);
		stNetInfo.setPsw((String) m_hmData.get("P2pUserPwd"));
		stNetInfo.setType(7);
		stNetInfo.setName(MaApplication.getAccount());
		stNetInfo.setId("admin");
		m_talkBack.setNetInfo(stNetInfo);		
		if(m_talkbackFragment != null) {
			m_talkbackFragment.setTalkBack(m_talkBack);
		}

		// Plays at once only if the panel is visible; destroyTalkBack hides the panel, so a
		// rebuild does not play on its own.
		if (m_flTalkback.getVisibility() == View.VISIBLE) {
			m_talkBack.play();	
		}
	}

	private void destroyTalkBack() {
		// The panel is closed before the talkback is destroyed; that hidden state is what
		// createTalkBack later checks.
		if (m_flTalkback.getVisibility() == View.VISIBLE) {
			closeTalkBackView();
		}
		if (m_talkBack != null) {
			m_talkBack.stop();
			m_talkBack.destroy();
			m_talkBack = null;
		}
		
		// The fragment is kept but loses its talkback; the speak button or createTalkBack binds a
		// new one.
		if(m_talkbackFragment != null) {
			m_talkbackFragment.destroyTalkBack();
		}
	}

	private void closeTalkBackView() {
		m_flTalkback.setVisibility(View.GONE);
		m_slipDuplex.setSelect(false);
	}

	@Override
	public boolean isOpenAudio() {
		return m_bIsOpenAudio;
	}

	@Override
	public void setDevPrivacy(boolean bIsPrivacy) {
		m_bIsPrivacy = bIsPrivacy;
	}

	@Override
	public boolean isDevPrivacy() {
		return m_bIsPrivacy;
	}

	@Override
	public long getDevType() {
		return m_s64DevType;
	}

	@Override
	public String getDevName() {
		return m_strDevAlias;
	}

	@Override
	public String getDevId() {
		return m_strDevId;
	}

	@Override
	public boolean isShareDev() {
		return m_bIsShareDev;
	}

	@Override
	public VideoBaseView getVideoView() {
		return m_videoView;
	}

	/**
	 * Runs on the main thread, so the timer thread can post VIDEO_CTRL_BAR_HIDDEN here safely.
	 */
	private Handler m_handlerUi = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case VIDEO_PLAY_SHOW:
				m_ibtnStop.setImageResource(R.drawable.single_video_stop_ex);
				break;
			case VIDEO_STOP_SHOW:
				m_ibtnStop.setImageResource(R.drawable.single_video_play_ex);
				break;
			case VIDEO_VOICE_OPEN_SHOW:
				m_bIsOpenAudio = true;
				m_ibtnVideoAudio.setImageResource(R.drawable.single_video_open_audio_ex);
				break;
			case VIDEO_VOICE_CLOSE_SHOW:
				m_bIsOpenAudio = false;
				m_ibtnVideoAudio.setImageResource(R.drawable.single_video_close_audio_ex);
				break;
			case VIDEO_CTRL_BAR_HIDDEN:
				m_layoutVideoCtrl.setVisibility(View.GONE);
				break;
			case VIDEO_CTRL_BAR_SHOW:
				m_layoutVideoCtrl.setVisibility(View.VISIBLE);
				// Shows the bar and rearms the hide timer for 6000 - 1000 = 5000 ms.
				setHiddenTime(6 * 1000 - 1000);
				break;
			default:
				break;
			}
			// Returning false lets Handler.handleMessage run too; that is a no-op for a plain
			// Handler.
			return false;
		}
	});

	/**
	 * SCREEN_ON rebuilds only while started and not yet built; SCREEN_OFF tears down; the video
	 * flag updates the stop/play icon. ACTION_UPDATE_ALARM_STATUS has no branch here, so it is
	 * ignored.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context i_it, Intent i_strData) {
			String it_strAction = i_strData.getAction();
			if(Intent.ACTION_SCREEN_ON.equals(it_strAction)) {
				if (m_bIsStarted && !m_bIsCreateVideo) {
					createVideoAndTalk();
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(it_strAction)) {
				if (m_bIsCreateVideo) {
					destroyVideoAndTalk();
				}
			} else if (VideoBaseView.BROADCAST_FLAG.equals(it_strAction)) {
				// A missing DATA_VIDEO_PLAY extra counts as stopped.
				if(i_strData.getBooleanExtra("DATA_VIDEO_PLAY", false)) {				
					m_handlerUi.sendEmptyMessage(VIDEO_PLAY_SHOW);
				} else {
					m_handlerUi.sendEmptyMessage(VIDEO_STOP_SHOW);
				}
			}
		}
	}

	/**
	 * Runs on the Timer thread. Under the activity monitor it exits if setHiddenTime has replaced
	 * it; otherwise it posts the hide message and clears its own task and timer.
	 */
	private class HiddenTask extends TimerTask {
		@Override
		public void run() {
			synchronized (MaIpcVideoEnZhiActivity.this) {
				if (m_task != this) {
					return;
				}
				m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
				if (m_task != null) {
					m_task.cancel();
					m_task = null;
				}
				if (m_timer != null) {
					m_timer.cancel();
					m_timer = null;
				}
			}
		}
	}

	/**
	 * Each call cancels the pending pair and makes a new daemon Timer. Example: bar shown at 0 s
	 * and again at 3 s, so the first task is cancelled and the bar hides at 8 s.
	 */
	private synchronized void setHiddenTime(int s32Time) {
		if (m_task != null) {
			m_task.cancel();
			m_task = null;
		}
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		m_task = new HiddenTask();
		m_timer = new Timer(true);
		m_timer.schedule(m_task, s32Time);
	}

	private void setVerticalScreenFull() {
		m_flCtrl.setVisibility(View.GONE);
	}

	private void setVerticalScreenFullCancel() {
		m_flCtrl.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The helper handles its own request code first; other codes go to super.
		if(!mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	private PermissionHelper mPermissionHelper;
	@Override
	public int getPermissionsRequestCode() {
		// Request code the helper uses; onRequestPermissionsResult passes results to it first.
		return 10000;
	}

	@Override
	public String[] getPermissions() {
		// One list for every feature, so recording, screenshots and talkback each request all
		// three permissions.
		String[] permissions = new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO
		};
		return permissions;
	}

	@Override
	public void requestPermissionsSuccess() {

	}

	@Override
	public void requestPermissionsFail() {

	}

	/**
	 * Handle from getManageAll; 0 means not available, and the video tap listener retries while it
	 * is 0.
	 */
	private long m_s64NetManageBase = 0;

}
