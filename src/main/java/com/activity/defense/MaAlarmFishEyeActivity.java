/*
 * Plays live fisheye video from the camera linked to an alarm push, next to a control area. A
 * radio group in the control area swaps between fragments for alarm info, talkback, local
 * recordings and screen mode. The device id and channel come from the launching intent. Later
 * alarm intents for the same device and channel are added to the shared alarm list, while an alarm
 * for any other device raises a dialog that can switch both streams to it. The video view and
 * TalkBack are always built together by createVideoAndTalk and freed together by
 * destroyVideoAndTalk, with m_bIsCreateVideo recording which state is current. Rotation hides or
 * shows the title bar and control strip, and the back key leaves landscape before it finishes the
 * activity.
 */
package com.activity.defense;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.MaApplication;
import com.database.MaDataBase;
import com.fragment.MaAlarmVideoInfoFragment;
import com.fragment.MaLocalVideoFragment;
import com.fragment.MaScreenModeFragment;
import com.fragment.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.jalrino.R;
import com.tech.struct.StructAlarmInfo;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.FileUtil;
import com.util.JurisdictionUtil;
import com.util.OrientationUnlockListener;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.PermissionUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.view.FishViewEx;
import com.view.FishViewVf;
import com.view.SquareLinearLayout;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;

import java.util.ArrayList;

/**
 * Implements PermissionInterface so PermissionHelper can read the request code and permission list
 * from this activity and report success or failure back to it.
 */
public class MaAlarmFishEyeActivity extends MaBaseVideoActivity implements PermissionInterface {
    // View
    private LinearLayout m_llCtrl;
    private LinearLayout m_titleBar;
    /**
     * Overlay for talkback; whenever it is hidden, through the close icon or by leaving the
     * talkback tab, talkback is stopped with it.
     */
    private FrameLayout m_flTalkback;
    private RadioGroup m_rgFragmentCtrl;
    private SquareLinearLayout m_layoutVideo;

    // util
    private MaDataBase m_dataBase;
    /**
     * Shown while the talkback button is held down and dismissed on release.
     */
    private TalkBackDialog m_dialogWait;
    private PermissionHelper mPermissionHelper;
    /**
     * Enabled in onCreate and disabled in onDestroy; it runs alongside the orientation locks set
     * by enterFullScreen and exitFullScreen.
     */
    private OrientationUnlockListener m_orientationListener;

    // Activity info
    private boolean m_bIsPrivacy;
    /**
     * When true, the stream is opened with connection type 5 and live play is not started; it is
     * recomputed on each resume and on each device switch.
     */
    private boolean m_bIsLandScape;
    /**
     * True between createVideoAndTalk and destroyVideoAndTalk; resume, stop, the screen broadcasts
     * and the delayed handler message check it before they build or free.
     */
    private boolean m_bIsCreateVideo;
    /**
     * Set in onStop and cleared in onResume, so a screen-on broadcast does not rebuild streams
     * while the activity is not visible.
     */
    private boolean m_bIsStopped;

    // Alarm info
    private Dialog m_dialogNewAlarm;
    /**
     * Alarms for the current device and channel, oldest first; a device switch clears it back to a
     * single entry, and getAlarmInfos hands out this same list.
     */
    private ArrayList<StructAlarmInfo> m_listAlarmInfo;

    // talk
    private TalkBack m_talkBack;

    // ReceiveBroadCast
    private ReceiveBroadCast m_receiveBroadCast;

    // Video fragment
    private VideoBaseView m_videoView;
    private MaLocalVideoFragment m_localVideoFragment;
    private MaScreenModeFragment m_screenModeFragment;

    // Ctrl fragment
    private MaTalkbackFragment m_talkbackFragment;
    private MaAlarmVideoInfoFragment m_alarmVideoInfoFragment;

    /**
     * Current device, first taken from the launching alarm and then replaced when a new-alarm
     * dialog is accepted.
     */
    private String m_strDevId;
    /**
     * Compared against incoming alarms, although the stream itself always opens channel 0 in
     * createVideoView.
     */
    private int m_s32DevCh;
    /**
     * Reset to false by createTalkBack on every rebuild, and flipped by ctrlAudio.
     */
    public boolean m_bIsOpenAudio;

    /**
     * Rebuilds video and talkback when a message arrives and they are not already created.
     * showHaveNewAlarmDialog posts one 1000 ms after tearing down the previous device's streams.
     */
    private Handler m_handlerVideo = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The check matters because a screen-on broadcast may already have rebuilt the streams
            // during the 1000 ms delay.
            if (!m_bIsCreateVideo) {
                createVideoAndTalk();
            }
            return false;
        }
    });

    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Picks the tab by its child position rather than its id, so the second radio button
            // gives index 1 whatever its id is.
            int s32Index = group.indexOfChild(group.findViewById(checkedId));
            // Leaving the talkback tab while its overlay shows hides the overlay and stops the
            // audio.
            if (s32Index != 1 && m_flTalkback.isShown()) {
                m_flTalkback.setVisibility(View.GONE);
                m_talkBack.stop();
            }

            if (s32Index == 0) {
                if (m_alarmVideoInfoFragment == null) {
                    m_alarmVideoInfoFragment = new MaAlarmVideoInfoFragment();
                }

                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_alarmVideoInfoFragment).commitAllowingStateLoss();
            } else if (s32Index == 1) {
                // Without audio permission, all page permissions are requested and the control
                // area keeps its previous fragment until they are granted.
                if (!PermissionUtil.isHasAudioPermission()) {
                    mPermissionHelper.requestPermissions();
                } else {
                    if (m_talkbackFragment == null) {
                        m_talkbackFragment = new MaTalkbackFragment();
                    }

                    // createTalkBack makes a new TalkBack on every rebuild, so the fragment is
                    // handed the current one each time the tab opens.
                    m_talkbackFragment.setTalkBack(m_talkBack);
                    m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);

                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commitAllowingStateLoss();
                }
            } else if (s32Index == 2) {
                // Without storage permission, the full permission set is requested and the control
                // area keeps its earlier fragment.
                if (!PermissionUtil.isHasStoragePermission(MaAlarmFishEyeActivity.this)) {
                    mPermissionHelper.requestPermissions();
                } else {
                    if (m_localVideoFragment == null) {
                        m_localVideoFragment = new MaLocalVideoFragment();
                    }

                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_localVideoFragment).commit();
                }
            } else if (s32Index == 3) {
                if (m_screenModeFragment == null) {
                    m_screenModeFragment = new MaScreenModeFragment();
                }

                // Points the fragment at the current video view; createVideoView repeats this
                // after each rebuild because the view instance changes.
                m_screenModeFragment.setFishView(m_videoView);

                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_screenModeFragment).commit();
            }
        }
    };

    /**
     * Used by the close icon and by the talkback layout; only the close icon's id does anything,
     * hiding the overlay and stopping talkback.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_close:
                    m_flTalkback.setVisibility(View.GONE);
                    m_talkBack.stop();
                    break;

                default:
                    break;
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while video is shown; onConfigurationChanged sets the flag again
        // after every rotation.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Starts with free sensor rotation; the full-screen methods later lock it to one side.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        m_orientationListener = new OrientationUnlockListener(this);
        m_orientationListener.enable();
        setContentView(R.layout.activity_ma_alarm_fish_eye);
        setBackButton();
        setTitle(R.string.dialog_device_alarm_please_note);
        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);
        m_llCtrl = (LinearLayout) findViewById(R.id.ll_ctrl);
        m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
        m_layoutVideo = (SquareLinearLayout) findViewById(R.id.layout_video);

        // The list starts with the alarm from the launching intent, and the device id and channel
        // are read from that alarm.
        m_listAlarmInfo = new ArrayList<>();
        StructAlarmInfo stAlarmInfo = PushUtil.getAlarmInfo(getIntent());
        m_listAlarmInfo.add(stAlarmInfo);
        m_strDevId = stAlarmInfo.getRelateIpcId();
        m_s32DevCh = stAlarmInfo.getRelateCh();

        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);

        m_dialogWait = new TalkBackDialog(this);
        // Both fragments are built at once because onNewIntent and the new-alarm dialog call
        // setAlarmInfos on m_alarmVideoInfoFragment without a null check.
        m_talkbackFragment = new MaTalkbackFragment();
        m_alarmVideoInfoFragment = new MaAlarmVideoInfoFragment();

        LinearLayout layoutTalkback = (LinearLayout) findViewById(R.id.layout_talkback);
        layoutTalkback.setOnClickListener(m_onClickListener);
        // Press to talk: ACTION_DOWN sets silent to true and shows the wait dialog, and ACTION_UP
        // reverses both. Returning false lets the view still process the touch as a click.
        layoutTalkback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_talkBack.setSilent(true);
                        m_dialogWait.show();
                        break;

                    case MotionEvent.ACTION_UP:
                        m_talkBack.setSilent(false);
                        m_dialogWait.dismiss();
                        break;

                    default:
                        break;
                }

                return false;
            }
        });

        m_rgFragmentCtrl = (RadioGroup) findViewById(R.id.rg_fragmentCtrl);
        // The listener is attached before the first button is checked, so checking it runs the
        // listener and loads the alarm-info fragment.
        m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
        ((RadioButton)m_rgFragmentCtrl.getChildAt(0)).setChecked(true);

        // Created here because onResume reads the privacy flag and createVideoView reads P2P
        // credentials from it.
        m_dataBase = new MaDataBase();
        registerReceiver();

        // Created after the first tab is selected, which needs no permission.
        mPermissionHelper = new PermissionHelper(this, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 获取告警信息
        StructAlarmInfo stAlarmInfo = PushUtil.getAlarmInfo(intent);

        // Same device means both the id and the channel match. For example, with device "A" on
        // channel 1 shown, an alarm for "A" on channel 2 still opens the dialog.
        String strRelateIpcId = stAlarmInfo.getRelateIpcId();
        int s32DevCh = stAlarmInfo.getRelateCh();

        //是否是同一设备的告警
        if (m_strDevId.equals(strRelateIpcId) && m_s32DevCh == s32DevCh) {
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
        // 如果已经存在二次告警弹出窗口,则关闭此弹出窗口
        if (m_dialogNewAlarm != null && m_dialogNewAlarm.isShowing()) {
            // Only the newest alarm from another device is offered, so any dialog still open is
            // closed first.
            m_dialogNewAlarm.cancel();
        }

        String strAlarmDevAlias = alarmInfo.getAlarmDevAlias();
        String strAlarmSubDevAlias = alarmInfo.getAlarmSubDevAlias();
        String strAlarmCodeName = alarmInfo.getAlarmCodeName();

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_device_alarm, null);
        Button btnPositive = (Button) view.findViewById(R.id.btn_positive);
        Button btnNegative = (Button) view.findViewById(R.id.btn_negative);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvMessageName = (TextView) view.findViewById(R.id.tv_message_name);
        TextView tvMessageCode = (TextView) view.findViewById(R.id.tv_message_code);

        tvTitle.setText(R.string.video_alarm_new_info);
        tvMessageName.setText(strAlarmDevAlias);
        // The sub-device alias and the alarm code name are joined by two spaces on one line.
        tvMessageCode.setText(strAlarmSubDevAlias + "  " + strAlarmCodeName);
        btnPositive.setText(R.string.video_alarm_at_once_view);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出当前
                destroyVideoAndTalk();

                // Accepting resets the list to this single alarm and moves the device id, channel
                // and privacy state to the new device before the streams are rebuilt.
                m_listAlarmInfo.clear();
                m_listAlarmInfo.add(alarmInfo);
                m_alarmVideoInfoFragment.setAlarmInfos(m_listAlarmInfo);

                m_strDevId = alarmInfo.getRelateIpcId();
                m_s32DevCh = alarmInfo.getRelateCh();
                // Privacy needs both permission code 74 and the device's database flag, the same
                // test used in onResume.
                m_bIsPrivacy = JurisdictionUtil.checkJurisdictionCode(74) && m_dataBase.isDevPrivacy(m_strDevId);

                // 退出当前后再进入
                m_handlerVideo.sendEmptyMessageDelayed(0, 1000);

                // Rebuilding is left to the handler message posted above, so the dialog closes at
                // once while the streams come back about a second later.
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
        // The window attributes are changed after show(), fixing the dialog at 250 dp wide
        // (converted to pixels), sized to its content height and centred.
        WindowManager.LayoutParams layoutParams = m_dialogNewAlarm.getWindow().getAttributes();
        layoutParams.width = ViewUtil.dp2px(250);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        m_dialogNewAlarm.getWindow().setAttributes(layoutParams);
    }

    @Override
    public ArrayList<StructAlarmInfo> getAlarmInfos() {
        // Returns the live list rather than a copy, so callers see later additions from
        // onNewIntent.
        return m_listAlarmInfo;
    }

    /**
     * Screen-on and screen-off actions are delivered only to receivers registered at runtime,
     * which is why this is done in code; onDestroy unregisters it.
     */
    private void registerReceiver() {
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(m_receiveBroadCast, filter);
    }

    @Override
    protected void onResume() {
        // Cleared first so the screen broadcasts may rebuild streams again.
        m_bIsStopped = false;
        // Privacy is read again on every resume, so a change made while the activity was hidden
        // decides the connection type used below.
        m_bIsPrivacy = JurisdictionUtil.checkJurisdictionCode(74) && m_dataBase.isDevPrivacy(m_strDevId);
        if (!m_bIsCreateVideo) {
            createVideoAndTalk();
        }

        super.onResume();
    }

    @Override
    protected void onStop() {
        // Drops any pending rebuild from the new-alarm dialog so it cannot fire after the activity
        // stops.
        m_handlerVideo.removeCallbacksAndMessages(null);
        m_bIsStopped = true;
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (m_receiveBroadCast != null) {
            unregisterReceiver(m_receiveBroadCast);
        }

        m_orientationListener.disable();
        super.onDestroy();
    }

    private void createVideoAndTalk() {
        createVideoView();
        createTalkBack();
        m_bIsCreateVideo = true;
    }

    private void destroyVideoAndTalk() {
        // A running recording is stopped before the view is destroyed, and the local video
        // fragment is told so its state matches; this only happens once that fragment has been
        // created.
        if (m_localVideoFragment != null && m_videoView.isRecord()) {
            m_videoView.stopRecordVideo();
            m_localVideoFragment.stopRecord();
        }

        removeVideoView();
        destroyTalkBack();
        m_bIsCreateVideo = false;
    }

    @Override
    public void exitFullScreen() {
        // Locks to portrait; onConfigurationChanged then shows the bars and controls again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public void enterFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    private void showBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only the fullscreen bit and leaves the other window flags as they are.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
    }

    private void hideBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN ;
        getWindow().setAttributes(attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // m_bIsLandScape, set here, decides whether the back key leaves full screen or finishes.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = true;
            m_llCtrl.setVisibility(View.GONE);
            m_titleBar.setVisibility(View.GONE);
            hideBar();
        } else {
            m_bIsLandScape = false;
            m_llCtrl.setVisibility(View.VISIBLE);
            m_titleBar.setVisibility(View.VISIBLE);
            showBar();
        }

        // enterFullScreen and exitFullScreen lock the orientation to landscape or portrait. The
        // lock holds until the device is turned to match; m_orientationListener then hands
        // rotation back to the sensor.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Restores keep-screen-on after each rotation.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onConfigurationChanged(configuration);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press of a key repeat is used. In landscape it returns to portrait;
        // otherwise it finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (m_bIsLandScape) {
                exitFullScreen();
            } else {
                finish();
            }
        }
        return false;
    }

    private void createVideoView() {
        // Connection mode 45 selects FishViewVf; any other mode selects FishViewEx.
        if(SharedPreferencesUtil.getConnectionMode(m_strDevId) == 45){
            m_videoView = new FishViewVf(this);
        }
        else{
            m_videoView = new FishViewEx(this);
        }

        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        stNetInfo.setName(MaApplication.getAccount());

        String strP2pId = m_dataBase.getDevP2pId(m_strDevId);
        String strP2pPsw = m_dataBase.getDevP2pPsw(m_strDevId);
        // The P2P path is used only when P2P is enabled and the database has an id for this
        // device; the device is then registered with NetManageAll and its id is set as the DID.
        if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId)) {
            NetManageAll.getSingleton().addDevice(strP2pId, strP2pPsw);
            stNetInfo.setDid(strP2pId);
        }

        // Privacy overrides the stored connection mode with type 5.
        stNetInfo.setType(m_bIsPrivacy ? 5 : SharedPreferencesUtil.getConnectionMode(m_strDevId));
        stNetInfo.setId(m_strDevId);
        stNetInfo.setCh(0);
        m_videoView.setNetInfo(stNetInfo);
        m_videoView.setNetManage(NetManage.getSingleton().getManage());
        if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId)) {
            m_videoView.setNetManageAll(NetManageAll.getSingleton().getManageAll());
        }
        m_videoView.setShowBorder(false);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        m_layoutVideo.addView(m_videoView, layoutParams);

        // In privacy mode the view is added but only a tip is shown, with no real-time play.
        if (m_bIsPrivacy) {
            ToastUtil.showTips(R.string.setting_privacy_function_on);
        } else {
            m_videoView.startRealPlayMain();
        }

        // The screen-mode fragment is re-pointed because it may still hold the view that was just
        // destroyed.
        if (m_screenModeFragment != null) {
            m_screenModeFragment.setFishView(m_videoView);
        }
    }

    /**
     * Stops playback if it is running, releases the view, removes it from the layout and drops the
     * reference; with no view it does nothing.
     */
    private void removeVideoView() {
        if (m_videoView != null) {
            if (m_videoView.isPlay()) {
                m_videoView.stopPlayReal();
            }

            m_videoView.destroy();
            m_layoutVideo.removeView(m_videoView);
            m_videoView = null;
        }
    }

    private void createTalkBack() {
        // The new video view's audio has not been opened, so the flag is reset to match.
        m_bIsOpenAudio = false;

        m_talkBack = new TalkBack(this);
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        stNetInfo.setName(MaApplication.getAccount());
        stNetInfo.setId(m_strDevId);
        m_talkBack.setNetInfo(stNetInfo);

        if (m_talkbackFragment != null) {
            m_talkbackFragment.setTalkBack(m_talkBack);
        }

        // If the talkback overlay was left open across a rebuild, the new TalkBack starts playing
        // at once.
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            m_talkBack.play();
        }
    }

    /**
     * Expects m_talkBack to have been set by createTalkBack; afterwards the field is null until
     * the next rebuild.
     */
    private void destroyTalkBack() {
        m_talkBack.stop();
        m_talkBack.destroy();
        m_talkBack = null;

        if (m_talkbackFragment != null) {
            m_talkbackFragment.destroyTalkBack();
        }
    }

    @Override
    public boolean isOpenAudio() {
        return m_bIsOpenAudio;
    }

    @Override
    public void ctrlAudio(boolean bIsOpenAudio) {
        if (!bIsOpenAudio) {
            m_videoView.openAudio();
            m_bIsOpenAudio = true;
        } else {
            m_videoView.closeAudio();
            m_bIsOpenAudio = false;
        }
    }

    @Override
    public void videoShotScreen() {
        // A screenshot is taken only while the video is playing.
        if (m_videoView.isPlay()) {
            m_videoView.shotScreen();
            FileUtil.getImage();
        }
    }

    @Override
    public void videoRecord() {
        // Toggles recording while the video plays and keeps m_localVideoFragment in step with it;
        // that fragment is created when the local-video tab is first opened.
        if (m_videoView.isPlay()) {
            if (m_videoView.isRecord()) {
                m_videoView.stopRecordVideo();
                m_localVideoFragment.stopRecord();
            } else {
                m_videoView.startRecordVideo();
                m_localVideoFragment.startRecord();
            }
        }
    }

    @Override
    public void setDevPrivacy(boolean isPrivacy) {
        m_bIsPrivacy = isPrivacy;
    }

    @Override
    public boolean isDevPrivacy() {
        return m_bIsPrivacy;
    }

    @Override
    public long getDevType() {
        return 0;
    }

    @Override
    public String getDevName() {
        return null;
    }

    @Override
    public String getDevId() {
        return m_strDevId;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If PermissionHelper does not handle the result, it is passed on to the superclass.
        if (!mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Request code passed to PermissionHelper; PermissionHelper matches results against it.
     */
    @Override
    public int getPermissionsRequestCode() {
        //设置权限请求requestCode，只有不跟onRequestPermissionsResult方法中的其他请求码冲突即可。
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        //设置该界面所需的全部权限
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
        };
    }

    @Override
    public void requestPermissionsSuccess() {
        // After permissions are granted, the tab listener runs again only when the talkback tab
        // (index 1) is checked, so its fragment now loads. A checked local-video tab is not
        // reloaded here.
        int s32Checked = m_rgFragmentCtrl.getCheckedRadioButtonId();
        if (m_rgFragmentCtrl.indexOfChild(m_rgFragmentCtrl.findViewById(s32Checked)) == 1) {
            m_checkedChangeListener.onCheckedChanged(m_rgFragmentCtrl, s32Checked);
        }
    }

    /**
     * Nothing is done on denial, and the control area keeps its earlier fragment.
     */
    @Override
    public void requestPermissionsFail() {

    }

    /**
     * 接收屏幕唤醒、屏幕休眠广播的广播接收者
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        /**
         * Screen on rebuilds the streams only if they are absent and the activity is not stopped;
         * screen off frees them whenever they exist.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(strAction)) {    // 接收屏幕唤醒广播
                if (!m_bIsCreateVideo && !m_bIsStopped) {
                    createVideoAndTalk();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(strAction)) {    // 接收屏幕休眠广播
                if (m_bIsCreateVideo) {
                    destroyVideoAndTalk();
                }
            }
        }
    }
}
