/*
 * Shows a device's keyboard-fault display settings and sends edited values back to it. onCreate
 * registers m_handler, sends a GetKeyboardFault request and starts the loading animation. The
 * handler adds a row to m_list for each display label whose reply value is not empty and keeps the
 * whole reply map in m_mapLabel. Inline edits only change m_mapLabel, which the save button sends
 * as SetKeyboardFault. A reply to either request stops the animation through changeState(2).
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Fault Display
 */
public class SettingFaultDisplayActivity extends MaBaseActivity {
    private ListView m_lvSendby;
    private List<StructXmlParam> m_list;
    private AdapterXmlParam m_adapterSetting;
    /**
     * Display names, parallel by index to m_arrayDisplayLabel.
     */
    private String[] m_arrayOption;
    private String[] m_arrayDisplayLabel;
    /**
     * The handler compares the last label of each reply with these two strings to tell the get
     * reply from the set reply.
     */
    private String m_thirdLabelGet = "GetKeyboardFault";
    private String m_thirdLabelSet = "SetKeyboardFault";
    private String m_strDevId;
    /**
     * Null until the first successful get reply; the save button does nothing while it is null.
     */
    private HashMap<String, String> m_mapLabel;
    private AnimationDrawable m_loadAnim;
    private ImageView m_loadingView;
    private Button m_btnSave;
    /**
     * Read from the IT_DEV_TYPE extra, or 0 when the extra is absent.
     */
    private long m_devType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setTitle(R.string.setting_fault_display);
        // 设置返回按钮
        setBackButton();
        // Registered before the request at the end of onCreate, so the reply reaches m_handler.
        NetManage.getSingleton().registerHandler(m_handler);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_devType = intent.getLongExtra("IT_DEV_TYPE", 0);

        m_loadingView = (ImageView) findViewById(R.id.iv_more);
        m_loadingView.setImageResource(android.R.color.transparent);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

        m_arrayOption = getResources().getStringArray(R.array.SingleFaultDiplayOption);
        m_arrayDisplayLabel = getResources().getStringArray(R.array.GetFaultDisplayLabel);

        m_list = new ArrayList<>();

        m_lvSendby = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(SettingFaultDisplayActivity.this, m_list);
        m_lvSendby.setAdapter(m_adapterSetting);

        m_adapterSetting.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int what, int position, String value) {
                // For what 0, the value is stored in the map under the row's label for the next
                // save; the row's shown value is not changed and the list is not redrawn here.
                switch (what) {
                    case 0:
                        m_mapLabel.put(m_list.get(position).getLabel(), value);
                        break;
                }
            }
        });

        m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_mapLabel != null) {
                    // Builds the body from m_mapLabel in the order of the GetFaultDisplayLabel
                    // array.
                    byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelSet, m_mapLabel, R.array.GetFaultDisplayLabel);
                    NetManage.getSingleton().reqTap(bytesXml, 41222);
                    changeState(1);
                }
            }
        });
        m_btnSave.setText(R.string.all_save);

        // Uses the same ordered builder as save, with m_mapLabel still null because no reply has
        // arrived yet.
        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelGet, m_mapLabel, R.array.GetFaultDisplayLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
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
            // Every message's obj is cast to StructDocument, with no check on msg.what.
            StructDocument stDocument = (StructDocument) msg.obj;
            Document document = stDocument.getDocument();
            String[] arrayLabels = stDocument.getArrayLabels();

            String strlastLabel = arrayLabels[arrayLabels.length - 1];
            if (m_thirdLabelGet.equals(strlastLabel)) {
                changeState(2);
                if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                    m_mapLabel = XmlDevice.parseThird(document);
                    // Rows are added after any rows already in m_list, and labels whose value is
                    // null or empty are skipped. With labels A, B and C and B empty, A becomes row
                    // 0 and C row 1.
                    for (int i = 0; i < m_arrayDisplayLabel.length; i++) {
                        if (m_mapLabel.containsKey(m_arrayDisplayLabel[i])) {
                            if (!TextUtils.isEmpty(m_mapLabel.get(m_arrayDisplayLabel[i]))) {
                                StructXmlParam structEditItem = new StructXmlParam();
                                structEditItem.setXmlVal(m_mapLabel.get(m_arrayDisplayLabel[i]));
                                structEditItem.setOptionName(m_arrayOption[i]);
                                structEditItem.setLabel(m_arrayDisplayLabel[i]);
                                m_list.add(structEditItem);
                            }
                        }
                    }
                    m_adapterSetting.notifyDataSetChanged();
                }
            } else if (m_thirdLabelSet.equals(strlastLabel)) {
                changeState(2);
                XmlDevice.showXmlResultToastTips(document, arrayLabels);
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });


    /**
     * State 1 hides save and starts the spinner while a request is pending; state 2 stops the
     * spinner and shows save again. Other values change nothing.
     */
    private void changeState(int state) {
        switch (state) {
            case 1:
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadingView.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
            case 2:
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
