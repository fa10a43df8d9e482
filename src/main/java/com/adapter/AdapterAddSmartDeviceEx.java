/*
 * Lists StructAddDevice entries that can be added, using the same row layout, resource arrays and
 * add-button flow as a device list keyed by type. Each item's fields come from a string map:
 * DevType picks the icon and name, and WlType decides whether WlId is shown. XmlDevice converts
 * the raw map strings into numbers and text. The caller owns the list and must notify the adapter
 * after changing it, and pressing add reports the row position to the callback with CMD_ADD.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrino.R;
import com.tech.struct.StructAddDevice;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.List;

public class AdapterAddSmartDeviceEx extends BaseAdapter {
	/**
	 * Command code passed to the callback when a row's add button is pressed.
	 */
	public static final int CMD_ADD = 1;
	
	private AdapterCallBackListener m_adapterCallBackListener;
	private Context m_context;
	private LayoutInflater m_inflater;
	private String[] m_arrayDeviceName;
	private int[] m_iconIds;
	private List<StructAddDevice> m_listAddDevice;
	
	
	public AdapterAddSmartDeviceEx(Context context,List<StructAddDevice> listAddDevice,AdapterCallBackListener adapterCallBackListener) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_listAddDevice = listAddDevice;
		m_adapterCallBackListener = adapterCallBackListener;
	
		// Each entry resolves to its drawable id, or 0 where the entry is not a resource; the
		// TypedArray is recycled once copied.
		TypedArray typedArrayIcon = context.getResources().obtainTypedArray(R.array.DeviceIcon);
		m_iconIds = new int[typedArrayIcon.length()];
		for (int i = 0; i < typedArrayIcon.length(); i++) {
			m_iconIds[i] = typedArrayIcon.getResourceId(i, 0);
		}
		typedArrayIcon.recycle();
		
		m_arrayDeviceName = context.getResources().getStringArray(R.array.SmartDeviceText);
	}

	@Override
	public int getCount() {
		return m_listAddDevice.size();
	}

	@Override
	public StructAddDevice getItem(int s32Position) {
		return m_listAddDevice.get(s32Position);
	}

	@Override
	public long getItemId(int s32Position) {
		return s32Position;
	}

	/**
	 * Holds a row's child views on the row's tag so recycled rows skip findViewById.
	 */
	public class ViewCache {
		private TextView tvName;
		private TextView tvAddr;
		private TextView tvAdded;
		private Button btnAdd;
		private ImageView ivIcon;
	}
	
	@Override
	public View getView(int s32Position, View convertView, ViewGroup parent) {
		StructAddDevice itemDevice = getItem(s32Position);
		ViewCache viewCache;
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.item_ma_add_device, null);
			viewCache = new ViewCache();
			viewCache.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			viewCache.tvAddr = (TextView)convertView.findViewById(R.id.tv_addr);
			viewCache.tvAdded = (TextView)convertView.findViewById(R.id.tv_added);
			viewCache.btnAdd = (Button)convertView.findViewById(R.id.btn_add);
			viewCache.ivIcon = (ImageView)convertView.findViewById(R.id.iv_icon);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		TextView tvName = viewCache.tvName;
		TextView tvAddr = viewCache.tvAddr;
		TextView tvAdded = viewCache.tvAdded;
		Button btnAdd = viewCache.btnAdd;
		ImageView ivIcon = viewCache.ivIcon;
		
		HashMap<String, String> hmData = itemDevice.getMapData();
		// Map values are strings, so both types are parsed before they are used as indexes or
		// compared.
		int s32DevType = XmlDevice.getS32Value(hmData.get("DevType"));
		int s32WlType = XmlDevice.getS32Value(hmData.get("WlType"));
		// Types past the end of the icon array get a generic icon; with 10 icons, type 12 shows
		// device_wlalarm_on.
		if (s32DevType < m_iconIds.length) {
			ivIcon.setImageResource(m_iconIds[s32DevType]);
		}
		else{
			ivIcon.setImageResource(R.drawable.device_wlalarm_on);
		}
		
		// Checked separately from the icons because the name array may have a different length.
		if (s32DevType < m_arrayDeviceName.length) {
			tvName.setText(m_arrayDeviceName[s32DevType]);
		}
		else{
			tvName.setText(m_context.getString(R.string.all_sensor));
		}
		
		// The wireless id is only shown for wireless types 0 and 3
		String strWlId = (s32WlType == 0 || s32WlType == 3)
				? XmlDevice.getStrValue(hmData.get("WlId")) : "";
		tvAddr.setText(strWlId);
		
		boolean bIsAdded = itemDevice.isAdd(); 
		// Both views get a visibility in each branch because a recycled row may carry the opposite
		// state.
		if (bIsAdded) {
			btnAdd.setVisibility(View.GONE);
			tvAdded.setVisibility(View.VISIBLE);
		}
		else{
			tvAdded.setVisibility(View.GONE);
			btnAdd.setVisibility(View.VISIBLE);
			// The position is read back from the clicked view's tag, so it reflects the most
			// recent bind of that row.
			btnAdd.setTag(s32Position);
			btnAdd.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					int s32Position = (Integer) v.getTag();
					if (m_adapterCallBackListener != null) {
						// The third argument is 1 here and the fourth 0.
						m_adapterCallBackListener.onListenerCallBack(CMD_ADD, s32Position, 1, 0);
					}
				}
			});
		}
		return convertView;
	}

}
