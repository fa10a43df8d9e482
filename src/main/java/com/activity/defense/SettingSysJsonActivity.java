/*
 * Fetches a device's alarm parameters as JSON through NetManage, shows them as an editable list,
 * and sends the edited values back. onCreate registers m_handler, binds AdapterXmlParam to
 * m_listStructXmlParam, sets the device id and calls reqGetData, which sends Cmd 7021. The
 * handler's 7021 reply fills m_alarmParaInfo, rebuilds the rows by index and enables editing. Rows
 * 0-4 are edited in child screens and come back through onActivityResult, while rows 5-11 change
 * through the adapter callback. The save button sends Cmd 7022 built from m_alarmParaInfo, so that
 * object and the row list must stay aligned by position.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.MaApplication;
import com.activity.panel.SettingSimpleListActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructXmlParam;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SettingSysJsonActivity extends MaBaseActivity {

    /**
     * Stays null until the first successful 7021 reply, which is why the save click checks it
     * before calling saveSetData.
     */
    private AlarmParaInfo m_alarmParaInfo;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced; index i of a row matches case i in the handler, onActivityResult and
     * the adapter callback.
     */
    private List<StructXmlParam> m_listStructXmlParam;
    private AdapterXmlParam m_adapterXmlParam;
    /**
     * Indexed by the same i as m_arrayLabel when rows are built, so it must have at least as many
     * entries as the label array.
     */
    private String[] m_arrayOption;
    /**
     * Its length sets how many rows are built from each 7021 reply.
     */
    private String[] m_arrayLabel;
    private String m_strDevId;
    /**
     * Set to true only after a 7021 reply is turned into rows; until then row taps are ignored.
     */
    private boolean m_bIsEdit;

    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    private Button m_btnSave;

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right:
                    if (m_alarmParaInfo != null) {
                        saveSetData();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_system_set);
        setBackButton();

        // Registered before reqGetData runs so the 7021 reply sent at the end of onCreate reaches
        // m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // Clearing the foreground image lets the background animation show; the cast below works
        // only if loading_anim is an animation-list drawable.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setText(R.string.all_save);

        // Used as "Id" in both requests and passed to NetManage before the first request.
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_arrayOption = getResources().getStringArray(R.array.AlarmParaOption);
        m_arrayLabel = getResources().getStringArray(R.array.AlarmParaLabel);
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        ListView lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        m_adapterXmlParam.setIsNumberPage(true);
        lvSettingSystem.setAdapter(m_adapterXmlParam);
        lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (m_bIsEdit) {
                    // type 1: free text edit, type 3: pick from a list
                    if (m_listStructXmlParam.get(position).getType() == 1) {
                        Intent it = new Intent();
                        it.putExtra("TITLE", m_listStructXmlParam.get(position).getOptionName());
                        it.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
                        it.setClass(SettingSysJsonActivity.this, MaEditParaActivity.class);
                        // The row position is the request code, so onActivityResult knows which
                        // field changed; for example tapping row 2 returns with code 2 and sets
                        // BellDelay.
                        startActivityForResult(it, position);
                    } else if (m_listStructXmlParam.get(position).getType() == 3) {
                        Intent it = new Intent();
                        it.putExtra("TITLE", m_listStructXmlParam.get(position).getOptionName());
                        // The child list screen gets the choice names and the current selection so
                        // it can mark the selected entry.
                        it.putExtra("STRING_LIST", m_listStructXmlParam.get(position).getSelectorNames());
                        it.putExtra("SEL_ITEM_POS", m_listStructXmlParam.get(position).getSelPosition());
                        it.setClass(SettingSysJsonActivity.this, SettingSimpleListActivity.class);
                        startActivityForResult(it, position);
                    }
                }
            }
        });
        // what 0 delivers a new value for a row; the row text is stored first, then positions 5-11
        // are parsed as booleans into the field at the same index as in the handler's loop, e.g.
        // position 6 updates Tone.
        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int what, int position, String value) {
                switch (what) {
                    case 0:
                        m_listStructXmlParam.get(position).setXmlVal(value);
                        switch (position) {
                            case 5:
                                m_alarmParaInfo.Report = XmlDevice.getBolValue(value);
                                break;
                            case 6:
                                m_alarmParaInfo.Tone = XmlDevice.getBolValue(value);
                                break;
                            case 7:
                                m_alarmParaInfo.ForceArm = XmlDevice.getBolValue(value);
                                break;
                            case 8:
                                m_alarmParaInfo.AlarmLimit = XmlDevice.getBolValue(value);
                                break;
                            case 9:
                                m_alarmParaInfo.EmergencyTip = XmlDevice.getBolValue(value);
                                break;
                            case 10:
                                m_alarmParaInfo.DoorDetect = XmlDevice.getBolValue(value);
                                break;
                            case 11:
                                m_alarmParaInfo.TamperCheck = XmlDevice.getBolValue(value);
                                break;
                        }
                        break;
                }
            }
        });

        // Gives NetManage the target device before reqGetData sends its first request.
        NetManage.getSingleton().setDeviceId(m_strDevId);
        reqGetData();
    }

    @Override
    protected void onResume() {
        // Registers again each time the activity comes to the foreground, such as on return from
        // an edit screen, so replies keep arriving at m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * Shows the loading state, then sends a read request with the device id and the account; the
     * reply arrives later in m_handler as message 41226 with Cmd 7021.
     */
    private void reqGetData() {
        changeState(1);
        try {
            JSONObject objSend = new JSONObject();
            objSend.put("Cmd", 7021);
            objSend.put("Id", m_strDevId);
            objSend.put("User", MaApplication.getAccount());
            objSend.put("Def", "JSON_CMD_GET_ALARM_PARA");
            // getBytes() with no argument encodes with the platform's default charset.
            byte[] sendBytes = objSend.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(sendBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends every field of m_alarmParaInfo, which already holds the values edited in this screen,
     * as one set request; the 7022 reply only produces a toast.
     */
    private void saveSetData() {
        changeState(1);
        try {
            JSONObject objSend = new JSONObject();
            objSend.put("Cmd", 7022);
            objSend.put("Id", m_strDevId);
            objSend.put("User", MaApplication.getAccount());
            objSend.put("Def", "JSON_CMD_SET_ALARM_PARA");
            objSend.put("InDelay", m_alarmParaInfo.InDelay);
            objSend.put("OutDelay", m_alarmParaInfo.OutDelay);
            objSend.put("BellDelay", m_alarmParaInfo.BellDelay);
            objSend.put("DetectorLost", m_alarmParaInfo.DetectorLost);
            objSend.put("AcLoss", m_alarmParaInfo.AcLoss);
            objSend.put("Report", m_alarmParaInfo.Report);
            objSend.put("Tone", m_alarmParaInfo.Tone);
            objSend.put("ForceArm", m_alarmParaInfo.ForceArm);
            objSend.put("AlarmLimit", m_alarmParaInfo.AlarmLimit);
            objSend.put("EmergencyTip", m_alarmParaInfo.EmergencyTip);
            objSend.put("DoorDetect", m_alarmParaInfo.DoorDetect);
            objSend.put("TamperCheck", m_alarmParaInfo.TamperCheck);
            byte[] sendBytes = objSend.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(sendBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Both child screens return their result under "PARA"; the row text is replaced first
            // so the list shows the new value right away.
            String para = data.getExtras().getString("PARA");
            m_listStructXmlParam.get(requestCode).setXmlVal(para);
            m_adapterXmlParam.notifyDataSetChanged();
            // Only request codes 0-4 are parsed as integers into m_alarmParaInfo; for higher codes
            // only the row text changes here.
            switch (requestCode) {
                case 0:
                    m_alarmParaInfo.InDelay = XmlDevice.getS32Value(para);
                    break;
                case 1:
                    m_alarmParaInfo.OutDelay = XmlDevice.getS32Value(para);
                    break;
                case 2:
                    m_alarmParaInfo.BellDelay = XmlDevice.getS32Value(para);
                    break;
                case 3:
                    m_alarmParaInfo.DetectorLost = XmlDevice.getS32Value(para);
                    break;
                case 4:
                    m_alarmParaInfo.AcLoss = XmlDevice.getS32Value(para);
                    break;
            }
        }
    }

    // 1: request in progress, 2: response received
    private void changeState(int nState) {
        // Any value other than 1 or 2 does nothing. State 1 hides the save button, so another save
        // cannot be started while a request is pending.
        switch (nState) {
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Only message 41226, carrying a JSON reply string in msg.obj, is handled. Returning false
     * lets the Handler's own handleMessage run as well.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 41226: {
                    LogUtil.d("CMD_JSON=" + msg.obj);
                    // The loading state ends before parsing, so it also ends when the reply cannot
                    // be parsed.
                    changeState(2);
                    try {
                        JSONObject objRecv = new JSONObject((String) msg.obj);
                        // getInt throws if "Cmd" or "Ack" is absent; the catch below then skips
                        // the reply.
                        int cmd = objRecv.getInt("Cmd");
                        int ack = objRecv.getInt("Ack");
                        switch (cmd) {
                            case 7021:
                                if (ack == 0) {
                                    // The whole reply is mapped onto AlarmParaInfo, whose field
                                    // names match the keys that saveSetData sends.
                                    m_alarmParaInfo = (AlarmParaInfo) JsonUtil.stringToClass((String) msg.obj, AlarmParaInfo.class);
                                    // Clearing before the rebuild keeps a repeated load from
                                    // adding a second copy of every row.
                                    m_listStructXmlParam.clear();
                                    for (int i = 0; i < m_arrayLabel.length; i++) {
                                        // Any label index above 11 gets an empty value string.
                                        String strValue = "";
                                        switch (i) {
                                            case 0:
                                                strValue = XmlDevice.setS32Value(m_alarmParaInfo.InDelay);
                                                break;
                                            case 1:
                                                strValue = XmlDevice.setS32Value(m_alarmParaInfo.OutDelay);
                                                break;
                                            case 2:
                                                strValue = XmlDevice.setS32Value(m_alarmParaInfo.BellDelay);
                                                break;
                                            case 3:
                                                strValue = XmlDevice.setS32Value(m_alarmParaInfo.DetectorLost);
                                                break;
                                            case 4:
                                                strValue = XmlDevice.setS32Value(m_alarmParaInfo.AcLoss);
                                                break;
                                            case 5:
                                                strValue = XmlDevice.setBolValue(m_alarmParaInfo.Report);
                                                break;
                                            case 6:
                                                strValue = XmlDevice.setBolValue(m_alarmParaInfo.Tone);
                                                break;
                                            case 7:
                                                strValue = XmlDevice.setBolValue(m_alarmParaInfo.ForceArm);
                                                break;
                                            case 8:
                                                strValue = XmlDevice.setBolValue(m_alarmParaInfo.AlarmLimit);
                                                break;
                                            case 9:
                                                strValue = XmlDevice.setBolValue(m_alarmParaInfo.EmergencyTip);
                                                break;
                                            case 10:
                                                strValue = XmlDevice.setBolValue(m_alarmParaInfo.DoorDetect);
                                                break;
                                            case 11:
                                                strValue = XmlDevice.setBolValue(m_alarmParaInfo.TamperCheck);
                                                break;
                                        }
                                        StructXmlParam editItem = new StructXmlParam();
                                        editItem.setXmlVal(strValue);
                                        editItem.setOptionName(m_arrayOption[i]);
                                        editItem.setLabel(m_arrayLabel[i]);
                                        m_listStructXmlParam.add(editItem);
                                    }
                                    m_adapterXmlParam.notifyDataSetChanged();
                                    // Row taps open editors only from here on, once the rows exist
                                    // and m_alarmParaInfo is filled.
                                    m_bIsEdit = true;
                                } else {
                                    // A non-zero Ack is turned into a message by DeviceUtil and
                                    // shown as a toast, leaving the list and edit mode unchanged.
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(ack));
                                }
                                break;
                            case 7022:
                                if (ack == 0) {
                                    // The set reply only confirms the save; nothing is reloaded,
                                    // so the list keeps the locally edited values.
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                } else {
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(ack));
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }
    });

    /**
     * Holds one copy of the device's alarm parameters. The five ints back rows 0-4 and the seven
     * booleans back rows 5-11, in the same order as the handler's loop and the set request.
     */
    class AlarmParaInfo {
        int InDelay;
        int OutDelay;
        int BellDelay;
        int DetectorLost;
        int AcLoss;
        boolean Report;
        boolean Tone;
        boolean ForceArm;
        boolean AlarmLimit;
        boolean EmergencyTip;
        boolean DoorDetect;
        boolean TamperCheck;
    }
}
