/*
 * Stand-in for the app's cloud server and the devices behind it: a plain Java program (no Android
 * classes, no outside libraries) listening on 127.0.0.1, serving the accounts, areas and devices of
 * its data file (format in Data.java) to the device-SDK stand-in (stubs/sdk com.seldeto.api.*).
 *
 *   java -cp <classes> standin.server.CloudServer <port> <data file>
 *
 * It also starts the stand-in of the app's HTTP services (HttpServices) on a port of its own.
 *
 * Its console takes "push <DevId> [AlarmEvent] [Zone]" (send an alarm push), "pushjson <account>
 * <JSON>" (send a JSON push as it is, e.g. {"Cmd":9005,"Account":"demo","Token":""}), "help" and
 * "quit"; tests that start it in-process call pushAlarm() / pushJson() or send a PUSH / PUSHJSON frame.
 * An arm change that a device command makes (a panel, a MAX panel's area, a recorder's area) is
 * reported by the device and pushed as its alarms are, with its event and Area.
 *
 * Frames (standin.Wire: u32 big-endian length, header line, body). The app side sends:
 *   TAP <cmd>          XML request (NMReqTap, OTReqXmlTap; Root/Pat/... or a device command with Root/DevId)
 *   LOGIN              XML Pat/Login (NMReqXmlLogin)
 *   PUSHLOGIN          XML Pat/Login of the push client; the connection then gets the account's pushes
 *   DEVXML <ref>       XML to one device (NAReqDeviceXmlLogin, NMReqDeviceXml); ref = DevId, P2pId or @host:port
 *   DEVLOGIN <ref>     direct login to a device on its own access point; body "id\npsw"
 *   DEVJSON <DevId>    device JSON (NMReqDeviceJson)
 *   DEVBIN <DevId>     device binary (NMReqDeviceBin)
 *   JSON <cmd>, BIN    server JSON / binary (NMReqServerJson, NMReqJson, OTReqJsonTap, NMReqBin)
 *   GET <struct> <DevId>, SET <struct> <DevId>   NMGet* / NMSet* (body: the struct)
 *   CTRL Smoke|FormatHdd|Ptz <DevId> [args]      NMCtrlSmoke, NMFromatHdd, NMSetPtz
 *   SEARCH             LAN search (NAStartSearchInfo): devices not added to any account answer
 *   PLAY|TALK|STOP <ref> <ch> [stream]   video (stream 1 main, else sub), talk-back
 *   REPLAY <ref> <ch>  body: XML Pat/StartDevReplay; streams the recording that holds that moment
 *   ASK <device>       body: a request to a device of the other stand-ins (standin.Loopback)
 *   PUSH <DevId> [event] [zone]   send an alarm push (tests)
 *   PUSHJSON <account> body: JSON sent as a push to the account's push clients (tests)
 * and gets:
 *   XML [<ref> [ONLINE|OFFLINE|FOUND]], JSON, BIN <cmd> (body: the payload after the StructHeader),
 *   VIDEO <w> <h> (one a frame, FRAME_MS apart, until STOP), AUDIO <1|0>, ERR <reason>, ANSWER (body) or NONE, OK.
 */
package standin.server;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class CloudServer {

	private static final String HOST = "127.0.0.1";
	private static final String DEFAULT_EVENT = "1131";
	/** Panic alarm, raised by Host/EmergencyAlarm. */
	private static final String EMERGENCY_EVENT = "1120";
	/** Time between two frames of a stream. */
	private static final int FRAME_MS = 100;

	private final Data m_data;
	private final Pat m_pat;
	final Recordings m_recordings;
	private final ServerSocket m_serverSocket;
	private final HttpServices m_httpServices;
	private final List<Conn> m_listConn = new CopyOnWriteArrayList<Conn>();
	private final AtomicLong m_s64NextAlarmId = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);
	private volatile boolean m_bIsClosed;

	/** Reads the data file and binds 127.0.0.1:port (0 = any free port); start() serves. */
	public CloudServer(int s32Port, String strDataFile) throws IOException {
		m_data = Data.load(strDataFile);
		Devices.load(m_data, strDataFile);
		m_pat = new Pat(this, m_data);
		m_recordings = new Recordings(this, m_data);
		m_httpServices = new HttpServices(m_data, strDataFile);
		m_serverSocket = new ServerSocket(s32Port, 50, InetAddress.getByName(HOST));
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: CloudServer <port> <data file>");
			System.exit(2);
		}
		CloudServer server = new CloudServer(Integer.parseInt(args[0]), args[1]);
		server.start();
		server.log("listening on " + HOST + ":" + server.getPort() + ", data " + args[1]
				+ " (console: push <DevId> [AlarmEvent] [Zone] | pushjson <account> <JSON> | help | quit)");
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String strLine;
		while ((strLine = reader.readLine()) != null) {
			if ("quit".equals(strLine.trim())) {
				server.close();
				return;
			}
			if (strLine.trim().length() > 0) {
				System.out.println(server.command(strLine));
			}
		}
		// no console (started in the background): serve until killed
		while (!server.m_bIsClosed) {
			Thread.sleep(1000);
		}
	}

	public void start() {
		m_httpServices.start();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!m_bIsClosed) {
					try {
						final Conn conn = new Conn(m_serverSocket.accept());
						m_listConn.add(conn);
						Thread threadConn = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(conn);
							}
						}, "standin-server-conn");
						threadConn.setDaemon(true);
						threadConn.start();
					} catch (IOException e) {
						if (!m_bIsClosed) {
							e.printStackTrace();
						}
					}
				}
			}
		}, "standin-server-accept");
		thread.setDaemon(true);
		thread.start();
	}

	public String getHost() {
		return HOST;
	}

	public int getPort() {
		return m_serverSocket.getLocalPort();
	}

	/** Port of the HTTP services (HttpServices) on the same host. */
	public int getHttpPort() {
		return m_httpServices.getPort();
	}

	public void close() {
		m_bIsClosed = true;
		m_recordings.close();
		m_httpServices.close();
		try {
			m_serverSocket.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (Conn conn : m_listConn) {
			conn.close();
		}
	}

	/** Console command; returns what to print. */
	public String command(String strLine) {
		List<String> listWord = Data.words(strLine);
		if (listWord.size() >= 2 && "push".equals(listWord.get(0))) {
			String strEvent = listWord.size() > 2 ? listWord.get(2) : DEFAULT_EVENT;
			int s32Zone = listWord.size() > 3 ? Integer.parseInt(listWord.get(3)) : 0;
			int s32Sent = pushAlarm(listWord.get(1), strEvent, s32Zone);
			return s32Sent < 0 ? "no device " + listWord.get(1) : "alarm pushed to " + s32Sent + " client(s)";
		}
		if (listWord.size() >= 3 && "pushjson".equals(listWord.get(0))) {
			String strJson = strLine.substring(strLine.indexOf('{') < 0 ? strLine.length() : strLine.indexOf('{')).trim();
			int s32Sent = pushJson(listWord.get(1), strJson);
			return s32Sent < 0 ? "no account " + listWord.get(1) : "JSON pushed to " + s32Sent + " client(s)";
		}
		return "commands: push <DevId> [AlarmEvent] [Zone] | pushjson <account> <JSON> | help | quit";
	}

	/** Raises an alarm on a device, in its area 1: see the next. */
	public int pushAlarm(String strDevId, String strEvent, int s32Zone) {
		return pushAlarm(strDevId, strEvent, s32Zone, 1);
	}

	/**
	 * Raises an alarm on a device (or reports its arm change: 3401 arm, 3441 stay, 1401 disarm, of
	 * the whole device in areas 0 and 1, as the app reads them): records it (Pat/QueryAlarmInfo
	 * lists it), logs it and pushes InfoPush with its Area to every push client logged in to an
	 * account that has the device and push enabled. Returns the number of clients reached, -1 for
	 * no such device.
	 */
	public int pushAlarm(String strDevId, String strEvent, int s32Zone, int s32Area) {
		byte[] xml;
		List<String> listAccount = new ArrayList<String>();
		synchronized (m_data) {
			Data.Device device = m_data.findDevice(strDevId);
			if (device == null) {
				return -1;
			}
			Map<String, String> mapAlarm = recordAlarm(device, strEvent, s32Zone, Pat.now());
			// arm-state events of the whole device: disarmed, armed, stayed
			int s32State = java.util.Arrays.asList("1401", "3441", "3401").indexOf(strEvent);
			if (s32State >= 0 && s32Area <= 1) {
				device.m_s32AlarmState = s32State + 1;
			}
			DeviceCommands.addLog(device, strEvent, s32Zone, s32Area);
			Map<String, String> mapPush = new LinkedHashMap<String, String>();
			mapPush.put("InfoType", Xml.s32(1));
			mapPush.put("AlarmId", mapAlarm.get("AlarmId"));
			mapPush.put("DevId", mapAlarm.get("DevId"));
			mapPush.put("Alias", mapAlarm.get("DevAlias"));
			mapPush.put("AlarmEvent", mapAlarm.get("AlarmCodeId"));
			mapPush.put("AlarmTime", mapAlarm.get("AlarmTime"));
			mapPush.put("Zone", mapAlarm.get("Zone"));
			mapPush.put("Area", Xml.s32(s32Area));
			mapPush.put("ZoneName", mapAlarm.get("ZoneName"));
			mapPush.put("SubDevName", Xml.str(""));
			Map<String, String> mapRelate = device.m_mapPat.get("RelateIpc/" + s32Zone);
			String strIpc = mapRelate == null ? null : mapRelate.get("IpcId");
			String strCh = mapRelate == null ? null : mapRelate.get("Channel");
			mapPush.put("RelateIpc", strIpc != null ? strIpc : Xml.str(""));
			mapPush.put("RelateChannel", strCh != null ? strCh : Xml.s32(0));
			mapPush.put("Channel", Xml.s32(0));
			Map<String, String> mapField = new LinkedHashMap<String, String>();
			for (Map.Entry<String, String> entry : mapPush.entrySet()) {
				mapField.put(entry.getKey(), Xml.leaf(entry.getValue()));
			}
			xml = Xml.reply("Pat", "InfoPush", mapField, Pat.ERR_OK, null);
			// an event whose push switch (Pat/SetAlarmSwitch) is off is recorded, not pushed
			Map<String, String> mapSwitch = device.m_mapPat.get("AlarmSwitch/" + strEvent);
			boolean bIsSwitchOn = mapSwitch == null || !"0".equals(Xml.valueOf(mapSwitch.get("AlarmSwitch")));
			for (Data.Account account : m_data.m_mapAccount.values()) {
				if (bIsSwitchOn && account.m_bIsPushEn && m_data.devicesOf(account.m_strName).contains(device)) {
					listAccount.add(account.m_strName);
				}
			}
		}
		int s32Sent = 0;
		for (Conn conn : m_listConn) {
			if (conn.m_bIsPush && listAccount.contains(conn.m_strAccount)) {
				conn.send("XML", xml);
				s32Sent++;
			}
		}
		log("alarm " + strEvent + " zone " + s32Zone + " area " + s32Area + " on " + strDevId + " pushed to " + s32Sent + " client(s)");
		return s32Sent;
	}

	/** Sends a JSON push as it is to the push clients of an account; the number reached, -1 for no such account. */
	public int pushJson(String strAccount, String strJson) {
		if (m_data.findAccount(strAccount) == null) {
			return -1;
		}
		int s32Sent = 0;
		for (Conn conn : m_listConn) {
			if (conn.m_bIsPush && strAccount.equals(conn.m_strAccount)) {
				conn.send("JSON", strJson.getBytes(Xml.UTF8));
				s32Sent++;
			}
		}
		log("JSON push to " + strAccount + " sent to " + s32Sent + " client(s): " + strJson);
		return s32Sent;
	}

	/** Adds an alarm record (typed values as the alarm list carries them); the caller holds the data lock. */
	Map<String, String> recordAlarm(Data.Device device, String strEvent, int s32Zone, String strTime) {
		Map<String, String> mapAlarm = new LinkedHashMap<String, String>();
		mapAlarm.put("AlarmId", Xml.str(String.valueOf(m_s64NextAlarmId.incrementAndGet())));
		mapAlarm.put("DevId", Xml.str(device.m_strId));
		mapAlarm.put("DevAlias", Xml.str(device.m_strName));
		mapAlarm.put("AlarmCodeId", Xml.str(strEvent));
		mapAlarm.put("AlarmTime", Xml.str(strTime));
		mapAlarm.put("Zone", Xml.s32(s32Zone));
		mapAlarm.put("ZoneName", Xml.str(""));
		mapAlarm.put("IsAlarmVideo", Xml.s32(0));
		m_data.m_listAlarm.add(mapAlarm);
		return mapAlarm;
	}

	void log(String strText) {
		System.out.println("[stand-in server] " + strText);
	}

	// =============================
	//   connections
	// =============================
	static final class Conn {
		final Socket m_socket;
		private final DataOutputStream m_out;
		/** The account logged in on this connection (Pat/Login), null before. */
		volatile String m_strAccount;
		/** A push client's connection (logged in with PUSHLOGIN). */
		volatile boolean m_bIsPush;
		/** Number of the stream now sent on this connection; STOP or a new stream moves it on. */
		final AtomicLong m_s64Stream = new AtomicLong();

		Conn(Socket socket) throws IOException {
			m_socket = socket;
			m_out = new DataOutputStream(socket.getOutputStream());
		}

		synchronized void send(String strHead, byte[] body) {
			try {
				byte[] head = (strHead + "\n").getBytes("US-ASCII");
				if (body == null) {
					body = new byte[0];
				}
				m_out.writeInt(head.length + body.length);
				m_out.write(head);
				m_out.write(body);
				m_out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				m_socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	private void serve(Conn conn) {
		try {
			DataInputStream in = new DataInputStream(conn.m_socket.getInputStream());
			while (!m_bIsClosed) {
				int s32Len = in.readInt();
				byte[] data = new byte[s32Len];
				in.readFully(data);
				int s32Line = 0;
				while (s32Line < data.length && data[s32Line] != '\n') {
					s32Line++;
				}
				String strHead = new String(data, 0, s32Line, "US-ASCII");
				int s32Start = Math.min(s32Line + 1, data.length);
				byte[] body = new byte[data.length - s32Start];
				System.arraycopy(data, s32Start, body, 0, body.length);
				try {
					dispatch(conn, strHead.split(" "), body);
				} catch (Exception e) {
					log("bad request " + strHead + ": " + e);
				}
			}
		} catch (IOException e) {
			// the client closed the connection
		} finally {
			m_listConn.remove(conn);
			conn.close();
		}
	}

	private void dispatch(Conn conn, String[] arrayWord, byte[] body) throws Exception {
		String strOp = arrayWord[0];
		String strArg = arrayWord.length > 1 ? arrayWord[1] : "";
		String strRef = arrayWord.length > 2 ? arrayWord[2] : strArg;
		if ("TAP".equals(strOp) || "LOGIN".equals(strOp) || "PUSHLOGIN".equals(strOp)) {
			Xml.Request request = Xml.parse(body);
			if ("Pat".equals(request.m_strSecond)) {
				byte[] reply = m_pat.answer(conn, request);
				if ("PUSHLOGIN".equals(strOp) && conn.m_strAccount != null) {
					conn.m_bIsPush = true;
				}
				conn.send("XML", reply);
			} else {
				List<byte[]> listMore = new ArrayList<byte[]>();
				conn.send("XML", deviceXml(conn, request, listMore));
				for (byte[] more : listMore) {
					conn.send("XML", more);
				}
			}
		} else if ("DEVXML".equals(strOp)) {
			deviceDirect(conn, strArg, Xml.parse(body));
		} else if ("DEVLOGIN".equals(strOp)) {
			Data.Device device = m_data.findDevice(strArg);
			String[] arrayIdPsw = new String(body, "UTF-8").split("\n", -1);
			String strPsw = arrayIdPsw.length > 1 ? arrayIdPsw[1] : "";
			if (device == null) {
				log("no device on " + strArg + ": login unanswered");
			} else if (device.m_strPsw.length() > 0 && !device.m_strPsw.equals(strPsw)) {
				log("wrong password for " + device.m_strId + " on " + strArg);
			} else {
				conn.send("BIN " + DeviceCommands.CMD_DEVICE_LOGIN, null);
			}
		} else if ("DEVJSON".equals(strOp)) {
			Data.Device device = m_data.findDevice(strArg);
			String strReply = null;
			if (device != null) {
				synchronized (m_data) {
					strReply = DeviceCommands.json(device, new String(body, "UTF-8"));
				}
			}
			if (strReply == null) {
				log("device JSON to " + strArg + " unanswered");
			} else {
				conn.send("BIN " + DeviceCommands.CMD_DEVICE_JSON, strReply.getBytes(Xml.UTF8));
			}
		} else if ("DEVBIN".equals(strOp)) {
			Data.Device device = m_data.findDevice(strArg);
			if (device != null) {
				List<byte[]> listReply;
				synchronized (m_data) {
					listReply = m_recordings.deviceBin(device, body);
				}
				for (byte[] reply : listReply) {
					conn.send("BIN " + DeviceCommands.CMD_DEVICE_BIN, reply);
				}
			}
		} else if ("JSON".equals(strOp)) {
			Object request = Json.parse(new String(body, "UTF-8").trim());
			if (request instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, Object> mapReply = new LinkedHashMap<String, Object>((Map<String, Object>) request);
				mapReply.put("Ack", Long.valueOf(0));
				conn.send("JSON", Json.write(mapReply).getBytes(Xml.UTF8));
			}
		} else if ("BIN".equals(strOp)) {
			log("binary request of " + body.length + " bytes taken");
		} else if ("GET".equals(strOp) || "SET".equals(strOp)) {
			Data.Device device = m_data.findDevice(strRef);
			if (device == null || DeviceCommands.structSize(strArg) < 0) {
				log(strOp + " " + strArg + " for " + strRef + " unanswered");
				return;
			}
			synchronized (m_data) {
				if ("GET".equals(strOp)) {
					conn.send("BIN " + DeviceCommands.structCommand(strArg), DeviceCommands.getStruct(device, strArg));
				} else {
					DeviceCommands.setStruct(device, strArg, body);
					conn.send("BIN " + DeviceCommands.CMD_SET_RESULT, new byte[4]);
				}
			}
		} else if ("CTRL".equals(strOp)) {
			log("device " + strRef + ": " + join(arrayWord));
			Data.Device device = m_data.findDevice(strRef);
			if ("Ptz".equals(strArg) && device != null && arrayWord.length > 4) {
				setVideo(device, arrayWord[3], "Ptz", arrayWord[4]);
			}
			if ("Smoke".equals(strArg)) {
				conn.send("BIN " + DeviceCommands.CMD_SMOKE_RESULT, new byte[8]);
			} else if ("FormatHdd".equals(strArg)) {
				conn.send("BIN " + DeviceCommands.CMD_SMOKE_RESULT, new byte[] {0, 0, 0, 0, 100, 0, 0, 0});
			}
		} else if ("SEARCH".equals(strOp)) {
			List<Data.Device> list = new ArrayList<Data.Device>();
			synchronized (m_data) {
				for (Data.Device device : m_data.m_mapDevice.values()) {
					if (device.m_strAccount.length() == 0 && device.m_s32State != 0) {
						list.add(device);
					}
				}
			}
			for (Data.Device device : list) {
				Map<String, String> map = new LinkedHashMap<String, String>();
				map.put("Did", Xml.leaf(Xml.str(device.m_strId)));
				map.put("Ip", Xml.leaf("IPA," + HOST.length() + "|" + HOST));
				conn.send("XML " + device.m_strId + " FOUND", Xml.reply("Client", "Search", map, Pat.ERR_OK, null));
			}
		} else if ("PLAY".equals(strOp) || "TALK".equals(strOp)) {
			Data.Device device = m_data.findDevice(strArg);
			if (device == null || device.m_s32State == 0) {
				conn.send("ERR offline", null);
			} else if ("PLAY".equals(strOp)) {
				// the main stream in the device's video size, the sub stream in half of it
				boolean bIsMain = arrayWord.length > 3 && "1".equals(arrayWord[3]);
				int s32Div = bIsMain ? 1 : 2;
				log("video of " + device.m_strId + " channel " + strRef + (bIsMain ? " main" : " sub") + " stream playing");
				setVideo(device, strRef, "Stream", bIsMain ? "main" : "sub");
				stream(conn, "VIDEO " + (device.m_s32VideoWidth / s32Div & ~1) + " " + (device.m_s32VideoHeight / s32Div & ~1), 0);
			} else {
				log("talk-back to " + device.m_strId + " open");
				conn.send("AUDIO 1", null);
			}
		} else if ("REPLAY".equals(strOp)) {
			Data.Device device = m_data.findDevice(strArg);
			Xml.Request request = Xml.parse(body);
			int s32Sec = request.s32("Hour", 0) * 3600 + request.s32("Min", 0) * 60 + request.s32("Sec", 0);
			int[] arrayPlay = null;
			if (device != null) {
				for (int[] arrayRecord : m_data.records(device, request.s32("Channel", 0), Pat.date(request))) {
					if (arrayRecord[1] <= s32Sec && s32Sec < arrayRecord[2]) {
						arrayPlay = arrayRecord;
					}
				}
			}
			if (arrayPlay == null) {
				log("no recording of " + strArg + " channel " + request.s32("Channel", 0) + " at second " + s32Sec);
				conn.send("ERR norecord", null);
			} else {
				log("recording of " + device.m_strId + " channel " + arrayPlay[0] + " playing from second " + s32Sec);
				setVideo(device, String.valueOf(arrayPlay[0]), "Replay", String.valueOf(s32Sec));
				stream(conn, "VIDEO " + device.m_s32VideoWidth + " " + device.m_s32VideoHeight,
						System.currentTimeMillis() + (arrayPlay[2] - s32Sec) * 1000L);
			}
		} else if ("STOP".equals(strOp)) {
			conn.m_s64Stream.incrementAndGet();
			log("stream of " + strArg + " stopped");
			conn.send("AUDIO 0", null);
		} else if ("ASK".equals(strOp)) {
			String strAnswer = Devices.answer(strArg, new String(body, "UTF-8"));
			if (strAnswer == null) {
				conn.send("NONE", null);
			} else {
				conn.send("ANSWER", strAnswer.getBytes(Xml.UTF8));
			}
		} else if ("PUSH".equals(strOp)) {
			String strEvent = arrayWord.length > 2 ? arrayWord[2] : DEFAULT_EVENT;
			int s32Zone = arrayWord.length > 3 ? Integer.parseInt(arrayWord[3]) : 0;
			conn.send(pushAlarm(strArg, strEvent, s32Zone) < 0 ? "ERR nodevice" : "OK", null);
		} else if ("PUSHJSON".equals(strOp)) {
			conn.send(pushJson(strArg, new String(body, "UTF-8").trim()) < 0 ? "ERR noaccount" : "OK", null);
		} else {
			log("unknown request " + strOp);
		}
	}

	/** What a device's channel last played (Stream main|sub, Replay second of day) or was turned by (Ptz command). */
	public String getVideo(String strDevId, int s32Ch, String strLabel) {
		synchronized (m_data) {
			Data.Device device = m_data.findDevice(strDevId);
			Map<String, String> map = device == null ? null : device.m_mapSetting.get("Video/" + s32Ch);
			return map == null ? null : map.get(strLabel);
		}
	}

	private void setVideo(Data.Device device, String strCh, String strLabel, String strValue) {
		synchronized (m_data) {
			Data.setting(device, "Video/" + strCh).put(strLabel, strValue);
		}
	}

	/** Sends a frame header every FRAME_MS on the connection until the next STOP or stream (or s64EndMs, if not 0). */
	private void stream(final Conn conn, final String strFrame, final long s64EndMs) {
		final long s64Stream = conn.m_s64Stream.incrementAndGet();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!m_bIsClosed && conn.m_s64Stream.get() == s64Stream && !conn.m_socket.isClosed()
						&& (s64EndMs == 0 || System.currentTimeMillis() < s64EndMs)) {
					conn.send(strFrame, null);
					try {
						Thread.sleep(FRAME_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "standin-server-stream");
		thread.setDaemon(true);
		thread.start();
	}

	/** Pushes the arm changes a device reported as its alarms are. */
	private void pushReports(String strDevId, List<DeviceCommands.Report> listReport) {
		for (DeviceCommands.Report report : listReport) {
			pushAlarm(strDevId, report.m_strEvent, 0, report.m_s32Area);
		}
	}

	/**
	 * A device command through the server (Root/DevId): only to a device of the logged-in account.
	 * The arm changes the device reports are pushed as its alarms are; a switched sub-device's
	 * switches after a Home/CtrlDev and a HiFi host's status after a Host/CtrlHiFi key are pushed
	 * to the account's clients as JSON Status.
	 */
	private byte[] deviceXml(Conn conn, Xml.Request request, List<byte[]> listMore) {
		byte[] reply;
		String strStatus = null;
		String strDevId;
		List<DeviceCommands.Report> listReport = new ArrayList<DeviceCommands.Report>();
		synchronized (m_data) {
			Data.Device device = m_data.findDevice(request.m_strDevId);
			if (conn.m_strAccount == null) {
				return Xml.reply(request, request.echo(), Pat.ERR_LOGIN);
			}
			if (device == null) {
				return Xml.reply(request, request.echo(), Pat.ERR_NOT_FOUND);
			}
			if (!m_data.devicesOf(conn.m_strAccount).contains(device)) {
				return Xml.reply(request, request.echo(), Pat.ERR_DENIED);
			}
			// SOS on the panel: the panel raises a panic alarm, recorded and pushed
			if ("Host".equals(request.m_strSecond) && "EmergencyAlarm".equals(request.m_strThird) && device.m_s32State != 0) {
				pushAlarm(device.m_strId, EMERGENCY_EVENT, 0);
			}
			strDevId = device.m_strId;
			reply = DeviceCommands.xml(device, request, listMore, listReport);
			// a switched sub-device reports its switches, a HiFi host its status after a key, to the
			// account's push clients (JSON Status)
			String strCmd = request.m_strSecond + "/" + request.m_strThird;
			if ("Home/CtrlDev".equals(strCmd)) {
				strStatus = DeviceCommands.switchStatus(device, request.s32("DevNo", -1));
			} else if ("Host/CtrlHiFi".equals(strCmd)) {
				strStatus = DeviceCommands.hiFiStatus(device);
			}
		}
		if (strStatus != null) {
			pushJson(conn.m_strAccount, strStatus);
		}
		pushReports(strDevId, listReport);
		return reply;
	}

	/**
	 * XML straight to a device (P2P or on its access point). Client/Login checks the password
	 * (P2pUserPwd, or the device's own password) and marks the device ONLINE for the client; on
	 * the access point, a SetWifiAp without a network name is refused (error 05) and nothing kept,
	 * and a Reset restarts the device into the network it was given: online (given none, it stays
	 * offline).
	 * Devices that are not there, or offline, do not answer.
	 */
	private void deviceDirect(Conn conn, String strRef, Xml.Request request) {
		byte[] reply;
		String strState = "";
		String strDevId;
		List<DeviceCommands.Report> listReport = new ArrayList<DeviceCommands.Report>();
		synchronized (m_data) {
			Data.Device device = m_data.findDevice(strRef);
			if (device == null || (device.m_s32State == 0 && !strRef.startsWith("@"))) {
				log("device " + strRef + " does not answer " + request.m_strThird);
				return;
			}
			strDevId = device.m_strId;
			if ("Client".equals(request.m_strSecond) && "Login".equals(request.m_strThird)) {
				String strPsw = Pat.first(request.value("UserPsw"), "");
				String strWant = strRef.equals(device.m_strP2pId) ? device.m_strP2pPsw : device.m_strPsw;
				boolean bIsOk = strWant.length() == 0 || strWant.equals(strPsw);
				strState = bIsOk ? " ONLINE" : " OFFLINE";
				reply = Xml.reply(request, request.echo(), bIsOk ? Pat.ERR_OK : Pat.ERR_LOGIN);
			} else if (strRef.startsWith("@") && "SetWifiAp".equals(request.m_strThird)
					&& "".equals(Pat.first(request.value("Ssid"), ""))) {
				// a network without a name it can't join: its access point refuses it and keeps nothing
				reply = Xml.reply(request, request.echo(), Pat.ERR_DENIED);
			} else {
				boolean bIsOffline = device.m_s32State == 0;
				device.m_s32State = 1;
				reply = DeviceCommands.xml(device, request, new ArrayList<byte[]>(), listReport);
				device.m_s32State = bIsOffline ? 0 : 1;
				if (strRef.startsWith("@") && "Reset".equals(request.m_strThird)
						&& !"".equals(Xml.valueOf(Xml.unescape(Pat.first(Data.setting(device, "Host/WifiAp").get("Ssid"), "|"))))) {
					device.m_s32State = 1;
					log("device " + device.m_strId + " restarted: online");
				}
			}
		}
		pushReports(strDevId, listReport);
		conn.send("XML " + strRef + strState, reply);
	}

	private static String join(String[] arrayWord) {
		StringBuilder sb = new StringBuilder();
		for (String strWord : arrayWord) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(strWord);
		}
		return sb.toString();
	}
}
