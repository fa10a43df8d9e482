/*
 * Shows a device's security areas in a horizontal list and lets the user arm, stay, disarm or
 * clear the selected area, and add, edit or delete areas through dialogs. Every request is built
 * with XmlDevice and sent through NetManage. Every reply comes back to m_handler, which picks a
 * branch by the reply's last label; add, delete and edit replies each trigger a fresh area list
 * request. List, alarm and area requests call changeState(1), which shows a wait dialog and starts
 * a 15-second timer; the matching reply or the timeout calls changeState(2), and dismissing the
 * dialog cancels the timer. The fragment must be attached to a MaBaseVideoActivity, which supplies
 * the device ID and channel count, and a separate handler drives a countdown ring that sends an
 * app alarm when it runs out.
 */
package com.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaBaseVideoActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DateUtil;
import com.util.SharedPreferencesUtil;
import com.view.CircularSeekBar;
import com.view.HorizontalListView;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 安防模块 安全防御标准
 */
public class MaArmMaxFragment extends MaArmBaseFragment {

    /**
     * Fragment Context
     */
    private Context m_context;

    /**
     * 设备的通道数
     */
    private int m_s32DevChs;

    /**
     * 发现新设备 弹出框集合
     */
    private List<AlertDialog> m_listNewIpcDialog;

    /**
     * 报警状态
     */
    private int m_s32AlarmState;

    /**
     * 视频界面
     */
    private MaBaseVideoActivity m_videoActivity;

    /**
     * 添加防区按钮标志
     */
    private boolean m_bIsAdd;

    /**
     * 是否带短信和电话功能
     */
    private boolean m_bIsHacSms;

    /**
     * 遮罩弹出框
     */
    private LoadingDialog m_waitDialog;

    /**
     * SEEK_BAR更新状态
     */
    private final int SEEK_BAR_START = 1;
    private final int SEEK_BAR_MORE = 2;
    private final int SEEK_BAR_STOP = 3;
    private final int SEEK_BAR_FINISH = 4;

    /**
     * SEEK_BAR进度
     */
    private final int SEEK_BAR_TOTAL_TIME = 4000;
    /**
     * Each SEEK_BAR_MORE tick takes SEEK_BAR_DELAY_TIME off the remaining time and posts the next
     * tick that far ahead, so 4000 / 50 gives 80 ticks, about four seconds, before
     * SEEK_BAR_FINISH.
     */
    private final int SEEK_BAR_DELAY_TIME = 50;

    /**
     * SEEK_BAR当前进度
     */
    private int m_s32SeekBarCurrentTime;

    /**
     * 定时器
     */
    private Timer m_timer;

    /**
     * 定时任务
     */
    private TimeoutTask m_timeoutTask;

    /**
     * 安防防区集合
     */
    private List<AreaInfo> m_listArea;

    /**
     * 当前选择的防区
     */
    private int m_s32SelectArea;

    /**
     * 防区集合的适配器
     */
    private HorizontalListViewAdapter m_horizontalListViewAdapterArea;

    /**
     * 编辑防区内容弹出框
     */
    private AlertDialog m_editAreaDialog;

    /**
     * 圆形进度条
     */
    private CircularSeekBar m_circularSeekBar;

    /**
     * 设备ID
     */
    private String m_strDevId;

    /**
     * 服务器版本大于1002时使用UTC时间
     */
    private boolean m_bIsUtcDate;

    /**
     * SEEK_BAR进度条更新状态
     */
    private Handler m_seekBarHandler = new Handler(new Handler.Callback() {
        // Runs the countdown ring as a small state machine on its own message queue: START shows
        // the ring full and schedules the first tick, MORE counts down and reschedules itself,
        // STOP hides the ring and drops the pending tick, and FINISH hides it and sends the app
        // alarm.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SEEK_BAR_START://开始更新
                    m_circularSeekBar.setVisibility(View.VISIBLE);
                    m_s32SeekBarCurrentTime = SEEK_BAR_TOTAL_TIME;
                    m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);
                    m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
                    break;
                case SEEK_BAR_MORE://更新
                    // The check comes before the subtraction, so the ring is drawn at 0 once and
                    // the following tick, finding 0, moves on to FINISH; e.g. at 50 it becomes 0,
                    // and one delay later FINISH is posted.
                    if (m_s32SeekBarCurrentTime > 0) {
                        m_s32SeekBarCurrentTime -= SEEK_BAR_DELAY_TIME;
                        m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);
                        m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
                    } else {
                        m_seekBarHandler.sendEmptyMessage(SEEK_BAR_FINISH);
                    }
                    break;
                case SEEK_BAR_STOP://停止更新
                    m_circularSeekBar.setVisibility(View.INVISIBLE);
                    // Removing the queued MORE message is what halts the countdown; without it the
                    // self-rescheduling tick would keep running and still reach FINISH and the
                    // alarm.
                    m_seekBarHandler.removeMessages(SEEK_BAR_MORE);
                    break;
                // Reaching zero without a STOP in between is the only path in this handler that
                // leads to sendAppAlarm.
                case SEEK_BAR_FINISH://更新完成 发APP推动
                    m_circularSeekBar.setVisibility(View.INVISIBLE);
                    sendAppAlarm();//发APP报警
                    break;
            }
            return false;
        }
    });

    /**
     * fragment绑定时回调 获取设备视频界面Activity
     *
     * @param context 父类Activity
     */
    @Override
    public void onAttach(Context context) {
        // Only a MaBaseVideoActivity host fills m_videoActivity; onCreateView reads the channel
        // count and device ID from it, so the fragment relies on being attached to such an
        // activity.
        super.onAttach(context);
        if (context instanceof MaBaseVideoActivity) {
            m_videoActivity = (MaBaseVideoActivity) context;
        }
    }

    /**
     * 创建fragment
     *
     * @param inflater           LayoutInflater
     * @param container          Ma_Activity容器
     * @param savedInstanceState 本地数据
     * @return View View的层级关系
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // m_handler is registered with NetManage before any request goes out, so the reply to
        // reqAreaList at the end of this method reaches the fragment; onResume registers it again.
        m_context = getContext();
        View view = inflater.inflate(R.layout.fragment_ma_arm_max, container, false);
        //注册handler
        NetManage.getSingleton().registerHandler(m_handler);
        //防区集合
        HorizontalListView hlsArea = (HorizontalListView) view.findViewById(R.id.hls_area);
        //初始化布防,外出,撤防,清警按钮监听
        ViewUtil.setViewListener(view, R.id.ll_arm, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_stay, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_disarm, m_onClickListenerArm);
        // The four action rows share m_onClickListenerArm, which tells them apart by view ID.
        LinearLayout linearLayout = (LinearLayout) ViewUtil.setViewListener(view, R.id.ll_clear, m_onClickListenerArm);
        //圆形进度条
        m_circularSeekBar = (CircularSeekBar) view.findViewById(R.id.circularSeekBar);
        // The ring's maximum equals SEEK_BAR_TOTAL_TIME, so progress values are the remaining
        // milliseconds and a full ring means the whole countdown is still ahead.
        m_circularSeekBar.setMaxProgress(SEEK_BAR_TOTAL_TIME);
        //防区集合
        m_listArea = new ArrayList<>();
        //适配器
        m_horizontalListViewAdapterArea = new HorizontalListViewAdapter();
        //设置适配器
        hlsArea.setAdapter(m_horizontalListViewAdapterArea);
        //防区集合监听
        hlsArea.setOnItemClickListener(m_onItemClickListenerArea);
        // The long-click listener returns true, so a long press opens the edit menu without also
        // selecting the item.
        hlsArea.setOnItemLongClickListener(m_onItemLongClickListenerArea);
        //等待弹出框
        m_waitDialog = new LoadingDialog(m_context);
        m_waitDialog.setCanceledOnTouchOutside(false);
        //等待超时取消监听
        m_waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            // Whether the wait dialog is closed by a reply or by the timeout path, its dismissal
            // ends here in stopTimeTask, so the 15-second timer is cancelled along with the dialog
            // it guards.
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopTimeTask();
            }
        });
        //设备的通道数
        m_s32DevChs = m_videoActivity.getVideoChs();
        //发现新设备 弹出框集合
        m_listNewIpcDialog = new ArrayList<>();
        //设备ＩＤ
        m_strDevId = m_videoActivity.getDevId();
        //请求防区列表
        reqAreaList();
        //服务器版本大于1002时使用UTC时间
        m_bIsUtcDate = SharedPreferencesUtil.getServerVersion() > 1002;
        return view;
    }


    /**
     * 通知APP有报警
     */
    private void sendAppAlarm() {
        // Builds an AppAlarm request addressed to "Pat" rather than to the device, filling in the
        // account and user details from stored preferences plus this device's ID.
        HashMap<String, String> hmData = new HashMap<>();
        hmData.put("Token", XmlDevice.setStrValue("APP"));
        hmData.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        hmData.put("UserDbId", XmlDevice.setS32Value(SharedPreferencesUtil.getUserDbId()));
        hmData.put("UserType", XmlDevice.setS32Value(SharedPreferencesUtil.getUserType()));
        hmData.put("UserAlias", XmlDevice.setStrValue(SharedPreferencesUtil.getUserAlias()));
        hmData.put("DevId", XmlDevice.setStrValue(m_strDevId));
        // When the stored server version is above 1002 the time is converted to UTC, otherwise the
        // local current time is sent; which of the two is fixed once in onCreateView.
        hmData.put("AlarmTime", XmlDevice.setStrValue(m_bIsUtcDate ? DateUtil.local2UTC() : DateUtil.getCurrentTime()));
        hmData.put("AlarmEvent", XmlDevice.setStrValue("6666"));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "AppAlarm", hmData);
        NetManage.getSingleton().reqTap(bytesXml, 0x0205);
    }

    /**
     * 防区集合适配器
     */
    public class HorizontalListViewAdapter extends BaseAdapter {

        /**
         * 当前选择防区index
         */
        private int s_s32SelectIndex = -1;

        /**
         * The adapter holds no data of its own and reads m_listArea directly, so whoever changes
         * that list must call notifyDataSetChanged or setSelectIndex; the highlight index starts
         * at -1, so nothing is highlighted before the first list arrives.
         */
        @Override
        public int getCount() {
            return m_listArea.size();
        }

        @Override
        public AreaInfo getItem(int position) {
            return m_listArea.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 更改当前选择防区
         *
         * @param index 防区index
         */
        public void setSelectIndex(int index) {
            // Stores the highlighted position and redraws at once; this is an index into
            // m_listArea, not an area number, which is kept separately in m_s32SelectArea.
            s_s32SelectIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Rows are inflated once and then recycled; the ViewHolder kept in the tag spares
                // a findViewById on every bind.
                convertView = LayoutInflater.from(m_context).inflate(R.layout.item_area_dvr, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.iv_arm = (ImageView) convertView.findViewById(R.id.iv_arm);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            AreaInfo areaInfo = getItem(position);
            // The placeholder appended by the AreaList branch is the last item only while m_bIsAdd
            // is true; it is drawn as the add icon with name and arm icon hidden, and its default
            // zero fields are ignored.
            if (position + 1 == getCount() && m_bIsAdd) {//最后一项并且可以添加防区的时候为添加图片
                viewHolder.iv_icon.setImageResource(R.drawable.all_add);
                viewHolder.tv_name.setVisibility(View.GONE);
                viewHolder.iv_arm.setVisibility(View.INVISIBLE);
            } else {
                // Position 0 is the System entry the AreaList branch inserts first, so it gets the
                // garage icon; device areas get the hall icon, and the highlighted one uses the
                // _sel variant.
                if (position == 0) {
                    viewHolder.iv_icon.setImageResource(s_s32SelectIndex == position ? R.drawable.area_garage_sel : R.drawable.area_garage);
                } else {
                    //其他防区图标
                    viewHolder.iv_icon.setImageResource(s_s32SelectIndex == position ? R.drawable.area_hall_sel : R.drawable.area_hall);
                }
                // For System the status comes from getXmlClientStatus, for device areas it is the
                // raw AlarmStatus from the reply: 0 arm, 1 disarm, 2 stay, and any other value
                // hides the icon.
                viewHolder.iv_arm.setVisibility(View.VISIBLE);
                switch (areaInfo.alarmStatus) {
                    case 0://布防
                        viewHolder.iv_arm.setImageResource(R.drawable.index_safety_defense_big);
                        break;
                    case 1://撤防
                        viewHolder.iv_arm.setImageResource(R.drawable.index_safety_cancel_big);
                        break;
                    case 2://外出
                        viewHolder.iv_arm.setImageResource(R.drawable.index_safety_stay_big);
                        break;
                    default://未知
                        viewHolder.iv_arm.setVisibility(View.INVISIBLE);
                        break;
                }
                viewHolder.tv_name.setVisibility(View.VISIBLE);
                viewHolder.tv_name.setText(areaInfo.name);
            }
            return convertView;
        }

        /**
         * Keeps the row's three views so a recycled row can be rebound without looking them up
         * again.
         */
        public class ViewHolder {
            private ImageView iv_icon;
            private ImageView iv_arm;
            private TextView tv_name;
        }
    }

    /**
     * 防区信息
     */
    public class AreaInfo {
        /**
         * One list entry: areaNo is what requests send, while the entry's place in m_listArea is
         * what the adapter and dialogs use; smsMode and telMode stay 0 unless the device reported
         * SmsMode.
         */
        public int alarmStatus;
        public int areaNo;
        public int type;
        public String name;
        /**
         * 短信服务标志
         */
        public int smsMode;
        /**
         * 电话服务标志
         */
        public int telMode;
    }

    /**
     * 防区集合的点击事件
     */
    AdapterView.OnItemClickListener m_onItemClickListenerArea = new AdapterView.OnItemClickListener() {
        // A tap on the trailing add item opens the add dialog; any other tap records that area's
        // number for the arm commands and moves the highlight, without asking the device for
        // anything.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //添加按钮
            if (m_listArea.size() == position + 1 && m_bIsAdd) {
                showAddAreaDialog();//添加防区
            } else {
                m_s32SelectArea = m_listArea.get(position).areaNo;
                m_horizontalListViewAdapterArea.setSelectIndex(position);
            }
        }
    };

    /**
     * 长点击防区集合事件
     */
    AdapterView.OnItemLongClickListener m_onItemLongClickListenerArea = new AdapterView.OnItemLongClickListener() {
        // Long-pressing any real entry, System at position 0 included, opens the edit/delete menu;
        // only the add item is excluded.
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            //添加按钮
            if (!(m_bIsAdd && m_listArea.size() == position + 1)) {
                showEditAreaDialog(position);
            }
            return true;
        }
    };

    /**
     * 编辑防区弹出框的点击事件
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        // Both actions read the list position from the view tag set in showEditAreaDialog and
        // close the menu before opening the next dialog; m_editAreaDialog is the most recently
        // built menu.
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_edit_area://编辑防区
                    m_editAreaDialog.dismiss();
                    showEditAreaInfoDialog((int) view.getTag());//显示编辑防区弹出框
                    break;
                case R.id.tv_delete_area://删除防区
                    m_editAreaDialog.dismiss();
                    showSureDeleteAreaDialog((int) view.getTag());//显示删除防区弹出框
                    break;
                case R.id.tv_cancel://取消
                    m_editAreaDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示编辑防区弹出框
     *
     * @param position 防区index
     */
    private void showEditAreaDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_arm_max_area_edit, null);
        TextView tvEditArea = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_area, m_onClickListener);
        TextView tvDeleteArea = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_area, m_onClickListener);
        // The position is stored as a tag on both actions so one shared listener knows which entry
        // the menu was opened for.
        tvEditArea.setTag(position);
        tvDeleteArea.setTag(position);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
        m_editAreaDialog = builder.create();
        // Setting the view with zero spacing lets the custom layout fill the dialog up to its
        // edges.
        m_editAreaDialog.setView(view, 0, 0, 0, 0);
        m_editAreaDialog.setCanceledOnTouchOutside(false);
        m_editAreaDialog.show();
    }

    /**
     * 安防布防操作集合监听事件
     */
    View.OnClickListener m_onClickListenerArm = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // -1 marks "no command"; the send block below runs only when one of the cases replaced
            // it.
            int s32SendAlarmState = -1;
            // Values sent as DevStatus are 0 arm, 2 stay, 1 disarm and 3 clear; they differ from
            // the codes read back, where getXmlClientStatus turns 3 into 0.
            switch (view.getId()) {
                case R.id.ll_arm://布防
                    s32SendAlarmState = 0;
                    break;
                case R.id.ll_stay://外出
                    // Stay is sent only when the list is non-empty and the highlighted entry is
                    // not in status 3. Otherwise a failure tip is shown and
                    // s32SendAlarmState stays -1, so nothing is sent.
                    if (m_listArea.size() != 0 && m_listArea.get(m_horizontalListViewAdapterArea.s_s32SelectIndex).alarmStatus != 3) {
                        s32SendAlarmState = 2;
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                    break;
                case R.id.ll_disarm://撤防
                    s32SendAlarmState = 1;
                    break;
                case R.id.ll_clear://清防
                    s32SendAlarmState = 3;
                    break;
                default:
                    break;
            }
            if (s32SendAlarmState != -1) {
                // The wait dialog and timeout start before the send, and the SetAlarmStatus branch
                // of m_handler dismisses them; the command targets m_s32SelectArea, set by the
                // last tap or list reload, so with System selected AreaNo 0 is sent.
                changeState(1);
                HashMap<String, String> editMapLabel = new HashMap<>();
                editMapLabel.put("AreaNo", XmlDevice.setU32Value(m_s32SelectArea));
                editMapLabel.put("DevStatus", XmlDevice.setTypValue(s32SendAlarmState));
                byte[] bytes = XmlDevice.setSimplePara(m_strDevId, "Client", "SetAlarmStatus", editMapLabel);
                NetManage.getSingleton().reqTap(bytes, 0xA106);
            }
        }
    };

    /**
     * 转换报警状态
     *
     * @param status 报警状态
     * @return 转换后的报警状态值
     */
    private int getXmlClientStatus(int status) {
        // Maps a device-reported status to the codes the list icons use: 3 becomes 0, 1 and 2 pass
        // through, and anything else, 0 included, falls back to 1, so a reported 0 shows as
        // disarmed.
        int s32AlarmState;
        switch (status) {
            case 3://布防
                s32AlarmState = 0;
                break;
            case 1://撤防
                s32AlarmState = 1;
                break;
            case 2://外出
                s32AlarmState = 2;
                break;
            default:
                s32AlarmState = 1;
                break;
        }
        return s32AlarmState;
    }

    /**
     * handler回调
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        // Every network reply arrives here and the last label of the reply picks the branch; each
        // branch answering a request that called changeState(1) calls changeState(2) first to
        // clear the wait dialog.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0x1234://数据返回
                    StructDocument stDocument = (StructDocument) msg.obj;
                    //得到document和标签
                    Document document = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    //得到最后一项标签
                    String lastLabel = arrayLabels[arrayLabels.length - 1];
                    if ("SetAlarmStatus".equals(lastLabel)) {
                        changeState(2);
                        XmlDevice.showXmlResultToastTips(document, arrayLabels);
                    } else if ("AreaList".equals(lastLabel)) {
                        changeState(2);
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            // The list is rebuilt from scratch on every reply: the synthetic
                            // System entry (areaNo 0, type 1, status from m_s32AlarmState) goes
                            // first, then each Ln row in reply order.
                            m_listArea.clear();
                            AreaInfo areaInfoSystem = new AreaInfo();
                            areaInfoSystem.areaNo = 0;
                            areaInfoSystem.type = 1;
                            areaInfoSystem.name = "System";
                            areaInfoSystem.alarmStatus = m_s32AlarmState;
                            m_listArea.add(areaInfoSystem);
                            // SMS support is decided once per reply from the first row only; the
                            // result decides for every row whether SmsMode and TelMode are read,
                            // and later whether the edit dialog shows and sends them.
                            m_bIsHacSms = isHadSms(document);
                            HashMap<String, Object> parseLnList = XmlDevice.parseLnList(document, arrayLabels);
                            List<HashMap<String, Object>> listData = (List<HashMap<String, Object>>) parseLnList.get("Ln");
                            for (HashMap<String, Object> hashMap : listData) {
                                AreaInfo areaInfo = new AreaInfo();
                                areaInfo.areaNo = XmlDevice.getS32Value((String) hashMap.get("AreaNo"));
                                areaInfo.type = XmlDevice.getS32Value((String) hashMap.get("Type"));
                                areaInfo.name = XmlDevice.getStrValue((String) hashMap.get("Name"));
                                areaInfo.alarmStatus = XmlDevice.getS32Value((String) hashMap.get("AlarmStatus"));
                                if (m_bIsHacSms) {//带短信和电话功能
                                    areaInfo.smsMode = XmlDevice.getS32Value((String) hashMap.get("SmsMode"));
                                    areaInfo.telMode = XmlDevice.getS32Value((String) hashMap.get("TelMode"));
                                }
                                m_listArea.add(areaInfo);
                            }
                            // The add placeholder is appended only while fewer than five entries
                            // exist, so up to three device areas leave room: 3 areas give size 4,
                            // the placeholder makes 5 and m_bIsAdd is true; 4 areas give size 5
                            // and no add item.
                            if (m_listArea.size() < 5) {
                                m_listArea.add(new AreaInfo());
                                m_bIsAdd = true;
                            } else {
                                m_bIsAdd = false;
                            }
                            // After every reload the selection resets to the first real area, or to
                            // System when there is none. Its AreaNo is sent with arm, stay, disarm
                            // and clear.
                            int s32SelectIndex = (m_bIsAdd && m_listArea.size() == 2) ? 0 : 1;
                            m_s32SelectArea = m_listArea.get(s32SelectIndex).areaNo;
                            m_horizontalListViewAdapterArea.setSelectIndex(s32SelectIndex);
                        } else {
                            ToastUtil.showTips(R.string.setting_get_area_fail);
                        }
                    } else if ("AddArea".equals(lastLabel)) {//添加防区的结果
                        changeState(2);
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            // A successful add, delete or edit is followed by a full list reload,
                            // which raises the wait dialog again until AreaList arrives, rather
                            // than patching the list locally.
                            reqAreaList();
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("DelArea".equals(lastLabel)) {//删除防区的结果
                        changeState(2);
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            reqAreaList();
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("EditArea".equals(lastLabel)) {
                        changeState(2);
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            reqAreaList();
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("MaPrivateNewDevice".equals(lastLabel)) {//发现新设备
                        // No wait dialog was raised for this, so nothing is dismissed; each
                        // successful notice opens its own channel dialog, so several can be open
                        // at once.
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            HashMap<String, String> parseThird = XmlDevice.parseThird(document);
                            String ip = XmlDevice.getStrValue(parseThird.get("Ip"));
                            showDiscoverNewIpcDialog(ip);
                        }
                    } else if ("WifiSuitEdit".equals(lastLabel)) {
                        // This answers the channel binding sent from the discovery dialog, which
                        // raised no wait dialog, so nothing is dismissed; only error codes "00"
                        // and "02" get their own tips.
                        HashMap<String, String> parseThird = XmlDevice.parseThird(document);
                        String strErrCode = XmlDevice.getStrValue(parseThird.get("Err"));//获取错误码
                        if ("00".equals(strErrCode)) {//添加的新IPC成功
                            ToastUtil.showTips(R.string.all_ctrl_success);
                        } else if ("02".equals(strErrCode)) {//通道已绑定IPC
                            ToastUtil.showTips(R.string.setting_ch_have_ipc);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;
                case 0x2FFF://超时
                    // TimeoutTask posts this from the Timer thread, so the dialog is dismissed and
                    // the tip shown on the handler's thread; a reply arriving after this still
                    // runs its branch, where changeState(2) then has nothing to close.
                    changeState(2);
                    ToastUtil.showTips(R.string.all_network_timeout);
                    break;
            }
            return false;
        }
    });

    /**
     * 请求防区列表
     */
    private void reqAreaList() {
        // Each list request raises the wait dialog and restarts the 15-second timeout, and always
        // asks from offset 0.
        changeState(1);
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("Offset", XmlDevice.setS32Value(0));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "AreaList", hmLabel, new String[]{"Total", "Ln", "Offset"});
        NetManage.getSingleton().reqTap(bytesXml, 0xA106);
    }

    /**
     * 显示添加防区弹出框
     */
    private void showAddAreaDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_arm_max_area_add, null);
        final EditText etAreaName = (EditText) view.findViewById(R.id.et_area_name);
        final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        builder.setTitle(R.string.android_host_add_area).setView(view);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = etAreaName.getText().toString().trim();
                // The spinner position is sent directly as Type, and the edit dialog uses
                // area.type as a spinner position, so spinner entries and type numbers line up one
                // to one; the trimmed name is sent as typed.
                reqAddArea(strName, spinner.getSelectedItemPosition());
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog addAreaDialog = builder.create();
        addAreaDialog.setCanceledOnTouchOutside(false);
        addAreaDialog.show();
    }

    /**
     * 请求添加防区
     *
     * @param name 防区名称
     * @param type 防区类型
     */
    private void reqAddArea(String name, int type) {
        // VideoCh is always 0 here; the AddArea branch of m_handler clears the wait dialog and
        // reloads the list on success.
        changeState(1);
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("Name", XmlDevice.setStrValue(name));
        hmLabel.put("Type", XmlDevice.setS32Value(type));
        hmLabel.put("VideoCh", XmlDevice.setS32Value(0));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "AddArea", hmLabel, R.array.AddArea);
        NetManage.getSingleton().reqTap(bytesXml, 0xA106);
    }

    /**
     * 显示删除防区弹出框
     *
     * @param position 防区Index
     */
    private void showSureDeleteAreaDialog(int position) {
        // The AreaInfo is captured when the dialog is built, so the delete uses that entry's
        // areaNo even if the list is reloaded while the dialog is open.
        final AreaInfo area = m_listArea.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(R.string.android_host_delete) + area.name);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reqDeleteArea(area.areaNo);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog create = builder.create();
        create.setCanceledOnTouchOutside(false);
        create.show();
    }

    /**
     * 请求删除指定防区
     *
     * @param num 防区ＩＤ
     */
    private void reqDeleteArea(int num) {
        // Deletion goes by area number, not list position; the DelArea branch reloads the list on
        // success.
        changeState(1);
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("AreaNo", XmlDevice.setS32Value(num));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DelArea", hmLabel);
        NetManage.getSingleton().reqTap(bytesXml, 0xA106);
    }

    /**
     * 显示修改防区弹出框
     *
     * @param position 防区Index
     */
    private void showEditAreaInfoDialog(int position) {
        final AreaInfo area = m_listArea.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        // Reuses the add layout; the SMS and telephone rows are made visible only when the last
        // list reply carried SmsMode.
        View view = View.inflate(m_context, R.layout.dialog_arm_max_area_add, null);
        final EditText etAreaName = (EditText) view.findViewById(R.id.et_area_name);
        final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        final Spinner spinnerSms = (Spinner) view.findViewById(R.id.spinner_sms);
        final Spinner spinnerTel = (Spinner) view.findViewById(R.id.spinner_tel);
        if (m_bIsHacSms) {
            view.findViewById(R.id.ll_mode_sms).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_mode_tel).setVisibility(View.VISIBLE);
        }
        // Fields are prefilled from the captured entry; an empty or null name leaves the text
        // field untouched.
        if (!TextUtils.isEmpty(area.name)) {
            etAreaName.setText(area.name);
        }
        spinner.setSelection(area.type, false);
        // The mode spinners are positioned only for values 0 to 7, anything else leaves them at
        // their default; the false argument selects without animation.
        if (area.smsMode > -1 && area.smsMode < 8) {
            spinnerSms.setSelection(area.smsMode, false);
        }
        if (area.telMode > -1 && area.telMode < 8) {
            spinnerTel.setSelection(area.telMode, false);
        }
        builder.setTitle(R.string.android_host_edit_area).setView(view);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = etAreaName.getText().toString().trim();
                // All three spinner positions are read, but reqEditArea drops the SMS and
                // telephone values when m_bIsHacSms is false.
                reqEditArea(area.areaNo, strName, spinner.getSelectedItemPosition(), spinnerSms.getSelectedItemPosition(), spinnerTel.getSelectedItemPosition());
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog editAreaDialog = builder.create();
        editAreaDialog.setCanceledOnTouchOutside(false);
        editAreaDialog.show();
    }

    /**
     * 请求修改防区信息
     *
     * @param num       防区编号
     * @param name      防区名称
     * @param type      防区类型
     * @param smsMode   短信服务类型
     * @param telMode   电话服务类型
     */
    private void reqEditArea(int num, String name, int type, int smsMode, int telMode) {
        changeState(1);
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("AreaNo", XmlDevice.setS32Value(num));
        hmLabel.put("Name", XmlDevice.setStrValue(name));
        hmLabel.put("Type", XmlDevice.setS32Value(type));
        hmLabel.put("VideoCh", XmlDevice.setS32Value(0));
        // Only devices whose list reply included SmsMode get these two fields; for the rest the
        // request carries the same fields as an add plus AreaNo.
        if (m_bIsHacSms) {
            hmLabel.put("SmsMode", XmlDevice.setS32Value(smsMode));
            hmLabel.put("TelMode", XmlDevice.setS32Value(telMode));
        }
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "EditArea", hmLabel, R.array.AddArea);
        NetManage.getSingleton().reqTap(bytesXml, 0xA106);
    }

    /**
     * 是否带短信和电话发送功能
     *
     * @param document Document
     * @return boolean
     */
    private boolean isHadSms(Document document) {
        // Looks only at the first row, L0, of the AreaList reply: a SmsMode element there means
        // SMS and telephone modes are treated as supported, while an empty list or an XPath error
        // gives false.
        XPathFactory xpf = XPathFactory.newInstance();
        XPath xPath = xpf.newXPath();
        try {
            Node node = (Node) xPath.evaluate("/Root/Home/AreaList/L0/SmsMode", document, XPathConstants.NODE);
            if (node != null) {
                return true;
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 发现新IPC 设置
     */
    private void checkNewIpc(boolean bIsClose) {
        // Sends a WifiSuitSearch request with Mode 0 and Status 1 when bIsClose is false, 0 when
        // it is true; no wait dialog is raised for it.
        HashMap<String, String> editMapLabel = new HashMap<>();
        editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
        editMapLabel.put("Mode", XmlDevice.setTypValue(0));
        editMapLabel.put("Status", XmlDevice.setTypValue(!bIsClose ? 1 : 0));
        byte[] bytes = XmlDevice.setSimplePara("Client", "WifiSuitSearch", editMapLabel);
        NetManage.getSingleton().reqTap(bytes, 0xA106);
    }

    @Override
    public void onResume() {
        // The handler is registered again on each resume, and the System entry's icon is refreshed
        // from m_s32AlarmState, which setAlarmState may have changed without a reload; the size
        // check skips this before the first list has arrived.
        super.onResume();
        NetManage.getSingleton().registerHandler(m_handler);
        if (m_listArea.size() > 1) {
            m_listArea.get(0).alarmStatus = m_s32AlarmState;
            m_horizontalListViewAdapterArea.notifyDataSetChanged();
        }
    }

    /**
     * 设置报警状态
     *
     * @param state 报警状态
     */
    @Override
    public void setAlarmState(int state) {
        // Only stores the mapped state; the System entry picks it up on the next onResume or list
        // reload.
        m_s32AlarmState = getXmlClientStatus(state);
    }

    /**
     * 设置报警状态显示
     *
     * @param state 报警状态
     */
    @Override
    public void setAlarmStateView(int state) {
        // Stores the mapped state and reloads the list so the System entry shows it at once, at
        // the cost of a wait dialog.
        m_s32AlarmState = getXmlClientStatus(state);
        reqAreaList();
    }

    /**
     * 更新防区
     */
    @Override
    public void updateArea() {
        // Reloads the list from the device, replacing all local entries and resetting the
        // selection.
        reqAreaList();
    }

    /**
     * 修改当前状态
     *
     * @param state 状态
     */
    private void changeState(int state) {
        // State 1 means a request is in flight and 2 means it finished; any other value does
        // nothing.
        switch (state) {
            case 1:
                m_waitDialog.show();
                // Any earlier timer is stopped first so only one timeout is pending; a new request
                // while one is open simply restarts the 15-second window.
                if (m_timeoutTask != null || m_timer != null) {
                    stopTimeTask();
                }
                m_timer = new Timer();
                m_timeoutTask = new TimeoutTask();
                m_timer.schedule(m_timeoutTask, 15000);
                break;
            case 2:
                // Dismissing fires the OnDismissListener set in onCreateView, which stops the
                // timer; the isShowing check skips the call when the dialog is already closed.
                if (m_waitDialog.isShowing()) {
                    m_waitDialog.dismiss();
                }
                break;
        }
    }

    /**
     * 停止请求超时定时器
     */
    private void stopTimeTask() {
        // Cancelling the Timer as well as the task ends the Timer's background thread, and
        // clearing both fields lets changeState see that no timeout is pending.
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
     * 超时任务
     */
    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's thread, so it only posts a message and leaves the UI work to
            // m_handler.
            m_handler.sendEmptyMessage(0x2FFF);
        }
    }

    /**
     * 显示发现新IPC弹出框
     */
    private void showDiscoverNewIpcDialog(final String ip) {
        // A one-element array lets the spinner callback change the chosen channel from inside an
        // anonymous class; -1 means nothing chosen yet.
        final int[] s32SetCh = {-1};
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_fortune3_ipc_add, null);
        TextView tvIp = (TextView) view.findViewById(R.id.tv_ip);
        tvIp.setText(ip);
        final Spinner spinner = (Spinner) view.findViewById(R.id.spinner_ch);
        // Entry 0 is the unbound option and entries 1 to m_s32DevChs are CH1 upward, so a device
        // with 4 channels gives 5 entries.
        String[] arrayChs = new String[m_s32DevChs + 1];
        arrayChs[0] = getString(R.string.setting_unbounded);
        for (int i = 1; i < arrayChs.length; i++) {
            arrayChs[i] = "CH" + i;
        }
        ArrayAdapter<String> adapterLinkVideo = new ArrayAdapter<>(m_context,
                android.R.layout.simple_spinner_item, arrayChs);
        adapterLinkVideo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterLinkVideo);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position minus one is the channel index later sent as Ch: CH1 becomes 0, CH2
                // becomes 1, and the unbound entry becomes -1.
                s32SetCh[0] = position - 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        builder.setTitle(R.string.setting_discover_new_ipc).setView(view);
        // Buttons get null listeners here and are wired in onShow, where getButton returns them;
        // replacing their click listeners keeps the dialog open when the sure button is pressed
        // with no channel chosen.
        builder.setPositiveButton(R.string.all_sure, null).setNegativeButton(R.string.all_cancel, null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positionButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                positionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no channel chosen only a tip appears and the dialog stays;
                        // otherwise it closes and binds the discovered IP to the chosen channel,
                        // with the reply handled by the WifiSuitEdit branch.
                        if (s32SetCh[0] == -1) {
                            ToastUtil.showTips(R.string.all_no_select_ch);
                        } else {
                            alertDialog.dismiss();
                            HashMap<String, String> editMapLabel = new HashMap<>();
                            editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
                            editMapLabel.put("Ch", XmlDevice.setS32Value(s32SetCh[0]));
                            editMapLabel.put("En", XmlDevice.setBolValue(true));
                            editMapLabel.put("Ip", XmlDevice.setIpValue(ip));
                            byte[] bytesXml = XmlDevice.setSimplePara("Client", "WifiSuitEdit", editMapLabel);
                            NetManage.getSingleton().reqTap(bytesXml, 0xA106);
                        }
                    }
                });
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // Each dialog is kept so onDestroyView can close any still open.
        m_listNewIpcDialog.add(alertDialog);
    }

    @Override
    public void onDestroyView() {
        // Closes each dialog this fragment may have left open before its view goes away;
        // changeState(2) then drops the wait dialog, whose dismiss listener stops the timeout
        // timer.
        if (m_editAreaDialog != null && m_editAreaDialog.isShowing()) {
            m_editAreaDialog.dismiss();
        }
        if (m_listNewIpcDialog.size() > 0) {
            for (AlertDialog alertDialog : m_listNewIpcDialog) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        }
        changeState(2);
        super.onDestroyView();
    }
}
