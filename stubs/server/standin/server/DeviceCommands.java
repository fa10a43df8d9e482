/*
 * Stand-in cloud server (part of standin.server.CloudServer): the devices behind the server. A
 * device answers its commands (XML Root/<Second>/<Cmd> with DevId, device JSON, binary structs)
 * with the request's own labels, each value the one last set for that device by the matching Set
 * command (GetX returns what SetX or EditX stored; other commands store what they carry; a Set
 * changes the value only, the field keeps the type, range and names it has), or, when never set,
 * the request's own typed default. Lists (Total/Offset/Ln) come from stored rows L0... that the
 * data file seeds and requests change: a command naming a row (Pos, DevNo, Num) changes it,
 * a list naming an AreaNo answers that area's rows, a remote list (Host/GetRemote) of a panel
 * that keeps its remotes as Host/RemoteEx rows answers their Codes (its SetRemote changes a row's
 * Code), Add<x>/Del<x> add to and remove from <x>List; some commands act as the device does (see
 * special(): pairing search, learning, HiFi keys, factory reset, firmware check, arm reports, the
 * panel's log).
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

	/** The event an arm change reports, by the state the app sends: 0 arm, 1 disarm, 2 stay. */
	private static final String[] ARM_EVENT = {"3401", "1401", "3441"};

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
		for (String strVerb : new String[] {"Get", "Set", "Edit", "Add", "Del"}) {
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

	/**
	 * An arm change the device reports to the cloud as it reports an alarm (CloudServer.pushAlarm):
	 * its event (3401 arm, 3441 stay, 1401 disarm) and the area it names.
	 */
	static final class Report {
		final String m_strEvent;
		final int m_s32Area;

		Report(String strEvent, int s32Area) {
			m_strEvent = strEvent;
			m_s32Area = s32Area;
		}
	}

	/**
	 * Answers a device XML command; the caller holds the data lock. listMore gets the messages the
	 * device sends after its answer (Home/NewDev for each sub-device found by Home/DevSearch),
	 * listReport the arm changes it reports (a panel, a MAX panel's area, a recorder's area armed,
	 * stayed or disarmed).
	 */
	static byte[] xml(Data.Device device, Xml.Request request, List<byte[]> listMore, List<Report> listReport) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (device.m_s32State == 0) {
			return Xml.reply(request, request.echo(), ERR_OFFLINE);
		}
		String strKey = topicKey(request);
		boolean bIsList = request.m_mapField.containsKey("Total") || request.m_mapField.containsKey("Ln")
				|| (request.m_strThird.startsWith("Get") && request.m_mapField.containsKey("Offset"));
		boolean bIsGet = request.m_strThird.startsWith("Get") || bIsList;
		String strSub = request.typed("DevNo") != null ? request.value("DevNo") : typeName(request.typed("Type"));
		if (bIsList && strSub != null && device.m_mapSetting.containsKey(strKey + "/" + strSub)) {
			// a list of its own for a sub-device or a kind: "<topic>/<DevNo>" (Home/GetDevActList),
			// "<topic>/<Type name>" (Client/GetLog Type ALARM)
			strKey = strKey + "/" + strSub;
		}
		if ("Nvr".equals(request.m_strSecond) && request.typed("Ch") != null) {
			// a Gaosi S2 keeps each channel's values apart (Nvr/ChIpcConfig/<Ch>: the camera bound to it)
			strKey = strKey + "/" + request.value("Ch");
		}
		boolean bIsRemoteEx = "Host/Remote".equals(strKey) && isRemoteEx(device);
		if (bIsRemoteEx) {
			// a panel that keeps its remotes as Host/RemoteEx rows (the MAX panel) lists them by their
			// Code and changes a row's Code by its Pos (SetRemote)
			strKey = "Host/RemoteEx";
		}
		String strTopic = strKey + "/";
		if (!bIsList && (request.typed("Index") != null || request.typed("AlarmIndex") != null)
				&& device.m_mapSetting.keySet().stream().anyMatch(strStored -> strStored.startsWith(strTopic))) {
			// a device keeps each keypad's, phone's or alarm's values apart where the data seeds them
			// so (Home/OptArea/<Type>/<Index>, Client/AlarmReportMode/<AlarmIndex>); an index without
			// values of its own starts with those the data seeds first for its kind, its index its own
			String strKind = strTopic + (request.typed("Type") != null ? request.value("Type") + "/" : "");
			strKey = strKind + (request.typed("Index") != null ? request.value("Index") : request.value("AlarmIndex"));
			String strSeed = device.m_mapFactory.keySet().stream().filter(strStored -> strStored.startsWith(strKind))
					.findFirst().orElse(null);
			if (strSeed != null && !device.m_mapSetting.containsKey(strKey)) {
				Map<String, String> mapIndex = Data.setting(device, strKey);
				mapIndex.putAll(device.m_mapFactory.get(strSeed));
				for (String strLabel : new String[] {"Index", "AlarmIndex"}) {
					if (request.typed(strLabel) != null) {
						putValue(mapIndex, strLabel, request.m_mapField.get(strLabel));
					}
				}
			}
		}
		if (bIsList) {
			Data.setting(device, strKey);
		}
		byte[] special = special(device, request, strKey, listMore, listReport);
		if (special != null) {
			return special;
		}
		Map<String, String> mapRow = rowCommand(device, request, strKey, bIsGet && !bIsList);
		if (mapRow != null) {
			return Xml.reply(request, mapRow, ERR_OK);
		}
		Map<String, String> mapStored = device.m_mapSetting.get(strKey);
		if (!bIsGet) {
			mapStored = Data.setting(device, strKey);
			for (Map.Entry<String, String> entry : request.m_mapField.entrySet()) {
				String strLabel = entry.getKey();
				if (entry.getValue().length() > 0 && !"Err".equals(strLabel) && !isPaging(strLabel)) {
					putValue(mapStored, strLabel, entry.getValue());
				}
			}
			changeDevice(device, mapStored);
		}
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
		// what the matching Set stored beyond the request's own labels; all of it for a Get naming none
		if (bIsGet && mapStored != null) {
			for (Map.Entry<String, String> entry : mapStored.entrySet()) {
				if (!map.containsKey(entry.getKey()) && !request.m_mapField.containsKey(entry.getKey())
						&& !isRow(entry.getKey())) {
					map.put(entry.getKey(), entry.getValue());
				}
			}
		}
		if (bIsList) {
			List<String> listRow = rows(mapStored);
			if (bIsRemoteEx) {
				listRow.replaceAll(strRow -> fields(strRow).get("Code"));
			}
			String strArea = request.value("AreaNo");
			if (strArea != null) {
				// a list naming an area (Home/DevList AreaNo) answers that area's rows
				listRow.removeIf(strRow -> !strArea.equals(Xml.valueOf(rowValue(strRow, "AreaNo"))));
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

	/** Whether the device keeps its remotes as Host/RemoteEx rows only (the MAX panel). */
	private static boolean isRemoteEx(Data.Device device) {
		return !device.m_mapSetting.containsKey("Host/Remote") && device.m_mapSetting.containsKey("Host/RemoteEx");
	}

	private static List<String> rows(Map<String, String> mapStored) {
		List<String> listRow = new ArrayList<String>();
		for (int i = 0; mapStored != null && mapStored.containsKey("L" + i); i++) {
			listRow.add(mapStored.get("L" + i));
		}
		return listRow;
	}

	private static void putRows(Map<String, String> mapStored, List<String> listRow) {
		for (int i = 0; mapStored.containsKey("L" + i); i++) {
			mapStored.remove("L" + i);
		}
		for (int i = 0; i < listRow.size(); i++) {
			mapStored.put("L" + i, listRow.get(i));
		}
	}

	/** The fields of a row with fields (label -> content as XML), null for a row that is one value. */
	static Map<String, String> fields(String strRow) {
		if (!strRow.startsWith("<")) {
			return null;
		}
		Map<String, String> map = new LinkedHashMap<String, String>();
		int s32At = 0;
		while (s32At < strRow.length() && strRow.charAt(s32At) == '<') {
			int s32End = strRow.indexOf('>', s32At);
			String strLabel = strRow.substring(s32At + 1, s32End);
			String strClose = "</" + strLabel + ">";
			// nested rows (S0...) hold their own tags: find the close tag of this level
			int s32Depth = 1;
			int s32Scan = s32End + 1;
			int s32Close = -1;
			while (s32Depth > 0) {
				int s32Open = strRow.indexOf("<" + strLabel + ">", s32Scan);
				s32Close = strRow.indexOf(strClose, s32Scan);
				if (s32Open >= 0 && s32Open < s32Close) {
					s32Depth++;
					s32Scan = s32Open + strLabel.length() + 2;
				} else {
					s32Depth--;
					s32Scan = s32Close + strClose.length();
				}
			}
			map.put(strLabel, strRow.substring(s32End + 1, s32Close));
			s32At = s32Close + strClose.length();
		}
		return map;
	}

	static String row(Map<String, String> mapFields) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : mapFields.entrySet()) {
			sb.append('<').append(entry.getKey()).append('>').append(entry.getValue()).append("</")
					.append(entry.getKey()).append('>');
		}
		return sb.toString();
	}

	/** The typed value a row field holds, e.g. "S32,0,0|3" (unescaped), null when absent. */
	static String rowValue(String strRow, String strLabel) {
		Map<String, String> map = fields(strRow);
		String strValue = map == null ? null : map.get(strLabel);
		return strValue == null ? null : Xml.unescape(strValue);
	}

	/**
	 * The key of the list a row command names: "<topic>List" (Home/AddDev -> Home/DevList), the
	 * topic, or for "<x>Dev" "<x>List" (Host/DelWlsDev -> Host/WlsList).
	 */
	private static String listKey(Data.Device device, String strKey) {
		if (device.m_mapSetting.containsKey(strKey + "List")) {
			return strKey + "List";
		}
		if (strKey.endsWith("Dev") && device.m_mapSetting.containsKey(strKey.substring(0, strKey.length() - 3) + "List")) {
			return strKey.substring(0, strKey.length() - 3) + "List";
		}
		return device.m_mapSetting.containsKey(strKey) ? strKey : null;
	}

	/**
	 * A new row carries the fields the list's other rows carry, in their types: the value it was
	 * given, else its type's default (Home/AddDev: a CtlType of 0).
	 */
	private static Map<String, String> likeOthers(List<String> listRow, Map<String, String> mapNew) {
		Map<String, String> mapOther = listRow.isEmpty() ? null : fields(listRow.get(0));
		for (String strLabel : mapOther == null ? new ArrayList<String>() : mapOther.keySet()) {
			String strOther = mapOther.get(strLabel);
			if (mapNew.containsKey(strLabel)) {
				mapNew.put(strLabel, withType(strOther, mapNew.get(strLabel)));
			} else if (!strOther.startsWith("<") && strOther.indexOf('|') >= 0) {
				mapNew.put(strLabel, Xml.leaf(Xml.typedDefault(Xml.unescape(strOther.substring(0, strOther.indexOf('|') + 1)))));
			}
		}
		return mapNew;
	}

	/**
	 * A command on one row of a list: Add<Topic> adds a row (numbered <Topic>No after the highest,
	 * with the fields the other rows carry), Del<Topic> removes the row it names, any other command
	 * naming the row (by Pos, the rows' or else the row's index, else by <Topic>No, DevNo, Num,
	 * TimerIndex or Cid as the rows carry them, each compared as text) changes the values of the fields
	 * it carries, and a Get naming the row answers its fields (all of them when it names no other); a
	 * TimerIndex not held gets its row from a Set and an empty answer to a Get. Null when the command
	 * is not on a row.
	 */
	private static Map<String, String> rowCommand(Data.Device device, Xml.Request request, String strKey,
			boolean bIsGet) {
		String strListKey = listKey(device, strKey);
		if (strListKey == null) {
			return null;
		}
		Map<String, String> mapStored = device.m_mapSetting.get(strListKey);
		List<String> listRow = rows(mapStored);
		String strTopic = strKey.substring(strKey.indexOf('/') + 1);
		String strThird = request.m_strThird;
		Map<String, String> mapReply = request.echo();
		if (strThird.startsWith("Add") && !bIsGet) {
			Map<String, String> mapNew = new LinkedHashMap<String, String>();
			String strNo = strTopic + "No";
			int s32Max = 0;
			for (String strRow : listRow) {
				s32Max = Math.max(s32Max, s32(rowValue(strRow, strNo)));
			}
			if (s32(request.typed(strNo)) <= 0) {
				mapNew.put(strNo, Xml.leaf(Xml.s32(s32Max + 1)));
			}
			for (Map.Entry<String, String> entry : request.m_mapField.entrySet()) {
				if (!"Err".equals(entry.getKey()) && !isPaging(entry.getKey()) && entry.getValue().length() > 0) {
					mapNew.put(entry.getKey(), entry.getValue());
				}
			}
			// a paired sub-device brings what it reported when found (Home/NewDev: its DevType)
			for (String strFound : rows(device.m_mapSetting.get(strKey.substring(0, strKey.indexOf('/') + 1) + "New" + strTopic))) {
				Map<String, String> mapFound = fields(strFound);
				for (String strAddr : new String[] {"WlId", "ZgbAddr", "Mac", "WiredAddr"}) {
					String strValue = request.value(strAddr);
					if (strValue != null && strValue.length() > 0 && strValue.equals(Xml.valueOf(rowValue(strFound, strAddr)))) {
						for (Map.Entry<String, String> entry : mapFound.entrySet()) {
							if (!mapNew.containsKey(entry.getKey())) {
								mapNew.put(entry.getKey(), entry.getValue());
							}
						}
					}
				}
			}
			if ("Home/Area".equals(strKey) && !mapNew.containsKey("AlarmStatus")) {
				// a new area starts disarmed
				mapNew.put("AlarmStatus", Xml.leaf("S32,0,3|1"));
			}
			if ("Home/Dev".equals(strKey) && listRow.isEmpty()) {
				// the first sub-device carries the types a sub-device row carries, 0 where none is given
				mapNew.putIfAbsent("DevType", Xml.leaf("S32,0,255|0"));
				mapNew.putIfAbsent("CtlType", Xml.leaf("S32,0,255|0"));
			}
			listRow.add(row(likeOthers(listRow, mapNew)));
			putRows(mapStored, listRow);
			mapReply.putAll(mapNew);
			return mapReply;
		}
		int s32Index = -1;
		String strKeyLabel = null;
		// Pos names the row's place where the request has one (the row's Pos, else its index);
		// a value is compared as the text it is (an 11-digit Num is no s32)
		for (String strLabel : new String[] {"Pos", strTopic + "No", "DevNo", "Num", "TimerIndex", "Cid"}) {
			String strWant = request.value(strLabel);
			if (strWant != null && !listRow.isEmpty() && rowValue(listRow.get(0), strLabel) != null) {
				strKeyLabel = strLabel;
				for (int i = 0; i < listRow.size(); i++) {
					if (strWant.equals(Xml.valueOf(rowValue(listRow.get(i), strLabel)))) {
						s32Index = i;
					}
				}
				break;
			} else if (strWant != null && "Pos".equals(strLabel)) {
				strKeyLabel = "Pos";
				s32Index = s32(request.typed("Pos"));
				break;
			}
		}
		if (strKeyLabel == null) {
			return null;
		}
		if (s32Index < 0 && "TimerIndex".equals(strKeyLabel) && !strThird.startsWith("Del")) {
			// a timer not yet held: a Get answers it empty, a Set adds its row
			if (bIsGet) {
				return mapReply;
			}
			s32Index = listRow.size();
			listRow.add(row(likeOthers(listRow, new LinkedHashMap<String, String>())));
		}
		// one past the end adds a row to a list of single values (SetTel Num); nothing else there
		if (s32Index < 0 || s32Index > listRow.size() || (s32Index == listRow.size() && (bIsGet || listRow.isEmpty()
				|| strThird.startsWith("Del") || fields(listRow.get(0)) != null))) {
			return null;
		}
		if (bIsGet) {
			Map<String, String> mapFields = fields(listRow.get(s32Index));
			for (String strLabel : new ArrayList<String>(mapReply.keySet())) {
				if (mapFields != null && mapFields.containsKey(strLabel)) {
					mapReply.put(strLabel, mapFields.get(strLabel));
				}
			}
			if (mapFields != null && mapReply.size() == 1) {
				// a Get naming the row alone (Client/GetSwitchTimeByNo TimerIndex) answers all its fields
				mapReply.putAll(mapFields);
			}
			return mapReply;
		}
		if (strThird.startsWith("Del")) {
			listRow.remove(s32Index);
			putRows(mapStored, listRow);
			return mapReply;
		}
		String strRow = s32Index < listRow.size() ? listRow.get(s32Index) : "";
		Map<String, String> mapFields = fields(strRow);
		if (mapFields != null) {
			for (Map.Entry<String, String> entry : request.m_mapField.entrySet()) {
				String strLabel = entry.getKey();
				if (isRow(strLabel) && mapFields.containsKey("S" + strLabel.substring(1))) {
					// a switch's name (Home/EditDev L<i> NodeName) is kept in the row's S<i>
					Map<String, String> mapSwitch = fields(mapFields.get("S" + strLabel.substring(1)));
					for (Map.Entry<String, String> entryName : fields(entry.getValue()).entrySet()) {
						putValue(mapSwitch, entryName.getKey(), entryName.getValue());
					}
					mapFields.put("S" + strLabel.substring(1), row(mapSwitch));
				} else if (!"Err".equals(strLabel) && !"Pos".equals(strLabel) && !isPaging(strLabel)
						&& entry.getValue().length() > 0) {
					putValue(mapFields, strLabel, entry.getValue());
				}
			}
			strRow = row(mapFields);
		} else {
			strRow = leafRow(Xml.unescape(strRow), request);
		}
		if (s32Index < listRow.size()) {
			listRow.set(s32Index, strRow);
		} else {
			listRow.add(strRow);
		}
		putRows(mapStored, listRow);
		return mapReply;
	}

	/**
	 * A row that is one value takes the request's value of its type (SetTel Num); a status number
	 * takes a switch En as its bit 0x4 (SetByWay: zone bypassed, as MaSettingZoneBypassAdapter reads it).
	 */
	private static String leafRow(String strRow, Xml.Request request) {
		String strType = typeOf(strRow);
		for (Map.Entry<String, String> entry : request.m_mapField.entrySet()) {
			String strValue = Xml.unescape(entry.getValue());
			if (!"Pos".equals(entry.getKey()) && strValue.length() > 0
					&& (strRow.length() == 0 ? !strValue.startsWith("TYP") : typeOf(strValue).equals(strType))) {
				return withType(Xml.escape(strRow), entry.getValue());
			}
		}
		String strEn = request.value("En");
		if (strEn != null && strRow.indexOf('|') > 0) {
			int s32Status = s32(strRow);
			s32Status = "T".equals(strEn) ? s32Status | 0x4 : s32Status & ~0x4;
			return Xml.escape(strRow.substring(0, strRow.indexOf('|') + 1) + s32Status);
		}
		return Xml.escape(strRow);
	}

	private static String typeOf(String strTyped) {
		int s32End = 0;
		while (s32End < strTyped.length() && Character.isLetterOrDigit(strTyped.charAt(s32End))) {
			s32End++;
		}
		return strTyped.substring(0, s32End);
	}

	/**
	 * What a Set leaves in a field (both as XML content): the value it sends, in the type, range and
	 * names the field holds ("S32,0,255|1" set to "S32,1,1|2" holds "S32,0,255|2", "TYP,IN|1" set to
	 * "TYP,0|2" holds "TYP,IN|2"); what it sends, whole, where the field holds nothing yet, holds XML
	 * or a value of another type.
	 */
	static String withType(String strStored, String strSent) {
		if (strStored == null || strStored.length() == 0 || strStored.startsWith("<") || strSent.startsWith("<")) {
			return strSent;
		}
		String strHeld = Xml.unescape(strStored);
		String strValue = Xml.valueOf(Xml.unescape(strSent));
		if (strValue == null || Xml.valueOf(strHeld) == null || !typeOf(strHeld).equals(typeOf(Xml.unescape(strSent)))) {
			return strSent;
		}
		return Xml.escape(strHeld.substring(0, strHeld.indexOf('|') + 1) + strValue);
	}

	/** A Set of one stored field: see withType. */
	private static void putValue(Map<String, String> map, String strLabel, String strSent) {
		map.put(strLabel, withType(map.get(strLabel), strSent));
	}

	/** The number of a typed value ("S32,0,0|3" gives 3), 0 when there is none. */
	static int s32(String strTyped) {
		try {
			return Integer.parseInt(Xml.valueOf(strTyped).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Commands a device answers from what it holds, null for the others: Home/DevSearch (START)
	 * reports each pairable sub-device of Home/NewDev as a Home/NewDev message, and a Gaosi S2's
	 * Nvr/SearchIpc (START) each camera of Nvr/NewDev as an Nvr/NewDev message; Host/FskStudy and
	 * Host/WlsStudy learn the first device waiting in their rows (FskStudy keeps it in Host/WlsList,
	 * WlsSave in the list of its kind, a remote of a panel keeping Host/RemoteEx rows in the Code of
	 * its row);
	 * Host/CtrlHiFi keys change Host/HiFiStatus (which the server then pushes, see hiFiStatus) and
	 * Host/SetVolume steps Host/Volume, each within the volume's range; Client/SetAlarmStatus naming an AreaNo arms that Home/AreaList row; Home/CtrlDev
	 * keeps the control in the sub-device's Home/DevList row (a switch's OnOffStatus in its S<Index>); Host/FactoryReset restores the data
	 * file's values;
	 * Client/CheckUpdate answers whether the cloud holds a newer version than the device runs and
	 * Client/Update installs it; Host/GetByWayEx answers Host/ByWay with the zones' names;
	 * Client/FormatHardDisk frees the whole disk of Client/HardDiskList row Pos (its UnusedVol becomes
	 * its TotalVol, its Status normal); Host/SetSysLanguage's Pos becomes the language in use (Host/SysLanguage's Select);
	 * a Gaosi S2's Nvr/SetChIpcConfig with an empty Mac unbinds the channel; an arm
	 * change (a panel's DevStatus, the MAX panel's Host/SetArea of area Pos + 1, a recorder's area
	 * AreaNo + 1)
	 * goes to listReport with its area, for the server to push and log as an alarm; a clear (whose
	 * Host/SetArea leaves the area's state) and a bypass add a row to the panel's Host/Log.
	 */
	private static byte[] special(Data.Device device, Xml.Request request, String strKey, List<byte[]> listMore,
			List<Report> listReport) {
		String strThird = request.m_strThird;
		Map<String, String> mapReply = request.echo();
		if (("Home/DevSearch".equals(strKey) || "Nvr/SearchIpc".equals(strKey))
				&& "START".equals(typeName(request.typed("Status")))) {
			for (String strRow : rows(device.m_mapSetting.get(request.m_strSecond + "/NewDev"))) {
				listMore.add(Xml.reply(request.m_strSecond, "NewDev", fields(strRow), ERR_OK, device.m_strId));
			}
		} else if (("FskStudy".equals(strThird) && !"F".equals(request.value("Study"))) || "WlsStudy".equals(strThird)) {
			Map<String, String> mapWaiting = device.m_mapSetting.get(strKey);
			List<String> listWaiting = rows(mapWaiting);
			if (listWaiting.isEmpty()) {
				return null;
			}
			Map<String, String> mapLearned = fields(listWaiting.remove(0));
			putRows(mapWaiting, listWaiting);
			if ("FskStudy".equals(strThird)) {
				Map<String, String> mapList = Data.setting(device, "Host/WlsList");
				List<String> listRow = rows(mapList);
				listRow.add(row(mapLearned));
				putRows(mapList, listRow);
			}
			mapReply.putAll(mapLearned);
			return Xml.reply(request, mapReply, ERR_OK);
		} else if ("WlsSave".equals(strThird)) {
			// what WlsStudy learned goes to the list of its kind, at its number
			String[] arrayList = {"Remote", "Sensor", "Switch", "Emergency"};
			int s32Type = s32(request.typed("Type"));
			if (s32Type < 0 || s32Type >= arrayList.length || request.typed("Code") == null) {
				return null;
			}
			boolean bIsRemoteEx = s32Type == 0 && isRemoteEx(device);
			Map<String, String> mapList = Data.setting(device, "Host/" + arrayList[s32Type] + (bIsRemoteEx ? "Ex" : ""));
			List<String> listRow = rows(mapList);
			int s32At = Math.min(Math.max(0, request.s32("Num", 1) - 1), listRow.size());
			String strCode = request.m_mapField.get("Code");
			String strRow;
			if (!bIsRemoteEx) {
				strRow = s32At < listRow.size() ? withType(listRow.get(s32At), strCode) : strCode;
			} else if (s32At < listRow.size()) {
				// a Host/RemoteEx row keeps the code in its Code
				Map<String, String> mapRow = fields(listRow.get(s32At));
				putValue(mapRow, "Code", strCode);
				strRow = row(mapRow);
			} else {
				// a new one carries the fields the other rows carry, with area 1 ticked
				Map<String, String> mapNew = new LinkedHashMap<String, String>();
				mapNew.put("Code", strCode);
				mapNew.put("Area", Xml.leaf("STR,4|0001"));
				strRow = row(likeOthers(listRow, mapNew));
			}
			if (s32At < listRow.size()) {
				listRow.set(s32At, strRow);
			} else {
				listRow.add(strRow);
			}
			putRows(mapList, listRow);
			return Xml.reply(request, mapReply, ERR_OK);
		} else if ("CtrlHiFi".equals(strThird)) {
			Map<String, String> mapStatus = Data.setting(device, "Host/HiFiStatus");
			int s32Key = request.s32("KeyValue", 0);
			// each key changes a value of the status, which keeps its type and range
			if (s32Key == 1 || s32Key == 2) {
				putNumber(mapStatus, "Power", s32Key == 1 ? 1 : 0);
			} else if (s32Key >= 3 && s32Key <= 8) {
				putNumber(mapStatus, "Type", s32Key - 3);
			} else if (s32Key == 12) {
				putNumber(mapStatus, "Silent", 1 - s32(Xml.unescape(first(mapStatus.get("Silent")))));
			} else if (s32Key == 13 || s32Key == 14) {
				mapStatus.put("Volume", Xml.leaf(step(Xml.unescape(first(mapStatus.get("Volume"))), s32Key == 13 ? 1 : -1)));
			} else if (s32Key == 17) {
				putNumber(mapStatus, "Play", 1 - s32(Xml.unescape(first(mapStatus.get("Play")))));
			} else if (s32Key == 15 || s32Key == 16) {
				int s32Track = s32(Xml.unescape(first(mapStatus.get("Track")))) + (s32Key == 16 ? 1 : -1);
				putNumber(mapStatus, "Track", Math.max(0, s32Track));
				putNumber(mapStatus, "Play", 1);
			}
			return Xml.reply(request, mapReply, ERR_OK);
		} else if ("Host/Volume".equals(strKey) && "SetVolume".equals(strThird) && device.m_mapSetting.containsKey("Host/Volume")) {
			// Code 0 turns the stored Volume up a step, 1 down, within its range; the reply carries it
			Map<String, String> mapVolume = device.m_mapSetting.get("Host/Volume");
			mapVolume.put("Volume", Xml.leaf(step(Xml.unescape(first(mapVolume.get("Volume"))), request.s32("Code", 0) == 0 ? 1 : -1)));
			mapReply.put("Volume", mapVolume.get("Volume"));
			return Xml.reply(request, mapReply, ERR_OK);
		} else if ("Client/AlarmStatus".equals(strKey) && request.s32("AreaNo", 0) > 0
				&& device.m_mapSetting.containsKey("Home/AreaList")) {
			// an area's arm (DevStatus 0 arm, 1 disarm, 2 stay) is its Home/AreaList row's AlarmStatus,
			// reported as area AreaNo + 1 (the app takes a push's Area 0 and 1 as the whole recorder, whose
			// AlarmState only its own arm, AreaNo 0, changes); clear (3) leaves it
			Map<String, String> mapList = device.m_mapSetting.get("Home/AreaList");
			List<String> listRow = rows(mapList);
			int s32Status = s32(request.typed("DevStatus"));
			for (int i = 0; i < listRow.size(); i++) {
				if (s32(rowValue(listRow.get(i), "AreaNo")) == request.s32("AreaNo", 0) && s32Status >= 0 && s32Status <= 2) {
					Map<String, String> mapArea = fields(listRow.get(i));
					mapArea.put("AlarmStatus", Xml.leaf(withValue(first(rowValue(listRow.get(i), "AlarmStatus")), s32Status)));
					listRow.set(i, row(mapArea));
					putRows(mapList, listRow);
					listReport.add(new Report(ARM_EVENT[s32Status], request.s32("AreaNo", 0) + 1));
				}
			}
			return Xml.reply(request, mapReply, ERR_OK);
		} else if ("SetChIpcConfig".equals(strThird) && "".equals(request.value("Mac"))) {
			// a Gaosi S2's channel set to an empty Mac is unbound: its Get answers no Mac
			Data.setting(device, strKey).remove("Mac");
			return Xml.reply(request, mapReply, ERR_OK);
		} else if ("Host/OpSwitch".equals(strKey) && device.m_mapSetting.containsKey("Host/SwitchInfo")) {
			// a smart switch of the panel: En turns row Pos of Host/SwitchInfo on or off
			Map<String, String> mapList = device.m_mapSetting.get("Host/SwitchInfo");
			List<String> listRow = rows(mapList);
			int s32Pos = request.s32("Pos", -1);
			if (s32Pos < 0 || s32Pos >= listRow.size()) {
				return null;
			}
			Map<String, String> mapSwitch = fields(listRow.get(s32Pos));
			String strStatus = Xml.unescape(first(mapSwitch.get("Status")));
			mapSwitch.put("Status", Xml.leaf(strStatus.substring(0, strStatus.indexOf('|') + 1)
					+ ("T".equals(request.value("En")) ? 1 : 0)));
			listRow.set(s32Pos, row(mapSwitch));
			putRows(mapList, listRow);
			return Xml.reply(request, mapReply, ERR_OK);
		} else if ("Home/CtrlDev".equals(strKey) && device.m_mapSetting.containsKey("Home/DevList")) {
			// a sub-device keeps its last control: a switch S<Index> its OnOffStatus, others what was sent
			Map<String, String> mapList = device.m_mapSetting.get("Home/DevList");
			List<String> listRow = rows(mapList);
			for (int i = 0; i < listRow.size(); i++) {
				Map<String, String> mapDev = fields(listRow.get(i));
				if (mapDev == null || s32(rowValue(listRow.get(i), "DevNo")) != request.s32("DevNo", -1)) {
					continue;
				}
				String strSn = "S" + request.s32("Index", 0);
				Map<String, String> mapTo = mapDev.containsKey(strSn) ? fields(mapDev.get(strSn)) : mapDev;
				for (Map.Entry<String, String> entry : request.m_mapField.entrySet()) {
					String strLabel = entry.getKey();
					if (!"Err".equals(strLabel) && !"DevNo".equals(strLabel) && !"Index".equals(strLabel)
							&& entry.getValue().length() > 0) {
						putValue(mapTo, strLabel, entry.getValue());
					}
				}
				if (mapTo != mapDev) {
					mapDev.put(strSn, row(mapTo));
				}
				listRow.set(i, row(mapDev));
				putRows(mapList, listRow);
				return Xml.reply(request, mapReply, ERR_OK);
			}
		} else if ("Host/FactoryReset".equals(strKey)) {
			device.m_mapSetting.clear();
			for (Map.Entry<String, Map<String, String>> entry : device.m_mapFactory.entrySet()) {
				device.m_mapSetting.put(entry.getKey(), new LinkedHashMap<String, String>(entry.getValue()));
			}
			return Xml.reply(request, mapReply, ERR_OK);
		} else if ("Client/CheckUpdate".equals(strKey)) {
			// the firmware it runs is its Client/P2pDevInfo SwVer
			Map<String, String> mapInfo = Data.setting(device, "Client/P2pDevInfo");
			String strRunning = Xml.valueOf(Xml.unescape(first(mapInfo.get("SwVer"))));
			mapReply.put("Update", Xml.leaf(Xml.bol(device.m_strUpdate.length() > 0
					&& !device.m_strUpdate.equals(strRunning))));
			return Xml.reply(request, mapReply, ERR_OK);
		} else if ("Client/Update".equals(strKey) && device.m_strUpdate.length() > 0) {
			Data.setting(device, "Client/P2pDevInfo").put("SwVer", Xml.leaf(Xml.str(device.m_strUpdate)));
			return Xml.reply(request, mapReply, ERR_OK);
		} else if ("Host/ByWayEx".equals(strKey) && device.m_mapSetting.containsKey("Host/ByWay")) {
			// the bypass list with names: each Host/ByWay status as Flag, its Host/Zone row's Name
			List<String> listZone = rows(device.m_mapSetting.get("Host/Zone"));
			List<String> listRow = new ArrayList<String>();
			for (String strFlag : rows(device.m_mapSetting.get("Host/ByWay"))) {
				Map<String, String> mapRow = new LinkedHashMap<String, String>();
				mapRow.put("Flag", strFlag);
				String strName = listRow.size() < listZone.size() ? rowValue(listZone.get(listRow.size()), "Name") : null;
				mapRow.put("Name", Xml.leaf(strName == null ? Xml.str("") : strName));
				listRow.add(row(mapRow));
			}
			putRows(device.m_mapSetting.get(strKey), listRow);
		} else if ("Host/SysLanguage".equals(strKey) && "SetSysLanguage".equals(strThird) && request.typed("Pos") != null) {
			// the language picked (Pos) is the one in use, which Host/GetSysLanguage answers as Select
			Map<String, String> mapLanguage = Data.setting(device, strKey);
			putNumber(mapLanguage, "Select", request.s32("Pos", 0));
			return Xml.reply(request, mapReply, ERR_OK);
		} else if ("Client/FormatHardDisk".equals(strKey)) {
			Map<String, String> mapList = device.m_mapSetting.get("Client/HardDiskList");
			List<String> listRow = rows(mapList);
			int s32Pos = request.s32("Pos", -1);
			if (s32Pos < 0 || s32Pos >= listRow.size()) {
				return null;
			}
			Map<String, String> mapDisk = fields(listRow.get(s32Pos));
			mapDisk.put("UnusedVol", mapDisk.get("TotalVol"));
			if (mapDisk.containsKey("Status")) {
				// a formatted disk is a normal one
				putNumber(mapDisk, "Status", 0);
			}
			listRow.set(s32Pos, row(mapDisk));
			putRows(mapList, listRow);
			return Xml.reply(request, mapReply, ERR_OK);
		}
		if ("Host/Area".equals(strKey) && "SetArea".equals(strThird) && request.typed("Status") != null) {
			// the MAX panel's area arm (Status 0 arm, 1 disarm, 2 stay) is reported with area Pos + 1;
			// clear (3) is logged and leaves the state
			int s32Status = s32(request.typed("Status"));
			armChange(device, s32Status, request.s32("Pos", 0) + 1, listReport);
			if (s32Status == 3) {
				return Xml.reply(request, mapReply, ERR_OK);
			}
		} else if (request.typed("DevStatus") != null && !strThird.startsWith("Get")) {
			// a panel's arm (DevStatus 0 arm, 1 disarm, 2 stay), of the area an AreaNo names (else 1),
			// is reported; clear (3) is logged
			armChange(device, s32(request.typed("DevStatus")), request.typed("AreaNo") != null ? request.s32("AreaNo", 1) : 1,
					listReport);
		} else if ("SetByWay".equals(strThird)) {
			addLog(device, "T".equals(request.value("En")) ? "1570" : "3570", request.s32("Pos", 0) + 1, 1);
		}
		return null;
	}

	/**
	 * The status report of a switch sub-device (a Home/DevList row with S0...) as the device pushes
	 * it: {"Id", "Status":{"DevNo", "Array":[{"OnOffStatus"}...]}}; null for no such switch.
	 */
	static String switchStatus(Data.Device device, int s32DevNo) {
		for (String strRow : rows(device.m_mapSetting.get("Home/DevList"))) {
			Map<String, String> mapDev = fields(strRow);
			if (mapDev == null || !mapDev.containsKey("S0") || s32(rowValue(strRow, "DevNo")) != s32DevNo) {
				continue;
			}
			List<Object> listSwitch = new ArrayList<Object>();
			for (int i = 0; mapDev.containsKey("S" + i); i++) {
				Map<String, Object> mapSwitch = new LinkedHashMap<String, Object>();
				mapSwitch.put("OnOffStatus", Long.valueOf(s32(rowValue(mapDev.get("S" + i), "OnOffStatus"))));
				listSwitch.add(mapSwitch);
			}
			Map<String, Object> mapStatus = new LinkedHashMap<String, Object>();
			mapStatus.put("DevNo", Long.valueOf(s32DevNo));
			mapStatus.put("Array", listSwitch);
			return statusPush(device, mapStatus);
		}
		return null;
	}

	/**
	 * The status report of a HiFi host (its Host/HiFiStatus) as the host pushes it after a key:
	 * {"Id", "Status":{"Power", "Play", "Type", "ConnectStatus", "SoundEffects", "Silent", "Volume"}}.
	 */
	static String hiFiStatus(Data.Device device) {
		Map<String, String> mapHiFi = Data.setting(device, "Host/HiFiStatus");
		Map<String, Object> mapStatus = new LinkedHashMap<String, Object>();
		for (String strLabel : new String[] {"Power", "Play", "Type", "ConnectStatus", "SoundEffects", "Silent", "Volume"}) {
			mapStatus.put(strLabel, Long.valueOf(s32(Xml.unescape(first(mapHiFi.get(strLabel))))));
		}
		return statusPush(device, mapStatus);
	}

	/** A device's JSON status push: {"Id", "Status"}. */
	private static String statusPush(Data.Device device, Map<String, Object> mapStatus) {
		Map<String, Object> mapPush = new LinkedHashMap<String, Object>();
		mapPush.put("Id", device.m_strId);
		mapPush.put("Status", mapStatus);
		return Json.write(mapPush);
	}

	/**
	 * A panel's log (Host/Log rows, newest first) gets an event of an area: arm, disarm, alarm, SOS,
	 * bypass; a panel without seeded rows starts its log with it.
	 */
	static void addLog(Data.Device device, String strEvent, int s32Zone, int s32Area) {
		Map<String, String> mapLog = Data.setting(device, "Host/Log");
		Map<String, String> mapRow = new LinkedHashMap<String, String>();
		mapRow.put("Name", Xml.leaf(Xml.str(device.m_strName)));
		mapRow.put("Time", Xml.leaf(Xml.str(Pat.now().replace('-', '.').replace(' ', '.').replace(':', '.'))));
		mapRow.put("Event", Xml.leaf(Xml.str(strEvent)));
		mapRow.put("Area", Xml.leaf(Xml.s32(s32Area)));
		mapRow.put("Zone", Xml.leaf(Xml.s32(s32Zone)));
		List<String> listRow = rows(mapLog);
		listRow.add(0, row(mapRow));
		putRows(mapLog, listRow);
	}

	/** An arm change of the area (0 arm, 1 disarm, 2 stay) goes to listReport; a clear is logged. */
	private static void armChange(Data.Device device, int s32Status, int s32Area, List<Report> listReport) {
		if (s32Status >= 0 && s32Status < ARM_EVENT.length) {
			listReport.add(new Report(ARM_EVENT[s32Status], s32Area));
		} else {
			addLog(device, "1406", 0, s32Area);
		}
	}

	/** A stored number set to a value, its type and range kept (see withValue). */
	private static void putNumber(Map<String, String> map, String strLabel, int s32Value) {
		map.put(strLabel, Xml.leaf(withValue(Xml.unescape(first(map.get(strLabel))), s32Value)));
	}

	/** A typed number with its type and range kept and the value given ("S32,0,3|1" with 2: "S32,0,3|2"). */
	private static String withValue(String strTyped, int s32Value) {
		return strTyped.indexOf('|') < 0 ? Xml.s32(s32Value) : strTyped.substring(0, strTyped.indexOf('|') + 1) + s32Value;
	}

	/** A typed number moved by s32Step within the range it carries ("S32,0,32|12" up: "S32,0,32|13"). */
	private static String step(String strTyped, int s32Step) {
		String[] arrayRange = strTyped.substring(0, Math.max(0, strTyped.indexOf('|'))).split(",");
		int s32Value = Math.max(0, s32(strTyped) + s32Step);
		if (arrayRange.length == 3 && !"0".equals(arrayRange[2])) {
			s32Value = Math.max(s32("|" + arrayRange[1]), Math.min(s32("|" + arrayRange[2]), s32Value));
		}
		return withValue(strTyped, s32Value);
	}

	/** The name of a TYP value ("TYP,ARM|0" gives ARM), null for none. */
	private static String typeName(String strTyped) {
		if (strTyped == null || !strTyped.startsWith("TYP,") || strTyped.indexOf('|') < 0) {
			return null;
		}
		return strTyped.substring(4, strTyped.indexOf('|'));
	}

	private static String first(String strValue) {
		return strValue == null ? "" : strValue;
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
	 * "Ack":0. A Def "..._GET_..." adds what the matching "..._SET_..." (or a json line of the data
	 * file) stored; any other stores its fields. Defs ending _LIST/_ADD/_DEL/_EDIT keep a
	 * collection: LIST answers it as "L", ADD adds the fields as an item (an "A" of 0 gets the next
	 * number), DEL and EDIT find the item by its "I" (or else "A").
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
		String strKey = strDef.length() > 0 ? jsonKey(strDef) : "Cmd" + mapRequest.get("Cmd");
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

	/** Where a Def's values are kept: a Get and its Set share one ("JSON_CMD_GET_SIA" is "JSON_CMD_SIA"). */
	static String jsonKey(String strDef) {
		return strDef.replace("_GET_", "_").replace("_SET_", "_");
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
