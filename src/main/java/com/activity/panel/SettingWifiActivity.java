/*
 * Shows and edits the Wi-Fi access point settings of one device, identified by the IT_DEV_ID
 * extra, by exchanging requests and replies through the NetManage singleton. onCreate sends a
 * GetWifiAp request. Its reply fills m_mapLabel and builds one list row for each label that has a
 * non-empty value, and only then do rows become clickable. A row click opens a picker or an
 * editor, and onActivityResult writes the returned value into both the row and m_mapLabel. Save
 * sends the whole map as SetWifiAp, a successful reply offers a reboot, and onResume supplies SSID
 * choices from the phone's own Wi-Fi scan.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingWifiActivity extends MaBaseActivity {
    /*启动另一个Activity的请求码*/
    private final int REQUEST_CODE_SSID = 1, REQUEST_CODE_SECURE = 2, REQUEST_CODE_PWD = 3;

    /*对话框显示代码*/
    private final int CODE_DIALOG_WIFI_PSW_NULL = 3, CODE_DIALOG_REBOOT = 4;

    /*标题栏右侧的加载按钮控件*/
    private ImageView m_loadingView;
    private Button m_btnSave;
    private AnimationDrawable m_loadAnim;

    private WifiManager m_wifiManager;
    private String[] m_wifiEncodeTypeArray;
    private String[] m_ssidArray;          //存放所有可用的SSID名称

    private LoadingDialog m_dialogWait;    //重启等待对话框

    /**
     * Maps each setting label to its encoded value from the GetWifiAp reply. It stays null until
     * that reply is parsed, so Save does nothing before then. Edits overwrite entries, and the
     * whole map is sent on save.
     */
    private HashMap<String, String> m_mapLabel;
    /**
     * m_strPassword holds the plain password, taken from the decoded Pwd value or from the editor
     * result. It is used only to decide whether Save must first warn about an empty password.
     */
    private String m_strDevId, m_strPassword;

    private AdapterXmlParam m_adapterSetting;
    /**
     * Backs the list adapter, so a row's index here is the ListView position passed back as the
     * POSITION extra.
     */
    private List<StructXmlParam> m_listXmlParam;
    /**
     * These are parallel arrays: index i of m_arrayOption is the display name for the label at
     * index i of m_arrayLabel.
     */
    private String[] m_arrayOption, m_arrayLabel;
    /**
     * Becomes true after the first successful GetWifiAp reply. It gates row clicks and stops later
     * replies from rebuilding the list over user edits.
     */
    private boolean m_bIsEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.setting_network_wifi);
        // The handler must be registered before the GetWifiAp request below is sent, so that the
        // reply can reach it.
        NetManage.getSingleton().registerHandler(m_handler);
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        m_loadingView = (ImageView) findViewById(R.id.iv_more);
        m_loadingView.setImageResource(android.R.color.transparent);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

        m_arrayOption = getResources().getStringArray(R.array.GetWifiSettingOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetWifiSettingLabel);

        m_wifiEncodeTypeArray = getResources().getStringArray(R.array.WifiEncodeType);

        m_listXmlParam = new ArrayList<StructXmlParam>();
        ListView lvSettingWifi = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
        lvSettingWifi.setAdapter(m_adapterSetting);   // 为ListView设置适配器
        lvSettingWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are ignored until the device values have loaded, because onActivityResult
                // would otherwise write into m_mapLabel while it is still null.
                if (m_bIsEdit == false) return;
                StructXmlParam structXmlParam = m_listXmlParam.get(position);
                String strLabel = structXmlParam.getLabel();
                Intent intent = new Intent();
                intent.putExtra("TITLE", structXmlParam.getOptionName());
                // The row position goes out with the intent so the result can be matched back to
                // the same row.
                intent.putExtra("POSITION", position);

                if ("Secure".equals(strLabel)) {
                    intent.setClass(SettingWifiActivity.this, SettingSimpleListActivity.class);
                    intent.putExtra("STRING_LIST", m_wifiEncodeTypeArray);
                    // The security picker opens on the row's current selection.
                    intent.putExtra("SEL_ITEM_POS", structXmlParam.getSelPosition());
                    startActivityForResult(intent, REQUEST_CODE_SECURE);
                } else if ("Ssid".equals(strLabel)) {
                    //有可用的SSID时从列表选择，否则手动输入
                    if (m_ssidArray != null && m_ssidArray.length > 0) {
                        intent.setClass(SettingWifiActivity.this, SettingSimpleListActivity.class);
                        intent.putExtra("STRING_LIST", m_ssidArray);
                        // Scan results carry no current choice, so the list always opens with its
                        // first entry selected.
                        intent.putExtra("SEL_ITEM_POS", 0);
                        startActivityForResult(intent, REQUEST_CODE_SSID);
                    } else {
                        intent.setClass(SettingWifiActivity.this, com.activity.defense.MaEditParaActivity.class);
                        intent.putExtra("PARA", structXmlParam.getXmlVal());
                        startActivityForResult(intent, REQUEST_CODE_SSID);
                    }
                } else if ("Pwd".equals(strLabel)) {
                    intent.setClass(SettingWifiActivity.this, com.activity.defense.MaEditParaActivity.class);
                    intent.putExtra("PARA", structXmlParam.getXmlVal());
                    startActivityForResult(intent, REQUEST_CODE_PWD);
                }
            }
        });
        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v1) {
                if (m_mapLabel != null) {
                    if (TextUtils.isEmpty(m_strPassword)) { //密码为空
                        showCodeDialog(CODE_DIALOG_WIFI_PSW_NULL);
                    } else {        //保存WiFi参数
                        // The Err entry from the GetWifiAp reply is removed so it is not sent back
                        // to the device as a setting.
                        if (m_mapLabel.containsKey("Err")) {
                            m_mapLabel.remove("Err");
                        }
                        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetWifiAp",
                                m_mapLabel, m_arrayLabel);
                        NetManage.getSingleton().reqTap(bytesXml, 41222);
                        // The loading animation stays on until the handler receives the SetWifiAp
                        // reply.
                        changeState(1);
                    }
                }
            }
        });

        // Requests the current values, passing the label array's resource id so the reply carries
        // the same labels the handler later looks up.
        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "GetWifiAp",
                R.array.GetWifiSettingLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
        changeState(1);
        // This is fetched here because onResume runs after onCreate and reads scan results from
        // it.
        m_wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        m_dialogWait = new LoadingDialog(this);
    }

    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
        super.onActivityResult(nRequestCode, nResultCode, intent);

        if (nResultCode == RESULT_OK) {
            String strLabel, strPara, strXmlValue;
            String[] arrayPara;
            StructXmlParam structXmlParam;
            // pos remains -1 unless PARA has exactly two parts and the second part parses as an
            // integer.
            int pos = -1, s32Position = intent.getIntExtra("POSITION", 0);

            structXmlParam = m_listXmlParam.get(s32Position);
            strLabel = structXmlParam.getLabel();
            strPara = intent.getExtras().getString("PARA");
            // Java's split drops trailing empty strings. "TYP,STR|" therefore yields one part,
            // while "TYP,WEP|1" yields two parts, and pos becomes 1.
            arrayPara = strPara.split("\\|");

            if (arrayPara.length == 2) {
                try {
                    pos = Integer.parseInt(arrayPara[1]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            switch (nRequestCode) {
                case REQUEST_CODE_SSID:  //返回的值为SSID
                    // If an SSID list was shown, the result's pos indexes m_ssidArray. The chosen
                    // name is encoded with setStrValue before it is stored.
                    if (m_ssidArray != null && m_ssidArray.length > 0) {
                        //选择的是wifi的SSID
                        if (pos != -1 && pos < m_ssidArray.length) {
                            m_listXmlParam.get(s32Position).setXmlVal(XmlDevice.setStrValue(m_ssidArray[pos]));
                            m_mapLabel.put(strLabel, XmlDevice.setStrValue(m_ssidArray[pos]));
                        }
                    } else if (arrayPara.length == 2) {//手动输入的
                        m_listXmlParam.get(s32Position).setXmlVal(strPara);
                        m_mapLabel.put(strLabel, strPara);
                    }
                    break;
                case REQUEST_CODE_SECURE:
                    // Maps the picked index to a fixed value string. For example, pos 1 stores
                    // "TYP,WEP|1". Any index above 2 that is still inside the array falls back to
                    // the pos 0 value.
                    if (pos != -1 && pos < m_wifiEncodeTypeArray.length) {
                        if (pos == 0) {
                            strXmlValue = "TYP,OPEN|0";
                        } else if (pos == 1) {
                            strXmlValue = "TYP,WEP|1";
                        } else if (pos == 2) {
                            strXmlValue = "TYP,WAP|2";
                        } else {
                            strXmlValue = "TYP,OPEN|0";
                        }

                        m_listXmlParam.get(s32Position).setXmlVal(strXmlValue);
                        m_mapLabel.put(strLabel, strXmlValue);
                    }
                    break;
                case REQUEST_CODE_PWD:
                    // An empty password only clears m_strPassword. The row and m_mapLabel keep
                    // their previous value.
                    if (arrayPara.length == 1) {//strPara = "TYP,STR|"
                        m_strPassword = "";
                    } else if (arrayPara.length == 2) {
                        // For "TYP,STR|abc" this stores abc as the plain password and keeps the
                        // full string as the setting value.
                        m_strPassword = arrayPara[1];
                        m_listXmlParam.get(s32Position).setXmlVal(strPara);
                        m_mapLabel.put(strLabel, strPara);
                    }
                    break;
            }
            m_adapterSetting.notifyDataSetChanged();
        }
    }

    /**
     * State 0 ends loading by stopping the animation and showing Save. State 1 hides Save and runs
     * the animation. Any other value changes nothing.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 0://停止动画
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            case 1://显示加载动画
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadingView.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Every reply of this kind ends the loading state first. The last entry of its
                // label array then names the command being answered.
                case 4660://请求应答
                    changeState(0);
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document document = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    String lastLabel = arrayLabels[arrayLabels.length - 1];

                    if ("GetWifiAp".equals(lastLabel)) {
                        boolean bIsSuccess = XmlDevice.parseReqIsSuccess(document, arrayLabels);

                        if (bIsSuccess) {
                            if (m_bIsEdit == false) {
                                StructXmlParam structEditItem;
                                m_listXmlParam.clear();
                                // The parsed reply replaces m_mapLabel entirely, so the Save
                                // button works only from this point on.
                                m_mapLabel = XmlDevice.parseThird(document);

                                for (int i = 0; i < m_arrayLabel.length; i++) {
                                    // Labels that are missing or empty in the reply get no row, so
                                    // list positions can differ from label-array indexes.
                                    if (m_mapLabel.containsKey(m_arrayLabel[i]) && !TextUtils.isEmpty(m_mapLabel.get(m_arrayLabel[i]))) {
                                        structEditItem = new StructXmlParam();
                                        structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                                        structEditItem.setOptionName(m_arrayOption[i]);
                                        structEditItem.setLabel(m_arrayLabel[i]);
                                        if (m_arrayLabel[i].equals("Secure")) {
                                            structEditItem.setSelectorNames(m_wifiEncodeTypeArray);
                                        }
                                        if (m_arrayLabel[i].equals("Pwd")) {
                                            // The Pwd value is decoded with getStrValue so that
                                            // the empty-password check works on the bare password.
                                            m_strPassword = XmlDevice.getStrValue(m_mapLabel.get(m_arrayLabel[i]));
                                        }
                                        m_listXmlParam.add(structEditItem);
                                    }
                                }

                                m_adapterSetting.notifyDataSetChanged();
                                m_bIsEdit = true;
                            }
                        } else {
                            // When loading fails, Save stays hidden so that a null map is never
                            // submitted.
                            m_btnSave.setVisibility(View.INVISIBLE);
                        }
                    } else if ("SetWifiAp".equals(lastLabel)) {
                        boolean bIsSuccess = XmlDevice.parseReqIsSuccess(document, arrayLabels);

                        if (bIsSuccess) {
                            //提示是否立即重新启动WIFI
                            showCodeDialog(CODE_DIALOG_REBOOT);
                            ToastUtil.showTips(R.string.all_ctrl_success);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("Reset".equals(lastLabel)) { //重启WIFI命令应答
                        // The wait dialog shown when the reboot request was sent is closed as soon
                        // as its Reset reply arrives, whether or not that reply reports success.
                        if (m_dialogWait.isShowing()) {
                            m_dialogWait.dismiss();
                        }

                        boolean bIsSuccess = XmlDevice.parseReqIsSuccess(document, arrayLabels);
                        if (bIsSuccess == false) {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onResume() {
        super.onResume();
        // Registering again here restores the handler after the activity returns from a picker or
        // an editor.
        NetManage.getSingleton().registerHandler(m_handler);
        List<ScanResult> localList = m_wifiManager.getScanResults();//得到列表
        // With zero results, m_ssidArray keeps its previous contents, or null at first, and SSID
        // entry falls back to manual typing.
        int s32Count = localList.size();

        if (s32Count > 0) {
            m_ssidArray = new String[s32Count];
            int[] wifiResultsEncodeTypes = new int[s32Count];//存放当前wifi列表的标志
            ScanResult localScanResult;

            //搜索有哪些可用的SIID
            for (int i = 0; i < s32Count; i++) {
                localScanResult = localList.get(i);
                m_ssidArray[i] = localScanResult.SSID;
                // WEP is checked before WPA, in lower and upper case. For example,
                // "[WPA2-PSK-CCMP]" contains no "WEP" or "wep", so that network gets type 2.
                if (localScanResult.capabilities != null
                        && (localScanResult.capabilities.contains("wep")
                        || localScanResult.capabilities.contains("WEP"))) {
                    wifiResultsEncodeTypes[i] = 1;
                } else if (localScanResult.capabilities != null
                        && (localScanResult.capabilities.contains("wpa")
                        || localScanResult.capabilities.contains("WPA"))) {
                    wifiResultsEncodeTypes[i] = 2;
                } else {
                    wifiResultsEncodeTypes[i] = 0;
                }
            }
        }
    }

    public void showCodeDialog(int type) {
        AlertDialog.Builder m_dialogBuilder = new AlertDialog.Builder(this);
        m_dialogBuilder.setTitle(R.string.all_tips);
        switch (type) {
            // An empty password does not block saving. Confirming here sends the same SetWifiAp
            // request as the Save button.
            case CODE_DIALOG_WIFI_PSW_NULL:
                m_dialogBuilder.setMessage(getString(R.string.setting_wifi_password_empty));
                m_dialogBuilder.setPositiveButton(R.string.all_sure,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                                if (m_mapLabel.containsKey("Err")) {
                                    m_mapLabel.remove("Err");
                                }
                                byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host",
                                        "SetWifiAp", m_mapLabel, m_arrayLabel);
                                NetManage.getSingleton().reqTap(bytesXml, 41222);
                                changeState(1);
                            }
                        });
                m_dialogBuilder.setNegativeButton(R.string.all_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
                break;
            case CODE_DIALOG_REBOOT:
                m_dialogBuilder.setMessage(getString(R.string.setting_wifi_reboot_now));
                m_dialogBuilder.setPositiveButton(R.string.all_sure,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                                // Sends the reboot request and shows the wait dialog. The handler
                                // dismisses that dialog when the Reset reply comes back.
                                byte[] bytesXml = XmlDevice.reqRebootHost(m_strDevId);
                                NetManage.getSingleton().reqTap(bytesXml, 41222);
                                m_dialogWait.setText(getString(R.string.all_please_wait));
                                m_dialogWait.show();
                            }
                        });
                m_dialogBuilder.setNegativeButton(R.string.all_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
                break;
        }

        AlertDialog alertDialog = m_dialogBuilder.create();
        alertDialog.show();
    }
}
