/*
 * Shows a device's email settings as a list of label and value rows and sends edited values back
 * to it. onCreate registers m_handler with the NetManage singleton, sends a GetEmail request and
 * shows the loading animation. The handler builds m_listXmlParam from the reply, keeps the reply's
 * label-to-value map in m_hmLabel and sets m_bIsEdit. Edits made inline through the adapter
 * callback or through MaEditParaActivity update both the row and m_hmLabel, so the save button can
 * send m_hmLabel as a SetEmail request. changeState switches between the spinner and the save
 * button around each request.
 */
package com.activity.panel;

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

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingEmailActivity extends MaBaseActivity {
    /**
     * Display names, parallel by index to m_arrayLabel; the handler reads both with the same index
     * i.
     */
    private String[] m_arrayOption;
    private String[] m_arrayLabel;
    /**
     * Rows shown in the list; a row's position is also the request code used when it is opened in
     * the editor.
     */
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterXmlParam;
    /**
     * Label-to-value map from the last successful GetEmail reply; it is null until then, so the
     * save button does nothing before a reply arrives.
     */
    private HashMap<String, String> m_hmLabel;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    private String m_strDevId;
    private Button m_btnSave;
    /**
     * Stays false until the first successful GetEmail reply fills the list; item clicks are
     * ignored until then.
     */
    private boolean m_bIsEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        // 设置返回按钮
        setBackButton();
        // 设置标题
        setTitle(R.string.setting_email);

        // Registered before the GetEmail request below is sent, so its reply reaches m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // The animation is set as the background, so getBackground on the next lines returns the
        // drawable cast to AnimationDrawable.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        ListView lvList = (ListView) findViewById(R.id.lv_setting_system);
        // 所有栏目
        m_arrayOption = getResources().getStringArray(R.array.GetEmailOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetEmailLabel);
        m_listXmlParam = new ArrayList<>();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        lvList.setAdapter(m_adapterXmlParam);

        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (m_bIsEdit) {
                    // Only rows of type 1 open the separate editor; clicks on other rows do
                    // nothing here.
                    if (m_listXmlParam.get(position).getType() == 1) {
                        Intent intent = new Intent(SettingEmailActivity.this, com.activity.defense.MaEditParaActivity.class);
                        intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                        intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                        // Passing the row position as the request code lets onActivityResult find
                        // the row to update.
                        startActivityForResult(intent, position);
                    }
                }
            }
        });

        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int what, int position, String value) {
                // For what 0, the new value goes into the map that save sends and into the row
                // that is shown; the list is redrawn for any code.
                switch (what) {
                    case 0:
                        m_hmLabel.put(m_listXmlParam.get(position).getLabel(), value);
                        m_listXmlParam.get(position).setXmlVal(value);
                        break;
                }
                m_adapterXmlParam.notifyDataSetChanged();
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_hmLabel != null) {
                    // The "Err" entry is taken out of the map before it becomes the SetEmail body.
                    if (m_hmLabel.containsKey("Err")) {
                        m_hmLabel.remove("Err");
                    }
                    // Builds the body from m_hmLabel in the order of m_arrayLabel.
                    byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetEmail", m_hmLabel, m_arrayLabel);
                    NetManage.getSingleton().reqTap(bytesXml, 41222);
                    changeState(1);
                }
            }
        });

        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "GetEmail", R.array.GetEmailLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
        m_bIsEdit = false;
        changeState(1);
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only messages with what 4660 are read as replies; any other message falls through to
            // return false.
            if (msg.what == 4660) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();

                // The last label of the reply's path tells whether it answers GetEmail or
                // SetEmail.
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                if ("GetEmail".equals(lastLabel)) {
                    changeState(2);
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        // The map is replaced on every successful reply, but the rows are rebuilt
                        // only while m_bIsEdit is false.
                        m_hmLabel = XmlDevice.parseThird(document);
                        if (!m_bIsEdit) {
                            m_listXmlParam.clear();
                            // Labels that are missing or null in the reply get no row, so row
                            // positions can differ from array indices: with labels A, B and C and
                            // B missing, A is row 0 and C is row 1.
                            for (int i = 0; i < m_arrayLabel.length; i++) {
                                if (m_hmLabel.containsKey(m_arrayLabel[i])) {
                                    if (m_hmLabel.get(m_arrayLabel[i]) != null) {
                                        StructXmlParam structEditItem = new StructXmlParam();
                                        structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                                        structEditItem.setOptionName(m_arrayOption[i]);
                                        structEditItem.setLabel(m_arrayLabel[i]);
                                        m_listXmlParam.add(structEditItem);
                                    }
                                }
                            }
                            m_adapterXmlParam.notifyDataSetChanged();
                            m_bIsEdit = true;
                        }
                    }
                    m_btnSave.setVisibility(View.VISIBLE);
                } else if ("SetEmail".equals(lastLabel)) {
                    changeState(2);
                    XmlDevice.showXmlResultToastTips(document, arrayLabels);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only a RESULT_OK return updates anything; its PARA extra goes into both the row at
        // requestCode and the map.
        if (resultCode == RESULT_OK) {
            Bundle bundle = intent.getExtras();
            String strPara = bundle.getString("PARA");
            m_listXmlParam.get(requestCode).setXmlVal(strPara);
            m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    /**
     * State 1 means a request is pending and hides the save button; state 2 means a reply came and
     * shows it again. Other values change nothing.
     */
    private void changeState(int state) {
        switch (state) {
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
            default:
                break;
        }
    }
}
