/*
 * Holds process-wide static state for the app's screens and turns pushed alarm messages into
 * toasts, sounds, notifications, dialogs and local broadcasts. In the main process, onCreate sets
 * up push, the WebRTC context, a CRPBleClient and a dynamic receiver. That receiver routes XML and
 * JSON alarm intents into processNotifyMainThread, which updates devices through DeviceUtil and
 * MaDataBase and then announces changes with ACTION_UPDATE_ALARM_STATUS, ACTION_UPDATE_AREA or
 * ACTION_SHARE_NOTIFICATION broadcasts. Static getters lazily fill cached device and area lists
 * from MaDataBase, and setters let other code replace them. Several statics read m_context, so
 * they need onCreate to have run first.
 */
package com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.crrepa.ble.CRPBleClient;
import com.database.MaDataBase;
import com.huawei.android.hms.agent.HMSAgent;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetProcess;
import com.jalrino.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;
import com.util.AppServerManager;
import com.util.AppUtil;
import com.util.DeviceUtil;
import com.util.DeviceUuidFactory;
import com.util.JurisdictionUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.webrtc.ContextUtils;

public class MaApplication extends MultiDexApplication {
	/**
	 * The foreground flag is written from outside by setIsAppForeground and cleared here when the
	 * screen turns off; while it is true, alarm pushes skip the system notification.
	 */
	private static boolean m_bIsAppOnForeground = false, m_bIsGoToAlarmDevActivity = false;
	private static int m_s32MainActivityListViewPosition = 0;
	private static String m_strShareAccount, m_strAlarmDevId;

	private static boolean m_bIsUpdateDevListAddDev = false, m_bIsUpdateShareAccount = false, m_bIsInitGlnk = false;
	private static long m_s64AddDevType;
	private static int m_s32AddDevFeaturesType;

	/**
	 * Starts true; once cleared by setIsShowAlarmDialog, playSound is silent and the alarm sound
	 * and dialog branch is skipped, though toasts and broadcasts still happen.
	 */
	private static boolean m_bIsShowAlarm = true;
	/**
	 * Application context captured in onCreate; it is null until then.
	 */
	private static Context m_context;
	/**
	 * Getters return these lists themselves, so a caller that mutates one changes what every later
	 * getter returns, and a setter swaps in the whole list.
	 */
	private static List<HashMap<String, Object>> m_listMapMainArea, m_listMapMainDev, m_listMapHostDev, m_listMapVideoDev, m_listMapSubArea, m_listMapSubDev;
	private static boolean m_bIsShowUpdateDialog = false, m_bIsLoadWeather = false;
	/**
	 * Created by whichever static getter or alarm handler needs it first, then shared by all of
	 * them.
	 */
	private static MaDataBase m_dataBase;
	private static SoundPool m_soundPool;
	private static String m_strAccount, m_strCtrlDevId, m_strSelectHostDevId, m_strSelectVideoDevId;
	/**
	 * Only created in the main process, so getBleClient returns null in any other process.
	 */
	private static CRPBleClient m_bleClient;

	@Override
	public void onCreate() {
		super.onCreate();

		// Must be set before the LogUtil call, because getAppPackageName reads m_context.
		m_context = getApplicationContext();
		LogUtil.setCustomTagPrefix(getAppPackageName());
		// Every process of the app runs onCreate; this guard keeps push, WebRTC, BLE and the
		// receiver to the main process.
		if (AppUtil.isMainProcess()) {
			if (AppUtil.isEmuiSystem()) {
				HMSAgent.init(this);
			}
			PushUtil.initPush(m_context);
			ContextUtils.initialize(m_context);
			m_bleClient = new CRPBleClient(m_context);
			registerBroadcastReceiver();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Android invokes onTerminate only in emulated processes, not on production devices, so
		// this teardown rarely runs.
		if (AppUtil.isEmuiSystem()) {
			if (AppUtil.isMainProcess()) {
				HMSAgent.destroy();
			}
		}
	}

	/**
	 * Registered only in the main process; with no handler given, onReceive runs on the main
	 * thread, which lets the alarm handler show toasts directly.
	 */
	private BroadcastReceiver m_broadcastReceiverNotice = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connMgr;
			NetworkInfo networkInfo;
			String strAction = intent.getAction();

			// Alarm pushes are ignored unless auto-login is set, so a logged-out user gets no
			// toasts, sounds or dialogs.
			if ("ACTION_ALARM_XML".equals(strAction) || "ACTION_ALARM_JSON".equals(strAction)) {
				if (SharedPreferencesUtil.isAutoLogin()) {
					processNotifyMainThread(intent, strAction);
				}
			} else if (Intent.ACTION_SCREEN_ON.equals(strAction)) {
				m_bIsLoadWeather = false;
			} else if (Intent.ACTION_SCREEN_OFF.equals(strAction)) {
				// Turning the screen off counts as leaving the foreground: the flag is cleared and
				// NetProcess is torn down once; a second screen-off while already in the
				// background does nothing more.
				m_bIsLoadWeather = false;
				if (m_bIsAppOnForeground) {
					m_bIsAppOnForeground = false;
					NetProcess.destroy();
				}
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(strAction)) {
				// A change to a mobile or Wi-Fi network re-registers with the server under the
				// stored login custom id; other network types, no active network or no
				// ConnectivityManager leave things as they are.
				if (SharedPreferencesUtil.isAutoLogin()) {
					connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					if (connMgr != null) {
						networkInfo = connMgr.getActiveNetworkInfo();
						if (networkInfo != null) {
							switch (networkInfo.getType()) {
								case ConnectivityManager.TYPE_MOBILE:
								case ConnectivityManager.TYPE_WIFI:
									AppServerManager.getInstance().regServerInfo(SharedPreferencesUtil.getLoginCustomId());
									break;
								default:
									break;
							}
						}
					}
				}
			} else if ("ACTION_TOKEN_REFRESH".equals(strAction)) {
				// A refreshed push token is re-enabled only when the user is auto-logged-in and
				// has push switched on.
				if (SharedPreferencesUtil.isAutoLogin()) {
					if (SharedPreferencesUtil.isPushSwitch()) {
						PushUtil.reqPushEnable(true);
					}
				}
			}
		}
	};

	/**
	 * The three custom actions are plain strings, so senders must use exactly these literals to
	 * reach the receiver.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_ALARM_XML");
		intentFilter.addAction("ACTION_ALARM_JSON");
		intentFilter.addAction("ACTION_TOKEN_REFRESH");
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		if (Build.VERSION.SDK_INT >= 33) {
			// 0x4 is Context.RECEIVER_NOT_EXPORTED: only this app and the system may deliver these actions
			registerReceiver(m_broadcastReceiverNotice, intentFilter, 0x4);
		} else {
			registerReceiver(m_broadcastReceiverNotice, intentFilter);
		}
	}

	private long m_s64AlarmDialogShowTime;

	@SuppressWarnings("unchecked")
	private void processNotifyMainThread(Intent intent, String strAction) {
		String strDevId, strAlias = "", strAlarmEvent = "", strRelateIpcId = "", strAlarmName = "", strData, strSubDevName = "", strZoneName;
		int s32Value, s32Area = 0, s32RelateIpcCh = -1, s32Channel = -1;
		JSONObject jsonObject;
		JSONObject jsonAction;
		JSONArray jsonArray;
		boolean bIsAlarm = false;
		Exception exception;
		Document doc;
		String[] arrayLabels;
		HashMap<String, String> mapLabel = null;

		// The raw payload; the XML branch parses it itself only for InfoType 3, the JSON branch
		// parses it whole, and the tail passes it to the alarm video screen.
		strData = intent.getStringExtra("IT_ALARM_INFO");
		if (m_dataBase == null) {
			m_dataBase = new MaDataBase();
		}
		if ("ACTION_ALARM_XML".equals(strAction)) {
			// The already-parsed XML labels; mapLabel stays null on the JSON path and is passed on
			// that way to showAlarmVideoActivity.
			mapLabel = (HashMap<String, String>) intent.getSerializableExtra("IT_HMDATA");
			if (mapLabel == null) {
				return;
			}
			strDevId = "";
			// InfoType 10 and unrecognised values return without reaching the tail; types 4 and 6
			// never consult MaDataBase.
			switch (XmlDevice.getS32Value(mapLabel.get("InfoType"))) {
				case 1:
					strDevId = XmlDevice.getStrValue(mapLabel.get("DevId"));
					strAlias = XmlDevice.getStrValue(mapLabel.get("Alias"));
					strAlarmEvent = XmlDevice.getStrValue(mapLabel.get("AlarmEvent"));
					strRelateIpcId = XmlDevice.getStrValue(mapLabel.get("RelateIpc"));
					s32RelateIpcCh = XmlDevice.getS32Value(mapLabel.get("RelateChannel"));
					s32Channel = XmlDevice.getS32Value(mapLabel.get("Channel"));
					// A non-empty ZoneName wins over SubDevName as the name shown with the alarm.
					strZoneName = XmlDevice.getStrValue(mapLabel.get("ZoneName"));
					if (TextUtils.isEmpty(strZoneName)) {
						strSubDevName = XmlDevice.getStrValue(mapLabel.get("SubDevName"));
					} else {
						strSubDevName = strZoneName;
					}
					s32Area = XmlDevice.getS32Value(mapLabel.get("Area"));
					bIsAlarm = true;
					strAlarmName = AlarmUtil.getAlarmString(strAlarmEvent);
					break;
				case 2:
					strDevId = XmlDevice.getStrValue(mapLabel.get("DevId"));
					// Own devices get an online or offline toast (State 0 is offline, anything
					// else online), a stored state update and a status broadcast; a device shared
					// with this account only raises the share-notification flag and a type 4 share
					// broadcast.
					if (m_dataBase.isExistDevId(strDevId)) {
						int s32State = XmlDevice.getS32Value(mapLabel.get("AlarmState"));
						long s64DevType = XmlDevice.getS64Value(mapLabel.get("DevType"));

						int s32DevState = XmlDevice.getS32Value(mapLabel.get("State"));
						strAlias = XmlDevice.getStrValue(mapLabel.get("Alias"));
						if (TextUtils.isEmpty(strAlias)) {
							strAlias = strDevId;
						}
						ToastUtil.showTips(strAlias + "  " + getString(s32DevState == 0 ? R.string.all_dev_offline : R.string.all_dev_online));
						DeviceUtil.updateState(strDevId, s32State, s32DevState, s64DevType);
						sendBroadcast(strDevId, s32State, s64DevType);
					} else if (m_dataBase.isExistShareDevId(strDevId)) {
						SharedPreferencesUtil.saveUpdateOthersShareNotification(true);
						sendShareBroadcast(4);
					}
					break;
				case 3:
					strDevId = XmlDevice.getStrValue(mapLabel.get("DevId"));
					if (m_dataBase.isExistDevId(strDevId)) {
						List<HashMap<String, Object>> listData;
						int s32Status, s32AreaStatus = 0;

						// The Ln rows are parsed from the raw XML string because the label map
						// does not carry the per-area entries.
						doc = XmlDevice.parseInStreamToDoc(new ByteArrayInputStream(strData.getBytes()));
						arrayLabels = XmlDevice.getXmlLabel(doc);
						try {
							listData = (List<HashMap<String, Object>>) XmlDevice.parseLnList(doc, arrayLabels).get("Ln");
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						// Keeps the highest AreaStatus across all rows, so rows with 1, 3 and 2
						// yield 3; Alias is read only when a row raises the maximum, so if every
						// row is 0 strAlias stays empty.
						for (HashMap<String, Object> value : listData) {
							s32Status = XmlDevice.getS32Value((String) value.get("AreaStatus"));
							if (s32Status > s32AreaStatus) {
								s32AreaStatus = s32Status;
								strAlias = XmlDevice.getStrValue(mapLabel.get("Alias"));
							}
						}

						// Nothing happens when no row reported a status or the highest equals what
						// MaDataBase already stores, so an unchanged state is not toasted or
						// sounded again.
						if (s32AreaStatus != 0 && s32AreaStatus != m_dataBase.getDevAlarmStatus(strDevId)) {
							if (TextUtils.isEmpty(strAlias)) {
								strAlias = strDevId;
							}
							switch (s32AreaStatus) {
								case 1:
									ToastUtil.showTips(strAlias + "  " + getString(R.string.all_system_disarm));
									break;
								case 2:
									ToastUtil.showTips(strAlias + "  " + getString(R.string.all_system_stay));
									break;
								case 3:
									ToastUtil.showTips(strAlias + "  " + getString(R.string.all_system_arm));
									break;
								default:
									break;
							}
							// The area status doubles as the playSound event, matching the 1, 2
							// and 3 branches there.
							playSound(s32AreaStatus);
							DeviceUtil.updateAlarmState(strDevId, s32AreaStatus);
							sendBroadcast(strDevId, s32AreaStatus, 0);
						}
					} else if (m_dataBase.isExistShareDevId(strDevId)) {
						SharedPreferencesUtil.saveUpdateOthersShareNotification(true);
						sendShareBroadcast(4);
					}
					break;
				case 4:
					sendLocation();
					break;
				case 6:
					String strDoorId = XmlDevice.getStrValue(mapLabel.get("DevId"));
					if (!TextUtils.isEmpty(strDoorId)) {
						// The device id follows the first '-' of the door id; its last 8 characters are used
						String[] arrayDoorId = strDoorId.split("-");
						// For example "AB-12345678XYZ" splits to "12345678XYZ", length 11, and
						// substring(3, 11) gives "45678XYZ"; ids with no dash or a second part
						// shorter than 8 are dropped without any effect.
						if (arrayDoorId.length > 1 && arrayDoorId[1].length() >= 8) {
							strDevId = arrayDoorId[1];
							int s32Length = strDevId.length();
							strDevId = strDevId.substring(s32Length - 8, s32Length);
							PushUtil.showRequestOpenDoorActivity(strDevId, strDoorId);
							playSound(8);
						}
					}
					break;
				case 7:
					// Privacy updates apply only when JurisdictionUtil.checkJurisdictionCode(74)
					// passes and the device is the account's own; the broadcast carries -1 as its
					// alarm status.
					if (JurisdictionUtil.checkJurisdictionCode(74)) {
						strDevId = XmlDevice.getStrValue(mapLabel.get("DevId"));
						if (m_dataBase.isExistDevId(strDevId)) {
							s32Value = XmlDevice.getS32Value(mapLabel.get("Privacy"));
							DeviceUtil.updatePrivacy(strDevId, s32Value);
							sendBroadcast(strDevId, -1, 0);
						}
					}
					break;
				case 8:
					strDevId = XmlDevice.getStrValue(mapLabel.get("IdentityId"));
					String strIdentityId = DeviceUuidFactory.getDeviceUuid();
					// A share notice whose IdentityId equals this install's DeviceUuidFactory id
					// is ignored; an empty local id never matches, so such notices are then
					// processed.
					if (!TextUtils.isEmpty(strIdentityId) && strIdentityId.equals(strDevId)) {
						return;
					}
					SharedPreferencesUtil.saveUpdateShareNotification(true);
					SharedPreferencesUtil.saveUpdateOthersShareNotification(true);
					// ShareAction is forwarded unchanged as the broadcast type, unlike the fixed
					// type 4 used for device updates.
					s32Value = XmlDevice.getS32Value(mapLabel.get("ShareAction"));
					sendShareBroadcast(s32Value);
					break;
				case 9:
					strDevId = XmlDevice.getStrValue(mapLabel.get("DevId"));
					if (m_dataBase.isExistDevId(strDevId)) {
						long s64DevType = XmlDevice.getS64Value(mapLabel.get("DevType"));
						int s32NetType = XmlDevice.getS32Value(mapLabel.get("NetType"));
						DeviceUtil.updateState(strDevId, s64DevType, s32NetType);
						// Device type and net type change but no alarm status, so the broadcast
						// carries -1 as status.
						sendBroadcast(strDevId, -1, s64DevType);
					}
					break;
				case 10:
					// Only sets the refresh flag and asks the main list to reload; returning skips
					// the tail.
					setIsUpdateAreaDevList(true);
					sendBroadcast(new Intent("ACTION_UPDATE_MAIN_DEV_LIST"));
					return;
				default:
					return;
			}
		} else if ("ACTION_ALARM_JSON".equals(strAction)) {
			try {
				strDevId = "";
				jsonObject = new JSONObject(strData);
				// Two JSON shapes are accepted: an object with "id" is an alarm event, always
				// treated as area 1 with its alias taken from MaDataBase; an object with "Action"
				// carries a command, and Cmd 1 reports a new alarm state.
				if (!jsonObject.isNull("id")) {
					strAlarmEvent = jsonObject.getString("s");
					strDevId = jsonObject.getString("id");
					strRelateIpcId = jsonObject.getString("vid");
					s32RelateIpcCh = jsonObject.getInt("c");
					if (!jsonObject.isNull("n")) {
						strSubDevName = jsonObject.getString("n");
					}
					bIsAlarm = true;
					s32Area = 1;
					strAlias = m_dataBase.getDevAlias(strDevId);
					strAlarmName = AlarmUtil.getAlarmString(strAlarmEvent);
				} else if (!jsonObject.isNull("Action")) {
					strDevId = jsonObject.getString("Id");
					jsonAction = jsonObject.getJSONObject("Action");
					s32Value = jsonAction.getInt("Cmd");

					if (s32Value == 1) {
						jsonArray = jsonAction.getJSONArray("L");
						// Only the first entry of L is used; an empty array throws and is caught
						// below.
						jsonObject = (JSONObject) jsonArray.get(0);
						s32Value = jsonObject.getInt("S");
						DeviceUtil.updateAlarmState(strDevId, s32Value);
						sendBroadcast(strDevId, s32Value, 0);
					}
				}
			} catch (Exception e) {
				// Any malformed payload or missing key returns here before the tail, so it has no
				// visible effect beyond the stack trace.
				exception = e;
				exception.printStackTrace();

				return;
			}
		} else {
			return;
		}

		// Alarms for ids that MaDataBase knows neither as own nor as shared devices are discarded
		// here.
		if (bIsAlarm && (m_dataBase.isExistDevId(strDevId) || m_dataBase.isExistShareDevId(strDevId))) {
			if (TextUtils.isEmpty(strAlias)) {
				strAlias = strDevId;
			}

			// The system notification is posted only while the app is in the background; in the
			// foreground the toast, sound or dialog below carries the alert.
			if (SharedPreferencesUtil.isPushSwitch()) {
				if (!m_bIsAppOnForeground) {
					PushUtil.showPushNotification(strDevId, strAlias, strAlarmName, strSubDevName);
				}
			}

			// Codes 1401, 3401 and 3441 become statuses 1, 3 and 2 with the disarm, arm and stay
			// strings, and go through operatingAlarmStatusPush instead of the alarm dialog.
			if ("1401".equals(strAlarmEvent)) {
				operatingAlarmStatusPush(strDevId, s32Area, strAlias, 1, getString(R.string.all_system_disarm));
			} else if ("3401".equals(strAlarmEvent)) {
				operatingAlarmStatusPush(strDevId, s32Area, strAlias, 3, getString(R.string.all_system_arm));
			} else if ("3441".equals(strAlarmEvent)) {
				operatingAlarmStatusPush(strDevId, s32Area, strAlias, 2, getString(R.string.all_system_stay));
			} else {
				if (m_bIsShowAlarm && SharedPreferencesUtil.isPushSwitch()) {
					// Events 1601 and 1602 play event 11 and return at once, so they get no dialog
					// and, for shared devices, no share broadcast.
					if ("1601".equals(strAlarmEvent) || "1602".equals(strAlarmEvent)) {
						playSound(11);
						return;
					}
					if (PushUtil.isAlarmEvent(strAlarmEvent)) {
						playSound(8);
					} else {
						playSound(0);
					}
					// Chooses between the alarm video screen and the plain dialog from the device
					// channel and its related camera; the action, raw data and mapLabel go along
					// so that screen can read the message again.
					if (PushUtil.isShowAlarmVideoActivity(m_dataBase, strDevId, s32Channel, strRelateIpcId, s32RelateIpcCh)) {
						PushUtil.showAlarmVideoActivity(strDevId, strRelateIpcId, strAction, strData, mapLabel);
					} else {
						PushUtil.showAlarmDialog(strDevId, strAlias, strAlarmName, strSubDevName);
					}
				}
			}

			// Shared devices always end with the share-notification flag and a type 4 broadcast,
			// after whatever alert was shown.
			if (m_dataBase.isExistShareDevId(strDevId)) {
				SharedPreferencesUtil.saveUpdateOthersShareNotification(true);
				sendShareBroadcast(4);
			}
		}
	}

	/**
	 * An area above 1 always gets the area toast and ACTION_UPDATE_AREA without touching stored
	 * state. For area 0 or 1, a status that differs from MaDataBase is toasted, sounded, stored
	 * and broadcast; an unchanged one falls back to the area toast, so area 1 already at status 1
	 * receiving 1401 shows the alias, then the area label with 1 and the disarm text.
	 */
	private void operatingAlarmStatusPush(String strDevId, int s32Area, String strAlias, int s32Status, String strStatusName) {
		if (s32Area > 1) {
			updateArea(strDevId, s32Area, strAlias, strStatusName);
		} else {
			if (m_dataBase.getDevAlarmStatus(strDevId) != s32Status) {
				ToastUtil.showTips(strAlias + "   " + strStatusName);
				playSound(s32Status);
				DeviceUtil.updateAlarmState(strDevId, s32Status);
				sendBroadcast(strDevId, s32Status, 0);
			} else {
				updateArea(strDevId, s32Area, strAlias, strStatusName);
			}
		}
	}

	private void updateArea(String strDevId, int s32Area, String strAlias, String strStatusName) {
		ToastUtil.showTips(getAreaAlarmString(s32Area, strAlias, strStatusName));

		Intent intent = new Intent("ACTION_UPDATE_AREA");
		intent.putExtra("IT_DEV_ID", strDevId);
		sendBroadcast(intent);
	}

	/**
	 * Builds the alias, a newline, the setting_area string, the area number, ":  " and the status
	 * name; alias "Hall" with area 2 gives "Hall", a newline, the area label, "2:  " and the
	 * status text.
	 */
	private String getAreaAlarmString(int s32Area, String strAlias, String strStatusName) {
		StringBuilder builder = new StringBuilder(strAlias);
		builder.append('\n');
		builder.append(getString(R.string.setting_area));
		builder.append(s32Area);
		builder.append(":  ");
		builder.append(strStatusName);

		return builder.toString();
	}

	/**
	 * Answers a location request with blank longitude and latitude and zero height; the label map
	 * is wrapped as a Pat/Pos payload and sent through NetManage with code 3745.
	 */
	private void sendLocation() {
		HashMap<String, String> hmData = new HashMap<>();
		byte[] data;

		hmData.put("Account", XmlDevice.setStrValue(getAccount()));
		hmData.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
		hmData.put("UserDbId", XmlDevice.setS32Value(SharedPreferencesUtil.getUserDbId()));
		hmData.put("Longitude", XmlDevice.setStrValue(""));
		hmData.put("Latitude", XmlDevice.setStrValue(""));
		hmData.put("Height", XmlDevice.setS32Value(0));
		hmData.put("For", XmlDevice.setS32Value(1));
		hmData.put("UserData", XmlDevice.setStrValue(""));
		data = XmlDevice.setSimplePara("Pat", "Pos", hmData);
		NetManage.getSingleton().reqTap(data, 3745);
	}

	/**
	 * User types 2 and 8 get the sub-device list and every other type the main list, though the
	 * main list is loaded for all types. Each list is filled from the database once and reused
	 * until a setter replaces it.
	 */
	public static List<HashMap<String, Object>> getCtrlDevList() {
		int s32UserType;

		if (m_dataBase == null) {
			m_dataBase = new MaDataBase();
		}
		s32UserType = SharedPreferencesUtil.getUserType();
		if (m_listMapMainDev == null) {
			m_listMapMainDev = new ArrayList<>();
			m_listMapMainDev.addAll(m_dataBase.fetchDeviceAllData());
		}
		if (s32UserType == 2 || s32UserType == 8) {
			if (m_listMapSubDev == null) {
				m_listMapSubDev = new ArrayList<>();
				m_listMapSubDev.addAll(m_dataBase.fetchSubDeviceAllData());
			}
		}
		return (s32UserType == 2 || s32UserType == 8) ? m_listMapSubDev : m_listMapMainDev;
	}

	/**
	 * Applies the same user-type rule and caching as getCtrlDevList, but to areas.
	 */
	public static List<HashMap<String, Object>> getCtrlAreaList() {
		int s32UserType;

		if (m_dataBase == null) {
			m_dataBase = new MaDataBase();
		}
		s32UserType = SharedPreferencesUtil.getUserType();
		if (m_listMapMainArea == null) {
			m_listMapMainArea = new ArrayList<>();
			m_listMapMainArea.addAll(m_dataBase.fetchAreaAllData());
		}
		if (s32UserType == 2 || s32UserType == 8) {
			if (m_listMapSubArea == null) {
				m_listMapSubArea = new ArrayList<>();
				m_listMapSubArea.addAll(m_dataBase.fetchSubAreaAllData());
			}
		}
		return (s32UserType == 2 || s32UserType == 8) ? m_listMapSubArea : m_listMapMainArea;
	}

	/**
	 * Callers pass 0 as type when only the alarm state changed and -1 as state when no alarm
	 * status applies.
	 */
	private void sendBroadcast(String strDevId, int s32State, long s64DevType) {
		Intent intent = new Intent("ACTION_UPDATE_ALARM_STATUS");
		intent.putExtra("IT_DEV_ID", strDevId);
		intent.putExtra("IT_DEV_TYPE", s64DevType);
		intent.putExtra("AlarmStatus", s32State);
		sendBroadcast(intent);
	}

	private void sendShareBroadcast(int s32Type) {
		Intent intent = new Intent("ACTION_SHARE_NOTIFICATION");
		intent.putExtra("IT_SHARE_NOTIFICATION_TYPE", s32Type);
		sendBroadcast(intent);
	}

	/**
	 * Silent whenever alarms are hidden or push is switched off. The pool is built on the first
	 * audible call with nine samples and kept for the life of the process; play takes a sound id
	 * returned by load, not the load priority, and any event without a branch below plays nothing.
	 */
	public static void playSound(int s32Event) {
		if (m_bIsShowAlarm && SharedPreferencesUtil.isPushSwitch()) {
			if (m_soundPool == null) {
				m_soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
				m_soundPool.load(m_context, R.raw.stay, 1);
				m_soundPool.load(m_context, R.raw.disarm, 2);
				m_soundPool.load(m_context, R.raw.arm, 3);
				m_soundPool.load(m_context, R.raw.offline, 4);
				m_soundPool.load(m_context, R.raw.online, 5);
				m_soundPool.load(m_context, R.raw.alarm, 6);
				m_soundPool.load(m_context, R.raw.arm_sound, 7);
				m_soundPool.load(m_context, R.raw.beep, 8);
				m_soundPool.load(m_context, R.raw.record_voice, 9);
			}

			if (s32Event == 2) {
				m_soundPool.play(8, 1, 1, 0, 0, 1);
			} else if (s32Event == 1) {
				m_soundPool.play(8, 1, 1, 0, 0, 1);
			} else if (s32Event == 3) {
				m_soundPool.play(8, 1, 1, 0, 0, 1);
			} else if (s32Event == 9) {
				m_soundPool.play(4, 1, 1, 0, 0, 1);
			} else if (s32Event == 10) {
				m_soundPool.play(5, 1, 1, 0, 0, 1);
			} else if (s32Event == 8) {
				m_soundPool.play(7, 1, 1, 0, 0, 1);
			}
		}
	}

	public static boolean isAppForeground() {
		return m_bIsAppOnForeground;
	}

	public static void setIsAppForeground(boolean b) {
		m_bIsAppOnForeground = b;
	}

	public static int getMainListViewPosition() {
		return m_s32MainActivityListViewPosition;
	}

	public static void setMainListViewPosition(int glistviewPosition) {
		m_s32MainActivityListViewPosition = glistviewPosition;
	}

	public static String getAlarmDevId() {
		return m_strAlarmDevId;
	}

	public static void setAlarmDevId(String strAlarmDevId) {
		m_strAlarmDevId = strAlarmDevId;
	}

	public static String getShareAccount() {
		return m_strShareAccount;
	}

	public static void setShareAccount(String shareAccount) {
		m_strShareAccount = shareAccount;
	}

	public static boolean isGoToAlarmDevActivity() {
		return m_bIsGoToAlarmDevActivity;
	}

	public static void setIsGoToAlarmDevActivity(boolean b) {
		m_bIsGoToAlarmDevActivity = b;
	}

	/**
	 * Set by InfoType 10 in the alarm handler just before ACTION_UPDATE_MAIN_DEV_LIST is
	 * broadcast.
	 */
	public static boolean isUpdateAreaDevList() {
		return m_bIsUpdateDevListAddDev;
	}

	public static void setIsUpdateAreaDevList(boolean b) {
		m_bIsUpdateDevListAddDev = b;
	}

	public static boolean isUpdateShareAccount() {
		return m_bIsUpdateShareAccount;
	}

	public static void setIsUpdateShareAccount(boolean b) {
		m_bIsUpdateShareAccount = b;
	}

	public static long getAddDevType() {
		return m_s64AddDevType;
	}

	public static void setAddDevType(long s64AddDevType) {
		MaApplication.m_s64AddDevType = s64AddDevType;
	}

	public static int getAddDevFeaturesType() {
		return m_s32AddDevFeaturesType;
	}

	public static void setAddDevFeaturesType(int s32AddDevFeatures) {
		MaApplication.m_s32AddDevFeaturesType = s32AddDevFeatures;
	}

	public static void setIsShowAlarmDialog(boolean b) {
		m_bIsShowAlarm = b;
	}

	public static Context getContext() {
		return m_context;
	}

	public static void setMainAreaList(List<HashMap<String, Object>> mapListMainArea) {
		m_listMapMainArea = mapListMainArea;
	}

	public static List<HashMap<String, Object>> getMainAreaList() {
		if (m_listMapMainArea == null) {
			m_listMapMainArea = new ArrayList<>();
			if (m_dataBase == null) {
				m_dataBase = new MaDataBase();
			}
			m_listMapMainArea.addAll(m_dataBase.fetchAreaAllData());
		}
		return m_listMapMainArea;
	}

	public static void setMainDevList(List<HashMap<String, Object>> mapListMainDev) {
		m_listMapMainDev = mapListMainDev;
	}

	public static List<HashMap<String, Object>> getMainDevList() {
		if (m_listMapMainDev == null) {
			m_listMapMainDev = new ArrayList<>();
			if (m_dataBase == null) {
				m_dataBase = new MaDataBase();
			}
			m_listMapMainDev.addAll(m_dataBase.fetchDeviceAllData());
		}
		return m_listMapMainDev;
	}

	public static void setSubAreaList(List<HashMap<String, Object>> listMapSubArea) {
		MaApplication.m_listMapSubArea = listMapSubArea;
	}

	public static List<HashMap<String, Object>> getSubAreaList() {
		if (m_listMapSubArea == null) {
			m_listMapSubArea = new ArrayList<>();
			if (m_dataBase == null) {
				m_dataBase = new MaDataBase();
			}
			m_listMapSubArea.addAll(m_dataBase.fetchSubAreaAllData());
		}
		return m_listMapSubArea;
	}

	public static void setHostDevList(List<HashMap<String, Object>> listMapDevList) {
		m_listMapHostDev = listMapDevList;
	}

	/**
	 * Host and video lists are never loaded from the database; they stay empty until a setter
	 * supplies data.
	 */
	public static List<HashMap<String, Object>> getHostDevList() {
		if (m_listMapHostDev == null) {
			m_listMapHostDev = new ArrayList<>();
		}
		return m_listMapHostDev;
	}

	public static void setVideoDevList(List<HashMap<String, Object>> listMapDevList) {
		m_listMapVideoDev = listMapDevList;
	}

	public static List<HashMap<String, Object>> getVideoDevList() {
		if (m_listMapVideoDev == null) {
			m_listMapVideoDev = new ArrayList<>();
		}
		return m_listMapVideoDev;
	}

	public static void setSubDevList(List<HashMap<String, Object>> listMapSubDev) {
		MaApplication.m_listMapSubDev = listMapSubDev;
	}

	/**
	 * Unlike the other list getters this creates and loads nothing, so it returns null until
	 * setSubDevList or a getCtrlDevList call for user type 2 or 8 has filled it.
	 */
	public static List<HashMap<String, Object>> getSubDevList() {
		return m_listMapSubDev;
	}

	public static void setIsShowUpdateDialog(boolean isShowUpdatedialog) {
		m_bIsShowUpdateDialog = isShowUpdatedialog;
	}

	public static boolean isShowUpdateDialog() {
		return m_bIsShowUpdateDialog;
	}

	/**
	 * Throws a NullPointerException if called before onCreate has set m_context.
	 */
	public static String getAppPackageName() {
		return m_context.getPackageName();
	}

	public static void setIsLoadWeather(boolean b) {
		m_bIsLoadWeather = b;
	}

	public static boolean isLoadWeather() {
		return m_bIsLoadWeather;
	}

	public static CRPBleClient getBleClient() {
		return m_bleClient;
	}

	public static String getCtrlDevId() {
		return m_strCtrlDevId;
	}

	public static void setCtrlDevId(String ctrlDevId) {
		m_strCtrlDevId = ctrlDevId;
	}

	public static String getSelectHostDevId() {
		return m_strSelectHostDevId;
	}

	public static void setSelectHostDevId(String ctrlDevId) {
		m_strSelectHostDevId = ctrlDevId;
	}

	public static String getSelectVideoDevId() {
		return m_strSelectVideoDevId;
	}

	public static void setSelectVideoDevId(String ctrlDevId) {
		m_strSelectVideoDevId = ctrlDevId;
	}

	public static boolean isInitGlnk() {
		return m_bIsInitGlnk;
	}

	public static void setIsInitGlnk(boolean b) {
		m_bIsInitGlnk = b;
	}

	/**
	 * The account is cached after the first non-empty read; while it is empty, every call reads
	 * preferences again, and removeAccount clears it so the next call reloads.
	 */
	public static String getAccount() {
		if (TextUtils.isEmpty(m_strAccount)) {
			m_strAccount = SharedPreferencesUtil.getAccount();
		}
		return m_strAccount;
	}

	public static void removeAccount() {
		m_strAccount = null;
	}
}
