/*
 * Plays one live video channel and adds audio, talkback, cover, stream-quality, screenshot and
 * full-screen controls around it. onCreate resolves the channel info, either from a list position
 * or, when the position extra is -1, from a device HashMap that is turned into a one-entry
 * ShotScreenManage list. onResume creates a fresh RealView, timers and a TalkBack or Speaker, and
 * onStop destroys them again. The m_bIsIpc flag decides which audio component and which cover
 * command are used. Network replies come back through m_handler, which is registered with
 * NetManage. Accelerometer readings release the orientation lock that the full-screen button sets.
 */
package com.activity.gaosi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaSettingIpcWifiNetActivity;
import com.activity.defense.SettingDeviceWifiActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructCmsUserInfo;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.FileUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.PermissionUtil;
import com.util.SharedPreferencesUtil;
import com.view.RealView;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SensorEventListener so accelerometer readings can drive the orientation lock.
 * Implements PermissionInterface so PermissionHelper can ask it for the request code and
 * permission list and report the result.
 */
public class GsVideoActivity extends MaBaseActivity implements SensorEventListener, PermissionInterface {

    // 控件
    private TextView m_tvCover;
    private Button m_btnSharpness;
    private ImageView m_ivCover;
    private ImageView m_ivAudio;
    private ImageView m_ivFullScreen;
    private ImageView m_ivSpeaker;
    private LinearLayout m_layoutBottom;
    private LinearLayout m_titleBar;
    private RelativeLayout m_layoutVideoCtrl;
    /**
     * Shown only while the speaker icon is held down, and dismissed on release.
     */
    private TalkBackDialog m_dialogTalkback;

    // 视频界面
    private RealView m_realView;

    // 对讲
    private TalkBack m_talkBack;

    // 监听
    private Speaker m_speaker;
    /**
     * Container that gets a new RealView in each createVideoView and is emptied in
     * destroyVideoView.
     */
    private LinearLayout m_llVideoFrame;
    // 屏幕常亮锁
    private PowerManager.WakeLock m_wakeLock;

    // 变量
    private boolean m_bIsOpenAudio = true;
    /**
     * True means the next sharpness press switches to startRealPlayMain. The flag flips after
     * every press, so starting from true, the first press plays main and leaves false, and the
     * second press plays startRealPlay and leaves true.
     */
    private boolean m_bIsStandard = true;
    /**
     * True while the layout is landscape. It is written by changeOrientation and
     * onConfigurationChanged, and read by the full-screen button and setSensorOrientation.
     */
    private boolean m_bIsEnterAndExit;
    /**
     * Cover state last chosen by the user. It starts false and is re-sent whenever a new RealView
     * is created.
     */
    private boolean m_bIsShelter;
    /**
     * Set only on the HashMap entry path. It selects TalkBack over Speaker and the PTZ cover
     * command over the XML one.
     */
    private boolean m_bIsIpc;
    /**
     * Assigned only on the HashMap path, so it stays null when the activity is opened from a list
     * position.
     */
    private String m_strDevId;
    private long m_s64DevType;
    /**
     * Index into ShotScreenManage. The intent default of -1 marks entry from a device rather than
     * from the list.
     */
    private int m_s32Position;

    /**
     * Source of the net info for RealView, Speaker and the XML cover command, and of the title.
     */
    private StructChInfo m_stChInfo;

    private PermissionHelper mPermissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // 设置不休眠
        m_wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                        getClass().getSimpleName());
        setContentView(R.layout.activity_gs_video);
        setBackButton();

        // Lets replies such as SetChCover reach m_handler. onResume registers the handler again on
        // every return to the foreground.
        NetManage.getSingleton().registerHandler(m_handler);

        // 接收参数
        Intent intent = getIntent();
        // 点击列表传递过来的位置
        m_s32Position = intent.getIntExtra("IT_DATA_KEY", -1);

        // A device entry has no list behind it, so one is built here with a single unit.
        // m_s32Position is then set to 0 for the shared lookup below.
        if (-1 == m_s32Position) {
            // 清空数据
            ShotScreenManage.getSingleton().clear();
            // 通道点击进入的
            // noinspection unchecked
            HashMap<String, Object> hmData = (HashMap<String, Object>) intent
                    .getSerializableExtra("IT_HMDATA");
            // 获取设备ID
            m_strDevId = (String) hmData.get("DevId");
            // 通过字符串获取转换成相应的设备类型
            m_s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
            // 构建播放单元
            SingleShotScreen singleShotScreen = new SingleShotScreen();
            // Channel 0 of the device, addressed through the stored registration server and the
            // logged-in account.
            StructNetInfo stNetInfo = new StructNetInfo();
            stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
            stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
            stNetInfo.setName(MaApplication.getAccount());
            stNetInfo.setId(m_strDevId);
            stNetInfo.setCh(0);

            StructChInfo stChInfo = new StructChInfo();
            stChInfo.setNetInfo(stNetInfo);
            stChInfo.setStatus("1");
            stChInfo.setName((String) hmData.get("DevAlias"));

            singleShotScreen.setChInfo(stChInfo);
            singleShotScreen.setHandler(new Handler());
            singleShotScreen.setStatus("1");
            // The list was cleared above, so this "CH1" unit is the only one added on this path.
            ShotScreenManage.getSingleton().add("CH1", singleShotScreen);

            // The Wi-Fi button is made visible only for device entries.
            ButtonUtil.setButtonListener(this, R.id.btn_wifi, m_onClickListener).setVisibility(View.VISIBLE);
            m_s32Position = 0;

            NetManage.getSingleton().setDeviceId(m_strDevId);
            // Sends the same PTZ value that setChIpcCover(false) sends, so the cover starts out
            // removed when the activity opens.
            NetManage.getSingleton().setPtz(0, 1);
            m_bIsIpc = true;
        }

        // 得到实时监视界面的通道信息
        m_stChInfo = ShotScreenManage.getSingleton().get(m_s32Position).getChInfo();

        // On the HashMap path, this name comes from the DevAlias entry.
        setTitle(m_stChInfo.getName());

        // 初始化界面
        initViews();

        // 方向
        m_sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        assert m_sensorManager != null;
        // Only looked up here. The listener is registered in onResume.
        m_accelerometer = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        mPermissionHelper = new PermissionHelper(this, this);
        // Asks at startup for the storage and audio permissions returned by getPermissions.
        // Results return through onRequestPermissionsResult.
        mPermissionHelper.requestPermissions();
    }

    /**
     * 获取控件
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // 音频开关
        m_ivAudio = (ImageView) findViewById(R.id.iv_audio);
        m_ivAudio.setOnClickListener(m_onClickListener);
        // 全屏
        m_ivFullScreen = (ImageView) findViewById(R.id.iv_fullScreen);
        m_ivFullScreen.setOnClickListener(m_onClickListener);
        // 截图
        ViewUtil.setViewListener(this, R.id.iv_shotScreen, m_onClickListener);
        // 遮蔽
        m_ivCover = (ImageView) findViewById(R.id.iv_cover);
        m_ivCover.setOnClickListener(m_onClickListener);
        // 遮蔽文字
        m_tvCover = (TextView) findViewById(R.id.tv_cover);
        // 流畅与清晰
        m_btnSharpness = (Button) findViewById(R.id.btn_sharpness);
        m_btnSharpness.setOnClickListener(m_onClickListener);
        // 喇叭
        m_ivSpeaker = (ImageView) findViewById(R.id.iv_speaker);
        // 底部的布局
        m_layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
        // 获取标题布局
        m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
        // 获取Frame布局
        m_llVideoFrame = (LinearLayout) findViewById(R.id.layout_video);
        // 对讲框
        m_dialogTalkback = new TalkBackDialog(this);
        // 播放框上面的布局
        m_layoutVideoCtrl = (RelativeLayout) findViewById(R.id.layout_video_ctrl);
        // Opens the playback screen for the same channel position.
        ButtonUtil.setButtonListener(this, R.id.btn_record, m_onClickListener);
        // 喇叭监听
        m_ivSpeaker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Push-to-talk. The listener returns true so that ACTION_UP is still delivered
                // after ACTION_DOWN.
                if (m_bIsIpc) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            m_talkBack.setSilent(true);
                            m_dialogTalkback.show();
                            // Trace: if audio is open on press, videoCtrlAudio(true) closes it and
                            // clears the flag. The release check then sees false and reopens it.
                            // If audio was already off on press, nothing happens here, but release
                            // still opens it and sets the flag to true.
                            if (m_bIsOpenAudio) {
                                videoCtrlAudio(m_bIsOpenAudio);
                            }
                            m_talkBack.play();
                            break;
                        case MotionEvent.ACTION_UP:
                            m_talkBack.setSilent(false);
                            m_dialogTalkback.dismiss();
                            if (!m_bIsOpenAudio) {
                                videoCtrlAudio(m_bIsOpenAudio);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // Non-IPC path: live video is silenced while Speaker plays, and both are
                    // restored on release.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            m_realView.setSilent(true);
                            m_speaker.play();
                            // 对话框显示
                            m_dialogTalkback.show();
                            break;
                        case MotionEvent.ACTION_UP:
                            m_speaker.stop();
                            m_dialogTalkback.dismiss();
                            m_realView.setSilent(false);
                            break;
                        default:
                            break;
                    }
                }
                // 接收下面的事件
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again because the activity may return here after onStop without going through
        // onCreate.
        NetManage.getSingleton().registerHandler(m_handler);

        // 设备不休眠
        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }

        // 计时器，设置播放框的边框
        m_taskStop = new TaskStop();
        // A cancelled TimerTask cannot be scheduled again, so each resume makes a new one. This
        // must happen before createVideoView, which schedules m_taskStop on m_taskTimer.
        m_taskTimer = new Timer(true);

        // 创建播放框
        createVideoView();

        // Picks the audio component that matches the entry path. onStop destroys the same one.
        if (m_bIsIpc) {
            // 创建对讲
            createTalkBack();
        } else {
            // 创建监听
            createSpeaker();
        }
        // onConfigurationChanged only runs on a change, so the UI is synced here to whatever
        // orientation is current.
        changeOrientation();
        // 注册方向
        m_sensorManager.registerListener(this, m_accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * A true argument closes audio and stores false. A false argument opens audio and stores true.
     * Only the push-to-talk listener calls it.
     */
    private void videoCtrlAudio(boolean bIsOpenAudio) {
        if (bIsOpenAudio) {
            m_realView.closeAudio();
            m_bIsOpenAudio = false;
        } else {
            m_realView.openAudio();
            m_bIsOpenAudio = true;
        }
    }

    /**
     * 创建对讲
     */
    private void createTalkBack() {
        // TalkBack starts with the flag false, which shapes the first push-to-talk trace above.
        m_bIsOpenAudio = false;
        m_talkBack = new TalkBack(this);
        // Same server, account and device as the onCreate net info, but no channel is set here.
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        stNetInfo.setName(MaApplication.getAccount());
        stNetInfo.setId(m_strDevId);
        m_talkBack.setNetInfo(stNetInfo);
    }

    /**
     * 销毁对讲
     */
    private void destroyTalkBack() {
        // The null check lets onStop call this when nothing was created. Nulling the field means
        // the next onResume builds a new one.
        if (null != m_talkBack) {
            m_talkBack.stop();
            m_talkBack.destroy();
            m_talkBack = null;
        }
    }

    /**
     * 方向改变
     */
    private void changeOrientation() {
        // Reads the current configuration rather than an event, so it can run from onResume.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_titleBar.setVisibility(View.GONE);
            m_layoutBottom.setVisibility(View.GONE);
            m_ivFullScreen.setBackground(getResources().getDrawable(R.drawable.video_lessen));
            m_bIsEnterAndExit = true;
        } else {
            m_titleBar.setVisibility(View.VISIBLE);
            m_layoutBottom.setVisibility(View.VISIBLE);
            m_ivFullScreen.setBackground(getResources().getDrawable(R.drawable.video_full_screen));
            m_bIsEnterAndExit = false;
        }
    }

    @Override
    protected void onStop() {
        // Releases the audio component first, then the video view and the border timer task, then
        // the wake lock.
        super.onStop();
        // 释放对讲
        if (m_bIsIpc) {
            destroyTalkBack();
        } else {
            destroySpeaker();
        }
        // 释放播放框
        destroyVideoView();
        // 将计时器停止
        if (null != m_taskStop) {
            m_taskStop.cancel();
        }
        // 取消锁定设备的休眠
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
    }

    @Override
    public void onDestroy() {
        // 注销方向
        m_sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    /**
     * 设置视频状态
     */
    private void setVideoStatus() {
        // Both branches restart the stream on the other source and reset the sound icon and flag
        // through setSoundOn. They then relabel the button and show a toast.
        if (m_bIsStandard) {
            setSoundOn();
            m_realView.stopPlayReal();
            m_realView.startRealPlayMain();
            m_btnSharpness.setText(R.string.video_standard);
            Toast.makeText(GsVideoActivity.this, "已切换至标准播放", Toast.LENGTH_SHORT).show();
        } else {
            setSoundOn();
            m_realView.stopPlayReal();
            m_realView.startRealPlay();
            m_btnSharpness.setText(R.string.video_smooth);
            Toast.makeText(GsVideoActivity.this, "已切换至流畅播放", Toast.LENGTH_SHORT).show();
        }
        m_bIsStandard = !m_bIsStandard;
    }

    private void setAudio() {
        // Does nothing unless the stream is playing.
        if (m_realView.isPlay()) {
            if (m_bIsOpenAudio) {
                m_realView.openAudio();
                m_ivAudio.setBackground(getResources().getDrawable(R.drawable.video_sound_off));
                m_bIsOpenAudio = false;
            } else {
                setSoundOn();
            }
        }
    }

    /**
     * Sets the sound-on icon and leaves m_bIsOpenAudio true. It is used by setAudio and before
     * each stream switch in setVideoStatus.
     */
    private void setSoundOn() {
        m_realView.closeAudio();
		/* 打开声音 */
        m_ivAudio.setBackground(getResources().getDrawable(R.drawable.video_sound_on));
        m_bIsOpenAudio = true;
    }

    /**
     * 添加播放单元截图
     */
    private void setShotScreen() {
        // No-op while the stream is not playing. Without storage permission, it asks for
        // permission again instead of capturing.
        if (m_realView.isPlay()) {
            if (PermissionUtil.isHasStoragePermission(this)) {
                // 截取当前图像
                m_realView.shotScreen();
                // 插入媒体库
                FileUtil.getImage();
            } else {
                mPermissionHelper.requestPermissions();
            }
        }
    }

    /**
     * 设置IPC的遮蔽
     *
     * @param bIsEnable false表示解除遮蔽，true表示遮蔽
     */
    private void setChIpcCover(boolean bIsEnable) {
        // IPC devices get a PTZ command: 2 covers and 1 uncovers. Other channels get a SetChCover
        // XML request carrying the channel number and the enable flag.
        if (m_bIsIpc) {
            NetManage.getSingleton().setDeviceId(m_strDevId);
            NetManage.getSingleton().setPtz(0, bIsEnable ? 2 : 1);
        } else {
            // 通道XML
            HashMap<String, String> labelMap = new HashMap<>();
            // The channel number comes from the channel's own net info, not from the
            // ShotScreenManage position.
            labelMap.put("Ch", XmlDevice.setS32Value(m_stChInfo.getNetInfo().getCh()));
            labelMap.put("En", XmlDevice.setBolValue(bIsEnable));
            byte[] bytesXml = XmlDevice.setSimplePara(m_stChInfo.getNetInfo().getId(), "Nvr", "SetChCover", labelMap);
            // 发送遮蔽命令
            NetManage.getSingleton().reqTap(bytesXml, 41222);
        }
    }

    /**
     * 点击事件
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int s32Id = view.getId();
            switch (s32Id) {
                // Passes the list position so the replay screen can find the same channel.
                case R.id.btn_record:
                    Intent intent = new Intent(GsVideoActivity.this, MaReplayTimeSeekActivity.class);
                    intent.putExtra("Position", m_s32Position);
                    startActivity(intent);
                    break;
                case R.id.iv_audio: // 声音设置
                    setAudio();
                    break;
                case R.id.iv_shotScreen: // 截取当前视频图像
                    setShotScreen();
                    break;
                case R.id.iv_cover:
                    // The flag, icon and text switch before the command is sent. The reply is only
                    // checked in m_handler, which toasts on a successful cover.
                    if (m_bIsShelter) {
                        m_bIsShelter = false;
                        m_ivCover.setBackground(getResources().getDrawable(R.drawable.video_no_screen));
                        m_tvCover.setText(getResources().getString(R.string.camera_show));
                    } else {
                        m_bIsShelter = true;
                        m_ivCover.setBackground(getResources().getDrawable(R.drawable.video_lock_screen));
                        m_tvCover.setText(getResources().getString(R.string.camera_show_no));
                    }
                    setChIpcCover(m_bIsShelter);
                    break;
                case R.id.btn_sharpness: // 清晰
                    setVideoStatus();
                    break;
                case R.id.iv_fullScreen: // 全屏
                    // Locks to the orientation opposite the current layout. setSensorOrientation
                    // unlocks it once the device is physically turned to match.
                    if (m_bIsEnterAndExit) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                    break;
                case R.id.btn_wifi:
                    Intent wifiIntent;
                    // The device type decides which Wi-Fi setup screen opens.
                    if (DeviceUtil.checkIsA106(m_s64DevType)) {
                        // 摄像头wifi配置
                        wifiIntent = new Intent(GsVideoActivity.this, SettingDeviceWifiActivity.class);
                        wifiIntent.putExtra("IT_DEV_ID", m_strDevId);
                        wifiIntent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    } else {
                        // 老款的ipc配置
                        StructCmsUserInfo stCmsUserInfo = new StructCmsUserInfo();
                        stCmsUserInfo.setUserId(MaApplication.getAccount());
                        NetManage.getSingleton().setCmsUserInfo(stCmsUserInfo);
                        NetManage.getSingleton().setDeviceId(m_strDevId);

                        wifiIntent = new Intent(GsVideoActivity.this, MaSettingIpcWifiNetActivity.class);

                    }
                    startActivity(wifiIntent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created on the main thread, so HiddenTask, which runs on a Timer thread, can hide the
     * control bar by posting here.
     */
    private Handler m_handlerHidden = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            m_layoutVideoCtrl.setVisibility(View.GONE);
            return false;
        }
    });

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Applies the same layout changes as changeOrientation and also toggles the status bar.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横向
            m_titleBar.setVisibility(View.GONE);
            m_layoutBottom.setVisibility(View.GONE);
            m_ivFullScreen.setBackground(getResources().getDrawable(R.drawable.video_lessen));
            m_bIsEnterAndExit = true;
            // 隐藏状态栏
            hideBar();
        } else {
            // 竖向
            m_titleBar.setVisibility(View.VISIBLE);
            m_layoutBottom.setVisibility(View.VISIBLE);
            m_ivFullScreen.setBackground(getResources().getDrawable(R.drawable.video_full_screen));
            m_bIsEnterAndExit = false;
            // 显示状态栏
            showBar();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Reasserts the keep-screen-on flag that was set in onCreate.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 显示状态栏
     */
    private void showBar() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Clears only the FLAG_FULLSCREEN bit and keeps the other window flags.
        lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(lp);
    }

    /**
     * 隐藏状态栏
     */
    private void hideBar() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets only the FLAG_FULLSCREEN bit.
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
    }

    /**
     * 创建播放窗体
     */
    private void createVideoView() {
        // Matches the startRealPlay call below.
        m_btnSharpness.setText(R.string.video_smooth);
        // 获取播放视频框
        m_realView = new RealView(GsVideoActivity.this);
        m_realView.setShowBorder(false);
        m_realView.setNetInfo(m_stChInfo.getNetInfo());
        // TaskStop hides the border 2000 ms after the view is created.
        m_taskTimer.schedule(m_taskStop, 2000);
        m_realView.setPtzCtrl(true);
        // Shows the control bar and starts its 5-second hide countdown.
        showVideoCtrlBar();
        // A fresh view is not yet playing, so the cover is set as the user left it before play starts.
        if (!m_realView.isPlay()) {
            setChIpcCover(m_bIsShelter);
            m_realView.startRealPlay();
        }
        // Each tap on the video shows the bar again and restarts the countdown.
        m_realView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {

            @Override
            public void setOnClick(int s32Cmd, int s32Index) {
                showVideoCtrlBar();
            }
        }, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Fills the video frame container in both directions.
        m_realView.setLayoutParams(params);
        m_llVideoFrame.addView(m_realView, params);
    }

    /**
     * 销毁窗体
     */
    private void destroyVideoView() {
        // 摧毁播放框
        if (null != m_realView) {
            // Stops the stream only if it is playing, then destroys the view.
            if (m_realView.isPlay()) {
                m_realView.stopPlayReal();
            }
            m_realView.destroy();
            m_realView = null;
            // Empties the frame so the next createVideoView adds into an empty container.
            m_llVideoFrame.removeAllViews();
        }
    }

    /**
     * 创建监听
     */
    private void createSpeaker() {
        // Listens on the same channel net info as the video view.
        m_speaker = new Speaker(this);
        m_speaker.setNetInfo(m_stChInfo.getNetInfo());
    }

    /**
     * 销毁监听
     */
    private void destroySpeaker() {
        // 摧毁监听
        if (null != m_speaker) {
            m_speaker.stop();
            m_speaker.destroy();
        }
        // Resets the sound icon even when no Speaker was created.
        m_ivAudio.setBackground(getResources().getDrawable(R.drawable.video_sound_on));
    }

    /**
     * 显示播放框上方的布局
     */
    void showVideoCtrlBar() {
        // 点击全屏界面的时候
        m_layoutVideoCtrl.setVisibility(View.VISIBLE);
        // Tapping repeatedly keeps the bar visible, because each call pushes the hide time
        // forward.
        setHiddenTime();
    }

    /**
     * 设置5秒计时
     */
    private void setHiddenTime() {
        // Cancels any pending hide, so only one countdown is live. For example, a tap 3 s after
        // showing moves the hide from 5 s to 8 s.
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
        // Daemon timer that fires HiddenTask once after 5000 ms.
        m_timer.schedule(m_task, 5000);
    }

    // 计时器
    private Timer m_timer;
    /**
     * Holds TaskStop. It is separate from m_timer, which only serves the control-bar hide.
     */
    private Timer m_taskTimer;
    private HiddenTask m_task;
    private TaskStop m_taskStop;

    /**
     * 播放框上方的布局的隐藏线程类
     *
     * @ClassName: HiddenTask
     */
    private class HiddenTask extends TimerTask {
        @Override
        public void run() {
            // The message content is ignored, because the callback always hides the bar.
            m_handlerHidden.sendMessage(new Message());
            // 停止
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
     * One-shot task scheduled by createVideoView that turns off the video border.
     */
    private class TaskStop extends TimerTask {

        @Override
        public void run() {
            m_realView.setShowBorder(false);
            if (m_taskStop != null) {
                m_taskStop.cancel();
            }
        }

    }

    /**
     * Each message carries a StructDocument whose last label names the command that was answered.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            StructDocument stDocument = (StructDocument) msg.obj;
            String[] labels = stDocument.getArrayLabels();
            // 获取最后一个labels
            String ms9LastLabel = labels[labels.length - 1];
            if ("SetChCover".equals(ms9LastLabel)) {
                // 遮蔽，取En的值
                boolean m_bEn = XmlDevice.getBolValue(
                        (String) XmlDevice.parseThird(stDocument.getDocument()).get("En"));
                if (m_bEn) {
                    ToastUtil.showTips("遮蔽成功");
                }
            }
            return false;
        }
    });

    private SensorManager m_sensorManager;
    // 加速度传感器
    private Sensor m_accelerometer;

    /**
     * Readings are in m/s². If |x| is 7 or more, the device counts as sideways (1). Otherwise, if
     * y is 8 or more, it counts as upright (0). For example, x=9.5 gives 1, x=2 with y=9.6 gives
     * 0, and x=5 with y=6 changes nothing.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // 得到x轴的加速度
        float x = event.values[0];
        // 得到y轴的加速度
        float y = event.values[1];
        // 实现x轴的加速度横竖屏切换
        int orientation_x = 7;
        if (Math.abs(x) >= orientation_x) {
            setSensorOrientation(1);
        } else if (y >= 8) { // 实现y轴的加速度横竖屏切换
            setSensorOrientation(0);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * 设置方向
     */
    public void setSensorOrientation(int index) {
        // Index 1 means the device is held sideways, 0 upright. Free sensor rotation is restored
        // only when that pose matches the current layout, which undoes a lock set by the
        // full-screen button once the device is physically turned.
        if (index == 1 && m_bIsEnterAndExit) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (index == 0 && !m_bIsEnterAndExit) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The helper handles its own request code. Only results it declines are passed to the
        // superclass.
        if (!mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getPermissionsRequestCode() {
        // Request code PermissionHelper uses for the request and for matching its result.
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        // Storage is needed for screenshots and audio recording for talkback.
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
}
