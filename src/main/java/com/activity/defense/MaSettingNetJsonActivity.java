/*
 * Shows a device's network settings as an editable list and sends edits back as JSON through the
 * NetManage singleton. onCreate registers m_handler and calls reqGetData, which sends command
 * 7001. A successful 7001 reply is parsed into m_networkInfo and turned into list rows, and only
 * then is editing enabled. Tapping a row opens MaEditParaActivity with the row position as request
 * code, and onActivityResult writes the result into both the row and m_networkInfo. Save sends
 * every NetworkInfo field with command 7002, first asking for confirmation when DHCP is on.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.MaApplication;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructXmlParam;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MaSettingNetJsonActivity extends MaBaseActivity
{
	/**
	 * Stays false until a successful 7001 reply has filled the list, so row taps before then are
	 * ignored.
	 */
	private boolean			m_bIsEdit;
	private Button			m_btnSave;
	private String			m_strDevId;
	private ImageView		m_ivLoading;
	private AnimationDrawable   m_loadAnim;
	/**
	 * Null until the first successful 7001 reply; the save path and the edit results both read or
	 * write it.
	 */
	private NetworkInfo		m_networkInfo;
	/**
	 * Parallel resource arrays indexed by row position; the handler loops over the label array and
	 * reads the option array at the same index, so the option array must be at least as long.
	 */
	private String[]			m_arrayOption,m_arrayLabel;
	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam		m_adapterXmlParam;

	/**
	 * Field names match the keys of the 7001 reply read by JsonUtil.stringToClass, and saveSetData
	 * writes the same names back as JSON keys.
	 */
	class NetworkInfo
	{
		String  Ip, SubNetMask , Gateway, Dns1, Dns2, Mac, DhcpIp;
		boolean Dhcp;
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_right:
				// Does nothing before the settings have loaded, since saveSetData reads every
				// field of m_networkInfo.
				if (m_networkInfo==null)break;
				// With DHCP on, the user must confirm a reboot notice first; otherwise the save
				// request goes out at once.
				if (m_networkInfo.Dhcp)
					showDhcpTipsDialog();
				else
					saveSetData();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_dev_net_basic);
		setBackButton();
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground(); 
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");	
		
		m_btnSave=ButtonUtil.setButtonListener(this, R.id.btn_right,m_onClickListener);
		m_btnSave.setVisibility(View.VISIBLE);

		m_btnSave.setText(R.string.all_save);				
		ListView lvSetting = (ListView) this.findViewById(R.id.lv_setting_system);
		
		
		m_arrayOption = getResources().getStringArray(R.array.GetNetParaOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetNetParaLabel);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		lvSetting.setAdapter(m_adapterXmlParam);
		
		lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int s32Position, long id)
			{
				// Only rows of type 1 open the editor; the row position doubles as the request
				// code so onActivityResult can find both the row and its NetworkInfo field.
				if(m_bIsEdit==false)return;
				if (m_listStructXmlParam.get(s32Position).getType()==1)
				{
					Intent intent = new Intent(MaSettingNetJsonActivity.this, MaEditParaActivity.class);
					intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
					intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
					startActivityForResult(intent, s32Position);
				}
			}
		});
		
		m_adapterXmlParam.setCallBackListener(new CallBackListener()
		{
			@Override
			public void onVideoCallBack(int nWhat, int s32Param1, String strParam2)
			{
				switch (nWhat)
				{
				// For what 0, s32Param1 is the row position and strParam2 its new value; the value
				// is stored in that row and also read here as the DHCP flag.
				case 0:
					m_networkInfo.Dhcp=XmlDevice.getBolValue(strParam2);
					m_listStructXmlParam.get(s32Param1).setXmlVal(strParam2);
					break;
				}
			}
		});
		
		
		// The device id and handler are set on the singleton before reqGetData so the reply
		// reaches m_handler.
		NetManage.getSingleton().setDeviceId(m_strDevId);
		NetManage.getSingleton().registerHandler(m_handler);
		reqGetData();
	}
	
	@Override
	protected void onResume()
	{
		// Registered again on each resume so replies reach this screen after another screen has
		// been in front.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	private void reqGetData()
	{
		// Shows the loading animation and hides save; m_handler calls changeState(2) on any 41226
		// message.
		changeState(1);
		try
		{
			JSONObject jObject = new JSONObject();
			jObject.put("Cmd", 7001);
			jObject.put("Id",m_strDevId);
			jObject.put("User",MaApplication.getAccount());
			jObject.put("Def", "JSON_DEV_GET_NETWORK");
			byte[] bytesXml = jObject.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(bytesXml);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void saveSetData()
	{	
		changeState(1);
		try
		{
			JSONObject jObject = new JSONObject();
			jObject.put("Cmd", 7002);
			jObject.put("Id",m_strDevId);
			jObject.put("User",MaApplication.getAccount());
			jObject.put("Def", "JSON_DEV_SET_NETWORK");
			// DhcpIp has no row in the list, so it is sent back as it was received in the last
			// 7001 reply.
			jObject.put("Ip",m_networkInfo.Ip);
			jObject.put("SubNetMask",m_networkInfo.SubNetMask);
			jObject.put("Gateway",m_networkInfo.Gateway);
			jObject.put("Dns1",m_networkInfo.Dns1);
			jObject.put("Dns2",m_networkInfo.Dns2);
			jObject.put("Mac",m_networkInfo.Mac);
			jObject.put("Dhcp",m_networkInfo.Dhcp);
			jObject.put("DhcpIp", m_networkInfo.DhcpIp);
			byte[] bytesXml = jObject.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(bytesXml);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Every JSON device reply arrives under this what value; Cmd tells which request it
			// answers and an Ack of 0 means success.
			case 41226:
				LogUtil.d("CMD_JSON="+msg.obj);
				changeState(2);
				try
				{
					JSONObject jsonObj = new JSONObject((String)msg.obj);
					int s32Cmd = jsonObj.getInt("Cmd");
					int s32Ack = jsonObj.getInt("Ack");
					switch (s32Cmd)
					{
					case 7001:
						if(s32Ack==0)
						{
							// Rebuilt from the reply on each successful read, so any unsaved edits
							// are discarded.
							m_networkInfo = (NetworkInfo)JsonUtil.stringToClass((String)msg.obj,NetworkInfo.class);
							m_listStructXmlParam.clear();
							for( int i = 0; i < m_arrayLabel.length; i++)
							{
								String strValue="";
								// Row order is fixed here: 0 DHCP, 1 IP, 2 mask, 3 gateway, 4 and
								// 5 DNS, 6 MAC; onActivityResult relies on the same indices, and a
								// label past index 6 gets no value from NetworkInfo.
								switch (i)
								{
								case 0:
									strValue=XmlDevice.setBolValue(m_networkInfo.Dhcp);
									break;								
								case 1:
									strValue=XmlDevice.setStrValue(m_networkInfo.Ip);
									break;								
								case 2:
									strValue=XmlDevice.setStrValue(m_networkInfo.SubNetMask);
									break;								
								case 3:
									strValue=XmlDevice.setStrValue(m_networkInfo.Gateway);
									break;								
								case 4:
									strValue=XmlDevice.setStrValue(m_networkInfo.Dns1);
									break;								
								case 5:
									strValue=XmlDevice.setStrValue(m_networkInfo.Dns2);
									break;									
								case 6:
									strValue=XmlDevice.setStrValue(m_networkInfo.Mac);
									break;									
								}
								
								StructXmlParam structEditItem = new StructXmlParam();
								structEditItem.setXmlVal(strValue);
								structEditItem.setOptionName(m_arrayOption[i]);
								structEditItem.setLabel(m_arrayLabel[i]);
								m_listStructXmlParam.add(structEditItem);
							}
							m_adapterXmlParam.notifyDataSetChanged();
							// Editing is enabled only now, once both the rows and m_networkInfo
							// are in place.
							m_bIsEdit=true;
						}
						else
							ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
						break;
					case 7002:
						if (s32Ack == 0)
							ToastUtil.showTips(R.string.all_ctrl_success);
						else
							ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
						break;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			}
			// Returning false lets Handler.handleMessage run as well, which is not overridden
			// here.
			return false;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// For example, a result for request code 3 replaces row 3's value and sets Gateway to the
		// string XmlDevice.getStrValue reads from it.
		if (resultCode==RESULT_OK)
		{
			String strPara = data.getExtras().getString("PARA");
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			m_adapterXmlParam.notifyDataSetChanged();
			switch (requestCode)
			{
			case 0:
				m_networkInfo.Dhcp=XmlDevice.getBolValue(strPara);
				break;
			case 1:
				m_networkInfo.Ip=XmlDevice.getStrValue(strPara);
				break;
			case 2:
				m_networkInfo.SubNetMask=XmlDevice.getStrValue(strPara);
				break;
			case 3:
				m_networkInfo.Gateway=XmlDevice.getStrValue(strPara);
				break;
			case 4:
				m_networkInfo.Dns1=XmlDevice.getStrValue(strPara);
				break;
			case 5:
				m_networkInfo.Dns2=XmlDevice.getStrValue(strPara);
				break;
			case 6:
				m_networkInfo.Mac=XmlDevice.getStrValue(strPara);
				break;
			}
		}
	}
	
	private void showDhcpTipsDialog()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.setting_tips_reboot_after_set));
		
		// The negative button carries the confirm label and performs the save; the positive button
		// only closes the dialog.
		builder.setNegativeButton(R.string.all_sure, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int s32WhichButton)
			{
				dialog.cancel();
				saveSetData();
			}
		});
		
		builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int s32WhichButton)
			{
				dialog.cancel();	
			}
		});
		
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * State 1 is busy (animation running, save hidden) and 2 is idle; other values change nothing.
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
