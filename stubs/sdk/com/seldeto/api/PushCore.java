/*
 * Stand-in for the Java face of the device SDK's native push client (PushCore, TP*). It keeps a
 * TCP link (standin.Wire) to the push address the app hands it (StructNetInfo), logs in there with
 * the XML given to TPSetTapInfo, logs in again whenever the link has dropped, and hands every push
 * the stand-in server sends to the app's TPCallBack(byte[]) as it came: XML (or JSON) from byte 0.
 */
package com.seldeto.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.Wire;

public class PushCore {

	private static final int RELOGIN_MS = 5000;

	private static final AtomicLong s_s64NextHandle = new AtomicLong(1);
	private static final Map<Long, Push> s_mapPush = new ConcurrentHashMap<Long, Push>();

	public static long TPOpenHandle() {
		long s64Handle = s_s64NextHandle.getAndIncrement();
		s_mapPush.put(s64Handle, new Push());
		return s64Handle;
	}

	public static void TPSetCallBack(long s64Handle, Object objCallBack) {
		Push push = s_mapPush.get(s64Handle);
		if (push != null) {
			push.m_objCallBack = objCallBack;
		}
	}

	public static void TPSetNetInfo(long s64Handle, byte[] netInfo, int s32Len) {
		Push push = s_mapPush.get(s64Handle);
		if (push != null) {
			push.m_netInfo = Wire.NetInfo.parse(netInfo, s32Len);
		}
	}

	/** The login request sent on every (re)connection. */
	public static void TPSetTapInfo(long s64Handle, byte[] xml, int s32Len) {
		Push push = s_mapPush.get(s64Handle);
		if (push != null && xml != null) {
			byte[] login = new byte[Math.max(0, Math.min(s32Len, xml.length))];
			System.arraycopy(xml, 0, login, 0, login.length);
			push.m_login = login;
		}
	}

	public static void TPStartRun(long s64Handle) {
		Push push = s_mapPush.get(s64Handle);
		if (push != null) {
			push.start();
		}
	}

	public static void TPStopRun(long s64Handle) {
		Push push = s_mapPush.get(s64Handle);
		if (push != null) {
			push.stop();
		}
	}

	public static void TPCloseHandle(long s64Handle) {
		Push push = s_mapPush.remove(s64Handle);
		if (push != null) {
			push.stop();
		}
	}

	private static final class Push implements Wire.Receiver {
		volatile Object m_objCallBack;
		volatile Wire.NetInfo m_netInfo = new Wire.NetInfo();
		volatile byte[] m_login;
		volatile boolean m_bIsRun;
		private Wire.Link m_link;

		synchronized void start() {
			if (m_bIsRun) {
				return;
			}
			m_bIsRun = true;
			final Wire.NetInfo netInfo = m_netInfo;
			if (netInfo.m_strDomain.length() == 0 || netInfo.m_s32Port <= 0) {
				System.err.println("standin SDK: no push address");
				return;
			}
			m_link = new Wire.Link(netInfo.m_strDomain, netInfo.m_s32Port, true, this);
			final Wire.Link link = m_link;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (m_bIsRun && m_link == link) {
						if (!link.isConnected()) {
							link.send("PUSHLOGIN", m_login);
						}
						try {
							Thread.sleep(RELOGIN_MS);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}, "standin-sdk-push");
			thread.setDaemon(true);
			thread.start();
		}

		synchronized void stop() {
			m_bIsRun = false;
			if (m_link != null) {
				m_link.close();
				m_link = null;
			}
		}

		@Override
		public void onFrame(String strHead, byte[] body) {
			if (m_bIsRun && (strHead.startsWith("XML") || strHead.startsWith("JSON"))) {
				Wire.call(m_objCallBack, "TPCallBack", new Class<?>[] {byte[].class}, body);
			}
		}
	}
}
