/*
 * Fetches a device's WiFi list page by page through the NetManage singleton and lists the entries
 * that have an Ssid; tapping one returns it to the caller. reqWifiList sends a Client/GetWiFiList
 * request at offset 0. Replies arrive on m_handler as message 4660 carrying a StructDocument, and
 * only those whose last label is GetWiFiList are parsed. processGetWifiList clears the list on an
 * offset-0 page, appends the entries and requests the next page until the offsets reach the total,
 * refreshing the adapter after the last page.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaWifiListActivity extends MaBaseActivity {
    private ListView m_lvSimpleList;           // 列表控件
    private List<StructXmlParam> m_listStructXmlParam;
    private AdapterXmlParam m_adapterXmlParam;  // 适配器
    /**
     * Raw label maps kept in the same order as m_listStructXmlParam, so a tapped row's position
     * indexes its map.
     */
    private StructMuxList m_stMuxList;          // 存储一组信息
    private LoadingDialog m_dialogWait;         // 等待中...

    private Handler m_handler;
    private String m_strDevId;
    /**
     * These labels both build the request path and are matched against the last label of each
     * reply.
     */
    private String m_strSecondLabel = "Client";
    private String m_strThirdLabelGet = "GetWiFiList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_handler = new Handler(mCallback);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.all_wifi_list);
        setBackButton();
        NetManage.getSingleton().registerHandler(m_handler);
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_lvSimpleList = (ListView) findViewById(R.id.lv_setting_system);
        Button btnRefresh = (Button) findViewById(R.id.btn_right);
        btnRefresh.setText(getString(R.string.all_refresh));
        btnRefresh.setVisibility(View.VISIBLE);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqWifiList();
            }
        });

        m_stMuxList = new StructMuxList(); //存储标签集合
        m_listStructXmlParam = new ArrayList<>(); //在适配器中处理ListView界面显示 构造参数
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam); //构造
        m_lvSimpleList.setAdapter(m_adapterXmlParam);

        m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                Intent intent = new Intent();
                // The Ssid goes into both "PARA_SAVE" and "PARA", and "AuthMode" is added only
                // when present; the result is always RESULT_OK.
                HashMap<String, String> hmData = (HashMap<String, String>) m_stMuxList.getLabelData().get(s32Position);
                if (hmData.containsKey("Ssid")) {
                    intent.putExtra("PARA_SAVE", hmData.get("Ssid"));
                    intent.putExtra("PARA", hmData.get("Ssid"));
                }
                if (hmData.containsKey("AuthMode")) {
                    intent.putExtra("AUTH_MODE", hmData.get("AuthMode"));
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        m_dialogWait = new LoadingDialog(this);
        // First request at creation; the refresh button repeats it from offset 0.
        reqWifiList();
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private void reqWifiList() {
        HashMap<String, String> hmLabel = new HashMap<>();
        // Offset 0 makes the reply restart the list, since processGetWifiList clears everything on
        // an offset-0 page.
        hmLabel.put("Offset", XmlDevice.setS32Value(0));
        byte[] bytes = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, hmLabel);
        NetManage.getSingleton().reqTap(bytes, 41222);
        m_dialogWait.show();
    }

    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    String[] arrayLabels = stDocument.getArrayLabels();
                    // The last label of the reply path names the request it answers; replies for
                    // other requests are ignored here.
                    int s32LabelKey = arrayLabels.length - 1;
                    String strLabelKey = arrayLabels[s32LabelKey];
                    if (m_strThirdLabelGet.equals(strLabelKey)) {
                        m_dialogWait.dismiss();
                        processGetWifiList(stDocument);
                    }
                    break;
            }
            return false;
        }
    };

    private void processGetWifiList(StructDocument stDocument) {
        StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), m_strSecondLabel, m_strThirdLabelGet);
        if (stMutilList != null) {
            if (stMutilList.getOffset() == 0) {  // 清数据
                m_stMuxList.getLabelData().clear();
                m_listStructXmlParam.clear();
                // Notifying right after the clear keeps the adapter in step while later pages are
                // still loading.
                m_adapterXmlParam.notifyDataSetChanged();
            }
            for (int s32Index = 0; s32Index < stMutilList.getList().size(); s32Index++) {
                HashMap<String, String> m_hmLabel = (HashMap<String, String>) stMutilList.getList().get(s32Index);
                // Entries without an Ssid are neither displayed nor stored in m_stMuxList, so
                // stored positions match the displayed rows.
                if (m_hmLabel.containsKey("Ssid") && m_hmLabel.get("Ssid") != null) {
                    StructXmlParam structEditItem = new StructXmlParam();
                    structEditItem.setType(33);
                    structEditItem.setMapLabel(m_hmLabel);
                    m_listStructXmlParam.add(structEditItem);
                    m_stMuxList.getLabelData().add(m_hmLabel);
                }
            }
            // Total and offset are copied from each page, so after the loop they describe the
            // latest page.
            m_stMuxList.setTotal(stMutilList.getTotal());
            m_stMuxList.setOffset(stMutilList.getOffset());
            // The offset counts every item received, including those skipped for lacking an Ssid;
            // e.g. offset 0 with 20 items and a total of 45 requests 20, then 40, and a page of 5
            // at 40 gives 45, which stops the loop.
            int s32NextOffset = stMutilList.getList().size() + stMutilList.getOffset();
            if (s32NextOffset < stMutilList.getTotal()) {
                HashMap<String, String> hmLabel = new HashMap<>();
                hmLabel.put("Offset", XmlDevice.setS32Value(s32NextOffset));
                // Follow-up pages use the ordered builder with "Offset" as the only key.
                byte[] bytes = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, hmLabel, new String[]{"Offset"});
                NetManage.getSingleton().reqTap(bytes, 41222);
                // The dialog is shown again for the next page, and that page's reply dismisses it.
                m_dialogWait.show();
            } else {
                m_adapterXmlParam.notifyDataSetChanged();
            }
        }
    }
}
