/*
 * Posts a paged advertisement query as JSON to the given path on a background thread and hands the
 * response body back to MaAdverFragment. The request reads the fragment's current Total and
 * Offset, so each run asks for the next page of 10. onPostExecute then passes the result to
 * parseData on the main thread, and parseData updates those same fields. On a non-200 status or
 * any exception, the task posts message 102 to the fragment's handler and yields null.
 */
package com.fragment;

import android.os.AsyncTask;

import com.tech.util.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class AdverQueryTask extends AsyncTask<String, Object, String> {
    /**
     * The fragment supplies the paging state and session data for the request and receives the
     * parsed result.
     */
    final MaAdverFragment fragment;
    final String strAdverPath;
    AdverQueryTask(MaAdverFragment fragment, String strAdverPath) {
        this.fragment = fragment;
        this.strAdverPath = strAdverPath;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            // The connect and read timeouts are both 3000 ms, so an unreachable or silent server
            // ends the task quickly instead of holding the background thread.
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);
            HttpPost httpPost = new HttpPost(strAdverPath);
            JSONObject obj = new JSONObject();
            obj.put("Cmd", "SelectAdvertisement");
            obj.put("Total", fragment.m_s32Total);
            obj.put("Offset", fragment.m_s32Offset);
            obj.put("Size", 10);
            obj.put("Account", fragment.m_context.getAccount());
            obj.put("CustomId", fragment.m_context.getLoginCustomId());
            // A user type of 9 always queries area 1; every other user type queries its own area.
            obj.put("AreaId", fragment.m_context.getUserType() == 9 ?
                                                        1 : fragment.m_context.getAreaId());
            obj.put("SelectType", 0);
            StringEntity se = new StringEntity(obj.toString());
            httpPost.setEntity(se);
            LogUtil.d("Post:" + obj.toString());
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int s32Code = httpResponse.getStatusLine().getStatusCode();
            if (s32Code == HttpStatus.SC_OK) {
                String strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                return strResult;
            }
            LogUtil.d("ResponseCode:" + s32Code);
            // A non-200 status is reported here and then falls through to return null.
            fragment.m_handlerUi.sendEmptyMessage(102);
        } catch (Exception e) {
            fragment.m_handlerUi.sendEmptyMessage(102);
            e.printStackTrace();
        } finally {
            // Shutting down the connection manager in finally releases the client's connections on
            // every path, including the early return of a successful body.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        // A null response reaches parseData too, so that method must treat null as failure.
        fragment.parseData(response);
        super.onPostExecute(response);
    }
}
