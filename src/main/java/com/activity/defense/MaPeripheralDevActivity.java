/*
 * Lists the wireless peripheral devices attached to one host device, grouped by device type, and
 * lets the user add, rename, edit, delete and control them. Requests are built as XML by XmlDevice
 * and sent through NetManage.reqTap. Replies come back to m_handler, which acts on the last label
 * of each reply. DevList pages are gathered in m_listAreaDev and regrouped into m_listData for the
 * adapter, while edit, delete and control replies show toasts and may reload the list. Switch
 * state changes arrive separately as a JSON broadcast and are written straight into the shown
 * device maps. The wait dialog is shown for the first load, for deletes and for control requests,
 * and is dismissed by the matching reply or broadcast.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.adapter.AdapterCallBackListener;
import com.adapter.AdapterSmartDeviceClassifyEx;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDeviceClassify;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.JurisdictionUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 外围设备（无线）
 */
public class MaPeripheralDevActivity extends MaBaseActivity {
    /**
     * Host device id from the launching intent; it is sent in every request and compared with the
     * Id of incoming alarm broadcasts.
     */
    private String m_strDevId;
    /**
     * Host channel count, defaulting to 1 when the launching intent does not carry it; it is
     * passed on to the manual add screen and to the peripheral editors.
     */
    private int m_s32DevChs;
    private long m_s64DevType;

    /**
     * Add button in the title bar; it is only looked up and shown when m_bIsSettings is true, and
     * it also anchors the add popup.
     */
    private ImageView m_ivMore;
    private LoadingDialog m_dialogWait;
    /**
     * Number of device entries received so far across DevList pages, including skipped CtlType 10
     * entries; it is the offset for the next page request.
     */
    private int m_s32Offset;
    /**
     * Raw device maps gathered across all pages of the current load; it is cleared only when a
     * reply's Offset is 0.
     */
    private List<HashMap<String, Object>> m_listAreaDev;
    /**
     * Rows shown by the adapter, made of header rows (type 0) and device rows (type 1); the
     * adapter holds this same list object, so it is rebuilt in place.
     */
    private List<StructDeviceClassify> m_listData;
    /**
     * Device number of the most recent control request; it is also overwritten by the DevNo of an
     * incoming status broadcast when one is present.
     */
    private int m_s32CtrlDevNo;

    private AdapterSmartDeviceClassifyEx m_smartDeviceAdapter;
    private AlertDialog m_dialogEditName;
    /**
     * Name field of the most recently built rename dialog; reqEditDevName reads it when the Sure
     * button is pressed.
     */
    private EditText m_etEditName;

    private AlertDialog m_editDevDialog;
    /**
     * Result of the permission check made in onCreate; it decides whether the add button, the
     * delete option and the full sensor editor are offered.
     */
    private boolean m_bIsSettings;

    /**
     * One listener is shared by the add button and the buttons of both dialogs. The view tags
     * differ: tv_edit_dev and tv_delete_dev carry a row position in m_listData, but tv_sure
     * carries a device number.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_more:
                    showAddDevPopupWindow();
                    break;
                case R.id.tv_sure:
                    m_dialogEditName.dismiss();
                    reqEditDevName((Integer) v.getTag());
                    break;
                case R.id.tv_cancel_edit_name:
                    m_dialogEditName.dismiss();
                    break;
                case R.id.tv_edit_dev:
                    m_editDevDialog.dismiss();
                    // The tag is a position in m_listData. A header row shares its map with the
                    // first device of its group, so either kind of row gives a device map.
                    HashMap<String, Object> hmDev = m_listData.get((Integer) v.getTag()).getDevMap();
                    int s32DevType = XmlDevice.getS32Value((String) hmDev.get("DevType"));
                    // Only the DevType values listed here can open the full editor, and only with
                    // permission. Any other type, or no permission, falls through to the name-only
                    // dialog.
                    switch (s32DevType) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 9:
                        case 10:
                        case 13:
                        case 22:
                        case 30:
                        case 35:
                        case 36:
                            if(m_bIsSettings) {
                                //获取传感器相关属性
                                String strName = XmlDevice.getStrValue((String) hmDev.get("Name"));
                                // Every attribute is read from the cached map and sent as an
                                // extra, so the editor starts from the values of the last DevList
                                // load.
                                int s32DevNo = XmlDevice.getS32Value((String) hmDev.get("DevNo"));
                                int s32AreaNo = XmlDevice.getS32Value((String) hmDev.get("AreaNo"));
                                int s32AlarmType = XmlDevice.getS32Value((String) hmDev.get("AlarmType"));
                                int s32AlarmTone = XmlDevice.getS32Value((String) hmDev.get("AlarmTone"));
                                int s32UploadRd = XmlDevice.getS32Value((String) hmDev.get("UploadRd"));
                                int s32RecordCh = XmlDevice.getS32Value((String) hmDev.get("RecordCh"));
                                int s32LinkDevNo = XmlDevice.getS32Value((String) hmDev.get("LinkDevNo"));
                                int s32LinkDevIndex = XmlDevice.getS32Value((String) hmDev.get("LinkDevIndex"));
                                int s32LinkStatus = XmlDevice.getS32Value((String) hmDev.get("LinkStatus"));
                                int s32LinkSceneNo = XmlDevice.getS32Value((String) hmDev.get("LinkSceneNo"));
                                Intent intent = new Intent();
                                intent.putExtra("Name", strName);
                                intent.putExtra("DevNo", s32DevNo);
                                intent.putExtra("AreaNo", s32AreaNo);
                                intent.putExtra("AlarmType", s32AlarmType);
                                intent.putExtra("AlarmTone", s32AlarmTone);
                                intent.putExtra("UploadRd", s32UploadRd);
                                intent.putExtra("RecordCh", s32RecordCh);
                                intent.putExtra("LinkDevNo", s32LinkDevNo);
                                intent.putExtra("LinkDevIndex", s32LinkDevIndex);
                                intent.putExtra("LinkStatus", s32LinkStatus);
                                intent.putExtra("LinkSceneNo", s32LinkSceneNo);
                                intent.putExtra("IT_DEV_CH", m_s32DevChs);
                                intent.putExtra("IT_DEV_ID", m_strDevId);
                                intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                                // Hosts matched by one of these three DeviceUtil checks use the
                                // fish-eye editor, and all other hosts use the general one. Both
                                // are started with request code 100, so a RESULT_OK return reloads
                                // the list in onActivityResult.
                                if (DeviceUtil.checkIsIpc(m_s64DevType)
                                        || DeviceUtil.checkIsFishEye(m_s64DevType)
                                        || DeviceUtil.checkIsWiFiGsm66Panel(m_s64DevType)) {
                                    intent.setClass(MaPeripheralDevActivity.this, MaEditPeripheralDevInfoFishEyeActivity.class);
                                } else {
                                    intent.setClass(MaPeripheralDevActivity.this, MaEditPeripheralDevInfoActivity.class);
                                }
                                startActivityForResult(intent, 100);
                            }else {
                                showEditNameDialog(hmDev);
                            }
                            break;
                        default:
                            showEditNameDialog(hmDev);
                            break;
                    }
                    break;
                case R.id.tv_delete_dev:
                    m_editDevDialog.dismiss();
                    showSureDialog((Integer) v.getTag());
                    break;
                case R.id.tv_cancel:
                    m_editDevDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_peripheral_dev);
        setBackButton();
        setTitle(R.string.peripheral_dev_add_device);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s32DevChs = intent.getIntExtra("IT_DEV_CH", 1);
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        // Permission code 66 is checked once here; changes to it while the screen is open are not
        // picked up.
        m_bIsSettings = JurisdictionUtil.checkJurisdictionCode(66);

        // When permission is missing, m_ivMore stays null. That is consistent because
        // showAddDevPopupWindow is reached only through this button's click.
        if(m_bIsSettings) {
            m_ivMore = (ImageView) ViewUtil.setViewListener(MaPeripheralDevActivity.this, R.id.iv_more, m_onClickListener);
            m_ivMore.setImageResource(R.drawable.all_add_white);
            m_ivMore.setVisibility(View.VISIBLE);
        }
        m_dialogWait = new LoadingDialog(this);
        ListView lvDevice = (ListView) findViewById(R.id.lv_device);
        m_listData = new ArrayList<>();
        m_listAreaDev = new ArrayList<>();
        // The adapter is handed m_listData itself, so later clear and addAll calls change what it
        // shows once it is notified.
        m_smartDeviceAdapter = new AdapterSmartDeviceClassifyEx(this, m_listData, m_adapterCallBackListener);
        lvDevice.setAdapter(m_smartDeviceAdapter);
        registerBroadcastReceiver();

        // The handler is registered before the first DevList request so that its reply is
        // delivered here. The wait dialog shown below is dismissed by that reply.
        NetManage.getSingleton().registerHandler(m_handler);
        reqDeviceList(0);

        m_dialogWait.show();
    }

    @Override
    protected void onResume() {
        // The handler is registered again every time the activity resumes, which includes coming
        // back from the add screens and the editors.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }


    /**
     * Sends an EditDev request with the trimmed text of the current name field and a fixed AreaNo
     * of 1. The reply is handled in m_handler, which reloads the list on success.
     */
    private void reqEditDevName(int s32DevNo) {
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        hmLabel.put("Name", XmlDevice.setStrValue(m_etEditName.getText().toString().trim()));
        hmLabel.put("AreaNo", XmlDevice.setS32Value(1));

        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "EditDev", hmLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * Builds the rename dialog for one device, pre-filled with its current name when that name is
     * non-empty. The device number is stored on the Sure button's tag for reqEditDevName, and
     * m_etEditName is replaced on every call.
     */
    protected void showEditNameDialog(HashMap<String, Object> hmDev) {
        int s32DevNo = XmlDevice.getS32Value((String) hmDev.get("DevNo"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_edit_peripheral_name, null);
        TextView tvSure = (TextView) ViewUtil.setViewListener(view, R.id.tv_sure, m_onClickListener);
        tvSure.setTag(s32DevNo);

        m_etEditName = (EditText) view.findViewById(R.id.et_edit_name);
        String strName = XmlDevice.getStrValue((String) hmDev.get("Name"));
        if (!TextUtils.isEmpty(strName)) {
            m_etEditName.setText(strName);
        }

        ViewUtil.setViewListener(view, R.id.tv_cancel_edit_name, m_onClickListener);
        m_dialogEditName = builder.create();
        m_dialogEditName.setView(view, 0, 0, 0, 0);
        m_dialogEditName.show();

    }

    /**
     * Popup under the add button with two choices, automatic pairing and code entry. Both screens
     * are started with request code 100, so a successful return reloads the list.
     */
    private void showAddDevPopupWindow() {
        View v = getLayoutInflater().inflate(R.layout.layout_popup_simple_list, null);
        ListView lvList = (ListView) v.findViewById(R.id.lv_list);

        List<String> listStrings = new ArrayList<>();
        listStrings.add(getResources().getString(R.string.wireless_auto_code));
        listStrings.add(getResources().getString(R.string.wireless_enter_code));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_simple_list, listStrings);
        lvList.setAdapter(adapter);

        // The popup is focusable and gets a transparent background with outside touch enabled, so
        // a tap outside it dismisses it.
        final PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the first string added (automatic code) and position 1 is the
                // second (entered code); the manual screen also receives the host channel count.
                switch (position) {
                    case 0:
                        Intent intentAuto = new Intent(MaPeripheralDevActivity.this, MaAddPeripheralDevActivity.class);
                        intentAuto.putExtra("IT_DEV_ID", m_strDevId);
                        startActivityForResult(intentAuto, 100);
                        break;
                    case 1:
                        Intent intentEnter = new Intent(MaPeripheralDevActivity.this, MaAddPeripheralDevEnterActivity.class);
                        intentEnter.putExtra("IT_DEV_CH", m_s32DevChs);
                        intentEnter.putExtra("IT_DEV_ID", m_strDevId);
                        startActivityForResult(intentEnter, 100);
                        break;
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAsDropDown(m_ivMore, 0, 0);
    }

    /**
     * The request code is not checked, so any child screen that returns RESULT_OK triggers a full
     * reload from offset 0, without the wait dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            reqDeviceList(0);
        }
    }

    /**
     * Only message code 4660 is processed; its obj must be a StructDocument, and its last label
     * selects the branch.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 4660) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                if ("DevList".equals(lastLabel)) {
                    if (m_dialogWait.isShowing()) {
                        m_dialogWait.dismiss();
                    }
                    // The shown rows are rebuilt from scratch on every page. If parsing returns
                    // null, the list stays empty and no further page is requested.
                    m_listData.clear();

                    // A reply with Offset 0 starts a new load, so the counter and the gathered raw
                    // maps are reset. A reply whose Offset cannot be read is treated as 0, because
                    // getOffset returns 0 on failure.
                    if (getOffset(document) == 0) {
                        m_s32Offset = 0;
                        m_listAreaDev.clear();
                    }

                    // Entries are keyed by DevNo, and each value is that device's attribute map.
                    HashMap<String, Object> hashMapData = XmlDevice.parseLnSnList(document, arrayLabels, "DevNo");
                    if (hashMapData != null) {
                        Iterator<Map.Entry<String, Object>> iter = hashMapData.entrySet().iterator(); //lnsn key
                        while (iter.hasNext()) {
                            Map.Entry<String, Object> entry = iter.next();
                            HashMap<String, Object> hmDev = (HashMap<String, Object>) entry.getValue();
                            int s32CtlType = XmlDevice.getS32Value((String) hmDev.get("CtlType"));
                            // CtlType 10 entries are left out of the list but still counted in
                            // m_s32Offset, so the next page request starts after them.
                            if (s32CtlType != 10) {
                                m_listAreaDev.add(hmDev);
                            }
                            m_s32Offset++;
                        }

                        // All gathered pages are regrouped each time, so the grouping covers every
                        // device received so far and not only this page.
                        m_listData.addAll(classifyDeviceByTypeEx(m_listAreaDev));
                        m_smartDeviceAdapter.notifyDataSetChanged(m_listData);

                        // Pages are chained until the counter reaches Total. With Total 25 and 10
                        // entries per reply, requests go out for offsets 10 and then 20, and they
                        // stop at 25. A Total of 0 or an unreadable Total stops after the first
                        // page.
                        if (m_s32Offset > 0 && m_s32Offset < getTotal(document)) {
                            reqDeviceList(m_s32Offset);
                        }
                    }
                } else if ("DelDev".equals(lastLabel)
                        || "EditDev".equals(lastLabel)) {
                    // After a successful edit or delete, the wait dialog stays up or reappears
                    // while the list reloads from offset 0. The DevList reply then dismisses it.
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        if (!m_dialogWait.isShowing()) {
                            m_dialogWait.show();
                        }
                        reqDeviceList(0);
                    } else {
                        if (m_dialogWait.isShowing()) {
                            m_dialogWait.dismiss();
                        }
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                } else if ("CtrlDev".equals(lastLabel)) {
                    // For control requests only failure is handled here; success is confirmed by
                    // the status broadcast. Redrawing from the unchanged maps brings the rows back
                    // to their stored state.
                    if (!XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        if (m_dialogWait.isShowing()) {
                            m_dialogWait.dismiss();
                        }
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                        m_smartDeviceAdapter.notifyDataSetChanged();
                    }
                } else {
                    LogUtil.d("lastLabel is " + lastLabel);
                }
            }
            // Returning false lets the message go on to any handleMessage of the Handler itself.
            return false;
        }
    });
    /**
     * Applies switch status pushed for this host. The JSON carries Id, and Status with an optional
     * DevNo and an Array of OnOffStatus items.
     */
    private BroadcastReceiver m_broadcastReceiverNotice = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if ("ACTION_SUB_DEV_ALARM_JSON".equals(strAction)) {
                String strAlarmInfo = intent.getStringExtra("IT_ALARM_INFO");
                try {
                    JSONObject jsonObject = new JSONObject(strAlarmInfo);
                    String strDevId = jsonObject.getString("Id");
                    // Broadcasts for other hosts are ignored.
                    if (m_strDevId.equals(strDevId)) {
                        for (int i = 0; i < m_listData.size(); i++) {
                            HashMap<String, Object> hmDev = m_listData.get(i).getDevMap();
                            int s32DevNo = XmlDevice.getS32Value((String) hmDev.get("DevNo"));

                            // When Status has no DevNo, the device number of the last control
                            // request is used for matching instead.
                            JSONObject jsonStatus = jsonObject.getJSONObject("Status");
                            if (!jsonStatus.isNull("DevNo")) {
                                m_s32CtrlDevNo = jsonStatus.getInt("DevNo");
                            }
                            // Header rows share their map with a device row, so a matching device
                            // can be visited twice. The success toast appears only once, because
                            // the wait dialog is already dismissed after the first match.
                            if (s32DevNo == m_s32CtrlDevNo) {
                                if (m_dialogWait.isShowing()) {
                                    m_dialogWait.dismiss();
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                }
                                JSONArray jsonArray = jsonStatus.getJSONArray("Array");

                                List<HashMap<String, String>> listHmSnSwitch = (List<HashMap<String, String>>) hmDev.get("Sn");
                                // Status is written only when the Array has as many items as the
                                // device has Sn entries, and item i goes to Sn entry i. Counts
                                // above 3 match but change nothing, although the adapter is still
                                // refreshed.
                                if (jsonArray.length() == listHmSnSwitch.size()) {
                                    switch (listHmSnSwitch.size()) {
                                        case 1:
                                            JSONObject item = (JSONObject) jsonArray.get(0);
                                            listHmSnSwitch.get(0).put("OnOffStatus", XmlDevice.setS32Value(item.getInt("OnOffStatus")));
                                            break;
                                        case 2:
                                            JSONObject item0 = (JSONObject) jsonArray.get(0);
                                            listHmSnSwitch.get(0).put("OnOffStatus", XmlDevice.setS32Value(item0.getInt("OnOffStatus")));
                                            JSONObject item1 = (JSONObject) jsonArray.get(1);
                                            listHmSnSwitch.get(1).put("OnOffStatus", XmlDevice.setS32Value(item1.getInt("OnOffStatus")));
                                            break;
                                        case 3:
                                            JSONObject item2 = (JSONObject) jsonArray.get(0);
                                            listHmSnSwitch.get(0).put("OnOffStatus", XmlDevice.setS32Value(item2.getInt("OnOffStatus")));
                                            JSONObject item3 = (JSONObject) jsonArray.get(1);
                                            listHmSnSwitch.get(1).put("OnOffStatus", XmlDevice.setS32Value(item3.getInt("OnOffStatus")));
                                            JSONObject item4 = (JSONObject) jsonArray.get(2);
                                            listHmSnSwitch.get(2).put("OnOffStatus", XmlDevice.setS32Value(item4.getInt("OnOffStatus")));
                                            break;
                                        default:
                                            break;
                                    }

                                    m_smartDeviceAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The position is an index into m_listData. Command 0 opens a device-specific control, 1 opens
     * the edit or delete dialog, 8 sends an on/off control and 9 or 10 send a command control.
     * Other commands are only logged.
     */
    AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener() {

        @Override
        public void onListenerCallBack(int cmd, int position, int s32Type, int status) {
            HashMap<String, Object> hmDev = m_listData.get(position).getDevMap();
            int s32DevNo = XmlDevice.getS32Value((String) hmDev.get("DevNo"));
            switch (cmd) {
                case 0:
                    Intent intent = new Intent();
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_NUM", s32DevNo);
                    intent.putExtra("IT_TITLE",
                            XmlDevice.getStrValue((String) hmDev.get("Name")));
                    // DevType 12 asks for a password before sending a control request, while 19
                    // and 21 open their own light screens with the intent built above. Other types
                    // are only logged.
                    switch (XmlDevice.getS32Value((String) hmDev.get("DevType"))) {
                        case 12:
                            showDoorLockDialog(position);
                            break;
                        case 19:
                            intent.setClass(MaPeripheralDevActivity.this, MaDevColorLedActivity.class);
                            startActivity(intent);
                            break;
                        case 21:
                            intent.setClass(MaPeripheralDevActivity.this, MaDevColorTempLedActivity.class);
                            startActivity(intent);
                            break;
                        default:
                            LogUtil.d("unknow s32Type=" + XmlDevice.getS32Value((String) hmDev.get("DevType")));
                            break;
                    }
                    break;
                case 1:
                    showEditDialog(position);
                    break;
                case 8:
                    // The adapter's status is sent as Index and its s32Type as OnOffStatus.
                    reqCtrlDev(s32DevNo, status, s32Type);
                    break;
                case 9:
                case 10:
                    // Same argument mapping as command 8, except that s32Type is sent as Cmd.
                    reqCtrlDevCmd(s32DevNo, status, s32Type);
                    break;
                default:
                    LogUtil.d("m_dapterCallBackListener callback cmd = " + cmd);
                    break;
            }
        }
    };


    /**
     * Reads DevList/Total from the reply; any XPath or parse failure gives 0, which stops paging.
     */
    private int getTotal(Document document) {
        XPath path = XPathFactory.newInstance().newXPath();
        int s32Total = 0;
        try {
            Node node = (Node) path.evaluate("/Root/Home/DevList/Total", document, XPathConstants.NODE);
            s32Total = XmlDevice.getResultValue(node);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s32Total;
    }

    /**
     * Reads DevList/Offset from the reply; a failure gives 0, which the handler treats as the
     * start of a new load.
     */
    private int getOffset(Document document) {
        XPath path = XPathFactory.newInstance().newXPath();
        int s32Offset = 0;
        try {
            Node node = (Node) path.evaluate("/Root/Home/DevList/Offset", document, XPathConstants.NODE);
            s32Offset = XmlDevice.getResultValue(node);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s32Offset;
    }

    /**
     * Groups devices by DevType, keeping the groups in order of first appearance. The first device
     * of a type adds a header row and a device row. A later device of the same type is inserted
     * just before the first device row of its group, so newer devices come right after the header.
     * Example with types A5, B7, C5: A gives [H5, A], B gives [H5, A, H7, B], and C is inserted at
     * index 1, giving [H5, C, A, H7, B]. Each device row records its index in listAreaDev.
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
                // Header rows are skipped so that a match always points at a device row, and
                // inserting there keeps the header first in its group.
                if (stDevCla.getType() == 0) {
                    continue;
                }
                if (s32DevTypeCla == s32DevType) {
                    bIsHas = true;
                    s32Index = i;
                    break;
                }
            }
            if (bIsHas) { //只添加
                StructDeviceClassify stDevCla = new StructDeviceClassify();
                stDevCla.setType(1);
                stDevCla.setDevMap(hmDevNo);
                stDevCla.setDeviceInfo(s32NumDev);
                listTypeDevice.add(s32Index, stDevCla);
            } else { //第一种设备 需要添加标题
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
     * Asks for a password with a plain text field and sends it with the unlock request; Cancel
     * does nothing. The reply comes back as a CtrlDev label.
     */
    private void showDoorLockDialog(int position) {
        int s32DevNo = XmlDevice.getS32Value((String) m_listData.get(position).getDevMap().get("DevNo"));
        final EditText editText = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否开锁").setView(editText);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strPwd = editText.getText().toString().trim();
                reqCtrlDevDoor(s32DevNo, strPwd);
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Builds the edit/delete chooser for one row, and both options carry the row position in their
     * tag. Without permission only the delete option is hidden, and editing then falls back to the
     * name dialog.
     */
    private void showEditDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_peripheral_dev_edit, null);
        TextView tvEditDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_dev, m_onClickListener);
        TextView tvDeleteDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_dev, m_onClickListener);
        if(!m_bIsSettings){
            tvDeleteDev.setVisibility(View.GONE);
        }
        tvEditDev.setTag(position);
        tvDeleteDev.setTag(position);

        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
        m_editDevDialog = builder.create();
        m_editDevDialog.setView(view, 0, 0, 0, 0);
        m_editDevDialog.setCanceledOnTouchOutside(false);
        m_editDevDialog.show();
    }

    /**
     * Confirms deletion of the device at this row position. The device number is read when the
     * dialog opens, so later list reloads do not change which device is deleted.
     */
    private void showSureDialog(int s32position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        HashMap<String, Object> hmDev = m_listData.get(s32position).getDevMap();
        final int s32DevNo = XmlDevice.getS32Value((String) hmDev.get("DevNo"));
        String strName = XmlDevice.getStrValue((String) hmDev.get("Name"));
        builder.setMessage(getString(R.string.all_del) + " " + strName);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int s32WhichButton) {
                dialogInterface.cancel();
                HashMap<String, String> hmLabel = new HashMap<>();
                hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));

                byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DelDev", hmLabel);
                NetManage.getSingleton().reqTap(bytesXml, 41222);
                // The wait dialog stays up until the DelDev reply arrives; on success it remains
                // up through the reload.
                m_dialogWait.show();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int s32WhichButton) {
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * The receiver registered in onCreate is removed here, and an open wait dialog is closed
     * before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (m_broadcastReceiverNotice != null) {
            unregisterReceiver(m_broadcastReceiverNotice);
        }

        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Listens only for ACTION_SUB_DEV_ALARM_JSON; the receiver stays registered until onDestroy.
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SUB_DEV_ALARM_JSON");
        registerReceiver(m_broadcastReceiverNotice, intentFilter);
    }

    //单控
    private void reqCtrlDev(int s32DevNo, int s32Index, int s32OnOffStatus) {
        // Sends an on/off control for one sub-index of a device and records the device number, so
        // the status broadcast can be matched when it carries no DevNo.
        m_dialogWait.show();
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("Index", XmlDevice.setS32Value(s32Index));
        hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        hmLabel.put("OnOffStatus", XmlDevice.setS32Value(s32OnOffStatus));

        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
        m_s32CtrlDevNo = s32DevNo;
    }

    //控制命令
    private void reqCtrlDevCmd(int s32DevNo, int s32Index, int s32Cmd) {
        // Same as reqCtrlDev, but it sends a Cmd value in place of OnOffStatus.
        m_dialogWait.show();
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("Index", XmlDevice.setS32Value(s32Index));
        hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        hmLabel.put("Cmd", XmlDevice.setS32Value(s32Cmd));

        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
        m_s32CtrlDevNo = s32DevNo;
    }

    /**
     * Door unlock request with a fixed Index of 0 and Cmd of 1, plus the entered password; the
     * device number is recorded like the other control requests.
     */
    private void reqCtrlDevDoor(int s32DevNo, String strPwd) {
        m_dialogWait.show();
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("Index", XmlDevice.setS32Value(0));
        hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        hmLabel.put("Cmd", XmlDevice.setS32Value(1));
        hmLabel.put("Pwd", XmlDevice.setStrValue(strPwd));

        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
        m_s32CtrlDevNo = s32DevNo;
    }

    /**
     * Requests one DevList page starting at the given offset, asking for the Total, Ln and Offset
     * elements. Offset 0 makes the handler reset the gathered list when the reply arrives.
     */
    private void reqDeviceList(int s32Offset) {
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("Offset", XmlDevice.setS32Value(s32Offset));

        String[] arrayElement = {"Total", "Ln", "Offset"};
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DevList", hmLabel, arrayElement);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

}
