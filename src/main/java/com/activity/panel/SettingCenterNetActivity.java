/*
 * Loads network platform parameters from the device, shows them as labelled rows, and saves edits
 * back. onCreate sends a GetServ request and shows the spinner. The reply fills m_hmLabel and
 * builds one row for each label in m_arrayLabel that has a value. Edits from the adapter callback,
 * or from MaEditParaActivity for type 1 rows, update both the row and m_hmLabel. Save sends
 * m_hmLabel as SetServ in the order of m_arrayLabel.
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

/** 网络平台配置
 */
public class SettingCenterNetActivity extends MaBaseActivity
{
    private String m_strDevId;
    
    private ListView m_lvList;
    
    private Button m_btnSave;
    
    private String[] m_arrayOption;
    
    private String[] m_arrayLabel;
    
    private AdapterXmlParam m_adapterXmlParam;
    
    private List<StructXmlParam> m_listXmlParam;
    
    /**
     * Maps label to value from the GetServ reply and takes every edit; it stays null until a
     * successful reply, so Save does nothing before then.
     */
    private HashMap<String, String> m_hmLabel;
    
    private ImageView m_ivLoading;
    
    private AnimationDrawable m_loadAnim;
    
    /**
     * Row taps are ignored until the first reply has built the rows.
     */
    private boolean m_bIsEdit;

    /**
     * Only the first successful GetServ reply builds rows; later replies still replace m_hmLabel
     * but leave the rows as they are.
     */
    private boolean m_bIsRecvFinshed;
    
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == 0x1234)
            {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                if (lastLabel.equals("GetServ"))
                {
                    // The spinner is stopped and Save is shown even when the request failed.
                    changeState(0);
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels))
                    {
                        m_hmLabel = XmlDevice.parseThird(document);
                        if (!m_bIsRecvFinshed)
                        {
                            m_listXmlParam.clear();
                            for (int i = 0; i < m_arrayLabel.length; i++)
                            {
                                // Labels and option names are paired by index, so m_arrayOption
                                // must be at least as long as m_arrayLabel; a label missing or
                                // null in the reply gets no row, so there can be fewer rows than
                                // labels.
                                if (m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i]) != null)
                                {
                                    StructXmlParam structXmlParam = new StructXmlParam();
                                    structXmlParam.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                                    structXmlParam.setOptionName(m_arrayOption[i]);
                                    structXmlParam.setLabel(m_arrayLabel[i]);
                                    m_listXmlParam.add(structXmlParam);
                                }
                            }
                            m_adapterXmlParam.notifyDataSetChanged();
                            m_bIsEdit = true;
                            m_bIsRecvFinshed = true;
                        }
                    }
                }
                else if (lastLabel.equals("SetServ"))
                {
                    changeState(0);
                    // XmlDevice turns the SetServ result into a toast.
                    XmlDevice.showXmlResultToastTips(document,arrayLabels);
                }
            }
            return false;
        }
    });
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.center_net_platform);
        NetManage.getSingleton().registerHandler(m_handler);
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // A transparent foreground leaves the animated background visible.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_arrayOption = getResources().getStringArray(R.array.GetCenterNetOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetCenterNetLabel);

        m_listXmlParam = new ArrayList<>();
        m_lvList = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        m_lvList.setAdapter(m_adapterXmlParam);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (m_bIsEdit)
                {
                    // Only rows of type 1 open the text editor.
                    if (m_listXmlParam.get(position).getType() == 1)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                        intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                        intent.setClass(SettingCenterNetActivity.this, com.activity.defense.MaEditParaActivity.class);
                        // The row position is the request code, so onActivityResult knows which
                        // row to update.
                        startActivityForResult(intent, position);
                    }
                }
            }
        });
        
        m_adapterXmlParam.setCallBackListener(new CallBackListener()
        {
            
            @Override
            public void onVideoCallBack(int what, int position, String enable)
            {
                switch (what)
                {
                    case 0:
                        // The value goes into the map as well as the row, so Save sends it.
                        m_hmLabel.put(m_listXmlParam.get(position).getLabel(), enable);
                        m_listXmlParam.get(position).setXmlVal(enable);
                        break;
                }
                m_adapterXmlParam.notifyDataSetChanged();
            }
        });
        
        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (m_hmLabel != null)
                {
                    // An Err entry from the reply is dropped before the map is sent back.
                    if (m_hmLabel.containsKey("Err"))
                    {
                        m_hmLabel.remove("Err");
                    }
                    byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetServ", m_hmLabel,
                            m_arrayLabel);
                    NetManage.getSingleton().reqTap(bytesXml, 0xA106);
                    changeState(1);
                }
            }
        });
        
        // The initial request is built from the same label array that is later used to read the
        // reply; the spinner shows and Save is hidden until the reply.
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "GetServ", R.array.GetCenterNetLabel);
        NetManage.getSingleton().reqTap(bytesXml, 0xA106);
        m_bIsRecvFinshed = false;
        changeState(1);
    }
    
    protected void onResume()
    {
        // Registering again lets this screen receive replies after returning from the editor.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK results are applied; a cancelled edit leaves the row and the map
        // unchanged.
        if (resultCode == RESULT_OK)
        {
            Bundle extras = intent.getExtras();
            String strPara = extras.getString("PARA");
            m_listXmlParam.get(requestCode).setXmlVal(strPara);
            m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(),strPara);
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }
    
    /**
     * 0 hides the spinner and shows Save; 1 does the opposite, so Save cannot be pressed while a
     * request is pending.
     */
    private void changeState(int nState)
    {
        switch (nState)
        {
            case 0:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
        }
    }
}
