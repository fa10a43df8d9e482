/*
 * Network settings menu with two fixed rows, LAN and Wi-Fi. Tapping a row opens that row's
 * activity for the same device; the Wi-Fi row goes to SettingWifiHiFiActivity. onCreate adds each
 * row together with its target class, keyed by the row's position, and the click listener looks
 * the class up by the clicked position.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.b2c.SettingWifiHiFiActivity;
import com.adapter.AdapterSimpleEdit;
import com.jalrino.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingNetConfigHiFiActivity extends MaBaseActivity {
    private ListView                    m_lvList;                   // center list for setting
    private AdapterSimpleEdit           m_adapterSimpleEdit;        // center list view adapter
    private List<StructEditItem>        m_listEditItem;             // center list item data struct
    /**
     * Keys are list positions as strings, so a row's key must match its index in m_listEditItem.
     */
    private HashMap<String, Class<?>>   m_hmGoToClass;              // activity to open for each list position
    private String                      m_strDevId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.setting_network);

        // get intent data
        Intent itGet = getIntent();
        m_strDevId = itGet.getStringExtra("IT_DEV_ID");
        
        // data init and view init
        m_lvList = (ListView) findViewById(R.id.lv_setting_system);
        // s32Pos is incremented after each put, giving "0" to the LAN row and "1" to the Wi-Fi
        // row, which are exactly their list indices.
        int s32Pos = 0;
        m_hmGoToClass = new HashMap<String, Class<?>>();
        m_listEditItem = new ArrayList<StructEditItem>();
        m_listEditItem.add(new StructEditItem(getString(R.string.setting_network_lan), 7));
        m_hmGoToClass.put(String.valueOf(s32Pos++), SettingNetWorkActivity.class);
        m_listEditItem.add(new StructEditItem(getString(R.string.setting_network_wifi), 7));
        m_hmGoToClass.put(String.valueOf(s32Pos++), SettingWifiHiFiActivity.class);
        m_adapterSimpleEdit = new AdapterSimpleEdit(this, m_listEditItem);
        m_lvList.setAdapter(m_adapterSimpleEdit);
        
        // open the activity mapped to the clicked item
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
            		int s32Position, long id) {
            	// Position 0 opens SettingNetWorkActivity and position 1 opens
            	// SettingWifiHiFiActivity. Only IT_DEV_ID is passed, so SettingNetWorkActivity
            	// falls back to device type 0.
            	Intent it = new Intent(SettingNetConfigHiFiActivity.this, m_hmGoToClass.get(String.valueOf(s32Position)));
            	it.putExtra("IT_DEV_ID", m_strDevId);
            	startActivity(it);
            }
        });
    }
}
