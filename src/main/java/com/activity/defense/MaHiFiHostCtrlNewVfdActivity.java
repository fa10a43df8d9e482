/*
 * Remote-control screen for one HiFi host device: it shows the host's alarm mode (arm, disarm,
 * stay) and its player state, and sends key presses and mode changes as XML requests through the
 * NetManage singleton. Each outgoing request first calls changeState(1), which shows the loading
 * animation and starts a 15-second timeout. The reply, handled by m_handler, or the timeout
 * message then calls changeState(2) to hide it again. Player state lives in one HiFiHostInfo
 * object, filled from a GetHiFiStatus reply or from a JSON broadcast, and updateStatus redraws the
 * buttons from it. The alarm mode is drawn by setDevStateUI, fed by the launch extras, an
 * alarm-status broadcast or a successful SetAlarmStatus reply.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activity.panel.b2c.MaHiFiHostSettingActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.JurisdictionUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * The broadcast receiver, the network handler and the click listeners all read and write the same
 * m_hiFiHostInfo and timer fields. All of them run on the main thread, so no locking is used.
 */
public class MaHiFiHostCtrlNewVfdActivity extends MaBaseActivity {

	/*********控件变量*********/
	private LinearLayout m_llRoot;
	private ImageView m_ivDefense;
	private TextView m_tvDefense;
	private ImageView m_ivLoading;                   //Loading图片
	private AnimationDrawable m_loadAnim;            //Loading动画

	/**
	 * Only the buttons whose image changes with host state are kept in fields; the others (last,
	 * next, volume up and down, search) just get the click listener in onCreate.
	 */
	private ImageButton m_ibtnPower;
	private ImageButton m_ibtnPlay;
	private ImageButton m_ibtnSilent;
	private ProgressBar m_pbVolumeProgress;

    private ImageButton m_ibtnBluetooth;
	private ImageButton m_ibtnUsb;
	private ImageButton	m_ibtnRadio;
	private ImageButton m_ibtnCd;
	private ImageButton m_ibtnTv;
	private ImageButton m_ibtnRecorder;
	private ImageButton m_ibtnTf;
	private ImageButton m_ibtn3d;
	private ImageButton m_ibtnSub;

	private ImageView m_ivGsm;
	private ImageView m_ivWifi;

	/*********全局变量*********/
	private HashMap<String, Object> m_hmData;        //数据传值
	private String m_strDevId;                       //设备ID
	private boolean m_bIsShareDev;                   //是否是分享设备
 	/**
 	 * m_timer and m_timeoutTask exist only while a request is pending; changeState and
 	 * stopTimeTask create and clear them together.
 	 */
 	private Timer m_timer;                           //定时器
 	private TimeoutTask m_timeoutTask;               //定时任务
	private HiFiHostInfo m_hiFiHostInfo;             //主机状态信息
	/**
	 * Holds the mode picked by the last arm, disarm or stay click (3, 1 or 2), applied to
	 * m_hiFiHostInfo only when a successful SetAlarmStatus reply arrives.
	 */
	private int m_s32AlarmStateTemp;                 //设备状态缓存

	/********控件常量********/
	//遥控器按键ID
	private final int HIFI_HOST_KEY_POWER_OPEN 		= 0x01;
	private final int HIFI_HOST_KEY_POWER_CLOSE 	= 0x02;
	private final int HIFI_HOST_KEY_BLUETOOTH 		= 0x03;
	private final int HIFI_HOST_KEY_USB 			= 0x04;
	private final int HIFI_HOST_KEY_FM 				= 0x05;
	private final int HIFI_HOST_KEY_VCD 			= 0x06;
	private final int HIFI_HOST_KEY_TV 				= 0x07;
	private final int HIFI_HOST_KEY_AUX 			= 0x08;
	private final int HIFI_HOST_KEY_TF 				= 0x09;
	private final int HIFI_HOST_KEY_3D 				= 0x0A;
	private final int HIFI_HOST_KEY_SUB 			= 0x0B;
	private final int HIFI_HOST_KEY_SILENT 			= 0x0C;
	private final int HIFI_HOST_KEY_ADD_VOLUME 		= 0x0D;
	private final int HIFI_HOST_KEY_VOLUME_REDUCTION = 0x0E;
	private final int HIFI_HOST_KEY_LAST 			= 0x0F;
	private final int HIFI_HOST_KEY_NEXT 			= 0x10;
	private final int HIFI_HOST_KEY_PLAY 			= 0x11;
	private final int HIFI_HOST_KEY_SEARCH 			= 0x16;
	//音效ID
	private final int HIFI_SOUND_EFFECTS_3D 		= 0x01;
	private final int HIFI_SOUND_EFFECTS_SUB 		= 0x02;
	//连接方式
	private final int HIFI_CONNECT_TYPE_BLUETOOTH	= 0x00;
	private final int HIFI_CONNECT_TYPE_USB 		= 0x01;
	private final int HIFI_CONNECT_TYPE_FM 			= 0x02;
	private final int HIFI_CONNECT_TYPE_DVD 		= 0x03;
	private final int HIFI_CONNECT_TYPE_TV 			= 0x04;
	private final int HIFI_CONNECT_TYPE_AUX 		= 0x05;
	private final int HIFI_CONNECT_TYPE_TF			= 0x06;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_hifi_host_ctrl_new_vfd);

		//变量初始化
		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
		m_bIsShareDev = m_hmData.containsKey("FromAccount");
		m_strDevId = (String) m_hmData.get("DevId");

        //标题栏
        ViewUtil.setViewListener(this, R.id.iv_back, m_onClickListener);
		View ivSetting = ViewUtil.setViewListener(this, R.id.iv_setting, m_onClickListener);
		// The settings icon shows only for a device the user owns (no "FromAccount" key) that also
		// passes permission check 66; INVISIBLE keeps its space in the title bar.
		ivSetting.setVisibility((!m_bIsShareDev) && JurisdictionUtil.checkJurisdictionCode(66) ? View.VISIBLE : View.INVISIBLE);

		m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
		// The image is cleared and the animation set as the background so that getBackground
		// returns the AnimationDrawable that changeState starts and stops.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		//初始化控件
		m_llRoot = (LinearLayout) findViewById(R.id.ll_root);
		m_ivDefense = (ImageView) findViewById(R.id.iv_defense);
		m_tvDefense = (TextView) findViewById(R.id.tv_defense);
		m_pbVolumeProgress = (ProgressBar) findViewById(R.id.pb_volume_progress);
		ViewUtil.setViewListener(this, R.id.ll_arm, m_onDefenseClickListener);
		ViewUtil.setViewListener(this, R.id.ll_disarm, m_onDefenseClickListener);
		ViewUtil.setViewListener(this, R.id.ll_stay, m_onDefenseClickListener);

		m_ibtnPower = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_power, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ibtn_last, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ibtn_add_volume, m_onClickListener);
		m_ibtnPlay = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_pause, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ibtn_volume_reduction, m_onClickListener);
		m_ibtnSilent = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_silent, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ibtn_next, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ibtn_search, m_onClickListener);

		m_ibtnBluetooth = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_bluetooth, m_onClickListener);
		m_ibtnUsb = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_usb, m_onClickListener);
		m_ibtnRadio = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_radio, m_onClickListener);
		m_ibtnCd = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_cd, m_onClickListener);
		m_ibtnTv = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_tv, m_onClickListener);
		m_ibtnRecorder = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_recorder, m_onClickListener);
		m_ibtn3d = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_3d, m_onClickListener);
		m_ibtnSub = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_sub, m_onClickListener);
		m_ibtnTf = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_tf, m_onClickListener);

		m_ivGsm = (ImageView) findViewById(R.id.iv_gsm);
		m_ivWifi = (ImageView) findViewById(R.id.iv_wifi);

		//读取状态信息
		m_hiFiHostInfo = new HiFiHostInfo();
		// The launch extras give only the alarm mode; the player fields keep their Java defaults
		// (false, 0) until a status reply or broadcast arrives.
		m_hiFiHostInfo.alarmStatus = XmlDevice.changeStrToS32((String)m_hmData.get("AlarmState"));

		//注册监听
		NetManage.getSingleton().registerHandler(m_handler);

		//设置初始状态
		reqGetHiFiStatus();
		setDevStateUI(m_hiFiHostInfo.alarmStatus);
		registerBroadcastReceiver();
	}

	@Override
	protected void onResume() {
		// Registered again on each resume so that this screen's handler gets replies after
		// returning from the settings screen.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	//广播接收器
	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			//更新设备状态
			if (strAction.equals("ACTION_UPDATE_ALARM_STATUS")) {
				String strDevId = intent.getStringExtra("IT_DEV_ID");
				int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
				if (m_strDevId.equals(strDevId) && (s32AlarmStatus != -1)) {
					m_hiFiHostInfo.alarmStatus = s32AlarmStatus;
					setDevStateUI(m_hiFiHostInfo.alarmStatus);
				}
			}
			//更新主机状态
			else if (strAction.equals("ACTION_SUB_DEV_ALARM_JSON")) {
				String strAlarmInfo = intent.getStringExtra("IT_ALARM_INFO");
				try {
					JSONObject jsonObject = new JSONObject(strAlarmInfo);
					String strDevId = jsonObject.getString("Id");
					JSONObject json = jsonObject.getJSONObject("Status");
					// The status is used only when it is for this device and holds a "Power" key.
					// Any other missing key makes getInt throw, and the catch then leaves the
					// earlier fields already set but skips updateStatus.
					if (m_strDevId.equals(strDevId) && !json.isNull("Power")) {
						m_hiFiHostInfo.isOpenPower = (json.getInt("Power") == 1);
						m_hiFiHostInfo.isPlay = (json.getInt("Play") == 1);
						m_hiFiHostInfo.connectType = json.getInt("Type");
						m_hiFiHostInfo.isConnectSound = (json.getInt("ConnectStatus") == 1);
						m_hiFiHostInfo.soundEffects = json.getInt("SoundEffects");
						m_hiFiHostInfo.isSilent = (json.getInt("Silent") == 1);
						// Gsm and Wifi are not part of this JSON, so those fields keep the values
						// from the last GetHiFiStatus reply.
						m_hiFiHostInfo.volume = json.getInt("Volume");
						updateStatus();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 注册广播
	 */
	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
		intentFilter.addAction("ACTION_SUB_DEV_ALARM_JSON");
		registerReceiver(m_broadcastReceiver, intentFilter);
	}

	/**
	 * 主机状态信息
	 */
	class HiFiHostInfo {
		/**
		 * Same codes as setDevStateUI: 3 arm, 1 disarm, 2 stay; other values are drawn as unknown.
		 */
		int alarmStatus;                            //主机防区状态
		boolean isOpenPower;                        //主机是否开机
		boolean isPlay;                             //主机是否播放
		int connectType;                            //连接方式
		boolean isConnectSound;                     //是否连接声音
		int soundEffects;                           //音效
		boolean isSilent;                           //是否静音
		int volume;                                 //音量
		/**
		 * gsm and wifi are filled only from a GetHiFiStatus reply, so they stay 0 until one
		 * succeeds.
		 */
		int gsm;                                    //GSM信号
		int wifi;                                   //WIFI信号
	}

	/**
	 * 设置设备状态界面
	 * @param alarmState 状态
	 */
	private void setDevStateUI(int alarmState) {
		// The pending value is not touched here, so it keeps the last requested state.

		switch (alarmState) {
			// Each case sets the icon, label and root background together, so the three always
			// agree on the mode shown.
			case 3:
				m_ivDefense.setImageResource(R.drawable.index_arm);
				m_tvDefense.setText(R.string.all_status_arm);
				m_llRoot.setBackgroundResource(R.color.bg_arm);
				break;
			case 1:
				m_ivDefense.setImageResource(R.drawable.index_disarm);
				m_tvDefense.setText(R.string.all_status_disarm);
				m_llRoot.setBackgroundResource(R.color.bg_disarm);
				break;
			case 2:
				m_ivDefense.setImageResource(R.drawable.index_stay);
				m_tvDefense.setText(R.string.all_status_stay);
				m_llRoot.setBackgroundResource(R.color.bg_stay);
				break;
			// Any value outside 1 to 3, such as one parsed from a missing or bad "AlarmState"
			// extra, falls here.
			default:
				m_ivDefense.setImageResource(R.drawable.index_unknow);
				m_tvDefense.setText(R.string.all_state_unknow);
				m_llRoot.setBackgroundResource(R.color.dev_arm_unknown);
				break;
		}
	}

	/**
	 * 选项点击事件
	 */
	View.OnClickListener m_onDefenseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String strHmVal = null;

			switch (view.getId()) {
				case R.id.ll_arm: {
					strHmVal = "TYP,ARM|0";
					// Only the pending value is set here; the visible mode changes when the reply
					// confirms it in m_handler.
					m_s32AlarmStateTemp = 3;
					break;
				}
				case R.id.ll_disarm: {
					strHmVal = "TYP,DISARM|1";
					m_s32AlarmStateTemp = 1;
					break;
				}
				case R.id.ll_stay: {
					strHmVal = "TYP,STAY|2";
					m_s32AlarmStateTemp = 2;
					break;
				}
			}

			// Null only if the clicked view is not one of the three mode rows, in which case
			// nothing is sent.
			if (strHmVal != null) {
				HashMap<String, String> editMapLabel = new HashMap<>();
				editMapLabel.put("DevStatus", strHmVal);

				byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", editMapLabel);
				NetManage.getSingleton().reqTap(bytesXml, 41222);
				// Called after the send, unlike reqCtrlHiFi; either order works because the reply
				// is handled later on the main thread.
				changeState(1);
			}
		}
	};

	/**
	 * 控件点击事件
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		// Debounce window shared by every button of this listener, including back and settings.
		private final int MIN_CLICK_DELAY_TIME = 1000;
		private long s64LastClickTime = 0;

		@Override
		public void onClick(View view) {
			long s64CurrentTime = Calendar.getInstance().getTimeInMillis();
			// A click at most 1000 ms after the last accepted one is dropped without moving
			// s64LastClickTime. Example: accepted at 5000, clicks at 5800 and 6000 are dropped,
			// and one at 6100 is accepted because 6100 - 5000 = 1100. The first click always
			// passes, since the start value is 0.
			if (s64CurrentTime - s64LastClickTime <= MIN_CLICK_DELAY_TIME) {
				//不处理连续点击
			}
			else {
				s64LastClickTime = s64CurrentTime;
				switch (view.getId()) {
					case R.id.iv_back:
						finish();
						break;
					case R.id.iv_setting: {
						Intent intent = new Intent(MaHiFiHostCtrlNewVfdActivity.this, MaHiFiHostSettingActivity.class);
						intent.putExtra("IT_DEV_ID", m_strDevId);
						intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String)m_hmData.get("DevType")));
						startActivity(intent);
						break;
					}
					case R.id.ibtn_power:
						// Toggles by the last known power state; before any status arrives
						// isOpenPower is false, so the first press sends the power-open key.
						reqCtrlHiFi(m_hiFiHostInfo.isOpenPower ? HIFI_HOST_KEY_POWER_CLOSE : HIFI_HOST_KEY_POWER_OPEN);
						break;
					case R.id.ibtn_pause:
						reqCtrlHiFi(HIFI_HOST_KEY_PLAY);
						break;
					case R.id.ibtn_silent:
						reqCtrlHiFi(HIFI_HOST_KEY_SILENT);
						break;
					case R.id.ibtn_add_volume:
						reqCtrlHiFi(HIFI_HOST_KEY_ADD_VOLUME);
						break;
					case R.id.ibtn_volume_reduction:
						reqCtrlHiFi(HIFI_HOST_KEY_VOLUME_REDUCTION);
						break;
					case R.id.ibtn_last:
						reqCtrlHiFi(HIFI_HOST_KEY_LAST);
						break;
					case R.id.ibtn_next:
						reqCtrlHiFi(HIFI_HOST_KEY_NEXT);
						break;
					case R.id.ibtn_search:
						reqCtrlHiFi(HIFI_HOST_KEY_SEARCH);
						break;
					//功放
					case R.id.ibtn_3d:
						reqCtrlHiFi(HIFI_HOST_KEY_3D);
						break;
					case R.id.ibtn_sub:
						reqCtrlHiFi(HIFI_HOST_KEY_SUB);
						break;
					//显示屏
					case R.id.ibtn_bluetooth:
						reqCtrlHiFi(HIFI_HOST_KEY_BLUETOOTH);
						break;
					case R.id.ibtn_usb:
						reqCtrlHiFi(HIFI_HOST_KEY_USB);
						break;
					case R.id.ibtn_radio:
						reqCtrlHiFi(HIFI_HOST_KEY_FM);
						break;
					case R.id.ibtn_cd:
						reqCtrlHiFi(HIFI_HOST_KEY_VCD);
						break;
					case R.id.ibtn_tv:
						reqCtrlHiFi(HIFI_HOST_KEY_TV);
						break;
					case R.id.ibtn_recorder:
						reqCtrlHiFi(HIFI_HOST_KEY_AUX);
						break;
					case R.id.ibtn_tf:
						reqCtrlHiFi(HIFI_HOST_KEY_TF);
						break;
				}
			}
		}
	};

	/**
	 * 更新主机状态
	 */
	private void updateStatus() {
		//播放
		m_ibtnPlay.setImageResource(m_hiFiHostInfo.isPlay ? R.drawable.ic_play_new : R.drawable.ic_stop_new);
		//静音
		m_ibtnSilent.setImageResource(m_hiFiHostInfo.isSilent ? R.drawable.ic_mute_new : R.drawable.ic_mute_open_new);
		//音量
		if (m_hiFiHostInfo.volume < 0) {
			m_pbVolumeProgress.setProgress(0);
		}
		else if (m_hiFiHostInfo.volume > 32) {
			m_pbVolumeProgress.setProgress(0);
		}
		else {
			m_pbVolumeProgress.setProgress(m_hiFiHostInfo.volume);
		}

		//功放
		switch (m_hiFiHostInfo.soundEffects) {
			case HIFI_SOUND_EFFECTS_3D:
				m_ibtn3d.setImageResource(R.drawable.ic_3d_new);
				m_ibtnSub.setImageResource(R.drawable.ic_sub_gray);
				break;
			case HIFI_SOUND_EFFECTS_SUB:
				m_ibtn3d.setImageResource(R.drawable.ic_3d_gray);
				m_ibtnSub.setImageResource(R.drawable.ic_sub_new);
				break;
			default:
				m_ibtn3d.setImageResource(R.drawable.ic_3d_gray);
				m_ibtnSub.setImageResource(R.drawable.ic_sub_gray);
				break;
		}

		//显示屏
		m_ibtnBluetooth.setImageResource(R.drawable.ic_bluetooth_gray);
		m_ibtnUsb.setImageResource(R.drawable.ic_usb_gray);
		m_ibtnRadio.setImageResource(R.drawable.ic_radio_gray);
		m_ibtnCd.setImageResource(R.drawable.ic_cd_gray);
		m_ibtnTv.setImageResource(R.drawable.ic_tv_gray);
		m_ibtnRecorder.setImageResource(R.drawable.ic_audio_gray);
		m_ibtnTf.setImageResource(R.drawable.ic_tf_gray);

		switch (m_hiFiHostInfo.connectType) {
			case HIFI_CONNECT_TYPE_BLUETOOTH:
				m_ibtnBluetooth.setImageResource(R.drawable.ic_bluetooth_new);
				break;
			case HIFI_CONNECT_TYPE_USB:
				m_ibtnUsb.setImageResource(R.drawable.ic_usb_new);
				break;
			case HIFI_CONNECT_TYPE_FM:
				m_ibtnRadio.setImageResource(R.drawable.ic_radio_new);
				break;
			case HIFI_CONNECT_TYPE_DVD:
				m_ibtnCd.setImageResource(R.drawable.ic_cd_new);
				break;
			case HIFI_CONNECT_TYPE_TV:
				m_ibtnTv.setImageResource(R.drawable.ic_tv_new);
				break;
			case HIFI_CONNECT_TYPE_AUX:
				m_ibtnRecorder.setImageResource(R.drawable.ic_audio_new);
				break;
			case HIFI_CONNECT_TYPE_TF:
				m_ibtnTf.setImageResource(R.drawable.ic_tf_new);
				break;
		}

		//GSM信号
		switch (m_hiFiHostInfo.gsm) {
			case 0:
				m_ivGsm.setImageResource(R.drawable.sign_10);
				break;
			case 1:
				m_ivGsm.setImageResource(R.drawable.sign_11);
				break;
			case 2:
				m_ivGsm.setImageResource(R.drawable.sign_12);
				break;
			case 3:
				m_ivGsm.setImageResource(R.drawable.sign_13);
				break;
			case 4:
				m_ivGsm.setImageResource(R.drawable.sign_14);
				break;
			default:
				m_ivGsm.setImageResource(R.drawable.sign_15);
				break;
		}

		//WIFI信号
		switch (m_hiFiHostInfo.wifi) {
			case 0:
				m_ivWifi.setImageResource(R.drawable.wifi_10);
				break;
			case 1:
				m_ivWifi.setImageResource(R.drawable.wifi_11);
				break;
			case 2:
				m_ivWifi.setImageResource(R.drawable.wifi_12);
				break;
			case 3:
				m_ivWifi.setImageResource(R.drawable.wifi_13);
				break;
			default:
				m_ivWifi.setImageResource(R.drawable.wifi_14);
				break;
		}
	}

	/**
	 * 控制遥控器
	 * @param s32Key 遥控器按键值
	 */
	private void reqCtrlHiFi(int s32Key) {
		// Starts the loading state and timeout before sending, so a lost request ends in the
		// failure toast after 15 seconds.
		changeState(1);
		HashMap<String, String> hmLabel = new HashMap<>();
		hmLabel.put("KeyValue", XmlDevice.setS32Value(s32Key));

		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "CtrlHiFi", hmLabel);
		NetManage.getSingleton().reqTap(bytesXml, 41222);
	}

	/**
	 * 获取主机信息
	 */
	private void reqGetHiFiStatus() {
		changeState(1);

		// Asks for every HiFiHostInfo field except alarmStatus; the reply is read in m_handler
		// under the same label names.
		String[] arrayLabel = {"Power", "Play", "Type", "ConnectStatus", "SoundEffects", "Silent", "Volume", "Gsm", "Wifi"};
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "GetHiFiStatus", arrayLabel);
		NetManage.getSingleton().reqTap(bytesXml, 41222);
	}

	@Override
	protected void onDestroy() {
		//解注册广播
		if (m_broadcastReceiver != null) {
			// m_broadcastReceiver is assigned at construction and registered in onCreate, so it is
			// unregistered once here.
			unregisterReceiver(m_broadcastReceiver);
		}

		//停止定时器
		if (m_timeoutTask != null) {
			// Cancels a pending timeout so TimeoutTask cannot post to m_handler after the screen
			// is gone.
			stopTimeTask();
		}
		super.onDestroy();
	}

	/**
	 * 网络处理
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// The code TimeoutTask posts after 15 seconds without a reply: hide the loading
				// state and report failure.
				case 12287: {
					changeState(2);
					ToastUtil.showTips(R.string.all_ctrl_fail);
					break;
				}
				case 4660: {
					StructDocument stDocument = (StructDocument) msg.obj;
					Document document = stDocument.getDocument();
					String[] arrayLabels = stDocument.getArrayLabels();
					// The last label of the reply names the command, and it is used to pick the
					// branch below.
					String strThirdLabel = arrayLabels[arrayLabels.length - 1];

					// Any reply, whichever command it answers, ends the loading state and cancels
					// the timeout.
					changeState(2);
					// Nothing more is done for a key-press reply; the buttons change only when a
					// status arrives by broadcast or by GetHiFiStatus.
					if ("CtrlHiFi".equals(strThirdLabel)) {

					}
					else if ("GetHiFiStatus".equals(strThirdLabel)) {
						if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
							HashMap<String, String> hmData = XmlDevice.parseThird(document);
							m_hiFiHostInfo.isOpenPower = XmlDevice.getS32Value(hmData.get("Power")) == 1;
							m_hiFiHostInfo.isPlay = XmlDevice.getS32Value(hmData.get("Play")) == 1;
							m_hiFiHostInfo.connectType = XmlDevice.getS32Value(hmData.get("Type"));
							m_hiFiHostInfo.isConnectSound = XmlDevice.getS32Value(hmData.get("ConnectStatus")) == 1;
							m_hiFiHostInfo.soundEffects = XmlDevice.getS32Value(hmData.get("SoundEffects"));
							m_hiFiHostInfo.isSilent = XmlDevice.getS32Value(hmData.get("Silent")) == 1;
							m_hiFiHostInfo.volume = XmlDevice.getS32Value(hmData.get("Volume"));
							m_hiFiHostInfo.gsm = XmlDevice.getS32Value(hmData.get("Gsm"));
							m_hiFiHostInfo.wifi = XmlDevice.getS32Value(hmData.get("Wifi"));
							updateStatus();
						}
						else {
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					}
					else if ("SetAlarmStatus".equals(strThirdLabel)) {
						if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
							ToastUtil.showTips(R.string.all_ctrl_success);
							// Only now does the mode kept from the click become the shown mode; a
							// failed reply leaves the screen as it was.
							m_hiFiHostInfo.alarmStatus = m_s32AlarmStateTemp;
							setDevStateUI(m_hiFiHostInfo.alarmStatus);
						}
						else {
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					}
				}
			}
			// Returning false lets the Handler also call its own handleMessage, which does nothing
			// for a plain Handler.
			return false;
		}
	});

	/**
	 * 改变状态
	 */
	private void changeState(int s32State) {
		switch (s32State) {
			case 1: {
				m_ivLoading.setVisibility(View.VISIBLE);
				m_loadAnim.start();
				// Any earlier timeout is cancelled first, so a new request restarts the 15-second
				// window instead of stacking timers.
				stopTimeTask();
				m_timer = new Timer();
				m_timeoutTask = new TimeoutTask();
				// A java.util.Timer runs the task on its own thread, so the task only posts a
				// message and the UI work happens in m_handler.
				m_timer.schedule(m_timeoutTask, 15 * 1000);
				break;
			}
			case 2: {
				m_loadAnim.stop();
				m_ivLoading.setVisibility(View.INVISIBLE);
				stopTimeTask();
				break;
			}
		}
	}

	/**
	 * 发送超时通知
	 */
	class TimeoutTask extends TimerTask {
		@Override
		public void run() {
			// Sent through the handler so the failure toast and loading change run on the
			// handler's thread, not on the timer thread.
			m_handler.sendEmptyMessage(12287);
		}
	}

	/**
	 * 停止定时任务
	 */
	private void stopTimeTask() {
		// Both checks make this a no-op when nothing is scheduled, so changeState and onDestroy
		// can call it at any time.
		if (m_timeoutTask != null) {
			m_timeoutTask.cancel();
			m_timeoutTask = null;
		}

		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}
}
