/*
 * Shows and changes the Wi-Fi client settings of one device, whose id arrives in the intent extra
 * "IT_DEV_ID". Requests are built as XML by XmlDevice and sent through the NetManage singleton,
 * and every reply comes back to m_handler, which routes it by the last label of the reply. A
 * get-parameters reply fills the name and password fields and the on/off layout. A set-parameters
 * reply triggers a fresh get. Scan-list replies are appended page by page to a pull-to-load list,
 * and onLoad asks for the next page at the offset equal to the number of entries already held.
 */
package com.activity.gaosi;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.PullAbleLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingClientWiFiActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener {
    private String m_strDevId;
    private final String m_strSecondLabel = "Client";
    private final String m_strThirdLabelSet = "SetWiFiPara";
    private final String m_strThirdLabelGet = "GetWiFiPara";
    private final String m_strThirdWifiListLabelGet = "GetWiFiList";
    /**
     * Labels from the GetWiFiLabel array resource; only the "Ssid" and "Pwd" entries change the
     * screen when a get reply is applied.
     */
    private String[] m_arrayWifiLabel;
    private HashMap<String, String> m_mapLabel;
    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;
    private Button m_btnGuan;
    private Button m_btnOpen;
    private LinearLayout m_llWifiLayout;
    private ImageView m_ivWifiPromptBg;
    private PullAbleLoadMoreListView m_lvSsidList;
    private EditText m_etNetName;
    private EditText m_etNetPwd;
    private TextView m_tvUrrentWifiContent;
    private RelativeLayout m_rlCurrentWifi;
    private Button m_btnSubmit;
    private AdapterXmlParam m_simpleTextAdapter;
    /**
     * Shared with m_simpleTextAdapter, so entries appended here appear only after
     * notifyDataSetChanged.
     */
    private List<StructXmlParam> m_listXmlParam;
    /**
     * Raw scan entries from every page received so far; its size is the offset of the next page,
     * and its total comes from the latest page.
     */
    private StructMutilList mMutlHashMapList;
    private boolean m_bIsEdit;// 是否更改数据
    /**
     * True while a scan-list page is pending; onLoad sends nothing while it is set.
     */
    private boolean m_isLoading;
    private boolean m_isFirstLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_setting_wifi_system);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setBackButton();
        setTitle(R.string.setting_network_wifi);
        // Registered before the first requests are sent below.
        NetManage.getSingleton().registerHandler(m_handler);
        m_loadingView = (ImageView) findViewById(R.id.iv_more);// Load图片控件
        // A transparent image so only the animated background is visible; the AnimationDrawable is
        // then taken from that background.
        m_loadingView.setImageResource(android.R.color.transparent);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
        initView();
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_arrayWifiLabel = getResources().getStringArray(R.array.GetWiFiLabel);
        mMutlHashMapList = new StructMutilList();
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_simpleTextAdapter = new AdapterXmlParam(SettingClientWiFiActivity.this, m_listXmlParam);
        m_lvSsidList.setAdapter(m_simpleTextAdapter);
        m_lvSsidList.setOnLoadListener(this);
        m_lvSsidList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Fills the name field from the tapped scan entry, clears the password and puts
                // the cursor after the name; entries without "Ssid" are ignored.
                HashMap<String, String> hashMap = m_listXmlParam
                        .get(position).getMapLabel();
                if (hashMap.containsKey("Ssid")) {
                    String strSsid = XmlDevice.getStrValue(hashMap.get("Ssid"));
                    m_etNetName.setText(strSsid);
                    m_etNetPwd.setText("");
                    m_etNetName.setSelection(strSsid.length());
                }
            }
        });
        // Marks the first scan page as pending so a pull-to-load before it arrives sends no
        // duplicate request.
        m_isLoading = true;
        reqGetWifiPara();
        reqGetWifiListPara();
        // The spinner stays until the get-parameters reply calls changeState(0).
        changeState(1);
    }

    @Override
    protected void onResume() {
        // Registers the handler again on every resume, so replies keep reaching this screen.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        m_btnGuan = (Button) this.findViewById(R.id.btn_guan);
        m_btnOpen = (Button) this.findViewById(R.id.btn_open);
        m_llWifiLayout = (LinearLayout) this.findViewById(R.id.ll_wifi_layout);
        m_ivWifiPromptBg = (ImageView) this.findViewById(R.id.iv_wifi_prompt_bg);
        m_btnGuan.setOnClickListener(m_onClickListener);
        m_btnOpen.setOnClickListener(m_onClickListener);
        m_lvSsidList = (PullAbleLoadMoreListView) this.findViewById(R.id.lv_list);
        m_etNetName = (EditText) this.findViewById(R.id.et_net_name);
        m_etNetPwd = (EditText) this.findViewById(R.id.et_net_pwd);
        m_tvUrrentWifiContent = (TextView) this.findViewById(R.id.tv_current_wifi_content);
        m_rlCurrentWifi = (RelativeLayout) this.findViewById(R.id.rl_current_wifi);
        m_btnSubmit = (Button) this.findViewById(R.id.btn_complete);
        m_btnSubmit.setOnClickListener(m_onClickListener);
    }

    /**
     * 获取 WIFI参数
     */
    private void reqGetWifiPara() {
        // Asks for the "Client"/"GetWiFiPara" values named by the GetWiFiLabel array; the reply is
        // handled in the m_strThirdLabelGet branch of m_handler.
        byte[] dataXml = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel,
                m_strThirdLabelGet, R.array.GetWiFiLabel);
        NetManage.getSingleton().reqTap(dataXml, 41222);
    }

    /**
     * 获取 无线客户端扫描列表请求
     */
    private void reqGetWifiListPara() {
        // Offset 0 fetches the first page; onLoad asks for later pages with larger offsets.
        byte[] dataXml = XmlDevice.getWifiList(m_strDevId, 0, m_strThirdWifiListLabelGet);
        NetManage.getSingleton().reqTap(dataXml, 41222);
    }

    // 获取 WIFI参数 返回
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only messages with code 4660 carrying a StructDocument are handled; the last element
            // of its label path decides which reply this is.
            if (msg.what == 4660) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                if (m_strThirdLabelGet.equals(lastLabel)) {// 返回 获取 WIFI参数
                    // The spinner is hidden whether or not the reply reports success.
                    changeState(0);
                    m_mapLabel = XmlDevice.parseThird(document);
                    // Success is an "Err" value of "00"; any other value or a missing one leaves
                    // the screen unchanged.
                    if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
                            && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {// 返回成功
                        // Fields are filled only once per get, so a later reply does not overwrite
                        // what the user is typing; a successful set clears the flag again.
                        if (m_bIsEdit == false) {
                            // 获取 WIFI参数
                            for (int i = 0; i < m_arrayWifiLabel.length; i++) {
                                if (m_mapLabel.containsKey(m_arrayWifiLabel[i])
                                        && m_mapLabel.get(m_arrayWifiLabel[i]) != null) {
                                    if (m_arrayWifiLabel[i].equals("Ssid")) {
                                        String strSsid = XmlDevice.getLabelResult(m_mapLabel
                                                .get(m_arrayWifiLabel[i]));
                                        // A non-empty SSID means the client is connected: the
                                        // current network row and the form are shown and the open
                                        // button gets the theme colour. An empty SSID shows the
                                        // prompt image and gives the close button the theme
                                        // colour.
                                        if (!strSsid.isEmpty()) {
                                            m_rlCurrentWifi.setVisibility(View.VISIBLE);
                                            m_tvUrrentWifiContent.setText(strSsid);
                                            m_etNetName.setText(strSsid);
                                            m_llWifiLayout.setVisibility(View.VISIBLE);
                                            m_ivWifiPromptBg.setVisibility(View.GONE);
                                            m_btnGuan.setBackgroundColor(getResources().getColor(R.color.nav_bg));
                                            m_btnOpen.setBackgroundColor(getResources().getColor(R.color.theme));
                                        } else {
                                            m_llWifiLayout.setVisibility(View.GONE);
                                            m_ivWifiPromptBg.setVisibility(View.VISIBLE);
                                            m_btnGuan.setBackgroundColor(getResources().getColor(R.color.theme));
                                            m_btnOpen.setBackgroundColor(getResources().getColor(R.color.nav_bg));
                                        }
                                    } else if (m_arrayWifiLabel[i].equals("Pwd")) {
                                        String strPwd = XmlDevice.getLabelResult(m_mapLabel
                                                .get(m_arrayWifiLabel[i]));
                                        // An empty password leaves the field as it is.
                                        if (!strPwd.isEmpty()) {
                                            m_etNetPwd.setText(strPwd);
                                        }
                                    }
                                }
                            }
                            m_bIsEdit = true;
                        }
                    }
                } else if (m_strThirdLabelSet.equals(lastLabel)) {// 返回 设置 WIFI参数
                    // After a successful set, the fields are cleared and the flag is reset so the
                    // follow-up get reply fills them again; the spinner keeps running until that
                    // reply arrives.
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        m_etNetName.setText("");
                        m_etNetPwd.setText("");
                        m_bIsEdit = false;
                        reqGetWifiPara();
                        ToastUtil.showTips(R.string.all_ctrl_success);
                    } else {
                        // On failure the spinner is stopped here because no follow-up get is sent.
                        changeState(0);
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                } else if (lastLabel.equals(m_strThirdWifiListLabelGet)) {
                    processXmlGetWiFiData(stDocument);
                }
            }
            return false;
        }
    });

    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Turning Wi-Fi off sends a set request with an empty name and password; its reply
                // goes through the m_strThirdLabelSet branch like any other set.
                case R.id.btn_guan:// 关闭WIFI
                    m_llWifiLayout.setVisibility(View.GONE);
                    m_ivWifiPromptBg.setVisibility(View.VISIBLE);
                    m_btnGuan.setBackgroundColor(getResources().getColor(R.color.theme));
                    m_btnOpen.setBackgroundColor(getResources().getColor(R.color.nav_bg));
                    String strNetName = "";
                    String strNetPwd = "";
                    byte[] dataXml = XmlDevice.setSettingWifiCtrl(m_strDevId, strNetName, strNetPwd, m_strThirdLabelSet);
                    NetManage.getSingleton().reqTap(dataXml, 41222);
                    changeState(1);
                    break;
                // Opening only shows the form; nothing is sent until the complete button is
                // pressed.
                case R.id.btn_open:// 打开WIFI
                    m_llWifiLayout.setVisibility(View.VISIBLE);
                    m_ivWifiPromptBg.setVisibility(View.GONE);
                    m_btnGuan.setBackgroundColor(getResources().getColor(R.color.nav_bg));
                    m_btnOpen.setBackgroundColor(getResources().getColor(R.color.theme));
                    break;
                case R.id.btn_complete:// 完成
                    String strNetNameCtrl = m_etNetName.getText().toString();
                    String strNetPwdCtrl = m_etNetPwd.getText().toString();
                    // Both name and password must be non-empty; otherwise only a hint is shown and
                    // no request is sent.
                    if (!TextUtils.isEmpty(strNetNameCtrl) && !TextUtils.isEmpty(strNetPwdCtrl)) {
                        byte[] dataXmls = XmlDevice.setSettingWifiCtrl(m_strDevId, strNetNameCtrl, strNetPwdCtrl, m_strThirdLabelSet);
                        NetManage.getSingleton().reqTap(dataXmls, 41222);
                        changeState(1);
                    } else {
                        ToastUtil.showTips(R.string.register_null_hint);
                    }
                    break;
            }
        }
    };

    /**
     * Appends one page of scan results. A null parse result sets the list to state 3, and
     * m_isLoading stays set in that case.
     */
    protected void processXmlGetWiFiData(StructDocument stDocument) {
        StructMutilList stMutilList = XmlDevice.parseMultilList(
                stDocument.getDocument(), m_strSecondLabel, m_strThirdWifiListLabelGet);
        if (stMutilList == null) {
            m_lvSsidList.changeState(3);
        } else {
            for (int i = 0; i < stMutilList.getList().size(); i++) {
                HashMap<String, String> mapLabel = stMutilList.getList().get(i);
                StructXmlParam structEditItem = new StructXmlParam();
                // Each entry is wrapped as item type 33 for AdapterXmlParam.
                structEditItem.setType(33);
                structEditItem.setMapLabel(mapLabel);
                m_listXmlParam.add(structEditItem);
            }
            mMutlHashMapList.getList().addAll(stMutilList.getList());
            // Total and offset are overwritten by each page, while the list keeps growing.
            mMutlHashMapList.setTotal(stMutilList.getTotal());
            mMutlHashMapList.setOffset(stMutilList.getOffset());
            m_simpleTextAdapter.notifyDataSetChanged();
            m_lvSsidList.changeState(2);
            m_isLoading = false;
            // For example, with a total of 25 and pages of 10, 10 and 5 entries, the size reaches
            // 25 after the third page and the list is set to state 3, which is the same state
            // onLoad sets once everything is collected.
            if (mMutlHashMapList.getTotal() == mMutlHashMapList.getList().size()) {
                m_lvSsidList.changeState(3);
            }
        }
    }

    /**
     * 根据返回结果改变状态
     */
    private void changeState(int state) {
        // State 0 stops and hides the spinner, state 1 shows and starts it; any other value does
        // nothing.
        switch (state) {
            case 0:
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                m_loadingView.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
        }
    }

    /**
     * 处理加载更多
     */
    @Override
    public void onLoad(final PullAbleLoadMoreListView pullableListView) {
        // The check runs from a message posted 1 ms later on this thread's looper, not inside the
        // listener call.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The next offset is the count already collected; for example, after one page of
                // 10 entries the request asks from offset 10.
                int nextOffset = mMutlHashMapList.getList().size();
                // No request is sent while a page is still pending, including the one requested
                // in onCreate, or once every entry is collected.
                if (m_isLoading || nextOffset >= mMutlHashMapList.getTotal()) {
                    // 正在加载或已经加载全
                    if (m_isLoading) {
                        // A page is still pending, so the list is put in state 1 and no second
                        // request is sent.
                        m_lvSsidList.changeState(1);
                    } else {
                        m_lvSsidList.changeState(3);
                        m_isLoading = false;
                    }
                    return;
                }
                // 获取 无线客户端扫描列表
                byte[] dataXml = XmlDevice.getWifiList(m_strDevId, nextOffset, m_strThirdWifiListLabelGet);
                NetManage.getSingleton().reqTap(dataXml, 41222);
                // Blocks further loads until processXmlGetWiFiData receives this page.
                m_isLoading = true;
                m_isFirstLoad = true;
            }
        }.sendEmptyMessageDelayed(0, 1);
    }
}
