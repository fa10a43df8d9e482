/*
 * Edits a device's alarm phone settings over NetManage. onCreate sends a "Client"/"GetPhone"
 * request with Offset 0 under code 41222 and starts the loading animation. The handler takes
 * message 4660, stops the animation and, for a successful GetPhone reply, rebuilds the row list
 * from the reply's per-entry "Tel" values, then its single-value labels, plus an area row on some
 * device types. Tapping a type 1 row opens an editor with the row position as request code;
 * onActivityResult writes the value back into the row and the parsed data and sends a "SetPhone"
 * request, whose reply only shows a result toast.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingAlarmPhoneActivity extends MaBaseActivity
{
	private final String	  m_strSecondLabel  	 = "Client";
    private final String      m_strThirdLabelGet = "GetPhone";
    private final String      m_strThirdLabelSet = "SetPhone";
    
	/**
	 * Parallel to m_arrayLabel: index i holds the display text for label i.
	 */
	private String[] 				m_arrayOption;
	private String[] 				m_arrayLabel;
	
	private String					m_strDevId;
	private long					m_s64DevType;
	
	/**
	 * Holds the last parsed GetPhone reply; onActivityResult writes edited values back into its
	 * label map.
	 */
	private StructMuxList     		m_muxData;
	private List<StructXmlParam> 	m_listStructXmlParam;
	private AdapterXmlParam   		m_simpleTextAdapter;
	
    private ImageView                m_ivLoading;
    private AnimationDrawable        m_loadAnim;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);

		setTitle(R.string.setting_phone);
		setBackButton();
		
		// The handler is registered here and again in onResume, so replies are received after
		// returning from the editor or area screens.
		NetManage.getSingleton().registerHandler(m_handler);

		m_ivLoading = (ImageView)findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();
		
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		
		ListView lvSettingPhone = (ListView)findViewById(R.id.lv_setting_system);
		m_muxData = new StructMuxList();
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_simpleTextAdapter = new AdapterXmlParam(this, m_listStructXmlParam);
		m_simpleTextAdapter.setIsNumberPage(true);
		lvSettingPhone.setAdapter(m_simpleTextAdapter);
		
		m_arrayOption = getResources().getStringArray(R.array.GetPhoneOption);
		m_arrayLabel = getResources().getStringArray(R.array.DisplayGetPhoneLabel);

		lvSettingPhone.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
			{
				// Only rows of type 1 open the editor; the row position is passed as request code
				// so onActivityResult can find the same row again.
				switch (m_listStructXmlParam.get(s32Position).getType())
				{
					case 1:
						Intent intent = new Intent(SettingAlarmPhoneActivity.this, MaEditParaActivity.class);
						intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
						intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
						startActivityForResult(intent, s32Position);
						
						break;
					default:
						break;
				}
			}
		});
		
		m_simpleTextAdapter.setCallBackListener(new CallBackListener()
		{
			public void onVideoCallBack(int nWhat, int s32Position, String strValue)
			{
				// Adapter callback 1 opens the area settings screen for this device.
				switch (nWhat)
				{
					case 1:
						Intent intent = new Intent(SettingAlarmPhoneActivity.this, MaSettingNvrPhoneAreaActivity.class);
						intent.putExtra("IT_DEV_ID", m_strDevId);
						startActivity(intent);
						break;
					default:
						break;
				}
			}
		});

		HashMap<String, String> mapLabel = new HashMap<String, String>();
		// Offset 0 is the only parameter of the initial GetPhone request.
		mapLabel.put("Offset", XmlDevice.setS32Value(0));
	
		byte[] bXmlPara = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, mapLabel, R.array.GetPhoneLabel);
		NetManage.getSingleton().reqTap(bXmlPara, 41222);
		changeState(1);
	}
	
	@Override
	protected void onResume()
	{
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 4660:
					StructDocument st = (StructDocument)msg.obj;
					Document document = st.getDocument();
					String[] arrayLabels = st.getArrayLabels();
					// The last label names the request the reply answers, which tells a GetPhone
					// reply from a SetPhone one.
					String otherLabel = arrayLabels[arrayLabels.length - 1];
				
					// The animation stops for any 4660 reply, including failed or unrelated ones.
					changeState(2);
					if (m_strThirdLabelGet.equals(otherLabel))
					{
						if (XmlDevice.parseReqIsSuccess(document, arrayLabels))
						{
							// 解析数据
							m_muxData = XmlDevice.parseListDataFourLabel(document, m_strSecondLabel, m_strThirdLabelGet);
							m_listStructXmlParam.clear();
							
							List<HashMap<String, String>> listLabelData = m_muxData.getLabelData();
							// i counts every entry, including those without a Tel, so row names
							// and stored slots keep the device's indexes. Example: if only entries
							// 0 and 2 carry Tel, the rows read "…1:" and "…3:" with slot positions
							// 0 and 2.
							for(int i = 0; i < listLabelData.size(); i++)
							{
								HashMap<String, String> hashMap = listLabelData.get(i);
								
								if (hashMap.containsKey("Tel") && null != hashMap.get("Tel"))
								{
									StructXmlParam struSetting = new StructXmlParam();
									struSetting.setXmlVal(hashMap.get("Tel") );
									struSetting.setOptionName(getString(R.string.setting_phone_number) + (i + 1) + ":");
									struSetting.setSelPosition(i);
									struSetting.setLabel("Tel");
									m_listStructXmlParam.add(struSetting);
								}
							}
							
							if (null != m_muxData.getMapLabel())
							{
								HashMap<String, String> hashMap = m_muxData.getMapLabel();

								// Single-value labels are appended after the phone rows, in
								// m_arrayLabel order, skipping labels missing from the reply or
								// null.
								for(int i = 0; i < m_arrayLabel.length; i++)
								{
									if (hashMap.containsKey(m_arrayLabel[i]) && null != hashMap.get(m_arrayLabel[i]))
									{
										StructXmlParam struSetting = new StructXmlParam();
										struSetting.setXmlVal(hashMap.get(m_arrayLabel[i]) );
										struSetting.setOptionName(m_arrayOption[i]);
										struSetting.setLabel(m_arrayLabel[i]);
										m_listStructXmlParam.add(struSetting);
									}
								}
							}

							// On device types this check accepts, a type 16 area row with no value
							// is appended; the adapter's callback 1 is what opens the area screen.
							if (DeviceUtil.checkIs3536d(m_s64DevType))
							{
								StructXmlParam struSetting = new StructXmlParam();
								struSetting.setType(16);
								struSetting.setOptionName(getString(R.string.setting_area));
								m_listStructXmlParam.add(struSetting);
							}
							
							m_simpleTextAdapter.notifyDataSetChanged();
						}
					}
					else if (m_strThirdLabelSet.equals(otherLabel))
					{
						XmlDevice.showXmlResultToastTips(document, arrayLabels);
					}
					
					break;
			}

			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent)
	{
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);

		// Cancelled edits change nothing. "PARA" is what the row displays and what is stored;
		// "PARA_SAVE" is the value sent to the device.
		if (s32ResultCode == RESULT_OK)
		{
			String strPara = intent.getExtras().getString("PARA");
			String strParaSave = intent.getExtras().getString("PARA_SAVE");

			// 返回刷新Adapter数据
			m_listStructXmlParam.get(s32RequestCode).setXmlVal(strPara);
			if (null != m_muxData.getMapLabel())
			{
				// The edited value is also stored under the row's label in the reply's label map,
				// so later rebuilds of the map agree with the screen.
				m_muxData.getMapLabel().put(m_listStructXmlParam.get(s32RequestCode).getLabel(), strPara);
			}
			m_simpleTextAdapter.notifyDataSetChanged();

			// A "RepeatCnt" edit sends only Type and RepeatCnt. Any other row sends Type, Pos and
			// Tel, with the row's stored device slot as Pos.
			if (m_listStructXmlParam.get(s32RequestCode).getLabel().equals("RepeatCnt"))
			{
				HashMap<String, String> mapLabel = new HashMap<String, String>();
				mapLabel.put("Type", "TYP,F|0");
				mapLabel.put("RepeatCnt", strParaSave);
				
				// Both branches pass the same ordered label list; only the map contents differ.
				byte[] bXmlPara = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelSet, mapLabel, new String[]{"Type", "Pos", "Tel", "RepeatCnt"});
				NetManage.getSingleton().reqTap(bXmlPara, 41222);
				// The animation runs until the SetPhone reply reaches the handler.
				changeState(1);
			}
			else
			{
				HashMap<String, String> mapLabel = new HashMap<String, String>();
				mapLabel.put("Type", "TYP,L|1");
				mapLabel.put("Pos", XmlDevice.setS32Value(m_listStructXmlParam.get(s32RequestCode).getSelPosition()));
				mapLabel.put("Tel", strParaSave);
				
				byte[] bXmlPara = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelSet, mapLabel, new String[]{"Type", "Pos", "Tel", "RepeatCnt"});
				NetManage.getSingleton().reqTap(bXmlPara, 41222);
				changeState(1);
			}
		}
	}
	
	/**
	 * 1 shows and starts the loading animation; 2 stops it and makes the view invisible, which
	 * keeps its layout space. Other values do nothing.
	 */
	private void changeState(int s32State)
	{
		switch (s32State)
		{
			case 1:
				m_ivLoading.setVisibility(View.VISIBLE);
				m_loadAnim.start();
				break;
			case 2:
				m_loadAnim.stop();
				m_ivLoading.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
		}
	}
}
