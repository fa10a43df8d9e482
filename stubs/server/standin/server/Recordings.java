/*
 * Stand-in cloud server (part of standin.server.CloudServer): the recordings it keeps.
 *
 * A device's voice recordings (NMReqDeviceBin, command 0xA10E; a packet is the 16-byte prefix
 * "000000000000a10e", the little-endian VoiceInfo fileSize s64 | offset s64 | num s32 | type s32 |
 * pkgCnt s32 | temp s32 | size s32, then up to 4096 bytes of sound) are the device's binary struct
 * "Record<num>" (the data file seeds them with "bin <DevId> Record<num> <hex>"). A start packet
 * (type 0) with a file size begins an upload, data packets (type 1) fill it at their offset and
 * the end packet (type 2) keeps it and is answered with itself. A start packet without a file size
 * asks for recording <num>: answered with a start packet, data packets and an end packet.
 *
 * Pat/OneKeyAlarm of an account (no DevId) is an alarm of the account itself, shown in its alarm
 * list; its reply names the video server (Ip/Port, a port of its own here) and the AlarmNumber
 * that the app's upload (view.UpLoadVideoFile: a 200-byte description, then the file) names. The
 * video is kept with that alarm, which then has IsAlarmVideo 1.
 */
package standin.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Recordings {

	private static final int PREFIX_LEN = 16;
	private static final int HEAD_LEN = PREFIX_LEN + 36;
	private static final int DATA_MAX = 4096;
	private static final int VIDEO_HEAD_LEN = 200;

	private final CloudServer m_server;
	private final Data m_data;
	/** Uploads under way: "<DevId>/<num>" -> the recording so far. */
	private final Map<String, byte[]> m_mapUpload = new LinkedHashMap<String, byte[]>();
	/** Alarm videos uploaded: AlarmId -> the file. */
	final Map<String, byte[]> m_mapAlarmVideo = new LinkedHashMap<String, byte[]>();
	private ServerSocket m_videoSocket;

	Recordings(CloudServer server, Data data) {
		m_server = server;
		m_data = data;
	}

	/** The replies to one 0xA10E packet sent to the device; the caller holds the data lock. */
	List<byte[]> deviceBin(Data.Device device, byte[] packet) {
		List<byte[]> listReply = new ArrayList<byte[]>();
		if (packet.length < HEAD_LEN) {
			return listReply;
		}
		ByteBuffer in = ByteBuffer.wrap(packet, PREFIX_LEN, HEAD_LEN - PREFIX_LEN).order(ByteOrder.LITTLE_ENDIAN);
		long s64FileSize = in.getLong();
		long s64Offset = in.getLong();
		int s32Num = in.getInt();
		int s32Type = in.getInt();
		in.getInt();
		in.getInt();
		int s32Size = in.getInt();
		String strKey = device.m_strId + "/" + s32Num;
		if (s32Type == 0 && s64FileSize > 0) {
			m_mapUpload.put(strKey, new byte[(int) s64FileSize]);
		} else if (s32Type == 1) {
			byte[] upload = m_mapUpload.get(strKey);
			int s32Len = Math.min(s32Size, packet.length - HEAD_LEN);
			if (upload != null && s64Offset >= 0 && s64Offset + s32Len <= upload.length) {
				System.arraycopy(packet, HEAD_LEN, upload, (int) s64Offset, s32Len);
			}
		} else if (s32Type == 2) {
			byte[] upload = m_mapUpload.remove(strKey);
			device.m_mapBin.put("Record" + s32Num, upload == null ? new byte[0] : upload);
			m_server.log("recording " + s32Num + " of " + device.m_strId + " kept: "
					+ (upload == null ? 0 : upload.length) + " bytes");
			listReply.add(Arrays.copyOf(packet, HEAD_LEN));
		} else if (s32Type == 0) {
			byte[] record = device.m_mapBin.get("Record" + s32Num);
			if (record == null) {
				record = new byte[0];
			}
			listReply.add(packet(record.length, 0, s32Num, 0, 0, record, 0, 0));
			int s32Count = 0;
			for (int s32Off = 0; s32Off < record.length; s32Off += DATA_MAX) {
				int s32Len = Math.min(DATA_MAX, record.length - s32Off);
				listReply.add(packet(record.length, s32Off, s32Num, 1, s32Count++, record, s32Off, s32Len));
			}
			listReply.add(packet(record.length, record.length, s32Num, 2, s32Count, record, 0, 0));
		}
		return listReply;
	}

	private static byte[] packet(long s64FileSize, long s64Offset, int s32Num, int s32Type, int s32PkgCnt,
			byte[] data, int s32DataOff, int s32Len) {
		byte[] packet = new byte[HEAD_LEN + s32Len];
		System.arraycopy("000000000000a10e".getBytes(Xml.UTF8), 0, packet, 0, PREFIX_LEN);
		ByteBuffer out = ByteBuffer.wrap(packet, PREFIX_LEN, HEAD_LEN - PREFIX_LEN).order(ByteOrder.LITTLE_ENDIAN);
		out.putLong(s64FileSize).putLong(s64Offset).putInt(s32Num).putInt(s32Type).putInt(s32PkgCnt).putInt(0).putInt(s32Len);
		System.arraycopy(data, s32DataOff, packet, HEAD_LEN, s32Len);
		return packet;
	}

	/** Pat/OneKeyAlarm of the account: the alarm, and where its video goes; the caller holds the data lock. */
	String oneKeyAlarm(Data.Account account, Xml.Request request, Map<String, String> map) {
		Data.Device caller = new Data.Device();
		caller.m_strId = account.m_strName;
		caller.m_strName = account.m_strAlias;
		Map<String, String> mapAlarm = m_server.recordAlarm(caller,
				Pat.first(request.value("AlarmEvent"), request.value("Event"), ""), 0, Pat.now());
		map.put("Ip", Xml.leaf(Xml.str(m_server.getHost())));
		map.put("Port", Xml.leaf(Xml.s32(videoPort())));
		map.put("DbIp", Xml.leaf(Xml.str(m_server.getHost())));
		map.put("DbPort", Xml.leaf(Xml.s32(m_server.getPort())));
		map.put("AlarmNumber", Xml.leaf(mapAlarm.get("AlarmId")));
		return Pat.ERR_OK;
	}

	/** The port that takes alarm videos, opened on first use; 0 if it can't be. */
	private synchronized int videoPort() {
		if (m_videoSocket == null) {
			try {
				m_videoSocket = new ServerSocket(0, 50, InetAddress.getByName(m_server.getHost()));
			} catch (IOException e) {
				m_server.log("no port for alarm videos: " + e);
				return 0;
			}
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (!m_videoSocket.isClosed()) {
						try (Socket socket = m_videoSocket.accept()) {
							takeVideo(new DataInputStream(socket.getInputStream()));
						} catch (IOException e) {
							// closed, or the upload broke off
						}
					}
				}
			}, "standin-server-video");
			thread.setDaemon(true);
			thread.start();
		}
		return m_videoSocket.getLocalPort();
	}

	private void takeVideo(DataInputStream in) throws IOException {
		byte[] head = new byte[VIDEO_HEAD_LEN];
		in.readFully(head);
		String strAlarmNumber = new String(head, 32, 32, "ISO-8859-1").trim();
		int s32Size = ByteBuffer.wrap(head, VIDEO_HEAD_LEN - 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		byte[] video = new byte[Math.max(0, s32Size)];
		in.readFully(video);
		synchronized (m_data) {
			for (Map<String, String> mapAlarm : m_data.m_listAlarm) {
				if (strAlarmNumber.equals(Xml.valueOf(mapAlarm.get("AlarmId")))) {
					mapAlarm.put("IsAlarmVideo", Xml.s32(1));
					m_mapAlarmVideo.put(strAlarmNumber, video);
				}
			}
		}
		m_server.log("alarm video of " + video.length + " bytes for alarm " + strAlarmNumber + " kept");
	}

	synchronized void close() {
		try {
			if (m_videoSocket != null) {
				m_videoSocket.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
	}
}
