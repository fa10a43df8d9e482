/*
 * Shows a door station's live video with talkback and sends open-door requests through AccessUtil.
 * onCreate reads the intent through readIntent, which a subclass may replace, builds the controls
 * and, when no door came in, asks for the account's grants, whose reply fills the parallel door id
 * and name lists. Video and talkback are built in onStart and torn down in onStop, and
 * m_bIsCreateVideo records which state holds so neither runs twice. The title bar button goes
 * through openDoor, and the control handler passes the ret of each reply's response object to
 * onOpenDoorResult, which a subclass may extend.
 */
package com.activity.defense;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.MaApplication;
import com.bean.AccessInfo;
import com.database.MaDataBase;
import com.fragment.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.jalrino.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.AccessUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.SharedPreferencesUtil;
import com.view.SlipButton;
import com.view.SquareLinearLayout;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;
import com.view.VideoView;
import com.view.VideoViewEx;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 门口机视频
 * Live video of a door station (IT_DEV_ID, on channel IT_DEV_CH) with talkback, and the door
 * opening of the access service from the title bar button. The door is the one handed in as
 * IT_DATA_KEY (a door row of the access list); without one, the doors of this station are taken
 * from the account's access grants and the user picks one.
 */
public class MaSmartAccessVideoActivity extends MaBaseVideoActivity implements PermissionInterface {

    protected String m_strDevId;
    protected String m_strDevAlias;
    /**
     * Set only by readIntent; when it is empty, openDoor falls back to the door lists.
     */
    protected String m_strDoorId;
    /**
     * Channel handed to both the video and the talkback connection.
     */
    protected int m_s32DevCh;

    /**
     * Kept parallel with m_listDoorName: index i of both lists describes one door, which the door
     * picker relies on.
     */
    private ArrayList<String> m_listDoorId = new ArrayList<>();
    private ArrayList<String> m_listDoorName = new ArrayList<>();

    /**
     * Whether the video's sound is on; reset to false each time a video view is built.
     */
    private boolean m_bIsOpenAudio;
    /**
     * True between createVideoAndTalk and destroyVideoAndTalk; the checks on it keep the touch,
     * duplex and rebuild code away from a torn-down talkback.
     */
    protected boolean m_bIsCreateVideo;

    private FrameLayout m_flTalkback;
    private SquareLinearLayout m_layoutVideo;
    private SlipButton m_slipDuplex;
    private TalkBackDialog m_dialogWait;

    private VideoBaseView m_videoView;
    private TalkBack m_talkBack;
    private MaTalkbackFragment m_talkbackFragment;
    private PermissionHelper m_permissionHelper;

    /**
     * Reply of the access grants: the doors of this station.
     */
    private Handler m_handlerDoor = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String strResult = (String) msg.obj;
            // Only what 4661 with a non-empty reply is parsed; any other message is ignored.
            if (msg.what == 4661 && !TextUtils.isEmpty(strResult)) {
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    if (jsonObject.getJSONObject("response").getInt("ret") == 0) {
                        // Cleared only when ret is 0, so a failed reply keeps the doors of an
                        // earlier one.
                        m_listDoorId.clear();
                        m_listDoorName.clear();
                        JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            JSONObject dataItem = jsonArrayData.getJSONObject(i);
                            // Grants for other stations are skipped; several entries for this
                            // station all add their doors.
                            if (!m_strDevId.equals(dataItem.getString("devId"))) {
                                continue;
                            }
                            JSONArray jsonArrayDoorInfo = dataItem.getJSONArray("doorInfo");
                            for (int j = 0; j < jsonArrayDoorInfo.length(); j++) {
                                JSONObject doorInfoItem = jsonArrayDoorInfo.getJSONObject(j);
                                String strDoorId = doorInfoItem.getString("dId");
                                String strDoorName = doorInfoItem.getString("dName");
                                m_listDoorId.add(strDoorId);
                                // A missing name, or the literal text null, shows the door id
                                // instead: dId A1 with dName null is listed as A1.
                                m_listDoorName.add(TextUtils.isEmpty(strDoorName) || "null".equals(strDoorName) ? strDoorId : strDoorName);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse error ends the loop, leaving in the lists the doors read before it.
                    e.printStackTrace();
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * Reply of an open-door request: ret 0 success, -1 no permission, anything else failure.
     */
    protected Handler m_handlerCtrl = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String strResult = (String) msg.obj;
            LogUtil.e("handleMessage result:" + strResult);
            if (msg.what == 4661 && !TextUtils.isEmpty(strResult)) {
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    // Every ret value is passed on; onOpenDoorResult sorts it into success, no
                    // permission and failure.
                    onOpenDoorResult(jsonObject.getJSONObject("response").getInt("ret"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    });

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ma_fish_eye);
        // Must run before setTitle, because the alias it sets becomes the title.
        readIntent(getIntent());
        setTitle(m_strDevAlias);
        setBackButton();

        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);
        m_layoutVideo = (SquareLinearLayout) findViewById(R.id.layout_video);
        // The door station's video has one view and one control (talkback), so the layout's play
        // overlay and tab row are not used.
        findViewById(R.id.btn_play).setVisibility(View.GONE);
        findViewById(R.id.rg_fragmentCtrl).setVisibility(View.GONE);

        // The title bar's right button becomes the open-door button; a subclass's openDoor may
        // skip the confirmation.
        Button btnOpenDoor = ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDoor();
            }
        });
        btnOpenDoor.setVisibility(View.VISIBLE);
        btnOpenDoor.setText("开门");

        ViewUtil.setViewListener(this, R.id.iv_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the talkback panel stops the talkback but leaves the video playing.
                m_flTalkback.setVisibility(View.GONE);
                m_talkBack.stop();
            }
        });

        // Push to talk while the duplex switch is off.
        m_dialogWait = new TalkBackDialog(this);
        LinearLayout layoutTalkback = (LinearLayout) findViewById(R.id.layout_talkback);
        layoutTalkback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Acts only in push-to-talk mode and while a talkback exists; with duplex on,
                // pressing the area does nothing here.
                if (!m_slipDuplex.isSelect() && m_bIsCreateVideo) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Pressing sets the talkback silent and shows the wait dialog;
                            // releasing reverses both.
                            m_talkBack.setSilent(true);
                            m_dialogWait.show();
                            break;
                        case MotionEvent.ACTION_UP:
                            m_talkBack.setSilent(false);
                            m_dialogWait.dismiss();
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        m_talkbackFragment = new MaTalkbackFragment();
        m_slipDuplex = (SlipButton) findViewById(R.id.iv_duplex);
        // Each session starts in push-to-talk mode; destroyVideoAndTalk switches it back as well.
        m_slipDuplex.setSelect(false);
        m_slipDuplex.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(View view, boolean bIsChecked) {
                // Without a live talkback the switch only moves; full duplex is not set on the
                // fragment.
                if (m_bIsCreateVideo) {
                    m_talkbackFragment.setFullDuplex(bIsChecked);
                }
            }
        });
        // The fragment gets its TalkBack later, from createTalkBack, since onStart runs after
        // onCreate.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commitAllowingStateLoss();

        // Without a door given, the station's doors come from the access grants.
        if (TextUtils.isEmpty(m_strDoorId)) {
            // The reply arrives on m_handlerDoor; until it does, openDoor sees empty lists and
            // shows the no-permission tip.
            AccessUtil.getSingleton().reqGetAppGrantInfo(m_handlerDoor);
        }

        m_permissionHelper = new PermissionHelper(this, this);
        // Only RECORD_AUDIO is asked for, and both outcome callbacks do nothing, so the screen
        // carries on either way.
        m_permissionHelper.requestPermissions();
    }

    /**
     * The station and, from a door row of the access list, the door.
     */
    protected void readIntent(Intent intent) {
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_strDevAlias = intent.getStringExtra("IT_DEV_ALIAS");
        if (TextUtils.isEmpty(m_strDevAlias)) {
            m_strDevAlias = m_strDevId;
        }
        // Channel 6 when the intent gives none.
        m_s32DevCh = intent.getIntExtra("IT_DEV_CH", 6);
        AccessInfo accessInfo = (AccessInfo) intent.getSerializableExtra("IT_DATA_KEY");
        // Door rows carry their station's id in devId.
        if (accessInfo != null && !TextUtils.isEmpty(accessInfo.devId)) {
            // The door id is the row's id, not its devId; a row without devId leaves m_strDoorId
            // as it was.
            m_strDoorId = accessInfo.id;
        }
    }

    /**
     * Asks before opening the door (or which door, when the station has several).
     */
    protected void openDoor() {
        // Order of choice: the door from the intent, then the single granted door, then a picker;
        // with no granted door the no-permission tip is shown.
        if (!TextUtils.isEmpty(m_strDoorId)) {
            showOpenDoorDialog(m_strDoorId);
        } else if (m_listDoorId.size() == 1) {
            showOpenDoorDialog(m_listDoorId.get(0));
        } else if (m_listDoorId.size() > 1) {
            new AlertDialog.Builder(this)
                    .setTitle("是否开门?")
                    .setItems(m_listDoorName.toArray(new String[m_listDoorName.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Picking a row sends the request at once, with no second
                            // confirmation.
                            AccessUtil.getSingleton().reqAppOpenDoor(m_handlerCtrl, m_listDoorId.get(which));
                        }
                    })
                    .setNegativeButton(R.string.all_cancel, null)
                    .show();
        } else {
            ToastUtil.showTips("您没有开门权限");
        }
    }

    private void showOpenDoorDialog(final String strDoorId) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("是否开门?")
                .setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccessUtil.getSingleton().reqAppOpenDoor(m_handlerCtrl, strDoorId);
                    }
                })
                .setNegativeButton(R.string.all_cancel, null)
                .create();
        // Only the two buttons close it; a tap outside does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * A subclass calls this first and adds its own handling, as the alarm screen closes itself on
     * 0.
     */
    protected void onOpenDoorResult(int s32Ret) {
        switch (s32Ret) {
            case 0:/*操作成功*/
                ToastUtil.showTips(R.string.all_ctrl_success);
                break;
            case -1:/*无权限*/
                ToastUtil.showTips("您没有开门权限");
                break;
            default:/*其他错误*/
                ToastUtil.showTips(R.string.all_ctrl_fail);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Guarded so a second onStart with no onStop in between does not build a second video.
        if (!m_bIsCreateVideo) {
            createVideoAndTalk();
        }
    }

    @Override
    protected void onStop() {
        // Released on every stop, so stream and talkback do not run while the screen is hidden;
        // onStart builds them again.
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }
        super.onStop();
    }

    protected void createVideoAndTalk() {
        createVideoView();
        createTalkBack();
        // Set only after both are built; createVideoView has already started play.
        m_bIsCreateVideo = true;
    }

    protected void destroyVideoAndTalk() {
        // Callers check m_bIsCreateVideo first, so the talkback built together with the video
        // exists below.
        if (m_videoView != null) {
            if (m_videoView.isPlay()) {
                m_videoView.stopPlayReal();
            }
            m_videoView.destroy();
            m_layoutVideo.removeView(m_videoView);
            m_videoView = null;
        }
        m_flTalkback.setVisibility(View.GONE);
        // Returns the controls to their start state: panel hidden, push-to-talk mode.
        m_slipDuplex.setSelect(false);
        m_talkBack.stop();
        m_talkBack.destroy();
        m_talkBack = null;
        // Drops the fragment's reference to the destroyed talkback.
        m_talkbackFragment.setTalkBack(null);
        m_bIsCreateVideo = false;
    }

    private void createVideoView() {
        m_bIsOpenAudio = false;
        // The device's saved connection mode picks the view class and is also the net info type
        // set below.
        if (SharedPreferencesUtil.getConnectionMode(m_strDevId) == 45) {
            m_videoView = new VideoViewEx(this);
        } else {
            m_videoView = new VideoView(this);
        }

        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        stNetInfo.setName(MaApplication.getAccount());
        MaDataBase dataBase = new MaDataBase();
        String strP2pId = dataBase.getDevP2pId(m_strDevId);
        // P2P is used only when the app has it on and the database holds a P2P id for this device;
        // the device is then registered with NetManageAll, with its saved password, before the
        // view gets the id.
        boolean bIsP2p = SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId);
        if (bIsP2p) {
            NetManageAll.getSingleton().addDevice(strP2pId, dataBase.getDevP2pPsw(m_strDevId));
            stNetInfo.setDid(strP2pId);
        }
        stNetInfo.setType(SharedPreferencesUtil.getConnectionMode(m_strDevId));
        stNetInfo.setId(m_strDevId);
        stNetInfo.setCh(m_s32DevCh);
        m_videoView.setNetInfo(stNetInfo);
        m_videoView.setNetManage(NetManage.getSingleton().getManage());
        // Only P2P views get the P2P manager; every view gets the server manager.
        if (bIsP2p) {
            m_videoView.setNetManageAll(NetManageAll.getSingleton().getManageAll());
        }
        m_videoView.setShowBorder(false);
        // A tap on the stopped video plays it again.
        m_videoView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
            @Override
            public void setOnClick(int s32Cmd, int s32Index) {
                if (s32Cmd == 1 && m_videoView != null && !m_videoView.isPlay()) {
                    m_videoView.startRealPlay();
                }
            }
        }, m_s32DevCh);
        m_layoutVideo.addView(m_videoView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Play starts as soon as the view is in the layout.
        m_videoView.startRealPlay();
    }

    private void createTalkBack() {
        // The talkback connects by server address, account, id and channel only, without the P2P
        // id the video may use.
        m_talkBack = new TalkBack(this);
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        stNetInfo.setName(MaApplication.getAccount());
        stNetInfo.setId(m_strDevId);
        stNetInfo.setCh(m_s32DevCh);
        m_talkBack.setNetInfo(stNetInfo);
        // The fragment acts on the talkback through this reference, and the duplex switch reaches
        // it through the fragment.
        m_talkbackFragment.setTalkBack(m_talkBack);
    }

    @Override
    public boolean isOpenAudio() {
        return m_bIsOpenAudio;
    }

    @Override
    public void ctrlAudio(boolean bIsOpenAudio) {
        // Sound can be switched only while the video plays; otherwise a tip asks to open the video
        // first.
        if (m_videoView == null || !m_videoView.isPlay()) {
            ToastUtil.showTips(R.string.video_open_please);
            return;
        }
        // The argument is the current state: true turns sound off and false turns it on, so
        // passing isOpenAudio() toggles it.
        if (bIsOpenAudio) {
            m_videoView.closeAudio();
            m_bIsOpenAudio = false;
        } else {
            m_videoView.openAudio();
            m_bIsOpenAudio = true;
        }
    }

    @Override
    public VideoBaseView getVideoView() {
        return m_videoView;
    }

    @Override
    public void setDevPrivacy(boolean bIsPrivacy) {
    }

    @Override
    public boolean isDevPrivacy() {
        // This screen has no privacy mode: setDevPrivacy does nothing and the answer here is
        // always false.
        return false;
    }

    @Override
    public long getDevType() {
        // Read from the database on every call.
        return new MaDataBase().getDevType(m_strDevId);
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper handles results for its own request code, 10000; any other result goes to the
        // base class.
        if (!m_permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    @Override
    public void requestPermissionsSuccess() {
    }

    @Override
    public void requestPermissionsFail() {
    }
}
