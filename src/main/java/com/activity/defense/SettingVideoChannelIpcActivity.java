/*
 * Builds an editable list of one video channel's connection settings from the map passed in as
 * IT_HMDATA, lets the user change rows in child screens, and sends the result to the device
 * identified by IT_DEV_ID. onCreate turns the map into rows in m_listStructXmlParam. Each row tap
 * starts an editor with the row's index as request code, and onActivityResult writes the returned
 * PARA into both the row and m_hmData, so the two stay in step. The search icon uses request code
 * 100, and its result overwrites Ip, Port and En. The adapter's save callback sends all labelled
 * row values, and m_handler, registered in onResume, closes the screen with RESULT_OK when the
 * matching reply reports success.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.panel.SettingSimpleListActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingVideoChannelIpcActivity extends MaBaseActivity {

    /**
     * Sent as the request name in the save XML; m_handler also compares it with the last label of
     * each reply to recognise the answer to that request.
     */
    private final String LABEL_EDIT_ONVIF = "OnvifEdit";
    private final int NET_TYPE_ONVIF = 0;
    /**
     * NetType value for which the VoiceMode row is made visible, both at start and after NetType
     * is edited.
     */
    private final int NET_TYPE_MA = 1;

    private Context m_context;
    private AdapterXmlParam m_adapterXmlParam;
    /**
     * Rows shown by the adapter, in display order; a row's index doubles as the request code of
     * its editor, so rows must not be reordered while an editor is open.
     */
    private List<StructXmlParam> m_listStructXmlParam;
    /**
     * Current values keyed by XML label, filled from the intent and updated on every accepted
     * edit; missing keys get defaults in onCreate.
     */
    private HashMap<String, String> m_hmData;
    /**
     * Stays null until a search result arrives; from then on its Uuid and SvrUrl, when present,
     * are sent instead of those in m_hmData.
     */
    private HashMap<String, String> m_hmSearchLabel;
    private String m_strDevId;
    private LoadingDialog m_dialogWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_video_channel);
        setBackButton();
        m_context = this;

        Intent intent = getIntent();
        // The map is the caller's extra and is written to in place from here on; Ch, NetType and
        // the other keys are read from it below.
        m_hmData = (HashMap<String, String>) intent.getSerializableExtra("IT_HMDATA");
        m_strDevId = intent.getStringExtra("IT_DEV_ID");

        ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);

        ImageView ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
        ivMore.setVisibility(View.VISIBLE);
        ivMore.setImageResource(R.drawable.all_search);

        m_dialogWait = new LoadingDialog(this);
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        lvSetting.setAdapter(m_adapterXmlParam);

        lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                StructXmlParam structXmlParam = m_listStructXmlParam.get(s32Position);
                // Taps on rows not marked editable do nothing; the Ch and Ip rows are built with
                // edit off, so they only change through the search result.
                if (structXmlParam.isEdit()) {
                    if (structXmlParam.getType() == 1) { //文本输入框

                        Intent intent = new Intent(m_context, MaEditParaActivity.class);
                        intent.putExtra("TITLE", structXmlParam.getOptionName());
                        intent.putExtra("PARA", structXmlParam.getXmlVal());
                        // Passing the position as request code lets onActivityResult find this row
                        // again without storing any other state.
                        startActivityForResult(intent, s32Position);

                    } else if (structXmlParam.getType() == 3) { //下拉列表
                        // Type 3 opens a single-choice list preselected at the row's current
                        // position; the chosen value comes back in PARA.
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
                        intent.putExtra("STRING_LIST", m_listStructXmlParam.get(s32Position).getSelectorNames());
                        intent.putExtra("SEL_ITEM_POS", m_listStructXmlParam.get(s32Position).getSelPosition());
                        intent.setClass(m_context, SettingSimpleListActivity.class);
                        startActivityForResult(intent, s32Position);
                    }else if (structXmlParam.getType() == 21) { //二级子项目
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
                        intent.putExtra("PARA", structXmlParam.getXmlVal());
                        intent.putExtra("STRING_LIST", m_listStructXmlParam.get(s32Position).getSelectorNames());
                        intent.setClass(m_context, SimpleBitNameSettingActivity.class);
                        startActivityForResult(intent, s32Position);
                    }
                }
            }
        });

        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int s32What, int s32Position, String bEnable) {
                switch (s32What) {

                    // What 0 is the enable toggle; an empty value is ignored, otherwise the row
                    // and the En key of the map get the same new value.
                    case 0:
                        if (!TextUtils.isEmpty(bEnable)) {
                            m_listStructXmlParam.get(s32Position).setXmlVal(bEnable);
                            m_hmData.put("En", bEnable);
                        }
                        break;

                    // What 1 is the save action: a map is built from every row with a non-empty
                    // label, which leaves out the type 4 and type 16 rows since they have none.
                    case 1:
                        HashMap<String, String> hmLabel = new HashMap<String, String>();

                        for (int i = 0; i < m_listStructXmlParam.size(); i++) {
                            StructXmlParam structXmlParam = m_listStructXmlParam.get(i);
                            if (!TextUtils.isEmpty(structXmlParam.getLabel()))
                                hmLabel.put(structXmlParam.getLabel(), structXmlParam.getXmlVal());
                        }
                        // Before any search the identity fields come from the original data; after
                        // a search only the keys the search returned are added.
                        if (m_hmSearchLabel != null) {
                            if (m_hmSearchLabel.containsKey("Uuid")) {
                                hmLabel.put("Uuid", m_hmSearchLabel.get("Uuid"));
                            }
                            if (m_hmSearchLabel.containsKey("SvrUrl")) {
                                hmLabel.put("SvrUrl", m_hmSearchLabel.get("SvrUrl"));
                            }
                        } else {
                            hmLabel.put("Uuid", m_hmData.get("Uuid"));
                            hmLabel.put("SvrUrl", m_hmData.get("SvrUrl"));
                        }
                        // Ch replaces the row value with the stored one, so the 1-based display
                        // value is never sent; a stored 0 is shown as 1 but sent as 0.
                        hmLabel.put("Ch", m_hmData.get("Ch"));
                        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Client", LABEL_EDIT_ONVIF, hmLabel);
                        // The wait dialog stays up until m_handler sees the reply labelled
                        // OnvifEdit.
                        NetManage.getSingleton().reqTap(bytesXml, 41222);
                        m_dialogWait.show();
                        break;

                    default:
                        break;
                }
            }
        });

        StructXmlParam structEditItem = new StructXmlParam();
        // channel is shown 1-based
        int s32Ch = XmlDevice.getS32Value(m_hmData.get("Ch"));
        s32Ch = s32Ch + 1;
        structEditItem.setXmlVal(XmlDevice.setS32Value(s32Ch));
        structEditItem.setOptionName(getString(R.string.setting_select_ch));
        structEditItem.setLabel("Ch");
        structEditItem.setEdit(false);
        m_listStructXmlParam.add(structEditItem);


        structEditItem = new StructXmlParam();
        boolean bEn = XmlDevice.getBolValue(m_hmData.get("En"));
        structEditItem.setXmlVal(XmlDevice.setBolValue(bEn));
        // The normalised value is written back so the map holds the same form as the row, even if
        // En is never touched.
        m_hmData.put("En", XmlDevice.setBolValue(bEn));
        structEditItem.setOptionName(getString(R.string.all_en));
        structEditItem.setLabel("En");
        m_listStructXmlParam.add(structEditItem);

        structEditItem = new StructXmlParam();
        structEditItem.setLabel("NetType");
        structEditItem.setOptionName(getString(R.string.all_type));
        structEditItem.setXmlVal(m_hmData.get("NetType"));
        structEditItem.setSelectorNames(new String[]{"ONVIF", "PRIVATE"});
        m_listStructXmlParam.add(structEditItem);

        structEditItem = new StructXmlParam();
        String strIp = XmlDevice.getStrValue(m_hmData.get("Ip"));
        // An empty Ip gets a fixed default, written to the map in IP form so that it is sent even
        // if the user never edits it.
        if (TextUtils.isEmpty(strIp)) {
            strIp = "192.168.1.168";
            m_hmData.put("Ip", XmlDevice.setIpValue(strIp));
        }

        structEditItem.setXmlVal(XmlDevice.setIpValue(strIp));
        structEditItem.setOptionName(getString(R.string.setting_local_ip));
        structEditItem.setLabel("Ip");
        structEditItem.setEdit(false);
        m_listStructXmlParam.add(structEditItem);

        structEditItem = new StructXmlParam();

        // When the map has no Port key, get returns null, TextUtils.isEmpty is true and a bounded
        // zero value is built; otherwise the stored string is used as it is.
        structEditItem.setXmlVal(!m_hmData.containsKey("Port") &&  TextUtils.isEmpty( (String) m_hmData.get("Port")) ? XmlDevice.setS32Value(0, 0, 65535): (String) m_hmData.get("Port") );
        structEditItem.setOptionName(getString(R.string.setting_local_port));
        structEditItem.setLabel("Port");
        m_listStructXmlParam.add(structEditItem);

        structEditItem = new StructXmlParam();

        // Same rule as Port: the admin default is used only when the map has no User key.
        structEditItem.setXmlVal( !m_hmData.containsKey("User") &&  TextUtils.isEmpty( (String) m_hmData.get("User")) ?XmlDevice.setStrValue("admin",96):m_hmData.get("User"));
        structEditItem.setOptionName(getString(R.string.account_account));
        structEditItem.setLabel("User");
        m_listStructXmlParam.add(structEditItem);

        structEditItem = new StructXmlParam();
        structEditItem.setXmlVal( !m_hmData.containsKey("Pwd") &&  TextUtils.isEmpty((String) m_hmData.get("Pwd")) ? XmlDevice.setStrValue("", 64):m_hmData.get("Pwd"));
        structEditItem.setOptionName(getString(R.string.account_pass));
        structEditItem.setLabel("Pwd");
        m_listStructXmlParam.add(structEditItem);

        // The VoiceMode row exists only if the incoming data has that key, and it is visible only
        // while NetType equals NET_TYPE_MA.
        if(m_hmData.containsKey("VoiceMode")){
            structEditItem = new StructXmlParam();
            structEditItem.setXmlVal((String) m_hmData.get("VoiceMode"));
            structEditItem.setOptionName(getString(R.string.setting_voice_mode));
            structEditItem.setLabel("VoiceMode");
            structEditItem.setSelectorNames(getResources().getStringArray(
                    R.array.VoiceMode));
            // For example, NetType 1 shows the row and 0 hides it; the hidden row is still in the
            // list, so its value is still sent on save.
            structEditItem.setVisible(XmlDevice.getS32Value(m_hmData.get("NetType")) == NET_TYPE_MA );
            m_listStructXmlParam.add(structEditItem);
        }


        // The type 4 and save rows carry no label, so they never enter m_hmData or the save
        // request.
        structEditItem = new StructXmlParam();
        structEditItem.setType(4);
        m_listStructXmlParam.add(structEditItem);

        structEditItem = new StructXmlParam();
        structEditItem.setType(16);
        structEditItem.setOptionName(getString(R.string.all_save));
        m_listStructXmlParam.add(structEditItem);

        m_adapterXmlParam.notifyDataSetChanged();
    }

    public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_more:
                    // The search screen gets the current NetType as an int; its result comes back
                    // with request code 100.
                    Intent intent = new Intent(m_context, SettingChOnvifSearchActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("NetType", XmlDevice.getS32Value(m_hmData.get("NetType")));
                    startActivityForResult(intent, 100);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens on every resume so replies reach m_handler while this screen is in
        // front.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before destruction keeps Android from
        // reporting a leaked window.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        super.onDestroy();
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Only this message code is handled; its obj is a StructDocument holding the
                // parsed reply and its label path.
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document document = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    // The last label identifies which request a reply answers; replies to any
                    // other request fall through untouched.
                    String lastLabel = arrayLabels[arrayLabels.length - 1];


                    if (LABEL_EDIT_ONVIF.equals(lastLabel)) {
                        if (m_dialogWait.isShowing()) {
                            m_dialogWait.dismiss();
                        }

                        boolean bSuccess = XmlDevice.parseReqIsSuccess(document, arrayLabels);
                        if (bSuccess) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            // RESULT_OK tells the launching screen that the device accepted the
                            // change; on failure the screen stays open so the user can retry.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, as
            // Handler.Callback defines.
            return false;
        }
    });


    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent data) {
        // Cancelled editors change nothing; data is only read when RESULT_OK.
        if (s32ResultCode == RESULT_OK) {
            String strPara = data.getStringExtra("PARA");
            // 100: result of the ONVIF device search
            if (s32RequestCode == 100) {
                // NetType 0 from the search sets Port to 554, any other value sets 8000; En is
                // forced on in the same pass.
                int s32NetType = data.getIntExtra("NetType",0);
                m_hmSearchLabel = (HashMap<String, String>) data.getExtras()
                        .getSerializable("IT_HMDATA");
                for (int i = 0; i < m_listStructXmlParam.size(); i++) {
                    StructXmlParam structXmlParam = m_listStructXmlParam.get(i);
                    if ("Ip".equals(structXmlParam.getLabel())) {
                        structXmlParam.setXmlVal(strPara);
                        m_hmData.put("Ip", strPara);
                    } else if ("Port".equals(structXmlParam.getLabel())) {
                        if(s32NetType == 0){
                            structXmlParam.setXmlVal(XmlDevice.setS32Value(554));
                            m_hmData.put("Port", XmlDevice.setS32Value(554));
                        }else{
                            structXmlParam.setXmlVal(XmlDevice.setS32Value(8000));
                            m_hmData.put("Port", XmlDevice.setS32Value(8000));
                        }
                    }else if ("En".equals(structXmlParam.getLabel())) {
                        structXmlParam.setXmlVal(XmlDevice.setBolValue(true));
                        m_hmData.put("En", XmlDevice.setBolValue(true));
                    }
                }
            } else {
                // Any other request code is a row index set in onItemClick.
                StructXmlParam structXmlParam = m_listStructXmlParam.get(s32RequestCode);
                structXmlParam.setXmlVal(strPara);
                // The row's label is the map key, so Port edits land in m_hmData under Port.
                m_hmData.put(structXmlParam.getLabel(), strPara);

                // A changed NetType updates VoiceMode visibility right away, using the value just
                // stored in the row.
                if( "NetType".equals( structXmlParam.getLabel() ) && m_hmData.containsKey("VoiceMode") ){
                    for (int i = 0; i < m_listStructXmlParam.size(); i++) {
                        StructXmlParam structXmlParamItem = m_listStructXmlParam.get(i);
                        if( "VoiceMode".equals( structXmlParamItem.getLabel() ) ){
                            structXmlParamItem.setVisible(XmlDevice.getS32Value(structXmlParam.getXmlVal()) ==  NET_TYPE_MA);
                        }
                    }
                }
            }
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }
}
