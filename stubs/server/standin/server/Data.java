/*
 * Stand-in cloud server (part of standin.server.CloudServer): the accounts, areas and devices it
 * serves, read from its data file, and everything requests have set since (kept in memory only;
 * the data file is never written).
 *
 * Data file: one record a line, words separated by blanks, "key=value" words, values with blanks in
 * double quotes, '#' starts a comment line.
 *   server  p2pflag=<P2pId prefix>      offer P2P (Pat/P2p Addr = this server); left out = no P2P
 *   account name= psw= type=<UserType> alias= email= rights="<permission codes>"
 *   area    id= parent= depth= account= name=
 *   device  id= type=<DevType, 0x.. or decimal> account=<owner, empty = not added yet> area= name=
 *           state=<1 online, 0 offline> alarm=<AlarmState> channels= chnames="a,b" psw=
 *           p2pid= p2ppsw= lan=<host:port of its own access point> video=<WxH> source= business=
 *           privacy= auth= update=<firmware version the cloud offers it>
 *   set     <DevId> <Second>/<Topic> Label="<typed value>" ...   a device value as if set by SetTopic;
 *           a list is rows L0="..." L1="..."; a value starting with '<' is XML as sent (a row's
 *           fields: L0="<Name>STR,32|Hall</Name><Type>S32,0,9|1</Type>"); a text's STR,<n> is the
 *           most the device takes (the app's editor refuses longer), not the value's length
 *   bin     <DevId> <struct name> <hex bytes>                   a binary struct as if set by NMSet*
 *   record  <DevId> ch=<channel, from 0> start=<HH:MM:SS> end=<HH:MM:SS> date=<yyyy-MM-dd>
 *           a recording kept on the recorder; without date= the recorder makes it every day
 *   alarm   dev=<DevId, or an account for its own one-key alarm> time=<yyyy-MM-dd HH:mm:ss, UTC> event=<code>
 *           an alarm raised before the server started (Pat/QueryAlarmInfo lists it)
 *   json    <DevId> <Def> <JSON object, the rest of the line>   device JSON values as if set by the
 *           matching _SET_ Def: its _GET_ (e.g. JSON_CMD_GET_SIA) answers them, typed as the JSON gives
 *           them (text "...", numbers, true/false); the Def may be given as the Get or the Set
 */
package standin.server;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Data {

	static final class Account {
		String m_strName;
		String m_strPsw;
		int m_s32Type;
		int m_s32DbId;
		String m_strAlias;
		String m_strEmail;
		String m_strRights;
		boolean m_bIsPushEn = true;
		/** Further account fields stored by Pat/ModifyAccountInfo: label -> typed value. */
		final Map<String, String> m_mapInfo = new LinkedHashMap<String, String>();
	}

	static final class Area {
		int m_s32Id;
		int m_s32Parent;
		int m_s32Depth;
		String m_strAccount;
		String m_strName;
	}

	static final class Device {
		String m_strId;
		long m_s64Type;
		String m_strAccount = "";
		int m_s32Area;
		int m_s32NodeId;
		String m_strName;
		int m_s32State = 1;
		int m_s32AlarmState;
		int m_s32Channels = 1;
		List<String> m_listChName = new ArrayList<String>();
		String m_strPsw = "";
		String m_strP2pId = "";
		String m_strP2pPsw = "";
		String m_strLan = "";
		int m_s32VideoWidth = 640;
		int m_s32VideoHeight = 360;
		int m_s32SourceType;
		int m_s32BusinessType;
		int m_s32Privacy;
		int m_s32OperateAuth;
		/** The firmware the cloud offers the device ("" = none); it runs its Client/P2pDevInfo SwVer. */
		String m_strUpdate = "";
		/** Values set by device commands: "<Second>/<Topic>" -> label -> stored XML content. */
		final Map<String, Map<String, String>> m_mapSetting = new LinkedHashMap<String, Map<String, String>>();
		/** The values of the data file, as a factory reset restores them. */
		final Map<String, Map<String, String>> m_mapFactory = new LinkedHashMap<String, Map<String, String>>();
		/** Device JSON values: normalised Def (or "Cmd<n>") -> key -> JSON value. */
		final Map<String, Map<String, Object>> m_mapJson = new LinkedHashMap<String, Map<String, Object>>();
		/** JSON collections (areas, sub-devices): collection -> items. */
		final Map<String, List<Map<String, Object>>> m_mapJsonList = new LinkedHashMap<String, List<Map<String, Object>>>();
		/** Binary structs set by NMSet*: struct name -> bytes. */
		final Map<String, byte[]> m_mapBin = new LinkedHashMap<String, byte[]>();
		/** Recordings kept on the device: {channel, start second of day, end second, yyyyMMdd or 0 every day}. */
		final List<int[]> m_listRecord = new ArrayList<int[]>();
		/** Values set by Pat requests that name this device: "<Topic>" -> label -> typed value. */
		final Map<String, Map<String, String>> m_mapPat = new LinkedHashMap<String, Map<String, String>>();

		String channelInfo() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < m_s32Channels; i++) {
				if (i > 0) {
					sb.append("`'~0");
				}
				sb.append(i < m_listChName.size() ? m_listChName.get(i) : "CH" + (i + 1));
			}
			return sb.toString();
		}

		/** One character a channel, channel 0 last: '2' online (GsS2Activity: '0', '1' offline). */
		String chnStatus() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < m_s32Channels; i++) {
				sb.append(m_s32State == 0 ? '0' : '2');
			}
			return sb.toString();
		}
	}

	static final class Share {
		String m_strDevId;
		String m_strFrom;
		String m_strTo;
	}

	/** Alarm records (what was pushed or reported), newest last: label -> typed value. */
	final List<Map<String, String>> m_listAlarm = new ArrayList<Map<String, String>>();
	final Map<String, Account> m_mapAccount = new LinkedHashMap<String, Account>();
	final List<Area> m_listArea = new ArrayList<Area>();
	final Map<String, Device> m_mapDevice = new LinkedHashMap<String, Device>();
	final List<Share> m_listShare = new ArrayList<Share>();
	/** Pat values set without a device: "<account>/<Topic>" -> label -> typed value. */
	final Map<String, Map<String, String>> m_mapPat = new LinkedHashMap<String, Map<String, String>>();
	/** Security codes handed out by Pat/GetSecurityCode: account -> code. */
	final Map<String, String> m_mapSecurityCode = new LinkedHashMap<String, String>();
	String m_strP2pFlag = "";
	private int m_s32NextNodeId = 1000;

	static Data load(String strPath) throws IOException {
		Data data = new Data();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(strPath), "UTF-8"));
		try {
			String strLine;
			int s32LineNo = 0;
			while ((strLine = reader.readLine()) != null) {
				s32LineNo++;
				strLine = strLine.trim();
				if (strLine.length() == 0 || strLine.startsWith("#")) {
					continue;
				}
				try {
					if (strLine.startsWith("json ")) {
						data.json(strLine);
						continue;
					}
					data.record(words(strLine));
				} catch (RuntimeException e) {
					throw new IOException(strPath + ":" + s32LineNo + ": " + e.getMessage(), e);
				}
			}
		} finally {
			reader.close();
		}
		return data;
	}

	private void record(List<String> listWord) {
		String strKind = listWord.get(0);
		Map<String, String> map = new LinkedHashMap<String, String>();
		List<String> listPlain = new ArrayList<String>();
		for (int i = 1; i < listWord.size(); i++) {
			String strWord = listWord.get(i);
			int s32Eq = strWord.indexOf('=');
			if (s32Eq > 0) {
				map.put(strWord.substring(0, s32Eq), strWord.substring(s32Eq + 1));
			} else {
				listPlain.add(strWord);
			}
		}
		if ("server".equals(strKind)) {
			m_strP2pFlag = get(map, "p2pflag", "");
		} else if ("account".equals(strKind)) {
			Account account = new Account();
			account.m_strName = need(map, "name");
			account.m_strPsw = get(map, "psw", "");
			account.m_s32Type = Integer.parseInt(get(map, "type", "9"));
			account.m_strAlias = get(map, "alias", account.m_strName);
			account.m_strEmail = get(map, "email", "");
			account.m_strRights = get(map, "rights", "");
			account.m_s32DbId = m_mapAccount.size() + 1;
			m_mapAccount.put(account.m_strName, account);
		} else if ("area".equals(strKind)) {
			Area area = new Area();
			area.m_s32Id = Integer.parseInt(need(map, "id"));
			area.m_s32Parent = Integer.parseInt(get(map, "parent", "0"));
			area.m_s32Depth = Integer.parseInt(get(map, "depth", "0"));
			area.m_strAccount = get(map, "account", "");
			area.m_strName = get(map, "name", "");
			m_listArea.add(area);
		} else if ("device".equals(strKind)) {
			Device device = new Device();
			device.m_strId = need(map, "id");
			device.m_s64Type = Long.decode(need(map, "type"));
			device.m_strAccount = get(map, "account", "");
			device.m_s32Area = Integer.parseInt(get(map, "area", "0"));
			device.m_strName = get(map, "name", device.m_strId);
			device.m_s32State = Integer.parseInt(get(map, "state", "1"));
			device.m_s32AlarmState = Integer.parseInt(get(map, "alarm", "0"));
			device.m_s32Channels = Integer.parseInt(get(map, "channels", "1"));
			String strChNames = get(map, "chnames", "");
			if (strChNames.length() > 0) {
				for (String strName : strChNames.split(",")) {
					device.m_listChName.add(strName.trim());
				}
			}
			device.m_strPsw = get(map, "psw", "");
			device.m_strP2pId = get(map, "p2pid", "");
			device.m_strP2pPsw = get(map, "p2ppsw", "");
			device.m_strLan = get(map, "lan", "");
			String strVideo = get(map, "video", "640x360");
			int s32X = strVideo.indexOf('x');
			device.m_s32VideoWidth = Integer.parseInt(strVideo.substring(0, s32X));
			device.m_s32VideoHeight = Integer.parseInt(strVideo.substring(s32X + 1));
			device.m_s32SourceType = Integer.parseInt(get(map, "source", "0"));
			device.m_s32BusinessType = Integer.parseInt(get(map, "business", "0"));
			device.m_s32Privacy = Integer.parseInt(get(map, "privacy", "0"));
			device.m_s32OperateAuth = Integer.parseInt(get(map, "auth", "0"));
			device.m_strUpdate = get(map, "update", "");
			device.m_s32NodeId = m_s32NextNodeId++;
			m_mapDevice.put(device.m_strId, device);
		} else if ("set".equals(strKind)) {
			Device device = device(listPlain.get(0));
			Map<String, String> mapSetting = setting(device, listPlain.get(1));
			Map<String, String> mapFactory = setting(device.m_mapFactory, listPlain.get(1));
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String strValue = entry.getValue().startsWith("<") ? entry.getValue() : Xml.escape(entry.getValue());
				mapSetting.put(entry.getKey(), strValue);
				mapFactory.put(entry.getKey(), strValue);
			}
		} else if ("bin".equals(strKind)) {
			Device device = device(listPlain.get(0));
			String strHex = listPlain.size() > 2 ? listPlain.get(2) : "";
			byte[] data = new byte[strHex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(strHex.substring(2 * i, 2 * i + 2), 16);
			}
			device.m_mapBin.put(listPlain.get(1), data);
		} else if ("record".equals(strKind)) {
			Device device = device(listPlain.get(0));
			device.m_listRecord.add(new int[] {Integer.parseInt(get(map, "ch", "0")), second(need(map, "start")),
					second(need(map, "end")), Integer.parseInt(get(map, "date", "0").replace("-", ""))});
		} else if ("alarm".equals(strKind)) {
			String strDevId = need(map, "dev");
			Device device = m_mapDevice.get(strDevId);
			Map<String, String> mapAlarm = new LinkedHashMap<String, String>();
			mapAlarm.put("AlarmId", Xml.str(String.valueOf(m_listAlarm.size() + 1)));
			mapAlarm.put("DevId", Xml.str(strDevId));
			mapAlarm.put("DevAlias", Xml.str(device != null ? device.m_strName : m_mapAccount.get(strDevId).m_strAlias));
			mapAlarm.put("AlarmCodeId", Xml.str(get(map, "event", "")));
			mapAlarm.put("AlarmTime", Xml.str(need(map, "time")));
			mapAlarm.put("Zone", Xml.s32(0));
			mapAlarm.put("ZoneName", Xml.str(""));
			mapAlarm.put("IsAlarmVideo", Xml.s32(0));
			m_listAlarm.add(mapAlarm);
		} else {
			throw new IllegalArgumentException("unknown record " + strKind);
		}
	}

	/** A json line: its JSON object is kept raw (its quotes are JSON's, not the data file's). */
	@SuppressWarnings("unchecked")
	private void json(String strLine) {
		String[] arrayPart = strLine.split("\\s+", 4);
		if (arrayPart.length < 4) {
			throw new IllegalArgumentException("json <DevId> <Def> <JSON object>");
		}
		Object parsed = Json.parse(arrayPart[3]);
		if (!(parsed instanceof Map)) {
			throw new IllegalArgumentException("not a JSON object: " + arrayPart[3]);
		}
		Device device = device(arrayPart[1]);
		String strKey = DeviceCommands.jsonKey(arrayPart[2]);
		Map<String, Object> mapStored = device.m_mapJson.get(strKey);
		if (mapStored == null) {
			mapStored = new LinkedHashMap<String, Object>();
			device.m_mapJson.put(strKey, mapStored);
		}
		mapStored.putAll((Map<String, Object>) parsed);
	}

	private Device device(String strId) {
		Device device = m_mapDevice.get(strId);
		if (device == null) {
			throw new IllegalArgumentException("no device " + strId + " (declare it first)");
		}
		return device;
	}

	static Map<String, String> setting(Device device, String strKey) {
		return setting(device.m_mapSetting, strKey);
	}

	static Map<String, String> setting(Map<String, Map<String, String>> mapSetting, String strKey) {
		Map<String, String> map = mapSetting.get(strKey);
		if (map == null) {
			map = new LinkedHashMap<String, String>();
			mapSetting.put(strKey, map);
		}
		return map;
	}

	/** The device a device command names: its DevId, its P2pId, or "@host:port" of its access point. */
	synchronized Device findDevice(String strRef) {
		if (strRef == null || strRef.length() == 0) {
			return null;
		}
		if (strRef.startsWith("@")) {
			String strLan = strRef.substring(1);
			for (Device device : m_mapDevice.values()) {
				if (strLan.equals(device.m_strLan)) {
					return device;
				}
			}
			return null;
		}
		Device device = m_mapDevice.get(strRef);
		if (device != null) {
			return device;
		}
		for (Device item : m_mapDevice.values()) {
			if (strRef.equals(item.m_strP2pId)) {
				return item;
			}
		}
		return null;
	}

	synchronized Account findAccount(String strName) {
		return strName == null ? null : m_mapAccount.get(strName);
	}

	/** The account's devices: its own, then those shared to it. */
	synchronized List<Device> devicesOf(String strAccount) {
		List<Device> list = new ArrayList<Device>();
		for (Device device : m_mapDevice.values()) {
			if (strAccount.equals(device.m_strAccount)) {
				list.add(device);
			}
		}
		for (Share share : m_listShare) {
			Device device = m_mapDevice.get(share.m_strDevId);
			if (strAccount.equals(share.m_strTo) && device != null && !list.contains(device)) {
				list.add(device);
			}
		}
		return list;
	}

	synchronized List<Area> areasOf(String strAccount) {
		List<Area> list = new ArrayList<Area>();
		for (Area area : m_listArea) {
			if (strAccount.equals(area.m_strAccount)) {
				list.add(area);
			}
		}
		return list;
	}

	/** The area new devices of the account go to: its first one, 0 if it has none. */
	synchronized int homeArea(String strAccount) {
		List<Area> list = areasOf(strAccount);
		return list.isEmpty() ? 0 : list.get(0).m_s32Id;
	}

	/** Splits a line into words; double quotes keep blanks inside a word and are dropped. */
	static List<String> words(String strLine) {
		List<String> list = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		boolean bIsQuoted = false;
		boolean bIsWord = false;
		for (int i = 0; i < strLine.length(); i++) {
			char c = strLine.charAt(i);
			if (c == '"') {
				bIsQuoted = !bIsQuoted;
				bIsWord = true;
			} else if (Character.isWhitespace(c) && !bIsQuoted) {
				if (bIsWord) {
					list.add(sb.toString());
					sb.setLength(0);
					bIsWord = false;
				}
			} else {
				sb.append(c);
				bIsWord = true;
			}
		}
		if (bIsWord) {
			list.add(sb.toString());
		}
		return list;
	}

	/** "HH:MM:SS" as the second of the day. */
	private static int second(String strTime) {
		String[] arrayPart = strTime.split(":");
		return Integer.parseInt(arrayPart[0]) * 3600 + Integer.parseInt(arrayPart[1]) * 60 + Integer.parseInt(arrayPart[2]);
	}

	/** The recordings of a channel on a day (yyyyMMdd), in the order the data lists them. */
	synchronized List<int[]> records(Device device, int s32Ch, int s32Date) {
		List<int[]> list = new ArrayList<int[]>();
		for (int[] arrayRecord : device.m_listRecord) {
			if (arrayRecord[0] == s32Ch && (arrayRecord[3] == 0 || arrayRecord[3] == s32Date)) {
				list.add(arrayRecord);
			}
		}
		return list;
	}

	private static String get(Map<String, String> map, String strKey, String strDefault) {
		String strValue = map.get(strKey);
		return strValue == null ? strDefault : strValue;
	}

	private static String need(Map<String, String> map, String strKey) {
		String strValue = map.get(strKey);
		if (strValue == null || strValue.length() == 0) {
			throw new IllegalArgumentException("missing " + strKey + "=");
		}
		return strValue;
	}
}
