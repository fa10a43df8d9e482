/*
 * Edits a device's network parameters as a list that is filled from a GetNet reply and saved as a
 * SetNet request through NetManage. onCreate registers m_handler, sends GetNet and shows the
 * loading animation. The handler builds the rows once; for Wi-Fi panels, as judged from
 * m_s64DevType, it first puts a tips row at position 0. Edits from the adapter callback or from
 * MaEditParaActivity update both the row and m_hmLabel, which the save button sends in
 * m_arrayLabel order. changeState swaps the loading animation and the save button.
 */
package com.activity.panel;

import android.app.Activity;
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
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingNetWorkActivity extends MaBaseActivity {
    /**
     * Handles only what 4660. Every reply stops the animation and shows save, and the GetNet
     * branch may hide save again. Returning false lets the Handler's own handleMessage run as
     * well.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660: {
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document root = stDocument.getDocument();
                    String[] arrayLabel = stDocument.getArrayLabels();
                    String strLastLabel = arrayLabel[arrayLabel.length - 1];
                    changeState(2);

                    if ("GetNet".equals(strLastLabel)) {
                        if (XmlDevice.parseReqIsSuccess(root, arrayLabel)) {
                            // m_hmLabel is reassigned on every successful GetNet reply, even when
                            // m_bIsEdit means the rows are kept.
                            m_hmLabel = XmlDevice.parseThird(root);
                            if (!m_bIsEdit) {
                                m_listXmlParam.clear();
                                // The tips row has no label or value, so the parameter rows shift
                                // down by one. For a Wi-Fi panel with labels A and B both present,
                                // the rows are tips at 0, A at 1 and B at 2.
                                if (DeviceUtil.checkIsWiFiPanel(m_s64DevType)) {
                                    // tips row shown above the parameters
                                    StructXmlParam structEditItem = new StructXmlParam();
                                    structEditItem.setType(17);
                                    structEditItem.setOptionName(getString(R.string.setting_param_tips));
                                    m_listXmlParam.add(structEditItem);
                                }
                                // Labels absent from the reply or mapped to null get no row.
                                // m_arrayOption is read with the same index, so it must line up
                                // with m_arrayLabel.
                                for (int i= 0; i < m_arrayLabel.length; i++) {
                                    if (m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i]) != null) {
                                        // init setting param struct
                                        StructXmlParam structEditItem = new StructXmlParam();
                                        structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                                        structEditItem.setOptionName(m_arrayOption[i]);
                                        structEditItem.setLabel(m_arrayLabel[i]);

                                        // add data and refresh list
                                        m_listXmlParam.add(structEditItem);
                                    }
                                }

                                m_adapterXmlParam.notifyDataSetChanged();
                                // Rows are built once; later GetNet replies only replace
                                // m_hmLabel.
                                m_bIsEdit = true;

                                // Hiding save here overrides the changeState(2) above. Because of
                                // the tips row, a Wi-Fi panel keeps save visible even when no
                                // parameter row was added.
                                if(m_listXmlParam.size() < 1) {
                                    m_btnSave.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    } else if ("SetNet".equals(strLastLabel)) {
                        XmlDevice.showXmlResultToastTips(root, arrayLabel);
                    }

                    break;
                }
            }

            return false;
        }
    });

    private Button                  m_btnSave;			// title save button

    /**
     * Display names matched by index to m_arrayLabel.
     */
    private String[] 				m_arrayOption;	    // String[] text array
    /**
     * Tag names from R.array.GetNetLabel; they set the row order and the SetNet field order.
     */
    private String[]                m_arrayLabel;

    private String					m_strDevId;
    /**
     * Read from IT_DEV_TYPE with default 0; it only decides whether the tips row is added.
     */
    private long					m_s64DevType;

    // data array initialize
    private List<StructXmlParam>  	m_listXmlParam;
    private AdapterXmlParam			m_adapterXmlParam;

    private ImageView               m_ivLoading;
    private AnimationDrawable       m_loadAnim;
    /**
     * Starts false as a field default, since onCreate never assigns it; row clicks are ignored
     * until the list is built.
     */
    private boolean                 m_bIsEdit;
    /**
     * Null until a GetNet reply succeeds, so save does nothing before then.
     */
    private HashMap<String, String> m_hmLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.setting_network);

        // register handler
        NetManage.getSingleton().registerHandler(m_handler);

        // init view
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        //Get intent data
        Intent itGet = getIntent();
        m_strDevId = itGet.getStringExtra("IT_DEV_ID");
        m_s64DevType = itGet.getLongExtra("IT_DEV_TYPE", 0);

        m_arrayOption  = getResources().getStringArray(R.array.GetNetOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetNetLabel);

        m_listXmlParam = new ArrayList<StructXmlParam>();
        ListView listView = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(SettingNetWorkActivity.this, m_listXmlParam);
        listView.setAdapter(m_adapterXmlParam);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                // type 1 items are edited on a separate page
                if (m_bIsEdit && m_listXmlParam.get(s32Position).getType() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("TITLE",
                            m_listXmlParam.get(s32Position).getOptionName());
                    intent.putExtra("PARA",
                            m_listXmlParam.get(s32Position).getXmlVal());
                    intent.setClass(SettingNetWorkActivity.this, com.activity.defense.MaEditParaActivity.class);
                    // The row position is the request code; onActivityResult uses it as the list
                    // index.
                    startActivityForResult(intent, s32Position);
                }
            }
        });

        //XML Param value changed call back.
        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int nWhat, int position, String strParam) {
                // Case 0 keeps the map used for saving and the displayed row in step; the refresh
                // below runs for any nWhat.
                switch (nWhat) {
                    case 0:
                        m_hmLabel.put(m_listXmlParam.get(position).getLabel(), strParam);
                        m_listXmlParam.get(position).setXmlVal(strParam);
                        break;
                }
                m_adapterXmlParam.notifyDataSetChanged();
            }
        });

        m_btnSave = (Button)findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_hmLabel != null) {
                    if (m_hmLabel.containsKey("Err")) {
                        m_hmLabel.remove("Err");
                    }

                    // m_hmLabel values are serialized in m_arrayLabel order, with the same 41222
                    // code as the GetNet request; save stays hidden until the SetNet reply
                    // arrives.
                    byte[] xmlSet = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetNet", m_hmLabel, m_arrayLabel);
                    NetManage.getSingleton().reqTap(xmlSet, 41222);
                    changeState(1);
                }
            }
        });

        // request current network settings
        byte[] xmlDefaultGetPara = XmlDevice.setSimplePara(m_strDevId, "Host", "GetNet", R.array.GetNetLabel);
        NetManage.getSingleton().reqTap(xmlDefaultGetPara, 41222);

        changeState(1);
    }

    @Override
    protected void onResume() {
        // Registers m_handler again on each return to the foreground, for example after
        // MaEditParaActivity finishes.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
        super.onActivityResult(s32RequestCode, s32ResultCode, intent);
        // Only RESULT_OK applies; the value is written to both the row and m_hmLabel, so the list
        // and the next save agree.
        if (s32ResultCode == Activity.RESULT_OK) {
            String strPara = intent.getExtras().getString("PARA");
            m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
            m_hmLabel.put(m_listXmlParam.get(s32RequestCode).getLabel(), strPara);
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    /**
     * 1 means busy, with the animation shown and save hidden; 2 is the reverse. Each request sets
     * 1 and each reply sets 2, and other values do nothing.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 1: {
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            }

            case 2: {
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);

                break;
            }

            default:
                break;
        }
    }
}
