/*
 * Shows a panel's wireless codes for one of four device kinds (remote, sensor, switch, emergency),
 * loads them from the host page by page through XML requests, and lets the user edit single
 * entries. onCreate picks a Get/Set label pair from the IT_DATA_KEY extra and the panel type, then
 * asks for the first page at offset 0. m_handler parses each Get reply, appends rows to
 * m_listXmlParam and m_stMuxList, and asks for the next page until the row count reaches Total;
 * onLoad asks for more the same way. m_bIsLoading keeps page requests from overlapping. Edited
 * values come back in onActivityResult with the row position as request code, are checked, stored
 * in the row and sent to the host as a Set request.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.StringUtil;
import com.view.PullAbleLoadMoreListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 设置无线设备
 *
 */
public class SettingWirelessDeviceActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener {
    // 按钮设置集合
    private List<StructXmlParam> m_listXmlParam;
    // 设备列表
    private PullAbleLoadMoreListView m_lvList;
    /**
     * Wraps the same m_listXmlParam instance, so rows are added to that list and the view is
     * refreshed with notifyDataSetChanged.
     */
    private AdapterXmlParam m_adapterSimpleXml;
    //子项数据结构
    private StructMuxList m_stMuxList;
    /**
     * Device id from the IT_DEV_ID extra; every Get and Set request here is addressed to it.
     */
    private String m_strDevId;
    private long m_s64DevType;          //设备类型
    private int m_s32DevType;           //无线设备种类
    //标题
    private String m_strPreTitle;
    /**
     * Defaults that onCreate replaces per device kind; if IT_DATA_KEY is outside 0 to 3 the Remote
     * labels stay and m_strPreTitle stays null.
     */
    private String m_thirdLabelSet = "SetRemote";
    private String m_thirdLabelGet = "GetRemote";
    /**
     * True while a Get page request is outstanding; cleared when either a Get or a Set reply
     * arrives.
     */
    private boolean m_bIsLoading;
    /**
     * Set to true only in onCreate, when the device kind is 0 and the panel checks as a max panel;
     * it selects the Ex labels, the Ln list parsing and the area-aware editors.
     */
    private boolean m_bIsMaxHost;//是否是主机2.0

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_bypass);
        setBackButton();
        setTitle(R.string.wireless_remote);
        // Registered before the first request is sent below, so its reply can reach m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        m_lvList = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);

        //分情况处理界面
        m_s32DevType = intent.getIntExtra("IT_DATA_KEY", 0);
        // Kind 0 is remotes; on a max panel the Ex variants of the Get and Set labels are used.
        if (m_s32DevType == 0) {
            if (DeviceUtil.checkIsMaxPanel(m_s64DevType)) {//是否是主机2.0
                m_bIsMaxHost = true;
                m_thirdLabelGet = "GetRemoteEx";
                m_thirdLabelSet = "SetRemoteEx";
            } else {
                m_thirdLabelGet = "GetRemote";
                m_thirdLabelSet = "SetRemote";
            }
            setTitle(R.string.wireless_title_remote);
            m_strPreTitle = getString(R.string.wireless_remote);
        } else if (m_s32DevType == 1) {
            m_thirdLabelGet = "GetSensor";
            m_thirdLabelSet = "SetSensor";
            setTitle(R.string.wireless_title_sensor);
            m_strPreTitle = getString(R.string.wireless_sensor);
        } else if (m_s32DevType == 2) {
            m_thirdLabelGet = "GetSwitch";
            m_thirdLabelSet = "SetSwitch";
            setTitle(R.string.wireless_title_switch);
            m_strPreTitle = getString(R.string.wireless_switch);
        } else if (m_s32DevType == 3) {
            m_thirdLabelGet = "GetEmergency";
            m_thirdLabelSet = "SetEmergency";
            setTitle(R.string.wireless_title_emergency);
            m_strPreTitle = getString(R.string.wireless_emergency);
        }

        m_lvList.setOnLoadListener(this);
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_stMuxList = new StructMuxList();
        // Adapter and list start empty; rows appear only after the first Get reply.
        m_adapterSimpleXml = new AdapterXmlParam(this, m_listXmlParam);
        m_lvList.setAdapter(m_adapterSimpleXml);

        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // 检查类型是否是输入框
                int type = m_listXmlParam.get(position).getType();
                // Only rows of type 1 open an editor; taps on other rows do nothing.
                if (type == 1) {//是输入框则跳转到编辑界面
                    Intent intent = new Intent();
                    // 传递标题
                    intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                    // 传递参数
                    intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                    intent.putExtra("TYPE", m_s32DevType);
                    String strDevArea = m_listXmlParam.get(position).getDevArea();
                    // Rows without an area, or any row on a non-max panel, use the plain parameter
                    // editor.
                    if (TextUtils.isEmpty(strDevArea) || !m_bIsMaxHost) {
                        intent.setClass(SettingWirelessDeviceActivity.this, com.activity.defense.MaEditParaActivity.class);
                    } else {
                        intent.putExtra("AREA", strDevArea);
                        if (m_s32DevType == 0) {
                            intent.setClass(SettingWirelessDeviceActivity.this, SettingEditParaMaxAreaActivity.class);
                        } else if (m_s32DevType == 1) {//无线灵敏度单独处理
                            intent.setClass(SettingWirelessDeviceActivity.this, SettingSingleSensorExActivity.class);
                            intent.putExtra("IT_DEV_ID", m_strDevId);
                            intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                            intent.putExtra("POSITION", position);
                            intent.putExtra("IT_HMDATA", (Serializable) m_stMuxList.getLabelData().get(position));
                        } else if (m_s32DevType == 2) {
                            intent.setClass(SettingWirelessDeviceActivity.this, SettingEditParaMaxAreaActivity.class);
                        } else if (m_s32DevType == 3) {
                            intent.setClass(SettingWirelessDeviceActivity.this, SettingEditParaMaxAreaActivity.class);
                        }
                    }
                    // The row position doubles as the request code, so onActivityResult knows
                    // which row to update.
                    startActivityForResult(intent, position);
                }
            }
        });
        //请求数据(XML)
        HashMap<String, String> dataMap = new HashMap<String, String>();
        // The first page always starts at offset 0; the reply fields are requested in the order
        // Total, Offset, Ln.
        dataMap.put("Offset", XmlDevice.setS32Value(0));
        byte[] btXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelGet, dataMap, new String[]{"Total", "Offset", "Ln"});
        // 发送
        NetManage.getSingleton().reqTap(btXml, 41222);
        // Marks the first page as pending so onLoad does not send a duplicate request.
        m_bIsLoading = true;
    }

    @Override
    protected void onResume() {
        // Registers again on every resume, so replies keep reaching this activity's handler.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK results are used, and they are expected to carry extras with a PARA
        // value.
        if (resultCode == RESULT_OK) {
            Bundle bundle = intent.getExtras();
            String strParm = bundle.getString("PARA");
            // The value is checked with isWirelessCodeCorrect before anything is stored or sent; a
            // failing value only shows a format error toast.
            if (!StringUtil.isWirelessCodeCorrect(XmlDevice.getLabelResult(strParm))) {
                ToastUtil.showTips(R.string.all_set_format_err);
            } else {
                // The row shows the edited value at once; for switches the value sent is then
                // turned into the host's form by disposeParaSet, while the list keeps the
                // unconverted text.
                m_listXmlParam.get(requestCode).setXmlVal(strParm);
                m_adapterSimpleXml.notifyDataSetChanged();
                // 更新数据
                if (m_s32DevType == 2) {
                    // 后台数据处理
                    String strCode = disposeParaSet(XmlDevice.getStrValue(strParm));
                    // 添加双引号
                    strParm = XmlDevice.setStrValue(strCode);
                }
                //是主机2.0 。參數有回传
                String strArea = bundle.getString("Area");
                // The editor's area comes back under the key "Area" and is kept in the row only on
                // a max panel.
                if (!TextUtils.isEmpty(strArea) && m_bIsMaxHost) {
                    m_listXmlParam.get(requestCode).setDevArea(XmlDevice.getStrValue(strArea));
                }

                // 向主机发送更新项
                // A sensor saved by SettingSingleSensorExActivity (2.0 hosts) has sent its own Set
                if (m_s32DevType != 1 || !m_bIsMaxHost) {
                    // Pos is the row index; Code is the edited value, already converted for
                    // switches.
                    HashMap<String, String> xmlMap = new HashMap<String, String>();
                    xmlMap.put("Pos", XmlDevice.setS32Value(requestCode));
                    xmlMap.put("Code", strParm);
                    // With an area the Ex label order from SetWirelessExLabel is used; otherwise
                    // SetWirelessLabel.
                    if (!TextUtils.isEmpty(strArea) && m_bIsMaxHost) {
                        xmlMap.put("Area", strArea);
                        byte[] btXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelSet, xmlMap, R.array.SetWirelessExLabel);
                        // 发送
                        NetManage.getSingleton().reqTap(btXml, 41222);
                    } else {
                        byte[] btXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelSet, xmlMap, R.array.SetWirelessLabel);
                        // 发送
                        NetManage.getSingleton().reqTap(btXml, 41222);
                    }
                }
            }

        }
    }

    // ++++ 数据处理 ++++
    private String disposeParaSet(String strPara) {
        // Returns an empty string unless the input is exactly 9 characters.
        String strCode = "";
        // The middle three digits are shifted down by 112 modulo 256; e.g. "001050002" splits into
        // "001", "050", "002", then 50 - 112 = -62, masked to 194, giving "001194002". Non-digit
        // middle characters make parseInt throw.
        if (strPara != null && strPara.length() == 9) {
            // 分解字符串
            String strAreaWa = strPara.substring(0, 3);
            String strWirelessCode = strPara.substring(3, 6);
            String strOptions = strPara.substring(6, 9);
            // 数据处理
            int nCode = Integer.parseInt(strWirelessCode);
            nCode -= 112;
            nCode = getUnsignedChar(nCode);
            // 用新的数字代替开关码数值
            StringBuilder sbCode = new StringBuilder();
            sbCode.append(strAreaWa);
            // Pads the number to three digits; the empty branch means 100 to 255 need no padding.
            if (nCode >= 100) {

            } else if (nCode > 9) {
                sbCode.append("0");
            } else {
                sbCode.append("00");
            }
            sbCode.append(nCode);
            sbCode.append(strOptions);
            strCode = sbCode.toString();
        }
        return strCode;
    }

    private String disposeParaGet(String strPara) {
        String strCode = "";
        if (strPara != null && strPara.length() == 9) {
            // 分解字符串
            String strAreaWa = strPara.substring(0, 3);
            String strWirelessCode = strPara.substring(3, 6);
            String strOptions = strPara.substring(6, 9);
            // 数据处理
            int nCode = Integer.parseInt(strWirelessCode);
            // Inverse of disposeParaSet: adds 112 modulo 256, so "001194002" gives 194 + 112 =
            // 306, masked to 50, and becomes "001050002".
            nCode += 112;
            nCode = getUnsignedChar(nCode);
            // 用新的数字代替开关码数值
            StringBuilder sbCode = new StringBuilder();
            sbCode.append(strAreaWa);
            if (nCode >= 100) {

            } else if (nCode > 9) {
                sbCode.append("0");
            } else {
                sbCode.append("00");
            }
            sbCode.append(nCode);
            sbCode.append(strOptions);
            strCode = sbCode.toString();
        }
        return strCode;
    }

    private int getUnsignedChar(int nData) {
        // Keeps the low 8 bits, so any result is in 0 to 255 and negative differences wrap, e.g.
        // -62 becomes 194.
        nData = nData & 0xff;
        return nData;
    }

    // ++++ 消息处理 ++++
    private Handler m_handler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            // Only messages with what 4660 carry a StructDocument; all others are ignored.
            if (msg.what == 4660) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document xmlDocument = stDocument.getDocument();
                String[] strLabel = stDocument.getArrayLabels();
                // The last label of the reply names the command, which tells Get replies from Set
                // replies.
                String strThirdLabel = strLabel[strLabel.length - 1];
                if (m_thirdLabelGet.equals(strThirdLabel)) {//获取
                    m_bIsLoading = false;
                    // Max panels answer with an Ln list of maps holding Code and Area.
                    if (m_bIsMaxHost) {//主机2.0
                        HashMap<String, Object> mapLabel = XmlDevice.parseLnListLabel(xmlDocument, strLabel);
                        // A reply without Ln stops paging by finishing the list's loading state.
                        if (mapLabel.containsKey("Ln") && mapLabel.get("Ln") != null) {
                            List<HashMap<String, String>> list = (List<HashMap<String, String>>) mapLabel.get("Ln");
                            m_stMuxList.setTotal(XmlDevice.getS32Value((String) mapLabel.get("Total")));
                            for (int i = 0; i < list.size(); i++) {
                                HashMap<String, String> map = list.get(i);
                                StructXmlParam structEditItem = new StructXmlParam();
                                structEditItem.setXmlVal(map.get("Code"));
                                StringBuilder sb = new StringBuilder();
                                sb.append(m_strPreTitle);
                                sb.append(" ");
                                // Rows are numbered across pages: label data still holds only
                                // earlier pages here, so with 10 rows loaded the third new row is
                                // titled "… 13".
                                sb.append(m_stMuxList.getLabelData().size() + i + 1);
                                structEditItem.setOptionName(sb.toString());
                                // The selection position is the index within this page only.
                                structEditItem.setSelPosition(i);
                                structEditItem.setLabel("Code");
                                String strArea = XmlDevice.getStrValue(map.get("Area"));
                                // An area is kept only when it is exactly 4 characters.
                                if (strArea.length() == 4) {
                                    structEditItem.setDevArea(strArea);
                                }
                                m_listXmlParam.add(structEditItem);
                            }
                            // Added after the loop so the titles above use the count before this
                            // page.
                            m_stMuxList.getLabelData().addAll(list);
                        } else {
                            m_lvList.finishAllLoading();
                            return false;
                        }
                    } else {//老主机
                        // 判断
                        StructMuxList stMuxList = XmlDevice.parseListDataThirdLabel(xmlDocument, "Host", m_thirdLabelGet);
                        if (stMuxList != null) {
                            if (stMuxList.getStringData() != null) {
                                List<String> listCode = stMuxList.getStringData();
                                for (int i = 0; i < listCode.size(); i++) {
                                    String strCode = "";
                                    String strLabelCodes = listCode.get(i);
                                    // An empty entry gets a default format; splitting "NUM,9,9|"
                                    // drops the trailing empty part, so it yields one piece and
                                    // the code stays empty.
                                    if (TextUtils.isEmpty(strLabelCodes)) {
                                        strLabelCodes = "NUM,9,9|";
                                    }
                                    String[] strCodeParm = strLabelCodes.split("\\|");
                                    // Only entries that split into exactly two parts supply a
                                    // code.
                                    if (strCodeParm.length == 2) {
                                        strCode = strCodeParm[1];
                                    }
                                    StructXmlParam xmlPara = new StructXmlParam();
                                    // Switch codes are shown in the converted form; a code not 9
                                    // characters long becomes empty.
                                    if (m_s32DevType == 2/*2表示无线开关*/) {
                                        // 后台数据处理
                                        strCode = disposeParaGet(strCode);
                                    }
                                    // Rebuilds the value as "format|code" so the editor gets the
                                    // format with the code.
                                    StringBuilder sbCode = new StringBuilder();
                                    sbCode.append(strCodeParm[0]);
                                    sbCode.append('|');
                                    sbCode.append(strCode);

                                    xmlPara.setXmlVal(sbCode.toString());
                                    StringBuilder sbTitle = new StringBuilder();
                                    sbTitle.append(m_strPreTitle);
                                    sbTitle.append(" ");
                                    // Same numbering across pages as the max-panel branch, using
                                    // the string count before the addAll below.
                                    sbTitle.append(m_stMuxList.getStringData().size() + i + 1);
                                    xmlPara.setOptionName(sbTitle.toString());
                                    xmlPara.setLabel("Code");
                                    m_listXmlParam.add(xmlPara);
                                }
                                m_stMuxList.getStringData().addAll(stMuxList.getStringData());
                            }
                            // Total and offset are taken from the reply even when it carried no
                            // strings.
                            m_stMuxList.setTotal(stMuxList.getTotal());
                            m_stMuxList.setOffset(stMuxList.getOffset());
                        } else {
                            m_lvList.finishAllLoading();
                            return false;
                        }
                    }
                    m_adapterSimpleXml.notifyDataSetChanged();
                    // Paging ends once the row count reaches Total, which a Total of 0 does at
                    // once; otherwise the next page starts at the current row count.
                    if (m_listXmlParam.size() >= m_stMuxList.getTotal()) {
                        m_lvList.finishAllLoading();
                    } else {
                        //请求更多数据
                        //请求数据(XML)
                        HashMap<String, String> dataMap = new HashMap<String, String>();
                        dataMap.put("Offset", XmlDevice.setS32Value(m_listXmlParam.size()));
                        byte[] btXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelGet, dataMap,
                                new String[]{"Total", "Offset", "Ln"});
                        // 发送
                        NetManage.getSingleton().reqTap(btXml, 41222);
                        m_bIsLoading = true;
                    }
                }else if (m_thirdLabelSet.equals(strThirdLabel)){//设置
                    // A Set reply also clears the loading flag, then shows the host's result as a
                    // toast.
                    m_bIsLoading = false;
                    //显示设置结果
                    XmlDevice.showXmlResultToastTips(xmlDocument, strLabel);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well; this Handler does
            // not override it.
            return false;
        }
    });

    @Override
    public void onLoad(PullAbleLoadMoreListView pullableListView) {
        // The next page starts at the current row count; nothing is sent while a request is
        // pending or when all Total rows are loaded, and with Total still 0 no request is sent.
        int offset = m_listXmlParam.size();
        if (!m_bIsLoading && offset < m_stMuxList.getTotal()) {
            //请求更多数据
            //请求数据(XML)
            HashMap<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("Offset", XmlDevice.setS32Value(offset));
            byte[] btXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelGet, dataMap,
                    new String[]{"Total", "Offset", "Ln"});
            // 发送
            NetManage.getSingleton().reqTap(btXml, 41222);
            m_bIsLoading = true;
        }
    }
}
