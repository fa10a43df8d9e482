/*
 * Asks the advertisement server for a single record of select type 3 and delivers the raw response
 * to MaAreaDevFragment. The request always uses Total 0, Offset 0 and Size 1, so no paging state
 * is carried between runs. doInBackground returns the body only for HTTP 200. Any other status or
 * exception leaves the result null. onPostExecute logs the result and calls parseData on the main
 * thread either way, so the fragment receives null on failure.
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

class AreaDevQueryTask extends AsyncTask<Void, Void, String> {
    final MaAreaDevFragment fragment;
    final String strAdverPath;

    AreaDevQueryTask(MaAreaDevFragment fragment, String strAdverPath) {
        super();
        this.fragment = fragment;
        this.strAdverPath = strAdverPath;
    }

    @Override
    protected String doInBackground(Void... params) {
        // This stays null unless a 200 response is read, and null is the only failure signal
        // parseData gets from this task.
        String strResult = null;
        HttpClient httpClient = new DefaultHttpClient();
        try {
            // The 3000 ms connect and read timeouts bound how long the background thread can wait
            // on the server.
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);
            HttpPost httpPost = new HttpPost(strAdverPath);
            JSONObject obj = new JSONObject();
            obj.put("Cmd", "SelectAdvertisement");
            obj.put("Total", 0);
            obj.put("Offset", 0);
            obj.put("Size", 1);
            obj.put("Account", fragment.m_context.getAccount());
            obj.put("CustomId", fragment.m_context.getLoginCustomId());
            // As in the paged advertisement query, user type 9 is pinned to area 1, and everyone
            // else uses their own area.
            obj.put("AreaId", fragment.m_context.getUserType() != 9 ?
                                                            fragment.m_context.getAreaId() : 1);
            obj.put("SelectType", 3);
            StringEntity se = new StringEntity(obj.toString());
            httpPost.setEntity(se);
            LogUtil.d("Post:" + obj.toString());
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int s32Code = httpResponse.getStatusLine().getStatusCode();
            if (s32Code == HttpStatus.SC_OK) {
                strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
            } else {
                LogUtil.d("ResponseCode:" + s32Code);
            }
        } catch (Exception e) {
            // Exceptions are only logged; the null result already tells the fragment the request
            // failed.
            e.printStackTrace();
        } finally {
            // This runs on success and failure alike and releases the client's connections.
            httpClient.getConnectionManager().shutdown();
        }
        return strResult;
    }

    @Override
    protected void onPostExecute(String strResult) {
        LogUtil.d("Response:" + strResult);
        fragment.parseData(strResult);
        super.onPostExecute(strResult);
    }
}
