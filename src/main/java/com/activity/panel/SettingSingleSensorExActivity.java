/*
 * Edits one wireless sensor and sends it to the panel itself. onCreate adds a row for each extra
 * value in the sensor's data map, below the rows the Max-area parent builds. save gathers Pos, the
 * code row and every later row into one ordered Host/SetSensor request and disables the save
 * button. The handler, registered with NetManage, waits for the SetSensor reply, enables the
 * button again, and then either returns the result or shows a failure tip.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalrino.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One wireless sensor: its code and, on a Max panel, its areas (as SettingEditParaMaxAreaActivity),
 * and the sensor's other values from its row of the sensor list (IT_HMDATA, e.g. its
 * sensitivity). Unlike the other wireless kinds, the caller does not send the sensor: this screen
 * sends Host/SetSensor itself and then returns PARA (and Area).
 */
public class SettingSingleSensorExActivity extends SettingEditParaMaxAreaActivity
{
    /**
     * Third label of the request path, and the label the handler looks for at the end of a reply's
     * labels to tell that the reply belongs to this request.
     */
    private final String m_strThirdLabelSet = "SetSensor";

    private String m_strDevId;
    /**
     * Index of the sensor in the calling list, 0 when the extra is missing; it goes back to the
     * panel as Pos.
     */
    private int m_s32Position;
    private HashMap<String, String> m_hmData;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s32Position = intent.getIntExtra("POSITION", 0);
        m_hmData = (HashMap<String, String>) intent.getSerializableExtra("IT_HMDATA");
        if (m_hmData != null)
        {
            // Keys come in HashMap order, so these rows have no fixed order; Code and Area are
            // edited on the rows the parent builds, and Err gets no row here.
            for (String strLabel : m_hmData.keySet())
            {
                if (!"Code".equals(strLabel) && !"Area".equals(strLabel) && !"Err".equals(strLabel)
                        && m_hmData.get(strLabel) != null)
                {
                    addRow(strLabel, strLabel, m_hmData.get(strLabel));
                }
            }
            m_adapterXmlParam.notifyDataSetChanged();
        }
        NetManage.getSingleton().registerHandler(m_handler);
    }

    @Override
    protected void onResume()
    {
        // Registered again each time the screen returns, before the parent's onResume runs.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    @Override
    protected void save()
    {
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        List<String> listLabel = new ArrayList<String>();
        // setSimpleParaOrderly writes the labels in this list's order: Pos, then Code, then each
        // later row. For example, the third sensor with one extra row "Sens" sends Pos (from 2),
        // Code, the area row if there is one, then Sens.
        listLabel.add("Pos");
        hmLabel.put("Pos", XmlDevice.setS32Value(m_s32Position));
        listLabel.add("Code");
        hmLabel.put("Code", m_listStructXmlParam.get(POS_PARA).getXmlVal());
        // the area (if any) and the sensor's own values, in row order
        for (int i = POS_PARA + 1; i < m_listStructXmlParam.size(); i++)
        {
            StructXmlParam structXmlParam = m_listStructXmlParam.get(i);
            listLabel.add(structXmlParam.getLabel());
            hmLabel.put(structXmlParam.getLabel(), structXmlParam.getXmlVal());
        }
        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_strThirdLabelSet, hmLabel,
                listLabel.toArray(new String[listLabel.size()]));
        // The save button stays disabled until the handler sees the SetSensor reply, so no second
        // request goes out in the meantime.
        NetManage.getSingleton().reqTap(bytesXml, 0xA106);
        m_btnSave.setEnabled(false);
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
                if (m_strThirdLabelSet.equals(arrayLabels[arrayLabels.length - 1]))
                {
                    // Enabled again on success and on failure alike, so the user can retry.
                    m_btnSave.setEnabled(true);
                    if (XmlDevice.parseReqIsSuccess(stDocument.getDocument(), arrayLabels))
                    {
                        returnResult();
                    }
                    else
                    {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
            }
            return false;
        }
    });
}
