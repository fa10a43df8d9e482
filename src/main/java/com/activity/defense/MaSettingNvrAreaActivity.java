/*
 * Abstract base for screens that show a spinner together with four area checkboxes, which are
 * exchanged as a 4-bit mask through showArea and getAreaDate. onCreate only binds the shared views
 * and reads the device id from the intent. Filling the spinner, wiring the save button and any
 * device requests are left to subclasses through the protected fields.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrino.R;

public abstract class MaSettingNvrAreaActivity extends MaBaseActivity
{
	private ImageView		m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private CheckBox		m_cbArea1, m_cbArea2, m_cbArea3, m_cbArea4;
	private TextView		m_tvSpinnerName;
	protected Intent		m_intent;
	protected Button		m_btnSave;
	protected Spinner		m_spinner;
	protected String		m_strDevId;
	
	/**
	 * Type codes and, by matching name, the number of items of each type, provided for subclasses.
	 */
	protected int	AREA_TYPE_PWD=0,AREA_TYPE_KEYBOARD=1,AREA_TYPE_PHONE=2,AREA_TYPE_REMOTE=3,AREA_TYPE_SENSER=4;
	protected int 	AREA_SUM_PWD=16,AREA_SUM_KEYBOARD=8,AREA_SUM_PHONE=4,AREA_SUM_REMOTE=8,AREA_SUM_SENSER=128;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_setting_nvr_area);
		setBackButton();
		
		m_intent=getIntent();
		m_strDevId = m_intent.getStringExtra("IT_DEV_ID");
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		m_btnSave = (Button) findViewById(R.id.btn_right);	
		m_btnSave.setText(R.string.all_save);
		
		m_tvSpinnerName = (TextView) findViewById(R.id.tv_spinner_name);
		m_spinner = (Spinner) findViewById(R.id.spinner);
		
		m_cbArea1=(CheckBox)findViewById(R.id.cb_area1);
		m_cbArea2=(CheckBox)findViewById(R.id.cb_area2);
		m_cbArea3=(CheckBox)findViewById(R.id.cb_area3);
		m_cbArea4=(CheckBox)findViewById(R.id.cb_area4);
	}
	
	
	protected void setSpinnerName(int nRes)
	{
		m_tvSpinnerName.setText(nRes);
	}
	
	
	protected void showArea(int nOptArea)
	{
		// Values above 15 leave the checkboxes as they are; bit j sets checkbox j+1, so 5 (binary
		// 0101) checks areas 1 and 3.
		if(nOptArea>15)
			return;
		
		for (int j = 0; j < 4; j++)
		{
			boolean bData = ((nOptArea >> j & 1) == 1) ? true : false;
			switch (j)
			{
			case 0:
				m_cbArea1.setChecked(bData);
				break;
			case 1:
				m_cbArea2.setChecked(bData);
				break;
			case 2:
				m_cbArea3.setChecked(bData);
				break;
			case 3:
				m_cbArea4.setChecked(bData);
				break;
			}
		}
	}
	
	
	/**
	 * Inverse of showArea: checked boxes add 1, 2, 4 and 8, so areas 2 and 4 give 10, and the
	 * result always lies between 0 and 15.
	 */
	protected int getAreaDate()
	{
		int nData=0;		
		for (int i = 0; i < 4; i++)
		{
			switch(i)
			{
			case 0:	nData+=m_cbArea1.isChecked()?1<<0:0;break;
			case 1:	nData+=m_cbArea2.isChecked()?1<<1:0;break;
			case 2:	nData+=m_cbArea3.isChecked()?1<<2:0;break;
			case 3:	nData+=m_cbArea4.isChecked()?1<<3:0;break;
			}
		}
		return nData;
	}
	
	
	/**
	 * 1 shows the loading animation and hides save, 2 restores them, and any other value does
	 * nothing.
	 */
	protected void changeState(int s32State)
	{
		switch (s32State)
		{
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		}
	}
}
