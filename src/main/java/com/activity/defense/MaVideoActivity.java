/*
 * Shows live video for one device whose record arrives as a serializable map in the launching
 * intent, with a control area below it whose fragment (alarm, function, talkback or channel list)
 * is picked by a radio group. One video view per channel and a talkback object are built together
 * in onStart or on screen-on, and torn down together in onStop or on screen-off; m_bIsCreateVideo
 * records which of these states holds, and privacy mode stops them from being built. Button
 * clicks, channel picks and play-state broadcasts post message codes to m_handlerUI, which updates
 * button icons and the control bar. The control bar hides itself 5000 ms after it was last shown.
 * A double tap on a video view switches between the single-view and multi-view fragments.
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
import com.fragment.MaArm3536dFragment;
import com.fragment.MaArmBaseFragment;
import com.fragment.MaArmFragment;
import com.fragment.MaArmMaxFragment;
import com.fragment.MaChFragment;
import com.fragment.MaFunctionFragment;
import com.fragment.MaRealMultiFragment;
import com.fragment.MaRealSingleFragment;
import com.fragment.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.jalrino.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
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
 * list from this activity and report the result back to it.
 */
public class MaVideoActivity extends MaBaseVideoActivity implements PermissionInterface {
    /**
     * Message codes for m_handlerUI; each value selects one branch of its handleMessage, so the
     * values must stay distinct.
     */
    private final int VIDEO_PLAY_SHOW = 1;
    private final int VIDEO_STOP_SHOW = 2;
    private final int VIDEO_VOICE_OPEN_SHOW = 3;
    private final int VIDEO_VOICE_CLOSE_SHOW = 4;
    private final int VIDEO_CTRL_BAR_HIDDEN = 5;
    private final int VIDEO_CTRL_BAR_SHOW = 6;
    private final int VIDEO_PTZ_START = 7;
    private final int VIDEO_PTZ_STOP = 8;
    private final int VIDEO_ZOOM_START = 9;
    private final int VIDEO_ZOOM_STOP = 10;

    private TalkBackDialog m_dialogTalkBack;
    private MaArmBaseFragment m_armFragment;
    private MaChFragment m_chFragment;
    private MaFunctionFragment m_functionFragment;
    private MaTalkbackFragment m_talkbackFragment;
    private MaRealSingleFragment m_realSingleFragment;
    private MaRealMultiFragment m_realMultiFragment;
    private TalkBack m_talkBack;

    private RadioGroup m_rgFragmentCtrl;
    private SlipButton m_slipDuplex;
    private LinearLayout m_layoutVideoCtrl, m_titleBar;
    private FrameLayout m_flTalkback, m_flCtrl;

    private Button m_btnVideoPtz, m_btnVideoZoom, m_btnVideoStream;
    private Button m_btnVideoScreen, m_btnVideoRecord, m_btnVideoAudio;
    private Button m_btnStop;

    /**
     * The pending auto-hide of the control bar. setHiddenTime replaces both fields, and HiddenTask
     * clears them once it has fired.
     */
    private HiddenTask m_task;
    private Timer m_timer;

    /**
     * The device record from the intent. Keys read here are DevId, DevAlias, AlarmState, Privacy,
     * Channels, DevType, SourceType, P2pId, P2pUserPwd and FromAccount.
     */
    private HashMap<String, Object> m_hmData;
    /**
     * One view per channel, where the index is the channel number. The array is null while no
     * video is built, and every m_s32ChSelect lookup depends on it.
     */
    private VideoBaseView m_arrayVideoView[];
    private String m_strDevId, m_strDevAlias;
    private PowerManager.WakeLock m_wakeLock;
    private ReceiveBroadCast m_receiveBroadCast;
    private PermissionHelper mPermissionHelper;
    private OrientationUnlockListener m_orientationListener;
    private boolean m_bIsShareDev;
    /**
     * True from createVideoAndTalk until destroyVideoAndTalk. onStart, onStop and the screen
     * broadcasts check it so that views and talkback are never built twice or torn down twice.
     */
    private boolean m_bIsCreateVideo;
    /**
     * True between onStart and onStop, so a screen-on broadcast does not rebuild video for an
     * activity that is not visible.
     */
    private boolean m_bIsStarted;
    private boolean m_bIsLandScape;
    private boolean m_bIsPrivacy;
    /**
     * Set when the source type is neither 0 nor 1. In that case the video control buttons and the
     * video taps do nothing.
     */
    private boolean m_bIsGSM;
    /**
     * False while the single-view fragment is shown and true while the multi-view fragment is
     * shown; changeFragment flips it.
     */
    private boolean m_bIsMultiMode;
    private boolean m_bIsOpenPtz;
    private boolean m_bIsOpenZoom;
    private boolean m_bIsVerticalScreenFull;
    /**
     * The channel that the controls act on, used as an index into m_arrayVideoView. It is written
     * by m_handlerCh, by video taps, by changeFragment and by setSelectCh.
     */
    private int m_s32ChSelect;
    /**
     * Together with m_tapPressedTime, this holds the first tap that onDoublePressed compares the
     * next tap against.
     */
    private int m_s32TapChannel;
    private int m_s32Chs;
    private long m_tapPressedTime;
    private long m_s64DevType;
    private int m_s32AlarmStatus;
    private int m_s32SourceType;

    @Override
    @SuppressLint({"ClickableViewAccessibility", "WrongViewCast"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while this window shows. The wake lock below is held on top of this,
        // from onResume to onPause.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Follows the sensor by default. enterFullScreen and exitFullScreen force one orientation,
        // and the listener returns it to sensor mode.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        m_orientationListener = new OrientationUnlockListener(this);
        m_orientationListener.enable();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is only created here; onResume acquires it and onPause releases it.
        m_wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());

        // The intent must carry IT_HMDATA. If it does not, m_hmData is null and the next line
        // throws.
        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        // A device is treated as shared when its record has a FromAccount key, whatever that key's
        // value is.
        m_bIsShareDev = m_hmData.containsKey("FromAccount");

        setContentView(R.layout.activity_ma_video);

        m_flCtrl = findViewById(R.id.fl_ctrl);
        m_flTalkback = findViewById(R.id.fl_talkback);
        m_titleBar = findViewById(R.id.title_bar);

        // Opens the device settings screen with the id, channel count, type, source, P2P id and
        // share flag. Coming back runs onActivityResult, which reloads the privacy flag.
        Button btnSetup = ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MaVideoActivity.this, MaSettingDvrActivity.class);
                it.putExtra("IT_DEV_ID", m_strDevId);
                it.putExtra("IT_DEV_CH", m_s32Chs);
                it.putExtra("IT_DEV_TYPE", m_s64DevType);
                it.putExtra("IT_DEV_SOURCE", m_s32SourceType);
                it.putExtra("IT_DEV_DID", (String) m_hmData.get("P2pId"));
                it.putExtra("IT_DEV_IS_SHARE", m_bIsShareDev);

                startActivityForResult(it, 0);
            }
        });
        btnSetup.setVisibility(View.VISIBLE);
        btnSetup.setText(R.string.all_setting);

        m_layoutVideoCtrl = findViewById(R.id.layout_video_ctrl);

        m_strDevId = (String) m_hmData.get("DevId");
        m_strDevAlias = (String) m_hmData.get("DevAlias");
        setTitle(m_strDevAlias);
        setBackButton();

        m_s32AlarmStatus = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
        m_bIsPrivacy = "1".equals(m_hmData.get("Privacy"));
        int s32Chs = XmlDevice.changeStrToS32((String) m_hmData.get("Channels"));
        m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));

        // A channel count of 0 is treated as 4, so createVideoView then builds four views, for
        // channels 0 to 3.
        if (s32Chs == 0) {
            s32Chs = 4;
        }

        m_s32Chs = s32Chs;
        m_s32SourceType = XmlDevice.changeStrToS32((String) m_hmData.get("SourceType"));
        // For example, a source type of 2 makes m_bIsGSM true, and a source type of 0 or 1 makes
        // it false.
        m_bIsGSM = m_s32SourceType != 0 && m_s32SourceType != 1;

        m_btnStop = ButtonUtil.setButtonListener(this, R.id.btn_stop, m_onClickListener);
        m_btnVideoAudio = ButtonUtil.setButtonListener(this, R.id.btn_audio, m_onClickListener);

        m_btnVideoPtz = ButtonUtil.setButtonListener(this, R.id.btn_ptz, m_onClickListener);
        m_btnVideoZoom = ButtonUtil.setButtonListener(this, R.id.btn_zoom, m_onClickListener);

        m_btnVideoRecord = ButtonUtil.setButtonListener(this, R.id.btn_record, m_onClickListener);
        m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.tv_video_stream, m_onClickListener);

        ButtonUtil.setButtonListener(this, R.id.btn_screenshot, m_onClickListener);
        m_btnVideoScreen = ButtonUtil.setButtonListener(this, R.id.btn_full_screen, m_onClickListener);

        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
        m_dialogTalkBack = new TalkBackDialog(this);

        LinearLayout linearTalk = findViewById(R.id.layout_talkback);
        linearTalk.setOnClickListener(m_onClickListener);

        // This is push-to-talk and only applies while the duplex switch is off. Pressing down
        // silences talkback and shows the dialog; lifting closes the dialog and turns silence off
        // again. m_slipDuplex is assigned further down in onCreate, and the listener only reads it
        // when a later touch arrives.
        linearTalk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the click listener set just
                // above can still receive the tap.
                if (!m_slipDuplex.isSelect()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // m_talkBack only exists while video is created, which is why both the
                            // press branch and the release branch check m_bIsCreateVideo first.
                            if (m_bIsCreateVideo) {
                                m_talkBack.setSilent(true);
                                m_dialogTalkBack.show();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (m_dialogTalkBack.isShowing()) {
                                m_dialogTalkBack.dismiss();
                            }

                            if (m_bIsCreateVideo) {
                                m_talkBack.setSilent(false);
                            }

                            break;
                    }
                }

                return false;
            }
        });

        m_rgFragmentCtrl = findViewById(R.id.rg_fragmentCtrl);
        // The listener is attached before the first button is checked, so that check fires it and
        // the alarm fragment is shown as soon as the activity opens.
        m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
        ((RadioButton) m_rgFragmentCtrl.getChildAt(0)).setChecked(true);

        // The receiver stays registered until onDestroy, which means alarm and area updates keep
        // arriving even while the activity is stopped.
        registerReceiver();

        m_slipDuplex = findViewById(R.id.iv_duplex);
        // Full duplex starts off, so the talkback area begins in push-to-talk mode.
        m_slipDuplex.setSelect(false);

        m_slipDuplex.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                // Forwards each change of the duplex switch to the talkback fragment.
                m_talkbackFragment.setFullDuplex(checkState);
            }
        });

        mPermissionHelper = new PermissionHelper(this, this);
        // Asks for storage and audio permissions at startup. The answer comes back through
        // onRequestPermissionsResult.
        mPermissionHelper.requestPermissions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Privacy may have been changed on the settings screen, so it is re-read from the database
        // whatever the request or result code. Views that already exist are not rebuilt here.
        super.onActivityResult(requestCode, resultCode, data) ;
        MaDataBase db = new MaDataBase();
        m_bIsPrivacy = db.isDevPrivacy(m_strDevId);
    }

    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            // Converts the checked button into its position in the group: 0 is alarm, 1 is
            // function, 2 is talkback and 3 is the channel list.
            int s32Index = radioGroup.indexOfChild(radioGroup.findViewById(id));

            if (s32Index == 0) {
                // The alarm fragment is created once. Its class depends on the device type, so it
                // stays the same for the life of the activity.
                initArmFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_armFragment).commitAllowingStateLoss();
            } else if (s32Index == 1) {
                // The function fragment is created on first use and reused each time this tab is
                // chosen again.
                if (m_functionFragment == null) {
                    m_functionFragment = new MaFunctionFragment();
                }

                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_functionFragment).commitAllowingStateLoss();
            } else if (s32Index == 2) {
                if (m_bIsPrivacy) {
                    ToastUtil.showTips(R.string.setting_privacy_function_on);
                } else if (m_arrayVideoView != null) {
                    // Ignored while the video views and talkback do not exist, for example after
                    // privacy was switched off since onStart; the next onStart builds them.
                    // Without audio permission the request is made again and the fragment area is
                    // left as it was.
                    if (!PermissionUtil.isHasAudioPermission()) {
                        mPermissionHelper.requestPermissions();
                    } else {
                        if (m_talkbackFragment == null) {
                            m_talkbackFragment = new MaTalkbackFragment();
                        }
                        m_talkbackFragment.setTalkBack(m_talkBack);
                        // Reached only while the video views that this index reads exist.
                        m_talkbackFragment.videoCtrlAudio(m_arrayVideoView[m_s32ChSelect].isAudio());

                        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commitAllowingStateLoss();
                    }
                }
            } else if (s32Index == 3) {
                if (m_bIsPrivacy) {
                    ToastUtil.showTips(R.string.setting_privacy_function_on);
                } else {
                    // The channel fragment is shared with the real-view fragments, so it is only
                    // told which channel is selected before it is shown.
                    initChFragment();
                    m_chFragment.setSelectChView(m_s32ChSelect);

                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_chFragment).commitAllowingStateLoss();
                }
            }
        }
    };

    /**
     * Listens for play-state changes from the video views, alarm-status and area updates for
     * devices, and screen on and off. The last two drive the teardown and rebuild of video.
     */
    private void registerReceiver() {
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(VideoBaseView.BROADCAST_FLAG);
        intentFilter.addAction("ACTION_UPDATE_AREA");
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);

        registerReceiver(m_receiveBroadCast, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The alarm status may have been changed by a broadcast while the activity was paused, so
        // it is pushed to the alarm fragment again.
        if (m_armFragment != null) {
            m_armFragment.setAlarmState(m_s32AlarmStatus);
        }

        // The wake lock is held only while the activity is resumed, and the isHeld check stops it
        // from being acquired twice.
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

        // With privacy on, no video is built. Taps on the video area only show the privacy tip
        // again.
        if (m_bIsPrivacy) {
            ToastUtil.showTips(R.string.setting_privacy_function_on);
            findViewById(R.id.layout_video).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.showTips(R.string.setting_privacy_function_on);
                }
            });
        } else {
            // Skipped when video already exists, for example when a screen-on broadcast has
            // rebuilt it before onStart ran.
            if (!m_bIsCreateVideo) {
                createVideoAndTalk();
            }
        }
    }

    @Override
    protected void onStop() {
        // Tears down what was built, also when privacy was switched on meanwhile, so streams and
        // talkback do not run while the activity is stopped.
        m_bIsStarted = false;
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }

        super.onStop();
    }

    /**
     * The views are built before talkback, and the flag is set last, so everything that checks
     * m_bIsCreateVideo sees both objects in place.
     */
    private void createVideoAndTalk() {
        createVideoView();
        createTalkBack();
        m_bIsCreateVideo = true;
    }

    /**
     * Views are stopped before talkback, and the flag is cleared last.
     */
    private void destroyVideoAndTalk() {
        destroyVideoView();
        destroyTalkBack();
        m_bIsCreateVideo = false;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        if (m_receiveBroadCast != null) {
            unregisterReceiver(m_receiveBroadCast);
        }
        m_orientationListener.disable();
        super.onDestroy();
    }

    /**
     * Only requests portrait; onConfigurationChanged then restores the control area, the title and
     * the status bar.
     */
    @Override
    public void exitFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public void enterFullScreen() {
        // Only requests landscape; onConfigurationChanged then hides the control area, the title
        // and the status bar.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Clears FLAG_FULLSCREEN so the system status bar shows again.
     */
    private void showBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
    }

    /**
     * Sets FLAG_FULLSCREEN so the video can use the status bar area.
     */
    private void hideBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // m_bIsLandScape is kept here. The full-screen button and the back key read it to decide
        // which way to rotate.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = true;
            m_flCtrl.setVisibility(View.GONE);
            m_titleBar.setVisibility(View.GONE);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
            hideBar();
        } else {
            m_bIsLandScape = false;
            m_flCtrl.setVisibility(View.VISIBLE);
            m_titleBar.setVisibility(View.VISIBLE);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
            showBar();
        }

        // A forced landscape or portrait holds until the device is turned to match;
        // m_orientationListener then returns the request to SENSOR.

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // The keep-screen-on flag from onCreate is set again after the window attributes have
        // changed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Creates the channel fragment once, with the channel count and the current selection. It
     * registers m_handlerCh, so a channel pick comes back as a message whose what is the channel
     * index.
     */
    private void initChFragment() {
        if (m_chFragment == null) {
            m_chFragment = new MaChFragment();
            m_chFragment.setChs(m_s32Chs);
            m_chFragment.setSelectCh(m_s32ChSelect);
            m_chFragment.registerHandler(m_handlerCh);
        }
    }

    /**
     * SIA devices that are also 3536d use MaArm3536dFragment, other SIA devices use
     * MaArmMaxFragment, and all other devices use MaArmFragment. The stored alarm status is
     * applied as soon as the fragment is made.
     */
    private void initArmFragment() {
        if (m_armFragment == null) {
            if (DeviceUtil.checkIsSia(m_s64DevType)) {
                if (DeviceUtil.checkIs3536d(m_s64DevType)) {
                    m_armFragment = new MaArm3536dFragment();
                } else {
                    m_armFragment = new MaArmMaxFragment();
                }
            } else {
                m_armFragment = new MaArmFragment();
            }

            m_armFragment.setAlarmState(m_s32AlarmStatus);
        }
    }

    /**
     * Any click does nothing while no views exist, or while the device is GSM or in privacy mode,
     * and that includes closing talkback. Most buttons first show the control bar again, which
     * also restarts its 5000 ms hide timer.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_arrayVideoView == null || m_arrayVideoView.length == 0) {
                return;
            }

            if (m_bIsGSM || m_bIsPrivacy) {
                return;
            }

            switch (v.getId()) {
                case R.id.btn_full_screen:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_bIsLandScape) {
                        exitFullScreen();
                    } else {
                        enterFullScreen();
                    }
                    break;
                case R.id.btn_ptz:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // PTZ and zoom cannot both be on, so turning one on first turns the other off.
                    if (m_bIsOpenZoom) {
                        closeZoom();
                    }

                    if (m_bIsOpenPtz) {
                        closePtz();
                    } else {
                        openPtz();
                    }
                    break;
                case R.id.btn_zoom:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_bIsOpenPtz) {
                        closePtz();
                    }

                    if (m_bIsOpenZoom) {
                        closeZoom();
                    } else {
                        openZoom();
                    }
                    break;
                case R.id.btn_record:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // Recording can only start or stop while the selected channel is playing. The
                    // button icon and a tip show the new state.
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        if (m_arrayVideoView[m_s32ChSelect].isRecord()) {
                            m_arrayVideoView[m_s32ChSelect].stopRecord();
                            m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record);
                            ToastUtil.showTips(R.string.video_take_video_finish);
                        } else {
                            m_arrayVideoView[m_s32ChSelect].startRecord();
                            m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record_stop);
                            ToastUtil.showTips(R.string.video_start_replay_local);
                        }
                    }

                    break;
                case R.id.btn_audio:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        // ctrlAudio takes the current audio state and switches it. The talkback
                        // fragment then receives the new state, read back from the view.
                        ctrlAudio(m_arrayVideoView[m_s32ChSelect].isAudio());
                        if (m_talkbackFragment != null) {
                            m_talkbackFragment.videoCtrlAudio(m_arrayVideoView[m_s32ChSelect].isAudio());
                        }
                    }
                    break;
                case R.id.btn_stop:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // Works as a play/stop toggle for the selected channel. The stop button icon
                    // follows the new state.
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        m_arrayVideoView[m_s32ChSelect].stopPlayReal();
                        m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                    } else {
                        m_arrayVideoView[m_s32ChSelect].startRealPlay();
                        m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                    }
                    break;
                case R.id.btn_screenshot:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        m_arrayVideoView[m_s32ChSelect].shotScreen();
                        FileUtil.getImage();
                    }
                    break;
                // Stops talkback and hides its panel, which also turns the duplex switch off.
                case R.id.iv_close:
                    m_talkBack.stop();
                    closeTalkBackView();
                    break;
                case R.id.tv_video_stream:
                    changeVideoStream();
                    break;
                // Hides or shows the control area while in portrait, and flips the flag after each
                // change.
                case R.id.btn_vertical_screen_full:
                    if (m_bIsVerticalScreenFull) {
                        setVerticalScreenFullCancel();
                    } else {
                        setVerticalScreenFull();
                    }
                    m_bIsVerticalScreenFull = !m_bIsVerticalScreenFull;
                    break;
            }
        }
    };

    /**
     * With stream mode 0, the selected channel restarts on the main stream and the button reads
     * standard. With any other mode, it restarts on the default stream and the button reads
     * smooth. The audio icon is then shown as closed.
     */
    private void changeVideoStream() {
        if (m_arrayVideoView[m_s32ChSelect].getVideoStreamMode() == 0) {
            m_arrayVideoView[m_s32ChSelect].stopPlayReal();
            m_arrayVideoView[m_s32ChSelect].startRealPlayMain();
            m_btnVideoStream.setText(R.string.video_standard);
        } else {
            m_arrayVideoView[m_s32ChSelect].stopPlayReal();
            m_arrayVideoView[m_s32ChSelect].startRealPlay();
            m_btnVideoStream.setText(R.string.video_smooth);
        }
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
    }

    /**
     * Created on the main thread, so its messages are handled there. This lets HiddenTask on the
     * timer thread, and the other callers, change views through it.
     */
    private Handler m_handlerUI = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case VIDEO_PLAY_SHOW:
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_stop);
                    break;
                case VIDEO_STOP_SHOW:
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_start);
                    break;
                case VIDEO_VOICE_OPEN_SHOW:
                    m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_open_audio);
                    break;
                case VIDEO_VOICE_CLOSE_SHOW:
                    m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_close_audio);
                    break;
                case VIDEO_CTRL_BAR_HIDDEN:
                    m_layoutVideoCtrl.setVisibility(View.GONE);
                    break;
                // Refreshes the stop, audio and stream controls from the selected channel. PTZ and
                // zoom are hidden in multi mode. The bar then hides after 5000 ms unless it is
                // shown again before that.
                case VIDEO_CTRL_BAR_SHOW:
                    if (!m_bIsPrivacy) {
                        m_layoutVideoCtrl.setVisibility(View.VISIBLE);
                        m_btnStop.setBackgroundResource(m_arrayVideoView[m_s32ChSelect].isPlay() ? R.drawable.video_ctrl_stop : R.drawable.video_ctrl_start);
                        m_btnVideoAudio.setBackgroundResource(m_arrayVideoView[m_s32ChSelect].isAudio() ? R.drawable.video_ctrl_open_audio : R.drawable.video_ctrl_close_audio);
                        m_btnVideoStream.setText(m_arrayVideoView[m_s32ChSelect].getVideoStreamMode() == 0 ? R.string.video_smooth : R.string.video_standard);
                        m_btnVideoPtz.setVisibility(m_bIsMultiMode ? View.GONE : View.VISIBLE);
                        m_btnVideoZoom.setVisibility(m_bIsMultiMode ? View.GONE : View.VISIBLE);
                        setHiddenTime(5000);
                    }
                    break;
                // The PTZ and zoom flags are set here, so they change only when the message is
                // handled, not when openPtz, closePtz, openZoom or closeZoom are called.
                case VIDEO_PTZ_START:
                    m_btnVideoPtz.setBackgroundResource(R.drawable.video_ctrl_ptz_desel);
                    m_bIsOpenPtz = true;
                    break;
                case VIDEO_PTZ_STOP:
                    m_btnVideoPtz.setBackgroundResource(R.drawable.video_ctrl_ptz);
                    m_bIsOpenPtz = false;
                    break;
                case VIDEO_ZOOM_START:
                    m_btnVideoZoom.setBackgroundResource(R.drawable.ic_zoom_sel);
                    m_bIsOpenZoom = true;
                    break;
                case VIDEO_ZOOM_STOP:
                    m_btnVideoZoom.setBackgroundResource(R.drawable.ic_zoom);
                    m_bIsOpenZoom = false;
                    break;
            }

            return false;
        }
    });

    /**
     * msg.what carries the chosen channel. In multi mode the channel is marked as selected. In
     * single mode the bar is shown and the pager moves to that channel. Both paths then show the
     * audio and play icons as closed and stopped.
     */
    private Handler m_handlerCh = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            m_s32ChSelect = msg.what;

            if (m_bIsMultiMode) {
                m_realMultiFragment.setSelect(m_s32ChSelect);
            } else {
                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                m_realSingleFragment.setCurrentPage(m_s32ChSelect);
            }

            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
            m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
            return false;
        }
    });

    /**
     * Flips between single and multi view. m_bIsMultiMode still holds the old mode throughout the
     * body. Leaving single view first turns PTZ and zoom off, stops the multi view and hides the
     * bar.
     */
    private void changeFragment() {
        if (m_bIsMultiMode) {
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realSingleFragment).commitAllowingStateLoss();
            m_realSingleFragment.setReal(m_arrayVideoView);
        } else {
            if (m_bIsOpenPtz) {
                closePtz();
            }

            if (m_bIsOpenZoom) {
                closeZoom();
            }

            getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realMultiFragment).commitAllowingStateLoss();
            m_realMultiFragment.setReal(m_arrayVideoView);
            m_realMultiFragment.setStop();
            m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
        }

        // The tapped channel becomes the selection. The message is handled after the flag flip
        // below, so m_handlerCh sees the new mode. For example, a double tap on channel 2 in
        // single view shows the multi view with channel 2 selected.
        m_s32ChSelect = m_s32TapChannel;
        m_handlerCh.sendEmptyMessage(m_s32ChSelect);

        m_bIsMultiMode = m_bIsMultiMode ? false : true;
    }

    /**
     * Turns PTZ control and its enable state off on the single-view fragment, then updates the
     * icon and flag through m_handlerUI.
     */
    private void closePtz() {
        m_realSingleFragment.setPtzCtrl(false);
        m_realSingleFragment.setPtzCtrlEn(false);

        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);
    }

    /**
     * Turns PTZ control and its enable state on, then updates the icon and flag through
     * m_handlerUI.
     */
    private void openPtz() {
        m_realSingleFragment.setPtzCtrl(true);
        m_realSingleFragment.setPtzCtrlEn(true);

        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_START);
    }

    /**
     * Turns zoom control and its enable state off, then updates the icon and flag through
     * m_handlerUI.
     */
    private void closeZoom() {
        m_realSingleFragment.setZoomCtrl(false);
        m_realSingleFragment.setZoomCtrlEn(false);
        m_handlerUI.sendEmptyMessage(VIDEO_ZOOM_STOP);
    }

    /**
     * Turns zoom control and its enable state on, then updates the icon and flag through
     * m_handlerUI.
     */
    private void openZoom() {
        m_realSingleFragment.setZoomCtrl(true);
        m_realSingleFragment.setZoomCtrlEn(true);
        m_handlerUI.sendEmptyMessage(VIDEO_ZOOM_START);
    }

    /**
     * On the first back press, a landscape screen returns to portrait instead of closing;
     * otherwise the activity finishes. Repeated key events from holding the key are ignored.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (m_bIsLandScape) {
                exitFullScreen();
            } else {
                finish();
            }
        }

        return false;
    }

    /**
     * Runs on the main thread as a registered receiver. It ignores alarm and area updates for
     * other devices.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();

            if ("ACTION_UPDATE_ALARM_STATUS".equals(strAction)) {
                String strDevId = intent.getStringExtra("IT_DEV_ID");
                // A default of -1 means an intent without AlarmStatus is ignored. Any value of 0
                // or more is stored and shown.
                int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);

                if (m_strDevId.equals(strDevId)) {
                    if (s32AlarmStatus > -1) {
                        m_s32AlarmStatus = s32AlarmStatus;
                        initArmFragment();
                        m_armFragment.setAlarmStateView(s32AlarmStatus);
                    }
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(strAction)) {
                // Rebuilds video only when none exists, privacy is off and the activity is
                // started.
                if (!m_bIsCreateVideo && !m_bIsPrivacy && m_bIsStarted) {
                    createVideoAndTalk();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(strAction)) {
                // Tears down streams and talkback while the screen is off; the screen-on branch
                // builds them again.
                if (m_bIsCreateVideo) {
                    destroyVideoAndTalk();
                }
            } else if (VideoBaseView.BROADCAST_FLAG.equals(strAction)) {
                // A video view reports whether it is playing, and the stop button icon is updated
                // to match.
                if (intent.getBooleanExtra("DATA_VIDEO_PLAY", false)) {
                    m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                } else {
                    m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                }
            } else if ("ACTION_UPDATE_AREA".equals(strAction)) {
                String strDevId = intent.getStringExtra("IT_DEV_ID");
                if (m_strDevId.equals(strDevId)) {
                    initArmFragment();
                    m_armFragment.updateArea();
                }
            }
        }
    }

    /**
     * Builds a new view array and new single and multi fragments each time, with PTZ and zoom
     * reset to off. Each view receives its own network info for channel i. Views for connection
     * mode 45 use VideoViewEx, and all others use VideoView.
     */
    private void createVideoView() {
        m_bIsOpenPtz = false;
        m_bIsOpenZoom = false;
        m_arrayVideoView = new VideoBaseView[m_s32Chs];
        m_realSingleFragment = new MaRealSingleFragment();
        m_realMultiFragment = new MaRealMultiFragment();

        for (int i = 0; i < m_s32Chs; i++) {
            if (SharedPreferencesUtil.getConnectionMode(m_strDevId) == 45) {
                m_arrayVideoView[i] = new VideoViewEx(this);
            } else {
                m_arrayVideoView[i] = new VideoView(this);
            }

            StructNetInfo stNetInfo = new StructNetInfo();
            stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
            stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
            stNetInfo.setName(MaApplication.getAccount());

            String strP2pId = (String) m_hmData.get("P2pId");
            String strP2pPsw = (String) m_hmData.get("P2pUserPwd");

            // The P2P route is added only when P2P is enabled and the record has a non-empty
            // P2pId. The registration runs once per channel in this loop.
            if (SharedPreferencesUtil.isHaveP2p()) {
                if (!TextUtils.isEmpty(strP2pId)) {
                    NetManageAll.getSingleton().addDevice(strP2pId, strP2pPsw);
                    stNetInfo.setDid(strP2pId);
                }
            }

            stNetInfo.setType(SharedPreferencesUtil.getConnectionMode(m_strDevId));
            stNetInfo.setId(m_strDevId);
            stNetInfo.setCh(i);

            m_arrayVideoView[i].setNetInfo(stNetInfo);
            m_arrayVideoView[i].setNetManage(NetManage.getSingleton().getManage());

            if (SharedPreferencesUtil.isHaveP2p()) {
                if (!TextUtils.isEmpty(strP2pId)) {
                    m_arrayVideoView[i].setNetManageAll(NetManageAll.getSingleton().getManageAll());
                }
            }

            // Event 1 is a tap. A double tap switches between single and multi view. A single tap
            // selects that channel in the current fragment, shows the bar and marks the channel in
            // the channel list.
            m_arrayVideoView[i].setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
                @Override
                public void setOnClick(int event, int s32Num) {
                    if (m_bIsGSM || m_bIsPrivacy) {
                        return;
                    }

                    if (event == 1) {
                        boolean bIsPressed = onDoublePressed(s32Num);

                        if (bIsPressed) {
                            changeFragment();
                        } else {
                            if (m_bIsMultiMode) {
                                m_realMultiFragment.setSelect(s32Num);
                            } else {
                                m_realSingleFragment.playRealView(s32Num);
                            }

                            m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                            initChFragment();
                            m_s32ChSelect = s32Num;
                            m_chFragment.setSelectChView(s32Num);
                        }
                    }
                }
            }, i);
        }

        // One channel fragment is shared by both real-view fragments and the channel tab, so a
        // pick in either place reaches m_handlerCh.
        initChFragment();
        m_realSingleFragment.setReal(m_arrayVideoView);
        m_realSingleFragment.setChFragment(m_chFragment);

        m_realMultiFragment.setChFragment(m_chFragment);

        // Every icon starts from its off state, the bar is hidden and single view is shown.
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);
        m_handlerUI.sendEmptyMessage(VIDEO_ZOOM_STOP);
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);

        getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realSingleFragment).commitAllowingStateLoss();
        m_bIsMultiMode = false;

        // The orientation may have changed while video was torn down, so the flag and the
        // full-screen icon are taken from the current configuration.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = false;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
        } else {
            m_bIsLandScape = true;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
        }
    }

    /**
     * Stops every playing channel in one pass, then destroys and clears every view in a second
     * pass. Afterwards m_arrayVideoView is null, which the click listener checks before it acts.
     */
    private void destroyVideoView() {
        if (m_s32Chs > 0 && m_arrayVideoView != null) {
            for (int i = 0; i < m_s32Chs; i++) {
                if (m_arrayVideoView[i] != null) {
                    if (m_arrayVideoView[i].isPlay()) {
                        m_arrayVideoView[i].stopPlayReal();
                    }
                }
            }

            if (m_arrayVideoView != null) {
                for (int i = 0; i < m_s32Chs; i++) {
                    if (m_arrayVideoView[i] != null) {
                        m_arrayVideoView[i].destroy();
                    }

                    m_arrayVideoView[i] = null;
                }

                m_arrayVideoView = null;
            }
        }
    }

    /**
     * A new TalkBack is made each time video is built, with the server details and device id. It
     * replaces the one held by an existing talkback fragment, and starts playing if the talkback
     * panel is showing.
     */
    private void createTalkBack() {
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

        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            m_talkBack.play();
        }
    }

    /**
     * Hides the talkback panel before stopping and destroying the object. The fragment is told to
     * drop its talkback too, so nothing is left holding a destroyed instance.
     */
    private void destroyTalkBack() {
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            closeTalkBackView();
        }

        if (m_talkBack != null) {
            m_talkBack.stop();
            m_talkBack.destroy();
            m_talkBack = null;
        }

        if (m_talkbackFragment != null) {
            m_talkbackFragment.destroyTalkBack();
        }
    }

    /**
     * Hides the talkback panel and puts the duplex switch back to push-to-talk.
     */
    private void closeTalkBackView() {
        m_flTalkback.setVisibility(View.GONE);
        m_slipDuplex.setSelect(false);
    }

    /**
     * A tap more than 500 ms after the stored one starts a new pair. For example, a tap on channel
     * 1 at 1000 ms is stored, and another tap on channel 1 at 1300 ms returns true. A double press
     * does not reset the stored time, so a third tap within 500 ms of the first also returns true.
     */
    public boolean onDoublePressed(int curChannel) {
        long CURRENT_PRESSED_TIME = System.currentTimeMillis();
        boolean isDoublePressed = false;

        if (CURRENT_PRESSED_TIME > m_tapPressedTime + 500) {
            m_tapPressedTime = CURRENT_PRESSED_TIME;
            m_s32TapChannel = curChannel;
        } else if (CURRENT_PRESSED_TIME <= m_tapPressedTime + 800 && m_s32TapChannel == curChannel) {
            isDoublePressed = true;
        }

        return isDoublePressed;
    }

    /**
     * The argument is a delay in milliseconds. Any pending task and timer are cancelled first, so
     * only the latest call hides the bar. The timer thread is a daemon.
     */
    private void setHiddenTime(int s32Name) {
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
        m_timer.schedule(m_task, s32Name);
    }

    /**
     * Runs once on the timer thread, posts the hide message to the main thread, and then clears
     * the shared task and timer fields.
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
     * Changes only the index. The views and icons are not updated here.
     */
    @Override
    public void setSelectCh(int s32ChSelect) {
        m_s32ChSelect = s32ChSelect;
    }

    /**
     * Needs the view array to exist, because m_s32ChSelect indexes it directly.
     */
    @Override
    public boolean isOpenAudio() {
        return m_arrayVideoView[m_s32ChSelect].isAudio();
    }

    /**
     * The argument is the current audio state. True closes audio and false opens it, and the audio
     * icon follows through m_handlerUI.
     */
    @Override
    public void ctrlAudio(boolean bIsOpenAudio) {
        if (bIsOpenAudio) {
            m_arrayVideoView[m_s32ChSelect].closeAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        } else {
            m_arrayVideoView[m_s32ChSelect].openAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
        }
    }

    private void setVerticalScreenFull() {
        m_flCtrl.setVisibility(View.GONE);
    }

    private void setVerticalScreenFullCancel() {
        m_flCtrl.setVisibility(View.VISIBLE);
    }

    /**
     * Only sets the flag. Views that already exist stay until onStop or screen-off, but new taps
     * and controls are blocked at once.
     */
    @Override
    public void setDevPrivacy(boolean bIsPrivacy) {
        this.m_bIsPrivacy = bIsPrivacy;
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
    public boolean isGSM() {
        return m_bIsGSM;
    }

    @Override
    public int getVideoChs() {
        return m_s32Chs;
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

    /**
     * PermissionHelper handles this activity's request. Any result it does not claim goes to the
     * base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (!mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The request code that PermissionHelper uses for this activity's permission request, and that
     * it checks again when the result arrives.
     */
    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    /**
     * The storage and audio permissions that are requested at startup, and requested again when
     * the talkback tab finds audio permission missing.
     */
    @Override
    public String[] getPermissions() {
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
    }

    /**
     * No action on either outcome. The talkback tab checks audio permission itself each time it is
     * chosen.
     */
    @Override
    public void requestPermissionsSuccess() {

    }

    @Override
    public void requestPermissionsFail() {

    }
}
