/*
 * Lets the user pick an alarm entry and view or set its report mode on a device, using XML
 * requests sent through NetManage with code 41222. Choosing an entry in m_spinnerAlarm sends
 * GetAlarmReportMode for that index. The reply reaches m_handler as message 4660 and moves
 * m_spinnerMode to the returned mode. The save button sends SetAlarmReportMode with both spinner
 * positions. Each request turns the loading state on, and each 4660 reply turns it off.
 */
package com.activity.defense;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaSettingNvrAlarmInfoActivity extends MaBaseActivity
{
	private String			m_strDevId;
	private Spinner			m_spinnerAlarm, m_spinnerMode;
	private AnimationDrawable m_loadAnim;
	private ImageView		m_ivLoading;
	private Button			m_btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_setting_nvr_alarm_info);
		setBackButton();
		setTitle(R.string.alarm_system);
		// Registered before any request goes out, since selecting the first alarm entry already
		// triggers a fetch.
		NetManage.getSingleton().registerHandler(m_handler);
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Spinner positions are sent unchanged, so choosing the second alarm and third
				// mode sends AlarmIndex 1 and ReportMode 2.
				HashMap<String, String> hmLabel = new HashMap<String, String>();
				hmLabel.put("AlarmIndex", XmlDevice.setS32Value(m_spinnerAlarm.getSelectedItemPosition()));
				hmLabel.put("ReportMode", XmlDevice.setS32Value(m_spinnerMode.getSelectedItemPosition()));
				byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Client", "SetAlarmReportMode", hmLabel);
				NetManage.getSingleton().reqTap(bytesXml, 41222);
				changeState(1);
			}
		});

		m_spinnerAlarm = (Spinner) findViewById(R.id.spinner_alarm);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				AlarmUtil.getAlarmInfoList());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinnerAlarm.setAdapter(adapter);
		// Each selection, including the one made when the spinner is first shown, fetches that
		// entry's mode; the mode spinner changes only when the reply arrives.
		m_spinnerAlarm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				HashMap<String, String> hmLabel = new HashMap<String, String>();
				hmLabel.put("AlarmIndex", XmlDevice.setS32Value(position));
				byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Client", "GetAlarmReportMode", hmLabel);
				NetManage.getSingleton().reqTap(bytesXml, 41222);
				changeState(1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		// Makes position 0 the starting selection, so the first fetch is for alarm index 0.
		m_spinnerAlarm.setSelection(0);

		m_spinnerMode = (Spinner) findViewById(R.id.spinner_mode);

	}

	@Override
	protected void onResume()
	{
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 4660:
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label names the request this reply answers and picks the branch below.
				String strLastLabel = arrayLabels[arrayLabels.length - 1];
				// Cleared for every 4660 message, whichever request it answers.
				changeState(2);
		
                if("GetAlarmReportMode".equals(strLastLabel))
				{
					if(XmlDevice.parseReqIsSuccess(document, arrayLabels))
					{			
						HashMap<String, String> hmParam = XmlDevice.parseThird(document);
						// The returned mode is used directly as the mode spinner's position, so
						// that list's order must match the device's mode numbers.
						int s32Mode=XmlDevice.getS32Value(hmParam.get("ReportMode"));
						m_spinnerMode.setSelection(s32Mode);
					}
					else
						ToastUtil.showTips(R.string.all_ctrl_fail);
				}
				else if("SetAlarmReportMode".equals(strLastLabel))
					XmlDevice.showXmlResultToastTips(document, arrayLabels);
				break;
			}
			return false;
		}
	});

	/**
	 * 1 shows the loading animation and hides save, 2 reverses it, and other values change
	 * nothing.
	 */
	private void changeState(int s32State)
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
