/*
 * Shows live video from one camera, described by the HashMap passed in the intent, with controls
 * for play/stop, audio, snapshot, recording, PTZ, stream quality and full screen, and a tabbed
 * lower panel for the arm, function and talkback fragments. createVideoAndTalk builds the video
 * view and the talkback object on onStart or on screen-on, and destroyVideoAndTalk tears them down
 * on onStop or on screen-off. m_bIsCreateVideo stops a second build, and m_bIsStarted stops a
 * screen-on broadcast from rebuilding while the activity is stopped. Button-icon and control-bar
 * changes go through m_handlerUi as message codes, and showing the bar restarts a five-second
 * timer that hides it again. Orientation follows the sensor: full screen locks landscape and
 * onConfigurationChanged swaps the layout.
 */
package com.activity.defense;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.MaApplication;
import com.database.MaDataBase;
import com.fragment.MaArmFragment;
import com.fragment.MaFunctionFragment;
import com.fragment.MaRealIpcFragment;
import com.fragment.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.jalrino.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.FileUtil;
import com.util.OrientationUnlockListener;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.PermissionUtil;
import com.util.SharedPreferencesUtil;
import com.view.SlipButton;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;
import com.view.VideoView;
import com.view.VideoViewEx;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PermissionInterface so that PermissionHelper can read the request code and permission
 * list from getPermissionsRequestCode and getPermissions, and can report back through the success
 * and fail callbacks.
 */
public class MaIpcVideoActivity extends MaBaseVideoActivity implements PermissionInterface {

    /**
     * Created anew by createVideoView and set to null by destroyVideoView, so it holds a view only
     * while m_bIsCreateVideo is true.
     */
    private VideoBaseView m_videoView;

    /**
     * Written by createTalkBack and by the VIDEO_VOICE_OPEN_SHOW / VIDEO_VOICE_CLOSE_SHOW handler
     * cases, so it changes only once a queued message runs, not at the moment ctrlAudio is called.
     */
    private boolean m_bIsOpenAudio;

    /**
     * Mirrors the current orientation. It is set in onConfigurationChanged and in createVideoView,
     * and it decides whether the full-screen button and the back key leave or enter landscape.
     */
    private boolean m_bIsLandScape;

    private FrameLayout m_flCtrl;
    private LinearLayout m_layoutVideoCtrl;

    private MaArmFragment m_armFragment;
    private MaFunctionFragment m_ipcFunctionFragment;
    private MaTalkbackFragment m_talkbackFragment;
    private LinearLayout m_titleBar;
    private FrameLayout m_flTalkback;

    private Button m_btnStop;
    private Button m_btnVideoAudio;
    private Button m_btnVideoRecord;
    private Button m_btnVideoScreen;
    private Button m_btnVideoPtz;
    private Button m_btnVideoStream;

    /**
     * True while the sub stream is playing (startRealPlay) and false for the main stream
     * (startRealPlayMain). Only changeVideoStream and createVideoView change it.
     */
    private boolean m_bIsSmooth;
    /**
     * Starts from the "Privacy" entry equal to "1", is reloaded from MaDataBase after the settings
     * screen returns, and can be set through setDevPrivacy. While true, every click in
     * m_onClickListener is ignored and the talkback tab is refused.
     */
    private boolean m_bIsPrivacy;
    private RadioGroup m_rgFragmentCtrl;
    private String m_strDevId;
    private int m_s32Chs;
    private String m_strDevAlias;
    private long m_s64DevType;
    /**
     * Alarm state pushed to the arm fragment. It starts from "AlarmState" and is replaced by
     * matching ACTION_UPDATE_ALARM_STATUS broadcasts.
     */
    private int m_s32AlarmStatus;
    private TalkBack m_talkBack;
    private TalkBackDialog m_dialogTalkback;
    private HashMap<String, Object> m_hmData;
    /**
     * Guards against building or destroying the video and talkback pair twice when onStart/onStop
     * and the screen on/off broadcasts overlap.
     */
    private boolean m_bIsCreateVideo ;
    private boolean m_bIsShareDev;
    /**
     * True between onStart and onStop, so that a screen-on broadcast rebuilds the video only while
     * the activity is visible.
     */
    private boolean m_bIsStarted;
    /**
     * Acquired in onResume and released in onPause, each step only when the held state differs.
     */
    private PowerManager.WakeLock m_wakeLock;
    private ReceiveBroadCast m_receiveBroadCast;
    /**
     * PTZ mode flag. The click handler flips it, and the VIDEO_PTZ_START/STOP handler cases also
     * set it, to the same value.
     */
    public boolean m_bIsOpenPtz;
    // 拖拽开关
    private SlipButton m_slipDuplex;
    /**
     * 是否垂直全屏
     */
    private boolean m_bIsVerticalScreenFull;

    /**
     * Message codes that only m_handlerUi consumes; each one maps to a single icon or visibility
     * change.
     */
    private final int VIDEO_PLAY_SHOW = 1;  // 播放按钮显示
    private final int VIDEO_STOP_SHOW = 2;  // 停止按钮显示
    private final int VIDEO_VOICE_OPEN_SHOW = 3;  // 语音开启显示
    private final int VIDEO_VOICE_CLOSE_SHOW = 4;  // 语音关闭显示
    private final int VIDEO_CTRL_BAR_HIDDEN = 5;  // 控制栏隐藏
    private final int VIDEO_CTRL_BAR_SHOW = 6;  // 控制栏显示
    private final int VIDEO_PTZ_START = 7;
    private final int VIDEO_PTZ_STOP = 8;

    private PermissionHelper mPermissionHelper;
    private OrientationUnlockListener m_orientationListener;

    @SuppressLint({"ClickableViewAccessibility", "WrongViewCast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while the video is shown; onConfigurationChanged sets the flag again
        // after each rotation.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Lets the sensor choose the orientation at first. enterFullScreen and exitFullScreen
        // later lock landscape or portrait, and m_orientationListener is enabled here and disabled
        // in onDestroy.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        m_orientationListener = new OrientationUnlockListener(this);
        m_orientationListener.enable();

        // The wake lock is only built here; onResume is the first place that acquires it.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        //noinspection deprecation
        m_wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
            | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());

        setContentView(R.layout.activity_ma_ipc_video);

        // The device record arrives as a serializable map under IT_HMDATA and must be present,
        // because every device field below is read from it.
        m_hmData = (HashMap<String, Object>)getIntent().getSerializableExtra("IT_HMDATA");
        // A record that carries a "FromAccount" key is treated as shared, and that flag is passed
        // to the settings screen.
        m_bIsShareDev = m_hmData.containsKey("FromAccount");

        m_flCtrl = (FrameLayout)findViewById(R.id.fl_ctrl);
        m_titleBar = (LinearLayout) findViewById(R.id.title_bar);

        // Opens the IPC settings screen with request code 0. onActivityResult then reloads privacy
        // for any returning request.
        Button btnSetting = ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MaIpcVideoActivity.this, MaSettingIpcActivity.class);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DEV_CH", m_s32Chs);
                intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                intent.putExtra("IT_DEV_DID", (String)m_hmData.get("P2pId"));
                intent.putExtra("IT_DEV_IS_SHARE", m_bIsShareDev);
                startActivityForResult(intent, 0);
            }
        });

        btnSetting.setVisibility(View.VISIBLE);
        btnSetting.setText(R.string.all_setting);

        m_layoutVideoCtrl = (LinearLayout)findViewById(R.id.layout_video_ctrl);
        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);

        // Channels and DevType arrive as strings and are converted with the XmlDevice helpers.
        m_s32Chs = XmlDevice.changeStrToS32((String)m_hmData.get("Channels"));
        m_strDevId = (String)m_hmData.get("DevId");
        m_strDevAlias = (String)m_hmData.get("DevAlias");
        m_s64DevType = XmlDevice.changeStrToS64((String)m_hmData.get("DevType"));

        setTitle(m_strDevAlias);
        setBackButton();

        m_btnStop = ButtonUtil.setButtonListener(this, R.id.btn_stop, m_onClickListener);

        ButtonUtil.setButtonListener(this, R.id.btn_screenshot, m_onClickListener);

        m_btnVideoAudio = ButtonUtil.setButtonListener(this, R.id.btn_audio, m_onClickListener);

        m_btnVideoRecord = ButtonUtil.setButtonListener(this, R.id.btn_record, m_onClickListener);

        m_btnVideoScreen = ButtonUtil.setButtonListener(this, R.id.btn_full_screen, m_onClickListener);

        m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.tv_video_stream, m_onClickListener);

        m_btnVideoPtz = ButtonUtil.setButtonListener(this, R.id.btn_ptz, m_onClickListener);

        ViewUtil.setViewListener(this,R.id.iv_close,m_onClickListener);

        m_dialogTalkback = new TalkBackDialog(this);
        m_s32AlarmStatus = XmlDevice.changeStrToS32((String)m_hmData.get("AlarmState"));
        // Only the exact string "1" turns privacy on; a missing key or any other value leaves it
        // off.
        m_bIsPrivacy = "1".equals(m_hmData.get("Privacy"));

        LinearLayout layoutTalkback = (LinearLayout)findViewById(R.id.layout_talkback);
        layoutTalkback.setOnClickListener(m_onClickListener);
        // Push-to-talk while the duplex switch is off: pressing calls setSilent(true) on
        // m_talkBack and shows the dialog, and releasing or cancelling reverses both. m_slipDuplex
        // is assigned later in onCreate, but this runs only on touch, after onCreate has finished.
        layoutTalkback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!m_slipDuplex.isSelect()) {
                    switch(event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            m_talkBack.setSilent(true);
                            m_dialogTalkback.show();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            m_talkBack.setSilent(false);
                            m_dialogTalkback.dismiss();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                    }
                }
                // Returning false lets the layout handle the touch as well, so its click listener
                // still receives the tap.
                return false;
            }
        });

        // The listener is attached before child 0 is checked, so the check below runs the handler
        // at once and shows the arm fragment.
        m_rgFragmentCtrl = (RadioGroup)findViewById(R.id.rg_fragmentCtrl);
        m_rgFragmentCtrl.setOnCheckedChangeListener(m_onCheckedChangeListener);
        ((RadioButton)m_rgFragmentCtrl.getChildAt(0)).setChecked(true);

        // Both messages are queued and run after onCreate returns, starting the screen with the
        // audio icon off and the control bar hidden.
        m_handlerUi.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);

        // 全双工
        m_slipDuplex = (SlipButton) findViewById(R.id.iv_duplex);
        // Duplex starts off, which enables the push-to-talk touch handling above;
        // closeTalkBackView resets it to off as well.
        m_slipDuplex.setSelect(false);
        m_slipDuplex.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(View view, boolean bIsCheckState) {
                m_talkbackFragment.setFullDuplex(bIsCheckState);
            }
        });
        // Receives alarm updates, play-state changes from the video view, and screen on/off
        // events. It stays registered until onDestroy.
        registerReceiver();

        mPermissionHelper = new PermissionHelper(this, this);
        // Asks up front for storage and audio. The snapshot, record and talkback actions ask again
        // if the permission is still missing.
        mPermissionHelper.requestPermissions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Privacy may have changed on the settings screen, so it is read again from the database
        // and the arm fragment is told to refresh.
        MaDataBase db = new MaDataBase();
        m_bIsPrivacy = db.isDevPrivacy(m_strDevId);

        m_armFragment.updatePrivacyFunction();
    }

    /**
     * Listens for the video view's play-state action, the alarm update action and the system
     * screen on/off actions. All of them are handled in ReceiveBroadCast.
     */
    private void registerReceiver() {
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(VideoBaseView.BROADCAST_FLAG);
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        registerReceiver(m_receiveBroadCast, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Pushes the latest alarm state, which may have arrived by broadcast while the activity
        // was paused.
        if (m_armFragment != null) {
            m_armFragment.setAlarmState(m_s32AlarmStatus);
        }

        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        m_bIsStarted = true;

        // Builds the video and talkback only if the screen-on broadcast has not already built
        // them.
        if (!m_bIsCreateVideo) {
            createVideoAndTalk();
        }
    }

    @Override
    protected void onStop() {
        // Tears down before super.onStop so that streaming and talkback end while the activity is
        // still valid.
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }

        m_bIsStarted = false;
        super.onStop();
    }

    /**
     * The flag is set only after both parts are built, so a failure in either leaves the pair
     * marked as not created.
     */
    private void createVideoAndTalk() {
        createVideoView();
        createTalkBack();

        m_bIsCreateVideo = true;
    }

    private void destroyVideoAndTalk() {
        destroyVideoView();
        destroyTalkBack();

        m_bIsCreateVideo = false;
    }

    @Override
    protected void onDestroy() {
        // Matches the registration done in onCreate, so the receiver stops delivering once the
        // activity is gone.
        if (m_receiveBroadCast != null) {
            unregisterReceiver(m_receiveBroadCast);
        }

        m_orientationListener.disable();
        super.onDestroy();
    }

    @Override
    public void exitFullScreen() {
        // Locks portrait (sensor-chosen side); onConfigurationChanged then restores the control
        // panel and title bar.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public void enterFullScreen() {
        // Locks landscape (sensor-chosen side); onConfigurationChanged then hides the panel, the
        // title bar and the status bar.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    private void showBar() {
        WindowManager.LayoutParams params =getWindow().getAttributes();
        // Clearing FLAG_FULLSCREEN brings the status bar back; hideBar sets the same bit to hide
        // it.
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
    }

    private void hideBar() {
        WindowManager.LayoutParams params =getWindow().getAttributes();
        params.flags |=WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }
    /**
     * 关闭双向对话界面
     */
    private void closeTalkBackView() {
        // Hides the talkback panel and resets duplex to off, so the next session starts in
        // push-to-talk mode.
        m_flTalkback.setVisibility(View.GONE);
        m_slipDuplex.setSelect(false);
    }

    private void closePtz() {
        // Zoom and PTZ are exclusive on the video view: turning PTZ off re-enables zoom, and
        // openPtz does the reverse.
        m_videoView.setZoomCtrl(true);
        m_videoView.setPtzCtrl(false);
        m_handlerUi.sendEmptyMessage(VIDEO_PTZ_STOP);
    }

    private void openPtz() {
        m_videoView.setZoomCtrl(false);
        m_videoView.setPtzCtrl(true);
        m_handlerUi.sendEmptyMessage(VIDEO_PTZ_START);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Landscape is treated as full screen: the control panel, title bar and status bar are
        // hidden, and the button shows the restore icon.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {  // 横向
            m_bIsLandScape = true;
            m_flCtrl.setVisibility(View.GONE);
            m_titleBar.setVisibility(View.GONE);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
            hideBar();
        }
        else {  // 竖向
            m_bIsLandScape = false;
            m_flCtrl.setVisibility(View.VISIBLE);
            m_titleBar.setVisibility(View.VISIBLE);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
            showBar();
        }

        // The landscape or portrait lock set by enterFullScreen/exitFullScreen holds until the
        // device is turned to match; m_orientationListener then lets the sensor rotate freely again.
        // Clears FLAG_LAYOUT_NO_LIMITS and keeps the screen on after each rotation.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onConfigurationChanged(configuration);
    }

    /**
     * Created during construction on the main thread, so messages sent from the timer thread or
     * the receiver are applied to views on the UI thread.
     */
    Handler m_handlerUi = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case VIDEO_PLAY_SHOW:  // 播放显示
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_stop);
                    break;

                case VIDEO_STOP_SHOW:  // 停止显示
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_start);
                    break;

                case VIDEO_VOICE_OPEN_SHOW:  // 语音开启显示
                    m_bIsOpenAudio = true;
                    m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_open_audio);
                    break;

                case VIDEO_VOICE_CLOSE_SHOW:
                    m_bIsOpenAudio = false;
                    m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_close_audio);
                    break;

                case VIDEO_CTRL_BAR_HIDDEN:  // 控制栏隐藏
                    m_layoutVideoCtrl.setVisibility(View.GONE);
                    break;

                case VIDEO_CTRL_BAR_SHOW:  // 控制栏显示
                    m_layoutVideoCtrl.setVisibility(View.VISIBLE);
                    // Each show restarts a 5000 ms countdown, so the bar hides five seconds after
                    // the most recent tap.
                    setHiddenTime(5 * 1000);
                    break;
                case VIDEO_PTZ_START:
                    m_btnVideoPtz.setBackgroundResource(R.drawable.video_ctrl_ptz_desel);
                    m_bIsOpenPtz = true;
                    break;
                case VIDEO_PTZ_STOP:
                    m_btnVideoPtz.setBackgroundResource(R.drawable.video_ctrl_ptz);
                    m_bIsOpenPtz = false;
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // In privacy mode every control here is inert, including stop and full screen.
            if (m_bIsPrivacy) {
                return;
            }

            switch (view.getId()) {
                case R.id.btn_stop:  // 停止/播放
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // Toggles playback. Resuming uses the stream chosen by m_bIsSmooth, so the
                    // selected quality is kept across stop and play.
                    if (m_videoView.isPlay()) {
                        m_videoView.stopPlayReal();
                        m_handlerUi.sendEmptyMessage(VIDEO_STOP_SHOW);
                    }
                    else {
                        if (m_bIsSmooth) {
                            m_videoView.startRealPlay();
                        } else {
                            m_videoView.startRealPlayMain();
                        }
                        m_handlerUi.sendEmptyMessage(VIDEO_PLAY_SHOW);
                    }
                    break;

                case R.id.btn_vertical_screen_full:
                    if (m_bIsVerticalScreenFull) {
                        setVerticalScreenFullCancel();
                    } else {
                        setVerticalScreenFull();
                    }
                    // The flag is flipped after the call, so the first press hides the control
                    // panel and the second shows it again.
                    m_bIsVerticalScreenFull = !m_bIsVerticalScreenFull;
                    break;

                case R.id.iv_close:
                    // Stops the talkback stream before its panel is hidden.
                    m_talkBack.stop();
                    closeTalkBackView();
                    break;

                case R.id.btn_screenshot:  // 截图
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_videoView.isPlay()) {
                        // A snapshot needs storage permission; without it, the permission request
                        // runs again and no image is taken.
                        if (PermissionUtil.isHasStoragePermission(MaIpcVideoActivity.this)) {
                            m_videoView.shotScreen();
                            FileUtil.getImage();
                    }else {
                            mPermissionHelper.requestPermissions();
                        }
                    }
                    break;

                case R.id.btn_audio:  // 打开/关闭语音
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_videoView.isPlay()) {
                        // Both calls receive the state from before the toggle, because
                        // m_bIsOpenAudio changes only when the queued handler message runs.
                        ctrlAudio(m_bIsOpenAudio);
                        if (null != m_talkbackFragment){
                            m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                        }
                    }
                    break;

                case R.id.btn_record:
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_videoView.isPlay()) {
                        if (PermissionUtil.isHasStoragePermission(MaIpcVideoActivity.this)) {
                            // Recording toggles on the view's own isRecord state. The icon and the
                            // toast follow the new state, and storage permission is checked first.
                            if (m_videoView.isRecord()) {  // 停止录像
                                m_videoView.stopRecord();
                                m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record);
                                ToastUtil.showTips(R.string.video_take_video_finish);
                            }
                            else {  // 开始录像
                                m_videoView.startRecord();
                                m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record_stop);
                                ToastUtil.showTips(R.string.video_start_replay_local);
                            }
                        }else {
                            mPermissionHelper.requestPermissions();
                        }
                    }
                    break;

                case R.id.btn_full_screen:  // 全屏
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // The target orientation depends on m_bIsLandScape, which is set when the
                    // configuration actually changes, not when the request is made.
                    if (m_bIsLandScape) {
                        exitFullScreen();
                    }
                    else {
                        enterFullScreen();
                    }
                    break;

                case R.id.btn_ptz:
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // openPtz and closePtz queue START/STOP messages that set m_bIsOpenPtz, and
                    // the line after the branch flips it at once, to the same value.
                    if (m_bIsOpenPtz) {
                        closePtz();
                    }
                    else {
                        openPtz();
                    }
                    m_bIsOpenPtz = !m_bIsOpenPtz;
                    break;

                case R.id.tv_video_stream:  // 高清/流畅相互切换
                    changeVideoStream();
                    break;
            }
        }
    };

    @Override
    public void ctrlAudio(boolean bIsOpenAudio) {
        if (bIsOpenAudio) {
            m_videoView.closeAudio();
            m_handlerUi.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        }
        else {
            m_videoView.openAudio();
            m_handlerUi.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
        }
    }

    /**
     * 改变 视频流 (流畅/高清)
     */
    private void changeVideoStream() {
        // Each switch stops the stream and starts the other one. The button text names the stream
        // the next tap will switch to: smooth → main stream shows video_standard, and standard →
        // sub stream shows video_smooth.
        if (m_bIsSmooth) {  // 流畅
            m_videoView.stopPlayReal();
            m_videoView.startRealPlayMain();  // 开始预览 主码流

            m_btnVideoStream.setText(R.string.video_standard);
        }
        else {  // 高清
            m_videoView.stopPlayReal();
            m_videoView.startRealPlay();  // 开始预览 辅码流

            m_btnVideoStream.setText(R.string.video_smooth);
        }

        // Marks audio as closed after the stream restarts, then flips the quality flag last so
        // that the branch above read the old value.
        m_handlerUi.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_bIsSmooth = !m_bIsSmooth;
    }

    @Override
    public boolean onKeyDown(int s32KeyCode, KeyEvent keyEvent) {
        // Only the first press of back counts; held repeats are ignored. In landscape it returns
        // to portrait instead of closing. The method returns false for every key.
        if ((s32KeyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getRepeatCount() == 0)) {
            if (m_bIsLandScape) {
                exitFullScreen();
            }
            else {
                finish();
            }
        }

        return false;
    }

    private void createVideoView() {
        // Every rebuild starts on the sub stream with PTZ off, matching the startRealPlay() used
        // by taps.
        m_bIsSmooth = true;  // 流畅
        m_btnVideoStream.setText(R.string.video_smooth);
        m_handlerUi.sendEmptyMessage(VIDEO_PTZ_STOP);

        // A stored connection mode of 45 for this device selects VideoViewEx; every other mode
        // uses VideoView.
        if (45 == SharedPreferencesUtil.getConnectionMode(m_strDevId)) {
            m_videoView = new VideoViewEx(this);
        }
        else {
            m_videoView = new VideoView(this);
        }

        MaRealIpcFragment realIpcFragment = new MaRealIpcFragment();

        // Connection details come from the saved registration server, port and account. Type, id
        // and channel are added below.
        StructNetInfo netInfo = new StructNetInfo();
        netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        netInfo.setPort(SharedPreferencesUtil.getRegPort());
        netInfo.setName(MaApplication.getAccount());

        String strP2pId = (String)m_hmData.get("P2pId");
        String strP2pPsw = (String)m_hmData.get("P2pUserPwd");
        // P2P is used only when it is enabled and the record has a non-empty P2pId. The device is
        // then registered with NetManageAll, and the same test gates setNetManageAll below.
        if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId)) {
            NetManageAll.getSingleton().addDevice(strP2pId, strP2pPsw);
            netInfo.setDid(strP2pId);
        }

        netInfo.setType(SharedPreferencesUtil.getConnectionMode(m_strDevId));
        netInfo.setId(m_strDevId);
        // An IPC is addressed as channel 0, whatever the "Channels" value says.
        netInfo.setCh(0);  // IPC通道直接写0

        m_videoView.setNetInfo(netInfo);
        // 视频管理
        m_videoView.setNetManage(NetManage.getSingleton().getManage());
        if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId)) {
            m_videoView.setNetManageAll(NetManageAll.getSingleton().getManageAll());
        }

        // Only click type 1 (tap on the video) is handled. In privacy mode it shows a tip;
        // otherwise it shows the bar and starts the sub stream if nothing is playing.
        m_videoView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {

            @Override
            public void setOnClick(int s32Type, int s32Index) {
                switch (s32Type) {
                    case 1:  // 点击视频
                        if (m_bIsPrivacy) {
                            ToastUtil.showTips(R.string.setting_privacy_function_on);
                        } else {
                            m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                            if (!m_videoView.isPlay()) {
                                m_videoView.startRealPlay();
                            }
                        }
                        break;
                }
            }
        }, 0);

        realIpcFragment.setReal(m_videoView);
        // Each rebuild replaces the old fragment with one holding the new view.
        // commitAllowingStateLoss lets this run from a screen-on broadcast even after state has
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, realIpcFragment)
            .commitAllowingStateLoss();

        // Syncs m_bIsLandScape and the full-screen icon with the current orientation, because a
        // rotation may have happened while the view did not exist.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = false;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
        }
        else {
            m_bIsLandScape = true;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
        }
    }

    private void destroyVideoView() {
        // Stops playback before destroy and clears the field, so the next createVideoView starts
        // from a fresh view.
        if (m_videoView != null) {
            if (m_videoView.isPlay()) {
                m_videoView.stopPlayReal();
            }

            m_videoView.destroy();
            m_videoView = null;
        }
    }

    private void createTalkBack() {
        // A fresh talkback always starts with the audio flag off, matching the closed-audio icon
        // sent during onCreate.
        m_bIsOpenAudio = false;
        m_talkBack = new TalkBack(this);

        StructNetInfo netInfo = new StructNetInfo();
        netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        netInfo.setPort(SharedPreferencesUtil.getRegPort());
        netInfo.setName(MaApplication.getAccount());
        netInfo.setId(m_strDevId);

        m_talkBack.setNetInfo(netInfo);
        // The talkback fragment exists only after tab 2 is first chosen; until then the object is
        // handed over by the tab handler instead.
        if (m_talkbackFragment != null) {
            m_talkbackFragment.setTalkBack(m_talkBack);
        }
    }

    private void destroyTalkBack() {
        // Closes the visible talkback panel first, so the duplex switch is reset before the object
        // goes away.
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            closeTalkBackView();
        }

        if (m_talkBack != null) {
            m_talkBack.stop();
            m_talkBack.destroy();

            m_talkBack = null;
        }

        if (m_talkbackFragment != null) {
            // Lets the fragment release what it holds of the talkback object that was just
            // destroyed.
            m_talkbackFragment.destroyTalkBack();
        }
    }

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();

            // The update applies only when IT_DEV_ID matches this device and AlarmStatus is
            // present; a missing status falls back to -1, which is ignored.
            if ("ACTION_UPDATE_ALARM_STATUS".equals(strAction)) {
                String strDevId = intent.getStringExtra("IT_DEV_ID");
                int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);

                if ((m_strDevId.equals(strDevId)) && (s32AlarmStatus != -1)) {
                    m_s32AlarmStatus = s32AlarmStatus;
                    // If no arm fragment has been created yet, one is created with the new state
                    // before its view is updated.
                    if (m_armFragment == null) {
                        m_armFragment = new MaArmFragment();
                        m_armFragment.setAlarmState(m_s32AlarmStatus);
                    }
                    m_armFragment.setAlarmStateView(s32AlarmStatus);
                }
            }
            else if (Intent.ACTION_SCREEN_ON.equals(strAction)) {
                // Rebuilds the video after the screen turns back on, but only while the activity
                // is started and nothing has been built yet.
                if (!m_bIsCreateVideo && m_bIsStarted) {
                    createVideoAndTalk();
                }
            }
            else if (Intent.ACTION_SCREEN_OFF.equals(strAction)) {
                // Screen-off frees the stream and talkback even though the activity may not
                // receive onStop.
                if (m_bIsCreateVideo) {
                    destroyVideoAndTalk();
                }
            }
            else if (VideoBaseView.BROADCAST_FLAG.equals(strAction)) {
                // The video view reports its play state here. The stop button icon follows it, and
                // a missing extra counts as stopped.
                boolean bIsPlay = intent.getBooleanExtra("DATA_VIDEO_PLAY", false);

                if (bIsPlay) {  // 播放
                    m_handlerUi.sendEmptyMessage(VIDEO_PLAY_SHOW);
                }
                else {  // 停止
                    m_handlerUi.sendEmptyMessage(VIDEO_STOP_SHOW);
                }
            }
        }
    }

    /**
     * Cancels any pending hide and schedules a fresh one. It is synchronized with HiddenTask.run
     * so that the two never clear each other's timer halfway through.
     */
    private synchronized void setHiddenTime(int s32Time) {
        if (m_task != null) {
            m_task.cancel();
            m_task = null;
        }

        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }

        m_task = new HiddenTask();
        // A daemon timer, so a pending hide never keeps the process alive.
        m_timer = new Timer(true);
        m_timer.schedule(m_task, s32Time);
    }

    private HiddenTask m_task;
    private Timer m_timer;
    private class HiddenTask extends TimerTask {
        @Override
        public void run() {
            // Hides the bar through the handler, then clears the fields only if this task is still
            // the current one; a newer task from setHiddenTime stays untouched.
            m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);

            synchronized (MaIpcVideoActivity.this) {
                if (m_task == this) {
                    m_task.cancel();
                    m_task = null;

                    if (m_timer != null) {
                        m_timer.cancel();
                        m_timer = null;
                    }
                }
            }
        }
    }

    /**
     * Hides the lower control panel so the video takes the full portrait height;
     * setVerticalScreenFullCancel shows it again.
     */
    private void setVerticalScreenFull() {
        m_flCtrl.setVisibility(View.GONE);
    }

    private void setVerticalScreenFullCancel() {
        m_flCtrl.setVisibility(View.VISIBLE);
    }

    private RadioGroup.OnCheckedChangeListener m_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Uses the index of the checked button in the group, not its id: 0 arm, 1 function, 2
            // talkback.
            int radioButtonId = radioGroup.indexOfChild(radioGroup.findViewById(checkedId));
            if (radioButtonId == 0) {
                // Each fragment is created once and reused, so its state is kept when switching
                // tabs.
                if (m_armFragment == null) {
                    m_armFragment = new MaArmFragment();
                    m_armFragment.setAlarmState(m_s32AlarmStatus);
                }
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_fragmentCtrl, m_armFragment)
                    .commitAllowingStateLoss();
            }
            else if (radioButtonId == 1) {
                if (m_ipcFunctionFragment == null) {
                    m_ipcFunctionFragment = new MaFunctionFragment();
                }

                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_fragmentCtrl, m_ipcFunctionFragment)
                    .commitAllowingStateLoss();
            }
            else if (radioButtonId == 2){
                // In privacy mode the talkback tab shows only a tip, and the previous fragment
                // stays in place.
                if (m_bIsPrivacy) {
                    ToastUtil.showTips(R.string.setting_privacy_function_on);
                } else {
                    // Without audio permission the fragment is not shown and the permission
                    // request runs again.
                    if (!PermissionUtil.isHasAudioPermission()) {
                        mPermissionHelper.requestPermissions();
                    }else {
                        if (m_talkbackFragment == null) {
                            m_talkbackFragment = new MaTalkbackFragment();
                        }
                        // Hands over the current talkback object and audio state each time the tab
                        // opens, because both may have been rebuilt since the last visit.
                        m_talkbackFragment.setTalkBack(m_talkBack);
                        m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.layout_fragmentCtrl, m_talkbackFragment)
                                .commitAllowingStateLoss();
                    }
                }

            }
        }
    };

    /**
     * 是否打开了语音
     */
    @Override
    public boolean isOpenAudio() {
        // Reports the audio flag, which the handler updates when audio is opened or closed.
        return m_bIsOpenAudio;
    }

    @Override
    public void setDevPrivacy(boolean bIsPrivacy) {
        // Only changes the flag; clicks and the talkback tab read it on their next use.
        m_bIsPrivacy = bIsPrivacy;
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
        return m_strDevAlias;
    }

    @Override
    public String getDevId() {
        return m_strDevId;
    }

    @Override
    public boolean isShareDev() {
        return m_bIsShareDev;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionHelper gets the result first; the default handling runs only when the helper
        // does not consume it.
        if (!mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getPermissionsRequestCode() {
        // Fixed request code that PermissionHelper uses for its permission request.
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        // Storage is needed for snapshots and recordings, and audio for talkback.
        return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    }

    /**
     * Left empty: the snapshot, record and talkback actions each check their permission again when
     * used.
     */
    @Override
    public void requestPermissionsSuccess() {

    }

    @Override
    public void requestPermissionsFail() {

    }
}
