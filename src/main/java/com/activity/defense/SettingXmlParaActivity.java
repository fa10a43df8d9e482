package com.activity.defense;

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

import com.adapter.AdapterXmlParam;
import com.jalrino.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * A device parameter page: sends "Get..." on opening, lists the labels of the label array that the
 * reply holds, edits them (text rows through MaEditParaActivity, choices through SimpleEnuActivity,
 * bit fields through SimpleBitSettingActivity, switches in the row) and sends the
 * whole map back as "Set..." on save. The subclass names the request in onCreate through
 * initXmlPara.
 */
public abstract class SettingXmlParaActivity extends MaBaseActivity
{
    protected String                m_strDevId;
    protected long                  m_s64DevType;

    private String                  m_strSecondLabel;
    private String                  m_strGetLabel;
    private String                  m_strSetLabel;
    private String[]                m_arrayLabel;
    private String[]                m_arrayOption;

    private List<StructXmlParam>    m_listXmlParam;
    private AdapterXmlParam         m_adapterXmlParam;
    private Button                  m_btnSave;
    private ImageView               m_ivLoading;
    private AnimationDrawable       m_loadAnim;
    /**
     * False until the first successful Get reply fills the list.
     */
    private boolean                 m_bIsEdit;
    /**
     * Label to value map sent on save; null until a successful Get reply.
     */
    private HashMap<String, String> m_hmLabel;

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
                String strLastLabel = arrayLabels[arrayLabels.length - 1];
                if (m_strGetLabel.equals(strLastLabel))
                {
                    changeState(2);
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels))
                    {
                        m_hmLabel = XmlDevice.parseThird(document);
                        if (!m_bIsEdit)
                        {
                            fillList();
                        }
                    }
                }
                else if (m_strSetLabel.equals(strLastLabel))
                {
                    changeState(2);
                    XmlDevice.showXmlResultToastTips(document, arrayLabels);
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

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        // numbers are shown and edited as text rows
        m_adapterXmlParam.setIsNumberPage(true);
        ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);
        lvSetting.setAdapter(m_adapterXmlParam);
        lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                if (m_bIsEdit && m_listXmlParam.get(s32Position).getType() == 1)
                {
                    editRow(s32Position, m_listXmlParam.get(s32Position));
                }
                else if (m_bIsEdit && (m_listXmlParam.get(s32Position).getType() == 30
                        || m_listXmlParam.get(s32Position).getType() == 21))
                {
                    // a choice (ENU) or a bit field (BIT), its PARA back through onActivityResult
                    boolean bIsEnu = m_listXmlParam.get(s32Position).getType() == 30;
                    Intent intent = new Intent(SettingXmlParaActivity.this,
                            bIsEnu ? SimpleEnuActivity.class : SimpleBitSettingActivity.class);
                    intent.putExtra("TITLE", m_listXmlParam.get(s32Position).getOptionName());
                    intent.putExtra("POSITION", s32Position);
                    intent.putExtra("PARA", m_listXmlParam.get(s32Position).getXmlVal());
                    intent.putExtra("BIT_LENGTH", 8);
                    intent.putExtra("PRE_NAME", m_listXmlParam.get(s32Position).getOptionName() + " ");
                    startActivityForResult(intent, s32Position);
                }
            }
        });
        m_adapterXmlParam.setCallBackListener(new CallBackListener()
        {
            @Override
            public void onVideoCallBack(int nWhat, int position, String strParam)
            {
                if (nWhat == 0)
                {
                    // a switch changed inside the row
                    m_hmLabel.put(m_listXmlParam.get(position).getLabel(), strParam);
                    m_listXmlParam.get(position).setXmlVal(strParam);
                }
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
                    m_hmLabel.remove("Err");
                    byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel,
                            m_strSetLabel, m_hmLabel, m_arrayLabel);
                    NetManage.getSingleton().reqTap(bytesXml, 0xA106);
                    changeState(1);
                }
            }
        });
    }

    /**
     * Shows the title and sends the Get request, e.g. ("Client", "GetNet", "SetNet",
     * R.array.GetNetLabel, R.array.GetNetOption). The option array names the rows, index by index
     * with the label array.
     */
    protected void initXmlPara(int s32TitleId, String strSecondLabel, String strGetLabel,
            String strSetLabel, int s32LabelArrayId, int s32OptionArrayId)
    {
        setTitle(s32TitleId);
        m_strSecondLabel = strSecondLabel;
        m_strGetLabel = strGetLabel;
        m_strSetLabel = strSetLabel;
        m_arrayLabel = getResources().getStringArray(s32LabelArrayId);
        m_arrayOption = getResources().getStringArray(s32OptionArrayId);

        NetManage.getSingleton().registerHandler(m_handler);
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, m_strGetLabel, m_arrayLabel);
        NetManage.getSingleton().reqTap(bytesXml, 0xA106);
        changeState(1);
    }

    /**
     * Opens the editor of a text row for result; the row position is the request code and the
     * result's PARA becomes the row's value.
     */
    protected void editRow(int s32Position, StructXmlParam structXmlParam)
    {
        Intent intent = new Intent(this, MaEditParaActivity.class);
        intent.putExtra("TITLE", structXmlParam.getOptionName());
        intent.putExtra("PARA", structXmlParam.getXmlVal());
        startActivityForResult(intent, s32Position);
    }

    @Override
    protected void onResume()
    {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent)
    {
        super.onActivityResult(s32RequestCode, s32ResultCode, intent);
        if (s32ResultCode == Activity.RESULT_OK)
        {
            setLabelValue(m_listXmlParam.get(s32RequestCode).getLabel(), intent.getStringExtra("PARA"));
        }
    }

    /**
     * Gives the label a new value: its row shows it and save sends it.
     */
    protected void setLabelValue(String strLabel, String strPara)
    {
        for (StructXmlParam structXmlParam : m_listXmlParam)
        {
            if (strLabel.equals(structXmlParam.getLabel()))
            {
                structXmlParam.setXmlVal(strPara);
            }
        }
        m_hmLabel.put(strLabel, strPara);
        m_adapterXmlParam.notifyDataSetChanged();
    }

    /**
     * One row per label of the label array that the reply holds with a value, in array order.
     */
    private void fillList()
    {
        m_listXmlParam.clear();
        for (int i = 0; i < m_arrayLabel.length; i++)
        {
            if (m_hmLabel.get(m_arrayLabel[i]) != null)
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
    }

    /**
     * 1 shows the busy state (save hidden), 2 the idle state.
     */
    private void changeState(int s32State)
    {
        if (s32State == 1)
        {
            m_ivLoading.setVisibility(View.VISIBLE);
            m_btnSave.setVisibility(View.INVISIBLE);
            m_loadAnim.start();
        }
        else
        {
            m_loadAnim.stop();
            m_ivLoading.setVisibility(View.INVISIBLE);
            m_btnSave.setVisibility(View.VISIBLE);
        }
    }
}
