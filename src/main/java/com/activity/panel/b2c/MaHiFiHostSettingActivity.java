/*
 * Builds the settings menu for one device from the IT_DEV_ID and IT_DEV_TYPE extras. onCreate adds
 * each label to listStructEditItem and its target screen to m_listClass in the same step, so a
 * row's position is also the index of the screen it opens. The alarm clock row is added only for
 * panels that DeviceUtil reports as HiFi or HiFi VFD, which gives 15 rows instead of 14. A tap
 * starts the matching screen with the device id and type, and adds a data key for the four
 * wireless device rows.
 */
package com.activity.panel.b2c;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaAddPeripheralDevActivity;
import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaHiFiSwitchSettingActivity;
import com.activity.panel.SettingBypassActivity;
import com.activity.panel.SettingNetConfigHiFiActivity;
import com.activity.panel.SettingPanelLogActivity;
import com.activity.panel.SettingPhoneActivity;
import com.activity.panel.SettingTimeDefenseActivity;
import com.activity.panel.SettingWirelessDeviceActivity;
import com.activity.panel.SettingZoneAreaActivity;
import com.adapter.AdapterSimpleEdit;
import com.jalrino.R;
import com.tech.struct.StructEditItem;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MaHiFiHostSettingActivity
 * @Description: 本机设置
 *
 */
public class MaHiFiHostSettingActivity extends MaBaseActivity
{
	private String m_strDevId;
	private long m_s64DevType;
	/**
	 * Parallel to the adapter's item list; both must gain and lose entries together, or taps open
	 * the wrong screen.
	 */
	private List<Class<?>> m_listClass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_dev);
		setTitle(R.string.title_setting);
		setBackButton();
		
		ListView lvSetting = (ListView)findViewById(R.id.lv_setting);
		
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		// Defaults to 0 when the extra is absent; this value decides whether the alarm clock row
		// appears.
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0L);
		
		List<StructEditItem> listStructEditItem = new ArrayList<StructEditItem>();
		m_listClass = new ArrayList<Class<?>>();
		
		// 添加 设备
		listStructEditItem.add(new StructEditItem(getString(R.string.wireless_auto_code), 7));
		m_listClass.add(MaAddPeripheralDevActivity.class);
		
		// 无线遥控
		listStructEditItem.add(new StructEditItem(getString(R.string.wireless_title_remote), 7));
		m_listClass.add(SettingWirelessDeviceActivity.class);
		
		// 探测器
		listStructEditItem.add(new StructEditItem(getString(R.string.wireless_title_sensor), 7));
		m_listClass.add(MaB2cSensorExActivity.class);
		
		// 无线开关
		listStructEditItem.add(new StructEditItem(getString(R.string.wireless_title_switch), 7));
		m_listClass.add(MaHiFiSwitchSettingActivity.class);
		
		// 无线紧急按钮
		listStructEditItem.add(new StructEditItem(getString(R.string.wireless_title_emergency), 7));
		m_listClass.add(SettingWirelessDeviceActivity.class);
		
		// 防区设置
		listStructEditItem.add(new StructEditItem(getString(R.string.setting_zone), 7));
		m_listClass.add(SettingZoneAreaActivity.class);
		
		// 旁路设置
		listStructEditItem.add(new StructEditItem(getString(R.string.setting_bypass_ctrl_zone_bypass), 7));
		m_listClass.add(SettingBypassActivity.class);
		
		// 操作员
		listStructEditItem.add(new StructEditItem(getString(R.string.setting_phone_number), 7));
		m_listClass.add(SettingPhoneActivity.class);
		
		// 定时布防
		listStructEditItem.add(new StructEditItem(getString(R.string.time_defensing), 7));
		m_listClass.add(SettingTimeDefenseActivity.class);
		
		// 闹钟
		if(DeviceUtil.checkIsHiFiPanel(m_s64DevType) || DeviceUtil.checkIsHiFiVfdPanel(m_s64DevType))
		{
			listStructEditItem.add(new StructEditItem(getString(R.string.setting_alarm_clock), 7));
			m_listClass.add(MaHiFiHostAlarmClockActivity.class);
		}
		
		// 门铃/拜访
		listStructEditItem.add(new StructEditItem(getString(R.string.setting_doorbell_setting), 7));
		m_listClass.add(MaDoorbellSettingActivity.class);
		
		// 本地警号
		listStructEditItem.add(new StructEditItem(getString(R.string.setting_alarm_setting), 7));
		m_listClass.add(MaHiFiHostSirenSettingActivity.class);

		// 网络设置
		listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_network), 7));
		m_listClass.add(SettingNetConfigHiFiActivity.class);
		
		// 设备日志
		listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_log_sys), 7));
		m_listClass.add(SettingPanelLogActivity.class);
		
		// 系统
		listStructEditItem.add(new StructEditItem(getString(R.string.setting_system), 7));
		m_listClass.add(MaHiFiHostSystemSettingActivity.class);
		
		lvSetting.setAdapter(new AdapterSimpleEdit(this, listStructEditItem));
		lvSetting.setOnItemClickListener(m_onItemClickListener);
	}
	
	private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
		{
			Intent intent = new Intent(MaHiFiHostSettingActivity.this, m_listClass.get(s32Position));
			intent.putExtra("IT_DEV_ID", m_strDevId);
			intent.putExtra("IT_DEV_TYPE", m_s64DevType);
			
			// Positions 1 to 4 come before the optional alarm clock row, so their keys do not
			// depend on device type. Rows 1 and 4 open the same screen and are told apart only by
			// keys 0 and 3.
			int s32DataKey = -1;
			switch (s32Position)
			{
			case 1:// 无线遥控
				s32DataKey = 0;
				break;
				
			case 2:// 探测器
				s32DataKey = 1;
				break;
				
			case 3:// 无线开关
				s32DataKey = 2;
				break;
				
			case 4:// 紧急按钮
				s32DataKey = 3;
				break;
			}
			
			// Position 0 and every row after 4 get no IT_DATA_KEY extra at all.
			if(s32DataKey >= 0)
			{
				intent.putExtra("IT_DATA_KEY", s32DataKey);
			}
			
			startActivity(intent);
		}
	};
}
