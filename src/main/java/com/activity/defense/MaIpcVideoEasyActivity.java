/*
 * Plays live video from one IP camera described by the "IT_HMDATA" map, with play and stop, audio,
 * stream switching, recording, snapshots, PTZ and talkback controls, and an orientation-driven
 * full screen. onCreate reads the device fields from the map, wires most buttons to the shared
 * m_onClickListener and disables features by device-type bits. The video view and talkback object
 * are created in onStart and destroyed in onStop, and also on screen-on and screen-off broadcasts,
 * with m_bIsCreateVideo guarding both. Icon and audio-flag changes are posted to m_handlerUI.
 * Showing the control bar starts a timer that posts the hide message five seconds later, and while
 * privacy mode is on every control click is ignored.
 */
package com.activity.defense;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.MaApplication;
import com.database.MaDataBase;
import com.fragment.MaPtzFragment;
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

public class MaIpcVideoEasyActivity extends MaBaseVideoActivity implements PermissionInterface{
    /**
     * Message codes for m_handlerUI. Each case changes one piece of the control UI, so code
     * running on the timer thread, such as HiddenTask, can post them instead of touching views.
     */
    private final int VIDEO_PLAY_SHOW = 1;
    private final int VIDEO_STOP_SHOW = 2;
    private final int VIDEO_VOICE_OPEN_SHOW = 3;
    private final int VIDEO_VOICE_CLOSE_SHOW = 4;
    private final int VIDEO_CTRL_BAR_HIDDEN = 5;
    private final int VIDEO_CTRL_BAR_SHOW = 6;
    private PermissionHelper mPermissionHelper;
    private OrientationUnlockListener m_orientationListener;
    /**
     * Device record from the intent. The keys read are DevId, DevAlias, Channels, DevType,
     * Privacy, P2pId, P2pUserPwd and FromAccount, and each value is cast to String.
     */
    private HashMap<String, Object> m_hmData;
    private boolean m_bIsShareDev;
    private boolean m_bIsPrivacy;
    /**
     * Feature bit field parsed from "DevType". The isHave methods each test a single bit of it.
     */
    private long m_s64DevType;
    private int m_s32Chs;
    private String m_strDevId;
    private String m_strDevAlias;
    /**
     * Written by the VIDEO_VOICE_* handler cases and reset by createTalkBack. It is passed to
     * ctrlAudio as the current state, so it decides which way the audio toggles.
     */
    private boolean m_bIsOpenAudio;
    // true while the sub stream is playing
    private boolean m_bIsSmooth;
    /**
     * True between createVideoAndTalk and destroyVideoAndTalk, so lifecycle callbacks and screen
     * broadcasts never create or destroy the pair twice.
     */
    private boolean m_bIsCreateVideo;
    /**
     * True only between onStart and onStop, so a screen-on broadcast does not rebuild video while
     * the activity is not visible.
     */
    private boolean m_bIsStarted;
    /**
     * Set by onConfigurationChanged and createVideoView. The full-screen button and the Back key
     * test it to choose between entering and leaving landscape.
     */
    private boolean m_bIsLandScape;
    private boolean m_bIsVerticalScreenFull;
    private ImageButton m_ibtnStop, m_ibtnVideoAudio, m_ibtnVideoScreen;
    private Button m_btnVideoStream;
    private FrameLayout m_flCtrl;
    private LinearLayout m_titleBar, m_layoutVideoCtrl;
    private FrameLayout m_flTalkback;
    private LinearLayout m_llFragmentCtrl;
    private VideoBaseView m_videoView;
    private TalkBack m_talkBack;
    private MaPtzFragment m_ptzFragment;
    private MaTalkbackFragment m_talkbackFragment;
    // Timer that hides the video control bar
    private HiddenTask m_task;
    /**
     * A fresh daemon Timer is made for every schedule in setHiddenTime and is cancelled when it is
     * replaced or after it fires.
     */
    private Timer m_timer;
    private TalkBackDialog m_dialogTalkback;
    private SlipButton m_slipDuplex;
    private ReceiveBroadCast m_receiveBroadCast;
    /**
     * Screen-bright wake lock taken in onResume and released in onPause. ON_AFTER_RELEASE resets
     * the user-activity timer on release, so the screen does not go dark right away.
     */
    private PowerManager.WakeLock m_wakeLock;

    @Override
    @SuppressLint({"ClickableViewAccessibility", "WrongViewCast"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Keeps the display on during playback. onConfigurationChanged sets the flag again after
        // each rotation.
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        m_orientationListener = new OrientationUnlockListener(this);
        m_orientationListener.enable();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        m_wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());
        setContentView(R.layout.activity_ma_ipc_video_easy);
        // The extra must be present, because the map is dereferenced on the next line and a
        // missing extra ends in a NullPointerException.
        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        // A device shared from another account carries the owner's account
        m_bIsShareDev = m_hmData.containsKey("FromAccount");
        m_flCtrl = findViewById(R.id.fl_ctrl);
        m_titleBar = findViewById(R.id.title_bar);
        // Settings opens with request code 0. Whatever result it returns, onActivityResult reloads
        // the privacy flag from the database.
        final ImageView btnMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MaIpcVideoEasyActivity.this, MaSettingIpcActivity.class);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DEV_CH", m_s32Chs);
                intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                intent.putExtra("IT_DEV_DID", (String) m_hmData.get("P2pId"));
                intent.putExtra("IT_DEV_IS_SHARE", m_bIsShareDev);
                startActivityForResult(intent, 0);
            }
        });
        btnMore.setVisibility(View.VISIBLE);
        btnMore.setImageResource(R.drawable.index_setting);
        m_layoutVideoCtrl = findViewById(R.id.layout_video_ctrl);
        m_flTalkback = findViewById(R.id.fl_talkback);
        // Channels and DevType arrive as strings and are converted by the XmlDevice helpers before
        // use.
        m_s32Chs = XmlDevice.changeStrToS32((String) m_hmData.get("Channels"));
        m_strDevId = (String) m_hmData.get("DevId");
        m_strDevAlias = (String) m_hmData.get("DevAlias");
        m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));
        // Privacy is on only when the value equals the string "1". A missing key or any other
        // value gives false.
        m_bIsPrivacy = "1".equals(m_hmData.get("Privacy"));
        setTitle(m_strDevAlias);
        setBackButton();
        // These buttons share m_onClickListener, which picks its action by view id.
        m_ibtnStop = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_stop, m_onClickListener);
        m_ibtnVideoAudio = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_audio, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_flip, m_onClickListener);
        m_ibtnVideoScreen = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_full_screen, m_onClickListener);
        final ImageButton ibtnPtz = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_ptz, m_onClickListener);
        final ImageButton ibtnSpeak = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_speak, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_shotscreen, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_record, m_onClickListener);
        final ImageButton ibtnHistory = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_history, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MaIpcVideoEasyActivity.this, MaReplayActivity.class);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DEV_CH", m_s32Chs);
                intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                startActivity(intent);
            }
        });
        // Disable the buttons for features the device type does not support
        if (!isHavePtzLeftAndRight() && !isHavePtzTopAndBottom()) {
            ibtnPtz.setImageResource(R.drawable.single_video_ptz_disable_ex);
            ibtnPtz.setEnabled(false);
        }
        if (!isHaveSpeak()) {
            ibtnSpeak.setImageResource(R.drawable.single_video_action_speak_disable);
            ibtnSpeak.setEnabled(false);
        }
        if (!isHaveHistory()) {
            ibtnHistory.setImageResource(R.drawable.single_video_action_history_disable);
            ibtnHistory.setEnabled(false);
        }
        m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.btn_video_stream, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
        // Dialog shown while the talk area is held down in half-duplex mode.
        m_dialogTalkback = new TalkBackDialog(this);
        LinearLayout layoutTalkback = findViewById(R.id.layout_talkback);
        layoutTalkback.setOnClickListener(m_onClickListener);
        // Push-to-talk in half duplex mode
        layoutTalkback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only when the duplex switch is off. Press calls setSilent(true) and shows
                // the dialog, release reverses both. Returning false leaves the event to the
                // view's own handling.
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
        m_llFragmentCtrl = findViewById(R.id.ll_fragmentCtrl);
        // The PTZ fragment is the default content of layout_fragmentCtrl. The speak button swaps
        // the talkback fragment into the same container, and the PTZ button swaps it back.
        initPtzView();
        // Start with audio shown as off and the control bar hidden. These messages are handled on
        // the main looper after onCreate returns, and the first one also sets m_bIsOpenAudio to
        // false.
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
        // The duplex switch starts in half duplex, and every change is forwarded to the talkback
        // fragment.
        m_slipDuplex = findViewById(R.id.iv_duplex);
        m_slipDuplex.setSelect(false);
        m_slipDuplex.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                m_talkbackFragment.setFullDuplex(checkState);
            }
        });
        registerReceiver();
        // The helper receives this activity both as the host and as the PermissionInterface that
        // supplies the request code and the permission list.
        mPermissionHelper = new PermissionHelper(this, this);
    }

    /**
     * Bit 8 of the device type: horizontal PTZ support.
     */
    private boolean isHavePtzLeftAndRight() {
        // For example, DevType 768 has bits 8 and 9 set, so this check and isHavePtzTopAndBottom
        // both return true.
        return ((m_s64DevType >> 8) & 1) == 1;
    }

    /**
     * Bit 9 of the device type: vertical PTZ support.
     */
    private boolean isHavePtzTopAndBottom() {
        return ((m_s64DevType >> 9) & 1) == 1;
    }

    /**
     * Bit 12 of the device type: talkback support.
     */
    private boolean isHaveSpeak() {
        // The speak button is disabled in onCreate when this bit is clear.
        return ((m_s64DevType >> 12) & 1) == 1;
    }

    /**
     * Bit 18 of the device type: playback history support.
     */
    private boolean isHaveHistory() {
        // The history button, which opens MaReplayActivity, is disabled in onCreate when this bit
        // is clear.
        return ((m_s64DevType >> 18) & 1) == 1;
    }

    /**
     * Reuses a single MaPtzFragment. Its controls are enabled when either axis is supported.
     */
    private void initPtzView() {
        if (m_ptzFragment == null) {
            m_ptzFragment = new MaPtzFragment();
        }
        m_ptzFragment.setPtzEnabled(isHavePtzLeftAndRight() || isHavePtzTopAndBottom());
        // commitAllowingStateLoss lets the swap go through even after the activity state has been
        // saved. The transaction is then not kept in a restored state.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl,
                m_ptzFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The privacy flag comes from the database, not from the result intent. Click gating
        // follows it at once, while the stream type in createVideoView picks it up only when video
        // is next created.
        MaDataBase maDataBase = new MaDataBase();
        m_bIsPrivacy = maDataBase.isDevPrivacy(m_strDevId);
    }

    private void registerReceiver() {
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        // BROADCAST_FLAG carries the play state for the stop icon, and the screen-on and
        // screen-off actions create and destroy the video.
        filter.addAction(VideoBaseView.BROADCAST_FLAG);
        filter.addAction("ACTION_UPDATE_ALARM_STATUS");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered in onCreate and unregistered in onDestroy, so screen broadcasts still arrive
        // while the activity is stopped. m_bIsStarted covers that case.
        registerReceiver(m_receiveBroadCast, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WakeLock is reference counted by default, so without the isHeld check a second acquire
        // would need two releases.
        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        m_bIsStarted = true;
        // Video and talkback live from onStart to onStop. Screen-on and screen-off broadcasts also
        // create and destroy them, screen-on only while started, so m_bIsCreateVideo keeps each
        // side from running twice.
        if (!m_bIsCreateVideo) {
            createVideoAndTalk();
        }
    }

    @Override
    protected void onStop() {
        // Cleared before destroying, so a later screen-on broadcast will not rebuild video until
        // onStart runs again.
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

    private void createVideoAndTalk() {
        // Video is created before talkback. Each builds its own StructNetInfo from the stored
        // registration address, port and account.
        createVideoView();
        createTalkBack();
        m_bIsCreateVideo = true;
    }

    private void destroyVideoAndTalk() {
        // The flag is cleared only after both parts are torn down.
        destroyVideoView();
        destroyTalkBack();
        m_bIsCreateVideo = false;
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where onCreate ended before registerReceiver ran.
        if (m_receiveBroadCast != null) {
            unregisterReceiver(m_receiveBroadCast);
        }
        m_orientationListener.disable();
        super.onDestroy();
    }

    @Override
    public void exitFullScreen() {
        // SENSOR_PORTRAIT and SENSOR_LANDSCAPE still let the device flip between the two sides of
        // the forced orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public void enterFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Shows the status bar.
     */
    private void showBar() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Clearing only the FLAG_FULLSCREEN bit leaves all other window flags unchanged.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
    }

    /**
     * Hides the status bar.
     */
    private void hideBar() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attr);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the control panel, the title bar and the status bar, so the video fills
        // the screen. Portrait restores them.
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
        // The orientation forced by enterFullScreen or exitFullScreen lasts until the device is
        // turned to match; m_orientationListener then hands control back to the sensor, and the
        // device can rotate freely again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Set again here so a rotation does not leave the screen able to time out during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onConfigurationChanged(newConfig);
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All controls are ignored while privacy mode is on
            if (!m_bIsPrivacy) {
                // Each case uses m_videoView, which exists only between createVideoAndTalk and
                // destroyVideoAndTalk.
                switch (v.getId()) {
                    // Toggles the sub stream on or off. Showing the bar restarts its five-second
                    // hide timer.
                    case R.id.ibtn_stop:
                        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                        if (m_videoView.isPlay()) {
                            m_videoView.stopPlayReal();
                            m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                        } else {
                            m_videoView.startRealPlay();
                            m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                        }
                        break;
                    case R.id.ibtn_ptz:
                        initPtzView();
                        break;
                    case R.id.ibtn_speak:
                        // Checks only the audio permission, but the helper asks for all three in
                        // getPermissions. requestPermissionsSuccess is empty, so the user has to
                        // tap again once the permission is granted.
                        if (!PermissionUtil.isHasAudioPermission()) {
                            mPermissionHelper.requestPermissions();
                            return;
                        }
                        if (m_talkbackFragment == null) {
                            m_talkbackFragment = new MaTalkbackFragment();
                        }
                        // The fragment is given the current m_talkBack each time, because
                        // createTalkBack builds a new object on every create. It also receives the
                        // current audio state.
                        m_talkbackFragment.setTalkBack(m_talkBack);
                        m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl,
                                m_talkbackFragment).commitAllowingStateLoss();
                        break;
                    case R.id.ibtn_audio:
                        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                        // Audio toggles only while video plays. For example, when m_bIsOpenAudio
                        // is true, ctrlAudio closes the audio and the posted message sets the flag
                        // to false.
                        if (m_videoView.isPlay()) {
                            ctrlAudio(m_bIsOpenAudio);
                            if (m_talkbackFragment != null) {
                                m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                            }
                        }
                        break;
                    case R.id.ibtn_record:
                        // Recording needs playback and storage permission. isRecord decides
                        // whether this tap starts or stops it.
                        if (m_videoView.isPlay()) {
                            if (!PermissionUtil.isHasStoragePermission(MaIpcVideoEasyActivity.this)) {
                                mPermissionHelper.requestPermissions();
                                return;
                            }
                            if (m_videoView.isRecord()) {
                                m_videoView.stopRecord();
                                ToastUtil.showTips(R.string.video_take_video_finish);
                            } else {
                                m_videoView.startRecord();
                                ToastUtil.showTips(R.string.video_start_replay_local);
                            }
                        } else {
                            ToastUtil.showTips(R.string.video_open_please);
                        }
                        break;
                    case R.id.ibtn_shotscreen:
                        if (m_videoView.isPlay()) {
                            if (!PermissionUtil.isHasStoragePermission(MaIpcVideoEasyActivity.this)) {
                                mPermissionHelper.requestPermissions();
                                return;
                            }
                            m_videoView.shotScreen();
                            FileUtil.getImage();
                        } else {
                            ToastUtil.showTips(R.string.video_open_please);
                        }
                        break;
                    case R.id.ibtn_full_screen:
                        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                        // Only the requested orientation changes here. The layout changes when
                        // onConfigurationChanged runs after the rotation.
                        if (m_bIsLandScape) {
                            exitFullScreen();
                        } else {
                            enterFullScreen();
                        }
                        break;
                    case R.id.btn_vertical_screen_full:
                        // Flips between hiding and showing the control area in portrait, then
                        // flips the flag.
                        if (m_bIsVerticalScreenFull) {
                            setVerticalScreenFullCancel();
                        } else {
                            setVerticalScreenFull();
                        }
                        m_bIsVerticalScreenFull = !m_bIsVerticalScreenFull;
                        break;
                    case R.id.btn_video_stream:
                        changeVideoStream();
                        break;
                    case R.id.iv_close:
                        // Stops the talk session and hides its panel. closeTalkBackView also
                        // resets the duplex switch to half duplex.
                        m_talkBack.stop();
                        closeTalkBackView();
                        break;
                }
            }
        }
    };

    /**
     * The handler is bound to the looper of the thread that builds the activity. Returning false
     * also lets the Handler's own handleMessage run, which does nothing here.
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
                    // The flag changes only when this message is processed, not when it is sent.
                    // Code that reads it straight after posting still sees the old value.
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
                    // Hide the control bar again after 5 seconds
                    setHiddenTime(5000);
                    break;
            }
            return false;
        }
    });

    @Override
    public void ctrlAudio(boolean bIsOpenAudio) {
        if (bIsOpenAudio) {
            m_videoView.closeAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        } else {
            m_videoView.openAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
        }
    }

    /**
     * Toggles between the main stream and the sub stream.
     */
    private void changeVideoStream() {
        // m_bIsSmooth starts true in createVideoView, so the first switch plays the main stream,
        // sets the label to standard and clears the flag. Either way the audio icon and flag are
        // reset to closed.
        if (m_bIsSmooth) {
            m_videoView.stopPlayReal();
            m_videoView.startRealPlayMain();
            m_btnVideoStream.setText(R.string.video_standard);
        } else {
            m_videoView.stopPlayReal();
            m_videoView.startRealPlay();
            m_btnVideoStream.setText(R.string.video_smooth);
        }
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_bIsSmooth = !m_bIsSmooth;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A repeat count of 0 means holding Back acts only once. In landscape, Back leaves
                // full screen instead of finishing.
                if (event.getRepeatCount() == 0) {
                    if (m_bIsLandScape) {
                        exitFullScreen();
                    } else {
                        finish();
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void createVideoView() {
        // Each new view starts on the sub stream path, startRealPlay, which matches this flag
        // being true.
        m_bIsSmooth = true;
        // A stored connection mode of 45 for this device selects VideoViewEx. Any other value
        // selects VideoView.
        if (45 == SharedPreferencesUtil.getConnectionMode(m_strDevId)) {
            m_videoView = new VideoViewEx(this);
        } else {
            m_videoView = new VideoView(this);
        }
        MaRealIpcFragment realIpcFragment = new MaRealIpcFragment();
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        stNetInfo.setName(MaApplication.getAccount());
        String strP2pId = (String) m_hmData.get("P2pId");
        String strP2pPsw = (String) m_hmData.get("P2pUserPwd");
        // The P2P path is used only when P2P is enabled and P2pId is not empty. The device is
        // registered with NetManageAll and its id becomes the Did. The same condition gates
        // setNetManageAll below.
        if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId)) {
            NetManageAll.getSingleton().addDevice(strP2pId, strP2pPsw);
            stNetInfo.setDid(strP2pId);
        }
        // Privacy forces type 5. Otherwise the device's stored connection mode is used.
        stNetInfo.setType(m_bIsPrivacy ? 5 : SharedPreferencesUtil.getConnectionMode(m_strDevId));
        stNetInfo.setId(m_strDevId);
        // The channel is set to 0 whatever m_s32Chs holds.
        stNetInfo.setCh(0);
        m_videoView.setNetInfo(stNetInfo);
        m_videoView.setNetManage(NetManage.getSingleton().getManage());
        if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId)) {
            m_videoView.setNetManageAll(NetManageAll.getSingleton().getManageAll());
        }
        // A tap with command 1 shows the control bar and starts the sub stream if nothing is
        // playing. Other commands are ignored, and in privacy mode only a tip is shown.
        m_videoView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
            @Override
            public void setOnClick(int s32Cmd, int s32Index) {
                if (m_bIsPrivacy) {
                    ToastUtil.showTips(R.string.setting_privacy_function_on);
                } else {
                    if (s32Cmd == 1) {
                        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                        if (!m_videoView.isPlay()) {
                            m_videoView.startRealPlay();
                        }
                    }
                }
            }
        }, 0);
        // A new MaRealIpcFragment is made on each creation and replaces the previous one in
        // layout_video.
        realIpcFragment.setReal(m_videoView);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_video,
                realIpcFragment).commitAllowingStateLoss();
        // Read from the current configuration, because the view may be rebuilt after a rotation
        // that onConfigurationChanged has already handled.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = false;
            m_ibtnVideoScreen.setImageResource(R.drawable.single_video_full_screen_ex);
        } else {
            m_bIsLandScape = true;
            m_ibtnVideoScreen.setImageResource(R.drawable.single_video_small_small_ex);
        }
    }

    /**
     * Does nothing if the view is already destroyed, so extra calls are harmless.
     */
    private void destroyVideoView() {
        if (m_videoView != null) {
            if (m_videoView.isPlay()) {
                m_videoView.stopPlayReal();
            }
            m_videoView.destroy();
            m_videoView = null;
        }
    }

    private void createTalkBack() {
        // A new talkback session starts with video audio marked off.
        m_bIsOpenAudio = false;
        m_talkBack = new TalkBack(this);
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        stNetInfo.setName(MaApplication.getAccount());
        stNetInfo.setId(m_strDevId);
        m_talkBack.setNetInfo(stNetInfo);
        // A fragment that already exists is repointed to the new TalkBack, so it never keeps the
        // destroyed one.
        if (m_talkbackFragment != null) {
            m_talkbackFragment.setTalkBack(m_talkBack);
        }
        // Talk starts only if the talk panel is visible when the session is created.
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            m_talkBack.play();
        }
    }

    private void destroyTalkBack() {
        // The panel is closed before the TalkBack object is stopped and freed.
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            closeTalkBackView();
        }
        if (m_talkBack != null) {
            m_talkBack.stop();
            m_talkBack.destroy();
            m_talkBack = null;
        }
        // The fragment keeps its own reference until it is told to release it.
        if (m_talkbackFragment != null) {
            m_talkbackFragment.destroyTalkBack();
        }
    }

    private void closeTalkBackView() {
        m_flTalkback.setVisibility(View.GONE);
        m_slipDuplex.setSelect(false);
    }

    /**
     * Cancels any pending task and timer, so only the latest schedule fires and each show restarts
     * the full delay. For example, shows at 0 s and 3 s with 5000 ms hide the bar at 8 s.
     */
    private void setHiddenTime(int s32Time) {
        if (m_task != null) {
            m_task.cancel();
            m_task = null;
        }
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
        m_task = new HiddenTask();
        // true makes the timer thread a daemon, so it does not keep the process alive.
        m_timer = new Timer(true);
        m_timer.schedule(m_task, s32Time);
    }

    /**
     * Hides the control area below the video.
     */
    private void setVerticalScreenFull() {
        m_flCtrl.setVisibility(View.GONE);
    }

    /**
     * Shows the control area below the video.
     */
    private void setVerticalScreenFullCancel() {
        m_flCtrl.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isOpenAudio() {
        return m_bIsOpenAudio;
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
    public VideoBaseView getVideoView() {
        return m_videoView;
    }

    @Override
    public void requestPermissionsSuccess() {
    }

    @Override
    public void requestPermissionsFail() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper handles results for its own request code. Other results go to the superclass.
        if (!mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getPermissionsRequestCode() {
        // Request code supplied through PermissionInterface and matched by the helper in
        // onRequestPermissionsResult.
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        // All three permissions are requested together, whichever button started the request.
        return new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO"};
    }

    /**
     * Runs on the timer thread, so it posts VIDEO_CTRL_BAR_HIDDEN rather than touching the view.
     * It then cancels itself and its timer, which ends that thread.
     */
    private class HiddenTask extends TimerTask {
        @Override
        public void run() {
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

    /**
     * Inner class, so it reads and changes the activity's flags directly.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(strAction)) {
                // Screen-on rebuilds video only while the activity is started and nothing exists
                // yet.
                if (!m_bIsCreateVideo && m_bIsStarted) {
                    createVideoAndTalk();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(strAction)) {
                if (m_bIsCreateVideo) {
                    destroyVideoAndTalk();
                }
            } else if (VideoBaseView.BROADCAST_FLAG.equals(strAction)) {
                // A missing DATA_VIDEO_PLAY extra counts as stopped and shows the play icon.
                boolean bPlay = intent.getBooleanExtra("DATA_VIDEO_PLAY", false);
                if (bPlay) {
                    m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                } else {
                    m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                }
            }
        }
    }
}
