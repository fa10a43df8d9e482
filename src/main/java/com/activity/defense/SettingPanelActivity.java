/*
 * Shows the main panel settings menu for one device: a system row, a timed-defense row, and, for
 * fish-eye or non-IPC device types, an alarm-phone row. Each row is added together with a map
 * entry from its position, as a decimal string, to the activity it opens. A tap forwards both the
 * device id and the device type to that activity.
 */
package com.activity.defense;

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

/**
 * 主面板设置
 */
public class SettingPanelActivity extends MaBaseActivity
{
    private String m_strDevId;
    private long m_s64DevType;

    private HashMap<String, Class<?>> m_hmGotoClass;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_dev_panel);
        setBackButton();

        ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

        int nPosition = 0;
        m_hmGotoClass = new HashMap<>();
        List<StructEditItem> listStructEditItem = new ArrayList<StructEditItem>();
        listStructEditItem.add(new StructEditItem(getString(R.string.setting_system), 7));
        m_hmGotoClass.put(String.valueOf(nPosition++), SettingSysActivity.class);

        listStructEditItem.add(new StructEditItem(getString(R.string.time_defensing), 7));
        // The timed-defense row is always shown. Only its target changes: the 3536d screen for
        // that device type, the general screen otherwise.
        if (DeviceUtil.checkIs3536d(m_s64DevType))
        {
            m_hmGotoClass.put(String.valueOf(nPosition++), SettingTimeDefense3536dActivity.class);
        }
        else
        {
            m_hmGotoClass.put(String.valueOf(nPosition++), SettingTimeDefenseEnActivity.class);
        }

        // An IPC device that is not fish-eye gets only the two rows at keys "0" and "1"; any other
        // type also gets this row at key "2".
        if (DeviceUtil.checkIsFishEye(m_s64DevType) || !DeviceUtil.checkIsIpc(m_s64DevType))
        {
            // 鱼眼及非IPC设备需要
            listStructEditItem.add(new StructEditItem(getString(R.string.setting_phone), 7));
            m_hmGotoClass.put(String.valueOf(nPosition++), SettingAlarmPhoneActivity.class);
        }

        AdapterSimpleEdit simpleTextAdapter = new AdapterSimpleEdit(this, listStructEditItem);
        lvSetting.setAdapter(simpleTextAdapter);
        lvSetting.setOnItemClickListener(m_onItemClickListener);
    }

    private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The tapped position is converted to the same string key used while filling the map,
            // so a row and its key must have been added together.
            Intent intent = new Intent(SettingPanelActivity.this, m_hmGotoClass.get(String.valueOf(position)));
            intent.putExtra("IT_DEV_ID", m_strDevId);
            // The type is forwarded along with the id, so the opened screen receives the same
            // device type that chose this row's target.
            intent.putExtra("IT_DEV_TYPE", m_s64DevType);
            startActivity(intent);
        }
    };
}
