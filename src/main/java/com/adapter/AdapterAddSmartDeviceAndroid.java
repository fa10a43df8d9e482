/*
 * Lists NewDevInfo entries that can be added, and each row shows an icon and a name chosen by
 * device type, the device id, and either an add button or an added label. Icon resource ids and
 * names are loaded once in the constructor from two resource arrays indexed by type. The caller's
 * list is read directly, so the caller owns it and must notify the adapter after changing it.
 * Pressing add reports the row position to the callback with CMD_ADD; the adapter itself does not
 * mark the item as added.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.NewDevInfo;
import com.jalrino.R;

import java.util.List;

public class AdapterAddSmartDeviceAndroid extends BaseAdapter {
	/**
	 * Command code passed to the callback when a row's add button is pressed.
	 */
	public static final int CMD_ADD = 1;
	private AdapterCallBackListener m_adapterCallBackListener;
	private Context m_context;
	private LayoutInflater m_inflater;
	private String[] m_arrayDeviceName;
	private int[] m_iconIds;
	private List<NewDevInfo> m_listAddDevice;
	
	public AdapterAddSmartDeviceAndroid(Context context,List<NewDevInfo> listAddDevice,AdapterCallBackListener adapterCallBackListener) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_listAddDevice = listAddDevice;
		m_adapterCallBackListener = adapterCallBackListener;
	
		// Each TypedArray entry resolves to its drawable id, or 0 where the entry is not a
		// resource; the TypedArray is recycled once copied.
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
	public NewDevInfo getItem(int s32Position) {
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
		NewDevInfo itemDevice = getItem(s32Position);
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
		
		// The type indexes both resource arrays directly.
		int s32DevType = itemDevice.getType();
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
		
		String strId = itemDevice.getId();
		// A null or empty id is shown as blank text.
		strId = TextUtils.isEmpty(strId) ? "" : strId;
		tvAddr.setText(strId);
		
		boolean bIsAdded = itemDevice.isAdded(); 
		// Both views get a visibility in each branch because a recycled row may carry the opposite
		// state.
		if (bIsAdded) {
			btnAdd.setVisibility(View.GONE);
			tvAdded.setVisibility(View.VISIBLE);
		}
		else{
			tvAdded.setVisibility(View.GONE);
			btnAdd.setVisibility(View.VISIBLE);
			// The position is stored on the button and read back from the clicked view, so the
			// value comes from the most recent bind of that row.
			btnAdd.setTag(s32Position);
			btnAdd.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					int s32Position = (Integer) v.getTag();
					if (m_adapterCallBackListener != null) {
						// The third and fourth arguments are fixed at 0 here.
						m_adapterCallBackListener.onListenerCallBack(CMD_ADD, s32Position, 0, 0);
					}
				}
			});
		}
		return convertView;
	}

}
