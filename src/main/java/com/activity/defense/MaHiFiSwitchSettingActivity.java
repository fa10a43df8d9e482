/*
 * Lists the switch peripherals of the device whose id arrives in the intent, and lets the user
 * rename, delete or switch them, or open the add screen. Requests are built as XML by XmlDevice
 * and sent through the NetManage singleton. Replies come back to m_handler, which branches on the
 * last label of each reply. The device list arrives in pages: each reply advances a running offset
 * and asks for the next page until Total is reached, keeping only DevType 0 and rebuilding the
 * grouped rows. Switch state is not taken from the control reply but from a JSON status broadcast,
 * which updates the stored channel maps and closes the wait dialog.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 功能：开关设置
 */
public class MaHiFiSwitchSettingActivity extends MaBaseActivity {

    /**
     * Wait dialog shown for every request; it is dismissed by the reply handler or, after a switch
     * command, by the status broadcast.
     */
    private LoadingDialog m_dialogWait;
    private String m_strDevId;//设备id
    private long m_s64DevType;//设备类型
    private AdapterSmartDeviceClassifyEx m_smartDeviceAdapter;//外设适配器
    /**
     * Display rows built by classifyDeviceByTypeEx: a type 0 header row followed by type 1 device
     * rows. Positions in this list are what the adapter callback and the edit and delete tags
     * carry.
     */
    private List<StructDeviceClassify> m_listData;//外设数据
    /**
     * Count of devices received so far across list pages, of every type and not only switches, so
     * it also serves as the Offset of the next page request.
     */
    private int m_s32Offset;//外设条目
    private AlertDialog m_editDevDialog;//编辑/删除外设对话框
    /**
     * Switch device maps gathered from all pages of the current listing; cleared only when a reply
     * with offset 0 arrives.
     */
    private List<HashMap<String, Object>> m_listAreaDev;
    private AlertDialog m_dialogEditName;//编辑外设名称对话框
    private EditText m_etEditName;//外设名称
    /**
     * DevNo that the status broadcast matches against; set by reqCtrlDev and overwritten by any
     * broadcast whose Status carries DevNo.
     */
    private int m_s32CtrlDevNo;//控制开关编号
    /**
     * Shared by the add button and the buttons of both dialogs. The edit and delete buttons carry
     * a row position in their tag, while the confirm button of the name dialog carries a DevNo.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_more:
                    Intent intentAuto = new Intent(MaHiFiSwitchSettingActivity.this, MaAddPeripheralDevActivity.class);
                    intentAuto.putExtra("IT_DEV_ID", m_strDevId);
                    // Request code 100 is not checked on return; onActivityResult reloads the list
                    // on any RESULT_OK.
                    startActivityForResult(intentAuto, 100);
                    break;
                case R.id.tv_cancel:
                    m_editDevDialog.dismiss();
                    break;
                case R.id.tv_edit_dev:
                    m_editDevDialog.dismiss();
                    // The tag is the m_listData position stored by showEditDialog.
                    int s32DevNoEdit = (int) v.getTag();
                    StructDeviceClassify stDevClaEdit = m_listData.get(s32DevNoEdit);
                    HashMap<String, Object> hmDev = stDevClaEdit.getDevMap();
                    showEditNameDialog(hmDev);
                    break;
                case R.id.tv_delete_dev:
                    m_editDevDialog.dismiss();
                    int s32DevNoDelete = (int) v.getTag();
                    showSureDialog(s32DevNoDelete);
                    break;
                case R.id.tv_sure:
                    m_dialogEditName.dismiss();
                    // Here the tag is the DevNo stored by showEditNameDialog, not a list position.
                    int s32DevNo = (int) v.getTag();
                    reqEditDevName(s32DevNo);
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
     * s32Number is a position in m_listData; that row's DevNo is read before branching, whatever
     * the command.
     */
    AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener() {
        @Override
        public void onListenerCallBack(int s32CmdId, int s32Number, int s32State, int s32Value) {
            StructDeviceClassify stDevClaCla = m_listData.get(s32Number);
            HashMap<String, Object> hmDev = stDevClaCla.getDevMap();
            int s32DevNo = XmlDevice.getS32Value((String) hmDev.get("DevNo"));
            switch (s32CmdId) {
                case 8://控制设备状态
                    // s32Value is passed on as the switch channel index and s32State as the wanted
                    // on/off state.
                    reqCtrlDev(s32DevNo, s32Value, s32State);
                    break;
                case 1://显示编辑外设列表对话框
                    showEditDialog(s32Number);
                    break;
                default:
                    LogUtil.d("m_dapterCallBackListener callback cmd = " + s32CmdId);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_peripheral_dev);

        setBackButton();
        setTitle(R.string.setting_switch);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        ImageView ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
        ivMore.setVisibility(View.VISIBLE);
        ivMore.setImageResource(R.drawable.all_add_white);

        m_dialogWait = new LoadingDialog(this);

        ListView lvDevice = (ListView) findViewById(R.id.lv_device);
        m_listData = new ArrayList<>();
        m_listAreaDev = new ArrayList<>();
        m_smartDeviceAdapter = new AdapterSmartDeviceClassifyEx(this, m_listData, m_adapterCallBackListener);
        lvDevice.setAdapter(m_smartDeviceAdapter);

        // The receiver field is initialized with the instance, before onCreate runs, so it is
        // non-null when registered here.
        registerBroadcastReceiver();
        NetManage.getSingleton().registerHandler(m_handler);
        // Requests the first page only; the handler requests the later pages itself.
        reqDeviceList(0);
    }

    @Override
    protected void onResume() {
        // Registers the handler again every time the activity comes to the foreground, not only at
        // creation.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * Sends EditDev for the given DevNo with the text of the latest name dialog, so it must run
     * after showEditNameDialog has set m_etEditName. The name is trimmed, and AreaNo is always 1.
     * The reply is handled in the DelDev/EditDev branch of m_handler.
     */
    private void reqEditDevName(int s32DevNo) {
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        hmLabel.put("Name", XmlDevice.setStrValue(m_etEditName.getText().toString().trim()));//name
        hmLabel.put("AreaNo", XmlDevice.setS32Value(1));//AreaNo
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "EditDev", hmLabel);
        NetManage.getSingleton().reqTap(bytesXml, 0xa106);
        m_dialogWait.show();
    }

    /**
     * Builds the rename dialog for one device map. The confirm button keeps the DevNo in its tag,
     * and the field is prefilled only when the stored name is non-empty. Each call replaces
     * m_dialogEditName and m_etEditName.
     */
    private void showEditNameDialog(HashMap<String, Object> hmDev) {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a full reload from offset 0; other results leave the list as it
        // is.
        if (resultCode == RESULT_OK) {
            reqDeviceList(0);
        }
    }

    /**
     * Groups device maps into display rows. The first device of a DevType appends a header row
     * (type 0) and a device row (type 1). A later device of the same type is inserted at the
     * position of the first existing device row of that type. Example with switches A, B, C: A
     * gives [H, A], B is inserted at 1 giving [H, B, A], and C at 1 giving [H, C, B, A]. Each
     * device row records its index in the input list through setDeviceInfo; the header does not.
     */
    private List<StructDeviceClassify> classifyDeviceByTypeEx(List<HashMap<String, Object>> listAreaDev) {
        List<StructDeviceClassify> listTypeDevice = new ArrayList<StructDeviceClassify>();

        for (int s32NumDev = 0; s32NumDev < listAreaDev.size(); s32NumDev++) {
            HashMap<String, Object> hmDevNo = listAreaDev.get(s32NumDev);
            int s32Index = 0;
            boolean bIsHas = false;//是否存在该设备类型
            int s32DevType = XmlDevice.getS32Value((String) hmDevNo.get("DevType"));
            for (int i = 0; i < listTypeDevice.size(); i++) {
                StructDeviceClassify stDevCla = listTypeDevice.get(i);
                int s32DevTypeCla = XmlDevice.getS32Value((String) stDevCla.getDevMap().get("DevType"));
                // Header rows are skipped, so the insertion point is always a device row and the
                // header stays first in its group.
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
                StructDeviceClassify stDevCla2 = new StructDeviceClassify();
                stDevCla2.setType(0);
                stDevCla2.setDevMap(hmDevNo);
                listTypeDevice.add(stDevCla2);
                StructDeviceClassify stDevCla = new StructDeviceClassify();
                stDevCla.setType(1);
                stDevCla.setDevMap(hmDevNo);
                stDevCla.setDeviceInfo(s32NumDev);
                listTypeDevice.add(stDevCla);
            }
        }
        return listTypeDevice;
    }

    /**
     * The argument is the m_listData position from the adapter callback and becomes the tag of
     * both the edit and delete buttons. Touches outside don't close the dialog, so one of its
     * three buttons must be used.
     */
    private void showEditDialog(int s32DevNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MaHiFiSwitchSettingActivity.this);
        View view = View.inflate(MaHiFiSwitchSettingActivity.this, R.layout.dialog_peripheral_dev_edit, null);
        TextView tvEditDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_dev, m_onClickListener);
        TextView tvDeleteDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_dev, m_onClickListener);
        tvEditDev.setTag(s32DevNo);
        tvDeleteDev.setTag(s32DevNo);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
        m_editDevDialog = builder.create();
        m_editDevDialog.setView(view, 0, 0, 0, 0);
        m_editDevDialog.setCanceledOnTouchOutside(false);
        m_editDevDialog.show();
    }

    /**
     * Resolves the row at the given position to its DevNo and name before the dialog opens. The
     * delete request therefore uses that captured DevNo even if the list is rebuilt while the
     * dialog is open.
     */
    private void showSureDialog(int s32DevNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MaHiFiSwitchSettingActivity.this);
        builder.setTitle(R.string.all_tips);
        StructDeviceClassify stDevClaCla = m_listData.get(s32DevNo);
        HashMap<String, Object> hmDev = stDevClaCla.getDevMap();
        final int s32DevNoDelete = XmlDevice.getS32Value((String) hmDev.get("DevNo"));
        String strName = XmlDevice.getStrValue((String) hmDev.get("Name"));
        builder.setMessage(getString(R.string.all_del) + " " + strName);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                HashMap<String, String> hmLabel = new HashMap<>();
                hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNoDelete));
                // The DelDev reply goes to the same handler branch as EditDev, which reloads the
                // list on success.
                byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DelDev", hmLabel);
                NetManage.getSingleton().reqTap(bytesXml, 0xa106);
                m_dialogWait.show();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reads Total from a DevList reply and returns 0 when the node is missing or the XPath fails.
     * A result of 0 ends paging, since the running offset is never below 0.
     */
    private int getTotal(Document document) {
        XPath xpath = XPathFactory.newInstance().newXPath();
        Node node;
        try {
            node = (Node) xpath.evaluate("/Root/Home/DevList/Total", document, XPathConstants.NODE);
            if (node != null) {
                return XmlDevice.getResultValue(node);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads Offset from a DevList reply, returning 0 on a missing node or XPath failure. The
     * handler treats 0 as the first page and resets its accumulated state.
     */
    private int getOffset(Document document) {
        XPath xpath = XPathFactory.newInstance().newXPath();
        Node node;
        try {
            node = (Node) xpath.evaluate("/Root/Home/DevList/Offset", document, XPathConstants.NODE);
            if (node != null) {
                return XmlDevice.getResultValue(node);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, and closes the wait dialog before the
        // activity goes away.
        if (m_broadcastReceiverNotice != null) {
            unregisterReceiver(m_broadcastReceiverNotice);
        }
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        super.onDestroy();
    }

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SUB_DEV_ALARM_JSON");
        registerReceiver(m_broadcastReceiverNotice, intentFilter);
    }

    /**
     * Applies switch status pushed as JSON in the IT_ALARM_INFO extra. Only messages whose Id
     * equals this activity's device id are used; any parse or type error is caught and the message
     * is dropped.
     */
    private BroadcastReceiver m_broadcastReceiverNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject item;
            String strAction = intent.getAction();
            if (!TextUtils.isEmpty(strAction)) {
                if ("ACTION_SUB_DEV_ALARM_JSON".equals(strAction)) {
                    String strAlarmInfo = intent.getStringExtra("IT_ALARM_INFO");
                    try {
                        JSONObject jsonObject = new JSONObject(strAlarmInfo);
                        String strDevId = jsonObject.getString("Id");
                        if (m_strDevId.equals(strDevId)) {
                            for (int i = 0; i < m_listData.size(); i++) {
                                StructDeviceClassify stDevCla = m_listData.get(i);
                                HashMap<String, Object> hmDev = stDevCla.getDevMap();

                                int s32DevNo = XmlDevice.getS32Value((String) hmDev.get("DevNo"));

                                // Status is read again for every row. When it lacks DevNo, the
                                // number stored by the last reqCtrlDev or by an earlier message is
                                // used.
                                JSONObject jsonStatus = jsonObject.getJSONObject("Status");
                                if (!jsonStatus.isNull("DevNo")) {
                                    m_s32CtrlDevNo = jsonStatus.getInt("DevNo");
                                }
                                if (s32DevNo == m_s32CtrlDevNo) {
                                    // The success toast appears only while the wait dialog is
                                    // open, for example after reqCtrlDev. Updates arriving with no
                                    // dialog open change the data silently.
                                    if (m_dialogWait.isShowing()) {
                                        m_dialogWait.dismiss();
                                        ToastUtil.showTips(R.string.all_ctrl_success);
                                    }

                                    JSONArray jsonArray = jsonStatus.getJSONArray("Array");
                                    // Sn holds one map per switch channel, and its OnOffStatus
                                    // values are overwritten in place.
                                    List<HashMap<String, String>> listHmSnSwitch = (List<HashMap<String, String>>) hmDev.get("Sn");
                                    // Updates only when the pushed array has as many entries as
                                    // the device has channels; entry i goes to channel i. Only 1
                                    // to 3 channels are written and other counts fall to default,
                                    // but the list is still redrawn.
                                    if (jsonArray.length() == listHmSnSwitch.size()) {
                                        switch (listHmSnSwitch.size()) {
                                            case 1:
                                                item = (JSONObject) jsonArray.get(0);
                                                listHmSnSwitch.get(0).put("OnOffStatus", XmlDevice.setS32Value(item.getInt("OnOffStatus")));
                                                break;
                                            case 2:
                                                item = (JSONObject) jsonArray.get(0);
                                                listHmSnSwitch.get(0).put("OnOffStatus", XmlDevice.setS32Value(item.getInt("OnOffStatus")));
                                                item = (JSONObject) jsonArray.get(1);
                                                listHmSnSwitch.get(1).put("OnOffStatus", XmlDevice.setS32Value(item.getInt("OnOffStatus")));
                                                break;
                                            case 3:
                                                item = (JSONObject) jsonArray.get(0);
                                                listHmSnSwitch.get(0).put("OnOffStatus", XmlDevice.setS32Value(item.getInt("OnOffStatus")));
                                                item = (JSONObject) jsonArray.get(1);
                                                listHmSnSwitch.get(1).put("OnOffStatus", XmlDevice.setS32Value(item.getInt("OnOffStatus")));
                                                item = (JSONObject) jsonArray.get(2);
                                                listHmSnSwitch.get(2).put("OnOffStatus", XmlDevice.setS32Value(item.getInt("OnOffStatus")));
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
        }
    };

    /**
     * Shows the wait dialog first and keeps it open on success: the handler closes it only when
     * CtrlDev fails, otherwise the status broadcast closes it. Storing the DevNo lets a broadcast
     * without DevNo still match this device.
     */
    private void reqCtrlDev(int s32DevNo, int s32SnNo, int s32State) {
        m_dialogWait.show();
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("Index", XmlDevice.setS32Value(s32SnNo));
        hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        hmLabel.put("OnOffStatus", XmlDevice.setS32Value(s32State));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmLabel);
        NetManage.getSingleton().reqTap(bytesXml, 0xa106);
        m_s32CtrlDevNo = s32DevNo;
    }

    /**
     * Requests one page of the device list starting at s32Offset, asking for the Total, Ln and
     * Offset labels. The handler reads Offset and Total from the reply to decide on the next page.
     */
    private void reqDeviceList(int s32Offset) {
        m_dialogWait.show();
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("Offset", XmlDevice.setS32Value(s32Offset));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DevList", hmLabel, new String[]{"Total", "Ln", "Offset"});
        NetManage.getSingleton().reqTap(bytesXml, 0xa106);
    }

    /**
     * Handles replies from NetManage. msg.obj carries the parsed document and its label path, and
     * the last label names the request the reply answers.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0x1234) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                if ("DevList".equals(lastLabel)) {
                    // The display list is rebuilt from scratch on every page, while m_listAreaDev
                    // keeps growing across pages.
                    m_listData.clear();
                    int offset = getOffset(document);
                    // A reply at offset 0 starts a new listing, so the counter and accumulated
                    // switches are reset. Without this reset, a reload after add, edit or delete
                    // would duplicate rows.
                    if (offset == 0) {
                        m_s32Offset = 0;
                        m_listAreaDev.clear();
                    }
                    HashMap<String, Object> hashMapData = XmlDevice.parseLnSnList(document, arrayLabels, "DevNo");
                    if (hashMapData != null) {
                        List<HashMap<String, Object>> listAreaDev = new ArrayList<>();
                        for (Map.Entry<String, Object> entry : hashMapData.entrySet()) {
                            // Every device is counted, including those filtered out below, so the
                            // counter tracks the position in the full list.
                            m_s32Offset++;
                            HashMap<String, Object> hmDev = (HashMap<String, Object>) entry.getValue();
                            // A DevType that fails to parse as an integer leaves 0, so the device
                            // is kept as a switch.
                            int s32DevType = 0;
                            try {
                                s32DevType = Integer.parseInt(XmlDevice.getStrValue((String) hmDev.get("DevType")));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            if (s32DevType == 0) {//开关
                                listAreaDev.add(hmDev);
                            }
                        }

                        m_listAreaDev.addAll(listAreaDev);
                        m_listData.addAll(classifyDeviceByTypeEx(m_listAreaDev));
                        m_smartDeviceAdapter.notifyDataSetChanged(m_listData);
                        // Paging example: with Total 25 and 10 devices per reply, the counter goes
                        // 10, 20, 25. Offsets 10 and 20 are requested, and the third reply closes
                        // the wait dialog. A first reply with no entries leaves the counter at 0
                        // and also ends paging.
                        if (m_s32Offset > 0 && m_s32Offset < getTotal(document)) {
                            reqDeviceList(m_s32Offset);
                        } else {
                            if (m_dialogWait.isShowing()) {
                                m_dialogWait.dismiss();
                            }
                        }
                    } else {
                        // With no parsed entries, rows are rebuilt from the switches gathered so
                        // far and loading ends.
                        m_listData.addAll(classifyDeviceByTypeEx(m_listAreaDev));
                        m_smartDeviceAdapter.notifyDataSetChanged(m_listData);
                        if (m_dialogWait.isShowing()) {
                            m_dialogWait.dismiss();
                        }
                    }
                } else if ("DelDev".equals(lastLabel) || "EditDev".equals(lastLabel)) {
                    if (m_dialogWait.isShowing()) {
                        m_dialogWait.dismiss();
                    }
                    boolean bIsSuccess = XmlDevice.parseReqIsSuccess(document, arrayLabels);
                    if (bIsSuccess) {
                        ToastUtil.showTips(R.string.all_ctrl_success);//设置成功
                        // Success reloads from offset 0, so the changed device list is fetched
                        // again.
                        reqDeviceList(0);
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);//设置失败
                    }
                } else if ("CtrlDev".equals(lastLabel)) {
                    // On success nothing happens here; the wait dialog stays open until the status
                    // broadcast reports the device.
                    boolean bIsSuccess = XmlDevice.parseReqIsSuccess(document, arrayLabels);
                    if (!bIsSuccess) {
                        if (m_dialogWait.isShowing()) {
                            m_dialogWait.dismiss();
                        }
                        ToastUtil.showTips(R.string.all_ctrl_fail);//设置失败
                        // The stored status was not changed, so redrawing shows the rows in their
                        // previous state.
                        m_smartDeviceAdapter.notifyDataSetChanged();
                    }
                } else {
                    LogUtil.d("lastLabel is " + lastLabel);
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
}
