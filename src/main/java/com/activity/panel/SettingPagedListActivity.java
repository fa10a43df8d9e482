/*
 * Loads a long panel list in pages. initList sets the request label and asks for offset 0, and
 * each reply whose last label matches is appended by processList. onLoad, called by the list view
 * when more rows are wanted, asks for the next offset. m_stMutilList holds every raw row received
 * plus the latest Total, which together decide whether another page is requested, and m_bIsLoading
 * keeps only one request out at a time. Subclasses supply makeRow and call initList from onCreate.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.jalrino.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.view.PullAbleLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A panel list fetched page by page with a "Host" list request (Total, Offset, Ln: rows L0... of
 * labels), as SettingZoneAreaActivity pages its zones. The rows as the panel sent them are kept in
 * m_stMutilList, parallel to the shown rows; the subclass makes the shown row of each and handles
 * taps.
 */
public abstract class SettingPagedListActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener
{
    protected String m_strDevId;
    protected long m_s64DevType;
    protected PullAbleLoadMoreListView m_lvList;
    protected List<StructXmlParam> m_listStructXmlParam;
    protected AdapterXmlParam m_adapterXmlParam;
    /**
     * Raw rows in panel order. Its size is both the next offset and the index passed to makeRow.
     */
    protected StructMutilList m_stMutilList;

    private String m_strThirdLabelGet;
    /**
     * True from a request until its reply is processed; onLoad does nothing while it is set.
     */
    private boolean m_bIsLoading;

    /**
     * The shown row of the panel's row s32Index (counted from 0 over all pages).
     */
    protected abstract StructXmlParam makeRow(HashMap<String, String> hmRow, int s32Index);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bypass);
        setBackButton();

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

        m_stMutilList = new StructMutilList();
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        m_lvList = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);
        m_lvList.setAdapter(m_adapterXmlParam);
        m_lvList.setOnLoadListener(this);
    }

    /**
     * Shows the title and requests the first page, e.g. (R.string.setting_dev_log, "GetLog").
     */
    protected void initList(int s32TitleId, String strThirdLabelGet)
    {
        setTitle(s32TitleId);
        // m_handler compares each reply's last label with this value, so it is set before the
        // first request goes out.
        m_strThirdLabelGet = strThirdLabelGet;
        NetManage.getSingleton().registerHandler(m_handler);
        reqData(0);
    }

    @Override
    protected void onResume()
    {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private void reqData(int s32Offset)
    {
        // Asks for rows from s32Offset on. The list view stays in state 1 until processList moves
        // it on.
        byte[] bytesXml = XmlDevice.getList(m_strDevId, s32Offset, m_strThirdLabelGet);
        NetManage.getSingleton().reqTap(bytesXml, 0xA106);
        m_lvList.changeState(1);
        m_bIsLoading = true;
    }

    @Override
    public void onLoad(PullAbleLoadMoreListView pullAbleListView)
    {
        // the next page starts after the rows held
        if (!m_bIsLoading && m_stMutilList.getList().size() < m_stMutilList.getTotal())
        {
            // With 20 rows held and Total 45, this asks for offset 20.
            reqData(m_stMutilList.getList().size());
        }
    }

    private void processList(StructDocument stDocument)
    {
        m_bIsLoading = false;
        StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), m_strThirdLabelGet);
        for (HashMap<String, String> hmRow : stMutilList.getList())
        {
            // The index is taken before the row is added, so indexes run on across pages: a second
            // page of 20 after 20 held rows gets 20 to 39.
            m_listStructXmlParam.add(makeRow(hmRow, m_stMutilList.getList().size()));
            m_stMutilList.getList().add(hmRow);
        }
        // Total comes from the latest reply and replaces the earlier one.
        m_stMutilList.setTotal(stMutilList.getTotal());
        m_adapterXmlParam.notifyDataSetChanged();
        // An empty page ends loading even if Total says more, so paging stops instead of asking
        // for the same offset again.
        if (stMutilList.getList().isEmpty() || m_stMutilList.getList().size() >= m_stMutilList.getTotal())
        {
            m_lvList.finishAllLoading();
        }
        else
        {
            m_lvList.changeState(2);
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
                // Only replies whose last label is this list's Get label are used. Returning false
                // lets the Handler's own handling run as well.
                if (m_strThirdLabelGet.equals(arrayLabels[arrayLabels.length - 1]))
                {
                    processList(stDocument);
                }
            }
            return false;
        }
    });
}
