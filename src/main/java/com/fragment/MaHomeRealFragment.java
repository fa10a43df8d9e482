/*
 * Shows live video for every channel of the device held by the host activity, with a control bar
 * and a talkback panel. onStart builds one video view per channel and a TalkBack session unless
 * the device is in privacy mode; onStop or a screen-off broadcast tears them down, and
 * m_bIsCreateVideo records which state is current. Taps on a video view either select that channel
 * or, on a quick second tap on the same channel, swap between the single and multi child
 * fragments, which share one view array. Button clicks act on the selected channel and post
 * message codes to m_handlerUI, which updates icons, the PTZ and zoom flags and the bar's
 * visibility; a Timer hides the bar five seconds after it was last shown.
 */
package com.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.MaApplication;
import com.activity.defense.MaBaseVideoActivity;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.jalrino.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.FileUtil;
import com.util.SharedPreferencesUtil;
import com.view.SlipButton;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;
import com.view.VideoView;
import com.view.VideoViewEx;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Home Real Fragment.
 */
public class MaHomeRealFragment extends MaBaseFragment {
    /**
     * Message codes for m_handlerUI. Each one names a single UI update done in handleMessage, so
     * any thread, including the hide timer, can request it by posting the code.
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
    /**
     * Index into m_arrayVideoView of the channel the control bar acts on. No code bounds-checks
     * it, so it must stay below the channel count of the current array.
     */
    private int m_s32ChSelect;
    /**
     * Channel of the first tap of a possible double tap, recorded by onDoublePressed and copied
     * into m_s32ChSelect when changeFragment runs.
     */
    private int m_s32TapChannel;
    /**
     * These two flags are written only by createVideoView and by the PTZ and zoom START and STOP
     * messages, so they change when the handler runs, not when openPtz or openZoom returns.
     */
    private boolean m_bIsOpenZoom;
    private boolean m_bIsOpenPtz;
    /**
     * Set only in onAttach when the host is a MaBaseVideoActivity. Almost every method
     * dereferences it without a null check, so the fragment must be attached to such an activity.
     */
    private MaBaseVideoActivity m_videoActivity;
    private MaRealSingleFragment m_realSingleFragment;
    private MaRealMultiFragment m_realMultiFragment;
    private TalkBack m_talkBack;
    private ReceiveBroadCast m_receiveBroadCast;
    /**
     * Keeps the screen bright while the fragment is resumed; acquired in onResume and released in
     * onPause.
     */
    private PowerManager.WakeLock m_wakeLock;
    /**
     * The pending hide-bar task and its timer, replaced together under the fragment's lock in
     * setHiddenTime and cleared by the task itself when it runs.
     */
    private HiddenTask m_task;
    private Timer m_timer;
    /**
     * One view per device channel, indexed by channel number. It is null while no video is
     * created, which the click listener checks before doing anything.
     */
    private VideoBaseView[] m_arrayVideoView;
    private TalkBackDialog m_dialogTalkBack;
    /**
     * Wall-clock time in milliseconds of the recorded first tap.
     */
    private long m_tapPressedTime;
    /**
     * True while the multi fragment is shown; flipped by changeFragment and reset to false by
     * createVideoView.
     */
    private boolean m_bIsMultiMode;
    /**
     * True between createVideoAndTalk and destroyVideoAndTalk; both lifecycle callbacks and the
     * screen broadcasts test it to avoid a second create or destroy.
     */
    private boolean m_bIsCreateVideo;
    /**
     * True between onStart and onStop, so a screen-on broadcast rebuilds streams only while the
     * fragment is started.
     */
    private boolean m_bIsStarted;
    private View m_view;
    private FrameLayout m_flTalkback;
    private LinearLayout m_layoutVideoCtrl;

    private Button m_btnStop;
    private Button m_btnVideoAudio;
    private Button m_btnCtrlOpenAudio;
    private Button m_btnVideoPtz;
    private Button m_btnVideoZoom;
    private Button m_btnVideoRecord;
    private Button m_btnVideoStream;
    private Button m_btnVideoScreen;
    private SlipButton m_slipDuplex;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // For any other host the cast is skipped and m_videoActivity stays null.
        if (context instanceof MaBaseVideoActivity) {
            m_videoActivity = (MaBaseVideoActivity) context;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lock is only created here; onResume acquires it. ON_AFTER_RELEASE makes the screen
        // stay on a little longer after the lock is released.
        m_wakeLock = ((PowerManager) m_videoActivity.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                        getClass().getSimpleName());
        m_view = inflater.inflate(R.layout.fragment_ma_home_real, container, false);
        m_flTalkback = (FrameLayout) m_view.findViewById(R.id.fl_talkback);
        m_layoutVideoCtrl = (LinearLayout) m_view.findViewById(R.id.layout_video_ctrl);
        // Each ButtonUtil call attaches the shared m_onClickListener. The screenshot button's
        // reference is not kept, as its icon never changes.
        m_btnStop = ButtonUtil.setButtonListener(m_view, R.id.btn_stop, m_onClickListener);
        m_btnVideoAudio = ButtonUtil.setButtonListener(m_view, R.id.btn_audio, m_onClickListener);
        m_btnVideoPtz = ButtonUtil.setButtonListener(m_view, R.id.btn_ptz, m_onClickListener);
        m_btnVideoZoom = ButtonUtil.setButtonListener(m_view, R.id.btn_zoom, m_onClickListener);
        m_btnVideoRecord = ButtonUtil.setButtonListener(m_view, R.id.btn_record, m_onClickListener);
        m_btnVideoStream = ButtonUtil.setButtonListener(m_view, R.id.tv_video_stream, m_onClickListener);
        ButtonUtil.setButtonListener(m_view, R.id.btn_screenshot, m_onClickListener);
        m_btnVideoScreen = ButtonUtil.setButtonListener(m_view, R.id.btn_full_screen, m_onClickListener);
        ViewUtil.setViewListener(m_view, R.id.iv_close, m_onClickListener);
        m_dialogTalkBack = new TalkBackDialog(m_videoActivity);
        LinearLayout layoutTalkback = (LinearLayout) m_view.findViewById(R.id.layout_talkback);
        layoutTalkback.setOnClickListener(m_onClickListener);
        // Push-to-talk while the duplex switch is off: pressing calls setSilent(true) and shows
        // the dialog, releasing dismisses it and calls setSilent(false). Returning false leaves
        // the event unconsumed, so the click listener set just above still receives the tap.
        // m_slipDuplex is assigned below, which works because this listener only runs after
        // onCreateView returns.
        layoutTalkback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!m_slipDuplex.isSelect()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // m_talkBack exists only while video is created, so the flag check
                            // keeps it from being used after destroy.
                            if (m_bIsCreateVideo) {
                                m_talkBack.setSilent(true);
                                m_dialogTalkBack.show();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Dismissal does not depend on m_bIsCreateVideo, so a dialog shown
                            // before the streams were torn down still closes on release.
                            if (m_dialogTalkBack.isShowing()) {
                                m_dialogTalkBack.dismiss();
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
        m_slipDuplex = (SlipButton) m_view.findViewById(R.id.iv_duplex);
        // The switch starts off, so talkback begins in push-to-talk mode; turning it on passes the
        // new state to setFullDuplex.
        m_slipDuplex.setSelect(false);
        m_slipDuplex.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean check) {
                m_talkBack.setFullDuplex(check);
            }
        });
        ButtonUtil.setButtonListener(m_view, R.id.btn_talkback, m_onClickListener);
        m_btnCtrlOpenAudio = ButtonUtil.setButtonListener(m_view, R.id.btn_ctrl_audio, m_onClickListener);
        // Registered on the activity here and unregistered in onDestroy, so the receiver outlives
        // the view and keeps reacting to screen changes while the fragment exists.
        registerReceiver();
        return m_view;
    }

    private void registerReceiver() {
        // Listens for the video views' play-state broadcast and for the screen turning on or off.
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(VideoBaseView.BROADCAST_FLAG);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        m_videoActivity.registerReceiver(m_receiveBroadCast, filter);
    }

    /**
     * On Resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The isHeld checks keep acquire and release paired; a wake lock is reference counted by
        // default, so a second acquire would need a second release.
        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before any create, so a screen-on broadcast from here on may rebuild streams.
        m_bIsStarted = true;
        // In privacy mode no streams are created; a tip shows now and again on every tap of the
        // video area. Otherwise streams are built once, since the flag blocks a create if a
        // screen-on broadcast already did it.
        if (m_videoActivity.isDevPrivacy()) {
            ToastUtil.showTips(R.string.setting_privacy_function_on);
            m_view.findViewById(R.id.layout_video).setOnClickListener(new View.OnClickListener() {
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
    public void onStop() {
        // Cleared first so a screen-on broadcast arriving after stop does not rebuild the streams.
        // Only created streams are torn down, and none in privacy mode.
        m_bIsStarted = false;
        if (m_bIsCreateVideo && !m_videoActivity.isDevPrivacy()) {
            destroyVideoAndTalk();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
    }

    @Override
    public void onDestroy() {
        if (m_receiveBroadCast != null) {
            // Pairs with registerReceiver in onCreateView.
            m_videoActivity.unregisterReceiver(m_receiveBroadCast);
        }
        super.onDestroy();
    }

    private void createVideoAndTalk() {
        // Views are built before the talkback, and the flag is set only once both exist.
        createVideoView();
        createTalkBack();
        m_bIsCreateVideo = true;
    }

    private void destroyVideoAndTalk() {
        // The flag is cleared only after views and talkback are both gone.
        destroyVideoView();
        destroyTalkBack();
        m_bIsCreateVideo = false;
    }

    /**
     * Exit Full Screen Callback.
     */
    public void exitFullScreen() {
        // Only swaps the button icon; the activity changes the orientation, and the click handler
        // calls both.
        m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
    }

    /**
     * Enter Full Screen Callback.
     */
    public void enterFullScreen() {
        m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
    }

    /**
     * The argument is the selected channel's current audio state, so the call toggles it: true
     * closes audio and posts VOICE_CLOSE_SHOW, false opens it and posts VOICE_OPEN_SHOW.
     */
    private void ctrlAudio(boolean isOpenAudio) {
        if (isOpenAudio) {
            m_arrayVideoView[m_s32ChSelect].closeAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        } else {
            m_arrayVideoView[m_s32ChSelect].openAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
        }
    }

    private void changeVideoStream() {
        // Mode 0 restarts the channel with startRealPlayMain and labels the button standard; any
        // other mode restarts with startRealPlay and labels it smooth. The stream is stopped
        // before the new start, and the audio icon is reset to closed afterwards.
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

    private void changeFragment() {
        // From multi mode it shows the single fragment. From single mode it first turns off PTZ
        // and zoom, which only the single fragment drives, then shows the multi fragment, calls
        // setStop on it and hides the bar. Both fragments receive the same m_arrayVideoView, and
        // commitAllowingStateLoss lets the swap go through even after state is saved.
        if (m_bIsMultiMode) {
            m_videoActivity.getSupportFragmentManager().beginTransaction().replace(R.id.layout_video,
                    m_realSingleFragment).commitAllowingStateLoss();
            m_realSingleFragment.setReal(m_arrayVideoView);
        } else {
            if (m_bIsOpenPtz) {
                closePtz();
            }
            if (m_bIsOpenZoom) {
                closeZoom();
            }
            m_videoActivity.getSupportFragmentManager().beginTransaction().replace(R.id.layout_video,
                    m_realMultiFragment).commitAllowingStateLoss();
            m_realMultiFragment.setReal(m_arrayVideoView);
            m_realMultiFragment.setStop();
            m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
        }
        // The double-tapped channel becomes the selected one. The mode flag flips only after the
        // swap, so the branch above sees the old mode.
        m_s32ChSelect = m_s32TapChannel;
        m_bIsMultiMode = !m_bIsMultiMode;
    }

    private void closePtz() {
        // Each of these four methods sets both control flags on the single fragment and posts a
        // message, whose handler updates the button icon and m_bIsOpenPtz or m_bIsOpenZoom.
        m_realSingleFragment.setPtzCtrl(false);
        m_realSingleFragment.setPtzCtrlEn(false);
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);
    }

    private void openPtz() {
        m_realSingleFragment.setPtzCtrl(true);
        m_realSingleFragment.setPtzCtrlEn(true);
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_START);
    }

    private void closeZoom() {
        m_realSingleFragment.setZoomCtrl(false);
        m_realSingleFragment.setZoomCtrlEn(false);
        m_handlerUI.sendEmptyMessage(VIDEO_ZOOM_STOP);
    }

    private void openZoom() {
        m_realSingleFragment.setZoomCtrl(true);
        m_realSingleFragment.setZoomCtrlEn(true);
        m_handlerUI.sendEmptyMessage(VIDEO_ZOOM_START);
    }

    private void createVideoView() {
        // Builds one view per channel and starts in single mode. Example: with getVideoChs() of 4,
        // four views are made with setCh(0) to setCh(3), each carrying the same server address,
        // port, account and device id.
        m_bIsOpenPtz = false;
        m_bIsOpenZoom = false;
        m_arrayVideoView = new VideoBaseView[m_videoActivity.getVideoChs()];
        // New child fragments on every create, so any from an earlier create are dropped.
        m_realSingleFragment = new MaRealSingleFragment();
        m_realMultiFragment = new MaRealMultiFragment();
        for (int i = 0; i < m_videoActivity.getVideoChs(); i++) {
            // Connection mode 45 selects VideoViewEx; any other mode selects VideoView.
            if (SharedPreferencesUtil.getConnectionMode(m_videoActivity.getDevId()) == 45) {
                m_arrayVideoView[i] = new VideoViewEx(m_videoActivity);
            } else {
                m_arrayVideoView[i] = new VideoView(m_videoActivity);
            }
            StructNetInfo stNetInfo = new StructNetInfo();
            stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
            stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
            stNetInfo.setName(MaApplication.getAccount());
            String strP2pId = m_videoActivity.getP2pId();
            // When P2P is enabled and the activity has a P2P id, the device is added to
            // NetManageAll and the id is set as the did. This runs once per channel, and the same
            // condition gates setNetManageAll below.
            if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId)) {
                NetManageAll.getSingleton().addDevice(strP2pId, m_videoActivity.getP2pUserPwd());
                stNetInfo.setDid(strP2pId);
            }
            stNetInfo.setType(SharedPreferencesUtil.getConnectionMode(m_videoActivity.getDevId()));
            stNetInfo.setId(m_videoActivity.getDevId());
            stNetInfo.setCh(i);
            m_arrayVideoView[i].setNetInfo(stNetInfo);
            m_arrayVideoView[i].setNetManage(NetManage.getSingleton().getManage());
            if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId)) {
                m_arrayVideoView[i].setNetManageAll(NetManageAll.getSingleton().getManageAll());
            }
            // The listener receives the view's channel as s32ChSelect. Only cmd 1 is handled, and
            // nothing happens in privacy mode. A single tap selects the channel in the current
            // fragment, shows the bar and makes the channel current; a double tap swaps fragments
            // instead.
            m_arrayVideoView[i].setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
                @Override
                public void setOnClick(final int cmd, int s32ChSelect) {
                    if (!m_videoActivity.isDevPrivacy() && cmd == 1) {
                        if (onDoublePressed(s32ChSelect)) {
                            changeFragment();
                        } else {
                            if (m_bIsMultiMode) {
                                m_realMultiFragment.setSelect(s32ChSelect);
                            } else {
                                m_realSingleFragment.playRealView(s32ChSelect);
                            }
                            m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                            m_s32ChSelect = s32ChSelect;
                        }
                    }
                }
            }, i);
        }
        m_realSingleFragment.setReal(m_arrayVideoView);
        // These posts reset the PTZ, zoom and audio icons and hide the bar to match the fresh
        // views; the PTZ and zoom flags were already cleared above.
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);
        m_handlerUI.sendEmptyMessage(VIDEO_ZOOM_STOP);
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
        m_videoActivity.getSupportFragmentManager().beginTransaction().replace(R.id.layout_video,
                m_realSingleFragment).commitAllowingStateLoss();
        m_bIsMultiMode = false;
        // m_s32ChSelect is not reset here, so it must index a channel of the new array.
        m_btnCtrlOpenAudio.setBackgroundResource(m_arrayVideoView[m_s32ChSelect].isAudio() ?
                R.drawable.replay_open_audio : R.drawable.replay_close_audio);
        // Syncs the landscape permission and the full-screen icon with the current orientation:
        // portrait disables landscape and shows the full-screen icon, landscape enables it and
        // shows the default-screen icon.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            m_videoActivity.setLandScapeEn(false);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
        } else {
            m_videoActivity.setLandScapeEn(true);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
        }
    }

    private void destroyVideoView() {
        // Two passes: every playing channel is stopped before any view is destroyed, then each
        // view is destroyed and its slot cleared. With zero channels or no array nothing is done.
        if (m_videoActivity.getVideoChs() > 0 && m_arrayVideoView != null) {
            for (int i = 0; i < m_videoActivity.getVideoChs(); i++) {
                if (m_arrayVideoView[i] != null && m_arrayVideoView[i].isPlay()) {
                    m_arrayVideoView[i].stopPlayReal();
                }
            }
            if (m_arrayVideoView != null) {
                for (int i = 0; i < m_videoActivity.getVideoChs(); i++) {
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
     * Create Talk Back.
     */
    private void createTalkBack() {
        // The session gets the same server address, port, account and device id as the video
        // views, but no channel, type or P2P id. Play starts at once only if the talkback panel is
        // already visible; otherwise btn_talkback starts it.
        m_talkBack = new TalkBack(m_videoActivity);
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        stNetInfo.setName(MaApplication.getAccount());
        stNetInfo.setId(m_videoActivity.getDevId());
        m_talkBack.setNetInfo(stNetInfo);
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            m_talkBack.play();
        }
    }

    /**
     * Destroy Talk Back.
     */
    private void destroyTalkBack() {
        // The panel is closed first, then the session is stopped, destroyed and dropped. The null
        // check lets this run even if no session was created.
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            closeTalkBackView();
        }
        if (m_talkBack != null) {
            m_talkBack.stop();
            m_talkBack.destroy();
            m_talkBack = null;
        }
    }

    private void closeTalkBackView() {
        // Hides the panel and turns the duplex switch back off, so the next open starts in
        // push-to-talk mode.
        m_flTalkback.setVisibility(View.GONE);
        m_slipDuplex.setSelect(false);
    }

    /**
     * Is double clicked.
     *
     * @param s32Num Click Position
     * @return True Double Clicked, otherwise false
     */
    public boolean onDoublePressed(int s32Num) {
        // A tap within 500 ms of the recorded tap on the same channel returns true; the later tap
        // does not update the record. Example: tap channel 2 at 1000 ms records it and returns
        // false; tap channel 2 at 1300 ms gives 1300 > 1500 false, same channel, so true. Tap
        // channel 3 at 1300 ms returns false and is not recorded. A tap at 1600 ms is past 1500,
        // so it starts a new record.
        boolean bResult = false;
        if (System.currentTimeMillis() > m_tapPressedTime + 500) {
            m_tapPressedTime = System.currentTimeMillis();
            m_s32TapChannel = s32Num;
        } else if (System.currentTimeMillis() <= m_tapPressedTime + 800) {
            if (m_s32TapChannel == s32Num) {
                bResult = true;
            }
        }
        return bResult;
    }

    /**
     * Replaces any pending hide with a new one s32Time ms ahead. The old task and timer are both
     * cancelled so an earlier request cannot hide the bar. Timer(true) makes a daemon thread. The
     * method shares the fragment's lock with HiddenTask.run.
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
        m_timer = new Timer(true);
        m_timer.schedule(m_task, s32Time);
    }

    /**
     * Runs on the timer's thread, so it hides the bar by posting to m_handlerUI rather than
     * touching views. The hide message is posted before the ownership check. Under the same lock
     * as setHiddenTime, it clears the fields only while it is still the current task, so a newer
     * task and timer set meanwhile are left in place.
     */
    private class HiddenTask extends TimerTask {
        @Override
        public void run() {
            m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
            synchronized (MaHomeRealFragment.this) {
                if (m_task != this) {
                    return;
                }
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

    /**
     * Shared by every button in the layout and by the talkback area.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every button is ignored while no views exist or in privacy mode, including the
            // button that closes the talkback panel.
            if (m_arrayVideoView == null || m_arrayVideoView.length == 0 || m_videoActivity.isDevPrivacy()) {
                return;
            }
            switch (v.getId()) {
                case R.id.iv_close:
                    // Stops talkback but keeps the session, so btn_talkback can play it again.
                    m_talkBack.stop();
                    closeTalkBackView();
                    break;
                case R.id.tv_video_stream:
                    changeVideoStream();
                    break;
                case R.id.btn_ctrl_audio:
                    ctrlAudio(m_arrayVideoView[m_s32ChSelect].isAudio());
                    // This button uses the same state mapping as m_btnVideoAudio. While audio
                    // is on it shows replay_open_audio, as the other button shows its open
                    // icon.
                    m_btnCtrlOpenAudio.setBackgroundResource(m_arrayVideoView[m_s32ChSelect].isAudio() ?
                            R.drawable.replay_open_audio : R.drawable.replay_close_audio);
                    break;
                case R.id.btn_audio:
                    // Most buttons first post CTRL_BAR_SHOW, which refreshes the bar from the
                    // selected channel and restarts the five-second hide.
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // Audio toggles only while the selected channel is playing.
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        ctrlAudio(m_arrayVideoView[m_s32ChSelect].isAudio());
                        m_btnCtrlOpenAudio.setBackgroundResource(m_arrayVideoView[m_s32ChSelect].isAudio() ?
                                R.drawable.replay_open_audio : R.drawable.replay_close_audio);
                    }
                    break;
                case R.id.btn_record:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        // Recording toggles on the selected channel only while it plays; the icon
                        // and tip follow the new state.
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
                case R.id.btn_ptz:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // PTZ and zoom exclude each other: opening or toggling one first closes the
                    // other.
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
                case R.id.btn_screenshot:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // A screenshot is taken only while the selected channel is playing.
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        m_arrayVideoView[m_s32ChSelect].shotScreen();
                        FileUtil.getImage();
                    }
                    break;
                case R.id.btn_stop:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // Toggles play on the selected channel; a restart always uses startRealPlay.
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        m_arrayVideoView[m_s32ChSelect].stopPlayReal();
                        m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                    } else {
                        m_arrayVideoView[m_s32ChSelect].startRealPlay();
                        m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                    }
                    break;
                case R.id.btn_full_screen:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // The activity's isLandScape decides which way the screen toggles.
                    if (m_videoActivity.isLandScape()) {
                        m_videoActivity.exitFullScreen();
                        exitFullScreen();
                    } else {
                        m_videoActivity.enterFullScreen();
                        enterFullScreen();
                    }
                    break;
                case R.id.btn_talkback:
                    // Shows the panel and starts the session if one exists; the case then falls
                    // into default.
                    m_flTalkback.setVisibility(View.VISIBLE);
                    if (m_talkBack != null) {
                        m_talkBack.play();
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Bound to the looper of the thread that constructs the fragment, so updates posted from the
     * timer thread or the receiver are applied there.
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
                case VIDEO_CTRL_BAR_SHOW:
                    // Showing is blocked in privacy mode. The bar is refreshed from the selected
                    // channel, PTZ and zoom buttons are hidden in multi mode, and the hide timer
                    // restarts at 5 * 1000 = 5000 ms.
                    if (!m_videoActivity.isDevPrivacy()) {
                        m_layoutVideoCtrl.setVisibility(View.VISIBLE);
                        m_btnStop.setBackgroundResource(m_arrayVideoView[m_s32ChSelect].isPlay() ?
                                R.drawable.video_ctrl_stop : R.drawable.video_ctrl_start);
                        m_btnVideoAudio.setBackgroundResource(m_arrayVideoView[m_s32ChSelect].isAudio() ?
                                R.drawable.video_ctrl_open_audio : R.drawable.video_ctrl_close_audio);
                        // Mode 0 is labelled smooth, matching the labels changeVideoStream sets.
                        m_btnVideoStream.setText(m_arrayVideoView[m_s32ChSelect].getVideoStreamMode() == 0
                                ? R.string.video_smooth : R.string.video_standard);
                        m_btnVideoPtz.setVisibility(m_bIsMultiMode ? View.GONE : View.VISIBLE);
                        m_btnVideoZoom.setVisibility(m_bIsMultiMode ? View.GONE : View.VISIBLE);
                        setHiddenTime(5 * 1000);
                    }
                    break;
                case VIDEO_PTZ_START:
                    // The handler is where the PTZ and zoom flags are set, alongside their icons.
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
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * ReceiveBroadCast.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the screen on and off actions and the video views' play-state action
            // registered in registerReceiver.
            String strAction = intent.getAction();
            // Streams are torn down when the screen goes off and rebuilt when it comes on, while
            // started. The m_bIsCreateVideo check stops a double create or destroy alongside
            // onStart and onStop.
            if (Intent.ACTION_SCREEN_ON.equals(strAction)) {
                if (!m_bIsCreateVideo && !m_videoActivity.isDevPrivacy() && m_bIsStarted) {
                    createVideoAndTalk();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(strAction)) {
                if (m_bIsCreateVideo && !m_videoActivity.isDevPrivacy()) {
                    destroyVideoAndTalk();
                }
            } else if (VideoBaseView.BROADCAST_FLAG.equals(strAction)) {
                // A missing extra counts as stopped. The channel is not checked, so any view's
                // broadcast sets the stop button icon.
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
