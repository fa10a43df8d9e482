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
 * Page one of the SMS switch commands: cells 0 to 3 switch outputs 1 to 4 on, cells 4 to 7
 * switch outputs 1 to 4 off, matching the numbers MaSendActivity appends to the on and off
 * commands.
 */
public class AdapterSendSwitch1 extends BaseAdapter {

	private static final int SWITCH_COUNT = 4;

	/** Number of the first output on this page. */
	private int m_s32FirstSwitch;
	private LayoutInflater m_inflater;
	private String m_strSwitchOn;
	private String m_strSwitchOff;

	public AdapterSendSwitch1(Context context) {
		this(context, 1);
	}

	protected AdapterSendSwitch1(Context context, int s32FirstSwitch) {
		m_s32FirstSwitch = s32FirstSwitch;
		m_inflater = LayoutInflater.from(context);
		// EditSms holds the command titles in the order of the edit list; 6 and 7 are switch on
		// and switch off.
		String[] arrayName = context.getResources().getStringArray(R.array.EditSms);
		m_strSwitchOn = arrayName[6];
		m_strSwitchOff = arrayName[7];
	}

	@Override
	public int getCount() {
		return SWITCH_COUNT * 2;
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
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		if (position < SWITCH_COUNT) {
			ivIcon.setImageResource(R.drawable.edit_switch_on);
			tvName.setText(m_strSwitchOn + " " + (m_s32FirstSwitch + position));
		} else {
			ivIcon.setImageResource(R.drawable.edit_switch_off);
			tvName.setText(m_strSwitchOff + " " + (m_s32FirstSwitch + position - SWITCH_COUNT));
		}
		return convertView;
	}

}
