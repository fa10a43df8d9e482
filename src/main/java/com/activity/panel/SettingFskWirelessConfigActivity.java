/*
 * Manages the wireless devices a panel has learned. reqList clears the list and fetches GetWlsList
 * pages by offset; processList turns each item into a row and asks for the next page until the
 * total is reached. startStudy tells the panel to learn and shows a dialog whose dismissal, by any
 * path, tells it to stop; a FskStudy reply carrying a code closes the dialog and reloads the list.
 * A long press sends DelWlsDev for the device number, and that reply also reloads the list. The
 * one iv_more view serves as both the add button and the loading sign, switched by changeState.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterDeviceConfig;
import com.jalrino.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMainPanelParaMux;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * Wireless (FSK) devices of a Wi-Fi panel: the FSK twin of SettingAlarmDevConfigActivity. Lists
 * the panel's devices (Host/GetWlsList), learns a new one (Host/FskStudy; the panel keeps what it
 * learns), deletes one on long press (Host/DelWlsDev) and opens a device's status on tap
 * (SettingFskSingleStatusActivity).
 */
public class SettingFskWirelessConfigActivity extends MaBaseActivity
{
    /**
     * Builds the list request and recognises its replies. The other replies are matched by literal
     * labels in the handler.
     */
    private final String m_strThirdLabelList = "GetWlsList";

    private String m_strDevId;
    private long m_s64DevType;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    private AlertDialog m_dialogStudy;
    private ArrayList<StructMainPanelParaMux> m_listDevice;
    private AdapterDeviceConfig m_adapterDeviceConfig;
    /**
     * Total from the latest list reply. It is compared with the rows held to decide whether
     * another page is needed.
     */
    private int m_s32Total;
    /** Device names by learned type. */
    private String[] m_arrayDevTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_device_config);
        setBackButton();
        setTitle(R.string.device_config_title);
        NetManage.getSingleton().registerHandler(m_handler);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        m_arrayDevTypes = getResources().getStringArray(R.array.WirelessType);

        // add button, and the loading sign while a request runs
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // Visible from the start. It acts as the add button only after changeState(2), since
        // reqList below first puts it in the loading state.
        m_ivLoading.setVisibility(View.VISIBLE);
        m_ivLoading.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startStudy();
            }
        });

        m_listDevice = new ArrayList<StructMainPanelParaMux>();
        m_adapterDeviceConfig = new AdapterDeviceConfig(this, m_listDevice);
        ListView lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setAdapter(m_adapterDeviceConfig);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                Intent intent = new Intent(SettingFskWirelessConfigActivity.this, SettingFskSingleStatusActivity.class);
                // The device's number and learned code go to the status page.
                intent.putExtra("ZONE_NUM", m_listDevice.get(s32Position).getZoneNum());
                intent.putExtra("ZONE_ID", m_listDevice.get(s32Position).getZoneID());
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                startActivity(intent);
            }
        });
        lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                // Deletion uses the device number from the list reply, not the list position.
                showDelDialog(m_listDevice.get(s32Position).getZoneNum());
                return true;
            }
        });
        reqList();
    }

    @Override
    protected void onResume()
    {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // cancel also dismisses the dialog, so the dismiss listener sends the stop-learning
        // request when the page leaves the screen.
        if (m_dialogStudy != null && m_dialogStudy.isShowing())
        {
            m_dialogStudy.cancel();
        }
    }

    /**
     * Loads the whole list again from the first page.
     */
    private void reqList()
    {
        // Cleared before loading from offset 0, so a reload after learning or deleting does not
        // add to the old rows.
        m_listDevice.clear();
        m_adapterDeviceConfig.notifyDataSetChanged();
        reqList(0);
    }

    private void reqList(int s32Offset)
    {
        byte[] bytesXml = XmlDevice.getList(m_strDevId, s32Offset, m_strThirdLabelList);
        NetManage.getSingleton().reqTap(bytesXml, 0xA106);
        changeState(1);
    }

    private void processList(Document document)
    {
        StructMutilList stMutilList = XmlDevice.parseMultilList(document, m_strThirdLabelList);
        // Taken from every page, so the latest reply decides when paging ends.
        m_s32Total = stMutilList.getTotal();
        for (HashMap<String, String> hmDev : stMutilList.getList())
        {
            int s32Type = XmlDevice.getS32Value(hmDev.get("Type"));
            int s32Num = XmlDevice.getS32Value(hmDev.get("Num"));
            StructMainPanelParaMux stDevice = new StructMainPanelParaMux();
            stDevice.setDevType(1);
            stDevice.setZoneNum(s32Num);
            // Type picks a name from WirelessType, and a type outside the array falls back to the
            // generic sensor name. The number is appended, so Type 1 with Num 5 reads as the
            // array's second name followed by " 5".
            stDevice.setZoneName((s32Type >= 0 && s32Type < m_arrayDevTypes.length ?
                    m_arrayDevTypes[s32Type] : getString(R.string.wireless_sensor)) + " " + s32Num);
            // The learned code becomes the zone ID passed to the status page.
            stDevice.setZoneID(XmlDevice.getStrValue(hmDev.get("Code")));
            m_listDevice.add(stDevice);
        }
        m_adapterDeviceConfig.notifyDataSetChanged();
        if (!stMutilList.getList().isEmpty() && m_listDevice.size() < m_s32Total)
        {
            // With a total of 12 and 8 rows held, the next request starts at offset 8. An empty
            // page ends the paging even below the total.
            reqList(m_listDevice.size());
        }
    }

    private void startStudy()
    {
        // Sent before the dialog appears. Learning does not use the loading state.
        NetManage.getSingleton().reqTap(XmlDevice.startFskWirelessStudy(m_strDevId, true), 0xA106);
        m_dialogStudy = new AlertDialog.Builder(this).setTitle(R.string.all_tips)
                .setMessage(R.string.device_config_dialog_tips)
                .setNegativeButton(R.string.all_cancel, null)
                .create();
        // however the dialog closes, the panel stops learning
        m_dialogStudy.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Sends the stop request on any dismissal: Cancel, back, the error or success
                // paths below, or onStop.
                NetManage.getSingleton().reqTap(XmlDevice.startFskWirelessStudy(m_strDevId, false), 0xA106);
            }
        });
        m_dialogStudy.show();
    }

    private void processStudy(Document document)
    {
        StructSettingWirelessAutoCode stAutoCode = XmlDevice.parseFskWlsStudy(document);
        // A reply that does not parse is ignored, and the dialog stays open.
        if (stAutoCode == null)
        {
            return;
        }
        if (stAutoCode.getErrNo() != 0)
        {
            // A nonzero error closes the dialog, and closing it also stops learning.
            ToastUtil.showTips(R.string.device_config_dialog_wrong);
            if (m_dialogStudy != null)
            {
                m_dialogStudy.dismiss();
            }
        }
        else if (!TextUtils.isEmpty(stAutoCode.getCode()) && m_dialogStudy != null && m_dialogStudy.isShowing())
        {
            // a device was learned; the panel has stored it
            m_dialogStudy.dismiss();
            ToastUtil.showTips(R.string.all_ctrl_success);
            // Reloaded from the start so the learned device appears. This branch needs the dialog
            // to be showing, so a code that arrives after it closed causes no reload.
            reqList();
        }
    }

    private void showDelDialog(final int s32Num)
    {
        new AlertDialog.Builder(this).setTitle(R.string.setting_delete_device)
                .setMessage(R.string.dialog_message_delete_dev)
                .setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The loading sign stays until the DelWlsDev reply, which the handler
                        // answers with a toast and a full reload.
                        NetManage.getSingleton().reqTap(XmlDevice.deleteFskWirelessDev(m_strDevId, s32Num), 0xA106);
                        changeState(1);
                    }
                })
                .setNegativeButton(R.string.all_cancel, null)
                .show();
    }

    /**
     * 1: a request runs (loading sign), 2: idle (add button).
     */
    private void changeState(int s32State)
    {
        // State 1 shows the animation and disables clicks, so learning cannot be started while a
        // request runs.
        if (s32State == 1)
        {
            m_ivLoading.setClickable(false);
            m_ivLoading.setImageResource(android.R.color.transparent);
            m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
            // Taken again after each background change, since the animation is the view's current
            // background.
            m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
            m_loadAnim.start();
        }
        else if (m_loadAnim != null)
        {
            // Idle is restored only after a busy state has set m_loadAnim. It brings back the add
            // icon and makes the view clickable again.
            m_loadAnim.stop();
            m_ivLoading.setClickable(true);
            m_ivLoading.setBackgroundResource(android.R.color.transparent);
            m_ivLoading.setImageResource(R.drawable.all_add_white);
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
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                // The last label of the reply's path names the request it answers.
                String strLastLabel = arrayLabels[arrayLabels.length - 1];
                if (m_strThirdLabelList.equals(strLastLabel))
                {
                    changeState(2);
                    processList(document);
                }
                else if ("FskStudy".equals(strLastLabel))
                {
                    // Study replies leave the loading state alone, since startStudy never sets it.
                    processStudy(document);
                }
                else if ("DelWlsDev".equals(strLastLabel))
                {
                    changeState(2);
                    XmlDevice.showXmlResultToastTips(document, arrayLabels);
                    // Reloaded whatever the delete result, so the list shows what the panel now
                    // holds.
                    reqList();
                }
            }
            return false;
        }
    });
}
