/*
 * Shows the strings passed in STRING_LIST as a single-choice list under the given TITLE, with the
 * row at SEL_ITEM_POS marked and scrolled into view. Tapping a row returns RESULT_OK with a PARA
 * string holding the tapped index, and echoes the caller's POSITION back. The back button returns
 * RESULT_CANCELED, and both paths finish the screen.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.adapter.MaSimpleEditAdapter;
import com.jalrino.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

public class SettingSimpleListActivity extends MaBaseActivity { 
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private List<StructEditItem> m_list;
	private ListView m_lvSimpleList;
	private int m_selectedPos;
	private String[] m_selectors;
	private int m_s32Position;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_setting_system);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		m_lvSimpleList = (ListView) findViewById(R.id.lv_setting_system);

		Intent intent = getIntent();
		String strTitle = intent.getStringExtra("TITLE");
		// POSITION is only carried through and echoed back, so the caller can tell which of its
		// entries this choice belongs to.
		m_s32Position = intent.getIntExtra("POSITION", 0);
		tvHeadTitle.setText(strTitle);

		m_selectedPos = intent.getIntExtra("SEL_ITEM_POS", 0);
		m_list = new ArrayList<StructEditItem>();
		m_selectors = intent
				.getStringArrayExtra("STRING_LIST");
		if (m_selectors != null) {
			for (int i = 0; i < m_selectors.length; i++) {
				StructEditItem structEditItem = new StructEditItem(
						m_selectors[i], "", 8);
				m_list.add(structEditItem);
			}
		}

		// A row is marked only when a list exists and the index is below its length. A missing
		// SEL_ITEM_POS defaults to the first row.
		if (m_selectors != null && m_selectedPos < m_selectors.length) {
			m_list.get(m_selectedPos).setSelected(true);
		}
		
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
		m_lvSimpleList.setAdapter(m_simpleTextAdapter);
		m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The result puts the tapped index after a fixed prefix. For example, tapping the
				// third row yields TYP,0|2.
				intent.putExtra("PARA", "TYP,0|" + position);
				intent.putExtra("POSITION", m_s32Position);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		findViewById(R.id.ib_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		// Scrolling repeats on each resume, with the same bounds check as in onCreate.
		if (m_selectors != null && m_selectedPos < m_selectors.length) {
			m_lvSimpleList.requestFocus();
			m_lvSimpleList.setSelection(m_selectedPos);
		}
		super.onResume();
	}

}
