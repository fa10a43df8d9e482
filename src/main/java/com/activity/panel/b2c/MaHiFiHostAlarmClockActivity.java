/*
 * Shows and edits one alarm clock entry on the device named by the IT_DEV_ID extra. onCreate sends
 * a GetHiFiClock request and enters the loading state. m_handler then fills the switch and the
 * time from the first returned Ln entry, keeps its Pos, and shows Save again. The switch flips
 * m_bIsEn locally and the time text is set through a TimePicker dialog. Save sends EditHiFiClock
 * with Pos, En, Time and a fixed Week value, and the reply becomes a toast. Both replies come
 * through the handler registered with NetManage and are told apart by the last label of the reply
 * document.
 */
package com.activity.panel.b2c;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/** 
 * @ClassName: MaHiFiHostAlarmClockActivity 
 * @Description: 本机闹钟
 *
 */
public class MaHiFiHostAlarmClockActivity extends MaBaseActivity
{
	private ImageView m_ivEn, m_ivLoading;
	private Button m_btnSave;
	private TextView m_tvTime;
	private AnimationDrawable m_loadAnim;
	
	private String m_strDevId;
	/**
	 * Local enable state, set from the reply and flipped by each tap on m_ivEn, then sent as En on
	 * save.
	 */
	private boolean m_bIsEn;
	/**
	 * Replaced by a new dialog, and a new m_timePicker, on every tap on the time text; the confirm
	 * button reads the latest picker and dismisses the latest dialog.
	 */
	private Dialog m_dialogSetTime;
	private TimePicker m_timePicker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_hifi_host_alarm_clock);
		setBackButton();
		setTitle(R.string.setting_alarm_clock);
		NetManage.getSingleton().registerHandler(m_handler);
		
		m_ivLoading = (ImageView)findViewById(R.id.iv_more);
		// The image is cleared so only the animated background shows; m_loadAnim is that
		// background, which changeState starts and stops.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();
		
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		m_btnSave.setText(R.string.all_save);
		m_ivEn = (ImageView)ViewUtil.setViewListener(this, R.id.iv_en, m_onClickListener);
		m_tvTime = (TextView)ViewUtil.setViewListener(this, R.id.tv_time, m_onClickListener);
		
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		// Asks for the clock list from offset 0; the label array fixes the order of the labels in
		// the request.
		hmLabel.put("Offset", XmlDevice.setS32Value(0));
		
		byte[] bText = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "GetHiFiClock"
				, hmLabel, new String[]{"Total", "Offset", "Ln"});
		NetManage.getSingleton().reqTap(bText, 41222);
		// Hides Save until the reply arrives, so no edit is sent before Pos and the current values
		// are loaded.
		changeState(1);
	}
	
	@Override
    protected void onResume()
    {
		// Registers again on every resume, in addition to the call in onCreate.
		NetManage.getSingleton().registerHandler(m_handler);
	    super.onResume();
    }
	
	/**
	 * Slot position from the first Ln entry, sent back unchanged as Pos; it stays 0 until
	 * GetHiFiClock is answered.
	 */
	private int m_s32Pos;
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.iv_en:
				if(!m_bIsEn)
				{
					m_ivEn.setImageResource(R.drawable.switch_on);
					m_bIsEn = true;
				}else
				{
					m_ivEn.setImageResource(R.drawable.switch_off);
					m_bIsEn = false;
				}
				break;
				
			case R.id.tv_time:
				showSetSimpleTimeDialog();
				break;
				
			case R.id.btn_confirm_simple_time:
			{
				m_dialogSetTime.dismiss();
				// Hour and minute are not zero-padded, so picking 9:05 shows "9:5".
				String strHour = String.valueOf(m_timePicker.getCurrentHour());
				String strMins = String.valueOf(m_timePicker.getCurrentMinute());
				m_tvTime.setText(strHour + ":" + strMins);
				break;
			}
			case R.id.btn_right:// 保存
			{
				// Expects the text to hold hour:minute, so "9:5" is sent as "9:5:00"; Week is
				// always the same constant whatever the user chose.
				String strTime = m_tvTime.getText().toString() + ":00";
				
				HashMap<String, String> hmLabel = new HashMap<String, String>();
				hmLabel.put("Pos", XmlDevice.setS32Value(m_s32Pos));
				hmLabel.put("En", XmlDevice.setBolValue(m_bIsEn));
				hmLabel.put("Time", XmlDevice.setStrValue(strTime));
				hmLabel.put("Week", XmlDevice.setStrValue("1111111"));
				
				byte[] bText = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "EditHiFiClock"
						, hmLabel, new String[]{"Pos", "En", "Time", "Week"});
				NetManage.getSingleton().reqTap(bText, 41222);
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
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label names the command being answered, which lets one handler serve
				// both the Get and the Edit reply.
				String strLastLabel = arrayLabels[arrayLabels.length - 1];
				
				if("GetHiFiClock".equals(strLastLabel))
				{
					changeState(2);
					HashMap<String, Object> hmLabel = XmlDevice.parseLnListLabel(document, arrayLabels);
					// Without an Ln entry the loading state ends but Save is hidden again, leaving
					// nothing to edit.
					if(!hmLabel.containsKey("Ln") || hmLabel.get("Ln") == null)// 没有数据
					{
						m_btnSave.setVisibility(View.INVISIBLE);
						ToastUtil.showTips(R.string.all_ctrl_fail);
						return false;
					}
					
					@SuppressWarnings("unchecked")
					List<HashMap<String, Object>> listData = (List<HashMap<String, Object>>)hmLabel.get("Ln");
					// Only the first entry is shown and edited.
					HashMap<String, Object> hashMap = listData.get(0);
					
					m_s32Pos = XmlDevice.getS32Value((String)hashMap.get("Pos"));
					m_bIsEn = XmlDevice.getBolValue((String)hashMap.get("En"));
					String strTime = XmlDevice.getStrValue((String)hashMap.get("Time"));
					
					m_ivEn.setImageResource(m_bIsEn ? R.drawable.switch_on : R.drawable.switch_off);
					
					// The time is shown only when it splits into three parts, so "07:30:00"
					// becomes "07:30"; any other form leaves the text unchanged.
					if(!TextUtils.isEmpty(strTime))
					{
						String[] arrayTime = strTime.split(":");
						if(arrayTime.length == 3)
						{
							String strHour = arrayTime[0];
							String strMins = arrayTime[1];
							m_tvTime.setText(strHour + ":" + strMins);
						}
					}
					
				}else if("EditHiFiClock".equals(strLastLabel))
				{
					changeState(2);
					XmlDevice.showXmlResultToastTips(document, arrayLabels);
				}
			}
			
			return false;
		}
	});
	
	/**
	 * Builds a new dialog on each tap and removes the margins of the NumberPicker columns inside
	 * the TimePicker. The casts require the picker's first child to be a LinearLayout, and the
	 * hour and minute pickers to sit in a plain LinearLayout before or after the AM/PM one.
	 */
	private void showSetSimpleTimeDialog()
	{
		View viewSetTime = View.inflate(this, R.layout.dialog_set_simple_time, null);
		m_timePicker = (TimePicker)viewSetTime.findViewById(R.id.timepicker);
		LinearLayout tpContainer = (LinearLayout)m_timePicker.getChildAt(0);
		LinearLayout tpSpinner;
		NumberPicker numPicker;
		
		ViewGroup.LayoutParams params;
		ViewGroup.MarginLayoutParams marginParams;
		// When the first child is a NumberPicker (the AM/PM column placed first), its margins are
		// cleared on their own.
		if(tpContainer.getChildAt(0) instanceof NumberPicker)
		{
			numPicker = (NumberPicker)tpContainer.getChildAt(0);
			// Params without margin support are replaced by margin params copied from them, so
			// setMargins always has a target.
			params = numPicker.getLayoutParams();
			if(params instanceof ViewGroup.MarginLayoutParams)
				marginParams = (ViewGroup.MarginLayoutParams)params;
			else
				marginParams = new ViewGroup.MarginLayoutParams(params);
			
			marginParams.setMargins(0, 0, 0, 0);
			numPicker.setLayoutParams(marginParams);
		}
		
		// The exact class check picks the hour/minute container at index 0, or else at index 1
		// after the AM/PM picker; a LinearLayout subclass at index 0 does not match.
		tpSpinner = (LinearLayout)tpContainer.getChildAt(tpContainer.getChildAt(0).getClass() == LinearLayout.class ? 0 : 1);
		for(int s32Id = 0; s32Id < tpSpinner.getChildCount(); s32Id++)
		{
			if(tpSpinner.getChildAt(s32Id) instanceof NumberPicker)
			{
				numPicker = (NumberPicker)tpSpinner.getChildAt(s32Id);
				params = numPicker.getLayoutParams();
				if(params instanceof ViewGroup.MarginLayoutParams)
					marginParams = (ViewGroup.MarginLayoutParams)params;
				else
					marginParams = new ViewGroup.MarginLayoutParams(params);
				
				marginParams.setMargins(0, 0, 0, 0);
				numPicker.setLayoutParams(marginParams);
			}
		}
		
		// The confirm button shares m_onClickListener, whose btn_confirm_simple_time case copies
		// the picked time into m_tvTime.
		ButtonUtil.setButtonListener(viewSetTime, R.id.btn_confirm_simple_time, m_onClickListener);
		
		m_dialogSetTime = new Dialog(this, R.style.BaseDialogStyle);
		m_dialogSetTime.setContentView(viewSetTime);
		m_dialogSetTime.show();
	}
	
	private void changeState(int s32State)
	{
		// State 1 shows the animation and hides Save while a request is pending, state 2 reverses
		// this, and other values do nothing.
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
