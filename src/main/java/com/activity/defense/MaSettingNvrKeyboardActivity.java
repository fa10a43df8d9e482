/*
 * Menu screen for keyboard settings that lists two entries and opens the screen matching the
 * tapped one, passing the device id on.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.jalrino.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

public class MaSettingNvrKeyboardActivity extends MaBaseActivity
{
	private String						m_strDevId;
	private List<StructEditItem>		m_listEditItem;
	private AdapterSimpleEdit			m_adapterSimpleEdit;
	private List<Class<?>> 				m_listClass;//跳转类集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.setting_keyboard);
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		ListView lvList = (ListView)this.findViewById(R.id.lv_setting_system);
		
	    m_listEditItem = new ArrayList<StructEditItem>();
	    m_listEditItem.add(new StructEditItem(getString(R.string.setting_keyboard_area),7));
	    m_listEditItem.add(new StructEditItem(getString(R.string.setting_fault_display),7));
	  
	    // Indexed in parallel with m_listEditItem: the tapped position picks the class, so both
	    // lists must keep the same order and length.
	    m_listClass = new ArrayList<Class<?>>(); 
	    m_listClass.add(MaSettingNvrKeyboardAreaActivity.class);
	    m_listClass.add(MaSettingNvrKeyboardFaultActivity.class);	    

	    m_adapterSimpleEdit=new AdapterSimpleEdit(this, m_listEditItem);
	    lvList.setAdapter(m_adapterSimpleEdit);
	    
	    lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int nPosition, long id)
			{			
				Intent intent=new Intent(MaSettingNvrKeyboardActivity.this,m_listClass.get(nPosition));
				// Passed on under the same IT_DEV_ID key this screen read it from.
				intent.putExtra("IT_DEV_ID", m_strDevId);
				startActivity(intent);
			}
		});
	}


}
