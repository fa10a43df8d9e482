/*
 * Binds log rows from a cursor into three TextViews: time, content, and a running number. The
 * number grows each time a bound row's time differs from the previously bound row's time, using
 * state held on the adapter between binds. The shown numbers therefore depend on the order in
 * which rows are bound.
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
 * Log Adapter
 * */
public class AdapterLog extends SimpleCursorAdapter {

	private String[] m_from;
	private int m_layout, m_to[];
	/**
	 * Time of the last bound row, compared on each bind to decide whether the counter moves.
	 */
	private String m_strTime = null;
	/**
	 * Running group number shown in the third view; it starts at 0 and is never reset.
	 */
	private int m_nNum;

	public AdapterLog(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		m_from = from;
		m_layout = layout;
		m_to = to;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LinearLayout itemLayout;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			itemLayout = (LinearLayout) inflater.inflate(m_layout, null);
		}
		else
			itemLayout = (LinearLayout) view;
		String strTime = cursor.getString(cursor.getColumnIndex(m_from[0]));
		// Rows bound in the order A, A, B show 1, 1, 2; binding A again after B shows 3.
		if (!strTime.equals(m_strTime)) {
			m_nNum++;
			m_strTime = strTime;
		}
		TextView tvTime = (TextView) itemLayout.findViewById(m_to[0]);
		tvTime.setText(strTime);
		TextView tvContent = (TextView) itemLayout.findViewById(m_to[1]);
		// The second from/to pair fills the content view.
		tvContent.setText(cursor.getString(cursor.getColumnIndex(m_from[1])));
		TextView tvNum = (TextView) itemLayout.findViewById(m_to[2]);
		tvNum.setText(""+m_nNum); 
	}

}
