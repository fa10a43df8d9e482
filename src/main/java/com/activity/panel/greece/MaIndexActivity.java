/*
 * Shows one device's arm state with four control buttons and a list of sub-screens. The state
 * starts from "AlarmState" in the passed map and then changes by two paths. A button press sends a
 * SetAlarmStatus request through NetManage and stores the wanted state in m_s32AlarmStateTemp;
 * m_handler copies it into m_s32AlarmState only on a success reply. An
 * "ACTION_UPDATE_ALARM_STATUS" broadcast for the same device id sets the state directly.
 * setAlarmStatus draws the status text for both paths, and the list rows come from resource arrays
 * matched by index with a list of target screens.
 */
package com.activity.panel.greece;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaRelateVideoActivity;
import com.activity.panel.SettingPanelLogActivity;
import com.activity.panel.SettingSmartSwitchActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

public class MaIndexActivity extends MaBaseActivity {
    private HashMap<String, Object> m_hmData;
    private String m_strDevId;
    private long   m_s64DevType;
    private ArrayList<B2cIndexInfo> m_listB2cIndexInfos;
    private ListView m_lvIndexList;
    /**
     * Shown state code: 3 armed, 2 stay, 1 disarmed; setAlarmStatus shows any other value as
     * disarmed.
     */
    private int  m_s32AlarmState;
    /**
     * Pending state from the last button press; it becomes m_s32AlarmState only when the reply
     * reports success.
     */
    private int  m_s32AlarmStateTemp;
    private TextView m_tvStatus;
    private BroadcastReceiver m_broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greece_index);
        // The handler is registered before the map is checked, so it is registered even when the
        // activity finishes early.
        NetManage.getSingleton().registerHandler(m_handler);
        m_hmData = (HashMap<String, Object>)getIntent().getSerializableExtra("IT_HMDATA");
        // When finishing early, no receiver is registered and m_broadcastReceiver stays null,
        // which onDestroy checks.
        if (m_hmData == null) {
            finish();
        } else {
            m_strDevId = (String)m_hmData.get("DevId");
            m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));
            m_s32AlarmState = XmlDevice.changeStrToS32((String)m_hmData.get("AlarmState"));
            m_tvStatus = (TextView)findViewById(R.id.tv_status);

            ViewUtil.setViewListener(this, R.id.btn_leaveDefense, m_onClickListener);
            ViewUtil.setViewListener(this, R.id.btn_stayDefense, m_onClickListener);
            ViewUtil.setViewListener(this, R.id.btn_cancelDefense, m_onClickListener);
            ViewUtil.setViewListener(this, R.id.btn_clearAlarm, m_onClickListener);

            m_lvIndexList = (ListView)findViewById(R.id.lv_module);
            registerBroadcastReceiver();
            initListView();
            setAlarmStatus(m_s32AlarmState);
        }
    }

    @Override
    protected void onResume() {
        // Registered again each time the activity resumes, in addition to the registration in
        // onCreate.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String strHmVal = null;
            switch (view.getId()) {
                case R.id.btn_cancelDefense:
                    // The command text and the local state code are separate numberings: stay
                    // sends 2 and shows 2, while arm sends 0 and shows 3.
                    strHmVal = "TYP,DISARM|1";
                    m_s32AlarmStateTemp = 1;
                    break;
                case R.id.btn_stayDefense:
                    strHmVal = "TYP,STAY|2";
                    m_s32AlarmStateTemp = 2;
                    break;
                case R.id.btn_leaveDefense:
                    strHmVal = "TYP,ARM|0";
                    m_s32AlarmStateTemp = 3;
                    break;
                case R.id.btn_clearAlarm:
                    // Clear alarm sets m_s32AlarmStateTemp to the shown state, so a successful
                    // reply keeps it.
                    m_s32AlarmStateTemp = m_s32AlarmState;
                    strHmVal = "TYP,CLEAR|3";
                    break;
                default:
                    break;
            }

            // A click on any other view leaves strHmVal null, so no request is sent.
            if (strHmVal != null) {
                HashMap<String, String> editMapLabel = new HashMap<String, String>();
                editMapLabel.put("DevStatus", strHmVal);
                // Builds the request XML for this device under "Host"/"SetAlarmStatus", with
                // "DevStatus" holding the command text.
                byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", editMapLabel);
                NetManage.getSingleton().reqTap(bytesXml, 0xA106);
                // The loading text stays until a success reply or a broadcast; a failure reply
                // only shows a toast.
                m_tvStatus.setText(getString(R.string.all_loading));
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only messages with what 0x1234 are handled, and of those only replies whose last
            // label is "SetAlarmStatus". Returning false lets the Handler's own handleMessage run
            // as well.
            if (msg.what == 0x1234) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                // Assumes at least one label, since it reads the last element.
                String lastLabel = arrayLabels[arrayLabels.length - 1];

                if ("SetAlarmStatus".equals(lastLabel)) {
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        m_s32AlarmState = m_s32AlarmStateTemp;
                        setAlarmStatus(m_s32AlarmState);
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
            }
            return false;
        }
    });

    private void initListView() {
        m_listB2cIndexInfos = new ArrayList<>();

        ArrayList<Class<?>> listClass = new ArrayList<>();
        // The post-increment puts the classes at indexes 0 to 3, so row i opens listClass.get(i).
        int s32Index = 0;
        listClass.add(s32Index++, SettingBypassExActivity.class);
        listClass.add(s32Index++, SettingSmartSwitchActivity.class);
        listClass.add(s32Index++, SettingPanelLogActivity.class);
        listClass.add(s32Index++, MaRelateVideoActivity.class);

        String[] arrayMoudle = getResources().getStringArray(R.array.IndexOptionTurkey);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.IndexIconGreece);
        // The loop is sized by the icon array, so the module name array and listClass need at
        // least as many entries; with five icons, listClass.get(4) would throw.
        for (int index = 0; index < typedArray.length(); index++) {
            B2cIndexInfo info = new B2cIndexInfo();
            info.s32IconId = typedArray.getResourceId(index, 0);
            info.strMoudle = arrayMoudle[index];
            info.clazz = listClass.get(index);
            m_listB2cIndexInfos.add(info);
        }
        // Returns the TypedArray to the resource system once every id is read.
        typedArray.recycle();

        AdapterB2cIndex adapter = new AdapterB2cIndex(this);
        m_lvIndexList.setAdapter(adapter);
        m_lvIndexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int s32Position, long id) {
                // Child screens get the device id and type as separate extras rather than the
                // whole map.
                Intent intent = new Intent(MaIndexActivity.this, m_listB2cIndexInfos.get(s32Position).clazz);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                startActivity(intent);
            }
        });
    }

    private void setAlarmStatus(int s32State) {
        // Also resets the pending state to the state being shown, so it matches the screen until
        // the next button press.
        m_s32AlarmStateTemp = s32State;
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.video_index_status));
        switch (s32State) {
            case 3:
                sb.append(getString(R.string.all_system_arm));
                break;
            case 2:
                sb.append(getString(R.string.all_system_stay));
                break;
            case 1:
                sb.append(getString(R.string.all_system_disarm));
                break;
            // Values other than 1, 2 and 3, for example 0, show as disarmed.
            default:
                sb.append(getString(R.string.all_system_disarm));
                break;
        }
        m_tvStatus.setText(sb.toString());
    }

    /**
     * One list row: icon resource, module label and the screen class it opens.
     */
    public class B2cIndexInfo {
        int s32IconId;
        String strMoudle;
        Class<?> clazz;
    }

    /**
     * Reads m_listB2cIndexInfos of the enclosing activity directly, so that list must be filled
     * before the adapter is set.
     */
    public class AdapterB2cIndex extends BaseAdapter {
        private LayoutInflater m_inflater;

        public AdapterB2cIndex(Context context) {
            this.m_inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return m_listB2cIndexInfos.size();
        }

        @Override
        public B2cIndexInfo getItem(int s32Position) {
            return m_listB2cIndexInfos.get(s32Position);
        }

        @Override
        public long getItemId(int s32Position) {
            return s32Position;
        }

        @Override
        public View getView(int s32Position, View view, ViewGroup parent) {
            // A new row view is inflated on every call; each row gets its icon as background, its
            // label and the same next arrow.
            View itemView = m_inflater.inflate(R.layout.item_index_module_turkey, null);
            ImageView ivIcon = (ImageView)itemView.findViewById(R.id.iv_icon);
            ImageView ivNext = (ImageView)itemView.findViewById(R.id.iv_next);
            TextView tvText = (TextView)itemView.findViewById(R.id.tv_name);

            ivIcon.setBackgroundResource(getItem(s32Position).s32IconId);
            tvText.setText(getItem(s32Position).strMoudle);
            ivNext.setImageResource(R.drawable.greece_all_next);
            return itemView;
        }
    }

    public void registerBroadcastReceiver() {
        // Created here so onDestroy only unregisters a receiver that was registered
        m_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only this action is handled, matching the single action added to the filter
                // below.
                if (intent.getAction().equals("ACTION_UPDATE_ALARM_STATUS")) {
                    String strDevId     = intent.getStringExtra("IT_DEV_ID");
                    int s32AlarmStatus  = intent.getIntExtra("AlarmStatus", -1);

                    // Broadcasts for other devices, or without an "AlarmStatus" extra (read as
                    // -1), are ignored.
                    if (m_strDevId.equals(strDevId) && s32AlarmStatus != -1) {
                        m_s32AlarmState = s32AlarmStatus;
                        setAlarmStatus(m_s32AlarmState);
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
        // From API 33 on, the flagged overload marks the receiver as not exported, so only
        // broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_broadcastReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate finished early without registering, so unregistering is skipped.
        if (m_broadcastReceiver != null) {
            unregisterReceiver(m_broadcastReceiver);
        }
        super.onDestroy();
    }
}
