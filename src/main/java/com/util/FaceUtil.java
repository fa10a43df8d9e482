/*
 * Fetches an alarm image over HTTP with the stored access token, and holds back requests whose
 * token is missing or rejected until a token-update broadcast arrives. Callers use the lazily
 * created singleton and the public reqGetAlarmImgBin. With a token it posts at once on a
 * background thread; without one it queues the data index and saves the request type and user id
 * for later. reqAuthorizationCode registers the receiver on its first call, and a successful
 * ACTION_ACCESS_TOKEN_UPDATE makes the receiver drain the queue and post each index again. The
 * response text, or null, goes to sendJsonMessage on the main thread.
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
import com.tech.util.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FaceUtil extends BaseAuthorizationUtil {

	/**
	 * volatile lets the double-checked creation in getSingleton hand a fully built instance to
	 * other threads.
	 */
	private static volatile FaceUtil m_faceUtil = null;
	private final int REQ_GET_ALARM_IMG_BIN = 1;	// 获取图片流
	/**
	 * A concurrent queue, because background tasks add to it while the receiver polls it on the
	 * main thread.
	 */
	private final Queue<String> m_queueReqIndex = new ConcurrentLinkedQueue<String>();	// 等待accessToken的图片请求

	/**
	 * Set before registering, so this instance adds its receiver to the application context only
	 * once.
	 */
	private boolean m_bIsRegisterBroadcastReceiver;
	
	public static FaceUtil getSingleton() {
		if (m_faceUtil == null) {
			synchronized (FaceUtil.class) {
				if (m_faceUtil == null) {
					m_faceUtil = new FaceUtil();
				}
			}
		}
		return m_faceUtil;
	}

	@Override
	protected void reqAuthorizationCode() {
		// Registration waits until authorization is first requested, so token updates sent before
		// then do not reach this class.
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
	
	private BroadcastReceiver m_broadcastReceiver  = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			if("ACTION_ACCESS_TOKEN_UPDATE".equals(strAction))
			{
				boolean bSuccess = intent.getBooleanExtra("IT_ACCESS_TOKEN_UPDATE", false);
				// A failed update leaves the queue as it is, so the indexes wait for the next
				// successful broadcast.
				if(bSuccess)
				{
					switch (getReqType()) {
					case REQ_GET_ALARM_IMG_BIN:
						// The stored data holds the user id at index 0. Every data index stored
						// while waiting is requested once, not only the last one.
						String strIndex;
						while ((strIndex = m_queueReqIndex.poll()) != null) {
							reqGetAlarmImgBin((String)getReqData()[0], strIndex);
						}
						break;

					default:
						break;
					}
				}
							
			}
		}
	};
	
	public void reqGetAlarmImgBin(Handler handlerActivity, String strUserId, String dataIndex) {
		// The handler is stored even when the request is only queued.
		m_handler = handlerActivity;
		// With an empty token the index is only queued, and it is sent after a later successful
		// token-update broadcast.
		if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {	// 判断accessToken是否为空
			m_queueReqIndex.add(dataIndex);
			saveTempData(REQ_GET_ALARM_IMG_BIN, 0, strUserId, dataIndex);
			
		} else {
			reqGetAlarmImgBin(strUserId, dataIndex);
		}
	}
	
	@SuppressLint("StaticFieldLeak")
	private void reqGetAlarmImgBin(final String strUserId, final String dataIndex) {
		// Runs on the shared thread pool, so several image requests can be in flight at once, each
		// with its own client.
		new AsyncTask<String, Object, String>(){
			
			@Override
			protected String doInBackground(String... arg0) {
				HttpClient httpClient = new DefaultHttpClient();
				try {      
					// Connecting and reading each time out after 5000 ms. A timeout throws into
					// the catch below, and the task returns null.
					httpClient.getParams().setParameter("http.connection.timeout",  
					        5000);  
					httpClient.getParams().setParameter("http.socket.timeout",  
					        5000);  
					HttpPost httpPost = new HttpPost(getReqAccess());
					httpPost.addHeader("Content-Type", "application/json");

					JSONObject obj = new JSONObject();
					obj.put("version", "1.0");

					JSONObject objSession = new JSONObject();

					JSONObject objUser = new JSONObject();
					objUser.put("userId", strUserId);
					objUser.put("accessToken", SharedPreferencesUtil.getAccessToken());
					objSession.put("user", objUser);

					obj.put("session", objSession);

					JSONObject objRequest = new JSONObject();
					objRequest.put("type", "GetAlarmImgBinReq");

					JSONObject objData = new JSONObject();
					// dataIndex must be a decimal integer string. Anything else throws
					// NumberFormatException, no request is sent and the result is null.
					objData.put("dataIndex", Integer.parseInt(dataIndex));
					objRequest.put("data", objData);
					obj.put("request", objRequest);

					// 只记录请求部分，不记录accessToken
					LogUtil.d("Post:" + objRequest.toString());
					httpPost.setEntity(new StringEntity(obj.toString(), "utf-8"));

					HttpResponse httpResponse = httpClient.execute(httpPost);
					int s32Code = httpResponse.getStatusLine().getStatusCode();
					LogUtil.d("s32Code=" + s32Code);
					if (s32Code == 200) {
						String strRecv = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
						return strRecv;
					} else if (s32Code == HttpURLConnection.HTTP_UNAUTHORIZED) {
						m_queueReqIndex.add(dataIndex);
						saveTempData(REQ_GET_ALARM_IMG_BIN, 0, strUserId, dataIndex);
					} else {
						// Other statuses are read as a JSON body with an error field. A body
						// without that field throws and is only logged.
						String strRecv = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
						JSONObject objResponse = new JSONObject(strRecv);
						String strError = objResponse.getString("error");
						if ("invalid_token".equals(strError)) {
							m_queueReqIndex.add(dataIndex);
							saveTempData(REQ_GET_ALARM_IMG_BIN, 0, strUserId, dataIndex);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on every path, so the client's connections are released whether the
					// post succeeded, failed or threw.
					httpClient.getConnectionManager().shutdown();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				// Receives null for every outcome other than status 200.
				sendJsonMessage(result);
			}
			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
