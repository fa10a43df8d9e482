/*
 * Plays the live video of an alarm's related camera channel, with the alarm list, talkback and
 * local snapshot/record tabs under it. createVideoAndTalk builds the video and talkback together
 * and destroyVideoAndTalk tears them down together. m_bIsCreateVideo guards both, so onResume,
 * onStop, the screen on/off receiver and the new-alarm dialog can each call them without doubling.
 * m_strDevId and m_s32DevCh, taken from the alarm, decide which device and channel both connect
 * to. Switching to another alarm clears the list, changes both fields and rebuilds after a 1000 ms
 * delay; the fragments call back through the overridden audio, snapshot, record and privacy
 * methods.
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
import com.view.SquareLinearLayout;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;
import com.view.VideoView;
import com.view.VideoViewEx;

import java.util.ArrayList;

/**
 * 设备警情的视频界面
 * Alarm screen of the DVR/NVR/IPC devices that are neither fisheye, Glnk nor EnZhi: the live video
 * of the alarm's channel (the related camera's, if the alarm names one) with the alarm list,
 * talkback and local snapshot/record below it. Further alarms arrive through onNewIntent.
 */
public class MaAlarmVideoActivity extends MaBaseVideoActivity implements PermissionInterface {
    // View
    private LinearLayout m_llCtrl;
    private LinearLayout m_titleBar;
    private FrameLayout m_flTalkback;
    private SquareLinearLayout m_layoutVideo;

    // util
    private MaDataBase m_dataBase;
    /**
     * Shown while the talk area is held down and dismissed when it is released.
     */
    private TalkBackDialog m_dialogWait;
    private PermissionHelper m_permissionHelper;
    /**
     * Enabled in onCreate and disabled in onDestroy.
     */
    private OrientationUnlockListener m_orientationListener;

    // Activity info
    private boolean m_bIsPrivacy;
    /**
     * Follows the last configuration change; in landscape, Back leaves full screen instead of
     * finishing.
     */
    private boolean m_bIsLandScape;
    /**
     * True between createVideoAndTalk and destroyVideoAndTalk; each create and destroy path checks
     * it first, so neither runs twice in a row.
     */
    private boolean m_bIsCreateVideo;
    /**
     * Set in onStop and cleared in onResume, so a screen-on broadcast does not rebuild the video
     * of a screen that is no longer visible.
     */
    private boolean m_bIsStopped;
    /**
     * Whether device sound was opened through ctrlAudio; each createTalkBack resets it to false.
     */
    private boolean m_bIsOpenAudio;

    // Alarm info
    private Dialog m_dialogNewAlarm;
    /**
     * Alarms of the video shown, passed to the alarm list fragment; the first comes from the
     * launching intent.
     */
    private ArrayList<StructAlarmInfo> m_listAlarmInfo;

    private TalkBack m_talkBack;
    private ReceiveBroadCast m_receiveBroadCast;

    private VideoBaseView m_videoView;
    private MaLocalVideoFragment m_localVideoFragment;
    private MaTalkbackFragment m_talkbackFragment;
    private MaAlarmVideoInfoFragment m_alarmVideoInfoFragment;

    private String m_strDevId;
    /**
     * Never below 0, because every assignment clamps the alarm's related channel with Math.max.
     */
    private int m_s32DevCh;

    /**
     * Rebuilds video and talkback, posted 1000 ms after the previous device's were torn down.
     */
    private Handler m_handlerVideo = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Skips the rebuild if onResume or a screen-on broadcast has already rebuilt during
            // the delay.
            if (!m_bIsCreateVideo) {
                createVideoAndTalk();
            }
            return false;
        }
    });

    /**
     * Tabs by position: 0 alarm list, 1 talkback, 2 local snapshot/record.
     */
    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The tab is chosen by its position in the group (indexOfChild of the checked button),
            // not by its id.
            int s32Index = group.indexOfChild(group.findViewById(checkedId));
            // Leaving the talkback tab closes the talkback.
            if (s32Index != 1 && m_flTalkback.isShown()) {
                m_flTalkback.setVisibility(View.GONE);
                m_talkBack.stop();
            }

            if (s32Index == 0) {
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_alarmVideoInfoFragment).commitAllowingStateLoss();
            } else if (s32Index == 1) {
                // Without the audio permission the tab only asks for it, and the previous fragment
                // stays in place.
                if (!PermissionUtil.isHasAudioPermission()) {
                    m_permissionHelper.requestPermissions();
                } else if (m_bIsPrivacy) {
                    ToastUtil.showTips(R.string.setting_privacy_function_on);
                } else {
                    // The current TalkBack is handed over each time, because createTalkBack
                    // replaces it on every rebuild.
                    m_talkbackFragment.setTalkBack(m_talkBack);
                    m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commitAllowingStateLoss();
                }
            } else if (s32Index == 2) {
                if (!PermissionUtil.isHasStoragePermission(MaAlarmVideoActivity.this)) {
                    m_permissionHelper.requestPermissions();
                } else {
                    // Made on first use, so m_localVideoFragment stays null until this tab has
                    // been opened once.
                    if (m_localVideoFragment == null) {
                        m_localVideoFragment = new MaLocalVideoFragment();
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_localVideoFragment).commitAllowingStateLoss();
                }
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the alarm video is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        m_orientationListener = new OrientationUnlockListener(this);
        m_orientationListener.enable();
        // Reuses the fisheye alarm layout; its extra tabs are hidden further down.
        setContentView(R.layout.activity_ma_alarm_fish_eye);
        setBackButton();
        setTitle(R.string.dialog_device_alarm_please_note);
        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);
        m_llCtrl = (LinearLayout) findViewById(R.id.ll_ctrl);
        m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
        m_layoutVideo = (SquareLinearLayout) findViewById(R.id.layout_video);
        m_dataBase = new MaDataBase();

        // The video is the alarm's related camera and channel (the alarm device's own channel
        // when none is named). A JSON alarm without one has channel -1, which plays channel 0.
        m_listAlarmInfo = new ArrayList<>();
        StructAlarmInfo stAlarmInfo = PushUtil.getAlarmInfo(getIntent());
        m_listAlarmInfo.add(stAlarmInfo);
        m_strDevId = stAlarmInfo.getRelateIpcId();
        m_s32DevCh = Math.max(stAlarmInfo.getRelateCh(), 0);

        ViewUtil.setViewListener(this, R.id.iv_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_flTalkback.setVisibility(View.GONE);
                // Closing the talkback panel also stops the talkback stream.
                m_talkBack.stop();
            }
        });

        m_dialogWait = new TalkBackDialog(this);
        m_talkbackFragment = new MaTalkbackFragment();
        m_alarmVideoInfoFragment = new MaAlarmVideoInfoFragment();

        // Push to talk: the device's sound is muted while the talk area is held.
        LinearLayout layoutTalkback = (LinearLayout) findViewById(R.id.layout_talkback);
        layoutTalkback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_talkBack.setSilent(true);
                        m_dialogWait.show();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        m_talkBack.setSilent(false);
                        m_dialogWait.dismiss();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the touch to the view's other handling.
                return false;
            }
        });

        m_permissionHelper = new PermissionHelper(this, this);

        RadioGroup rgFragmentCtrl = (RadioGroup) findViewById(R.id.rg_fragmentCtrl);
        // Tabs past the third (the fisheye screen modes of this layout) do not apply to a plain
        // video.
        for (int i = 3; i < rgFragmentCtrl.getChildCount(); i++) {
            rgFragmentCtrl.getChildAt(i).setVisibility(View.GONE);
        }
        // The listener is set before the first tab is checked, so checking tab 0 runs it and puts
        // in the alarm list fragment.
        rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
        ((RadioButton) rgFragmentCtrl.getChildAt(0)).setChecked(true);

        // Screen on/off broadcasts start and stop the video; the receiver is unregistered in
        // onDestroy.
        registerReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        StructAlarmInfo stAlarmInfo = PushUtil.getAlarmInfo(intent);
        // An alarm of the video shown only joins the list; another one asks before switching.
        if (m_strDevId.equals(stAlarmInfo.getRelateIpcId()) && m_s32DevCh == Math.max(stAlarmInfo.getRelateCh(), 0)) {
            m_listAlarmInfo.add(stAlarmInfo);
            // The whole list is handed over again, so the fragment shows the added alarm.
            m_alarmVideoInfoFragment.setAlarmInfos(m_listAlarmInfo);
        } else {
            showHaveNewAlarmDialog(stAlarmInfo);
        }
    }

    /**
     * 提示有新报警信息
     */
    private void showHaveNewAlarmDialog(final StructAlarmInfo alarmInfo) {
        // Only one new-alarm dialog is on screen; a newer alarm replaces the one showing.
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
                if (m_bIsCreateVideo) {
                    // The old device's video and talkback are torn down now; m_handlerVideo builds
                    // the new ones 1000 ms later.
                    destroyVideoAndTalk();
                }

                m_listAlarmInfo.clear();
                m_listAlarmInfo.add(alarmInfo);
                m_alarmVideoInfoFragment.setAlarmInfos(m_listAlarmInfo);

                m_strDevId = alarmInfo.getRelateIpcId();
                m_s32DevCh = Math.max(alarmInfo.getRelateCh(), 0);
                // Privacy applies only when checkJurisdictionCode(74) passes and the database
                // marks the new device private.
                m_bIsPrivacy = JurisdictionUtil.checkJurisdictionCode(74) && m_dataBase.isDevPrivacy(m_strDevId);

                // If the activity stops within the delay, onStop removes this message and onResume
                // rebuilds instead.
                m_handlerVideo.sendEmptyMessageDelayed(0, 1000);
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
        WindowManager.LayoutParams layoutParams = m_dialogNewAlarm.getWindow().getAttributes();
        // The dialog window is sized after show(): 250 dp wide and as tall as its content.
        layoutParams.width = ViewUtil.dp2px(250);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        m_dialogNewAlarm.getWindow().setAttributes(layoutParams);
    }

    @Override
    public ArrayList<StructAlarmInfo> getAlarmInfos() {
        return m_listAlarmInfo;
    }

    private void registerReceiver() {
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(m_receiveBroadCast, filter);
    }

    @Override
    protected void onResume() {
        m_bIsStopped = false;
        // Privacy is read again on every resume, so a change made on another screen applies before
        // the video is rebuilt.
        m_bIsPrivacy = JurisdictionUtil.checkJurisdictionCode(74) && m_dataBase.isDevPrivacy(m_strDevId);
        // Rebuilds what onStop tore down.
        if (!m_bIsCreateVideo) {
            createVideoAndTalk();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // A pending switch rebuild is dropped; the next onResume rebuilds instead.
        m_handlerVideo.removeMessages(0);
        m_bIsStopped = true;
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        m_handlerVideo.removeMessages(0);
        if (m_dialogNewAlarm != null && m_dialogNewAlarm.isShowing()) {
            m_dialogNewAlarm.dismiss();
        }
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
        // A running recording is closed first, in the view and in the local fragment if that tab
        // was ever opened, before the view is destroyed.
        if (m_videoView.isRecord()) {
            m_videoView.stopRecord();
            if (m_localVideoFragment != null) {
                m_localVideoFragment.stopRecord();
            }
        }
        removeVideoView();
        destroyTalkBack();
        m_bIsCreateVideo = false;
    }

    private void createVideoView() {
        // Connection mode 45 plays through VideoViewEx, every other mode through VideoView.
        if (SharedPreferencesUtil.getConnectionMode(m_strDevId) == 45) {
            m_videoView = new VideoViewEx(this);
        } else {
            m_videoView = new VideoView(this);
        }

        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        stNetInfo.setName(MaApplication.getAccount());

        String strP2pId = m_dataBase.getDevP2pId(m_strDevId);
        // P2P is used only when it is enabled and the device has a P2P id; the device is then
        // added to NetManageAll and that id is set as the net info's Did.
        boolean bIsP2p = SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId);
        if (bIsP2p) {
            NetManageAll.getSingleton().addDevice(strP2pId, m_dataBase.getDevP2pPsw(m_strDevId));
            stNetInfo.setDid(strP2pId);
        }

        // The type is the device's connection mode, the same value that chose the view class
        // above.
        stNetInfo.setType(SharedPreferencesUtil.getConnectionMode(m_strDevId));
        stNetInfo.setId(m_strDevId);
        stNetInfo.setCh(m_s32DevCh);
        m_videoView.setNetInfo(stNetInfo);
        m_videoView.setNetManage(NetManage.getSingleton().getManage());
        if (bIsP2p) {
            m_videoView.setNetManageAll(NetManageAll.getSingleton().getManageAll());
        }
        m_videoView.setShowBorder(false);
        // A tap on the stopped video plays it again.
        m_videoView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
            @Override
            public void setOnClick(int s32Cmd, int s32Index) {
                if (s32Cmd == 1 && m_videoView != null && !m_videoView.isPlay()) {
                    if (m_bIsPrivacy) {
                        ToastUtil.showTips(R.string.setting_privacy_function_on);
                    } else {
                        m_videoView.startRealPlay();
                    }
                }
            }
        }, m_s32DevCh);

        m_layoutVideo.addView(m_videoView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Under privacy the view is shown but nothing is played.
        if (m_bIsPrivacy) {
            ToastUtil.showTips(R.string.setting_privacy_function_on);
        } else {
            m_videoView.startRealPlay();
        }
    }

    private void removeVideoView() {
        if (m_videoView != null) {
            // Play stops before destroy; the view is then detached and the field cleared, so
            // ctrlAudio and the click listener see null.
            if (m_videoView.isPlay()) {
                m_videoView.stopPlayReal();
            }
            m_videoView.destroy();
            m_layoutVideo.removeView(m_videoView);
            m_videoView = null;
        }
    }

    private void createTalkBack() {
        // Audio starts closed for each new talkback.
        m_bIsOpenAudio = false;

        // The talkback uses the same device and channel as the video, but takes neither the P2P
        // settings nor the connection mode.
        m_talkBack = new TalkBack(this);
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        stNetInfo.setName(MaApplication.getAccount());
        stNetInfo.setId(m_strDevId);
        stNetInfo.setCh(m_s32DevCh);
        m_talkBack.setNetInfo(stNetInfo);
        m_talkbackFragment.setTalkBack(m_talkBack);

        // A talkback panel left open across a rebuild starts playing at once.
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            m_talkBack.play();
        }
    }

    private void destroyTalkBack() {
        m_talkBack.stop();
        m_talkBack.destroy();
        m_talkBack = null;
        // The fragment drops its reference, so it does not keep the destroyed talkback.
        m_talkbackFragment.setTalkBack(null);
    }

    @Override
    public void exitFullScreen() {
        // The rotation triggers onConfigurationChanged, which shows the controls again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public void enterFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Landscape shows the video alone: control area, title bar and status bar are hidden.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = true;
            m_llCtrl.setVisibility(View.GONE);
            m_titleBar.setVisibility(View.GONE);
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            m_bIsLandScape = false;
            m_llCtrl.setVisibility(View.VISIBLE);
            m_titleBar.setVisibility(View.VISIBLE);
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().setAttributes(attrs);
        super.onConfigurationChanged(configuration);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape only leaves full screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (m_bIsLandScape) {
                exitFullScreen();
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    public boolean isOpenAudio() {
        return m_bIsOpenAudio;
    }

    @Override
    public void ctrlAudio(boolean bIsOpenAudio) {
        // Audio changes only while the video plays; otherwise m_bIsOpenAudio keeps its value.
        if (m_videoView == null || !m_videoView.isPlay()) {
            return;
        }
        // The argument is the current state, not the wanted one: true closes the audio and false
        // opens it, so each call toggles.
        if (bIsOpenAudio) {
            m_videoView.closeAudio();
            m_bIsOpenAudio = false;
        } else {
            m_videoView.openAudio();
            m_bIsOpenAudio = true;
        }
    }

    @Override
    public void videoShotScreen() {
        if (m_videoView.isPlay()) {
            m_videoView.shotScreen();
            FileUtil.getImage();
        } else {
            ToastUtil.showTips(R.string.video_open_please);
        }
    }

    @Override
    public void videoRecord() {
        if (!m_videoView.isPlay()) {
            ToastUtil.showTips(R.string.video_open_please);
            return;
        }
        // Recording toggles, and the view and the local fragment are switched together so both
        // show the same state.
        if (m_videoView.isRecord()) {
            m_videoView.stopRecord();
            m_localVideoFragment.stopRecord();
            ToastUtil.showTips(R.string.video_take_video_finish);
        } else {
            m_videoView.startRecord();
            m_localVideoFragment.startRecord();
            ToastUtil.showTips(R.string.video_start_replay_local);
        }
    }

    @Override
    public VideoBaseView getVideoView() {
        return m_videoView;
    }

    @Override
    public void setDevPrivacy(boolean bIsPrivacy) {
        m_bIsPrivacy = bIsPrivacy;
    }

    @Override
    public boolean isDevPrivacy() {
        return m_bIsPrivacy;
    }

    @Override
    public long getDevType() {
        return m_dataBase.getDevType(m_strDevId);
    }

    @Override
    public String getDevName() {
        return m_dataBase.getDevAlias(m_strDevId);
    }

    @Override
    public String getDevId() {
        return m_strDevId;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results the helper does not claim go to the default handling.
        if (!m_permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getPermissionsRequestCode() {
        // Request code handed to PermissionHelper and matched again in onRequestPermissionsResult.
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        // Storage for snapshots and recordings and the microphone for talkback are asked for
        // together, whichever tab asks.
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
        };
    }

    @Override
    public void requestPermissionsSuccess() {
    }

    @Override
    public void requestPermissionsFail() {
    }

    /**
     * The video stops while the screen is off and comes back when it is on again.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(strAction)) {
                // Screen on rebuilds only when nothing is built and the activity has not been
                // stopped.
                if (!m_bIsCreateVideo && !m_bIsStopped) {
                    createVideoAndTalk();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(strAction)) {
                // Screen off tears everything down, and the m_bIsCreateVideo check lets a later
                // onStop skip a second teardown.
                if (m_bIsCreateVideo) {
                    destroyVideoAndTalk();
                }
            }
        }
    }
}
