/*
 * Maps a list of edit entries onto single choice rows: for each position it reads the entry,
 * writes its title and shows the mark only when the entry is selected, reusing recycled rows where
 * the list view offers them.
 */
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

import java.util.List;

/**
 * Single choice list: one row per entry with its title, the chosen entry marked. The list is the
 * caller's own, so a changed choice shows after notifyDataSetChanged.
 */
public class MaSimpleEditAdapter extends BaseAdapter {

	private LayoutInflater m_inflater;
	/**
	 * Held as given, not copied, so getCount and getView always read the caller's current list.
	 */
	private List<StructEditItem> m_listEditItem;

	public MaSimpleEditAdapter(Context context, List<StructEditItem> listEditItem) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching, so the row keeps its layout
			// parameters and the list view adds it itself.
			convertView = m_inflater.inflate(R.layout.item_settings_sys_language, parent, false);
		}
		StructEditItem editItem = m_listEditItem.get(position);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		tvName.setText(editItem.getTitle());
		ImageView ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
		// Set on every call, so a recycled row that was marked loses its mark when its new entry
		// is not selected.
		ivSelect.setVisibility(editItem.isSelected() ? View.VISIBLE : View.GONE);
		return convertView;
	}

}
