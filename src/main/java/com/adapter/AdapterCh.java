/*
 * Supplies one row per channel, with a count fixed at construction, labels each row "CH n"
 * counting from 1, and shows a selected background on one position. setSelect only stores the
 * index, so the caller must refresh the list to redraw it.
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

/**
 * 通道
 * */
public class AdapterCh extends BaseAdapter {
	private Context m_context;
	private LayoutInflater m_inflater;
	/**
	 * Zero-based position of the highlighted row; the first channel is selected by default.
	 */
	private int m_s32Select = 0;
	private int m_s32Ch;

	public AdapterCh(Context context, int s32Ch) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_s32Ch = s32Ch;
	}

	public void setSelect(int nSelect) {
		m_s32Select = nSelect;
	}

	@Override
	public int getCount() {
		return m_s32Ch;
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
	public View getView(int position, View view, ViewGroup parent) {
		// The recycled view is ignored and every call inflates a fresh row.
		View convertView = m_inflater.inflate(R.layout.item_ch, null);
		TextView text = (TextView) convertView.findViewById(R.id.item_name);
		// Labels count from 1, so position 0 shows "CH 1".
		int s32Ch = position + 1;
		text.setText("CH "+ s32Ch);
		ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
		
		if (position == m_s32Select) {
			icon.setBackgroundResource(R.drawable.video_page_sel);
		} else {
			icon.setBackgroundResource(R.drawable.selector_video_page);
		}

		return convertView;
	}

}
