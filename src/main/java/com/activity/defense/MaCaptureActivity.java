/*
 * Scans a QR code with the camera and turns its text into a device id, a peripheral id or a share
 * account, depending on the mode given in the ACTIVITY_CLASS extra. Camera setup waits for the
 * CAMERA permission: init runs after the grant, and the preview opens once a surface exists,
 * either from surfaceCreated or from onResume, which creates the CaptureActivityHandler.
 * handleDecode parses each scan. For a new device it shows a confirm or password dialog, and
 * reqAddNewDev then sends an AddNewDev request through NetManage and starts a 20-second timer. The
 * reply and the timeout both arrive on m_netHandler, which either opens the main screen or
 * restarts scanning.
 */
package com.activity.defense;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MaApplication;
import com.google.zxing.Result;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.DeviceUuidFactory;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Acts as its own surface callback and permission callback, so the camera opens from
 * surfaceCreated and setup runs from requestPermissionsSuccess.
 */
public class MaCaptureActivity extends MaBaseActivity implements SurfaceHolder.Callback, PermissionInterface {
    /**
     * Intent extra key whose int value picks the scan mode; a missing extra reads as 0, which
     * matches no mode, so handleDecode shows an error and finishes.
     */
    public static final String ACTIVITY_CLASS = "ACTIVITY_CLASS";
    public static final int ACTIVITY_ADD_DEVICE = 1;
    public static final int ACTIVITY_ADD_PERIPHERAL_DEVICE = 2;
    public static final int ACTIVITY_ADD_SHARE_DEVICE = 3;

    /**
     * Values read from the "A" field of a device code; ADDITIONAL_FEATURES_TYPE_NULL is used when
     * that field is absent or not an integer.
     */
    public static final int ADDITIONAL_FEATURES_TYPE_NULL = 0;
    public static final int ADDITIONAL_FEATURES_TYPE_IPC_ACOUSTIC = 1;//声波配网
    public static final int ADDITIONAL_FEATURES_TYPE_ESPTOUCH = 2;//EspTouch配网


    /**
     * True between surfaceCreated and surfaceDestroyed; it stops the camera being opened twice and
     * tells onResume and init whether to open the camera now or wait for the callback.
     */
    private boolean m_bIsHasSurface;
    /**
     * Set by initCamera once the driver opens, and set to null in onPause after quitSynchronously,
     * so null means no preview is running.
     */
    private CaptureActivityHandler m_handler;
    private ViewfinderView m_viewfinderView;
    private boolean m_bIsPlayBeep;
    private boolean m_bIsVibrate;
    private MediaPlayer m_mediaPlayer;
    /**
     * Beep volume applied to both channels, on MediaPlayer's 0 to 1 scale.
     */
    private final float BEEP_VOLUME = 0.10f;
    /**
     * Vibration length in milliseconds after each decode.
     */
    public static final long VIBRATE_DURATION = 200L;
    private InactivityTimer m_inactivityTimer;
    /**
     * Read from shared preferences; in reqAddNewDev, 8 and 9 choose the ReqType label.
     */
    private int m_s32UserType;
    private String m_strDevId;
    /**
     * Holds the "T" field shifted left by 24 bits; it is only meaningful while m_bIsHaveDevType is
     * true.
     */
    private long m_s64DevType;
    /**
     * Entered in the password dialog and sent as P2pUserPwd.
     */
    private String m_strDidUserPwd;

    private RelativeLayout m_layoutCamera;
    private int m_s32ActivityType;
    private Dialog m_sureDialog;
    private LoadingDialog m_dialogWait;
    /**
     * m_timer and m_timeoutTask are created together per request and cleared together by
     * stopTimeTask.
     */
    private Timer m_timer;
    private TimeoutTask m_timeoutTask;

    //动态权限申请
    private PermissionHelper m_permissionHelper;
    /**
     * Set at the end of init, so only after the camera permission is granted; onPause and onResume
     * check it before touching the camera driver.
     */
    private boolean m_bIsOk;
    /**
     * Set when an Id-style code carries Port "18034"; reqAddNewDev then prefixes the id with
     * "THO".
     */
    private boolean m_bIsAutoStorage;
    /**
     * True only when the "T" field parsed as a long.
     */
    private boolean m_bIsHaveDevType;
    private int m_s32AdditionalFeaturesType;
    private SurfaceView m_surfaceView;
    // 保持亮屏
    private PowerManager.WakeLock m_wakeLock;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Keeps the screen on while the window is shown, alongside the wake lock acquired in
        // onResume.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Wake lock tagged with the class's simple name; it is acquired in onResume and released
        // in onPause.
        m_wakeLock = powerManager
                .newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                        this.getClass().getSimpleName());
        setContentView(R.layout.activity_ma_capture);
        setTitle(R.string.title_add_device);

        // Registers m_netHandler so AddNewDev replies reach this screen; onResume registers it
        // again on each return.
        NetManage.getSingleton().registerHandler(m_netHandler    );
        m_layoutCamera = (RelativeLayout) findViewById(R.id.layout_camera);
        ViewUtil.setViewListener(this, R.id.ib_left, m_onClickListener);

        // CameraManager must be initialised before CameraManager.get() is used in initCamera and
        // onPause.
        CameraManager.init(getApplication());
        m_viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        m_surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        m_inactivityTimer = new InactivityTimer(this);

        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setCanceledOnTouchOutside(false);
        // Dialog.cancel() fires this listener, and every path that closes the wait dialog (reply,
        // timeout, onDestroy) uses cancel(), so closing it also stops any pending timeout.
        m_dialogWait.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stopTimeTask();
            }
        });

        m_s32UserType = SharedPreferencesUtil.getUserType();
        // Only add-device mode shows the right-hand button, which opens manual entry.
        m_s32ActivityType = getIntent().getIntExtra(ACTIVITY_CLASS, 0);
        if(m_s32ActivityType == ACTIVITY_ADD_DEVICE) {
            Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(R.string.all_manual);
        }
        // 权限请求
        m_permissionHelper = new PermissionHelper(this, this);
        // Camera and beep setup wait for this request; init runs only from
        // requestPermissionsSuccess.
        m_permissionHelper.requestPermissions();
    }

    /**
     * Builds the AddNewDev label map, serializes it with XmlDevice under the "Pat" tag and the
     * R.array.AddNewDev label list, sends it with code 242, and starts the timeout; called from
     * the confirm dialog or the password dialog.
     */
    private void reqAddNewDev() {
        m_dialogWait.show();

        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        // The current account is sent both as requester and as owner.
        editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("DevOwnerId", XmlDevice.setStrValue(MaApplication.getAccount()));
        // Only user types 8 and 9 add a ReqType label; any other type sends none.
        if (m_s32UserType == 8) {
            editMapLabel.put("ReqType", XmlDevice.setS32Value(3));
        } else if (m_s32UserType == 9) {
            editMapLabel.put("ReqType", XmlDevice.setS32Value(2));
        }

        // The prefix is written back into m_strDevId, so DevId, Psw and Alias below all carry it;
        // for example "123" becomes "THO123".
        m_strDevId = m_bIsAutoStorage ?  "THO" + m_strDevId : m_strDevId;
        editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
        // The device id is also sent as Psw and Alias.
        editMapLabel.put("Psw", XmlDevice.setStrValue(m_strDevId));
        editMapLabel.put("Alias", XmlDevice.setStrValue(m_strDevId));
        // DevType is sent only when the code had one; the password is added only for types that
        // pass checkIsEnZhi, the same check that sent handleDecode to the password dialog.
        if (m_bIsHaveDevType) {
            editMapLabel.put("DevType", XmlDevice.setS64Value(m_s64DevType));
            if (DeviceUtil.checkIsEnZhi(m_s64DevType)) {
                editMapLabel.put("P2pUserPwd", XmlDevice.setStrValue(m_strDidUserPwd));
            }
        }
        editMapLabel.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "AddNewDev", editMapLabel, R.array.AddNewDev);

        NetManage.getSingleton().reqTap(bytesXml, 242);

        // A new Timer per request; if no reply cancels the wait dialog within 20000 ms,
        // TimeoutTask posts 12287 to m_netHandler.
        m_timer = new Timer();
        m_timeoutTask = new TimeoutTask();
        m_timer.schedule(m_timeoutTask, 20000L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops decoding synchronously before the camera closes; the null tells onResume to
        // rebuild the handler through initCamera.
        if (m_handler != null) {
            m_handler.quitSynchronously();
            m_handler = null;
        }
        // The driver is opened only after init, so it is closed only when m_bIsOk is set.
        if(m_bIsOk) {
            CameraManager.get().closeDriver();
        }
        // Pairs with the acquire in onResume so the lock is held only while the screen is in
        // front.
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        m_inactivityTimer.shutdown();
        // Cancelling rather than dismissing runs the cancel listener, which stops a pending
        // timeout.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.cancel();
        }
        if (m_mediaPlayer != null) {
            m_mediaPlayer.release();
            m_mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * 处理扫描结果
     *
     * @param result
     * @param barcode
     *            返回的Bitmap
     */
    public void handleDecode(Result result, Bitmap barcode) {
        // Reports activity to m_inactivityTimer, then beeps and vibrates according to the flags
        // set in init.
        m_inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = result.getText();
        LogUtil.d("resultString = " + resultString);
        switch (m_s32ActivityType) {
            case ACTIVITY_ADD_DEVICE:
                // Reset on each scan so an earlier code's port flag does not carry over.
                m_bIsAutoStorage = false;
                try {
                    // First format: JSON with "D" as the id, an optional "A" feature type and an
                    // optional "T" device type; non-JSON text or a missing "D" throws into the
                    // fallback chain below.
                    JSONObject jsonObj = new JSONObject(resultString);
                    m_strDevId = jsonObj.getString("D");
                    try {
                        // A missing or non-integer "A" falls back to ADDITIONAL_FEATURES_TYPE_NULL
                        // without failing the scan.
                        m_s32AdditionalFeaturesType = Integer.parseInt(jsonObj.getString("A"));
                    } catch (Exception e) {
                        m_s32AdditionalFeaturesType = ADDITIONAL_FEATURES_TYPE_NULL;
                        e.printStackTrace();
                    }
                    try {
                        String strType = jsonObj.getString("T");
                        // For example "T":"5" gives 5 << 24 = 83886080.
                        m_s64DevType = Long.parseLong(strType) << 24;
                        m_bIsHaveDevType = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        m_bIsHaveDevType = false;
                    }
                    // Types that pass checkIsEnZhi need a P2P password first; others go straight
                    // to the confirm dialog.
                    if (m_bIsHaveDevType && DeviceUtil.checkIsEnZhi(m_s64DevType)) {
                        showInputPidUserPwd();
                    } else {
                        showSureDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Second format: JSON with "Id" and an optional "Port"; only the exact string
                    // "18034" turns on auto storage.
                    try {
                        JSONObject jsonObj = new JSONObject(resultString);
                        m_strDevId = jsonObj.getString("Id");
                        try {
                            String strPort = jsonObj.getString("Port");
                            if ("18034".equals(strPort)) {
                                m_bIsAutoStorage = true;
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        showSureDialog();
                    } catch (Exception e2) {
                        try {
                            // Third format: JSON with "DevID".
                            JSONObject jsonObj = new JSONObject(resultString);
                            m_strDevId = jsonObj.getString("DevID");
                            showSureDialog();
                        } catch (Exception e3) {
                            e3.printStackTrace();
                            // Last fallback: plain text split on "-", taking the middle piece only
                            // when there are exactly three, so "a-b-c" gives "b"; anything else
                            // shows a code error and closes the screen.
                            String[] strArray = resultString.split("-");
                            if (strArray.length == 3) {
                                m_strDevId = strArray[1];
                                showSureDialog();
                            } else {
                                ToastUtil.showTips(R.string.add_device_code_error);
                                this.finish();
                            }
                        }
                    }
                }
                break;
            case ACTIVITY_ADD_PERIPHERAL_DEVICE:
                try {
                    // Returns the JSON "WlId" field to the caller in the result extra "WlId".
                    JSONObject jsonObj = new JSONObject(resultString);
                    Intent intent = new Intent();
                    intent.putExtra("WlId", jsonObj.getString("WlId"));
                    setResult(Activity.RESULT_OK, intent);
                    this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Non-JSON text is accepted as the id only when it is exactly 9 characters; 8
                    // or 10 characters give the error tip.
                    if (!TextUtils.isEmpty(resultString) && resultString.length() == 9) {
                        Intent intent = new Intent();
                        intent.putExtra("WlId", resultString);
                        setResult(Activity.RESULT_OK, intent);
                        this.finish();
                    } else {
                        ToastUtil.showTips(R.string.add_device_code_error);
                        this.finish();
                    }
                }
                break;
            case ACTIVITY_ADD_SHARE_DEVICE:
                if (!TextUtils.isEmpty(resultString)) {
                    // Splitting "account:abc" gives an empty piece and "abc", and the empty check
                    // skips the first; each non-empty piece overwrites the stored share account,
                    // so the last one wins.
                    String[] arrayAccount = resultString.split("account:");
                    for (int i = 0; i < arrayAccount.length; i++) {
                        String strAccount = arrayAccount[i].trim();
                        if (!TextUtils.isEmpty(strAccount)) {
                            MaApplication.setIsUpdateShareAccount(true);
                            MaApplication.setShareAccount(strAccount);
                            this.finish();
                        }
                    }
                } else {
                    ToastUtil.showTips(R.string.add_device_code_error);
                    this.finish();
                }
                break;
            default:
                // Reached when the mode extra was 0 or unknown.
                ToastUtil.showTips(R.string.add_device_code_error);
                this.finish();
                break;
        }
    }

    /**
     * Opens the camera driver into m_layoutCamera. An IOException or other exception returns
     * without a handler, and a RuntimeException also paints both views black; on success both
     * become transparent and a handler is created if none exists.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder, m_layoutCamera);
            m_surfaceView.setBackgroundResource(R.color.transparent);
            m_viewfinderView.setBackgroundResource(R.color.transparent);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            m_surfaceView.setBackgroundResource(R.color.black);
            m_viewfinderView.setBackgroundResource(R.color.black);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (m_handler == null) {
            m_handler = new CaptureActivityHandler(this, null, null);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first surfaceCreated while the surface lives opens the camera.
        if (!m_bIsHasSurface) {
            m_bIsHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag lets the next surfaceCreated open the camera again.
        m_bIsHasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return m_viewfinderView;
    }

    /**
     * Returns null while no preview is running, for example after onPause.
     */
    public Handler getHandler() {
        return m_handler;
    }

    public void drawViewfinder() {

        if (m_viewfinderView != null) {
            m_viewfinderView.drawViewfinder();
        }
    }

    /**
     * Runs only when beeping is enabled and no player exists yet; it loads the raw beep resource
     * and prepares it synchronously, and on IOException it releases the player so
     * playBeepSoundAndVibrate skips the sound.
     */
    private void initBeepSound() {
        if (m_bIsPlayBeep && m_mediaPlayer == null) {
            // Play the beep on the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            m_mediaPlayer = new MediaPlayer();
            m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            m_mediaPlayer.setOnCompletionListener(m_onCompletionListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                m_mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                file.close();
                m_mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                m_mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                m_mediaPlayer.release();
                m_mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        // Starts only if initBeepSound produced a player; the completion listener rewinds it for
        // the next scan.
        if (m_bIsPlayBeep && m_mediaPlayer != null) {
            m_mediaPlayer.start();
        }
        if (m_bIsVibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener m_onCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Asks for the P2P password. An empty value is allowed, and a non-empty one must be letters
     * and digits only, so "ab12" is accepted and "ab-12" shows the format tip.
     */
    private void showInputPidUserPwd() {
        final EditText editText = new EditText(this);
        editText.setHint(R.string.add_device_p2p_pwd);
        final AlertDialog.Builder builder = new AlertDialog.Builder(MaCaptureActivity.this);
        builder.setTitle(R.string.add_device_input_p2p_pwd);
        builder.setView(editText);
        builder.setPositiveButton(R.string.all_sure, null);
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // getButton works only after show(). Replacing the button's listener stops the automatic
        // dismiss, so the dialog stays open on bad input and closes only before reqAddNewDev.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_strDidUserPwd = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(m_strDidUserPwd) && !Pattern.matches("^[A-Za-z0-9]+$", m_strDidUserPwd)) {
                    ToastUtil.showTips(R.string.all_set_format_err);
                } else {
                    dialog.cancel();
                    reqAddNewDev();
                }
            }
        });
    }

    /**
     * Shows the scanned id in a custom dialog whose two buttons route to m_onClickListener.
     */
    private void showSureDialog() {
        View dialogAdd = LayoutInflater.from(this).inflate(R.layout.dialog_scan_result_device, null);
        TextView tvDid = (TextView) dialogAdd.findViewById(R.id.tv_deviceId);
        ButtonUtil.setButtonListener(dialogAdd, R.id.btn_positive, m_onClickListener);
        ButtonUtil.setButtonListener(dialogAdd, R.id.btn_negative, m_onClickListener);
        tvDid.setText(m_strDevId);

        m_sureDialog = new Dialog(this, R.style.BaseDialogStyle);
        m_sureDialog.setCanceledOnTouchOutside(false);
        m_sureDialog.setContentView(dialogAdd);
        m_sureDialog.show();

        // Window size is set after show(), fixing the width at 250 dp, centred, with the height
        // wrapping the content.
        WindowManager.LayoutParams layoutParams = m_sureDialog.getWindow().getAttributes();
        layoutParams.width = ViewUtil.dp2px(250);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        m_sureDialog.getWindow().setAttributes(layoutParams);
    }

    public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back returns RESULT_CANCELED, the right button opens manual entry, confirm sends the
            // add request, and reject resumes scanning.
            switch (v.getId()) {
                case R.id.ib_left:
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    break;
                case R.id.btn_right:
                    startActivity(new Intent(MaCaptureActivity.this, MaAddDeviceActivity.class));
                    break;
                case R.id.btn_positive:
                    m_sureDialog.cancel();
                    reqAddNewDev();
                    break;
                case R.id.btn_negative:
                    // Restarts preview and decoding so a rejected code can be replaced by a new
                    // scan.
                    m_handler.restartPreviewAndDecode();
                    m_sureDialog.cancel();
                    break;
            }
        }
    };

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Created when the activity is constructed, so it uses the main thread's Looper; messages from
     * NetManage and from the Timer thread are handled on the UI thread.
     */
    private Handler m_netHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Message 4660 carries a parsed XML reply; only replies whose last label is
                // "AddNewDev" are acted on.
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document document = stDocument.getDocument(); // 要解析的Xml
                    String[] arrayLabels = stDocument.getArrayLabels(); // 该Xml的解析标签
                    String lastLabel = arrayLabels[arrayLabels.length - 1]; // 最后一个标签

                    if ("AddNewDev".equals(lastLabel)) {
                        // The Err value sits at the third level of the reply; "00" is the success
                        // case.
                        String strErr = (String) XmlDevice.parseThird(document).get("Err");
                        strErr = XmlDevice.getStrValue(strErr);
                        if ("00".equals(strErr)) {
                            // Cancelling the wait dialog also stops the timeout; the application
                            // flags tell later screens to refresh the device list and pass on the
                            // added type and feature type.
                            m_dialogWait.cancel();
                            MaApplication.setIsUpdateAreaDevList(true);
                            MaApplication.setAddDevType(m_s64DevType);
                            MaApplication.setAddDevFeaturesType(m_s32AdditionalFeaturesType);// 设置额外的功能
                            startActivity(new Intent(MaCaptureActivity.this, MaMainActivity.class));
                        } else {
                            // On an error code, scanning restarts and the tip text comes from
                            // DeviceUtil.getCmdResultString.
                            m_dialogWait.cancel();
                            m_handler.restartPreviewAndDecode();
                            String strDesciption = DeviceUtil.getCmdResultString(strErr);
                            ToastUtil.showTips(strDesciption);
                        }
                    }
                    break;
                case 12287:
                    // Timeout path: the dialog closes, a tip is shown, and scanning restarts only
                    // if a preview handler still exists.
                    m_dialogWait.cancel();
                    ToastUtil.showTips(R.string.all_network_timeout);
                    if (m_handler != null) {
                        m_handler.restartPreviewAndDecode();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * Cancels and clears both timer objects, so a second call does nothing.
     */
    private void stopTimeTask() {
        if (m_timeoutTask != null) {
            m_timeoutTask.cancel();
            m_timeoutTask = null;
        }
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }

    /**
     * run() executes on the Timer's thread; posting to m_netHandler moves the timeout handling
     * onto the main thread.
     */
    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            // 请求超时
            m_netHandler.sendEmptyMessage(12287);
        }
    }

    /**
     * The helper handles its own request code; other codes fall through to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 回调
        if (!m_permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getPermissionsRequestCode() {
        // 设置权限请求requestCode，只有不跟onRequestPermissionsResult方法中的其他请求码冲突即可。
        return 10000;
    }

    /**
     * CAMERA is the only permission, and it must be granted before requestPermissionsSuccess runs
     * init.
     */
    @Override
    public String[] getPermissions() {
        // 设置该界面所需的全部权限
        return new String[]{
                Manifest.permission.CAMERA,
        };
    }

    @Override
    public void requestPermissionsSuccess() {
        //权限请求用户已经全部允许
        init();
    }

    @Override
    public void requestPermissionsFail() {
        //权限请求不被用户允许。
    }

    /**
     * Re-registers the network handler and takes the wake lock. With no surface, it adds the
     * callback so surfaceCreated opens the camera; with a surface, it reopens the camera directly
     * after onPause cleared the handler, since surfaceCreated will not fire again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        NetManage.getSingleton().registerHandler(m_netHandler);
        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }

        if (!m_bIsHasSurface) {
            SurfaceHolder surfaceHolder = m_surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } else if (m_bIsOk && m_handler == null) {
            initCamera(m_surfaceView.getHolder());
        }
    }

    /**
     * Opens the camera now if a surface exists, or waits for surfaceCreated. The beep stays on
     * only in normal ringer mode, vibration is always on, and m_bIsOk is set last to mark setup as
     * done.
     */
    private void init() {
        SurfaceHolder surfaceHolder = m_surfaceView.getHolder();
        if (m_bIsHasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        m_bIsPlayBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            m_bIsPlayBeep = false;
        }
        initBeepSound();
        m_bIsVibrate = true;
        m_bIsOk = true;
    }
}
