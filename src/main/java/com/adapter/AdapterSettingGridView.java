package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrino.R;

/**
 * Cells of the panel settings grid. The order must match the position map of
 * MaSettingPanelActivity: center, network, system, phone, wireless, zone, RFID, alarm info, GPRS,
 * timed defense, email, time server.
 */
public class AdapterSettingGridView extends BaseAdapter {

	private static final int[] ICONS = {
			R.drawable.greece_setting_center,
			R.drawable.greece_setting_network,
			R.drawable.greece_setting_system,
			R.drawable.greece_setting_phone,
			R.drawable.greece_setting_wireless,
			R.drawable.greece_setting_zone,
			R.drawable.greece_setting_rfid,
			R.drawable.greece_setting_alarm,
			R.drawable.setting_gprs,
			R.drawable.setting_protection,
			R.drawable.greece_setting_email,
			R.drawable.greece_setting_time };

	private LayoutInflater m_inflater;
	private String[] m_arrayTitle;

	public AdapterSettingGridView(Context context) {
		m_inflater = LayoutInflater.from(context);
		// The same twelve titles, in the same order, as the full-panel settings grid.
		m_arrayTitle = context.getResources().getStringArray(R.array.GvSettingTitles);
	}

	@Override
	public int getCount() {
		return ICONS.length;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.item_common_v, parent, false);
		}
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
		ivIcon.setImageResource(ICONS[position]);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		tvName.setText(m_arrayTitle[position]);
		return convertView;
	}

}
