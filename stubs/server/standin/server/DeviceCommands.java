/*
 * Stand-in cloud server (part of standin.server.CloudServer): the devices behind the server. A
 * device answers its commands (XML Root/<Second>/<Cmd> with DevId, device JSON, binary structs)
 * with the request's own labels, each value the one last set for that device by the matching Set
 * command (GetX returns what SetX or EditX stored; other commands store what they carry), or, when
 * never set, the request's own typed default. Lists (Total/Offset/Ln) come from stored rows L0...
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DeviceCommands {

	static final String ERR_OK = "00";
	/** The device is offline. */
	static final String ERR_OFFLINE = "07";

	static final int CMD_DEVICE_LOGIN = 0x9A00;
	static final int CMD_DEVICE_JSON = 0xA10A;
	static final int CMD_DEVICE_BIN = 0xA10E;
	static final int CMD_PARA = 0x9101;
	static final int CMD_SET_RESULT = 0xA101;
	static final int CMD_DEV_INFO = 0x9800;
	static final int CMD_SMOKE_GROUP = 0x9030;
	static final int CMD_SMOKE_RESULT = 0x9031;

	/** Rows a list reply carries at most; the app asks again from the next Offset. */
	private static final int LIST_PAGE_SIZE = 20;

	private static final String[] JSON_META = {"Cmd", "Id", "User", "Def"};

	private DeviceCommands() {
	}

	/** The payload size of each binary struct (fields padded with zeros), as the app tells them apart. */
	static int structSize(String strName) {
		if ("NetworkPara".equals(strName)) {
			return 192;
		}
		if ("WifiNetworkPara".equals(strName)) {
			return 224;
		}
		if ("CameraPara".equals(strName)) {
			return 160;
		}
		if ("CameraVdaPara".equals(strName)) {
			return 512;
		}
		if ("DevInfo".equals(strName)) {
			return 256;
		}
		if ("SmokeDevGroup".equals(strName)) {
			return 644;
		}
		return -1;
	}

	/** The reply command of NMGet<name>. */
	static int structCommand(String strName) {
		if ("DevInfo".equals(strName)) {
			return CMD_DEV_INFO;
		}
		if ("SmokeDevGroup".equals(strName)) {
			return CMD_SMOKE_GROUP;
		}
		return CMD_PARA;
	}

	/** NMGet*: what NMSet* stored for the device, zeros if never set. */
	static byte[] getStruct(Data.Device device, String strName) {
		byte[] data = new byte[structSize(strName)];
		byte[] stored = device.m_mapBin.get(strName);
		if (stored != null) {
			System.arraycopy(stored, 0, data, 0, Math.min(stored.length, data.length));
		}
		return data;
	}

	static void setStruct(Data.Device device, String strName, byte[] data) {
		device.m_mapBin.put(strName, data.clone());
	}

	/** The stored values of one command topic: "Second/Topic". */
	static String topicKey(Xml.Request request) {
		return request.m_strSecond + "/" + topic(request.m_strThird);
	}

	private static String topic(String strCmd) {
		for (String strVerb : new String[] {"Get", "Set", "Edit"}) {
			if (strCmd.startsWith(strVerb) && strCmd.length() > strVerb.length()) {
				return strCmd.substring(strVerb.length());
			}
		}
		return strCmd;
	}

	private static boolean isPaging(String strLabel) {
		return "Total".equals(strLabel) || "Offset".equals(strLabel) || "Ln".equals(strLabel);
	}

	private static boolean isRow(String strLabel) {
		if (strLabel.length() < 2 || strLabel.charAt(0) != 'L') {
			return false;
		}
		for (int i = 1; i < strLabel.length(); i++) {
			if (!Character.isDigit(strLabel.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** Answers a device XML command; the caller holds the data lock. */
	static byte[] xml(Data.Device device, Xml.Request request) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (device.m_s32State == 0) {
			return Xml.reply(request, request.echo(), ERR_OFFLINE);
		}
		String strKey = topicKey(request);
		boolean bIsGet = request.m_strThird.startsWith("Get");
		Map<String, String> mapStored = device.m_mapSetting.get(strKey);
		if (!bIsGet) {
			mapStored = Data.setting(device, strKey);
			for (Map.Entry<String, String> entry : request.m_mapField.entrySet()) {
				String strLabel = entry.getKey();
				if (entry.getValue().length() > 0 && !"Err".equals(strLabel) && !isPaging(strLabel)) {
					mapStored.put(strLabel, entry.getValue());
				}
			}
			changeDevice(device, mapStored);
		}
		boolean bIsList = request.m_mapField.containsKey("Total") || request.m_mapField.containsKey("Ln");
		for (Map.Entry<String, String> entry : request.m_mapField.entrySet()) {
			String strLabel = entry.getKey();
			if ("Err".equals(strLabel) || (bIsList && (isPaging(strLabel) || isRow(strLabel)))) {
				continue;
			}
			String strStored = mapStored == null ? null : mapStored.get(strLabel);
			if (strStored == null) {
				String strInner = entry.getValue();
				strStored = strInner.startsWith("<") ? strInner
						: Xml.escape(Xml.typedDefault(strInner.length() == 0 ? null : Xml.unescape(strInner)));
			}
			map.put(strLabel, strStored);
		}
		// what the matching Set stored beyond the request's own labels
		if (bIsGet && mapStored != null) {
			for (Map.Entry<String, String> entry : mapStored.entrySet()) {
				if (!map.containsKey(entry.getKey()) && !request.m_mapField.containsKey(entry.getKey())
						&& !isRow(entry.getKey())) {
					map.put(entry.getKey(), entry.getValue());
				}
			}
		}
		if (bIsList) {
			List<String> listRow = new ArrayList<String>();
			if (mapStored != null) {
				for (int i = 0; mapStored.containsKey("L" + i); i++) {
					listRow.add(mapStored.get("L" + i));
				}
			}
			int s32Offset = Math.max(0, request.s32("Offset", 0));
			int s32Count = Math.max(0, Math.min(LIST_PAGE_SIZE, listRow.size() - s32Offset));
			map.put("Total", Xml.leaf(Xml.s32(listRow.size())));
			map.put("Offset", Xml.leaf(Xml.s32(s32Offset)));
			map.put("Ln", Xml.leaf(Xml.s32(s32Count)));
			for (int i = 0; i < s32Count; i++) {
				map.put("L" + i, listRow.get(s32Offset + i));
			}
		}
		return Xml.reply(request, map, ERR_OK);
	}

	/**
	 * A stored arm state (DevStatus "TYP,...|n": 0 arm, 1 disarm, 2 stay, 3 clear) is the device's
	 * AlarmState in the device list (3 arm, 1 disarm, 2 stay); clear leaves it alone.
	 */
	private static void changeDevice(Data.Device device, Map<String, String> mapStored) {
		String strStatus = Xml.valueOf(mapStored.containsKey("DevStatus") ? Xml.unescape(mapStored.get("DevStatus")) : null);
		if (strStatus != null) {
			try {
				int s32Option = Integer.parseInt(strStatus.trim());
				if (s32Option >= 0 && s32Option <= 2) {
					device.m_s32AlarmState = new int[] {3, 1, 2}[s32Option];
				}
			} catch (NumberFormatException e) {
				// not a number: the list keeps its state
			}
		}
	}

	/**
	 * Answers a device JSON request {"Cmd":n, "Id", "User", "Def", fields}: with its own keys and
	 * "Ack":0. A Def "..._GET_..." adds what the matching "..._SET_..." stored; any other stores its
	 * fields. Defs ending _LIST/_ADD/_DEL/_EDIT keep a collection: LIST answers it as "L", ADD adds
	 * the fields as an item (an "A" of 0 gets the next number), DEL and EDIT find the item by its
	 * "I" (or else "A").
	 */
	@SuppressWarnings("unchecked")
	static String json(Data.Device device, String strJson) {
		Object parsed;
		try {
			parsed = Json.parse(strJson.trim());
		} catch (RuntimeException e) {
			return null;
		}
		if (!(parsed instanceof Map)) {
			return null;
		}
		Map<String, Object> mapRequest = (Map<String, Object>) parsed;
		Map<String, Object> mapReply = new LinkedHashMap<String, Object>(mapRequest);
		Map<String, Object> mapItem = new LinkedHashMap<String, Object>(mapRequest);
		for (String strMeta : JSON_META) {
			mapItem.remove(strMeta);
		}
		mapReply.put("Ack", Long.valueOf(0));
		if (device.m_s32State == 0) {
			mapReply.put("Ack", Long.valueOf(7));
			return Json.write(mapReply);
		}
		Object def = mapRequest.get("Def");
		String strDef = def instanceof String ? (String) def : "";
		// the Android host's arm (Cmd 112), stay (113) and disarm (114): AlarmState 3, 2, 1
		Object cmd = mapRequest.get("Cmd");
		if ((device.m_s64Type >> 24) == 0x1a && cmd instanceof Number && ((Number) cmd).intValue() >= 112
				&& ((Number) cmd).intValue() <= 114) {
			device.m_s32AlarmState = 115 - ((Number) cmd).intValue();
		}
		for (String strSuffix : new String[] {"_LIST", "_ADD", "_DEL", "_EDIT"}) {
			if (strDef.endsWith(strSuffix)) {
				collection(device, strDef.substring(0, strDef.length() - strSuffix.length()), strSuffix, mapItem,
						mapReply);
				return Json.write(mapReply);
			}
		}
		String strKey = strDef.length() > 0 ? strDef.replace("_GET_", "_").replace("_SET_", "_")
				: "Cmd" + mapRequest.get("Cmd");
		Map<String, Object> mapStored = device.m_mapJson.get(strKey);
		if (strDef.contains("_GET_")) {
			if (mapStored != null) {
				for (Map.Entry<String, Object> entry : mapStored.entrySet()) {
					if (!mapReply.containsKey(entry.getKey())) {
						mapReply.put(entry.getKey(), entry.getValue());
					}
				}
			}
		} else {
			if (mapStored == null) {
				mapStored = new LinkedHashMap<String, Object>();
				device.m_mapJson.put(strKey, mapStored);
			}
			mapStored.putAll(mapItem);
		}
		return Json.write(mapReply);
	}

	private static void collection(Data.Device device, String strName, String strSuffix, Map<String, Object> mapItem,
			Map<String, Object> mapReply) {
		List<Map<String, Object>> list = device.m_mapJsonList.get(strName);
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
			device.m_mapJsonList.put(strName, list);
		}
		if ("_LIST".equals(strSuffix)) {
			mapReply.put("L", new ArrayList<Object>(list));
			return;
		}
		String strKey = mapItem.containsKey("I") ? "I" : "A";
		Object key = mapItem.get(strKey);
		if ("_ADD".equals(strSuffix) && "A".equals(strKey) && key instanceof Number && ((Number) key).longValue() == 0) {
			long s64Max = 0;
			for (Map<String, Object> item : list) {
				Object value = item.get("A");
				if (value instanceof Number) {
					s64Max = Math.max(s64Max, ((Number) value).longValue());
				}
			}
			key = Long.valueOf(s64Max + 1);
			mapItem.put("A", key);
		}
		int s32Index = -1;
		for (int i = 0; i < list.size(); i++) {
			if (String.valueOf(list.get(i).get(strKey)).equals(String.valueOf(key))) {
				s32Index = i;
				break;
			}
		}
		if ("_ADD".equals(strSuffix)) {
			if (s32Index >= 0) {
				mapReply.put("Ack", Long.valueOf(4));
			} else {
				list.add(mapItem);
				mapReply.putAll(mapItem);
			}
		} else if (s32Index < 0) {
			mapReply.put("Ack", Long.valueOf(3));
		} else if ("_DEL".equals(strSuffix)) {
			list.remove(s32Index);
		} else {
			list.get(s32Index).putAll(mapItem);
		}
	}
}
