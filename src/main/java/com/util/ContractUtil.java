/*
 * Sends contract-image and device-policy requests to a server over HTTP on background threads, and
 * holds back any request made without a usable access token. Each public entry point stores the
 * caller's Handler in m_handler, then either runs the matching private request method at once or,
 * when no token is stored, passes a request code and its arguments to saveTempData. The private
 * methods run an AsyncTask that returns the response body on HTTP 200, and on 401 or an
 * invalid_token error pass the same code and arguments to saveTempData again. Every task then
 * hands its body, or null, to sendJsonMessage. A receiver, registered the first time
 * reqAuthorizationCode runs, listens for a token-update broadcast and replays the request named by
 * getReqType using the arguments from getReqData.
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
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ContentBody;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.tech.util.LogUtil;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Shares request bookkeeping with its base class: m_handler, saveTempData, getReqType, getReqData,
 * getReqAccess and sendJsonMessage all come from BaseAuthorizationUtil.
 */
public class ContractUtil extends BaseAuthorizationUtil {
    /**
     * Holds the single instance, created lazily by getSingleton and kept for the life of the
     * process.
     */
    private static ContractUtil m_contractUtil = null;

    /**
     * Becomes true just before the receiver is registered, so later calls to reqAuthorizationCode
     * skip registering it again.
     */
    private boolean m_bIsRegisterBroadcastReceiver;

    /**
     * Request codes passed to saveTempData and matched by the receiver's switch; each code fixes
     * the order and types of its argument array, for example code 2 carries {devId, page, path}.
     */
    private final int REQ_GET_USER_CONTRACT_IMG_BIN = 1;
    private final int REQ_UPDATE_USER_CONTRACT = 2;
    private final int REQ_DELETE_USER_CONTRACT = 3;
    private final int REQ_GET_DEV_POLICY_INFO = 4;
    private final int REQ_SET_DEV_POLICY_INFO = 5;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static ContractUtil getSingleton() {
        if (m_contractUtil == null) {
            synchronized (ContractUtil.class) {
                // The second null check inside the lock stops two threads that both saw null
                // outside it from each creating an instance.
                if (m_contractUtil == null) {
                    m_contractUtil = new ContractUtil();
                }
            }
        }

        return m_contractUtil;
    }

    @Override
    protected void reqAuthorizationCode() {
        // Registers the receiver before delegating to the base class, so it is already listening
        // when a token update is broadcast.
        if (!m_bIsRegisterBroadcastReceiver) {
            registerBroadcastReceiver();
        }

        super.reqAuthorizationCode();
    }

    private void registerBroadcastReceiver() {
        // Set before registering, so the guard in reqAuthorizationCode sees it on the next call.
        m_bIsRegisterBroadcastReceiver = true;

        IntentFilter intentFilter = new IntentFilter();
        // This action string has to match both the broadcast sender and the check in onReceive, or
        // no replay ever happens.
        intentFilter.addAction("ACTION_ACCESS_TOKEN_UPDATE");
        // Registers on the context from MaApplication, not on a caller's context.
        MaApplication.getContext().registerReceiver(m_broadcastReceiver, intentFilter);
    }

    /**
     * Entry point for fetching a device's contract image; the reply reaches the Handler only
     * through sendJsonMessage.
     */
    public void reqGetUserContractImgBinReq(Handler handlerActivity, String devId) {
        // Replaces whatever Handler an earlier call stored, so the most recent caller's Handler is
        // the one in place when results arrive.
        m_handler = handlerActivity;

        // TextUtils.isEmpty is true for both null and "", so with no stored token nothing is sent;
        // code 1 and {devId} go to saveTempData instead.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_GET_USER_CONTRACT_IMG_BIN, 0, new Object[]{devId});
        } else {
            reqGetUserContractImgBinReq(devId);
        }
    }

    /**
     * Entry point for uploading one contract page image taken from a local file path.
     */
    public void reqUpdateUserContractReq(Handler handlerActivity, String devId, int page, String path) {
        m_handler = handlerActivity;

        // Without a token the three arguments are saved in the order devId, page, path; page is
        // boxed to Integer and later unboxed by the (int) cast in the receiver.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_UPDATE_USER_CONTRACT, 0, new Object[]{devId, page, path});
        } else {
            reqUpdateUserContractReq(devId, page, path);
        }
    }

    /**
     * Entry point for deleting one contract page.
     */
    public void reqDeleteUserContractReq(Handler handlerActivity, String devId, int page) {
        m_handler = handlerActivity;

        // Saves {devId, page} in that order, matching the casts in the REQ_DELETE_USER_CONTRACT
        // case of the receiver.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_DELETE_USER_CONTRACT, 0, new Object[]{devId, page});
        } else {
            reqDeleteUserContractReq(devId, page);
        }
    }

    /**
     * Entry point for reading a device's policy information.
     */
    public void reqGetDevPolicyInfo(Handler handlerActivity, String devId) {
        m_handler = handlerActivity;

        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_GET_DEV_POLICY_INFO, 0, new Object[]{devId});
        } else {
            reqGetDevPolicyInfo(devId);
        }
    }

    /**
     * Entry point for writing device policy; obj becomes the request's data object as given.
     */
    public void reqSetDevPolicyInfo(Handler handlerActivity, JSONObject obj) {
        m_handler = handlerActivity;

        // The JSONObject itself goes into the saved array, so a replay sends whatever that object
        // holds at replay time.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_SET_DEV_POLICY_INFO, 0, new Object[]{obj});
        } else {
            reqSetDevPolicyInfo(obj);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void reqGetUserContractImgBinReq(final String devId) {
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... objects) {
                // A new client per task, always shut down in the finally block, so no connection
                // state carries over between requests.
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    //设置连接时间为5秒， 服务器响应时间也要设置
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
                    HttpGet httpGet = new HttpGet(createGetUserContractImgBinReq(devId));
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    // Three outcomes: 200 returns the body, 401 saves the request for replay, and
                    // any other status is checked for a JSON error field.
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    if (s32Code == HttpStatus.SC_OK) {
                        return EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                    } else if (s32Code == HttpStatus.SC_UNAUTHORIZED) {
                        // After saving, control falls through to return null, so sendJsonMessage
                        // still runs with null.
                        saveTempData(REQ_GET_USER_CONTRACT_IMG_BIN, 0, new Object[]{devId});
                    } else {
                        String strRecv = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                        // If the body is not JSON or has no "error" key, getString throws, the
                        // catch logs it, and the request is not saved for replay.
                        String strError = new JSONObject(strRecv).getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_GET_USER_CONTRACT_IMG_BIN, 0, new Object[]{devId});
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }

                // Reached by every path except 200, including any thrown exception.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread after doInBackground returns, with result possibly null.
                sendJsonMessage(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private void reqUpdateUserContractReq(final String devId, final int page, final String path) {
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... objects) {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    //设置连接时间为5秒， 服务器响应时间也要设置
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
                    // The URL carries the token and a file name built from devId and page; see
                    // createUpdateUserContractReq.
                    HttpPost httpPost = new HttpPost(createUpdateUserContractReq(devId, page));
                    // The file sent is the one named by BitmapUtil.compressImage(path), not the
                    // file at path itself.
                    ContentBody contentBody = new FileBody(new File(BitmapUtil.compressImage(path)));
                    MultipartEntity entity = new MultipartEntity();
                    // The image is sent as a single part named "attach[]".
                    entity.addPart("attach[]", contentBody);
                    httpPost.setEntity(entity);

                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code=" + s32Code);
                    if (s32Code == HttpStatus.SC_OK) {
                        return EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                    } else if (s32Code == HttpStatus.SC_UNAUTHORIZED) {
                        // Reading the body here consumes the entity; nothing after this line reads
                        // it again.
                        LogUtil.d("Body:" + EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8));
                        // Saves all three arguments so the receiver can rebuild the same upload
                        // after a token update.
                        saveTempData(REQ_UPDATE_USER_CONTRACT, 0, new Object[]{devId, page, path});
                    } else {
                        String strRecv = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                        String strError = new JSONObject(strRecv).getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_UPDATE_USER_CONTRACT, 0, new Object[]{devId, page, path});
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                sendJsonMessage(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private void reqDeleteUserContractReq(final String devId, final int page) {
        new AsyncTask<String, Object, String>() {

            @Override
            protected String doInBackground(String... objects) {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    //设置连接时间为5秒， 服务器响应时间也要设置
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
                    // Posts to the base access URL; the operation is named by request.type inside
                    // the body, not in the URL.
                    HttpPost httpPost = new HttpPost(getReqAccess());
                    httpPost.addHeader("Content-Type", "application/json");
                    // Builds the envelope {version, session:{user:{userId, accessToken}},
                    // request:{type, data}}, which the two policy methods also use.
                    JSONObject obj = new JSONObject();
                    obj.put("version", "1.0");

                    JSONObject objSession = new JSONObject();
                    JSONObject objUser = new JSONObject();
                    // devId is sent as userId in both session.user and request.data.
                    objUser.put("userId", devId);
                    objUser.put("accessToken", SharedPreferencesUtil.getAccessToken());
                    objSession.put("user", objUser);
                    obj.put("session", objSession);

                    JSONObject objRequest = new JSONObject();
                    objRequest.put("type", "DeleteUserContractReq");

                    JSONObject objData = new JSONObject();
                    objData.put("userId", devId);
                    objData.put("page", page);

                    objRequest.put("data", objData);
                    obj.put("request", objRequest);
                    // Log only the request part so the access token stays out of the log
                    LogUtil.d("Post:" + objRequest.toString());

                    // The whole envelope, token included, is what goes over the wire, encoded as
                    // UTF-8.
                    httpPost.setEntity(new StringEntity(obj.toString(), HTTP.UTF_8));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code=" + s32Code);
                    if (s32Code == HttpStatus.SC_OK) {
                        return EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                    } else if (s32Code == HttpStatus.SC_UNAUTHORIZED) {
                        LogUtil.d("Body:" + EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8));
                        // Saves {devId, page} in the same order the receiver reads them back.
                        saveTempData(REQ_DELETE_USER_CONTRACT, 0, new Object[]{devId, page});
                    } else {
                        String strRecv = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                        String strError = new JSONObject(strRecv).getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_DELETE_USER_CONTRACT, 0, new Object[]{devId, page});
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                sendJsonMessage(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private void reqGetDevPolicyInfo(final String devId) {
        new AsyncTask<String, Object, String>() {

            @Override
            protected String doInBackground(String... objects) {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    //设置连接时间为5秒， 服务器响应时间也要设置
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
                    HttpPost httpPost = new HttpPost(getReqAccess());
                    httpPost.addHeader("Content-Type", "application/json");
                    JSONObject obj = new JSONObject();
                    obj.put("version", "1.0");

                    JSONObject objSession = new JSONObject();
                    JSONObject objUser = new JSONObject();
                    // The session user here is the account from MaApplication, while devId goes
                    // only into request.data.
                    objUser.put("userId", MaApplication.getAccount());
                    objUser.put("accessToken", SharedPreferencesUtil.getAccessToken());
                    objSession.put("user", objUser);
                    obj.put("session", objSession);

                    JSONObject objRequest = new JSONObject();
                    objRequest.put("type", "GetDevPolicyInfo");

                    JSONObject objData = new JSONObject();
                    objData.put("devId", devId);

                    objRequest.put("data", objData);
                    obj.put("request", objRequest);
                    // Log only the request part so the access token stays out of the log
                    LogUtil.d("Post:" + objRequest.toString());

                    httpPost.setEntity(new StringEntity(obj.toString(), HTTP.UTF_8));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code=" + s32Code);
                    if (s32Code == HttpStatus.SC_OK) {
                        return EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                    } else if (s32Code == HttpStatus.SC_UNAUTHORIZED) {
                        LogUtil.d("Body:" + EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8));
                        // Saves {devId} for replay under code 4.
                        saveTempData(REQ_GET_DEV_POLICY_INFO, 0, new Object[]{devId});
                    } else {
                        String strRecv = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                        String strError = new JSONObject(strRecv).getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_GET_DEV_POLICY_INFO, 0, new Object[]{devId});
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                sendJsonMessage(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private void reqSetDevPolicyInfo(final JSONObject objData) {
        new AsyncTask<String, Object, String>() {

            @Override
            protected String doInBackground(String... objects) {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    //设置连接时间为5秒， 服务器响应时间也要设置
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
                    HttpPost httpPost = new HttpPost(getReqAccess());
                    httpPost.addHeader("Content-Type", "application/json");
                    // Adds "charset" as its own header; the body is encoded as UTF-8 by the
                    // StringEntity below either way.
                    httpPost.addHeader("charset", HTTP.UTF_8);
                    JSONObject obj = new JSONObject();
                    obj.put("version", "1.0");

                    JSONObject objSession = new JSONObject();
                    JSONObject objUser = new JSONObject();
                    objUser.put("userId", MaApplication.getAccount());
                    objUser.put("accessToken", SharedPreferencesUtil.getAccessToken());
                    objSession.put("user", objUser);
                    obj.put("session", objSession);

                    JSONObject objRequest = new JSONObject();
                    objRequest.put("type", "SetDevPolicyInfo");

                    // The caller's object is used as data directly, with no fields added or
                    // checked here.
                    objRequest.put("data", objData);
                    obj.put("request", objRequest);
                    // Log only the request part so the access token stays out of the log
                    LogUtil.d("Post:" + objRequest.toString());

                    httpPost.setEntity(new StringEntity(obj.toString(), HTTP.UTF_8));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code=" + s32Code);
                    if (s32Code == HttpStatus.SC_OK) {
                        return EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                    } else if (s32Code == HttpStatus.SC_UNAUTHORIZED) {
                        LogUtil.d("Body:" + EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8));
                        // Saves the same JSONObject for replay, so a later replay reuses this
                        // exact object.
                        saveTempData(REQ_SET_DEV_POLICY_INFO, 0, new Object[]{objData});
                    } else {
                        String strRecv = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                        String strError = new JSONObject(strRecv).getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_SET_DEV_POLICY_INFO, 0, new Object[]{objData});
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                sendJsonMessage(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Replays the last saved request once the base class's token refresh reports success through a
     * broadcast.
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread; each replay branch only starts an AsyncTask, so no network
            // work happens here.
            String action = intent.getAction();
            if ("ACTION_ACCESS_TOKEN_UPDATE".equals(action)) {
                // The extra defaults to false, so a broadcast without it, or reporting failure,
                // triggers no replay.
                if (intent.getBooleanExtra("IT_ACCESS_TOKEN_UPDATE", false)) {
                    // A request code not listed below matches no case and nothing is sent.
                    switch (getReqType()) {
                        case REQ_GET_USER_CONTRACT_IMG_BIN:
                            reqGetUserContractImgBinReq((String) getReqData()[0]);
                            break;
                        case REQ_UPDATE_USER_CONTRACT:
                            // Each argument is cast by position, so this order must stay in step
                            // with the arrays built in reqUpdateUserContractReq.
                            reqUpdateUserContractReq((String) getReqData()[0], (int) getReqData()[1], (String) getReqData()[2]);
                            break;
                        case REQ_DELETE_USER_CONTRACT:
                            reqDeleteUserContractReq((String) getReqData()[0], (int) getReqData()[1]);
                            break;
                        case REQ_GET_DEV_POLICY_INFO:
                            reqGetDevPolicyInfo((String) getReqData()[0]);
                            break;
                        case REQ_SET_DEV_POLICY_INFO:
                            // The saved JSONObject is passed back as the data object, exactly as
                            // the caller first supplied it.
                            reqSetDevPolicyInfo((JSONObject) getReqData()[0]);
                            break;
                    }
                }
            }
        }
    };

    /**
     * Builds the GET URL; devId goes in as userId, the page parameter is fixed, and the values are
     * joined as they are without encoding.
     */
    private String createGetUserContractImgBinReq(String devId) {
        return getReqAccess() + "?" + "opt=GetUserContractImgBinReq"
                + "&userId=" + devId
                + "&page=-1"
                + "&access_token=" + SharedPreferencesUtil.getAccessToken();
    }

    /**
     * Builds the upload URL; the server-side file name joins devId and page with a dash, so devId
     * "A1" and page 3 give name=A1-3.jpg.
     */
    private String createUpdateUserContractReq(String devId, int page) {
        return getReqAccess() + "?" + "opt=UpdateUserContractReq"
                + "&access_token=" + SharedPreferencesUtil.getAccessToken()
                + "&name=" + devId + "-" + page + ".jpg";
    }
}
