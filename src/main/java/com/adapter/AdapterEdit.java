/*
 * Shows one row per entry of the EditSms string array, each with an icon looked up by position in
 * a fixed map. The map has 9 entries, keys 0 to 8, so it must cover every index of that array for
 * a row to get its icon.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrino.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Edit Adapter
 * */
public class AdapterEdit extends BaseAdapter {

	private LayoutInflater m_inflater;
	private String[] m_strSendAlarm;
	private Context m_Context;
	/**
	 * Keys are row positions and values are drawable ids; the field is public, so outside code can
	 * read or replace entries.
	 */
	public Map<Integer, Integer> m_mapIcon;

	public AdapterEdit(Context context) {
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		m_strSendAlarm = m_Context.getResources().getStringArray(
				R.array.EditSms);
		initIcon();
	}

	private void initIcon() {
		m_mapIcon = new HashMap<Integer, Integer>();
		m_mapIcon.put(0, R.drawable.edit_leave_defense);
		m_mapIcon.put(1, R.drawable.edit_exit_defense);
		m_mapIcon.put(2, R.drawable.edit_stay_defense);
		m_mapIcon.put(3, R.drawable.edit_get_info);
		m_mapIcon.put(4, R.drawable.edit_cancel_alarm);
		m_mapIcon.put(5, R.drawable.edit_setting_info);
		m_mapIcon.put(6, R.drawable.edit_switch_on);
		m_mapIcon.put(7, R.drawable.edit_switch_off);
		m_mapIcon.put(8, R.drawable.edit_search_log);
	}

	@Override
	public int getCount() {
		return m_strSendAlarm.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Every call inflates a new row and ignores the recycled view.
		View convertView = m_inflater.inflate(R.layout.item_msm_common_e, null);
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
		// The map value is unboxed here, so a position with no entry gives no drawable id.
		ivIcon.setImageResource(m_mapIcon.get(position));
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		tvName.setText(m_strSendAlarm[position]);
		return convertView;
	}

}
