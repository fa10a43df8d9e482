/*
 * Shows an alarm panel's home screen: four area buttons pick which area the arm, stay, disarm and
 * clear-alarm buttons act on, four icons show each area's reported state, and a list opens feature
 * screens for the device. The device id and type come from the IT_HMDATA map, and without that map
 * the activity finishes at once. Commands and queries go out as XML through the NetManage
 * singleton. Replies come back to m_handler, which tells them apart by their last label (GetArea
 * or SetArea). The area state is read again on every onResume and whenever an
 * ACTION_UPDATE_ALARM_STATUS broadcast for this device arrives, so the icons follow changes made
 * elsewhere.
 */
package com.activity.panel.greece;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
import java.util.List;

import org.w3c.dom.Document;

/**
 * m_s32SelectArea is the state shared by the two click listeners: the area listener writes it and
 * the arm listener reads it, so a command always targets the area last highlighted.
 */
public class MaIndexExActivity extends MaBaseActivity {
    //区域布撤防
    //区域选择
    private final int AREA_1 = 0;
    /**
     * Area values are zero-based. The same value is sent as Pos in a SetArea request and is the
     * index of that area's entry in the GetArea reply's Ln list, so AREA_2 (1) is the second
     * entry.
     */
    private final int AREA_2 = 1;
    private final int AREA_3 = 2;
    private final int AREA_4 = 3;
    //布防状态
    private final int ALARM_STATUM_ARM = 0;
    /**
     * Status values are sent unchanged as the Status field of SetArea and compared with the Status
     * read back from GetArea. CLEAR (3) is only ever sent, and setImageStatus has no case of its
     * own for it.
     */
    private final int ALARM_STATUM_DISARM = 1;
    private final int ALARM_STATUM_STAY = 2;
    private final int ALARM_STATUM_CLEAR = 3;

    /**
     * Extras map from the launching screen. Only its DevId and DevType entries are read here, and
     * whether it is null also decides in onDestroy if the receiver has to be unregistered.
     */
    private HashMap<String, Object> m_hmData;

    private ListView m_lvIndexList;

    /**
     * Sent in every request and compared with the device id of each broadcast.
     */
    private String m_strDevId;
    /**
     * Parsed once from the DevType string and only forwarded to the feature screens.
     */
    private long m_s64DevType;
    /**
     * Last labels of the query and set requests; m_handler compares a reply's last label with
     * these to know which request it answers.
     */
    private String thirdLabelGet = "GetArea";
    private String thirdLabelSet = "SetArea";

    //区域选择按钮
    private ImageButton m_ibtnArea1;
    private ImageButton m_ibtnArea2;
    private ImageButton m_ibtnArea3;
    private ImageButton m_ibtnArea4;
    /**
     * The ImageButtons show only which area is selected, through the background that setSelectArea
     * swaps. These ImageViews show each area's reported state, through the image that
     * setImageStatus sets.
     */
    private ImageView m_ivArea1;
    private ImageView m_ivArea2;
    private ImageView m_ivArea3;
    private ImageView m_ivArea4;
    //选择的区域
    private int m_s32SelectArea;

    /**
     * One entry per row of m_lvIndexList, filled once by initListView. The adapter and the item
     * click handler both read it by position.
     */
    private ArrayList<B2cIndexInfo> m_listB2cIndexInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greece_index_ex);

        //加入监听事件object类
        NetManage.getSingleton().registerHandler(m_handler);
        // Without the extras map there is no device to address, so the screen closes and none of
        // the views, listeners or the receiver below are set up.
        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        if (m_hmData == null) {
            finish();
        } else {
            m_strDevId = (String) m_hmData.get("DevId");
            // DevType arrives as a string and XmlDevice converts it to a long.
            m_s64DevType = XmlDevice.changeStrToS64((String)m_hmData.get("DevType"));

            m_lvIndexList = (ListView) findViewById(R.id.lv_module);

            // All four command buttons share one listener, which maps the pressed button's id to a
            // status value.
            ViewUtil.setViewListener(this, R.id.btn_leaveDefense, m_onArmClickListener);
            ViewUtil.setViewListener(this, R.id.btn_stayDefense, m_onArmClickListener);
            ViewUtil.setViewListener(this, R.id.btn_cancelDefense, m_onArmClickListener);
            ViewUtil.setViewListener(this, R.id.btn_clearAlarm, m_onArmClickListener);
            // The view returned by setViewListener is kept so setSelectArea can change its
            // background later.
            m_ibtnArea1 = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_area_1, m_onAreaClickListener);
            m_ibtnArea2 = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_area_2, m_onAreaClickListener);
            m_ibtnArea3 = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_area_3, m_onAreaClickListener);
            m_ibtnArea4 = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_area_4, m_onAreaClickListener);

            m_ivArea1 = (ImageView) findViewById(R.id.iv_area_1);
            m_ivArea2 = (ImageView) findViewById(R.id.iv_area_2);
            m_ivArea3 = (ImageView) findViewById(R.id.iv_area_3);
            m_ivArea4 = (ImageView) findViewById(R.id.iv_area_4);

            registerBroadcastReceiver();

            initListView();

            //默认选择第一个区域
            m_s32SelectArea = AREA_1;
            // The first area is highlighted at start, so a command pressed before any area tap
            // goes to area 1 (Pos 0).
            setSelectArea(m_s32SelectArea);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //加入监听事件object类
        NetManage.getSingleton().registerHandler(m_handler);
        // The handler is registered again and the area states are requested each time the screen
        // returns to the foreground. The reply is applied later in m_handler, not here.
        getAreaAlarmStatus();
    }

    /*
     * Function:获取区域的布撤防状态
     */
    private void getAreaAlarmStatus() {
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("Offset", XmlDevice.setS32Value(0));

        // Builds a GetArea query under Host that lists the labels Total, Offset and Ln in that
        // order, then sends it. The result arrives asynchronously through m_handler.
        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", thirdLabelGet, new String[]{"Total", "Offset", "Ln"});
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /*
     * Function:设置区域的布撤防状态
     * Input: s32Area设置的区域信息
     *        s32Status需设置的状态
     */
    private void setAreaAlarmStatus(int s32Area, int s32Status) {
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("Pos", XmlDevice.setS32Value(s32Area));
        hmLabel.put("Status", XmlDevice.setS32Value(s32Status));

        // The map holds the values and the array fixes the order of Pos and Status in the request.
        // Example: area 3 with stay sends Pos 2 and Status 2. The SetArea reply only shows a
        // result tip; the icons change when getAreaAlarmStatus next runs, on resume or after a
        // matching broadcast.
        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", thirdLabelSet, hmLabel, new String[]{"Pos", "Status"});
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    View.OnClickListener m_onArmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int s32AlarmStatus;
            // Any other id returns without sending, so only the four command buttons can produce a
            // request.
            switch (v.getId()) {
                case R.id.btn_leaveDefense:
                    s32AlarmStatus = ALARM_STATUM_ARM;
                    break;
                case R.id.btn_cancelDefense:
                    s32AlarmStatus = ALARM_STATUM_DISARM;
                    break;
                case R.id.btn_stayDefense:
                    s32AlarmStatus = ALARM_STATUM_STAY;
                    break;
                case R.id.btn_clearAlarm:
                    s32AlarmStatus = ALARM_STATUM_CLEAR;
                    break;
                default:
                    return;
            }
            setAreaAlarmStatus(m_s32SelectArea, s32AlarmStatus);
        }
    };

    View.OnClickListener m_onAreaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibtn_area_1:
                    m_s32SelectArea = AREA_1;
                    break;
                case R.id.ibtn_area_2:
                    m_s32SelectArea = AREA_2;
                    break;
                case R.id.ibtn_area_3:
                    m_s32SelectArea = AREA_3;
                    break;
                case R.id.ibtn_area_4:
                    m_s32SelectArea = AREA_4;
                    break;
                default:
                    // An unknown id falls back to area 1 rather than keeping the previous
                    // selection.
                    m_s32SelectArea = AREA_1;
                    break;
            }
            // Selecting an area only moves the highlight and the target of later commands; no
            // request is sent.
            setSelectArea(m_s32SelectArea);
        }
    };

    private void initListView() {
        m_listB2cIndexInfos = new ArrayList<>();

        // This order must match R.array.IndexOptionTurkey and R.array.IndexIconGreece. The loop
        // runs over the icon array's length, so that array must not be longer than this list (4
        // entries) or than IndexOptionTurkey. Otherwise get or the array index throws.
        ArrayList<Class<?>> listClass = new ArrayList<>();
        int s32Index = 0;
        listClass.add(s32Index++, SettingBypassExActivity.class);       //旁路
        listClass.add(s32Index++, SettingSmartSwitchActivity.class);    //智能开关
        listClass.add(s32Index++, SettingPanelLogActivity.class);       //日志
        listClass.add(s32Index++, MaRelateVideoActivity.class);      //关联视频

        String[] arrayMoudle = getResources().getStringArray(R.array.IndexOptionTurkey);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.IndexIconGreece);
        for (int i = 0; i < typedArray.length(); i++) {
            B2cIndexInfo b2cIndexInfo = new B2cIndexInfo();
            // getResourceId returns the fallback 0 when the entry at that index is not a resource.
            b2cIndexInfo.s32IconId = typedArray.getResourceId(i, 0);
            b2cIndexInfo.strMoudle = arrayMoudle[i];
            b2cIndexInfo.clazz = listClass.get(i);

            m_listB2cIndexInfos.add(b2cIndexInfo);
        }
        // recycle releases the TypedArray, so it has to come after the loop has copied every
        // resource id out.
        typedArray.recycle();

        AdapterB2cIndex adapterB2cIndex = new AdapterB2cIndex(this);
        m_lvIndexList.setAdapter(adapterB2cIndex);
        m_lvIndexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                // The row position indexes m_listB2cIndexInfos directly. This holds because the
                // adapter shows that list in the same order. Each feature screen receives the
                // device id and the parsed type.
                Intent intent = new Intent(MaIndexExActivity.this, m_listB2cIndexInfos.get(s32Position).clazz);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                startActivity(intent);
            }
        });
    }

    /**
     * 设置选中的区域
     * @param s32SelectArea
     */
    private void setSelectArea(int s32SelectArea) {
        // Exactly one button gets the enable background and the other three get the unenable one.
        // A value outside 0..3 leaves all four unchanged.
        switch (s32SelectArea) {
            case AREA_1:
                m_ibtnArea1.setBackgroundResource(R.drawable.greece_bg_btn_enable);
                m_ibtnArea2.setBackgroundResource(R.drawable.greece_bg_btn_unenable);
                m_ibtnArea3.setBackgroundResource(R.drawable.greece_bg_btn_unenable);
                m_ibtnArea4.setBackgroundResource(R.drawable.greece_bg_btn_unenable);
                break;
            case AREA_2:
                m_ibtnArea1.setBackgroundResource(R.drawable.greece_bg_btn_unenable);
                m_ibtnArea2.setBackgroundResource(R.drawable.greece_bg_btn_enable);
                m_ibtnArea3.setBackgroundResource(R.drawable.greece_bg_btn_unenable);
                m_ibtnArea4.setBackgroundResource(R.drawable.greece_bg_btn_unenable);
                break;
            case AREA_3:
                m_ibtnArea1.setBackgroundResource(R.drawable.greece_bg_btn_unenable);
                m_ibtnArea2.setBackgroundResource(R.drawable.greece_bg_btn_unenable);
                m_ibtnArea3.setBackgroundResource(R.drawable.greece_bg_btn_enable);
                m_ibtnArea4.setBackgroundResource(R.drawable.greece_bg_btn_unenable);
                break;
            case AREA_4:
                m_ibtnArea1.setBackgroundResource(R.drawable.greece_bg_btn_unenable);
                m_ibtnArea2.setBackgroundResource(R.drawable.greece_bg_btn_unenable);
                m_ibtnArea3.setBackgroundResource(R.drawable.greece_bg_btn_unenable);
                m_ibtnArea4.setBackgroundResource(R.drawable.greece_bg_btn_enable);
                break;
            default:
                break;
        }
    }

    /**
     * 设置区域状态
     * @param s32Area 区域号
     * @param s32Status 状态信息
     */
    private void setAreaStatus(int s32Area, int s32Status) {
        // Maps a zero-based area index to its icon. An index beyond 3, such as a fifth Ln entry,
        // is ignored.
        switch (s32Area) {
            case AREA_1:
                setImageStatus(m_ivArea1, s32Status);
                break;
            case AREA_2:
                setImageStatus(m_ivArea2, s32Status);
                break;
            case AREA_3:
                setImageStatus(m_ivArea3, s32Status);
                break;
            case AREA_4:
                setImageStatus(m_ivArea4, s32Status);
                break;
            default:
                break;
        }
    }

    /**
     * 设置图标对应的状态信息
     * @param iv 图标
     * @param s32Status 状态信息
     */
    private void setImageStatus(ImageView iv, int s32Status) {
        // Example: Status 2 shows the stay image. Status 3 (clear), -1 and any other unknown value
        // fall to the default case.
        switch (s32Status) {
            case ALARM_STATUM_ARM:
                iv.setImageResource(R.drawable.greece_index_safety_defense_sel);
                break;
            case ALARM_STATUM_DISARM:
                iv.setImageResource(R.drawable.greece_index_safety_cancel_sel);
                break;
            case ALARM_STATUM_STAY:
                iv.setImageResource(R.drawable.greece_index_safety_stay_sel);
                break;
            default:
                //布防状态默认为撤防
                iv.setImageResource(R.drawable.greece_index_safety_cancel_sel);
                break;
        }
    }

    //广播
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_UPDATE_ALARM_STATUS")) {
                //设备id
                String strDevId = intent.getStringExtra("IT_DEV_ID");
                //布防状态
                int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
                // AlarmStatus is only checked for presence, with -1 meaning absent. Its value is
                // not shown directly; the full area state is queried again so that all four icons
                // refresh from one reply.
                if (m_strDevId.equals(strDevId) && s32AlarmStatus != -1) {
                    getAreaAlarmStatus();
                }
            }
        }
    };

    /**
     * Receives replies from NetManage; it is registered in onCreate and again in onResume.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 4660) {
                StructDocument stDocument = (StructDocument)msg.obj;
                Document doc = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                // The last label identifies the reply. For example, a reply to getAreaAlarmStatus
                // ends in GetArea.
                String strLabel = arrayLabels[arrayLabels.length - 1];

                if(thirdLabelGet.equals(strLabel)) {
                    // A failed GetArea reply is dropped without a tip. A successful one without an
                    // Ln list shows the get-area failure tip.
                    if (XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
                        HashMap<String, Object> hmLabel = XmlDevice.parseLnListLabel(doc, arrayLabels);
                        if (!hmLabel.containsKey("Ln") || hmLabel.get("Ln") == null) {
                            ToastUtil.showTips(R.string.setting_get_area_fail);
                        } else {
                            List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) hmLabel.get("Ln");
                            // Entry i updates area i. Example: an Ln list of two entries with
                            // Status "0" and "2" shows armed on area 1 and stay on area 2, and
                            // leaves areas 3 and 4 as they were.
                            for(int i=0; i<list.size(); i++) {
                                setAreaStatus(i, XmlDevice.getS32Value((String)list.get(i).get("Status")));
                            }
                        }
                    }
                } else if(thirdLabelSet.equals(strLabel)) {
                    //当前正在设置
                    XmlDevice.showXmlResultToastTips(doc, arrayLabels);
                }
            }
            // Returning false leaves the message unmarked, so the Handler's own handleMessage
            // still runs after this callback.
            return false;
        }
    });

    /**
     * Called once, from onCreate's non-null branch; the matching unregister is in onDestroy.
     */
    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
        //注册广播
        registerReceiver(m_broadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered only when onCreate had IT_HMDATA.
        if (m_hmData != null) {
            unregisterReceiver(m_broadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * Row model: the icon resource id, the label text and the activity class opened when the row
     * is tapped.
     */
    public class B2cIndexInfo {
        int s32IconId;
        String strMoudle;
        Class<?> clazz;
    }

    /**
     * As an inner class it reads the outer m_listB2cIndexInfos directly, so that list must be
     * filled before setAdapter, as initListView does.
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
            // The position doubles as the id because the list is only filled in initListView and
            // never changes afterwards.
            return s32Position;
        }

        @Override
        public View getView(int s32Position, View convertView, ViewGroup parent) {
            View view = m_inflater.inflate(R.layout.item_index_module_turkey, null);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            ImageView iv_next = (ImageView) view.findViewById(R.id.iv_next);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

            // Each row shows the entry's icon as its background and the entry's label, plus the
            // same next arrow for every row.
            iv_icon.setBackgroundResource(getItem(s32Position).s32IconId);
            tv_name.setText(getItem(s32Position).strMoudle);
            iv_next.setImageResource(R.drawable.greece_all_next);

            return view;
        }
    }

}
