/*
 * Shows live video of one device, one channel at a time, beneath a side menu that lists the
 * devices. onCreate builds the views and the control fragments, then initMenu attaches the device
 * list, which calls back initDevDate and later updateDevData to load a device's map of data. Video
 * views and talkback exist only while the activity is started: onStart and onStop create and
 * destroy them, and updateDevData rebuilds them on a device switch. m_bIsStarted and
 * m_bIsCreateVideo gate every path that touches them. Channel changes from the channel strip
 * handler or from a tap on the video all go through setSelectCh.
 */
package com.activity.wpro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaSettingDvrActivity;
import com.activity.wpro.slidingmenu.SlidingMenu;
import com.fragment.MaRealSingleFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.jalrino.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.JurisdictionUtil;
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

/**
 * Video screen of the WPRO build: the channels of the selected video device (IT_DEV_ID), one at a
 * time, with arm control (WpArmFragment), talkback (WpTalkbackFragment) and the channel strip with
 * replay (WpChFragment) below. The side menu lists the video devices; picking one switches the
 * whole screen to it.
 */
public class WpVideoActivity extends WpBaseVideoActivity implements PermissionInterface {

    /**
     * Starts as the intent's id and is replaced by the "DevId" of the data given to updateDevData.
     */
    private String m_strDevId;
    private String m_strDevAlias;
    private long m_s64DevType;
    /**
     * Never below 1: updateDevData turns a parsed channel count of 0 or less into 1, so the video
     * array always holds at least one view.
     */
    private int m_s32Chs = 1;
    /**
     * Index into m_arrayVideoView, kept within 0 to m_s32Chs - 1 by setSelectCh and reset to 0 on
     * each device switch.
     */
    private int m_s32ChSelect;
    private HashMap<String, Object> m_hmDevData;

    private boolean m_bIsShareDev;
    private boolean m_bIsPrivacy;
    /**
     * Set only by ctrlAudio, and cleared when the channel changes or the video is destroyed.
     */
    private boolean m_bIsOpenAudio;
    /**
     * True between onStart and onStop; updateDevData creates the video right away only while it is
     * set.
     */
    private boolean m_bIsStarted;
    /**
     * True while the video views and the talkback exist; callers check it before touching
     * m_arrayVideoView or m_talkBack.
     */
    private boolean m_bIsCreateVideo;

    private TextView m_tvTitle;
    private Button m_btnSetting;
    private FrameLayout m_flTalkback;
    private SlipButton m_slipDuplex;
    private TalkBackDialog m_dialogTalkBack;

    /**
     * One view per channel, indexed by channel; null while no video is created.
     */
    private VideoBaseView[] m_arrayVideoView;
    private TalkBack m_talkBack;
    private MaRealSingleFragment m_realSingleFragment;
    private WpArmFragment m_armFragment;
    private WpChFragment m_chFragment;
    private WpTalkbackFragment m_talkbackFragment;
    private WpDevListFragment m_devListFragment;
    private PermissionHelper m_permissionHelper;

    /**
     * A tap on the channel strip: message what is the channel.
     */
    private Handler m_handlerCh = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // setSelectCh drops out-of-range channels and calls made before the video exists;
            // returning false lets the Handler's own handleMessage run as well.
            setSelectCh(msg.what);
            return false;
        }
    });

    /**
     * Tabs by position: 0 arm, 2 talkback, 3 channels (1, the DVR function tab of this layout,
     * stays hidden).
     */
    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The position among the group's children decides, not the id, so the hidden child 1
            // still counts and talkback is 2.
            int s32Index = group.indexOfChild(group.findViewById(checkedId));
            if (s32Index == 0) {
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_armFragment).commitAllowingStateLoss();
            } else if (s32Index == 2) {
                // With privacy on, the talkback fragment is not shown and the current one stays in
                // place.
                if (m_bIsPrivacy) {
                    ToastUtil.showTips(R.string.setting_privacy_function_on);
                } else if (!PermissionUtil.isHasAudioPermission()) {
                    // Without RECORD_AUDIO it asks first; requestPermissionsSuccess then shows the
                    // talkback fragment.
                    m_permissionHelper.requestPermissions();
                } else {
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commitAllowingStateLoss();
                }
            } else if (s32Index == 3) {
                // The count and selection are pushed before showing the strip, so it matches the
                // current device even after a switch.
                m_chFragment.setChs(m_s32Chs);
                m_chFragment.setSelectCh(m_s32ChSelect);
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_chFragment).commitAllowingStateLoss();
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while video is on it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ma_video);

        // initDevDate looks this id up in the menu's list once the list exists.
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        // The side menu lists the video devices.
        ACTIVITY_TYPE = 0;

        m_tvTitle = (TextView) findViewById(R.id.tv_title);
        ViewUtil.setViewListener(this, R.id.ib_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The settings screen gets the current device's id, channel count, type, source type, P2P
        // id and share flag from the loaded data.
        m_btnSetting = ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WpVideoActivity.this, MaSettingDvrActivity.class);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DEV_CH", m_s32Chs);
                intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                intent.putExtra("IT_DEV_SOURCE", XmlDevice.changeStrToS32((String) m_hmDevData.get("SourceType")));
                intent.putExtra("IT_DEV_DID", (String) m_hmDevData.get("P2pId"));
                intent.putExtra("IT_DEV_IS_SHARE", m_bIsShareDev);
                startActivity(intent);
            }
        });
        m_btnSetting.setText(R.string.all_setting);

        // The live control bar of this layout is not used: the talkback tab carries the audio
        // switch, and a tap on the video plays it.
        findViewById(R.id.layout_video_ctrl).setVisibility(View.GONE);

        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);
        ViewUtil.setViewListener(this, R.id.iv_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the panel also turns the duplex switch off and stops any talkback.
                m_flTalkback.setVisibility(View.GONE);
                m_slipDuplex.setSelect(false);
                if (m_talkBack != null) {
                    m_talkBack.stop();
                }
            }
        });
        m_dialogTalkBack = new TalkBackDialog(this);
        LinearLayout layoutTalkback = (LinearLayout) findViewById(R.id.layout_talkback);
        layoutTalkback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Push to talk while the duplex switch is off.
                if (!m_slipDuplex.isSelect() && m_bIsCreateVideo) {
                    // Pressing sets the talkback's silent flag and shows the dialog; releasing
                    // clears it and dismisses the dialog.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            m_talkBack.setSilent(true);
                            m_dialogTalkBack.show();
                            break;
                        case MotionEvent.ACTION_UP:
                            m_talkBack.setSilent(false);
                            m_dialogTalkBack.dismiss();
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        // Starts off, so push-to-talk is the default mode.
        m_slipDuplex = (SlipButton) findViewById(R.id.iv_duplex);
        m_slipDuplex.setSelect(false);
        m_slipDuplex.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean bIsChecked) {
                // Forwarded to the talkback fragment only while a talkback exists.
                if (m_bIsCreateVideo) {
                    m_talkbackFragment.setFullDuplex(bIsChecked);
                }
            }
        });

        m_armFragment = new WpArmFragment();
        m_chFragment = new WpChFragment();
        // Taps on the strip come back through m_handlerCh as the channel number.
        m_chFragment.registerHandler(m_handlerCh);
        m_talkbackFragment = new WpTalkbackFragment();

        m_permissionHelper = new PermissionHelper(this, this);

        RadioGroup rgFragmentCtrl = (RadioGroup) findViewById(R.id.rg_fragmentCtrl);
        // Child 1 is hidden, so the listener only ever sees positions 0, 2 and 3.
        rgFragmentCtrl.getChildAt(1).setVisibility(View.GONE);
        rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
        ((RadioButton) rgFragmentCtrl.getChildAt(0)).setChecked(true);

        // Last, because updateDevData, reached through the menu, uses the title, the settings
        // button and the fragments made above.
        initMenu();
    }

    /**
     * The video device list as side menu. Once its list exists it calls initDevDate.
     */
    private void initMenu() {
        m_devListFragment = new WpDevListFragment();
        // Puts the menu into the window, so that id_left_menu_frame resolves for the transaction
        // below.
        setBehindContentView(R.layout.left_menu_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.id_left_menu_frame, m_devListFragment).commit();

        SlidingMenu menu = getSlidingMenu();
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset_dev);
        menu.setFadeDegree(0.35f);
    }

    @Override
    public void initDevDate() {
        // Looks up the intent's device among those the menu lists.
        HashMap<String, Object> hmData = m_devListFragment.getDevData(m_strDevId);
        // A device missing from the list closes the screen instead of showing empty data.
        if (hmData == null) {
            finish();
        } else {
            updateDevData(hmData);
        }
    }

    /**
     * Switches the screen to a device of the list: its video is made anew.
     */
    @Override
    public void updateDevData(HashMap<String, Object> hmDevData) {
        // The old device's video is torn down before the fields it was built from are replaced.
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }
        m_hmDevData = hmDevData;
        m_strDevId = (String) hmDevData.get("DevId");
        m_strDevAlias = (String) hmDevData.get("DevAlias");
        m_s64DevType = XmlDevice.changeStrToS64((String) hmDevData.get("DevType"));
        int s32Chs = XmlDevice.changeStrToS32((String) hmDevData.get("Channels"));
        // For example, "Channels" of "4" gives 4 views, while a parsed 0 gives 1.
        m_s32Chs = s32Chs > 0 ? s32Chs : 1;
        m_s32ChSelect = 0;
        // Only the exact string "1" counts as privacy on.
        m_bIsPrivacy = "1".equals(hmDevData.get("Privacy"));
        // The device counts as shared whenever the key exists, whatever its value.
        m_bIsShareDev = hmDevData.containsKey("FromAccount");
        MaApplication.setSelectVideoDevId(m_strDevId);

        m_tvTitle.setText(TextUtils.isEmpty(m_strDevAlias) ? m_strDevId : m_strDevAlias);
        // Hidden for shared devices and when jurisdiction code 66 fails; INVISIBLE keeps its place
        // in the title bar.
        m_btnSetting.setVisibility(!m_bIsShareDev && JurisdictionUtil.checkJurisdictionCode(66) ? View.VISIBLE : View.INVISIBLE);

        int s32AlarmState = XmlDevice.changeStrToS32((String) hmDevData.get("AlarmState"));
        m_armFragment.setAlarmState(s32AlarmState);
        m_armFragment.setAlarmStateView(s32AlarmState);
        m_chFragment.setChs(m_s32Chs);
        m_chFragment.setSelectChView(m_s32ChSelect);

        // When stopped, onStart creates the video later from m_hmDevData.
        if (m_bIsStarted) {
            createVideoAndTalk();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        m_bIsStarted = true;
        // m_hmDevData stays null until the menu has delivered a device, and the flag prevents
        // building the video twice.
        if (m_hmDevData != null && !m_bIsCreateVideo) {
            createVideoAndTalk();
        }
    }

    @Override
    protected void onStop() {
        // Cleared first, so a device switch arriving while stopped only loads data and does not
        // create video.
        m_bIsStarted = false;
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }
        super.onStop();
    }

    private void createVideoAndTalk() {
        // The flag is set only after both exist, since setSelectCh and ctrlAudio rely on it.
        createVideoView();
        createTalkBack();
        m_bIsCreateVideo = true;
    }

    private void destroyVideoAndTalk() {
        // A playing view is stopped before it is destroyed.
        for (VideoBaseView videoView : m_arrayVideoView) {
            if (videoView.isPlay()) {
                videoView.stopPlayReal();
            }
            videoView.destroy();
        }
        m_arrayVideoView = null;

        m_flTalkback.setVisibility(View.GONE);
        m_slipDuplex.setSelect(false);
        // The talkback is stopped and released, and the fragment loses its reference, so the next
        // createTalkBack starts fresh.
        m_talkBack.stop();
        m_talkBack.destroy();
        m_talkBack = null;
        m_talkbackFragment.setTalkBack(null);
        m_bIsOpenAudio = false;
        m_bIsCreateVideo = false;
    }

    /**
     * One video view per channel, shown one at a time; the selected channel plays.
     */
    private void createVideoView() {
        String strP2pId = (String) m_hmDevData.get("P2pId");
        // P2P is used only when enabled in preferences and the device has a P2P id; the device is
        // then added to NetManageAll before the views get its manager.
        boolean bIsP2p = SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId);
        if (bIsP2p) {
            NetManageAll.getSingleton().addDevice(strP2pId, (String) m_hmDevData.get("P2pUserPwd"));
        }

        m_arrayVideoView = new VideoBaseView[m_s32Chs];
        for (int i = 0; i < m_s32Chs; i++) {
            // A connection mode of 45 for this device selects VideoViewEx for every channel; any
            // other mode selects VideoView.
            if (SharedPreferencesUtil.getConnectionMode(m_strDevId) == 45) {
                m_arrayVideoView[i] = new VideoViewEx(this);
            } else {
                m_arrayVideoView[i] = new VideoView(this);
            }
            StructNetInfo stNetInfo = new StructNetInfo();
            stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
            stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
            stNetInfo.setName(MaApplication.getAccount());
            if (bIsP2p) {
                stNetInfo.setDid(strP2pId);
            }
            stNetInfo.setType(SharedPreferencesUtil.getConnectionMode(m_strDevId));
            stNetInfo.setId(m_strDevId);
            // Each view is bound to its own channel index, which its click listener reports back.
            stNetInfo.setCh(i);
            m_arrayVideoView[i].setNetInfo(stNetInfo);
            m_arrayVideoView[i].setNetManage(NetManage.getSingleton().getManage());
            if (bIsP2p) {
                m_arrayVideoView[i].setNetManageAll(NetManageAll.getSingleton().getManageAll());
            }
            // A tap plays the channel.
            m_arrayVideoView[i].setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
                @Override
                public void setOnClick(int s32Cmd, int s32Ch) {
                    // Only command 1 selects the channel; other commands are ignored here.
                    if (s32Cmd == 1) {
                        setSelectCh(s32Ch);
                    }
                }
            }, i);
        }

        m_realSingleFragment = new MaRealSingleFragment();
        m_realSingleFragment.setReal(m_arrayVideoView);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realSingleFragment).commitAllowingStateLoss();
        // With privacy on, the views are built but nothing plays.
        if (m_bIsPrivacy) {
            ToastUtil.showTips(R.string.setting_privacy_function_on);
        } else {
            m_realSingleFragment.playRealView(m_s32ChSelect);
        }
    }

    private void createTalkBack() {
        m_talkBack = new TalkBack(this);
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        stNetInfo.setName(MaApplication.getAccount());
        stNetInfo.setId(m_strDevId);
        m_talkBack.setNetInfo(stNetInfo);
        m_talkbackFragment.setTalkBack(m_talkBack);
    }

    /**
     * Shows and plays channel s32Ch; the channel left stops.
     */
    @Override
    public void setSelectCh(int s32Ch) {
        // Out-of-range channels, and calls made before the video exists, do nothing; for example,
        // with 4 channels, setSelectCh(4) returns.
        if (!m_bIsCreateVideo || s32Ch < 0 || s32Ch >= m_s32Chs) {
            return;
        }
        if (m_bIsPrivacy) {
            ToastUtil.showTips(R.string.setting_privacy_function_on);
            return;
        }
        // On a real change, for example from 0 to 2, channel 0 stops and audio is marked closed;
        // reselecting the same channel just plays it again.
        if (s32Ch != m_s32ChSelect) {
            if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                m_arrayVideoView[m_s32ChSelect].stopPlayReal();
            }
            m_bIsOpenAudio = false;
            m_talkbackFragment.videoCtrlAudio(false);
        }
        m_s32ChSelect = s32Ch;
        m_chFragment.setSelectChView(s32Ch);
        m_realSingleFragment.playRealView(s32Ch);
    }

    @Override
    public int getVideoChs() {
        return m_s32Chs;
    }

    @Override
    public boolean isOpenAudio() {
        return m_bIsOpenAudio;
    }

    /**
     * Takes the current state and inverts it, for the channel shown.
     */
    @Override
    public void ctrlAudio(boolean bIsOpen) {
        // Audio needs the shown channel to be playing; otherwise the user is asked to open the
        // video first.
        if (!m_bIsCreateVideo || !m_arrayVideoView[m_s32ChSelect].isPlay()) {
            ToastUtil.showTips(R.string.video_open_please);
            return;
        }
        if (bIsOpen) {
            // bIsOpen is the current state, so true closes the audio and false opens it.
            m_arrayVideoView[m_s32ChSelect].closeAudio();
            m_bIsOpenAudio = false;
        } else {
            m_arrayVideoView[m_s32ChSelect].openAudio();
            m_bIsOpenAudio = true;
        }
    }

    @Override
    public String getDevId() {
        return m_strDevId;
    }

    @Override
    public String getDevName() {
        return m_strDevAlias;
    }

    @Override
    public long getDevType() {
        return m_s64DevType;
    }

    @Override
    public void setDevPrivacy(boolean bIsOpen) {
        m_bIsPrivacy = bIsOpen;
    }

    @Override
    public boolean isShareDev() {
        return m_bIsShareDev;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper handles its own request code first; other results go to the superclass.
        if (!m_permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getPermissionsRequestCode() {
        // The code the helper uses to match its own permission result.
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    @Override
    public void requestPermissionsSuccess() {
        // The step the talkback tab skipped while the permission was missing.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commitAllowingStateLoss();
    }

    @Override
    public void requestPermissionsFail() {
    }
}
