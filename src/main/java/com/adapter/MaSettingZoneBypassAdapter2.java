package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrino.R;

import java.util.List;

/**
 * Grid form of the zone bypass list: one cell per zone with its number, its name and an on/off
 * icon for the bypass bit. It shows the same lists as MaSettingZoneBypassAdapter and only shows
 * them; switching is done in the list form.
 */
public class MaSettingZoneBypassAdapter2 extends BaseAdapter {

	private Context m_context;
	private LayoutInflater m_inflater;
	private List<Integer> m_listStatus;
	private List<String> m_listName;

	public MaSettingZoneBypassAdapter2(Context context, List<Integer> listStatus, List<String> listName) {
		m_context = context;
		m_inflater = LayoutInflater.from(context);
		m_listStatus = listStatus;
		m_listName = listName;
	}

	@Override
	public int getCount() {
		return m_listStatus.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listStatus.get(position);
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
		boolean bIsBypass = (m_listStatus.get(position) & MaSettingZoneBypassAdapter.BYPASS_BIT)
				== MaSettingZoneBypassAdapter.BYPASS_BIT;
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
		ivIcon.setImageResource(bIsBypass ? R.drawable.switch_on : R.drawable.switch_off);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		tvName.setText(MaSettingZoneBypassAdapter.getZoneTitle(m_context, position, m_listName));
		return convertView;
	}

}
