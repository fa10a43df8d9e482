/*
 * Shows a list of network setting entries for one device and opens the matching settings screen
 * when a row is tapped. onCreate reads the device id and type from the launching intent, builds
 * the row list, and in step fills m_hmGoToClass, which maps each row position, as a decimal
 * string, to the activity class that row opens. The click listener looks up the tapped position in
 * that map and forwards only the device id.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.jalrino.R;
import com.tech.struct.StructEditItem;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingNetworkActivity extends MaBaseActivity
{
    private String m_strDevId;
    private long m_s64DevType;
    private Context m_context;
    private ListView m_lvSetting;
    private AdapterSimpleEdit m_simpleTextAdapter;
    private List<StructEditItem> m_listStructEditItem;
    private HashMap<String, Class<?>> m_hmGoToClass;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_dev_network);
        setBackButton();

        m_context = this;
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        // Falls back to 0 when the extra is absent; the type decides which optional rows appear
        // below.
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

        m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
        // Rows are appended in display order, and the Wi-Fi and GSM rows exist only when the
        // device type checks pass.
        m_listStructEditItem = new ArrayList<>();
        m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_net_basic), 7));
        if (DeviceUtil.checkIsIpc(m_s64DevType))
        {
            m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_net_wifi), 7));
        }
        m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_net_gprs), 7));
        if (DeviceUtil.checkIsFishEye(m_s64DevType))
        {
            m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_net_gsm), 7));
        }
        m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listStructEditItem);
        m_lvSetting.setAdapter(m_simpleTextAdapter);

        m_lvSetting.setOnItemClickListener(m_onItemClickListener);

        // Keys must be added under the same conditions and in the same order as the rows above, so
        // each key equals its row's list position. For example, an IPC device that is not fish-eye
        // gives basic at "0", Wi-Fi at "1" and GPRS at "2".
        int position = 0;
        m_hmGoToClass = new HashMap<>();
        m_hmGoToClass.put(String.valueOf(position++), MaSettingNetActivity.class);
        if (DeviceUtil.checkIsIpc(m_s64DevType))
        {
            m_hmGoToClass.put(String.valueOf(position++), SettingDeviceWifiActivity.class);
        }
        m_hmGoToClass.put(String.valueOf(position++), SettingGprsActivity.class);
        if (DeviceUtil.checkIsFishEye(m_s64DevType))
        {
            m_hmGoToClass.put(String.valueOf(position++), SettingGsmActivity.class);
        }
    }

    private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The tapped position is turned into the same string key used when the map was filled.
            Intent intent = new Intent(m_context, m_hmGoToClass.get(String.valueOf(position)));
            intent.putExtra("IT_DEV_ID", m_strDevId);
            startActivity(intent);
        }
    };
}
