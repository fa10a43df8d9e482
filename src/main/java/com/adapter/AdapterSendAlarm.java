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
 * Alarm page of the SMS send screen. Cell i sends command column i of the device row: arm,
 * disarm, stay, status, clear, custom. Titles are the first six EditSms entries and the icons
 * the ones the edit list shows for the same commands.
 */
public class AdapterSendAlarm extends BaseAdapter {

	private static final int[] ICONS = {
			R.drawable.edit_leave_defense,
			R.drawable.edit_exit_defense,
			R.drawable.edit_stay_defense,
			R.drawable.edit_get_info,
			R.drawable.edit_cancel_alarm,
			R.drawable.edit_setting_info };

	private LayoutInflater m_inflater;
	private String[] m_arrayName;

	public AdapterSendAlarm(Context context) {
		m_inflater = LayoutInflater.from(context);
		m_arrayName = context.getResources().getStringArray(R.array.EditSms);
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
		tvName.setText(m_arrayName[position]);
		return convertView;
	}

}
