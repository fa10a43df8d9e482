/*
 * Sends wristband step, heart-rate and blood-pressure readings to a server, and fetches about a
 * month of one reading type back, getting an access token first when none is stored.
 * reqAddSmartBraceletData and reqGetSmartBraceletData check the stored token. If it is empty, they
 * park the request in static fields through saveTempData and start reqAuthorizationCode. That call
 * posts the account and password and reads a code from the 302 redirect, then hands it to
 * reqAccessToken, which trades it for a token that parseData saves before replaying the parked
 * request. A 401 or invalid_token reply parks the request again and restarts the chain, and every
 * successful result is announced as an ACTION_WRISTBAND_DATA_UPDATE broadcast.
 */
package com.util;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.MaApplication;
import com.crrepa.ble.conn.CRPBleConnection;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WristbandUtil {
	/**
	 * BLE connection shared through setBleConnection and getCRPBleConnection; nothing else in this
	 * class reads it.
	 */
	private static CRPBleConnection m_bleConnection;
	/**
	 * Data-type codes that choose which JSON fields reqAddSmartBraceletData writes; the parser in
	 * reqGetSmartBraceletData uses the literals 1, 2 and 3 for the same meanings.
	 */
	public static final int REQ_ADD_STEP = 1; // 请求添加步数
	public static final int REQ_ADD_HEART_RATE = 2; // 请求添加心率
	public static final int REQ_ADD_BLOOD_PRESSURE = 3; // 请求添加血压
	/**
	 * Set by saveTempData when the token is missing or rejected, and cleared by parseData just
	 * before it replays. Each onPostExecute checks it to decide whether to start authorization
	 * again.
	 */
	private static boolean m_bIsReqAddSmartBraceletData = false; // 是否请求添加智能手环数据
	private static int m_s32ReqAddSmartBraceletReqType = 0; // 请求智能手环数据的请求类型
	private static int m_s32ReqAddSmartBraceletDataType = 0; // 请求智能手环数据的数据类型
	/**
	 * Values of the parked add request; a parked get request stores null here.
	 */
	private static int[] m_s32ReqAddSmartBraceletData = null; // 请求智能手环数据
	/**
	 * Request kinds kept in the parked slot; parseData switches on them to pick which request to
	 * replay.
	 */
	public static final int REQ_TYPE_ADD = 1; // 请求添加
	public static final int REQ_TYPE_GET = 2; // 请求获取最近一个月的数据
	// 服务器地址取自设置SP_WRISTBAND_SVR_ADDRESS(默认192.168.4.28:8081)
	public static final String URL_REQ_AUTHORIZATION_CODE = "/oauth2/3rdPartyAuth.php" +
			"?response_type=code&client_id=app&state=xyz&redirect_uri" +
			"=https://www.getpostman.com/oauth2/callback"; // 请求授权码URL
	public static final String URL_REQ_ACCESS_TOKEN = "/oauth2/token.php" +
			"?redirect_uri=https://www.getpostman.com/oauth2/callback"; // 请求访问令牌URL
	/**
	 * Add and get requests both post to this path; only the request "type" field in the body tells
	 * them apart.
	 */
	public static final String URL_REQ_ADD_SMART_BRACELET_DATA = "/3rdParty/Resource.php"; // 添加智能手环数据URL

	private static String getUrl(String strPath) {
		return "http://" + SharedPreferencesUtil.getWristbandSvrAddress() + strPath;
	}
	
	/**
	 * 请求授权码
	 */
	public static void reqAuthorizationCode() {
		// Network work runs on the thread pool; onPostExecute then runs on the main thread and
		// continues the chain.
		new AsyncTask<String, Object, String>() {
			@Override
			protected String doInBackground(String... params) {
				String strCode = null;
				try {
					HttpClient httpClient = new DefaultHttpClient();
					// 请求超时
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
					// 读取超时
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
					
					HttpPost httpPost = new HttpPost(getUrl(URL_REQ_AUTHORIZATION_CODE));
					httpPost.addHeader("Content-Type", "application/json");
					
					// Redirect following is turned off so the 302 itself reaches this code; a
					// followed redirect would hide the Location header that carries the code.
					HttpParams httpParams = httpClient.getParams();
					httpParams.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
					httpPost.setParams(httpParams);
					
					// The body has the same version/session/request shape as the data requests,
					// but here the session carries the account password instead of a token.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("version", "1.0");
					
					JSONObject jsonSessionObject = new JSONObject();
					JSONObject jsonUserObject = new JSONObject();
					jsonUserObject.put("userId", MaApplication.getAccount());
					jsonUserObject.put("userPwd", SharedPreferencesUtil.getPassword());
					jsonSessionObject.put("user", jsonUserObject);
					jsonObject.put("session", jsonSessionObject);
					
					JSONObject jsonRequestObject = new JSONObject();
					jsonRequestObject.put("type", "LoginRequest");
					jsonObject.put("request", jsonRequestObject);
					
					// 会话中含有密码，只记录请求部分
					LogUtil.d("Post:" + jsonRequestObject.toString());
					httpPost.setEntity(new StringEntity(jsonObject.toString()));
					
					HttpResponse httpResponse = httpClient.execute(httpPost);
					int s32Code = httpResponse.getStatusLine().getStatusCode();
					// 如果重定向
					if (s32Code == 302) {
						Header locationHeader = httpResponse.getFirstHeader("Location");
						if (locationHeader != null) {
							String location = locationHeader.getValue();
							// Takes the text between "code=" and "&state". For example,
							// "...?code=abc123&state=xyz" gives "abc123". If "&state" is absent,
							// substring throws, the exception is caught below and null is
							// returned.
							strCode = location.substring(location.indexOf("code=")
								+ "code=".length(), location.indexOf("&state"));
						}
					} else {
						LogUtil.d("ResponseCode:" + s32Code);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return strCode;
			}
			
			@Override
			protected void onPostExecute(String result) {
				// Passes the result on even when it is null; reqAccessToken does nothing for a
				// null or empty code.
				reqAccessToken(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * 请求访问令牌
	 */
	public static void reqAccessToken(final String code) {
		// An empty code ends the chain here, and any parked request stays parked until a later
		// call.
		if (!TextUtils.isEmpty(code)) {
			LogUtil.d("Code:" + code);
			new AsyncTask<String, Object, String>() {
				@Override
				protected String doInBackground(String... params) {
					String strRecv = null;
					try {
						HttpClient httpClient = new DefaultHttpClient();
						// 请求超时
						httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
						// 读取超时
						httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
						
						HttpPost httpPost = new HttpPost(getUrl(URL_REQ_ACCESS_TOKEN));
						
						String credentials = "app:app";
			            // Builds an HTTP Basic header from the client credentials; NO_WRAP keeps
			            // the Base64 text free of line breaks, which a header value cannot
			            // contain.
			            String strEncoded = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
				        String temp = "Basic " + strEncoded;
				        httpPost.addHeader("Authorization", temp);
						httpPost.addHeader("Content-Type", "application/json");
						
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("code", code);
						// Under OAuth 2 the redirect_uri sent with the code has to match the one
						// used when the code was requested, so it repeats the value in
						// URL_REQ_AUTHORIZATION_CODE.
						jsonObject.put("redirect_uri", "https://www.getpostman.com/oauth2/callback");
						jsonObject.put("grant_type", "authorization_code");
						LogUtil.d("Post:" + jsonObject.toString());
						httpPost.setEntity(new StringEntity(jsonObject.toString()));
						
						HttpResponse httpResponse = httpClient.execute(httpPost);
						int s32Code = httpResponse.getStatusLine().getStatusCode();
						// Only a 200 body is returned; any other status, or an exception, yields
						// null, which parseData ignores.
						if (s32Code == 200) {
							strRecv = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
						} else {
							LogUtil.d("ResponseCode:" + s32Code);
							LogUtil.d("Body:" + EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					return strRecv;
				}
				
				@Override
				protected void onPostExecute(String result) {
					parseData(result);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * 解析数据
	 */
	public static void parseData(final String strRecv) {
		// 响应中含有访问令牌，不记录内容
		LogUtil.d("Response received:" + !TextUtils.isEmpty(strRecv));
		if (!TextUtils.isEmpty(strRecv)) {
			String strAccessToken = "";
			
			try {
				JSONObject jsonObject = new JSONObject(strRecv);
				// If "access_token" is missing, getString throws and the token stays "", so
				// nothing is saved and the parked request is not replayed.
				strAccessToken = jsonObject.getString("access_token");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (!TextUtils.isEmpty(strAccessToken)) {
				SharedPreferencesUtil.saveAccessToken(strAccessToken);
				if (isReqAddSmartBraceletData()) {
					// The flag is cleared before the replay because the replay's onPostExecute
					// restarts authorization whenever the flag is still set.
					setIsReqAddSmartBraceletData(false);
					int s32ReqType = getReqAddSmartBraceletReqType();
					switch (s32ReqType) {
					// 如果类型为添加数据，则发送添加
					case REQ_TYPE_ADD:
						// Replays with the parked data type and values; a parked get request
						// carries no values.
						reqAddSmartBraceletData(getReqAddSmartBraceletDataType(), getReqAddSmartBraceletData());
						break;
					// 如果类型为获取，则获取最近一个月的数据
					case REQ_TYPE_GET:
						reqGetSmartBraceletData(getReqAddSmartBraceletDataType());
						break;
					default : 
						break;
					}
				}
			}
		}
	}
	
	/**
	 * 请求添加智能手环数据
	 * @param s32Type 类型，1－步数，2－心率，3－血压
	 * @param s32Data 数据，类型为1或2时，只使用s32Data的第一个元素即s32Data[0]；类型为3时，s32Data[0]表示收缩压，s32Data[1]表示舒张压
	 */
	public static void reqAddSmartBraceletData(final int s32Type, final int[] s32Data) {
		// With no stored token, the request is parked and authorization starts; parseData calls
		// this method again once a token arrives.
		if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
			saveTempData(REQ_TYPE_ADD, s32Type, s32Data);
			reqAuthorizationCode();
			return;
		}
		new AsyncTask<String, Object, String>() {
			@Override
			protected String doInBackground(String... params) {
				String strRecv = null;
				try {
					HttpClient httpClient = new DefaultHttpClient();
					// 请求超时
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
					// 读取超时
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
					
					HttpPost httpPost = new HttpPost(getUrl(URL_REQ_ADD_SMART_BRACELET_DATA));
					httpPost.addHeader("Content-Type", "application/json");
					
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("version", "1.0");
					
					JSONObject jsonSessionObject = new JSONObject();
					JSONObject jsonUserObject = new JSONObject();
					jsonUserObject.put("userId", MaApplication.getAccount());
					jsonUserObject.put("accessToken", SharedPreferencesUtil.getAccessToken());
					jsonSessionObject.put("user", jsonUserObject);
					jsonObject.put("session", jsonSessionObject);
					
					JSONObject jsonRequestObject = new JSONObject();
					jsonRequestObject.put("type", "AddSmartBraceletData");
					
					JSONObject jsonDataObject = new JSONObject();
					// Readings are keyed by the wristband MAC stored in settings.
					jsonDataObject.put("id", SharedPreferencesUtil.getWristbandMac()); // mac
					// Values are sent as strings. For example, blood pressure {120, 80} gives
					// bloodPressure1 "120" and bloodPressure2 "80". Types 1 and 2 read only
					// s32Data[0]. An unknown type sends only the id.
					switch (s32Type) {
					case REQ_ADD_STEP: // 步数
						jsonDataObject.put("step", s32Data[0] + ""); 
						break;
					case REQ_ADD_HEART_RATE: // 心率
						jsonDataObject.put("heartRate", s32Data[0] + "");
						break;
					case REQ_ADD_BLOOD_PRESSURE: // 血压
						jsonDataObject.put("bloodPressure1", s32Data[0] + "");
						jsonDataObject.put("bloodPressure2", s32Data[1] + "");
						break;
					default : 
						break;
					}
					jsonRequestObject.put("data", jsonDataObject);
					jsonObject.put("request", jsonRequestObject);
					// 会话中含有访问令牌，只记录请求部分
					LogUtil.d("Post:" + jsonRequestObject.toString());
					httpPost.setEntity(new StringEntity(jsonObject.toString()));
					
					HttpResponse httpResponse = httpClient.execute(httpPost);
					int s32Code = httpResponse.getStatusLine().getStatusCode();
					if (s32Code == 200) {
						strRecv = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					} else {
						// A 401 parks the request for a fresh token. Other statuses are checked
						// for an "invalid_token" error in the JSON body. A body that is not JSON
						// throws, the exception is caught below and nothing is parked.
						if (s32Code == 401) {
							LogUtil.d("ResponseCode:" + s32Code);
							LogUtil.d("Body:" + EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
							saveTempData(REQ_TYPE_ADD, s32Type, s32Data);
						} else {
							String strBody = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
							LogUtil.d("ResponseCode:" + s32Code);
							LogUtil.d("Body:" + strBody);
							JSONObject jsonResult = new JSONObject(strBody);
							String strError = jsonResult.getString("error");
							// 如果令牌无效则需要重新请求
							if ("invalid_token".equals(strError)) {
								saveTempData(REQ_TYPE_ADD, s32Type, s32Data);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return strRecv;
			}
			
			@Override
			protected void onPostExecute(String result) {
				LogUtil.d("result:" + result);
				// A flag set by doInBackground means the token was rejected, so authorization
				// restarts and parseData replays the parked request afterwards.
				if (isReqAddSmartBraceletData()) {
					reqAuthorizationCode();
				} else if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject jsonResponse = jsonObject.getJSONObject("response");
						// 成功
						if (0 == jsonResponse.getInt("ret")) {
							Intent intent = new Intent("ACTION_WRISTBAND_DATA_UPDATE");
							MaApplication.getContext().sendBroadcast(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * 保存临时数据
	 */
	private static void saveTempData(int s32ReqType, int s32DataType, int[] s32Data) {
		// 表示没有访问令牌，或是访问令牌过期、无效，则需要重新获取
		setIsReqAddSmartBraceletData(true);
		// The pending request is a single slot, so a second request parked before the first is
		// replayed overwrites the first.
		setReqSmartBraceletReqType(s32ReqType);
		setReqSmartBraceletDataType(s32DataType);
		setReqAddSmartBraceletData(s32Data);
	}
	
	/**
	 * 请求获取最近一个月的智能手环数据
	 */
	public static void reqGetSmartBraceletData(final int type) {
		// Same token check as the add path; a get request parks with null values.
		if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
			saveTempData(REQ_TYPE_GET, type, null);
			reqAuthorizationCode();
			return;
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				boolean bIsUtcDate = false;
				String strRecv = null;
				// Servers reporting a version above 1002 receive both ends of the date range
				// converted to UTC; older ones receive local time.
				if (SharedPreferencesUtil.getServerVersion() > 1002) {
					bIsUtcDate = true;
				}
				try {
					HttpClient httpClient = new DefaultHttpClient();
					// 请求超时
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
					// 读取超时
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
					
					HttpPost httpPost = new HttpPost(getUrl(URL_REQ_ADD_SMART_BRACELET_DATA));
					httpPost.addHeader("Content-Type", "application/json");
					
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("version", "1.0");
					
					JSONObject jsonSessionObject = new JSONObject();
					JSONObject jsonUserObject = new JSONObject();
					jsonUserObject.put("userId", MaApplication.getAccount());
					jsonUserObject.put("accessToken", SharedPreferencesUtil.getAccessToken());
					jsonSessionObject.put("user", jsonUserObject);
					jsonObject.put("session", jsonSessionObject);
					
					JSONObject jsonRequestObject = new JSONObject();
					jsonRequestObject.put("type", "GetSmartBraceletData");
					jsonRequestObject.put("id", SharedPreferencesUtil.getWristbandMac());
					jsonRequestObject.put("dataType", type);
					// Page and limit are fixed, so each call asks for the first page of at most
					// this many records, as the server applies them.
					jsonRequestObject.put("page", 1);
					jsonRequestObject.put("limit", 7);
					jsonRequestObject.put("beginDatetime", bIsUtcDate ? 
							DateUtil.local2UTC(DateUtil.getLastMonthTime()) : DateUtil.getLastMonthTime());
					jsonRequestObject.put("endDatetime", bIsUtcDate ?
							DateUtil.local2UTC() : DateUtil.getCurrentTime());
					jsonObject.put("request", jsonRequestObject);
					
					// 会话中含有访问令牌，只记录请求部分
					LogUtil.d("Post:" + jsonRequestObject.toString());
					httpPost.setEntity(new StringEntity(jsonObject.toString()));
					
					HttpResponse httpResponse = httpClient.execute(httpPost);
					int s32Code = httpResponse.getStatusLine().getStatusCode();
					if (s32Code == 200) {
						strRecv = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					} else {
						// Same 401 and invalid_token handling as reqAddSmartBraceletData, with the
						// request parked as a get.
						if (s32Code == 401) {
							LogUtil.d("ResponseCode:" + s32Code);
							LogUtil.d("Body:" + EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
							saveTempData(REQ_TYPE_GET, type, null);
						} else {
							LogUtil.d("ResponseCode:" + s32Code);
							String strBody = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
							LogUtil.d("Body:" + strBody);
							JSONObject jsonResult = new JSONObject(strBody);
							String strError = jsonResult.getString("error");
							// 如果令牌无效则需要重新请求
							if ("invalid_token".equals(strError)) {
								saveTempData(REQ_TYPE_GET, type, null);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return strRecv;
			}
			
			@Override
			protected void onPostExecute(String result) {
				LogUtil.d("result:" + result);
				if (isReqAddSmartBraceletData()) {
					reqAuthorizationCode();
				} else if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject jsonResponse = jsonObject.getJSONObject("response");
						// 成功
						if (0 == jsonResponse.getInt("ret")) {
							// The records are read from a top-level "data" array beside
							// "response", not from inside it.
							JSONArray jsonArrayData = jsonObject.getJSONArray("data");
							List<int[]> dataList = new ArrayList<int[]>();
							int[] s32Data1 = new int[jsonArrayData.length()];
							int[] s32Data2 = new int[jsonArrayData.length()];
							JSONObject jsonData = null;
							switch (type) {
							case 1: // 步数
								for (int i = 0; i < jsonArrayData.length(); i++) {
									jsonData = jsonArrayData.getJSONObject(i);
									// Record i is stored at length-i-1, so the order is reversed.
									// For example, records [a, b, c] become [c, b, a].
									// XmlDevice.changeStrToS32 turns each string value into an
									// int.
									s32Data1[jsonArrayData.length() - i - 1] = 
											XmlDevice.changeStrToS32(jsonData.getString("step"));
								}
								dataList.add(s32Data1);
								break;
							case 2: // 心率
								for (int i = 0; i < jsonArrayData.length(); i++) {
									jsonData = jsonArrayData.getJSONObject(i);
									s32Data1[jsonArrayData.length() - i - 1]
											= XmlDevice.changeStrToS32(jsonData.getString("heartRate"));
								}
								dataList.add(s32Data1);
								break;
							case 3: // 血压
								for (int i = 0; i < jsonArrayData.length(); i++) {
									jsonData = jsonArrayData.getJSONObject(i);
									s32Data1[jsonArrayData.length() - i - 1] = XmlDevice.changeStrToS32(jsonData.getString("bloodPressure1"));
									s32Data2[jsonArrayData.length() - i - 1] = XmlDevice.changeStrToS32(jsonData.getString("bloodPressure2"));
								}
								// Blood pressure yields two parallel arrays: the first holds
								// bloodPressure1 and the second holds bloodPressure2.
								dataList.add(s32Data1);
								dataList.add(s32Data2);
								break;
							default : 
								break;
							}
							// The broadcast also goes out for an unknown type, carrying an empty
							// list.
							Intent intent = new Intent("ACTION_WRISTBAND_DATA_UPDATE");
							intent.putExtra("IT_RESULT_DATA_KEY", type);
							// The list is an ArrayList, which is Serializable, so it can be passed
							// as an intent extra.
							intent.putExtra("IT_RESULT_DATA_KEY_2", (Serializable) dataList);
							MaApplication.getContext().sendBroadcast(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Joins the three parts with "#". For example, mac "M1", date "D" and step 500 give
	 * "M1#D#500".
	 */
	public static String getStepData(String mac, String date, int step) {
		return mac + "#" + date + "#" + step;
	}
	
	public static CRPBleConnection getCRPBleConnection() {
		return m_bleConnection;
	}
	
	public static void setBleConnection(CRPBleConnection crpBleConnection) {
		m_bleConnection = crpBleConnection;
	}
	
	public static void setIsReqAddSmartBraceletData(boolean bIsReqAddSmartBraceletData) {
		m_bIsReqAddSmartBraceletData = bIsReqAddSmartBraceletData;
	}
	
	public static boolean isReqAddSmartBraceletData() {
		return m_bIsReqAddSmartBraceletData;
	}
	
	public static void setReqSmartBraceletReqType(int s32ReqSmartBraceletReqType) {
		m_s32ReqAddSmartBraceletReqType = s32ReqSmartBraceletReqType;
	}
	
	public static int getReqAddSmartBraceletReqType() {
		return m_s32ReqAddSmartBraceletReqType;
	}
	
	public static void setReqSmartBraceletDataType(int s32ReqSmartBraceletDataType) {
		m_s32ReqAddSmartBraceletDataType = s32ReqSmartBraceletDataType;
	}
	
	public static int getReqAddSmartBraceletDataType() {
		return m_s32ReqAddSmartBraceletDataType;
	}
	
	public static void setReqAddSmartBraceletData(int[] s32ReqAddSmartBraceletData) {
		m_s32ReqAddSmartBraceletData = s32ReqAddSmartBraceletData;
	}
	
	public static int[] getReqAddSmartBraceletData() {
		return m_s32ReqAddSmartBraceletData;
	}
}
