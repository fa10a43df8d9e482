/*
 * Pairs peripheral devices with a host by sending JSON commands through NetManage.reqDeviceJson
 * and reading JSON replies in m_handler. The start/stop control sends Cmd 53 to begin a search and
 * Cmd 54 to end it. Each Cmd 55 reply adds a found device to the list. Tapping a found row, or the
 * manual button, opens a dialog that collects the area, name, type and enabled flag, then sends
 * Cmd 50. m_bIsAdding tracks whether a search is running, and m_bIsAdded records whether any add
 * succeeded. finish uses both to stop a running search and to set the result returned to the
 * caller.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.view.RadiationView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 配网
 *
 */
public class MaAndroidHostAddPeripheralDevActivity extends MaBaseActivity {

    private ListView m_listView;
    /**
     * Set true as soon as Cmd 53 is sent, before any acknowledgement. Cleared by stopDevSearch, or
     * when the device rejects Cmd 53.
     */
    private boolean m_bIsAdding;                                    // 正在添加
    /**
     * Only ever set to true, after a Cmd 50 reply with Ack 0; finish reads it to decide whether to
     * return RESULT_OK.
     */
    private boolean m_bIsAdded;                                     // 已添加
    private List<NewDevInfo> m_listNewDev;                          // 设备数据源
    private TextView m_tvStart;
    private AdapterAddSmartDeviceAndroid m_adapter;
    private RadiationView m_radiationView;

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right:
                    // The manual path opens the add dialog with an empty device Id for the user to
                    // type.
                    showAddAreaDevDialog("");
                    break;
                case R.id.layout_config:
                    // One control both starts and stops the search, with m_bIsAdding choosing the
                    // direction and the radiation animation and label following it.
                    if (m_bIsAdding) {
                        m_radiationView.stopRadiate();
                        m_tvStart.setText(getString(R.string.all_start));
                        stopDevSearch();
                    } else {
                        m_radiationView.startRadiate();
                        m_tvStart.setText(getString(R.string.all_stop));
                        // Results from earlier searches are cleared, so the list shows only
                        // devices reported after this start.
                        m_listNewDev.clear();
                        m_adapter.notifyDataSetChanged();
                        startDevSearch();
                    }
                    break;
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Replies carry JSON text. Cmd says which request is being answered, and Ack 0
                // means success.
                case 41226:
                    LogUtil.d("CMD_JSON=" + msg.obj);
                    try {
                        JSONObject obj = new JSONObject((String) msg.obj);
                        switch (obj.getInt("Cmd")) {
                            case 50:
                                if (0 == obj.getInt("Ack")) {
                                    m_bIsAdded = true;
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                } else {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                }
                                break;
                            case 53:
                                if (0 == obj.getInt("Ack")) {
                                    ToastUtil.showTips(R.string.peripheral_dev_start_config);
                                } else {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                    m_radiationView.stopRadiate();
                                    m_tvStart.setText(getString(R.string.all_start));
                                    // A rejected start resets the animation, label and flag just
                                    // as stopping does, but sends no Cmd 54.
                                    m_bIsAdding = false;
                                }
                                break;
                            case 55:
                                // Each Cmd 55 message appends one device with its Id and Type; Ids
                                // are not checked against the list, so a device reported twice
                                // appears twice.
                                NewDevInfo newDev = new NewDevInfo();
                                newDev.setId(obj.getString("Id"));
                                newDev.setType(obj.getInt("Type"));
                                m_listNewDev.add(newDev);
                                m_adapter.notifyDataSetChanged();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 载入布局
        setContentView(R.layout.activity_ma_android_host_peripheral_dev_add);

        // 设置标题
        setBackButton();
        setTitle(R.string.peripheral_dev_code);

        Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(R.string.all_manual);

        // List
        m_listView = (ListView) findViewById(R.id.lv_setting_system);
        m_listNewDev = new ArrayList<>();
        m_adapter = new AdapterAddSmartDeviceAndroid(this, m_listNewDev, m_adapterCallBackListener);
        m_listView.setAdapter(m_adapter);

        @SuppressWarnings("unchecked")
        ArrayList<AndroidHostAreaInfo> listArea = (ArrayList<AndroidHostAreaInfo>) getIntent().getSerializableExtra("IT_DATA_KEY");
        // Copies every area except the last. Example: 4 areas passed in gives the first 3; an
        // empty list gives an empty list, because the loop bound is -1.
        m_listArea = new ArrayList<>();
        for (int i = 0; i < listArea.size() - 1; i++) {
            m_listArea.add(listArea.get(i));
        }

        ViewUtil.setViewListener(this, R.id.layout_config, m_onClickListener);
        m_radiationView = (RadiationView) findViewById(R.id.rv_view);
        m_radiationView.setMinRadius(80);
        m_radiationView.setSpeed(5);

        m_tvStart = (TextView) findViewById(R.id.tv_start);

        // Registered so replies to the search and add commands reach m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * Sends Cmd 50 with the area number, Id, name, type index and enabled flag. If building the
     * JSON throws, the error is logged and nothing is sent.
     */
    private void reqAddDev(int area, String devId, String name, int type, boolean en) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("Cmd", 50);
            obj.put("Area", area);
            obj.put("Id", devId);
            obj.put("Name", name);
            obj.put("Type", type);
            obj.put("En", en);
            // String.getBytes() uses the platform default charset, UTF-8 on Android.
            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startDevSearch() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("Cmd", 53);
            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is set whether or not the send succeeded; it clears only through stopDevSearch
        // or a failed Cmd 53 acknowledgement.
        m_bIsAdding = true;
    }

    private void stopDevSearch() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("Cmd", 54);
            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is cleared without waiting for any reply to Cmd 54.
        m_bIsAdding = false;
    }

    @Override
    public void finish() {
        // A search still running when the screen closes is ended with Cmd 54.
        if (m_bIsAdding) {
            stopDevSearch();
        }
        if (m_bIsAdded) {
            // Without a successful add, the default result, RESULT_CANCELED, is left in place.
            setResult(RESULT_OK);
        }
        super.finish();
    }

    private AlertDialog m_addAreaDevDialog;                             // 添加提示框
    private ArrayList<AndroidHostAreaInfo> m_listArea;           // 区域列表
    /**
     * This field and the type index are kept between dialog openings, so each new dialog starts
     * with the last area and type chosen.
     */
    private int m_s32SelectAreaPosition;                                // spinner选中安防区域位置
    private int m_s32SelectDevTypePosition;                             // spinner选中设备类型位置
    boolean m_bIsDevEn;                                                 // 设备是否可用

    /**
     * 添加设备对话框
     */
    private void showAddAreaDevDialog(String devId) {
        // The enabled flag is reset to true each time the dialog opens; only the image click below
        // changes it.
        m_bIsDevEn = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_android_host_area_dev_add, null);
        final EditText etDevId = (EditText) view.findViewById(R.id.et_dev_id);
        final EditText etDevName = (EditText) view.findViewById(R.id.et_dev_name);
        etDevId.setText(devId);
        ViewUtil.setViewListener(view, R.id.iv_dev_en, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_dev_en:
                        m_bIsDevEn = !m_bIsDevEn;
                        if (m_bIsDevEn) {
                            ((ImageView) v).setImageResource(R.drawable.switch_on);
                        } else {
                            ((ImageView) v).setImageResource(R.drawable.switch_off);
                        }
                        break;
                }
            }
        });

        // 区域编号
        Spinner spinnerArea = (Spinner) view.findViewById(R.id.spinner_area);
        // Spinner positions match m_listArea indexes one to one, which is why
        // m_s32SelectAreaPosition can be used directly as a list index when confirming.
        String[] arrayAreaName = new String[m_listArea.size()];
        for (int i = 0; i < m_listArea.size(); i++) {
            arrayAreaName[i] = m_listArea.get(i).getName();
        }
        ArrayAdapter<String> adapterAreaName = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,
                arrayAreaName);
        adapterAreaName.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerArea.setAdapter(adapterAreaName);
        spinnerArea.setSelection(m_s32SelectAreaPosition);
        spinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                m_s32SelectAreaPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 设备类型
        Spinner spinnerDevType = (Spinner) view.findViewById(R.id.spinner_dev_type);
        // Three placeholder type labels. The selected position, 0 to 2, is sent as the Type value
        // unchanged.
        String[] arrayDevType = new String[3];
        for (int i = 0; i < 3; i++) {
            arrayDevType[i] = "类型" + i;
        }
        ArrayAdapter<String> adapterDevType = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,
                arrayDevType);
        adapterDevType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDevType.setAdapter(adapterDevType);
        spinnerDevType.setSelection(m_s32SelectDevTypePosition);
        spinnerDevType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                m_s32SelectDevTypePosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        builder.setTitle(R.string.title_add_device)
                .setView(view);

        builder.setPositiveButton(R.string.all_sure, new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strDevId = etDevId.getText().toString().trim();
                String strDevName = etDevName.getText().toString().trim();
                // With no areas there is nothing to index, so the user gets a failure toast and no
                // request is sent.
                if (m_listArea.isEmpty()) {
                    ToastUtil.showTips(R.string.all_ctrl_fail);
                    return;
                }
                // The area's own number from getNum is sent, not its position in the spinner.
                reqAddDev(m_listArea.get(m_s32SelectAreaPosition).getNum(),
                        strDevId, strDevName, m_s32SelectDevTypePosition, m_bIsDevEn);
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        m_addAreaDevDialog = builder.create();
        // Touching outside does not close the dialog; only the two buttons do.
        m_addAreaDevDialog.setCanceledOnTouchOutside(false);
        m_addAreaDevDialog.show();
    }

    // 构造适配器回调
    private AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener() {
        @Override
        public void onListenerCallBack(int s32Cmd, int s32Arg1, int s32Arg2, int s32Arg3) {
            switch (s32Cmd) {
                // Command 1 carries the row index in s32Arg1 and opens the add dialog with that
                // found device's Id filled in.
                case 1:
                    NewDevInfo newDev = m_listNewDev.get(s32Arg1);
                    showAddAreaDevDialog(newDev.getId());
                    break;
            }
        }
    };
}
