/*
 * Lists a device's defense timers and edits them one at a time. reqData asks for a page of timers
 * from an offset. The handler routes each GetDefense reply to processGetDefense, which appends a
 * row and the raw timer map to two parallel lists and asks for the next page until the reply's
 * total is reached. Tapping a row stores its position, then showTimeDialog(true),
 * showTimeDialog(false) and showEnDialog open in that order, each from the previous one's confirm.
 * reqSetDefense then sends that timer, and the SetDefense reply only shows a result toast.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterXmlParam;
import com.jalrino.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 定时布撤防设置界面 (devices other than the 3536d): the device's timers, each with its enable
 * switch, arm time and disarm time (Client/GetDefense). Tapping a timer asks for the arm time,
 * the disarm time and whether it is enabled, then sends Client/SetDefense for it.
 */
public class SettingTimeDefenseEnActivity extends MaBaseActivity
{
    /**
     * These labels build the request path and are also matched against the last label of each
     * reply to route it.
     */
    private final String m_strSecondLabel = "Client";
    private final String m_strThirdLabelGet = "GetDefense";
    private final String m_strThirdLabelSet = "SetDefense";

    private String m_strDevId;
    /**
     * One row per timer for the adapter. Rows and m_listTimer are appended together, so the same
     * index addresses the same timer in both.
     */
    private List<StructXmlParam> m_listStructXmlParam;
    /**
     * The timers as the device sent them, parallel to m_listStructXmlParam.
     */
    private List<HashMap<String, String>> m_listTimer;
    private AdapterXmlParam m_adapterXmlParam;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    private Dialog m_dialogWin;
    private WheelUtil m_wheelUtil;
    /**
     * Index of the tapped timer. All three dialogs and the send step read it, and it is also sent
     * as Pos; it changes only on the next tap.
     */
    private int m_s32SelectPosition;
    /**
     * Enable choice of the last dialog: preset from the timer's En and updated on each tap of a
     * choice.
     */
    private boolean m_bIsSelectEn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.time_defensing);
        setBackButton();
        NetManage.getSingleton().registerHandler(m_handler);

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_listTimer = new ArrayList<HashMap<String, String>>();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);
        lvSetting.setAdapter(m_adapterXmlParam);
        lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                // The position is kept in a field because the dialogs chain through callbacks and
                // none of them receives it as an argument.
                m_s32SelectPosition = s32Position;
                showTimeDialog(true);
            }
        });
        reqData(0);
    }

    @Override
    protected void onResume()
    {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * Shows the loading sign and sends GetDefense with Offset set. processGetDefense calls this
     * again with the number of timers held so far, so 0 loads the first page.
     */
    private void reqData(int s32Offset)
    {
        changeState(1);
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("Offset", XmlDevice.setS32Value(s32Offset));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, m_strThirdLabelGet,
                hmLabel, new String[]{"Total", "Offset", "Ln"});
        NetManage.getSingleton().reqTap(bytesXml, 0xA106);
    }

    private void processGetDefense(Document document)
    {
        // Holds the reply's items plus its Total. Each item is a map of one timer's fields: Def
        // and Undef fill the row, and the whole map is kept for sending back.
        StructMutilList stMutilList = XmlDevice.parseMultilList(document, m_strSecondLabel, m_strThirdLabelGet);
        for (HashMap<String, String> hmTimer : stMutilList.getList())
        {
            StructXmlParam structXmlParam = new StructXmlParam();
            structXmlParam.setType(20);
            structXmlParam.setTitle(getString(R.string.time_defense));
            structXmlParam.setContent(hmTimer.get("Def"));
            structXmlParam.setTitle2(getString(R.string.time_undefense));
            structXmlParam.setContent2(hmTimer.get("Undef"));
            m_listStructXmlParam.add(structXmlParam);
            m_listTimer.add(hmTimer);
        }
        // next page from the number of timers held so far
        if (stMutilList.getList().size() > 0 && m_listTimer.size() < stMutilList.getTotal())
        {
            // With a Total of 10 and 8 timers held, the next request starts at offset 8. An empty
            // page ends the paging even below Total.
            reqData(m_listTimer.size());
        }
        // Notified after each page, so rows appear page by page.
        m_adapterXmlParam.notifyDataSetChanged();
    }

    /**
     * bIsArm: the arm time (then the disarm time follows), else the disarm time (then the enable
     * choice follows).
     */
    private void showTimeDialog(final boolean bIsArm)
    {
        // The row object is captured, so the confirm handler edits it directly and the row shows
        // the new time before the device answers.
        final StructXmlParam structXmlParam = m_listStructXmlParam.get(m_s32SelectPosition);
        View view = getLayoutInflater().inflate(R.layout.dialog_hour_minute, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_channel);
        tvTitle.setText(bIsArm ? structXmlParam.getTitle() : structXmlParam.getTitle2());
        // starts at the timer's time, "HH:MM" after the type prefix
        String strTime = XmlDevice.getStrValue(bIsArm ? structXmlParam.getContent() : structXmlParam.getContent2());
        // For "HMA,5|07:05" the value "07:05" splits into ["07","05"], so the wheels start at 7
        // and 5. A null value, or one without a colon, starts them at 00:00.
        String[] arrayTime = (strTime == null) ? new String[0] : strTime.split(":");
        m_wheelUtil = new WheelUtil(view);
        m_wheelUtil.setCurrentHour(arrayTime.length >= 2 ? XmlDevice.changeStrToS32(arrayTime[0]) : 0);
        m_wheelUtil.setCurrentMinute(arrayTime.length >= 2 ? XmlDevice.changeStrToS32(arrayTime[1]) : 0);
        m_wheelUtil.initHourMinute();

        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissed first because m_dialogWin is reassigned when the next dialog of the
                // chain opens inside this handler.
                m_dialogWin.dismiss();
                // the same form as the panel timers, e.g. "HMA,5|07:05"
                String strTime = String.format("HMA,5|%02d:%02d", m_wheelUtil.gethours(), m_wheelUtil.getmins());
                if (bIsArm)
                {
                    structXmlParam.setContent(strTime);
                    // Confirming the arm time opens the disarm time dialog. Cancelling at any
                    // later step keeps the row's edited times but sends nothing.
                    showTimeDialog(false);
                }
                else
                {
                    structXmlParam.setContent2(strTime);
                    // After the disarm time comes the enable choice, which leads to the send.
                    showEnDialog();
                }
            }
        });
        Button btnNo = (Button) view.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_dialogWin.dismiss();
            }
        });
        m_dialogWin = new Dialog(this, R.style.myDialogTheme);
        m_dialogWin.setContentView(view);
        m_dialogWin.show();
    }

    private void showEnDialog()
    {
        // Preselects from the value the device sent: true picks Yes (index 0), anything else picks
        // No.
        m_bIsSelectEn = XmlDevice.getBolValue(m_listTimer.get(m_s32SelectPosition).get("En"));
        new AlertDialog.Builder(this).setTitle(R.string.all_en)
                .setSingleChoiceItems(new String[]{getString(R.string.all_yes), getString(R.string.all_no)},
                        m_bIsSelectEn ? 0 : 1, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Index 0 is Yes, so any other index means disabled.
                        m_bIsSelectEn = (which == 0);
                    }
                })
                .setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only OK sends; Cancel closes the dialog without a request.
                        reqSetDefense();
                    }
                })
                .setNegativeButton(R.string.all_cancel, null)
                .show();
    }

    private void reqSetDefense()
    {
        StructXmlParam structXmlParam = m_listStructXmlParam.get(m_s32SelectPosition);
        HashMap<String, String> hmTimer = m_listTimer.get(m_s32SelectPosition);
        // The edits go into the kept map, so it matches what is sent for this timer.
        hmTimer.put("En", XmlDevice.setBolValue(m_bIsSelectEn));
        hmTimer.put("Def", structXmlParam.getContent());
        hmTimer.put("Undef", structXmlParam.getContent2());
        // Pos is the timer's list index. It matches the device's order because pages are appended
        // in offset order.
        hmTimer.put("Pos", XmlDevice.setS32Value(m_s32SelectPosition));
        // The key array fixes the element order Pos, En, Def, Undef.
        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelSet,
                hmTimer, new String[]{"Pos", "En", "Def", "Undef"});
        NetManage.getSingleton().reqTap(bytesXml, 0xA106);
        m_adapterXmlParam.notifyDataSetChanged();
        // The loading sign stays until the SetDefense reply arrives and the handler switches to
        // idle.
        changeState(1);
    }

    /**
     * 1 starts and shows the loading animation; any other value stops and hides it.
     */
    private void changeState(int s32State)
    {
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
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                // The last label of the reply's path names the request it answers.
                String strLastLabel = arrayLabels[arrayLabels.length - 1];
                if (m_strThirdLabelGet.equals(strLastLabel))
                {
                    changeState(2);
                    processGetDefense(document);
                }
                else if (m_strThirdLabelSet.equals(strLastLabel))
                {
                    changeState(2);
                    XmlDevice.showXmlResultToastTips(document, arrayLabels);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
}
