/*
 * Shows each partition of the panel with its arm state and lets the user change one. reqArea asks
 * for the whole area list at offset 0, and the handler passes a GetArea reply to processArea,
 * which rebuilds the rows. A tap opens showStatusDialog, whose choice is sent as a SetArea
 * request. When the SetArea reply comes, its result is shown and the list is read again, so rows
 * show what the panel last reported rather than the choice made. The loading animation runs from
 * each request until its reply.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.jalrino.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The partitions (areas) of a Max panel with their arm state (Host/GetArea, as
 * MaB2cIndex7688NewActivity reads it). Tapping an area arms, disarms or stays it (Host/SetArea).
 */
public class SettingPartitionStatusActivity extends MaBaseActivity
{
    /**
     * Area states as Host/GetArea and Host/SetArea carry them.
     */
    private static final int ALARM_STATUS_ARM = 0;
    private static final int ALARM_STATUS_DISARM = 1;
    private static final int ALARM_STATUS_STAY = 2;

    /**
     * A reply's last label is compared with these two values to tell a read from a change.
     */
    private final String m_strThirdLabelGet = "GetArea";
    private final String m_strThirdLabelSet = "SetArea";

    private String m_strDevId;
    /**
     * One row per area, in Ln order; a row's position is the Pos sent for that area.
     */
    private List<StructXmlParam> m_listStructXmlParam;
    private AdapterXmlParam m_adapterXmlParam;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_area);
        setBackButton();
        // Registered before reqArea below so the first reply can reach the handler.
        NetManage.getSingleton().registerHandler(m_handler);

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);
        lvSetting.setAdapter(m_adapterXmlParam);
        lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                showStatusDialog(s32Position);
            }
        });
        reqArea();
    }

    @Override
    protected void onResume()
    {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private void reqArea()
    {
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        // A single request from offset 0 and no further pages, so only the areas the panel puts in
        // one reply are shown.
        hmLabel.put("Offset", XmlDevice.setS32Value(0));
        // Labels are written in the order Total, Offset, Ln.
        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_strThirdLabelGet, hmLabel,
                new String[]{"Total", "Offset", "Ln"});
        NetManage.getSingleton().reqTap(bytesXml, 0xA106);
        changeState(1);
    }

    private void showStatusDialog(final int s32Area)
    {
        // item order = ALARM_STATUS_ARM, _DISARM, _STAY
        String[] arrayItems = new String[]{getString(R.string.all_system_arm),
                getString(R.string.all_system_disarm), getString(R.string.all_system_stay)};
        // The dialog title is the tapped row's name, for example "Area 3" for position 2.
        new AlertDialog.Builder(this).setTitle(m_listStructXmlParam.get(s32Area).getOptionName())
                .setItems(arrayItems, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        HashMap<String, String> hmLabel = new HashMap<String, String>();
                        // Pos is the 0-based row position, so tapping "Area 3" sends Pos 2.
                        hmLabel.put("Pos", XmlDevice.setS32Value(s32Area));
                        // The item index doubles as the state value: picking the second item,
                        // disarm, sends Status 1.
                        hmLabel.put("Status", XmlDevice.setTypValue(which));
                        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_strThirdLabelSet,
                                hmLabel, new String[]{"Pos", "Status"});
                        NetManage.getSingleton().reqTap(bytesXml, 0xA106);
                        // The animation runs until the SetArea reply arrives.
                        changeState(1);
                    }
                })
                .show();
    }

    private String getStatusText(int s32Status)
    {
        switch (s32Status)
        {
            case ALARM_STATUS_ARM:
                return getString(R.string.all_status_arm);
            case ALARM_STATUS_DISARM:
                return getString(R.string.all_status_disarm);
            case ALARM_STATUS_STAY:
                return getString(R.string.all_status_stay);
            default:
                // Any value outside 0 to 2 is shown as unknown.
                return getString(R.string.all_state_unknow);
        }
    }

    @SuppressWarnings("unchecked")
    private void processArea(StructDocument stDocument)
    {
        HashMap<String, Object> hmLabel = XmlDevice.parseLnListLabel(stDocument.getDocument(), stDocument.getArrayLabels());
        // the position in Ln is the area: the first entry is area 1
        List<HashMap<String, String>> listArea = (List<HashMap<String, String>>) hmLabel.get("Ln");
        // Rows are rebuilt from scratch on each reply, so the re-read after a change adds no
        // duplicates.
        m_listStructXmlParam.clear();
        for (int i = 0; i < listArea.size(); i++)
        {
            int s32Status = XmlDevice.getS32Value(listArea.get(i).get("Status"));
            StructXmlParam structXmlParam = new StructXmlParam();
            structXmlParam.setOptionName(getString(R.string.setting_area) + " " + (i + 1));
            // Only the state text goes into the row; the raw Status number is not kept.
            structXmlParam.setXmlVal("NEA|" + getStatusText(s32Status));
            m_listStructXmlParam.add(structXmlParam);
        }
        m_adapterXmlParam.notifyDataSetChanged();
    }

    private void changeState(int s32State)
    {
        // State 1 shows and starts the animation. Any other value stops it and hides the view with
        // INVISIBLE, which keeps its space in the layout.
        if (s32State == 1)
        {
            m_ivLoading.setVisibility(View.VISIBLE);
            m_loadAnim.start();
        }
        else
        {
            m_loadAnim.stop();
            m_ivLoading.setVisibility(View.INVISIBLE);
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
                String strLastLabel = arrayLabels[arrayLabels.length - 1];
                if (m_strThirdLabelGet.equals(strLastLabel))
                {
                    // The animation stops on any GetArea reply, but rows are replaced only on
                    // success, so a failed read leaves the previous rows.
                    changeState(2);
                    if (XmlDevice.parseReqIsSuccess(stDocument.getDocument(), arrayLabels))
                    {
                        processArea(stDocument);
                    }
                }
                else if (m_strThirdLabelSet.equals(strLastLabel))
                {
                    changeState(2);
                    // The list is read again whether or not the change succeeded, which restarts
                    // the animation.
                    XmlDevice.showXmlResultToastTips(stDocument.getDocument(), arrayLabels);
                    // the list shows the states the panel reports
                    reqArea();
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
}
