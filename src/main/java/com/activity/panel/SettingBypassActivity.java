/*
 * Shows one device's zone bypass states as a paged list and lets the user toggle each zone. onLoad
 * asks the device for the next page, starting at the number of entries already held. Replies come
 * back through m_handler as message 0x1234. processXmlGetData appends each page to m_listByway,
 * which the adapter was built with, and to m_stMuxData, which tracks the offset and the total. A
 * toggle in the adapter sends a SetByWay request and starts the spinner. A successful SetByWay
 * reply flips bit 0x4 of the row it names. The handler is registered with NetManage in onCreate
 * and again in onResume.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.activity.defense.MaBaseActivity;
import com.adapter.MaSettingZoneBypassAdapter;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.PullAbleLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingBypassActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener
{
    private String m_strDevId;
    
    private long m_s64DevType;
    
    private PullAbleLoadMoreListView m_lvZoneBypass;
   
    private LinearLayout m_layoutPullHeadView;
    
    private AnimationDrawable m_loadAnim;
    
    private ImageView m_loadingView;
    
    /**
     * Stays false until the first page request is sent, so the first onLoad call always sends a
     * request.
     */
    private boolean m_bIsFirstLoad;
    
    /**
     * True from sending a page request until its reply is handled, so onLoad does not send
     * overlapping requests.
     */
    private boolean m_bIsLoading;
    
    /**
     * One bypass status integer per zone, in the order pages arrive; bit 0x4 is read as the
     * enabled flag when a SetByWay reply is handled.
     */
    private List<Integer> m_listByway;
    
    private List<String> m_listName;
    
    private MaSettingZoneBypassAdapter m_zoneBypassAdapter;
    
    /**
     * Collects the raw entries of every page; its size is the offset of the next request and is
     * compared with the device's reported total.
     */
    private StructMuxList m_stMuxData;
    
    private String[] m_arrayLabel;
    
    /**
     * One label serves both to build the page request and to recognise its reply in the handler.
     */
    private String GET_LABLE;
    
    private boolean m_bIsEx;
    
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
                // Replies are routed by the last element of their label path.
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                if (lastLabel.equals(GET_LABLE))
                {
                    processXmlGetData(document);
                }
                else if (lastLabel.equals("SetByWay"))
                {
                    // The spinner is hidden whether the request succeeded or failed.
                    changeState(0);
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels))
                    {
                        HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
                        if (mapLabel.containsKey("Pos") && mapLabel.get("Pos") != null)
                        {
                            int pos = XmlDevice.getS32Value(mapLabel.get("Pos"));
                            // The new state comes from flipping the stored bit, not from the value
                            // that was sent: a stored 5 (binary 101) has 0x4 set, so the row
                            // becomes unchecked; a stored 1 becomes checked.
                            boolean bOldEnable = (((Integer) m_zoneBypassAdapter.getList().get(pos)) & 0x4) == 0x4 ? true
                                    : false;
                            m_zoneBypassAdapter.updateCheckStatus(pos, !bOldEnable ? true : false);
                            m_zoneBypassAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bypass);
        setTitle(R.string.setting_bypass_ctrl_zone_bypass);
        setBackButton();
        
        // Registered again in onResume so replies still reach this screen after returning from
        // another one.
        NetManage.getSingleton().registerHandler(m_handler);
        m_stMuxData = new StructMuxList();
        m_listByway= new ArrayList<Integer>();
        m_listName = new ArrayList<String>();
        // 获取传递的参数
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        m_layoutPullHeadView = (LinearLayout) findViewById(R.id.ll_pull_head);
        View bypassHeadView = LayoutInflater.from(this).inflate(R.layout.item_setting_bypass_head, null);
        m_layoutPullHeadView.addView(bypassHeadView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        m_loadingView = (ImageView) findViewById(R.id.iv_more);
        // Clears the foreground image so only the animated background is visible.
        m_loadingView.setImageResource(0);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
        
        m_bIsEx = false;
        if (m_bIsEx)
        {
            GET_LABLE = "GetByWayEx";
            bypassHeadView.findViewById(R.id.ll_log_name).setVisibility(LinearLayout.VISIBLE);
        }
        else
        {
            GET_LABLE = "GetByWay";
        }
        m_lvZoneBypass = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);
        // Gives the order of the labels when the page request is built.
        m_arrayLabel = getResources().getStringArray(R.array.GetByWay);
        m_zoneBypassAdapter = new MaSettingZoneBypassAdapter(this, m_listByway, m_listName,m_bIsEx);
        m_lvZoneBypass.setAdapter(m_zoneBypassAdapter);
        m_lvZoneBypass.setOnLoadListener(this);
        m_zoneBypassAdapter.setCallBackListener(new CallBackListener()
        {
            
            @Override
            public void onVideoCallBack(int what, int num, String enableBypass)
            {
                // What 0 is a bypass toggle for zone num; other values are ignored.
                switch (what)
                {
                // 旁路控制
                    case 0:
                        byte[] bytesXml = XmlDevice.setByway(m_strDevId, num, enableBypass);
                        NetManage.getSingleton().reqTap(bytesXml, 0xA106);
                        // The spinner runs until the SetByWay reply arrives.
                        changeState(1);
                        break;
                    default:
                        break;
                }
            }
        });
    }
    
    protected void onResume()
    {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }
    
    /**
     * 0 stops and hides the spinner, 1 shows and starts it; any other value does nothing.
     */
    private void changeState(int nState)
    {
        switch (nState)
        {
            case 0:
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                m_loadingView.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
        }
    }
    
    @Override
    public void onLoad(PullAbleLoadMoreListView pullableListView)
    {
        int oldNum = 0;
        oldNum = m_stMuxData.getStringData().size();
        // Once the first request has been sent, no request goes out while one is pending or when
        // all entries are held. For example, with a total of 20 and 20 held, the list is set to
        // state 3; with a reply still pending, it is set to state 1.
        if (m_bIsFirstLoad && (m_bIsLoading || oldNum >= m_stMuxData.getTotal()))
        {
            if (m_bIsLoading)
                m_lvZoneBypass.changeState(1);
            else
            {
                m_lvZoneBypass.changeState(3);
                m_bIsLoading = false;
            }
        }
        else
        {
            HashMap<String, String> editMapLabel = new HashMap<>();
            editMapLabel.put("Total", null);
            // The offset is the count already held, so each request continues where the last page
            // ended; Total and Ln are given null values.
            editMapLabel.put("Offset", XmlDevice.setS32Value(oldNum));
            editMapLabel.put("Ln", null);
            byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", GET_LABLE, editMapLabel,
                    m_arrayLabel);
            NetManage.getSingleton().reqTap(bytesXml, 0xA106);
            m_bIsLoading = true;
            // Both flags are set together, so later calls are gated by the pending and complete
            // checks above.
            m_bIsFirstLoad = true;
        }
    }
    
    /**
     * Merges one page reply into the row lists and the paging state, then updates the list's load
     * state.
     */
    private void processXmlGetData(Document document)
    {
        StructMuxList muxData = null;
        if(m_bIsEx)
            muxData = XmlDevice.parseListDataThirdLabelEx(document, "Host", GET_LABLE);
        else
            muxData = XmlDevice.parseListDataThirdLabel(document, "Host", GET_LABLE);
        if (muxData == null)
        {
            // A reply that cannot be parsed adds no rows; it clears the loading flag and ends the
            // list's loading indicator.
            m_bIsLoading = false;
            m_lvZoneBypass.finishAllLoading();
        }
        else
        {
            if(muxData.getStringData() != null)
            {
                List<String> listCode = muxData.getStringData();
                List<String> listName = muxData.getStringName();
                // 逐条解析byway值
                for (int i=0;i<listCode.size();i++)
                {
                    // An entry that fails to parse is skipped without stopping the loop;
                    // m_stMuxData still counts it, so the paging offsets are unaffected.
                    try
                    {
                        int nStatus = XmlDevice.getS32Value(listCode.get(i));//byway
                        if(m_bIsEx)
                        {
                            // The name is taken at the same index as the code, so both lists stay
                            // aligned.
                            String strName = XmlDevice.getStrValue(listName.get(i));
                            m_listName.add(strName);
                        }
                        m_listByway.add(nStatus);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            if(muxData.getStringData() != null)
            {
                m_stMuxData.getStringData().addAll(muxData.getStringData());
            }
            // Each reply overwrites the total and the offset rather than adding to them.
            m_stMuxData.setTotal(muxData.getTotal());
            m_stMuxData.setOffset(muxData.getOffset());
            m_bIsLoading = false;
            m_lvZoneBypass.changeState(2);
            m_zoneBypassAdapter.notifyDataSetChanged();
            // 数据加载完成
            if (m_stMuxData.getTotal() <= m_stMuxData.getStringData().size())
            {
                m_lvZoneBypass.changeState(3);
            }
        }
    }
}
