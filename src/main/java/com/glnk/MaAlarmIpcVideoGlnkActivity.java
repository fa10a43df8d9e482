/*
 * Shows the live video of the camera that a pushed alarm names, reusing the base live-video screen
 * and swapping in the alarm as the source of the device fields. The base onCreate calls the
 * overridden initDevice, which fills those fields from the alarm through setAlarmDevice. Alarms
 * for the same camera and channel are appended to one list, which the history button shows through
 * MaAlarmVideoInfoFragment. An alarm for any other camera raises a dialog, and accepting it tears
 * down the player, resets the list and rebuilds controls and player for the new camera.
 */
package com.glnk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.database.MaDataBase;
import com.jalrino.R;
import com.fragment.MaAlarmVideoInfoFragment;
import com.tech.struct.StructAlarmInfo;
import com.tech.util.ViewUtil;
import com.util.JurisdictionUtil;
import com.util.PushUtil;

import java.util.ArrayList;

/**
 * 华为(Glnk) IPC 警情视频
 * Alarm screen of a Glnk camera: the live video of the camera the alarm names (or of the alarm
 * device itself), played as in MaIpcVideoGlnkActivity, with the alarm list behind the history
 * button. Further alarms arrive through onNewIntent.
 */
public class MaAlarmIpcVideoGlnkActivity extends MaIpcVideoGlnkActivity {

    /**
     * Built by a field initializer, so it already exists when the base onCreate calls initDevice.
     */
    private ArrayList<StructAlarmInfo> m_listAlarmInfo = new ArrayList<>();
    private MaAlarmVideoInfoFragment m_alarmVideoInfoFragment;
    private Dialog m_dialogNewAlarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so the fragment exists as soon as the base setup and any
        // later history tap or new alarm reach it.
        m_alarmVideoInfoFragment = new MaAlarmVideoInfoFragment();
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so it replaces the device alias that the base set as the
        // title.
        setTitle(R.string.dialog_device_alarm_please_note);
    }

    /**
     * Takes the camera from the alarm that started the screen.
     */
    @Override
    protected void initDevice(Intent intent) {
        StructAlarmInfo stAlarmInfo = PushUtil.getAlarmInfo(intent);
        m_listAlarmInfo.add(stAlarmInfo);
        setAlarmDevice(stAlarmInfo);
    }

    /**
     * Fills the base class's device fields from the alarm's linked camera. The channel is clamped
     * at zero, so a relate channel of -1 becomes 0. The alias falls back to the id. Privacy counts
     * only when the jurisdiction check passes and the database marks the device private. The type
     * read here drives the button bits in initCtrlView.
     */
    private void setAlarmDevice(StructAlarmInfo stAlarmInfo) {
        MaDataBase dataBase = new MaDataBase();
        m_strDevId = stAlarmInfo.getRelateIpcId();
        m_s32DevCh = Math.max(stAlarmInfo.getRelateCh(), 0);
        m_strDevAlias = dataBase.getDevAlias(m_strDevId);
        if (TextUtils.isEmpty(m_strDevAlias)) {
            m_strDevAlias = m_strDevId;
        }
        m_strDevPwd = dataBase.getDevP2pPsw(m_strDevId);
        m_s64DevType = dataBase.getDevType(m_strDevId);
        m_bIsPrivacy = JurisdictionUtil.checkJurisdictionCode(74) && dataBase.isDevPrivacy(m_strDevId);
        m_bIsShareDev = dataBase.isExistShareDevId(m_strDevId);
    }

    /**
     * The history button shows the alarms of this screen.
     */
    @Override
    protected boolean isHaveHistory() {
        return true;
    }

    @Override
    protected void onHistory() {
        showCtrlFragment(m_alarmVideoInfoFragment);
    }

    @Override
    public ArrayList<StructAlarmInfo> getAlarmInfos() {
        return m_listAlarmInfo;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        StructAlarmInfo stAlarmInfo = PushUtil.getAlarmInfo(intent);
        // An alarm of the camera shown only joins the list; another one asks before switching.
        if (m_strDevId.equals(stAlarmInfo.getRelateIpcId()) && m_s32DevCh == Math.max(stAlarmInfo.getRelateCh(), 0)) {
            m_listAlarmInfo.add(stAlarmInfo);
            m_alarmVideoInfoFragment.setAlarmInfos(m_listAlarmInfo);
        } else {
            showHaveNewAlarmDialog(stAlarmInfo);
        }
    }

    /**
     * 提示有新报警信息
     */
    private void showHaveNewAlarmDialog(final StructAlarmInfo alarmInfo) {
        // Only one such dialog is shown at a time; the field always refers to the newest one,
        // which both button handlers cancel.
        if (m_dialogNewAlarm != null && m_dialogNewAlarm.isShowing()) {
            m_dialogNewAlarm.cancel();
        }

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_device_alarm, null);
        Button btnPositive = (Button) view.findViewById(R.id.btn_positive);
        Button btnNegative = (Button) view.findViewById(R.id.btn_negative);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvMessageName = (TextView) view.findViewById(R.id.tv_message_name);
        TextView tvMessageCode = (TextView) view.findViewById(R.id.tv_message_code);

        tvTitle.setText(R.string.video_alarm_new_info);
        tvMessageName.setText(alarmInfo.getAlarmDevAlias());
        tvMessageCode.setText(alarmInfo.getAlarmSubDevAlias() + "  " + alarmInfo.getAlarmCodeName());
        btnPositive.setText(R.string.video_alarm_at_once_view);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old player is stopped while the old device fields still hold. Only then is
                // the list reset to this one alarm, the fields switched, the buttons re-applied
                // for the new device type, and a player opened on the new camera with its own
                // password and privacy state.
                destroyPlayer();
                m_listAlarmInfo.clear();
                m_listAlarmInfo.add(alarmInfo);
                m_alarmVideoInfoFragment.setAlarmInfos(m_listAlarmInfo);
                setAlarmDevice(alarmInfo);
                initCtrlView();
                createPlayer();
                m_dialogNewAlarm.cancel();
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dialogNewAlarm.cancel();
            }
        });

        m_dialogNewAlarm = new Dialog(this, R.style.newAlarmDialogStyle);
        m_dialogNewAlarm.setContentView(view);
        m_dialogNewAlarm.show();
        // The size is applied to the dialog's window after show(): a fixed width of 250 dp
        // converted to pixels, with height wrapping the content.
        WindowManager.LayoutParams layoutParams = m_dialogNewAlarm.getWindow().getAttributes();
        layoutParams.width = ViewUtil.dp2px(250);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        m_dialogNewAlarm.getWindow().setAttributes(layoutParams);
    }
}
