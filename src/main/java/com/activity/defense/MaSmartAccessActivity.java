/*
 * Lists access-control devices and their doors from a server grant query and lets the user open a
 * door. onCreate sends the query through AccessUtil with m_handler and shows a loading dialog.
 * m_handler parses the JSON reply into m_accessInfos as a flat list in which each device row is
 * followed by its door rows, then refreshes AccessAdapter, which renders the two row types with
 * separate layouts and holders. A device row click opens the device video screen. The open-door
 * button asks for confirmation and sends the request with m_handlerCtrl, which reports the result
 * as a toast.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.AccessInfo;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.util.AccessUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 【智能门禁控制】Activity
 */

public class MaSmartAccessActivity extends MaBaseActivity {
    /**
     * Shown in onCreate, dismissed by the first message m_handler receives, and dismissed again in
     * onDestroy if it is still showing.
     */
    private LoadingDialog m_dialogWait;
    private AccessAdapter m_accessAdapter;
    /**
     * Shared by the adapter and both click paths; ListView positions index straight into it, and
     * m_handler changes it on the main thread and then notifies the adapter.
     */
    private List<AccessInfo> m_accessInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_access);
        setBackButton();
        setTitle(R.string.all_access_control);

        /*等待对画框*/
        m_dialogWait = new LoadingDialog(this);
        /*门禁控制数据*/
        m_accessInfos = new ArrayList<>();

        /*初始化门禁控制列表*/
        ListView lvAccess = (ListView) findViewById(R.id.lv_access);
        /*设置适配器*/
        m_accessAdapter = new AccessAdapter();
        lvAccess.setAdapter(m_accessAdapter);
        // Item clicks act only on device rows; door rows rely on their own buttons.
        lvAccess.setOnItemClickListener(m_onItemClickListener);

        /*到服务器获取门禁设设备列表*/
        AccessUtil.getSingleton().reqGetAppGrantInfo(m_handler);

        // Shown after the request is sent, and it stays up until m_handler receives any message.
        m_dialogWait.show();
    }

    @Override
    protected void onResume() {
        // Registering here also lets NetManage deliver messages to m_handler, so it may receive
        // messages other than the grant reply; those still dismiss the dialog but are not parsed.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            m_dialogWait.dismiss();

            String result = (String) msg.obj;
            LogUtil.e("handleMessage result:" + result);
            // Only a message with what 4661 and a non-empty body is parsed; anything else just
            // dismisses the dialog.
            if (msg.what == 4661 && !TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");
                    int nRet = jsonObjectResponse.getInt("ret");
                    // Any non-zero ret keeps the current list unchanged and does not refresh the
                    // adapter.
                    if (nRet == 0) {/*获取成功*/
                        /*清空原有数据*/
                        m_accessInfos.clear();
                        JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            // getString and getJSONArray throw on a missing key. The rest of the
                            // parse is then abandoned in the catch, which still notifies the
                            // adapter.
                            JSONObject dataItem = jsonArrayData.getJSONObject(i);

                            /*创建门禁信息对象，添加门禁数据至list*/
                            AccessInfo infoDev = new AccessInfo();
                            infoDev.type = AccessAdapter.TYPE_DEV;
                            infoDev.id = dataItem.getString("devId");
                            // The device name joins the three name fields with no separator, so
                            // values X, Y and Z give XYZ.
                            infoDev.name = dataItem.getString("cName") + dataItem.getString("bName") + dataItem.getString("uName");
                            infoDev.status = dataItem.getString("status");
                            infoDev.unitId = dataItem.getString("unitId");
                            // Each device is added before its doors, so the list reads device, its
                            // doors, then the next device.
                            m_accessInfos.add(infoDev);

                            JSONArray jsonArrayDoorInfo = dataItem.getJSONArray("doorInfo");
                            for (int j = 0; j < jsonArrayDoorInfo.length(); j++) {
                                JSONObject doorInfoItem = jsonArrayDoorInfo.getJSONObject(j);

                                AccessInfo infoDoor = new AccessInfo();
                                // Each door keeps its parent's id and name for the screens that
                                // receive the AccessInfo.
                                infoDoor.devId = infoDev.id;
                                infoDoor.devName = infoDev.name;
                                infoDoor.type = AccessAdapter.TYPE_DOOR;
                                infoDoor.id = doorInfoItem.getString("dId");
                                infoDoor.name = doorInfoItem.getString("dName");
                                // A door's status is copied from its device item, not read from
                                // the door entry, so all doors of one device enable or disable
                                // their open buttons together.
                                infoDoor.status = dataItem.getString("status");
                                infoDoor.enable = doorInfoItem.getString("enable");
                                infoDoor.beginTime = doorInfoItem.getString("beginDt");
                                infoDoor.endTime = doorInfoItem.getString("endDt");
                                m_accessInfos.add(infoDoor);
                            }
                        }

                        /*刷新适配数据内容*/
                        m_accessAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    m_accessAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });

    /**
     * Handles the open-door reply. It is not registered with NetManage and does not touch the
     * loading dialog. ret 0 shows success, -1 the no-permission tip, and any other value a generic
     * failure; an unparsable reply is only logged.
     */
    private Handler m_handlerCtrl = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            String result = (String) msg.obj;
            LogUtil.e("handleMessage result:" + result);
            if (msg.what == 4661 && !TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");
                    int nRet = jsonObjectResponse.getInt("ret");
                    switch (nRet) {
                        case 0:/*操作成功*/
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            break;
                        case -1:/*无权限*/
                            ToastUtil.showTips("您没有开门权限");
                            break;
                        default:/*其他错误*/
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    });

    private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only TYPE_DEV rows start MaSmartAccessVideoActivity, passing the device id, its
            // joined name and the fixed IT_DEV_CH value 6; TYPE_DOOR rows fall through.
            switch (m_accessAdapter.getItemViewType(position)) {
                case AccessAdapter.TYPE_DEV:/*门禁机设备*/
                    Intent intent = new Intent(MaSmartAccessActivity.this, MaSmartAccessVideoActivity.class);
                    intent.putExtra("IT_DEV_ID", m_accessInfos.get(position).id);
                    intent.putExtra("IT_DEV_ALIAS", m_accessInfos.get(position).name);
                    intent.putExtra("IT_DEV_CH", 6);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Reads m_accessInfos directly; TYPE_DEV and TYPE_DOOR are the values stored in
     * AccessInfo.type and double as ListView view types.
     */
    class AccessAdapter extends BaseAdapter {
        public static final int TYPE_DEV = 1;
        public static final int TYPE_DOOR = 2;

        @Override
        public int getCount() {
            return m_accessInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return m_accessInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // The count must exceed every value getItemViewType returns; with types 1 and 2, a
            // count of 3 keeps both in range, and type 0 is never used.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return m_accessInfos.get(position).type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only the holder for the row's type is set; the other stays null and is never read
            // for that row.
            ViewHolder1 holder1 = null;
            ViewHolder2 holder2 = null;
            int type = getItemViewType(position);

            // ListView hands back only a convertView made for the same view type, so the tag cast
            // in the else branch matches the layout.
            if (convertView == null) {
                switch (type) {
                    case TYPE_DEV:/*设备Item*/
                        convertView = View.inflate(MaSmartAccessActivity.this, R.layout.item_access, null);

                        holder1 = new ViewHolder1();
                        /*item内容布局*/
                        holder1.llRoot = (LinearLayout) convertView.findViewById(R.id.ll_root);
                        /*设备Id*/
                        holder1.tvId = (TextView) convertView.findViewById(R.id.tv_id);
                        /*设备名称*/
                        holder1.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                        /*状态图标*/
                        holder1.ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
                        /*免打扰设置*/
                        holder1.tvDoNotDisturb = (TextView) convertView.findViewById(R.id.tv_do_not_disturb);

                        convertView.setTag(holder1);
                        break;
                    case TYPE_DOOR:/*门Item*/
                        convertView = View.inflate(MaSmartAccessActivity.this, R.layout.item_access_door, null);

                        holder2 = new ViewHolder2();
                        /*item内容布局*/
                        holder2.llRoot = (LinearLayout) convertView.findViewById(R.id.ll_root);
                        /*门别名*/
                        holder2.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                        /*开门按钮*/
                        holder2.tvOpenDoor = (TextView) convertView.findViewById(R.id.tv_open_door);
                        /*更多按钮*/
                        holder2.tvMore = (TextView) convertView.findViewById(R.id.tv_more);

                        convertView.setTag(holder2);
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_DEV:/*设备Item*/
                        holder1 = (ViewHolder1) convertView.getTag();
                        break;
                    case TYPE_DOOR:/*门Item*/
                        holder2 = (ViewHolder2) convertView.getTag();
                        break;
                }
            }

            // Final so the click listeners below capture this row's data.
            final AccessInfo accessInfo = m_accessInfos.get(position);

            /*刷新item内容*/
            switch (type) {
                case TYPE_DEV:/*设备Item*/
                    holder1.tvId.setText(accessInfo.id);/*设置设备Id*/
                    holder1.tvName.setText(accessInfo.name);/*设置设备名称*/

                    /*根据设备状态设置图标*/
                    if ("1".equals(accessInfo.status)) {/*开启*/
                        // Status "1" gives a white background and the selected icon; the else
                        // branch covers every other value, null included.
                        holder1.llRoot.setBackgroundResource(R.color.white);
                        holder1.ivStatus.setImageResource(R.drawable.ic_door_video_select);
                    } else {/*未开启*/
                        holder1.llRoot.setBackgroundResource(R.color.base_gray);
                        holder1.ivStatus.setImageResource(R.drawable.ic_door_video);
                    }
                    /*设置免打扰按钮事件*/
                    holder1.tvDoNotDisturb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The AccessInfo travels as a Serializable under IT_DATA_KEY, so
                            // AccessInfo has to stay Serializable for both detail screens.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("IT_DATA_KEY", accessInfo);
                            Intent intent = new Intent(MaSmartAccessActivity.this, MaSmartAccessNoDisturbingActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });

                    break;
                // The door name falls back to the door id when the name is empty or is the literal
                // string "null".
                case TYPE_DOOR:/*门Item*/
                    /*设置门别名*/
                    holder2.tvName.setText(TextUtils.isEmpty(accessInfo.name) || "null".equals(accessInfo.name) ? accessInfo.id : accessInfo.name);

                    /*根据设备状态设置*/
                    if ("1".equals(accessInfo.status)) {/*开启*/
                        // The open button is wired only when status is "1"; each new listener
                        // captures the current accessInfo.id and replaces any listener left on a
                        // reused view.
                        holder2.llRoot.setBackgroundResource(R.color.white);
                        /*绑定开门按钮*/
                        holder2.tvOpenDoor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDoorLockDialog(accessInfo.id);
                            }
                        });
                    } else {/*未开启*/
                        holder2.llRoot.setBackgroundResource(R.color.base_gray);
                        /*复用的Item不保留其他门的开门事件*/
                        holder2.tvOpenDoor.setOnClickListener(null);
                    }

                    /*绑定更多详情的点击事件*/
                    holder2.tvMore.setOnClickListener(new View.OnClickListener() {
                        // The More button is bound for every door, whatever its status.
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("IT_DATA_KEY", accessInfo);
                            Intent intent = new Intent(MaSmartAccessActivity.this, MaSmartAccessDoorMoreActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    break;
            }

            return convertView;
        }

        class ViewHolder1 {
            LinearLayout llRoot;
            TextView tvId, tvName, tvDoNotDisturb;
            ImageView ivStatus;
        }

        class ViewHolder2 {
            LinearLayout llRoot;
            TextView tvName;
            TextView tvOpenDoor, tvMore;
        }
    }

    /**
     * Nothing is sent until the user confirms; id is final so the positive button's listener can
     * send it. Touching outside does not close the dialog, and the empty negative listener just
     * lets it close.
     */
    private void showDoorLockDialog(final String id) {
        /*提示用户是否要开门*/
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否开门?");
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The reply goes to m_handlerCtrl, not m_handler, so it never changes the list or
                // the loading dialog.
                AccessUtil.getSingleton().reqAppOpenDoor(m_handlerCtrl, id);
            }
        });

        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        // Dismissed here so the dialog is not left attached to a destroyed activity, for example
        // when the user leaves before the grant reply arrives.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        super.onDestroy();
    }
}
