/*
 * Shows the device's wireless switches as a paged, pull-to-load list and toggles them in place.
 * onLoad requests a page starting at the current raw entry count, the registered handler routes
 * each reply by its last label, and processGetSwitchInfo turns entries that carry a Status into
 * rows. Toggling a row through the adapter callback updates the local status at once and sends
 * OpSwitch. m_bIsSetting then refuses further toggles until the reply or a two-second timer clears
 * it. Tapping a row opens SettingSingleSwitchActivity, whose result replaces the raw entry and
 * refreshes its row.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.StringUtil;
import com.view.LoadingDialog;
import com.view.PullAbleLoadMoreListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * Lists the device's wireless switches and toggles them. The switches are fetched page by page
 * with GetSwitchInfo, and a toggle is sent with OpSwitch. m_stMutlHashMapList holds the raw
 * entries and m_listXmlParam the rows shown; m_listEntryPos holds each row's raw entry position,
 * which is also the Pos sent to the device.
 */
public class SettingSmartSwitchActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener
{
    /**
     * Shown while an OpSwitch request is pending; it is dismissed by the two-second timer, a row
     * tap or onDestroy, not by the reply.
     */
    private LoadingDialog m_dialogWait;
    private String m_strDevId;
    private PullAbleLoadMoreListView m_lvList;
    private AdapterXmlParam m_adapterSimpleEdit;
    private List<StructXmlParam> m_listXmlParam;
    private List<Integer> m_listEntryPos;
    private StructMutilList m_stMutlHashMapList;
    /**
     * True from onCreate until a GetSwitchInfo page has been processed, and again while a page
     * request is out; onLoad checks it so that pulls do not send overlapping requests.
     */
    private boolean m_bIsLoading;
    /**
     * Stays false until onLoad sends its first request, so that first call always fetches offset 0
     * whatever m_bIsLoading says.
     */
    private boolean m_bIsFirstLoad;
    /**
     * Set while an OpSwitch toggle is in flight; the adapter callback refuses new toggles while it
     * is true.
     */
    private boolean m_bIsSetting;
    /**
     * One-based number for the next row's default name; it counts rows, not raw entries.
     */
    private int m_s32CurrentPosition;
    /**
     * Ordered label names used to lay out the OpSwitch request.
     */
    private String[] m_arrayOpSendLabel;
    /**
     * Row index of the last toggled switch, as passed by the adapter callback.
     */
    private int m_s32Position;
    // 更新界面
    private Handler m_handler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            // 4660 marks a parsed XML reply, and the last label of the reply names the request it
            // answers.
            if (msg.what == 4660)
            {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document xmlDocument = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                String strLabel = arrayLabels[arrayLabels.length - 1];

                if ("GetSwitchInfo".equals(strLabel))
                {
                    processGetSwitchInfo(stDocument);
                }
                else if ("OpSwitch".equals(strLabel))
                {
                    // A reply accepts new toggles again; the wait dialog is not dismissed here.
                    m_bIsSetting = false;
                    XmlDevice.showXmlResultToastTips(xmlDocument, arrayLabels);
                }
            }
            // Returning false lets the Handler also run its own handleMessage.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bypass);

        setBackButton();
        setTitle(R.string.setting_smart);
        // onResume registers the handler again each time the screen comes back.
        NetManage.getSingleton().registerHandler(m_handler);
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        m_lvList = (PullAbleLoadMoreListView)findViewById(R.id.lv_list);
        m_lvList.setOnLoadListener(this);
        m_arrayOpSendLabel = getResources().getStringArray(R.array.SingleSwitchOperateLabel);
        m_stMutlHashMapList = new StructMutilList();
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_listEntryPos = new ArrayList<Integer>();
        m_adapterSimpleEdit = new AdapterXmlParam(this, m_listXmlParam);
        m_lvList.setAdapter(m_adapterSimpleEdit);

        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Closes any wait dialog left from a toggle and clears the busy flag before
                // leaving for the detail screen.
                if (m_dialogWait.isShowing())
                {
                    m_dialogWait.dismiss();
                }

                m_bIsSetting = false;

                Intent intent = new Intent(SettingSmartSwitchActivity.this, SettingSingleSwitchActivity.class);
                intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                // The row's raw entry position picks the raw entry and is its Pos on the device.
                intent.putExtra("POSITION", (int)m_listEntryPos.get(position));
                intent.putExtra("IT_HMDATA", (Serializable)m_stMutlHashMapList.getList().get(m_listEntryPos.get(position)));
                intent.putExtra("IT_DEV_ID", m_strDevId);
                // The entry position doubles as the request code, and onActivityResult falls back
                // to it when POSITION is absent.
                startActivityForResult(intent, m_listEntryPos.get(position));
            }
        });

        m_adapterSimpleEdit.setCallBackListener(new CallBackListener()
        {

            @Override
            public void onVideoCallBack(int nWhat, int nNum, String bEnable)
            {
                if (!m_bIsSetting)
                {
                    // Daemon timer whose task, after 2000 ms, clears the busy flag and dismisses
                    // the dialog even if no OpSwitch reply has come; the task runs on the timer's
                    // own thread.
                    Timer timer = new Timer(true);
                    timer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            if (m_dialogWait.isShowing())
                            {
                                m_dialogWait.dismiss();
                            }

                            m_bIsSetting = false;
                        }
                    }, 2000L);

                    m_s32Position = nNum;

                    // The raw entry and the row take the new status before sending, as TYP,NONE|1
                    // when bEnable is T and TYP,NONE|0 otherwise.
                    m_stMutlHashMapList.getList().get(m_listEntryPos.get(m_s32Position)).put("Status", "TYP,NONE|" + (("T".equals(bEnable)) ? 1 : 0));
                    m_listXmlParam.get(m_s32Position).setSwitchStatusXmlVal("TYP,NONE|" + (("T".equals(bEnable)) ? 1 : 0));
                    m_adapterSimpleEdit.notifyDataSetChanged();

                    HashMap<String, String> editMapLabel = new HashMap<String, String>();
                    // Pos is the zero-based raw entry position of the row.
                    editMapLabel.put("Pos", XmlDevice.setS32Value(m_listEntryPos.get(m_s32Position)));
                    editMapLabel.put("En", "BOL|" + bEnable);

                    // Builds the OpSwitch request for m_strDevId under Host, with Pos and En laid
                    // out in the order of m_arrayOpSendLabel; En is BOL| followed by the value
                    // passed in.
                    byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "OpSwitch", editMapLabel, m_arrayOpSendLabel);
                    NetManage.getSingleton().reqTap(bytesXml, 41222);

                    m_bIsSetting = true;
                    m_dialogWait.show();
                }
                else
                {
                    // A toggle while a request is pending only redraws the rows from the unchanged
                    // data and asks the user to retry.
                    m_adapterSimpleEdit.notifyDataSetChanged();
                    ToastUtil.showTips(R.string.all_ctrl_retry_later);
                }
            }
        });

        // Default names start at 1 for the first row.
        m_s32CurrentPosition = 1;
        m_dialogWait = new LoadingDialog(this);
        // Marked as loading before any request is sent; the first onLoad ignores this because
        // m_bIsFirstLoad is still false.
        m_bIsLoading = true;
    }

    @Override
    protected void onResume()
    {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private void processGetSwitchInfo(StructDocument stDocument)
    {
        StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), "GetSwitchInfo");
        // A reply that does not parse stops the list's loading state and leaves the lists and
        // m_bIsLoading as they were.
        if (stMutilList == null)
        {
            m_lvList.finishAllLoading();
        }
        else
        {
            for (int i = 0; i < stMutilList.getList().size(); i++)
            {
                HashMap<String, String> mapLabel = stMutilList.getList().get(i);
                // Entries without Status get no row and do not advance the numbering, yet they are
                // still appended to the raw list below; each row keeps its entry's raw position.
                if (mapLabel.containsKey("Status") && mapLabel.get("Status") != null)
                {
                    StructXmlParam structEditItem = new StructXmlParam();
                    structEditItem.setType(14);
                    structEditItem.setSwitchStatusXmlVal(mapLabel.get("Status"));

                    // 增加标题
                    String strName = XmlDevice.getStrValue(mapLabel.get("Name"));
                    // The Name value is made into a label only when its text part is non-empty;
                    // otherwise the row is called wireless switch N, with N taken from
                    // m_s32CurrentPosition.
                    if (TextUtils.isEmpty(strName))
                    {
                        structEditItem.setOptionName(getResources().getString(R.string.wireless_switch) + " " + m_s32CurrentPosition);
                    }
                    else
                    {
                        structEditItem.setOptionName(getName(mapLabel.get("Name"), m_s32CurrentPosition));
                    }

                    m_listXmlParam.add(structEditItem);
                    // Example: with 5 raw entries already held and a page of 3 whose middle entry
                    // lacks Status, the rows get positions 5 and 7; the size is read before addAll
                    // below appends the page.
                    m_listEntryPos.add(m_stMutlHashMapList.getList().size() + i);

                    m_s32CurrentPosition++;
                }
            }

            m_stMutlHashMapList.getList().addAll(stMutilList.getList());
            // Total and offset are taken from the latest page reply.
            m_stMutlHashMapList.setTotal(stMutilList.getTotal());
            m_stMutlHashMapList.setOffset(stMutilList.getOffset());

            m_adapterSimpleEdit.notifyDataSetChanged();

            // 2: loading complete
            m_lvList.changeState(2);
            m_bIsLoading = false;

            // When the raw count reaches the reported total, the list shows its all-loaded state;
            // entries without a row count toward this total too.
            if (m_stMutlHashMapList.getTotal() == m_stMutlHashMapList.getList().size())
            {
                // 3: everything loaded
                m_lvList.changeState(3);
            }
        }
    }

    /**
     * Parses a value of the form TYPE,...|text. Example: STR,...|Kitchen gives Kitchen, and for
     * GBA the text is read as a hex string and decoded as GB2312. Text that is empty, a value with
     * no | or more than one, or any other type gives wireless switch N, with N = position.
     */
    private String getName(String name, int position)
    {
        String[] arrayPara = name.split("\\|");
        String strName = "";
        if (arrayPara.length == 2)
        {
            strName = arrayPara[1];
        }
        String[] arrayType = arrayPara[0].split(",");
        String strType = arrayType[0];
        if (TextUtils.isEmpty(strName))
        {
            strName = getResources().getString(R.string.wireless_switch) + " " + position;
        }
        else if ("STR".equals(strType))
        {
            // plain string names are used as they are
        }
        else if ("GBA".equals(strType))
        {
            strName = StringUtil.HexStringToFormatCode(strName, "GB2312");
        }
        else
        {
            strName = getResources().getString(R.string.wireless_switch) + " " + position;
        }
        return strName;
    }

    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent)
    {
        super.onActivityResult(s32RequestCode, s32ResultCode, intent);
        if (s32ResultCode == RESULT_OK)
        {
            int s32Position = intent.getIntExtra("POSITION", s32RequestCode);
            HashMap<String, String> mapLabel = (HashMap<String, String>)intent.getSerializableExtra("IT_HMDATA");
            if (mapLabel != null)
            {
                // The returned map replaces the raw entry and refreshes its row's status and name.
                m_stMutlHashMapList.getList().set(s32Position, mapLabel);
                // The row is found by searching for the entry position, because rows skip entries
                // that have no Status.
                int s32Row = m_listEntryPos.indexOf(s32Position);
                m_listXmlParam.get(s32Row).setSwitchStatusXmlVal(mapLabel.get("Status"));
                // Row positions are zero-based, so default names use s32Row + 1.
                m_listXmlParam.get(s32Row).setOptionName(getName(mapLabel.get("Name"), s32Row + 1));
                m_adapterSimpleEdit.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoad(PullAbleLoadMoreListView pullableListView)
    {
        // The next page starts right after the raw entries already held, including those that got
        // no row.
        int s32NextOffset = m_stMutlHashMapList.getList().size();

        // After the first request, a pull while loading or with everything fetched sends nothing
        // and only updates the footer. Example: a total of 12 with 12 held and no request out
        // gives state 2.
        if (m_bIsFirstLoad && (m_bIsLoading || s32NextOffset >= m_stMutlHashMapList.getTotal()))
        {
            if (m_bIsLoading)
            {
                // 1: still loading
                m_lvList.changeState(1);
            }
            else
            {
                m_lvList.changeState(2);
                m_bIsLoading = false;
            }
        }
        else
        {
            byte[] bytesXml = XmlDevice.getList(m_strDevId, s32NextOffset, "GetSwitchInfo");
            NetManage.getSingleton().reqTap(bytesXml, 41222);

            // Both flags are set, so later pulls wait for this reply.
            m_bIsLoading = true;
            m_bIsFirstLoad = true;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Closes the wait dialog so that it does not outlive the activity.
        if (m_dialogWait.isShowing())
        {
            m_dialogWait.dismiss();
        }
    }
}
