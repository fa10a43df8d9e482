/*
 * Plays one Glnk camera channel on a SurfaceView and drives the surrounding control buttons.
 * initDevice fills the protected device fields, which subclasses may override, and initCtrlView
 * enables buttons from the device type bits. The player is created in onStart and destroyed in
 * onStop. The stop, stream and alarm-switch paths also rebuild it through createPlayer and
 * destroyPlayer. The player's authorization and disconnect reports are posted to m_handlerUI with
 * the player as the message object, so reports from a replaced player are ignored. Landscape mode
 * is full screen, and the talkback button first requests RECORD_AUDIO.
 */
package com.glnk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.activity.defense.MaBaseVideoActivity;
import com.activity.defense.MaReplayActivity;
import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.OrientationUnlockListener;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.PermissionUtil;

import java.util.HashMap;

import glnk.media.GlnkDataSource;
import glnk.media.GlnkPlayer;
import glnk.media.GlnkPlayerListener;

/**
 * 华为(Glnk) IPC 实时视频
 * Live video of a Glnk camera through the Glnk player, logged in as "admin" with the camera's P2P
 * password. PTZ and audio/talkback controls are GlnkPtzFragment and GlnkTalkbackFragment; the
 * history button opens the camera's recordings in MaReplayActivity. The player plays while the
 * screen is started.
 */
public class MaIpcVideoGlnkActivity extends MaBaseVideoActivity implements PermissionInterface {
    /**
     * Fixed login name passed to GlnkDataSource, with the camera's P2P password from initDevice.
     */
    private static final String GLNK_USER = "admin";
    /**
     * Stream index values as passed to GlnkDataSource: 0 for the main stream, 1 for the sub
     * stream.
     */
    private static final int GLNK_STREAM_MAIN = 0;
    private static final int GLNK_STREAM_SUB = 1;

    // m_handlerUI what codes, sent from the player's thread (arg1 = the player's code)
    private static final int GLNK_AUTHORIZED = 1;
    private static final int GLNK_DISCONNECTED = 2;

    /**
     * Device fields set by initDevice or by a subclass, and read by createPlayer, initCtrlView and
     * the getters.
     */
    protected String m_strDevId;
    protected String m_strDevAlias;
    protected String m_strDevPwd;
    protected long m_s64DevType;
    protected int m_s32DevCh;
    protected boolean m_bIsPrivacy;
    protected boolean m_bIsShareDev;

    /**
     * Reset to false by every destroyPlayer, so sound always starts closed on a new player.
     */
    private boolean m_bIsOpenAudio;
    private boolean m_bIsLandScape;
    /**
     * Starts false, so the first player opens the sub stream, which matches the smooth text set in
     * onCreate.
     */
    private boolean m_bIsMainStream;

    private FrameLayout m_flCtrl;
    private FrameLayout m_flTalkback;
    private LinearLayout m_titleBar;
    private ImageButton m_ibtnStop;
    private ImageButton m_ibtnAudio;
    private ImageButton m_ibtnFullScreen;
    private ImageButton m_ibtnPtz;
    private ImageButton m_ibtnSpeak;
    private ImageButton m_ibtnHistory;
    private Button m_btnVideoStream;
    private SurfaceView m_surfaceView;

    private GlnkPlayer m_glnkPlayer;
    private GlnkPtzFragment m_ptzFragment;
    private GlnkTalkbackFragment m_talkbackFragment;
    private PermissionHelper m_permissionHelper;
    private OrientationUnlockListener m_orientationListener;

    /**
     * One listener serves all buttons in the layout, dispatching on view id.
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                //停止 / 播放
                case R.id.ibtn_stop:
                    // Acts as a toggle depending on whether a player exists, not on whether it is
                    // actually playing.
                    if (m_glnkPlayer != null) {
                        destroyPlayer();
                    } else {
                        createPlayer();
                    }
                    break;
                //开启/关闭声音
                case R.id.ibtn_audio:
                    // Passes the current state; ctrlAudio inverts it.
                    ctrlAudio(m_bIsOpenAudio);
                    break;
                //全屏
                case R.id.ibtn_full_screen:
                    if (m_bIsLandScape) {
                        exitFullScreen();
                    } else {
                        enterFullScreen();
                    }
                    break;
                //主/辅码流
                case R.id.btn_video_stream:
                    // The text flips at once, but a stopped screen only picks up the new stream at
                    // its next createPlayer.
                    m_bIsMainStream = !m_bIsMainStream;
                    m_btnVideoStream.setText(m_bIsMainStream ? R.string.video_standard : R.string.video_smooth);
                    if (m_glnkPlayer != null) {
                        destroyPlayer();
                        createPlayer();
                    }
                    break;
                //云台控制
                case R.id.ibtn_ptz:
                    showPtzView();
                    break;
                //对讲
                case R.id.ibtn_speak:
                    // requestPermissionsSuccess does nothing, so after a grant the talkback view
                    // opens on the next tap.
                    if (!PermissionUtil.isHasAudioPermission()) {
                        m_permissionHelper.requestPermissions();
                        return;
                    }
                    showTalkbackView();
                    break;
                //历史记录
                case R.id.ibtn_history:
                    onHistory();
                    break;
                //关闭对讲
                case R.id.iv_close:
                    m_flTalkback.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Player reports, posted from the player's thread with the player as obj. A report of a
     * player already replaced is dropped.
     */
    private Handler m_handlerUI = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // destroyPlayer sets m_glnkPlayer to null, so once a player is stopped or replaced,
            // its late reports fail this check and are dropped.
            if (msg.obj != m_glnkPlayer) {
                return false;
            }
            switch (msg.what) {
                case GLNK_AUTHORIZED:
                    // A failed authorization shows the mapped message and stops the player; a null
                    // message falls back to the generic failure in showError.
                    if (msg.arg1 != ErrorCodeToStr.GLNK_AUTH_SUCC) {
                        showError(ErrorCodeToStr.getAuthErrStrByErrcode(msg.arg1));
                        destroyPlayer();
                    }
                    break;
                case GLNK_DISCONNECTED:
                    showError(ErrorCodeToStr.getConnErrStrByErrcode(msg.arg1));
                    destroyPlayer();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        m_orientationListener = new OrientationUnlockListener(this);
        m_orientationListener.enable();
        setContentView(R.layout.activity_ma_ipc_video_enzhi);
        // Must run before setTitle, because the alias comes from it.
        initDevice(getIntent());
        setTitle(m_strDevAlias);
        setBackButton();

        m_flCtrl = (FrameLayout) findViewById(R.id.fl_ctrl);
        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);
        m_titleBar = (LinearLayout) findViewById(R.id.title_bar);

        m_ibtnStop = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_stop, m_onClickListener);
        m_ibtnAudio = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_audio, m_onClickListener);
        m_ibtnFullScreen = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_full_screen, m_onClickListener);
        m_ibtnPtz = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_ptz, m_onClickListener);
        m_ibtnSpeak = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_speak, m_onClickListener);
        m_ibtnHistory = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_history, m_onClickListener);
        m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.btn_video_stream, m_onClickListener);
        // The initial text matches m_bIsMainStream starting as false.
        m_btnVideoStream.setText(R.string.video_smooth);
        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
        // The Glnk player gives no picture to save and takes no image flip, so the snapshot,
        // record and flip buttons of this layout stay hidden.
        findViewById(R.id.ibtn_shotscreen).setVisibility(View.GONE);
        findViewById(R.id.ibtn_record).setVisibility(View.GONE);
        findViewById(R.id.ibtn_flip).setVisibility(View.GONE);

        // The player draws on this surface; it stays for the whole screen.
        m_surfaceView = new SurfaceView(this);
        ((FrameLayout) findViewById(R.id.layout_video)).addView(m_surfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Both fragments are created once and reused by every replace in showCtrlFragment.
        m_ptzFragment = new GlnkPtzFragment();
        m_talkbackFragment = new GlnkTalkbackFragment();
        m_permissionHelper = new PermissionHelper(this, this);
        // Runs last, because it needs the buttons and both fragments created above.
        initCtrlView();
    }

    /**
     * Takes the camera from the device row IT_HMDATA. The Glnk id (GID) is the device id.
     */
    protected void initDevice(Intent intent) {
        // Assumes the extra is present; a missing extra would make hmData null and the next line
        // throw.
        HashMap<String, Object> hmData = (HashMap<String, Object>) intent.getSerializableExtra("IT_HMDATA");
        m_strDevId = (String) hmData.get("DevId");
        m_strDevAlias = (String) hmData.get("DevAlias");
        if (TextUtils.isEmpty(m_strDevAlias)) {
            m_strDevAlias = m_strDevId;
        }
        m_strDevPwd = (String) hmData.get("P2pUserPwd");
        m_s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
        // Only the exact string "1" counts as privacy on.
        m_bIsPrivacy = "1".equals(hmData.get("Privacy"));
        // Only the presence of the key matters, not its value.
        m_bIsShareDev = hmData.containsKey("FromAccount");
        // Devices from the device list always play channel 0.
        m_s32DevCh = 0;
    }

    /**
     * Buttons follow the camera's abilities (device type bits 8/9 PTZ, 12 speaker, 18 history).
     * The control area starts with PTZ, or with talkback when the camera has no PTZ.
     */
    protected void initCtrlView() {
        // Bits are tested on m_s64DevType; for example, type 0x100 has bit 8 set and so has PTZ.
        // The code only disables buttons and never re-enables them.
        boolean bIsHavePtz = isHaveTypeBit(8) || isHaveTypeBit(9);
        if (!bIsHavePtz) {
            m_ibtnPtz.setImageResource(R.drawable.single_video_ptz_disable_ex);
            m_ibtnPtz.setEnabled(false);
        }
        if (!isHaveTypeBit(12)) {
            m_ibtnSpeak.setImageResource(R.drawable.single_video_action_speak_disable);
            m_ibtnSpeak.setEnabled(false);
        }
        if (!isHaveHistory()) {
            m_ibtnHistory.setImageResource(R.drawable.single_video_action_history_disable);
            m_ibtnHistory.setEnabled(false);
        }
        // With no PTZ the talkback fragment is shown, even when the speaker bit is missing.
        if (bIsHavePtz) {
            showPtzView();
        } else {
            showTalkbackView();
        }
        m_ibtnAudio.setImageResource(R.drawable.single_video_close_audio_ex);
    }

    private boolean isHaveTypeBit(int s32Bit) {
        // Shifts the bit down to position 0 and masks it. For example, type 0x41000 sets bits 12
        // and 18, which gives speaker and history but no PTZ.
        return ((m_s64DevType >> s32Bit) & 0x01) == 0x01;
    }

    protected boolean isHaveHistory() {
        return isHaveTypeBit(18);
    }

    /**
     * 历史记录: the camera's recordings.
     */
    protected void onHistory() {
        Intent intent = new Intent(this, MaReplayActivity.class);
        intent.putExtra("IT_DEV_ID", m_strDevId);
        intent.putExtra("IT_DEV_TYPE", m_s64DevType);
        startActivity(intent);
    }

    protected void showCtrlFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the swap go through even after the activity's state was
        // saved, at the cost that it may not survive a restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, fragment).commitAllowingStateLoss();
    }

    private void showPtzView() {
        showCtrlFragment(m_ptzFragment);
    }

    private void showTalkbackView() {
        showCtrlFragment(m_talkbackFragment);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Together with onStop, this stops the stream whenever the screen leaves the foreground
        // and reopens it on return. The null check avoids a second player.
        if (m_glnkPlayer == null) {
            createPlayer();
        }
    }

    @Override
    protected void onStop() {
        // The player is stopped before the base onStop runs.
        destroyPlayer();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        m_orientationListener.disable();
        super.onDestroy();
    }

    /**
     * Opens the camera's stream (main or sub) on the surface. Nothing plays in privacy mode.
     */
    protected void createPlayer() {
        // In privacy mode m_glnkPlayer stays null, so the stop button keeps its play icon and a
        // tap just repeats this notice.
        if (m_bIsPrivacy) {
            ToastUtil.showTips(R.string.setting_privacy_function_on);
            return;
        }
        // Final, so the listener below can tag each report with this exact player.
        final GlnkPlayer glnkPlayer = new GlnkPlayer();
        glnkPlayer.setDataSource(new GlnkDataSource(m_strDevId, GLNK_USER, m_strDevPwd, m_s32DevCh,
                m_bIsMainStream ? GLNK_STREAM_MAIN : GLNK_STREAM_SUB));
        glnkPlayer.setDisplay(m_surfaceView.getHolder());
        // Each report names its player, so one from a player already replaced can be told apart.
        glnkPlayer.setListener(new GlnkPlayerListener() {
            @Override
            public void onAuthorized(int s32Result) {
                m_handlerUI.obtainMessage(GLNK_AUTHORIZED, s32Result, 0, glnkPlayer).sendToTarget();
            }

            @Override
            public void onDisconnected(int s32ErrCode) {
                m_handlerUI.obtainMessage(GLNK_DISCONNECTED, s32ErrCode, 0, glnkPlayer).sendToTarget();
            }
        });
        // Assigned before start, so every report this player posts matches the check in
        // m_handlerUI.
        m_glnkPlayer = glnkPlayer;
        m_glnkPlayer.start();
        m_ibtnStop.setImageResource(R.drawable.single_video_stop_ex);
    }

    protected void destroyPlayer() {
        if (m_glnkPlayer != null) {
            // The listener is cleared before stop, so a stopping player queues no new reports; any
            // already queued are dropped by the handler's object check.
            m_glnkPlayer.setListener(null);
            m_glnkPlayer.stop();
            m_glnkPlayer = null;
        }
        // The UI is reset even when no player existed: play icon, sound off, and the talkback
        // fragment told that audio is closed.
        m_ibtnStop.setImageResource(R.drawable.single_video_play_ex);
        m_bIsOpenAudio = false;
        m_ibtnAudio.setImageResource(R.drawable.single_video_close_audio_ex);
        m_talkbackFragment.videoCtrlAudio(false);
    }

    private void showError(String strError) {
        if (strError != null) {
            ToastUtil.showTips(strError);
        } else {
            ToastUtil.showTips(R.string.all_ctrl_fail);
        }
    }

    @Override
    public GlnkPlayer getGlnkPlayer() {
        return m_glnkPlayer;
    }

    @Override
    public boolean isOpenAudio() {
        return m_bIsOpenAudio;
    }

    /**
     * Takes the current state and inverts it; the sound belongs to a playing stream only.
     */
    @Override
    public void ctrlAudio(boolean bIsOpenAudio) {
        // Sound can only be toggled on a playing stream; otherwise a hint is shown and the state
        // is left as it is.
        if (m_glnkPlayer == null || !m_glnkPlayer.isPlaying()) {
            ToastUtil.showTips(R.string.video_open_please);
            return;
        }
        // The argument is the current state, so passing true closes the sound and passing false
        // opens it.
        m_bIsOpenAudio = !bIsOpenAudio;
        m_ibtnAudio.setImageResource(m_bIsOpenAudio ? R.drawable.single_video_open_audio_ex : R.drawable.single_video_close_audio_ex);
        m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
    }

    @Override
    public void setDevPrivacy(boolean bIsPrivacy) {
        // Only stores the flag; it takes effect at the next createPlayer.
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
    public String getP2pUserPwd() {
        return m_strDevPwd;
    }

    @Override
    public boolean isShareDev() {
        return m_bIsShareDev;
    }

    @Override
    public boolean isLandScape() {
        return m_bIsLandScape;
    }

    @Override
    public void exitFullScreen() {
        // Only requests portrait; the UI switch happens in onConfigurationChanged when the new
        // orientation arrives.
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
    public void onConfigurationChanged(Configuration newConfig) {
        // The fullscreen flag is changed on the window's attributes and then applied with
        // setAttributes.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = true;
            m_flCtrl.setVisibility(View.GONE);
            m_titleBar.setVisibility(View.GONE);
            m_ibtnFullScreen.setImageResource(R.drawable.single_video_small_small_ex);
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            m_bIsLandScape = false;
            m_flCtrl.setVisibility(View.VISIBLE);
            m_titleBar.setVisibility(View.VISIBLE);
            m_ibtnFullScreen.setImageResource(R.drawable.single_video_full_screen_ex);
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().setAttributes(attrs);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int s32KeyCode, KeyEvent keyEvent) {
        // Back in landscape only leaves full screen.
        if (s32KeyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            if (m_bIsLandScape) {
                exitFullScreen();
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper handles its own request code; any other result goes to the base class.
        if (!m_permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getPermissionsRequestCode() {
        // Request code that the helper uses to recognise its own result.
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        // Talkback needs only the microphone permission.
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    /**
     * Does nothing on a grant; the speak button has to be tapped again.
     */
    @Override
    public void requestPermissionsSuccess() {
    }

    /**
     * A denial is ignored, and the talkback view stays closed.
     */
    @Override
    public void requestPermissionsFail() {
    }
}
