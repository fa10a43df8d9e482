package com.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.crrepa.ble.scan.bean.CRPScanDevice;
import com.jalrino.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wristbands found by a BLE scan: one row per device with its name and MAC address. A scan
 * reports the same device many times; it is listed once, in the order first seen.
 */
public class ScanResultsAdapter extends BaseAdapter {

	private LayoutInflater m_inflater;
	private List<CRPScanDevice> m_listScanDevice;

	public ScanResultsAdapter(Activity activity) {
		m_inflater = LayoutInflater.from(activity);
		m_listScanDevice = new ArrayList<CRPScanDevice>();
	}

	/**
	 * Adds a device unless one with the same address is listed already, and refreshes the list.
	 */
	public void addScanResult(CRPScanDevice scanDevice) {
		String strAddress = scanDevice.getDevice().getAddress();
		for (CRPScanDevice item : m_listScanDevice) {
			if (item.getDevice().getAddress().equals(strAddress)) {
				return;
			}
		}
		m_listScanDevice.add(scanDevice);
		notifyDataSetChanged();
	}

	public void clearScanResults() {
		m_listScanDevice.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return m_listScanDevice.size();
	}

	@Override
	public CRPScanDevice getItem(int position) {
		return m_listScanDevice.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.item_two_row_text, parent, false);
		}
		CRPScanDevice scanDevice = m_listScanDevice.get(position);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
		tvTitle.setText(scanDevice.getDevice().getName());
		tvContent.setText(scanDevice.getDevice().getAddress());
		return convertView;
	}

}
