/*
 * Lists a main panel's sub-devices, one row per StructMainPanelParaMux, showing the zone number
 * plus a name and code taken from the fields that match the entry's device type. A null list
 * becomes an empty one, so the count is 0 and not a failure. Each row is inflated anew on every
 * call.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrino.R;
import com.tech.struct.StructMainPanelParaMux;

import java.util.ArrayList;

/**
 * 主面板子设备列表Adapter
 * */
public class AdapterDeviceConfig extends BaseAdapter {
	private ArrayList<StructMainPanelParaMux> m_listMainPanelParaMux;
	private LayoutInflater m_inflater;

	public AdapterDeviceConfig(Context context,ArrayList<StructMainPanelParaMux> listPanelZonePara) {
		m_inflater = LayoutInflater.from(context);
		// Replacing null with an empty list lets getCount return 0.
		if(listPanelZonePara == null)
			m_listMainPanelParaMux = new ArrayList<StructMainPanelParaMux>();
		else
			m_listMainPanelParaMux = listPanelZonePara;
			
	}

	@Override
	public int getCount() {
		return m_listMainPanelParaMux.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listMainPanelParaMux.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View convertView = m_inflater.inflate(R.layout.item_ma_sub_device, null);
		TextView tvNum = (TextView) convertView.findViewById(R.id.tv_num);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tvCode = (TextView) convertView.findViewById(R.id.tv_code);

		// Concatenating with "" turns the number into text; setText with a bare int would treat it
		// as a resource id.
		tvNum.setText("" + m_listMainPanelParaMux.get(position).getZoneNum());
		// Device type: 1 zone, 2 remote, 3 switch
		int devType = m_listMainPanelParaMux.get(position).getDevType();
		// Any other type leaves name and code at the layout's defaults, since the row was just
		// inflated.
		if (devType == 1) {
			tvName.setText(m_listMainPanelParaMux.get(position).getZoneName());
			tvCode.setText(m_listMainPanelParaMux.get(position).getZoneID());
		} else if (devType == 2) {
			tvName.setText(m_listMainPanelParaMux.get(position).getRemoteName());
			tvCode.setText(m_listMainPanelParaMux.get(position).getRemoteID());
		} else if (devType == 3) {
			tvName.setText(m_listMainPanelParaMux.get(position).getSwitchName());
			tvCode.setText(m_listMainPanelParaMux.get(position).getSwitchID());
		}
		return convertView;
	}

}
