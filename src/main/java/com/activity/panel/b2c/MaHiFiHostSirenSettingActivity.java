/*
 * Reads and writes a single Code value for the device's siren through NetManage. onCreate sends
 * GetSiren and shows the loading state. m_handler then puts the returned code into m_etCode and
 * shows Save again. Save sends the trimmed text in SetSiren, and the reply's result is shown as a
 * toast. Replies are matched by the last label of the reply document.
 */
package com.activity.panel.b2c;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * @ClassName: MaHiFiHostSirenSettingActivity
 * @Description: 警号设置
 *
 */
public class MaHiFiHostSirenSettingActivity extends MaBaseActivity
{
	private ImageView m_ivLoading;
	private Button m_btnSave;
	private EditText m_etCode;
	private AnimationDrawable m_loadAnim;
	
	private String m_strDevId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Reuses the doorbell layout; only the tip text is changed below.
		setContentView(R.layout.activity_ma_doorbell_setting);
		setBackButton();
		setTitle(R.string.setting_alarm_setting);
		NetManage.getSingleton().registerHandler(m_handler);
		
		TextView tvTip = (TextView)findViewById(R.id.tv_tip);
		tvTip.setText(R.string.setting_siren_tip);
		
		m_ivLoading = (ImageView)findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();
		
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		m_btnSave.setText(R.string.all_save);
		m_etCode = (EditText)findViewById(R.id.et_code);
		
		// The single ordered label asks the device only for Code.
		byte[] data = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host"
				, "GetSiren", new String[]{"Code"});
		NetManage.getSingleton().reqTap(data, 41222);
		changeState(1);
	}
	
	@Override
	protected void onResume()
	{
		// Registered again on each resume, besides the call in onCreate.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.btn_right:// 保存按钮
			{
				// Only surrounding spaces are removed; no length or format check is made here.
				String strCode = m_etCode.getText().toString().trim();
				HashMap<String, String> hmLabel = new HashMap<String, String>();
				hmLabel.put("Code", XmlDevice.setStrValue(strCode));
				
				byte[] data = XmlDevice.setSimplePara(m_strDevId, "Host"
						, "SetSiren", hmLabel);
				NetManage.getSingleton().reqTap(data, 41222);
				// Hides Save until the SetSiren reply arrives.
				changeState(1);
				break;
			}
			}
		}
	};

	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if(msg.what == 4660)
			{
				StructDocument stDocument = (StructDocument)msg.obj;
				Document document = stDocument.getDocument();
				String[] arrLabels = stDocument.getArrayLabels();
				String cmd = arrLabels[arrLabels.length - 1];
				
				// Replies for any other command are ignored.
				if(cmd.equals("GetSiren"))
				{
					changeState(2);
					// Code is read from the reply through parseThird and shown exactly as
					// returned.
					String strCode = XmlDevice.getStrValue((String)XmlDevice.parseThird(document).get("Code"));
					m_etCode.setText(strCode);
					
				}else if(cmd.equals("SetSiren"))
				{
					changeState(2);
					XmlDevice.showXmlResultToastTips(document, arrLabels);
					
				}else
					return false;
			}
			
			return false;
		}
	});
	
	private void changeState(int s32State)
	{
		// State 1 starts the animation and hides Save, state 2 stops it and shows Save, and other
		// values are ignored.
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
