/*
 * Binds cursor rows into a layout, setting one TextView from one column; only the first from/to
 * pair is used. Column and view ids are kept from the constructor because bindView needs them.
 */
package com.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Index Adapter
 * */
public class AdapterIndex extends SimpleCursorAdapter {

	private String[] m_from;
	private int m_layout, m_to[];

	public AdapterIndex(Context context, int layout, Cursor c, String[] from,
			int[] to) {
		super(context, layout, c, from, to);
		m_from = from;
		m_layout = layout;
		m_to = to;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LinearLayout itemLayout;
		// Inflates a layout only when no view is supplied; otherwise the given view is filled.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			itemLayout = (LinearLayout) inflater.inflate(m_layout, null);
		} else
			itemLayout = (LinearLayout) view;
		TextView tvName = (TextView) itemLayout.findViewById(m_to[0]);
		// The column index is looked up by name on each bind.
		String strName = cursor.getString(cursor.getColumnIndex(m_from[0]));
		tvName.setText(strName);
	}

}
