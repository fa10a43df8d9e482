/*
 * Fetches server settings for a custom id by sending one packed XML request to each candidate
 * login address and letting the first conclusive reply end the round. regServerInfo opens a round,
 * arms a 5-second timeout and starts the requests. Replies arrive through m_handler, and
 * AuthTimeoutTask ends the round if no reply has done so in time. m_bIsLoading is the shared round
 * flag, which finishLoading clears under a lock. This ensures at most one of success, failure or
 * timeout broadcasts ACTION_UPDATE_SERVER_INFO, with the value 100, -1 or -2 respectively. On
 * success the returned addresses are persisted and NetManage is pointed at the registration
 * server.
 */
package com.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.MaApplication;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetOtManage;
import com.seldeto.manage.TaskDispatcher;
import com.jalrino.AppDefined;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class AppServerManager {
	private int m_s32CustomId;
	/**
	 * Packed request bytes, cached across rounds and rebuilt only when the custom id changes or
	 * nothing has been cached yet.
	 */
	private byte[] m_date;
	/**
	 * True while a round is open. It is set only in regServerInfo and cleared by finishLoading or
	 * close.
	 */
	private boolean m_bIsLoading;
	private static AppServerManager g_instance = null;
	private Timer m_timerAuth;
	private AuthTimeoutTask m_timeoutTaskAuth;
	/**
	 * One request manager per address contacted in the current round. The list is closed and
	 * emptied before the next round and whenever a round ends by reply or timeout.
	 */
	private List<NetOtManage> m_listNetOtManage;

	/**
	 * Creates the instance lazily. The second null check inside the lock keeps two threads that
	 * both passed the first check from each building an instance.
	 */
	public static AppServerManager getInstance() {
		if (g_instance == null) {
			synchronized (TaskDispatcher.class) {
				if (g_instance == null) {
					g_instance = new AppServerManager();
				}
			}
		}
		return g_instance;
	}

	/**
	 * Does nothing while a round is open, so repeated calls within the 5 seconds neither restart
	 * the timer nor send duplicate requests.
	 */
	public void regServerInfo(int s32CustomId) {
		if (!m_bIsLoading) { // 如果正在加载中，不再分发下一个登录App服务请求
			m_bIsLoading = true;
			stopTimer();
			if (m_listNetOtManage == null) {
				m_listNetOtManage = new ArrayList<NetOtManage>();
			} else {
				closeOtManage();
			}
			// 超时处理
			m_timerAuth = new Timer();
			m_timeoutTaskAuth = new AuthTimeoutTask();
			// 延迟 5 秒后
			m_timerAuth
					.schedule(m_timeoutTaskAuth, 5000L);

			// Example: a second call with id 7 reuses the bytes built for the first call with id
			// 7, while a call with id 8 rebuilds them.
			if (m_date == null || m_date.length == 0
					|| m_s32CustomId != s32CustomId) {// 如果是同一个CustomId，则不更新打包
				m_s32CustomId = s32CustomId;
				HashMap<String, String> editMapLabel = new HashMap<String, String>();
				editMapLabel.put(
						"CustomId",
						XmlDevice
								.setS32Value((s32CustomId)));
				m_date = XmlDevice.setSimplePara(
						"Pat",
						"ServerInfo", editMapLabel,
						R.array.ServerInfo);
			}

			// A valid edited address takes over entirely: only that one server is asked, and the
			// built-in default addresses are skipped.
			if (AppUtil.checkEditAddress()) {
				// 检查编辑地址是否合法,合法采用编辑地址，否则采用默认地址
				NetOtManage netOtManage = new NetOtManage();
				StructNetInfo stNetInfo = new StructNetInfo(); 
				stNetInfo.setDomain(SharedPreferencesUtil.getLoginAddress());
				stNetInfo.setPort(SharedPreferencesUtil.getLoginPort());
				netOtManage.setNetInfo(stNetInfo);
				netOtManage.reqXmlTap(m_handler, m_date,
						18);
				m_listNetOtManage.add(netOtManage);
			} else {
				// LOGIN_PORT is read at the same index as LOGIN_ADDRESS, so it must have at least
				// as many entries.
				for (int i = 0; i < AppDefined.LOGIN_ADDRESS.length; i++) {
					NetOtManage netOtManage = new NetOtManage();
					StructNetInfo stNetInfo = new StructNetInfo(); 
					stNetInfo.setDomain(AppDefined.LOGIN_ADDRESS[i]);
					stNetInfo.setPort(AppDefined.LOGIN_PORT[i]);
					netOtManage.setNetInfo(stNetInfo);
					netOtManage.reqXmlTap(m_handler, m_date,
							18);
					m_listNetOtManage.add(netOtManage);
				}
			}
		}
	}

	/**
	 * 删除计时器
	 */
	private void stopTimer() {
		if (m_timerAuth != null) {
			m_timerAuth.cancel();
			m_timerAuth = null;
		}
		if (m_timeoutTaskAuth != null) {
			m_timeoutTaskAuth.cancel();
			m_timeoutTaskAuth = null;
		}
	}

	/**
	 * 关闭请求管理
	 */
	private void closeOtManage() {
		if (m_listNetOtManage != null) {
			for (int i = 0; i < m_listNetOtManage.size(); i++) {
				m_listNetOtManage.get(i).close();
			}
			m_listNetOtManage.clear();
		}
	}

	/**
	 * Ends the current round once; returns true only for the caller that ended it.
	 */
	private synchronized boolean finishLoading() {
		if (!m_bIsLoading) {
			return false;
		}
		m_bIsLoading = false;
		return true;
	}

	/**
	 * 认证超时任务
	 */
	class AuthTimeoutTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer's own thread. If a reply has already ended the round,
			// finishLoading returns false and the timeout does nothing.
			if (finishLoading()) {
				closeOtManage();
				Intent intent = new Intent("ACTION_UPDATE_SERVER_INFO");
				// -2: 超时
				intent.putExtra("IT_SERVER_INFO_UPDATE", -2);
				MaApplication.getContext().sendBroadcast(intent);
			}
		}
	}

	public void close() {
		m_bIsLoading = false;
		stopAuthTimeTask();
		closeOtManage();
	}

	private void stopAuthTimeTask() {
		if (m_timeoutTaskAuth != null) {
			m_timeoutTaskAuth.cancel();
			m_timeoutTaskAuth = null;
		}
		if (m_timerAuth != null) {
			m_timerAuth.cancel();
			m_timerAuth = null;
		}
	}

	/**
	 * Shared by every request in the round, so replies from several servers are handled one at a
	 * time. The m_bIsLoading test drops any reply that arrives after the round has ended.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// 4660: XML 请求的响应
			if (msg.what == 4660 && m_bIsLoading) {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label names the reply type. Only ServerInfo replies are handled; any
				// other type is ignored.
				String strThridLabel = arrayLabels[arrayLabels.length - 1];

				if ("ServerInfo".equals(strThridLabel)) {
					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						HashMap<String, String> mapLabel = XmlDevice
								.parseThird(document);
						String strRegIp = XmlDevice
								.getStrValue(mapLabel.get("RegIp"));
						// A success reply with an empty RegIp is ignored and leaves the round open
						// for another server or for the timeout. finishLoading is evaluated
						// second, so such a reply cannot close the round without sending a
						// broadcast.
						if (!TextUtils.isEmpty(strRegIp) && finishLoading()) {
							int s32RegPort = XmlDevice
									.getS32Value(mapLabel.get("RegPort"));
							String strPushIp = XmlDevice
									.getStrValue(mapLabel.get("PushIp"));
							int s32PushPort = XmlDevice
									.getS32Value(mapLabel
											.get("PushPort"));
							SharedPreferencesUtil
									.saveRegAddress(strRegIp);
							SharedPreferencesUtil.saveRegPort(s32RegPort);
							SharedPreferencesUtil.savePushIp(strPushIp);
							SharedPreferencesUtil.savePushPort(s32PushPort);
							SharedPreferencesUtil.saveLoginServer(m_s32CustomId,
									strRegIp, s32RegPort, strPushIp,
									s32PushPort);
							// 三方服务
							if (mapLabel.containsKey("TrdPartySvrIp")) {
								SharedPreferencesUtil
										.saveTrdPartySvrIp(XmlDevice
												.getStrValue(mapLabel
														.get("TrdPartySvrIp")));
							}
							if (mapLabel
									.containsKey("TrdPartySvrPort")) {
								SharedPreferencesUtil
										.saveTrdPartySvrPort(XmlDevice
												.getS32Value(mapLabel
														.get("TrdPartySvrPort")));
							}
							// 加密
							if (mapLabel
									.containsKey("EncrptEnable")) {
								SharedPreferencesUtil
										.saveSetEncrypt(XmlDevice
												.getBolValue(mapLabel
														.get("EncrptEnable")));
							}
							// 升级
							if (mapLabel
									.containsKey("UpdateSvrIp")) {
								SharedPreferencesUtil
										.saveUpdateSvrIp(XmlDevice
												.getStrValue(mapLabel
														.get("UpdateSvrIp")));
							}
							if (mapLabel
									.containsKey("UpdateSvrPort")) {
								SharedPreferencesUtil
										.saveUpdateSvrPort(XmlDevice
												.getS32Value(mapLabel
														.get("UpdateSvrPort")));
							}
							// 启动广告
							if (mapLabel
									.containsKey("Need2ShowAd")) {
								SharedPreferencesUtil
										.saveIsShowAd(XmlDevice
												.getS32Value(mapLabel
														.get("Need2ShowAd")));
							}
							if (mapLabel
									.containsKey("AdSvrDName")) {
								SharedPreferencesUtil
										.saveAdSvrIp(XmlDevice
												.getStrValue(mapLabel
														.get("AdSvrDName")));
							}
							if (mapLabel
									.containsKey("AdSvrPort")) {
								SharedPreferencesUtil
										.saveAdSvrPort(XmlDevice
												.getS32Value(mapLabel
														.get("AdSvrPort")));
							}
							if (mapLabel.containsKey("AdSvrPath")) {
								SharedPreferencesUtil
										.saveAdSvrPath(XmlDevice
												.getStrValue(mapLabel
														.get("AdSvrPath")));
							}

							// 重新设置TCP连接地址
							StructNetInfo stNetInfo = new StructNetInfo(); 
							stNetInfo.setDomain(strRegIp);
							stNetInfo.setPort(s32RegPort);
							NetManage.getSingleton().setNetInfo(stNetInfo);
							// 发送服务器信息更新成功的广播
							Intent intent = new Intent(
									"ACTION_UPDATE_SERVER_INFO");
							intent.putExtra("IT_SERVER_INFO_UPDATE",
									100);
							MaApplication.getContext().sendBroadcast(
									intent);
							// By this point finishLoading has already cleared the flag. close here
							// only cancels the timer and drops the remaining requests.
							close();
						}
					} else if (finishLoading()) {
						// 请求失败
						HashMap<String, String> mapLabel = XmlDevice
								.parseThird(document);
						String strErrCode = XmlDevice
								.getStrValue(mapLabel.get("Err"));
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));
						Intent intent = new Intent("ACTION_UPDATE_SERVER_INFO");
						intent.putExtra("IT_SERVER_INFO_UPDATE",
								-1);
						MaApplication.getContext().sendBroadcast(intent);
						close();
					}
				}
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
}
