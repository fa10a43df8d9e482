/*
 * Drives the home screen of one alarm panel that has four areas, where the user views and changes
 * each area's arm, stay or disarm state. Requests go out through NetManage.reqTap, and replies
 * come back as message 4660 to m_handler, which routes them by the last label of the reply
 * (GetTemperature, GetArea, SetArea, AppAlarm). Area states from GetArea are cached in
 * m_saAreaAlarmState, and the selected area's entry drives the large status header. Each GetArea
 * or SetArea request starts a 15-second Timer, and either the matching reply or the timeout
 * message 12287 ends it through changeState(COMPLETE).
 */
package com.activity.panel.b2c;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaHiFiSwitchSettingActivity;
import com.activity.defense.MaRelateVideoActivity;
import com.activity.panel.SettingBypassActivity;
import com.activity.panel.SettingPanelLogActivity;
import com.activity.panel.SettingSmartSwitchActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DateUtil;
import com.util.DeviceUtil;
import com.util.JurisdictionUtil;
import com.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class MaB2cIndex7688NewActivity extends MaBaseActivity {

	/**
	 * Area indices 0 to 3 serve three purposes: the Pos value in SetArea requests, the keys of
	 * m_saAreaAlarmState, and the positions of entries in the GetArea Ln list.
	 */
	private final int AREA_1 = 0;
	private final int AREA_2 = 1;
	private final int AREA_3 = 2;
	private final int AREA_4 = 3;

	/**
	 * These codes are both sent as the Status of SetArea and compared with the Status values in
	 * GetArea replies. CLEAR has no case of its own in the UI, so a cached value of 3 shows as
	 * unknown in the header and as disarmed in an area icon.
	 */
	private final int ALARM_STATUM_ARM = 0;
	private final int ALARM_STATUM_DISARM = 1;
	private final int ALARM_STATUM_STAY = 2;
	private final int ALARM_STATUM_CLEAR = 3;

	private String m_strDevId;
	private long m_s64DevType;

	private ImageView m_ivDefense;
	private LinearLayout m_llRoot;
	private TextView m_tvDefense;
	private TextView m_tvDefenseInfo;
	private Button m_btnClearAlarm;
	private Button m_btnMore;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private Timer m_timer;
	private TimeoutTask m_timeoutTask;

	private ImageButton m_ibtnArea1;
	private ImageButton m_ibtnArea2;
	private ImageButton m_ibtnArea3;
	private ImageButton m_ibtnArea4;

	private ImageView m_ivArea1;
	private ImageView m_ivArea2;
	private ImageView m_ivArea3;
	private ImageView m_ivArea4;

	/**
	 * Starts at 0, so area 1 is highlighted on launch. The defense buttons and Clear always act on
	 * this area.
	 */
	private int m_s32SelectArea;
	private TextView m_tvTemperature;
	/**
	 * Holds the statuses from the latest GetArea reply, keyed by list position. Readers use
	 * get(area, -1), so an area the reply never listed reads as -1 and shows as unknown.
	 */
	private SparseArray<Integer> m_saAreaAlarmState;
	/**
	 * m_handler compares a reply's last label with these same fields, which keeps request and
	 * reply routing in step.
	 */
	private String thirdLabelGet = "GetArea";
	private String thirdLabelSet = "SetArea";

	/**
	 * Set once in onCreate. It picks a UTC or a local time string for the AlarmTime of an SOS
	 * alarm.
	 */
	private boolean m_bIsUtcDate;


	View.OnClickListener m_onDefenseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 设置当前状态
			int s32AlarmStatus = -1;

			switch (v.getId()) {
			case R.id.ll_leaveDefense:
				s32AlarmStatus = ALARM_STATUM_ARM;
				break;

			case R.id.ll_cancelDefense:
				s32AlarmStatus = ALARM_STATUM_DISARM;
				break;

			case R.id.ll_stayDefense:
				s32AlarmStatus = ALARM_STATUM_STAY;
				break;

			case R.id.btn_clearAlarm:
				s32AlarmStatus = ALARM_STATUM_CLEAR;
				break;

			default:
				return;
			}
			setAreaAlarmStatus(m_s32SelectArea, s32AlarmStatus);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_index_7688_new);
		// The handler is registered before the temperature request below, so that reply can reach
		// it. onResume registers it again.
		NetManage.getSingleton().registerHandler(m_handler);
		// The launching intent must carry a HashMap under IT_HMDATA with DevId, DevType and
		// DevAlias. A missing map or DevType fails here or in changeStrToS64.
		HashMap<String, Object> hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
		m_strDevId = (String) hmData.get("DevId");
		m_s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
		m_saAreaAlarmState = new SparseArray<Integer>();
		// The FromAccount key marks a device shared from another account. For such a device the
		// settings icon stays hidden whatever the jurisdiction check returns.
		boolean bIsShareDev = hmData.containsKey("FromAccount");

		m_ivDefense = (ImageView) findViewById(R.id.iv_defense);
		m_llRoot = (LinearLayout) findViewById(R.id.ll_root);
		TextView tvDevId = (TextView) findViewById(R.id.tv_dev_id);
		TextView tvDevAlias = (TextView) findViewById(R.id.tv_dev_Alias);
		m_tvTemperature = (TextView) findViewById(R.id.tv_temperature);

		tvDevAlias.setText((String) hmData.get("DevAlias"));
		m_tvDefense = (TextView) findViewById(R.id.tv_defense);
		m_tvDefenseInfo = (TextView) findViewById(R.id.tv_defense_info);

		m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
		// The image is cleared so that the animated background stays visible. The cast on the next
		// lines requires loading_anim to be an animation drawable.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		View ivSetting = ViewUtil.setViewListener(this, R.id.iv_setting, m_onClickListener);
		ivSetting.setVisibility(!bIsShareDev && JurisdictionUtil.checkJurisdictionCode(66) ? View.VISIBLE
				: View.INVISIBLE);

		ViewUtil.setViewListener(this, R.id.iv_back, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_leaveDefense, m_onDefenseClickListener);
		ViewUtil.setViewListener(this, R.id.ll_stayDefense, m_onDefenseClickListener);
		ViewUtil.setViewListener(this, R.id.ll_cancelDefense, m_onDefenseClickListener);
		m_btnClearAlarm = ButtonUtil.setButtonListener(this, R.id.btn_clearAlarm, m_onDefenseClickListener);
		m_btnMore = ButtonUtil.setButtonListener(this, R.id.btn_more, m_onClickListener);

		tvDevId.setText(m_strDevId);

		registerBroadcastReceiver();
		// The temperature reply only sets m_tvTemperature. It never touches the loading indicator
		// or the timeout.
		reqGetTemperature();
		m_bIsUtcDate = SharedPreferencesUtil.getServerVersion() > 1002 ? true : false;

		m_ibtnArea1 = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_area_1, m_onAreaClickListener);
		m_ibtnArea2 = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_area_2, m_onAreaClickListener);
		m_ibtnArea3 = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_area_3, m_onAreaClickListener);
		m_ibtnArea4 = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_area_4, m_onAreaClickListener);

		m_ivArea1 = (ImageView) findViewById(R.id.iv_area_1);
		m_ivArea2 = (ImageView) findViewById(R.id.iv_area_2);
		m_ivArea3 = (ImageView) findViewById(R.id.iv_area_3);
		m_ivArea4 = (ImageView) findViewById(R.id.iv_area_4);
		// This only highlights the button. Area icons and the header stay as laid out until the
		// first GetArea reply.
		setSelectArea(m_s32SelectArea);
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		// The area list is requested on every resume, so changes made in the settings screens show
		// up when the user returns. LOADING then starts the timeout that the GetArea reply
		// cancels.
		getAreaAlarmStatus();
		changeState(LOADING);
		super.onResume();
	}

	private void getAreaAlarmStatus() {
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Offset", XmlDevice.setS32Value(0));
		// The request names the Total, Offset and Ln labels under GetArea. Its reply is parsed in
		// the thirdLabelGet branch of m_handler.
		byte[] btOutBuf = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", thirdLabelGet, new String[] { "Total", "Offset", "Ln" });
		NetManage.getSingleton().reqTap(btOutBuf, 41222);
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_alarm_log:
				Intent intent = new Intent(MaB2cIndex7688NewActivity.this, SettingPanelLogActivity.class);
				intent.putExtra("IT_DEV_TYPE", m_s64DevType);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				startActivity(intent);
				break;

			case R.id.iv_back:
				finish();
				break;

			case R.id.iv_setting:
				Intent OpenIntent = new Intent(MaB2cIndex7688NewActivity.this, MaB2cIndexSettingActivity.class);
				OpenIntent.putExtra("IT_DEV_ID", m_strDevId);
				OpenIntent.putExtra("IT_DEV_TYPE", m_s64DevType);
				startActivity(OpenIntent);
				break;

			case R.id.btn_more:
				showMoreDialog();
				break;

			// This button lives in the dialog from showMoreDialog and does the same as
			// btn_clearAlarm on the main screen.
			case R.id.btn_clear:
				setAreaAlarmStatus(m_s32SelectArea, ALARM_STATUM_CLEAR);
				break;

			case R.id.btn_video:
				Intent videoIntent = new Intent(MaB2cIndex7688NewActivity.this, MaRelateVideoActivity.class);
				videoIntent.putExtra("IT_DEV_TYPE", m_s64DevType);
				videoIntent.putExtra("IT_DEV_ID", m_strDevId);
				startActivity(videoIntent);
				break;

			case R.id.btn_switch:
				// Panels for which checkIsWiFiGsm66Panel returns true open
				// MaHiFiSwitchSettingActivity. All others open SettingSmartSwitchActivity.
				Intent switchIntent = new Intent(MaB2cIndex7688NewActivity.this,
						DeviceUtil.checkIsWiFiGsm66Panel(m_s64DevType) ? MaHiFiSwitchSettingActivity.class : SettingSmartSwitchActivity.class);
				switchIntent.putExtra("IT_DEV_TYPE", m_s64DevType);
				switchIntent.putExtra("IT_DEV_ID", m_strDevId);
				startActivity(switchIntent);
				break;

			case R.id.btn_bypass:
				Intent bypassIntent = new Intent(MaB2cIndex7688NewActivity.this, SettingBypassActivity.class);
				bypassIntent.putExtra("IT_DEV_TYPE", m_s64DevType);
				bypassIntent.putExtra("IT_DEV_ID", m_strDevId);
				startActivity(bypassIntent);
				break;

			case R.id.btn_sos:
				showSureSosDialog();
				break;

			default:
				break;
			}
		}
	};

	private void reqGetTemperature() {
		byte[] btOutBuf = XmlDevice.setSimplePara(m_strDevId, "Host", "GetTemperature", new String[] { "Temperature" });
		NetManage.getSingleton().reqTap(btOutBuf, 41222);
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// A 4660 message carries a StructDocument. Only the last label of its label path
			// decides which branch parses it.
			case 4660:
				StructDocument stDocument = (StructDocument) msg.obj;
				Document doc = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];

				if ("AppAlarm".equals(lastLabel)) {
					XmlDevice.showXmlResultToastTips(doc, arrayLabels);
				} else if ("GetTemperature".equals(lastLabel)) {
					if (XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
						String strTemperature = XmlDevice.getStrValue((String) XmlDevice.parseThird(doc).get("Temperature"));
						if (!TextUtils.isEmpty(strTemperature)) {
							m_tvTemperature.setText(strTemperature + "\u2103");
						}
					}
				} else if (thirdLabelGet.equals(lastLabel)) {
					// Loading is completed before the success check, so the spinner and timer stop
					// on a failed reply too.
					changeState(COMPLETE);
					if (XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
						HashMap<String, Object> hmLabel = XmlDevice.parseLnListLabel(doc, arrayLabels);
						// With no Ln list, the cache and icons keep their previous values and only
						// a failure toast appears.
						if (!hmLabel.containsKey("Ln") || hmLabel.get("Ln") == null) {
							ToastUtil.showTips(R.string.setting_get_area_fail);
							return false;
						}

						List<HashMap<String, Object>> listData = (List<HashMap<String, Object>>) hmLabel.get("Ln");
						// Example: a list with two entries of Status 0 and 2 stores {0:0, 1:2}.
						// Area 1 then shows the arm icon and area 2 the stay icon, while areas 3
						// and 4 keep their earlier icons and cache entries. Entries past index 3
						// are cached but have no icon.
						for (int i = 0; i < listData.size(); i++) {
							int s32Status = XmlDevice.getS32Value((String) listData.get(i).get("Status"));
							m_saAreaAlarmState.put(i, s32Status);
							setAreaStatus(i, s32Status);
						}
						// The header follows only the selected area. If the reply did not include
						// that index, -1 gives the unknown look.
						setDevStateUI(m_saAreaAlarmState.get(m_s32SelectArea, -1));
					}
				} else if (thirdLabelSet.equals(lastLabel)) {
					changeState(COMPLETE);
					// This branch only shows the result toast. The area icons change only when a
					// later GetArea runs, either from a matching broadcast or on the next resume.
					XmlDevice.showXmlResultToastTips(doc, arrayLabels);
				}
				break;

			case 12287:
				// TimeoutTask sends this message 15 s after the last LOADING if no reply has
				// completed the state first.
				changeState(COMPLETE);
				ToastUtil.showTips(R.string.all_network_timeout);
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Sets the header icon, text, root background and both button backgrounds together, so all of
	 * them always show one matching state.
	 */
	private void setDevStateUI(int s32State) {
		switch (s32State) {
		case ALARM_STATUM_ARM:
			m_ivDefense.setImageResource(R.drawable.index_arm);
			m_tvDefense.setText(R.string.all_status_arm);
			m_llRoot.setBackgroundResource(R.color.bg_arm);
			m_btnMore.setBackgroundResource(R.drawable.selector_btn_color_arm);
			m_btnClearAlarm.setBackgroundResource(R.drawable.selector_btn_color_arm);
			m_tvDefenseInfo.setText(R.string.alarm_info_arm);
			break;

		case ALARM_STATUM_STAY:
			m_ivDefense.setImageResource(R.drawable.index_stay);
			m_tvDefense.setText(R.string.all_status_stay);
			m_llRoot.setBackgroundResource(R.color.bg_stay);
			m_btnMore.setBackgroundResource(R.drawable.selector_btn_color_stay);
			m_btnClearAlarm.setBackgroundResource(R.drawable.selector_btn_color_stay);
			m_tvDefenseInfo.setText(R.string.alarm_info_home);
			break;

		case ALARM_STATUM_DISARM:
			m_ivDefense.setImageResource(R.drawable.index_disarm);
			m_tvDefense.setText(R.string.all_status_disarm);
			m_llRoot.setBackgroundResource(R.color.bg_disarm);
			m_btnMore.setBackgroundResource(R.drawable.selector_btn_color_disarm);
			m_btnClearAlarm.setBackgroundResource(R.drawable.selector_btn_color_disarm);
			m_tvDefenseInfo.setText(R.string.alarm_info_disarm);
			break;

		default:
			// This case covers -1 from a missing cache entry, CLEAR (3) and any status the panel
			// reports outside 0 to 2.
			m_ivDefense.setImageResource(R.drawable.index_unknow);
			m_tvDefense.setText(R.string.all_state_unknow);
			m_llRoot.setBackgroundResource(R.color.dev_arm_unknown);
			m_btnMore.setBackgroundResource(R.drawable.selector_btn_color_unknow);
			m_btnClearAlarm.setBackgroundResource(R.drawable.selector_btn_color_unknow);
			m_tvDefenseInfo.setText(R.string.all_state_unknow);
			break;
		}
	}

	private void setAreaAlarmStatus(int s32Area, int s32Status) {
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Pos", XmlDevice.setS32Value(s32Area));
		// Pos goes out as an s32 and Status through setTypValue. With area 2 selected and Stay
		// pressed, the request carries Pos 1 and Status 2.
		hmLabel.put("Status", XmlDevice.setTypValue(s32Status));
		byte[] btOutBuf = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", thirdLabelSet, hmLabel, new String[] { "Pos", "Status" });
		NetManage.getSingleton().reqTap(btOutBuf, 41222);
		// The spinner starts after the request is queued. The SetArea reply or the 15 s timeout
		// stops it.
		changeState(LOADING);
	}

	private void showSureSosDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(R.string.recorder_one_key_alarm);

		// "确定"按钮对应的监听器
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendAppAlarm();
				dialog.dismiss();
			}
		});

		// "取消"按钮对应的监听器
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog sosDialog = builder.create();
		// Touching outside does not cancel this dialog, so the alarm is sent only after an
		// explicit tap on the positive button.
		sosDialog.setCanceledOnTouchOutside(false);
		sosDialog.show();
	}

	/**
	 * Builds an AppAlarm request under Pat from the stored user fields and this device id. Its
	 * reply is shown only as a toast in m_handler, and it starts no loading state or timeout.
	 */
	private void sendAppAlarm() {
		HashMap<String, String> hmData = new HashMap<String, String>();
		hmData.put("Token", XmlDevice.setStrValue("APP"));
		hmData.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
		hmData.put("UserDbId", XmlDevice.setS32Value(SharedPreferencesUtil.getUserDbId()));
		hmData.put("UserType", XmlDevice.setS32Value(SharedPreferencesUtil.getUserType()));
		hmData.put("UserAlias", XmlDevice.setStrValue(SharedPreferencesUtil.getUserAlias()));
		hmData.put("DevId", XmlDevice.setStrValue(m_strDevId));
		// m_bIsUtcDate picks the format: with a server version above 1002 the time is converted to
		// UTC, otherwise the local current time is sent.
		hmData.put("AlarmTime", XmlDevice.setStrValue(m_bIsUtcDate ? DateUtil.local2UTC() : DateUtil.getCurrentTime()));
		hmData.put("AlarmEvent", XmlDevice.setStrValue("6666")); // 窄带alarmEvent使用六个六代表一键报警
		byte[] btOutBuff = XmlDevice.setSimplePara("Pat", "AppAlarm", hmData);

		NetManage.getSingleton().reqTap(btOutBuff, 517);
	}

	@Override
	protected void onDestroy() {
		if (m_broadcastReceiver != null) {
			unregisterReceiver(m_broadcastReceiver);
		}
		// The pending timer is cancelled so that TimeoutTask cannot post 12287 after the activity
		// is gone.
		if (m_timeoutTask != null) {
			stopTimeTask();
		}
		super.onDestroy();
	}

	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			// Either action refreshes the areas, but only when IT_DEV_ID names this panel. A
			// missing extra is null, and equals then returns false.
			if ("ACTION_UPDATE_ALARM_STATUS".equals(strAction) || "ACTION_UPDATE_AREA".equals(strAction)) {
				String strDevId = intent.getStringExtra("IT_DEV_ID");
				if (m_strDevId.equals(strDevId)) {
					getAreaAlarmStatus();
				}
			}
		}
	};

	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
		intentFilter.addAction("ACTION_UPDATE_AREA");
		registerReceiver(m_broadcastReceiver, intentFilter);
	}

	/**
	 * Values for changeState: LOADING starts the spinner and timeout, COMPLETE ends them.
	 */
	private static final int LOADING = 1;
	private static final int COMPLETE = 2;

	/**
	 * Runs on the Timer's own thread, so it only posts 12287. The UI work is done in m_handler.
	 */
	class TimeoutTask extends TimerTask {

		@Override
		public void run() {
			m_handler.sendEmptyMessage(12287);
		}
	}

	private void changeState(int s32State) {
		switch (s32State) {
		case LOADING:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			// Any earlier timer is cancelled first, so only one timeout is ever pending. Repeated
			// requests restart the full 15 s from the latest one.
			if (m_timeoutTask != null || m_timer != null) {
				stopTimeTask();
			}
			m_timer = new Timer();
			m_timeoutTask = new TimeoutTask();
			m_timer.schedule(m_timeoutTask, 15000L);
			break;

		case COMPLETE:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			// Without this the timeout toast would still appear after a reply had already arrived.
			stopTimeTask();
			break;

		default:
			break;
		}
	}

	/**
	 * Cancels and clears both fields, so it can be called repeatedly and later null checks see no
	 * pending timeout.
	 */
	private void stopTimeTask() {
		if (m_timeoutTask != null) {
			m_timeoutTask.cancel();
			m_timeoutTask = null;
		}
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}

	/**
	 * Selecting an area sends no request. The header is redrawn from the cached status of that
	 * area.
	 */
	View.OnClickListener m_onAreaClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibtn_area_1:
				m_s32SelectArea = AREA_1;
				break;

			case R.id.ibtn_area_2:
				m_s32SelectArea = AREA_2;
				break;

			case R.id.ibtn_area_3:
				m_s32SelectArea = AREA_3;
				break;

			case R.id.ibtn_area_4:
				m_s32SelectArea = AREA_4;
				break;

			default:
				// Only reached if this listener is attached to some other view. It falls back to
				// area 1.
				m_s32SelectArea = AREA_1;
				break;
			}
			setSelectArea(m_s32SelectArea);
			setDevStateUI(m_saAreaAlarmState.get(m_s32SelectArea, -1));
		}
	};

	/**
	 * Exactly one area button gets the enabled background. Values outside 0 to 3 leave all four
	 * unchanged.
	 */
	private void setSelectArea(int s32Area) {
		switch (s32Area) {
		case AREA_1:
			m_ibtnArea1.setBackgroundResource(R.drawable.bg_btn_enable);
			m_ibtnArea2.setBackgroundResource(R.drawable.bg_btn_unenable);
			m_ibtnArea3.setBackgroundResource(R.drawable.bg_btn_unenable);
			m_ibtnArea4.setBackgroundResource(R.drawable.bg_btn_unenable);
			break;

		case AREA_2:
			m_ibtnArea1.setBackgroundResource(R.drawable.bg_btn_unenable);
			m_ibtnArea2.setBackgroundResource(R.drawable.bg_btn_enable);
			m_ibtnArea3.setBackgroundResource(R.drawable.bg_btn_unenable);
			m_ibtnArea4.setBackgroundResource(R.drawable.bg_btn_unenable);
			break;

		case AREA_3:
			m_ibtnArea1.setBackgroundResource(R.drawable.bg_btn_unenable);
			m_ibtnArea2.setBackgroundResource(R.drawable.bg_btn_unenable);
			m_ibtnArea3.setBackgroundResource(R.drawable.bg_btn_enable);
			m_ibtnArea4.setBackgroundResource(R.drawable.bg_btn_unenable);
			break;

		case AREA_4:
			m_ibtnArea1.setBackgroundResource(R.drawable.bg_btn_unenable);
			m_ibtnArea2.setBackgroundResource(R.drawable.bg_btn_unenable);
			m_ibtnArea3.setBackgroundResource(R.drawable.bg_btn_unenable);
			m_ibtnArea4.setBackgroundResource(R.drawable.bg_btn_enable);
			break;

		default:
			break;
		}
	}

	/**
	 * Maps a list position from a GetArea reply to its icon. Positions above 3 are ignored.
	 */
	private void setAreaStatus(int s32Area, int s32Status) {
		switch (s32Area) {
		case AREA_1:
			setImageStatus(m_ivArea1, s32Status);
			break;

		case AREA_2:
			setImageStatus(m_ivArea2, s32Status);
			break;

		case AREA_3:
			setImageStatus(m_ivArea3, s32Status);
			break;

		case AREA_4:
			setImageStatus(m_ivArea4, s32Status);
			break;

		default:
			break;
		}
	}

	private void setImageStatus(ImageView iv, int s32Status) {
		switch (s32Status) {
		case ALARM_STATUM_ARM:
			iv.setImageResource(R.drawable.index_arm);
			break;

		case ALARM_STATUM_STAY:
			iv.setImageResource(R.drawable.index_stay);
			break;

		case ALARM_STATUM_DISARM:
			iv.setImageResource(R.drawable.index_disarm);
			break;

		// Unlike the header, an unknown or CLEAR status shows the disarm icon here, not an unknown
		// icon.
		default:
			iv.setImageResource(R.drawable.index_disarm);
			break;
		}
	}

	/**
	 * The dialog's buttons reuse m_onClickListener, so each action behaves exactly as it would
	 * from the main screen.
	 */
	private void showMoreDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View viewDialog = View.inflate(this, R.layout.dialog_7688_more, null);

		ButtonUtil.setButtonListener(viewDialog, R.id.btn_clear, m_onClickListener);
		ButtonUtil.setButtonListener(viewDialog, R.id.btn_alarm_log, m_onClickListener);
		ButtonUtil.setButtonListener(viewDialog, R.id.btn_video, m_onClickListener);
		ButtonUtil.setButtonListener(viewDialog, R.id.btn_switch, m_onClickListener);
		ButtonUtil.setButtonListener(viewDialog, R.id.btn_bypass, m_onClickListener);
		ButtonUtil.setButtonListener(viewDialog, R.id.btn_sos, m_onClickListener);

		// An AlertDialog button dismisses the dialog by itself, so this empty listener is enough
		// for Cancel to close it.
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog dialog = builder.create();
		// The zero spacing lets the inflated layout fill the dialog edge to edge.
		dialog.setView(viewDialog, 0, 0, 0, 0);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
