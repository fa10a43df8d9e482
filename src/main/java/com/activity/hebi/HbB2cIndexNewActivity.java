/*
 * Shows one alarm host's arm state and the host's list of switch sub-devices, and sends requests
 * to the host: arm, stay, disarm, clear, emergency alarm, switch on/off and renaming a switch.
 * Each request is an XML body built by XmlDevice and sent through NetManage.reqTap. Replies come
 * back to m_handler as message 4660 and are routed by the last label of the reply path. Every
 * request except clear is bracketed by changeState(1) and changeState(2), which show and hide a
 * spinner and arm a 15-second timeout that posts message 12287. Two broadcast actions push
 * alarm-state changes and switch-state changes into the same fields the replies update.
 */
package com.activity.hebi;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterCallBackListener;
import com.adapter.AdapterSmartDeviceClassifyEx;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDeviceClassify;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.JurisdictionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class HbB2cIndexNewActivity extends MaBaseActivity {
    /**
     * Views and data below are all bound in onCreate, so any method that touches them must run
     * only after onCreate.
     */
    private ImageView m_ivDefense;
    private LinearLayout m_llRoot;
    private TextView m_tvDefense;
    private TextView m_tvDefenseInfo;
    /**
     * Display list for the adapter. It is rebuilt from m_listAreaDev on every DevList page, and it
     * interleaves header entries (type 0) with device entries (type 1).
     */
    private List<StructDeviceClassify> m_listData;
    /**
     * Raw device maps with DevType 0, collected across all DevList pages. It is cleared only when
     * a reply reports offset 0.
     */
    private List<HashMap<String, Object>> m_listAreaDev;
    private AdapterSmartDeviceClassifyEx m_smartDeviceAdapter;
    private String m_strDevId;
    private long m_s64DevType;
    /**
     * Shown alarm state. setDevStateUI maps 1 to disarm, 2 to stay, 3 to arm, and any other value
     * to unknown.
     */
    private int m_s32AlarmState;
    /**
     * Pending alarm state. It is copied into m_s32AlarmState only when a SetAlarmStatus reply
     * reports success, so a failed request leaves the shown state untouched.
     */
    private int m_s32AlarmStateTemp;
    private Button m_btnSos;
    private Button m_btnClear;
    private AlertDialog m_editDevDialog;
    /**
     * Number of device entries received so far across pages. It is used as the offset for the next
     * DevList page.
     */
    private int m_s32Offset;
    /**
     * Device number of the last switch command. A later sub-device broadcast is matched against it
     * to stop the spinner.
     */
    private int m_s32CtrlDevNo;
    private AlertDialog m_dialogEditName;
    private EditText m_etEditName;

    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    private Timer m_timer;
    private TimeoutTask m_timeoutTask;
    /**
     * True between changeState(1) and changeState(2). The broadcast receiver reads it to show a
     * success tip only for a command that is still pending.
     */
    private boolean m_bIsLoading;

    /**
     * Receives list-row actions. The position indexes m_listData, which also holds header entries,
     * so the device number is read from that entry's own map.
     */
    AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener() {
        @Override
        public void onListenerCallBack(int cmd, int position, int arg1, int arg2) {
            int s32DevNo = XmlDevice.getS32Value((String) m_listData.get(position).getDevMap().get("DevNo"));
            switch (cmd) {
                case 8:
                    // Switch command: arg2 is passed as the sub-switch index and arg1 as the
                    // on/off value, in that order.
                    reqCtrlDev(s32DevNo, arg2, arg1);
                    break;
                case 1:
                    showEditDialog(position);
                    break;
                default:
                    LogUtil.d("m_dapterCallBackListener callback cmd = " + cmd);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hb_index_new);

        // Handler is registered here and again in onResume, so replies reach it on first show and
        // after returning from another screen.
        NetManage.getSingleton().registerHandler(m_handler);

        Intent intent = this.getIntent();
        // The caller must supply this map. DevId, DevType and AlarmState are read from it without
        // null checks.
        HashMap<String, Object> hmData = (HashMap<String, Object>) intent.getSerializableExtra("IT_HMDATA");
        m_strDevId = (String) hmData.get("DevId");
        m_s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
        m_s32AlarmState = XmlDevice.changeStrToS32((String) hmData.get("AlarmState"));

        // A device counts as shared when the map carries a FromAccount key. Shared devices never
        // show the settings icon.
        boolean bIsShareDev = hmData.containsKey("FromAccount");

        m_ivDefense = findViewById(R.id.iv_defense);
        m_llRoot = findViewById(R.id.ll_root);

        TextView tvDevId = findViewById(R.id.tv_dev_id);

        TextView tvDevAlias = findViewById(R.id.tv_dev_Alias);
        tvDevAlias.setText((String) hmData.get("DevAlias"));

        m_tvDefense = findViewById(R.id.tv_defense);
        m_tvDefenseInfo = findViewById(R.id.tv_defense_info);
        m_ivLoading = findViewById(R.id.iv_loading);
        // The image is made transparent so only the background animation drawable is visible.
        // getBackground then returns that drawable for start/stop.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        View ivSetting = ViewUtil.setViewListener(HbB2cIndexNewActivity.this, R.id.iv_setting, m_onClickListener);
        // Settings stay hidden (INVISIBLE, so the layout keeps its space) when the device is
        // shared or the permission check with code 66 fails.
        ivSetting.setVisibility(bIsShareDev || !JurisdictionUtil.checkJurisdictionCode(66) ? View.INVISIBLE : View.VISIBLE);
        ViewUtil.setViewListener(HbB2cIndexNewActivity.this, R.id.iv_back, m_onClickListener);

        m_btnClear = ButtonUtil.setButtonListener(HbB2cIndexNewActivity.this, R.id.btn_clear, m_onClickListener);
        m_btnSos = ButtonUtil.setButtonListener(HbB2cIndexNewActivity.this, R.id.btn_sos, m_onClickListener);

        ViewUtil.setViewListener(HbB2cIndexNewActivity.this, R.id.ll_leaveDefense, m_onDefenseClickListener);
        ViewUtil.setViewListener(HbB2cIndexNewActivity.this, R.id.ll_stayDefense, m_onDefenseClickListener);
        ViewUtil.setViewListener(HbB2cIndexNewActivity.this, R.id.ll_cancelDefense, m_onDefenseClickListener);

        tvDevId.setText(m_strDevId);

        // Paints the state passed in by the caller before any reply arrives. This also sets the
        // pending state to match.
        setDevStateUI(m_s32AlarmState);

        ListView lvDevice = (ListView) findViewById(R.id.lv_device);
        m_listData = new ArrayList<>();
        m_listAreaDev = new ArrayList<>();
        m_smartDeviceAdapter = new AdapterSmartDeviceClassifyEx(this, m_listData, m_adapterCallBackListener);
        lvDevice.setAdapter(m_smartDeviceAdapter);

        // Receiver is registered once here and unregistered in onDestroy.
        registerBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetManage.getSingleton().registerHandler(m_handler);
        // Every resume reloads the device list from offset 0. The empty list built in onCreate is
        // filled only by these replies.
        reqDeviceList(0);
    }

    /**
     * Shows a three-choice dialog, one choice per sub-switch of the row at position. Each choice
     * carries the row position as its tag, and m_onClickListener maps the choice to switch index
     * 0, 1 or 2.
     */
    private void showEditDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(HbB2cIndexNewActivity.this);
        View view = View.inflate(HbB2cIndexNewActivity.this, R.layout.dialog_peripheral_edit_switch, null);

        TextView tvEditSwitch1 = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_switch_1, m_onClickListener);
        TextView tvEditSwitch2 = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_switch_2, m_onClickListener);
        TextView tvEditSwitch3 = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_switch_3, m_onClickListener);
        tvEditSwitch1.setTag(position);
        tvEditSwitch2.setTag(position);
        tvEditSwitch3.setTag(position);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);

        m_editDevDialog = builder.create();
        // Zero padding so the inflated layout fills the dialog.
        m_editDevDialog.setView(view, 0, 0, 0, 0);
        m_editDevDialog.setCanceledOnTouchOutside(false);
        m_editDevDialog.show();
    }

    /**
     * Asks for one page of the host's device list starting at offset. The Total, Ln and Offset
     * labels are sent along so the reply carries paging data that getTotal and getOffset read.
     */
    private void reqDeviceList(int offset) {
        changeState(1);
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("Offset", XmlDevice.setS32Value(offset));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DevList", hmLabel,
                new String[]{"Total", "Ln", "Offset"});
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * Sends an on/off command for one sub-switch. A successful reply does not stop the spinner;
     * that happens in the sub-device broadcast for this device number, or at the timeout.
     */
    private void reqCtrlDev(int devNo, int index, int ctrl) {
        changeState(1);
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("Index", XmlDevice.setS32Value(index));
        hmLabel.put("DevNo", XmlDevice.setS32Value(devNo));
        hmLabel.put("OnOffStatus", XmlDevice.setS32Value(ctrl));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
        // Recorded after sending. The broadcast receiver compares each row's DevNo with this
        // value.
        m_s32CtrlDevNo = devNo;
    }

    /**
     * Sends an arm, stay or disarm request and stores the matching target state (3, 2 or 1) as
     * pending. The handler applies it only if the reply succeeds.
     */
    View.OnClickListener m_onDefenseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String strHmVal = null;
            switch (view.getId()) {
                case R.id.ll_leaveDefense:
                    strHmVal = "TYP,ARM|0";
                    m_s32AlarmStateTemp = 3;
                    break;
                case R.id.ll_stayDefense:
                    if (m_s32AlarmState == 3) {
                        //外出布防状态下不能直接切换到留守
                        ToastUtil.showTips(getString(R.string.all_ctrl_fail));
                        return;
                    }
                    strHmVal = "TYP,STAY|2";
                    m_s32AlarmStateTemp = 2;
                    break;
                case R.id.ll_cancelDefense:
                    strHmVal = "TYP,DISARM|1";
                    m_s32AlarmStateTemp = 1;
                    break;
            }
            // Stays null for views without a case here, which sends nothing.
            if (strHmVal != null) {
                HashMap<String, String> editMapLabel = new HashMap<>();
                editMapLabel.put("DevStatus", strHmVal);
                byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", editMapLabel);
                NetManage.getSingleton().reqTap(bytesXml, 41222);
                changeState(1);
            }
        }
    };

    /**
     * Shared by the screen buttons, the switch-choice dialog and the rename dialog, so view ids
     * from all three layouts are handled here.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.iv_setting:
                    Intent intent = new Intent(HbB2cIndexNewActivity.this, HbSettingActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    startActivity(intent);
                    break;
                case R.id.btn_clear:
                    // No spinner is started here, yet the reply still goes through the
                    // SetAlarmStatus branch, which stops loading. The pending state is the shown
                    // state, so success keeps it.
                    m_s32AlarmStateTemp = m_s32AlarmState;
                    HashMap<String, String> editMapLabel = new HashMap<>();
                    editMapLabel.put("DevStatus", "TYP,CLEAR|3");
                    byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", editMapLabel);
                    NetManage.getSingleton().reqTap(bytesXml, 41222);
                    break;
                case R.id.btn_sos:
                    showSureSosDialog();
                    break;
                case R.id.tv_edit_switch_1: {
                    // The chosen switch index is fixed by which text view was tapped (0, 1 or 2).
                    // The row position comes from the tag set in showEditDialog.
                    m_editDevDialog.dismiss();
                    int position1 = (int) view.getTag();
                    HashMap<String, Object> hmDev = m_listData.get(position1).getDevMap();
                    showEditNameDialog(hmDev, 0);
                }
                break;
                case R.id.tv_edit_switch_2: {
                    m_editDevDialog.dismiss();
                    int position2 = (int) view.getTag();
                    HashMap<String, Object> hmDev = m_listData.get(position2).getDevMap();
                    showEditNameDialog(hmDev, 1);
                }
                break;
                case R.id.tv_edit_switch_3: {
                    m_editDevDialog.dismiss();
                    int position3 = (int) view.getTag();
                    HashMap<String, Object> hmDev = m_listData.get(position3).getDevMap();
                    showEditNameDialog(hmDev, 2);
                }
                break;
                case R.id.tv_cancel:
                    m_editDevDialog.dismiss();
                    break;
                case R.id.tv_sure:
                    m_dialogEditName.dismiss();
                    // Reads back the keyed tags and the default tag that showEditNameDialog stored
                    // on this view.
                    int s32DevNo = (int) view.getTag(R.id.smart_dev_position);
                    String strDevName = (String) view.getTag(R.id.smart_dev_name);
                    int s32SubSwitchNo = (int) view.getTag(R.id.smart_dev_sn);
                    List<HashMap<String, String>> listSwitch = (List<HashMap<String, String>>) view.getTag();
                    reqEditDevName(s32DevNo, strDevName, s32SubSwitchNo, listSwitch);
                    break;
                case R.id.tv_cancel_edit_name:
                    m_dialogEditName.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the main thread. Message 4660 carries a parsed reply; 12287 comes from TimeoutTask.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 4660:
                    StructDocument stDocument = (StructDocument) message.obj;
                    Document document = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    // The last label names the request the reply answers, for example DevList for
                    // a list page.
                    String lastLabel = arrayLabels[arrayLabels.length - 1];
                    if ("SetAlarmStatus".equals(lastLabel)) {
                        changeState(2);
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            m_s32AlarmState = m_s32AlarmStateTemp;
                            setDevStateUI(m_s32AlarmState);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("CtrlDev".equals(lastLabel)) {
                        if (!XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            changeState(2);
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                            m_smartDeviceAdapter.notifyDataSetChanged();
                        }
                    } else if ("DevList".equals(lastLabel)) {
                        changeState(2);
                        // The display list is always rebuilt from the whole accumulated
                        // m_listAreaDev, so it shows every page received so far, not just this
                        // one.
                        m_listData.clear();
                        // Offset 0 in the reply means a fresh load. The running count and the
                        // collected devices are reset so a reload does not duplicate entries.
                        if (getOffset(document) == 0) {
                            m_s32Offset = 0;
                            m_listAreaDev.clear();
                        }
                        HashMap<String, Object> hashMapData;
                        hashMapData = XmlDevice.parseLnSnList(document, arrayLabels, "DevNo");

                        if (hashMapData != null) {
                            Iterator<Map.Entry<String, Object>> iter = hashMapData.entrySet().iterator();
                            while (iter.hasNext()) {
                                // Counts every entry in the page, including those skipped by the
                                // type filter, so the next offset follows the host's numbering.
                                // Example: Total 25 and a first page of 10 entries gives offset 10
                                // and another request, then 20, then 25, which stops.
                                m_s32Offset++;
                                Map.Entry<String, Object> entry = iter.next();
                                HashMap<String, Object> hmDev = (HashMap<String, Object>) entry.getValue();
                                int s32DevType = XmlDevice.getS32Value((String) hmDev.get("DevType"));
                                if (s32DevType == 0) {
                                    m_listAreaDev.add(hmDev);
                                }
                            }
                            m_listData.addAll(classifyDeviceByTypeEx(m_listAreaDev));
                            m_smartDeviceAdapter.notifyDataSetChanged(m_listData);

                            // Keep paging until all devices have been fetched
                            if (m_s32Offset > 0 && m_s32Offset < getTotal(document)) {
                                reqDeviceList(m_s32Offset);
                            }
                        }
                    } else if ("DelDev".equals(lastLabel) || "EditDev".equals(lastLabel)) {
                        changeState(2);
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            reqDeviceList(0);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("EmergencyAlarm".equals(lastLabel)) {
                        changeState(2);
                        // The result tip comes from the reply itself rather than a fixed success
                        // or failure string.
                        XmlDevice.showXmlResultToastTips(document, arrayLabels);
                    }
                    break;
                // Timeout from TimeoutTask: the spinner stops and any later reply is still handled
                // by the branches above.
                case 12287:
                    changeState(2);
                    ToastUtil.showTips(R.string.all_network_timeout);
                    break;
            }
            // Returning false leaves the message to any further handling by the Handler itself.
            return false;
        }
    });

    private void setDevStateUI(int s32State) {
        // Keeps the pending state equal to the shown state. The clear button sets the pending
        // state to the shown state, so a successful reply to it leaves the shown state unchanged.
        m_s32AlarmStateTemp = s32State;
        switch (s32State) {
            case 1:
                m_ivDefense.setImageResource(R.drawable.index_disarm);
                m_tvDefense.setText(R.string.all_status_disarm);
                m_llRoot.setBackgroundResource(R.color.bg_disarm);
                m_tvDefenseInfo.setText(R.string.alarm_info_disarm);
                m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_disarm);
                m_btnSos.setBackgroundResource(R.drawable.selector_btn_color_disarm);
                break;
            case 2:
                m_ivDefense.setImageResource(R.drawable.index_stay);
                m_tvDefense.setText(R.string.all_status_stay);
                m_llRoot.setBackgroundResource(R.color.bg_stay);
                m_tvDefenseInfo.setText(R.string.alarm_info_home);
                m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_stay);
                m_btnSos.setBackgroundResource(R.drawable.selector_btn_color_stay);
                break;
            case 3:
                m_ivDefense.setImageResource(R.drawable.index_arm);
                m_tvDefense.setText(R.string.all_status_arm);
                m_llRoot.setBackgroundResource(R.color.bg_arm);
                m_tvDefenseInfo.setText(R.string.alarm_info_arm);
                m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_arm);
                m_btnSos.setBackgroundResource(R.drawable.selector_btn_color_arm);
                break;
            default:
                m_ivDefense.setImageResource(R.drawable.index_unknow);
                m_tvDefense.setText(R.string.all_state_unknow);
                m_llRoot.setBackgroundResource(R.color.dev_arm_unknown);
                m_tvDefenseInfo.setText(R.string.all_state_unknow);
                m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_unknow);
                m_btnSos.setBackgroundResource(R.drawable.selector_btn_color_unknow);
                break;
        }
    }

    /**
     * Asks for confirmation before sendHostAlarm. Cancel and touches outside send nothing.
     */
    private void showSureSosDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(R.string.recorder_one_key_alarm);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                sendHostAlarm();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog m_dialogRestart = builder.create();
        m_dialogRestart.setCanceledOnTouchOutside(false);
        m_dialogRestart.show();
    }

    /**
     * The EmergencyAlarm request carries no labels beyond the device id; its reply hides the
     * spinner in the handler.
     */
    private void sendHostAlarm() {
        changeState(1);
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "EmergencyAlarm");
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * Opens the rename dialog for one sub-switch, but only if the device's Sn list has an entry at
     * that index. Example: a two-switch device with subSwitch 2 has size 2, which is not greater
     * than 2, so only a failure tip is shown.
     */
    private void showEditNameDialog(HashMap<String, Object> hmDev, int subSwitch) {
        List<HashMap<String, String>> listSwitch = (List<HashMap<String, String>>) hmDev.get("Sn");
        if (listSwitch.size() > subSwitch) {
            AlertDialog.Builder builder = new AlertDialog.Builder(HbB2cIndexNewActivity.this);
            View view = View.inflate(HbB2cIndexNewActivity.this, R.layout.dialog_edit_peripheral_name_hb, null);
            TextView tvSure = (TextView) ViewUtil.setViewListener(view, R.id.tv_sure, m_onClickListener);
            m_etEditName = (EditText) view.findViewById(R.id.et_edit_name);

            HashMap<String, String> mapSubSwitch = listSwitch.get(subSwitch);
            // The default tag holds the whole switch list, and the keyed tags hold device number,
            // device name and switch index; the tv_sure click reads all four.
            tvSure.setTag(listSwitch);
            tvSure.setTag(R.id.smart_dev_position, XmlDevice.getS32Value((String) hmDev.get("DevNo")));
            tvSure.setTag(R.id.smart_dev_name, XmlDevice.getStrValue((String) hmDev.get("Name")));
            tvSure.setTag(R.id.smart_dev_sn, subSwitch);

            String strName = XmlDevice.getStrValue(mapSubSwitch.get("NodeName"));
            // An empty current name leaves the field blank instead of filling it with an empty
            // value.
            if (!TextUtils.isEmpty(strName)) {
                m_etEditName.setText(strName);
            }

            ViewUtil.setViewListener(view, R.id.tv_cancel_edit_name, m_onClickListener);

            m_dialogEditName = builder.create();
            m_dialogEditName.setView(view, 0, 0, 0, 0);
            m_dialogEditName.show();
        } else {
            ToastUtil.showTips(R.string.all_ctrl_fail);
        }
    }

    /**
     * Rebuilds the full NodeName list for the device. The entry at subSwitchNo takes the trimmed
     * text from m_etEditName, and every other entry is copied unchanged from listSwitch, so only
     * one name changes. m_etEditName must still reference the dialog opened by showEditNameDialog.
     */
    private void reqEditDevName(int devNo, String devName, int subSwitchNo, List<HashMap<String, String>> listSwitch) {
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("DevNo", XmlDevice.setS32Value(devNo));
        // Area number is always sent as 1.
        hmLabel.put("AreaNo", XmlDevice.setS32Value(1));
        hmLabel.put("Name", XmlDevice.setStrValue(devName));

        List<HashMap<String, String>> listSwitchLabel = new ArrayList<>();
        for (int i = 0; i < listSwitch.size(); i++) {
            HashMap<String, String> item = new HashMap<>();
            if (i == subSwitchNo) {
                item.put("NodeName", XmlDevice.setStrValue(m_etEditName.getText().toString().trim()));
            } else {
                item.put("NodeName", listSwitch.get(i).get("NodeName"));
            }
            listSwitchLabel.add(item);
        }
        byte[] bytesXml = XmlDevice.setSimpleParaLn(m_strDevId, "Home", "EditDev", hmLabel, listSwitchLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
        changeState(1);
    }

    /**
     * Reads the device total from the DevList reply. A missing node or a failed expression gives
     * 0, which ends paging.
     */
    private int getTotal(Document document) {
        XPath path = XPathFactory.newInstance().newXPath();
        int s32Total = 0;
        try {
            Node node = (Node) path.evaluate("/Root/Home/DevList/Total", document, XPathConstants.NODE);
            if (node != null) {
                s32Total = XmlDevice.getResultValue(node);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return s32Total;
    }

    /**
     * Reads the page's starting offset from the reply. A missing node gives 0, which the handler
     * treats as a fresh load.
     */
    private int getOffset(Document document) {
        XPath path = XPathFactory.newInstance().newXPath();
        int s32Offset = 0;
        try {
            Node node = (Node) path.evaluate("/Root/Home/DevList/Offset", document, XPathConstants.NODE);
            if (node != null) {
                s32Offset = XmlDevice.getResultValue(node);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return s32Offset;
    }

    @Override
    protected void onDestroy() {
        // Unregistering is needed because the receiver was registered on this activity in
        // onCreate.
        if (m_broadcastReceiver != null) {
            unregisterReceiver(m_broadcastReceiver);
        }
        // Cancels any pending timeout so no 12287 message is posted after the activity is gone.
        stopTimeTask();
        super.onDestroy();
    }

    /**
     * Groups devices by DevType into a list of header and device entries. The first device of a
     * new type appends a header plus a device entry. A later device of the same type is inserted
     * at the index of the first existing device entry of that type, which puts it ahead of earlier
     * devices of that type. The device's index in listAreaDev is stored as device info.
     */
    private List<StructDeviceClassify> classifyDeviceByTypeEx(List<HashMap<String, Object>> listAreaDev) {
        List<StructDeviceClassify> listTypeDevice = new ArrayList<>();
        for (int s32NumDev = 0; s32NumDev < listAreaDev.size(); s32NumDev++) {
            HashMap<String, Object> hmDevNo = listAreaDev.get(s32NumDev);

            boolean bIsHas = false;
            int s32Index = 0;
            int s32DevType = XmlDevice.getS32Value((String) hmDevNo.get("DevType"));
            for (int i = 0; i < listTypeDevice.size(); i++) {
                StructDeviceClassify stDevCla = listTypeDevice.get(i);
                int s32DevTypeCla = XmlDevice.getS32Value((String) stDevCla.getDevMap().get("DevType"));
                // Header entries are skipped when matching, so a new device is never inserted in
                // front of its header.
                if (stDevCla.getType() != 0 && s32DevTypeCla == s32DevType) {
                    bIsHas = true;
                    s32Index = i;
                    break;
                }
            }

            if (bIsHas) {
                StructDeviceClassify stDevCla = new StructDeviceClassify();
                stDevCla.setType(1);
                stDevCla.setDevMap(hmDevNo);
                stDevCla.setDeviceInfo(s32NumDev);
                listTypeDevice.add(s32Index, stDevCla);
            } else {
                // New type: add a header entry followed by the device entry
                StructDeviceClassify stDevCla = new StructDeviceClassify();
                stDevCla.setType(0);
                stDevCla.setDevMap(hmDevNo);
                listTypeDevice.add(stDevCla);

                StructDeviceClassify stDevCla1 = new StructDeviceClassify();
                stDevCla1.setType(1);
                stDevCla1.setDevMap(hmDevNo);
                stDevCla1.setDeviceInfo(s32NumDev);
                listTypeDevice.add(stDevCla1);
            }
        }
        return listTypeDevice;
    }

    /**
     * Runs on the main thread for both actions registered in registerBroadcastReceiver. Both
     * branches ignore events for other device ids.
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if ("ACTION_UPDATE_ALARM_STATUS".equals(strAction)) {
                String strDevId = intent.getStringExtra("IT_DEV_ID");
                // -1 is the default for a missing extra, and such events are ignored.
                int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
                if (m_strDevId.equals(strDevId) && s32AlarmStatus != -1) {
                    m_s32AlarmState = s32AlarmStatus;
                    setDevStateUI(m_s32AlarmState);
                }
            } else if ("ACTION_SUB_DEV_ALARM_JSON".equals(strAction)) {
                String strAlarmInfo = intent.getStringExtra("IT_ALARM_INFO");
                try {
                    JSONObject jsonObject = new JSONObject(strAlarmInfo);
                    String strDevId = jsonObject.getString("Id");

                    if (m_strDevId.equals(strDevId)) {
                        // A header entry shares its map with its first device entry, so the first
                        // match may be the header. Updating the Sn maps through either entry
                        // changes the same data.
                        for (int i = 0; i < m_listData.size(); i++) {
                            HashMap<String, Object> hmDev = m_listData.get(i).getDevMap();
                            int s32DevNo = XmlDevice.getS32Value((String) hmDev.get("DevNo"));
                            JSONObject jsonStatus = jsonObject.getJSONObject("Status");
                            if (!jsonStatus.isNull("DevNo")) {
                                // A DevNo in the status overrides the number saved by reqCtrlDev,
                                // so switch changes from any source are matched.
                                m_s32CtrlDevNo = jsonStatus.getInt("DevNo");
                            }
                            if (s32DevNo == m_s32CtrlDevNo) {
                                if (m_bIsLoading) {
                                    changeState(2);
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                }
                                JSONArray jsonArray = jsonStatus.getJSONArray("Array");
                                List<HashMap<String, String>> listHmSnSwitch = (List<HashMap<String, String>>) hmDev.get("Sn");
                                // Statuses are copied only when the JSON array and the Sn list
                                // have the same length. Only lists of 1 to 3 switches have a case,
                                // and other lengths just refresh the adapter.
                                if (jsonArray.length() == listHmSnSwitch.size()) {
                                    switch (listHmSnSwitch.size()) {
                                        case 1:
                                            JSONObject item = (JSONObject) jsonArray.get(0);
                                            listHmSnSwitch.get(0).put("OnOffStatus",
                                                    XmlDevice.setS32Value(item.getInt("OnOffStatus")));
                                            break;
                                        case 2:
                                            JSONObject item0 = (JSONObject) jsonArray.get(0);
                                            listHmSnSwitch.get(0).put("OnOffStatus",
                                                    XmlDevice.setS32Value(item0.getInt("OnOffStatus")));
                                            JSONObject item1 = (JSONObject) jsonArray.get(1);
                                            listHmSnSwitch.get(1).put("OnOffStatus",
                                                    XmlDevice.setS32Value(item1.getInt("OnOffStatus")));
                                            break;
                                        case 3:
                                            JSONObject item2 = (JSONObject) jsonArray.get(0);
                                            listHmSnSwitch.get(0).put("OnOffStatus",
                                                    XmlDevice.setS32Value(item2.getInt("OnOffStatus")));
                                            JSONObject item3 = (JSONObject) jsonArray.get(1);
                                            listHmSnSwitch.get(1).put("OnOffStatus",
                                                    XmlDevice.setS32Value(item3.getInt("OnOffStatus")));
                                            JSONObject item4 = (JSONObject) jsonArray.get(2);
                                            listHmSnSwitch.get(2).put("OnOffStatus",
                                                    XmlDevice.setS32Value(item4.getInt("OnOffStatus")));
                                            break;
                                    }
                                    m_smartDeviceAdapter.notifyDataSetChanged();
                                }
                                // Stops at the first matching row.
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
        intentFilter.addAction("ACTION_SUB_DEV_ALARM_JSON");
        // From API 33 a context-registered receiver must declare export status.
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_broadcastReceiver, intentFilter);
        }
    }

    /**
     * State 1 starts loading and state 2 ends it; other values do nothing. Starting again replaces
     * any earlier timeout, so at most one 15000 ms timeout is pending.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 1:
                m_bIsLoading = true;
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                // Cancels the previous timer before scheduling, otherwise an older timeout could
                // fire during the new request.
                stopTimeTask();
                m_timer = new Timer();
                m_timeoutTask = new TimeoutTask();
                m_timer.schedule(m_timeoutTask, 15 * 1000);
                break;
            case 2:
                m_bIsLoading = false;
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                stopTimeTask();
                break;
        }
    }

    /**
     * Cancels both the task and its Timer, so the timer thread ends and neither can fire later.
     * The fields are nulled so a second call does nothing.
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

    /**
     * Runs on the Timer's background thread, so it only posts to m_handler, and the UI work
     * happens on the main thread.
     */
    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            m_handler.sendEmptyMessage(12287);
        }
    }
}
