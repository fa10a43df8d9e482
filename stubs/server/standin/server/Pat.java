/*
 * Stand-in cloud server (part of standin.server.CloudServer): the platform requests Root/Pat/<Cmd>
 * (server info, login, account, area and device lists, shares, alarms), answered from the data
 * file and from what earlier requests changed.
 */
package standin.server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Pat {

	static final String ERR_OK = "00";
	/** Unknown account or wrong password. */
	static final String ERR_LOGIN = "01";
	/** No such device, account or record. */
	static final String ERR_NOT_FOUND = "03";
	/** Already there. */
	static final String ERR_EXISTS = "04";
	/** Not the requester's to change. */
	static final String ERR_DENIED = "05";
	/** Wrong security code. */
	static final String ERR_CODE = "06";

	/** Devices a GetDevList reply carries at most; the app asks again from OffPos. */
	static final int DEV_PAGE_SIZE = 4;
	/** Length of the permission flag string (one character a permission code). */
	private static final int RIGHTS_LEN = 80;
	/** Server version in the Login reply: above 1002 the app reads alarm times as UTC. */
	private static final int SERVER_VERSION = 1003;

	/** The events a device reports, each with a push switch: alarm, panic, one-key, disarm, arm, stay. */
	private static final String[] SWITCH_EVENTS = {"1131", "1120", "6666", "1401", "3401", "3441"};

	private static final SecureRandom s_random = new SecureRandom();

	private final CloudServer m_server;
	private final Data m_data;

	Pat(CloudServer server, Data data) {
		m_server = server;
		m_data = data;
	}

	/** UTC time as the app writes it. */
	static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	byte[] answer(CloudServer.Conn conn, Xml.Request request) {
		synchronized (m_data) {
			Map<String, String> map = request.echo();
			String strErr = handle(conn, request, map);
			return Xml.reply(request, map, strErr);
		}
	}

	private String handle(CloudServer.Conn conn, Xml.Request request, Map<String, String> map) {
		String strCmd = request.m_strThird;
		String strAccount = first(request.value("ReqAccount"), request.value("Account"), conn.m_strAccount);
		if ("ServerInfo".equals(strCmd)) {
			map.put("RegIp", Xml.leaf(Xml.str(m_server.getHost())));
			map.put("RegPort", Xml.leaf(Xml.s32(m_server.getPort())));
			map.put("PushIp", Xml.leaf(Xml.str(m_server.getHost())));
			map.put("PushPort", Xml.leaf(Xml.s32(m_server.getPort())));
			// the HTTP services (HttpServices): third-party (access, policy, faces), update, adverts
			map.put("TrdPartySvrIp", Xml.leaf(Xml.str(m_server.getHost())));
			map.put("TrdPartySvrPort", Xml.leaf(Xml.s32(m_server.getHttpPort())));
			map.put("UpdateSvrIp", Xml.leaf(Xml.str(m_server.getHost())));
			map.put("UpdateSvrPort", Xml.leaf(Xml.s32(m_server.getHttpPort())));
			map.put("AdSvrDName", Xml.leaf(Xml.str(m_server.getHost())));
			map.put("AdSvrPort", Xml.leaf(Xml.s32(m_server.getHttpPort())));
			map.put("AdSvrPath", Xml.leaf(Xml.str(HttpServices.AD_PATH)));
			return ERR_OK;
		}
		if ("Login".equals(strCmd)) {
			return login(conn, request, map);
		}
		if ("Register".equals(strCmd) || "GetSecurityCode".equals(strCmd)) {
			return register(request);
		}
		Data.Account account = m_data.findAccount(strAccount);
		if (account == null) {
			return ERR_LOGIN;
		}
		if ("P2p".equals(strCmd)) {
			boolean bIsP2p = m_data.m_strP2pFlag.length() > 0;
			map.put("Addr", Xml.leaf(Xml.str(bIsP2p ? m_server.getHost() + ":" + m_server.getPort() : "")));
			map.put("Flag", Xml.leaf(Xml.str(m_data.m_strP2pFlag)));
			return ERR_OK;
		}
		if ("GetAreaList".equals(strCmd)) {
			return areaList(request, account, map);
		}
		if ("GetDevList".equals(strCmd)) {
			return devList(request, account, map);
		}
		if ("WeChatSecurityCode".equals(strCmd)) {
			return ERR_OK;
		}
		if ("PushEnable".equals(strCmd)) {
			if (request.typed("PushEn") != null) {
				account.m_bIsPushEn = "T".equalsIgnoreCase(request.value("PushEn"));
			}
			return ERR_OK;
		}
		if ("GetJurisdiction".equals(strCmd)) {
			map.put("Jurisdiction", Xml.leaf(Xml.str(rights(account))));
			return ERR_OK;
		}
		if ("GetAccountInfo".equals(strCmd)) {
			return accountInfo(request, account, map);
		}
		if ("ModifyAccountInfo".equals(strCmd)) {
			return modifyAccount(request, account);
		}
		if ("AddNewDev".equals(strCmd)) {
			return addDevice(request, account);
		}
		if ("DelDev".equals(strCmd)) {
			return deleteDevice(request, account);
		}
		if ("ShareTo".equals(strCmd) || "UnShareTo".equals(strCmd) || "DelShare".equals(strCmd)) {
			return share(strCmd, request, account);
		}
		if ("GetShareDevList".equals(strCmd)) {
			return shareList(request, account, map);
		}
		if ("QueryAlarmInfo".equals(strCmd)) {
			return alarmList(request, account, map);
		}
		if ("GetRelateIpcList".equals(strCmd)) {
			return relateIpcList(request, account, map);
		}
		if ("GetAlarmSwitch".equals(strCmd) || "SetAlarmSwitch".equals(strCmd)) {
			return alarmSwitch(request, account, map);
		}
		if ("GetDevRdDateTimeInfo".equals(strCmd)) {
			return recordList(request, account, map);
		}
		return generic(request, account, map);
	}

	// =============================
	//   account
	// =============================
	private String login(CloudServer.Conn conn, Xml.Request request, Map<String, String> map) {
		map.remove("Psw");
		Data.Account account = m_data.findAccount(request.value("Account"));
		String strPsw = request.value("Psw");
		if (account == null || !account.m_strPsw.equals(strPsw == null ? "" : strPsw)) {
			return ERR_LOGIN;
		}
		conn.m_strAccount = account.m_strName;
		if (request.typed("PushEn") != null) {
			account.m_bIsPushEn = "T".equalsIgnoreCase(request.value("PushEn"));
		}
		map.put("UserType", Xml.leaf(Xml.s32(account.m_s32Type)));
		map.put("UserDbId", Xml.leaf(Xml.s32(account.m_s32DbId)));
		map.put("UserAlias", Xml.leaf(Xml.str(account.m_strAlias)));
		map.put("AreaId", Xml.leaf(Xml.s32(m_data.homeArea(account.m_strName))));
		map.put("Version", Xml.leaf(Xml.s32(SERVER_VERSION)));
		return ERR_OK;
	}

	/**
	 * GetSecurityCode: Mode 2 registers the e-mail account at once (Account, Psw); other modes
	 * hand out a code for Register, "sent" by printing it on the server's console: Mode 1 for a
	 * new account, the others for an existing one. Register with a matching SecurityCode sets the
	 * account's new Psw; Mode 0 creates the account first.
	 */
	private String register(Xml.Request request) {
		String strAccount = request.value("Account");
		if (strAccount == null || strAccount.length() == 0) {
			return ERR_NOT_FOUND;
		}
		Data.Account account = m_data.findAccount(strAccount);
		if ("GetSecurityCode".equals(request.m_strThird)) {
			if (request.s32("Mode", 0) == 2) {
				if (account != null) {
					return ERR_EXISTS;
				}
				newAccount(strAccount, first(request.value("Psw"), ""));
				return ERR_OK;
			}
			if (request.s32("Mode", 0) == 1 && account != null) {
				return ERR_EXISTS;
			}
			if (request.s32("Mode", 0) != 1 && account == null) {
				return ERR_NOT_FOUND;
			}
			String strCode = String.format(Locale.ENGLISH, "%06d", s_random.nextInt(1000000));
			m_data.m_mapSecurityCode.put(strAccount, strCode);
			m_server.log("security code for " + strAccount + ": " + strCode);
			return ERR_OK;
		}
		String strCode = m_data.m_mapSecurityCode.get(strAccount);
		boolean bIsNew = request.s32("Mode", 0) == 0;
		if (account == null && !bIsNew) {
			return ERR_NOT_FOUND;
		}
		if (account != null && bIsNew) {
			return ERR_EXISTS;
		}
		if (strCode == null || !strCode.equals(request.value("SecurityCode"))) {
			return ERR_CODE;
		}
		m_data.m_mapSecurityCode.remove(strAccount);
		if (bIsNew) {
			account = newAccount(strAccount, "");
		}
		account.m_strPsw = first(request.value("Psw"), "");
		return ERR_OK;
	}

	/** A new account with no areas, devices or rights (user type 9), as registration makes it. */
	private Data.Account newAccount(String strAccount, String strPsw) {
		Data.Account account = new Data.Account();
		account.m_strName = strAccount;
		account.m_strPsw = strPsw;
		account.m_s32Type = 9;
		account.m_strAlias = strAccount;
		account.m_strEmail = strAccount;
		account.m_strRights = "";
		account.m_s32DbId = m_data.m_mapAccount.size() + 1;
		m_data.m_mapAccount.put(strAccount, account);
		m_server.log("registered account " + strAccount);
		return account;
	}

	private String rights(Data.Account account) {
		char[] arrayFlag = new char[RIGHTS_LEN];
		java.util.Arrays.fill(arrayFlag, '0');
		for (String strCode : account.m_strRights.split("[ ,]+")) {
			if (strCode.length() > 0) {
				int s32Code = Integer.parseInt(strCode);
				if (s32Code >= 0 && s32Code < RIGHTS_LEN) {
					arrayFlag[s32Code] = '1';
				}
			}
		}
		return new String(arrayFlag);
	}

	private String accountInfo(Xml.Request request, Data.Account account, Map<String, String> map) {
		String strId = first(request.value("AccountId"), account.m_strName);
		Map<String, String> mapRow = new LinkedHashMap<String, String>();
		if (request.s32("ReqType", 0) == 6) {
			Data.Device device = m_data.findDevice(strId);
			if (device == null || !m_data.devicesOf(account.m_strName).contains(device)) {
				return ERR_NOT_FOUND;
			}
			mapRow.put("AccountId", Xml.str(device.m_strId));
			mapRow.put("Alias", Xml.str(device.m_strName));
			mapRow.put("DevType", Xml.s64(device.m_s64Type));
			mapRow.put("AreaId", Xml.s32(device.m_s32Area));
		} else {
			Data.Account target = m_data.findAccount(strId);
			if (target == null || target != account) {
				return ERR_NOT_FOUND;
			}
			mapRow.put("AccountType", Xml.s32(target.m_s32Type));
			mapRow.put("AccountId", Xml.str(target.m_strName));
			mapRow.put("Alias", Xml.str(target.m_strAlias));
			mapRow.put("Psw", Xml.str(target.m_strPsw));
			mapRow.put("AreaId", Xml.s32(m_data.homeArea(target.m_strName)));
			mapRow.put("Email", Xml.str(target.m_strEmail));
			mapRow.putAll(target.m_mapInfo);
		}
		map.put("Total", Xml.leaf(Xml.s32(1)));
		map.put("Ln", Xml.leaf(Xml.s32(1)));
		map.put("L0", Xml.row(mapRow));
		return ERR_OK;
	}

	/**
	 * Renames a device of the requester's (an empty name is refused), or changes the requester's own
	 * account (Psw, Alias, ...).
	 */
	private String modifyAccount(Xml.Request request, Data.Account account) {
		String strId = first(request.value("AccountId"), account.m_strName);
		Data.Device device = m_data.findDevice(strId);
		if (device != null && m_data.findAccount(strId) == null) {
			if (!account.m_strName.equals(device.m_strAccount)) {
				return ERR_DENIED;
			}
			String strAlias = request.value("Alias");
			if ("".equals(strAlias)) {
				return ERR_DENIED;
			} else if (strAlias != null) {
				device.m_strName = strAlias;
			}
			return ERR_OK;
		}
		if (!account.m_strName.equals(strId)) {
			return ERR_DENIED;
		}
		for (Map.Entry<String, String> entry : request.m_mapField.entrySet()) {
			String strLabel = entry.getKey();
			String strTyped = request.typed(strLabel);
			if (strTyped == null || "Err".equals(strLabel) || "ReqAccount".equals(strLabel)
					|| "AccountId".equals(strLabel) || "IdentityId".equals(strLabel) || "Mode".equals(strLabel)) {
				continue;
			}
			String strValue = Xml.valueOf(strTyped);
			if ("Psw".equals(strLabel)) {
				if (strValue != null && strValue.length() > 0) {
					account.m_strPsw = strValue;
				}
			} else if ("Alias".equals(strLabel)) {
				account.m_strAlias = strValue == null ? "" : strValue;
			} else if ("Email".equals(strLabel)) {
				account.m_strEmail = strValue == null ? "" : strValue;
			} else if (!"AccountType".equals(strLabel) && !"AreaId".equals(strLabel)) {
				account.m_mapInfo.put(strLabel, strTyped);
			}
		}
		return ERR_OK;
	}

	// =============================
	//   areas and devices
	// =============================
	private static boolean isSubList(Xml.Request request) {
		int s32Mark = request.s32("ReqMark", 0);
		return s32Mark == 3 || s32Mark == 4;
	}

	private String areaList(Xml.Request request, Data.Account account, Map<String, String> map) {
		List<Data.Area> list = isSubList(request) ? new ArrayList<Data.Area>() : m_data.areasOf(account.m_strName);
		map.put("Total", Xml.leaf(Xml.s32(list.size())));
		map.put("Ln", Xml.leaf(Xml.s32(list.size())));
		for (int i = 0; i < list.size(); i++) {
			Data.Area area = list.get(i);
			Map<String, String> mapRow = new LinkedHashMap<String, String>();
			mapRow.put("Depth", Xml.s32(area.m_s32Depth));
			mapRow.put("ParentId", Xml.s32(area.m_s32Parent));
			mapRow.put("NodeId", Xml.s32(area.m_s32Id));
			mapRow.put("NodeName", Xml.str(area.m_strName));
			map.put("L" + i, Xml.row(mapRow));
		}
		return ERR_OK;
	}

	private String devList(Xml.Request request, Data.Account account, Map<String, String> map) {
		List<Data.Device> list = isSubList(request) ? new ArrayList<Data.Device>() : m_data.devicesOf(account.m_strName);
		int s32Offset = Math.max(0, request.s32("OffPos", 0));
		int s32Count = Math.max(0, Math.min(DEV_PAGE_SIZE, list.size() - s32Offset));
		int s32Home = m_data.homeArea(account.m_strName);
		map.put("Total", Xml.leaf(Xml.s32(list.size())));
		map.put("Offset", Xml.leaf(Xml.s32(s32Offset)));
		map.put("Ln", Xml.leaf(Xml.s32(s32Count)));
		for (int i = 0; i < s32Count; i++) {
			Data.Device device = list.get(s32Offset + i);
			boolean bIsOwn = account.m_strName.equals(device.m_strAccount);
			Map<String, String> mapRow = new LinkedHashMap<String, String>();
			mapRow.put("ParentId", Xml.s32(bIsOwn ? device.m_s32Area : s32Home));
			mapRow.put("NodeId", Xml.s32(device.m_s32NodeId));
			mapRow.put("DevId", Xml.str(device.m_strId));
			mapRow.put("DevAlias", Xml.str(device.m_strName));
			mapRow.put("ChannelInfo", Xml.str(device.channelInfo()));
			mapRow.put("Channels", Xml.s32(device.m_s32Channels));
			mapRow.put("DevType", Xml.s64(device.m_s64Type));
			mapRow.put("OperateAuth", Xml.s32(device.m_s32OperateAuth));
			mapRow.put("P2pId", Xml.str(device.m_strP2pId));
			mapRow.put("P2pUserPwd", Xml.str(device.m_strP2pPsw));
			mapRow.put("DevState", Xml.s32(device.m_s32State));
			mapRow.put("AlarmState", Xml.s32(device.m_s32AlarmState));
			mapRow.put("ChnStatus", Xml.str(device.chnStatus()));
			mapRow.put("SourceType", Xml.s32(device.m_s32SourceType));
			mapRow.put("BusinessType", Xml.s32(device.m_s32BusinessType));
			mapRow.put("Privacy", Xml.s32(device.m_s32Privacy));
			map.put("L" + i, Xml.row(mapRow));
		}
		return ERR_OK;
	}

	/** Adds a device that exists but belongs to no one yet to the requester (DevOwnerId). */
	private String addDevice(Xml.Request request, Data.Account account) {
		Data.Device device = m_data.findDevice(request.value("DevId"));
		if (device == null) {
			return ERR_NOT_FOUND;
		}
		if (device.m_strAccount.length() > 0) {
			return ERR_EXISTS;
		}
		Data.Account owner = m_data.findAccount(first(request.value("DevOwnerId"), account.m_strName));
		if (owner == null) {
			return ERR_NOT_FOUND;
		}
		device.m_strAccount = owner.m_strName;
		device.m_s32Area = m_data.homeArea(owner.m_strName);
		String strAlias = request.value("Alias");
		if (strAlias != null && strAlias.length() > 0) {
			device.m_strName = strAlias;
		}
		m_server.log("device " + device.m_strId + " added to " + owner.m_strName);
		return ERR_OK;
	}

	/** The owner gives the device up (it stays in the world, free to be added again); a receiver drops a share. */
	private String deleteDevice(Xml.Request request, Data.Account account) {
		Data.Device device = m_data.findDevice(request.value("DevId"));
		if (device == null) {
			return ERR_NOT_FOUND;
		}
		if (account.m_strName.equals(device.m_strAccount)) {
			device.m_strAccount = "";
			for (Iterator<Data.Share> it = m_data.m_listShare.iterator(); it.hasNext();) {
				if (it.next().m_strDevId.equals(device.m_strId)) {
					it.remove();
				}
			}
			m_server.log("device " + device.m_strId + " deleted from " + account.m_strName);
			return ERR_OK;
		}
		return removeShares(device.m_strId, null, account.m_strName) ? ERR_OK : ERR_DENIED;
	}

	private boolean removeShares(String strDevId, String strFrom, String strTo) {
		boolean bIsRemoved = false;
		for (Iterator<Data.Share> it = m_data.m_listShare.iterator(); it.hasNext();) {
			Data.Share share = it.next();
			if (share.m_strDevId.equals(strDevId) && (strFrom == null || share.m_strFrom.equals(strFrom))
					&& (strTo == null || share.m_strTo.equals(strTo))) {
				it.remove();
				bIsRemoved = true;
			}
		}
		return bIsRemoved;
	}

	private String share(String strCmd, Xml.Request request, Data.Account account) {
		Data.Device device = m_data.findDevice(request.value("DevId"));
		if (device == null) {
			return ERR_NOT_FOUND;
		}
		if ("DelShare".equals(strCmd)) {
			return removeShares(device.m_strId, request.value("FromAccount"), account.m_strName) ? ERR_OK : ERR_NOT_FOUND;
		}
		if (!account.m_strName.equals(device.m_strAccount)) {
			return ERR_DENIED;
		}
		String strTo = first(request.value("ToAccount"), "");
		if ("UnShareTo".equals(strCmd)) {
			boolean bIsRemoved = false;
			for (String strName : strTo.split(",")) {
				bIsRemoved |= removeShares(device.m_strId, account.m_strName, strName.trim());
			}
			return bIsRemoved ? ERR_OK : ERR_NOT_FOUND;
		}
		Data.Account target = m_data.findAccount(strTo);
		if (target == null || target == account) {
			return ERR_NOT_FOUND;
		}
		for (Data.Share share : m_data.m_listShare) {
			if (share.m_strDevId.equals(device.m_strId) && share.m_strTo.equals(strTo)) {
				return ERR_EXISTS;
			}
		}
		Data.Share share = new Data.Share();
		share.m_strDevId = device.m_strId;
		share.m_strFrom = account.m_strName;
		share.m_strTo = strTo;
		m_data.m_listShare.add(share);
		return ERR_OK;
	}

	/** ReqMark 2: the requester's devices shared out, each with its receivers (S0...); 1: devices shared to it. */
	private String shareList(Xml.Request request, Data.Account account, Map<String, String> map) {
		List<String> listRow = new ArrayList<String>();
		if (request.s32("ReqMark", 0) == 2) {
			Map<String, List<String>> mapTo = new LinkedHashMap<String, List<String>>();
			for (Data.Share share : m_data.m_listShare) {
				if (share.m_strFrom.equals(account.m_strName)) {
					List<String> list = mapTo.get(share.m_strDevId);
					if (list == null) {
						list = new ArrayList<String>();
						mapTo.put(share.m_strDevId, list);
					}
					list.add(share.m_strTo);
				}
			}
			for (Map.Entry<String, List<String>> entry : mapTo.entrySet()) {
				Data.Device device = m_data.findDevice(entry.getKey());
				Map<String, String> mapRow = new LinkedHashMap<String, String>();
				mapRow.put("DevId", Xml.str(entry.getKey()));
				mapRow.put("DevAlias", Xml.str(device == null ? "" : device.m_strName));
				mapRow.put("Sn", Xml.s32(entry.getValue().size()));
				StringBuilder sb = new StringBuilder(Xml.row(mapRow));
				for (int i = 0; i < entry.getValue().size(); i++) {
					Map<String, String> mapSub = new LinkedHashMap<String, String>();
					mapSub.put("ToAccount", Xml.str(entry.getValue().get(i)));
					sb.append("<S").append(i).append('>').append(Xml.row(mapSub)).append("</S").append(i).append('>');
				}
				listRow.add(sb.toString());
			}
		} else {
			for (Data.Share share : m_data.m_listShare) {
				if (share.m_strTo.equals(account.m_strName)) {
					Data.Device device = m_data.findDevice(share.m_strDevId);
					Map<String, String> mapRow = new LinkedHashMap<String, String>();
					mapRow.put("FromAccount", Xml.str(share.m_strFrom));
					mapRow.put("DevId", Xml.str(share.m_strDevId));
					mapRow.put("DevAlias", Xml.str(device == null ? "" : device.m_strName));
					listRow.add(Xml.row(mapRow));
				}
			}
		}
		putRows(map, listRow, 0, listRow.size());
		return ERR_OK;
	}

	/** Alarms of the requester's devices, in the StartTime..EndTime window: the count, or rows from Index0. */
	private String alarmList(Xml.Request request, Data.Account account, Map<String, String> map) {
		List<Data.Device> listDevice = m_data.devicesOf(account.m_strName);
		String strStart = request.value("StartTime");
		String strEnd = request.value("EndTime");
		List<String> listRow = new ArrayList<String>();
		for (int i = m_data.m_listAlarm.size() - 1; i >= 0; i--) {
			Map<String, String> mapAlarm = m_data.m_listAlarm.get(i);
			Data.Device device = m_data.findDevice(Xml.valueOf(mapAlarm.get("DevId")));
			String strTime = Xml.valueOf(mapAlarm.get("AlarmTime"));
			// an alarm of the account itself (OneKeyAlarm) names the account as its DevId
			boolean bIsOwn = device == null ? account.m_strName.equals(Xml.valueOf(mapAlarm.get("DevId")))
					: listDevice.contains(device);
			if (!bIsOwn
					|| (strStart != null && strStart.length() > 0 && strTime.compareTo(strStart) < 0)
					|| (strEnd != null && strEnd.length() > 0 && strTime.compareTo(strEnd) > 0)) {
				continue;
			}
			listRow.add(Xml.row(mapAlarm));
		}
		if (request.s32("IsOnlyGetTotal", 0) == 1) {
			map.put("Total", Xml.leaf(Xml.s32(listRow.size())));
			map.put("Ln", Xml.leaf(Xml.s32(0)));
			return ERR_OK;
		}
		int s32Offset = Math.max(0, request.s32("Index0", 0));
		int s32Count = request.s32("Index1", listRow.size());
		putRows(map, listRow, s32Offset, s32Count < 0 ? listRow.size() : s32Count);
		return ERR_OK;
	}

	/** The IPCs bound to the device's zones by SetRelateIpc (stored per DevId and Zone). */
	private String relateIpcList(Xml.Request request, Data.Account account, Map<String, String> map) {
		Data.Device device = m_data.findDevice(request.value("DevId"));
		if (device == null) {
			return ERR_NOT_FOUND;
		}
		List<String> listRow = new ArrayList<String>();
		for (Map.Entry<String, Map<String, String>> entry : device.m_mapPat.entrySet()) {
			if (entry.getKey().startsWith("RelateIpc/")) {
				listRow.add(Xml.row(entry.getValue()));
			}
		}
		if (request.s32("IsOnlyTotal", 0) == 1) {
			map.put("Total", Xml.leaf(Xml.s32(listRow.size())));
			map.put("Ln", Xml.leaf(Xml.s32(0)));
			return ERR_OK;
		}
		putRows(map, listRow, Math.max(0, request.s32("Index0", 0)), listRow.size());
		return ERR_OK;
	}

	/**
	 * A device's push switch of each event it reports (SWITCH_EVENTS, then any other event set):
	 * on unless SetAlarmSwitch turned it off; kept per device as "AlarmSwitch/<event>".
	 */
	private String alarmSwitch(Xml.Request request, Data.Account account, Map<String, String> map) {
		Data.Device device = m_data.findDevice(request.value("DevId"));
		if (device == null || !m_data.devicesOf(account.m_strName).contains(device)) {
			return ERR_NOT_FOUND;
		}
		if ("SetAlarmSwitch".equals(request.m_strThird)) {
			String strEvent = first(request.value("AlarmEvent"), "");
			Map<String, String> mapRow = new LinkedHashMap<String, String>();
			mapRow.put("AlarmEvent", Xml.str(strEvent));
			mapRow.put("AlarmSwitch", Xml.s32(request.s32("AlarmSwitch", 1)));
			device.m_mapPat.put("AlarmSwitch/" + strEvent, mapRow);
			return ERR_OK;
		}
		List<String> listEvent = new ArrayList<String>(java.util.Arrays.asList(SWITCH_EVENTS));
		for (String strKey : device.m_mapPat.keySet()) {
			if (strKey.startsWith("AlarmSwitch/") && !listEvent.contains(strKey.substring(12))) {
				listEvent.add(strKey.substring(12));
			}
		}
		List<String> listRow = new ArrayList<String>();
		for (String strEvent : listEvent) {
			Map<String, String> mapRow = device.m_mapPat.get("AlarmSwitch/" + strEvent);
			if (mapRow == null) {
				mapRow = new LinkedHashMap<String, String>();
				mapRow.put("AlarmEvent", Xml.str(strEvent));
				mapRow.put("AlarmSwitch", Xml.s32(1));
			}
			listRow.add(Xml.row(mapRow));
		}
		putRows(map, listRow, 0, listRow.size());
		return ERR_OK;
	}

	/** The recorder's recordings of the Channel on Year-Month-Day: StartTime and EndTime, seconds of the day. */
	private String recordList(Xml.Request request, Data.Account account, Map<String, String> map) {
		Data.Device device = m_data.findDevice(request.value("DevId"));
		if (device == null || !m_data.devicesOf(account.m_strName).contains(device)) {
			return ERR_NOT_FOUND;
		}
		List<String> listRow = new ArrayList<String>();
		for (int[] arrayRecord : m_data.records(device, request.s32("Channel", 0), date(request))) {
			Map<String, String> mapRow = new LinkedHashMap<String, String>();
			mapRow.put("StartTime", Xml.s32(arrayRecord[1]));
			mapRow.put("EndTime", Xml.s32(arrayRecord[2]));
			listRow.add(Xml.row(mapRow));
		}
		putRows(map, listRow, 0, listRow.size());
		return ERR_OK;
	}

	/** Year, Month and Day of a request as yyyyMMdd. */
	static int date(Xml.Request request) {
		return request.s32("Year", 0) * 10000 + request.s32("Month", 0) * 100 + request.s32("Day", 0);
	}

	private static void putRows(Map<String, String> map, List<String> listRow, int s32Offset, int s32Max) {
		int s32Count = Math.max(0, Math.min(s32Max, listRow.size() - s32Offset));
		map.put("Total", Xml.leaf(Xml.s32(listRow.size())));
		map.put("Offset", Xml.leaf(Xml.s32(s32Offset)));
		map.put("Ln", Xml.leaf(Xml.s32(s32Count)));
		for (int i = 0; i < s32Count; i++) {
			map.put("L" + i, listRow.get(s32Offset + i));
		}
	}

	// =============================
	//   the rest: Set stores, Get returns
	// =============================
	/**
	 * Any other Pat request. Set<X> stores its filled fields and Get<X> answers its own fields from
	 * what was stored, per device when it names a DevId (and per Zone when it names one), else per
	 * account. Fields that are device columns (Privacy; State of SetAlarmState) change the device
	 * itself, so the device list shows them. AppAlarm and OneKeyAlarm are recorded as alarms.
	 */
	private String generic(Xml.Request request, Data.Account account, Map<String, String> map) {
		String strCmd = request.m_strThird;
		String strDevId = request.value("DevId");
		Data.Device device = m_data.findDevice(strDevId);
		if (strDevId != null && strDevId.length() > 0 && device == null) {
			return ERR_NOT_FOUND;
		}
		if ("OneKeyAlarm".equals(strCmd) && device == null) {
			return m_server.m_recordings.oneKeyAlarm(account, request, map);
		}
		if ("AppAlarm".equals(strCmd) || "OneKeyAlarm".equals(strCmd)) {
			if (device != null) {
				m_server.recordAlarm(device, first(request.value("AlarmEvent"), ""), request.s32("Zone", 0),
						first(request.value("AlarmTime"), now()));
			}
			return ERR_OK;
		}
		boolean bIsGet = strCmd.startsWith("Get") && strCmd.length() > 3;
		boolean bIsSet = (strCmd.startsWith("Set") || strCmd.startsWith("Modify")) && strCmd.length() > 3;
		String strTopic = bIsGet || strCmd.startsWith("Set") ? strCmd.substring(3)
				: strCmd.startsWith("Modify") ? strCmd.substring(6) : strCmd;
		String strZone = request.value("Zone");
		if (strZone != null && strZone.length() > 0) {
			strTopic = strTopic + "/" + strZone;
		}
		Map<String, Map<String, String>> mapStore = device != null ? device.m_mapPat : m_data.m_mapPat;
		String strKey = device != null ? strTopic : account.m_strName + "/" + strTopic;
		Map<String, String> mapStored = mapStore.get(strKey);
		if (bIsSet || !bIsGet) {
			if (mapStored == null) {
				mapStored = new LinkedHashMap<String, String>();
				mapStore.put(strKey, mapStored);
			}
			for (String strLabel : request.m_mapField.keySet()) {
				String strTyped = request.typed(strLabel);
				if (strTyped != null && !"Err".equals(strLabel) && !"Token".equals(strLabel)
						&& !"ReqAccount".equals(strLabel) && !"IdentityId".equals(strLabel)) {
					mapStored.put(strLabel, strTyped);
				}
			}
			if (device != null) {
				changeDevice(strCmd, request, device);
			}
			return ERR_OK;
		}
		for (String strLabel : request.m_mapField.keySet()) {
			if ("Err".equals(strLabel)) {
				continue;
			}
			String strTyped = request.typed(strLabel);
			String strStored = mapStored == null ? null : mapStored.get(strLabel);
			map.put(strLabel, Xml.leaf(strStored != null ? strStored : Xml.typedDefault(strTyped)));
		}
		// what the matching Set stored beyond the request's own labels
		if (mapStored != null) {
			for (Map.Entry<String, String> entry : mapStored.entrySet()) {
				if (!map.containsKey(entry.getKey())) {
					map.put(entry.getKey(), Xml.leaf(entry.getValue()));
				}
			}
		}
		if (device != null && "Privacy".equals(strTopic)) {
			map.put("Privacy", Xml.leaf(Xml.s32(device.m_s32Privacy)));
		}
		return ERR_OK;
	}

	private void changeDevice(String strCmd, Xml.Request request, Data.Device device) {
		if (request.typed("Privacy") != null) {
			device.m_s32Privacy = request.s32("Privacy", device.m_s32Privacy);
		}
		// State 0 arm, 1 stay, 2 disarm is AlarmState 3, 2, 1; 3 (clear) leaves it alone
		int s32State = request.s32("State", -1);
		if ("SetAlarmState".equals(strCmd) && s32State >= 0 && s32State <= 2) {
			device.m_s32AlarmState = 3 - s32State;
		}
		if ("ModifyChnName".equals(strCmd)) {
			int s32Ch = request.s32("Channel", -1);
			String strName = request.value("ChnName");
			if (s32Ch >= 0 && s32Ch < device.m_s32Channels && strName != null) {
				while (device.m_listChName.size() <= s32Ch) {
					device.m_listChName.add("CH" + (device.m_listChName.size() + 1));
				}
				device.m_listChName.set(s32Ch, strName);
			}
		}
	}

	static String first(String... arrayValue) {
		for (String strValue : arrayValue) {
			if (strValue != null && strValue.length() > 0) {
				return strValue;
			}
		}
		return arrayValue.length == 0 ? null : arrayValue[arrayValue.length - 1];
	}
}
