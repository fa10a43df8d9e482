/*
 * Shows a device's alarm state and sends arm, stay, disarm, clear and privacy requests for the
 * hosting MaBaseVideoActivity. A button click picks a state code to send and a target state to
 * show. It then calls changeState(1) to start the waiting spinner and a 15 second timeout, and
 * sends an XML request through the NetManage singleton. Replies reach m_handler, which matches the
 * last command label, stops the spinner and timer, and on success copies the target into the
 * confirmed state or flips the privacy flag. The timer also serves as the pending-request flag
 * that setAlarmStateView checks, and a separate handler runs a four second countdown ring that
 * ends by sending an app alarm.
 */
package com.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaBaseVideoActivity;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DateUtil;
import com.util.DeviceUtil;
import com.util.DeviceUuidFactory;
import com.util.JurisdictionUtil;
import com.util.SharedPreferencesUtil;
import com.view.CircularSeekBar;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class MaArmFragment extends MaArmBaseFragment {
    private MaDataBase m_dataBase;

    private String m_strDevId;

    /**
     * m_s32AlarmState is the state last confirmed by a reply or set through setAlarmState;
     * m_s32AlarmStateTemp is the target adopted when a pending SetAlarmState succeeds.
     */
    private int m_s32AlarmState, m_s32AlarmStateTemp;

    private MaBaseVideoActivity m_videoActivity;
    private ImageView m_ivPrivacyFunction, m_ivWaiting, m_ivArm, m_ivDisarm, m_ivStay;
    private LinearLayout m_llPrivacyFunction;

    private TextView m_tvStatus;

    private AnimationDrawable m_animWaiting;

    /**
     * Non-null only while a request waits for its reply: changeState(1) creates it and
     * stopTimeTask clears it, and setAlarmStateView reads that as the pending flag.
     */
    private Timer m_timer;
    private TimeoutTask m_timeoutTask;

    /**
     * Chooses UTC or local time for the AlarmTime field of the app alarm.
     */
    private boolean m_bIsUtcDate;

    private CircularSeekBar m_circularSeekBar;

    /**
     * Message codes for m_seekBarHandler, plus a ring length of 4000 ms that is counted down in 50
     * ms steps.
     */
    private final int SEEK_BAR_START = 1, SEEK_BAR_MORE = 2, SEEK_BAR_STOP = 3,
            SEEK_BAR_FINISH = 4, SEEK_BAR_TOTAL_TIME = 4 * 1000, SEEK_BAR_DELAY_TIME = 50;
    /**
     * Remaining milliseconds on the ring, running from SEEK_BAR_TOTAL_TIME down to 0.
     */
    private int m_s32SeekBarCurrentTime;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a MaBaseVideoActivity host is kept, and onCreateView dereferences m_videoActivity,
        // so the fragment needs such a host.
        if (context instanceof MaBaseVideoActivity) {
            m_videoActivity = (MaBaseVideoActivity) context;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fish-eye devices get their own layout, and both layouts must contain every id looked up
        // below.
        View v = inflater.inflate((DeviceUtil.checkIsFishEye(m_videoActivity.getDevType())) ? R.layout
                .fragment_ma_fish_eye_arm : R.layout.fragment_ma_arm, container, false);

        m_tvStatus = (TextView) v.findViewById(R.id.tv_status);

        m_ivArm = (ImageView) v.findViewById(R.id.iv_arm);
        m_ivDisarm = (ImageView) v.findViewById(R.id.iv_disarm);
        m_ivStay = (ImageView) v.findViewById(R.id.iv_stay);

        m_ivWaiting = (ImageView) v.findViewById(R.id.iv_waiting);
        // The background must be set before getBackground is cast to AnimationDrawable, so
        // loading_anim has to be an animation drawable.
        m_ivWaiting.setBackgroundResource(R.drawable.loading_anim);
        m_animWaiting = (AnimationDrawable) m_ivWaiting.getBackground();

        m_llPrivacyFunction = (LinearLayout) v.findViewById(R.id.ll_privacy_function);
        m_ivPrivacyFunction = (ImageView) ViewUtil.setViewListener(v, R.id
                .iv_privacy_function, m_onClickListener);

        ViewUtil.setViewListener(v, R.id.ll_arm, m_onClickListenerArm);
        ViewUtil.setViewListener(v, R.id.ll_stay, m_onClickListenerArm);
        ViewUtil.setViewListener(v, R.id.ll_disarm, m_onClickListenerArm);
        LinearLayout llClear = (LinearLayout) ViewUtil.setViewListener(v, R.id.ll_clear, m_onClickListenerArm);

        m_circularSeekBar = (CircularSeekBar) v.findViewById(R.id.circularSeekBar);
        // The ring's maximum equals the countdown start, so a full ring means all four seconds
        // remain.
        m_circularSeekBar.setMaxProgress(SEEK_BAR_TOTAL_TIME);

        m_dataBase = new MaDataBase();
        SharedPreferencesUtil.getUserType();

        m_strDevId = m_videoActivity.getDevId();

        // Server versions above 1002 get UTC times: for example, 1003 gives UTC and 1002 gives
        // local time.
        m_bIsUtcDate = (SharedPreferencesUtil.getServerVersion() > 1002);

        // The privacy row is shown and its icon set only when permission code 74 passes; otherwise
        // it keeps the visibility from the layout.
        if (JurisdictionUtil.checkJurisdictionCode(74)) {
            m_llPrivacyFunction.setVisibility(View.VISIBLE);
            updatePrivacyFunction();
        }

        // Registers m_handler so replies and timeout messages reach it; onResume registers it
        // again.
        NetManage.getSingleton().registerHandler(m_handler);

        return v;
    }

    @Override
    public void updatePrivacyFunction() {
        // The icon follows the host activity's privacy flag, which reqSetPrivacy and the
        // SetPrivacy reply also read.
        m_ivPrivacyFunction.setImageResource(m_videoActivity.isDevPrivacy() ? R.drawable.switch_on : R
                .drawable.switch_off);
    }

    /**
     * Builds an AppAlarm request from the user's identity, the device id, the current time and a
     * fixed event code, then sends it; in this class only the ring's FINISH step calls it.
     */
    private void sendAppAlarm() {
        HashMap<String, String> hmData = new HashMap<String, String>();
        hmData.put("Token", XmlDevice.setStrValue("APP"));
        hmData.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        hmData.put("UserDbId", XmlDevice.setS32Value(SharedPreferencesUtil.getUserDbId()));
        hmData.put("UserType", XmlDevice.setS32Value(SharedPreferencesUtil.getUserType()));
        hmData.put("UserAlias", XmlDevice.setStrValue(SharedPreferencesUtil.getUserAlias()));

        hmData.put("DevId", XmlDevice.setStrValue(m_strDevId));
        hmData.put("AlarmTime", XmlDevice.setStrValue(m_bIsUtcDate ? DateUtil.local2UTC() : DateUtil
                .getCurrentTime()));
        hmData.put("AlarmEvent", XmlDevice.setStrValue("6666"));

        byte btXml[] = XmlDevice.setSimplePara("Pat", "AppAlarm", hmData);

        NetManage.getSingleton().reqTap(btXml, 517);
    }

    /**
     * START fills the ring to 4000 and schedules MORE. Each MORE subtracts 50 and reschedules, so
     * after 80 steps the value is 0 and the next MORE posts FINISH, about four seconds in all.
     * STOP hides the ring and drops the pending MORE, so FINISH never comes. FINISH hides the ring
     * and sends the app alarm.
     */
    private Handler m_seekBarHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SEEK_BAR_START:
                    m_circularSeekBar.setVisibility(View.VISIBLE);
                    m_s32SeekBarCurrentTime = SEEK_BAR_TOTAL_TIME;
                    m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);
                    m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
                    break;
                case SEEK_BAR_MORE:
                    if (m_s32SeekBarCurrentTime > 0) {
                        m_s32SeekBarCurrentTime -= SEEK_BAR_DELAY_TIME;
                        m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);
                        m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
                    } else {
                        m_seekBarHandler.sendEmptyMessage(SEEK_BAR_FINISH);
                    }
                    break;
                case SEEK_BAR_STOP:
                    m_circularSeekBar.setVisibility(View.INVISIBLE);
                    m_seekBarHandler.removeMessages(SEEK_BAR_MORE);
                    break;
                case SEEK_BAR_FINISH:
                    m_circularSeekBar.setVisibility(View.INVISIBLE);
                    sendAppAlarm();
                    break;
            }
            return false;
        }
    });

    @Override
    public void onResume() {
        // Registering again keeps replies flowing to m_handler after the fragment returns to the
        // foreground.
        NetManage.getSingleton().registerHandler(m_handler);

        // This redraws from the confirmed state. A pending SetAlarmState target is kept, so a
        // success that arrives after this still shows the requested state.
        setAlarmStateView(m_s32AlarmState);

        super.onResume();
    }

    View.OnClickListener m_onClickListenerArm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // -1 means no request is sent, as when stay is refused.
            int s32Option = -1;

            // s32Option is the state sent to the device, m_s32AlarmStateTemp the state shown on success
            switch (v.getId()) {
                case R.id.ll_arm:
                    s32Option = 0;
                    m_s32AlarmStateTemp = 3;
                    break;
                // Clear keeps the confirmed state as the target, so success redraws that state.
                case R.id.ll_clear:
                    s32Option = 3;
                    m_s32AlarmStateTemp = m_s32AlarmState;
                    break;
                case R.id.ll_stay:
                    // Stay is refused while the device is armed (state 3): a fail toast appears,
                    // and no request or timer is started.
                    if (m_s32AlarmState == 3) {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    } else {
                        s32Option = 1;
                        m_s32AlarmStateTemp = 2;
                    }
                    break;
                case R.id.ll_disarm:
                    s32Option = 2;
                    m_s32AlarmStateTemp = 1;
                    break;
            }

            // The spinner and 15 second timeout start before sending, so the timer already marks
            // the request as pending when the reply arrives.
            if (s32Option != -1) {
                changeState(1);

                HashMap<String, String> editMapLable = new HashMap<>();
                editMapLable.put("DevId", XmlDevice.setStrValue(m_strDevId));
                editMapLable.put("Area", XmlDevice.setS32Value(0));
                editMapLable.put("State", XmlDevice.setS32Value(s32Option));

                byte btXml[] = XmlDevice.setSimplePara("Pat", "SetAlarmState", editMapLable);

                NetManage.getSingleton().reqTap(btXml, 3850);
            }
        }
    };

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_privacy_function:
                    reqSetPrivacy();
                    break;
            }
        }
    };

    /**
     * Asks for the privacy flag to flip: sends 0 while the host reports privacy on and 1 while
     * off, with the device UUID as token. The host flag changes only when the reply reports
     * success.
     */
    private void reqSetPrivacy() {
        changeState(1);

        HashMap<String, String> editMapLable = new HashMap<>();
        editMapLable.put("Token", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
        editMapLable.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));

        editMapLable.put("DevId", XmlDevice.setStrValue(m_strDevId));
        editMapLable.put("Privacy", XmlDevice.setS32Value(m_videoActivity.isDevPrivacy() ? 0 : 1));

        byte btXml[] = XmlDevice.setSimplePara("Pat", "SetPrivacy", editMapLable);

        NetManage.getSingleton().reqTap(btXml, 32);
    }

    /**
     * Sets both the confirmed and the target state, dropping any pending target; it does not
     * redraw the view.
     */
    @Override
    public void setAlarmState(int s32AlarmState) {
        m_s32AlarmState = s32AlarmState;
        m_s32AlarmStateTemp = s32AlarmState;
    }

    @Override
    public void setAlarmStateView(int s32AlarmState) {
        // The target is reset only while no request is pending, even before the view exists.
        if (m_timer == null) {
            m_s32AlarmStateTemp = s32AlarmState;
        }

        // Before onCreateView the views are null, so only the target update above takes effect.
        if (m_tvStatus != null) {

            // 1 is disarmed, 2 stay, 3 armed and 9 offline, and anything else shows unknown. The
            // matching button gets its enlarged icon, while offline and unknown enlarge none.
            switch (s32AlarmState) {
                case 1:
                    m_tvStatus.setText(R.string.all_system_disarm);
                    m_ivArm.setImageResource(R.drawable.index_safety_defense);
                    m_ivDisarm.setImageResource(R.drawable.index_safety_cancel_big);
                    m_ivStay.setImageResource(R.drawable.index_safety_stay);
                    break;
                case 2:
                    m_tvStatus.setText(R.string.all_system_stay);
                    m_ivArm.setImageResource(R.drawable.index_safety_defense);
                    m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                    m_ivStay.setImageResource(R.drawable.index_safety_stay_big);
                    break;
                case 3:
                    m_tvStatus.setText(R.string.all_system_arm);
                    m_ivArm.setImageResource(R.drawable.index_safety_defense_big);
                    m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                    m_ivStay.setImageResource(R.drawable.index_safety_stay);
                    break;
                case 9:
                    m_tvStatus.setText(R.string.all_dev_offline);
                    m_ivArm.setImageResource(R.drawable.index_safety_defense);
                    m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                    m_ivStay.setImageResource(R.drawable.index_safety_stay);
                    break;
                default:
                    m_tvStatus.setText(R.string.all_state_unknow);
                    m_ivArm.setImageResource(R.drawable.index_safety_defense);
                    m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                    m_ivStay.setImageResource(R.drawable.index_safety_stay);
                    break;
            }
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // response data from the network layer
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document doData = stDocument.getDocument();
                    String astrCmds[] = stDocument.getArrayLabels();

                    // Only the last label tells SetAlarmState and SetPrivacy replies apart;
                    // replies to other commands leave the spinner and timer untouched.
                    String strLastCmd = astrCmds[astrCmds.length - 1];

                    if ("SetAlarmState".equals(strLastCmd)) {
                        // Stopping the timer first means m_timer is null by the time
                        // setAlarmStateView runs below, so that call also resets the target.
                        changeState(2);
                        if (XmlDevice.parseReqIsSuccess(doData, astrCmds)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            // Example: tapping arm while disarmed sets the target to 3, and on
                            // success the confirmed state becomes 3 and the armed view is drawn.
                            // On failure the confirmed state keeps its value.
                            m_s32AlarmState = m_s32AlarmStateTemp;
                            setAlarmStateView(m_s32AlarmState);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("SetPrivacy".equals(strLastCmd)) {
                        changeState(2);
                        if (XmlDevice.parseReqIsSuccess(doData, astrCmds)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);

                            // The host flag is flipped locally after success rather than read back
                            // from the device.
                            boolean bIsPrivacy = m_videoActivity.isDevPrivacy();
                            m_videoActivity.setDevPrivacy(!bIsPrivacy);

                            updatePrivacyFunction();
                            // The stored value is "0" when privacy is now on and "1" when it is
                            // off.
                            m_dataBase.updateDevPrivacy(m_strDevId, m_videoActivity.isDevPrivacy() ? "0" : "1");
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }

                    break;
                // sent by TimeoutTask when no response arrived in time
                case 12287:
                    // The timeout stops the spinner and clears the timer; a reply that arrives
                    // later is still handled by the 4660 branch.
                    changeState(2);
                    ToastUtil.showTips(R.string.all_network_timeout);
                    break;
            }
            return false;
        }
    });

    /**
     * 1 starts waiting: it shows the spinner and replaces any running timer with a new 15 second
     * TimeoutTask, so only the latest request can time out. 2 ends waiting: it hides the spinner
     * and cancels the timer. Other values do nothing.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 1:
                m_ivWaiting.setVisibility(View.VISIBLE);
                m_animWaiting.start();

                if (m_timeoutTask != null || m_timer != null) {
                    stopTimeTask();
                }

                m_timer = new Timer();
                m_timeoutTask = new TimeoutTask();
                m_timer.schedule(m_timeoutTask, 15000L);
                break;
            case 2:
                m_animWaiting.stop();
                m_ivWaiting.setVisibility(View.INVISIBLE);
                stopTimeTask();
                break;
        }
    }

    /**
     * Cancels the task and its Timer thread and nulls both references; it does nothing when both
     * are already null.
     */
    private void stopTimeTask() {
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
    public void onDestroyView() {
        // Stops the spinner and cancels the timer so no timeout message follows once the view is
        // gone.
        changeState(2);
        super.onDestroyView();
    }

    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves the UI work to
     * m_handler.
     */
    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            m_handler.sendEmptyMessage(12287);
        }
    }
}
