package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.jalrino.R;
import com.tech.struct.StructEditItem;
import com.tech.util.ButtonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a numbered bit mask: PARA holds a decimal value after "|", BIT_LENGTH sets how many rows
 * are shown, each named PRE_NAME plus its 1-based number, and Save returns the packed value in the
 * same form in PARA with RESULT_OK.
 */
public class SimpleBitSettingActivity extends MaBaseActivity{

	private List<StructEditItem> m_listEditItem;
	private int m_s32BitLength;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setBackButton();
		ListView lvList = (ListView) findViewById(R.id.lv_setting_system);
		
		Intent intent = getIntent();
		String strTitle = intent.getStringExtra("TITLE");
		// A missing BIT_LENGTH gives 0 rows, and Save then returns the value 0.
		m_s32BitLength = intent.getIntExtra("BIT_LENGTH", 0);
		String strXmlVal = intent.getStringExtra("PARA");
		String strPreName = intent.getStringExtra("PRE_NAME");
		
		setTitle(strTitle);
		
		// value has the form "BIT,...|<decimal value>"
		String[] arrayTmp = strXmlVal.split("\\|");
		int s32BitValue = 0;
		// Without a "|" the split yields one part and every row starts off; a bad number after "|"
		// does the same.
		if(arrayTmp.length != 1){
			try {
				s32BitValue = Integer.parseInt(arrayTmp[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		m_listEditItem = new ArrayList<StructEditItem>();
		for(int i = 0;i<m_s32BitLength;i++){
			// Rows are numbered from 1 while bits start at 0, so the row named PRE_NAME + "1" is
			// bit 0.
			StructEditItem structEditItem = new StructEditItem(strPreName+String.valueOf(i+1) , null ,2);
			// Each row takes the lowest remaining bit, and the value is then shifted right by one.
			structEditItem.setEnable((s32BitValue & 0x01) == 1);
			m_listEditItem.add(structEditItem);
			s32BitValue >>= 1;
		}
		lvList.setAdapter(new AdapterSimpleEdit(this, m_listEditItem));
		Button btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setText(R.string.all_save);
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_right:
				int s32Val = 0;
				// Bit i is set for each enabled row i. For example, rows 1 and 3 give
				// "BIT,0,0|5".
				for(int i=0;i<m_s32BitLength;i++){
					if(m_listEditItem.get(i).isEnable()){
						s32Val |= ( 0x01 <<i);
					}
				}
				
				Intent intent = new Intent();
				// The returned string keeps the same "|" form that onCreate parses.
				intent.putExtra("PARA", "BIT,0,0|"+s32Val);
				setResult(RESULT_OK, intent);
				finish();
				break;

			default:
				break;
			}
		}
	};
}
