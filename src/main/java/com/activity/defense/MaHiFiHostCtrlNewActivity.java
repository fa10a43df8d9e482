/*
 * Drives a control screen for one HiFi host device: on creation it reads the device map passed in
 * the intent, wires every button, asks the host for its status and draws the alarm state it was
 * given. Button presses become key-value CtrlHiFi requests, and the arm, disarm and stay rows
 * become SetAlarmStatus requests. All of them go through NetManage with the same request code, and
 * each send shows a loading animation and starts a 15-second timeout. Replies come back to
 * m_handler as parsed XML documents, and broadcasts can push alarm or playback changes at any
 * time. Both paths write into one shared HiFiHostInfo and then redraw through updateStatus or
 * setDevStateUI.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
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
 * HiFi主机(音响-主机)控制界面 
 */
public class MaHiFiHostCtrlNewActivity extends MaBaseActivity{
    /** 开启电源 */
    private final int HIFI_HOST_KEY_POWER_OPEN = 1;
    /** 关闭电源 */
    private final int HIFI_HOST_KEY_POWER_CLOSE = 2;
    /** 切换蓝牙 */
    private final int HIFI_HOST_KEY_BLUETOOTH = 3;
    /** 切换USB */
    private final int HIFI_HOST_KEY_USB = 4;
    /** 切换FM */
    private final int HIFI_HOST_KEY_FM = 5;
    /** 切换VCD */
    private final int HIFI_HOST_KEY_VCD = 6;
    /** 切换TV */
    private final int HIFI_HOST_KEY_TV = 7;
    /** 切换AUX */
    private final int HIFI_HOST_KEY_AUX = 8;
    /** 切换PSET */
    private final int HIFI_HOST_KEY_PSET = 9;
    /** 3D音效 */
    private final int HIFI_HOST_KEY_3D = 10;
    /** 超重低音 */
    private final int HIFI_HOST_KEY_SUB = 11;
    /** 静音 */
    private final int HIFI_HOST_KEY_SILENT = 12;
    /** 增加音量 */
    private final int HIFI_HOST_KEY_ADD_VOLUME = 13;
    /** 减小音量 */
    private final int HIFI_HOST_KEY_VOLUME_REDUCTION = 14;
    /** 上一曲 */
    private final int HIFI_HOST_KEY_LAST = 15;
    /** 下一曲 */
    private final int HIFI_HOST_KEY_NEXT = 16;
    /** 播放 */
    private final int HIFI_HOST_KEY_PLAY = 17;
    /** 切换TF卡 */
    private final int HIFI_HOST_KEY_TF = 18;
    /** 扫描 */
    private final int HIFI_HOST_KEY_SEARCH = 22;
    
    /** 3D音效 */
    private final int HIFI_SOUND_EFFECTS_3D = 1;
    /** 超重低音 */
    private final int HIFI_SOUND_EFFECTS_SUB = 2;
    
    /** 蓝牙 */
    private final int HIFI_CONNECT_TYPE_BLUETOOTH = 0;
    /** USB */
    private final int HIFI_CONNECT_TYPE_USB = 1;
    /** FM */
    private final int HIFI_CONNECT_TYPE_FM = 2;
    /** DVD */
    private final int HIFI_CONNECT_TYPE_DVD = 3;
    /** TV */
    private final int HIFI_CONNECT_TYPE_TV = 4;
    /** AUX */
    private final int HIFI_CONNECT_TYPE_AUX = 5;
    
    /** 页面控件 */
    private ImageView m_ivLoading; // 处理等待动画
    /**
     * Taken from the loading view's background in onCreate; only changeState starts and stops it.
     */
    private AnimationDrawable m_loadAnim; // 等待动画
    /**
     * Device map passed in the intent under IT_HMDATA; the code reads its DevId, AlarmState and
     * DevType entries and checks whether a FromAccount entry is present.
     */
    private HashMap<String, Object> m_hmData; // 设备信息
    /**
     * At most one timer and one timeout task exist at a time: changeState(1) cancels the old pair
     * before making a new one, and stopTimeTask clears both to null.
     */
    private Timer m_timer; // 定时器
    private TimeoutTask m_timeoutTask; // 超时任务
    
    private LinearLayout m_llRoot; // 根布局
    private ImageView m_ivDefense; // 顶部图标
    private TextView m_tvDefense; // 顶部文字
    /**
     * Set from the status volume in updateStatus, where values outside 0 to 32 are drawn as zero.
     */
    private ProgressBar m_pbVolumeProgress; // 进度条
    private ImageButton m_ibtnPower; // 电源
    private ImageButton m_ibtnSilent; // 静音
    private ImageView m_ibtnPlay; // 暂停/播放
    private ImageButton m_ibtn3d; // 3D
    private ImageButton m_ibtnSub; // 重低音
    private ImageButton m_ibtnBluetooth; // 蓝牙
    private ImageButton m_ibtnUsb; // USB
    private ImageButton m_ibtnRadio; // FM
    private ImageButton m_ibtnCd; // VCD
    private ImageButton m_ibtnTv; // TV
    private ImageButton m_ibtnRecorder; // AUX
    private ImageView m_ivGsm; // Gsm图标
    private ImageView m_ivWifi; // Wifi图标
    /**
     * True when the device map has a FromAccount entry; in that case the settings icon is never
     * shown.
     */
    private boolean m_bIsShareDev;
    
    /** HiFi主机信息 */
    private HiFiHostInfo m_hiFiHostInfo;
    /** 防区状态临时值 */
    private int m_s32AlarmStateTemp;
    
    /** 设备ID */
    private String m_strDevId;
    
    /**
     * 消息处理器
     * 
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        // Network replies (what 4660, carrying a StructDocument) and the timeout signal (what
        // 0x2FFF, posted by TimeoutTask from the timer thread) both arrive here, so all view
        // updates run on the handler's thread.
        public boolean handleMessage(Message msg) {
            // 处理数据
            if (msg.what == 4660) {
                // Under code 4660 the message object must be a StructDocument, or this cast
                // throws.
                StructDocument stDocument = (StructDocument) msg.obj;
                // XML文档
                Document document = stDocument.getDocument();
                // 标签路径
                String[] arrayLabels = stDocument.getArrayLabels();
                // The last element of the label path names the command the reply answers, and it
                // alone picks the branch below.
                String strLabel = arrayLabels[arrayLabels.length - 1];
                // 状态还原
                changeState(2);
                // A CtrlHiFi reply only ends the loading state; the playback icons change later,
                // when a status reply or a JSON broadcast arrives.
                if ("CtrlHiFi".equals(strLabel)) {
				} else if ("GetHiFiStatus".equals(strLabel)) {
				    // On success the third-level elements are read as a name-to-text map and each
				    // field of m_hiFiHostInfo is overwritten; a flag counts as set only when its
				    // value is exactly 1, so 0 and 2 both mean off.
				    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
				        HashMap<String, String> hashMap = XmlDevice.parseThird(document);
				        m_hiFiHostInfo.isOpenPower = XmlDevice.getS32Value(hashMap.get("Power")) == 1;
				        m_hiFiHostInfo.isPlay = XmlDevice.getS32Value(hashMap.get("Play")) == 1;
				        m_hiFiHostInfo.connectType = XmlDevice.getS32Value(hashMap.get("Type"));
				        m_hiFiHostInfo.isConnectSound = XmlDevice.getS32Value(hashMap.get("ConnectStatus")) == 1;
				        m_hiFiHostInfo.soundEffects = XmlDevice.getS32Value(hashMap.get("SoundEffects"));
				        m_hiFiHostInfo.isSilent = XmlDevice.getS32Value(hashMap.get("Silent")) == 1;
				        m_hiFiHostInfo.volume = XmlDevice.getS32Value(hashMap.get("Volume"));
				        m_hiFiHostInfo.gsm = XmlDevice.getS32Value(hashMap.get("Gsm"));
				        m_hiFiHostInfo.wifi = XmlDevice.getS32Value(hashMap.get("Wifi"));
				        // Redraws the playback, source, effect, signal and volume controls from
				        // the fields just stored; the alarm area is left as it is.
				        updateStatus();
				    } else {
				        // A failed status request shows the generic control-failure tip and leaves
				        // the cached state and icons unchanged.
				        ToastUtil.showTips(R.string.all_ctrl_fail);
				    }
				} else if ("SetAlarmStatus".equals(strLabel)) {
				    // The pending value chosen by the clicked row is copied into the cache only
				    // after the host accepts the change; on failure the screen keeps showing the
				    // previous alarm state.
				    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        m_hiFiHostInfo.alarmStatus = m_s32AlarmStateTemp;
                        setDevStateUI(m_hiFiHostInfo.alarmStatus);
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
				}
            } else if (msg.what == 0x2FFF) {
                // 超时
                changeState(2);
                // A timeout shows the same tip as a rejected request; a reply that arrives later
                // still goes through the 4660 branch.
                ToastUtil.showTips(R.string.all_ctrl_fail);
            }
            // Returning false lets the Handler's own handleMessage run as well. Codes other than
            // 4660 and the timeout's 0x2FFF are not acted on here.
            return false;
        }
    });
    
    /**
     * Setup order matters: the views must be found before reqGetHiFiStatus calls changeState,
     * which starts m_loadAnim, and the handler is registered before the request is sent so the
     * reply can reach it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_hifi_host_ctrl_new);
        // 设备信息
        m_hmData = (HashMap<String, Object>)getIntent().getSerializableExtra("IT_HMDATA");
        // The intent must carry the IT_HMDATA map, because it is used without a null check.
        m_bIsShareDev = m_hmData.containsKey("FromAccount");
        m_strDevId = (String)m_hmData.get("DevId");
        // 初始化标题
        ViewUtil.setViewListener(this, R.id.iv_back, m_onClickListener);
        // The settings icon is shown only when there is no FromAccount entry and JurisdictionUtil
        // passes code 66; otherwise it is set INVISIBLE, which keeps its space in the layout.
        ViewUtil.setViewListener(this, R.id.iv_setting, m_onClickListener).setVisibility(
                !m_bIsShareDev && JurisdictionUtil.checkJurisdictionCode(66) ? View.VISIBLE : View.INVISIBLE);
        // 初始化等待
        m_ivLoading = (ImageView)findViewById(R.id.iv_loading);
        // The image is cleared to transparent so nothing draws over the background, and
        // getBackground then returns the AnimationDrawable that changeState starts and stops.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();
        
        // 根布局
        m_llRoot = (LinearLayout) findViewById(R.id.ll_root);
        // 顶部图标
        m_ivDefense = (ImageView) findViewById(R.id.iv_defense);
        // 顶部文字
        m_tvDefense = (TextView) findViewById(R.id.tv_defense);
        // 进度条
        m_pbVolumeProgress = (ProgressBar) findViewById(R.id.pb_volume_progress);
        // 防区
        ViewUtil.setViewListener(this, R.id.ll_arm, m_onDefenseClickListener);
        // All three alarm rows share m_onDefenseClickListener, which has no click-interval check
        // like the main listener.
        ViewUtil.setViewListener(this, R.id.ll_disarm, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_stay, m_onDefenseClickListener);
        // 电源按钮
        m_ibtnPower = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_power, m_onClickListener);
        // 上一曲
        ViewUtil.setViewListener(this, R.id.ibtn_last, m_onClickListener);
        // 增加声音
        ViewUtil.setViewListener(this, R.id.ibtn_add_volume, m_onClickListener);
        // 播放停止
        m_ibtnPlay = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_pause, m_onClickListener);
        // 下一曲
        ViewUtil.setViewListener(this, R.id.ibtn_next, m_onClickListener);
        // 减小声音
        ViewUtil.setViewListener(this, R.id.ibtn_volume_reduction, m_onClickListener);
        // 静音
        m_ibtnSilent = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_silent, m_onClickListener);
        // 扫描
        ViewUtil.setViewListener(this, R.id.ibtn_search, m_onClickListener);
        // 蓝牙
        m_ibtnBluetooth = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_bluetooth, m_onClickListener);
        // USB
        m_ibtnUsb = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_usb, m_onClickListener);
        // FM
        m_ibtnRadio = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_radio, m_onClickListener);
        // VCD
        m_ibtnCd = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_cd, m_onClickListener);
        // TV
        m_ibtnTv = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_tv, m_onClickListener);
        // AUX
        m_ibtnRecorder = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_recorder, m_onClickListener);
        // 3D按钮
        m_ibtn3d = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_3d, m_onClickListener);
        // SUB按钮
        m_ibtnSub = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_sub, m_onClickListener);
        // Gsm
        m_ivGsm = (ImageView)findViewById(R.id.iv_gsm);
        // WiFi
        m_ivWifi = (ImageView) findViewById(R.id.iv_wifi);

        // 设置传递过来的信息
        m_hiFiHostInfo = new HiFiHostInfo();
        // Only the alarm state comes from the intent; every other field keeps its Java default of
        // false or 0 until the first status reply or broadcast fills it.
        m_hiFiHostInfo.alarmStatus = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));

        // 注册消息
        NetManage.getSingleton().registerHandler(m_handler);
        // 获取状态
        reqGetHiFiStatus();
        // 更新状态(默认是未知背景)
        setDevStateUI(m_hiFiHostInfo.alarmStatus);
        
        // 注册广播
        registerBroadcastReceiver();
    }
    
    /**
     * Registers m_handler again each time the screen returns to the foreground, on top of the
     * registration done in onCreate.
     */
    @Override
    protected void onResume() {
        // 注册消息处理器
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }
    
    /**
     * 注册广播
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_ALARM_STATUS");
        filter.addAction("ACTION_SUB_DEV_ALARM_JSON");
        // Registered in onCreate and unregistered in onDestroy, so broadcasts are handled for the
        // whole life of the activity, including while it is in the background.
        registerReceiver(m_broadcastReceiver, filter);
    }

    /** 广播处理 */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts for other devices are ignored by comparing the extra device id with
            // m_strDevId; an AlarmStatus of -1, the default when the extra is absent, is ignored
            // too.
            if (action.equals("ACTION_UPDATE_ALARM_STATUS")) {
                String strDevId = intent.getStringExtra("IT_DEV_ID");
                int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
                if (m_strDevId.equals(strDevId) && s32AlarmStatus != -1) {
                    m_hiFiHostInfo.alarmStatus = s32AlarmStatus;
                    setDevStateUI(m_hiFiHostInfo.alarmStatus);
                }
            } else if (action.equals("ACTION_SUB_DEV_ALARM_JSON")) {
                String strAlarmInfo = intent.getStringExtra("IT_ALARM_INFO");
                try {
                    // The JSON must hold an Id string and a Status object; a missing key or
                    // malformed text throws, is caught below, and the broadcast is dropped.
                    JSONObject jsonObject = new JSONObject(strAlarmInfo);
                    String strDevId = jsonObject.getString("Id");
                    JSONObject jsonStatus = jsonObject.getJSONObject("Status");
                    // Status objects without Power are skipped. Fields are written one by one, so
                    // if a later key such as Volume is missing, the earlier fields have already
                    // changed but updateStatus is not called.
                    if (m_strDevId.equals(strDevId) && !jsonStatus.isNull("Power")) {
                        m_hiFiHostInfo.isOpenPower = jsonStatus.getInt("Power") == 1;
                        m_hiFiHostInfo.isPlay = jsonStatus.getInt("Play") == 1;
                        m_hiFiHostInfo.connectType = jsonStatus.getInt("Type");
                        m_hiFiHostInfo.isConnectSound = jsonStatus.getInt("ConnectStatus") == 1;
                        m_hiFiHostInfo.soundEffects = jsonStatus.getInt("SoundEffects");
                        m_hiFiHostInfo.isSilent = jsonStatus.getInt("Silent") == 1;
                        m_hiFiHostInfo.volume = jsonStatus.getInt("Volume");
                        // Gsm and Wifi are not read from this broadcast, so their icons keep the
                        // values from the last status reply.
                        updateStatus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    
    /**
     * 设置状态
     * 
     * @param s32State 状态值
     */
    private void setDevStateUI(int s32State) {
        // The pending value is not touched here, so it keeps the last requested state.
        switch (s32State) {
        // States 1, 2 and 3 match the values stored by the alarm rows (disarm 1, stay 2, arm 3);
        // any other value, including one parsed from an unexpected AlarmState string, draws the
        // unknown look.
        case 1: // 撤防
            m_ivDefense.setImageResource(R.drawable.index_disarm);
            m_tvDefense.setText(R.string.all_status_disarm);
            m_llRoot.setBackgroundResource(R.color.bg_disarm);
            break;
        case 2: // 在家
            m_ivDefense.setImageResource(R.drawable.index_stay);
            m_tvDefense.setText(R.string.all_status_stay);
            m_llRoot.setBackgroundResource(R.color.bg_stay);
            break;
        case 3: // 布防
            m_ivDefense.setImageResource(R.drawable.index_arm);
            m_tvDefense.setText(R.string.all_status_arm);
            m_llRoot.setBackgroundResource(R.color.bg_arm);
            break;
        default:// 未知、故障(使用未知背景)
            m_ivDefense.setImageResource(R.drawable.index_unknow);
            m_tvDefense.setText(R.string.all_state_unknow);
            m_llRoot.setBackgroundResource(R.color.dev_arm_unknown);
            break;
        }
    }
    
    /**
     * 防区点击事件
     */
    View.OnClickListener m_onDefenseClickListener = new View.OnClickListener() {
        // Each row sends a DevStatus text and records the state to apply if the host accepts it;
        // an id outside the three rows leaves str null and nothing is sent.
        public void onClick(View v) {
            // 防区信息
            String str = null;
            // 切换防区
            switch (v.getId()) {
            case R.id.ll_arm:
                str = "TYP,ARM|0";
                // The arm text ends in |0 while the stored state is 3, because the request text
                // and the screen state use different numbering; keep each pair together when
                // editing.
                m_s32AlarmStateTemp = 3;
                break;
            case R.id.ll_disarm:
                str = "TYP,DISARM|1";
                m_s32AlarmStateTemp = 1;
                break;
            case R.id.ll_stay:
                str = "TYP,STAY|2";
                m_s32AlarmStateTemp = 2;
                break;
            }
            if (str != null) {
                // 撤/布防请求
                HashMap<String, String> hmLabel = new HashMap<String, String>();
                hmLabel.put("DevStatus", str);
                byte[] btXml = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", hmLabel);
                // Uses the same request code as the status and control requests; m_handler tells
                // the reply apart by its last label, SetAlarmStatus.
                NetManage.getSingleton().reqTap(btXml, 41222);
                // A second tap before the reply overwrites m_s32AlarmStateTemp, so a success reply
                // applies the latest choice.
                changeState(1);
            }
        }
    };

    /**
     * 界面点击事件
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        /** 按钮点击间隔,防止用户少时间多次点击 */
        private final int MIN_CLICK_DELAY_TIME = 1000;
        /** 上次按钮按下的时间 */
        private long s64LastClickTime = 0;
        
        @Override
        public void onClick(View v) {
            // 防止用户少时间多次点击
            long s64CurrentTime = Calendar.getInstance().getTimeInMillis();
            // One shared timestamp covers every button on this listener, including back and
            // settings. Example: a click at 5000 ms is accepted, one at 5800 ms is dropped because
            // 800 is not above 1000, and one at 6100 ms is accepted; dropped clicks do not move
            // the timestamp.
            if (s64CurrentTime - s64LastClickTime > MIN_CLICK_DELAY_TIME) {
                s64LastClickTime = s64CurrentTime;
            } else {
                return;
            }
            switch (v.getId()) {
            // 返回
            case R.id.iv_back:
                finish();
                break;
            // 设置按钮
            case R.id.iv_setting:
                Intent intent = new Intent(MaHiFiHostCtrlNewActivity.this, MaHiFiHostSettingActivity.class);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                // The settings screen receives the device id and the map's DevType converted to a
                // long.
                intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String)m_hmData.get("DevType")));
                MaHiFiHostCtrlNewActivity.this.startActivity(intent);
                break;
            // 电源开/关
            case R.id.ibtn_power:
                // Power is a toggle chosen from the cached flag: when the host is known to be on,
                // key 2 (close) is sent, otherwise key 1 (open); before any status reply the flag
                // is false, so the first press sends open.
                reqCtrlHiFi(m_hiFiHostInfo.isOpenPower ? HIFI_HOST_KEY_POWER_CLOSE : HIFI_HOST_KEY_POWER_OPEN);
                break;
            // 播放/暂停
            case R.id.ibtn_pause:
                // This and the remaining keys are sent without changing any local state; the
                // screen redraws only when a status reply or a JSON broadcast arrives.
                reqCtrlHiFi(HIFI_HOST_KEY_PLAY);
                break;
            // 静音
            case R.id.ibtn_silent:
                reqCtrlHiFi(HIFI_HOST_KEY_SILENT);
                break;
            // 音量减
            case R.id.ibtn_volume_reduction:
                reqCtrlHiFi(HIFI_HOST_KEY_VOLUME_REDUCTION);
                break;
            // 音量增
            case R.id.ibtn_add_volume:
                reqCtrlHiFi(HIFI_HOST_KEY_ADD_VOLUME);
                break;
            // 上一曲
            case R.id.ibtn_last:
                reqCtrlHiFi(HIFI_HOST_KEY_LAST);
                break;
            // 下一曲
            case R.id.ibtn_next:
                reqCtrlHiFi(HIFI_HOST_KEY_NEXT);
                break;
            // 扫描
            case R.id.ibtn_search:
                reqCtrlHiFi(HIFI_HOST_KEY_SEARCH);
                break;
            // 蓝牙
            case R.id.ibtn_bluetooth:
                reqCtrlHiFi(HIFI_HOST_KEY_BLUETOOTH);
                break;
            // USB
            case R.id.ibtn_usb:
                reqCtrlHiFi(HIFI_HOST_KEY_USB);
                break;
            // FM
            case R.id.ibtn_radio:
                reqCtrlHiFi(HIFI_HOST_KEY_FM);
                break;
            // VCD
            case R.id.ibtn_cd:
                reqCtrlHiFi(HIFI_HOST_KEY_VCD);
                break;
            // TV
            case R.id.ibtn_tv:
                reqCtrlHiFi(HIFI_HOST_KEY_TV);
                break;
            // AUX
            case R.id.ibtn_recorder:
                reqCtrlHiFi(HIFI_HOST_KEY_AUX);
                break;
            // 3D音效
            case R.id.ibtn_3d:
                reqCtrlHiFi(HIFI_HOST_KEY_3D);
                break;
            // 重低音
            case R.id.ibtn_sub:
                reqCtrlHiFi(HIFI_HOST_KEY_SUB);
                break;
            }
        }
    };
    
    /**
     * 发送获取主机状态请求
     */
    private void reqGetHiFiStatus() {
        // Shows the loading state and arms the 15-second timeout before sending; the listed names
        // are the fields that the GetHiFiStatus branch of m_handler reads back.
        changeState(1);
        byte[] btXml = XmlDevice.setSimplePara(m_strDevId, "Host", "GetHiFiStatus", new String[] { "Power", "Play", "Type", "ConnectStatus", "SoundEffects", "Silent", "Volume", "Gsm", "Wifi" });
        NetManage.getSingleton().reqTap(btXml, 41222);
    }
    
    /**
     * 发送控制HiFi请求
     * 
     * @param s32KeyValue 按键键值
     */
    private void reqCtrlHiFi(int s32KeyValue) {
        // Puts the key value into the KeyValue element of a CtrlHiFi request; each press starts a
        // fresh timeout and replaces any one still pending.
        changeState(1);
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("KeyValue", XmlDevice.setS32Value(s32KeyValue));
        byte[] btXml = XmlDevice.setSimplePara(m_strDevId, "Host", "CtrlHiFi", hmLabel);
        NetManage.getSingleton().reqTap(btXml, 41222);
    }

    /**
     * 更新状态信息
     */
    private void updateStatus() {
        // 播放/暂停
        m_ibtnPlay.setImageResource(m_hiFiHostInfo.isPlay ? R.drawable.ic_play_new
                : R.drawable.ic_stop_new);
        // 静音
        m_ibtnSilent.setImageResource(m_hiFiHostInfo.isSilent ? R.drawable.ic_mute_new
                : R.drawable.ic_mute_open_new);
        // 音量
        if (m_hiFiHostInfo.volume < 0) {
            // Volumes outside 0 to 32 are drawn as an empty bar rather than clamped: 40 and -3
            // both show 0, while 20 shows 20.
            m_pbVolumeProgress.setProgress(0);
        } else if (m_hiFiHostInfo.volume > 32) {
            m_pbVolumeProgress.setProgress(0);
        } else {
            m_pbVolumeProgress.setProgress(m_hiFiHostInfo.volume);
        }
        // 3D音效/超重低音
        switch (m_hiFiHostInfo.soundEffects) {
            // Only one effect is lit at a time; a value other than 1 or 2 grays out both buttons.
            case HIFI_SOUND_EFFECTS_3D:
                m_ibtn3d.setImageResource(R.drawable.ic_3d_new);
                m_ibtnSub.setImageResource(R.drawable.ic_sub_gray);
                break;
            case HIFI_SOUND_EFFECTS_SUB:
                m_ibtn3d.setImageResource(R.drawable.ic_3d_gray);
                m_ibtnSub.setImageResource(R.drawable.ic_sub_new);
                break;
            default:
                m_ibtn3d.setImageResource(R.drawable.ic_3d_gray);
                m_ibtnSub.setImageResource(R.drawable.ic_sub_gray);
                break;
        }
        
        // All source buttons are grayed first so that only the current one is lit; a connectType
        // outside 0 to 5 leaves all six gray.
        m_ibtnBluetooth.setImageResource(R.drawable.ic_bluetooth_gray);
        m_ibtnUsb.setImageResource(R.drawable.ic_usb_gray);
        m_ibtnRadio.setImageResource(R.drawable.ic_radio_gray);
        m_ibtnCd.setImageResource(R.drawable.ic_cd_gray);
        m_ibtnTv.setImageResource(R.drawable.ic_tv_gray);
        m_ibtnRecorder.setImageResource(R.drawable.ic_audio_gray);
        switch (m_hiFiHostInfo.connectType) {
        case HIFI_CONNECT_TYPE_BLUETOOTH:
            m_ibtnBluetooth.setImageResource(R.drawable.ic_bluetooth_new);
            break;
        case HIFI_CONNECT_TYPE_USB:
            m_ibtnUsb.setImageResource(R.drawable.ic_usb_new);
            break;
        case HIFI_CONNECT_TYPE_FM:
            m_ibtnRadio.setImageResource(R.drawable.ic_radio_new);
            break;
        case HIFI_CONNECT_TYPE_DVD:
            m_ibtnCd.setImageResource(R.drawable.ic_cd_new);
            break;
        case HIFI_CONNECT_TYPE_TV:
            m_ibtnTv.setImageResource(R.drawable.ic_tv_new);
            break;
        case HIFI_CONNECT_TYPE_AUX:
            m_ibtnRecorder.setImageResource(R.drawable.ic_audio_new);
            break;
        }
        // GSM
        switch (m_hiFiHostInfo.gsm) {
        // GSM levels 0 to 4 map in order to sign_10 through sign_14 and any other value uses
        // sign_15; WiFi below does the same with levels 0 to 3 and wifi_14.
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
        default:// 无GSM信号
            m_ivGsm.setImageResource(R.drawable.sign_15);
            break;
        }
        // WiFi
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
        default: // 无WIFI信号
            m_ivWifi.setImageResource(R.drawable.wifi_14);
            break;
        }
    }

    /**
     * 切换状态
     * 
     * @param s32State 状态
     */
    private void changeState(int s32State) {
        // State 1 starts waiting and state 2 ends it; any other value does nothing.
        switch (s32State) {
        case 1:
            // 加载界面
            m_ivLoading.setVisibility(View.VISIBLE);
            m_loadAnim.start();
            // 处理加载超时
            stopTimeTask();
            m_timer = new Timer();
            m_timeoutTask = new TimeoutTask();
            // After 15000 ms with no document reply, the task posts 0x2FFF and m_handler shows the
            // failure tip.
            m_timer.schedule(m_timeoutTask, 15000);
            break;
        case 2:
            // 停止动画
            m_loadAnim.stop();
            // 隐藏等待界面
            m_ivLoading.setVisibility(View.INVISIBLE);
            // 停止超时任务
            stopTimeTask();
            break;
        }
    }
    
    /**
     * 停止超时任务
     */
    private void stopTimeTask() {
        // Each part is checked for null, so calling this with nothing pending does nothing; both
        // fields are cleared after cancelling.
        if (m_timeoutTask != null) {
            m_timeoutTask.cancel();
            m_timeoutTask = null;
        }
        if (m_timer != null) {
            // Cancelling the Timer also lets its background thread end once no task is running.
            m_timer.cancel();
            m_timer = null;
        }
    }
    
    /**
     * 超时任务
     */
    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts a message and leaves the view work to
            // m_handler.
            m_handler.sendEmptyMessage(0x2FFF);
        }
    }
    
    @Override
    protected void onDestroy() {
        // The receiver is unregistered to match the registerReceiver call in onCreate, and a
        // pending timeout is cancelled so it does not post to the handler after the screen is
        // gone.
        if (m_broadcastReceiver != null) {
            unregisterReceiver(m_broadcastReceiver);
        }
        if (m_timeoutTask != null) {
            stopTimeTask();
        }
        super.onDestroy();
    }

    /**
     * HiFi主机信息结构体
     */
    class HiFiHostInfo {
        /* 按键信息 */
        /** 电源 */
        boolean isOpenPower;
        /** 暂停/播放 */
        boolean isPlay;
        /** 类型 */
        int connectType;
        /** 连接状态 */
        boolean isConnectSound;
        /** 音效 */
        int soundEffects;
        /** 静音 */
        boolean isSilent;
        /** 音量(0~32) */
        int volume;
        /* 防区状态 */
        /** 防区状态 */
        int alarmStatus;
        /* 无线信号信息 */
        /** Gsm信号 */
        int gsm;
        /** WIFI信号 */
        int wifi;
    }
}
