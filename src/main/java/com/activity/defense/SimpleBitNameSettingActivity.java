/*
 * Edits a value whose bits each carry a name: the binary-string value in PARA and the names in
 * STRING_LIST become one toggle row per name, and Save packs the toggles back into a value with
 * XmlDevice.setBitValue and returns it in PARA with RESULT_OK.
 */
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
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.List;

public class SimpleBitNameSettingActivity extends MaBaseActivity{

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
		String[] strNameSelectors = intent.getStringArrayExtra("STRING_LIST");
		String strXmlVal = intent.getStringExtra("PARA");


		String strBit = XmlDevice.getStrValue(strXmlVal);

		// The number of names decides how many bits are shown; higher bits of the value are
		// dropped and come back as 0 on save.
		m_s32BitLength = strNameSelectors.length;
		
		setTitle(strTitle);
		Button btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setText(R.string.all_save);
		
		// value is a binary string, lowest bit belongs to the first name
		int s32BitValue = 0;
		// If parsing fails all rows start off; for example "101" parses to 5, so with three names
		// the first and third rows are on.
		try {
			s32BitValue = Integer.parseInt(strBit, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		m_listEditItem = new ArrayList<StructEditItem>();
		for(int i = 0;i<m_s32BitLength;i++){
			StructEditItem structEditItem = new StructEditItem(strNameSelectors[i], 2);
			// Test the lowest bit, then shift it out so the next row reads the next bit.
			structEditItem.setEnable((s32BitValue & 0x01) == 1);
			m_listEditItem.add(structEditItem);
			s32BitValue >>= 1;
		}
		lvList.setAdapter(new AdapterSimpleEdit(this, m_listEditItem));
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_right:
				int s32Val = 0;
				// Rebuild the value from the toggles, row i giving bit i.
				for(int i=0;i<m_s32BitLength;i++){
					if(m_listEditItem.get(i).isEnable()){
						s32Val |= ( 0x01 <<i);
					}
				}
				
				Intent intent = new Intent();
				intent.putExtra("PARA", XmlDevice.setBitValue(s32Val));
				setResult(RESULT_OK, intent);
				finish();
				break;

			default:
				break;
			}
		}
	};
}
