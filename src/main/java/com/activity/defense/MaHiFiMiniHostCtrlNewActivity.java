/*
 * Drives a control screen for one host device that has an alarm mode (disarm, stay, arm) and a
 * built-in audio player. onCreate reads the device map from the launching Intent, draws the stored
 * alarm state and asks the host for the player status. Button clicks build XML requests through
 * XmlDevice and send them with NetManage. Replies come back on m_handler, and pushed changes come
 * through m_broadcastReceiver; both write into the shared m_hiFiHostInfo and then redraw through
 * updateStatus or setDevStateUI. changeState pairs a loading animation with a single 15-second
 * timeout timer that every request restarts.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activity.panel.b2c.MaHiFiHostSettingActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.JurisdictionUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * @描述 WIFI迷你主机控制界面，带布防、撤防、在家功能；
 */
public class MaHiFiMiniHostCtrlNewActivity extends MaBaseActivity {

    /**
     * Key codes sent unchanged as the KeyValue of a CtrlHiFi request; the numbering is not
     * contiguous, since search uses 22.
     */
    private final int HIFI_HOST_KEY_POWER_OPEN = 1;// 开机
    private final int HIFI_HOST_KEY_POWER_CLOSE = 2;// 关机
    private final int HIFI_HOST_KEY_BLUETOOTH = 3;// 蓝牙
    private final int HIFI_HOST_KEY_USB = 4;// USB
    private final int HIFI_HOST_KEY_FM = 5;// FM
    private final int HIFI_HOST_KEY_VCD = 6;// VCD
    private final int HIFI_HOST_KEY_TV = 7;// TV
    private final int HIFI_HOST_KEY_AUX = 8;// AUX
    private final int HIFI_HOST_KEY_PSET = 9;// 选曲
    private final int HIFI_HOST_KEY_3D = 10;// 3D
    private final int HIFI_HOST_KEY_SUB = 11;// 重低音
    private final int HIFI_HOST_KEY_SILENT = 12;// 静音
    private final int HIFI_HOST_KEY_ADD_VOLUME = 13;// 加音量
    private final int HIFI_HOST_KEY_VOLUME_REDUCTION = 14;// 减音量
    private final int HIFI_HOST_KEY_LAST = 15;// 上一首
    private final int HIFI_HOST_KEY_NEXT = 16;// 下一首
    private final int HIFI_HOST_KEY_PLAY = 17;// 播放
    private final int HIFI_HOST_KEY_SEARCH = 22;// 搜索

    /**
     * 音效
     */
    private final int HIFI_SOUND_EFFECTS_3D = 1;// 立体声
    /**
     * Both sound-effect codes are compared with HiFiHostInfo.soundEffects in updateStatus; any
     * other value greys both effect buttons.
     */
    private final int HIFI_SOUND_EFFECTS_SUB = 2;// 重低音

    /**
     * Matched against HiFiHostInfo.connectType; only Bluetooth, USB and AUX have buttons here, so
     * FM, DVD and TV leave all three grey.
     */
    private final int HIFI_CONNECT_TYPE_BLUETOOTH = 0;// 蓝牙
    private final int HIFI_CONNECT_TYPE_USB = 1;// USB
    private final int HIFI_CONNECT_TYPE_FM = 2;// FM
    private final int HIFI_CONNECT_TYPE_DVD = 3;// DVD
    private final int HIFI_CONNECT_TYPE_TV = 4;// TV
    private final int HIFI_CONNECT_TYPE_AUX = 5;// AUX

    /**
     * Its background colour is switched by setDevStateUI to match the alarm state.
     */
    private LinearLayout m_llRoot;
    private ImageView m_ivDefense;// 主机状态，如布防、撤防等
    private TextView m_tvDefense;// 状态文字
    /**
     * Taken from the loading view's background in onCreate, so it stays valid only while that
     * background is not replaced.
     */
    private AnimationDrawable m_loadAnim;// 加载动画
    private ImageView m_ivLoading;// 加载动画

    /**
     * Shows HiFiHostInfo.volume; updateStatus only passes values from 0 to 32.
     */
    private ProgressBar m_pbVolumeProgress;// 音量
    /**
     * 播放、停止
     */
    private ImageView m_ibtnPlay;
    /**
     * 静音
     */
    private ImageButton m_ibtnSilent;

    /**
     * 蓝牙
     */
    private ImageButton m_ibtnBluetooth;
    /**
     * USB
     */
    private ImageButton m_ibtnUsb;
    /**
     * AUX
     */
    private ImageButton m_ibtnAux;

    /**
     * 3D
     */
    private ImageButton m_ibtn3d;

    /**
     * 重低音
     */
    private ImageButton m_ibtnSub;

    /**
     * 移动网络状态
     */
    private ImageView m_ivGsm;

    /**
     * wifi网络状态
     */
    private ImageView m_ivWifi;

    /**
     * Only one timer exists at a time: changeState(1) cancels the old one before creating a new
     * one, and stopTimeTask clears both references.
     */
    private Timer m_timer;// 操作超时
    private TimeoutTask m_timeoutTask;// 操作超时

    /**
     * True when the device map holds a "FromAccount" key; this hides the settings button.
     */
    private boolean m_bIsShareDev;// 是否是分享设备
    private String m_strDevId;
    /**
     * Device map from the launching Intent; the "DevId", "AlarmState" and "DevType" keys are read
     * from it.
     */
    private HashMap<String, Object> m_hmData;

    /**
     * Alarm state chosen by the last defense click (1 disarm, 2 stay, 3 arm); it is shown only
     * once a successful SetAlarmStatus reply arrives.
     */
    private int m_s32AlarmStateTemp;// 用于记录用户点击的状态，如布防

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_hifi_mini_host_ctrl_new);

        // The Intent must carry "IT_HMDATA" with a "DevId" entry, because m_strDevId is compared
        // with equals() in the receiver.
        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        m_bIsShareDev = m_hmData.containsKey("FromAccount");// 是分享设备
        m_strDevId = (String) m_hmData.get("DevId");

        // 顶部标题栏
        ViewUtil.setViewListener(this, R.id.iv_back, m_onClickListener);
        // Settings appear only for devices that are not shared and only when
        // JurisdictionUtil.checkJurisdictionCode(66) passes; in every other case they are
        // INVISIBLE, so they still take layout space.
        View view = ViewUtil.setViewListener(this, R.id.iv_setting, m_onClickListener);
        // 分享设备不显示设置
        view.setVisibility(m_bIsShareDev == true ? View.INVISIBLE : (JurisdictionUtil
                .checkJurisdictionCode(66) ? View.VISIBLE : View.INVISIBLE));

        // 加载动画设置
        m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
        // A transparent image keeps the foreground empty, so the frame animation set as the
        // background is what shows.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        // 主机在家、布防、撤防等
        m_llRoot = (LinearLayout) findViewById(R.id.ll_root);
        m_ivDefense = (ImageView) findViewById(R.id.iv_defense);
        m_tvDefense = (TextView) findViewById(R.id.tv_defense);

        // 音量进度条
        m_pbVolumeProgress = (ProgressBar) findViewById(R.id.pb_volume_progress);

        // 布防相关点击事件
        ViewUtil.setViewListener(this, R.id.ll_arm, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_disarm, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_stay, m_onDefenseClickListener);

        // 上面四个
        ViewUtil.setViewListener(this, R.id.ibtn_last, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_add_volume, m_onClickListener);
        // The cast is to ImageButton, but the field is an ImageView, so only image methods are
        // used on it later.
        m_ibtnPlay = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_pause, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_volume_reduction, m_onClickListener);

        // 下面一排
        m_ibtnSilent = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_silent, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_next, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_search, m_onClickListener);

        // 连接方式
        m_ibtnBluetooth = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_bluetooth, m_onClickListener);
        m_ibtnUsb = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_usb, m_onClickListener);
        m_ibtnAux = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_aux, m_onClickListener);

        // 音效设置
        m_ibtn3d = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_3d, m_onClickListener);
        m_ibtnSub = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_sub, m_onClickListener);

        m_ivGsm = (ImageView) findViewById(R.id.iv_gsm);
        m_ivWifi = (ImageView) findViewById(R.id.iv_wifi);

        // ----------------------------------
        m_hiFiHostInfo = new HiFiHostInfo();
        // The host info must exist before the handler and receiver are registered, because both
        // write into it.
        m_hiFiHostInfo.alarmStatus = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));

        // 注册Handler
        NetManage.getSingleton().registerHandler(m_handler);

        // 请求一次，更新状态
        reqGetHiFiStatus();
        // Runs after the status request, so the loading animation is already running while the
        // stored alarm state is drawn.
        setDevStateUI(m_hiFiHostInfo.alarmStatus);

        // 注册广播
        registerBroadcastReceiver();
    }

    /**
     * Registers the handler again on each resume, including the first one straight after onCreate.
     */
    @Override
    protected void onResume() {
        // 重新注册Handler
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * 注册用于刷新界中的广播(主机布撤防状态)
     */
    private void registerBroadcastReceiver() {
        // Two actions are handled: the host's alarm state changes and the player status pushed as
        // a JSON string.
        IntentFilter filer = new IntentFilter();
        filer.addAction("ACTION_UPDATE_ALARM_STATUS");// 更新报警状态如布防、在家、撤防(主机)
        filer.addAction("ACTION_SUB_DEV_ALARM_JSON");// 更新子设备的报警信息(主机)
        // From Android 13 (TIRAMISU) the export flag is passed; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_broadcastReceiver, filer, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_broadcastReceiver, filer);
        }
    }

    /**
     * 广播接收者
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent it) {
            // Both branches ignore broadcasts for other devices by comparing the id with
            // m_strDevId.
            String strAction = it.getAction();
            if (strAction.equals("ACTION_UPDATE_ALARM_STATUS")) {
                String strDevId = it.getStringExtra("IT_DEV_ID");
                // -1 is the default when the extra is absent, so a broadcast without "AlarmStatus"
                // changes nothing.
                int s32AlarmStatus = it.getIntExtra("AlarmStatus", -1);
                if (m_strDevId.equals(strDevId) && s32AlarmStatus != -1) {
                    m_hiFiHostInfo.alarmStatus = s32AlarmStatus;
                    setDevStateUI(m_hiFiHostInfo.alarmStatus);
                }

            } else if (strAction.equals("ACTION_SUB_DEV_ALARM_JSON")) {// 主机子设备报警信息
                String strAlarmInfo = it.getStringExtra("IT_ALARM_INFO");
                try {
                    // Fields are assigned one by one, so if a later key such as "Type" is missing,
                    // getInt throws and the catch keeps the earlier fields (e.g. power and play)
                    // updated but skips the redraw.
                    JSONObject json = new JSONObject(strAlarmInfo);
                    String strDevId = json.getString("Id");
                    JSONObject jsonStatus = json.getJSONObject("Status");
                    // A status with no Power value, or a null one, is skipped as a whole; this is
                    // what marks the JSON as player status.
                    if (m_strDevId.equals(strDevId) == true && jsonStatus.isNull("Power") == false) {
                        m_hiFiHostInfo.isOpenPower = jsonStatus.getInt("Power") == 1 ? true : false;
                        m_hiFiHostInfo.isPlay = jsonStatus.getInt("Play") == 1 ? true : false;

                        m_hiFiHostInfo.connectType = jsonStatus.getInt("Type");
                        m_hiFiHostInfo.isConnectSound = jsonStatus.getInt("ConnectStatus") == 1 ? true : false;
                        m_hiFiHostInfo.soundEffects = jsonStatus.getInt("SoundEffects");
                        m_hiFiHostInfo.isSilent = jsonStatus.getInt("Silent") == 1 ? true : false;
                        m_hiFiHostInfo.volume = jsonStatus.getInt("Volume");

                        m_hiFiHostInfo.gsm = jsonStatus.getInt("Gsm");
                        m_hiFiHostInfo.wifi = jsonStatus.getInt("Wifi");

                        updateStatus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Sends a SetAlarmStatus request with the DevStatus string for the pressed row and remembers
     * the matching state code; unlike m_onClickListener it has no one-second click throttle.
     */
    View.OnClickListener m_onDefenseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String strHmVal = null;
            switch (v.getId()) {
            case R.id.ll_arm: // 布防
                strHmVal = "TYP,ARM|0";
                m_s32AlarmStateTemp = 3;
                break;
            case R.id.ll_disarm: // 撤防
                strHmVal = "TYP,DISARM|1";
                m_s32AlarmStateTemp = 1;
                break;
            case R.id.ll_stay: // 在家
                strHmVal = "TYP,STAY|2";
                m_s32AlarmStateTemp = 2;
                break;
            default:
                break;
            }
            // Only the three known rows set strHmVal, so other views send nothing.
            if (strHmVal != null) {
                HashMap<String, String> hmLabel = new HashMap<String, String>();
                hmLabel.put("DevStatus", strHmVal);
                byte[] strReq = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", hmLabel);
                NetManage.getSingleton().reqTap(strReq, 41222);
                // The request is sent before the loading state starts; the reply or the timeout
                // then calls changeState(2).
                changeState(1);
            }
        }
    };

    /**
     * Handles every non-defense button and drops clicks that come too soon after the previous
     * accepted one.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        // 控制指令点击间隔
        private final int MIN_CLICK_DELAY_TIME = 1000;
        // One timestamp is shared by all buttons on this listener, so a volume press also blocks a
        // back press within the same second.
        private long s64LastClickTime = 0;

        @Override
        public void onClick(View v) {
            long s64CurrentTime = Calendar.getInstance().getTimeInMillis();
            // The comparison is strict: after an accepted click at 5000 ms, one at 6000 ms is
            // dropped (difference 1000) and one at 6001 ms is taken.
            if (s64CurrentTime - s64LastClickTime > MIN_CLICK_DELAY_TIME) {
                s64LastClickTime = s64CurrentTime;
                switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;

                case R.id.iv_setting:
                    // The settings screen gets the device id and the numeric device type parsed
                    // from the map's "DevType" string.
                    Intent it = new Intent(MaHiFiMiniHostCtrlNewActivity.this, MaHiFiHostSettingActivity.class);
                    it.putExtra("IT_DEV_ID", m_strDevId);
                    long s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));
                    it.putExtra("IT_DEV_TYPE", s64DevType);
                    startActivity(it);
                    break;
                case R.id.ibtn_last:// 上一首
                    reqCtrlHiFi(HIFI_HOST_KEY_LAST);
                    break;
                case R.id.ibtn_add_volume:// 音量+
                    reqCtrlHiFi(HIFI_HOST_KEY_ADD_VOLUME);
                    break;
                case R.id.ibtn_volume_reduction:// 音量-
                    reqCtrlHiFi(HIFI_HOST_KEY_VOLUME_REDUCTION);
                    break;
                case R.id.ibtn_pause:// 播放
                    reqCtrlHiFi(HIFI_HOST_KEY_PLAY);
                    break;
                case R.id.ibtn_next:// 下一首
                    reqCtrlHiFi(HIFI_HOST_KEY_NEXT);
                    break;
                case R.id.ibtn_silent:// 静音
                    reqCtrlHiFi(HIFI_HOST_KEY_SILENT);
                    break;
                case R.id.ibtn_search:// 搜索
                    reqCtrlHiFi(HIFI_HOST_KEY_SEARCH);
                    break;
                case R.id.ibtn_bluetooth:// 蓝牙
                    reqCtrlHiFi(HIFI_HOST_KEY_BLUETOOTH);
                    break;
                case R.id.ibtn_usb:// USB
                    reqCtrlHiFi(HIFI_HOST_KEY_USB);
                    break;
                case R.id.ibtn_aux:// AUX
                    reqCtrlHiFi(HIFI_HOST_KEY_AUX);
                    break;
                case R.id.ibtn_3d:// 立体声3D
                    reqCtrlHiFi(HIFI_HOST_KEY_3D);
                    break;
                case R.id.ibtn_sub:// 重低音
                    reqCtrlHiFi(HIFI_HOST_KEY_SUB);
                    break;
                default:
                    break;
                }
            }

        }
    };

    /**
     * 控制音响
     */
    private void reqCtrlHiFi(int keyValue) {
        // Starts the loading state and timeout, then sends the key code, converted by
        // XmlDevice.setS32Value, as a CtrlHiFi request; its reply only ends the loading state.
        changeState(1);
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("KeyValue", XmlDevice.setS32Value(keyValue));
        byte[] strReq = XmlDevice.setSimplePara(m_strDevId, "Host", "CtrlHiFi", hmLabel);
        NetManage.getSingleton().reqTap(strReq, 41222);
    }

    /**
     * 主动请求一次音响状态
     */
    private void reqGetHiFiStatus() {
        changeState(1);
        // Asks for the nine fields that the GetHiFiStatus branch of m_handler reads back by the
        // same names.
        byte[] strReq = XmlDevice.setSimplePara(m_strDevId, "Host", "GetHiFiStatus", new String[] { "Power", "Play",
                "Type", "ConnectStatus", "SoundEffects", "Silent", "Volume", "Gsm", "Wifi" });
        NetManage.getSingleton().reqTap(strReq, 41222);
    }

    /**
     * 主机设备状态更新
     */
    private void setDevStateUI(int s32State) {
        // The pending value is not touched here, so it keeps the last requested state.
        switch (s32State) {
        // State codes: 1 disarm, 2 stay, 3 arm; each one sets the icon, the label and the root
        // background together.
        case 1:// 撤防
            m_ivDefense.setImageResource(R.drawable.index_disarm);
            m_tvDefense.setText(R.string.all_status_disarm);
            m_llRoot.setBackgroundResource(R.color.bg_disarm);
            break;

        case 2:// 在家
            m_ivDefense.setImageResource(R.drawable.index_stay);
            m_tvDefense.setText(R.string.all_status_stay);
            m_llRoot.setBackgroundResource(R.color.bg_stay);
            break;

        case 3:// 布防
            m_ivDefense.setImageResource(R.drawable.index_arm);
            m_tvDefense.setText(R.string.all_status_arm);
            m_llRoot.setBackgroundResource(R.color.bg_arm);
            break;

        // Any other code, including the value parsed from a missing "AlarmState", shows the
        // unknown state.
        default:// 未知状态
            m_ivDefense.setImageResource(R.drawable.index_unknow);
            m_tvDefense.setText(R.string.all_state_unknow);
            m_llRoot.setBackgroundResource(R.color.dev_arm_unknown);
            break;
        }
    }

    /**
     * Runs reply and timeout handling on the looper this handler was created with, where the views
     * may be changed.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Replies carry a StructDocument; the last entry of its label path names the request
            // the reply answers.
            if (msg.what == 4660) {
                StructDocument stDoc = (StructDocument) msg.obj;
                Document doc = stDoc.getDocument();
                String[] strLabels = stDoc.getArrayLabels();
                String strLastLabel = strLabels[strLabels.length - 1];
                // 请求结束
                changeState(2);

                // CtrlHiFi replies are not parsed; new player state is shown only after a
                // GetHiFiStatus reply or a status broadcast.
                if ("CtrlHiFi".equals(strLastLabel) == false) {
                    if ("GetHiFiStatus".equals(strLastLabel)) { // 获取音响状态消息返回
                        if (XmlDevice.parseReqIsSuccess(doc, strLabels)) {

                            // Each value is parsed with getS32Value and flags are true only for
                            // exactly 1; e.g. Volume "20" sets volume 20 and the bar to 20.
                            HashMap<String, String> hmPara = XmlDevice.parseThird(doc);
                            m_hiFiHostInfo.isOpenPower = XmlDevice.getS32Value(hmPara.get("Power")) == 1 ? true : false;
                            m_hiFiHostInfo.isPlay = XmlDevice.getS32Value(hmPara.get("Play")) == 1 ? true : false;

                            m_hiFiHostInfo.connectType = XmlDevice.getS32Value(hmPara.get("Type"));
                            m_hiFiHostInfo.isConnectSound = XmlDevice.getS32Value(hmPara.get("ConnectStatus")) == 1 ? true
                                    : false;
                            m_hiFiHostInfo.soundEffects = XmlDevice.getS32Value(hmPara.get("SoundEffects"));
                            m_hiFiHostInfo.isSilent = XmlDevice.getS32Value(hmPara.get("Silent")) == 1 ? true : false;
                            m_hiFiHostInfo.volume = XmlDevice.getS32Value(hmPara.get("Volume"));

                            m_hiFiHostInfo.gsm = XmlDevice.getS32Value(hmPara.get("Gsm"));
                            m_hiFiHostInfo.wifi = XmlDevice.getS32Value(hmPara.get("Wifi"));

                            updateStatus();
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("SetAlarmStatus".equals(strLastLabel)) { // 主机布防状态返回消息处理
                        // On success the state remembered at click time becomes the current one;
                        // on failure the screen keeps the old state.
                        if (XmlDevice.parseReqIsSuccess(doc, strLabels)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            // This applies the state picked in m_onDefenseClickListener.
                            m_hiFiHostInfo.alarmStatus = m_s32AlarmStateTemp;
                            setDevStateUI(m_hiFiHostInfo.alarmStatus);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                }
            } else if (msg.what == 12287) {
                // 超时
                changeState(2);
                // Sent by TimeoutTask 15 seconds after the last request started, unless a reply
                // arrived first.
                ToastUtil.showTips(R.string.all_ctrl_fail);
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * Last-known device state, shared by the reply handler, the broadcast receiver and the two
     * redraw methods.
     */
    class HiFiHostInfo {
        boolean isOpenPower;// 电源 0 表示关，1表示开
        boolean isPlay;// 播放状态
        int connectType;// 对象类型 0-蓝牙，1-USB，2-FM,3-DVD, 4-TV, 5-AUX
        boolean isConnectSound;// 连接声卡状态 0-断开，1-连接
        int soundEffects;// 对象音效 1-3D，2-重低音
        boolean isSilent;// 对象静音 1-静音，0 非静音
        int volume;// 音量，取值0-32

        int gsm;// 移动网络
        int wifi;// wifi网络

        /**
         * Alarm state code as read by setDevStateUI: 1, 2, 3, or anything else for unknown.
         */
        int alarmStatus;// 布防状态
    }

    private HiFiHostInfo m_hiFiHostInfo;

    /**
     * 更新界面
     */
    private void updateStatus() {
        // Redraws the player, effect, source and signal icons from m_hiFiHostInfo; only the values
        // read below are shown.
        m_ibtnPlay.setImageResource(m_hiFiHostInfo.isPlay ? R.drawable.ic_play_new : R.drawable.ic_stop_new);
        m_ibtnSilent.setImageResource(m_hiFiHostInfo.isSilent ? R.drawable.ic_mute_new : R.drawable.ic_mute_open_new);

        // Volumes outside 0..32 reset the bar to 0; e.g. 40 shows an empty bar, not a full one.
        if (m_hiFiHostInfo.volume < 0) {
            m_pbVolumeProgress.setProgress(0);
        } else if (m_hiFiHostInfo.volume > 32) {
            m_pbVolumeProgress.setProgress(0);
        } else {
            m_pbVolumeProgress.setProgress(m_hiFiHostInfo.volume);
        }
        switch (m_hiFiHostInfo.soundEffects) {
        case HIFI_SOUND_EFFECTS_3D:// 立体声3D
            m_ibtn3d.setImageResource(R.drawable.ic_3d_new);
            m_ibtnSub.setImageResource(R.drawable.ic_sub_gray);
            break;
        case HIFI_SOUND_EFFECTS_SUB:// 重低音
            m_ibtn3d.setImageResource(R.drawable.ic_3d_gray);
            m_ibtnSub.setImageResource(R.drawable.ic_sub_new);
            break;
        default:
            m_ibtn3d.setImageResource(R.drawable.ic_3d_gray);
            m_ibtnSub.setImageResource(R.drawable.ic_sub_gray);
            break;
        }

        // All source icons are greyed first so that only the current source lights up, or none for
        // FM, DVD or TV.
        m_ibtnBluetooth.setImageResource(R.drawable.ic_bluetooth_gray);
        m_ibtnUsb.setImageResource(R.drawable.ic_usb_gray);
        m_ibtnAux.setImageResource(R.drawable.ic_aux_gray);
        switch (m_hiFiHostInfo.connectType) {
        case HIFI_CONNECT_TYPE_BLUETOOTH:
            m_ibtnBluetooth.setImageResource(R.drawable.ic_bluetooth_new);
            break;
        case HIFI_CONNECT_TYPE_USB:
            m_ibtnUsb.setImageResource(R.drawable.ic_usb_new);
            break;
        case HIFI_CONNECT_TYPE_AUX:
            m_ibtnAux.setImageResource(R.drawable.ic_aux_new);
            break;
        default:
            break;
        }

        // GSM levels 0 to 4 pick sign_10 to sign_14; any other value, negative ones included,
        // shows sign_15.
        switch (m_hiFiHostInfo.gsm) {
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

        // Wi-Fi levels 0 to 3 pick wifi_10 to wifi_13; any other value shows wifi_14.
        switch (m_hiFiHostInfo.wifi) {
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

    /**
     * @描述 切换加载状态
     * @param s32State 状态：1开始请求，2请求结束
     */
    private void changeState(int s32State) {
        // State 1 starts the animation and restarts the 15-second timeout; state 2 stops both;
        // other values do nothing.
        switch (s32State) {
        case 1: // 开始操作
            m_ivLoading.setVisibility(View.VISIBLE);
            m_loadAnim.start();
            // 15秒超时处理
            stopTimeTask();
            // A cancelled java.util.Timer cannot schedule again, so each request creates a new
            // Timer and task.
            m_timer = new Timer();
            m_timeoutTask = new TimeoutTask();
            m_timer.schedule(m_timeoutTask, 15 * 1000);
            break;
        case 2:// 操作完成
            // Stopping the timer here keeps a late timeout from showing a failure after a reply
            // has already arrived.
            m_loadAnim.stop();
            m_ivLoading.setVisibility(View.INVISIBLE);
            stopTimeTask();
            break;
        default:
            break;
        }

    }

    /**
     * Runs on the Timer's own thread, so it only posts a message to m_handler and leaves the views
     * alone.
     */
    class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            m_handler.sendEmptyMessage(12287);
        }
    }

    /**
     * 停止定时器
     */
    private void stopTimeTask() {
        // The null checks let this run when nothing is scheduled, as on the first request.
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
     * Unregisters the receiver and cancels any pending timeout so that no broadcast or timeout
     * reaches this screen after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (m_broadcastReceiver != null) {
            unregisterReceiver(m_broadcastReceiver);
        }
        if (m_timeoutTask != null) {
            stopTimeTask();
        }
        super.onDestroy();
    }

}
