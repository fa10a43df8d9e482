package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.view.SlipButton;

import java.util.List;

/**
 * Zone bypass list: one row per zone with a switch for its bypass. The status list holds the
 * ByWay value the panel reports for each zone; bit 0x4 of it is the bypass. The lists are the
 * caller's own, so rows it appends show after notifyDataSetChanged.
 */
public class MaSettingZoneBypassAdapter extends BaseAdapter {

	/** Command passed to the listener when a row's switch is flipped. */
	public static final int CMD_BYPASS = 0;
	/** Bit of the zone status that marks the zone as bypassed. */
	public static final int BYPASS_BIT = 0x4;

	private Context m_context;
	private LayoutInflater m_inflater;
	private List<Integer> m_listStatus;
	private List<String> m_listName;
	/** With names (the extended request), a row shows the zone name after its number. */
	private boolean m_bIsShowName;
	private CallBackListener m_callBackListener;

	public MaSettingZoneBypassAdapter(Context context, List<Integer> listStatus, List<String> listName,
			boolean bIsShowName) {
		m_context = context;
		m_inflater = LayoutInflater.from(context);
		m_listStatus = listStatus;
		m_listName = listName;
		m_bIsShowName = bIsShowName;
	}

	public void setCallBackListener(CallBackListener callBackListener) {
		m_callBackListener = callBackListener;
	}

	public List<Integer> getList() {
		return m_listStatus;
	}

	/**
	 * Sets or clears the bypass bit of one zone, keeping its other status bits.
	 */
	public void updateCheckStatus(int s32Position, boolean bIsBypass) {
		if (s32Position < 0 || s32Position >= m_listStatus.size()) {
			return;
		}
		int s32Status = m_listStatus.get(s32Position);
		if (bIsBypass) {
			s32Status |= BYPASS_BIT;
		} else {
			s32Status &= ~BYPASS_BIT;
		}
		m_listStatus.set(s32Position, s32Status);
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
		// A fresh row each time, so setting the switch below never reaches a listener of an
		// earlier row.
		View view = m_inflater.inflate(R.layout.item_ma_enable_slide, parent, false);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_item_title);
		tvTitle.setText(getZoneTitle(m_context, position, m_bIsShowName ? m_listName : null));

		SlipButton sbtnBypass = (SlipButton) view.findViewById(R.id.sbtn_zone_bypass);
		sbtnBypass.setSelect((m_listStatus.get(position) & BYPASS_BIT) == BYPASS_BIT);
		sbtnBypass.setTag(position);
		sbtnBypass.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(View v, boolean bIsChecked) {
				// Only the request goes out here; the status changes when the panel confirms it
				// and the screen calls updateCheckStatus.
				if (m_callBackListener != null) {
					m_callBackListener.onVideoCallBack(CMD_BYPASS, (Integer) v.getTag(), bIsChecked ? "T" : "F");
				}
			}
		});
		return view;
	}

	/**
	 * "Zone 3", or "Zone 3 Kitchen" when a name list is given and holds a name for the zone.
	 */
	static String getZoneTitle(Context context, int s32Position, List<String> listName) {
		String strTitle = context.getString(R.string.all_zone) + " " + (s32Position + 1);
		if (listName != null && s32Position < listName.size() && listName.get(s32Position) != null) {
			strTitle += " " + listName.get(s32Position);
		}
		return strTitle;
	}

}
