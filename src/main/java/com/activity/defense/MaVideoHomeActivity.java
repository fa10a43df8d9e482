/*
 * Shows one device's home screen, with a radio group switching between a live-preview fragment, a
 * peripheral-device fragment and an arming/alarm fragment. The device's attributes are read once
 * from the map passed in the launching intent and exposed through the getter overrides inherited
 * from MaBaseVideoActivity. A broadcast receiver, registered in onCreate and removed in onDestroy,
 * pushes alarm-status and area updates for this device id into the arm fragment, creating it first
 * if needed. Rotation hides or restores the title bar, control strip and status bar, and forwards
 * full-screen switching to the preview fragment only while it is the selected tab. Storage and
 * audio permissions go through a PermissionHelper, and the preview tab opens only once audio
 * permission is held.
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
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.database.MaDataBase;
import com.fragment.MaArmBaseFragment;
import com.fragment.MaArmMaxJsonFragment;
import com.fragment.MaHomeRealFragment;
import com.fragment.MaPeripheralDevJsonFragment;
import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;
import com.util.OrientationUnlockListener;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.PermissionUtil;

import java.util.HashMap;

public class MaVideoHomeActivity extends MaBaseVideoActivity implements PermissionInterface {

    /**
     * Intent map kept for the activity's life: getP2pId, getP2pUserPwd and the settings button
     * read "P2pId" and "P2pUserPwd" from it on each call rather than from cached fields.
     */
    private HashMap<String, Object> m_hmData;

    /**
     * The three fragments are created lazily and reused, so switching tabs back and forth replaces
     * the container with the same instance.
     */
    private MaHomeRealFragment m_homeRealFragment;//实时预览
    private MaPeripheralDevJsonFragment m_peripheralDevJsonFragment;//设备接入
    private MaArmBaseFragment m_armFragment;//布防或报警

    private ReceiveBroadCast m_receiveBroadCast;//广播，用于更新报警状态

    private String m_strDevId;
    private String m_strDevAlias;
    /**
     * Starts from the intent's "AlarmState", is replaced by broadcast values of 0 or more, and is
     * re-applied to the arm fragment in every onResume.
     */
    private int m_s32AlarmStatus;
    private long m_s64DevType;
    private int m_s32Chs;
    private int m_s32SourceType;
    /**
     * Index of the last tab actually shown; full-screen calls reach the preview fragment only
     * while this is 0.
     */
    private int m_s32SelectTap;
    private boolean m_bIsShareDev;
    private boolean m_bIsGSM;
    private boolean m_bIsPrivacy;

    /**
     * Set by onConfigurationChanged and setLandScapeEn; the back key uses it to choose between
     * leaving full screen and finishing.
     */
    private boolean m_bIsLandScape;
    private FrameLayout m_flCtrl;
    private LinearLayout m_titleBar;

    private PermissionHelper mPermissionHelper;
    private OrientationUnlockListener m_orientationListener;

    @SuppressLint({"ClickableViewAccessibility", "WrongViewCast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持屏幕常亮
        // The sensor decides orientation; the listener enabled here is disabled in onDestroy.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        m_orientationListener = new OrientationUnlockListener(this);
        m_orientationListener.enable();
        // The intent must carry "IT_HMDATA", because the next line dereferences the map.
        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        // Only the presence of the "FromAccount" key matters, not its value.
        m_bIsShareDev = m_hmData.containsKey("FromAccount");
        setContentView(R.layout.activity_ma_video_home);

        m_flCtrl = (FrameLayout) findViewById(R.id.fl_ctrl);
        m_titleBar= (LinearLayout) findViewById(R.id.title_bar);

        // The click handler reads the device fields at click time, so it sees the values assigned
        // below; the settings screen uses request code 0, and onActivityResult then rereads
        // privacy.
        Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MaVideoHomeActivity.this, MaSettingDvrJsonActivity.class);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DEV_CH", m_s32Chs);
                intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                intent.putExtra("IT_DEV_SOURCE", m_s32SourceType);
                intent.putExtra("IT_DEV_DID", (String) m_hmData.get("P2pId"));
                intent.putExtra("IT_DEV_IS_SHARE", m_bIsShareDev);
                startActivityForResult(intent, 0);
            }
        });
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(R.string.all_setting);
        m_strDevId = (String) m_hmData.get("DevId");
        m_strDevAlias = (String) m_hmData.get("DevAlias");
        setTitle(m_strDevAlias);
        setBackButton();
        m_s32AlarmStatus = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
        // Privacy is true only for the exact string "1"; a missing value yields false instead of
        // failing.
        m_bIsPrivacy = "1".equals(m_hmData.get("Privacy"));
        int s32Chs = XmlDevice.changeStrToS32((String) m_hmData.get("Channels"));
        m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));
        // A channel count of 0 falls back to 4.
        if (s32Chs == 0) {
            s32Chs = 4;
        }
        m_s32Chs = s32Chs;
        m_s32SourceType = XmlDevice.changeStrToS32((String) m_hmData.get("SourceType"));
        // Source types 0 and 1 mean non-GSM; any other value, e.g. 2, sets m_bIsGSM.
        m_bIsGSM = !(m_s32SourceType == 0 || m_s32SourceType == 1);

        // Made before the first tab is checked: without audio permission the tab asks through it.
        mPermissionHelper = new PermissionHelper(this, this);
        RadioGroup rgFragmentCtrl = (RadioGroup) findViewById(R.id.rg_fragmentCtrl);
        // The listener must be set before the first child is checked, because checking it triggers
        // the listener and opens the preview tab or the audio request.
        rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
        RadioButton firstChild = (RadioButton) rgFragmentCtrl.getChildAt(0);
        firstChild.setChecked(true);

        registerReceiver();
        mPermissionHelper.requestPermissions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从数据库重新读取隐私状态
        MaDataBase dataBase = new MaDataBase();
        // Runs after any return from a started activity, whatever the request and result codes, so
        // a privacy change made in settings is picked up here.
        m_bIsPrivacy = dataBase.isDevPrivacy(m_strDevId);
    }

    private void registerReceiver() {
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_AREA");
        filter.addAction("ACTION_UPDATE_ALARM_STATUS");
        // On API 33 and later the receiver is registered as not exported, so other apps cannot
        // deliver these actions to it; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_receiveBroadCast, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_receiveBroadCast, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped until the arm fragment exists; once it exists, the cached status is pushed again
        // each time the activity comes to the front.
        if (m_armFragment != null) {
            m_armFragment.setAlarmState(m_s32AlarmStatus);
        }
    }

    @Override
    protected void onDestroy() {
        if (m_receiveBroadCast != null) {
            unregisterReceiver(m_receiveBroadCast);
        }
        m_orientationListener.disable();
        super.onDestroy();
    }

    private void initArmFragment() {
        // Called from tab 3 and from the receiver, so a broadcast can update an arm fragment that
        // has not been shown yet; a new fragment is seeded with the cached status.
        if (m_armFragment == null) {
            m_armFragment = new MaArmMaxJsonFragment();
            m_armFragment.setAlarmState(m_s32AlarmStatus);
        }
    }

    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Tabs are identified by their position among the group's children, not by view id: 0
            // is preview, 1 is peripherals and 3 is arming.
            int s32Index = group.indexOfChild(group.findViewById(checkedId));
            if (s32Index == 0) {
                // Without audio permission the request is repeated and the method returns before
                // m_s32SelectTap changes, so full-screen handling still targets the previous tab.
                if (!PermissionUtil.isHasAudioPermission()) {
                    mPermissionHelper.requestPermissions();
                    return;
                } else {
                    if (m_homeRealFragment == null) {
                        m_homeRealFragment = new MaHomeRealFragment();
                    }
                    // commitAllowingStateLoss lets the replacement run even after state has been
                    // saved; such a transaction is not restored if the activity is recreated.
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_homeRealFragment).commitAllowingStateLoss();
                }
            } else if (s32Index == 1) {
                if (m_peripheralDevJsonFragment == null) {
                    m_peripheralDevJsonFragment = new MaPeripheralDevJsonFragment();
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_peripheralDevJsonFragment).commitAllowingStateLoss();
            } else if (s32Index == 2) {
            } else if (s32Index == 3) {
                initArmFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_armFragment).commitAllowingStateLoss();
            }
            // Reached for indexes 1 to 3 and for an index of 0 with permission held.
            m_s32SelectTap = s32Index;
        }
    };

    //广播接收更新布防，报警
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            // Broadcasts for other device ids are ignored, and a missing "AlarmStatus" extra
            // yields -1, which is also ignored; e.g. status 2 for this device is stored and shown.
            if ("ACTION_UPDATE_ALARM_STATUS".equals(strAction)) {
                String strDevId = intent.getStringExtra("IT_DEV_ID");
                int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
                if (m_strDevId.equals(strDevId)) {
                    if (s32AlarmStatus > -1) {
                        m_s32AlarmStatus = s32AlarmStatus;
                        initArmFragment();
                        m_armFragment.setAlarmStateView(s32AlarmStatus);
                    }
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

    @Override
    public void ctrlAudio(boolean w8IsOpen) {
    }

    @Override
    public boolean isOpenAudio() {
        return false;
    }

    @Override
    public void setSelectCh(int s32SelectCh) {
    }

    @Override
    public void setDevPrivacy(boolean isPrivacy) {
        // Changes only the in-memory flag; the next onActivityResult overwrites it from the
        // database.
        m_bIsPrivacy = isPrivacy;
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

    @Override
    public boolean isLandScape() {
        return m_bIsLandScape;
    }

    @Override
    public void setLandScapeEn(boolean w8IsLandScape) {
        m_bIsLandScape = w8IsLandScape;
    }

    @Override
    public String getP2pId() {
        return (String) m_hmData.get("P2pId");
    }

    @Override
    public String getP2pUserPwd() {
        return (String) m_hmData.get("P2pUserPwd");
    }

    /**
     * Clearing FLAG_FULLSCREEN brings the status bar back; hideBar sets the same flag.
     */
    private void showBar() {//显示状态栏
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
    }

    private void hideBar() {//隐藏状态栏,全屏
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the title bar and control strip and goes full screen; any other
        // orientation restores them.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = true;
            m_titleBar.setVisibility(View.GONE);
            m_flCtrl.setVisibility(View.GONE);
            if (m_homeRealFragment != null && m_s32SelectTap == 0) {
                m_homeRealFragment.enterFullScreen();
            }
            hideBar();
        } else {
            m_bIsLandScape = false;
            m_titleBar.setVisibility(View.VISIBLE);
            m_flCtrl.setVisibility(View.VISIBLE);
            if (m_homeRealFragment != null && m_s32SelectTap == 0) {
                m_homeRealFragment.exitFullScreen();
            }
            showBar();
        }
        // Keep-screen-on is applied again after each rotation. The full-screen lock holds until
        // the device is turned to match; m_orientationListener then returns it to the sensor.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持屏幕常亮
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int s32keyCode, KeyEvent event) {
        // Acts only on the first back press, not on repeats: in landscape it leaves full screen
        // through the base class and the preview fragment, otherwise it finishes.
        if (s32keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (m_bIsLandScape) {
                exitFullScreen();
                if (m_homeRealFragment != null && m_s32SelectTap == 0) {
                    m_homeRealFragment.exitFullScreen();
                }
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper handles the result first; only a result it does not claim goes to the base
        // class.
        if (!mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)){
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getPermissionsRequestCode() {
        // Request code used by the helper to recognise its own permission results.
        return 10000;
    }

    @Override
    public String[] getPermissions() {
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
