/*
 * Shows a live fisheye camera stream for one device and hosts control tabs for arming, talkback,
 * local recording and screen mode. onCreate reads the device record from the intent map, wires the
 * views, selects the first tab, registers a receiver and asks for permissions. The video view and
 * the TalkBack object are always created together by createVideoAndTalk and torn down together by
 * destroyVideoAndTalk, and m_bIsCreateVideo records which state is current. Creation happens on
 * onStart or on screen-on, and teardown on onStop or screen-off, with both skipped while privacy
 * is on. The tab fragments are created lazily and are handed the current video view or TalkBack,
 * which may be null when no video exists.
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
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.MaApplication;
import com.database.MaDataBase;
import com.fragment.MaArmFragment;
import com.fragment.MaLocalVideoFragment;
import com.fragment.MaScreenModeFragment;
import com.fragment.MaSmokeSwitchFragment;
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
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.SharedPreferencesUtil;
import com.view.FishViewEx;
import com.view.FishViewVf;
import com.view.SlipButton;
import com.view.SquareLinearLayout;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;

import java.util.HashMap;

public class MaFishEyeExActivity extends MaBaseVideoActivity implements PermissionInterface {
    /**
     * Intent action and extra keys shared with the settings screen and with whoever broadcasts
     * alarm-state updates; both sides must use the same strings.
     */
    private final String ACTION_UPDATE_ALARM_STATUS = "ACTION_UPDATE_ALARM_STATUS";
    private final String IT_DEV_ID                  = "IT_DEV_ID";

    private final String IT_HMDATA                  = "IT_HMDATA";
    private final String IT_DEV_TYPE                = "IT_DEV_TYPE";
    private final String IT_DEV_CH                  = "IT_DEV_CH";
    private final String IT_DEV_DID                 = "IT_DEV_DID";
    private final String IT_DEV_IS_SHARE            = "IT_DEV_IS_SHARE";

    private PermissionHelper mPermissionHelper;
    private ReceiveBroadCast m_receiveBroadCast;
    private PowerManager.WakeLock m_wakeLock;

    private   HashMap<String, Object>  m_hmData;
    /**
     * Holds the last alarm state, first parsed from the "AlarmState" entry and then replaced by
     * matching broadcasts; new arm fragments are seeded from it.
     */
    private   int 				m_s32AlarmStatus;      // 布防状态
    private   boolean 			m_bIsPrivacy;          // 是否开启隐私功能
    private   boolean 			m_bIsShareDev;         // 是否是分享设备
    private   int 				m_s32SourceType;
    private   String 			m_strDevId;
    private   String 			m_strDevAlias;
    private   long 				m_s64DevType;

    /**
     * Toggled by the vertical full-screen button; true means the square video area is enlarged and
     * the bottom panel is hidden.
     */
    private   boolean m_bIsVerticalScreenFull;
    /**
     * Screen height in dp, computed once by getScreenHeight; 0 means it has not been computed yet.
     */
    private   int 	  m_s32screenHeight;
    private   boolean m_bIsCreateVideo;         // 是否创建视频
    private   boolean m_bIsStarted;             // between onStart and onStop
    /**
     * Reset to false by createTalkBack and changed only by ctrlAudio; the talkback tab reads it
     * through isOpenAudio and videoCtrlAudio.
     */
    public  boolean m_bIsOpenAudio;             // 是否开启声音

    /**
     * Either FishViewVf or FishViewEx, chosen in createVideoView; null whenever no video exists.
     */
    private VideoBaseView      m_fishView;

    private FrameLayout		   m_flTalkback;
    private FrameLayout		   m_flBottom;
    private FrameLayout		   m_flVideo;
    private LinearLayout 	   m_layoutTitleBar;
    private SquareLinearLayout m_layoutVideo;
    private ImageButton        m_btnPlay;
    private TalkBackDialog     m_dialogWait;
    private TalkBack 		   m_talkBack;
    private SlipButton         m_slipDuplex;

    private MaArmFragment         m_armFragment;
    private MaScreenModeFragment  m_screenModeFragment;
    private MaLocalVideoFragment  m_localVideoFragment;
    private MaTalkbackFragment    m_talkbackFragment;
    private MaSmokeSwitchFragment m_smokeSwitchFragment;

    /**
     * Shared by the close icon and the talkback layout; every click is ignored while privacy is
     * on.
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!m_bIsPrivacy) {
                switch (v.getId()) {
                    case R.id.iv_close:
                        // Stops the talkback stream before hiding its overlay, so closing the
                        // panel also ends any call in progress.
                        m_talkBack.stop();
                        closeTalkBackView();
                        break;

                    case R.id.btn_vertical_screen_full:
                        if (m_bIsVerticalScreenFull) {
                            setVerticalScreenFullCancel();
                        } else {
                            setVerticalScreenFull();
                        }
                        // The flag is flipped after the resize, so each press alternates between
                        // the enlarged and the normal size.
                        m_bIsVerticalScreenFull = !m_bIsVerticalScreenFull;
                        break;
                }
            }
        }
    };

    @SuppressLint({"ClickableViewAccessibility", "WrongViewCast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 禁止休眠
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE keeps the screen lit a little longer after release; the lock is only
        // acquired in onResume and released in onPause.
        m_wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.getClass().getSimpleName());

        setContentView(R.layout.activity_ma_fish_eye);

        // The device record arrives as a serialized map of string keys; later reads cast its
        // values to String, so each entry used here is expected to hold a String.
        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra(IT_HMDATA);
        // A device counts as shared when its record carries a "FromAccount" entry, whatever the
        // value.
        m_bIsShareDev = m_hmData.containsKey("FromAccount");

        m_layoutTitleBar = this.findViewById(R.id.title_bar);
        m_flTalkback = this.findViewById(R.id.fl_talkback);
        m_flBottom = this.findViewById(R.id.fl_bottom);
        m_flVideo = this.findViewById(R.id.fl_video);
        m_layoutVideo = this.findViewById(R.id.layout_video);
        m_btnPlay = this.findViewById(R.id.btn_play);

        // 添加监听
        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);

        // Opens the device settings screen with the id, type, channel count, P2P id and shared
        // flag; on return onActivityResult re-reads privacy from the database.
        Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MaFishEyeExActivity.this, MaSettingIpcActivity.class);
                intent.putExtra(IT_DEV_ID, m_strDevId);
                intent.putExtra(IT_DEV_TYPE, m_s64DevType);
                intent.putExtra(IT_DEV_CH, XmlDevice.changeStrToS32((String) m_hmData.get("Channels")));
                intent.putExtra(IT_DEV_DID, (String) m_hmData.get("P2pId"));
                intent.putExtra(IT_DEV_IS_SHARE, m_bIsShareDev);
                startActivityForResult(intent, 0);
            }
        });
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(R.string.all_setting);

        RadioGroup rgFragmentCtrl = this.findViewById(R.id.rg_fragmentCtrl);
        rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);

        m_dialogWait = new TalkBackDialog(this);
        m_strDevId = (String) m_hmData.get("DevId");
        m_strDevAlias = (String) m_hmData.get("DevAlias");
        m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));
        setTitle((String) m_hmData.get("DevAlias"));
        setBackButton();
        m_s32SourceType = XmlDevice.changeStrToS32((String) m_hmData.get("SourceType"));

        LinearLayout layoutTalkback = this.findViewById(R.id.layout_talkback);
        layoutTalkback.setOnClickListener(m_onClickListener);
        // Push-to-talk for half-duplex mode: while pressed the TalkBack is set silent and the wait
        // dialog is shown, and on release both are undone. Returning false lets the touch go on to
        // the click listener, and nothing happens when duplex is selected.
        layoutTalkback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!m_slipDuplex.isSelect()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // m_talkBack exists only while video exists, so this check keeps it
                            // from being used when it is null.
                            if (m_bIsCreateVideo) {
                                m_talkBack.setSilent(true);
                                m_dialogWait.show();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (m_dialogWait.isShowing()) {
                                m_dialogWait.dismiss();
                            }
                            if (m_bIsCreateVideo) {
                                m_talkBack.setSilent(false);
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        m_s32AlarmStatus = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
        // Privacy is on only when the entry equals the string "1"; a missing entry or any other
        // value leaves it off.
        m_bIsPrivacy = "1".equals(m_hmData.get("Privacy"));

        ((RadioButton) rgFragmentCtrl.getChildAt(0)).setChecked(true);

        m_slipDuplex = this.findViewById(R.id.iv_duplex);
        // Duplex starts off, so talkback begins in push-to-talk mode; the listener then forwards
        // each change to the talkback fragment.
        m_slipDuplex.setSelect(false);
        m_slipDuplex.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkstate) {
                m_talkbackFragment.setFullDuplex(checkstate);
            }
        });
        // 注册广播
        registerReceiver();

        mPermissionHelper = new PermissionHelper(this, this);
        // The result comes back through onRequestPermissionsResult, using the request code and
        // list from getPermissions.
        mPermissionHelper.requestPermissions();
    }

    /** 注册广播 */
    private void registerReceiver() {
        // One receiver takes alarm-state updates and screen on/off events; it is registered here
        // and unregistered in onDestroy.
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE_ALARM_STATUS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(m_receiveBroadCast, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Privacy is reloaded from the database whatever the request or result code, since the
        // settings screen may have changed it, and the arm fragment then refreshes its
        // privacy-dependent view.
        MaDataBase dataBase = new MaDataBase();
        m_bIsPrivacy = dataBase.isDevPrivacy(m_strDevId);
        m_armFragment.updatePrivacyFunction();
    }

    @Override
    protected void onResume() {
        // The isHeld checks keep acquire and release paired, so the lock is never taken twice or
        // released when not held.
        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        m_bIsStarted = true;
        // With privacy on no video is created, and taps on the video area only repeat the privacy
        // notice.
        if (m_bIsPrivacy) {
            ToastUtil.showTips(R.string.setting_privacy_function_on);
            m_layoutVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.showTips(R.string.setting_privacy_function_on);
                }
            });
        } else if (!m_bIsCreateVideo) {
            createVideoAndTalk();
        }
    }

    @Override
    protected void onStop() {
        // Video runs only between onStart and onStop. Privacy may have been switched on while it
        // ran, so any existing video is torn down.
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

    @Override
    protected void onDestroy() {
        if (m_receiveBroadCast != null) {
            unregisterReceiver(m_receiveBroadCast);
        }
        super.onDestroy();
    }

    /** 创建视频和对讲 */
    private void createVideoAndTalk() {
        createVideoView();
        createTalkBack();
        m_bIsCreateVideo = true;
    }

    /** 销毁视频和对讲 */
    private void destroyVideoAndTalk() {
        // The play button is shown again to mark that the stream is gone; createVideoView hides
        // it.
        m_btnPlay.setVisibility(View.VISIBLE);
        // An ongoing recording is stopped before the view is destroyed, so the local video
        // fragment does not stay in recording state.
        if (m_localVideoFragment != null && m_fishView.isRecord()) {
            m_fishView.stopRecordVideo();
            m_localVideoFragment.stopRecord();
        }
        removeVideoView();
        destroyTalkBack();
        // Cleared last so that later onStart or screen-on events create the video again.
        m_bIsCreateVideo = false;
    }

    /** 创建视频 */
    private void createVideoView() {
        m_btnPlay.setVisibility(View.INVISIBLE);
        // Stored per device; a mode of 45 selects FishViewVf, any other value FishViewEx, and the
        // mode is also passed on as the net info type.
        int s32ConnectionMode = SharedPreferencesUtil.getConnectionMode(m_strDevId);
        boolean bIsAuto = (s32ConnectionMode == 45);
        m_fishView = bIsAuto ? new FishViewVf(this) : new FishViewEx(this);

        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        stNetInfo.setName(MaApplication.getAccount());

        String strP2pId = (String) m_hmData.get("P2pId");
        String strP2pPsw = (String) m_hmData.get("P2pUserPwd");
        // P2P is used only when it is enabled in preferences and the record has a non-empty P2P
        // id; the device is then registered with NetManageAll and its id set as the DID.
        boolean bIsUsedP2p = SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId);
        if (bIsUsedP2p) {
            NetManageAll.getSingleton().addDevice(strP2pId, strP2pPsw);
            stNetInfo.setDid(strP2pId);
        }

        stNetInfo.setType(s32ConnectionMode);
        stNetInfo.setId(m_strDevId);
        // Only channel 0 is requested, regardless of the record's channel count.
        stNetInfo.setCh(0);

        m_fishView.setNetInfo(stNetInfo);
        m_fishView.setNetManage(NetManage.getSingleton().getManage());
        if (bIsUsedP2p) {
            m_fishView.setNetManageAll(NetManageAll.getSingleton().getManageAll());
        }

        m_fishView.setShowBorder(false);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The view must be in the layout before startRealPlayMain starts the stream.
        m_layoutVideo.addView((View) m_fishView, layoutParams);

        m_fishView.startRealPlayMain();

        // A screen mode fragment created earlier still holds the previous, destroyed view, so it
        // is given the new one here; if it does not exist yet, the tab listener passes the view
        // when the tab is opened.
        if (m_screenModeFragment != null) {
            m_screenModeFragment.setFishView(m_fishView);
        }
    }

    /** 移除视频 */
    private void removeVideoView() {
        // Safe to call when no video exists; a playing stream is stopped before the view is
        // destroyed and detached.
        if (null != m_fishView) {
            if (m_fishView.isPlay()) {
                m_fishView.stopPlayReal();
            }
            m_fishView.destroy();
            m_layoutVideo.removeView((View) m_fishView);
            m_fishView = null;
        }
    }

    /** 创建对讲 */
    private void createTalkBack() {
        // A fresh session starts with audio off, matching a newly created video view.
        m_bIsOpenAudio = false;
        m_talkBack = new TalkBack(this);

        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        stNetInfo.setName(MaApplication.getAccount());
        stNetInfo.setId(m_strDevId);
        m_talkBack.setNetInfo(stNetInfo);

        // Only an existing talkback fragment is updated here; otherwise the tab listener hands the
        // object over when the talkback tab is selected.
        if (m_talkbackFragment != null) {
            m_talkbackFragment.setTalkBack(m_talkBack);
        }
    }

    /** 销毁对讲 */
    private void destroyTalkBack() {
        // Hides the talkback overlay first, which also switches duplex off, so a later session
        // starts in push-to-talk mode.
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            closeTalkBackView();
        }
        if (null != m_talkBack) {
            // Stop comes before destroy, and the field is nulled so that the touch and tab code,
            // which check m_bIsCreateVideo, never reach a destroyed object.
            m_talkBack.stop();
            m_talkBack.destroy();
            m_talkBack = null;
        }
        if (m_talkbackFragment != null) {
            m_talkbackFragment.destroyTalkBack();
        }
    }

    /** 关闭对讲弹窗 */
    private void closeTalkBackView() {
        m_flTalkback.setVisibility(View.GONE);
        m_slipDuplex.setSelect(false);
    }

    @Override
    public void ctrlAudio(boolean isOpen) {
        // The argument works inverted: false opens the audio and sets m_bIsOpenAudio, true closes
        // it and clears the flag.
        if (!isOpen) {
            m_fishView.openAudio();
            m_bIsOpenAudio = true;
        } else {
            m_fishView.closeAudio();
            m_bIsOpenAudio = false;
        }
    }

    @Override
    public void videoShotScreen() {
        // Screenshots and recording act only while the stream is playing; otherwise the call does
        // nothing.
        if (m_fishView.isPlay()) {
            m_fishView.shotScreen();
            FileUtil.getImage();
        }
    }

    @Override
    public void videoRecord() {
        if (m_fishView.isPlay()) {
            // Toggles recording and keeps the local video fragment's recording state in step with
            // the view.
            if (m_fishView.isRecord()) {
                m_fishView.stopRecordVideo();
                m_localVideoFragment.stopRecord();
            } else {
                m_fishView.startRecordVideo();
                m_localVideoFragment.startRecord();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Landscape hides the title bar and bottom panel, lets the video fill the window and sets
        // the full-screen flag; portrait restores them and wraps the video height.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_layoutTitleBar.setVisibility(View.GONE);
            m_flBottom.setVisibility(View.GONE);
            m_flVideo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            hideBar();
        } else {
            m_flVideo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            m_layoutTitleBar.setVisibility(View.VISIBLE);
            m_flBottom.setVisibility(View.VISIBLE);
            showBar();
        }
        super.onConfigurationChanged(config);
    }

    /** 获取监控点id */
    @Override
    public String getDevId() {
        return m_strDevId;
    }

    private void showBar() {
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Only the FLAG_FULLSCREEN bit is cleared or set; the other window flags, including
        // keep-screen-on, are kept.
        p.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(p);
    }

    private void hideBar() {
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(p);
    }

    /** 获取屏幕高度 */
    private void getScreenHeight() {
        if (m_s32screenHeight == 0) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;
            float density = dm.density;
            // Pixels are divided by density to get dp, so the later dp2px calls convert back to
            // pixels. Example: 1920 px at density 3.0 gives 640 dp.
            m_s32screenHeight = (int) (height / density);
        }
    }

    /** 全屏 */
    private void setVerticalScreenFull() {
        m_flBottom.setVisibility(View.GONE);
        getScreenHeight();
        ViewGroup.LayoutParams lp = m_layoutVideo.getLayoutParams();
        // The video area becomes a square whose side is the screen height minus 60 dp; with 640 dp
        // that gives 580 dp.
        lp.width = ViewUtil.dp2px(m_s32screenHeight - 60);
        lp.height = ViewUtil.dp2px(m_s32screenHeight - 60);
        m_layoutVideo.setLayoutParams(lp);
    }

    /** 退出全屏 */
    private void setVerticalScreenFullCancel() {
        m_flBottom.setVisibility(View.VISIBLE);
        getScreenHeight();
        ViewGroup.LayoutParams lp = m_layoutVideo.getLayoutParams();
        // The normal size is a square of 60 percent of the screen height; with 640 dp that gives
        // 384 dp, the cast truncating any fraction.
        lp.width = ViewUtil.dp2px((int) (m_s32screenHeight * 0.6));
        lp.height = ViewUtil.dp2px((int) (m_s32screenHeight * 0.6));
        m_layoutVideo.setLayoutParams(lp);
    }

    /** 接收广播 */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();

            // An update is applied only when it names this device and carries an AlarmStatus
            // extra; -1 is the default returned when the extra is missing. A missing arm fragment
            // is created and seeded but not shown here.
            if (strAction.equals(ACTION_UPDATE_ALARM_STATUS)) {
                String strDevId = intent.getStringExtra(IT_DEV_ID);
                int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
                if (m_strDevId.equals(strDevId) && s32AlarmStatus != -1) {
                    m_s32AlarmStatus = s32AlarmStatus;
                    if (m_armFragment == null) {
                        m_armFragment = new MaArmFragment();
                        m_armFragment.setAlarmState(m_s32AlarmStatus);
                    }
                    m_armFragment.setAlarmStateView(s32AlarmStatus);
                }
            } else if (strAction.equals(Intent.ACTION_SCREEN_ON)) {
                // Screen on creates video only while started with privacy off; screen off tears
                // down any video. The receiver stays registered from onCreate to onDestroy,
                // including while stopped.
                if (!m_bIsCreateVideo && !m_bIsPrivacy && m_bIsStarted) {
                    createVideoAndTalk();
                }
            } else if (strAction.equals(Intent.ACTION_SCREEN_OFF)) {
                // Teardown on screen-off does not depend on privacy or the started state.
                if (m_bIsCreateVideo) {
                    destroyVideoAndTalk();
                }
            }
        }
    }

    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkId) {
            // The tab is chosen by the checked button's position in the group, so the order of the
            // buttons in the layout decides which fragment opens.
            int s32Index = group.indexOfChild(group.findViewById(checkId));
            if (s32Index == 0) {
                if (m_armFragment == null) {
                    m_armFragment = new MaArmFragment();
                    m_armFragment.setAlarmState(m_s32AlarmStatus);
                }
                // The arm tab is available even with privacy on; the other three tabs do nothing
                // while privacy is on.
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_armFragment).commit();
            } else if (s32Index == 1) { // 通话
                if (!m_bIsPrivacy) {
                    if (m_talkbackFragment == null) {
                        m_talkbackFragment = new MaTalkbackFragment();
                    }
                    // Passes the current TalkBack, which is null when no video exists, together
                    // with the current audio state.
                    m_talkbackFragment.setTalkBack(m_talkBack);
                    m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commit();
                }
            } else if (s32Index == 2) {
                if (!m_bIsPrivacy) {
                    if (m_localVideoFragment == null) {
                        m_localVideoFragment = new MaLocalVideoFragment();
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_localVideoFragment).commit();
                }
            } else if (s32Index == 3) {
                if (!m_bIsPrivacy) {
                    if (m_screenModeFragment == null) {
                        m_screenModeFragment = new MaScreenModeFragment();
                    }
                    // Passes the current video view, which may be null; createVideoView updates
                    // the fragment when a new view is made.
                    m_screenModeFragment.setFishView(m_fishView);
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_screenModeFragment).commit();
                }
            }
        }
    };

    @Override
    public int getSourceType() {
        return m_s32SourceType;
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

    // ===========================================================
    // 动态权限申请
    // ===========================================================
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper returns true when it handled the result; other results go to the default
        // handling.
        if (!mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        // Storage access and audio recording, requested together when the activity is created.
        final String[] mBasicPermissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
        return mBasicPermissions;
    }

    @Override
    public void requestPermissionsSuccess() {
    }

    @Override
    public void requestPermissionsFail() {
    }
}
