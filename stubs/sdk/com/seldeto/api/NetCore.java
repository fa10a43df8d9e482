/*
 * Stand-in for the Java face of the device SDK's native library (NetCore: NM server connection,
 * OT one-shot server requests, NA P2P device connections, VP video, SK talk-back, AL audio, NC
 * init). A small working client of the stand-in server (stubs/server): each handle keeps a TCP
 * link (standin.Wire) to the address the app hands it in StructNetInfo and calls the app's
 * callback on the SDK's own thread with the bytes the app parses (32-byte token, then XML, JSON
 * or StructHeader + payload). The NA* calls and the direct-device NM handle (type 0) go to the
 * stand-in server the app is already pointed at, never to the name or address given.
 */
package com.seldeto.api;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.Wire;

public class NetCore {

	/** NM handle type of a direct connection to a device (AP configuration) instead of the server. */
	private static final int NM_TYPE_DEVICE = 0;
	private static final int TOKEN_LEN = 32;
	private static final int HEADER_LEN = 20;
	private static final int CMD_DEVICE_XML = 0xA106;
	/** One silent audio frame every FRAME_MS: 80 bytes, the frame size the app plays back. */
	private static final int AUDIO_FRAME_LEN = 80;
	private static final int AUDIO_FRAME_MS = 10;

	private static final AtomicLong s_s64NextHandle = new AtomicLong(1);
	private static final Map<Long, Session> s_mapSession = new ConcurrentHashMap<Long, Session>();

	private static final Class<?>[] BYTES = {byte[].class};

	// =============================
	//   NC: library init
	// =============================
	public static void NCSdkInit() {
	}

	public static void NCSdkUnInit() {
	}

	// =============================
	//   NM: the server connection
	// =============================
	public static long NMOpenHandle(int s32Type) {
		return open(Session.KIND_NM, s32Type);
	}

	public static void NMSetCallBack(long s64Handle, Object objCallBack) {
		setCallBack(s64Handle, objCallBack);
	}

	public static void NMStartRun(long s64Handle) {
		setRun(s64Handle, true);
	}

	public static void NMStopRun(long s64Handle) {
		setRun(s64Handle, false);
	}

	public static void NMCloseHandle(long s64Handle) {
		close(s64Handle);
	}

	public static void NMSetNetInfo(long s64Handle, byte[] netInfo, int s32Len) {
		setNetInfo(s64Handle, netInfo, s32Len);
	}

	public static void NMSetEncrypt(long s64Handle, boolean bIsEncrypt) {
		Session session = get(s64Handle);
		if (session != null) {
			session.m_bIsEncrypt = bIsEncrypt;
		}
	}

	public static void NMSetCmsUserInfo(long s64Handle, byte[] userInfo, int s32Len) {
		Session session = get(s64Handle);
		if (session != null) {
			byte[] data = copy(userInfo, s32Len);
			int s32End = 0;
			while (s32End < data.length && data[s32End] != 0) {
				s32End++;
			}
			session.m_strCmsUserId = Wire.string(copy(data, s32End), "ISO-8859-1");
		}
	}

	/** The device that later JSON, binary and PTZ requests on this handle go to. */
	public static void NMSetDeviceInfo(long s64Handle, String strDevId) {
		Session session = get(s64Handle);
		if (session != null) {
			session.m_strDevId = strDevId == null ? "" : strDevId;
		}
	}

	public static void NMReqTap(long s64Handle, byte[] xml, int s32Len, int s32Cmd) {
		send(s64Handle, "TAP " + s32Cmd, xml, s32Len);
	}

	public static void NMReqXmlLogin(long s64Handle, byte[] xml, int s32Len) {
		send(s64Handle, "LOGIN", xml, s32Len);
	}

	/** Direct-device handle: logs in to the device; the answer is command 0x9A00. */
	public static void NMLogin(long s64Handle) {
		Session session = get(s64Handle);
		if (session != null) {
			Wire.NetInfo netInfo = session.m_netInfo;
			String strIdPsw = netInfo.m_strId + "\n" + netInfo.m_strPsw;
			session.send("DEVLOGIN " + session.deviceRef(), strIdPsw.getBytes());
		}
	}

	public static void NMReqDeviceXml(long s64Handle, byte[] xml, int s32Len) {
		Session session = get(s64Handle);
		if (session != null) {
			session.send("DEVXML " + session.deviceRef(), copy(xml, s32Len));
		}
	}

	public static void NMReqBin(long s64Handle, byte[] data, int s32Len) {
		send(s64Handle, "BIN", data, s32Len);
	}

	public static void NMReqServerJson(long s64Handle, byte[] json, int s32Len, int s32Cmd) {
		send(s64Handle, "JSON " + s32Cmd, json, s32Len);
	}

	public static void NMReqJson(long s64Handle, byte[] json, int s32Len) {
		send(s64Handle, "JSON 0", json, s32Len);
	}

	public static void NMReqDeviceJson(long s64Handle, byte[] json, int s32Len) {
		sendToDevice(s64Handle, "DEVJSON", json, s32Len);
	}

	public static void NMReqDeviceBin(long s64Handle, byte[] data, int s32Len) {
		sendToDevice(s64Handle, "DEVBIN", data, s32Len);
	}

	public static void NMGetNetworkPara(long s64Handle) {
		sendToDevice(s64Handle, "GET NetworkPara", null, 0);
	}

	public static void NMSetNetworkPara(long s64Handle, byte[] data, int s32Len) {
		sendToDevice(s64Handle, "SET NetworkPara", data, s32Len);
	}

	public static void NMGetWifiNetworkPara(long s64Handle) {
		sendToDevice(s64Handle, "GET WifiNetworkPara", null, 0);
	}

	public static void NMSetWifiNetworkPara(long s64Handle, byte[] data, int s32Len) {
		sendToDevice(s64Handle, "SET WifiNetworkPara", data, s32Len);
	}

	public static void NMGetCameraVdaPara(long s64Handle) {
		sendToDevice(s64Handle, "GET CameraVdaPara", null, 0);
	}

	public static void NMSetCameraVdaPara(long s64Handle, byte[] data, int s32Len) {
		sendToDevice(s64Handle, "SET CameraVdaPara", data, s32Len);
	}

	public static void NMGetCameraPara(long s64Handle) {
		sendToDevice(s64Handle, "GET CameraPara", null, 0);
	}

	public static void NMSetCameraPara(long s64Handle, byte[] data, int s32Len) {
		sendToDevice(s64Handle, "SET CameraPara", data, s32Len);
	}

	public static void NMGetDevInfo(long s64Handle) {
		sendToDevice(s64Handle, "GET DevInfo", null, 0);
	}

	public static void NMGetSmokeDevGroup(long s64Handle) {
		sendToDevice(s64Handle, "GET SmokeDevGroup", null, 0);
	}

	public static void NMCtrlSmoke(long s64Handle, int s32DevNo, int s32IsOpen) {
		Session session = get(s64Handle);
		if (session != null) {
			session.send("CTRL Smoke " + Wire.word(session.m_strDevId) + " " + s32DevNo + " " + s32IsOpen, null);
		}
	}

	public static void NMFromatHdd(long s64Handle) {
		Session session = get(s64Handle);
		if (session != null) {
			session.send("CTRL FormatHdd " + Wire.word(session.m_strDevId), null);
		}
	}

	public static void NMSetPtz(long s64Handle, int s32Ch, int s32Cmd) {
		Session session = get(s64Handle);
		if (session != null) {
			session.send("CTRL Ptz " + Wire.word(session.m_strDevId) + " " + s32Ch + " " + s32Cmd, null);
		}
	}

	// =============================
	//   OT: one-shot server requests
	// =============================
	public static long OTOpenHandle() {
		return open(Session.KIND_OT, 0);
	}

	public static void OTSetCallBack(long s64Handle, Object objCallBack) {
		setCallBack(s64Handle, objCallBack);
	}

	public static void OTSetNetInfo(long s64Handle, byte[] netInfo, int s32Len) {
		setNetInfo(s64Handle, netInfo, s32Len);
	}

	public static void OTCloseHandle(long s64Handle) {
		close(s64Handle);
	}

	public static void OTReqXml(long s64Handle, byte[] xml, int s32Len) {
		send(s64Handle, "TAP 0", xml, s32Len);
	}

	public static void OTReqXmlTap(long s64Handle, byte[] xml, int s32Len, int s32Cmd) {
		send(s64Handle, "TAP " + s32Cmd, xml, s32Len);
	}

	public static void OTReqJsonTap(long s64Handle, byte[] json, int s32Len, int s32Cmd) {
		send(s64Handle, "JSON " + s32Cmd, json, s32Len);
	}

	// =============================
	//   NA: P2P device connections
	// =============================
	public static long NAOpenHandle(int s32Type) {
		return open(Session.KIND_NA, s32Type);
	}

	public static void NASetCallBack(long s64Handle, Object objCallBack) {
		setCallBack(s64Handle, objCallBack);
	}

	/** Kept only: P2P traffic goes through the stand-in server the app is pointed at. */
	public static void NASetServer(long s64Handle, String strP2pServer) {
		Session session = get(s64Handle);
		if (session != null) {
			session.m_strP2pServer = strP2pServer;
		}
	}

	public static void NASetNetInfo(long s64Handle, byte[] netInfo, int s32Len) {
		Session session = get(s64Handle);
		if (session != null) {
			session.m_netInfo = Wire.NetInfo.parse(netInfo, s32Len);
		}
	}

	public static void NAStartRun(long s64Handle) {
		setRun(s64Handle, true);
	}

	public static void NAStopRun(long s64Handle) {
		setRun(s64Handle, false);
	}

	public static void NACloseHandle(long s64Handle) {
		close(s64Handle);
	}

	public static void NAAddDev(long s64Handle, byte[] netInfo, int s32Len) {
		Session session = get(s64Handle);
		if (session != null) {
			Wire.NetInfo devInfo = Wire.NetInfo.parse(netInfo, s32Len);
			session.m_mapDevice.put(devInfo.m_strDid, devInfo);
		}
	}

	public static void NADelDev(long s64Handle, String strDid) {
		Session session = get(s64Handle);
		if (session != null && strDid != null) {
			session.m_mapDevice.remove(strDid);
			session.m_setOnline.remove(strDid);
		}
	}

	public static boolean NAIsConnected(long s64Handle, String strDid) {
		Session session = get(s64Handle);
		return session != null && strDid != null && session.m_setOnline.contains(strDid);
	}

	/** Always relayed through the server here: there is no peer-to-peer path. */
	public static boolean NAIsP2pMode(long s64Handle, String strDid) {
		return false;
	}

	public static void NAKeepAlive(long s64Handle, String strDid, boolean bIsKeepAlive) {
		Session session = get(s64Handle);
		if (session != null && strDid != null) {
			if (bIsKeepAlive) {
				session.m_setKeepAlive.add(strDid);
			} else {
				session.m_setKeepAlive.remove(strDid);
			}
		}
	}

	public static void NAReqDeviceXmlLogin(long s64Handle, String strDid, byte[] xml, int s32Len) {
		Session session = get(s64Handle);
		if (session != null) {
			session.send("DEVXML " + Wire.word(strDid), copy(xml, s32Len));
		}
	}

	public static void NAStartSearchInfo(long s64Handle) {
		Session session = get(s64Handle);
		if (session != null) {
			session.m_bIsSearching = true;
			session.send("SEARCH", null);
		}
	}

	public static void NAStopSearchInfo(long s64Handle) {
		Session session = get(s64Handle);
		if (session != null) {
			session.m_bIsSearching = false;
		}
	}

	// =============================
	//   VP: video player
	// =============================
	public static long VPOpenHandle(int s32Type) {
		return open(Session.KIND_VP, s32Type);
	}

	public static void VPSetCallBack(long s64Handle, Object objCallBack) {
		setCallBack(s64Handle, objCallBack);
	}

	public static void VPSetNetInfo(long s64Handle, byte[] netInfo, int s32Len) {
		setNetInfo(s64Handle, netInfo, s32Len);
	}

	public static boolean VPIsPlay(long s64Handle) {
		Session session = get(s64Handle);
		return session != null && session.m_bIsPlay;
	}

	/**
	 * Asks the server for the device's sub stream; frames come (each with its size) and each is
	 * reported by VPCallBack(1, 0) until VPStopPlayReal.
	 */
	public static void VPStartPlayReal(long s64Handle) {
		startPlay(s64Handle, 0);
	}

	/** As VPStartPlayReal, for the main stream. */
	public static void VPStartPlayRealMain(long s64Handle) {
		startPlay(s64Handle, 1);
	}

	private static void startPlay(long s64Handle, int s32Stream) {
		Session session = get(s64Handle);
		if (session != null) {
			session.m_bIsPlay = true;
			session.send("PLAY " + session.deviceRef() + " " + session.m_netInfo.m_s32Ch + " " + s32Stream, null);
		}
	}

	/**
	 * Plays a recording kept on the device, asked for by the Pat/StartDevReplay XML: frames as for
	 * live video, until VPStopPlayReal or the recording's end.
	 */
	public static void VPStartReplay(long s64Handle, byte[] xml, int s32Len) {
		Session session = get(s64Handle);
		if (session != null) {
			session.m_bIsPlay = true;
			session.send("REPLAY " + session.deviceRef() + " " + session.m_netInfo.m_s32Ch, copy(xml, s32Len));
		}
	}

	public static void VPStopPlayReal(long s64Handle) {
		Session session = get(s64Handle);
		if (session != null && session.m_bIsPlay) {
			session.m_bIsPlay = false;
			session.send("STOP " + session.deviceRef() + " " + session.m_netInfo.m_s32Ch, null);
		}
	}

	public static int VPGetWidth(long s64Handle) {
		Session session = get(s64Handle);
		return session == null ? 0 : session.m_s32Width;
	}

	public static int VPGetHeight(long s64Handle) {
		Session session = get(s64Handle);
		return session == null ? 0 : session.m_s32Height;
	}

	/** The current frame: a plain mid-grey picture, 4 bytes a pixel (R, G, B, A). */
	public static void VPGetShotScreenBgr(long s64Handle, byte[] image, int s32Len) {
		Session session = get(s64Handle);
		if (session == null || image == null) {
			return;
		}
		int s32Size = Math.min(Math.min(s32Len, image.length), session.m_s32Width * session.m_s32Height * 4);
		for (int i = 0; i + 3 < s32Size; i += 4) {
			image[i] = (byte) 0x80;
			image[i + 1] = (byte) 0x80;
			image[i + 2] = (byte) 0x80;
			image[i + 3] = (byte) 0xFF;
		}
	}

	public static void VPCloseHandle(long s64Handle) {
		close(s64Handle);
	}

	// =============================
	//   SK: talk-back speaker
	// =============================
	public static long SKOpenHandle(int s32Type) {
		return open(Session.KIND_SK, s32Type);
	}

	public static void SKSetCallBack(long s64Handle, Object objCallBack) {
		setCallBack(s64Handle, objCallBack);
	}

	public static void SKSetNetInfo(long s64Handle, byte[] netInfo, int s32Len) {
		setNetInfo(s64Handle, netInfo, s32Len);
	}

	/** Opens talk-back to the device; SKCallBack(1, 0) when the device takes it. */
	public static void SKStartPlay(long s64Handle) {
		Session session = get(s64Handle);
		if (session != null) {
			session.send("TALK " + session.deviceRef() + " " + session.m_netInfo.m_s32Ch, null);
		}
	}

	/** Ends talk-back; SKCallBack(0, 0) when the device has stopped. */
	public static void SKStopPlay(long s64Handle) {
		Session session = get(s64Handle);
		if (session != null) {
			session.send("STOP " + session.deviceRef() + " " + session.m_netInfo.m_s32Ch, null);
		}
	}

	public static void SKSetSilent(long s64Handle, boolean bIsSilent) {
		Session session = get(s64Handle);
		if (session != null) {
			session.m_bIsSilent = bIsSilent;
		}
	}

	public static void SKCloseHandle(long s64Handle) {
		close(s64Handle);
	}

	// =============================
	//   AL: local audio record / play
	// =============================
	public static long ALOpenHandle() {
		return open(Session.KIND_AL, 0);
	}

	public static void ALSetCallBack(long s64Handle, Object objCallBack) {
		setCallBack(s64Handle, objCallBack);
	}

	public static void ALSetDataType(long s64Handle, int s32DataType) {
		Session session = get(s64Handle);
		if (session != null) {
			session.m_s32DataType = s32DataType;
		}
	}

	/** Records from a silent microphone: ALCallBack(data type, 80 bytes of PCM silence) every 10 ms. */
	public static void ALStartRecord(long s64Handle) {
		final Session session = get(s64Handle);
		if (session == null || session.m_bIsRecord) {
			return;
		}
		session.m_bIsRecord = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (session.m_bIsRecord && !session.m_bIsClosed) {
					session.deliver("ALCallBack", new Class<?>[] {int.class, byte[].class},
							session.m_s32DataType, new byte[AUDIO_FRAME_LEN]);
					try {
						Thread.sleep(AUDIO_FRAME_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "standin-sdk-al-record");
		thread.setDaemon(true);
		thread.start();
	}

	public static void ALStopRecord(long s64Handle) {
		Session session = get(s64Handle);
		if (session != null) {
			session.m_bIsRecord = false;
		}
	}

	public static void ALStartPlay(long s64Handle) {
		Session session = get(s64Handle);
		if (session != null) {
			session.m_bIsAlPlay = true;
		}
	}

	/** Plays to a silent speaker: the frames are taken and counted. */
	public static void ALDoPlay(long s64Handle, byte[] data, int s32Len) {
		Session session = get(s64Handle);
		if (session != null && session.m_bIsAlPlay && data != null) {
			session.m_s64PlayedBytes += Math.min(s32Len, data.length);
		}
	}

	public static void ALStopPlay(long s64Handle) {
		Session session = get(s64Handle);
		if (session != null) {
			session.m_bIsAlPlay = false;
		}
	}

	public static void ALCloseHandle(long s64Handle) {
		close(s64Handle);
	}

	// =============================
	//   handles
	// =============================
	private static long open(int s32Kind, int s32Type) {
		long s64Handle = s_s64NextHandle.getAndIncrement();
		s_mapSession.put(s64Handle, new Session(s32Kind, s32Type));
		return s64Handle;
	}

	private static Session get(long s64Handle) {
		return s64Handle == 0 ? null : s_mapSession.get(s64Handle);
	}

	private static void setCallBack(long s64Handle, Object objCallBack) {
		Session session = get(s64Handle);
		if (session != null) {
			session.m_objCallBack = objCallBack;
		}
	}

	private static void setRun(long s64Handle, boolean bIsRun) {
		Session session = get(s64Handle);
		if (session != null) {
			session.m_bIsRun = bIsRun;
		}
	}

	private static void setNetInfo(long s64Handle, byte[] netInfo, int s32Len) {
		Session session = get(s64Handle);
		if (session != null) {
			session.m_netInfo = Wire.NetInfo.parse(netInfo, s32Len);
		}
	}

	private static void close(long s64Handle) {
		Session session = s64Handle == 0 ? null : s_mapSession.remove(s64Handle);
		if (session != null) {
			session.close();
		}
	}

	private static void send(long s64Handle, String strHead, byte[] data, int s32Len) {
		Session session = get(s64Handle);
		if (session != null) {
			session.send(strHead, copy(data, s32Len));
		}
	}

	private static void sendToDevice(long s64Handle, String strHead, byte[] data, int s32Len) {
		Session session = get(s64Handle);
		if (session != null) {
			session.send(strHead + " " + Wire.word(session.m_strDevId), copy(data, s32Len));
		}
	}

	private static byte[] copy(byte[] data, int s32Len) {
		if (data == null) {
			return null;
		}
		int s32Size = Math.max(0, Math.min(s32Len, data.length));
		byte[] result = new byte[s32Size];
		System.arraycopy(data, 0, result, 0, s32Size);
		return result;
	}

	/** 32-byte token + 20-byte StructHeader (little-endian: 0xAA55, command, length, 0, 0). */
	private static byte[] binary(int s32TokenLen, int s32Cmd, byte[] payload) {
		byte[] data = new byte[s32TokenLen + HEADER_LEN + payload.length];
		int i = s32TokenLen;
		data[i] = 0x55;
		data[i + 1] = (byte) 0xAA;
		data[i + 2] = (byte) s32Cmd;
		data[i + 3] = (byte) (s32Cmd >> 8);
		data[i + 4] = (byte) payload.length;
		data[i + 5] = (byte) (payload.length >> 8);
		data[i + 6] = (byte) (payload.length >> 16);
		data[i + 7] = (byte) (payload.length >> 24);
		System.arraycopy(payload, 0, data, s32TokenLen + HEADER_LEN, payload.length);
		return data;
	}

	private static byte[] prefixed(byte[] prefix, byte[] body) {
		byte[] data = new byte[prefix.length + body.length];
		System.arraycopy(prefix, 0, data, 0, prefix.length);
		System.arraycopy(body, 0, data, prefix.length, body.length);
		return data;
	}

	/** A device id as the 32 bytes in front of an NA reply (GBK, zero-padded). */
	private static byte[] didBytes(String strDid) {
		byte[] data = new byte[TOKEN_LEN];
		byte[] did;
		try {
			did = strDid.getBytes("GBK");
		} catch (java.io.UnsupportedEncodingException e) {
			did = strDid.getBytes();
		}
		System.arraycopy(did, 0, data, 0, Math.min(did.length, TOKEN_LEN));
		return data;
	}

	private static final class Session implements Wire.Receiver {
		static final int KIND_NM = 1;
		static final int KIND_OT = 2;
		static final int KIND_NA = 3;
		static final int KIND_VP = 4;
		static final int KIND_SK = 5;
		static final int KIND_AL = 6;

		final int m_s32Kind;
		final int m_s32Type;
		volatile Object m_objCallBack;
		volatile Wire.NetInfo m_netInfo = new Wire.NetInfo();
		volatile boolean m_bIsRun;
		volatile boolean m_bIsClosed;
		private Wire.Link m_link;
		// NM
		volatile String m_strDevId = "";
		volatile boolean m_bIsEncrypt;
		volatile String m_strCmsUserId = "";
		// NA
		volatile String m_strP2pServer;
		final Map<String, Wire.NetInfo> m_mapDevice = new ConcurrentHashMap<String, Wire.NetInfo>();
		final Set<String> m_setOnline = Collections.synchronizedSet(new HashSet<String>());
		final Set<String> m_setKeepAlive = Collections.synchronizedSet(new HashSet<String>());
		volatile boolean m_bIsSearching;
		// VP
		volatile boolean m_bIsPlay;
		volatile int m_s32Width;
		volatile int m_s32Height;
		// SK
		volatile boolean m_bIsSilent;
		// AL
		volatile int m_s32DataType;
		volatile boolean m_bIsRecord;
		volatile boolean m_bIsAlPlay;
		volatile long m_s64PlayedBytes;

		Session(int s32Kind, int s32Type) {
			m_s32Kind = s32Kind;
			m_s32Type = s32Type;
		}

		/**
		 * NA and direct-device NM handles, and VP/SK handles of a device reached peer to peer (a
		 * Did given), reach their devices through the current stand-in server.
		 */
		boolean isThroughServer() {
			return m_s32Kind == KIND_NA || (m_s32Kind == KIND_NM && m_s32Type == NM_TYPE_DEVICE)
					|| ((m_s32Kind == KIND_VP || m_s32Kind == KIND_SK) && m_netInfo.m_strDid.length() > 0);
		}

		/** The device a VP/SK/direct handle talks to: its Did (P2P), else its Id; "@host:port" for a device on the LAN. */
		String deviceRef() {
			Wire.NetInfo netInfo = m_netInfo;
			if (m_s32Kind == KIND_NM) {
				return Wire.word("@" + netInfo.m_strDomain + ":" + netInfo.m_s32Port);
			}
			return Wire.word(netInfo.m_strDid.length() > 0 ? netInfo.m_strDid : netInfo.m_strId);
		}

		synchronized void send(String strHead, byte[] body) {
			if (m_bIsClosed) {
				return;
			}
			String strHost;
			int s32Port;
			if (isThroughServer()) {
				strHost = Wire.getServerHost();
				s32Port = Wire.getServerPort();
			} else {
				strHost = m_netInfo.m_strDomain;
				s32Port = m_netInfo.m_s32Port;
			}
			if (strHost == null || strHost.length() == 0 || s32Port <= 0) {
				System.err.println("standin SDK: no server address for " + strHead + ", request dropped");
				return;
			}
			if (m_link != null && !m_link.isFor(strHost, s32Port)) {
				m_link.close();
				m_link = null;
			}
			if (m_link == null) {
				m_link = new Wire.Link(strHost, s32Port, !isThroughServer(), this);
			}
			m_link.send(strHead, body);
		}

		synchronized void close() {
			m_bIsClosed = true;
			m_bIsRecord = false;
			m_bIsPlay = false;
			if (m_link != null) {
				m_link.close();
				m_link = null;
			}
		}

		void deliver(String strMethod, Class<?>[] arrayTypes, Object... args) {
			if (!m_bIsClosed) {
				Wire.call(m_objCallBack, strMethod, arrayTypes, args);
			}
		}

		@Override
		public void onFrame(String strHead, byte[] body) {
			String[] arrayWord = strHead.split(" ");
			String strKind = arrayWord[0];
			switch (m_s32Kind) {
			case KIND_NM:
				if (!m_bIsRun) {
					return;
				}
				if ("BIN".equals(strKind) && arrayWord.length > 1) {
					deliver("NMCallBack", BYTES, binary(TOKEN_LEN, Integer.parseInt(arrayWord[1]), body));
				} else if ("XML".equals(strKind) && m_s32Type == NM_TYPE_DEVICE) {
					deliver("NMCallBack", BYTES, binary(TOKEN_LEN, CMD_DEVICE_XML, body));
				} else if ("XML".equals(strKind) || "JSON".equals(strKind)) {
					deliver("NMCallBack", BYTES, prefixed(new byte[TOKEN_LEN], body));
				}
				break;
			case KIND_OT:
				if ("XML".equals(strKind) || "JSON".equals(strKind)) {
					deliver("OTCallBack", BYTES, prefixed(new byte[TOKEN_LEN], body));
				}
				break;
			case KIND_NA:
				if (!m_bIsRun || arrayWord.length < 2) {
					return;
				}
				String strDid = arrayWord[1];
				String strState = arrayWord.length > 2 ? arrayWord[2] : "";
				if ("FOUND".equals(strState) && !m_bIsSearching) {
					return;
				}
				if ("ONLINE".equals(strState)) {
					m_setOnline.add(strDid);
				} else if ("OFFLINE".equals(strState)) {
					m_setOnline.remove(strDid);
				}
				if ("XML".equals(strKind)) {
					deliver("NACallBack", BYTES, prefixed(didBytes(strDid), body));
				}
				break;
			case KIND_VP:
				if ("VIDEO".equals(strKind) && arrayWord.length > 2 && m_bIsPlay) {
					m_s32Width = Integer.parseInt(arrayWord[1]);
					m_s32Height = Integer.parseInt(arrayWord[2]);
					deliver("VPCallBack", new Class<?>[] {int.class, int.class}, 1, 0);
				} else if ("ERR".equals(strKind)) {
					m_bIsPlay = false;
				}
				break;
			case KIND_SK:
				if ("AUDIO".equals(strKind) && arrayWord.length > 1) {
					deliver("SKCallBack", new Class<?>[] {int.class, int.class}, Integer.parseInt(arrayWord[1]), 0);
				}
				break;
			default:
				break;
			}
		}
	}
}
