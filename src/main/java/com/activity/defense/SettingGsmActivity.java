/*
 * Shows a device's GSM settings as an editable list and sends the edited values back. onCreate
 * builds the list, registers m_handler with NetManage and sends a GetGsmStatus request. The reply,
 * message 4660, fills m_hmLabel and the rows in the order of the GetGsmLabel array and turns on
 * editing. Row taps open an editor activity keyed by row position, and onActivityResult or the
 * adapter callback writes each new value into m_hmLabel. Save sends m_hmLabel as SetGsmStatus, and
 * changeState shows the loading animation until the reply arrives.
 */
package com.activity.defense;

import android.content.Context;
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

import com.activity.panel.SettingSimpleListActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingGsmActivity extends MaBaseActivity {
    private Context m_context;
    private Button m_btnSave;
    private ImageView m_ivLoading;

    private ListView m_lvSettingSystem;
    private AdapterXmlParam m_adapterXmlParam;
    private List<StructXmlParam> m_listStructXmlParam;
    private AnimationDrawable m_loadAnim;

    /**
     * Second- and third-level labels that build the XML path; the last element of a reply's label
     * path is compared against the two third labels to tell Get replies from Set replies.
     */
    private String m_strSecondLabel  = "Client";
    private String m_strThirdLabelSet = "SetGsmStatus";
    private String m_strThirdLabelGet = "GetGsmStatus";
    /**
     * Parallel arrays: m_arrayOption[i] is the display name for the XML label m_arrayLabel[i], so
     * both resource arrays must keep the same length and order.
     */
    private String[] m_arrayOption;
    private String[] m_arrayLabel;
    private String m_strDevId;
    /**
     * Null until the first successful Get reply, then maps every label the device returned to its
     * value; it is the payload Save sends, so edits must be written here to be saved.
     */
    private HashMap<String, String> m_hmLabel;

    /**
     * Stays false until a Get reply has filled the list, so row taps before that are ignored.
     */
    private boolean m_bIsEdit;

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_right: {// 提交
                    // Before the Get reply arrives m_hmLabel is null, so Save does nothing.
                    if (m_hmLabel != null) {
                        // Passing m_arrayLabel makes the Set request list the labels in the same
                        // order as the Get request.
                        byte[] byData = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel,
                                m_strThirdLabelSet, m_hmLabel, m_arrayLabel);
                        NetManage.getSingleton().reqTap(byData, 41222);
                        // Hides Save and shows the spinner until a reply brings changeState(2),
                        // which blocks repeated submits.
                        changeState(1);
                    }
                }
                break;
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660: {
                    // Any 4660 reply ends the waiting state, whichever request it answers.
                    changeState(2);
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document tempDoc = stDocument.getDocument();
                    String[] s32XmlItems = stDocument.getArrayLabels();
                    String strJsonLabel = s32XmlItems[s32XmlItems.length - 1];
                    if (m_strThirdLabelGet.equals(strJsonLabel)) {
                        if (XmlDevice.parseReqIsSuccess(tempDoc, s32XmlItems)) {
                            // Replaces the whole map, so values edited before a later Get reply
                            // are discarded.
                            m_hmLabel = XmlDevice.parseThird(tempDoc);
                            // Clearing first keeps repeated Get replies from adding duplicate
                            // rows.
                            m_listStructXmlParam.clear();
                            for (int i = 0; i < m_arrayLabel.length; i++) {
                                // Labels the device did not return, or returned as null, get no
                                // row, so row positions can fall behind array indices. For
                                // example, if the second of three labels is missing, row 1 holds
                                // label 2. Later code therefore reads the label from the row
                                // instead of from m_arrayLabel.
                                if (m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i]) != null) {
                                    StructXmlParam stEditItem = new StructXmlParam();
                                    stEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                                    stEditItem.setOptionName(m_arrayOption[i]);
                                    stEditItem.setLabel(m_arrayLabel[i]);

                                    // Only the LineLoss row gets selector names, taken from the
                                    // LineCutAlarmType array.
                                    if (m_arrayLabel[i].equals("LineLoss")) {
                                        stEditItem.setSelectorNames(getResources().getStringArray(R.array.LineCutAlarmType));
                                    }

                                    m_listStructXmlParam.add(stEditItem);
                                }
                            }
                            m_adapterXmlParam.notifyDataSetChanged();
                            m_bIsEdit = true;
                        }
                    } else if (m_strThirdLabelSet.equals(strJsonLabel)) {
                        XmlDevice.showXmlResultToastTips(tempDoc, s32XmlItems);
                    }
                }
                break;
            }
            return false;
        }
    });

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_dev_net_gsm);
        setBackButton();

        // Also called in onResume, so replies reach this screen again after it returns to the
        // foreground.
        NetManage.getSingleton().registerHandler(m_handler);

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // Clearing the image leaves the animated background visible; the cast below needs
        // loading_anim to be an animation drawable.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setText(R.string.all_save);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_context = this;

        m_arrayOption = getResources().getStringArray(R.array.GetGsm);
        m_arrayLabel = getResources().getStringArray(R.array.GetGsmLabel);

        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        m_adapterXmlParam.setIsNumberPage(true);
        m_lvSettingSystem.setAdapter(m_adapterXmlParam);

        m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                if (m_bIsEdit) {
                    // The row's type chooses the editor: 1 opens a text editor with the current
                    // value, 3 opens a single-choice list with the selector names and selected
                    // position, and 21 opens an 8-bit setting screen. Other types open nothing.
                    // The row position is the request code, so onActivityResult can find the row
                    // again.
                    if (m_listStructXmlParam.get(s32Position).getType() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
                        intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
                        intent.setClass(m_context, MaEditParaActivity.class);
                        startActivityForResult(intent, s32Position);

                    } else if (m_listStructXmlParam.get(s32Position).getType() == 3) {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
                        intent.putExtra("STRING_LIST", m_listStructXmlParam.get(s32Position).getSelectorNames());
                        intent.putExtra("SEL_ITEM_POS", m_listStructXmlParam.get(s32Position).getSelPosition());
                        intent.setClass(m_context, SettingSimpleListActivity.class);
                        startActivityForResult(intent, s32Position);

                    } else if (m_listStructXmlParam.get(s32Position).getType() == 21) {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
                        intent.putExtra("BIT_LENGTH", 8);
                        intent.putExtra("PRE_NAME", getString(R.string.wireless_remote));
                        intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
                        intent.setClass(m_context, SimpleBitSettingActivity.class);
                        startActivityForResult(intent, s32Position);
                    }
                }
            }
        });

        // For callback code 0, an edit made inside the row is stored in m_hmLabel under that row's
        // label; the row's own value is left unchanged.
        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int s32What, int s32Position, String strEnable) {
                switch (s32What) {
                    case 0: {
                        m_hmLabel.put(m_listStructXmlParam.get(s32Position).getLabel(), strEnable);
                    }
                    break;
                }
            }
        });

        // The initial Get request lists only the labels, with no values.
        byte[] byData = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel,
                m_strThirdLabelGet, m_arrayLabel);
        NetManage.getSingleton().reqTap(byData, 41222);
        changeState(1);
    }

    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * The request code is the row position given to startActivityForResult. The returned PARA
     * value updates both the row shown and m_hmLabel, so the next Save sends it.
     */
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent data) {
        super.onActivityResult(s32RequestCode, s32ResultCode, data);
        if (s32ResultCode == RESULT_OK) {
            String strPara = data.getExtras().getString("PARA");
            m_listStructXmlParam.get(s32RequestCode).setXmlVal(strPara);
            m_hmLabel.put(m_listStructXmlParam.get(s32RequestCode).getLabel(), strPara);
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    /**
     * State 1 means a request is pending (spinner on, Save hidden) and state 2 means idle; any
     * other value changes nothing.
     */
    private void changeState(int s32State) {
        switch (s32State) {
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
}
