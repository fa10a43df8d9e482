/*
 * Handles incoming alarm pushes and runs the background push service. startMeiAnPush scans the
 * running services on a pool thread and, if PushService is not running, starts it with the stored
 * server, account and token extras and registers it with PollingUtil; stopMeianPush undoes both.
 * sendPushData drops alarm ids the database rejects. It then either broadcasts the alarm to the
 * running app or handles it itself through processAlarmNotify, which parses the XML map or JSON,
 * shows a notification, and updates device state or plays a sound and opens a video or dialog
 * screen. getAlarmInfo rebuilds the same fields from the intent that those screens receive.
 */
package com.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.MaApplication;
import com.activity.defense.MaAlarmFishEyeActivity;
import com.activity.defense.MaAlarmIpcVideoEnZhiActivity;
import com.activity.defense.MaAlarmVideoActivity;
import com.activity.defense.MaDeviceAlarmDialogActivity;
import com.activity.defense.MaSmartAccessAlarmVideoActivity;
import com.database.MaDataBase;
import com.glnk.MaAlarmIpcVideoGlnkActivity;
import com.google.FcmPush;
import com.seldeto.manage.TaskDispatcher;
import com.jalrino.PushService;
import com.jalrino.R;
import com.service.NotificationBroadcastReceiver;
import com.tech.struct.StructAlarmInfo;
import com.tech.struct.StructTask;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Only static methods and no fields; every Android call goes through MaApplication.getContext(),
 * so services and receivers can use these helpers without an Activity.
 */
public class PushUtil {

	/**
	 * Hands the given context straight to FcmPush.init.
	 */
	public static void initPush(Context context) {
		FcmPush.init(context);
	}

	/**
	 * Thin wrapper over startMeiAnPush; destroyPushService below is its counterpart over
	 * stopMeianPush.
	 */
	public static void setupPushService() {
		startMeiAnPush();
	}

	public static void destroyPushService() {
		stopMeianPush();
	}

	/**
	 * 停止推送服务
	 */
	public static void stopMeianPush() {
		Context context = MaApplication.getContext();
		// Polling is cancelled before the service is stopped, the reverse of startMeiAnPush, which
		// starts the service and then registers the same service class with PollingUtil.
		PollingUtil.stopPollingService(context, PushService.class);
		Intent intent = new Intent(context, PushService.class);
		intent.putExtra("IT_PUSH_ENABLE", false);
		context.stopService(intent);
	}

	/**
	 * 开启推送服务
	 */
	public static void startMeiAnPush() {
		// Nothing starts unless auto-login is enabled in SharedPreferencesUtil.
		if (SharedPreferencesUtil.isAutoLogin()) {
			final Context context = MaApplication.getContext();
			// The service scan and preference reads run on THREAD_POOL_EXECUTOR, off the caller's
			// thread; the returned string is not used.
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					boolean bIsServiceRunning = false;
					ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					if (am != null) {
						// Integer.MAX_VALUE asks for every running service; a match needs both
						// this class name and this app's package, so a same-named service in
						// another package does not count.
						for (ActivityManager.RunningServiceInfo runningService : am.getRunningServices(Integer.MAX_VALUE)) {
							if (PushService.class.getName().equals(runningService.service.getClassName())) {
								if (context.getPackageName().equals(runningService.service.getPackageName())) {
									bIsServiceRunning = true;
									break;
								}
							}
						}
					}
					if (!bIsServiceRunning) {
						// The extras carry the push server address and port, account, password,
						// device UUID, push number and push token that PushService starts with.
						Intent intent = new Intent(context, PushService.class);
						intent.putExtra("IT_PUSH_ADDRESS", SharedPreferencesUtil.getPushIp());
						intent.putExtra("IT_PUSH_PORT", SharedPreferencesUtil.getPushPort());
						intent.putExtra("IT_PUSH_ACCOUNT", MaApplication.getAccount());
						intent.putExtra("IT_PUSH_PSW", SharedPreferencesUtil.getPassword());
						intent.putExtra("IT_PUSH_IDENTITY_ID", DeviceUuidFactory.getDeviceUuid());
						intent.putExtra("IT_PUSH_ENABLE", true);
						intent.putExtra("IT_PUSH_PEM", AppUtil.getPushNum());
						intent.putExtra("IT_PUSH_TOKEN", AppUtil.getPushToken());
						// startService can throw, for example when an app in the background starts
						// a service on newer Android versions; polling registration sits in the
						// same try, so it is skipped when the start fails.
						try {
							context.startService(intent);
							// Registers the same intent with PollingUtil using an interval
							// argument of 60, so the service can be started again later.
							PollingUtil.startPollingService(context, intent, 60);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return "";
				}

				@Override
				protected void onPostExecute(String result) {
					// No work after the background step; the result is ignored.
					super.onPostExecute(result);
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * @param strAction
	 *            广播消息类型
	 * @param data
	 *            json报警消息
	 * @param mapLabel
	 *            xml报警消息
	 */
	private static void processAlarmNotify(String strAction, String data, HashMap<String, String> mapLabel) {
		// Empty strings and -1 mean "not supplied"; the JSON branch never sets s32Channel, so it
		// stays -1 there.
		String strDevId = "";
		String strSubDevName = "";
		String strAlias = "";
		String strAlarmEvent = "";
		String strRelateIpcId = "";
		int s32RelateIpcCh = -1;
		int s32Channel = -1;
		String strAlarmName = "";
		boolean bIsAlarm = false;
		// One database handle serves the alias lookup, the device existence check and the type
		// checks in isShowAlarmVideoActivity.
		MaDataBase dataBase = new MaDataBase();
		if (strAction.equals("ACTION_ALARM_XML")) {
			// 处理xml报警
			int s32InfoType = XmlDevice.getS32Value(mapLabel.get("InfoType"));
			// Only InfoType 1 counts as an alarm; any other type is logged, bIsAlarm stays false
			// and nothing below runs.
			if (s32InfoType == 1) {
				strDevId = XmlDevice.getStrValue(mapLabel.get("DevId"));
				strAlias = XmlDevice.getStrValue(mapLabel.get("Alias"));
				strAlarmEvent = XmlDevice.getStrValue(mapLabel.get("AlarmEvent"));
				strRelateIpcId = XmlDevice.getStrValue(mapLabel.get("RelateIpc"));
				s32RelateIpcCh = XmlDevice.getS32Value(mapLabel.get("RelateChannel"));
				s32Channel = XmlDevice.getS32Value(mapLabel.get("Channel"));
				// 优先用防区名，没有时用子设备名
				String strZoneName = XmlDevice.getStrValue(mapLabel.get("ZoneName"));
				if (TextUtils.isEmpty(strZoneName)) {
					strSubDevName = XmlDevice.getStrValue(mapLabel.get("SubDevName"));
				} else {
					strSubDevName = strZoneName;
				}
				strAlarmName = AlarmUtil.getAlarmString(strAlarmEvent);
				bIsAlarm = true;
			} else {
				LogUtil.d("s32InfoType=" + s32InfoType);
			}
		} else {
			// 处理json报警
			try {
				// Once "id" is present, keys s, id, vid and c are all required; a missing one
				// throws from getString/getInt, the catch prints it, and bIsAlarm stays false
				// because it is set last. Example: {"id":"A1","s":"1100","vid":"","c":-1} gives
				// event 1100 with no related IPC.
				JSONObject jsonObject = new JSONObject(data);
				if (!jsonObject.isNull("id")) {
					strAlarmEvent = jsonObject.getString("s");
					strDevId = jsonObject.getString("id");
					strRelateIpcId = jsonObject.getString("vid");
					s32RelateIpcCh = jsonObject.getInt("c");
					if (!jsonObject.isNull("n")) {
						strSubDevName = jsonObject.getString("n");
					}
					// The JSON message carries no alias, so it is looked up locally by device id.
					strAlias = dataBase.getDevAlias(strDevId);
					strAlarmName = AlarmUtil.getAlarmString(strAlarmEvent);
					bIsAlarm = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Alarms for device ids not in the local database are dropped entirely: no notification,
		// state change or sound.
		if(bIsAlarm && dataBase.isExistDevId(strDevId)) {
			// The push switch gates the notification; an empty alarm name falls back to the
			// alarm_wrong string and an empty alias to the device id.
			if (SharedPreferencesUtil.isPushSwitch()) {
				// 通知框
				if (TextUtils.isEmpty(strAlarmName)) {
					strAlarmName = MaApplication.getContext().getResources().getString(R.string.alarm_wrong);
				}
				if (TextUtils.isEmpty(strAlias)) {
					strAlias = strDevId;
				}
				showPushNotification(strDevId, strAlias, strAlarmName, strSubDevName);
			}
			// 处理报警事件
			if ("1401".equals(strAlarmEvent)) {
				DeviceUtil.updateAlarmState(strDevId, 1);
			} else if ("3401".equals(strAlarmEvent)) {
				DeviceUtil.updateAlarmState(strDevId, 3);
			} else if ("3441".equals(strAlarmEvent)) {
				DeviceUtil.updateAlarmState(strDevId, 2);
			} else {
				if (SharedPreferencesUtil.isPushSwitch()) {
					// 1601 and 1602 play sound 11 and open nothing; other codes play sound 8 if
					// listed in isAlarmEvent, else sound 0, and then open a screen.
					if ("1601".equals(strAlarmEvent) || "1602".equals(strAlarmEvent)) {
						MaApplication.playSound(11);
					} else {
						if (isAlarmEvent(strAlarmEvent)) {
							MaApplication.playSound(8);
						} else {
							MaApplication.playSound(0);
						}
						// 有可用的视频通道时直接播放视频
						if (isShowAlarmVideoActivity(dataBase, strDevId, s32Channel, strRelateIpcId, s32RelateIpcCh)) {
							showAlarmVideoActivity(strDevId, strRelateIpcId, strAction, data, mapLabel);
						} else {
							showAlarmDialog(strDevId, strAlias, strAlarmName, strSubDevName);
						}
					}
				}
			}
		}
	}

	/**
	 * True in two cases: no related IPC, the alarming device is not a panel, and Channel is not -1
	 * and below 33; or a related IPC id that exists among own or shared devices, is not a panel,
	 * and RelateChannel is not -1 and below 33. Example: empty RelateIpc, non-panel device,
	 * Channel 5 gives true; Channel 33 gives false.
	 */
	public static boolean isShowAlarmVideoActivity(MaDataBase dataBase, String strDevId, int s32Channel, String strRelateIpcId, int s32RelateIpcCh) {
		boolean bIsAlarmVideo = false;
		long s64DevType = dataBase.getDevType(strDevId);
		if ((TextUtils.isEmpty(strRelateIpcId) && !DeviceUtil.checkIsPanel(s64DevType) && s32Channel != -1 && s32Channel < 33) || (!TextUtils.isEmpty(strRelateIpcId) && (dataBase.isExistDevId(strRelateIpcId) || dataBase.isExistShareDevId(strRelateIpcId)) && !DeviceUtil.checkIsPanel(dataBase.getDevType(strRelateIpcId)) && s32RelateIpcCh != -1 && s32RelateIpcCh < 33)) {
			bIsAlarmVideo = true;
		}
		return bIsAlarmVideo;
	}

	/**
	 * @param strAlarmEvent
	 *            报警码
	 * @return true：推送报警，false：推送非报警
	 */
	public static boolean isAlarmEvent(String strAlarmEvent) {
		// Membership test over thirteen fixed codes; equals is called on the literals, so a null
		// code returns false.
		return "1100".equals(strAlarmEvent) || "1101".equals(strAlarmEvent) || "1110".equals(strAlarmEvent) || "1113".equals(strAlarmEvent) || "1120".equals(strAlarmEvent) || "1121".equals(strAlarmEvent) || "1131".equals(strAlarmEvent)
		        || "1132".equals(strAlarmEvent) || "1133".equals(strAlarmEvent) || "1134".equals(strAlarmEvent) || "1137".equals(strAlarmEvent) || "1151".equals(strAlarmEvent) || "1154".equals(strAlarmEvent);
	}

	/**
	 * @param strDevId
	 *            设备Id
	 * @param strRelateIpcId
	 *            关联Ipc
	 * @param strAction
	 *            广播消息类型
	 * @param data
	 *            json消息
	 * @param mapLabel
	 *            xml消息
	 */
	public static void showAlarmVideoActivity(String strDevId, String strRelateIpcId, String strAction, String data, HashMap<String, String> mapLabel) {
		// The screen is chosen by the related IPC's type when one is given, otherwise by the
		// device's own type; fish-eye is checked first, then Glnk, then EnZhi, and the first match
		// wins, with MaAlarmVideoActivity as the fallback.
		MaDataBase dataBase = new MaDataBase();
		long s64DevType = dataBase.getDevType(strDevId);
		long s64IpcDevType = (dataBase.getDevType(strRelateIpcId));
		if ((TextUtils.isEmpty(strRelateIpcId) && DeviceUtil.checkIsFishEye(s64DevType)) || (!TextUtils.isEmpty(strRelateIpcId) && DeviceUtil.checkIsFishEye(s64IpcDevType))) {
			// ipc关联设备是鱼眼类型，弹出鱼眼页面
			showAlarmActivity(MaAlarmFishEyeActivity.class, strAction, data, mapLabel);
		} else if ((TextUtils.isEmpty(strRelateIpcId) && DeviceUtil.checkIsGlnk(s64DevType)) || (!TextUtils.isEmpty(strRelateIpcId) && DeviceUtil.checkIsGlnk(s64IpcDevType))) {
			// The raw action and payload are passed through unchanged so the opened screen can
			// rebuild them with getAlarmInfo.
			showAlarmActivity(MaAlarmIpcVideoGlnkActivity.class, strAction, data, mapLabel);
		} else if ((TextUtils.isEmpty(strRelateIpcId) && DeviceUtil.checkIsEnZhi(s64DevType)) || (!TextUtils.isEmpty(strRelateIpcId) && DeviceUtil.checkIsEnZhi(s64IpcDevType))) {
			// 恩智报警播放页面
			showAlarmActivity(MaAlarmIpcVideoEnZhiActivity.class, strAction, data, mapLabel);
		} else {
			showAlarmActivity(MaAlarmVideoActivity.class, strAction, data, mapLabel);
		}
	}

	/**
	 * @param strDevId
	 *            设备Id
	 * @param strAlias
	 *            设备别名
	 * @param strAlarmCodeName
	 *            报警码
	 * @param strSubDevName
	 *            子设备名
	 */
	public static void showAlarmDialog(String strDevId, String strAlias, String strAlarmCodeName, String strSubDevName) {
		Intent intent = new Intent(MaApplication.getContext(), MaDeviceAlarmDialogActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context,
		// not from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("IT_DEV_ID", strDevId);
		intent.putExtra("ALARM_DEV_ALIAS", strAlias);
		intent.putExtra("ALARM_CODE_NAME", strAlarmCodeName);
		intent.putExtra("ALARM_SUB_DEV_NAME", strSubDevName);
		MaApplication.getContext().startActivity(intent);
	}

	public static void showPushNotification(final String strDevId, final String strAlias, final String strAlarmCodeName, final String strSubDevName) {
		// 点亮屏幕
		lightUpScreen();

		// Content text is the alias, three spaces, then the sub-device or zone name, e.g. "Home
		// Door".
		StringBuilder builder = new StringBuilder();
		builder.append(strAlias);
		builder.append("   ");
		builder.append(strSubDevName);

		Intent intentClick = new Intent(MaApplication.getContext(), NotificationBroadcastReceiver.class);
		intentClick.putExtra("IT_DEV_ID", strDevId);
		// The request code is strDevId.hashCode(), so strDevId must not be null, and each device
		// gets its own PendingIntent; FLAG_ONE_SHOT lets it fire once.
		PendingIntent pendingIntentClick = PendingIntent.getBroadcast(MaApplication.getContext(), strDevId.hashCode(), intentClick, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager notificationManager = (NotificationManager) MaApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT < 26) {
			// The fixed id 65296 is used on both branches, so a new alarm replaces the shown
			// notification instead of adding another.
			notificationManager.notify(65296, new NotificationCompat.Builder(MaApplication.getContext())
			        .setContentTitle(strAlarmCodeName)
			        .setContentText(builder.toString())
			        .setLargeIcon(BitmapFactory.decodeResource(MaApplication.getContext().getResources(), R.drawable.ic_launcher))
			        .setSmallIcon(R.drawable.all_note)
			        .setTicker(strAlarmCodeName)
			        .setOngoing(true)
			        .setPriority(0)
			        .setAutoCancel(true)
			        .setDefaults(Notification.DEFAULT_ALL)
			        .setContentIntent(pendingIntentClick).build());
		} else {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			// Channel "FF10" is created on every call; re-creating an existing channel id keeps
			// its importance and other behaviour, and only its name can change, here to the latest
			// alarm name.
			NotificationChannel channel = new NotificationChannel("FF10", strAlarmCodeName, importance);
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setBypassDnd(true);
			channel.canBypassDnd();
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.enableVibration(true);
			notificationManager.createNotificationChannel(channel);
			// On API 26 and above, sound, vibration and lights come from the channel settings
			// above rather than from builder defaults.
			Notification notification = new NotificationCompat.Builder(MaApplication.getContext(), "FF10").setSmallIcon(R.drawable.ic_launcher).setContentTitle(strAlarmCodeName).setContentText(builder.toString())
			        .setPriority(Notification.PRIORITY_DEFAULT).setContentIntent(pendingIntentClick).setAutoCancel(true).build();
			notificationManager.notify(65296, notification);
		}
	}

	private static void lightUpScreen() {
		// 获取电源管理器对象
		PowerManager pm = (PowerManager) MaApplication.getContext().getSystemService(Context.POWER_SERVICE);
		if (pm != null) {
			// ACQUIRE_CAUSES_WAKEUP turns the screen on at the moment of acquire; the ten-minute
			// timeout caps the hold, and release follows right away.
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
			// 点亮屏幕
			wl.acquire(10 * 60 * 1000L /*10 minutes*/);
			// 任务结束后释放
			wl.release();
		}
	}

	/**
	 * Writes the keys that getAlarmInfo reads back: IT_ACTION, IT_ALARM_INFO and, for XML alarms
	 * only, IT_HMDATA; a HashMap is Serializable, so it goes in as a Serializable extra.
	 */
	private static void showAlarmActivity(Class<?> cls, String strAction, String strAlarmInfo, HashMap<String, String> mapLabel) {
		Intent intent = new Intent(MaApplication.getContext(), cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("IT_ACTION", strAction);
		intent.putExtra("IT_ALARM_INFO", strAlarmInfo);
		if (mapLabel != null) {
			intent.putExtra("IT_HMDATA", mapLabel);
		}
		MaApplication.getContext().startActivity(intent);
	}

	/**
	 * 请求开门界面
	 */
	public static void showRequestOpenDoorActivity(String strDevId, String strRequestId) {
		// Opens the access screen for a door request, with the request id under IT_DATA_KEY and
		// NEW_TASK for the application-context start.
		Intent intent = new Intent(MaApplication.getContext(), MaSmartAccessAlarmVideoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("IT_DEV_ID", strDevId);
		intent.putExtra("IT_DATA_KEY", strRequestId);
		MaApplication.getContext().startActivity(intent);
	}

	/**
	 * Reverses showAlarmActivity; IT_ACTION must be present, and for XML alarms IT_HMDATA must be
	 * present too, or a NullPointerException follows.
	 */
	public static StructAlarmInfo getAlarmInfo(Intent intent) {
		StructAlarmInfo stAlarmInfo = new StructAlarmInfo();
		String strAction = intent.getStringExtra("IT_ACTION");
		String strDevId = "";
		String strRelateIpcId = "";
		int s32RelateIpcCh = -1;
		int s32Channel = -1;
		if (strAction.equals("ACTION_ALARM_XML")) {
			// 处理xml报警
			@SuppressWarnings("unchecked")
			HashMap<String, String> mapLabel = (HashMap<String, String>) intent.getSerializableExtra("IT_HMDATA");
			strDevId = XmlDevice.getStrValue(mapLabel.get("DevId"));
			stAlarmInfo.setAlarmDevId(strDevId);
			stAlarmInfo.setAlarmDevAlias(XmlDevice.getStrValue(mapLabel.get("Alias")));
			// 优先用防区名，没有时用子设备名
			String strZoneName = XmlDevice.getStrValue(mapLabel.get("ZoneName"));
			String strSubDevName = "";
			if (TextUtils.isEmpty(strZoneName)) {
				strSubDevName = XmlDevice.getStrValue(mapLabel.get("SubDevName"));
			} else {
				strSubDevName = strZoneName;
			}
			stAlarmInfo.setAlarmSubDevAlias(strSubDevName);
			stAlarmInfo.setAlarmCodeName(AlarmUtil.getAlarmString(XmlDevice.getStrValue(mapLabel.get("AlarmEvent"))));
			String strAlarmTime = XmlDevice.getStrValue(mapLabel.get("AlarmTime"));
			// Alarm time is converted from UTC only when the server version is above 1002: 1003
			// converts, 1002 keeps the raw value.
			if (SharedPreferencesUtil.getServerVersion() > 1002) {
				strAlarmTime = DateUtil.utc2Local(strAlarmTime);
			}
			stAlarmInfo.setAlarmTime(strAlarmTime);
			strRelateIpcId = XmlDevice.getStrValue(mapLabel.get("RelateIpc"));
			s32RelateIpcCh = XmlDevice.getS32Value(mapLabel.get("RelateChannel"));
			s32Channel = XmlDevice.getS32Value(mapLabel.get("Channel"));
			int s32ZoneNum = XmlDevice.getS32Value(mapLabel.get("Zone"));
			stAlarmInfo.setZoneNum(s32ZoneNum);
		} else {
			// On the JSON path no alarm time is set, the alias falls back to the device id, and a
			// zone number is set only when "z" is present; a parse failure leaves the struct
			// mostly empty.
			try {
				String strAlarmInfo = intent.getStringExtra("IT_ALARM_INFO");
				JSONObject jsonObject = new JSONObject(strAlarmInfo);
				if (!jsonObject.isNull("id")) {
					String strAlarmEvent = jsonObject.getString("s");
					strDevId = jsonObject.getString("id");
					strRelateIpcId = jsonObject.getString("vid");
					s32RelateIpcCh = jsonObject.getInt("c");
					if (!jsonObject.isNull("n")) {
						String strSubDevName = jsonObject.getString("n");
						stAlarmInfo.setAlarmSubDevAlias(strSubDevName);
					}
					MaDataBase dataBase = new MaDataBase();
					String strAlias = dataBase.getDevAlias(strDevId);
					if (TextUtils.isEmpty(strAlias)) {
						strAlias = strDevId;
					}
					stAlarmInfo.setAlarmDevId(strDevId);
					stAlarmInfo.setAlarmDevAlias(strAlias);
					String strAlarmCodeName = AlarmUtil.getAlarmString(strAlarmEvent);
					stAlarmInfo.setAlarmCodeName(strAlarmCodeName);
					if (!jsonObject.isNull("z")) {
						int s32ZoneNum = jsonObject.getInt("z");
						stAlarmInfo.setZoneNum(s32ZoneNum);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Without a related IPC, video comes from the alarming device on its own Channel; for
		// example, XML with empty RelateIpc, DevId D and Channel 3 yields relate id D, channel 3.
		if (TextUtils.isEmpty(strRelateIpcId)) {
			stAlarmInfo.setRelateIpcId(strDevId);
			stAlarmInfo.setRelateCh(s32Channel);
		} else {
			stAlarmInfo.setRelateIpcId(strRelateIpcId);
			stAlarmInfo.setRelateCh(s32RelateIpcCh);
		}
		return stAlarmInfo;
	}

	/**
	 * @param alarmId
	 *            报警id
	 * @param action
	 *            广播消息类型
	 * @param data
	 *            json消息
	 * @param mapLabel
	 *            xml消息
	 */
	public static void sendPushData(final String alarmId, final String action, final String data, final HashMap<String, String> mapLabel) {
		// A null or empty alarmId does nothing; isInsertAlarmId runs off the main thread, and
		// delivery goes ahead only when it returns true, so repeated ids are dropped.
		LogUtil.d(data);
		if (!TextUtils.isEmpty(alarmId)) {
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					return new MaDataBase().isInsertAlarmId(alarmId);
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// onPostExecute runs on the main thread, so the broadcast, notification and
					// activity starts below happen there.
					if (result) {
						// While the app reports a live main thread, the alarm is broadcast with
						// the action string as the intent action for the app's receivers;
						// otherwise it is handled directly through processAlarmNotify.
						if (AppUtil.isAppMainThreadAlive()) {
							Intent intent = new Intent(action);
							intent.putExtra("IT_ALARM_INFO", data);
							if (mapLabel != null) {
								intent.putExtra("IT_HMDATA", mapLabel);
							}
							MaApplication.getContext().sendBroadcast(intent);
						} else {
							PushUtil.processAlarmNotify(action, data, mapLabel);
						}
					}
				}
				
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public static void sendPushData(final String alarmId, String action, String data) {
		// JSON-only overload: the map is null, so no IT_HMDATA extra is added.
		sendPushData(alarmId, action, data, null);
	}
	
	/**
	 * 方法描述：判断消息通知是否被关闭，关闭时返回true
	 */
	public static boolean isNotificationEnableMa() {
		// Returns true when notifications are blocked. Below API 19 it always returns false, and
		// any reflection failure on API 19 to 23 also leaves it false.
		boolean bIsNotification = false;
		Context context = MaApplication.getContext();
		if (Build.VERSION.SDK_INT >= 19) {
			if (Build.VERSION.SDK_INT >= 24) {
				NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
				// On API 24 and above, the support library check is used and negated.
				bIsNotification = !notificationManagerCompat.areNotificationsEnabled();
			} else {
				AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				ApplicationInfo appInfo = context.getApplicationInfo();
				Object object = null;
				Class appOpsClass = null;
				try {
					appOpsClass = Class.forName(AppOpsManager.class.getName());
					// On API 19 to 23, hidden AppOpsManager members are reached by reflection; the
					// static OP_POST_NOTIFICATION field ignores the object passed to get.
					Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[] { Integer.TYPE, Integer.TYPE, String.class });
					Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
					int value = (int) opPostNotificationValue.get(Integer.class);
					object = checkOpNoThrowMethod.invoke(mAppOps, new Object[] { Integer.valueOf(value), Integer.valueOf(appInfo.uid), MaApplication.getAppPackageName() });
					// A mode other than "0" (MODE_ALLOWED) is treated as blocked.
					if (!(object.toString()).equalsIgnoreCase("0")) {
						bIsNotification = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bIsNotification;
	}
	
	/**
	 * 方法描述：跳转到应用通知设置或应用详情界面
	 */
	private static void goToSetNotification(Context context) {
		Intent intent = null;
		// API 26 and above open the app's notification settings; older versions open the app
		// details page via a package URI.
		if (Build.VERSION.SDK_INT >= 26) {
			intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.getPackageName());
			intent.putExtra("android.intent.extra.CHANNEL_ID", context.getApplicationInfo().uid);
		} else if (Build.VERSION.SDK_INT >= 19) {
			intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse("package:" + context.getPackageName()));
		} else {
			intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", context.getPackageName(), null);
			intent.setData(uri);
		}
		// A failed start, such as no activity handling the action, is only printed.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showNotificationDialog(final Context context) {
		// AlertDialog needs an Activity context; an application context cannot show it.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(R.string.all_tips);
		dialogBuilder.setMessage(R.string.setting_push);
		dialogBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}

		});
		dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				// Confirm opens the system settings and then dismisses the dialog; cancel only
				// dismisses.
				goToSetNotification(context);
				dialog.cancel();
			}

		});
		dialogBuilder.create().show();
	}

	public static void reqPushEnable(boolean bIsEnable) {
		HashMap<String, String> mapLabel = new HashMap<String, String>();
		// Values other than Uuid are wrapped by XmlDevice setters before going into the request
		// map; the flag decides whether pushes are enabled for this device identity and account.
		mapLabel.put("PushEn", XmlDevice.setBolValue(bIsEnable));
		String strIdentityId = XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid());
		mapLabel.put("IdentityId", strIdentityId);
		mapLabel.put("Uuid", AppUtil.getPushToken());
		mapLabel.put("RegType", XmlDevice.setStrValue("android"));
		mapLabel.put("Account", XmlDevice.setStrValue(MaApplication.getAccount()));
		
		// The request is only queued on the TaskDispatcher singleton; this method returns nothing
		// and waits for no reply.
		StructTask stTask = new StructTask();
		stTask.setCmd(2);
		stTask.setSecondLabel("Pat");
		stTask.setThirdLabel("PushEnable");
		stTask.setMapLabel(mapLabel);
		stTask.setResId(R.array.P2p);
		stTask.setTapDef(4097);
		TaskDispatcher.getInstance().addTask(stTask);
	}

}
