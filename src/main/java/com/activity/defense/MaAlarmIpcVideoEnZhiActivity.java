/*
 * Shows live video from the camera linked to a pushed alarm, with controls for play and stop,
 * audio, stream switching, full screen, snapshot, recording, PTZ and talkback. The device id and
 * channel come from the alarm in the launching intent. The database then supplies the type bits
 * and password, and these decide which controls are enabled. Video and talkback objects are built
 * in onStart or on screen-on and torn down in onStop or on screen-off; m_bIsCreateVideo and
 * m_bIsStarted keep at most one set alive. UI updates go through m_handlerUI messages, and a Timer
 * task hides the control bar five seconds after it is shown. A new alarm for the same camera is
 * added to the list; an alarm for another camera opens a dialog that can switch to it.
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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MaApplication;
import com.database.MaDataBase;
import com.fragment.MaAlarmVideoInfoFragment;
import com.fragment.MaPtzFragment;
import com.fragment.MaRealIpcFragment;
import com.fragment.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageEnZhi;
import com.jalrino.R;
import com.tech.struct.StructAlarmInfo;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.FileUtil;
import com.util.JurisdictionUtil;
import com.util.OrientationUnlockListener;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.PermissionUtil;
import com.util.PushUtil;
import com.view.SlipButton;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;
import com.view.VideoView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备警情的视频监控界面
 */
public class MaAlarmIpcVideoEnZhiActivity extends MaBaseVideoActivity implements PermissionInterface{
    /**
     * Message codes handled by m_handlerUI. Each one maps to a single case in its handleMessage.
     */
    private final int VIDEO_PLAY_SHOW = 1;
    private final int VIDEO_STOP_SHOW = 2;
    private final int VIDEO_VOICE_OPEN_SHOW = 3;
    private final int VIDEO_VOICE_CLOSE_SHOW = 4;
    private final int VIDEO_CTRL_BAR_HIDDEN = 5;
    private final int VIDEO_CTRL_BAR_SHOW = 6;
    private final int VIDEO_RESET = 7;

    /**
     * Looked up by m_strDevId for the device type bits, the P2P password and the privacy flag.
     */
    private MaDataBase m_dataBase;

    /**
     * Taken from the alarm's related camera and replaced when the user accepts the new-alarm
     * dialog. The channel is only compared in onNewIntent; both stream requests are built without
     * it.
     */
    private String m_strDevId;
    private int m_s32DevCh;
    private String m_strDidUserPwd;
    /**
     * Bit flags read by the isHave* methods: bit 8 is left/right PTZ, bit 9 is up/down PTZ and bit
     * 12 is the speaker.
     */
    private long m_s64DevType;

    private FrameLayout m_flCtrl;
    private LinearLayout m_titleBar;
    private FrameLayout m_flTalkback;

    /**
     * While true, every button in m_onClickListener does nothing and a video tap only shows a tip.
     */
    private boolean m_bIsPrivacy;
    private boolean m_bIsLandScape;
    /**
     * Changed only by the VOICE_OPEN/CLOSE handler messages and reset to false in createTalkBack,
     * so it follows the audio icon, not the video view.
     */
    private boolean m_bIsOpenAudio;
    /**
     * True while the stream started by startRealPlay is playing. createVideoView sets it, and
     * changeVideoStream flips it.
     */
    private boolean m_bIsSmooth;
    /**
     * Creation state and visible state are kept apart, so a screen-on broadcast recreates video
     * only while the activity is started.
     */
    private boolean m_bIsCreateVideo;
    private boolean m_bIsStarted;
    private boolean m_bIsVerticalScreenFull;

    private Button m_btnVideoStream;
    private ImageButton m_ibtnPtz;
    private ImageButton m_ibtnStop;
    private ImageButton m_ibtnVideoAudio;
    private ImageButton m_ibtnVideoScreen;
    private ImageButton m_ibtnSpeak;
    /**
     * Captured before initUi may swap in the disabled images, so the enabled look can be restored
     * when switching to a capable device.
     */
    private Drawable m_drawablePtz;
    private Drawable m_drawableSpeak;
    private LinearLayout m_layoutVideoCtrl;

    private VideoBaseView m_videoView;
    private TalkBack m_talkBack;
    private PowerManager.WakeLock m_wakeLock;
    private ReceiveBroadCast m_receiveBroadCast;
    private PermissionHelper mPermissionHelper;
    private OrientationUnlockListener m_orientationListener;

    /**
     * Shared click handler for the video toolbar, talkback and PTZ buttons. The privacy check at
     * the top blocks every one of them.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (m_bIsPrivacy) {
                return;
            }
            switch (view.getId()) {
                //停止 / 播放
                case R.id.ibtn_stop:
                    // Showing the bar also restarts the 5-second hide countdown in setHiddenTime.
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_videoView.isPlay()) {
                        m_videoView.stopPlayReal();
                        m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                        // Returning here skips the PLAY_SHOW update below, so the icon ends up as
                        // "play" after a stop.
                        return;
                    }
                    m_videoView.startRealPlay();
                    m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                    break;
                //开启/关闭声音
                case R.id.ibtn_audio:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_videoView.isPlay()) {
                        // ctrlAudio takes the current state and inverts it. For example, with
                        // m_bIsOpenAudio true it closes audio, and CLOSE_SHOW then sets the flag
                        // to false.
                        ctrlAudio(m_bIsOpenAudio);
                        if (m_talkbackFragment != null) {
                            m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                        }
                    }
                    break;
                //全屏
                case R.id.ibtn_full_screen:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_bIsLandScape) {
                        exitFullScreen();
                    } else {
                        enterFullScreen();
                    }
                    break;
                //视频流
                case R.id.btn_video_stream:
                    changeVideoStream();
                    break;
                //关闭对讲
                case R.id.iv_close:
                    m_talkBack.stop();
                    closeTalkBackView();
                    break;
                //对讲
                case R.id.ibtn_speak:
                    // Without audio permission, one request is made for all permissions in
                    // getPermissions, and this tap ends.
                    if(!PermissionUtil.isHasAudioPermission()){
                        mPermissionHelper.requestPermissions();
                        return;
                    }
                    // The fragment is created once and reused. m_talkBack is rebuilt on every
                    // createVideoAndTalk, so it is handed over again on each tap.
                    if (m_talkbackFragment == null) {
                        m_talkbackFragment = new  MaTalkbackFragment();
                    }
                    m_talkbackFragment.setTalkBack(m_talkBack);
                    m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                    // PTZ, talkback and history all replace the same container, so only one of
                    // them shows at a time.
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl,
                            m_talkbackFragment).commitAllowingStateLoss();
                    break;
                //抓拍
                case R.id.ibtn_shotscreen:
                    if (!m_videoView.isPlay()) {
                        ToastUtil.showTips(R.string.video_open_please);
                        return;
                    }
                    // Snapshot and record both need video already playing and storage permission.
                    // Each failed check returns before touching the video view.
                    if (!PermissionUtil.isHasStoragePermission(MaAlarmIpcVideoEnZhiActivity.this)) {
                        mPermissionHelper.requestPermissions();
                        return;
                    }
                    m_videoView.shotScreen();
                    FileUtil.getImage();
                    break;
                //录像
                case R.id.ibtn_record:
                    if (!m_videoView.isPlay()) {
                        ToastUtil.showTips(R.string.video_open_please);
                        return;
                    }
                    if (!PermissionUtil.isHasStoragePermission(MaAlarmIpcVideoEnZhiActivity.this)){
                        mPermissionHelper.requestPermissions();
                        return;
                    }
                    // The same button toggles recording: it stops if already recording, otherwise
                    // it starts. A tip is shown in either case.
                    if (m_videoView.isRecord()) {
                        m_videoView.stopRecord();
                        ToastUtil.showTips(R.string.video_take_video_finish);
                        return;
                    }
                    m_videoView.startRecord();
                    ToastUtil.showTips(R.string.video_start_replay_local);
                    break;
                //云台控制
                case R.id.ibtn_ptz:
                    initPtzView();
                    break;
                //全屏状态点击垂直全屏按钮
                case R.id.btn_vertical_screen_full:
                    if (m_bIsVerticalScreenFull) {
                        setVerticalScreenFullCancel();
                    } else {
                        setVerticalScreenFull();
                    }
                    // The flag flips after the branch, so it records the state just applied.
                    m_bIsVerticalScreenFull =! m_bIsVerticalScreenFull;
                    break;
            }
        }
    };

    @SuppressLint({"ClickableViewAccessibility", "WrongViewCast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the window is shown. The wake lock created below adds to this:
        // it is acquired in onResume and released in onPause.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Free sensor rotation. The listener returns to this mode after a full-screen lock, as
        // described in onConfigurationChanged.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        m_orientationListener = new OrientationUnlockListener(this);
        m_orientationListener.enable();
        PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        m_wakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                this.getClass().getSimpleName());
        setContentView(R.layout.activity_ma_ipc_video_enzhi);
        m_listAlarmInfo = new ArrayList<>();
        // The launching alarm becomes the first entry of the list the history fragment shows.
        StructAlarmInfo stAlarmInfo = PushUtil.getAlarmInfo(getIntent());
        m_listAlarmInfo.add(stAlarmInfo);
        m_strDevId = stAlarmInfo.getRelateIpcId();
        m_s32DevCh = stAlarmInfo.getRelateCh();
        m_flCtrl = (FrameLayout) findViewById(R.id.fl_ctrl);
        m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
        m_layoutVideoCtrl = (LinearLayout) findViewById(R.id.layout_video_ctrl);
        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);
        m_dataBase = new MaDataBase();

        setTitle(R.string.dialog_device_alarm_please_note);
        setBackButton();
        // setViewListener returns the found view, so buttons needed later are kept in fields.
        m_ibtnStop = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_stop, m_onClickListener);
        m_ibtnVideoAudio = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_audio, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_flip, m_onClickListener);
        m_ibtnVideoScreen = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_full_screen, m_onClickListener);
        m_ibtnPtz = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_ptz, m_onClickListener);
        m_ibtnSpeak = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_speak, m_onClickListener);
        m_drawablePtz = m_ibtnPtz.getDrawable();
        m_drawableSpeak = m_ibtnSpeak.getDrawable();
        ViewUtil.setViewListener(this, R.id.ibtn_shotscreen, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_record, m_onClickListener);
        // History shows the alarm list fragment in the shared control container.
        ViewUtil.setViewListener(this, R.id.ibtn_history, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl,
                        m_alarmVideoInfoFragment).commitAllowingStateLoss();
            }
        });
        m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.btn_video_stream, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
        m_alarmVideoInfoFragment = new MaAlarmVideoInfoFragment();
        m_dialogTalkback = new TalkBackDialog(this);
        LinearLayout layoutTalkback = (LinearLayout) findViewById(R.id.layout_talkback);
        layoutTalkback.setOnClickListener(m_onClickListener);
        // Push-to-talk applies only while the duplex switch is off. Press calls setSilent(true)
        // and shows the dialog; release reverses both. Returning false lets the click listener
        // still receive the touch.
        layoutTalkback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!m_slipDuplex.isSelect()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            m_talkBack.setSilent(true);
                            m_dialogTalkback.show();
                            break;
                        case MotionEvent.ACTION_UP:
                            m_talkBack.setSilent(false);
                            m_dialogTalkback.dismiss();
                            break;
                    }
                }
                return false;
            }
        });
        m_llFragmentCtrl = (LinearLayout) findViewById(R.id.ll_fragmentCtrl);
        // Duplex starts off, so talkback starts in press-to-talk mode.
        m_slipDuplex = (SlipButton) findViewById(R.id.iv_duplex);
        m_slipDuplex.setSelect(false);
        m_slipDuplex.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(View view, boolean IsChecked) {
                m_talkbackFragment.setFullDuplex(IsChecked);
            }
        });

        // The receiver is registered here and unregistered in onDestroy, so it spans the whole
        // activity life, including while stopped.
        registerReceiver();
        mPermissionHelper = new PermissionHelper(this, this);
        // Must run after the buttons and their original drawables are captured above, because it
        // swaps their images.
        initUi();
    }

    /**
     * 初始化界面
     */
    private void initUi() {
        // Runs again from the new-alarm dialog, so the type, password and button states always
        // belong to the current m_strDevId.
        m_s64DevType = m_dataBase.getDevType(m_strDevId);
        m_strDidUserPwd = m_dataBase.getDevP2pPsw(m_strDevId);

        // The PTZ button is enabled if either axis exists, but the fragment is enabled only if
        // both do. For example, type 0x100 enables the button while setPtzEnabled gets false.
        if (!isHavePtzLeftAndRight() && !isHavePtzTopAndBottom()) {
            m_ibtnPtz.setImageResource(R.drawable.single_video_ptz_disable_ex);
            m_ibtnPtz.setEnabled(false);
        } else {
            m_ibtnPtz.setImageDrawable(m_drawablePtz);
            m_ibtnPtz.setEnabled(true);
        }
        if (!isHaveSpeak()) {
            m_ibtnSpeak.setImageResource(R.drawable.single_video_action_speak_disable);
            m_ibtnSpeak.setEnabled(false);
        } else {
            m_ibtnSpeak.setImageDrawable(m_drawableSpeak);
            m_ibtnSpeak.setEnabled(true);
        }
        // The PTZ fragment is the default content of the control container.
        initPtzView();
        // The audio icon starts closed and the control bar starts hidden until a tap or click
        // shows it.
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
    }

    /**
     * 设备是否具有左右移动
     * @return true,有左右移动；false，无左右移动
     */
    private boolean isHavePtzLeftAndRight() {
        // Example: a type of 0x300 has bits 8 and 9 set, so both PTZ checks are true. A type of
        // 0x1000 sets only bit 12, the speaker.
        return ((m_s64DevType >> 8) & 0x01) == 0x01;
    }

    /**
     * 设备是否具有上下移动
     * @return true,有上下移动；false，无上下移动
     */
    private boolean isHavePtzTopAndBottom() {
        return ((m_s64DevType >> 9) & 0x01) == 0x01;
    }

    /**
     * 是否有喇叭功能
     * @return true，有喇叭；false，无喇叭
     */
    private boolean isHaveSpeak() {
        return ((m_s64DevType >> 12) & 0x01) == 0x01;
    }

    /**
     * 初始化云台控制
     */
    private void initPtzView() {
        if (m_ptzFragment == null) {
            m_ptzFragment = new MaPtzFragment();
        }
        // Decides whether the fragment's PTZ controls respond. Both axes are required.
        m_ptzFragment.setPtzEnabled(isHavePtzLeftAndRight() && isHavePtzTopAndBottom());
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl,
                m_ptzFragment).commitAllowingStateLoss();
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        // Listens for the video view's play-state broadcast, the alarm status action and screen
        // on/off. The screen events drive teardown and recreation of video.
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(VideoBaseView.BROADCAST_FLAG);
        filter.addAction("ACTION_UPDATE_ALARM_STATUS");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(m_receiveBroadCast, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume. Privacy applies only when the permission code check passes
        // and the database marks the device private.
        m_bIsPrivacy = JurisdictionUtil.checkJurisdictionCode(74)
                && m_dataBase.isDevPrivacy(m_strDevId);
        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        m_bIsStarted = true;
        // Guarded so that a screen-on broadcast that already created video is not repeated.
        if (!m_bIsCreateVideo) {
            createVideoAndTalk();
        }
    }

    @Override
    protected void onStop() {
        // Cleared before teardown so a later screen-on broadcast does not recreate video while
        // stopped.
        m_bIsStarted = false;
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
    }

    /**
     * 创建视频和对讲
     */
    private void createVideoAndTalk() {
        createVideoView();
        createTalkBack();
        // The flag is set only after both parts are created, and cleared only after both are
        // destroyed.
        m_bIsCreateVideo = true;
    }

    /**
     * 销毁视频和对讲
     */
    private void destroyVideoAndTalk() {
        destroyVideoView();
        destroyTalkBack();
        m_bIsCreateVideo = false;
    }

    @Override
    protected void onDestroy() {
        // The orientation listener enabled in onCreate is disabled here as well.
        if(m_receiveBroadCast != null) {
            unregisterReceiver(m_receiveBroadCast);
        }
        m_orientationListener.disable();
        super.onDestroy();
    }

    @Override
    public void exitFullScreen() {
        // Only requests the orientation. Layout changes happen in onConfigurationChanged when the
        // rotation arrives.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public void enterFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * showBar and hideBar toggle FLAG_FULLSCREEN on the window attributes to show or hide the
     * status bar.
     */
    private void showBar() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
    }

    private void hideBar() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape is treated as full screen: the control frame, title bar and status bar are
        // hidden and the button shows the shrink icon.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = true;
            m_flCtrl.setVisibility(View.GONE);
            m_titleBar.setVisibility(View.GONE);
            m_ibtnVideoScreen.setImageResource(R.drawable.single_video_small_small_ex);
            hideBar();
        } else {
            m_bIsLandScape = false;
            m_flCtrl.setVisibility(View.VISIBLE);
            m_titleBar.setVisibility(View.VISIBLE);
            m_ibtnVideoScreen.setImageResource(R.drawable.single_video_full_screen_ex);
            showBar();
        }
        // enterFullScreen and exitFullScreen lock to a sensor landscape or portrait orientation.
        // The lock holds until the device is turned to match; m_orientationListener then goes
        // back to free SENSOR, so physical rotation changes orientation again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Reapplied after each rotation so the screen-on flag set in onCreate stays in force.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void ctrlAudio(boolean bIsOpenAudio) {
        // The argument is the current state, not the wanted one. True means audio is on, so it
        // closes.
        if (bIsOpenAudio) {
            m_videoView.closeAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        } else {
            m_videoView.openAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
        }
    }

    /**
     * 切换视频流
     */
    private void changeVideoStream() {
        // m_bIsSmooth true means the startRealPlay stream is playing, so this switches to
        // startRealPlayMain and shows "standard". The label names the stream now playing.
        if (m_bIsSmooth) {
            m_videoView.stopPlayReal();
            m_videoView.startRealPlayMain();
            m_btnVideoStream.setText(R.string.video_standard);
        } else {
            m_videoView.stopPlayReal();
            m_videoView.startRealPlay();
            m_btnVideoStream.setText(R.string.video_smooth);
        }
        // A stream restart resets the audio icon to closed.
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_bIsSmooth = !m_bIsSmooth;
    }

    @Override
    public boolean onKeyDown(int s32KeyCode, KeyEvent keyEvent) {
        // Back in landscape returns to portrait instead of closing. Repeated key events are
        // ignored.
        if (s32KeyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            if (m_bIsLandScape) {
                exitFullScreen();
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * 创建视频控件
     */
    private void createVideoView() {
        // A fresh view is built on every creation, because destroyVideoView destroys and drops the
        // old one.
        m_bIsSmooth = true;
        m_videoView = new VideoView(this);
        MaRealIpcFragment realIpcFragment = new MaRealIpcFragment();
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain("m2.p2p-relay.example");
        stNetInfo.setPort(0);
        stNetInfo.setName(MaApplication.getAccount());
        // The device is registered with NetManageEnZhi before getManageAll is read, so the handle
        // covers this device.
        NetManageEnZhi.getSingleton().addDevice(m_strDevId,m_strDidUserPwd,"m2.p2p-relay.example",0);
        stNetInfo.setDid(m_strDevId);
        stNetInfo.setType(7);
        stNetInfo.setId("admin");
        stNetInfo.setPsw(m_strDidUserPwd);
        stNetInfo.setCh(0);
        m_videoView.setNetInfo(stNetInfo);
        m_videoView.setNetManage(NetManage.getSingleton().getManage());
        // Kept in a field because the tap listener treats 0 as not yet available and retries.
        m_s64NetManageBase = NetManageEnZhi.getSingleton().getManageAll();
        m_videoView.setNetManageAll(m_s64NetManageBase);
        m_videoView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
            @Override
            public void setOnClick(int s32Cmd, int s32Index) {
                // Only command 1 is handled. If the handle was 0, it is read again; only a
                // non-zero result resets the list, re-adds the device, passes the new handle to
                // the view and starts play. Otherwise the tap does nothing.
                if (m_bIsPrivacy) {
                    ToastUtil.showTips(R.string.setting_privacy_function_on);
                } else {
                    if (s32Cmd == 1) {
                        if (m_s64NetManageBase == 0) {
                            m_s64NetManageBase = NetManageEnZhi.getSingleton().getManageAll();
                            if(0 != m_s64NetManageBase){
                                NetManageEnZhi.getSingleton().resetDidList();
                                NetManageEnZhi.getSingleton().addDevice(m_strDevId,m_strDidUserPwd,"m2.p2p-relay.example",0);
                                m_s64NetManageBase = NetManageEnZhi.getSingleton().getManageAll();
                                m_videoView.setNetManageAll(m_s64NetManageBase);
                                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                                if (!m_videoView.isPlay()) {
                                    m_videoView.startRealPlay();
                                }
                            }
                        } else {
                            m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                            if (!m_videoView.isPlay()) {
                                m_videoView.startRealPlay();
                            }
                        }
                    }
                }
            }
        } ,0);
        realIpcFragment.setReal(m_videoView);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, realIpcFragment)
                .commitAllowingStateLoss();
        // Syncs the landscape flag and the icon with the current orientation, because the activity
        // may have rotated while video was torn down.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = false;
            m_ibtnVideoScreen.setImageResource(R.drawable.single_video_full_screen_ex);
        } else {
            m_bIsLandScape = true;
            m_ibtnVideoScreen.setImageResource(R.drawable.single_video_small_small_ex);
        }
        // Playback starts automatically as soon as the view exists.
        if (!m_videoView.isPlay()) {
            m_videoView.startRealPlay();
        }
    }

    /**
     * 销毁视频控件
     */
    private void destroyVideoView() {
        // Stops before destroy, then clears the field.
        if (m_videoView != null) {
            if(m_videoView.isPlay()) {
                m_videoView.stopPlayReal();
            }
            m_videoView.destroy();
            m_videoView = null;
        }
    }

    /**
     * 创建对讲
     */
    private void createTalkBack() {
        // The audio flag is reset because a new talkback has no open audio yet.
        m_bIsOpenAudio = false;
        m_talkBack = new TalkBack(this);
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain("m2.p2p-relay.example");
        stNetInfo.setPort(0);
        stNetInfo.setDid(m_strDevId);
        stNetInfo.setPsw(m_strDidUserPwd);
        stNetInfo.setType(7);
        stNetInfo.setName(MaApplication.getAccount());
        stNetInfo.setId("admin");
        m_talkBack.setNetInfo(stNetInfo);
        if (m_talkbackFragment != null) {
            m_talkbackFragment.setTalkBack(m_talkBack);
        }
        // If the talkback panel was still visible when video was recreated, talking resumes.
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            m_talkBack.play();
        }
    }

    /**
     * 销毁对讲
     */
    private void destroyTalkBack() {
        // Hides the panel first so the duplex switch is reset, then stops and releases the
        // talkback and tells the fragment.
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            closeTalkBackView();
        }
        if(m_talkBack != null){
            m_talkBack.stop();
            m_talkBack.destroy();
            m_talkBack = null;
        }
        if (m_talkbackFragment != null) {
            m_talkbackFragment.destroyTalkBack();
        }
    }

    /**
     * 关闭对讲
     */
    private void closeTalkBackView() {
        m_flTalkback.setVisibility(View.GONE);
        // Resetting the switch makes the next session start in press-to-talk mode.
        m_slipDuplex.setSelect(false);
    }

    /**
     * 设置多少毫秒后隐藏控制
     * @param s32Time 多少毫秒
     */
    private synchronized void setHiddenTime(int s32Time) {
        // Synchronized with HiddenTask on the activity. Each call cancels the old task and timer
        // and starts a new daemon timer. For example, two taps 2 s apart hide the bar 5 s after
        // the second tap.
        if (m_task != null) {
            m_task.cancel();
            m_task = null;
        }
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
        m_task = new HiddenTask();
        m_timer = new Timer(true);
        m_timer.schedule(m_task, s32Time);
    }

    /**
     * 点击垂直全屏按钮，隐藏控制
     */
    private void setVerticalScreenFull() {
        // Only the control frame is hidden; the video and title bar stay.
        m_flCtrl.setVisibility(View.GONE);
    }

    /**
     * 点击取消垂直全屏按钮
     */
    private void setVerticalScreenFullCancel() {
        m_flCtrl.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isOpenAudio() {
        return m_bIsOpenAudio;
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
        return m_s64DevType;
    }

    @Override
    public String getDevName() {
        // The alarm screen has no device name and returns an empty string.
        return "";
    }

    @Override
    public String getDevId() {
        return m_strDevId;
    }

    @Override
    public VideoBaseView getVideoView() {
        return m_videoView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper handles results for its own request. Other requests fall back to the default
        // handling.
        if(!mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)){
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        // Storage and audio are asked for together, whichever feature triggered the request.
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
    }

    @Override
    public void requestPermissionsSuccess() {
    }

    @Override
    public void requestPermissionsFail() {
    }

    /**
     * 隐藏控制栏计时
     */
    private class HiddenTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer thread. It posts to the UI handler instead of touching views, then
            // clears the finished task and timer under the same lock setHiddenTime uses.
            synchronized (MaAlarmIpcVideoEnZhiActivity.this) {
                // A countdown replaced since this task was scheduled must not touch the new one.
                if (m_task != this) {
                    return;
                }
                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
                if (m_task != null) {
                    m_task.cancel();
                    m_task = null;
                }
                if (m_timer != null) {
                    m_timer.cancel();
                    m_timer = null;
                }
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same camera and channel: the alarm is added to the list shown by the history fragment. A
        // different camera opens the dialog and leaves the current video playing.
        StructAlarmInfo stAlarmInfo = PushUtil.getAlarmInfo(intent);
        String strRelateIpcId = stAlarmInfo.getRelateIpcId();
        int s32DevCh = stAlarmInfo.getRelateCh();
        if (m_strDevId.equals(strRelateIpcId) && m_s32DevCh == s32DevCh) {
            //还是显示同一视频设备,不需要切换视频
            m_listAlarmInfo.add(stAlarmInfo);
            m_alarmVideoInfoFragment.setAlarmInfos(m_listAlarmInfo);
        } else {
            showHaveNewAlarmDialog(stAlarmInfo);
        }
    }

    /**
     * 显示有新警情对话框
     * @param alarmInfo 警情信息
     */
    private void showHaveNewAlarmDialog(final StructAlarmInfo alarmInfo) {
        // Only one new-alarm dialog is shown. An older one is cancelled first.
        if (m_dialogNewAlarm != null && m_dialogNewAlarm.isShowing()) {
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
        tvMessageCode.setText(strAlarmSubDevAlias + "  " + strAlarmCodeName);
        btnPositive.setText(R.string.video_alarm_at_once_view);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting tears down the current video first, then switches the device id,
                // channel, privacy and controls to the new alarm.
                destroyVideoAndTalk();
                m_listAlarmInfo.clear();
                m_listAlarmInfo.add(alarmInfo);
                m_alarmVideoInfoFragment.setAlarmInfos(m_listAlarmInfo);
                m_strDevId = alarmInfo.getRelateIpcId();
                m_s32DevCh = alarmInfo.getRelateCh();
                m_bIsPrivacy = JurisdictionUtil.checkJurisdictionCode(74)
                        && m_dataBase.isDevPrivacy(m_strDevId);
                initUi();
                m_dialogNewAlarm.cancel();
                // Recreation is delayed one second and happens only if the activity is still
                // started when the message arrives.
                m_handlerUI.sendEmptyMessageDelayed(VIDEO_RESET, 1000);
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
        // Size and gravity are applied after show, on the dialog's window attributes.
        WindowManager.LayoutParams layoutParams = m_dialogNewAlarm.getWindow().getAttributes();
        layoutParams.width = ViewUtil.dp2px(250);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        m_dialogNewAlarm.getWindow().setAttributes(layoutParams);
    }

    @Override
    public ArrayList<StructAlarmInfo> getAlarmInfos() {
        return m_listAlarmInfo;
    }

    /**
     * 广播接收类
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(strAction)) { //开屏
                // Recreates only when not already created and the activity is started, matching
                // onStart.
                if(!m_bIsCreateVideo && m_bIsStarted){
                    createVideoAndTalk();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(strAction)) { //锁屏
                if (m_bIsCreateVideo) {
                    destroyVideoAndTalk();
                }
            } else if (VideoBaseView.BROADCAST_FLAG.equals(strAction)) {
                // Play state sent by the video view updates the stop/play icon. A missing extra
                // counts as stopped.
                boolean bIsPlay = intent.getBooleanExtra("DATA_VIDEO_PLAY", false);
                if (bIsPlay) {
                    m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                } else {
                    m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                }
            }
        }
    }

    private TalkBackDialog m_dialogTalkback;
    private SlipButton m_slipDuplex;

    private LinearLayout m_llFragmentCtrl;
    private MaPtzFragment m_ptzFragment;
    private MaTalkbackFragment m_talkbackFragment;
    private MaAlarmVideoInfoFragment m_alarmVideoInfoFragment;
    private Dialog m_dialogNewAlarm;
    private ArrayList<StructAlarmInfo> m_listAlarmInfo;

    private HiddenTask m_task;
    private Timer m_timer;

    /**
     * Connection handle from NetManageEnZhi. A value of 0 makes the video tap listener re-query
     * it.
     */
    private long m_s64NetManageBase = 0;

    /**
     * Created on the activity's thread, so messages sent from the timer thread and listeners run
     * their UI changes there.
     */
    private Handler m_handlerUI = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case VIDEO_PLAY_SHOW:
                    m_ibtnStop.setImageResource(R.drawable.single_video_stop_ex);
                    break;
                case VIDEO_STOP_SHOW:
                    m_ibtnStop.setImageResource(R.drawable.single_video_play_ex);
                    break;
                case VIDEO_VOICE_OPEN_SHOW:
                    m_bIsOpenAudio = true;
                    m_ibtnVideoAudio.setImageResource(R.drawable.single_video_open_audio_ex);
                    break;
                case VIDEO_VOICE_CLOSE_SHOW:
                    m_bIsOpenAudio = false;
                    m_ibtnVideoAudio.setImageResource(R.drawable.single_video_close_audio_ex);
                    break;
                case VIDEO_CTRL_BAR_HIDDEN:
                    m_layoutVideoCtrl.setVisibility(View.GONE);
                    break;
                case VIDEO_CTRL_BAR_SHOW:
                    m_layoutVideoCtrl.setVisibility(View.VISIBLE);
                    // Each show restarts the countdown, so the bar hides 5000 ms after the last
                    // interaction.
                    setHiddenTime(5000);
                    break;
                case VIDEO_RESET:
                    // The same guard as onStart, so a delayed reset never builds a second video
                    // view.
                    if (!m_bIsCreateVideo && m_bIsStarted) {
                        createVideoAndTalk();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });
}
