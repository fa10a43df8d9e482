/*
 * Reads the Voice and Infrared enable values of one device over the network, shows each returned
 * value as an editable row, and sends the edited values back when Save is tapped. reqGet and
 * reqSet each build an XML request and send it through the NetManage singleton. Replies arrive in
 * m_handler, which tells a read reply from a write reply by the last label of the response. Each
 * request shows the loading animation and hides Save through changeState(1), and any reply of the
 * handled type reverses that through changeState(2). m_listXmlParam is shared by the adapter, the
 * edit callback and reqSet.
 */
package com.activity.defense;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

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

/**
 * 其他设置（语音、红外）
 */
public class SettingOthersActivity extends MaBaseActivity
{
    /**
     * The last label of a reply is compared with these two constants to route it to the read or
     * the write branch.
     */
    private final String GET_LABEL = "GetOtherEn";
    private final String SET_LABEL = "SetOtherEn";
    private String m_strDevId;
    /**
     * Set on each successful read, it tells reqSet whether row 0 holds Voice or Infrared.
     */
    private boolean m_bHasVoice;

    private Button m_btnSave;
    private ImageView m_ivLoading;// 图片加载动画
    private AnimationDrawable m_loadAnim; // 加载动画
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterXmlParam;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.setting_others);
        // Registered before reqGet runs at the end of onCreate, so the first reply has a receiver;
        // onResume registers again on each return to the screen.
        NetManage.getSingleton().registerHandler(m_handler);

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // Clears the foreground image so that the animation set as the background is what shows.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_listXmlParam = new ArrayList<>();
        ListView lvList = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        lvList.setAdapter(m_adapterXmlParam);
        m_adapterXmlParam.setCallBackListener(new CallBackListener()
        {
            @Override
            public void onVideoCallBack(int nWhat, int position, String bEnable)
            {
                // Only code 0 is handled, and it stores the new value as a string on the row at
                // position. Other codes change nothing but still refresh the list.
                switch (nWhat)
                {
                    case 0:
                        m_listXmlParam.get(position).setXmlVal(bEnable);
                        break;
                }
                m_adapterXmlParam.notifyDataSetChanged();
            }
        });

        // 保存
        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reqSet();
            }
        });
        // Loads the current values as soon as the screen is built.
        reqGet();
    }

    @Override
    protected void onResume()
    {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * 请求XMl数据
     */
    private void reqGet()
    {
        changeState(1);
        // Asks for both labels in one request; the device's reply decides which rows are built.
        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", GET_LABEL, new String[]{"Voice", "Infrared"});
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * 设置XML
     */
    private void reqSet()
    {
        changeState(1);
        HashMap<String, String> editMapLabel = new HashMap<>();
        // Voice, when present, is row 0 and Infrared follows it, in the order rows are added in.
        int nIndex = 0;
        if (m_bHasVoice)
        {
            editMapLabel.put("Voice", m_listXmlParam.get(nIndex++).getXmlVal());
        }
        // With Voice present and two rows, Infrared is read from row 1. With Voice absent it is
        // read from row 0. With an empty list neither key is added, and the request carries an
        // empty map.
        if (m_listXmlParam.size() > nIndex)
        {
            editMapLabel.put("Infrared", m_listXmlParam.get(nIndex).getXmlVal());
        }
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Client", SET_LABEL, editMapLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * 改变保存按钮的状态
     * 
     * @param s32State 1：加载。2：隐藏
     */
    private void changeState(int s32State)
    {
        // Codes other than 1 and 2 leave the views unchanged.
        switch (s32State)
        {
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;

            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 页面操作信息监听
     */
    private Handler m_handler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document document = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    // The reply carries the label path of the request, so its last element names
                    // which request it answers.
                    String lastLabel = arrayLabels[arrayLabels.length - 1];

                    // Runs for every reply of this type before the label check, so the spinner
                    // stops even after a failed read or an unknown label.
                    changeState(2);// 恢复按钮状态

                    if (GET_LABEL.equals(lastLabel))
                    {
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels))
                        {
                            // The list is rebuilt from scratch on each successful read, with Voice
                            // first and then Infrared, which is the order reqSet depends on.
                            m_listXmlParam.clear();
                            HashMap<String, String> hmLabel = XmlDevice.parseThird(document);
                            // A key mapped to null counts as absent, both here and in the row
                            // checks below.
                            m_bHasVoice = hmLabel.containsKey("Voice") && (hmLabel.get("Voice") != null);

                            if (hmLabel.containsKey("Voice") && (hmLabel.get("Voice") != null))
                            {
                                StructXmlParam structEditItem = new StructXmlParam();
                                structEditItem.setXmlVal(hmLabel.get("Voice"));
                                structEditItem.setOptionName(getString(R.string.setting_voice));
                                structEditItem.setLabel("Voice");
                                m_listXmlParam.add(structEditItem);
                            }
                            if (hmLabel.containsKey("Infrared") && (hmLabel.get("Infrared") != null))
                            {
                                StructXmlParam structEditItem = new StructXmlParam();
                                structEditItem.setXmlVal(hmLabel.get("Infrared"));
                                structEditItem.setOptionName(getString(R.string.setting_infrared));
                                structEditItem.setLabel("Infrared");
                                m_listXmlParam.add(structEditItem);
                            }

                            m_adapterXmlParam.notifyDataSetChanged();
                            // With no rows there is nothing to save, so Save is hidden again even
                            // though changeState(2) just showed it.
                            if (m_listXmlParam.size() < 1)
                            {
                                m_btnSave.setVisibility(View.INVISIBLE);
                            }
                        }
                        else if (m_listXmlParam.isEmpty())
                        {
                            // A failed read keeps rows from an earlier success; Save is hidden
                            // only when no rows exist.
                            m_btnSave.setVisibility(View.INVISIBLE);
                        }
                    }
                    else if (SET_LABEL.equals(lastLabel))
                    {
                        // A write reply only produces a toast, and the rows keep the values the
                        // user entered.
                        XmlDevice.showXmlResultToastTips(document, arrayLabels);
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });
}
