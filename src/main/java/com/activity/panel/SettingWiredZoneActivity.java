/*
 * Shows the panel's wired zones as a pageable list and opens a detail screen for the chosen zone.
 * Loading is a chain driven by replies that m_handler receives from NetManage: onCreate asks for
 * the zone type list, processZoneType then asks for the voice type list, processVoiceType then
 * asks for the first page of zones from position 32, and processZone appends each page. Further
 * pages are requested only from onLoad, and only while m_bIsLoading is false, which processZone
 * clears just when more zones remain. m_stMutilHashMapList holds the raw zone maps and
 * m_listXmlParam the rows shown, and the click and result handlers index both by row position.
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

public class SettingWiredZoneActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener
{
	private String						m_strDevId;
	private long						m_s64DevType;

	private String[]					m_arrayZoneTypeLocal;		// 本地的防区类型目录数组
	private String[]					m_arrayAlarmTypeLocal;		// 本地的报警模式数组
	private String[]					m_arrayZoneTypeLocalShort;	// 本地的防区类型目录数组简称
	private String[]					m_arrayAlarmTypeLocalShort;	// 本地的报警模式数组简称
	/**
	 * Built from the GetZoneType reply and passed to the detail screen as ZONE_TYPES; stays null
	 * if that reply's list is empty.
	 */
	private String[]					m_arrayZoneTypeSelectors;	// 防区类型目录选项
	/**
	 * Built from the GetVoiceType reply and passed to the detail screen as ALARM_TYPES; stays null
	 * if that reply's list is empty.
	 */
	private String[]					m_arrayAlarmTypeSelectors;	// 报警模式选项

	private PullAbleLoadMoreListView	m_lvList;
	private AdapterXmlParam				m_simpleTextAdapter;
	/**
	 * Raw maps of every loaded zone in request order, plus the total and offset from the latest
	 * page reply; its size plus 32 gives the next position to request.
	 */
	private StructMutilList				m_stMutilHashMapList;
	private List<StructXmlParam>		m_listXmlParam;
	/**
	 * Blocks overlapping requests: true from the first request in onCreate until processZone finds
	 * that more zones remain to fetch.
	 */
	private boolean						m_bIsLoading;				// 是否正在加载

	private final String				GET_NAME	= "GetZone";

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.activity_setting_bypass);
		setBackButton();
		setTitle(R.string.wireless_wired_zone);

		NetManage.getSingleton().registerHandler(m_handler);

		Intent intent = this.getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

		m_lvList = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);

		m_arrayZoneTypeLocal = getResources().getStringArray(R.array.ZoneType);
		m_arrayAlarmTypeLocal = getResources().getStringArray(R.array.AlarmType);
		m_arrayZoneTypeLocalShort = getResources().getStringArray(R.array.ZoneTypeShort);
		m_arrayAlarmTypeLocalShort = getResources().getStringArray(R.array.AlarmTypeShort);
		m_stMutilHashMapList = new StructMutilList();
		m_listXmlParam = new ArrayList<StructXmlParam>();

		m_simpleTextAdapter = new AdapterXmlParam(SettingWiredZoneActivity.this, m_listXmlParam);
		m_lvList.setAdapter(m_simpleTextAdapter);
		m_lvList.setOnLoadListener(this);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int s32Location, long s64Id)
			{
				Class<?> cls;
				// HiFi and HiFi mini panels open a separate detail screen; every other panel type
				// uses SettingSingleZoneAreaActivity.
				cls = (DeviceUtil.checkIsHiFiPanel(m_s64DevType)) || DeviceUtil.checkIsHiFiMiniPanel(m_s64DevType) ? SettingSingleZoneAreaHifiActivity.class
						: SettingSingleZoneAreaActivity.class;
				Intent intent = new Intent(SettingWiredZoneActivity.this, cls);
				intent.putExtra("TITLE", m_listXmlParam.get(s32Location).getOptionName());
				// Converts the row back to the device's zone position, e.g. row 0 is position 32.
				intent.putExtra("POSITION", s32Location + 32);
				intent.putExtra("IT_HMDATA", (Serializable) m_stMutilHashMapList.getList().get(s32Location));
				intent.putExtra("ZONE_TYPES", m_arrayZoneTypeSelectors);
				intent.putExtra("ALARM_TYPES", m_arrayAlarmTypeSelectors);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_TYPE", m_s64DevType);
				// The row index is the request code, so onActivityResult knows which entry to
				// replace.
				startActivityForResult(intent, s32Location);
			}
		});

		// Starts the request chain; zones are fetched only after both type replies have been
		// handled.
		byte[] arrayDatas = XmlDevice.getList(m_strDevId, 0, "GetZoneType");
		NetManage.getSingleton().reqTap(arrayDatas, 41222);
		m_lvList.changeState(2);
		// Keeps onLoad from requesting a page while the chain is still running.
		m_bIsLoading = true;
	}

	@Override
	protected void onResume()
	{
		// Registers again on every resume, in addition to onCreate, so replies keep reaching
		// m_handler after a detail screen closes.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent data)
	{
		super.onActivityResult(s32RequestCode, s32ResultCode, data);
		// Only RESULT_OK changes anything: the returned map replaces the stored one at the request
		// code's row and its Name becomes that row's shown value.
		switch (s32ResultCode)
		{
		case RESULT_OK:
			@SuppressWarnings("unchecked")
			HashMap<String, String> mapLabel = (HashMap<String, String>) data.getSerializableExtra("IT_HMDATA");
			if (null != mapLabel)
			{
				m_stMutilHashMapList.getList().set(s32RequestCode, mapLabel);
				m_listXmlParam.get(s32RequestCode).setXmlVal(mapLabel.get("Name"));
				m_simpleTextAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onLoad(PullAbleLoadMoreListView pullAbleLoadMoreListView)
	{
		// 有线防区的序号从32开始
		int s32Offset = m_stMutilHashMapList.getList().size() + 32;
		// With 16 zones loaded the next position is 48, so a page is requested only if no request
		// is outstanding and the total exceeds 48.
		if (!m_bIsLoading)
		{
			if (s32Offset < m_stMutilHashMapList.getTotal())
			{
				byte[] arrayDatas = XmlDevice.getList(m_strDevId, s32Offset, GET_NAME);
				NetManage.getSingleton().reqTap(arrayDatas, 41222);
				m_lvList.changeState(1);
				m_bIsLoading = true;
			}
		}
	}

	/**
	 * Handles only messages of type 4660, routing each by the last label of its reply path;
	 * returning false lets Handler run its own handleMessage as well.
	 */
	private Handler	m_handler	= new Handler(new Handler.Callback()
								{
									@Override
									public boolean handleMessage(Message message)
									{
										switch (message.what)
										{
										case 4660:
											StructDocument stDocument = (StructDocument) message.obj;
											Document document = stDocument.getDocument();
											String[] arrayLabels = stDocument.getArrayLabels();
											String lastLabel = arrayLabels[arrayLabels.length - 1];
											if ("GetZoneType".equals(lastLabel))
											{
												processZoneType(document);
											}
											else if ("GetVoiceType".equals(lastLabel))
											{
												processVoiceType(document);
											}
											else if (GET_NAME.equals(lastLabel))
											{
												processZone(document);
											}
											break;
										}
										return false;
									}
								});

	private void processZone(Document document)
	{
		StructMutilList stMultilList = XmlDevice.parseMultilList(document, GET_NAME);
		// A reply that cannot be parsed ends loading for good.
		if (null == stMultilList)
		{
			m_lvList.finishAllLoading();
			return;
		}
		for (int s32Index = 0; s32Index < stMultilList.getList().size(); s32Index++)
		{
			@SuppressWarnings("unchecked")
			HashMap<String, String> mapLabel = (HashMap<String, String>) stMultilList.getList().get(s32Index);
			// Only maps with a non-null Name get a visible row, while the addAll below appends
			// every map.
			if (mapLabel.containsKey("Name") && null != mapLabel.get("Name"))
			{
				StructXmlParam structEditItem = new StructXmlParam();
				structEditItem.setXmlVal(mapLabel.get("Name"));
				// Row labels run one above the device position: index 0 of the first page, with
				// nothing loaded yet, is labelled 33 though it was requested as 32.
				structEditItem.setOptionName(getString(R.string.all_zone) + " "
						+ (m_stMutilHashMapList.getList().size() + 33 + s32Index));
				structEditItem.setLabel("Name");
				m_listXmlParam.add(structEditItem);
			}
		}
		m_stMutilHashMapList.getList().addAll(stMultilList.getList());
		// Total and offset are overwritten by each page reply, so the check below uses the latest
		// total.
		m_stMutilHashMapList.setTotal(stMultilList.getTotal());
		m_stMutilHashMapList.setOffset(stMultilList.getOffset());
		m_simpleTextAdapter.notifyDataSetChanged();

		int s32Offset = m_stMutilHashMapList.getList().size() + 32;
		// E.g. total 48 with 16 loaded gives 48, not below 48, so loading finishes and
		// m_bIsLoading stays true, keeping onLoad idle.
		if (s32Offset < m_stMutilHashMapList.getTotal())
		{
			m_lvList.changeState(2);
			m_bIsLoading = false;
		}
		else
		{
			m_lvList.finishAllLoading();
		}
	}

	private void processZoneType(Document document)
	{
		// A null parse stops loading; an empty list only leaves the selectors null, and the chain
		// still goes on.
		StructSettingListString stSettingListString = XmlDevice.parseGetListType(document, "GetZoneType");
		if (null == stSettingListString)
		{
			m_lvList.finishAllLoading();
			return;
		}
		if (stSettingListString.getList().size() > 0)
		{
			List<String> listStr = StringUtil
				.matchLocalStr(stSettingListString.getList(), m_arrayZoneTypeLocalShort, m_arrayZoneTypeLocal, m_s64DevType);
			m_arrayZoneTypeSelectors = new String[listStr.size()];
			listStr.toArray(m_arrayZoneTypeSelectors);
		}

		// Next link of the chain; its reply reaches processVoiceType.
		byte[] arrayDatas = XmlDevice.getList(m_strDevId, 0, "GetVoiceType");
		NetManage.getSingleton().reqTap(arrayDatas, 41222);
	}

	private void processVoiceType(Document document)
	{
		StructSettingListString stSettingListString = XmlDevice.parseGetListType(document, "GetVoiceType");
		if (null == stSettingListString)
		{
			m_lvList.finishAllLoading();
			return;
		}
		if (stSettingListString.getList().size() > 0)
		{
			// The voice type list is matched against the alarm type arrays and becomes the alarm
			// type choices.
			List<String> listStr = StringUtil.matchLocalStr(stSettingListString.getList(), m_arrayAlarmTypeLocalShort,
					m_arrayAlarmTypeLocal, m_s64DevType);
			m_arrayAlarmTypeSelectors = new String[listStr.size()];
			listStr.toArray(m_arrayAlarmTypeSelectors);
		}

		// Last link of the chain: the first page of wired zones, from position 32.
		byte[] arrayDatas = XmlDevice.getList(m_strDevId, 32, GET_NAME);
		NetManage.getSingleton().reqTap(arrayDatas, 41222);
	}
}
