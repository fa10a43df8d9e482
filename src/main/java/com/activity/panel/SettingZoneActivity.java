/*
 * Menu of two zone settings for one device; it passes the device id and type from the incoming
 * intent on to whichever screen is chosen. The first row always opens SettingZoneAreaActivity. The
 * second row's label and its target both depend on DeviceUtil.checkIsMaxPanel, so the two checks
 * must stay in agreement.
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
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingZoneActivity extends MaBaseActivity
{
	private List<StructEditItem> m_listEditItem;
	private AdapterSimpleEdit m_adapterSimpleEdit;
	private String m_strDevId;
	/**
	 * Defaults to 0 when the intent carries no IT_DEV_TYPE extra.
	 */
	private long m_s64DevType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.setting_zone);
		
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0L);
		
		ListView lvList = (ListView)findViewById(R.id.lv_setting_system);
		m_listEditItem = new ArrayList<StructEditItem>();
		m_listEditItem.add(new StructEditItem(getString(R.string.setting_zone), 7));
		if (DeviceUtil.checkIsMaxPanel(m_s64DevType))
		{
			m_listEditItem.add(new StructEditItem(
					getString(R.string.setting_keyboard_area), 7));
		}
		else
		{
			m_listEditItem.add(new StructEditItem(
					getString(R.string.setting_zone_relation_zone), 7));
		}
		
		m_adapterSimpleEdit = new AdapterSimpleEdit(this, m_listEditItem);
		lvList.setAdapter(m_adapterSimpleEdit);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, 
					int position, long id)
			{
				// Positions match the order in which rows were added in onCreate.
				switch (position)
				{
				case 0:
					startActivity(SettingZoneAreaActivity.class);
					break;
					
				case 1:
					if (DeviceUtil.checkIsMaxPanel(m_s64DevType))
					{
						startActivity(com.activity.defense.MaSettingNvrKeyboardAreaActivity.class);
					}
					else
					{
						startActivity(SettingZoneGroupActivity.class);
					}
					break;

				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Overloads Activity.startActivity so that every target gets the same IT_DEV_ID and
	 * IT_DEV_TYPE extras this screen received.
	 */
	private void startActivity(Class<?> cls)
	{
		Intent intent = new Intent(SettingZoneActivity.this, cls);
		intent.putExtra("IT_DEV_ID", m_strDevId);
		intent.putExtra("IT_DEV_TYPE", m_s64DevType);
		startActivity(intent);
	}
}
