/*
 * Shows the devices of the hosting sliding-menu activity in a list and passes the tapped device
 * back to that activity. onAttach picks the host-device list or the video-device list from
 * MaApplication, depending on the activity's ACTIVITY_TYPE. DevAdapter reads that list on every
 * call, so changes to it only appear after updateListView notifies the adapter. Tapping a row
 * hands its map to the activity only when its DevId differs from the current one, then toggles the
 * activity either way.
 */
package com.activity.wpro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.activity.wpro.slidingmenu.SlidingFragmentActivity;
import com.fragment.MaBaseFragment;
import com.jalrino.R;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.List;

public class WpDevListFragment extends MaBaseFragment implements
		View.OnClickListener {

	/**
	 * Set only when the host is a SlidingFragmentActivity; every later step reads device ids,
	 * updates data and toggles through it.
	 */
	private SlidingFragmentActivity m_activity;
	/**
	 * Each map holds a device's string fields (DevId, DevAlias, DevState, AlarmState); the adapter
	 * reads this field directly and keeps no snapshot of its own.
	 */
	private List<HashMap<String, Object>> m_listMapDev;
	private DevAdapter m_devAdapter;

	@Override
	public void onAttach(Activity activity) {
		if (activity instanceof SlidingFragmentActivity) {
			m_activity = (SlidingFragmentActivity) activity;
		}
		
		// An ACTIVITY_TYPE of 1 selects the host-device list and any other value selects the
		// video-device list; this relies on m_activity having been set just above.
		m_listMapDev = (m_activity.ACTIVITY_TYPE == 1) 
				? MaApplication.getHostDevList() : MaApplication.getVideoDevList();
				
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wp_dev_list, container,
				false);

		// ----------view control----------//
		ViewUtil.setViewListener(view, R.id.tv_add_dev, this);
		ListView lvDev = (ListView) view.findViewById(R.id.lv_dev);
		m_devAdapter = new DevAdapter();
		lvDev.setAdapter(m_devAdapter);
		// Clicking the row of the device already selected skips the data update, so the same
		// device is not reloaded, but the menu is still toggled.
		lvDev.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is the map returned by DevAdapter.getItem, which is the entry of
				// m_listMapDev itself.
				@SuppressWarnings("unchecked")
				HashMap<String, Object> hmData = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				String strDevId = (String) hmData.get("DevId");
				if (!m_activity.getDevId().equals(strDevId)) {
					m_activity.updateDevData(hmData);
				}
				m_activity.toggle();
			}
		});
		
		// Runs once the list and its adapter exist, so the activity's device data can be set up
		// against a built view.
		m_activity.initDevDate();

		return view;
	}

	/**
	 * May be called before onCreateView; the null check turns it into a no-op until the adapter
	 * exists.
	 */
	public void updateListView(){
		if(m_devAdapter != null){
			m_devAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Scans linearly and returns the first map whose DevId equals devId, or null if none does; for
	 * DevIds "A","B" and devId "B", the second map is returned.
	 */
	public HashMap<String, Object> getDevData(String devId){
		HashMap<String, Object> map = null;
		for (int i = 0; i < m_listMapDev.size(); i++) {
			map = m_listMapDev.get(i);
			String strDevId = (String) map.get("DevId");
			if(strDevId.equals(devId)){
				return map;
			}
		}
		return null;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add_dev:
			startActivity(new Intent(m_activity, WpAddDevActivity.class));
			break;
		}
	}

	/**
	 * Backs the ListView directly with m_listMapDev: the count, the items and the row contents are
	 * all read from it.
	 */
	class DevAdapter extends BaseAdapter {

		private final int ALARM_STATE_DEV_OFFLINE = 0;

		@Override
		public int getCount() {
			return m_listMapDev.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return m_listMapDev.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; the click listener looks items up by position,
			// not by id.
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new row is inflated only when none is passed in, and its four
			// child views are cached in a ViewHolder stored as the tag.
			if (view == null) {
				view = View.inflate(m_activity, R.layout.item_wp_dev, null);
				viewHolder = new ViewHolder();
				viewHolder.ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
				viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
				viewHolder.tvId = (TextView) view.findViewById(R.id.tv_id);
				viewHolder.tvStatus = (TextView) view
						.findViewById(R.id.tv_status);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			HashMap<String, Object> hmData = getItem(position);
			// Both states are stored as strings and turned into ints here before the checks below
			// choose the icon, text and colour.
			int s32DevState = XmlDevice.changeStrToS32((String) hmData
					.get("DevState"));
			int s32AlarmState = XmlDevice.changeStrToS32((String) hmData
					.get("AlarmState"));
			String strDevAlias = (String) hmData.get("DevAlias");
			String strDevId = (String) hmData.get("DevId");

			// Falls back to the device id when no alias is set, so the name line is never left
			// blank for a device with an id.
			viewHolder.tvName.setText(TextUtils.isEmpty(strDevAlias) ? strDevId
					: strDevAlias);
			viewHolder.tvId.setText(strDevId);
			
			// 0: offline, 1: disarm, 2: stay, 3: arm
			if (s32DevState == 0) {
				viewHolder.ivIcon.setImageResource(R.drawable.wp_dev_list_gray);
				viewHolder.tvStatus.setText(R.string.all_dev_offline);
				viewHolder.tvStatus.setTextColor(m_activity.getResources()
						.getColor(R.color.dev_wp_arm_off_line));	
				
			}else{
				
				if (s32AlarmState == 1) {
					viewHolder.ivIcon.setImageResource(R.drawable.wp_dev_list_disarm);
					viewHolder.tvStatus.setText(R.string.all_system_disarm);
					viewHolder.tvStatus.setTextColor(m_activity.getResources()
							.getColor(R.color.bg_wp_disarm));
					
				} else if (s32AlarmState == 2) {
					viewHolder.ivIcon.setImageResource(R.drawable.wp_dev_list_stay);
					viewHolder.tvStatus.setText(R.string.all_system_stay);
					viewHolder.tvStatus.setTextColor(m_activity.getResources()
							.getColor(R.color.bg_wp_stay));
					
				} else if (s32AlarmState == 3) {
					viewHolder.ivIcon.setImageResource(R.drawable.wp_dev_list_arm);
					viewHolder.tvStatus.setText(R.string.all_system_arm);					
					viewHolder.tvStatus.setTextColor(m_activity.getResources()
							.getColor(R.color.bg_wp_arm));
				} else {
					// Any other alarm state on an online device, such as 0 or 4, shows grey with
					// the unknown-state text.
					viewHolder.ivIcon.setImageResource(R.drawable.wp_dev_list_gray);
					viewHolder.tvStatus.setText(R.string.all_state_unknow);					
					viewHolder.tvStatus.setTextColor(m_activity.getResources()
							.getColor(R.color.dev_wp_arm_unknown));
				}
			}

			return view;
		}
	}

	/**
	 * Cache of one row's icon, name, id and status views, so getView skips findViewById on
	 * recycled rows.
	 */
	class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
		TextView tvId;
		TextView tvStatus;
	}
}
