/*
 * Shows the peripheral devices of one host device, grouped by device type under a chosen area, and
 * lets the user add, rename, edit, delete and control them. It first requests the area list; the
 * spinner it fills then requests the device list page by page for the selected area. Replies come
 * back as parsed XML documents through a Handler registered with the NetManage singleton, and the
 * last label of each reply picks the branch that handles it. Pushed status changes arrive as a
 * JSON broadcast that patches the shown rows in place. Every request goes out through reqTap with
 * the same code, and most requests show or rely on the shared wait dialog.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.adapter.AdapterCallBackListener;
import com.adapter.AdapterSmartDeviceClassifyEx;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.define.SmartHomeDefined;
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
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class MaPeripheralDevMaxActivity extends MaBaseActivity {

    //控件变量
    private ImageView m_ivMore;
    /**
     * m_editDevDialog is the per-device action menu from showEditDialog, and m_dialogEditName is
     * the rename dialog from showEditNameDialog; the click listener dismisses them, so each is
     * only valid after its show method has run.
     */
    private AlertDialog m_editDevDialog, m_dialogEditName;
    /**
     * Replaced each time the rename dialog is built; reqEditDevName reads its trimmed text, so it
     * must belong to the dialog whose confirm button was pressed.
     */
    private EditText m_etEditName;
    /**
     * Filled only after a successful AreaList reply; its selection drives every device-list
     * request.
     */
    private Spinner m_spinnerArea;// 区域选择列表

    //线程变量
    private Handler m_handler;

    //资源变量
    private String m_strDevId;//主设备ID
    /**
     * Read from the "IT_DEV_CH" extra, defaulting to 1, and only forwarded to the enter-code add
     * screen and the edit screen.
     */
    private int m_s32DevChs;//主设备通道数
    /**
     * Read from the "IT_DEV_TYPE" extra, defaulting to 0; it decides the area labels, which edit
     * activity opens and whether the link extras are sent.
     */
    private long m_s64DevType;//主设备类型
    /**
     * Stays 0 until the spinner reports a selection; sent as AreaNo with device-list, rename and
     * add requests.
     */
    private int m_s32SelectArea;//选中的区域
    /**
     * Result of permission check 66. Without it the add button stays hidden, delete is hidden and
     * full editing falls back to renaming.
     */
    private boolean m_bIsSettings;
    /**
     * Running count of entries received for the current device-list load, used as the offset of
     * the next page request and reset when a reply's Offset is 0.
     */
    private int m_s32Offset;

    private LoadingDialog m_dialogWait;
    /**
     * The adapter draws m_listData, which holds a header entry before each group of devices of the
     * same type.
     */
    private AdapterSmartDeviceClassifyEx m_smartDeviceAdapter;
    /**
     * Flattened rows built by classifyDeviceByTypeEx; adapter positions index into this list,
     * header rows included.
     */
    private List<StructDeviceClassify> m_listData;
    /**
     * Raw device maps from every page received so far for the current area, with CtlType 10
     * entries left out; the grouped rows are rebuilt from this list after each page.
     */
    private List<HashMap<String, Object>> m_listAreaDev;//分组原始数据
    /**
     * Areas parsed from AreaList replies, in the same order as the spinner items, so a spinner
     * position maps straight to an area number.
     */
    private List<AreaInfo> m_listArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run after setContentView, because it looks up views in this layout.
        setContentView(R.layout.activity_ma_peripheral_dev_max);
        initView();
    }

    @Override
    protected void onResume() {
        // Registers the handler again on each resume so network replies keep reaching this screen;
        // on the first resume it was already registered in initView.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private void initView() {
        setBackButton();
        setTitle(R.string.peripheral_dev_add_device);

        //获取页面跳转时携带的值
        Intent intent = getIntent();
        // Host device id, sent as the target of every request and compared with the Id of pushed
        // status messages.
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s32DevChs = intent.getIntExtra("IT_DEV_CH", 1);
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        // The check is run once here; permission changes while the screen is open are not seen.
        m_bIsSettings = JurisdictionUtil.checkJurisdictionCode(66);

        if (m_bIsSettings) {
            // The add button exists only with the settings permission, and it is the anchor of the
            // add popup.
            m_ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
            m_ivMore.setImageResource(R.drawable.all_add_white);
            m_ivMore.setVisibility(View.VISIBLE);
        }

        m_spinnerArea = (Spinner) this.findViewById(R.id.spinner_dev_area);

        m_dialogWait = new LoadingDialog(this);
        // The adapter, the list and the area list must exist before the receiver and handler are
        // set up, because both touch them.
        ListView lv_list = (ListView) findViewById(R.id.lv_device);
        m_listData = new ArrayList<>();
        m_listAreaDev = new ArrayList<>();
        //设置适配器
        m_smartDeviceAdapter = new AdapterSmartDeviceClassifyEx(MaPeripheralDevMaxActivity.this, m_listData,
                m_adapterCallBackListener);
        lv_list.setAdapter(m_smartDeviceAdapter);

        m_listArea = new ArrayList<>();
        //注册消息接收者
        registerBroadcastReceiver();

        // The same callback handles replies to every request this screen sends; a reply's last
        // label picks the branch.
        m_handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only messages with what equal to 4660 are handled; all others fall through and
                // return false.
                if (msg.what == 4660) {
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document document = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    // The last label names the request the reply answers, such as "DevList" or
                    // "CtrlDev".
                    String lastLabel = arrayLabels[arrayLabels.length - 1];
                    if ("DevList".equals(lastLabel)) {
                        if (m_dialogWait.isShowing()) {
                            m_dialogWait.dismiss();
                        }
                        // The shown rows are cleared even when the page cannot be parsed, so a
                        // failed parse leaves an empty list on screen.
                        m_listData.clear();
                        // A reply whose Offset is 0 starts a new load, so the raw list and the
                        // running offset are reset; later pages add to what is already held.
                        if (getOffset(document) == 0) {
                            m_s32Offset = 0;
                            m_listAreaDev.clear();
                        }
                        HashMap<String, Object> hashMap = XmlDevice.parseLnSnList(document, arrayLabels, "DevNo");
                        if (hashMap != null) {
                            List<HashMap<String, Object>> listDev = new ArrayList<>();

                            Iterator<Map.Entry<String, Object>> iter = hashMap.entrySet().iterator();
                            while (iter.hasNext()) {
                                // Counted before the CtlType filter, so entries that are skipped
                                // still advance the offset of the next page request.
                                m_s32Offset++;

                                Map.Entry<String, Object> entry = iter.next();
                                HashMap<String, Object> hmDev = (HashMap<String, Object>) entry.getValue();

                                //过滤子类号
                                int s32CtrlType = 0;
                                // A missing or non-numeric CtlType leaves the value at 0, so that
                                // device is kept.
                                try {
                                    s32CtrlType = Integer.parseInt(XmlDevice.getStrValue((String) hmDev.get("CtlType")));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                if (s32CtrlType != 10) {
                                    listDev.add(hmDev);
                                }
                            }
                            m_listAreaDev.addAll(listDev);
                            // The grouped rows are rebuilt from all pages received so far, not
                            // just from this page.
                            m_listData.addAll(classifyDeviceByTypeEx(m_listAreaDev));
                            m_smartDeviceAdapter.notifyDataSetChanged(m_listData);
                            // Pages are chained until the count reaches the reply's Total. For
                            // example, with Total 25 and replies of 10, 10 and 5 entries, requests
                            // go out at offsets 10 and 20 and stop once the count reaches 25. A
                            // Total of 0 or a missing Total stops after the first page.
                            if (m_s32Offset > 0 && m_s32Offset < getTotal(document)) {
                                reqDeviceList(m_s32Offset);
                            }
                        } else {
                            // No entries could be parsed, so the adapter is refreshed with the
                            // list that was just emptied.
                            m_smartDeviceAdapter.notifyDataSetChanged(m_listData);
                        }
                    } else if ("DelDev".equals(lastLabel) || "EditDev".equals(lastLabel)) {
                        // DelDev and EditDev share this path. On success the wait dialog stays up
                        // and the list is reloaded from offset 0; the next DevList reply dismisses
                        // it.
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
                    } else if ("AreaList".equals(lastLabel)) {
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            // Entries from each successful reply are appended to m_listArea; the
                            // spinner labels are built from everything held in it.
                            HashMap<String, Object> hashMap1 = XmlDevice.parseLnList(document, arrayLabels);
                            List<HashMap<String, Object>> list1 = (List<HashMap<String, Object>>) hashMap1.get("Ln");
                            for (HashMap<String, Object> areaHashmap : list1) {
                                AreaInfo areaInfo = new AreaInfo();
                                areaInfo.areaNo = XmlDevice.getS32Value((String) areaHashmap.get("AreaNo"));
                                areaInfo.type = XmlDevice.getS32Value((String) areaHashmap.get("Type"));
                                areaInfo.name = XmlDevice.getStrValue((String) areaHashmap.get("Name"));
                                areaInfo.alarmStatus = XmlDevice.getS32Value((String) areaHashmap.get("AlarmStatus"));
                                m_listArea.add(areaInfo);
                            }
                            String[] arrayDevName = new String[m_listArea.size()];
                            for (int i = 0; i < m_listArea.size(); i++) {
                                // For checkIs3536d host types the spinner shows a numbered label,
                                // 1-based, instead of the area's own name; for example, the third
                                // area is labelled with the area title and 3.
                                if (DeviceUtil.checkIs3536d(m_s64DevType)) {
                                    arrayDevName[i] = getString(R.string.title_area_dev) + " " + (i + 1);
                                } else {
                                    arrayDevName[i] = m_listArea.get(i).name;
                                }
                            }
                            ArrayAdapter<String> areaAdapter = new ArrayAdapter<String>(MaPeripheralDevMaxActivity.this,
                                    android.R.layout.simple_spinner_item, arrayDevName);
                            areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            m_spinnerArea.setAdapter(areaAdapter);
                            m_spinnerArea.setSelection(0);
                            m_spinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // The spinner position indexes m_listArea, because the labels
                                    // were built in the same order. Every selection restarts the
                                    // device list at offset 0 for that area.
                                    m_s32SelectArea = m_listArea.get(i).areaNo;
                                    if (!m_dialogWait.isShowing()) {
                                        m_dialogWait.show();
                                    }
                                    reqDeviceList(0);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        } else {
                            if (m_dialogWait.isShowing()) {
                                m_dialogWait.dismiss();
                            }
                            ToastUtil.showTips(R.string.setting_get_area_fail);
                        }
                    } else if ("CtrlDev".equals(lastLabel)) {
                        // Only failures are handled here. On success the wait dialog stays up
                        // until a pushed status for the device arrives through the broadcast
                        // receiver, which dismisses it.
                        if (!XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            if (m_dialogWait.isShowing()) {
                                m_dialogWait.dismiss();
                            }
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                            // Redraws the rows from the unchanged data, so any control state the
                            // adapter showed for the failed command is reset.
                            m_smartDeviceAdapter.notifyDataSetChanged();
                        }
                    } else {
                        LogUtil.d("lastLabel is " + lastLabel);
                    }
                }
                return false;
            }
        });
        NetManage.getSingleton().registerHandler(m_handler);

        // Loading starts with the area list; the device list is requested once the spinner has an
        // area selected.
        reqAreaList();
    }

    /**
     * 请求分组列表
     */
    private void reqAreaList() {
        // This wait dialog is dismissed by a DevList reply, a failed AreaList reply or in
        // onDestroy.
        m_dialogWait.show();
        // A single request with Offset 0; the reply is not paged here.
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("Offset", XmlDevice.setS32Value(0));
        String[] strEndLabel = new String[]{"Total", "Ln", "Offset"};
        // The end labels Total, Ln and Offset are passed with the request, next to the Offset
        // value set above.
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "AreaList", hmLabel, strEndLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * 请求修改外设名称
     */
    private void reqEditDevName(int s32DevNo) {
        // s32DevNo comes from the tag of the rename dialog's confirm button, not from a list
        // position.
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        hmLabel.put("Name", XmlDevice.setStrValue(m_etEditName.getText().toString().trim()));
        // The device is assigned to the area currently selected in the spinner, not to the area
        // stored in its own map.
        hmLabel.put("AreaNo", XmlDevice.setS32Value(m_s32SelectArea));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "EditDev", hmLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * 编辑外设名称对话框
     */
    protected void showEditNameDialog(HashMap<String, Object> hmDev) {
        // Unlike the other dialog buttons, which carry list positions, the confirm button's tag
        // holds the device number, because the rename request needs no row.
        int s32DevNo = XmlDevice.getS32Value((String) hmDev.get("DevNo"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_edit_peripheral_name, null);
        TextView tvSure = (TextView) ViewUtil.setViewListener(view, R.id.tv_sure, m_onClickListener);
        tvSure.setTag(s32DevNo);

        m_etEditName = (EditText) view.findViewById(R.id.et_edit_name);
        String strName = XmlDevice.getStrValue((String) hmDev.get("Name"));
        // An empty stored name leaves the field blank instead of filling it.
        if (!TextUtils.isEmpty(strName)) {
            m_etEditName.setText(strName);
        }
        ViewUtil.setViewListener(view, R.id.tv_cancel_edit_name, m_onClickListener);
        m_dialogEditName = builder.create();
        // Setting the view with zero spacing lets the custom layout fill the dialog without the
        // default insets.
        m_dialogEditName.setView(view, 0, 0, 0, 0);
        m_dialogEditName.show();
    }

    /**
     * 显示添加设备弹出框
     */
    private void showAddDevPopupWindow() {
        // A two-item menu anchored below the add button: item 0 opens the auto-code add screen and
        // item 1 the enter-code screen.
        View view = getLayoutInflater().inflate(R.layout.layout_popup_simple_list, null);
        ListView lvList = (ListView) view.findViewById(R.id.lv_list);
        List<String> listStrings = new ArrayList<>();
        listStrings.add(getResources().getString(R.string.wireless_auto_code));
        listStrings.add(getResources().getString(R.string.wireless_enter_code));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_simple_list, listStrings);
        lvList.setAdapter(adapter);
        // The last argument makes the popup focusable, so it takes touches and the back key while
        // it is shown.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0: {
                        Intent intentAuto = new Intent(MaPeripheralDevMaxActivity.this, MaAddPeripheralDevActivity.class);
                        intentAuto.putExtra("IT_DEV_ID", m_strDevId);
                        intentAuto.putExtra("IT_DEV_AREA", m_s32SelectArea);
                        // Both add screens use request code 100; onActivityResult reloads the list
                        // when either returns RESULT_OK.
                        startActivityForResult(intentAuto, 100);
                    }
                    break;
                    case 1: {
                        Intent intentEnter = new Intent(MaPeripheralDevMaxActivity.this, MaAddPeripheralDevEnterActivity.class);
                        intentEnter.putExtra("IT_DEV_ID", m_strDevId);
                        // Only the enter-code screen also gets the host's channel count.
                        intentEnter.putExtra("IT_DEV_CH", m_s32DevChs);
                        intentEnter.putExtra("IT_DEV_AREA", m_s32SelectArea);
                        startActivityForResult(intentEnter, 100);
                    }
                    break;
                }
                popupWindow.dismiss();
            }
        });

        popupWindow.setOutsideTouchable(true);
        // Setting a transparent background together with outside touch lets a touch outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAsDropDown(m_ivMore, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any request code returning RESULT_OK reloads from offset 0; no wait dialog is shown for
        // this reload.
        if (resultCode == RESULT_OK) {
            reqDeviceList(0);
        }
    }

    /**
     * 按设备类型分组，有多少种显示多少种
     */
    private List<StructDeviceClassify> classifyDeviceByTypeEx(List<HashMap<String, Object>> list) {
        // 分组后的列表
        List<StructDeviceClassify> listTypeDevice = new ArrayList<StructDeviceClassify>();
        // 遍历总设备
        for (int s32NumDev = 0; s32NumDev < list.size(); s32NumDev++) {
            // 总设备的设备信息
            HashMap<String, Object> hmDevNo = list.get(s32NumDev);

            // The flattened output holds a type-0 header row for each DevType, followed by type-1
            // rows, one per device of that type.
            boolean bIsHas = false;
            int s32Index = 0;

            // Grouping uses only DevType; devices whose DevType cannot be read all share the value
            // getS32Value returns for them.
            int s32DevType = XmlDevice.getS32Value((String) hmDevNo.get("DevType"));
            // 遍历新分类列表
            for (int i = 0; i < listTypeDevice.size(); i++) {
                StructDeviceClassify stDevCla = listTypeDevice.get(i);
                int s32DevTypeCla = XmlDevice.getS32Value((String) stDevCla.getDevMap().get("DevType"));
                // Only type-1 rows are matched, so the loop stops at the first device row of the
                // same DevType, which sits just after that group's header.
                if ((stDevCla.getType() != 0) && (s32DevTypeCla == s32DevType)) {
                    bIsHas = true;
                    s32Index = i;
                    break;
                }
            }
            if (bIsHas) {
                // 已有分类，添加子列表
                StructDeviceClassify stDevCla = new StructDeviceClassify();
                stDevCla.setType(1);
                stDevCla.setDevMap(hmDevNo);
                // The device info holds the device's index in the raw list.
                stDevCla.setDeviceInfo(s32NumDev);
                // Inserting at the first matching device row puts newer devices right after the
                // header. For example, raw devices A and B of type 3 and C of type 5 give header,
                // B, A, header, C.
                listTypeDevice.add(s32Index, stDevCla);
            } else {
                // 没有分类，添加分类
                StructDeviceClassify stDevCla = new StructDeviceClassify();
                // The header row keeps the map of the device that opened the group, so lookups of
                // DevNo or DevType on a header row still work.
                stDevCla.setType(0);
                stDevCla.setDevMap(hmDevNo);
                listTypeDevice.add(stDevCla);

                // 同时添加子列表
                StructDeviceClassify stDevCla1 = new StructDeviceClassify();
                stDevCla1.setType(1);
                stDevCla1.setDevMap(hmDevNo);
                stDevCla1.setDeviceInfo(s32NumDev);
                listTypeDevice.add(stDevCla1);
            }
        }
        // Every device adds one row and every distinct DevType adds one more, so N devices of K
        // types give N + K rows.
        return listTypeDevice;
    }

    /**
     * 门锁开关窗，需要密码
     */
    private void showDoorLockDialog(int position) {
        // The device number is read when the dialog opens, so the request still targets that
        // device if the list changes while the dialog is shown.
        final int s32DevNo = XmlDevice.getS32Value((String) m_listData.get(position).getDevMap().get("DevNo"));

        final EditText editText = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否开锁").setView(editText);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String strPwd = editText.getText().toString().trim();
                // The trimmed password is sent as typed, including an empty string, since nothing
                // checks it here.
                reqCtrlDevDoor(s32DevNo, strPwd);
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alertDialog = builder.create();
        // Touching outside does not close the dialog; only the two buttons do.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 显示外设编辑操作框
     */
    private void showEditDialog(int position) {
        // The DevType picks which actions appear, and each action button's tag holds the list
        // position it acts on.
        int s32DevType = XmlDevice.getS32Value((String) m_listData.get(position).getDevMap().get("DevType"));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_peripheral_dev_edit, null);
        TextView tvEditDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_dev, m_onClickListener);
        TextView tvDeleteDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_dev, m_onClickListener);
        TextView tvDeleteZone = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_zone, m_onClickListener);
        // The zone button is shown only for DevType 5, and only then does it get a position tag.
        if (s32DevType == 5) {
            tvDeleteZone.setVisibility(View.VISIBLE);
            tvDeleteZone.setTag(position);
        }
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
        tvEditDev.setTag(position);
        tvDeleteDev.setTag(position);

        if (!m_bIsSettings) {//没有设置权限时隐藏删除
            // The delete button is hidden without the settings permission, while edit and cancel
            // stay available.
            tvDeleteDev.setVisibility(View.GONE);
        }
        m_editDevDialog = builder.create();
        m_editDevDialog.setView(view, 0, 0, 0, 0);
        m_editDevDialog.setCanceledOnTouchOutside(false);
        m_editDevDialog.show();
    }

    private void showSureDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        // The device number and name are read when the dialog is built; the confirm button sends a
        // DelDev request for that number.
        HashMap<String, Object> hmDev = m_listData.get(position).getDevMap();
        final int s32DevNo = XmlDevice.getS32Value((String) hmDev.get("DevNo"));
        final String strName = XmlDevice.getStrValue((String) hmDev.get("Name"));
        builder.setMessage(getString(R.string.all_del) + " " + strName);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int s32WhichButton) {
                dialog.cancel();
                HashMap<String, String> hmLabel = new HashMap<>();
                hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
                byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DelDev", hmLabel);
                NetManage.getSingleton().reqTap(bytesXml, 41222);
                // The wait dialog stays up until the DelDev reply arrives; the handler dismisses
                // it on failure, or reloads the list and leaves the next DevList reply to dismiss
                // it.
                m_dialogWait.show();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int s32WhichButton) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * 取XML的Total值
     */
    private int getTotal(Document document) {
        // Returns 0 when the node is absent or the path fails, which ends the paging check in the
        // handler.
        XPath xpath = XPathFactory.newInstance().newXPath();
        try {
            Node node = (Node) xpath.evaluate("/Root/Home/DevList/Total", document, XPathConstants.NODE);
            if (node != null) {
                int s32Total = XmlDevice.getResultValue(node);
                return s32Total;
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 取XML的Offset值
     */
    private int getOffset(Document document) {
        // A missing Offset also gives 0, so such a reply is treated as the first page and resets
        // the accumulated list.
        XPath xpath = XPathFactory.newInstance().newXPath();
        try {
            Node node = (Node) xpath.evaluate("/Root/Home/DevList/Offset", document, XPathConstants.NODE);
            if (node != null) {
                int s32Total = XmlDevice.getResultValue(node);
                return s32Total;
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 适配器回调
     */
    AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener() {
        @Override
        public void onListenerCallBack(int s32Cmd, int s32Position, int arg1, int arg2) {
            // s32Position indexes m_listData, which includes header rows; headers carry a device
            // map, so the DevNo lookup works for them too.
            HashMap<String, Object> hmDev = m_listData.get(s32Position).getDevMap();
            int s32DevNo = XmlDevice.getS32Value((String) hmDev.get("DevNo"));
            switch (s32Cmd) {
                // Command 0 opens a screen chosen by DevType: 12 asks for a lock password, 19 and
                // 21 open their light screens, and other types are only logged.
                case 0:
                    Intent intent = new Intent();
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_NUM", s32DevNo);
                    // The intent is built for every DevType but used only by the two light
                    // screens.
                    intent.putExtra("IT_TITLE", XmlDevice.getStrValue((String) hmDev.get("Name")));

                    int s32Type = XmlDevice.getS32Value((String) hmDev.get("DevType"));
                    switch (s32Type) {
                        case 12:
                            showDoorLockDialog(s32Position);
                            break;
                        case 19:
                            intent.setClass(MaPeripheralDevMaxActivity.this, MaDevColorLedActivity.class);
                            startActivity(intent);
                            break;
                        case 21:
                            intent.setClass(MaPeripheralDevMaxActivity.this, MaDevColorTempLedActivity.class);
                            startActivity(intent);
                            break;
                        default:
                            LogUtil.d("unknow s32Type=" + XmlDevice.getS32Value((String) hmDev.get("DevType")));
                            break;
                    }
                    break;
                case 1:
                    showEditDialog(s32Position);
                    break;
                case 8:
                    // arg2 is sent as Index and arg1 as the OnOffStatus value, so the adapter must
                    // pass them in that order.
                    reqCtrlDev(s32DevNo, arg2, arg1);
                    break;
                case 9:
                case 10:
                    // Commands 9 and 10 take the same path and send arg1 as Cmd rather than
                    // OnOffStatus.
                    reqCtrlDevCmd(s32DevNo, arg2, arg1);
                    break;
                default:
                    LogUtil.d("m_dapterCallBackListener callback cmd = " + s32Cmd);
                    break;
            }
        }
    };

    /**
     * 控件事件监听
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_more:
                    MaPeripheralDevMaxActivity.this.showAddDevPopupWindow();
                    break;
                case R.id.tv_edit_dev:
                    // The action menu is closed first; the tag read next holds the position set in
                    // showEditDialog.
                    m_editDevDialog.dismiss();
                    HashMap<String, Object> hmDev = m_listData.get((Integer) v.getTag()).getDevMap();
                    int s32DevType = XmlDevice.getS32Value((String) hmDev.get("DevType"));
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
                            // For the listed DevTypes, users with the settings permission get the
                            // full edit screen; everyone else, and every other DevType, gets only
                            // the rename dialog.
                            if (m_bIsSettings) {
                                String strName = XmlDevice.getStrValue((String) hmDev.get("Name"));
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
                                intent.putExtra("DevType", s32DevType);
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
                                // The three link extras are added only when the host passes
                                // checkIs3536d and the DevType is a security device.
                                if (DeviceUtil.checkIs3536d(m_s64DevType) && SmartHomeDefined.checkIsSecurityDev(s32DevType)) {
                                    int s32LinkDetectionNo = XmlDevice.getS32Value((String) hmDev.get("LinkDetectionNo"));
                                    int s32LinkGroupNo = XmlDevice.getS32Value((String) hmDev.get("LinkGroupNo"));
                                    int s32LinkTime = XmlDevice.getS32Value((String) hmDev.get("LinkTime"));
                                    intent.putExtra("LinkDetectionNo", s32LinkDetectionNo);
                                    intent.putExtra("LinkGroupNo", s32LinkGroupNo);
                                    intent.putExtra("LinkTime", s32LinkTime);
                                }
                                // IPC and fish-eye hosts open the fish-eye edit screen; all other
                                // hosts open the standard one.
                                if (!DeviceUtil.checkIsIpc(m_s64DevType) && !DeviceUtil.checkIsFishEye(m_s64DevType)) {
                                    intent.setClass(MaPeripheralDevMaxActivity.this, MaEditPeripheralDevInfoActivity.class);
                                } else {
                                    intent.setClass(MaPeripheralDevMaxActivity.this, MaEditPeripheralDevInfoFishEyeActivity.class);
                                }
                                // Request code 100 makes onActivityResult reload the list when the
                                // edit screen returns RESULT_OK.
                                startActivityForResult(intent, 100);
                            } else {
                                showEditNameDialog(hmDev);
                            }
                            break;
                        default:
                            showEditNameDialog(hmDev);
                            break;
                    }
                    break;
                case R.id.tv_delete_dev://删除外设
                    m_editDevDialog.dismiss();
                    showSureDialog((Integer) v.getTag());
                    break;
                case R.id.tv_edit_zone:
                    m_editDevDialog.dismiss();
                    // The zone screen gets the device number as IT_DATA_KEY and is started without
                    // expecting a result, so the list is not reloaded afterwards.
                    HashMap<String, Object> zoneMap = m_listData.get((Integer) v.getTag()).getDevMap();
                    int s32DevNo = XmlDevice.getS32Value((String) zoneMap.get("DevNo"));
                    Intent intent = new Intent(MaPeripheralDevMaxActivity.this, MaSettingNvrRemoteAreaActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DATA_KEY", s32DevNo);
                    startActivity(intent);
                    break;
                case R.id.tv_sure://确认编辑设备名
                    m_dialogEditName.dismiss();
                    // The tag holds the device number set in showEditNameDialog and is unboxed
                    // straight to int.
                    reqEditDevName((int) v.getTag());
                    break;
                case R.id.tv_cancel_edit_name:
                    m_dialogEditName.dismiss();
                    break;
                case R.id.tv_cancel://取消弹框
                    m_editDevDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * 销毁页面
     */
    @Override
    protected void onDestroy() {
        // The receiver was registered in initView, so it is unregistered here to stop deliveries
        // after the screen is gone.
        if (m_broadcastReceiverNotice != null) {
            unregisterReceiver(m_broadcastReceiverNotice);
        }
        // Dismissing here keeps the wait dialog from outliving the screen when a reply never came.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 消息广播
     */
    private BroadcastReceiver m_broadcastReceiverNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            // Only ACTION_SUB_DEV_ALARM_JSON is handled, and a message is used only when its Id
            // matches this host.
            if ("ACTION_SUB_DEV_ALARM_JSON".equals(strAction)) {
                String strAlarmInfo = intent.getStringExtra("IT_ALARM_INFO");
                try {
                    boolean isChangeData = false;
                    JSONObject jsonObject = new JSONObject(strAlarmInfo);
                    String strDevId = jsonObject.getString("Id");
                    if (m_strDevId.equals(strDevId)) {
                        for (int i = 0; i < m_listData.size(); i++) {
                            HashMap<String, Object> hmDev = m_listData.get(i).getDevMap();
                            int s32DevNo = XmlDevice.getS32Value((String) hmDev.get("DevNo"));
                            // The status object is read again for each row; a missing Status, or
                            // any other JSON error, is caught below and the update is dropped.
                            JSONObject jsonStatus = jsonObject.getJSONObject("Status");

                            // -1 is used when the push carries no DevNo, so no row matches.
                            int s32DevNoPush = -1;
                            if (!jsonStatus.isNull("DevNo")) {
                                s32DevNoPush = jsonStatus.getInt("DevNo");
                            }
                            if (s32DevNo == s32DevNoPush) {
                                // A matching push also ends a pending control request: the wait
                                // dialog is dismissed with a success toast.
                                if (m_dialogWait.isShowing()) {
                                    m_dialogWait.dismiss();
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                }
                                JSONArray jsonArray = jsonStatus.getJSONArray("Array");
                                if (jsonArray.length() > 0) {
                                    List<HashMap<String, String>> listHmSn = (List<HashMap<String, String>>) hmDev.get("Sn");
                                    JSONObject jsonObjectInside = (JSONObject) jsonArray.get(0);
                                    // On/off states are copied only when the pushed array has as
                                    // many entries as the device's Sn list and that count is 1, 2
                                    // or 3; entry n goes to Sn entry n.
                                    if (!jsonObjectInside.isNull("OnOffStatus") && jsonArray.length() == listHmSn.size()) {
                                        switch (listHmSn.size()) {
                                            case 1:
                                                listHmSn.get(0).put("OnOffStatus", XmlDevice.setS32Value(jsonObjectInside.getInt("OnOffStatus")));
                                                isChangeData = true;
                                                break;
                                            case 2:
                                                listHmSn.get(0).put("OnOffStatus", XmlDevice.setS32Value(jsonObjectInside.getInt("OnOffStatus")));
                                                JSONObject jsonObjectInside2 = (JSONObject) jsonArray.get(1);
                                                listHmSn.get(1).put("OnOffStatus", XmlDevice.setS32Value(jsonObjectInside2.getInt("OnOffStatus")));
                                                isChangeData = true;
                                                break;
                                            case 3:
                                                listHmSn.get(0).put("OnOffStatus", XmlDevice.setS32Value(jsonObjectInside.getInt("OnOffStatus")));
                                                JSONObject jsonObjectInside3 = (JSONObject) jsonArray.get(1);
                                                listHmSn.get(1).put("OnOffStatus", XmlDevice.setS32Value(jsonObjectInside3.getInt("OnOffStatus")));
                                                JSONObject jsonObjectInside4 = (JSONObject) jsonArray.get(2);
                                                listHmSn.get(2).put("OnOffStatus", XmlDevice.setS32Value(jsonObjectInside4.getInt("OnOffStatus")));
                                                isChangeData = true;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    // Battery and Signal are taken from the first array entry only
                                    // and always stored on the first Sn entry.
                                    if (!jsonObjectInside.isNull("Battery")) {
                                        int s32Battery = jsonObjectInside.getInt("Battery");
                                        listHmSn.get(0).put("Battery", XmlDevice.setS32Value(s32Battery));
                                        isChangeData = true;
                                    }
                                    if (!jsonObjectInside.isNull("Signal")) {
                                        int s32Signal = jsonObjectInside.getInt("Signal");
                                        listHmSn.get(0).put("Signal", XmlDevice.setS32Value(s32Signal));
                                        isChangeData = true;
                                    }
                                    if (isChangeData) {
                                        m_smartDeviceAdapter.notifyDataSetChanged();
                                        // Stops at the first row whose data changed; a matching
                                        // row that changed nothing lets the loop go on to later
                                        // rows with the same DevNo.
                                        return;
                                    }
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

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SUB_DEV_ALARM_JSON");
        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_broadcastReceiverNotice, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_broadcastReceiverNotice, intentFilter);
        }
    }

    /**
     * s32Index picks the channel of the device and s32Ctrl is sent as OnOffStatus; the wait dialog
     * is dismissed by a failed reply or a matching status push.
     */
    private void reqCtrlDev(int s32DevNo, int s32Index, int s32Ctrl) {
        m_dialogWait.show();
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("Index", XmlDevice.setS32Value(s32Index));
        hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        hmLabel.put("OnOffStatus", XmlDevice.setS32Value(s32Ctrl));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * Same request as reqCtrlDev, except the value goes in a Cmd field instead of OnOffStatus.
     */
    private void reqCtrlDevCmd(int s32DevNo, int s32Index, int s32Ctrl) {
        m_dialogWait.show();
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("Index", XmlDevice.setS32Value(s32Index));
        hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        hmLabel.put("Cmd", XmlDevice.setS32Value(s32Ctrl));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * Sends the door-lock command with Index 0, Cmd 1 and the entered password.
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
    }

    /**
     * 请求设备
     */
    private void reqDeviceList(int s32Offset) {
        // AreaNo comes from the current spinner selection, so a page chain continues for whatever
        // area is selected when the next page is requested.
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("AreaNo", XmlDevice.setS32Value(m_s32SelectArea));
        hmLabel.put("Offset", XmlDevice.setS32Value(s32Offset));
        // AreaNo, Total, Ln and Offset are passed as end labels with the request.
        String[] strEndLabel = new String[]{"AreaNo", "Total", "Ln", "Offset"};
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DevList", hmLabel, strEndLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * One entry of the AreaList reply; only areaNo and name are read elsewhere here, for spinner
     * labels and request AreaNo values.
     */
    public class AreaInfo {
        public int areaNo;
        public int type;
        public String name;
        public int alarmStatus;
    }
}
