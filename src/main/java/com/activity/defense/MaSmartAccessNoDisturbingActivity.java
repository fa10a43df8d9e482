/*
 * Lists the rooms bound to the user's unit and lets each room's do-not-disturb switch be toggled.
 * onCreate asks AccessUtil for the room list with m_handler as the reply target and shows a wait
 * dialog. The handler tells replies apart by their "opt" field, filling m_listRoomInfo from the
 * list reply or confirming a toggle. A toggle flips the room's disturb value at once, records the
 * room in m_pendingRoomInfo and sends the request; a failed reply flips it back. Only one pending
 * room is kept, so a second toggle before the first reply replaces it.
 */
package com.activity.defense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.AccessInfo;
import com.jalrino.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.util.AccessUtil;
import com.view.LoadingDialog;
import com.view.SlipButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//============================================================================
// Summary: “免打扰”界面
//============================================================================

public class MaSmartAccessNoDisturbingActivity extends MaBaseActivity {

    private LoadingDialog m_dialogWait;
    private List<RoomInfo> m_listRoomInfo;
    private RoomInfoAdapter m_roomInfoAdapter;
    /**
     * Entry from the launching intent; its unitId selects which rooms are requested.
     */
    private AccessInfo m_accessInfo;
    /**
     * Room whose toggle reply is awaited; set by the switch listener and cleared after each
     * DonotDisturbReq reply.
     */
    private RoomInfo m_pendingRoomInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ma_no_disturbing);
        setBackButton();
        setTitle(R.string.access_do_not_disturb);

        m_accessInfo = (AccessInfo) getIntent().getSerializableExtra("IT_DATA_KEY");
        ListView lvList = (ListView)findViewById(R.id.lv_list);
        m_dialogWait = new LoadingDialog(this);

        m_listRoomInfo = new ArrayList<RoomInfo>();
        m_roomInfoAdapter = new RoomInfoAdapter();
        lvList.setAdapter(m_roomInfoAdapter);

        TextView tvName = (TextView)findViewById(R.id.tv_name);
        // Uses the name as given, without the id fallback the door-more and password screens
        // apply.
        tvName.setText(m_accessInfo.name);

        //获取用户绑定的室内机；
        AccessUtil.getSingleton().reqGetUserRoomInfoList(m_handler, m_accessInfo.unitId);

        // Shown after the request is queued; the handler dismisses it on any message, whether
        // handled or not.
        m_dialogWait.show();

    }

    private Handler m_handler =  new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Dismissed first so the dialog closes even when the message is skipped or parsing
            // throws.
            m_dialogWait.dismiss();
            String result = (String) msg.obj;
            LogUtil.e("handleMessage result:" + result);
            // Only message code 4661 with a non-empty body is parsed; any other message just
            // closes the dialog.
            if(msg.what == 4661 && !TextUtils.isEmpty(result)) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String strOpt = jsonObject.getString("opt");
                    if("GetUserRoomInfoListCmdReq".equals(strOpt)) {
                        //返回获取用户绑定的室内机消息；
                        JSONObject jsonResponse = jsonObject.getJSONObject("response");
                        if (jsonResponse.getInt("ret") == 0) {
                            // The room array is read from the top-level "data" key, not from
                            // "response"; if it is absent, getJSONArray throws and the catch
                            // leaves the list unchanged.
                            JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                            // Rooms are appended to whatever the list already holds.
                            for (int i = 0; i < jsonArrayData.length(); i++) {
                                JSONObject dataItem = jsonArrayData.getJSONObject(i);
                                RoomInfo roomInfo = new RoomInfo();
                                roomInfo.id = dataItem.getString("roomId");
                                roomInfo.name = dataItem.getString("roomName");
                                // disturb stays a string, and the switch counts only "1" as on.
                                roomInfo.disturb = dataItem.getString("disturb");
                                m_listRoomInfo.add(roomInfo);
                            }
                            m_roomInfoAdapter.notifyDataSetChanged();
                        }
                    } else if("DonotDisturbReq".equals(strOpt)) {
                        //免打扰设置
                        JSONObject jsonResponse = jsonObject.getJSONObject("response");
                        if (jsonResponse.getInt("ret") == 0) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                            if (m_pendingRoomInfo != null) {
                                // Undoes the flip made when the request was sent; for example, "0"
                                // was toggled to "1" and sent, and a nonzero ret turns it back to
                                // "0".
                                m_pendingRoomInfo.disturb = "1".equals(m_pendingRoomInfo.disturb) ? "0" : "1";
                            }
                        }
                        m_pendingRoomInfo = null;
                        // Redraws from m_listRoomInfo in both outcomes. The room's disturb value
                        // was flipped when the request was sent and is flipped back on failure.
                        m_roomInfoAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // A JSON error is only printed; the list and any pending room keep their
                    // current state.
                    e.printStackTrace();
                }
            }
            // Returning false lets Handler.handleMessage run as well.
            return false;
        }
    });

    //---------------------------------- 房间列表适配器 ---------------------------------------------
    class RoomInfoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_listRoomInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listRoomInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through ViewHolder. The switch listener is reassigned on every
            // bind, so a recycled switch always acts on the room it currently shows.
            if(convertView == null) {
                convertView = View.inflate(MaSmartAccessNoDisturbingActivity.this, R.layout.item_room_info,null);
                holder = new ViewHolder();
                holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
                holder.sbSwitch = (SlipButton)convertView.findViewById(R.id.sbtn_switch);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Captured as final so the listener below changes this row's RoomInfo object inside
            // m_listRoomInfo.
            final RoomInfo recordInfo = m_listRoomInfo.get(position);
            holder.tvName.setText(recordInfo.name);
            holder.sbSwitch.setSelect("1".equals(recordInfo.disturb));
            holder.sbSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
                @Override
                public void OnChanged(View v, boolean checkState) {
                    //0：关闭免打扰，1：打开免打扰
                    recordInfo.disturb = "1".equals(recordInfo.disturb) ? "0" : "1";
                    // Stored before sending, so the reply handler knows which room to revert on
                    // failure.
                    m_pendingRoomInfo = recordInfo;
                    //免打扰设置
                    AccessUtil.getSingleton().reqDonotDisturb(m_handler, recordInfo.id, recordInfo.disturb);
                }
            });

            return convertView;
        }
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView tvName;
        public SlipButton sbSwitch;
    }

    /**
     * One bound room; disturb is "1" for on and "0" for off, as the switch code reads it.
     */
    class RoomInfo {
        public String id;
        public String name;
        public String disturb;
    }

}
