/*
 * Lists a device's zones by name and opens a per-zone editor. Loading runs as a chain through
 * m_handler: onCreate requests GetZoneType, processZoneType stores the zone type choices and
 * requests GetVoiceType, processVoiceType stores the alarm type choices and requests GetZone from
 * offset 0, and processZone appends each page. Further pages come from onLoad when the list asks
 * for more. A null parse at any step ends loading, so the later steps are never requested.
 * Clicking a row passes its map and both choice arrays to an editor chosen by panel type, and
 * onActivityResult writes the edited map back.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructSettingListString;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.StringUtil;
import com.view.PullAbleLoadMoreListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingZoneAreaActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener
{
	private final String GET_NAME = "GetZone";
	
	private long m_s64DevType;
	private PullAbleLoadMoreListView m_lvList;
	/**
	 * Raw zone maps from every page, kept in the same order as the rows in m_listXmlParam; its
	 * size is also the offset for the next page.
	 */
	private StructMutilList m_stMutilHashMapList;
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_simpleTextAdapter;
	private String m_strDevId;
	/**
	 * True from onCreate until a zone page leaves more to fetch, so a pull during the type
	 * requests or during an outstanding page request sends nothing.
	 */
	private boolean m_bIsLoading;
	private String[] m_arrayZoneTypeLocal;
	private String[] m_arrayAlarmTypeLocal;
	private String[] m_arrayZoneTypeLocalShort;
	private String[] m_arrayAlarmTypeLocalShort;
	/**
	 * Passed to the editor as they are, even when still null.
	 */
	private String[] m_arrayZoneTypeSelectors;
	private String[] m_arrayAlarmTypeSelectors;
	
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == 4660)
			{
				StructDocument stDocument = (StructDocument)msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String s8Label = arrayLabels[arrayLabels.length - 1];
				if ("GetZoneType".equals(s8Label))
				{
					processZoneType(document);
				}
				else if ("GetVoiceType".equals(s8Label))
				{
					processVoiceType(document);
				}
				else if (GET_NAME.equals(s8Label))
				{
					processZone(document);
				}
			}
			
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);
		setBackButton();
		setTitle(R.string.setting_zone);
		
		NetManage.getSingleton().registerHandler(m_handler);
		
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0L);
		m_lvList = (PullAbleLoadMoreListView)findViewById(R.id.lv_list);
		m_arrayZoneTypeLocal = getResources().getStringArray(R.array.ZoneType);
		m_arrayAlarmTypeLocal = getResources().getStringArray(R.array.AlarmType);
		m_arrayZoneTypeLocalShort = getResources().getStringArray(R.array.ZoneTypeShort);
		m_arrayAlarmTypeLocalShort = getResources().getStringArray(R.array.AlarmTypeShort);
		
		m_stMutilHashMapList = new StructMutilList();
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_simpleTextAdapter = new AdapterXmlParam(this, m_listXmlParam);
		m_lvList.setAdapter(m_simpleTextAdapter);
		m_lvList.setOnLoadListener(this);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent intent;
				if (DeviceUtil.checkIsHiFiPanel(m_s64DevType) || 
						DeviceUtil.checkIsHiFiMiniPanel(m_s64DevType) || 
						DeviceUtil.checkIsHiFiVfdPanel(m_s64DevType))
				{
					intent = new Intent(SettingZoneAreaActivity.this, SettingSingleZoneAreaHifiActivity.class);
				}
				else
				{
					intent = new Intent(SettingZoneAreaActivity.this, SettingSingleZoneAreaActivity.class);
				}
				
				// position indexes both the row list and the map list, which grow together in
				// processZone.
				intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
				intent.putExtra("POSITION", position);
				intent.putExtra("IT_HMDATA", 
						(Serializable)m_stMutilHashMapList.getList().get(position));
				intent.putExtra("ZONE_TYPES", m_arrayZoneTypeSelectors);
				intent.putExtra("ALARM_TYPES", m_arrayAlarmTypeSelectors);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_TYPE", m_s64DevType);
				// The position doubles as the request code, so onActivityResult knows which row to
				// update.
				startActivityForResult(intent, position);
			}
		});
		
		byte[] byteBuff = XmlDevice.getList(m_strDevId, 0, "GetZoneType");
		NetManage.getSingleton().reqTap(byteBuff, 41222);
		// m_bIsLoading is set before any reply arrives, so onLoad stays quiet through the whole
		// type chain.
		m_lvList.changeState(2);
		m_bIsLoading = true;
	}
	
	@Override
	protected void onResume()
	{
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (RESULT_OK == resultCode)
		{
			// The map slot comes from the returned POSITION extra, falling back to the request
			// code, while the row label is always taken from the request code.
			int s32Pos = data.getIntExtra("POSITION", requestCode);
			HashMap<String, String> mapLabel = 
					(HashMap<String, String>)data.getSerializableExtra("IT_HMDATA");
			// A result without a map changes nothing.
			if (mapLabel != null)
			{
				m_stMutilHashMapList.getList().set(s32Pos, mapLabel);
				m_listXmlParam.get(requestCode).setXmlVal(mapLabel.get("Name"));
				m_simpleTextAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void processZone(Document document)
	{
		StructMutilList stMutilList = XmlDevice.parseMultilList(document, GET_NAME);
		if (null == stMutilList)
		{
			// A page that fails to parse ends loading and keeps the rows already shown.
			m_lvList.finishAllLoading();
		}
		else
		{
			for (int s32Iter = 0; s32Iter < stMutilList.getList().size(); s32Iter++)
			{
				HashMap<String, String> mapLabel = stMutilList.getList().get(s32Iter);
				// Every entry gets a row, so rows stay aligned with the map list below. Entries
				// without a non-null Name show an empty value.
				StructXmlParam structEditItem = new StructXmlParam();
				if ((mapLabel.containsKey("Name")) && (null != mapLabel.get("Name")))
				{
					structEditItem.setXmlVal(mapLabel.get("Name"));
				}
				else
				{
					structEditItem.setXmlVal("");
				}
				// Rows are numbered after the maps already held, which are counted before the
				// addAll below: with 20 zones held and a page of 10, the new rows get numbers 21
				// to 30.
				structEditItem.setOptionName(getString(R.string.all_zone) + " " + 
						(m_stMutilHashMapList.getList().size() + 1 + s32Iter));
				structEditItem.setLabel("Name");
				m_listXmlParam.add(structEditItem);
			}
			
			m_stMutilHashMapList.getList().addAll(stMutilList.getList());
			m_stMutilHashMapList.setTotal(stMutilList.getTotal());
			m_stMutilHashMapList.setOffset(stMutilList.getOffset());
			m_simpleTextAdapter.notifyDataSetChanged();
			// Whether more remain is decided by the count held, not the reply's offset: with a
			// total of 64 and 40 held, the list is reopened for loading; at 64 or more, loading is
			// finished.
			if (m_stMutilHashMapList.getList().size() < m_stMutilHashMapList.getTotal())
			{
				// Clearing m_bIsLoading here is what lets onLoad send the next page.
				m_lvList.changeState(2);
				m_bIsLoading = false;
			}
			else
			{
				m_lvList.finishAllLoading();
			}
		}
	}
	
	private void processZoneType(Document document)
	{
		StructSettingListString stSettingListString = 
				XmlDevice.parseGetListType(document, "GetZoneType");
		if (stSettingListString == null)
		{
			m_lvList.finishAllLoading();
		}
		else
		{
			// An empty list leaves the previous selectors in place (null at first), but the chain
			// still continues.
			if (stSettingListString.getList().size() > 0)
			{
				// Each entry from the device is matched against the local short and full zone type
				// arrays for this device type.
				List<String> listStr = StringUtil.matchLocalStr(stSettingListString.getList(), 
						m_arrayZoneTypeLocalShort, m_arrayZoneTypeLocal, m_s64DevType);
				m_arrayZoneTypeSelectors = new String[listStr.size()];
				listStr.toArray(m_arrayZoneTypeSelectors);
			}
			
			byte[] byteBuff = XmlDevice.getList(m_strDevId, 0, "GetVoiceType");
			NetManage.getSingleton().reqTap(byteBuff, 41222);
		}
	}
	
	private void processVoiceType(Document document)
	{
		StructSettingListString stSettingListString = 
				XmlDevice.parseGetListType(document, "GetVoiceType");
		if (stSettingListString == null)
		{
			m_lvList.finishAllLoading();
		}
		else
		{
			if (stSettingListString.getList().size() > 0)
			{
				// Same matching as for zone types, this time against the alarm type arrays.
				List<String> listStr = StringUtil.matchLocalStr(stSettingListString.getList(), 
						m_arrayAlarmTypeLocalShort, m_arrayAlarmTypeLocal, m_s64DevType);
				m_arrayAlarmTypeSelectors = new String[listStr.size()];
				listStr.toArray(m_arrayAlarmTypeSelectors);
			}
			
			byte[] byteBuff = XmlDevice.getList(m_strDevId, 0, GET_NAME);
			NetManage.getSingleton().reqTap(byteBuff, 41222);
		}
	}
	
	@Override
	public void onLoad(PullAbleLoadMoreListView pullAbleListView)
	{
		// The next offset is the number of zones held; nothing is sent while a load is in progress
		// or once the total is reached.
		int s32Offset = m_stMutilHashMapList.getList().size();
		if ((!m_bIsLoading) && (s32Offset < m_stMutilHashMapList.getTotal()))
		{
			byte[] byteBuff = XmlDevice.getList(m_strDevId, s32Offset, GET_NAME);
			NetManage.getSingleton().reqTap(byteBuff, 41222);
			m_lvList.changeState(1);
			m_bIsLoading = true;
		}
	}
}
