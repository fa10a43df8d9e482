/*
 * Lets the user start and stop a LAN search for devices, lists each reply's IP and did, and
 * returns the chosen did to the caller. Search replies arrive as messages on m_handler, which is
 * registered with the NetManage singleton in onCreate and with the NetManageEnZhi singleton in
 * onResume. Each successful Search reply appends an IPC entry to m_listIpc and refreshes
 * LanSearchAdapter. The layout_config click toggles m_bIsSearching together with the radiating
 * animation and the start/stop label, and onStop stops a running search. Tapping an entry opens a
 * confirm dialog that sets RESULT_OK with the did and finishes.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageEnZhi;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.RadiationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaLanSearchActivity extends MaBaseActivity {

    private RadiationView m_radiationView;

    private TextView m_tvStart;

    /**
     * Holds entries in arrival order and is cleared each time a search starts; the adapter and the
     * confirm dialog share it and both index it by list position.
     */
    private List<IPC> m_listIpc;
    private LanSearchAdapter m_lanSearchAdapter;

    /**
     * True between a start and the next stop click or onStop; the click listener branches on it to
     * decide whether to start or to stop.
     */
    private boolean m_bIsSearching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_lan_search_en_zhi);
        setBackButton();
        setTitle(R.string.setting_alarm_setting);

        // m_handler comes from a field initializer, so it already exists when onCreate registers
        // it.
        NetManage.getSingleton().registerHandler(m_handler);

        ViewUtil.setViewListener(this, R.id.layout_config, m_onClickListener);

        m_radiationView = (RadiationView) findViewById(R.id.rv_view);
        ListView lvDev = (ListView) findViewById(R.id.lv_dev);

        m_radiationView.setMinRadius(80);
        m_radiationView.setSpeed(15);

        m_tvStart = (TextView) findViewById(R.id.tv_start);

        m_listIpc = new ArrayList<>();
        m_lanSearchAdapter = new LanSearchAdapter();
        lvDev.setAdapter(m_lanSearchAdapter);

        lvDev.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                showTipDialog(i);
            }
        });
    }

    @Override
    protected void onResume() {
        NetManageEnZhi.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * Reads the entry at the clicked position while building the dialog, so the dialog keeps that
     * IPC even if the list is cleared before the user answers.
     */
    private void showTipDialog(final int s32Position) {
        final IPC ipc = m_listIpc.get(s32Position);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.add_device_lan_search_add);//提示
        builder.setMessage(ipc.ip);//内容
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 返回所选设备的did
                Intent intent = new Intent();
                // The caller reads the chosen did under IT_RESULT_DATA_KEY, and setResult is
                // called before finish so the result goes back with it.
                intent.putExtra("IT_RESULT_DATA_KEY", ipc.did);
                setResult(RESULT_OK, intent);
                finish();
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();//显示对话框
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_config:
                    // 开始或停止搜索
                    if (m_bIsSearching) {
                        NetManageEnZhi.getSingleton().stopSearchInfo();
                        m_radiationView.stopRadiate();
                        m_tvStart.setText(getString(R.string.all_start));
                        m_bIsSearching = false;
                    } else {
                        // Clearing before starting means each search shows only replies received
                        // since it began.
                        m_listIpc.clear();
                        m_lanSearchAdapter.notifyDataSetChanged();
                        NetManageEnZhi.getSingleton().startSearchInfo();
                        m_radiationView.startRadiate();
                        m_tvStart.setText(getString(R.string.all_stop));
                        m_bIsSearching = true;
                    }
                    break;
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // 收到设备返回的xml文档
            if (message.what == 4660) {
                StructDocument stDocument = (StructDocument) message.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                String strLastLabel = arrayLabels[arrayLabels.length - 1];

                if ("Search".equals(strLastLabel)) {
                    HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
                    String strErr = XmlDevice.getStrValue(mapLabel.get("Err"));
                    if ("00".equals(strErr)) {
                        String strDid = XmlDevice.getStrValue(mapLabel.get("Did"));
                        String strIp = XmlDevice.getStrValue(mapLabel.get("Ip"));

                        IPC ipc = new IPC();
                        ipc.did = strDid;
                        ipc.ip = strIp;
                        m_listIpc.add(ipc);
                        m_lanSearchAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    protected void onStop() {
        super.onStop();
        // Stops a running search when the activity leaves the screen and resets the label to
        // start, so the next click begins a fresh search.
        if (m_bIsSearching) {
            NetManageEnZhi.getSingleton().stopSearchInfo();
            m_radiationView.stopRadiate();
            m_tvStart.setText(getString(R.string.all_start));
            m_bIsSearching = false;
        }
    }

    class LanSearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_listIpc.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the entry; code that needs the data indexes
            // m_listIpc directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates a new row on every call instead of reusing the recycled view.
            view = View.inflate(MaLanSearchActivity.this, R.layout.item_lan_search, null);
            TextView tvIp = (TextView) view.findViewById(R.id.tv_ip);
            TextView tvDid = (TextView) view.findViewById(R.id.tv_did);

            IPC ipc = m_listIpc.get(position);
            tvIp.setText(ipc.ip);
            tvDid.setText(ipc.did);
            return view;
        }
    }

    /**
     * One search reply: did is returned as the activity result, and ip is shown in the row and in
     * the confirm dialog.
     */
    class IPC {
        String did;
        String ip;
    }
}
