/*
 * Builds an editor for one list entry. onCreate orders the entry's labels both into rows and into
 * the Set request's label order. Row taps open an editor whose result comes back through
 * onActivityResult by row position, and switch changes arrive through the adapter callback. Every
 * edit is written into the row and into m_hmLabel, which is what the save button sends and what a
 * successful reply returns. A subclass supplies the Set label, the named labels and their row
 * names, and may add choices and hidden labels. Only one save runs at a time, and a failed save
 * leaves the screen open with the edits.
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
import com.activity.defense.MaEditParaActivity;
import com.adapter.AdapterXmlParam;
import com.jalrino.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * Edits one entry of a panel list (a zone, a card, a switch), as SettingSingleZoneGroupActivity
 * does: the entry's row map comes in IT_HMDATA with its list POSITION, each value is a row
 * (text in MaEditParaActivity, choices in SettingSimpleListActivity, switches in the row), and save
 * sends the whole entry with its Pos under "Host". A successful reply returns POSITION and the
 * edited IT_HMDATA to the list screen.
 */
public abstract class SettingSingleItemActivity extends MaBaseActivity
{
    protected String m_strDevId;
    protected long m_s64DevType;
    /**
     * The entry's position in its list, sent as Pos and returned as POSITION.
     */
    protected int m_s32Position;
    /**
     * The entry being edited. Every row edit changes it in place, and it holds no Err or Pos.
     */
    protected HashMap<String, String> m_hmLabel;

    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterXmlParam;
    /**
     * Label order of the Set request: Pos, then the named labels present, then the rest by name,
     * hidden labels included.
     */
    private String[] m_arraySendLabel;
    private Button m_btnSave;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    /**
     * True from a save request until its reply; while it is set, taps on save are ignored.
     */
    private boolean m_bIsSaving;

    /**
     * The Set request of this kind of entry, e.g. "SetZone".
     */
    protected abstract String getSetLabel();

    /**
     * The labels this kind of entry names, in row order; the entry's other labels follow.
     */
    protected abstract String[] getLabels();

    /**
     * The row name of a label of getLabels(), by index.
     */
    protected abstract int[] getOptionNames();

    /**
     * The choices of a TYP label, or null.
     */
    protected String[] getSelectors(String strLabel)
    {
        return null;
    }

    /**
     * Labels kept in the entry but not shown (e.g. a state the list screen switches itself).
     */
    protected boolean isHidden(String strLabel)
    {
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setBackButton();

        Intent intent = getIntent();
        setTitle(intent.getStringExtra("TITLE"));
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        m_s32Position = intent.getIntExtra("POSITION", 0);
        m_hmLabel = (HashMap<String, String>) intent.getSerializableExtra("IT_HMDATA");
        if (m_hmLabel == null)
        {
            // Without the entry there is nothing to show, and the return keeps the rest of
            // onCreate from using the null map.
            finish();
            return;
        }
        // Err and Pos are dropped so they become neither rows nor send labels. Pos is added back
        // from m_s32Position at save.
        m_hmLabel.remove("Err");
        m_hmLabel.remove("Pos");

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        // rows: the named labels first, then the entry's other labels by name
        List<String> listLabel = new ArrayList<String>(Arrays.asList(getLabels()));
        // With getLabels() giving Name and Type and an entry holding Name, Bypass and Alias, the
        // list becomes Name, Type, Alias, Bypass. The TreeSet sorts the extra labels by name.
        TreeSet<String> setOther = new TreeSet<String>(m_hmLabel.keySet());
        setOther.removeAll(listLabel);
        listLabel.addAll(setOther);
        int[] arrayOptionName = getOptionNames();
        m_listXmlParam = new ArrayList<StructXmlParam>();
        for (int i = 0; i < listLabel.size(); i++)
        {
            String strLabel = listLabel.get(i);
            // Labels missing from the entry, like Type above, and hidden labels get no row.
            if (m_hmLabel.get(strLabel) != null && !isHidden(strLabel))
            {
                StructXmlParam structXmlParam = new StructXmlParam();
                structXmlParam.setXmlVal(m_hmLabel.get(strLabel));
                // The name index is the label's place in listLabel, absent labels included, so
                // names stay matched to getLabels(). Extra labels, and named labels beyond the
                // names array, show their label text instead.
                structXmlParam.setOptionName(i < arrayOptionName.length ? getString(arrayOptionName[i]) : strLabel);
                structXmlParam.setLabel(strLabel);
                structXmlParam.setSelectorNames(getSelectors(strLabel));
                m_listXmlParam.add(structXmlParam);
            }
        }
        // the Set request carries the whole entry after its Pos
        listLabel.retainAll(m_hmLabel.keySet());
        // For the example above this gives Pos, Name, Alias, Bypass; Type is dropped because the
        // entry lacks it.
        listLabel.add(0, "Pos");
        m_arraySendLabel = listLabel.toArray(new String[listLabel.size()]);

        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        // numbers are shown and edited as text rows
        m_adapterXmlParam.setIsNumberPage(true);
        m_adapterXmlParam.setCallBackListener(new CallBackListener()
        {
            @Override
            public void onVideoCallBack(int nWhat, int nPosition, String strValue)
            {
                // a switch changed inside the row
                if (nWhat == 0 && strValue != null)
                {
                    // nPosition indexes the row list, so the row and the entry get the same new
                    // value.
                    m_listXmlParam.get(nPosition).setXmlVal(strValue);
                    m_hmLabel.put(m_listXmlParam.get(nPosition).getLabel(), strValue);
                }
            }
        });
        ListView lvList = (ListView) findViewById(R.id.lv_setting_system);
        lvList.setAdapter(m_adapterXmlParam);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                // The row position is also the request code, which onActivityResult uses to find
                // the row to update. Type 1 rows open the text editor and type 3 rows with choices
                // open the choice list; other rows do nothing when tapped.
                StructXmlParam structXmlParam = m_listXmlParam.get(s32Position);
                Intent intent = new Intent();
                intent.putExtra("TITLE", structXmlParam.getOptionName());
                intent.putExtra("PARA", structXmlParam.getXmlVal());
                if (structXmlParam.getType() == 1)
                {
                    intent.setClass(SettingSingleItemActivity.this, MaEditParaActivity.class);
                    startActivityForResult(intent, s32Position);
                }
                else if (structXmlParam.getType() == 3 && structXmlParam.getSelectorNames() != null)
                {
                    intent.putExtra("POSITION", s32Position);
                    intent.putExtra("STRING_LIST", structXmlParam.getSelectorNames());
                    intent.putExtra("SEL_ITEM_POS", structXmlParam.getSelPosition());
                    intent.setClass(SettingSingleItemActivity.this, SettingSimpleListActivity.class);
                    startActivityForResult(intent, s32Position);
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
                if (!m_bIsSaving)
                {
                    // Pos only goes into the request; the entry handed back has none.
                    m_hmLabel.put("Pos", XmlDevice.setS32Value(m_s32Position));
                    // Values are taken from m_hmLabel and written in m_arraySendLabel order.
                    byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", getSetLabel(),
                            m_hmLabel, m_arraySendLabel);
                    m_hmLabel.remove("Pos");
                    NetManage.getSingleton().reqTap(bytesXml, 0xA106);
                    m_bIsSaving = true;
                    // Swaps the save button for the animation until the reply.
                    changeState(1);
                }
            }
        });
        // The screen opens with the save button showing and no animation running.
        changeState(2);
        NetManage.getSingleton().registerHandler(m_handler);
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
        // Only RESULT_OK carries a value; cancelling an editor leaves both the row and the entry
        // unchanged.
        if (s32ResultCode == Activity.RESULT_OK)
        {
            String strPara = intent.getStringExtra("PARA");
            // The request code is the row position set by the click handler.
            m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
            m_hmLabel.put(m_listXmlParam.get(s32RequestCode).getLabel(), strPara);
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == 0x1234)
            {
                StructDocument stDocument = (StructDocument) msg.obj;
                String[] arrayLabels = stDocument.getArrayLabels();
                // Only the reply to this entry's Set request ends saving, and either outcome shows
                // the save button again.
                if (getSetLabel().equals(arrayLabels[arrayLabels.length - 1]))
                {
                    m_bIsSaving = false;
                    changeState(2);
                    if (XmlDevice.parseReqIsSuccess(stDocument.getDocument(), arrayLabels))
                    {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        Intent intentResult = new Intent();
                        intentResult.putExtra("POSITION", m_s32Position);
                        // The entry handed back holds every edit made on this screen and no Pos.
                        intentResult.putExtra("IT_HMDATA", m_hmLabel);
                        setResult(Activity.RESULT_OK, intentResult);
                        finish();
                    }
                    else
                    {
                        // On failure the edits stay in the entry, so saving again sends them
                        // unchanged.
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
            }
            return false;
        }
    });

    private void changeState(int s32State)
    {
        // State 1 swaps the save button for the animation; any other value swaps them back.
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
