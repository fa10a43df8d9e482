/*
 * Lets the user scan for peripheral devices attached to a host and add them, by exchanging JSON
 * commands with the host through the NetManage singleton. Tapping the config area switches between
 * sending a start-search command (1205) and a stop-search command (1206). Replies arrive as 41226
 * messages on m_handler, which parses Cmd and Ack, updates the radar animation and start/stop
 * label, and appends each reported device (1207) to the list. Picking a found row, or the manual
 * button, opens a dialog whose confirm sends an add command (1202) behind a wait dialog.
 * m_bIsAdding lets finish() stop a running search, and m_bIsAdded makes finish() report RESULT_OK.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.MaApplication;
import com.adapter.AdapterAddSmartDeviceAndroid;
import com.adapter.AdapterCallBackListener;
import com.bean.AndroidHostAreaInfo;
import com.bean.NewDevInfo;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.DeviceUtil;
import com.view.LoadingDialog;
import com.view.RadiationView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//
// 搜索并添加外围设备（JSON版）
//
public class MaAddPeripheralDevJsonActivity extends MaBaseActivity {

    /**
     * Sent as "Id" in every request and passed to NetManage.setDeviceId before an add.
     */
    private String m_strDevId;							//主机ID
    private String m_strUser;							//主机用户

    /**
     * An area number, not a list index, defaulting to 1; each dialog looks it up in m_listArea to
     * preselect the area spinner.
     */
    private int m_s32SelectArea;
    /**
     * Index into m_listArea, seeded by the number match in the dialog and updated by the spinner;
     * read when the dialog is confirmed.
     */
    private int m_s32SelectAreaPosition;
    /**
     * Spinner index that is also sent unchanged as the "T" type value; being a field, the next
     * dialog preselects the last type chosen.
     */
    private int m_s32SelectDevTypePosition;

    private AdapterAddSmartDeviceAndroid m_adapter;
    private RadiationView m_radiationView;
    private TextView m_tvStart;
    private LoadingDialog m_dialogWait;

    /**
     * Enable flag sent as "E"; reset to true each time the dialog opens and flipped by the switch
     * icon.
     */
    private boolean m_bIsDevEn;
    /**
     * True from the moment a search start is sent until a stop is sent or the host replies to 1205
     * with an error or to 1206 at all.
     */
    private boolean m_bIsAdding;
    /**
     * Set by the first successful add reply and never cleared, so finish() returns RESULT_OK for
     * the rest of this screen's life.
     */
    private boolean m_bIsAdded;

    /**
     * Same list instance the adapter displays, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<NewDevInfo> m_listNewDev;
    /**
     * Area list from the caller; entries may be null, which the dialog skips when matching and
     * rejects on confirm.
     */
    private ArrayList<AndroidHostAreaInfo> m_listArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_add_peripheral_dev_json);

        setBackButton();
        setTitle(R.string.peripheral_dev_code);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s32SelectArea = intent.getIntExtra("IT_DEV_AREA", 1);
        m_listArea = (ArrayList<AndroidHostAreaInfo>) intent.getSerializableExtra("IT_DATA_KEY");
        m_strUser = MaApplication.getAccount();

        // The right title button is reused to open the add dialog for a device ID typed by hand.
        Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(R.string.all_manual);

        ListView listView = (ListView) findViewById(R.id.lv_setting_system);
        m_listNewDev = new ArrayList<NewDevInfo>();
        // The adapter reports row actions through m_adapterCallBackListener, with the row position
        // as the first argument.
        m_adapter = new AdapterAddSmartDeviceAndroid(this, m_listNewDev, m_adapterCallBackListener);
        listView.setAdapter(m_adapter);

        ViewUtil.setViewListener(this, R.id.layout_config, m_onClickListener);
        m_radiationView = (RadiationView) findViewById(R.id.rv_view);
        m_radiationView.setMinRadius(80);
        m_radiationView.setSpeed(5);
        m_tvStart = (TextView) findViewById(R.id.tv_start);

        m_dialogWait = new LoadingDialog(this);

        // Replies to requests sent from this screen are delivered to m_handler only after it is
        // registered.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right:
                    // Empty ID so the dialog opens with a blank ID field for manual entry.
                    showAddAreaDevDialog("");
                    break;
                case R.id.layout_config:
                    // Toggles the search: stop if one is running, otherwise clear old results so
                    // the list only shows devices from the new scan.
                    if (m_bIsAdding) {
                        m_radiationView.stopRadiate();
                        m_tvStart.setText(getString(R.string.all_start));
                        stopDevSearch();
                    } else {
                        m_radiationView.startRadiate();
                        m_tvStart.setText(getString(R.string.all_stop));
                        m_listNewDev.clear();
                        m_adapter.notifyDataSetChanged();
                        startDevSearch();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * Only messages with what 41226 are handled; their obj is a JSON string with integer Cmd and
     * Ack, where Ack 0 means success. Malformed JSON or missing keys throw and are caught, so that
     * message is dropped and only its stack trace is printed.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 41226:
                    LogUtil.d("CMD_JSON=" + msg.obj);
                    try {
                        JSONObject obj = new JSONObject((String) msg.obj);
                        int s32Cmd = obj.getInt("Cmd");
                        int s32Ack = obj.getInt("Ack");
                        switch (s32Cmd) {
                            case 1202:   //添加外围设备
                                // The wait dialog opened by reqAddDev is closed whatever the Ack.
                                changeState(2);
                                if (s32Ack == 0) {
                                    m_bIsAdded = true;
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                } else {
                                    // A non-zero Ack is turned into message text by
                                    // DeviceUtil.getCmdResultJson.
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
                                }
                                break;
                            case 1205:    // 开始搜索外围设备
                                // startDevSearch already set m_bIsAdding, so a failed start must
                                // reset the flag and the UI here.
                                if (s32Ack == 0) {
                                    ToastUtil.showTips(R.string.peripheral_dev_start_config);
                                } else {
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
                                    m_radiationView.stopRadiate();
                                    m_tvStart.setText(getString(R.string.all_start));
                                    m_bIsAdding = false;
                                }
                                break;
                            case 1206:   // 停止搜索外围设备
                                if (s32Ack == 0) {
                                    ToastUtil.showTips(R.string.peripheral_dev_end_config);
                                } else {
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
                                }
                                // Any stop reply ends the search state, even a failed one.
                                m_radiationView.stopRadiate();
                                m_tvStart.setText(getString(R.string.all_start));
                                m_bIsAdding = false;
                                break;
                            case 1207:  // 外围设备信息
                                // Each 1207 reply appends one row from keys "I" and "T"; a device
                                // reported twice appears twice.
                                NewDevInfo newDev = new NewDevInfo();
                                newDev.setId(obj.getString("I"));
                                newDev.setType(obj.getInt("T"));

                                m_listNewDev.add(newDev);
                                m_adapter.notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler fall through to its own handleMessage, which this
            // anonymous Handler does not override.
            return false;
        }
    });

    private AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener() {
        @Override
        public void onListenerCallBack(int s32Cmd, int s32Arg1, int s32Arg2, int s32Arg3) {
            NewDevInfo newDev;
            switch (s32Cmd) {
                case 1: //添加外围设备
                    // Command 1 carries the tapped row position in s32Arg1, used to prefill the
                    // dialog with that device's ID.
                    newDev = m_listNewDev.get(s32Arg1);
                    showAddAreaDevDialog(newDev.getId());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 添加区域设备
     */
    private void reqAddDev(int area, String devId, String name, int type, boolean en) {
        // Sets the NetManage target device and shows the wait dialog; the 1202 reply in m_handler
        // dismisses it.
        changeState(1);
        try {
            JSONObject obj = new JSONObject();
            obj.put("Cmd", 1202);
            obj.put("Id", m_strDevId);
            obj.put("User", m_strUser);
            obj.put("Def", "JSON_DEV_ADD");
            obj.put("A", area);
            obj.put("E", en);
            obj.put("I", devId);
            obj.put("N", name);
            obj.put("W", 0);
            obj.put("T", type);

            // The JSON text is encoded with the platform default charset before sending.
            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 扫描
     */
    private void startDevSearch() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("Cmd", 1205);
            obj.put("Id", m_strDevId);
            obj.put("User", m_strUser);
            obj.put("Def", "JSON_DEV_SEARCH_S");

            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set right after sending, before any reply; a failed 1205 reply clears it again.
        m_bIsAdding = true;
    }

    //停止扫描
    private void stopDevSearch() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("Cmd", 1206);
            obj.put("Id", m_strDevId);
            obj.put("User", m_strUser);
            obj.put("Def", "JSON_DEV_SEARCH_E");

            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared at once without waiting for the 1206 reply, so a second tap starts a new search.
        m_bIsAdding = false;
    }

    @Override
    public void finish() {
        // A running search is told to stop before the screen closes.
        if (m_bIsAdding) {
            stopDevSearch();
        }

        if (m_bIsAdded) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * State 1 targets the host and shows the wait dialog, state 2 dismisses it; other values do
     * nothing.
     */
    private void changeState(int state) {
        switch (state) {
            case 1:
                NetManage.getSingleton().setDeviceId(m_strDevId);
                m_dialogWait.show();
                break;
            case 2:
                m_dialogWait.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 显示添加区域设备对话框
     */
    private void showAddAreaDevDialog(String devId) {
        m_bIsDevEn = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_android_host_area_dev_add, null);

        final EditText etDevId = (EditText) view.findViewById(R.id.et_dev_id);
        final EditText etDevName = (EditText) view.findViewById(R.id.et_dev_name);
        // Prefilled with the scanned device's ID, or left empty for manual entry.
        etDevId.setText(devId);

        ViewUtil.setViewListener(view, R.id.iv_dev_en, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_dev_en:
                        m_bIsDevEn = !m_bIsDevEn;
                        ((ImageView) v).setImageResource(m_bIsDevEn ? R.drawable.switch_on : R.drawable.switch_off);
                        break;
                    default:
                        break;
                }
            }
        });

        Spinner spinnerArea = (Spinner) view.findViewById(R.id.spinner_area);
        String[] arrayAreaName = new String[m_listArea.size() - 1];
        // Null entries leave their slot empty and never match; if no area number equals
        // m_s32SelectArea, the position keeps its previous value.
        for (int i = 0; i < m_listArea.size(); i++) {
            AndroidHostAreaInfo areaInfo = m_listArea.get(i);
            if (areaInfo != null) {
                arrayAreaName[i] = areaInfo.getName();
                // 当前选择的区域
                if (areaInfo.getNum() == m_s32SelectArea) {
                    m_s32SelectAreaPosition = i;
                }
            }
        }

        // 区域下拉列表
        ArrayAdapter<String> adapterAreaName = new ArrayAdapter<String>(this
                , android.R.layout.simple_spinner_item, arrayAreaName);
        adapterAreaName.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerArea.setAdapter(adapterAreaName);
        // Preselects the area matched above or the one last chosen in an earlier dialog.
        spinnerArea.setSelection(m_s32SelectAreaPosition);
        spinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                m_s32SelectAreaPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Spinner spinnerDevType = (Spinner) view.findViewById(R.id.spinner_dev_type);
        // Three type labels built as the all_type string plus the index, e.g. label0, label1,
        // label2; the chosen index itself is what gets sent as T.
        String[] arrayDevType = new String[3];
        for (int i = 0; i < arrayDevType.length; i++) {
            arrayDevType[i] = getString(R.string.all_type) + i;
        }
        // 设备类型下拉列表
        ArrayAdapter<String> adapterDevType = new ArrayAdapter<String>(this
                , android.R.layout.simple_spinner_item, arrayDevType);
        adapterDevType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDevType.setAdapter(adapterDevType);
        spinnerDevType.setSelection(m_s32SelectDevTypePosition);
        spinnerDevType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                m_s32SelectDevTypePosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        builder.setTitle(R.string.title_add_device).setView(view);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strDevId = etDevId.getText().toString().trim();
                String strDevName = etDevName.getText().toString().trim();
                // A null area at the chosen position aborts with a failure tip and sends nothing.
                if (m_listArea.get(m_s32SelectAreaPosition) == null) {
                    ToastUtil.showTips(R.string.all_ctrl_fail);
                    return;
                }
                // The area's number, not its spinner position, is sent as A.
                reqAddDev(m_listArea.get(m_s32SelectAreaPosition).getNum(), strDevId, strDevName
                        , m_s32SelectDevTypePosition, m_bIsDevEn);
            }
        });

        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog addAreaDevDialog = builder.create();
        // Touching outside cannot dismiss the dialog; only the two buttons close it.
        addAreaDevDialog.setCanceledOnTouchOutside(false);
        addAreaDevDialog.show();
    }
}
