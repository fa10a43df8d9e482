/*
 * Shows a device's system settings as an editable list that is loaded from and saved to the device
 * as XML requests sent through NetManage. onCreate registers m_handler, sends a GetSys request and
 * starts the loading animation. The handler builds one row per returned label, and it does this
 * only once, guarded by m_bIsEdit. Edits come either from the adapter callback or from
 * MaEditParaActivity through onActivityResult, and both write into m_hmLabel. The save button
 * turns that map into a SetSys request, and changeState switches the title area between the
 * loading animation and the save button.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingHiFiSystemActivity extends MaBaseActivity
{
    /**
     * Only what 4660 is handled; msg.obj is a StructDocument whose label path ends with the
     * request name, GetSys or SetSys. Every such reply stops the animation first. Returning false
     * leaves the message unconsumed, so the Handler's own handleMessage also runs.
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

                    if (strLastLabel.equals("GetSys")) {
                        if (XmlDevice.parseReqIsSuccess(root, arrayLabel)) {
                            // m_hmLabel is reassigned on every successful GetSys reply, whether or
                            // not the rows below are rebuilt.
                            m_hmLabel = XmlDevice.parseThird(root);
                            // Rows are built only for the first successful reply; after that
                            // m_bIsEdit stays true, so later GetSys replies leave the list as it
                            // is.
                            if (!m_bIsEdit) {
                                m_listXmlParam.clear();
                                // Rows follow resource order, and m_arrayOption is read with the
                                // same index, so both arrays must line up. A label that is missing
                                // or null gets no row: with labels A, B, C and a reply holding
                                // only A and C, C lands at position 1.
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

                                // m_listXmlParam is the adapter's own list, so the adapter must be
                                // notified after filling it.
                                m_adapterXmlParam.notifyDataSetChanged();
                                m_bIsEdit = true;
                            }
                        }
                    } else if (strLastLabel.equals("SetSys")) {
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
     * Tag names requested with GetSys; they also set the row order and the field order of the
     * SetSys body.
     */
    private String[]                m_arrayLabel;
    /**
     * Display names, matched to m_arrayLabel by index.
     */
    private String[]                m_arrayOption;

    private String					m_strDevId;
    private long					m_s64DevType;

    // data array initialize
    private List<StructXmlParam>  	m_listXmlParam;
    private AdapterXmlParam			m_adapterXmlParam;

    private ImageView               m_ivLoading;
    private AnimationDrawable       m_loadAnim;
    /**
     * False until the first GetSys reply builds the list; row clicks are ignored while it is
     * false.
     */
    private boolean                 m_bIsEdit;
    /**
     * Label-to-value map from the latest GetSys reply plus user edits; null until a reply
     * succeeds, which keeps save from sending anything.
     */
    private HashMap<String, String> m_hmLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.setting_system_set);

        // register handler
        NetManage.getSingleton().registerHandler(m_handler);

        // init view
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // The image is made transparent so the background, the loading animation, is what shows;
        // the cast below requires that drawable to be an AnimationDrawable.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        // get intent data
        Intent itGet = getIntent();
        m_strDevId = itGet.getStringExtra("IT_DEV_ID");
        m_s64DevType = itGet.getLongExtra("IT_DEV_TYPE", 0);

        //get string array RESID.
        m_arrayOption  = getResources().getStringArray(R.array.GetHiFiSysOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetHiFiSystemSettingLabel);

        m_listXmlParam = new ArrayList<StructXmlParam>();
        ListView listView = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(SettingHiFiSystemActivity.this, m_listXmlParam);
        m_adapterXmlParam.setIsNumberPage(true);
        listView.setAdapter(m_adapterXmlParam);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                // type 1 items are edited on a separate page
                if (m_bIsEdit && m_listXmlParam.get(s32Position).getType() == 1)
                {
                    Intent intent = new Intent();
                    intent.putExtra("TITLE", m_listXmlParam.get(s32Position).getOptionName());
                    intent.putExtra("PARA",	m_listXmlParam.get(s32Position).getXmlVal());
                    intent.setClass(SettingHiFiSystemActivity.this, com.activity.defense.MaEditParaActivity.class);
                    // The request code is the row position, which onActivityResult uses as an
                    // index into m_listXmlParam.
                    startActivityForResult(intent, s32Position);
                }
            }
        });

        //XML Param value changed call back.
        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int nWhat, int position, String strParam) {
                // Case 0 stores the new value in m_hmLabel under the row's label; the row object
                // itself is not updated here.
                switch (nWhat) {
                    case 0:
                        m_hmLabel.put(m_listXmlParam.get(position).getLabel(), strParam);
                        break;
                }
            }
        });

        m_btnSave = (Button)findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(m_hmLabel != null) {
                    if (m_hmLabel.containsKey("Err")) {
                        m_hmLabel.remove("Err");
                    }

                    // Values are written in m_arrayLabel order and sent with the same 41222 code
                    // as the GetSys request; changeState(1) hides save until the reply arrives.
                    byte[] xmlSet = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetSys", m_hmLabel, m_arrayLabel);
                    NetManage.getSingleton().reqTap(xmlSet, 41222);
                    changeState(1);
                }
            }
        });

        // request current settings
        byte[] xmlDefaultGetPara = XmlDevice.setSimplePara(m_strDevId,"Host", "GetSys", R.array.GetHiFiSystemSettingLabel);
        NetManage.getSingleton().reqTap(xmlDefaultGetPara, 41222);
        m_bIsEdit = false;

        // show loading animation
        changeState(1);
    }

    @Override
    protected void onResume()
    {
        // Registers m_handler with NetManage again each time the screen returns to the foreground,
        // for example after MaEditParaActivity closes.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode,
                                    Intent intent) {
        super.onActivityResult(s32RequestCode, s32ResultCode, intent);
        // Only RESULT_OK applies. The edited value goes to both the row and m_hmLabel, so the
        // shown value and the saved value agree.
        if (s32ResultCode == Activity.RESULT_OK) {
            String strPara = intent.getExtras().getString("PARA");
            m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
            m_hmLabel.put(m_listXmlParam.get(s32RequestCode).getLabel(), strPara);
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    /**
     * State 1 means busy: animation shown, save hidden. State 2 is the reverse, and any other
     * value changes nothing. Each request sets 1 and each reply sets 2.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 1: {   // show animation
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            }

            case 2: {   // show save button and stop animation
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
