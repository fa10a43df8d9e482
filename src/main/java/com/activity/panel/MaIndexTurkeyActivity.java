/*
 * Shows one alarm panel's arm state, lets the user arm, stay-arm, disarm or clear it, and opens
 * the panel's sub-screens from a list. A tap on an alarm row builds a SetAlarmStatus XML request
 * through XmlDevice, sends it with NetManage, stores the intended state in m_s32AlarmStateTemp and
 * starts a loading animation. Replies come back to m_handler as message 4660; on a successful
 * SetAlarmStatus reply the pending state is copied into m_s32AlarmState and redrawn by
 * setDevStateUI. GetAlarmStatus replies and ACTION_UPDATE_ALARM_STATUS broadcasts for the same
 * device id also redraw the buttons. List rows are mapped by position to target screens through
 * m_hmGoToClass, whose order must match the string array chosen in AdapterIndexModule.
 */
package com.activity.panel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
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
import com.activity.panel.b2c.MaB2cIndexSettingActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaIndexTurkeyActivity extends MaBaseActivity {
    /**
     * Sent as the IT_INPUT_TYPE extra when the gesture lock screen is opened before settings.
     */
    private final String TYPE_INPUT = "TYPE_INPUT";

    /**
     * Device record from the IT_HMDATA extra; the keys read are FromAccount, DevId, DevType,
     * DevAlias and AlarmState.
     */
    private HashMap<String, Object> m_hmData;

    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;

    private String m_strDevId;
    private long m_s64DevType;
    private TextView m_tvStatus;
    private HashMap<Integer, Class<?>> m_hmGoToClass;

    /**
     * UI state codes used throughout: 1 disarmed, 2 stay-armed, 3 armed, 9 offline; anything else
     * draws as unknown.
     */
    private int m_s32AlarmState;
    /**
     * Pending state for the last alarm command, committed to m_s32AlarmState only when the
     * SetAlarmStatus reply reports success.
     */
    private int m_s32AlarmStateTemp;
    /**
     * A shared device hides the settings icon.
     */
    private boolean m_bIsShareDev;

    private ImageView m_ivLeaveDefense;
    private ImageView m_ivStayDefense;
    private ImageView m_ivCancelDefense;

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String strHmVal = null;
            switch (v.getId()) {
                case R.id.ll_leaveDefense:
                    // The UI state stored here differs from the device code in the string: arm is
                    // UI 3, which matches the reply mapping of device code 0 to UI 3 in m_handler.
                    strHmVal = "TYP,ARM|0";
                    m_s32AlarmStateTemp = 3;
                    break;
                case R.id.ll_stayDefense:
                    strHmVal = "TYP,STAY|2";
                    m_s32AlarmStateTemp = 2;
                    break;
                case R.id.ll_cancelDefense:
                    strHmVal = "TYP,DISARM|1";
                    m_s32AlarmStateTemp = 1;
                    break;
                case R.id.ll_clearAlarm:
                    // Clear sets m_s32AlarmStateTemp to the shown state, so a successful reply
                    // just redraws that state.
                    m_s32AlarmStateTemp = m_s32AlarmState;
                    strHmVal = "TYP,CLEAR|3";
                    break;
                // With the gesture lock on, settings open only after the lock screen returns
                // RESULT_OK for request code 100.
                case R.id.iv_more: {
                    if (SharedPreferencesUtil.isGestureLockEn()) {
                        Intent intent = new Intent(MaIndexTurkeyActivity.this, SettingGestureLockActivity.class);
                        intent.putExtra("IT_INPUT_TYPE", TYPE_INPUT);
                        MaIndexTurkeyActivity.this.startActivityForResult(intent, 100);
                    } else {
                        gotoSettingActivity();
                    }
                }
                break;
            }

            // Only the four alarm rows set strHmVal, so the settings icon never sends a request.
            if (null != strHmVal) {
                HashMap<String, String> editMapLabel = new HashMap<>();
                editMapLabel.put("DevStatus", strHmVal);

                byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", editMapLabel);
                NetManage.getSingleton().reqTap(bytesXml, 0xA106);
                // The spinner stays visible until m_handler gets a SetAlarmStatus or
                // GetAlarmStatus reply and calls changeState(2).
                changeState(1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_index);
        // Registered here and again in onResume, so replies reach m_handler from the first request
        // on.
        NetManage.getSingleton().registerHandler(m_handler);

        //获得数据，是否共享设备
        m_hmData = (HashMap<String, Object>) this.getIntent().getSerializableExtra("IT_HMDATA");
        // Only the presence of FromAccount matters; its value is not read.
        m_bIsShareDev = (m_hmData.containsKey("FromAccount"));

        //获取控件
        m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
        m_ivLeaveDefense = (ImageView) findViewById(R.id.iv_leaveDefense);
        m_ivStayDefense = (ImageView) findViewById(R.id.iv_stayDefense);
        m_ivCancelDefense = (ImageView) findViewById(R.id.iv_cancelDefense);

        // A transparent foreground lets the animated background show; the cast below needs
        // loading_anim to be an animation drawable.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_tvStatus = (TextView) findViewById(R.id.tv_status);

        //初始化UI内容
        ImageView ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
        ivMore.setImageResource(R.drawable.index_setting);
        // INVISIBLE rather than GONE keeps the title bar layout unchanged for shared devices.
        ivMore.setVisibility(m_bIsShareDev ? View.INVISIBLE : View.VISIBLE);

        setBackButton();
        m_strDevId = (String) m_hmData.get("DevId");
        m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));
        setTitle((String) m_hmData.get("DevAlias"));

        ViewUtil.setViewListener(MaIndexTurkeyActivity.this, R.id.ll_leaveDefense, m_onClickListener);
        ViewUtil.setViewListener(MaIndexTurkeyActivity.this, R.id.ll_stayDefense, m_onClickListener);
        ViewUtil.setViewListener(MaIndexTurkeyActivity.this, R.id.ll_cancelDefense, m_onClickListener);
        ViewUtil.setViewListener(MaIndexTurkeyActivity.this, R.id.ll_clearAlarm, m_onClickListener);

        ListView lvIndexList = (ListView) findViewById(R.id.lv_module);

        // Keys are list positions, so entry n must be the screen for row n of the chosen string
        // array; for example, tapping row 2 opens SettingPanelLogActivity.
        m_hmGoToClass = new HashMap<>();
        m_hmGoToClass.put(0, SettingBypassActivity.class);
        m_hmGoToClass.put(1, SettingSmartSwitchActivity.class);
        m_hmGoToClass.put(2, SettingPanelLogActivity.class);
        m_hmGoToClass.put(3, MaRelateVideoActivity.class);

        //MAX 机型仅需要再加一项
        if (DeviceUtil.checkIsMaxPanel(m_s64DevType)) {
            // Same test as in AdapterIndexModule, which then loads the longer option array with a
            // fifth row.
            m_hmGoToClass.put(4, SettingPartitionStatusActivity.class);
        }

        lvIndexList.setAdapter(new AdapterIndexModule(this));
        lvIndexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int s32Position, long id) {
                // Each sub-screen receives the device id and the numeric type parsed from DevType.
                Intent intent = new Intent(MaIndexTurkeyActivity.this, m_hmGoToClass.get(s32Position));
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                startActivity(intent);
            }
        });

        // Initial state comes from the device record; later updates come from replies and
        // broadcasts.
        m_s32AlarmState = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
        setDevStateUI(m_s32AlarmState);

        //注册广播接收者
        registerBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    //根据状态设置按钮图片和状态文字
    private void setDevStateUI(int s32State) {
        // Also resets the pending state to the drawn one, so a redraw from a broadcast before a
        // SetAlarmStatus reply replaces what that reply will commit: tap arm (pending 3),
        // broadcast 1 arrives (pending 1), success then commits 1.
        m_s32AlarmStateTemp = s32State;
        String strState;
        switch (s32State) {
            // The larger icon marks the active mode; offline and unknown states show all three
            // small icons.
            case 1:
                strState = getString(R.string.all_system_disarm);
                m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
                m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel_big);
                m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
                break;
            case 2:
                strState = getString(R.string.all_system_stay);
                m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
                m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
                m_ivStayDefense.setImageResource(R.drawable.index_safety_stay_big);
                break;
            case 3:
                strState = getString(R.string.all_system_arm);
                m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense_big);
                m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
                m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
                break;
            case 9:
                strState = getString(R.string.all_dev_offline);
                m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
                m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
                m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
                break;
            default:
                strState = getString(R.string.all_state_unknow);
                m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
                m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
                m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
                break;
        }

        // The status label prefix is followed by the state name.
        m_tvStatus.setText(getString(R.string.video_index_status) + strState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Any other result, such as a cancelled lock screen, leaves the user on this screen.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            gotoSettingActivity();
        }
    }

    private void gotoSettingActivity() {
        Intent intent = new Intent(MaIndexTurkeyActivity.this, MaB2cIndexSettingActivity.class);
        intent.putExtra("IT_DEV_ID", m_strDevId);
        intent.putExtra("IT_DEV_TYPE", m_s64DevType);
        startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every other message id is ignored by this callback.
            if (msg.what == 4660) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                // The last label names the command whose reply this is.
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                if (lastLabel.equals("GetAlarmStatus")) {
                    changeState(2);

                    // A failed GetAlarmStatus reply only stops the spinner.
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {//没有错误

                        HashMap<String, String> hmThird = XmlDevice.parseThird(document);

                        int s32DevState = XmlDevice.getS32Value(hmThird.get("DevStatus"));

                        // Device codes map to UI codes 0 to 3, 1 to 1 and 2 to 2; other codes
                        // leave the buttons unchanged. This path redraws without writing
                        // m_s32AlarmState.
                        switch (s32DevState) {
                            case 0:// DEV_STATE_ALL_ARM = 0x00;
                                setDevStateUI(3);
                                break;
                            case 1:/* DEV_STATE_ALL_DISARM = 0x01;        // 全部撤防*/
                                setDevStateUI(1);
                                break;
                            case 2:// DEV_STATE_ALL_STAY_ARM,// 在家布防
                                setDevStateUI(2);
                                break;
                            default:
                                break;
                        }
                    }
                } else if (lastLabel.equals("SetAlarmStatus")) {
                    // The spinner stops on both success and failure.
                    changeState(2);
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        // Commits the state chosen by the last tap, or the unchanged state for a
                        // clear.
                        m_s32AlarmState = m_s32AlarmStateTemp;
                        setDevStateUI(m_s32AlarmState);
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
            }

            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    //接收布防状态更新的广播
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if ("ACTION_UPDATE_ALARM_STATUS".equals(strAction)) {
                String strDevId = intent.getStringExtra("IT_DEV_ID");
                int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
                // A missing AlarmStatus extra gives -1 and is ignored, as is a broadcast for
                // another device or with no device id.
                if (m_strDevId.equals(strDevId) && -1 != s32AlarmStatus) {
                    m_s32AlarmState = s32AlarmStatus;
                    setDevStateUI(m_s32AlarmState);
                }
            }
        }
    };

    public void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
        intentFilter.addAction("ACTION_UPDATE_MAIN_DEV_LIST");
        // From API 33 the flag keeps the receiver from getting broadcasts sent by other apps.
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(m_broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(m_broadcastReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration done once in onCreate.
        if (null != m_broadcastReceiver) {
            this.unregisterReceiver(m_broadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * 0 does nothing, 1 shows and starts the loading animation, 2 stops and hides it.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 0:
                break;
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

    /**
     * Supplies one row per entry of the option array picked for the panel type, each with the icon
     * at the same index.
     */
    public class AdapterIndexModule extends BaseAdapter {
        private String[] m_arrayMoudle;
        private int[] m_arrayIconIds;
        private LayoutInflater m_inflater;

        AdapterIndexModule(Context context) {
            m_inflater = LayoutInflater.from(context);
            TypedArray typedArray;

            if (DeviceUtil.checkIsMaxPanel(m_s64DevType)) {
                m_arrayMoudle = context.getResources().getStringArray(R.array.IndexOptionTurkey7688);
                typedArray = context.getResources().obtainTypedArray(R.array.IndexIconTurkey7688);
            } else {
                m_arrayMoudle = context.getResources().getStringArray(R.array.IndexOptionTurkey);
                typedArray = context.getResources().obtainTypedArray(R.array.IndexIconTurkey);
            }

            // getView indexes icons by the same position as names, so the icon array needs at
            // least as many entries as the option array.
            m_arrayIconIds = new int[typedArray.length()];

            for (int i = 0; i < typedArray.length(); i++)
                m_arrayIconIds[i] = typedArray.getResourceId(i, 0);

            // Recycling returns the TypedArray after the ids are copied out.
            typedArray.recycle();
        }

        @Override
        public int getCount() {
            return m_arrayMoudle.length;
        }

        @Override
        public Object getItem(int position) {
            // Items are identified only by position; the click listener uses the position, not
            // this value.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call; convertView is not reused.
            View view = m_inflater.inflate(R.layout.item_index_module_turkey, null);

            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tvText = (TextView) view.findViewById(R.id.tv_name);
            ivIcon.setBackgroundResource(m_arrayIconIds[position]);
            tvText.setText(m_arrayMoudle[position]);
            return view;
        }
    }
}
