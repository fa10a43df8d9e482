/*
 * Builds the wireless settings menu for a panel and opens the screen for the tapped entry.
 * onCreate picks the rows by panel kind: WiFi panels get scan switch and auto code, others get
 * remote, sensor, switch and auto code. Each row's position, as a string, keys the activity it
 * opens in m_hmGoToClass, and the click handler sends the device ID, device type and the position
 * as IT_DATA_KEY.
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
import java.util.HashMap;
import java.util.List;

/**
 * 无线设置
 */
public class SettingWirelessActivity extends MaBaseActivity
{
	private String								m_strDevId;
	private long								m_s64DevType;

	private List<StructEditItem>				m_listStructEditItem;
	private AdapterSimpleEdit					m_adapterSimpleEdit;
	/**
	 * Keys are row positions as strings, in the same order as the rows in m_listStructEditItem.
	 */
	private HashMap<String, Class<?>>			m_hmGoToClass;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.setting_wireless);

		Intent intent = this.getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

		ListView lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);

		m_listStructEditItem = new ArrayList<StructEditItem>();
		m_hmGoToClass = new HashMap<String, Class<?>>();

		// s32Pos counts rows so each put pairs with the item added just before it; adding or
		// reordering rows must keep each add and put together.
		int s32Pos = 0;
		if (DeviceUtil.checkIsWiFiPanel(m_s64DevType))
		{// WiFi面板
			m_listStructEditItem.add(new StructEditItem(getString(R.string.wireless_scan_switch), 7));
			m_hmGoToClass.put(String.valueOf(s32Pos++), SettingWirelessSwitchScanActivity.class);
			m_listStructEditItem.add(new StructEditItem(getString(R.string.wireless_auto_code), 7));
			m_hmGoToClass.put(String.valueOf(s32Pos++), SettingFskWirelessConfigActivity.class);
		}
		else
		{
			// These three rows open the same activity and are told apart only by IT_DATA_KEY 0, 1
			// and 2.
			m_listStructEditItem.add(new StructEditItem(getString(R.string.wireless_remote), 7));
			m_hmGoToClass.put(String.valueOf(s32Pos++), SettingWirelessDeviceActivity.class);
			m_listStructEditItem.add(new StructEditItem(getString(R.string.wireless_sensor), 7));
			m_hmGoToClass.put(String.valueOf(s32Pos++), SettingWirelessDeviceActivity.class);
			m_listStructEditItem.add(new StructEditItem(getString(R.string.wireless_switch), 7));
			m_hmGoToClass.put(String.valueOf(s32Pos++), SettingWirelessDeviceActivity.class);
			m_listStructEditItem.add(new StructEditItem(getString(R.string.wireless_auto_code), 7));
			// Auto code opens a different screen by panel kind: SettingAlarmDevConfigActivity at
			// position 3 here, SettingFskWirelessConfigActivity at position 1 for WiFi panels.
			m_hmGoToClass.put(String.valueOf(s32Pos++), SettingAlarmDevConfigActivity.class);
		}

		m_adapterSimpleEdit = new AdapterSimpleEdit(SettingWirelessActivity.this, m_listStructEditItem);
		lvSettingSystem.setAdapter(m_adapterSimpleEdit);
		lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int s32Position, long s64Id)
			{
				// The target class is looked up by the tapped position as a string, matching the
				// keys put in onCreate.
				Intent intent = new Intent(SettingWirelessActivity.this, m_hmGoToClass.get(String.valueOf(s32Position)));
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_TYPE", m_s64DevType);
				// IT_DATA_KEY equals the position for positions 0 to 3, which covers every row in
				// both menus.
				switch (s32Position)
				{
				case 0:
					intent.putExtra("IT_DATA_KEY", 0);
					break;
				case 1:
					intent.putExtra("IT_DATA_KEY", 1);
					break;
				case 2:
					intent.putExtra("IT_DATA_KEY", 2);
					break;
				case 3:
					intent.putExtra("IT_DATA_KEY", 3);
					break;
				}
				startActivity(intent);
			}
		});
	}
}
