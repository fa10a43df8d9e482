/*
 * Stand-in cloud server (part of standin.server.CloudServer): the devices of the other stand-in
 * SDKs, which the server plays. standin.Loopback.ask(device, request) on the app side ends here.
 *
 * From devices-data.txt beside the server's data file (format below):
 *   device "esptouch"     the devices waiting for Wi-Fi credentials by EspTouch
 *       "config <ssid> <bssid> <password>"      -> "<bssid> <ip>" for each such device, ';' between
 *   device "soundwave"    the cameras listening for sound-wave Wi-Fi credentials
 *       "wifi <ssid> <password>"                -> the device ID of the one that heard them (what it
 *                                                  sends back by sound)
 *   Each names its cloud device (id=, in the server's data), which waits while it is offline: the one
 *   that hears the credentials keeps them as its Host/WifiAp (Ssid, Pwd) and comes online (with an
 *   empty Ssid, no network to join, it stays offline).
 *   device "ble"          the wristbands in Bluetooth range
 *       "scan"                                  -> "<address> <name>" for each, ';' between
 *   device <address>      one wristband
 *       "connect" -> its name, "steps", "heart rate", "battery" (percent), "blood pressure"
 *       ("<systolic> <diastolic>") -> what it measures
 * From the server's own data: a Goolink camera (DevType 0xe0......), named by its DevId or P2pId,
 * while online:
 *       "video <channel> <stream> <user> <password>" -> "1 <width> <height>" (its video size), or
 *       "2" for a wrong password (its p2ppsw when named by P2pId, else its psw; empty = any)
 *       "ptz <channel> <command> <speed>"        -> "ok"
 * Words of the requests are URL-encoded (UTF-8). null: no such device, or it doesn't answer.
 *
 * devices-data.txt: one record a line, key=value words as in the server's data file, '#' comments:
 *   esptouch  id=<cloud device> bssid= ip=
 *   soundwave id=<cloud device>
 *   wristband mac= name= steps= heartrate= bp="<systolic> <diastolic>" battery=
 */
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Devices {

	private static final String DATA_FILE = "devices-data.txt";
	private static final long DEV_TYPE_GLNK = 0xe0;

	private static volatile Data s_data;
	private static volatile List<Map<String, String>> s_listRecord = new ArrayList<Map<String, String>>();

	private Devices() {
	}

	/** Takes the server's data and reads devices-data.txt beside its data file (none if absent). */
	static void load(Data data, String strServerDataFile) throws IOException {
		List<Map<String, String>> listRecord = records(strServerDataFile, DATA_FILE);
		s_data = data;
		s_listRecord = listRecord;
	}

	/**
	 * The records of a data file beside the server's (none if it is absent): one a line, its first
	 * word under "" and its "key=value" words (Data.words) under their keys; '#' starts a comment.
	 */
	static List<Map<String, String>> records(String strServerDataFile, String strName) throws IOException {
		File file = new File(new File(strServerDataFile).getAbsoluteFile().getParentFile(), strName);
		List<Map<String, String>> listRecord = new ArrayList<Map<String, String>>();
		if (file.isFile()) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				String strLine;
				while ((strLine = reader.readLine()) != null) {
					strLine = strLine.trim();
					if (strLine.length() == 0 || strLine.startsWith("#")) {
						continue;
					}
					List<String> listWord = Data.words(strLine);
					Map<String, String> map = new LinkedHashMap<String, String>();
					map.put("", listWord.get(0));
					for (String strWord : listWord.subList(1, listWord.size())) {
						int s32Eq = strWord.indexOf('=');
						if (s32Eq > 0) {
							map.put(strWord.substring(0, s32Eq), strWord.substring(s32Eq + 1));
						}
					}
					listRecord.add(map);
				}
			} finally {
				reader.close();
			}
		}
		return listRecord;
	}

	/** The named device's answer to the request, or null when there is no such device. */
	public static String answer(String strDevice, String strRequest) {
		String[] arrayWord = strRequest.split(" ", -1);
		for (int i = 0; i < arrayWord.length; i++) {
			arrayWord[i] = decode(arrayWord[i]);
		}
		String strOp = arrayWord[0];
		StringBuilder sb = new StringBuilder();
		if ("esptouch".equals(strDevice)) {
			if ("config".equals(strOp) && arrayWord.length == 4) {
				for (Map<String, String> map : records("esptouch")) {
					if (join(map.get("id"), arrayWord[1], arrayWord[3])) {
						sb.append(sb.length() > 0 ? ";" : "").append(map.get("bssid")).append(' ').append(map.get("ip"));
					}
				}
			}
		} else if ("soundwave".equals(strDevice)) {
			if ("wifi".equals(strOp) && arrayWord.length == 3) {
				for (Map<String, String> map : records("soundwave")) {
					if (join(map.get("id"), arrayWord[1], arrayWord[2])) {
						return map.get("id");
					}
				}
			}
		} else if ("ble".equals(strDevice)) {
			if ("scan".equals(strOp)) {
				for (Map<String, String> map : records("wristband")) {
					sb.append(sb.length() > 0 ? ";" : "").append(map.get("mac")).append(' ').append(map.get("name"));
				}
			}
		} else {
			for (Map<String, String> map : records("wristband")) {
				if (strDevice.equalsIgnoreCase(map.get("mac"))) {
					return wristband(map, strRequest);
				}
			}
			return glnkCamera(strDevice, arrayWord);
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	/**
	 * The cloud device waiting for Wi-Fi credentials (offline) takes them: it keeps them as its
	 * Host/WifiAp and comes online. False when there is no such device, it is not waiting or the
	 * network has no name (it can't join one: it stays offline).
	 */
	private static boolean join(String strDevId, String strSsid, String strPassword) {
		Data data = s_data;
		if (data == null) {
			return false;
		}
		synchronized (data) {
			Data.Device device = data.findDevice(strDevId);
			if (device == null || device.m_s32State != 0 || strSsid.length() == 0) {
				return false;
			}
			Map<String, String> mapWifi = Data.setting(device, "Host/WifiAp");
			mapWifi.put("Ssid", Xml.leaf(Xml.str(strSsid)));
			mapWifi.put("Pwd", Xml.leaf("PWD," + strPassword.getBytes(Xml.UTF8).length + "|" + strPassword));
			device.m_s32State = 1;
			return true;
		}
	}

	private static String wristband(Map<String, String> map, String strRequest) {
		if ("connect".equals(strRequest)) {
			return map.get("name");
		} else if ("steps".equals(strRequest)) {
			return map.get("steps");
		} else if ("heart rate".equals(strRequest)) {
			return map.get("heartrate");
		} else if ("blood pressure".equals(strRequest)) {
			return map.get("bp");
		} else if ("battery".equals(strRequest)) {
			return map.get("battery");
		}
		return null;
	}

	private static String glnkCamera(String strRef, String[] arrayWord) {
		Data data = s_data;
		if (data == null) {
			return null;
		}
		synchronized (data) {
			Data.Device device = data.findDevice(strRef);
			if (device == null || device.m_s32State == 0 || (device.m_s64Type >> 24) != DEV_TYPE_GLNK) {
				return null;
			}
			if ("video".equals(arrayWord[0]) && arrayWord.length == 5) {
				String strWant = strRef.equals(device.m_strP2pId) ? device.m_strP2pPsw : device.m_strPsw;
				if (strWant.length() > 0 && !strWant.equals(arrayWord[4])) {
					return "2";
				}
				return "1 " + device.m_s32VideoWidth + " " + device.m_s32VideoHeight;
			} else if ("ptz".equals(arrayWord[0]) && arrayWord.length == 4) {
				return "ok";
			}
			return null;
		}
	}

	private static List<Map<String, String>> records(String strKind) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> map : s_listRecord) {
			if (strKind.equals(map.get(""))) {
				list.add(map);
			}
		}
		return list;
	}

	private static String decode(String strWord) {
		try {
			return URLDecoder.decode(strWord, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return strWord;
		} catch (IllegalArgumentException e) {
			return strWord;
		}
	}
}
