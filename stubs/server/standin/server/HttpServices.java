/*
 * Stand-in for the app's HTTP services (part of standin.server.CloudServer, which starts it and names
 * it in its Pat/ServerInfo reply as TrdPartySvr, UpdateSvr and AdSvr): a plain JDK HTTP server on
 * 127.0.0.1 for the BaseAuthorizationUtil family (door access, policy and contract pictures, face
 * pictures, app update), WristbandUtil (through its own address setting) and the adverts query.
 *
 *   POST /oauth2/3rdPartyAuth.php   userId/userPwd of a cloud-data account -> 302, Location with code=
 *   POST /oauth2/token.php          that code -> {"access_token": ...}
 *   GET|POST /3rdParty/Resource.php the request named by opt= (GET, multipart) or request.type (JSON),
 *                                   with a token granted above, else 401 {"error":"invalid_token"}
 *   GET  /httpUpdate/app/updater.php?opt=UpdateAppReq   the "app" record of the customId
 *   POST /adver/query.php           SelectAdvertisement: a page of the "advert" records
 *   GET  /adver/<LinkUrl>.html      the page an advert links to
 *   GET  /pic/<name>.jpg, <name>_s.jpg   an uploaded picture, else a plain picture drawn with its name
 *
 * Data: http-data.txt beside the cloud server's data file, one record a line like cloud-data.txt:
 * a kind word, then key=value words; each record is a row of the replies (its keys are the reply's
 * keys). Kinds: access, door, room, record, password, policy, contract, face, advert, app, bracelet.
 * Requests change them (an opened door adds a record, a password is made, policies, pictures,
 * readings and do-not-disturb are stored) in memory only. Readings are answered from the time range
 * asked (beginDatetime to endDatetime), newest first; a reading's daysAgo= dates its time of day
 * that many days before the server's start.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class HttpServices implements HttpHandler {

	static final String DATA_FILE = "http-data.txt";
	static final String AD_PATH = "/adver/query.php";

	private final Data m_data;
	private final HttpServer m_httpServer;
	/** Rows of each kind, in file order, then as requests add them. */
	private final Map<String, List<Map<String, Object>>> m_mapRows = new LinkedHashMap<String, List<Map<String, Object>>>();
	/** Granted codes and tokens -> account. */
	private final Map<String, String> m_mapCode = new LinkedHashMap<String, String>();
	private final Map<String, String> m_mapToken = new LinkedHashMap<String, String>();
	/** Uploaded pictures: name -> JPEG bytes. */
	private final Map<String, byte[]> m_mapPic = new LinkedHashMap<String, byte[]>();
	private int m_s32Next = 1;

	HttpServices(Data data, String strServerDataFile) throws IOException {
		m_data = data;
		for (Map<String, String> record : Devices.records(strServerDataFile, DATA_FILE)) {
			Map<String, Object> map = new LinkedHashMap<String, Object>(record);
			Object daysAgo = map.remove("daysAgo");
			if (daysAgo != null) {
				// a reading of that many days before today, at its time of day
				map.put("time", now(-Long.parseLong((String) daysAgo) * 24 * 3600 * 1000).substring(0, 11) + map.get("time"));
			}
			rows((String) map.remove("")).add(map);
		}
		m_httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_httpServer.createContext("/", this);
	}

	void start() {
		m_httpServer.start();
	}

	void close() {
		m_httpServer.stop(0);
	}

	int getPort() {
		return m_httpServer.getAddress().getPort();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String strPath = exchange.getRequestURI().getPath();
			Map<String, String> mapQuery = query(exchange.getRequestURI().getRawQuery());
			byte[] body = read(exchange.getRequestBody());
			synchronized (this) {
				if (strPath.startsWith("/pic/")) {
					send(exchange, 200, "image/jpeg", picture(strPath.substring(5).replace("_s.jpg", ".jpg")));
				} else if ("/oauth2/3rdPartyAuth.php".equals(strPath)) {
					Map<String, Object> mapUser = path(Json.parse(new String(body, "UTF-8")), "session", "user");
					Data.Account account = m_data.findAccount((String) mapUser.get("userId"));
					if (account == null || !account.m_strPsw.equals(mapUser.get("userPwd"))) {
						sendJson(exchange, 401, error("invalid_client"));
						return;
					}
					String strCode = "code" + (m_s32Next++) + Long.toHexString(System.nanoTime());
					m_mapCode.put(strCode, account.m_strName);
					exchange.getResponseHeaders().add("Location", mapQuery.get("redirect_uri") + "?code=" + strCode
							+ "&state=" + mapQuery.get("state"));
					send(exchange, 302, "text/plain", new byte[0]);
				} else if ("/oauth2/token.php".equals(strPath)) {
					String strAccount = m_mapCode.remove(((Map<?, ?>) Json.parse(new String(body, "UTF-8"))).get("code"));
					if (strAccount == null) {
						sendJson(exchange, 400, error("invalid_grant"));
						return;
					}
					String strToken = "token" + (m_s32Next++) + Long.toHexString(System.nanoTime());
					m_mapToken.put(strToken, strAccount);
					Map<String, Object> map = new LinkedHashMap<String, Object>();
					map.put("access_token", strToken);
					// The reply gives a lifetime of 3600 seconds, the meaning OAuth 2.0 gives
					// expires_in, but this stub never drops a token from m_mapToken, so a granted
					// token keeps working for as long as the server runs.
					map.put("expires_in", 3600L);
					map.put("token_type", "Bearer");
					sendJson(exchange, 200, map);
				} else if ("/3rdParty/Resource.php".equals(strPath)) {
					resource(exchange, mapQuery, body);
				} else if ("/httpUpdate/app/updater.php".equals(strPath)) {
					Map<String, Object> map = reply(mapQuery.get("opt"), null, 0);
					Map<String, Object> mapApp = find("app", "customId", mapQuery.get("customId"));
					if (mapApp != null) {
						response(map).putAll(mapApp);
						response(map).put("update", Integer.parseInt((String) mapApp.get("versionCode"))
								> Integer.parseInt(mapQuery.get("currVersion")) ? 1L : 0L);
					}
					sendJson(exchange, 200, map);
				} else if (strPath.startsWith("/adver/") && strPath.endsWith(".html")) {
					Map<String, Object> mapAdvert = find("advert", "LinkUrl", strPath.substring(7, strPath.length() - 5));
					String strHtml = "<html><body><h1>" + mapAdvert.get("Title") + "</h1><img src=\"/pic/" + mapAdvert.get("PicUrl")
							+ ".jpg\"><p>" + mapAdvert.get("Content") + "</p></body></html>";
					send(exchange, 200, "text/html; charset=utf-8", strHtml.getBytes("UTF-8"));
				} else if (AD_PATH.equals(strPath)) {
					sendJson(exchange, 200, adverts(Json.parse(new String(body, "UTF-8"))));
				} else {
					sendJson(exchange, 404, error("not_found"));
				}
			}
		} catch (IOException e) {
			// the client went away
			exchange.close();
		} catch (Exception e) {
			e.printStackTrace();
			sendJson(exchange, 500, error(String.valueOf(e)));
		}
	}

	/** One resource request: its name from opt= or request.type, its fields from the query or request(.data). */
	@SuppressWarnings("unchecked")
	private void resource(HttpExchange exchange, Map<String, String> mapQuery, byte[] body) throws IOException {
		Map<String, Object> mapRequest;
		String strToken;
		String strOpt = mapQuery.get("opt");
		if (strOpt != null) {
			mapRequest = new LinkedHashMap<String, Object>(mapQuery);
			strToken = mapQuery.get("access_token");
		} else {
			Map<String, Object> mapBody = (Map<String, Object>) Json.parse(new String(body, "UTF-8"));
			mapRequest = (Map<String, Object>) mapBody.get("request");
			strOpt = (String) mapRequest.get("type");
			strToken = (String) path(mapBody, "session", "user").get("accessToken");
		}
		String strAccount = m_mapToken.get(strToken);
		if (strAccount == null) {
			sendJson(exchange, 401, error("invalid_token"));
			return;
		}
		Map<String, Object> mapIn = mapRequest.get("data") instanceof Map ? (Map<String, Object>) mapRequest.get("data") : mapRequest;
		Map<String, Object> map = reply(strOpt, mapRequest, 0);
		List<Object> listData = new ArrayList<Object>();
		if ("GetAppGrantInfo".equals(strOpt)) {
			for (Map<String, Object> mapAccess : select("access", "account", strAccount)) {
				Map<String, Object> mapRow = copy(mapAccess, "account");
				mapRow.put("doorInfo", new ArrayList<Object>(select("door", "devId", mapAccess.get("devId"))));
				listData.add(mapRow);
			}
			map.put("data", listData);
		} else if ("AppOpenDoor".equals(strOpt)) {
			Map<String, Object> mapDoor = door(strAccount, mapIn.get("doorId"));
			if (mapDoor == null) {
				response(map).put("ret", -1L);
			} else {
				Map<String, Object> mapRecord = new LinkedHashMap<String, Object>();
				mapRecord.put("dId", mapDoor.get("dId"));
				mapRecord.put("pic", "visit" + (m_s32Next++));
				mapRecord.put("result", "0");
				mapRecord.put("type", String.valueOf(mapIn.get("type")));
				mapRecord.put("time", now(0));
				rows("record").add(0, mapRecord);
			}
		} else if ("MakeTemporaryPassword".equals(strOpt)) {
			Map<String, Object> mapDoor = door(strAccount, mapIn.get("doorId"));
			List<Map<String, Object>> listToday = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> mapPwd : select("password", "dId", mapIn.get("doorId"))) {
				if (strAccount.equals(mapPwd.get("account")) && ((String) mapPwd.get("beginTime")).startsWith(now(0).substring(0, 10))) {
					listToday.add(mapPwd);
				}
			}
			if (mapDoor == null) {
				response(map).put("ret", -1L);
			} else if (listToday.size() >= 5) {
				response(map).put("ret", -2L);
			} else {
				Map<String, Object> mapPwd = new LinkedHashMap<String, Object>();
				mapPwd.put("dId", mapDoor.get("dId"));
				mapPwd.put("account", strAccount);
				mapPwd.put("password", String.format("%06d", (Math.abs((strAccount + mapDoor.get("dId") + System.nanoTime()).hashCode())) % 1000000));
				mapPwd.put("beginTime", now(0));
				mapPwd.put("endTime", now(24L * 3600 * 1000));
				mapPwd.put("status", "1");
				mapPwd.put("vaild", "1");
				rows("password").add(0, mapPwd);
				response(map).put("pwd", mapPwd.get("password"));
				response(map).put("beginTime", mapPwd.get("beginTime"));
				response(map).put("endTime", mapPwd.get("endTime"));
			}
		} else if ("GetTemporaryPasswordListCmdReq".equals(strOpt)) {
			List<Map<String, Object>> listRow = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> mapPwd : select("password", "dId", mapIn.get("id"))) {
				if (strAccount.equals(mapPwd.get("account"))) {
					Map<String, Object> mapRow = copy(mapPwd, "account");
					mapRow.put("vaild", Long.parseLong((String) mapPwd.get("vaild")));
					listRow.add(mapRow);
				}
			}
			map.put("data", page(listRow, mapIn));
		} else if ("GetAppTrafficRecordListCmdReq".equals(strOpt)) {
			List<Map<String, Object>> listRow = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> mapRecord : select("record", "dId", mapIn.get("id"))) {
				String strType = (String) mapIn.get("filter[type]");
				if (strType == null || "0".equals(strType) || strType.equals(mapRecord.get("type"))) {
					Map<String, Object> mapRow = copy(mapRecord, "dId");
					mapRow.put("pic", picUrl((String) mapRecord.get("pic") + "_s.jpg"));
					listRow.add(mapRow);
				}
			}
			map.put("data", page(listRow, mapIn));
		} else if ("GetUserRoomInfoListCmdReq".equals(strOpt)) {
			for (Map<String, Object> mapRoom : select("room", "unitId", mapIn.get("filter[unitId]"))) {
				listData.add(copy(mapRoom, "unitId"));
			}
			map.put("data", listData);
		} else if ("DonotDisturbReq".equals(strOpt)) {
			Map<String, Object> mapRoom = find("room", "roomId", mapIn.get("roomId"));
			if (mapRoom == null) {
				response(map).put("ret", -1L);
			} else {
				mapRoom.put("disturb", String.valueOf(mapIn.get("enable")));
			}
		} else if ("GetDevPolicyInfo".equals(strOpt)) {
			Map<String, Object> mapPolicy = find("policy", "devId", mapIn.get("devId"));
			if (mapPolicy == null) {
				response(map).put("ret", -1L);
			} else {
				listData.add(copy(mapPolicy, "devId"));
				response(map).put("data", listData);
			}
		} else if ("SetDevPolicyInfo".equals(strOpt)) {
			Map<String, Object> mapPolicy = find("policy", "devId", mapIn.get("devId"));
			if (mapPolicy == null) {
				mapPolicy = new LinkedHashMap<String, Object>();
				rows("policy").add(mapPolicy);
			}
			for (Map.Entry<String, Object> entry : mapIn.entrySet()) {
				mapPolicy.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		} else if ("GetUserContractImgBinReq".equals(strOpt)) {
			for (Map<String, Object> mapContract : select("contract", "devId", mapIn.get("userId"))) {
				response(map).put("binData" + mapContract.get("page"), "data:image/jpg;base64,"
						+ Base64.getEncoder().encodeToString(picture(mapContract.get("pic") + ".jpg")));
			}
		} else if ("UpdateUserContractReq".equals(strOpt)) {
			// name = <devId>-<page>.jpg, the picture is the multipart part "attach[]"
			String strName = mapQuery.get("name");
			int s32Dash = strName.lastIndexOf('-');
			String strDevId = strName.substring(0, s32Dash);
			String strPage = strName.substring(s32Dash + 1, strName.length() - ".jpg".length());
			m_mapPic.put(strName, multipartFile(exchange.getRequestHeaders().getFirst("Content-Type"), body));
			deleteContract(strDevId, strPage);
			Map<String, Object> mapContract = new LinkedHashMap<String, Object>();
			mapContract.put("devId", strDevId);
			mapContract.put("page", strPage);
			mapContract.put("pic", strName.substring(0, strName.length() - ".jpg".length()));
			rows("contract").add(mapContract);
		} else if ("DeleteUserContractReq".equals(strOpt)) {
			deleteContract(String.valueOf(mapIn.get("userId")), String.valueOf(mapIn.get("page")));
		} else if ("GetAlarmImgBinReq".equals(strOpt)) {
			Map<String, Object> mapFace = find("face", "dataIndex", String.valueOf(mapIn.get("dataIndex")));
			if (mapFace == null) {
				response(map).put("ret", -1L);
			} else {
				response(map).put("resultBin", Base64.getEncoder().encodeToString(picture(mapFace.get("pic") + ".jpg")));
			}
		} else if ("AddSmartBraceletData".equals(strOpt)) {
			Map<String, Object> mapReading = copy(mapIn);
			mapReading.put("dataType", mapIn.containsKey("step") ? "1" : mapIn.containsKey("heartRate") ? "2" : "3");
			mapReading.put("time", now(0));
			// one reading a day of each kind: today's replaces an earlier one of today
			for (Map<String, Object> mapOld : select("bracelet", "id", mapIn.get("id"))) {
				if (mapOld.get("dataType").equals(mapReading.get("dataType"))
						&& ((String) mapOld.get("time")).startsWith(now(0).substring(0, 10))) {
					rows("bracelet").remove(mapOld);
				}
			}
			rows("bracelet").add(0, mapReading);
		} else if ("GetSmartBraceletData".equals(strOpt)) {
			// the readings of the kind from beginDatetime to endDatetime (where given), newest first
			List<Map<String, Object>> listRow = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> mapReading : select("bracelet", "id", mapIn.get("id"))) {
				String strTime = String.valueOf(mapReading.get("time"));
				if (String.valueOf(mapIn.get("dataType")).equals(mapReading.get("dataType"))
						&& (!mapIn.containsKey("beginDatetime") || strTime.compareTo(String.valueOf(mapIn.get("beginDatetime"))) >= 0)
						&& (!mapIn.containsKey("endDatetime") || strTime.compareTo(String.valueOf(mapIn.get("endDatetime"))) <= 0)) {
					listRow.add(mapReading);
				}
			}
			Collections.sort(listRow, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> mapA, Map<String, Object> mapB) {
					return String.valueOf(mapB.get("time")).compareTo(String.valueOf(mapA.get("time")));
				}
			});
			for (int i = 0; i < listRow.size(); i++) {
				listRow.set(i, copy(listRow.get(i), "id", "dataType"));
			}
			map.put("data", page(listRow, mapIn));
		} else {
			response(map).put("ret", -1L);
		}
		sendJson(exchange, 200, map);
	}

	/** SelectAdvertisement: Total and the page Offset/Size of the advert rows. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> adverts(Object request) {
		Map<String, Object> mapIn = (Map<String, Object>) request;
		List<Map<String, Object>> listAdvert = rows("advert");
		int s32Offset = ((Number) mapIn.get("Offset")).intValue();
		int s32Size = ((Number) mapIn.get("Size")).intValue();
		List<Object> listData = new ArrayList<Object>();
		for (int i = s32Offset; i < listAdvert.size() && i < s32Offset + s32Size; i++) {
			Map<String, Object> mapRow = copy(listAdvert.get(i), "PicUrl", "LinkUrl");
			Map<String, Object> mapPic = new LinkedHashMap<String, Object>();
			mapPic.put("PicUrl", picUrl(listAdvert.get(i).get("PicUrl") + ".jpg"));
			mapPic.put("LinkUrl", "http://127.0.0.1:" + getPort() + "/adver/" + listAdvert.get(i).get("LinkUrl") + ".html");
			List<Object> listPic = new ArrayList<Object>();
			listPic.add(mapPic);
			mapRow.put("PicUrlData", listPic);
			listData.add(mapRow);
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("Cmd", mapIn.get("Cmd"));
		map.put("Total", (long) listAdvert.size());
		map.put("ListData", listData);
		return map;
	}

	// ------------------------------------------------ rows ------------------------------------------------

	private List<Map<String, Object>> rows(String strKind) {
		List<Map<String, Object>> list = m_mapRows.get(strKind);
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
			m_mapRows.put(strKind, list);
		}
		return list;
	}

	private List<Map<String, Object>> select(String strKind, String strKey, Object value) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> map : rows(strKind)) {
			if (String.valueOf(value).equals(map.get(strKey))) {
				list.add(map);
			}
		}
		return list;
	}

	private Map<String, Object> find(String strKind, String strKey, Object value) {
		List<Map<String, Object>> list = select(strKind, strKey, value);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The door, if the account holds a grant for its device and the door is enabled. */
	private Map<String, Object> door(String strAccount, Object doorId) {
		Map<String, Object> mapDoor = find("door", "dId", doorId);
		if (mapDoor == null || !"1".equals(mapDoor.get("enable"))) {
			return null;
		}
		for (Map<String, Object> mapAccess : select("access", "devId", mapDoor.get("devId"))) {
			if (strAccount.equals(mapAccess.get("account"))) {
				return mapDoor;
			}
		}
		return null;
	}

	private void deleteContract(String strDevId, String strPage) {
		for (Map<String, Object> mapContract : select("contract", "devId", strDevId)) {
			if (strPage.equals(mapContract.get("page"))) {
				rows("contract").remove(mapContract);
			}
		}
	}

	private static Map<String, Object> copy(Map<String, Object> map, String... arrayLeaveOut) {
		Map<String, Object> mapCopy = new LinkedHashMap<String, Object>(map);
		for (String strKey : arrayLeaveOut) {
			mapCopy.remove(strKey);
		}
		return mapCopy;
	}

	/** The page (1 = first) of limit rows that the request asks for; all rows when it names none. */
	private static List<Object> page(List<Map<String, Object>> list, Map<String, Object> mapIn) {
		int s32Page = mapIn.containsKey("page") ? Integer.parseInt(String.valueOf(mapIn.get("page"))) : 1;
		int s32Limit = mapIn.containsKey("limit") ? Integer.parseInt(String.valueOf(mapIn.get("limit"))) : list.size();
		List<Object> listPage = new ArrayList<Object>();
		for (int i = Math.max(0, (s32Page - 1) * s32Limit); i < list.size() && i < Math.max(1, s32Page) * s32Limit; i++) {
			listPage.add(list.get(i));
		}
		return listPage;
	}

	// ------------------------------------------------ replies ------------------------------------------------

	/** {"opt": name, "request": the request, "response": {"ret": ret}}. */
	private static Map<String, Object> reply(String strOpt, Map<String, Object> mapRequest, long s64Ret) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		Map<String, Object> mapResponse = new LinkedHashMap<String, Object>();
		mapResponse.put("ret", s64Ret);
		map.put("opt", strOpt);
		map.put("request", mapRequest);
		map.put("response", mapResponse);
		return map;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> response(Map<String, Object> map) {
		return (Map<String, Object>) map.get("response");
	}

	private static Map<String, Object> error(String strError) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("error", strError);
		return map;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> path(Object value, String... arrayKey) {
		for (String strKey : arrayKey) {
			value = ((Map<String, Object>) value).get(strKey);
		}
		return (Map<String, Object>) value;
	}

	private static String now(long s64AddMs) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + s64AddMs));
	}

	private String picUrl(String strFile) {
		return "http://127.0.0.1:" + getPort() + "/pic/" + strFile;
	}

	/** An uploaded picture, else a plain one of its name. */
	private byte[] picture(String strFile) throws IOException {
		byte[] pic = m_mapPic.get(strFile);
		if (pic != null) {
			return pic;
		}
		String strName = strFile.endsWith(".jpg") ? strFile.substring(0, strFile.length() - 4) : strFile;
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(Color.HSBtoRGB((strName.hashCode() & 0xff) / 255f, 0.35f, 0.8f)));
		graphics.fillRect(0, 0, 320, 240);
		graphics.setColor(Color.BLACK);
		graphics.drawString(strName, 16, 120);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** The content of the first part that carries a file name. */
	private static byte[] multipartFile(String strContentType, byte[] body) throws IOException {
		String strBoundary = "--" + strContentType.substring(strContentType.indexOf("boundary=") + "boundary=".length()).split(";")[0].trim().replace("\"", "");
		String strBody = new String(body, "ISO-8859-1");
		int s32Part = strBody.indexOf("filename=");
		int s32Start = strBody.indexOf("\r\n\r\n", s32Part) + 4;
		int s32End = strBody.indexOf("\r\n" + strBoundary, s32Start);
		return strBody.substring(s32Start, s32End).getBytes("ISO-8859-1");
	}

	private static Map<String, String> query(String strQuery) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (strQuery != null) {
			for (String strPair : strQuery.split("&")) {
				int s32Eq = strPair.indexOf('=');
				if (s32Eq > 0) {
					map.put(URLDecoder.decode(strPair.substring(0, s32Eq), "UTF-8"), URLDecoder.decode(strPair.substring(s32Eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int s32Len;
		while ((s32Len = in.read(buffer)) > 0) {
			out.write(buffer, 0, s32Len);
		}
		return out.toByteArray();
	}

	private static void sendJson(HttpExchange exchange, int s32Code, Object value) throws IOException {
		send(exchange, s32Code, "application/json; charset=utf-8", Json.write(value).getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int s32Code, String strType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", strType);
		exchange.sendResponseHeaders(s32Code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
