/*
 * Shows the details of one alarm from a HashMap passed in the intent and, when the map marks it as
 * an alarm video, plays that alarm's recording in a RealView added to the video layout. onCreate
 * fills the detail fields and, for alarm videos only, sets keep-screen-on, a wake lock and sensor
 * rotation. onResume creates the player and takes the wake lock, and onStop tears the player down
 * and releases the lock. A screen on/off receiver repeats the create and destroy steps while the
 * activity stays resumed, and m_bIsCreateVideo stops a second player from being made. Rotation
 * toggles between a full-screen landscape video and the portrait detail view.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrino.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;
import com.util.DateUtil;
import com.util.OrientationUnlockListener;
import com.util.SharedPreferencesUtil;
import com.view.RealView;
import com.view.VideoBaseView;

import java.util.HashMap;

/**
 * 【单条报警视频界面】Activity
 */
public class MaSingleAlarmInfoActivity extends MaBaseFragmentActivity {
    /**
     * m_layoutAlarmInfos and m_titleBar are hidden in landscape and shown again in portrait by
     * onConfigurationChanged; m_layoutVideo receives the RealView built in createVideoView.
     */
    private LinearLayout m_layoutVideo,m_layoutAlarmInfos,m_titleBar;
    /*视频控件,播放控件ImageView*/
    private ImageView m_ivVideo, m_ivAudio;
    /*监控RealView*/
    private RealView m_realView;
    /*唤醒锁*/
    private PowerManager.WakeLock m_wakeLock;
    /*创建视频View标识,是否是报警，报警抓怕下载后才需要播放视频*/
    private boolean m_bIsCreateVideo, m_bIsAlarmVideo, m_bIsLandScape, m_bIsResumed;
    /*报警Id*/
    private String m_strAlarmId;
    /*广播接收者*/
    private ReceiveBroadCast m_receiveBroadCast;
    /**
     * Created and enabled only for alarm videos, so it stays null otherwise; onDestroy null-checks
     * it before disabling.
     */
    private OrientationUnlockListener m_orientationListener;
    /*监听接口*/
    public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_audio:/*音频开关*/
                    if (m_realView != null) {
                        // The audio icon changes only when openAudio or closeAudio returns true,
                        // so a failed toggle leaves the icon showing the previous state.
                        if (!m_realView.isAudio()) {
                            if (m_realView.openAudio()) {/*打开音频*/
                                m_ivAudio.setImageResource(R.drawable.replay_open_audio);
                            }
                        } else {
                            if (m_realView.closeAudio()) {/*关闭音频*/
                                m_ivAudio.setImageResource(R.drawable.replay_close_audio);
                            }
                        }
                    }
                    break;
                case R.id.iv_video:/*播放、停止操作*/
                    ctrlReplay();/*播放/停止*/
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       /*获取intent数据*/
        @SuppressWarnings("unchecked")
        HashMap<String, Object> hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        // With no map there is nothing to show, and finish ends the activity before any view,
        // receiver, wake lock or listener is set up.
        if (hmData == null) {/*为空,无数据传进来,直接退出操作*/
            finish();
            return;
        }

        /*获取是否是报警视频*/
        m_bIsAlarmVideo = XmlDevice.getBolValue((String) hmData.get("IsAlarmVideo"));
        /*如果是报警视频进行初始化控制变量*/
        if (m_bIsAlarmVideo) {
            /*设置屏幕一直处于唤醒状态*/
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            /*请求PowseManager*/
            m_wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock((PowerManager.ON_AFTER_RELEASE |
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK), getClass().getSimpleName());
            /*设置设备是传感器自动改变 横竖屏*/
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // Enabled here and disabled only in onDestroy, so it stays active for the whole life
            // of the activity, including while stopped.
            m_orientationListener = new OrientationUnlockListener(this);
            m_orientationListener.enable();
        }

        /*设置ContentView*/
        setContentView(R.layout.activity_single_alarm_info);
        /*设置返回按钮事件*/
        setBackButton();
        /*设置标题栏内容*/
        setTitle(R.string.video_alarm_video_replay);

        // Looked up so it can be hidden together with the detail block when the device is turned
        // to landscape.
        m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
        /*获取视频播放布局*/
        m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
        /*报警详情*/
        m_layoutAlarmInfos = (LinearLayout) findViewById(R.id.layout_alarm_infos);
        /*设备识别码*/
        TextView tvDevId = (TextView) findViewById(R.id.tv_dev_id);
        /*设备别名*/
        TextView tvDevName = (TextView) findViewById(R.id.tv_dev_name);
        /*防区显示布局*/
        LinearLayout llSubDevName = (LinearLayout) findViewById(R.id.ll_sub_dev_name);
        /*防区名称*/
        TextView tvSubDevName = (TextView) findViewById(R.id.tv_sub_dev_name);
        /*防区编号*/
        TextView tvZoneNum = (TextView) findViewById(R.id.tv_zone_num);
        /*报警设备别名*/
        TextView tvAlarmCodeName = (TextView) findViewById(R.id.tv_alarm_dev_alias);
        /*报警时间*/
        TextView tvAlarmTime = (TextView) findViewById(R.id.tv_alarm_time);

        /*显示报警视频时间：是否本地化，服务器版本号在1002之后支持UTC时间*/
        boolean bIsUtcDate = SharedPreferencesUtil.getServerVersion() > 1002;

        // Every detail is read through XmlDevice.getStrValue on a value cast to String, so the map
        // must hold Strings under these keys.
        String strAlarmType = XmlDevice.getStrValue((String) hmData.get("AlarmCodeId"));

        tvDevId.setText(XmlDevice.getStrValue((String) hmData.get("DevId")));
        tvDevName.setText(XmlDevice.getStrValue((String) hmData.get("DevAlias")));

        String strZoneName = XmlDevice.getStrValue((String) hmData.get("ZoneName"));
        /*如果防区名称为空,隐藏防区名称*/
        if (TextUtils.isEmpty(strZoneName)) {
            llSubDevName.setVisibility(View.GONE);
        } else {
            llSubDevName.setVisibility(View.VISIBLE);
            tvSubDevName.setText(strZoneName);
        }
        tvZoneNum.setText(XmlDevice.getStrValue((String) hmData.get("Zone")));
        tvAlarmCodeName.setText(AlarmUtil.getAlarmString(strAlarmType));
        String strAlarmTime = XmlDevice.getStrValue((String) hmData.get("AlarmTime"));
        // The version decides the format: a stored server version of 1003 or higher means
        // AlarmTime is UTC and is converted by DateUtil.utc2Local, while 1002 or lower shows the
        // string as received.
        if (bIsUtcDate) {/*转化为本地时间*/
            strAlarmTime = DateUtil.utc2Local(strAlarmTime);
        }
        tvAlarmTime.setText(strAlarmTime);

        // Kept for playback: createVideoView puts it in the StructNetInfo, and ctrlReplay restarts
        // the same alarm video with it.
        m_strAlarmId = XmlDevice.getStrValue((String) hmData.get("AlarmId"));

        /*如果是报警情况,显示视频布局*/
        if (m_bIsAlarmVideo){
            // The video container is shown and R.id.view hidden only for alarm videos; for other
            // alarms the layout keeps its defaults and no player is ever created.
            findViewById(R.id.rl_video).setVisibility(View.VISIBLE);
            findViewById(R.id.view).setVisibility(View.GONE);
        }

        /*获取视频播放控件并设置监听*/
        m_ivVideo = (ImageView) ViewUtil.setViewListener(this, R.id.iv_video, m_onClickListener);
        /*获取音频播放控件并设置监听*/
        m_ivAudio = (ImageView) ViewUtil.setViewListener(this, R.id.iv_audio, m_onClickListener);

        /*注册广播*/
        registerReceiver();
    }

    /**
     * 注册广播接收屏幕解锁,锁屏事件
     */
    private void registerReceiver() {
        // Registered for every alarm, not only alarm videos; onReceive checks m_bIsAlarmVideo
        // itself, and onDestroy unregisters it.
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        /*注册广播接收者*/
        registerReceiver(m_receiveBroadCast, filter);
    }

    /**
     * 广播接收者
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            /*获取广播action*/
            String strAction = intent.getAction();

            // Screen on recreates the player only when m_bIsResumed is true, so a screen turned on
            // while the activity is stopped waits for onResume instead; screen off releases an
            // existing player even while resumed.
            if (Intent.ACTION_SCREEN_ON.equals(strAction)) {/*屏幕解锁*/
                /*如果视频没有创建,且为报警视频,创建监控视频*/
                if (!m_bIsCreateVideo && m_bIsAlarmVideo && m_bIsResumed) {
                    createVideoView();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(strAction)) {/*屏幕锁屏*/
                /*如果视频已经创建,且为报警视频,释放监控视频*/
                if (m_bIsCreateVideo && m_bIsAlarmVideo) {
                    destroyVideoView();
                }
            }
        }
    }

    /**
     * Both fields are null when onCreate returned early without data, so each cleanup is
     * null-checked before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (null != m_receiveBroadCast) {
            /*析构广播接收者*/
            unregisterReceiver(m_receiveBroadCast);
        }
        if (null != m_orientationListener) {
            m_orientationListener.disable();
        }
        super.onDestroy();
    }

    /**
     * 控制回放
     */
    private void ctrlReplay() {
        // Toggles on the player's own isPlay state rather than a local flag. Stopping also shows
        // the closed-audio icon, and starting reuses m_strAlarmId and leaves the audio icon as it
        // was. It needs m_realView to exist, which holds between createVideoView and
        // destroyVideoView.
        if (m_realView.isPlay()) {/*暂停播放，显示播放按钮，关闭音频按钮*/
            m_realView.stopPlayReal();
            m_ivVideo.setImageResource(R.drawable.replay_play);
            m_ivAudio.setImageResource(R.drawable.replay_close_audio);
        } else {/*开始播放,开启播放控件*/
            m_realView.startAlarmVideo(m_strAlarmId);
            m_ivVideo.setImageResource(R.drawable.replay_stop);
        }
    }

    @Override
    public boolean onKeyDown(int iKeyCode, android.view.KeyEvent keyEvent) {
        // Only the first KEYCODE_BACK press acts and held-key repeats are ignored: in landscape it
        // requests sensor portrait instead of leaving, in portrait it finishes. The method returns
        // false for every key and never calls super.onKeyDown.
        if (iKeyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            /*如果是横屏则先转为竖屏，否则退出当前界面*/
            if (m_bIsLandScape) {
                exitFullScreen();
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the player is created so the screen-on receiver knows the activity is in the
        // foreground; onStop clears it.
        m_bIsResumed = true;
        /*初始化视频地址(主要是为了其他页面跳过来是视频被销毁，播放控件为null情况)，如果是报警视频则创建*/
        if (!m_bIsCreateVideo && m_bIsAlarmVideo) {
            // The flag check keeps a resume after onPause without onStop from adding a second
            // RealView to the layout.
            createVideoView();
        }
        /*唤醒锁非null且未被持有,申请持有该唤醒锁*/
        if (null != m_wakeLock && !m_wakeLock.isHeld()) {
            // isHeld limits each resume to a single acquire, matching the single release in
            // onStop; m_wakeLock exists only for alarm videos.
            m_wakeLock.acquire();
        }
    }

    /**
     * 初始化视频地址,主要是创建播放器，设置播放参数并开始播放
     */
    private void createVideoView() {
        /*创建播放视频View*/
        m_realView = new RealView(this);
        /*不显示缓壮进度*/
        m_realView.setShowProgressBar(false);
        /*显示播放栏*/
        m_realView.setShowPlaySeekBar();
        /*不显示边框*/
        m_realView.setShowBorder(false);
        /*设置监听控件*/
        m_realView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
            // Click types 1 and 2 from the player both toggle playback through ctrlReplay; any
            // other type is ignored.
            @Override
            public void setOnClick(int type, int iIndex) {
                switch (type) {
                    case 1:
                    case 2:
                        ctrlReplay();/*播放、停止操作*/
                        break;
                }
            }
        }, 0);

        // The player is pointed at the stored registration server address and port, with the alarm
        // id as the item to fetch.
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        stNetInfo.setId(m_strAlarmId);
        /*设置报警视频信息*/
        m_realView.setNetInfo(stNetInfo);

        /*将播放窗口添加进布局*/
        m_layoutVideo.addView(m_realView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        /*开启播放*/
        m_realView.startAlarmVideo(m_strAlarmId);
        /*创建视频标识设置为true*/
        m_bIsCreateVideo = true;
        // onConfigurationChanged reports only later rotations, so the current orientation is read
        // here; a player created while already in landscape makes the back key rotate first.
        m_bIsLandScape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * 停止播放并释放监控视频
     */
    private void destroyVideoView() {
        /*停止播放*/
        if (m_realView != null && m_realView.isPlay()) {
            // Playback is stopped before destroy, and both steps skip a null player, so a second
            // call finds nothing to release.
            m_realView.stopPlayReal();
        }
        /*释放监控窗口*/
        if (null != m_realView) {
            m_realView.destroy();
        }
        // Clearing the reference and the flag lets the next onResume or screen-on broadcast build
        // a fresh RealView.
        m_realView = null;
        m_bIsCreateVideo = false;
    }

    @Override
    protected void onStop() {
        // Cleared first so a screen-on broadcast arriving after this point does not restart the
        // player while the activity is hidden.
        m_bIsResumed = false;
        /*释放监控窗口*/
        if (m_bIsCreateVideo && m_bIsAlarmVideo) {
            destroyVideoView();
        }
        /*唤醒锁非null且已被持有,释放该唤醒锁*/
        if (null != m_wakeLock && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only alarm videos change layout on rotation. Landscape hides the details and title bar
        // and sets FLAG_FULLSCREEN through hideBar, and portrait restores both and clears it.
        // m_bIsLandScape follows, so the back key knows whether to rotate or finish.
        if (m_bIsAlarmVideo) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                m_bIsLandScape = true;
                m_layoutAlarmInfos.setVisibility(View.GONE);
                m_titleBar.setVisibility(View.GONE);
                hideBar();
            } else {
                m_bIsLandScape = false;
                m_layoutAlarmInfos.setVisibility(View.VISIBLE);
                m_titleBar.setVisibility(View.VISIBLE);
                showBar();
            }
            // The sensor portrait that exitFullScreen asked for holds until the device is turned
            // to match; m_orientationListener then resets the request to the sensor, so the
            // device can rotate again.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // Keep-screen-on is applied again after each rotation, for alarm videos only.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 退出全屏
     */
    public void exitFullScreen() {
        /*设置屏幕切换为竖屏*/
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * 进入全屏
     */
    public void enterFullScreen() {
        /*设置屏幕为横屏*/
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * 显示状态栏
     */
    private void showBar() {
        WindowManager.LayoutParams attributesLayoutParams = getWindow().getAttributes();
        // ANDing with the complement clears only the FLAG_FULLSCREEN bit and keeps the other
        // window flags; setAttributes is what makes the window apply the change.
        attributesLayoutParams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attributesLayoutParams);
    }

    /**
     * 隐藏状态栏
     */
    private void hideBar() {
        // Mirror of showBar: ORing sets FLAG_FULLSCREEN without touching the other flags, and
        // setAttributes then applies it.
        WindowManager.LayoutParams attributesLayoutParams = getWindow().getAttributes();
        /*隐藏状态栏*/
        attributesLayoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attributesLayoutParams);
    }
}
