package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrino.R;
import com.tech.struct.StructEditItem;
import com.view.SlipButton;

import java.util.List;

/**
 * Rows of the simple setting lists, drawn by the row's type: a switch for a check row (type 2), a
 * check mark for a single choice row (type 8), and otherwise the title with its content text and,
 * where the row opens something, an arrow. Flipping a switch writes the new state into the row.
 * The list is the caller's own, so rows it changes show after notifyDataSetChanged.
 */
public class AdapterSimpleEdit extends BaseAdapter {

	/** Title and content; the arrow shows unless the row is set not editable. */
	public static final int TYPE_TEXT = 1;
	/** Title and an on/off switch. */
	public static final int TYPE_CHECK = 2;
	/** Title and an arrow: opens another screen. */
	public static final int TYPE_ENTRY = 7;
	/** Title, marked when chosen. */
	public static final int TYPE_SINGLE_CHOICE = 8;
	/** Alarm event: title and an arrow to its settings. */
	public static final int TYPE_ALARM_EVENT = 9;
	/** Wireless switch: title and its address, nothing to open. */
	public static final int TYPE_WIRELESS_SWITCH = 10;

	private static final int VIEW_TYPE_TEXT = 0;
	private static final int VIEW_TYPE_CHECK = 1;
	private static final int VIEW_TYPE_SINGLE_CHOICE = 2;

	private LayoutInflater m_inflater;
	private List<StructEditItem> m_listEditItem;

	public AdapterSimpleEdit(Context context, List<StructEditItem> listEditItem) {
		m_inflater = LayoutInflater.from(context);
		m_listEditItem = listEditItem;
	}

	@Override
	public int getCount() {
		return m_listEditItem.size();
	}

	@Override
	public StructEditItem getItem(int position) {
		return m_listEditItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		switch (m_listEditItem.get(position).getType()) {
		case TYPE_CHECK:
			return VIEW_TYPE_CHECK;
		case TYPE_SINGLE_CHOICE:
			return VIEW_TYPE_SINGLE_CHOICE;
		default:
			return VIEW_TYPE_TEXT;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StructEditItem editItem = m_listEditItem.get(position);
		switch (getItemViewType(position)) {
		case VIEW_TYPE_CHECK:
			// A fresh row each time, so setting the switch never reaches the listener of the row
			// it was recycled from.
			View viewCheck = m_inflater.inflate(R.layout.item_ma_enable_slide, parent, false);
			TextView tvItemTitle = (TextView) viewCheck.findViewById(R.id.tv_item_title);
			tvItemTitle.setText(editItem.getTitle());
			SlipButton sbtnEnable = (SlipButton) viewCheck.findViewById(R.id.sbtn_zone_bypass);
			sbtnEnable.setSelect(editItem.isEnable());
			sbtnEnable.setOnChangedListener(new SlipButton.OnChangedListener() {
				@Override
				public void OnChanged(View v, boolean bIsChecked) {
					editItem.setEnable(bIsChecked);
				}
			});
			return viewCheck;

		case VIEW_TYPE_SINGLE_CHOICE:
			if (convertView == null) {
				convertView = m_inflater.inflate(R.layout.item_settings_sys_language, parent, false);
			}
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			tvName.setText(editItem.getTitle());
			ImageView ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
			ivSelect.setVisibility(editItem.isSelected() ? View.VISIBLE : View.GONE);
			return convertView;

		default:
			if (convertView == null) {
				convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, parent, false);
			}
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvTitle.setText(editItem.getTitle());
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			tvContent.setText(editItem.getContent() == null ? "" : editItem.getContent());
			ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			boolean bIsOpensSomething = editItem.isEdit() && editItem.getType() != TYPE_WIRELESS_SWITCH;
			ivNext.setVisibility(bIsOpensSomething ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}

}
