/*
 * Drives the alarm-panel home screen for one device: it shows the device's arm state and
 * temperature and sends arm, stay, disarm and clear commands. A sliding left menu holds a
 * WpDevListFragment, which supplies the device data used by initDevDate and updateDevData.
 * Commands go out through the NetManage singleton, and replies return to m_handler, which is
 * registered with it in onCreate and onResume. Each command shows a loading animation and starts a
 * 15-second TimeoutTask; a reply or the timeout message stops it. Arm-state broadcasts for the
 * same device update the screen and the device list.
 */
package com.activity.wpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaHiFiSwitchSettingActivity;
import com.activity.panel.SettingPanelLogActivity;
import com.activity.panel.SettingSmartSwitchActivity;
import com.activity.panel.b2c.MaB2cIndexSettingActivity;
import com.activity.wpro.slidingmenu.SlidingFragmentActivity;
import com.activity.wpro.slidingmenu.SlidingMenu;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.JurisdictionUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class WpB2cIndexNewActivity extends SlidingFragmentActivity {

    /**
     * Device id: it starts as the IT_DEV_ID extra and is replaced by the "DevId" entry whenever
     * updateDevData runs.
     */
    private String m_strDevId;
    private long   m_s64DevType;
    /**
     * Last confirmed arm state: 1 shows the disarm resources, 2 the stay resources and 3 the arm
     * resources, and any other value shows the unknown look.
     */
    private int    m_s32AlarmState;
    /**
     * Pending state for the command in flight; it is copied into m_s32AlarmState only when the
     * reply reports success.
     */
    private int    m_s32AlarmStateTemp;
    /**
     * Chooses the command format for clicks; it stays false until updateDevData sets it, so clicks
     * before that use the "Host"/"SetAlarmStatus" format.
     */
    private boolean m_bIsOldPanel;

    private TextView m_tvDevId;
    private TextView m_tvDevAlias;
    private TextView m_tvTemperature;
    private TextView m_tvDefense;
    private TextView m_tvDefenseInfo;
    private ImageView m_ivDefense;
    private LinearLayout m_llRoot;
    private AnimationDrawable m_loadAnim;
    private ImageView m_ivLoading;
    private View m_ivSettings;
    private View m_viewSwitch;

    private WpDevListFragment m_devListFragment;
    /**
     * Both stay null when no command is pending, and changeState and stopTimeTask rely on that.
     */
    private Timer m_timer;
    private TimeoutTask m_timeoutTask;

    /**
     * Handles the three arm buttons, building a command in one of two XML formats depending on
     * m_bIsOldPanel.
     */
    View.OnClickListener m_onDefenseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The older format sends a numeric State with Area 0 under "Pat"/"SetAlarmState", and
            // the state sent is not the state expected back: leave sends 0 and expects 3, stay
            // sends 1 and expects 2, cancel sends 2 and expects 1.
            if (m_bIsOldPanel) {
                int s32SendAlarmState = -1;
                switch (v.getId()) {
                    case R.id.ll_leaveDefense:
                        s32SendAlarmState = 0;
                        m_s32AlarmStateTemp = 3;
                        break;
                    case R.id.ll_stayDefense:
                        // Stay is refused while the panel is in state 3, and no request is sent.
                        if (m_s32AlarmState == 3) {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                            return;
                        }
                        s32SendAlarmState = 1;
                        m_s32AlarmStateTemp = 2;
                        break;
                    case R.id.ll_cancelDefense:
                        s32SendAlarmState = 2;
                        m_s32AlarmStateTemp = 1;
                        break;
                }

                // An unrecognised view id leaves the value at -1, so nothing is sent and no
                // spinner starts.
                if (s32SendAlarmState == -1) {
                    return;
                }

                HashMap<String, String> editMapLabel = new HashMap<>();
                editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
                editMapLabel.put("Area", XmlDevice.setS32Value(0));
                editMapLabel.put("State", XmlDevice.setS32Value(s32SendAlarmState));
                byte[] bytesXml = XmlDevice.setSimplePara("Pat", "SetAlarmState", editMapLabel);
                NetManage.getSingleton().reqTap(bytesXml, 3850);
            }
            else {
                // The newer format sends a "TYP,...|n" string in DevStatus, and here n matches the
                // expected state except for leave, which sends 0 and expects 3.
                String strHmVal = null;
                switch (v.getId()) {
                    case R.id.ll_leaveDefense:
                        strHmVal = "TYP,ARM|0";
                        m_s32AlarmStateTemp = 3;
                        break;
                    case R.id.ll_stayDefense:
                        if (m_s32AlarmState == 3) {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                            return;
                        }
                        strHmVal = "TYP,STAY|2";
                        m_s32AlarmStateTemp = 2;
                        break;
                    case R.id.ll_cancelDefense:
                        strHmVal = "TYP,DISARM|1";
                        m_s32AlarmStateTemp = 1;
                        break;
                }

                if (strHmVal == null) {
                    return;
                }

                HashMap<String, String> editMapLabel = new HashMap<>();
                editMapLabel.put("DevStatus", strHmVal);
                byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus",
                                                          editMapLabel);
                NetManage.getSingleton().reqTap(bytesXml, 41222);
            }
            // Starts the spinner and the timeout only after a request was actually sent; the early
            // returns above skip this.
            changeState(1);
        }
    };

    /**
     * Handles navigation, the clear command and the switch screen; the screens it opens receive
     * the current IT_DEV_ID and IT_DEV_TYPE.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_add_dev:
                    Intent intentAddDev = new Intent(WpB2cIndexNewActivity.this,
                                                     WpAddDevActivity.class);
                    startActivity(intentAddDev);
                    break;
                case R.id.ll_alarm_log:
                    Intent intent = new Intent(WpB2cIndexNewActivity.this,
                                               SettingPanelLogActivity.class);
                    intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    startActivity(intent);
                    break;
                case R.id.iv_setting:
                    Intent intentSetting = new Intent(WpB2cIndexNewActivity.this,
                                                      MaB2cIndexSettingActivity.class);
                    intentSetting.putExtra("IT_DEV_ID", m_strDevId);
                    intentSetting.putExtra("IT_DEV_TYPE", m_s64DevType);
                    startActivity(intentSetting);
                    break;
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.iv_more:
                    getSlidingMenu().showMenu();
                    break;
                case R.id.ll_clear:
                    // A clear does not change the arm state, so the pending value is the current
                    // one and a success reply leaves the display unchanged.
                    m_s32AlarmStateTemp = m_s32AlarmState;
                    if (m_bIsOldPanel) {
                        HashMap<String, String> editMapLabel = new HashMap<>();
                        editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
                        editMapLabel.put("Area", XmlDevice.setS32Value(0));
                        editMapLabel.put("State", XmlDevice.setS32Value(3));
                        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "SetAlarmState",
                                                                  editMapLabel);
                        NetManage.getSingleton().reqTap(bytesXml, 3850);
                    }
                    else {
                        HashMap<String, String> editMapLabel = new HashMap<>();
                        editMapLabel.put("DevStatus", "TYP,CLEAR|3");
                        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus",
                                                                  editMapLabel);
                        NetManage.getSingleton().reqTap(bytesXml, 41222);
                    }
                    changeState(1);
                    break;
                case R.id.ll_switch:
                    Intent intentSwitch = null;
                    // Panels that checkIsWiFiGsm66Panel accepts open MaHiFiSwitchSettingActivity,
                    // and all other panels open SettingSmartSwitchActivity.
                    if (DeviceUtil.checkIsWiFiGsm66Panel(m_s64DevType)) {
                        intentSwitch = new Intent(WpB2cIndexNewActivity.this,
                                                  MaHiFiSwitchSettingActivity.class);
                    }
                    else {
                        intentSwitch = new Intent(WpB2cIndexNewActivity.this,
                                                  SettingSmartSwitchActivity.class);
                    }
                    intentSwitch.putExtra("IT_DEV_TYPE", m_s64DevType);
                    intentSwitch.putExtra("IT_DEV_ID", m_strDevId);
                    startActivity(intentSwitch);
                    break;
            }
        }
    };

    /**
     * Built while the activity is constructed, so it uses that thread's looper, and the
     * TimerTask's message is handled there instead of on the timer thread.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Messages with what 4660 carry a StructDocument reply; the last entry of its
                // label array names the request the reply belongs to.
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document res = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();

                    String strFunReq = arrayLabels[arrayLabels.length - 1];
                    // Both command names are matched so replies in either panel format stop the
                    // spinner.
                    if ("SetAlarmStatus".equals(strFunReq) || "SetAlarmState".equals(strFunReq)) {
                        changeState(2);
                        if (XmlDevice.parseReqIsSuccess(res, arrayLabels)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            // Only success commits the pending state; on failure the display keeps
                            // the last confirmed state.
                            m_s32AlarmState = m_s32AlarmStateTemp;
                            setDevStateUI(m_s32AlarmState);
                        }
                        else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    else if ("GetTemperature".equals(strFunReq)) {
                        // Temperature replies never call changeState, so they do not stop a
                        // pending command's timeout.
                        if (XmlDevice.parseReqIsSuccess(res, arrayLabels)) {
                            String strTemperature = XmlDevice.getStrValue(
                                    (String) XmlDevice.parseThird(res).get("Temperature"));
                            // An empty value leaves the previous temperature text in place.
                            if (!TextUtils.isEmpty(strTemperature)) {
                                m_tvTemperature.setText(strTemperature + "℃");
                            }
                        }
                    }
                    break;
                // 12287 is posted only by TimeoutTask after 15 seconds without a command reply.
                case 12287:
                    changeState(2);
                    ToastUtil.showTips(R.string.all_network_timeout);
                    break;
            }
            return false;
        }
    });

    /**
     * Applies arm-state broadcasts, but only when the IT_DEV_ID extra equals this screen's device
     * and AlarmStatus is present, because -1 marks a missing value.
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();

            if ("ACTION_UPDATE_ALARM_STATUS".equals(strAction)) {
                String strDevId = intent.getStringExtra("IT_DEV_ID");
                int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
                if (m_strDevId.equals(strDevId) && s32AlarmStatus != -1) {
                    m_s32AlarmState = s32AlarmStatus;
                    setDevStateUI(m_s32AlarmState);
                    // Also refreshes the side menu so its list shows the new state.
                    m_devListFragment.updateListView();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wp_index_new);

        // Registered here and again in onResume so replies keep arriving after returning from the
        // screens this activity opens.
        NetManage.getSingleton().registerHandler(m_handler);

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        ACTIVITY_TYPE = 1;

        initView();
        initMenu();
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private void initView() {
        m_ivDefense = (ImageView) findViewById(R.id.iv_defense);
        m_llRoot = (LinearLayout) findViewById(R.id.ll_root);
        m_tvDevId = (TextView) findViewById(R.id.tv_dev_id);
        m_tvDevAlias = (TextView) findViewById(R.id.tv_dev_Alias);
        m_tvTemperature = (TextView) findViewById(R.id.tv_temperature);
        m_tvDefense = (TextView) findViewById(R.id.tv_defense);
        m_tvDefenseInfo = (TextView) findViewById(R.id.tv_defense_info);

        m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
        // The animation is the view's background, so the foreground image is cleared to keep it
        // from covering the frames.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_ivSettings = ViewUtil.setViewListener(this, R.id.iv_setting, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_back, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);

        ViewUtil.setViewListener(this, R.id.ll_add_dev, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ll_leaveDefense, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_stayDefense, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_cancelDefense, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_clear, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ll_alarm_log, m_onClickListener);
        m_viewSwitch = ViewUtil.setViewListener(this, R.id.ll_switch, m_onClickListener);

        // Registered here so onDestroy's unregisterReceiver always has a matching registration.
        registerBroadcastReceiver();
    }

    /**
     * Puts the device list fragment behind the main content as the sliding menu, which iv_more
     * opens.
     */
    private void initMenu() {
        m_devListFragment = new WpDevListFragment();

        setBehindContentView(R.layout.left_menu_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.id_left_menu_frame, m_devListFragment).commit();

        SlidingMenu menu = getSlidingMenu();
        menu.setTouchModeAbove(0);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset_dev);
        menu.setFadeDegree(0.35f);
    }

    @Override
    public void initDevDate() {
        // If the fragment has no data for this id, the screen closes instead of showing an empty
        // device.
        HashMap<String, Object> hmData = m_devListFragment.getDevData(m_strDevId);
        if (hmData == null) {
            finish();
        }
        else
            updateDevData(hmData);
    }

    @Override
    public void updateDevData(HashMap<String, Object> hmDevData) {
        // Every value is read from the map, including the id, so a later call can switch the
        // screen to another device.
        m_strDevId = (String) hmDevData.get("DevId");
        m_s64DevType = XmlDevice.changeStrToS64((String) hmDevData.get("DevType"));
        m_s32AlarmState = XmlDevice.changeStrToS32((String) hmDevData.get("AlarmState"));
        // A device counts as shared when the map has a "FromAccount" key; shared devices never
        // show the settings button.
        boolean bIsShareDev = hmDevData.containsKey("FromAccount");

        m_tvDevId.setText(m_strDevId);
        m_tvDevAlias.setText((String) hmDevData.get("DevAlias"));

        m_ivSettings.setVisibility((!bIsShareDev &&
                                    JurisdictionUtil.checkJurisdictionCode(66))
                                   ? View.VISIBLE : View.INVISIBLE);

        setDevStateUI(m_s32AlarmState);
        // The switch entry is hidden for Wi-Fi panels unless checkIsOneWiFiPanel also accepts the
        // type.
        if (DeviceUtil.checkIsWiFiPanel(m_s64DevType) &&
            !DeviceUtil.checkIsOneWiFiPanel(m_s64DevType)) {
            m_viewSwitch.setVisibility(View.GONE);
        }
        else {
            m_viewSwitch.setVisibility(View.VISIBLE);
        }
        // Set after the UI update, so it decides the command format for every later click.
        m_bIsOldPanel = DeviceUtil.checkIsOldPanel(m_strDevId, m_s64DevType);
        MaApplication.setSelectHostDevId(m_strDevId);

        // Each device load asks again for the temperature; the reply is handled by m_handler.
        reqGetTemperature();
    }

    private void reqGetTemperature() {
        // Uses the "Host" request format with a single "Temperature" label for every panel, old or
        // new.
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "GetTemperature", new String[]{"Temperature"});
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    private void setDevStateUI(int s32State) {
        // Also resets the pending state to the shown one, so a broadcast update or a committed
        // reply both leave them equal.
        m_s32AlarmStateTemp = s32State;
        switch (s32State) {
            case 1:
                m_ivDefense.setImageResource(R.drawable.wp_ic_video_head_disarm);
                m_tvDefense.setText(R.string.all_status_disarm);
                m_llRoot.setBackgroundResource(R.drawable.wp_arm_bg_disarm);
                m_tvDefenseInfo.setText(R.string.alarm_info_disarm);
                break;
            case 2:
                m_ivDefense.setImageResource(R.drawable.wp_ic_video_head_home);
                m_tvDefense.setText(R.string.all_status_stay);
                m_llRoot.setBackgroundResource(R.drawable.wp_arm_bg_stay);
                m_tvDefenseInfo.setText(R.string.alarm_info_home);
                break;
            case 3:
                m_ivDefense.setImageResource(R.drawable.wp_ic_video_head_arm);
                m_tvDefense.setText(R.string.all_status_arm);
                m_llRoot.setBackgroundResource(R.drawable.wp_arm_bg_arm);
                m_tvDefenseInfo.setText(R.string.alarm_info_arm);
                break;
            // Covers 0, the -1 fallback and any other value the panel or the parser returns.
            default:
                m_ivDefense.setImageResource(R.drawable.wp_index_unknow);
                m_tvDefense.setText(R.string.all_state_unknow);
                m_llRoot.setBackgroundResource(R.color.dev_arm_unknown);
                m_tvDefenseInfo.setText(R.string.all_state_unknow);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (m_broadcastReceiver != null) {
            unregisterReceiver(m_broadcastReceiver);
        }
        // Cancels the pending timeout so it cannot post to m_handler after the activity is gone.
        if (m_timeoutTask != null) {
            stopTimeTask();
        }

        super.onDestroy();
    }

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");

        registerReceiver(m_broadcastReceiver, intentFilter);
    }

    /**
     * 1 starts the spinner and a fresh timeout, 2 stops both; other values do nothing.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                // Any previous timer is cancelled first, so a second click restarts the 15 seconds
                // instead of leaving two timers running.
                if (m_timeoutTask != null || m_timer != null) {
                    stopTimeTask();
                }
                m_timer = new Timer();
                m_timeoutTask = new TimeoutTask();
                // 15 * 1000 ms is 15 seconds; a Timer runs its task once on its own thread.
                m_timer.schedule(m_timeoutTask, 15 * 1000);
                break;
            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                stopTimeTask();
                break;
        }
    }

    /**
     * stop timer and timerTask
     */
    private void stopTimeTask() {
        // Fields are nulled after cancelling because a cancelled Timer cannot be scheduled again,
        // so changeState(1) always makes new ones.
        if (m_timeoutTask != null) {
            m_timeoutTask.cancel();
            m_timeoutTask = null;
        }
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }

    @Override
    public String getDevId() {
        return m_strDevId;
    }

    class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            // Only posts a message, since the timeout work touches views and must happen on the
            // handler's thread.
            m_handler.sendEmptyMessage(12287);
        }
    }
}
