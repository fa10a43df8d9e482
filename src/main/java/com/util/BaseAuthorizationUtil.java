/*
 * Obtains an access token in two asynchronous steps and announces the result by broadcast, while
 * holding one pending request that a subclass can replay. saveTempData records the request, then
 * reqAuthorizationCode POSTs the stored account and password and reads a code from the Location
 * header of a 302 reply. The code goes to reqAccessToken, and its reply goes to parseData, which
 * saves any access_token and sends ACTION_ACCESS_TOKEN_UPDATE with a flag telling whether it did.
 * Subclasses keep the caller's Handler in m_handler and pass results to it with sendJsonMessage.
 */
package com.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.MaApplication;
import com.tech.util.LogUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AocAccess权限管理类
 *
 *
 */

public abstract class BaseAuthorizationUtil {

    /**
     * Only the latest pending request is held; each saveTempData call overwrites these three
     * fields.
     */
    private int m_s32ReqType;               // 请求类型
    private int m_s32ReqDataType;           // 请求数据类型
    private Object[] m_arrayReqData;        // 请求数据
    /**
     * Set by subclasses; while it is null, sendJsonMessage drops results.
     */
    protected Handler m_handler;            // 线程间交互Handler

//------------------------------------------------请求Authorization Code------------------------------------------------

    /// 请求URL
    private String getReqAuthorizationCode() {
        // Built from the stored third-party server host and port. The redirect_uri here is
        // identical to the one sent in the token request, as the code exchange expects matching
        // values.
        String strUri = "http://" + SharedPreferencesUtil.getTrdPartySvrIp() + ":" + SharedPreferencesUtil.getTrdPartySvrPort() +
                "/oauth2/3rdPartyAuth.php?response_type=code&client_id=app&state=xyz&redirect_uri=https://www.getpostman.com/oauth2/callback";
        return strUri;
    }

    /// 请求Authorization Code其中的Post数据
    @SuppressWarnings("deprecation")
    @SuppressLint("StaticFieldLeak")
    protected void reqAuthorizationCode() {
        AsyncTask<String, Object, String> asyncTask = new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... strings) {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    // Connect and socket timeouts of 5000 ms each, set by parameter name.
                    httpClient.getParams().setParameter("http.connection.timeout", 5000);
                    httpClient.getParams().setParameter("http.socket.timeout", 5000);
                    HttpPost httpPost = new HttpPost(getReqAuthorizationCode());
                    httpPost.addHeader("Content-Type", "application/json");
                    HttpParams httpParams = httpClient.getParams();
                    // Redirects are not followed, so the 302 itself is returned and its Location
                    // header, which carries the code, can be read.
                    httpParams.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
                    httpPost.setParams(httpParams);
                    JSONObject obj = new JSONObject();
                    obj.put("version", "1.0");
                    JSONObject objSession = new JSONObject();
                    JSONObject objUser = new JSONObject();
                    // Body shape:
                    // {"version":"1.0","session":{"user":{"userId":...,"userPwd":...}},"request":{"type":"LoginRequest"}},
                    // with values from MaApplication.getAccount and
                    // SharedPreferencesUtil.getPassword.
                    objUser.put("userId", MaApplication.getAccount());
                    objUser.put("userPwd", SharedPreferencesUtil.getPassword());
                    objSession.put("user", objUser);
                    obj.put("session", objSession);
                    JSONObject objRequest = new JSONObject();
                    objRequest.put("type", "LoginRequest");
                    obj.put("request", objRequest);
                    HttpEntity httpEntity = new StringEntity(obj.toString(), "UTF-8");
                    httpPost.setEntity(httpEntity);
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code:" + s32Code);
                    if (s32Code == 302) { // 重定向地址中携带Authorization Code
                        Header header = httpResponse.getFirstHeader("Location");
                        if (header != null) {
                            String strLocation = header.getValue();
                            // Takes the text between "code=" and "&state":
                            // ".../callback?code=abc123&state=xyz" gives "abc123". Without
                            // "&state", indexOf gives -1, substring throws, and the catch below
                            // leads to null.
                            strLocation = strLocation.substring(strLocation.indexOf("code=") + "code=".length(),
                                    strLocation.indexOf("&state"));
                            return strLocation;
                        }
                    }
                    else {
                        // Any other status, or a 302 without Location, falls through to null,
                        // which reqAccessToken turns into a failure broadcast.
                        LogUtil.d("ResponseCode:" + s32Code);
                        String strRecv = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        LogUtil.d("Body:" + strRecv);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    httpClient.getConnectionManager().shutdown();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // Runs on the main thread and chains straight into the token request, even for a
                // null code.
                reqAccessToken(s);
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

//------------------------------------------------请求Access Token------------------------------------------------

    /// 请求URL
    private String getReqAccessToken() {
        String strUri = "http://" + SharedPreferencesUtil.getTrdPartySvrIp() + ":" + SharedPreferencesUtil.getTrdPartySvrPort() +
                "/oauth2/token.php?redirect_uri=https://www.getpostman.com/oauth2/callback";
        return strUri;
    }

    /// 请求Access Token其中的Post数据
    @SuppressWarnings("deprecation")
    @SuppressLint("StaticFieldLeak")
    private void reqAccessToken(final String code) {
        // A null or empty code skips the network and announces failure at once, so receivers
        // waiting on the broadcast still hear an outcome.
        if (TextUtils.isEmpty(code)) {
            sendAccessTokenUpdateBroadcast(false);
            return;
        }

        AsyncTask<String, Object, String> asyncTask = new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... strings) {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    httpClient.getParams().setParameter("http.connection.timeout", 5000);
                    httpClient.getParams().setParameter("http.socket.timeout", 5000);
                    HttpPost httpPost = new HttpPost(getReqAccessToken());
                    byte[] authorization = "app:app".getBytes();
                    // Client credentials go as HTTP Basic; NO_WRAP keeps the Base64 text free of
                    // the line break that would corrupt the header value.
                    httpPost.addHeader("Authorization", "Basic " + Base64.encodeToString(authorization, Base64.NO_WRAP));
                    httpPost.addHeader("Content-Type", "application/json");
                    JSONObject obj = new JSONObject();
                    obj.put("code", code);
                    obj.put("redirect_uri", "https://www.getpostman.com/oauth2/callback");
                    obj.put("grant_type", "authorization_code");
                    // No charset is passed here, unlike the first request, so StringEntity uses
                    // its default encoding.
                    HttpEntity httpEntity = new StringEntity(obj.toString());
                    httpPost.setEntity(httpEntity);
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code:" + s32Code);
                    // Only 200 yields the body; other statuses are logged and end in null, which
                    // parseData reports as failure.
                    if (s32Code == 200) {
                        return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    }
                    else {
                        LogUtil.d("ResponseCode:" + s32Code);
                        String strRecv = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        LogUtil.d("Body:" + strRecv);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    httpClient.getConnectionManager().shutdown();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                parseData(s);
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

//------------------------------------------------数据解析------------------------------------------------

    private void parseData(String strRecv) {
        // Stays false when the reply is null, empty, not JSON, lacks access_token or has it empty;
        // getString throws on a missing key and leaves strAccessToken as "".
        boolean bIsUpdate = false;
        if (!TextUtils.isEmpty(strRecv)) {
            String strAccessToken = "";
            try {
                JSONObject jsonObj = new JSONObject(strRecv);
                strAccessToken = jsonObj.getString("access_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(strAccessToken)) {
                SharedPreferencesUtil.saveAccessToken(strAccessToken);
                bIsUpdate = true;
            }
        }
        sendAccessTokenUpdateBroadcast(bIsUpdate);
    }

    private void sendAccessTokenUpdateBroadcast(boolean bIsUpdate) {
        // The boolean extra is always set, so receivers can read IT_ACCESS_TOKEN_UPDATE without
        // relying on a default.
        Intent intent = new Intent("ACTION_ACCESS_TOKEN_UPDATE");
        intent.putExtra("IT_ACCESS_TOKEN_UPDATE", bIsUpdate);
        MaApplication.getContext().sendBroadcast(intent);
    }

//------------------------------------------------其他处理------------------------------------------------
    /// 保存AccessToken临时缓存
    protected void saveTempData(int s32ReqType, int s32ReqDataType, Object... object) {
        // Stored before authorization starts, so getReqType is in place when the result broadcast
        // arrives.
        setReqType(s32ReqType);
        setReqDataType(s32ReqDataType);
        // A lone null argument, as AppUpdateUtil passes, arrives as a null array, so getReqData
        // may return null.
        setReqData(object);
        reqAuthorizationCode();
    }

    /// A failed request is sent on too, with no body, so the screen waiting for it can stop waiting
    protected void sendJsonMessage(String strRecv) {
        // Each call sends one Message with what 4661 and the raw reply as obj, which may be null
        // or "{}" as well as a server body.
        if (m_handler != null) {
            Message msg = new Message();
            msg.obj = strRecv;
            msg.what = 4661;
            m_handler.sendMessage(msg);
        }
    }

    protected void setReqType(int s32ReqType) {
        m_s32ReqType = s32ReqType;
    }

    protected int getReqType() {
        return m_s32ReqType;
    }

    protected void setReqDataType(int s32DataType) {
        m_s32ReqDataType = s32DataType;
    }

    protected int getReqDataType() {
        return m_s32ReqDataType;
    }

    protected void setReqData(Object[] object) {
        m_arrayReqData = object;
    }

    protected Object[] getReqData() {
        return m_arrayReqData;
    }

    /// 请求URL
    protected String getReqAccess() {

        // Same host and port as the two token endpoints, differing only in path.
        String strResource = "http://" + SharedPreferencesUtil.getTrdPartySvrIp() + ":" + SharedPreferencesUtil.getTrdPartySvrPort()
                + "/3rdParty/Resource.php";
        return strResource;
    }
}
