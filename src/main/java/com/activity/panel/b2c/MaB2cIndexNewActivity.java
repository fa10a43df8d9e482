/*
 * Shows the home screen of one security panel: its alarm state, temperature, optional GSM and
 * Wi-Fi signal, and buttons for arming, logs, related video, switches, bypass, clear and SOS.
 * onCreate reads the device from the IT_HMDATA intent map, wires the views and requests the
 * temperature. Commands are built as XML with XmlDevice and sent through the NetManage singleton,
 * and their replies arrive on m_handler, matched by the last label of the reply. A command first
 * records its target in m_s32AlarmStateTemp and shows the loading layer. The reply or a 15-second
 * TimeoutTask hides that layer, and only a successful reply copies the target into
 * m_s32AlarmState.
 */
package com.activity.panel.b2c;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaHiFiSwitchSettingActivity;
import com.activity.defense.MaRelateVideoActivity;
import com.activity.panel.SettingBypassActivity;
import com.activity.panel.SettingPanelLogActivity;
import com.activity.panel.SettingSmartSwitchActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DateUtil;
import com.util.DeviceUtil;
import com.util.JurisdictionUtil;
import com.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * 面板首页B2C的
 */
public class MaB2cIndexNewActivity extends MaBaseActivity {

    private ImageView m_ivDefense;//状态图标
    private LinearLayout m_llRoot;//主背景
    private TextView m_tvDefense;//状态名字
    private TextView m_tvDefenseInfo;//下面的提示

    /**
     * Last confirmed alarm state: 3 armed, 2 stay, 1 disarmed, and setDevStateUI draws any other
     * value as unknown. It is set from the intent in onCreate, then changed only by a successful
     * command reply or a matching ACTION_UPDATE_ALARM_STATUS broadcast.
     */
    private int m_s32AlarmState;//状态标示
    /**
     * Pending target of the command in flight. setDevStateUI also writes it, so between commands
     * it equals the state on screen; the command listeners overwrite it before sending, and the
     * SetAlarmState/SetAlarmStatus reply copies it into m_s32AlarmState on success.
     */
    private int m_s32AlarmStateTemp;
    private String m_strDevId;
    private long m_s64DevType;
    /**
     * Chooses the protocol of the arm, stay, disarm and clear buttons: Pat SetAlarmState requests
     * with numeric states when true, host SetAlarmStatus requests with TYP strings when false.
     */
    private boolean m_bIsOldPanel;//是否是旧版面板
    private Button m_btnClear;//清除
    private Button m_btnAlarmLog;//告警日志
    private Button m_btnVideo;//相关视频
    private Button m_btnSwitch;//插座或灯
    private Button m_btnBypass;//旁路
    private Button m_btnSos;//sos
    private ImageView m_ivLoading; //loading效果层
    private AnimationDrawable m_loadAnim; //loading动画
    private ImageView m_ivGsm, m_ivWifi; //信号、wifi
    private TextView m_tvTemperature; //温度
    /**
     * Only one timeout is pending at a time: changeState(1) cancels any previous pair before
     * scheduling a new one, and stopTimeTask nulls both.
     */
    private Timer m_timer;
    private TimeoutTask m_timeoutTask;
    /**
     * Related IPC entries kept from a GetRelateIpcList entry reply, after dropping invalid ones
     * and keeping one entry per id suffix and channel.
     */
    private List<HashMap<String, Object>> m_hmIpcData;
    /**
     * Selects which of the two GetRelateIpcList requests reqGetRelateIpcListInfo builds; the reply
     * handler clears it after a positive total, so the next request fetches the entries.
     */
    private boolean m_bIsTotal; //是否是读取相关设备的总数
    /**
     * Total from the count reply; it becomes Index1 of the entry request.
     */
    private int m_s32Total; //相关的IPC总数
    /**
     * True when the stored server version is above 1002; sendAppAlarm then sends AlarmTime as UTC
     * instead of local time.
     */
    private boolean m_bIsUtcDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_index_new);
        // Replies are read in m_handler, so it is registered before reqGetTemperature below sends
        // anything; onResume registers it again when the screen comes back.
        NetManage.getSingleton().registerHandler(m_handler);
        // The intent must carry IT_HMDATA with DevId, DevType, AlarmState and DevAlias as strings;
        // a FromAccount key marks a device shared from another account.
        HashMap<String, Object> hmData = (HashMap<String, Object>) getIntent().
                getSerializableExtra("IT_HMDATA");
        m_strDevId = (String) hmData.get("DevId");
        m_s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
        m_s32AlarmState = XmlDevice.changeStrToS32((String) hmData.get("AlarmState"));
        boolean bIsShareDev = hmData.containsKey("FromAccount");

        m_ivDefense = (ImageView) findViewById(R.id.iv_defense);
        m_llRoot = (LinearLayout) findViewById(R.id.ll_root);
        TextView tvId = (TextView) findViewById(R.id.tv_dev_id);
        TextView tvName = (TextView) findViewById(R.id.tv_dev_Alias);
        m_tvTemperature = (TextView) findViewById(R.id.tv_temperature);
        tvName.setText((String) hmData.get("DevAlias"));
        m_tvDefense = (TextView) findViewById(R.id.tv_defense);
        m_tvDefenseInfo = (TextView) findViewById(R.id.tv_defense_info);
        m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
        // The image is cleared to transparent so only the frame animation set as the background
        // shows; getBackground is then cast, which requires loading_anim to be an
        // AnimationDrawable.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        //设置更多，共享设备不显示
        View view = ViewUtil.setViewListener(this, R.id.iv_setting, m_onClickListener);
        // The settings icon shows only for devices not shared in and only when jurisdiction check
        // 66 passes; INVISIBLE keeps its space in the layout.
        int s32Visible = !bIsShareDev && JurisdictionUtil.checkJurisdictionCode(
                66) ? View.VISIBLE : View.INVISIBLE;
        view.setVisibility(s32Visible);
        ViewUtil.setViewListener(this, R.id.iv_back, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ll_leaveDefense, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_stayDefense, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_cancelDefense, m_onDefenseClickListener);
        m_btnClear = ButtonUtil.setButtonListener(this, R.id.btn_clear, m_onClickListener);
        m_btnAlarmLog = ButtonUtil.setButtonListener(this, R.id.btn_alarm_log, m_onClickListener);
        m_btnVideo = ButtonUtil.setButtonListener(this, R.id.btn_video, m_onClickListener);
        m_btnSwitch = ButtonUtil.setButtonListener(this, R.id.btn_switch, m_onClickListener);
        m_btnBypass = ButtonUtil.setButtonListener(this, R.id.btn_bypass, m_onClickListener);
        m_btnSos = ButtonUtil.setButtonListener(this, R.id.btn_sos, m_onClickListener);
        m_ivGsm = (ImageView) findViewById(R.id.iv_gsm);
        m_ivWifi = (ImageView) findViewById(R.id.iv_wifi);
        tvId.setText(m_strDevId);
        // Runs after all six buttons are found, because setDevStateUI recolours each of them; it
        // also seeds m_s32AlarmStateTemp with the starting state.
        setDevStateUI(m_s32AlarmState);

        registerBroadcastReceiver();
        // On Wi-Fi panels the switch button is removed unless checkIsOneWiFiPanel also holds;
        // other panel types keep it.
        if (DeviceUtil.checkIsWiFiPanel(m_s64DevType)) {
            if (!DeviceUtil.checkIsOneWiFiPanel(m_s64DevType)) {
                m_btnSwitch.setVisibility(View.GONE);
            }
        }
        // Decided once from id and type; every later arm, stay, disarm or clear command picks its
        // protocol from this flag.
        m_bIsOldPanel = DeviceUtil.checkIsOldPanel(m_strDevId, m_s64DevType);
        reqGetTemperature(); //请求温度
        m_bIsUtcDate = SharedPreferencesUtil.getServerVersion() > 1002;
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        // Signal is requested only for 66 panels and on every resume, so the icons refresh after
        // returning from another screen; other types never reach updateSignal.
        if (DeviceUtil.checkIsWiFiGsm66Panel(m_s64DevType)) {
            reqGetSignal();
        }
        super.onResume();
    }

    /**
     * 主机获取温度
     */
    private void reqGetTemperature() {
        // Asks the host for the single Temperature label; the reply is matched in m_handler by its
        // last label GetTemperature.
        String[] arrayLabels = {"Temperature"};
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host",
                "GetTemperature", arrayLabels);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * 获取wifi和gsm信号
     */
    private void reqGetSignal() {
        // Asks for Wifi and Gsm in one request; the GetSignal reply is passed to updateSignal
        // without a success check.
        String[] arrayLabels = {"Wifi", "Gsm"};
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host",
                "GetSignal", arrayLabels);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * 请求相关IPC信息
     */
    private void reqGetRelateIpcListInfo() {
        HashMap<String, String> hmData = new HashMap<>();
        hmData.put("Token", XmlDevice.setStrValue("APP"));
        hmData.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        hmData.put("DevId", XmlDevice.setStrValue(m_strDevId));
        hmData.put("ReqType", XmlDevice.setS32Value(0));
        // Two-step paging. The count request sends IsOnlyTotal 1 with both indexes -1; the entry
        // request sends IsOnlyTotal 0 and the range 0..m_s32Total, e.g. a Total of 4 gives Index0
        // 0 and Index1 4.
        if (m_bIsTotal) {
            hmData.put("IsOnlyTotal", XmlDevice.setS32Value(1));
            hmData.put("Index0", XmlDevice.setS32Value(-1));
            hmData.put("Index1", XmlDevice.setS32Value(-1));
        } else {
            hmData.put("IsOnlyTotal", XmlDevice.setS32Value(0));
            hmData.put("Index0", XmlDevice.setS32Value(0));
            hmData.put("Index1", XmlDevice.setS32Value(m_s32Total));
        }

        // Unlike the host requests this goes to Pat, and the device is named inside the map rather
        // than as an argument.
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetRelateIpcList", hmData);
        NetManage.getSingleton().reqTap(bytesXml, 204);
    }

    /**
     * 改变头部和按钮背景颜色
     *
     * @param state 布防状态
     */
    private void setDevStateUI(int state) {
        // Writing the shown state here keeps the temp equal to the screen until a command sets a
        // new target.
        m_s32AlarmStateTemp = state; //状态持久
        // Each branch sets the icon, title, root background, all six button backgrounds and the
        // hint together; a new button must be added to every branch, default included, or it keeps
        // the previous state's colour.
        switch (state) {
            case 3:
                //设防
                m_ivDefense.setImageResource(R.drawable.index_arm);
                m_tvDefense.setText(R.string.all_status_arm);
                m_llRoot.setBackgroundResource(R.color.bg_arm);
                m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_arm);
                m_btnAlarmLog.setBackgroundResource(R.drawable.selector_btn_color_arm);
                m_btnVideo.setBackgroundResource(R.drawable.selector_btn_color_arm);
                m_btnSwitch.setBackgroundResource(R.drawable.selector_btn_color_arm);
                m_btnBypass.setBackgroundResource(R.drawable.selector_btn_color_arm);
                m_btnSos.setBackgroundResource(R.drawable.selector_btn_color_arm);
                m_tvDefenseInfo.setText(R.string.alarm_info_arm);
                break;
            case 1:
                //撤防
                m_ivDefense.setImageResource(R.drawable.index_disarm);
                m_tvDefense.setText(R.string.all_status_disarm);
                m_llRoot.setBackgroundResource(R.color.bg_disarm);
                m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_disarm);
                m_btnAlarmLog.setBackgroundResource(R.drawable.selector_btn_color_disarm);
                m_btnVideo.setBackgroundResource(R.drawable.selector_btn_color_disarm);
                m_btnSwitch.setBackgroundResource(R.drawable.selector_btn_color_disarm);
                m_btnBypass.setBackgroundResource(R.drawable.selector_btn_color_disarm);
                m_btnSos.setBackgroundResource(R.drawable.selector_btn_color_disarm);
                m_tvDefenseInfo.setText(R.string.alarm_info_disarm);
                break;
            case 2:
                //居家
                m_ivDefense.setImageResource(R.drawable.index_stay);
                m_tvDefense.setText(R.string.all_status_stay);
                m_llRoot.setBackgroundResource(R.color.bg_stay);
                m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_stay);
                m_btnAlarmLog.setBackgroundResource(R.drawable.selector_btn_color_stay);
                m_btnVideo.setBackgroundResource(R.drawable.selector_btn_color_stay);
                m_btnSwitch.setBackgroundResource(R.drawable.selector_btn_color_stay);
                m_btnBypass.setBackgroundResource(R.drawable.selector_btn_color_stay);
                m_btnSos.setBackgroundResource(R.drawable.selector_btn_color_stay);
                m_tvDefenseInfo.setText(R.string.alarm_info_home);
                break;
            // Any value other than 1, 2 or 3, such as 0 or 4, shows the unknown look.
            default:
                m_ivDefense.setImageResource(R.drawable.index_unknow);
                m_tvDefense.setText(R.string.all_state_unknow);
                m_llRoot.setBackgroundResource(R.color.dev_arm_unknown);
                m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_unknow);
                m_btnAlarmLog.setBackgroundResource(R.drawable.selector_btn_color_unknow);
                m_btnVideo.setBackgroundResource(R.drawable.selector_btn_color_unknow);
                m_btnSwitch.setBackgroundResource(R.drawable.selector_btn_color_unknow);
                m_btnBypass.setBackgroundResource(R.drawable.selector_btn_color_unknow);
                m_btnSos.setBackgroundResource(R.drawable.selector_btn_color_unknow);
                m_tvDefenseInfo.setText(R.string.all_state_unknow);
                break;
        }
    }

    /**
     * 更多选项
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays null for the back, SOS and clear cases, which start no screen.
            Intent intent = null;
            switch (v.getId()) {
                //返回
                case R.id.iv_back:
                    finish();
                    break;
                //更多设置
                case R.id.iv_setting:
                    // The settings screen depends on panel type: 65 panels, then 66 panels, then
                    // every other type falls back to MaB2cIndexSettingActivity; all three get the
                    // id and type as extras.
                    if (DeviceUtil.checkIsWiFiGsm65Panel(m_s64DevType)) {
                        intent = new Intent(MaB2cIndexNewActivity.this, MaWiFiGsm65SettingActivity.class);
                    } else if (DeviceUtil.checkIsWiFiGsm66Panel(m_s64DevType)) {
                        intent = new Intent(MaB2cIndexNewActivity.this, MaWiFiGsm66SettingActivity.class);
                    } else {
                        intent = new Intent(MaB2cIndexNewActivity.this, MaB2cIndexSettingActivity.class);
                    }
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    startActivity(intent);
                    break;
                //告警日志
                case R.id.btn_alarm_log:
                    // The log, video and bypass screens all receive the same two extras,
                    // IT_DEV_TYPE and IT_DEV_ID.
                    intent = new Intent(MaB2cIndexNewActivity.this, SettingPanelLogActivity.class);
                    intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    startActivity(intent);
                    break;
                //相关视频
                case R.id.btn_video:
                    intent = new Intent(MaB2cIndexNewActivity.this, MaRelateVideoActivity.class);
                    intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    startActivity(intent);
                    break;
                //旁路
                case R.id.btn_bypass:
                    intent = new Intent(MaB2cIndexNewActivity.this, SettingBypassActivity.class);
                    intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    startActivity(intent);
                    break;
                //插座或灯的设置
                case R.id.btn_switch:
                    // 66 panels use the HiFi switch screen; all others use
                    // SettingSmartSwitchActivity.
                    intent = DeviceUtil.checkIsWiFiGsm66Panel(m_s64DevType) ?
                            new Intent(MaB2cIndexNewActivity.this, MaHiFiSwitchSettingActivity.class) :
                            new Intent(MaB2cIndexNewActivity.this, SettingSmartSwitchActivity.class);
                    intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    startActivity(intent);
                    break;
                case R.id.btn_sos:
                    // Nothing is sent until the user confirms the dialog.
                    showSureSosDialog();
                    break;
                case R.id.btn_clear:
                    // Old panels clear through the same SetAlarmState request used for arming,
                    // with State 3. Newer panels send CLEAR to the host. The pending target is the
                    // shown state, so success keeps it.
                    m_s32AlarmStateTemp = m_s32AlarmState;
                    if (m_bIsOldPanel) {
                        HashMap<String, String> hmData = new HashMap<>();
                        hmData.put("DevId", XmlDevice.setStrValue(m_strDevId));
                        hmData.put("Area", XmlDevice.setS32Value(0));
                        hmData.put("State", XmlDevice.setS32Value(3));
                        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "SetAlarmState", hmData);
                        NetManage.getSingleton().reqTap(bytesXml, 3850);
                    } else {
                        //清除
                        HashMap<String, String> hmData = new HashMap<>();
                        // Same TYP,NAME|n value form as the arm, stay and disarm strings in
                        // m_onDefenseClickListener.
                        hmData.put("DevStatus", "TYP,CLEAR|3");
                        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host",
                                "SetAlarmStatus", hmData);
                        NetManage.getSingleton().reqTap(bytesXml, 41222);
                    }
                    // Loading runs for both protocols and ends on the SetAlarmState or
                    // SetAlarmStatus reply, or after 15 seconds.
                    changeState(1); //改loading效果
                    break;
            }
        }
    };

    /**
     * Handles the leave, stay and cancel rows; each sets m_s32AlarmStateTemp to its target before
     * sending, so the reply handler knows what to show on success.
     */
    View.OnClickListener m_onDefenseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (m_bIsOldPanel) {
                // -1 marks an unmatched view and returns before any request or loading. Sent
                // values differ from shown states: leave sends 0 for target 3, stay sends 1 for
                // target 2, cancel sends 2 for target 1.
                int s32SendAlarmState = -1;
                switch (v.getId()) {
                    case R.id.ll_leaveDefense:
                        //设防
                        s32SendAlarmState = 0;
                        m_s32AlarmStateTemp = 3;
                        break;
                    case R.id.ll_stayDefense:
                        //居家
                        if (m_s32AlarmState == 3) {
                            ToastUtil.showTips(getString(R.string.all_ctrl_fail));//当前是设防，不能直接切到居家
                            return;
                        }
                        s32SendAlarmState = 1;
                        m_s32AlarmStateTemp = 2;
                        break;
                    case R.id.ll_cancelDefense:
                        //撤防
                        s32SendAlarmState = 2;
                        m_s32AlarmStateTemp = 1;
                        break;
                }
                if (s32SendAlarmState == -1) {
                    return;
                }
                HashMap<String, String> hmData = new HashMap<>();
                hmData.put("DevId", XmlDevice.setStrValue(m_strDevId));
                hmData.put("Area", XmlDevice.setS32Value(0));
                hmData.put("State", XmlDevice.setS32Value(s32SendAlarmState));
                byte[] bytesXml = XmlDevice.setSimplePara("Pat", "SetAlarmState", hmData);
                NetManage.getSingleton().reqTap(bytesXml, 3850);
            } else {
                // Host strings and their targets: ARM|0 targets 3, STAY|2 targets 2, DISARM|1
                // targets 1.
                String strHmVal = null;
                switch (v.getId()) {
                    case R.id.ll_leaveDefense:
                        //设防
                        strHmVal = "TYP,ARM|0";
                        m_s32AlarmStateTemp = 3;
                        break;
                    case R.id.ll_stayDefense:
                        //居家
                        if (m_s32AlarmState == 3) {
                            ToastUtil.showTips(getString(R.string.all_ctrl_fail));//当前是设防，不能直接切到居家
                            return;
                        }
                        strHmVal = "TYP,STAY|2";
                        m_s32AlarmStateTemp = 2;
                        break;
                    case R.id.ll_cancelDefense:
                        //撤防
                        strHmVal = "TYP,DISARM|1";
                        m_s32AlarmStateTemp = 1;
                        break;
                }
                // null means no row matched, so nothing is sent.
                if (strHmVal == null) {
                    return;
                }
                HashMap<String, String> hmData = new HashMap<>();
                hmData.put("DevStatus", strHmVal);
                byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host",
                        "SetAlarmStatus", hmData);
                NetManage.getSingleton().reqTap(bytesXml, 41222);
            }
            // Reached only after a request was sent, since the guards above return early.
            changeState(1); //改loading效果
        }
    };

    /**
     * Built with the thread of the activity, so its callback runs on the UI thread, including for
     * the message TimeoutTask posts from the Timer thread.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // 4660 carries a parsed reply; 12287 is the timeout posted by TimeoutTask.
            switch (msg.what) {
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document doc = stDocument.getDocument();
                    String[] labels = stDocument.getArrayLabels();
                    // The last label names the request, so labels must be non-empty; replies with
                    // labels not listed below are ignored.
                    String strLabelLast = labels[labels.length - 1];
                    // Both protocols' replies end loading first. On success the pending target
                    // becomes the confirmed state and is redrawn; on failure m_s32AlarmState and
                    // the screen stay as they were.
                    if ("SetAlarmStatus".equals(strLabelLast) || "SetAlarmState".equals(strLabelLast)) {
                        changeState(2);
                        boolean bState = XmlDevice.parseReqIsSuccess(doc, labels);
                        if (bState) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            //更新状态
                            m_s32AlarmState = m_s32AlarmStateTemp;
                            setDevStateUI(m_s32AlarmState);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("GetRelateIpcList".equals(strLabelLast)) {
                        if (XmlDevice.parseReqIsSuccess(doc, labels)) {
                            // Count step: a Total of 0 or less stops here and no entry request
                            // follows.
                            if (m_bIsTotal) {
                                // 第一步，获取IPC总数
                                HashMap<String, String> hmData = XmlDevice.parseThird(doc);
                                m_s32Total = XmlDevice.getS32Value(hmData.get("Total"));
                                if (m_s32Total > 0) {
                                    m_bIsTotal = false;
                                    reqGetRelateIpcListInfo();
                                }
                            } else {
                                // 第二步，获取IPC具体的信息
                                m_hmIpcData.clear();
                                HashMap<String, Object> hmData = XmlDevice.parseLnList(doc, labels);
                                List<HashMap<String, Object>> listIpcData = (List<HashMap<String, Object>>)
                                        hmData.get("Ln");
                                for (HashMap<String, Object> hmIpcData : listIpcData) {
                                    String strIpcId = XmlDevice.getStrValue((String) hmIpcData.get("IpcId"));
                                    int s32Channel = XmlDevice.getS32Value((String) hmIpcData.get("Channel"));
                                    // Valid channels are 0 to 62, so channel 63 or -1 is skipped,
                                    // as is an empty IpcId.
                                    if (TextUtils.isEmpty(strIpcId) || (s32Channel < 0 || s32Channel >= 63)) {
                                        continue; // 无效的相关IPC信息
                                    }
                                    boolean bIsHave = false;
                                    for (HashMap<String, Object> hmTemp : m_hmIpcData) {
                                        String strTempId = XmlDevice.getStrValue((String) hmTemp.get("IpcId"));
                                        int s32TempChannel = XmlDevice.getS32Value((String) hmTemp.get("Channel"));
                                        // Duplicate test is id suffix plus channel: an incoming id
                                        // X12 on channel 2 matches a kept id 12 on channel 2 and
                                        // is dropped, so the first entry seen wins.
                                        if (strIpcId.endsWith(strTempId) && s32Channel == s32TempChannel) {
                                            bIsHave = true; // 已经存在devId和channel相同的相关IPC信息
                                            break;
                                        }
                                    }
                                    if (!bIsHave) {
                                        m_hmIpcData.add(hmIpcData);
                                    }
                                }
                            }
                        }
                    } else if ("AppAlarm".equals(strLabelLast)) {
                        // sendAppAlarm does not start loading, so this reply only shows a toast.
                        XmlDevice.showXmlResultToastTips(doc, labels);
                    } else if ("GetTemperature".equals(strLabelLast)) {
                        if (XmlDevice.parseReqIsSuccess(doc, labels)) {
                            HashMap<String, String> hmData = XmlDevice.parseThird(doc);
                            String strTemperature = XmlDevice.getStrValue(hmData.get("Temperature"));
                            // An empty temperature leaves the previous text untouched; otherwise
                            // the ℃ suffix is added.
                            if (!TextUtils.isEmpty(strTemperature)) {
                                m_tvTemperature.setText(strTemperature + "℃");
                            }
                        }
                    } else if ("EmergencyAlarm".equals(strLabelLast)) {
                        // sendHostAlarm started loading, so this reply ends it before the toast.
                        changeState(2);
                        XmlDevice.showXmlResultToastTips(doc, labels);
                    } else if ("GetSignal".equals(strLabelLast)) {
                        HashMap<String, String> hmData = XmlDevice.parseThird(doc);
                        int s32Gsm = XmlDevice.getS32Value(hmData.get("Gsm"));
                        int s32Wifi = XmlDevice.getS32Value(hmData.get("Wifi"));
                        updateSignal(s32Gsm, s32Wifi);
                    }
                    break;
                // Timeout ends loading and shows a network timeout toast; a reply arriving later
                // is still processed by the 4660 branch.
                case 12287:
                    changeState(2);
                    ToastUtil.showTips(R.string.all_network_timeout);
                    break;
            }
            // Returning false lets Handler also call its own handleMessage, which does nothing
            // here.
            return false;
        }
    });
    /**
     * Applies state pushed from outside this screen, only for the same device id and when
     * AlarmStatus is present, -1 being the missing-extra default. setDevStateUI also overwrites
     * m_s32AlarmStateTemp, so a command still pending will, on success, keep the pushed state
     * instead of its own target; loading is left alone.
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if ("ACTION_UPDATE_ALARM_STATUS".equals(strAction)) {
                String strDevId = intent.getStringExtra("IT_DEV_ID");
                int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
                if (m_strDevId.equals(strDevId) && s32AlarmStatus != -1) {
                    // 外部推送设备状态改变
                    m_s32AlarmState = s32AlarmStatus;
                    setDevStateUI(m_s32AlarmState);
                }
            }
        }
    };

    /**
     * 是否发送告警信息
     */
    private void showSureSosDialog() {
        // 66 panels raise the alarm through the host and all others through Pat AppAlarm; touching
        // outside does not close the dialog, so the user must choose a button or press back.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(R.string.recorder_one_key_alarm);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (DeviceUtil.checkIsWiFiGsm66Panel(m_s64DevType)) {
                    sendHostAlarm();
                } else {
                    sendAppAlarm();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 一键求助(主机紧急报警)
     */
    private void sendHostAlarm() {
        // Loading starts before sending so the EmergencyAlarm reply or the 15-second timeout can
        // end it.
        changeState(1);
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "EmergencyAlarm");
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * 一键求助
     */
    private void sendAppAlarm() {
        // Sends the current user's identity from SharedPreferencesUtil along with the device and
        // time; AlarmEvent is the fixed string 6666.
        HashMap<String, String> hmData = new HashMap<>();
        hmData.put("Token", XmlDevice.setStrValue("APP"));
        hmData.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        hmData.put("UserDbId", XmlDevice.setS32Value(SharedPreferencesUtil.getUserDbId()));
        hmData.put("UserType", XmlDevice.setS32Value(SharedPreferencesUtil.getUserType()));
        hmData.put("UserAlias", XmlDevice.setStrValue(SharedPreferencesUtil.getUserAlias()));
        hmData.put("DevId", XmlDevice.setStrValue(m_strDevId));
        // UTC when the server version read in onCreate is above 1002, otherwise local time.
        hmData.put("AlarmTime", XmlDevice.setStrValue(m_bIsUtcDate ? DateUtil.local2UTC() :
                DateUtil.getCurrentTime()));
        hmData.put("AlarmEvent", XmlDevice.setStrValue("6666"));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "AppAlarm", hmData);
        NetManage.getSingleton().reqTap(bytesXml, 517);
    }

    /**
     * 更新wifi、gsm信号信息
     *
     * @param s32Gsm  gsm信号等级
     * @param s32Wifi wifi信号等级
     */
    private void updateSignal(int s32Gsm, int s32Wifi) {
        // Both icons are made visible on every GetSignal reply, whatever the levels.
        m_ivGsm.setVisibility(View.VISIBLE);
        m_ivWifi.setVisibility(View.VISIBLE);
        // GSM levels 0–4 map to sign_10..sign_14; anything else, such as -1 or 5, shows sign_15.
        switch (s32Gsm) {
            case 0:
                m_ivGsm.setImageResource(R.drawable.sign_10);
                break;
            case 1:
                m_ivGsm.setImageResource(R.drawable.sign_11);
                break;
            case 2:
                m_ivGsm.setImageResource(R.drawable.sign_12);
                break;
            case 3:
                m_ivGsm.setImageResource(R.drawable.sign_13);
                break;
            case 4:
                m_ivGsm.setImageResource(R.drawable.sign_14);
                break;
            default:
                m_ivGsm.setImageResource(R.drawable.sign_15);
                break;
        }
        // Wi-Fi has one level fewer: 0–3 map to wifi_10..wifi_13 and any other value shows
        // wifi_14.
        switch (s32Wifi) {
            case 0:
                m_ivWifi.setImageResource(R.drawable.wifi_10);
                break;
            case 1:
                m_ivWifi.setImageResource(R.drawable.wifi_11);
                break;
            case 2:
                m_ivWifi.setImageResource(R.drawable.wifi_12);
                break;
            case 3:
                m_ivWifi.setImageResource(R.drawable.wifi_13);
                break;
            default:
                m_ivWifi.setImageResource(R.drawable.wifi_14);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in onCreate, and cancels any pending timeout so it
        // cannot post to m_handler after the activity is gone.
        if (m_broadcastReceiver != null) {
            unregisterReceiver(m_broadcastReceiver);
        }
        if (m_timeoutTask != null) {
            stopTimeTask();
        }
        super.onDestroy();
    }

    /**
     * 注册广播接收器
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
        // The flag form exists from API 33 (TIRAMISU) and keeps other apps from reaching the
        // receiver; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_broadcastReceiver, intentFilter);
        }
    }

    /**
     * loading切换状态
     */
    private void changeState(int s32State) {
        // 1 shows the loading layer and starts a single 15000 ms timeout; 2 hides it and cancels
        // the timeout; any other value does nothing.
        switch (s32State) {
            case 1: //loading
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                // Cancelling first means repeated commands leave only the newest timeout pending.
                if (m_timeoutTask != null || m_timer != null) {
                    stopTimeTask();
                }
                // A new Timer is created each time because a cancelled Timer cannot schedule
                // again.
                m_timer = new Timer();
                m_timeoutTask = new TimeoutTask();
                m_timer.schedule(m_timeoutTask, 15000L);
                break;
            case 2: //结束
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                stopTimeTask();
                break;
        }
    }

    /**
     * 释放
     */
    private void stopTimeTask() {
        // Works when either field is already null; both are nulled so changeState sees nothing
        // pending.
        if (m_timeoutTask != null) {
            m_timeoutTask.cancel();
            m_timeoutTask = null;
        }
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }

    /**
     * Runs on the Timer's background thread, so it only posts 12287 and leaves all view changes to
     * m_handler on the UI thread.
     */
    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            m_handler.sendEmptyMessage(12287);
        }
    }
}
