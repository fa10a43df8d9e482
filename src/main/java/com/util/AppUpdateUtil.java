/*
 * Asks the update server whether a newer build exists and hands the raw JSON reply to a caller's
 * Handler. A caller passes its Handler to reqUpdateAppReq. If a stored access token exists, the
 * GET runs at once on the thread pool. If there is no token, or the server answers 401 or an
 * invalid_token error, the request is parked through saveTempData, which also starts the inherited
 * authorization flow. That flow ends in an ACTION_ACCESS_TOKEN_UPDATE broadcast, and the receiver
 * registered here replays the check when the token was refreshed and the parked type is
 * REQ_UPDATE_APP.
 */
package com.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.MaApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AppUpdateUtil extends BaseAuthorizationUtil {

    /**
     * Lazily created shared instance. The second null check under the class lock stops two first
     * callers from each building one.
     */
    private static AppUpdateUtil m_accessUtil = null;
    /**
     * Set before registering, so later authorizations don't register m_broadcastReceiver again; it
     * is never reset, so the receiver stays on the application context.
     */
    private boolean m_bIsRegisterBroadcastReceiver;
    /**
     * Tag stored through saveTempData and matched in the receiver's switch to decide which request
     * to replay.
     */
    private final int REQ_UPDATE_APP = 1;
    public static AppUpdateUtil getSingleton() {
        if (m_accessUtil == null) {
            synchronized (AppUpdateUtil.class) {
                if (m_accessUtil == null) {
                    m_accessUtil = new AppUpdateUtil();
                }
            }
        }
        return m_accessUtil;
    }

    public AppUpdateUtil() {

    }

    /**
     * Registers the token-update receiver before the first authorization starts, so the broadcast
     * sent at its end is heard, then runs the base flow.
     */
    @Override
    protected void reqAuthorizationCode() {
        if (!m_bIsRegisterBroadcastReceiver) {
            registerBroadcastReceiver();
        }
        super.reqAuthorizationCode();
    }

    private void registerBroadcastReceiver() {
        m_bIsRegisterBroadcastReceiver = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_ACCESS_TOKEN_UPDATE");
        MaApplication.getContext().registerReceiver(m_broadcastReceiver, intentFilter);
    }

    /**
     * Runs on the main thread for every token-update broadcast; a false extra is ignored, so the
     * parked request is dropped and the Handler gets no further message.
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_ACCESS_TOKEN_UPDATE".equals(action)) {
                boolean bIsUpdate = intent.getBooleanExtra("IT_ACCESS_TOKEN_UPDATE", false);
                if (bIsUpdate) {
                    // Only REQ_UPDATE_APP is replayed. The no-argument overload reuses the Handler
                    // saved in m_handler by the earlier public call.
                    switch (getReqType()) {
                        case REQ_UPDATE_APP:
                            reqUpdateAppReq();
                            break;
                    }
                }
            }
        }
    };

    public void reqUpdateAppReq(Handler handlerActivity) {
        // Stored first so both the immediate path and a later replay report to it; a second call
        // replaces the Handler of an earlier one.
        m_handler = handlerActivity;
        String strAccessToken = SharedPreferencesUtil.getAccessToken();
        if (TextUtils.isEmpty(strAccessToken)) { //AccessToken为空
            // Parks the check with data type 0 and null data, and authorization begins; the replay
            // comes from m_broadcastReceiver.
            saveTempData(REQ_UPDATE_APP, 0, null);
        }
        else {
            reqUpdateAppReq();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void reqUpdateAppReq() {
        // Results reach sendJsonMessage on the main thread: 200 gives the body, an exception gives
        // "{}", and other statuses give null. For 401 and invalid_token the Handler thus gets null
        // now and, if the refresh succeeds, a second message from the replay.
        AsyncTask<String, Object, String> asyncTask = new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... strings) {
                String s = null;
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpGet httpGet = new HttpGet(createAppUpdateUri());
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    if (s32Code == 200) {
                        s = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    }
                    else if (s32Code == 401) {
                        saveTempData(REQ_UPDATE_APP, 0, null);
                    }
                    else {
                        // The error body must be JSON with an "error" field; otherwise the
                        // JSONException below turns the result into "{}".
                        boolean bIsSuccess = true;
                        String strRecv = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        JSONObject jsonObj = new JSONObject(strRecv);
                        String strError = jsonObj.getString("error");
                        if ("invalid_token".equals(strError)) {
                            bIsSuccess = false;
                        }
                        if (!bIsSuccess) {
                            saveTempData(REQ_UPDATE_APP, 0, null);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    s = "{}";
                }
                finally {
                    // Runs on every path, including after exceptions, releasing the client's
                    // connections.
                    httpClient.getConnectionManager().shutdown();
                }
                return s;
            }

            @Override
            protected void onPostExecute(String s) {
                sendJsonMessage(s);
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private String createAppUpdateUri() {
        // Uses the stored update-server host and port, the login custom id prefixed with "c" and
        // the installed versionCode; id 42 and version 10000 end the query with
        // customId=c42&type=Android&currVersion=10000.
        String strUri = "http://" + SharedPreferencesUtil.getUpdateSvrIp() + ":" + SharedPreferencesUtil.getUpdateSvrPort() +
                "/httpUpdate/app/updater.php?opt=UpdateAppReq&customId=c" + SharedPreferencesUtil.getLoginCustomId() +
                "&type=Android&currVersion=" + AppUtil.getVersionCode();
        return  strUri;
    }

    public String createAppDownloadUri(String strUri) {
        // Prefixes a server-relative path with the same host and port as the check URL; strUri
        // needs a leading "/" since none is added.
        return "http://" + SharedPreferencesUtil.getUpdateSvrIp() + ":" + SharedPreferencesUtil.getUpdateSvrPort() + strUri;
    }
}
