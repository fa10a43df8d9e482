/*
 * Lists the faces attached to one alert and loads each face's picture from the device.
 * initFaceInfo reads the device id and FaceInfo list from the intent and sends one picture request
 * per face. m_handler decodes each JSON reply into a bitmap stored in m_mapPic, and FaceAdapter
 * shows the list with any picture already loaded. A new intent clears the pictures and replaces
 * the list, and the loading animation is shown until a picture arrives.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.FaceInfo;
import com.jalrino.R;
import com.util.FaceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MaFaceDetailsActivity extends MaBaseActivity
{
    private String m_strDevId;
    private ArrayList<FaceInfo> m_listFace;
    private FaceAdapter m_faceAdapter;
    private FaceUtil m_faceUtil;
    /**
     * Decoded pictures keyed by the data index as a string, the same text as the matching face's B
     * field.
     */
    private Map<String, Bitmap> m_mapPic;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;

    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message message)
        {
            // Only message code 4661 with a non-empty string is handled; that string must be a
            // JSON object with "request" and "response" parts.
            String result = (String) message.obj;
            if (4661 == message.what && !TextUtils.isEmpty(result))
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsonRequest = jsonObject.getJSONObject("request");
                    String strOpt = jsonRequest.getString("type");
                    // Replies for the faces of an alert that has since been replaced are ignored.
                    if ("GetAlarmImgBinReq".equals(strOpt) && isShownFace(jsonRequest.getJSONObject("data").getInt("dataIndex")))
                    {
                        JSONObject jsonResponse = jsonObject.getJSONObject("response");
                        // Only a reply with ret 0 and a non-empty resultBin is used; any other
                        // reply is dropped without any message.
                        if (0 == jsonResponse.getInt("ret"))
                        {
                            String strResultBin = jsonResponse.getString("resultBin");
                            if (!TextUtils.isEmpty(strResultBin))
                            {
                                // The animation stops on the first usable picture; if none
                                // arrives, it keeps running.
                                changeState(2);
                                byte[] arrayByte = Base64.decode(strResultBin, Base64.DEFAULT);
                                // Pictures are kept by the data index the reply echoes. getView shows
                                // the one of the face's B field, whatever order the replies arrive in.
                                m_mapPic.put(String.valueOf(jsonRequest.getJSONObject("data").getInt("dataIndex")),
                                        BitmapFactory.decodeByteArray(arrayByte, 0, arrayByte.length));
                                m_faceAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_face_details);

        setBackButton();
        setTitle(R.string.title_alarm_info);

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_faceUtil = FaceUtil.getSingleton();
        // Sends the picture requests; m_faceAdapter and m_mapPic are created right after, before
        // any reply is handled by m_handler.
        initFaceInfo(getIntent());

        ListView lvFace = (ListView) findViewById(R.id.lv_face);
        m_faceAdapter = new FaceAdapter();
        lvFace.setAdapter(m_faceAdapter);

        m_mapPic = new HashMap<>();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Pictures of the previous alert are dropped before the new list is loaded, so rows never
        // show a stale image.
        m_mapPic.clear();
        initFaceInfo(intent);
        m_faceAdapter.notifyDataSetChanged();
    }

    private void initFaceInfo(Intent intent)
    {
        changeState(1);
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        // The list must be a serialized ArrayList of FaceInfo under IT_DATA_KEY; each element gets
        // its own request.
        m_listFace = (ArrayList<FaceInfo>) intent.getSerializableExtra("IT_DATA_KEY");
        for (FaceInfo faceInfo : m_listFace)
        {
            // Each request is tagged with the face's B value, which the reply returns as its
            // dataIndex.
            m_faceUtil.reqGetAlarmImgBin(m_handler, m_strDevId, faceInfo.B);
        }
    }

    /**
     * Checks whether a reply's data index matches the B field of a face in the current list; for
     * example index 7 matches a face whose B is "7".
     */
    private boolean isShownFace(int s32DataIndex)
    {
        for (FaceInfo faceInfo : m_listFace)
        {
            if (String.valueOf(s32DataIndex).equals(faceInfo.B))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * State 1 shows the running loading animation and state 2 stops and hides it.
     */
    private void changeState(int s32State)
    {
        switch (s32State)
        {
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                break;
        }
    }

    class FaceAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return m_listFace.size();
        }

        @Override
        public FaceInfo getItem(int position)
        {
            return m_listFace.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates a new row on every call, so no state carries over between rows.
            View itemView = LayoutInflater.from(MaFaceDetailsActivity.this).inflate(R.layout.item_face, null);
            ImageView ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            TextView tvName = (TextView) itemView.findViewById(R.id.tv_name);
            TextView tvNum = (TextView) itemView.findViewById(R.id.tv_num);
            TextView tvId = (TextView) itemView.findViewById(R.id.tv_id);
            TextView tvType = (TextView) itemView.findViewById(R.id.tv_type);

            FaceInfo faceInfo = getItem(position);
            // Without an N value the name line stays empty.
            if (!TextUtils.isEmpty(faceInfo.N))
            {
                tvName.setText(getString(R.string.all_name) + ":" + faceInfo.N);
            }

            // Prints D after the compatibility label, followed by a percent sign.
            tvNum.setText(getString(R.string.all_compatibility) + ":" + faceInfo.D + "%");
            tvId.setText(getString(R.string.all_dev_id) + ":" + m_strDevId);
            // M of 0 shows the white-list text and 1 the black-list text, and any other value
            // shows the stranger text.
            switch (faceInfo.M)
            {
                case 0:
                    tvType.setText(R.string.face_white);
                    break;
                case 1:
                    tvType.setText(R.string.face_black);
                    break;
                default:
                    tvType.setText(R.string.face_strange);
                    break;
            }

            // Rows whose picture has not arrived keep the layout's default icon; the next
            // notifyDataSetChanged fills them in.
            if (null != m_mapPic.get(faceInfo.B))
            {
                ivIcon.setImageBitmap(m_mapPic.get(faceInfo.B));
            }
            return itemView;
        }
    }
}
