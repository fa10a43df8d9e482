/*
 * Shows one alarm device's camera channels as a list with arm, stay and disarm controls, channel
 * renaming, and links to device, channel and video screens. The channel entries live in the
 * ShotScreenManage singleton, keyed by device id and channel, and the list adapter reads them by
 * position. Requests go out through the NetManage singleton, and every reply comes back to
 * m_handler as a StructDocument whose last label picks the branch. An arm or disarm request shows
 * a wait dialog and starts a 15-second timer, which are cleared when the reply arrives or the
 * timer fires.
 */
package com.activity.gaosi;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * The activity is its own PermissionInterface, so PermissionHelper reads the request code and
 * permission list from it and calls back into it.
 */
public class GsS2Activity extends MaBaseActivity implements PermissionInterface {
    private CameraAdapter m_cameraAdapter;
    private String m_strDevId;                      // 设备ID
    private HashMap<String, Object> m_hmData;      // 主页面适配器数据
    
    private EditText m_etChName;                    // 通道名称
    /**
     * Kept after the request is sent so the ModifyChnName reply can read back the channel and the
     * name that were sent.
     */
    private HashMap<String, String> m_editMapLabel; // 修改通道名称的请求参数

    /**
     * A field rather than a local because the dialog's own OK and Cancel listeners must dismiss
     * it.
     */
    private AlertDialog m_editDialog;

    private ImageView m_ivArm;
    private ImageView m_ivStay;
    private ImageView m_ivDisarm;

    /**
     * Display codes, as drawn by setAlarmStateView: 3 armed, 1 disarmed, 2 stay, 9 unknown.
     */
    private int m_s32AlarmState;                    // 当前防区状态
    private int m_s32AlarmStateTemp;                // 待设置的防区状态

    private LoadingDialog m_waitDialog;

    /**
     * Created fresh for each arm, stay or disarm request, and cancelled and nulled by
     * stopTimeTask.
     */
    private Timer m_timer;  // 定时器
    private TimeoutTask m_timeoutTask;   // 定时执行的任务

    // 权限助手
    private PermissionHelper m_permissionHelper;

    /**
     * Separates channel names inside ChannelInfo; split treats it as a regex, but none of its
     * characters are special, so it matches literally.
     */
    private final String CH_NAME_SPLIT = "`'~0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gs_s2);
        // Replies to the requests below reach this activity only through this registration.
        NetManage.getSingleton().registerHandler(m_handler);
        // The map must hold DevAlias, DevId, AlarmState, Channels, ChannelInfo and ChnStatus as
        // strings, plus DevType for the settings button.
        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        this.setTitle((String) m_hmData.get("DevAlias"));
        setBackButton();

        m_strDevId = (String) m_hmData.get("DevId");

        // 设置
        Button btnSetting = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnSetting.setVisibility(View.VISIBLE);
        btnSetting.setText(R.string.all_setting);

        // 监控列表
        ListView lvCamera = (ListView) findViewById(R.id.lv_setting_system);
        m_cameraAdapter = new CameraAdapter();
        lvCamera.setAdapter(m_cameraAdapter);
        lvCamera.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                Intent intent = new Intent(GsS2Activity.this, GsVideoActivity.class);
                intent.putExtra("IT_DATA_KEY", s32Position);
                startActivity(intent);
            }
        });

        m_ivArm = (ImageView) findViewById(R.id.iv_arm);
        m_ivDisarm = (ImageView) findViewById(R.id.iv_disarm);
        m_ivStay = (ImageView) findViewById(R.id.iv_stay);
        ViewUtil.setViewListener(this, R.id.ll_arm, m_onClickListenerArm);
        ViewUtil.setViewListener(this, R.id.ll_stay, m_onClickListenerArm);
        ViewUtil.setViewListener(this, R.id.ll_disarm, m_onClickListenerArm);
        m_waitDialog = new LoadingDialog(this);

        // 更新当前布防状态
        setAlarmState(XmlDevice.changeStrToS32((String)m_hmData.get("AlarmState")));

        // Runs after m_cameraAdapter exists, because it ends by refreshing that adapter.
        initData();

        // 请求未授权的权限
        m_permissionHelper = new PermissionHelper(this, this);
        m_permissionHelper.requestPermissions();
    }


    /**
     * 返回前重新注册handler
     */
    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * 初始化数据
     */
    private void initData(){
        // 获取设备通道信息------------------------------------------------------------
        int s32Ch = XmlDevice.changeStrToS32((String) m_hmData.get("Channels"));
        String strChannelInfo = (String) m_hmData.get("ChannelInfo");
        // The -1 limit keeps trailing empty names, so "A`'~0" yields two entries, "A" and "", and
        // channel indexes stay aligned.
        String[] arrayChannelInfo = strChannelInfo.split(CH_NAME_SPLIT, -1);
        // 获取通道在线状态
        String strChnStatus = (String) m_hmData.get("ChnStatus");
        // One manager entry per channel, keyed "<devId>_<ch>"; for device id "D7", channel 2
        // becomes "D7_2".
        for (int i = 0; i < s32Ch; i++) {
            String strDevIdCh = m_strDevId + String.format("_%d", i);
            
            // An entry left from earlier is reused, and only its update handler is pointed at this
            // activity.
            if (ShotScreenManage.getSingleton().isExist(strDevIdCh)) {
                SingleShotScreen singleShotScreen = ShotScreenManage.getSingleton().get(strDevIdCh);
                singleShotScreen.setHandler(m_handlerVideo);
            }
            else {
                SingleShotScreen singleShotScreen = new SingleShotScreen();

                StructNetInfo stNetInfo = new StructNetInfo();
                stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
                stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
                stNetInfo.setName(MaApplication.getAccount());
                stNetInfo.setId(m_strDevId);
                stNetInfo.setCh(i);

                // 获取当前通道状态
                String strChStatus = "0";
                // ChnStatus holds one character per channel counted from the right, so with "0120"
                // channel 0 reads substring(3,4) = "0" and channel 1 reads "2"; channels past the
                // string's length default to "0".
                if (strChnStatus.length() >= i+1) {
                    strChStatus = strChnStatus.substring(strChnStatus.length()-1-i, strChnStatus.length()-i);
                }

                // 解析出设备上下线状态
                StructChInfo stChInfo = new StructChInfo();
                stChInfo.setNetInfo(stNetInfo);
                stChInfo.setStatus(strChStatus);
                // Names are matched to channels by index in the split list.
                stChInfo.setName(arrayChannelInfo[i]);
                singleShotScreen.setChInfo(stChInfo);
                singleShotScreen.setHandler(m_handlerVideo);
                singleShotScreen.setStatus(strChStatus);
                
                ShotScreenManage.getSingleton().add(strDevIdCh, singleShotScreen);
            }            
        }
        // 刷新列表
        m_cameraAdapter.notifyDataSetChanged();
    }

    /*-----------------------------------设置防区状态----------------------------------------*/

    /**
     * 设置防区状态
     */
    private void setAlarmState(int s32AlarmState){
        // Both the confirmed and the pending state are reset, so no earlier pending change
        // survives.
        m_s32AlarmState = s32AlarmState;
        m_s32AlarmStateTemp = s32AlarmState;
        setAlarmStateView(s32AlarmState);
    }

    /**
     * 设置动画状态
     * @param s32State 1 开始请求   2 请求结束
     */
    private void setAnimState(int s32State) {
        // 1 shows the wait dialog and starts the 15-second timeout; 2 hides the dialog and cancels
        // the timer; any other value does nothing.
        switch (s32State) {
            case 1:
                m_waitDialog.show();
                m_timer = new Timer();
                m_timeoutTask = new TimeoutTask();
                // A one-shot run after 15000 ms; it posts the empty timeout message unless
                // stopTimeTask runs first.
                m_timer.schedule(m_timeoutTask, 15000); // 等待15秒
                break;
            case 2:
                m_waitDialog.dismiss();
                stopTimeTask();
                break;
        }
    }

    /**
     * 结束计时器
     */
    private void stopTimeTask() {
        // Each part is nulled after it is cancelled, so repeated calls, such as from onDestroy
        // after a reply, do nothing further.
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
     * 刷新画面
     * @param s32Position 位置索引
     */
    private void freshShotScreen(int s32Position) {
        // The position is the list index in ShotScreenManage, the same index the adapter uses.
        SingleShotScreen singleShotScreen = ShotScreenManage.getSingleton().get(s32Position);
        singleShotScreen.refresh();
    }
    /*-----------------------------------------按钮监听器--------------------------------------------*/

    /**
     * 按钮监听器
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_edit: {  // 修改通道
                    // getView stores the row position as this button's tag.
                    int s32Position = (Integer)v.getTag();
                    showEditDevDialog(s32Position);
                    break;
                }
                case R.id.btn_right:
                    Intent intent = new Intent(GsS2Activity.this, GsS2SettingsActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    // The channel count and device type are parsed from the intent map at click
                    // time; the type is read as a 64-bit value.
                    intent.putExtra("IT_DEV_CH", XmlDevice.changeStrToS32((String) m_hmData.get("Channels")));
                    intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String) m_hmData.get("DevType")));
                    startActivity(intent);
                    break;

            }
        }
    };


    /**
     * 设置布撤防按钮监听
     */
    View.OnClickListener m_onClickListenerArm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // -1 marks that nothing is sent, which happens when stay is refused.
            int s32SendAlarmState = -1;
            switch (v.getId()){
                case R.id.ll_arm:
                    // Codes sent to the device differ from display codes: arm sends 0 and expects
                    // display 3, disarm sends 2 and expects 1, stay sends 1 and expects 2.
                    s32SendAlarmState = 0;
                    m_s32AlarmStateTemp = 3;
                    break;
                case R.id.ll_disarm:
                    s32SendAlarmState = 2;
                    m_s32AlarmStateTemp = 1;
                    break;
                case R.id.ll_stay:
                    // Stay is refused while the area is armed, and the user must disarm first.
                    if (m_s32AlarmState == 3) {
                        ToastUtil.showTips("请先撤防");
                    } else {
                        s32SendAlarmState = 1;
                        m_s32AlarmStateTemp = 2;
                    }
                    break;
            }
            // The pending state is committed only when a successful SetAlarmState reply arrives.
            if (s32SendAlarmState != -1) {
                setAnimState(1);
                HashMap<String, String> editMapLabel = new HashMap<>();
                editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
                // Area is always sent as 0.
                editMapLabel.put("Area", XmlDevice.setS32Value(0));
                editMapLabel.put("State", XmlDevice.setS32Value(s32SendAlarmState));
                byte[] bytesXml = XmlDevice.setSimplePara("Pat", "SetAlarmState", editMapLabel);
                NetManage.getSingleton().reqTap(bytesXml, 3850);
            }
        }
    };

    /*-----------------------------------------Handler监听器--------------------------------------------*/

    /**
     * 消息接受器
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Timeout messages from TimeoutTask carry no object, so a null obj is treated as a
            // failed control.
            StructDocument stDocument = (StructDocument) msg.obj;
            // 超时消息不带数据
            if (stDocument == null) {
                setAnimState(2);
                ToastUtil.showTips(R.string.all_ctrl_fail);
                return false;
            }
            Document document = stDocument.getDocument();
            String[] arrayLabels = stDocument.getArrayLabels();
            // The last label names the request that this reply answers.
            String lastLabel = arrayLabels[arrayLabels.length - 1];

            // 修改通道名称成功
            if (lastLabel.equals("ModifyChnName")) {
                if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                    // Values were stored wrapped by setStrValue and setS32Value, so they are
                    // unwrapped here with the matching getters.
                    String strChnName = XmlDevice.getStrValue(m_editMapLabel.get("ChnName"));
                    int s32Channel = XmlDevice.getS32Value(m_editMapLabel.get("Channel"));

                    // 缓存列表中的ChannelInfo
                    List<HashMap<String,Object>> listMapDev = MaApplication.getMainDevList();
                    // Only the first cached device with this id is updated, in memory and in the
                    // database.
                    for (int i = 0 ; i < listMapDev.size() ; i++){
                        HashMap<String,Object> hmDev = listMapDev.get(i);
                        String strDevId = (String) hmDev.get("DevId");
                        if (!m_strDevId.equals(strDevId)){
                            continue;
                        }
                        String strChannelInfo = (String)hmDev.get("ChannelInfo");
                        // 修改channelInfo
                        String[] arrayChannelInfo = strChannelInfo.split(CH_NAME_SPLIT, -1);
                        // Rejoins the names and swaps in only the edited index; renaming channel 1
                        // of "A`'~0B`'~0C" to "X" gives "A`'~0X`'~0C".
                        String strNewChannelInfo = "";
                        for (int j = 0; j < arrayChannelInfo.length; j++) {

                            if (s32Channel == j) {
                                strNewChannelInfo += strChnName;
                            } else {
                                strNewChannelInfo += arrayChannelInfo[j];
                            }

                            if (j != arrayChannelInfo.length - 1) {
                                strNewChannelInfo += "`'~0";
                            }
                        }
                        hmDev.put("ChannelInfo",strNewChannelInfo);
                        // 更新数据库
                        MaDataBase dataBase = new MaDataBase();
                        // Keeps the stored ChannelInfo the same as the in-memory cache, so the new
                        // name is seen on later loads.
                        dataBase.updateDevChannelInfo(m_strDevId, strNewChannelInfo);
                        break;
                    }

                    // 更新画面管理
                    for (int i = 0; i < ShotScreenManage.getSingleton().size(); i++) {
                        // Matched by channel number, not list position, and only the first match
                        // is renamed.
                        StructChInfo stChInfo = ShotScreenManage.getSingleton().get(i).getChInfo();
                        if (stChInfo.getNetInfo().getCh() == s32Channel) {
                            stChInfo.setName(strChnName);
                            break;
                        }
                    }

                    // 更新适配器
                    m_cameraAdapter.notifyDataSetChanged();
                    ToastUtil.showTips(R.string.all_ctrl_success);
                } else {
                    ToastUtil.showTips(R.string.all_ctrl_fail);
                }
            } else if ("SetAlarmState".equals(lastLabel)) { // 设置防区回调
                // Ends the wait before either outcome; the rename path never started one.
                setAnimState(2);
                if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                    ToastUtil.showTips(R.string.all_ctrl_success);
                    // The change is only drawn after the device confirms it; on failure the shown
                    // state stays as it was.
                    m_s32AlarmState = m_s32AlarmStateTemp;
                    setAlarmStateView(m_s32AlarmState);
                } else {
                    ToastUtil.showTips(R.string.all_ctrl_fail);
                }
            }
            return false;
        }
    });

    /**
     * 画面更新消息接收器
     */
    private Handler m_handlerVideo = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any message from a channel entry redraws the entire list.
            m_cameraAdapter.notifyDataSetChanged();
            return false;
        }
    });

    /*---------------------------------------列表Adapter----------------------------------*/

    static class ViewHolder {
        public LinearLayout layoutCamera;     // 监控视频内容布局
        public ImageButton ivFresh;           // 刷新
        public ImageButton ivSettings;        // 设置
        public ImageView ivSegmentation;     // 分割符
        public ImageButton ivEdit;            // 编辑
        public TextView tvIsOnline;           // 在线或者不在线标识
        public TextView tvChannelName;        // 通道名称
    }

    /**
     * 通道列表适配器
     */
    class CameraAdapter extends BaseAdapter {

        /**
         * Shared across getView calls and reassigned on each, so it holds only the row being
         * bound.
         */
        ViewHolder holder;

        @Override
        public int getCount() {
            // The row count follows the manager, so entries added or cleared there change the list
            // after the next notifyDataSetChanged.
            return ShotScreenManage.getSingleton().size();
        }

        @Override
        public Object getItem(int s32Position) {
            // Rows carry no item object or id; click handlers work from the position alone.
            return null;
        }

        @Override
        public long getItemId(int s32Position) {
            return 0;
        }

        @Override
        public View getView(final int s32Position, View convertView, final ViewGroup parent) {

            // Recycled rows reuse the holder stored in the view tag, which skips the findViewById
            // lookups.
            if (convertView == null) {
                convertView = View.inflate(GsS2Activity.this, R.layout.item_camera, null);
                holder = new ViewHolder();
                holder.layoutCamera = (LinearLayout) convertView.findViewById(R.id.ssv_camera);
                holder.ivFresh = (ImageButton) convertView.findViewById(R.id.iv_fresh);
                holder.ivSettings = (ImageButton) convertView.findViewById(R.id.iv_settings);
                holder.ivSegmentation = (ImageView) convertView.findViewById(R.id.iv_segmentation5);
                holder.ivEdit = (ImageButton) convertView.findViewById(R.id.iv_edit);
                holder.tvIsOnline = (TextView) convertView.findViewById(R.id.tv_isOnline);
                holder.tvChannelName = (TextView) convertView.findViewById(R.id.tv_channel_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 获取数据
            SingleShotScreen singleShotScreen = ShotScreenManage.getSingleton().get(s32Position);

            // 设置布局信息
            holder.tvChannelName.setText(singleShotScreen.getChInfo().getName());
            // The row background is the channel's latest bitmap, rebuilt on every bind.
            Drawable drawable = new BitmapDrawable(singleShotScreen.getBitmap());
            holder.layoutCamera.setBackground(drawable);

            // 刷新
            holder.ivFresh.setTag(s32Position);
            // The position is kept in the tag and not captured, so a recycled row refreshes the
            // position it now shows.
            holder.ivFresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int mS32Position = (Integer)v.getTag();
                    freshShotScreen(mS32Position);
                }
            });

            // 设置
            holder.ivSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is read at click time, and its channel number is sent, which may
                    // differ from the list position.
                    SingleShotScreen ShotScreen = ShotScreenManage.getSingleton().get(s32Position);
                    Intent intent = new Intent(GsS2Activity.this, GsCameraSettingsActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_CH", ShotScreen.getChInfo().getNetInfo().getCh());
                    startActivity(intent);
                }
            });

            // 编辑
            holder.ivEdit.setTag((Integer)s32Position);
            // Shares the activity listener, which tells edit clicks apart by view id and reads the
            // position from the tag.
            holder.ivEdit.setOnClickListener(m_onClickListener);

            // 在线状态 状态为0或1时显示离线
            if (singleShotScreen.getStatus().equals("0") || singleShotScreen.getStatus().equals("1")) {
                // Status "0" or "1" counts as offline; any other value counts as online.
                holder.tvIsOnline.setText(R.string.all_dev_offline);
                holder.tvIsOnline.setBackground(getResources().getDrawable(R.drawable.bg_gray));
            } else {
                holder.tvIsOnline.setText(R.string.all_dev_online);
                holder.tvIsOnline.setBackground(getResources().getDrawable(R.drawable.bg_voide_ctrl));
            }
            return convertView;
        }
    }

    /**
     * 编辑通道名称
     * @param s32Position 位置索引
     */
    private void showEditDevDialog(int s32Position) {
        // The text field is kept in m_etChName because modifyChnName reads the entered name after
        // the dialog closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_edit_channel, null);
        m_etChName = (EditText) view.findViewById(R.id.et_ch_name);
        
        // 获取通道名称
        SingleShotScreen singleShotScreen = ShotScreenManage.getSingleton().get(s32Position);
        m_etChName.setText(singleShotScreen.getChInfo().getName());
        
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_editDialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before the request goes out; no wait dialog or timer is used
                // for renames.
                m_editDialog.dismiss();
                modifyChnName(s32Position);
            }
        });
        m_editDialog = builder.create();
        // Zero spacing lets the custom layout fill the dialog.
        m_editDialog.setView(view, 0, 0, 0, 0);
        m_editDialog.show();
    }


    /**
     * 修改通道名称
     */
    private void modifyChnName(int s32Position) {
        // Replaces m_editMapLabel, so a later rename overwrites what the reply handler will read.
        SingleShotScreen singleShotScreen = ShotScreenManage.getSingleton().get(s32Position);
        
        m_editMapLabel = new HashMap<>();
        m_editMapLabel.put("Token", XmlDevice.setStrValue(""));
        m_editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
        // Sends the entry's channel number, which the reply handler then uses to find the name in
        // ChannelInfo.
        m_editMapLabel.put("Channel", XmlDevice.setS32Value(singleShotScreen.getChInfo().getNetInfo().getCh()));
        m_editMapLabel.put("ChnName", XmlDevice.setStrValue(m_etChName.getText().toString()));
        m_editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "ModifyChnName", m_editMapLabel);
        NetManage.getSingleton().reqTap(bytesXml, 2464);
    }


    /**
     * 设置防区状态到界面
     */
    private void setAlarmStateView(int s32AlarmState){
        // Also sets the pending state to the shown one, so drawing a state clears any pending
        // change.
        m_s32AlarmStateTemp = s32AlarmState;
        // 更新状态
        switch (s32AlarmState) {
            // The selected mode gets the large icon; 9 and unknown codes leave all three small.
            case 3:    //  布防
                m_ivArm.setImageResource(R.drawable.index_safety_defense_big);
                m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                m_ivStay.setImageResource(R.drawable.index_safety_stay);
                break;
            case 1:    // 撤防
                m_ivArm.setImageResource(R.drawable.index_safety_defense);
                m_ivDisarm.setImageResource(R.drawable.index_safety_cancel_big);
                m_ivStay.setImageResource(R.drawable.index_safety_stay);
                break;
            case 2:     // 留守
                m_ivArm.setImageResource(R.drawable.index_safety_defense);
                m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                m_ivStay.setImageResource(R.drawable.index_safety_stay_big);
                break;
            case 9:     // 未知
                m_ivArm.setImageResource(R.drawable.index_safety_defense);
                m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                m_ivStay.setImageResource(R.drawable.index_safety_stay);
                break;
            default:
                m_ivArm.setImageResource(R.drawable.index_safety_defense);
                m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                m_ivStay.setImageResource(R.drawable.index_safety_stay);
                break;
        }
    }

    /**
     * 任务类 timer定时执行 15秒后请求超时
     */
    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so it posts to m_handler to do its work on the main
            // thread.
            m_handler.sendEmptyMessage(12287);
        }
    }

    /**
     * 窗口销毁
     */
    @Override
    public void onDestroy() {
        // 结束loadingview和时间任务
        setAnimState(2);
        // Empties the shared channel store, so the next opening of this screen builds its entries
        // again in initData.
        ShotScreenManage.getSingleton().clear();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // 转化为成功失败的回调。
        if (!m_permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            // Results that PermissionHelper does not handle go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The request code passed when permissions are requested.
     */
    @Override
    public int getPermissionsRequestCode() {
        // 设置权限请求requestCode，只有不跟其他的权限requestCode重复即可
        return 10000;
    }

    /**
     * Asked for when the screen is created; grant and denial callbacks below do nothing.
     */
    @Override
    public String[] getPermissions() {
        // 设置该界面所需的全部权限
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
