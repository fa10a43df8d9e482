/*
 * Builds a device's settings menu as an icon grid from a serialized map passed in the intent.
 * m_listClass lists the target activities in grid order, and the order depends on the panel type:
 * WiFi panels get a different network screen, and max panels drop the RFID and email entries. The
 * inner adapter draws each cell from a title array and an icon map chosen by the same panel check,
 * so position n in all three refers to the same entry. Tapping a cell starts that position's
 * activity with the device id and type.
 */
package com.activity.panel.greece;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.SettingAlarmGprsActivity;
import com.activity.panel.SettingAlarmInfoActivity;
import com.activity.panel.SettingCenterActivity;
import com.activity.panel.SettingEmailActivity;
import com.activity.panel.SettingNetConfigActivity;
import com.activity.panel.SettingNetWorkActivity;
import com.activity.panel.SettingPhoneActivity;
import com.activity.panel.SettingRfidActivity;
import com.activity.panel.SettingSystemActivity;
import com.activity.panel.SettingTimeDefenseActivity;
import com.activity.panel.SettingTimeServerActivity;
import com.activity.panel.SettingWirelessActivity;
import com.activity.panel.SettingZoneActivity;
import com.jalrino.R;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * main layout view
 */
public class SettingMainGridViewActivity extends MaBaseActivity
{
	/**
	 * Grid positions index this list directly, so its order must match m_mapIcon and the chosen
	 * title array.
	 */
	private List<Class<?>> m_listClass;
	private HashMap<String, Object> m_hmData;
	private String m_strDevId;
	private long m_s64DevType;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_setting_host_gridview);
		
		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
		if(m_hmData == null)
		{
			// Without the map extra the activity closes and no grid is built.
			finish();
		}
		else
		{
			m_strDevId = (String) m_hmData.get("DevId");
			// The device type arrives as a string and is converted to a number for the panel
			// checks.
			m_s64DevType = XmlDevice.changeStrToS64((String)m_hmData.get("DevType"));
			
	        //清单类别的界面
			GridView gvAlarm = (GridView)findViewById(R.id.gv_setting);
			m_listClass = new ArrayList<Class<?>>();
			m_listClass.add(SettingCenterActivity.class);
			m_listClass.add((DeviceUtil.checkIsWiFiPanel(m_s64DevType)) ? SettingNetConfigActivity.class : SettingNetWorkActivity.class);
			m_listClass.add(SettingSystemActivity.class);
			m_listClass.add(SettingPhoneActivity.class);
			m_listClass.add(SettingWirelessActivity.class);
			m_listClass.add(SettingZoneActivity.class);
			// Max panels skip RFID here and email below, giving 10 entries instead of 12, which
			// matches the two icon maps.
			if(! DeviceUtil.checkIsMaxPanel(m_s64DevType))
			{
				m_listClass.add(SettingRfidActivity.class);
			}
			m_listClass.add(SettingAlarmInfoActivity.class);
			m_listClass.add(SettingAlarmGprsActivity.class);
			m_listClass.add(SettingTimeDefenseActivity.class);
			if(! DeviceUtil.checkIsMaxPanel(m_s64DevType))
			{
				m_listClass.add(SettingEmailActivity.class);
			}
			m_listClass.add(SettingTimeServerActivity.class);
			gvAlarm.setAdapter(new MaSettingGridViewAdapter(this));
			// A transparent selector removes the default highlight on pressed cells.
			gvAlarm.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gvAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int s32Position, long id)
				{
					// The clicked position picks the activity class; both extras are read by the
					// target screens.
					Intent intent = new Intent(SettingMainGridViewActivity.this,m_listClass.get(s32Position));
					intent.putExtra("IT_DEV_ID", m_strDevId);
					intent.putExtra("IT_DEV_TYPE", m_s64DevType);
					startActivity(intent);
				}
			});
		}
	}

	/*******************************************************************************************/
	/*
	 * adapter
	 */
	class MaSettingGridViewAdapter extends BaseAdapter
	{
		private LayoutInflater m_inflater;
		private Context m_Context;

		/**
		 * Icon resource by grid position; the max-panel map has 10 keys, the other has 12.
		 */
		public Map<Integer, Integer> m_mapIcon;

		private String[] m_strSetting;
		
		public MaSettingGridViewAdapter(Context context)
		{
			m_Context = context;
			m_inflater = LayoutInflater.from(m_Context);
			
			// Titles are chosen by the same panel check as the class list, so indices stay
			// aligned.
			if (DeviceUtil.checkIsMaxPanel(m_s64DevType))
			{
				m_strSetting = m_Context.getResources().getStringArray(R.array.GvSettingTitlesMaxArea);
			}
			else
			{
				m_strSetting = m_Context.getResources().getStringArray(R.array.GvSettingTitles);
			}
			
			m_mapIcon = new HashMap<Integer, Integer>();
			if (DeviceUtil.checkIsMaxPanel(m_s64DevType))
			{
				m_mapIcon.put(0, R.drawable.greece_setting_center);
				m_mapIcon.put(1, R.drawable.greece_setting_network);
				m_mapIcon.put(2, R.drawable.greece_setting_system);
				m_mapIcon.put(3, R.drawable.greece_setting_phone);
				m_mapIcon.put(4,R.drawable.greece_setting_wireless);
				m_mapIcon.put(5, R.drawable.greece_setting_zone);
				m_mapIcon.put(6, R.drawable.greece_setting_alarm);
				m_mapIcon.put(7, R.drawable.setting_gprs);
				m_mapIcon.put(8, R.drawable.setting_protection);
				m_mapIcon.put(9, R.drawable.greece_setting_time);
			}
			else
			{
				m_mapIcon.put(0, R.drawable.greece_setting_center);
				m_mapIcon.put(1, R.drawable.greece_setting_network);
				m_mapIcon.put(2, R.drawable.greece_setting_system);
				m_mapIcon.put(3, R.drawable.greece_setting_phone);
				m_mapIcon.put(4,R.drawable.greece_setting_wireless);
				m_mapIcon.put(5, R.drawable.greece_setting_zone);
				m_mapIcon.put(6, R.drawable.greece_setting_rfid);
				m_mapIcon.put(7, R.drawable.greece_setting_alarm);
				m_mapIcon.put(8, R.drawable.setting_gprs);
				m_mapIcon.put(9, R.drawable.setting_protection);
				m_mapIcon.put(10, R.drawable.greece_setting_email);
				m_mapIcon.put(11, R.drawable.greece_setting_time);
			}
		}

		@Override
		public int getCount()
		{
			// The count comes from the class list, so the title array and the icon map need at
			// least that many entries or getView fails.
			return m_listClass.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new cell is inflated on every call; convertView is not reused.
			View view = m_inflater.inflate(R.layout.item_common_v, null);
			
			ImageView ivIcon = (ImageView)view.findViewById(R.id.iv_icon);
			// The map returns an Integer that is unboxed here, so a position with no icon key
			// throws NullPointerException.
			ivIcon.setImageResource(m_mapIcon.get(position));
			
			TextView tvName = (TextView)view.findViewById(R.id.tv_name);
			tvName.setText(m_strSetting[position]);
			
			return view;
		}
	}
}
