/*
 * Lists the three center platform settings and opens the matching screen for the tapped row,
 * passing the device ID along.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterSimpleEdit;
import com.jalrino.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

/**设置中心配置
 */
public class SettingCenterActivity extends MaBaseActivity
{
    /**
     * Read from the starting intent and forwarded unchanged to every sub-screen.
     */
    private String m_strDevId;
    
    private ListView m_lvList;
    
    private AdapterSimpleEdit m_adapterSimpleEdit;
    
    private List<StructEditItem> m_listEditItem;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.setting_center);
        // 获取传递的参数
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_lvList = (ListView)findViewById(R.id.lv_setting_system);
        
        m_listEditItem = new ArrayList<>();
        // The row order here must match the position cases in the click listener below.
        m_listEditItem.add(new StructEditItem(getString(R.string.center_tel_platform),7));
        m_listEditItem.add(new StructEditItem(getString(R.string.center_net_platform),7));
        m_listEditItem.add(new StructEditItem(getString(R.string.center_net_relay_platform),7));
        m_adapterSimpleEdit = new AdapterSimpleEdit(this, m_listEditItem);
        m_lvList.setAdapter(m_adapterSimpleEdit);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions other than 0, 1 and 2 do nothing.
                switch (position)
                {
                    //电话平台
                    case 0:
                        startActivity(SettingCenterTelActivity.class);
                        break;
                    //网络平台
                    case 1:
                        startActivity(SettingCenterNetActivity.class);
                        break;
                    //网络转发平台
                    case 2:
                        startActivity(SettingCenterNetRelayActivity.class);
                        break;
                }
            }
        });
    }
    /**
     * Overload that builds the intent with the IT_DEV_ID extra, so each platform screen works on
     * the same device.
     */
    private void startActivity(Class<?> clazz)
    {
        Intent intent = new Intent(SettingCenterActivity.this, clazz);
        intent.putExtra("IT_DEV_ID", m_strDevId);
        startActivity(intent);
    }
}
