/*
 * Drives the arm, stay, disarm and clear controls for one device and a horizontal strip of its
 * areas, talking to the device through the NetManage singleton. Each request is built as XML with
 * XmlDevice and sent with reqTap, after changeState(1) shows a wait dialog and starts a 15 second
 * Timer whose TimeoutTask posts 12287 to m_handler. Replies reach m_handler as 4660 messages
 * carrying a StructDocument and are routed by their last label; each branch calls changeState(2),
 * and dismissing the dialog cancels the timer. m_handler must be registered with NetManage before
 * replies can arrive: onCreateView and onResume register it, and onPause releases it. A separate
 * handler counts a circular seek bar down over four seconds and then sends an app alarm.
 */
package com.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.BaseAdapter;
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

import org.w3c.dom.Document;

public class MaArm3536dFragment extends MaArmBaseFragment {
    /**
     * Row model for the area strip. areaNo is the number sent in requests, alarmStatus picks the
     * status icon (0, 1 and 2 are drawn, anything else hides it), and type is used as the spinner
     * position in the edit dialog.
     */
    public class AreaInfo {
        public int alarmStatus;
        public int areaNo;
        public String name;
        public int type;
    }

    /**
     * Reads m_listArea directly, so changes to that list only appear after notifyDataSetChanged or
     * setSelectIndex.
     */
    public class HorizontalListViewAdapter extends BaseAdapter {
        /**
         * Highlighted row position, -1 for none. It is kept by position, not by area number, so it
         * does not follow an area when the list is rebuilt; the AreaList reply resets it to 1.
         */
        private int s_s32SelectIndex = -1;

        public class ViewHolder {
            private ImageView iv_arm;
            private ImageView iv_icon;
            private TextView tv_name;
        }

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
         * Redraws the visible rows so that both the old and the new selection swap their icons.
         */
        public void setSelectIndex(int index) {
            s_s32SelectIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered; the ViewHolder is stored as
            // the tag so recycled rows skip the findViewById lookups.
            if (convertView == null) {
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

            // Row 0 is the synthetic system area added by the AreaList reply, so it gets the
            // garage icon; every other row gets the hall icon, each in its selected variant when
            // it is the highlighted position.
            if (position == 0) {
                viewHolder.iv_icon.setImageResource(s_s32SelectIndex == position ? R.drawable.area_garage_sel : R
                        .drawable.area_garage);
            } else {
                viewHolder.iv_icon.setImageResource(s_s32SelectIndex == position ? R.drawable.area_hall_sel : R
                        .drawable.area_hall);
            }
            // Visibility is reset before the switch because a recycled row may have been hidden by
            // an earlier item whose status fell to the default case.
            viewHolder.iv_arm.setVisibility(View.VISIBLE);
            // Client alarm states map to icons: 0 arm, 1 disarm, 2 stay.
            switch (areaInfo.alarmStatus) {
                case 0:
                    viewHolder.iv_arm.setImageResource(R.drawable.index_safety_defense_big);
                    break;
                case 1:
                    viewHolder.iv_arm.setImageResource(R.drawable.index_safety_cancel_big);
                    break;
                case 2:
                    viewHolder.iv_arm.setImageResource(R.drawable.index_safety_stay_big);
                    break;
                default:
                    viewHolder.iv_arm.setVisibility(View.INVISIBLE);
                    break;
            }
            viewHolder.tv_name.setVisibility(View.VISIBLE);
            viewHolder.tv_name.setText(areaInfo.name);
            return convertView;
        }
    }

    /**
     * Runs once on the Timer's thread and only posts a message, so the timeout is handled on
     * m_handler's thread, where the dialog and toast calls are made.
     */
    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            m_handler.sendEmptyMessage(12287);
        }
    }

    private Context m_context;
    private AlertDialog m_editAreaDialog;
    /**
     * Device-wide alarm state in client form (0 arm, 1 disarm, 2 stay), shown on the system row at
     * position 0.
     */
    private int m_s32AlarmState;
    private int m_s32DevChs;
    /**
     * Area number, not list position, of the area that the arm buttons act on.
     */
    private int m_s32SelectArea;
    private int m_s32SetCh;
    private String m_strDevId;
    private MaBaseVideoActivity m_videoActivity;
    private LoadingDialog m_waitDialog;
    private HorizontalListViewAdapter m_horizontalListViewAdapterArea;

    private List<AreaInfo> m_listArea;
    /**
     * Any dialog held here is dismissed in onDestroyView if it is still showing.
     */
    private List<AlertDialog> m_listNewIpcDialog;

    /**
     * Both are recreated for every request in changeState(1) and cleared by stopTimeTask, so at
     * most one timeout is pending at a time.
     */
    private Timer m_timer;
    private TimeoutTask m_timeoutTask;

    private CircularSeekBar m_circularSeekBar;
    /**
     * Remaining countdown in milliseconds, running from SEEK_BAR_TOTAL_TIME down to zero. It
     * doubles as the seek bar progress because the bar's maximum is set to the same total.
     */
    private int m_s32SeekBarCurrentTime;
    private final int SEEK_BAR_START = 1;
    private final int SEEK_BAR_MORE = 2;
    private final int SEEK_BAR_STOP = 3;
    private final int SEEK_BAR_FINISH = 4;
    /**
     * 4000 ms at 50 ms per step gives 80 steps before SEEK_BAR_FINISH.
     */
    private final int SEEK_BAR_TOTAL_TIME = 4000;
    private final int SEEK_BAR_DELAY_TIME = 50;

    /**
     * Countdown state machine: START fills the bar and schedules MORE, and each MORE subtracts 50
     * ms and schedules itself again until the time reaches zero. FINISH then hides the bar and
     * sends the app alarm, while STOP hides the bar and removes the pending MORE so the alarm is
     * not sent.
     */
    private Handler m_seekBarHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SEEK_BAR_START:
                    m_circularSeekBar.setVisibility(View.VISIBLE);
                    m_s32SeekBarCurrentTime = SEEK_BAR_TOTAL_TIME;
                    m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);
                    m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
                    break;

                case SEEK_BAR_MORE:
                    // Trace: 4000 becomes 3950, 3900 and so on down to 0 over 80 MORE messages,
                    // about four seconds; the next MORE sees zero and posts FINISH.
                    if (m_s32SeekBarCurrentTime > 0) {
                        m_s32SeekBarCurrentTime -= SEEK_BAR_DELAY_TIME;
                        m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);
                        m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
                    } else {
                        m_seekBarHandler.sendEmptyMessage(SEEK_BAR_FINISH);
                    }
                    break;

                case SEEK_BAR_STOP:
                    m_circularSeekBar.setVisibility(View.INVISIBLE);
                    // Removing the queued MORE is what cancels the countdown; hiding the bar alone
                    // would let it run on to FINISH and send the alarm.
                    m_seekBarHandler.removeMessages(SEEK_BAR_MORE);
                    break;

                case SEEK_BAR_FINISH:
                    m_circularSeekBar.setVisibility(View.INVISIBLE);
                    sendAppAlarm();
                    break;
            }
            return false;
        }
    });

    private boolean m_bIsUtcDate;

    @Override
    public void onAttach(Activity activity) {
        // onCreateView reads the channel count and the device id from this reference without a
        // null check, so it must be set by the time the view is created.
        if (activity instanceof MaBaseVideoActivity) {
            m_videoActivity = (MaBaseVideoActivity) activity;
        }

        super.onAttach(activity);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_context = getContext();
        View view = inflater.inflate(R.layout.fragment_ma_arm_max, container, false);

        // Registered before reqAreaList so that the AreaList reply can reach m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
        HorizontalListView hlsArea = (HorizontalListView) view.findViewById(R.id.hls_area);
        ViewUtil.setViewListener(view, R.id.ll_arm, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_stay, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_disarm, m_onClickListenerArm);
        // The clear entry gets the same listener as the arm buttons, and the view returned by
        // setViewListener is cast to a LinearLayout.
        LinearLayout layout = (LinearLayout) ViewUtil.setViewListener(view, R.id.ll_clear, m_onClickListenerArm);

        m_circularSeekBar = (CircularSeekBar) view.findViewById(R.id.circularSeekBar);
        // Progress is measured in milliseconds, matching m_s32SeekBarCurrentTime.
        m_circularSeekBar.setMaxProgress(SEEK_BAR_TOTAL_TIME);

        // The list must exist before the adapter is attached, because getCount reads its size.
        m_listArea = new ArrayList<>();
        m_horizontalListViewAdapterArea = new HorizontalListViewAdapter();
        hlsArea.setAdapter(m_horizontalListViewAdapterArea);
        hlsArea.setOnItemClickListener(m_onItemClickListenerArea);
        hlsArea.setOnItemLongClickListener(m_onItemLongClickListenerArea);

        m_waitDialog = new LoadingDialog(m_context);
        m_waitDialog.setCanceledOnTouchOutside(false);
        // However the wait dialog is dismissed (by a reply, by the timeout or in onDestroyView),
        // the pending timeout is cancelled here so it cannot fire later.
        m_waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopTimeTask();
            }
        });
        m_s32DevChs = m_videoActivity.getVideoChs();
        m_listNewIpcDialog = new ArrayList<>();

        m_strDevId = m_videoActivity.getDevId();
        // Needs m_strDevId from the line above, because the request is addressed to that device.
        reqAreaList();
        // Decides whether sendAppAlarm stamps UTC or local time: servers above version 1002 get
        // UTC.
        m_bIsUtcDate = SharedPreferencesUtil.getServerVersion() > 1002;
        return view;
    }

    /**
     * Builds a Pat/AppAlarm request naming the account, user and device, with the alarm time in
     * UTC or local time according to m_bIsUtcDate, and sends it. It does not call changeState, so
     * no wait dialog or timeout goes with it, and m_handler has no branch for its reply.
     */
    private void sendAppAlarm() {
        HashMap<String, String> hmData = new HashMap<>();
        hmData.put("Token", XmlDevice.setStrValue("APP"));
        hmData.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        hmData.put("UserDbId", XmlDevice.setS32Value(SharedPreferencesUtil.getUserDbId()));
        hmData.put("UserType", XmlDevice.setS32Value(SharedPreferencesUtil.getUserType()));
        hmData.put("UserAlias", XmlDevice.setStrValue(SharedPreferencesUtil.getUserAlias()));
        hmData.put("DevId", XmlDevice.setStrValue(m_strDevId));
        hmData.put("AlarmTime", XmlDevice.setStrValue(m_bIsUtcDate ? DateUtil.local2UTC() : DateUtil.getCurrentTime()));
        hmData.put("AlarmEvent", XmlDevice.setStrValue("6666"));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "AppAlarm", hmData);
        NetManage.getSingleton().reqTap(bytesXml, 517);
    }

    /**
     * Long-press menu for an area row. The row position is set as the tag on the edit and delete
     * entries so that the shared m_onClickListener knows which row to act on. The dialog is kept
     * in m_editAreaDialog so that the listener and onDestroyView can dismiss it.
     */
    private void showEditAreaDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_arm_max_area_edit, null);
        TextView tvEditArea = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_area, m_onClickListener);
        TextView tvDeleteArea = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_area, m_onClickListener);
        tvEditArea.setTag(position);
        tvDeleteArea.setTag(position);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);

        m_editAreaDialog = builder.create();
        m_editAreaDialog.setView(view, 0, 0, 0, 0);
        m_editAreaDialog.setCanceledOnTouchOutside(false);
        m_editAreaDialog.show();

    }

    /**
     * Asks the device for its areas, starting at offset 0. The AreaList branch of m_handler
     * handles the reply and rebuilds m_listArea.
     */
    private void reqAreaList() {
        changeState(1);
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("Offset", XmlDevice.setS32Value(0));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "AreaList", hmLabel, new String[] { "Total", "Ln", "Offset" });
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * The name field is filled in but disabled, so only the type spinner can change. Confirming
     * calls reqEditArea with the area's number and the spinner's position as the new type.
     */
    private void showEditAreaInfoDialog(int position) {
        final AreaInfo area = m_listArea.get(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_arm_max_area_add, null);
        final EditText etAreaName = (EditText) view.findViewById(R.id.et_area_name);
        final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);

        if (!TextUtils.isEmpty(area.name)) {
            etAreaName.setText(area.name);
        }

        etAreaName.setEnabled(false);
        // The stored area type is used directly as the spinner position; false skips the selection
        // animation.
        spinner.setSelection(area.type, false);

        builder.setTitle(R.string.android_host_edit_area).setView(view);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reqEditArea(area.areaNo, spinner.getSelectedItemPosition());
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
     * m_handler's EditArea branch only shows a result toast and does not request the list again,
     * so the strip keeps its old data until the next list request.
     */
    private void reqEditArea(int num, int type) {
        changeState(1);
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("AreaNo", XmlDevice.setS32Value(num));
        hmLabel.put("Type", XmlDevice.setS32Value(type));
        hmLabel.put("VideoCh", XmlDevice.setS32Value(0));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "EditArea", hmLabel, R.array.AddArea);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * Sends a Client/WifiSuitSearch request for this device with Mode 0, and with Status 0 when b
     * is true or 1 when it is false.
     */
    private void checkNewIpc(boolean b) {
        HashMap<String, String> editMapLabel = new HashMap<>();
        editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
        editMapLabel.put("Mode", XmlDevice.setTypValue(0));
        editMapLabel.put("Status", XmlDevice.setTypValue(b ? 0 : 1));
        byte[] bytesXml = XmlDevice.setSimplePara("Client", "WifiSuitSearch", editMapLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    // Maps the device state from XML to the client state (0 arm, 1 disarm, 2 stay)
    private int getXmlClientStatus(int status) {
        // Example: device status 3 becomes 0 (arm). Any status other than 1, 2 or 3, including 0,
        // falls back to 1 (disarm).
        int s32AlarmState;
        switch (status) {
            case 1:
                s32AlarmState = 1;
                break;
            case 2:
                s32AlarmState = 2;
                break;
            case 3:
                s32AlarmState = 0;
                break;
            default:
                s32AlarmState = 1;
                break;
        }
        return s32AlarmState;
    }

    /**
     * Linear search by area number. It returns null when no row has that number, for example
     * before the list has loaded.
     */
    private AreaInfo getAreaInfo(int areaNo) {
        for (AreaInfo areaInfo : m_listArea) {
            if (areaInfo.areaNo == areaNo) {
                return areaInfo;
            }
        }
        return null;
    }

    AdapterView.OnItemClickListener m_onItemClickListenerArea = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stores the area number rather than the position, because requests address areas by
            // number.
            m_s32SelectArea = m_listArea.get(position).areaNo;
            m_horizontalListViewAdapterArea.setSelectIndex(position);
        }
    };

    AdapterView.OnItemLongClickListener m_onItemLongClickListenerArea = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true reports the long press as handled.
            showEditAreaDialog(position);
            return true;
        }
    };

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_edit_area:
                    // The menu is closed before the edit dialog opens, so the two dialogs are not
                    // stacked. The tag holds the row position set in showEditAreaDialog.
                    m_editAreaDialog.dismiss();
                    showEditAreaInfoDialog((Integer) v.getTag());
                    break;

                case R.id.tv_cancel:
                    m_editAreaDialog.dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    View.OnClickListener m_onClickListenerArm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // -1 means nothing is sent. Otherwise this is the DevStatus value: 0 arm, 1 disarm, 2
            // stay, 3 clear.
            int s32SendAlarmState = -1;
            switch (v.getId()) {
                case R.id.ll_arm:
                    s32SendAlarmState = 0;
                    break;
                case R.id.ll_stay:
                    // Stay is refused when there are no areas, when the selected number is not in
                    // the list, or when that area reports status 3. The short-circuit order means
                    // alarmStatus is only read once getAreaInfo has returned a non-null area.
                    if (m_listArea.size() == 0 || getAreaInfo(m_s32SelectArea) == null || getAreaInfo(m_s32SelectArea).alarmStatus == 3) {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    } else {
                        s32SendAlarmState = 2;
                    }
                    break;
                case R.id.ll_disarm:
                    s32SendAlarmState = 1;
                    break;
                case R.id.ll_clear:
                    s32SendAlarmState = 3;
                    break;
            }
            if (s32SendAlarmState != -1) {
                changeState(1);
                HashMap<String, String> editMapLabel = new HashMap<>();
                // Sends the area number from the last tapped row, or the default chosen by the
                // AreaList reply.
                editMapLabel.put("AreaNo", XmlDevice.setU32Value(m_s32SelectArea));
                editMapLabel.put("DevStatus", XmlDevice.setTypValue(s32SendAlarmState));
                byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Client", "SetAlarmStatus", editMapLabel);
                NetManage.getSingleton().reqTap(bytesXml, 41222);
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 4660: received network data, 12287: request timeout
            if (msg.what == 4660) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                // Replies are told apart by the last label of their request path, for example
                // AreaList for the list request.
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                if ("SetAlarmStatus".equals(lastLabel)) {
                    changeState(2);
                    XmlDevice.showXmlResultToastTips(document, arrayLabels);
                } else if ("AreaList".equals(lastLabel)) {
                    changeState(2);
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        m_listArea.clear();
                        // Row 0 is always a synthetic area numbered 0 with type 1. It is labelled
                        // with the setting_area string and shows the device-wide state from
                        // m_s32AlarmState, ahead of the areas the device reports.
                        AreaInfo areaInfoSystem = new AreaInfo();
                        areaInfoSystem.areaNo = 0;
                        areaInfoSystem.type = 1;
                        areaInfoSystem.name = getString(R.string.setting_area);
                        areaInfoSystem.alarmStatus = m_s32AlarmState;
                        m_listArea.add(areaInfoSystem);

                        @SuppressWarnings("unchecked")
                        List<HashMap<String, Object>> listData = (List<HashMap<String, Object>>) XmlDevice.parseLnList(
                                document, arrayLabels).get("Ln");
                        for (int i = 0; i < listData.size(); i++) {
                            HashMap<String, Object> hashMap = listData.get(i);
                            AreaInfo areaInfo = new AreaInfo();
                            areaInfo.areaNo = XmlDevice.getS32Value((String) hashMap.get("AreaNo"));
                            areaInfo.type = XmlDevice.getS32Value((String) hashMap.get("Type"));
                            // Names come from the position in the reply, not from its data: the
                            // first reported area is named with the title_area_dev string followed
                            // by " 1".
                            areaInfo.name = getString(R.string.title_area_dev) + " " + (i + 1);
                            areaInfo.alarmStatus = XmlDevice.getS32Value((String) hashMap.get("AlarmStatus"));
                            m_listArea.add(areaInfo);
                        }
                        // Highlights the first device area. Its area number is also what the arm
                        // buttons send as AreaNo until another row is tapped.
                        m_s32SelectArea = m_listArea.size() > 1 ? m_listArea.get(1).areaNo : 1;
                        // When the device reports no areas, the list holds only row 0, so position
                        // 1 highlights nothing and m_s32SelectArea falls back to 1.
                        m_horizontalListViewAdapterArea.setSelectIndex(1);
                    } else {
                        ToastUtil.showTips(R.string.setting_get_area_fail);
                    }
                } else if ("EditArea".equals(lastLabel)) {
                    changeState(2);
                    XmlDevice.showXmlResultToastTips(document, arrayLabels);
                }
            } else if (msg.what == 12287) {
                // A timeout only closes the dialog and shows a toast; a reply that arrives later
                // is still handled by the branches above.
                changeState(2);
                ToastUtil.showTips(R.string.all_network_timeout);
            }
            return false;
        }

    });

    @Override
    public void setAlarmState(int s32AlarmState) {
        // Only updates the stored state; the strip shows it after the next onResume or list reply.
        m_s32AlarmState = getXmlClientStatus(s32AlarmState);
    }

    @Override
    public void setAlarmStateView(int s32AlarmState) {
        // Stores the new state and reloads the list, so row 0 is rebuilt with it.
        m_s32AlarmState = getXmlClientStatus(s32AlarmState);
        reqAreaList();
    }

    @Override
    public void updateArea() {
        reqAreaList();
    }

    @Override
    public void onResume() {
        super.onResume();
        NetManage.getSingleton().registerHandler(m_handler);
        // Copies the device state into the system row. The check needs at least one reported area
        // besides row 0, so a list holding only the system row is not refreshed here.
        if (m_listArea.size() > 1) {
            m_listArea.get(0).alarmStatus = m_s32AlarmState;
            m_horizontalListViewAdapterArea.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        // Released while paused, so a reply that comes after this tab is swapped out or the screen
        // is left does not reach a detached fragment; onResume registers it again.
        NetManage.getSingleton().registerHandler(null);
        super.onPause();
    }

    // 1: request sent, show waiting dialog and start timeout; 2: request finished
    private void changeState(int s32State) {
        switch (s32State) {
            case 1:
                m_waitDialog.show();
                // Cancels any earlier timer, so overlapping requests leave only the newest 15
                // second timeout.
                if (m_timeoutTask != null || m_timer != null) {
                    stopTimeTask();
                }
                m_timer = new Timer();
                m_timeoutTask = new TimeoutTask();
                m_timer.schedule(m_timeoutTask, 15000);
                break;

            case 2:
                // This branch only dismisses the dialog; the timer is stopped by the dismiss
                // listener set in onCreateView.
                if (m_waitDialog.isShowing()) {
                    m_waitDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Each field is set to null after it is cancelled, so a second call does nothing and
     * changeState(1) can see that no timer is pending. A cancelled Timer cannot schedule again,
     * which is why changeState(1) creates a new one each time.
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

    @Override
    public void onDestroyView() {
        // Dialogs are dismissed before the view is destroyed. changeState(2) then closes the wait
        // dialog, and its dismiss listener stops the timeout.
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
