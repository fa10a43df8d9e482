/*
 * Sends account requests to the server at getReqAccess() through Apache HttpClient on AsyncTask
 * pool threads, then passes each response body to sendJsonMessage on the main thread. The requests
 * cover grant info, opening a door, temporary passwords, traffic records, room lists and
 * do-not-disturb. Each public entry point stores the caller's Handler in the inherited m_handler,
 * then sends at once when an access token is stored; otherwise it saves the request type, a
 * subtype and its arguments with saveTempData. A reply of 401 or an "invalid_token" error saves
 * the request the same way. When an ACTION_ACCESS_TOKEN_UPDATE broadcast reports a new token, the
 * receiver reads that saved request back and replays it through the matching private sender. GET
 * requests carry the token in the query string, while POST requests carry it inside a JSON session
 * object.
 */
package com.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.MaApplication;
import com.tech.util.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Silences lint's warning about the static m_accessUtil field, which keeps this instance, and the
 * receiver it registers, alive for the life of the process.
 */
@SuppressLint("StaticFieldLeak")
public class AccessUtil extends BaseAuthorizationUtil {
    /**
     * Created lazily by getSingleton. Every caller shares this one instance, so m_handler and the
     * saved request are shared as well.
     */
    private static AccessUtil m_accessUtil = null;

    /**
     * Guards registerBroadcastReceiver so that m_broadcastReceiver is registered at most once on
     * this instance. It is never reset, because the code never unregisters the receiver.
     */
    private boolean m_bIsRegisterBroadcastReceiver;

    /**
     * Request-type codes. They are passed to saveTempData and compared in the receiver's switch,
     * and are never sent to the server. Each code must stay distinct, or a replay would call the
     * wrong sender.
     */
    private final int REQ_GET_APP_GRANT_INFO = 1;
    private final int REQ_OPEN_DOOR = 2;
    private final int REQ_MAKE_TEMPORARY_PASSWORD = 4;
    private final int REQ_GET_TEMPORARY_PASSWORD_LIST = 5;
    private final int REQ_GET_APP_TRAFFIC_RECORD_LIST = 6;
    private final int REQ_GET_USER_ROOM_INFO_LIST = 7;
    private final int REQ_DONOT_DISTURB = 8;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each building an instance.
     */
    public static AccessUtil getSingleton() {
        if (m_accessUtil == null) {
            synchronized (AccessUtil.class) {
                if (m_accessUtil == null) {
                    m_accessUtil = new AccessUtil();
                }
            }
        }
        return m_accessUtil;
    }

    /**
     * Registers the token-update receiver before the base class asks for an authorization code, so
     * a broadcast sent after the new token arrives has a listener to replay the saved request.
     */
    @Override
    protected void reqAuthorizationCode() {
        if (!m_bIsRegisterBroadcastReceiver) {
            registerBroadcastReceiver();
        }
        super.reqAuthorizationCode();
    }

    /**
     * Registers on the application context from MaApplication rather than on an Activity, so the
     * receiver stays valid after the screen that made the request is gone.
     */
    private void registerBroadcastReceiver() {
        // The flag is set before registering, so a second call to reqAuthorizationCode does not
        // register the same receiver again.
        m_bIsRegisterBroadcastReceiver = true;

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_ACCESS_TOKEN_UPDATE");
        // The flags overload of registerReceiver exists from API 33 (TIRAMISU).
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from inside this app, and
        // older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            MaApplication.getContext().registerReceiver(m_broadcastReceiver, intentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            MaApplication.getContext().registerReceiver(m_broadcastReceiver, intentFilter);
        }
    }

    // Replays the pending request once a new access token has been obtained
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        // Runs on the main thread. It only acts when the broadcast's boolean extra is true, and
        // then re-issues whichever request was last saved, with the arguments stored alongside it.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("ACTION_ACCESS_TOKEN_UPDATE".equals(action)) {
                // A missing extra counts as false, so an update that reports failure replays
                // nothing and leaves the saved request in place.
                if (intent.getBooleanExtra("IT_ACCESS_TOKEN_UPDATE", false)) {
                    // Each case unpacks getReqData in the same order the entry points packed it.
                    // For example, REQ_GET_APP_TRAFFIC_RECORD_LIST expects {doorId, type, page},
                    // so index 1 is the type filter and index 2 is the page.
                    switch (getReqType()) {
                        case REQ_GET_APP_GRANT_INFO: {
                            reqGetAppGrantInfo();
                            break;
                        }
                        case REQ_OPEN_DOOR: {
                            // The subtype tells the two door-open paths apart. 4 was saved by
                            // reqAppOpenDoor and 3 by reqDialOpenDoor, and any other subtype drops
                            // the replay.
                            switch (getReqDataType()) {
                                case 4: {
                                    reqAppOpenDoor((String) getReqData()[0]);
                                    break;
                                }
                                case 3: {
                                    reqDialOpenDoor((String) getReqData()[0]);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                        case REQ_MAKE_TEMPORARY_PASSWORD: {
                            reqMakeTemporaryPassword((String) getReqData()[0]);
                            break;
                        }
                        case REQ_GET_TEMPORARY_PASSWORD_LIST: {
                            // The int casts unbox the Integer objects that autoboxing stored when
                            // page or type went into the Object array.
                            reqGetTemporaryPasswordList((String) getReqData()[0], (int) getReqData()[1]);
                            break;
                        }
                        case REQ_GET_APP_TRAFFIC_RECORD_LIST: {
                            reqGetAppTrafficRecordList((String) getReqData()[0], (int) getReqData()[1], (int) getReqData()[2]);
                            break;
                        }
                        case REQ_GET_USER_ROOM_INFO_LIST: {
                            reqGetUserRoomInfoList((String) getReqData()[0]);
                            break;
                        }
                        case REQ_DONOT_DISTURB: {
                            reqDonotDisturb((String) getReqData()[0], (String) getReqData()[1]);
                            break;
                        }
                        // Request types with no case, such as a subtype of 0 for REQ_OPEN_DOOR or
                        // no saved request, are ignored.
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * With no stored token, nothing is sent here; the request is only saved, with a null argument
     * array because this request has no parameters. Otherwise the GET is sent at once.
     */
    public void reqGetAppGrantInfo(Handler handlerActivity) {
        m_handler = handlerActivity;
        // TextUtils.isEmpty treats both a null and an empty token as missing.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_GET_APP_GRANT_INFO, 0, null);
        } else {
            reqGetAppGrantInfo();
        }
    }

    /**
     * Saves subtype 4 with the door id so that a replay calls reqAppOpenDoor, which posts open
     * type 4.
     */
    public void reqAppOpenDoor(Handler handlerActivity, String doorId) {
        m_handler = handlerActivity;
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_OPEN_DOOR, 4, new Object[]{doorId});
        } else {
            reqAppOpenDoor(doorId);
        }
    }

    /**
     * Same flow as reqAppOpenDoor, but saves subtype 3, so a replay goes to reqDialOpenDoor and
     * posts open type 3.
     */
    public void reqDialOpenDoor(Handler handlerActivity, String doorId) {
        m_handler = handlerActivity;
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_OPEN_DOOR, 3, new Object[]{doorId});
        } else {
            reqDialOpenDoor(doorId);
        }
    }

    /**
     * Saves the door id as the only argument, and the receiver reads it back from index 0.
     */
    public void reqMakeTemporaryPassword(Handler handlerActivity, String doorId) {
        m_handler = handlerActivity;
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_MAKE_TEMPORARY_PASSWORD, 0, new Object[]{doorId});
        } else {
            reqMakeTemporaryPassword(doorId);
        }
    }

    /**
     * The argument order {doorId, page} must match the receiver's casts: a String at index 0 and
     * an int at index 1.
     */
    public void reqGetTemporaryPasswordList(Handler handlerActivity, String doorId, int page) {
        m_handler = handlerActivity;
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_GET_TEMPORARY_PASSWORD_LIST, 0, new Object[]{doorId, page});
        } else {
            reqGetTemporaryPasswordList(doorId, page);
        }
    }

    /**
     * Packs {doorId, type, page} in the order that the REQ_GET_APP_TRAFFIC_RECORD_LIST case
     * unpacks it.
     */
    public void reqGetAppTrafficRecordList(Handler handlerActivity,
                                           String doorId, int type, int page) {
        m_handler = handlerActivity;
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_GET_APP_TRAFFIC_RECORD_LIST, 0, new Object[]{doorId, type, page});
        } else {
            reqGetAppTrafficRecordList(doorId, type, page);
        }
    }

    /**
     * Sends the GET built by createGetAppGrantInfoUri. The body is returned only on 200, and any
     * other result reaches sendJsonMessage as null.
     */
    private void reqGetAppGrantInfo() {
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside other
        // AsyncTasks instead of queueing behind them on the default serial executor.
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... objects) {
                String strRecv = null;
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    // Apache HttpClient timeouts in milliseconds: 5 seconds to connect and 5
                    // seconds of read inactivity. A timeout throws and is caught below.
                    httpClient.getParams().setParameter("http.connection.timeout", 5000);
                    httpClient.getParams().setParameter("http.socket.timeout", 5000);
                    HttpGet httpGet = new HttpGet(createGetAppGrantInfoUri());
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    // Only 200 sets strRecv, so every other status returns null to onPostExecute.
                    if (s32Code == 200) {
                        strRecv = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else if (s32Code == 401) {
                        saveTempData(REQ_GET_APP_GRANT_INFO, 0, null);
                    } else {
                        // For other statuses the body must be a JSON object with an "error"
                        // string. A non-JSON body or a missing key makes JSONObject throw, the
                        // catch takes it, and nothing is saved.
                        String strBody = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        String strError = new JSONObject(strBody).getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_GET_APP_GRANT_INFO, 0, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Each task creates its own DefaultHttpClient, so its connection manager is
                    // shut down here on every path to release the connection.
                    httpClient.getConnectionManager().shutdown();
                }
                return strRecv;
            }

            @Override
            protected void onPostExecute(String s) {
                sendJsonMessage(s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * GET for one page of door records, filtered by type. The 401 and invalid_token branches save
     * the same three arguments that the public entry point saves.
     */
    private void reqGetAppTrafficRecordList(String doorId, int type, int page) {
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... objects) {
                String strRecv = null;
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    httpClient.getParams().setParameter("http.connection.timeout", 5000);
                    httpClient.getParams().setParameter("http.socket.timeout", 5000);
                    // The URL is built on the pool thread, so it uses whatever token is stored
                    // when the task runs, not when it was queued.
                    HttpGet httpGet = new HttpGet(createGetAppTrafficRecordList(doorId, type, page));
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    if (s32Code == 200) {
                        strRecv = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else if (s32Code == 401) {
                        // The lambda-free anonymous class captures doorId, type and page from the
                        // enclosing method, which is why they can be saved again here.
                        saveTempData(REQ_GET_APP_TRAFFIC_RECORD_LIST, 0, new Object[]{doorId, type, page});
                    } else {
                        String strBody = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        String strError = new JSONObject(strBody).getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_GET_APP_TRAFFIC_RECORD_LIST, 0, new Object[]{doorId, type, page});
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
                return strRecv;
            }

            @Override
            protected void onPostExecute(String s) {
                sendJsonMessage(s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * GET for one page of a door's temporary passwords. Status handling is the same as
     * reqGetAppGrantInfo, and a failed attempt is saved as {doorId, page}.
     */
    private void reqGetTemporaryPasswordList(String doorId, int page) {
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... objects) {
                String strRecv = null;
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    httpClient.getParams().setParameter("http.connection.timeout", 5000);
                    httpClient.getParams().setParameter("http.socket.timeout", 5000);
                    // The page number goes into the query unchanged, and the page size is fixed at
                    // 10 by createGetTemporaryPasswordList.
                    HttpGet httpGet = new HttpGet(createGetTemporaryPasswordList(doorId, page));
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    if (s32Code == 200) {
                        strRecv = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else if (s32Code == 401) {
                        saveTempData(REQ_GET_TEMPORARY_PASSWORD_LIST, 0, new Object[]{doorId, page});
                    } else {
                        String strBody = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        String strError = new JSONObject(strBody).getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_GET_TEMPORARY_PASSWORD_LIST, 0, new Object[]{doorId, page});
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
                return strRecv;
            }

            @Override
            protected void onPostExecute(String s) {
                sendJsonMessage(s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shared by both door-open paths. It posts
     * {"version":"1.0","session":{"user":{"userId":account,"accessToken":token}},"request":{"type":"AppOpenDoor","data":{"doorId":doorId,"type":type}}},
     * where only data.type differs between them.
     */
    private void reqOpenDoor(String doorId, int type) {
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... objects) {
                String strRecv = null;
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    httpClient.getParams().setParameter("http.connection.timeout", 5000);
                    httpClient.getParams().setParameter("http.socket.timeout", 5000);
                    // Posts to the base URL itself; the operation is named by request.type in the
                    // body, not by a query parameter.
                    HttpPost httpPost = new HttpPost(getReqAccess());
                    httpPost.addHeader("Content-Type", "application/json");
                    JSONObject obj = new JSONObject();
                    obj.put("version", "1.0");
                    JSONObject objSession = new JSONObject();
                    JSONObject objUser = new JSONObject();
                    // The token is read from SharedPreferencesUtil on the pool thread, so a replay
                    // after a token update sends the new token.
                    objUser.put("userId", MaApplication.getAccount());
                    objUser.put("accessToken", SharedPreferencesUtil.getAccessToken());
                    objSession.put("user", objUser);
                    obj.put("session", objSession);
                    JSONObject objRequest = new JSONObject();
                    objRequest.put("type", "AppOpenDoor");
                    JSONObject objData = new JSONObject();
                    objData.put("doorId", doorId);
                    // Carries 4 for an app open or 3 for a dial open, the same value used as the
                    // saved subtype.
                    objData.put("type", type);
                    objRequest.put("data", objData);
                    obj.put("request", objRequest);
                    // Logs only the request object, not the session object that holds the access
                    // token.
                    LogUtil.d("Post:" + objRequest.toString());
                    httpPost.setEntity(new StringEntity(obj.toString(), "utf-8"));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code=" + s32Code);
                    if (s32Code == 200) {
                        strRecv = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else if (s32Code == 401) {
                        // Logs the 401 body, then saves the request with type as its subtype. For
                        // example, a dial open that gets 401 is saved as (REQ_OPEN_DOOR, 3,
                        // {doorId}) and replayed through reqDialOpenDoor.
                        LogUtil.d("Body:" + EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
                        saveTempData(REQ_OPEN_DOOR, type, new Object[]{doorId});
                    } else {
                        String strBody = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        String strError = new JSONObject(strBody).getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_OPEN_DOOR, type, new Object[]{doorId});
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
                return strRecv;
            }

            @Override
            protected void onPostExecute(String s) {
                sendJsonMessage(s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Posts open type 4 for this door.
     */
    private void reqAppOpenDoor(String doorId) {
        reqOpenDoor(doorId, 4);
    }

    /**
     * Posts open type 3 for this door.
     */
    private void reqDialOpenDoor(String doorId) {
        reqOpenDoor(doorId, 3);
    }

    /**
     * Posts the same envelope as reqOpenDoor with request.type "MakeTemporaryPassword" and only
     * doorId in data. A failure is saved with subtype 0, because this request has a single
     * variant.
     */
    private void reqMakeTemporaryPassword(String doorId) {
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... objects) {
                String strRecv = null;
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    httpClient.getParams().setParameter("http.connection.timeout", 5000);
                    httpClient.getParams().setParameter("http.socket.timeout", 5000);
                    HttpPost httpPost = new HttpPost(getReqAccess());
                    httpPost.addHeader("Content-Type", "application/json");
                    JSONObject obj = new JSONObject();
                    obj.put("version", "1.0");
                    JSONObject objSession = new JSONObject();
                    JSONObject objUser = new JSONObject();
                    objUser.put("userId", MaApplication.getAccount());
                    objUser.put("accessToken", SharedPreferencesUtil.getAccessToken());
                    objSession.put("user", objUser);
                    obj.put("session", objSession);
                    JSONObject objRequest = new JSONObject();
                    objRequest.put("type", "MakeTemporaryPassword");
                    JSONObject objData = new JSONObject();
                    objData.put("doorId", doorId);
                    objRequest.put("data", objData);
                    obj.put("request", objRequest);
                    LogUtil.d("Post:" + objRequest.toString());
                    httpPost.setEntity(new StringEntity(obj.toString(), "utf-8"));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code=" + s32Code);
                    if (s32Code == 200) {
                        strRecv = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else if (s32Code == 401) {
                        LogUtil.d("Body:" + EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
                        saveTempData(REQ_MAKE_TEMPORARY_PASSWORD, 0, new Object[]{doorId});
                    } else {
                        String strBody = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        String strError = new JSONObject(strBody).getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_MAKE_TEMPORARY_PASSWORD, 0, new Object[]{doorId});
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
                return strRecv;
            }

            @Override
            protected void onPostExecute(String s) {
                sendJsonMessage(s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Saves {unitId} when no token is stored, otherwise sends the GET at once. In both cases
     * m_handler is replaced with this caller's Handler first.
     */
    public void reqGetUserRoomInfoList(Handler handlerActivity, String unitId) {
        m_handler = handlerActivity;
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_GET_USER_ROOM_INFO_LIST, 0, new Object[]{unitId});
        } else {
            reqGetUserRoomInfoList(unitId);
        }
    }

    /**
     * GET for the rooms in one unit. Status handling is the same as the other GETs, and a failed
     * attempt saves {unitId}.
     */
    private void reqGetUserRoomInfoList(String unitId) {
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... objects) {
                String strRecv = null;
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    httpClient.getParams().setParameter("http.connection.timeout", 5000);
                    httpClient.getParams().setParameter("http.socket.timeout", 5000);
                    // The query is built from the unit id and the token only, without the account,
                    // unlike the other list URLs.
                    HttpGet httpGet = new HttpGet(createGetUserRoomInfoList(unitId));
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    if (s32Code == 200) {
                        strRecv = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else if (s32Code == 401) {
                        saveTempData(REQ_GET_USER_ROOM_INFO_LIST, 0, new Object[]{unitId});
                    } else {
                        String strBody = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        String strError = new JSONObject(strBody).getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_GET_USER_ROOM_INFO_LIST, 0, new Object[]{unitId});
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
                return strRecv;
            }

            @Override
            protected void onPostExecute(String s) {
                sendJsonMessage(s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The enable flag is passed as a String and saved with the room id as {roomId, enable}, which
     * the REQ_DONOT_DISTURB case casts back to two Strings.
     */
    public void reqDonotDisturb(Handler handlerActivity, String roomId, String enable) {
        m_handler = handlerActivity;
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_DONOT_DISTURB, 0, new Object[]{roomId, enable});
        } else {
            reqDonotDisturb(roomId, enable);
        }
    }

    /**
     * Posts request.type "DonotDisturbReq" in the same session envelope as the door-open request.
     * Status handling and saving follow reqOpenDoor with subtype 0.
     */
    private void reqDonotDisturb(String roomId, String enable) {
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... objects) {
                String strRecv = null;
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    httpClient.getParams().setParameter("http.connection.timeout", 5000);
                    httpClient.getParams().setParameter("http.socket.timeout", 5000);
                    HttpPost httpPost = new HttpPost(getReqAccess());
                    httpPost.addHeader("Content-Type", "application/json");
                    JSONObject obj = new JSONObject();
                    obj.put("version", "1.0");
                    JSONObject objSession = new JSONObject();
                    JSONObject objUser = new JSONObject();
                    objUser.put("userId", MaApplication.getAccount());
                    objUser.put("accessToken", SharedPreferencesUtil.getAccessToken());
                    objSession.put("user", objUser);
                    obj.put("session", objSession);
                    JSONObject objRequest = new JSONObject();
                    objRequest.put("type", "DonotDisturbReq");
                    JSONObject objData = new JSONObject();
                    objData.put("roomId", roomId);
                    // The value goes into the JSON exactly as the caller gave it, as a string, so
                    // its accepted values are up to the caller and the server.
                    objData.put("enable", enable);
                    objRequest.put("data", objData);
                    obj.put("request", objRequest);
                    LogUtil.d("Post:" + objRequest.toString());
                    httpPost.setEntity(new StringEntity(obj.toString(), "utf-8"));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code=" + s32Code);
                    if (s32Code == 200) {
                        strRecv = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else if (s32Code == 401) {
                        LogUtil.d("Body:" + EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
                        saveTempData(REQ_DONOT_DISTURB, 0, new Object[]{roomId, enable});
                    } else {
                        String strBody = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        String strError = new JSONObject(strBody).getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_DONOT_DISTURB, 0, new Object[]{roomId, enable});
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
                return strRecv;
            }

            @Override
            protected void onPostExecute(String s) {
                sendJsonMessage(s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds base?opt=GetAppGrantInfo&access_token=<token>&id=<account>, appending values as they
     * are without encoding, so they must not contain '&', '=' or spaces.
     */
    private String createGetAppGrantInfoUri() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getReqAccess());
        stringBuilder.append("?");
        stringBuilder.append("opt");
        stringBuilder.append("=");
        stringBuilder.append("GetAppGrantInfo");
        stringBuilder.append("&");
        stringBuilder.append("access_token");
        stringBuilder.append("=");
        stringBuilder.append(SharedPreferencesUtil.getAccessToken());
        stringBuilder.append("&");
        stringBuilder.append("id");
        stringBuilder.append("=");
        stringBuilder.append(MaApplication.getAccount());
        return stringBuilder.toString();
    }

    /**
     * For doorId "D1" and page 2 this gives
     * base?opt=GetTemporaryPasswordListCmdReq&access_token=<token>&id=D1&name=<account>&page=2&limit=10.
     * Here id holds the door and name holds the account.
     */
    private String createGetTemporaryPasswordList(String doorId, int page) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getReqAccess());
        stringBuilder.append("?");
        stringBuilder.append("opt");
        stringBuilder.append("=");
        stringBuilder.append("GetTemporaryPasswordListCmdReq");
        stringBuilder.append("&");
        stringBuilder.append("access_token");
        stringBuilder.append("=");
        stringBuilder.append(SharedPreferencesUtil.getAccessToken());
        stringBuilder.append("&");
        stringBuilder.append("id");
        stringBuilder.append("=");
        stringBuilder.append(doorId);
        stringBuilder.append("&");
        stringBuilder.append("name");
        stringBuilder.append("=");
        stringBuilder.append(MaApplication.getAccount());
        stringBuilder.append("&");
        stringBuilder.append("page");
        stringBuilder.append("=");
        stringBuilder.append(page);
        stringBuilder.append("&");
        stringBuilder.append("limit");
        stringBuilder.append("=");
        // The page size is fixed at 10, so a page of 10 items does not show whether more pages
        // follow.
        stringBuilder.append("10");
        return stringBuilder.toString();
    }

    /**
     * For doorId "D1", type 1 and page 3 this gives
     * base?opt=GetAppTrafficRecordListCmdReq&access_token=<token>&id=D1&name=<account>&filter[type]=1&page=3&limit=10.
     */
    private String createGetAppTrafficRecordList(String doorId, int type, int page) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getReqAccess());
        stringBuilder.append("?");
        stringBuilder.append("opt");
        stringBuilder.append("=");
        stringBuilder.append("GetAppTrafficRecordListCmdReq");
        stringBuilder.append("&");
        stringBuilder.append("access_token");
        stringBuilder.append("=");
        stringBuilder.append(SharedPreferencesUtil.getAccessToken());
        stringBuilder.append("&");
        stringBuilder.append("id");
        stringBuilder.append("=");
        stringBuilder.append(doorId);
        stringBuilder.append("&");
        stringBuilder.append("name");
        stringBuilder.append("=");
        stringBuilder.append(MaApplication.getAccount());
        stringBuilder.append("&");
        // The filter[...] keys are appended literally, with the brackets left unencoded.
        stringBuilder.append("filter[type]");
        stringBuilder.append("=");
        stringBuilder.append(type);
        stringBuilder.append("&");
        stringBuilder.append("page");
        stringBuilder.append("=");
        stringBuilder.append(page);
        stringBuilder.append("&");
        stringBuilder.append("limit");
        stringBuilder.append("=");
        stringBuilder.append("10");
        return stringBuilder.toString();
    }

    /**
     * For unitId "U5" this gives
     * base?opt=GetUserRoomInfoListCmdReq&access_token=<token>&filter[unitId]=U5, with no paging
     * parameters.
     */
    private String createGetUserRoomInfoList(String unitId) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getReqAccess());
        stringBuilder.append("?");
        stringBuilder.append("opt");
        stringBuilder.append("=");
        stringBuilder.append("GetUserRoomInfoListCmdReq");
        stringBuilder.append("&");
        stringBuilder.append("access_token");
        stringBuilder.append("=");
        stringBuilder.append(SharedPreferencesUtil.getAccessToken());
        stringBuilder.append("&");
        stringBuilder.append("filter[unitId]");
        stringBuilder.append("=");
        stringBuilder.append(unitId);
        return stringBuilder.toString();
    }

}
