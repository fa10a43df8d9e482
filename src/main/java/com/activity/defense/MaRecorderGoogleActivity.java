/*
 * Lets the user fix a position on a Google map, record a short camera clip with microphone audio
 * into a native recorder, and send a one-key alarm that may upload that clip. Nothing is built
 * until the permission helper reports success, which then sets up the map and location client,
 * views, audio recorder, alarm id and camera surface. Camera frames and audio chunks flow into the
 * RecordCore handle while m_bIsRecording is true. m_handlerUi drives recording and upload state on
 * the main thread, and m_handler takes the alarm reply from NetManage and either starts the upload
 * or finishes.
 */
package com.activity.defense;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.MaApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.seldeto.api.RecordCore;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructTransAlarmVideo;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUuidFactory;
import com.util.FileUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.SharedPreferencesUtil;
import com.util.WeatherUtil;
import com.view.UpLoadVideoFile;
import com.view.YuvDraw;
import com.view.YuvSurface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Google 地图的录像界面
 */
@SuppressWarnings("deprecation")
public class MaRecorderGoogleActivity extends MaBaseFragmentActivity implements SurfaceHolder.Callback, Camera.PictureCallback,
        Camera.PreviewCallback,
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMarkerClickListener,
        LocationListener,
        PermissionInterface {

    /**
     * Message codes for m_handlerUi; the countdown thread and the upload listener post these codes
     * instead of touching views themselves.
     */
    private final int CMD_STOP = 2;
    private final int CMD_RECORD = 3;
    private final int CMD_UPLOAD_VIDEO_START = 4;
    private final int CMD_UPLOAD_VIDEO_SUCCESS = 5;
    private final int CMD_UPLOAD_VIDEO_FAIL = 6;
    private final int CMD_UPDATE_TIME = 7;
    private final int CMD_UPDATE_RECORD = 8;
    private final int CMD_ONE_KEY_ALARM = 9;

    private TextView m_tvBack;
    private Button m_btnRight;
    private Button m_btnUpload;
    private Button m_btnRecord;
    private Button m_btnLocation;
    private ImageView m_ivStart;
    private SurfaceView m_surfaceView;
    private ImageView m_ivLoading;
    private YuvSurface m_yuvSurface;
    private TextView m_tvCoordinate;
    private TextView m_tvAddress;
    private ProgressBar m_pbUpload;
    private TextView m_tvUpload;
    private TextView m_tvExplain;
    private TextView m_tvTime;
    private LinearLayout m_llLocation;
    /**
     * Frame animation taken from the loading view's background; changeState starts and stops it.
     */
    private AnimationDrawable m_loadAnim;
    private GoogleMap m_mapGoogle;
    /**
     * Built in initMap only after permissions are granted, so it stays null when they are refused;
     * onResume connects it and onStop disconnects it.
     */
    private GoogleApiClient m_googleApiClient;

    // Google 地图定位使用的参数
    private LatLng m_lastLatLng;
    /**
     * Last formatted address from reverse geocoding; it is kept across lookups, so a lookup that
     * finds no match shows the previous address again.
     */
    private String m_strLastLocate;

    /**
     * Video file of the latest recording, set in startRecord and uploaded after a successful alarm
     * reply.
     */
    private String m_strPath;

    private PermissionHelper m_permissionHelper;

    // 录像使用的参数
    private int VIDEO_WIDTH = 320;
    private int VIDEO_HEIGHT = 240;
    /**
     * Output frame size: the 320x240 preview is cropped to a centred region 180 wide and 240 high
     * and turned a quarter turn, giving the 240x180 frames handed to RecordCore and to the preview
     * view.
     */
    private int SAVE_WIDTH = 240;
    private int SAVE_HEIGHT = 180;
    /**
     * Upload percentage from the last processUpLoad call, read by CMD_UPDATE_RECORD.
     */
    private int m_s32PerVideo;
    /**
     * Seconds left in the countdown; the countdown thread decrements it and stopRecording resets
     * it to 0, which ends that loop at its next check.
     */
    private int m_s32Second;
    /**
     * Generation number of the countdown; each startRecording bumps it, so an older countdown
     * thread stops looping and never sends CMD_STOP for a newer recording.
     */
    private volatile int m_s32CountdownId;
    /**
     * Native recorder handle from RMOpenHandle, set back to 0 once closed.
     */
    private long m_s64Handle;
    private Camera m_camera;
    /**
     * Tracks a running preview so surfaceChanged stops it before changing parameters.
     */
    private boolean m_bIsPreviewRunning;
    /**
     * True only between startRecord and stopRecord; the audio loop and onPreviewFrame stop feeding
     * the recorder once it turns false.
     */
    private boolean m_bIsRecording;
    /**
     * Set by the first startRecord and never cleared here, so the alarm reply uploads a clip
     * whenever any recording was made, and otherwise just finishes.
     */
    private boolean m_bIsRecord;
    private AudioRecord m_audioRecord;
    /**
     * Millisecond timestamp taken when permissions are granted, used as the base name for the
     * video and picture files.
     */
    private String m_strAlarmId;

    /**
     * Registers for network replies, then asks for permissions; views, map, audio and camera are
     * set up only from requestPermissionsSuccess, or the views alone from requestPermissionsFail.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_recorder_google);

        NetManage.getSingleton().registerHandler(m_handler);
        m_permissionHelper = new PermissionHelper(this, this);
        m_permissionHelper.requestPermissions();
    }

    /**
     * Both permission outcomes call this, because the click, handler and surface code all use
     * these view fields.
     */
    private void initView() {

        m_yuvSurface = (YuvSurface) findViewById(R.id.ys_video);

        m_pbUpload = (ProgressBar) findViewById(R.id.pb_upload);
        m_llLocation = (LinearLayout) findViewById(R.id.ll_location);
        m_tvCoordinate = (TextView) findViewById(R.id.tv_coordinate);
        m_tvAddress = (TextView) findViewById(R.id.tv_address);
        m_tvUpload = (TextView) findViewById(R.id.tv_upload);
        m_tvExplain = (TextView) findViewById(R.id.tv_explain);
        m_tvTime = (TextView) findViewById(R.id.tv_time);
        m_surfaceView = (SurfaceView) findViewById(R.id.sf_camera);
        m_ivStart = (ImageView) ViewUtil.setViewListener(this, R.id.iv_start, m_onClickListener);
        m_btnLocation = ButtonUtil.setButtonListener(this, R.id.btn_location, m_onClickListener);
        m_btnRecord = ButtonUtil.setButtonListener(this, R.id.btn_record, m_onClickListener);
        m_btnUpload = ButtonUtil.setButtonListener(this, R.id.btn_upload, m_onClickListener);
        m_btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);

        m_btnRight.setText(R.string.all_cancel);
        m_tvExplain.setText(R.string.recorder_start_recording);

        // The start button stays inert until showRecordUI enables it.
        m_ivStart.setClickable(false);

        m_tvBack = (TextView) ViewUtil.setViewListener(this, R.id.ib_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 加载 Loading 画面
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // Clearing the image lets the background animation show; m_loadAnim is that background
        // cast to AnimationDrawable.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
    }

    /**
     * Keeps the map and lets a tap pick the position; a tap replaces any fix from the location
     * service, and locateData redraws the marker and looks up the address.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.m_mapGoogle = googleMap;
        if (m_mapGoogle != null) {
            m_mapGoogle.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // 通过点击地图改变经纬度
                    m_lastLatLng = latLng;
                    locateData();
                }
            });
        }
    }

    /**
     * Map loading is asynchronous and ends in onMapReady; the API client is only built here, and
     * connecting it is left to onResume, which later leads to onConnected.
     */
    private void initMap() {

        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map_google);
        mapFragment.getMapAsync(this);

        m_googleApiClient = new GoogleApiClient
                .Builder(this)
                .addConnectionCallbacks(this) //GoogleApiClient.ConnectionCallbacks
                .addOnConnectionFailedListener(this) //GoogleApiClient.OnConnectionFailedListener
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Camera work waits for the surface callbacks: surfaceCreated opens the camera and
     * surfaceChanged configures it and starts the preview.
     */
    private void initCamera() {
        SurfaceHolder holder = m_surfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (m_googleApiClient != null && m_googleApiClient.isConnected()) {
            m_googleApiClient.disconnect();
        }
    }

    /**
     * Connects the location client only once initMap has built it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        NetManage.getSingleton().registerHandler(m_handler);
        if (this.m_googleApiClient != null) {
            m_googleApiClient.connect();
        }
    }

    /**
     * Stops an active recording first so the native handle is closed, then frees the microphone;
     * m_audioRecord is null when permissions were refused.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (m_bIsRecording) {
            stopRecord();
        }
        if (m_audioRecord != null) {
            m_audioRecord.release();
            m_audioRecord = null;
        }
    }

    /**
     * Widens the location panel and pushes its left margin by one window width; showLocationUI
     * subtracts the same amount, so the two must alternate for the layout to return to where it
     * started.
     */
    private void showRecordUI() {
        m_ivStart.setClickable(true);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) m_llLocation.getLayoutParams();
        layoutParams.width += ViewUtil.getWindowWidth();
        layoutParams.leftMargin += ViewUtil.getWindowWidth();
        m_llLocation.setLayoutParams(layoutParams);

        m_tvBack.setVisibility(View.GONE);
        m_btnRight.setVisibility(View.VISIBLE);
    }

    /**
     * Formats with at most precision decimals, rounding away from zero and using the default
     * locale's symbols; for example round(113.1234561, 6) gives "113.123457" and round(22.5, 6)
     * gives "22.5".
     */
    private String round(double d, int precision) {

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(precision);
        df.setRoundingMode(RoundingMode.UP);
        return df.format(d);
    }

    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_location: // 定位
                    locate();
                    break;
                case R.id.btn_upload: // 上传视频
                    sendOneKeyAlarm();// 一键报警
                    // All controls stay disabled while the alarm request waits for its reply.
                    // A failed reply enables them again.
                    m_btnUpload.setClickable(false);
                    m_ivStart.setClickable(false);
                    m_btnRecord.setClickable(false);
                    m_btnLocation.setClickable(false);
                    break;
                // Cancel returns to the location view and, if a clip is running, closes it as a
                // finished recording rather than discarding it.
                case R.id.btn_right: // 取消
                    showLocationUI();
                    if (m_bIsRecording) {
                        stopRecord();
                        m_btnRecord.setText(R.string.recorder_video_recording_success);
                        ToastUtil.showTips(R.string.recorder_video_recording_success);
                        stopRecording();
                    }
                    break;
                // The start button toggles: while recording it goes through CMD_STOP, the same
                // path the countdown uses.
                case R.id.iv_start:
                    if (m_bIsRecording) {
                        m_handlerUi.sendEmptyMessage(CMD_STOP);
                    } else {
                        startRecording();
                    }
                    break;
                case R.id.btn_record:
                    showRecordUI();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts the recorder through m_handlerUi and runs a countdown thread. With m_s32Second at 10
     * the loop posts CMD_UPDATE_TIME ten times, one second apart, then sends CMD_STOP if this is
     * still the current countdown and recording is on. stopRecording setting m_s32Second to 0 ends
     * the loop early.
     */
    private void startRecording() {
        m_handlerUi.sendEmptyMessage(CMD_RECORD);

        m_s32Second = 10;
        final int s32CountdownId = ++m_s32CountdownId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (s32CountdownId == m_s32CountdownId && m_s32Second-- > 0) {
                    m_handlerUi.sendEmptyMessage(CMD_UPDATE_TIME);
                    SystemClock.sleep(1000);
                }
                if (s32CountdownId == m_s32CountdownId && m_bIsRecording) {
                    m_handlerUi.sendEmptyMessage(CMD_STOP);
                }
            }
        }).start();
    }

    /**
     * Resets only the countdown and the controls; the native recorder is closed separately by
     * stopRecord, which its callers run first.
     */
    private void stopRecording() {
        m_s32Second = 0;
        m_tvTime.setText("");
        m_tvExplain.setText(R.string.recorder_start_recording);
        m_ivStart.setImageResource(R.drawable.replay_play);
    }

    /**
     * 一键报警
     */
    private void sendOneKeyAlarm() {
        // Shows the loading animation, then sends the alarm as a Pat/OneKeyAlarm request whose
        // reply arrives in m_handler; coordinates go out as empty strings when no position has
        // been fixed yet.
        changeState(1);

        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("Account", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
        editMapLabel.put("AlarmId", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("UserDbId", XmlDevice.setS32Value(SharedPreferencesUtil.getUserDbId()));
        editMapLabel.put("Event", XmlDevice.setStrValue("1915"));
        editMapLabel.put("Longitude", XmlDevice.setStrValue(m_lastLatLng == null ? "" : m_lastLatLng.longitude + ""));
        editMapLabel.put("Latitude", XmlDevice.setStrValue(m_lastLatLng == null ? "" : m_lastLatLng.latitude + ""));
        editMapLabel.put("Height", XmlDevice.setS32Value(0));

        byte[] bCMD = XmlDevice.setSimplePara("Pat", "OneKeyAlarm", editMapLabel);
        NetManage.getSingleton().reqTap(bCMD, 3746);
    }

    /**
     * Stops the microphone and clears m_bIsRecording before the native handle is stopped and
     * closed, so the audio loop and frame callback stop queueing data; m_audioRecord must already
     * exist.
     */
    protected void stopRecord() {
        this.m_audioRecord.stop();// 停止录音
        this.m_bIsRecording = false;

        RecordCore.RMStopRun(m_s64Handle);
        RecordCore.RMCloseHandle(m_s64Handle);
        m_s64Handle = 0;
    }

    /**
     * The handle is opened and given its path and 240x180 size before any data starts, and
     * m_bIsRecording is set before AudioThread starts, since that thread exits as soon as it reads
     * false.
     */
    protected void startRecord() {
        this.m_bIsRecord = true;

        m_strPath = getLocalVideoPath();
        m_s64Handle = RecordCore.RMOpenHandle();
        RecordCore.RMSetFileInfo(m_s64Handle, m_strPath, SAVE_WIDTH, SAVE_HEIGHT);
        RecordCore.RMStartRun(m_s64Handle);
        m_audioRecord.startRecording();
        this.m_bIsRecording = true;

        new Thread(new AudioThread()).start();
    }

    /**
     * Records 8000 Hz mono 16-bit PCM from the microphone with the smallest buffer the platform
     * allows; only startRecord starts it.
     */
    public void createAudioRecord() {
        // 音频数据大小
        int s32RecordBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

        m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, s32RecordBufferSize);
    }

    /**
     * Runs for every preview frame but works only while recording. The 320x240 NV21 frame is split
     * into planar Y, U and V, a centred region 180 wide and 240 high is cut out, and that region
     * is turned a quarter turn clockwise into a 240x180 frame. A month-day time stamp is drawn on
     * it, then it is queued to the recorder and shown in m_yuvSurface.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (m_bIsRecording) {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int min = cal.get(Calendar.MINUTE);
            int sec = cal.get(Calendar.SECOND);

            String strTime = String.format("%02d-%02d %02d:%02d:%02d", month, day, hour, min, sec);

            int s32OldWidth = VIDEO_WIDTH;
            int s32OldHeight = VIDEO_HEIGHT;

            int s32NewWidth = SAVE_HEIGHT;
            int s32NewHeight = SAVE_WIDTH;

            // With these sizes the crop starts at x = (320 - 180) / 2 = 70 and y = (240 - 240) / 2
            // = 0, so only the sides are cut.
            int s32NewStartX = (s32OldWidth - s32NewWidth) / 2;
            int s32NewStartY = (s32OldHeight - s32NewHeight) / 2;

            // Plane offsets in the cropped buffer: U starts after 180 * 240 = 43200 luma bytes and
            // V at 43200 * 5 / 4 = 54000.
            int s32NewPosU = s32NewWidth * s32NewHeight;
            int s32NewPosV = s32NewWidth * s32NewHeight * 5 / 4;

            // Source sizes: 320 * 240 = 76800 luma bytes and a quarter of that, 19200, for each
            // chroma plane.
            int s32SizeY = s32OldWidth * s32OldHeight;
            int s32SizeUv = s32SizeY / 4;

            // NV21 stores chroma as interleaved V,U pairs after the luma; the loop below splits
            // them so newYuv holds a U plane then a V plane, e.g. source byte 76800 (V) goes to
            // 96000 and byte 76801 (U) goes to 76800.
            byte[] newYuv = new byte[data.length];
            System.arraycopy(data, 0, newYuv, 0, s32SizeY);// 复制Y

            // color 进行 uv
            for (int ii = 0; ii < s32SizeUv; ii++) {
                // v
                newYuv[s32SizeY + s32SizeUv + ii] = data[ii * 2 + s32SizeY];
                // u
                newYuv[s32SizeY + ii] = data[ii * 2 + s32SizeY + 1];
            }

            // Cropped planar buffer of 180 * 240 * 3 / 2 = 64800 bytes.
            byte[] newData = new byte[s32NewWidth * s32NewHeight * 3 / 2];// yuv大小
            // Y
            for (int mi = 0; mi < s32NewWidth; mi++) {
                for (int ni = 0; ni < s32NewHeight; ni++) {
                    newData[ni * s32NewWidth + mi] = newYuv[s32NewStartY * s32OldWidth + ni * s32OldWidth + s32NewStartX + mi];
                    // Chroma is copied once per 2x2 block, at odd source column and row; with
                    // startX 70, mi = 1 is source column 71, which reads column 35 and row ni / 2
                    // of the source chroma planes.
                    if ((1 == ((mi + s32NewStartX) % 2)) && (1 == ((ni + s32NewStartY) % 2))) {
                        // U
                        int pix = s32OldWidth * s32OldHeight + (s32OldWidth >> 1) * (s32NewStartY + ni >> 1) + (s32NewStartX + mi >> 1);
                        newData[s32NewWidth / 2 * (ni / 2) + s32NewPosU + mi / 2] = newYuv[pix];
                        // V
                        pix += s32OldWidth * s32OldHeight / 4;
                        newData[s32NewWidth / 2 * (ni / 2) + s32NewPosV + mi / 2] = newYuv[pix];
                    }
                }
            }
            // Each column of the cropped image is read from bottom to top and written as one
            // output row, so output row 0 is source column 0 read from row 239 up to row 0.
            byte[] rotatedData = new byte[newData.length];
            // Y
            int s32Index = 0;
            for (int ii = 0; ii < s32NewWidth; ii++) {
                int tempIndex = ii;
                // Starting at the U offset and stepping back one row before each read makes the
                // first read land on row 239, at 43200 - 180 = 43020.
                int s32TempWidth = s32NewPosU;
                for (int jj = 0; jj < s32NewHeight; jj++) {
                    s32TempWidth -= s32NewWidth;
                    rotatedData[s32Index++] = newData[s32TempWidth + tempIndex];
                }
            }
            // Chroma planes here are 90x120, 10800 bytes each; U and V are rotated in the same
            // loop, with V lying 10800 bytes after U in both buffers.
            int s32DivU = s32NewWidth * s32NewHeight / 4;
            int s32WidthU = s32NewWidth / 2;
            int s32HeightU = s32NewHeight / 2;
            // UU VV
            s32Index = s32NewPosU;
            for (int ii = 0; ii < s32WidthU; ii++) {
                int tempIndex = ii;
                int s32TempWidth = s32NewPosU + s32DivU;
                for (int jj = 0; jj < s32HeightU; jj++) {
                    s32TempWidth -= s32WidthU;
                    rotatedData[s32Index] = newData[s32TempWidth + tempIndex];
                    rotatedData[s32Index + s32DivU] = newData[s32TempWidth + tempIndex + s32DivU];
                    s32Index++;
                }
            }

            // The stamp and the display both receive 240 and then 180, the rotated size.
            YuvDraw.yuv420DrawString(rotatedData, strTime, 2, 2, 1, s32NewHeight, s32NewWidth);

            if (m_bIsRecord) RecordCore.RMEnqueueYuv(m_s64Handle, rotatedData, rotatedData.length);

            m_yuvSurface.refresh(rotatedData, s32NewHeight, s32NewWidth);
        }
    }

    /**
     * Scales the JPEG to 320x240 (a 1280x960 shot is scaled by 0.25 both ways), saves it as the
     * alarm id's .jpg and restarts the preview, which the camera halts after taking a picture. A
     * failure while decoding or saving is only logged, and the preview still restarts.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            int s32Width = bitmap.getWidth();
            int s32Height = bitmap.getHeight();

            float fScaleWidth = (float) VIDEO_WIDTH / s32Width;
            float fScaleHeight = (float) VIDEO_HEIGHT / s32Height;

            Matrix matrix = new Matrix();
            matrix.postScale(fScaleWidth, fScaleHeight); //长和宽放大缩小的比例
            Bitmap bitMapNew = Bitmap.createBitmap(bitmap, 0, 0, s32Width, s32Height, matrix, true);

            if (!bitmap.isRecycled()) {
                bitmap.recycle();    // 回收bitmap空间
            }
            File file = new File(getLocalPicPath());
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitMapNew.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (camera != null) {
            camera.startPreview();
        }
    }

    /**
     * The preview is stopped before parameters change. Frames are asked for as NV21 at 320x240,
     * the size onPreviewFrame assumes; setDisplayOrientation turns only the on-screen preview, so
     * onPreviewFrame does its own rotation. Does nothing when the camera failed to open.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (m_camera != null) {
            if (m_bIsPreviewRunning) {
                m_camera.stopPreview();
            }

            Camera.Parameters params = m_camera.getParameters();
            params.setPreviewFormat(ImageFormat.NV21);
            params.setPreviewSize(VIDEO_WIDTH, VIDEO_HEIGHT);
            m_camera.setParameters(params);
            m_camera.setPreviewCallback(this);

            m_camera.setDisplayOrientation(90);

            try {
                m_camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            m_camera.startPreview();
            m_bIsPreviewRunning = true;
        }
    }

    /**
     * Opens camera 0; if that throws, recording is disabled and permissions are asked for again,
     * and m_camera stays null so surfaceChanged does nothing.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            m_camera = Camera.open(0);
        } catch (Exception e) {
            e.printStackTrace();
            m_btnRecord.setClickable(false);
            m_btnRecord.setBackgroundResource(R.drawable.bg_login_on);
            m_ivStart.setClickable(false);
            m_permissionHelper.requestPermissions();
        }
    }

    /**
     * The preview callback is removed before release so no frame reaches onPreviewFrame from a
     * released camera.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (m_camera != null) {
            m_camera.setPreviewCallback(null);
            m_camera.stopPreview();
            m_bIsPreviewRunning = false;
            m_camera.release();
            m_camera = null;
        }
    }

    /**
     * Builds a path in the upload directory named after m_strAlarmId with a .264 extension,
     * creating the directory first; an id of 123 gives "<upload dir>/123.264".
     */
    public String getLocalVideoPath() {
        String strPicPath = FileUtil.getUpLoadPath() + "/";
        File fileDir = new File(strPicPath);

        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        return strPicPath + m_strAlarmId + ".264";
    }

    /**
     * Same directory and base name as the video, with .jpg.
     */
    public String getLocalPicPath() {
        String strPicPath = FileUtil.getUpLoadPath() + "/";
        File fileDir = new File(strPicPath);

        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        return strPicPath + m_strAlarmId + ".jpg";
    }

    /**
     * Reverses showRecordUI's width and margin shift and disables the start button again.
     */
    private void showLocationUI() {
        m_ivStart.setClickable(false);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) m_llLocation.getLayoutParams();
        layoutParams.width -= ViewUtil.getWindowWidth();
        layoutParams.leftMargin -= ViewUtil.getWindowWidth();
        m_llLocation.setLayoutParams(layoutParams);
        m_tvBack.setVisibility(View.VISIBLE);
        m_btnRight.setVisibility(View.GONE);
    }

    /**
     * The helper handles the result first; results it reports as not allowed are also passed to
     * the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        boolean allowed = m_permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults);
        if (!allowed) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    /**
     * Location, camera, storage and microphone are requested together, and the success path sets
     * up map, camera and audio on that basis.
     */
    @Override
    public String[] getPermissions() {
        return new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
        };
    }

    /**
     * Runs initMap, then initView, then the audio recorder and the alarm id that names the files,
     * and the camera surface last. It also clears MaApplication's alarm dialog flag, which each
     * finishing case in m_handlerUi sets back to true.
     */
    @Override
    public void requestPermissionsSuccess() {
        initMap(); // GPS
        initView();
        createAudioRecord();// 音频

        m_strAlarmId = System.currentTimeMillis() + "";

        initCamera();
        MaApplication.setIsShowAlarmDialog(false);
    }

    /**
     * Uses the last fused location when it is available, and only logs when that location is null.
     */
    @SuppressLint("MissingPermission")
    private void locate() {
        // Returns quietly until both the map and the API client exist and the client is connected.
        if (m_mapGoogle == null || m_googleApiClient == null || !m_googleApiClient.isConnected()) return;

        Location lastLocation;
        LocationAvailability locationAvailability
                = LocationServices.FusedLocationApi.getLocationAvailability(m_googleApiClient);
        if (locationAvailability != null && locationAvailability.isLocationAvailable()) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(m_googleApiClient);
            if (lastLocation != null) {
                m_lastLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                locateData();
            } else {
                LogUtil.e("lastLocation = null");
            }
        } else {
            LogUtil.e("locationAvailability = null");
            // Without an available location, high-accuracy updates are requested every 2 s (at
            // most every 1 s, and only after 50 m of movement); they arrive in onLocationChanged.
            LocationRequest mLocationRequest = LocationRequest.create();

            mLocationRequest.setInterval(2000); // 2 seconds, in milliseconds
            mLocationRequest.setFastestInterval(1000); // 1 second, in milliseconds
            mLocationRequest.setSmallestDisplacement(50f);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);


            LocationServices.FusedLocationApi.requestLocationUpdates(this.m_googleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Needs m_mapGoogle and m_lastLatLng to be set. Replaces all map markers with one at the
     * position, zooms to level 16, shows the coordinates to six decimals and starts the address
     * lookup.
     */
    private void locateData() {
        m_mapGoogle.clear();
        m_mapGoogle.addMarker(new MarkerOptions().position(this.m_lastLatLng));
        m_mapGoogle.animateCamera(CameraUpdateFactory.newLatLngZoom(this.m_lastLatLng, 16));


        String strCoordinate = getString(R.string.recorder_coordinates);
        String strLatitude = round(m_lastLatLng.latitude, 6);
        String strLongitude = round(m_lastLatLng.longitude, 6);
        m_tvCoordinate.setText(strCoordinate + strLatitude + "," + strLongitude);
        reqLocationData();
    }

    /**
     * Posts to the URL built from the position with 5 second connect and read timeouts, off the
     * main thread; a non-200 status or any exception yields null, and onPostExecute on the main
     * thread parses only a non-empty body. The position is read when the task runs, so a later tap
     * may already have replaced it.
     */
    @SuppressLint("StaticFieldLeak")
    private void reqLocationData() {
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    HttpClient httpClint = new DefaultHttpClient();
                    httpClint.getParams().setParameter(
                            CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    httpClint.getParams().setParameter(
                            CoreConnectionPNames.SO_TIMEOUT, 5000);
                    HttpPost post = new HttpPost(WeatherUtil.createGetLocationUri(
                            m_lastLatLng.latitude, m_lastLatLng.longitude));
                    HttpResponse response = httpClint.execute(post);
                    int s32Code = response.getStatusLine().getStatusCode();
                    if (s32Code == HttpStatus.SC_OK) {
                        return EntityUtils.toString(response.getEntity(), "utf-8");
                    } else {
                        LogUtil.e("s32Code:" + s32Code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (!TextUtils.isEmpty(result)) {
                    analysisLocationData(result);
                }
                super.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Accepts status "ok" in any letter case; among the results, the last one whose geometry
     * location_type is GEOMETRIC_CENTER wins, since each match overwrites m_strLastLocate. A
     * missing key throws and is caught, leaving the address text unchanged.
     */
    private void analysisLocationData(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            String strStatus = jsonObject.getString("status");
            if ("ok".equalsIgnoreCase(strStatus)) {
                JSONArray jsonArrayResults = jsonObject.getJSONArray("results");
                for (int ii = 0; ii < jsonArrayResults.length(); ii++) {
                    JSONObject jsonResultsItem = jsonArrayResults.getJSONObject(ii);
                    JSONObject jsonGeometry = jsonResultsItem.getJSONObject("geometry");
                    String strLocationType = jsonGeometry.getString("location_type");
                    if ("GEOMETRIC_CENTER".equals(strLocationType)) {
                        String strFormattedAddress = jsonResultsItem.getString("formatted_address");
                        if (!TextUtils.isEmpty(strFormattedAddress)) {
                            m_strLastLocate = strFormattedAddress;
                        }
                    }
                }
                if (!TextUtils.isEmpty(m_strLastLocate)) {
                    m_tvAddress.setText(getString(R.string.recorder_address) + m_strLastLocate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 1 shows and starts the loading animation, 2 stops and hides it; other values do nothing.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 1: {
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
            }
            break;
            case 2: {
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
            }
            break;
        }
    }

    /**
     * Each callback only stores a value or posts a code to m_handlerUi, so progress display and
     * finishing run on that handler's thread.
     */
    UpLoadVideoFile.OnUpLoadListener m_onUpLoadListener = new UpLoadVideoFile.OnUpLoadListener() {

        @Override
        public void startUpLoad() {
            m_handlerUi.sendEmptyMessage(CMD_UPLOAD_VIDEO_START);
        }

        @Override
        public void processUpLoad(int s32Position) {
            m_s32PerVideo = s32Position;
            m_handlerUi.sendEmptyMessage(CMD_UPDATE_RECORD);
        }

        @Override
        public void endUpLoad() {
            m_handlerUi.sendEmptyMessage(CMD_UPLOAD_VIDEO_SUCCESS);
        }
    };

    /**
     * Created as a field, so it is bound to the thread that builds the activity and runs every
     * view change posted from other threads.
     */
    private Handler m_handlerUi = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_STOP: {
                    // A stop from the button and one from the countdown can both arrive; only the
                    // first acts.
                    if (!m_bIsRecording) break;
                    stopRecord();
                    showLocationUI();
                    m_btnRecord.setText(R.string.recorder_video_recording_success);
                    ToastUtil.showTips(R.string.recorder_video_recording_success);
                    stopRecording();
                }
                break;
                case CMD_RECORD: {
                    startRecord();
                    m_ivStart.setImageResource(R.drawable.replay_stop);
                }
                break;
                case CMD_UPLOAD_VIDEO_START: {
                    ToastUtil.showTips(R.string.recorder_start_upload);
                    m_pbUpload.setVisibility(View.VISIBLE);
                }
                break;
                case CMD_UPDATE_RECORD: {
                    m_pbUpload.setProgress(m_s32PerVideo);
                    m_tvUpload.setText(m_s32PerVideo + "%");
                }
                break;
                // Upload end sets the alarm dialog flag back and closes the screen, like the
                // failure and the no-video alarm cases below.
                case CMD_UPLOAD_VIDEO_SUCCESS: {
                    ToastUtil.showTips(R.string.recorder_video_upload_video_success);
                    MaApplication.setIsShowAlarmDialog(true);
                    finish();
                }
                break;
                case CMD_UPLOAD_VIDEO_FAIL: {
                    ToastUtil.showTips(R.string.recorder_video_upload_video_fail);
                    MaApplication.setIsShowAlarmDialog(true);
                    finish();
                }
                break;
                case CMD_UPDATE_TIME: {
                    m_tvTime.setText(m_s32Second + "");
                    m_tvExplain.setText(R.string.recorder_finish);
                }
                break;
                case CMD_ONE_KEY_ALARM: {
                    ToastUtil.showTips(R.string.recorder_one_key_alarm_success);
                    MaApplication.setIsShowAlarmDialog(true);
                    finish();
                }
                break;
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing for a
            // plain Handler.
            return false;
        }
    });


    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Only replies whose last label is OneKeyAlarm are handled, and msg.obj must be a
                // StructDocument. On success after a recording, m_strPath is uploaded to the Ip
                // and Port from the reply, and the activity finishes when the upload ends. Without
                // a recording it finishes at once. A failed reply hides the loading animation and
                // enables the controls again.
                case 4660: {
                    StructDocument structDocument = (StructDocument) msg.obj;
                    Document document = structDocument.getDocument();

                    String[] arrayPath = structDocument.getArrayLabels();
                    String strThirdLabel = arrayPath[arrayPath.length - 1];
                    if ("OneKeyAlarm".equals(strThirdLabel)) {
                        changeState(2);

                        boolean bSuccess = XmlDevice.parseReqIsSuccess(document, arrayPath);
                        if (bSuccess) {
                            if (m_bIsRecord) {
                                // Ip and Port go to the upload connection, while DbIp, DbPort and
                                // AlarmNumber travel inside the StructTransAlarmVideo.
                                HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
                                final String strIp = XmlDevice.getStrValue(mapLabel.get("Ip"));
                                final int s32Port = XmlDevice.getS32Value(mapLabel.get("Port"));
                                final String strDbIp = XmlDevice.getStrValue(mapLabel.get("DbIp"));
                                int s32DbPort = XmlDevice.getS32Value(mapLabel.get("DbPort"));
                                String strAlarmNumber = XmlDevice.getStrValue(mapLabel.get("AlarmNumber"));

                                // 上传视频文件
                                UpLoadVideoFile upLoadVideoFile = new UpLoadVideoFile();
                                upLoadVideoFile.setOnUpLoadListener(m_onUpLoadListener);
                                StructNetInfo netInfo = new StructNetInfo();
                                netInfo.setDomain(strIp);
                                netInfo.setPort(s32Port);
                                upLoadVideoFile.setNetInfo(netInfo);

                                StructTransAlarmVideo structTransAlarmVideo = new StructTransAlarmVideo();
                                structTransAlarmVideo.setAccount(MaApplication.getAccount());
                                structTransAlarmVideo.setAlarmNumber(strAlarmNumber);
                                structTransAlarmVideo.setDbIp(strDbIp);
                                structTransAlarmVideo.setDbPort(s32DbPort);
                                upLoadVideoFile.SetTransAlarmVideo(structTransAlarmVideo);

                                // Uploads the file from the latest startRecord; progress and
                                // completion come back through m_onUpLoadListener.
                                upLoadVideoFile.start(m_strPath);
                            } else {
                                m_handlerUi.sendEmptyMessage(CMD_ONE_KEY_ALARM);
                            }
                        } else {
                            m_btnUpload.setClickable(true);
                            // Record is enabled again only when a camera is open; the start button
                            // is left disabled.
                            m_btnRecord.setClickable(m_camera != null);
                            m_btnLocation.setClickable(true);
                        }
                    }
                }
                break;
            }
            return false;
        }
    });

    /**
     * Views are still built, but map, camera and audio stay uninitialised and recording is
     * disabled.
     */
    @Override
    public void requestPermissionsFail() {
        initView();
        m_btnRecord.setClickable(false);
    }

    /**
     * Only the first fix is used; later updates keep arriving but change nothing once m_lastLatLng
     * is set, including by a tap on the map.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (m_lastLatLng == null) {
            // 定位成功，但是这个方法一直调用
            m_lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            locateData();
        }
    }

    /**
     * Locates only when no position exists yet, so a reconnect after onResume keeps the position
     * already chosen.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (m_lastLatLng == null) {
            locate();
        }
    }

    @Override
    public void onConnectionSuspended(int s32Cause) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Returning false keeps the map's default marker click behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Reads 320-byte chunks, 160 samples or 20 ms at 8000 Hz 16-bit mono, and queues each positive
     * read while recording. ERROR_INVALID_OPERATION causes a 5 ms pause and a retry, other
     * non-positive results are skipped, and the loop ends when m_bIsRecording turns false.
     */
    class AudioThread implements Runnable {
        @Override
        public void run() {
            try {
                byte[] arrayAudioData = new byte[320 * 1];
                while (m_bIsRecording) {
                    int s32ReadSize = m_audioRecord.read(arrayAudioData, 0, arrayAudioData.length);
                    if (AudioRecord.ERROR_INVALID_OPERATION != s32ReadSize) {
                        if (s32ReadSize > 0) {
                            if (m_bIsRecord) RecordCore.RMEnqueuePcm(m_s64Handle, arrayAudioData, s32ReadSize);
                        }
                    } else {
                        Thread.sleep(5);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
