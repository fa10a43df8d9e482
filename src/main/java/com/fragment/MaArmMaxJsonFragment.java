/*
 * Shows a device's alarm areas in a horizontal strip, lets the user arm, stay-arm, disarm or clear
 * the selected area, and lets the user add, rename, retype or delete areas, all through JSON
 * commands sent with the NetManage singleton. Each area request first calls changeState(1), which
 * shows a loading dialog and starts a 15 second timeout. Replies arrive on m_handler, which hides
 * the dialog and, after a successful add, delete or edit, reloads the whole list with reqAreaList.
 * m_handler also handles XML messages that announce a newly found camera, which is shown in a
 * dialog that binds it to a channel. A separate seek-bar handler counts a circular bar down and
 * sends an app alarm when it reaches zero.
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
import com.bean.AndroidHostAreaInfo;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DateUtil;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;
import com.view.CircularSeekBar;
import com.view.HorizontalListView;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class MaArmMaxJsonFragment extends MaArmBaseFragment {
    private MaBaseVideoActivity m_videoActivity;
    private int m_s32AlarmState;
    private Context m_context;
    /******************************************* 报警 *************************************************************************************/
    private HorizontalListViewAdapter m_horizontalListViewAdapterArea;
    /**
     * Areas as returned by the device, plus one empty AndroidHostAreaInfo at the end while
     * m_bIsAdd is true; adapter positions are indexes into this list.
     */
    private List<AndroidHostAreaInfo> m_listArea;
    /**
     * Area number (the A field) of the selected area rather than its list position, so the
     * selection can be found again after the list is rebuilt; it starts at 0.
     */
    private int m_s32SelectArea;

    // 布防/撤防/在家/清除报警
    private final int ARM_STATUS_DISARM = 1;
    /**
     * The adapter compares these values with the S field read from the device, and the arm buttons
     * write them back into S before sending.
     */
    private final int ARM_STATUS_ARM = 2;
    private final int ARM_STATUS_STAY = 3;
    /**
     * Clear is only ever sent; the adapter shows no status badge for it.
     */
    private final int ARM_STATUS_CLEAR = 4;

    /**
     * True when fewer than 5 areas came back and a trailing placeholder was appended to act as the
     * add button.
     */
    private boolean m_bIsAdd;
    /**
     * Holds only the most recently shown edit/delete menu, so m_onClickListener and onDestroyView
     * act on that one.
     */
    private AlertDialog m_editAreaDialog;

    private CircularSeekBar m_circularSeekBar;
    /**
     * m_timer and m_timeoutTask exist only between changeState(1) and stopTimeTask; a new request
     * replaces them.
     */
    private Timer m_timer;
    private TimeoutTask m_timeoutTask;
    private String m_strUser;
    private LoadingDialog m_waitDialog;
    private String m_strDevId;
    private boolean m_bIsUtcDate;
    /**
     * Every new-camera dialog shown here is kept so onDestroyView can close any that are still
     * open.
     */
    private List<AlertDialog> m_listNewIpcDialog;
    /**
     * Channel count from the host activity; it sets how many CH entries the new-camera spinner
     * offers.
     */
    private int m_s32DevChs;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a MaBaseVideoActivity host is stored; onCreateView reads the channel count and
        // device id from it, so it needs such a host.
        if (context instanceof MaBaseVideoActivity) {
            m_videoActivity = (MaBaseVideoActivity) context;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_context = getContext();
        View view = inflater.inflate(R.layout.fragment_ma_arm_max, container, false);
        HorizontalListView hlsArea = view.findViewById(R.id.hls_area);
        //设置
        ViewUtil.setViewListener(view, R.id.ll_arm, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_stay, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_disarm, m_onClickListenerArm);
        LinearLayout layout = (LinearLayout) ViewUtil.setViewListener(view, R.id.ll_clear, m_onClickListenerArm);

        m_circularSeekBar = view.findViewById(R.id.circularSeekBar);
        // The bar's range equals the 4000 ms countdown, so its progress is the remaining
        // milliseconds.
        m_circularSeekBar.setMaxProgress(SEEK_BAR_TOTAL_TIME);
        m_listArea = new ArrayList<>();

        m_horizontalListViewAdapterArea = new HorizontalListViewAdapter();
        hlsArea.setAdapter(m_horizontalListViewAdapterArea);
        hlsArea.setOnItemClickListener(m_onItemClickListenerArea);
        hlsArea.setOnItemLongClickListener(m_onItemLongClickListenerArea);

        m_strUser = MaApplication.getAccount();
        // One loading dialog is reused for every request.
        m_waitDialog = new LoadingDialog(m_context);
        m_waitDialog.setCanceledOnTouchOutside(false);
        // Dismissing the dialog, whether by a reply, a timeout or onDestroyView, is what cancels
        // the pending timeout timer.
        m_waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopTimeTask();
            }
        });
        m_s32DevChs = m_videoActivity.getVideoChs();
        m_listNewIpcDialog = new ArrayList<>();

        // The device id is handed to NetManage and m_handler is registered before the first
        // request is sent.
        m_strDevId = m_videoActivity.getDevId();
        NetManage.getSingleton().setDeviceId(m_strDevId);
        NetManage.getSingleton().registerHandler(m_handler);
        reqAreaList();
        // Chooses the AlarmTime format used by sendAppAlarm: UTC when the stored server version is
        // above 1002, local time otherwise.
        m_bIsUtcDate = SharedPreferencesUtil.getServerVersion() > 1002;
        return view;
    }

    /**
     * Draws each entry of m_listArea as an icon with a status badge and a name, and highlights one
     * position.
     */
    public class HorizontalListViewAdapter extends BaseAdapter {
        /**
         * -1 means no item is highlighted.
         */
        private int s_s32SelectIndex = -1;

        @Override
        public int getCount() {
            return m_listArea.size();
        }

        @Override
        public AndroidHostAreaInfo getItem(int position) {
            return m_listArea.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Redraws the whole strip so that both the old and the new highlight update.
         */
        public void setSelectIndex(int index) {
            s_s32SelectIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Rows are inflated without a parent; the ViewHolder tag lets recycled rows skip
                // the findViewById calls.
                convertView = LayoutInflater.from(m_context).inflate(R.layout.item_area_dvr, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.iv_arm = (ImageView) convertView.findViewById(R.id.iv_arm);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            AndroidHostAreaInfo areaInfo = getItem(position);
            // The last row is the add placeholder only while m_bIsAdd is set: it gets the add
            // icon, its name is removed with GONE, and its badge is hidden with INVISIBLE, which
            // keeps the badge's space.
            if (position + 1 == getCount() && m_bIsAdd) {
                viewHolder.iv_icon.setImageResource(R.drawable.all_add);
                viewHolder.tv_name.setVisibility(View.GONE);
                viewHolder.iv_arm.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.iv_icon.setImageResource(s_s32SelectIndex == position ? R.drawable.area_garage_sel : R.drawable.area_garage);
                viewHolder.iv_arm.setVisibility(View.VISIBLE);
                // The badge follows the raw status: 2 shows arm, 1 disarm, 3 stay; 4 (clear) and
                // any other value hide it. For example, status 3 shows the stay image.
                switch (areaInfo.getStatus()) {
                    case ARM_STATUS_ARM:
                        viewHolder.iv_arm.setImageResource(R.drawable.index_safety_defense_big);
                        break;
                    case ARM_STATUS_DISARM:
                        viewHolder.iv_arm.setImageResource(R.drawable.index_safety_cancel_big);
                        break;
                    case ARM_STATUS_STAY:
                        viewHolder.iv_arm.setImageResource(R.drawable.index_safety_stay_big);
                        break;
                    default:
                        viewHolder.iv_arm.setVisibility(View.INVISIBLE);
                        break;
                }
                viewHolder.tv_name.setVisibility(View.VISIBLE);
                viewHolder.tv_name.setText(areaInfo.getName());
            }
            return convertView;
        }

        public class ViewHolder {
            private ImageView iv_arm;
            private ImageView iv_icon;
            private TextView tv_name;
        }
    }

    private final int SEEK_BAR_START = 1;
    private final int SEEK_BAR_MORE = 2;
    private final int SEEK_BAR_STOP = 3;
    private final int SEEK_BAR_FINISH = 4;
    /**
     * With 50 ms steps the countdown takes 4000 / 50 = 80 ticks, about four seconds.
     */
    private final int SEEK_BAR_TOTAL_TIME = 4000;
    private final int SEEK_BAR_DELAY_TIME = 50;

    /**
     * Remaining countdown milliseconds, also used directly as the bar's progress.
     */
    private int m_s32SeekBarCurrentTime;
    // 倒计时handler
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
                    // The check comes before the subtraction, so the tick that brings the value
                    // from 50 to 0 still schedules one more MORE, and only that one posts FINISH.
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
                    m_seekBarHandler.removeMessages(SEEK_BAR_MORE);
                    break;
                case SEEK_BAR_FINISH:
                    m_circularSeekBar.setVisibility(View.INVISIBLE);
                    //发送报警
                    sendAppAlarm();
                    break;
            }
            // Returning false lets Handler also run its own handleMessage, which does nothing
            // here.
            return false;
        }
    });

    /**
     * Builds an AppAlarm request from the stored user details and this device, with each value
     * wrapped by XmlDevice, and sends the resulting XML through reqTap with code 517. No loading
     * dialog or timeout is started for it.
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

    AdapterView.OnItemClickListener m_onItemClickListenerArea = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The add placeholder opens the add dialog; any other row records its area number and
            // moves the highlight to that position.
            if (m_listArea.size() == position + 1 && m_bIsAdd) {
                showAddAreaDialog();
            } else {
                m_s32SelectArea = m_listArea.get(position).getNum();
                m_horizontalListViewAdapterArea.setSelectIndex(position);
            }
        }
    };

    AdapterView.OnItemLongClickListener m_onItemLongClickListenerArea = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Long presses on the add placeholder do nothing; returning true reports the long
            // press as handled in every case.
            if (!(m_bIsAdd && m_listArea.size() == position + 1)) { //不是添加防区按钮
                showEditAreaDialog(position);
            }
            return true;
        }
    };

    /**
     * Shows a small menu for one area. Its edit and delete entries carry the list position in
     * their tags, which m_onClickListener reads back after dismissing this dialog.
     */
    private void showEditAreaDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_arm_max_area_edit, null);
        TextView tvEditArea = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_area, m_onClickListener);
        TextView tvDeleteArea = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_area, m_onClickListener);
        tvEditArea.setTag(position);
        tvDeleteArea.setTag(position);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
        // Stored in a field so that the shared click listener and onDestroyView can dismiss it.
        m_editAreaDialog = builder.create();
        m_editAreaDialog.setView(view, 0, 0, 0, 0);
        m_editAreaDialog.setCanceledOnTouchOutside(false);
        m_editAreaDialog.show();
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_edit_area:
                    m_editAreaDialog.dismiss();
                    // The tag holds the position set in showEditAreaDialog, an index into
                    // m_listArea as it was when the menu opened.
                    showEditAreaInfoDialog((Integer) view.getTag());
                    break;
                case R.id.tv_delete_area:
                    m_editAreaDialog.dismiss();
                    showSureDeleteAreaDialog((Integer) view.getTag());
                    break;
                case R.id.tv_cancel:
                    m_editAreaDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Asks the device for its area list; the reply, with Cmd 0x44D, is handled in m_handler, which
     * rebuilds m_listArea. If building the JSON throws, the loading dialog stays until the 15
     * second timeout.
     */
    private void reqAreaList() {
        changeState(1);
        try {
            JSONObject obj = new JSONObject();
            obj.put("Cmd", 0x44D);
            obj.put("Id", m_strDevId);
            obj.put("User", m_strUser);
            obj.put("Def", "JSON_AREA_LIST");
            // String.getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same layout as the edit dialog, and the spinner position becomes the area type T.
     * The name is trimmed but not checked, so an empty name is sent as it is.
     */
    private void showAddAreaDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_arm_max_area_add, null);
        final EditText etAreaName = view.findViewById(R.id.et_area_name);
        final Spinner spinner = view.findViewById(R.id.spinner);

        builder.setTitle(R.string.android_host_add_area).setView(view);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = etAreaName.getText().toString().trim();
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
     * A new area is sent with A and S set to 0; on success, m_handler reloads the list.
     */
    private void reqAddArea(String name, int type) {
        changeState(1);
        try {
            JSONObject obj = new JSONObject();
            obj.put("Cmd", 0x44E);
            obj.put("Id", m_strDevId);
            obj.put("User", m_strUser);
            obj.put("Def", "JSON_AREA_ADD");
            obj.put("N", name);
            obj.put("A", 0);
            obj.put("S", 0);
            obj.put("T", type);
            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures the area object when the dialog opens, so confirming sends that object's fields
     * even if the list is rebuilt in the meantime.
     */
    private void showSureDeleteAreaDialog(int position) {
        final AndroidHostAreaInfo area = m_listArea.get(position);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(m_context);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(R.string.android_host_delete) + area.getName());
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reqDeleteArea(area);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog create = builder.create();
        create.setCanceledOnTouchOutside(false);
        create.show();
    }

    /**
     * Sends every field of the area; a successful reply makes m_handler reload the list.
     */
    private void reqDeleteArea(AndroidHostAreaInfo areaInfo) {
        changeState(1);
        try {
            JSONObject obj = new JSONObject();
            obj.put("Cmd", 0x44F);
            obj.put("Id", m_strDevId);
            obj.put("User", m_strUser);
            obj.put("Def", "JSON_AREA_DEL");
            obj.put("N", areaInfo.getName());
            obj.put("A", areaInfo.getNum());
            obj.put("S", areaInfo.getStatus());
            obj.put("T", areaInfo.getType());

            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefills the name and type from the area; setSelection with false sets the type without
     * animation. Confirming writes the new name and type into the list entry before the device
     * answers, and on success the reload replaces that entry with the device's data.
     */
    private void showEditAreaInfoDialog(int position) {
        final AndroidHostAreaInfo area = m_listArea.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_arm_max_area_add, null);
        final EditText etAreaName = view.findViewById(R.id.et_area_name);
        final Spinner spinner = view.findViewById(R.id.spinner);

        if (!TextUtils.isEmpty(area.getName())) {
            etAreaName.setText(area.getName());
        }
        spinner.setSelection(area.getType(), false);
        builder.setTitle(R.string.android_host_edit_area).setView(view);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = etAreaName.getText().toString().trim();
                area.setName(strName);
                area.setType(spinner.getSelectedItemPosition());
                reqEditArea(area);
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
     * Used both for renaming or retyping and for arm-state changes: the device always receives the
     * full area with its current N, A, S and T.
     */
    private void reqEditArea(AndroidHostAreaInfo areaInfo) {
        changeState(1);
        try {
            JSONObject obj = new JSONObject();
            obj.put("Cmd", 0x450);
            obj.put("Id", m_strDevId);
            obj.put("User", m_strUser);
            obj.put("Def", "JSON_AREA_EDIT");
            obj.put("N", areaInfo.getName());
            obj.put("A", areaInfo.getNum());
            obj.put("S", areaInfo.getStatus());
            obj.put("T", areaInfo.getType());

            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the tapped button to a status, finds the area whose number equals m_s32SelectArea,
     * writes that status into it and sends it with reqEditArea. If no area has that number, the
     * failure toast is shown instead.
     */
    View.OnClickListener m_onClickListenerArm = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int s32SendAlarmState = -1;
            switch (view.getId()) {
                case R.id.ll_disarm:
                    s32SendAlarmState = ARM_STATUS_DISARM;
                    break;
                case R.id.ll_arm:
                    s32SendAlarmState = ARM_STATUS_ARM;
                    break;
                case R.id.ll_stay:
                    s32SendAlarmState = ARM_STATUS_STAY;
                    break;
                case R.id.ll_clear:
                    s32SendAlarmState = ARM_STATUS_CLEAR;
                    break;
            }
            if (s32SendAlarmState != -1) {
                for (AndroidHostAreaInfo area : m_listArea) {
                    if (area.getNum() == m_s32SelectArea) {
                        area.setStatus(s32SendAlarmState);
                        reqEditArea(area);
                        // Returning here skips the failure toast below.
                        return;
                    }
                }
            }
            ToastUtil.showTips(R.string.all_ctrl_fail);
        }
    };

    /**
     * Converts a device alarm code to the local constants: 1 stays disarm, 2 becomes stay (3), 3
     * becomes arm (2), and any other code falls back to disarm. For example, setAlarmState(2)
     * stores 3.
     */
    private int getJsonStatus(int status) {
        int s32AlarmState = ARM_STATUS_DISARM;
        switch (status) {
            case 1:
                s32AlarmState = ARM_STATUS_DISARM;
                break;
            case 2:
                s32AlarmState = ARM_STATUS_STAY;
                break;
            case 3:
                s32AlarmState = ARM_STATUS_ARM;
                break;
        }
        return s32AlarmState;
    }

    @Override
    public void onResume() {
        super.onResume();
        // m_handler is registered again on every resume, not only when the view is created.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    /**
     * Dispatches NetManage messages by msg.what: 41226 carries a JSON string answering the area
     * commands, 4660 carries an XML StructDocument, and 12287 is the timeout posted by
     * TimeoutTask.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.d("CMD_JSON=" + msg.obj);
            if (msg.what == 41226) {
                // Any JSON reply ends the wait, even one for a command not handled below; the
                // dialog's dismiss listener then cancels the timeout.
                changeState(2);
                try {
                    JSONObject obj = new JSONObject((String) msg.obj);
                    int s32Cmd = obj.getInt("Cmd");
                    int s32Ack = obj.getInt("Ack");
                    switch (s32Cmd) {
                        case 0x44D:
                            if (s32Ack == 0) {
                                // The list is cleared and refilled from L, with each entry's N, A,
                                // S and T copied into a new AndroidHostAreaInfo.
                                m_listArea.clear();
                                JSONArray jsonArray = obj.getJSONArray("L");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    AndroidHostAreaInfo areaItem = new AndroidHostAreaInfo();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    areaItem.setName(jsonObject.getString("N"));
                                    areaItem.setNum(jsonObject.getInt("A"));
                                    areaItem.setStatus(jsonObject.getInt("S"));
                                    areaItem.setType(jsonObject.getInt("T"));
                                    m_listArea.add(areaItem);
                                }
                                // Below five areas, one empty entry is appended as the add button.
                                // With four areas the strip shows four areas plus the add icon;
                                // with five there is no add entry.
                                if (m_listArea.size() < 5) {
                                    m_listArea.add(new AndroidHostAreaInfo());
                                    m_bIsAdd = true;
                                } else {
                                    m_bIsAdd = false;
                                }
                                m_horizontalListViewAdapterArea.notifyDataSetChanged();
                                int s32SelectIndex = -1;
                                // The search skips the placeholder. If several areas share the
                                // selected number the last one wins, and if none matches the index
                                // stays -1, so no highlight is drawn.
                                for (int i = 0; i < m_listArea.size() - (m_bIsAdd ? 1 : 0); i++) {
                                    if (m_listArea.get(i).getNum() == m_s32SelectArea) {
                                        s32SelectIndex = i;
                                    }
                                }
                                m_horizontalListViewAdapterArea.setSelectIndex(s32SelectIndex);
                            } else {
                                ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
                            }
                            break;
                        case 0x44E:
                        case 0x44F:
                        case 0x450:
                            // Add, delete and edit replies are handled alike: success reloads the
                            // list, and any other ack code is turned into a message by DeviceUtil.
                            if (s32Ack == 0) {
                                reqAreaList();
                            } else {
                                ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 4660) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                // The document's last label names the message type.
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                if ("MaPrivateNewDevice".equals(lastLabel)) {
                    // Only a successful new-device report opens the dialog, which is given the
                    // report's Ip value.
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        HashMap<String, String> parseThird = XmlDevice.parseThird(document);
                        showDiscoverNewIpcDialog(XmlDevice.getStrValue(parseThird.get("Ip")));
                    }
                } else if ("WifiSuitEdit".equals(lastLabel)) {
                    HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
                    String strErrCode = XmlDevice.getStrValue(mapLabel.get("Err"));
                    // Err "00" shows the success tip, "02" the setting_ch_have_ipc tip, and
                    // anything else the failure tip.
                    if ("00".equals(strErrCode)) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                    } else if ("02".equals(strErrCode)) {
                        ToastUtil.showTips(R.string.setting_ch_have_ipc);
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
            } else if (msg.what == 12287) {
                // On timeout, the loading dialog is hidden and the network timeout tip is shown.
                changeState(2);
                ToastUtil.showTips(R.string.all_network_timeout);
            }
            return false;
        }
    });

    //设置报警状态，该界面不做改变
    @Override
    public void setAlarmState(int s32AlarmState) {
        // Only stores the converted state; unlike setAlarmStateView, it does not reload the areas.
        m_s32AlarmState = getJsonStatus(s32AlarmState);
    }

    @Override
    public void setAlarmStateView(int s32AlarmState) {
        m_s32AlarmState = getJsonStatus(s32AlarmState);
        // Stores the converted state and reloads the area list, and that reload is what redraws
        // the strip.
        reqAreaList();
    }

    @Override
    public void updateArea() {
        reqAreaList();
    }

    //正在加载视图
    private void changeState(int s32State) {
        // State 1 shows the loading dialog and restarts the timeout. State 2 only hides the dialog
        // and leaves stopping the timer to the dismiss listener. Other values do nothing.
        switch (s32State) {
            case 1:
                m_waitDialog.show();
                // An earlier timer is cancelled first so that only one timeout is pending;
                // otherwise a task left from an older request could end a newer wait early.
                if (m_timeoutTask != null || m_timer != null) {
                    stopTimeTask();
                }
                m_timer = new Timer();
                m_timeoutTask = new TimeoutTask();
                // After 15000 ms, TimeoutTask posts 12287 to m_handler.
                m_timer.schedule(m_timeoutTask, 15000L);
                break;
            case 2:
                if (m_waitDialog.isShowing()) {
                    m_waitDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Cancels the task and its timer and clears both fields; a field that is already null is
     * skipped.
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

    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only posts a message and leaves the UI work to
            // m_handler.
            m_handler.sendEmptyMessage(12287);
        }
    }

    /**
     * Offers to bind a newly found camera at ip to a channel. The spinner lists an unbound entry
     * followed by CH1 to CHn for n device channels, and the chosen channel is position - 1: with 4
     * channels there are 5 entries, and picking CH3 at position 3 sends Ch 2. The request goes
     * through reqTap with code 41222, and its answer arrives in m_handler as a WifiSuitEdit
     * document.
     */
    private void showDiscoverNewIpcDialog(final String ip) {
        // Starts at -1 so that confirming without touching the spinner counts as no channel chosen.
        final int[] s32SetCh = {-1};
        final AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_fortune3_ipc_add, null);
        TextView tvIp = view.findViewById(R.id.tv_ip);
        tvIp.setText(ip);
        Spinner spinner = view.findViewById(R.id.spinner_ch);
        String[] arrayChs = new String[m_s32DevChs + 1];
        arrayChs[0] = getString(R.string.setting_unbounded);
        for (int i = 1; i < arrayChs.length; i++) {
            arrayChs[i] = "CH" + i;
        }

        ArrayAdapter<String> adapterLinkVideo = new ArrayAdapter<>(m_context, android.R.layout.simple_spinner_item, arrayChs);
        adapterLinkVideo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterLinkVideo);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0, the unbound entry, maps back to -1.
                s32SetCh[0] = position - 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        builder.setTitle(R.string.setting_discover_new_ipc).setView(view);
        builder.setPositiveButton(R.string.all_sure, null).setNegativeButton(R.string.all_cancel, null);
        final AlertDialog alertDialog = builder.create();
        // The buttons exist only once the dialog is shown, so their listeners are replaced here.
        // With its own listener, the positive button no longer closes the dialog by itself, which
        // keeps the dialog open when no channel is chosen.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positionButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                positionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no channel chosen, the dialog stays open and a tip is shown.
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
                            NetManage.getSingleton().reqTap(bytesXml, 41222);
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
        // Dismissed dialogs stay in the list as well, and onDestroyView skips those that are not
        // showing.
        m_listNewIpcDialog.add(alertDialog);
    }

    @Override
    public void onDestroyView() {
        // Closes the edit menu and each new-camera dialog that is still open, so none outlives the
        // view.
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
        // Hides the loading dialog if it is showing; its dismiss listener also cancels any pending
        // timeout.
        changeState(2);
        super.onDestroyView();
    }
}
