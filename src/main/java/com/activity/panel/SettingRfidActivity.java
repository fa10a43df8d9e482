/*
 * Shows a pageable list of the device's RFID cards and opens a single-card editor for each one.
 * onCreate requests the RFID type list ("GetRfidType") through NetManage. The handler gathers type
 * pages until no continuation is flagged, then matches them to local names to build the editor's
 * selector array and starts requesting "GetRfid" card pages from offset 0. Each card page adds
 * display rows and raw maps. Up to 8 follow-up pages are fetched automatically, and onLoad fetches
 * more on pull. A map returned by the editor replaces its row's map and shown Code.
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
import com.util.StringUtil;
import com.view.PullAbleLoadMoreListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingRfidActivity extends MaBaseActivity implements
		PullAbleLoadMoreListView.OnLoadListener {
	
	private AdapterXmlParam m_simpleTextAdapter;
	private PullAbleLoadMoreListView m_lvList;
	/**
	 * Display rows, one per card map that has a non-null Code. The click handler indexes
	 * m_stMutilHashMapList with the same position, so the two lists line up only while every card
	 * map has a Code.
	 */
	private List<StructXmlParam> m_list;
	private String m_strDevId;

	/**
	 * Raw card maps gathered across all GetRfid pages, plus the total and offset from the latest
	 * reply. Its size is the offset onLoad requests next.
	 */
	private StructMutilList m_stMutilHashMapList;
	/**
	 * RFID type strings gathered across GetRfidType pages before they are matched to local names.
	 */
	private StructSettingListString m_stSettingListString;
	/**
	 * Local type names built once all type pages arrive and passed to the editor as FNC_TYPES.
	 * Until then it is null.
	 */
	private String[] m_arrayTypeSelectors;
	/**
	 * Parallel resource arrays handed to StringUtil.matchLocalStr together with the device's type
	 * strings.
	 */
	private String[] m_arrayRfidTypeLocal;
	private String[] m_arrayRfidTypeLocalShort;

	/**
	 * True while a GetRfid request is pending. onLoad sends nothing while it is set.
	 */
	private boolean m_bIsLoading;
	/**
	 * Count of automatic follow-up card requests in the current burst. The handler caps it at 8,
	 * and each pull-to-load resets it.
	 */
	private int m_s32ReqCnt;
	/**
	 * Set once every card the device reports is held. The next type reply then clears all lists
	 * and reloads.
	 */
	private boolean m_bIsRecvFinished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);
		setBackButton();
		setTitle(R.string.setting_rfid);
		NetManage.getSingleton().registerHandler(m_handler);
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		m_lvList = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);
		m_lvList.setOnLoadListener(this);
		m_list = new ArrayList<StructXmlParam>();
		m_simpleTextAdapter = new AdapterXmlParam(this, m_list);
		m_simpleTextAdapter.setIsNumberPage(true);
		m_lvList.setAdapter(m_simpleTextAdapter);

		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SettingRfidActivity.this,
						SettingSingleRfidActivity.class);
				intent.putExtra("TITLE", m_list.get(position).getOptionName());
				intent.putExtra("POSITION", position);
				intent.putExtra("IT_HMDATA",
						(Serializable) m_stMutilHashMapList.getList().get(
								position));
				intent.putExtra("FNC_TYPES", m_arrayTypeSelectors);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				// The row position doubles as the request code, which onActivityResult falls back
				// to when no POSITION extra comes back.
				startActivityForResult(intent, position);
			}
		});
		// Loading starts with the type list at offset 0. Card pages are requested only after the
		// type list is complete.
		byte[] bytesXml = XmlDevice.getList(m_strDevId, 0, "GetRfidType");
		NetManage.getSingleton().reqTap(bytesXml, 41222);

		m_stSettingListString = new StructSettingListString();
		m_stMutilHashMapList = new StructMutilList();

		m_arrayRfidTypeLocal = getResources().getStringArray(
				R.array.RfidCarFunction);
		m_arrayRfidTypeLocalShort = getResources().getStringArray(
				R.array.RfidCarFunctionShort);

		// Marked as loading from the start, so a pull before the first card page arrives does not
		// send a second request.
		m_bIsLoading = true;
		m_s32ReqCnt = 0;
		m_bIsRecvFinished = false;
	}

	@Override
	protected void onResume() {
		// Registration repeats on every resume, not only in onCreate, so replies reach this
		// handler again after returning from the editor.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode,
			Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);

		if (s32ResultCode == RESULT_OK) {
			// The row index comes from the result's POSITION extra and defaults to the request
			// code, which is the clicked position.
			int pos = intent.getIntExtra("POSITION", s32RequestCode);
			HashMap<String, String> mapLabel = (HashMap<String, String>) intent
					.getSerializableExtra("IT_HMDATA");
			// The returned map replaces the held card map, and its Code becomes the row's shown
			// value.
			m_stMutilHashMapList.getList().set(pos, mapLabel);
			m_list.get(s32RequestCode).setXmlVal(mapLabel.get("Code"));
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4660:
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The final element of the reply's label path identifies which request the reply
				// answers.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if ("GetRfidType".equals(lastLabel)) {
					StructSettingListString stSettingListString = XmlDevice
							.parseGetListType(document,
									"GetRfidType");
					if (stSettingListString != null) {
						// A continuing reply whose offset is below the count already held repeats
						// stored data. It is dropped and the request is resent from that offset.
						if (stSettingListString.isM_bReqContinue()
								&& m_stSettingListString.getList().size() > stSettingListString
										.getOffset()) {
							byte[] bytesXml = XmlDevice.getList(m_strDevId,
									stSettingListString.getOffset(),
									"GetRfidType");
							NetManage.getSingleton().reqTap(bytesXml,
									41222);
						} else {								
							// A finished earlier card load means this type reply starts a full
							// reload, so rows, card maps and type strings are all cleared first.
							if (m_bIsRecvFinished) {
								m_list.clear();
								m_stMutilHashMapList.getList().clear();
								m_stSettingListString.getList().clear();
								m_bIsRecvFinished = false;
								m_simpleTextAdapter.notifyDataSetChanged();
							}
							m_stSettingListString.getList().addAll(
									stSettingListString.getList());
							// More type pages remain, so the next one is requested at the offset
							// the device reported.
							if (stSettingListString.isM_bReqContinue()) {
								byte[] bytesXml = XmlDevice.getList(m_strDevId,
										stSettingListString.getOffset(),
										"GetRfidType");
								NetManage.getSingleton().reqTap(bytesXml,
										41222);
							} else if (m_stSettingListString.getList().size() > 0) {
								// All type pages are in. The device strings are matched against
								// the local arrays to build selector names, then card loading
								// begins at offset 0.
								List<String> listStr = StringUtil
										.matchLocalStr(
												m_stSettingListString.getList(),
												m_arrayRfidTypeLocalShort,
												m_arrayRfidTypeLocal, 0L);
								m_arrayTypeSelectors = new String[listStr.size()];
								listStr.toArray(m_arrayTypeSelectors);

								byte[] bytesXml = XmlDevice.getList(m_strDevId,
										0, "GetRfid");
								NetManage.getSingleton().reqTap(bytesXml,
										41222);
								m_bIsLoading = true;
							}
						}
					}
				} else if ("GetRfid".equals(lastLabel)) {
					StructMutilList stMutilList = XmlDevice.parseMultilList(
							document, "GetRfid");
					if (stMutilList == null) {
						m_lvList.changeState(3);
					} else {					
						for (int i = 0; i < stMutilList.getList().size(); i++) {
							HashMap<String, String> mapLabel = (HashMap<String, String>) stMutilList
									.getList().get(i);
							if (mapLabel.containsKey("Code")
									&& mapLabel.get("Code") != null) {
								StructXmlParam structEditItem = new StructXmlParam();
								structEditItem.setXmlVal(mapLabel.get("Code"));
								// Card number is the count held before this page plus 1 plus the
								// index within the page. For example, 10 held and i = 2 gives card
								// 13.
								structEditItem.setOptionName(getString(R.string.setting_rfid_card)+" "+(m_stMutilHashMapList.getList().size()+1+i));
								structEditItem.setLabel("Code");
								m_list.add(structEditItem);
							}
						}
						
						m_stMutilHashMapList.getList().addAll(
								stMutilList.getList());
						m_stMutilHashMapList.setTotal(stMutilList.getTotal());
						m_stMutilHashMapList.setOffset(stMutilList.getOffset());
						// Offset just after this page. For example, a page of 10 at offset 20
						// gives 30, and loading continues while that is below the device total.
						int nextOffset = stMutilList.getList().size()
								+ stMutilList.getOffset();

						// Fetch up to 8 further pages automatically, the rest on pull-to-load
						if (m_s32ReqCnt < 8
								&& nextOffset < stMutilList.getTotal()) {
							byte[] bytesXml = XmlDevice.getList(m_strDevId,
									nextOffset, "GetRfid");
							NetManage.getSingleton().reqTap(bytesXml,
									41222);
							m_s32ReqCnt++;
							m_bIsLoading = true;
							m_simpleTextAdapter.notifyDataSetChanged();
						} else {
							m_simpleTextAdapter.notifyDataSetChanged();
							m_lvList.changeState(2);
							m_bIsLoading = false;
							// The load is marked finished only when the count of held maps equals
							// the device total.
							if (m_stMutilHashMapList.getTotal() == m_stMutilHashMapList
									.getList().size()) {
								m_lvList.changeState(3);
								m_bIsRecvFinished = true;
							}
						}
					}
				}

			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onLoad(PullAbleLoadMoreListView pullableListView) {
		// The number of held card maps is the offset of the next page.
		int nextOffset = m_stMutilHashMapList.getList().size();
		if (!m_bIsLoading && nextOffset < m_stMutilHashMapList.getTotal()) {
			byte[] bytesXml = XmlDevice.getList(m_strDevId, nextOffset,
					"GetRfid");
			NetManage.getSingleton().reqTap(bytesXml,
					41222);
			m_bIsLoading = true;
			m_s32ReqCnt = 0;
		} else if (m_bIsLoading) {
			m_lvList.changeState(1);
		} else {
			m_lvList.changeState(2);
			m_bIsLoading = false;
		}
	}
}
