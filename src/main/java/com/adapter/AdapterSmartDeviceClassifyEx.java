/*
 * Builds list rows for smart devices grouped by class: header rows show a category name, and
 * device rows show name, wireless id, icon and controls chosen by device type. Each
 * StructDeviceClassify gives a row type and a map with keys such as DevType, Name, WlId and Sn.
 * getView stores the position, a type code, a channel index and a curtain control code in view
 * tags. The shared listener fields read those tags back on a tap or slider change and forward a
 * CMD_* code, the position and a value to the AdapterCallBackListener. The backing list can be
 * swapped through notifyDataSetChanged(List).
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrino.R;
import com.tech.struct.StructDeviceClassify;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.SlipButton;

import java.util.HashMap;
import java.util.List;

public class AdapterSmartDeviceClassifyEx extends BaseAdapter {
	private LayoutInflater m_inflater;
	/**
	 * Rows to show, one per entry; the reference is replaced, not copied, by
	 * notifyDataSetChanged(List).
	 */
	private List<StructDeviceClassify> m_listTypeDevice;
	/**
	 * May be null; every listener checks it before forwarding an event.
	 */
	private AdapterCallBackListener m_adapterCallBackListener;
	/**
	 * Category names indexed by DevType, used only for header rows.
	 */
	private String[] m_arrayDeviceName;
	/**
	 * Drawable ids indexed by DevType; rows whose type is past the end fall back to
	 * device_wlalarm_on.
	 */
	private int[] m_arrayIconOnStatusIds;
	
	/**
	 * The CMD_* values are the first argument of onListenerCallBack; this adapter sends only
	 * CMD_ONCLICK, CMD_ONLONG_CLICK, CMD_ONCHANGE_SWITCH, CMD_ONCHANGE_LIGHT and
	 * CMD_ONCHANGE_CURTAIN.
	 */
	public final static int CMD_ONCLICK = 0;
	public final static int CMD_ONLONG_CLICK = 1;
	public final static int CMD_ONCLICK_OPEN = 2;
	public final static int CMD_ONCLICK_CLOSE = 3;
	public final static int CMD_ONCLICK_UP = 4;
	public final static int CMD_ONCLICK_DOWN = 5;
	public final static int CMD_ONCLICK_ICON = 6;
	/**
	 * Also stored as the type tag on sliders of multi-channel light rows, where it matches case 7
	 * in m_onChangedListener.
	 */
	public final static int CMD_ONCLICK_THREE_LED = 7;
	public final static int CMD_ONCHANGE_SWITCH = 8;
	public final static int CMD_ONCHANGE_LIGHT = 9;
	public final static int CMD_ONCHANGE_CURTAIN = 10;
	
	public AdapterSmartDeviceClassifyEx(Context context, List<StructDeviceClassify> listDevice, AdapterCallBackListener adapterCallBackListener) {
		m_inflater = LayoutInflater.from(context);
		m_listTypeDevice = listDevice;
		m_adapterCallBackListener = adapterCallBackListener;
		// Loads the name and icon tables once, so getView can pick entries by DevType without
		// touching resources again.
		m_arrayDeviceName = context.getResources().getStringArray(R.array.SmartDeviceText);

		TypedArray deviceIcon = context.getResources().obtainTypedArray(R.array.DeviceIcon);
		int[] arrayIconSelIds = new int[deviceIcon.length()];
		for (int i = 0; i < deviceIcon.length(); i++) {
			// getResourceId returns 0 for an entry that is not a resource reference.
			arrayIconSelIds[i] = deviceIcon.getResourceId(i, 0);
		}
		// A TypedArray must be recycled once read, so it is released here before the same variable
		// is reused for the next array.
		deviceIcon.recycle();

		// The same DeviceIcon array is read again; this copy is the one kept in
		// m_arrayIconOnStatusIds.
		deviceIcon = context.getResources().obtainTypedArray(R.array.DeviceIcon);
		m_arrayIconOnStatusIds = new int[deviceIcon.length()];
		for (int i = 0; i < deviceIcon.length(); i++) {
			m_arrayIconOnStatusIds[i] = deviceIcon.getResourceId(i, 0);
		}
		deviceIcon.recycle();
		
		deviceIcon = context.getResources().obtainTypedArray(R.array.DeviceIconOffStatus);
		int[] arrayIconOffStatusIds = new int[deviceIcon.length()];
		for (int i = 0; i < deviceIcon.length(); i++) {
			arrayIconOffStatusIds[i] = deviceIcon.getResourceId(i, 0);
		}
		deviceIcon.recycle();
	}

	@Override
	public int getCount() {
		return m_listTypeDevice.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing.
		if (position < m_listTypeDevice.size()) {
			return m_listTypeDevice.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list is swapped.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types: 0 for header rows and the non-zero type for device rows.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// getType() is used as the view type, so it must lie in 0..1 to match getViewTypeCount.
		return m_listTypeDevice.get(position).getType();
	}
	
	public void notifyDataSetChanged(List<StructDeviceClassify> listDevice) {
		// Replaces the list, then refreshes so getCount and getView read the new data.
		m_listTypeDevice = listDevice;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int s32Position, View view, ViewGroup parent) {
		// Every row, header or device, reads DevType from its map, so the map must hold that key.
		HashMap<String, Object> hmDev = m_listTypeDevice.get(s32Position).getDevMap();
		int s32DevType = XmlDevice.getS32Value((String) hmDev.get("DevType"));
		String strName;

		// Type 0 marks a header row; it gets only a category name and none of the tags or
		// listeners set at the end.
		if (getItemViewType(s32Position) == 0) {
			view = m_inflater.inflate(R.layout.item_smart_device_head, null);
			TextView tvName = (TextView)view.findViewById(R.id.tv_name);
			// A type past the end of the name table shows the last name; with ten names, type 12
			// shows name index 9.
			if (s32DevType < m_arrayDeviceName.length) {
				strName = m_arrayDeviceName[s32DevType];
			} else {
				strName = m_arrayDeviceName[m_arrayDeviceName.length - 1];
			}
			tvName.setText(strName);
		} else {
			// Device rows get a layout by DevType: 0 is a switch panel, 8 a curtain, 7, 17, 19, 20
			// and 21 a light panel, and any other type a text row with optional signal and battery
			// icons.
			switch (s32DevType) {
			case 0:
				view = m_inflater.inflate(R.layout.item_smart_device_light, null);
				TextView tvName = (TextView)view.findViewById(R.id.tv_name);
				TextView tvWlId = (TextView)view.findViewById(R.id.tv_wlid);
				ImageView ivIcon = (ImageView)view.findViewById(R.id.iv_icon);
				tvName.setText(XmlDevice.getStrValue((String) hmDev.get("Name")));
				tvWlId.setText(XmlDevice.getStrValue((String) hmDev.get("WlId")));
				if (s32DevType < m_arrayIconOnStatusIds.length) {
					ivIcon.setImageResource(m_arrayIconOnStatusIds[s32DevType]);
				} else {
					ivIcon.setImageResource(R.drawable.device_wlalarm_on);
				}
				
				LinearLayout llSwitchGroup = (LinearLayout)view.findViewById(R.id.ll_swith_group);
				SlipButton sbtnSmartSwitch1 = (SlipButton)view.findViewById(R.id.sbtn_smart_swith_1);
				SlipButton sbtnSmartSwitch2 = (SlipButton)view.findViewById(R.id.sbtn_smart_swith_2);
				SlipButton sbtnSmartSwitch3 = (SlipButton)view.findViewById(R.id.sbtn_smart_swith_3);
				sbtnSmartSwitch1.setOnChangedListener(m_onChangedListener);
				sbtnSmartSwitch2.setOnChangedListener(m_onChangedListener);
				sbtnSmartSwitch3.setOnChangedListener(m_onChangedListener);
				// The type tag 0 routes slider changes to CMD_ONCHANGE_SWITCH in
				// m_onChangedListener.
				sbtnSmartSwitch1.setTag(R.id.sbtn_smart_dev_type, 0);
				sbtnSmartSwitch2.setTag(R.id.sbtn_smart_dev_type, 0);
				sbtnSmartSwitch3.setTag(R.id.sbtn_smart_dev_type, 0);
				sbtnSmartSwitch1.setTag(R.id.smart_dev_position, s32Position);
				sbtnSmartSwitch2.setTag(R.id.smart_dev_position, s32Position);
				sbtnSmartSwitch3.setTag(R.id.smart_dev_position, s32Position);
				
				LinearLayout llSwitchNameGroup = (LinearLayout)view.findViewById(R.id.ll_switch_name_group);
				TextView tvSmartSwitchName1 = (TextView)view.findViewById(R.id.tv_smart_switch_name_1);
				TextView tvSmartSwitchName2 = (TextView)view.findViewById(R.id.tv_smart_switch_name_2);
				TextView tvSmartSwitchName3 = (TextView)view.findViewById(R.id.tv_smart_switch_name_3);
				
				// Sn holds one map per channel; its size decides how many of the three sliders are
				// used.
				List<HashMap<String, String>> listHmSn = (List<HashMap<String, String>>)hmDev.get("Sn");
				if (listHmSn != null && listHmSn.size() > 0) {
					String strSwitchName1;
					String strSwitchName2;
					String strSwitchName3;
					HashMap<String, String> hashMap1;
					HashMap<String, String> hashMap2;
					HashMap<String, String> hashMap3;
					// One or two channels hide the unused sliders but keep their space
					// (INVISIBLE); three to eight channels show only the first three; more than
					// eight hide the whole switch group.
					switch(listHmSn.size()) {
					case 1:
						hashMap1 = listHmSn.get(0);
						// The channel index tag is passed back as the last callback argument, so
						// slider k must carry index k-1.
						sbtnSmartSwitch1.setTag(R.id.smart_dev_sn, 0);
						// OnOffStatus equal to 1 shows the slider as on; any other value shows it
						// off.
						sbtnSmartSwitch1.setSelect(XmlDevice.getS32Value(hashMap1.get("OnOffStatus")) == 1);
						sbtnSmartSwitch2.setVisibility(View.INVISIBLE);
						sbtnSmartSwitch3.setVisibility(View.INVISIBLE);
						// Names are shown only when the first channel has NodeName, and then the
						// name group is made visible for all channels.
						if(hashMap1.containsKey("NodeName")){
							llSwitchNameGroup.setVisibility(View.VISIBLE);
							strSwitchName1 = XmlDevice.getStrValue(hashMap1.get("NodeName"));
							tvSmartSwitchName1.setText(strSwitchName1);
						}
						break;
					case 2:
						hashMap1 = listHmSn.get(0);
						sbtnSmartSwitch1.setTag(R.id.smart_dev_sn, 0);
						sbtnSmartSwitch1.setSelect(XmlDevice.getS32Value(hashMap1.get("OnOffStatus")) == 1);
						hashMap2 = listHmSn.get(1);
						sbtnSmartSwitch2.setTag(R.id.smart_dev_sn, 1);
						sbtnSmartSwitch2.setSelect(XmlDevice.getS32Value(hashMap2.get("OnOffStatus")) == 1);
						sbtnSmartSwitch3.setVisibility(View.INVISIBLE);
						
						if(hashMap1.containsKey("NodeName")){
							llSwitchNameGroup.setVisibility(View.VISIBLE);
							strSwitchName1 = XmlDevice.getStrValue(hashMap1.get("NodeName"));
							strSwitchName2 = XmlDevice.getStrValue(hashMap2.get("NodeName"));
							tvSmartSwitchName1.setText(strSwitchName1);
							tvSmartSwitchName2.setText(strSwitchName2);
						}
						break;
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
						hashMap1 = listHmSn.get(0);
						sbtnSmartSwitch1.setTag(R.id.smart_dev_sn, 0);
						sbtnSmartSwitch1.setSelect(XmlDevice.getS32Value(hashMap1.get("OnOffStatus")) == 1);
						hashMap2 = listHmSn.get(1);
						sbtnSmartSwitch2.setTag(R.id.smart_dev_sn, 1);
						sbtnSmartSwitch2.setSelect(XmlDevice.getS32Value(hashMap2.get("OnOffStatus")) == 1);
						hashMap3 = listHmSn.get(2);
						sbtnSmartSwitch3.setTag(R.id.smart_dev_sn, 2);
						sbtnSmartSwitch3.setSelect(XmlDevice.getS32Value(hashMap3.get("OnOffStatus")) == 1);
						
						if(hashMap1.containsKey("NodeName")){
							llSwitchNameGroup.setVisibility(View.VISIBLE);
							strSwitchName1 = XmlDevice.getStrValue(hashMap1.get("NodeName"));
							strSwitchName2 = XmlDevice.getStrValue(hashMap2.get("NodeName"));
							strSwitchName3 = XmlDevice.getStrValue(hashMap3.get("NodeName"));
							tvSmartSwitchName1.setText(strSwitchName1);
							tvSmartSwitchName2.setText(strSwitchName2);
							tvSmartSwitchName3.setText(strSwitchName3);
						}
						break;
					default:
						// More than eight channels fall through here, leaving no sliders for this
						// row.
						llSwitchGroup.setVisibility(View.GONE);
						break;
					}
				} else {
					llSwitchGroup.setVisibility(View.GONE);
				}
				break;

			/** curtain **/
			case 8:
				view = m_inflater.inflate(R.layout.item_smart_device_curtain, null);
				TextView tvName2 = (TextView)view.findViewById(R.id.tv_name);
				TextView tvWlId2 = (TextView)view.findViewById(R.id.tv_wlid);
				ImageView ivIcon2 = (ImageView)view.findViewById(R.id.iv_icon);
				tvName2.setText(XmlDevice.getStrValue((String) hmDev.get("Name")));
				tvWlId2.setText(XmlDevice.getStrValue((String) hmDev.get("WlId")));
				if (s32DevType < m_arrayIconOnStatusIds.length) {
					ivIcon2.setImageResource(m_arrayIconOnStatusIds[s32DevType]);
				} else {
					ivIcon2.setImageResource(R.drawable.device_wlalarm_on);
				}

				// ViewUtil.setViewListener is used here to attach m_onClickListener and return the
				// view, which is then cast to ImageButton.
				ImageButton btnSmartSwitch1 = (ImageButton) ViewUtil.setViewListener(view, R.id.btn_smart_swith_1, m_onClickListener);
				ImageButton btnSmartSwitch2 = (ImageButton) ViewUtil.setViewListener(view, R.id.btn_smart_swith_2, m_onClickListener);
				ImageButton btnSmartSwitch3 = (ImageButton) ViewUtil.setViewListener(view, R.id.btn_smart_swith_3, m_onClickListener);
				// Type tag 8 makes m_onClickListener send CMD_ONCHANGE_CURTAIN instead of
				// CMD_ONCLICK.
				btnSmartSwitch1.setTag(R.id.sbtn_smart_dev_type, 8);
				btnSmartSwitch2.setTag(R.id.sbtn_smart_dev_type, 8);
				btnSmartSwitch3.setTag(R.id.sbtn_smart_dev_type, 8);
				btnSmartSwitch1.setTag(R.id.smart_dev_position, s32Position);
				btnSmartSwitch2.setTag(R.id.smart_dev_position, s32Position);
				btnSmartSwitch3.setTag(R.id.smart_dev_position, s32Position);
				// The control code sent as the callback value: the first button sends 1, the
				// second 3 and the third 2.
				btnSmartSwitch1.setTag(R.id.smart_dev_ctrl, 1);
				btnSmartSwitch2.setTag(R.id.smart_dev_ctrl, 3);
				btnSmartSwitch3.setTag(R.id.smart_dev_ctrl, 2);
				break;
				
			case 7:
			case 17:
			case 19:
			case 20:
			case 21:
				view = m_inflater.inflate(R.layout.item_smart_device_light, null);
				TextView tvWLName = (TextView)view.findViewById(R.id.tv_name);
				TextView tvWlId7 = (TextView)view.findViewById(R.id.tv_wlid);
				ImageView ivTLIcon = (ImageView)view.findViewById(R.id.iv_icon);
				tvWLName.setText(XmlDevice.getStrValue((String) hmDev.get("Name")));
				tvWlId7.setText(XmlDevice.getStrValue((String) hmDev.get("WlId")));
				if (s32DevType < m_arrayIconOnStatusIds.length) {
					ivTLIcon.setImageResource(m_arrayIconOnStatusIds[s32DevType]);
				} else {
					ivTLIcon.setImageResource(R.drawable.device_wlalarm_on);
				}
				
				LinearLayout llSwitchGroup7 = (LinearLayout)view.findViewById(R.id.ll_swith_group);
				SlipButton sbtnSmartSwitch1_7 = (SlipButton)view.findViewById(R.id.sbtn_smart_swith_1);
				SlipButton sbtnSmartSwitch2_7 = (SlipButton)view.findViewById(R.id.sbtn_smart_swith_2);
				SlipButton sbtnSmartSwitch3_7 = (SlipButton)view.findViewById(R.id.sbtn_smart_swith_3);
				sbtnSmartSwitch1_7.setOnChangedListener(m_onChangedListener);
				sbtnSmartSwitch2_7.setOnChangedListener(m_onChangedListener);
				sbtnSmartSwitch3_7.setOnChangedListener(m_onChangedListener);
				// All five light types share tag 7, so each of them reports as CMD_ONCHANGE_LIGHT,
				// whatever its DevType.
				sbtnSmartSwitch1_7.setTag(R.id.sbtn_smart_dev_type, CMD_ONCLICK_THREE_LED);
				sbtnSmartSwitch2_7.setTag(R.id.sbtn_smart_dev_type, CMD_ONCLICK_THREE_LED);
				sbtnSmartSwitch3_7.setTag(R.id.sbtn_smart_dev_type, CMD_ONCLICK_THREE_LED);
				sbtnSmartSwitch1_7.setTag(R.id.smart_dev_position, s32Position);
				sbtnSmartSwitch2_7.setTag(R.id.smart_dev_position, s32Position);
				sbtnSmartSwitch3_7.setTag(R.id.smart_dev_position, s32Position);
				
				List<HashMap<String, String>> listHmTlSn = (List<HashMap<String, String>>)hmDev.get("Sn");
				if (listHmTlSn != null && listHmTlSn.size() > 0) {
					HashMap<String, String> hashMap1_7;
					HashMap<String, String> hashMap2_7;
					HashMap<String, String> hashMap3_7;
					// Unlike the switch panel, only one to three channels are shown here; four or
					// more hide the group, and channel names are not displayed.
					switch(listHmTlSn.size()) {
					case 1:
						hashMap1_7 = listHmTlSn.get(0);
						sbtnSmartSwitch1_7.setTag(R.id.smart_dev_sn, 0);
						sbtnSmartSwitch1_7.setSelect(XmlDevice.getS32Value(hashMap1_7.get("OnOffStatus")) == 1);
						sbtnSmartSwitch2_7.setVisibility(View.INVISIBLE);
						sbtnSmartSwitch3_7.setVisibility(View.INVISIBLE);
						break;
					case 2:
						hashMap1_7 = listHmTlSn.get(0);
						sbtnSmartSwitch1_7.setTag(R.id.smart_dev_sn, 0);
						sbtnSmartSwitch1_7.setSelect(XmlDevice.getS32Value(hashMap1_7.get("OnOffStatus")) == 1);
						hashMap2_7 = listHmTlSn.get(1);
						sbtnSmartSwitch2_7.setTag(R.id.smart_dev_sn, 1);
						sbtnSmartSwitch2_7.setSelect(XmlDevice.getS32Value(hashMap2_7.get("OnOffStatus")) == 1);
						sbtnSmartSwitch3_7.setVisibility(View.INVISIBLE);
						break;
					case 3:
						hashMap1_7 = listHmTlSn.get(0);
						sbtnSmartSwitch1_7.setTag(R.id.smart_dev_sn, 0);
						sbtnSmartSwitch1_7.setSelect(XmlDevice.getS32Value(hashMap1_7.get("OnOffStatus")) == 1);
						hashMap2_7 = listHmTlSn.get(1);
						sbtnSmartSwitch2_7.setTag(R.id.smart_dev_sn, 1);
						sbtnSmartSwitch2_7.setSelect(XmlDevice.getS32Value(hashMap2_7.get("OnOffStatus")) == 1);
						hashMap3_7 = listHmTlSn.get(2);
						sbtnSmartSwitch3_7.setTag(R.id.smart_dev_sn, 2);
						sbtnSmartSwitch3_7.setSelect(XmlDevice.getS32Value(hashMap3_7.get("OnOffStatus")) == 1);
						break;
					default:
						// Four or more channels land here, so such rows show no sliders.
						llSwitchGroup7.setVisibility(View.GONE);
						break;
					}
				} else {
					llSwitchGroup7.setVisibility(View.GONE);
				}
				break;
			default:
				view = m_inflater.inflate(R.layout.item_smart_device_text, null);
				TextView tvName3 = (TextView)view.findViewById(R.id.tv_name);
				TextView tvWlId3 = (TextView)view.findViewById(R.id.tv_wlid);
				ImageView ivIcon3 = (ImageView)view.findViewById(R.id.iv_icon);
				tvName3.setText(XmlDevice.getStrValue((String) hmDev.get("Name")));
				tvWlId3.setText(XmlDevice.getStrValue((String) hmDev.get("WlId")));
				if (s32DevType < m_arrayIconOnStatusIds.length) {
					ivIcon3.setImageResource(m_arrayIconOnStatusIds[s32DevType]);
				} else {
					ivIcon3.setImageResource(R.drawable.device_wlalarm_on);
				}
				
				// The signal and battery icons stay hidden unless the first Sn entry has a Signal
				// or Battery key.
				if(hmDev.containsKey("Sn")){
			    	List<HashMap<String, String>> listHmSnTwo = (List<HashMap<String, String>>)hmDev.get("Sn");
			    	if (listHmSnTwo != null && listHmSnTwo.size() > 0) {
				    	HashMap<String, String> hmS0 = listHmSnTwo.get(0);
				    	if (hmS0.containsKey("Signal")) {
				    		ImageView ivSignal = (ImageView) view.findViewById(R.id.iv_signal);
				    		ivSignal.setVisibility(View.VISIBLE);
				    		int s32Signal = XmlDevice.getS32Value(hmS0.get("Signal"));
							// Signal maps to four bars in steps of 32: 97 and up gives wifi_04, 65
							// to 96 wifi_03, 33 to 64 wifi_02, 1 to 32 wifi_01, and 0 or less not
							// connected.
							if (s32Signal > 96) {
								ivSignal.setImageResource(R.drawable.wifi_04);
							} else if (s32Signal > 64) {
								ivSignal.setImageResource(R.drawable.wifi_03);
							} else if (s32Signal > 32) {
								ivSignal.setImageResource(R.drawable.wifi_02);
							} else if (s32Signal > 0) {
								ivSignal.setImageResource(R.drawable.wifi_01);
							} else {
								ivSignal.setImageResource(R.drawable.wifi_not_connect);
							}
						}
				    	
				    	if (hmS0.containsKey("Battery")) {
				    		ImageView ivBattery = (ImageView) view.findViewById(R.id.iv_battery);
				    		ivBattery.setVisibility(View.VISIBLE);
				    		int s32Battery = XmlDevice.getS32Value(hmS0.get("Battery"));
				    		// battery level is kept in the top three bits of the low byte
				    		s32Battery = s32Battery & 0xFF;
				    		s32Battery = s32Battery >> 5;
				    		// Levels 4 to 7 all show battery_4, and level 0 shows battery_0; a
				    		// level of 2 (from 0x40) shows battery_2.
				    		if (s32Battery > 3) {
								ivBattery.setImageResource(R.drawable.battery_4);
							} else if (s32Battery > 2) {
								ivBattery.setImageResource(R.drawable.battery_3);
							} else if (s32Battery > 1) {
								ivBattery.setImageResource(R.drawable.battery_2);
							} else if (s32Battery > 0) {
								ivBattery.setImageResource(R.drawable.battery_1);
							} else {
								ivBattery.setImageResource(R.drawable.battery_0);
							}
						}
				    	
			    	}
				}
				break;
			}
			
			// Every device layout must contain layout_smart_device, since this block runs for all
			// device rows after the switch.
			LinearLayout layoutItem = (LinearLayout) view.findViewById(R.id.layout_smart_device);
			// The row's tags let the item listeners find the position without holding a reference
			// to the data.
			layoutItem.setTag(R.id.sbtn_smart_dev_type, s32DevType);
			layoutItem.setTag(R.id.smart_dev_position, s32Position);
			// The long click returns true, so a long press reports CMD_ONLONG_CLICK and does not
			// also trigger the click.
			layoutItem.setOnLongClickListener(m_onItemLongClickListener);
			layoutItem.setOnClickListener(m_onItemClickListener);
		}

		return view;
	}
	
	/**
	 * Shared by every slider; it reads the type, position and channel tags that getView set on the
	 * slider that changed.
	 */
	SlipButton.OnChangedListener m_onChangedListener = new SlipButton.OnChangedListener() {
		@Override
		public void OnChanged(View v, boolean checkState) {
			if (m_adapterCallBackListener != null) {
				int s32DevType = (Integer) v.getTag(R.id.sbtn_smart_dev_type);
				// Only type tags 0 and 7 send anything; other values are ignored.
				switch (s32DevType) {
				case 0:
					int s32Position = (Integer) v.getTag(R.id.smart_dev_position);
					int s32Sn = (Integer) v.getTag(R.id.smart_dev_sn);
					// The value sent is 1 when the slider turns on and 2 when it turns off; for
					// example, switching channel 2 off on row 5 calls
					// onListenerCallBack(CMD_ONCHANGE_SWITCH, 5, 2, 1).
					if(checkState){
						if (m_adapterCallBackListener != null) {
							m_adapterCallBackListener.onListenerCallBack(CMD_ONCHANGE_SWITCH, s32Position, 1, s32Sn);
						}
					}else{
						if (m_adapterCallBackListener != null) {
							m_adapterCallBackListener.onListenerCallBack(CMD_ONCHANGE_SWITCH, s32Position, 2, s32Sn);
						}
					}
					break;
				// Tag 7 comes from CMD_ONCLICK_THREE_LED, set on the sliders of the light layouts.
				case 7:
					int s32Position7 = (Integer) v.getTag(R.id.smart_dev_position);
					int s32Sn7 = (Integer) v.getTag(R.id.smart_dev_sn);
					if(checkState){
						if (m_adapterCallBackListener != null) {
							m_adapterCallBackListener.onListenerCallBack(CMD_ONCHANGE_LIGHT, s32Position7, 1, s32Sn7);
						}
					}else{
						if (m_adapterCallBackListener != null) {
							m_adapterCallBackListener.onListenerCallBack(CMD_ONCHANGE_LIGHT, s32Position7, 2, s32Sn7);
						}
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Attached to each device row's root layout; it needs only the position tag.
	 */
	View.OnLongClickListener m_onItemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int s32Position = (Integer) v.getTag(R.id.smart_dev_position);
			if (m_adapterCallBackListener != null) {
				m_adapterCallBackListener.onListenerCallBack(CMD_ONLONG_CLICK, s32Position, 0, 0);
			}
			return true;
		}

	};
	
	/**
	 * Shared by the curtain buttons; its default branch sends a plain CMD_ONCLICK for any other
	 * type tag.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int s32DevType = (Integer) v.getTag(R.id.sbtn_smart_dev_type);
			int s32Position = (Integer) v.getTag(R.id.smart_dev_position);
			switch(s32DevType){
			case 8:
				// The control tag (1, 3 or 2) is passed as the callback value, with 0 as the last
				// argument.
				int s32Ctrl = (Integer) v.getTag(R.id.smart_dev_ctrl);
				if (m_adapterCallBackListener != null) {
					m_adapterCallBackListener.onListenerCallBack(CMD_ONCHANGE_CURTAIN, s32Position, s32Ctrl, 0);
				}
				break;
			default:
				if (m_adapterCallBackListener != null) {
					m_adapterCallBackListener.onListenerCallBack(CMD_ONCLICK, s32Position, 0, 0);
				}
				break;
			}
		}

	};
	
	/**
	 * Attached to each device row's root layout, so a tap outside the inner controls reports
	 * CMD_ONCLICK with the row position.
	 */
	View.OnClickListener m_onItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int s32Position = (Integer) v.getTag(R.id.smart_dev_position);
			if (m_adapterCallBackListener != null) {
				m_adapterCallBackListener.onListenerCallBack(CMD_ONCLICK, s32Position, 0, 0);
			}
		}

	};
}
