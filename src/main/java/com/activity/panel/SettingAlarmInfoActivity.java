/*
 * Lists a device's alarm events, loading them in pages with GetEvents requests, and opens one
 * event's details when a row is tapped. onCreate requests the first page at offset 0. Each reply
 * arrives at the handler with message code 4660 and is appended to m_stAlarmEventTypes. While the
 * device reports more data, the handler sends follow-up requests at the returned offset, up to six
 * per batch. When a batch stops, each stored code is turned into a display name through AlarmUtil
 * and the rows are rebuilt. onLoad, called when the list asks for more, starts a new batch from
 * the stored offset, with m_bIsLoading and m_reqCnt coordinating it with the handler.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterSimpleEdit;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructSettingListString;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;
import com.view.PullAbleLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class SettingAlarmInfoActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener {
	
	private PullAbleLoadMoreListView m_lvAlarmEvents;
	private AdapterSimpleEdit 	m_simpleTextAdapter;
	private List<StructEditItem> 		m_listEvent;
	/**
	 * Holds every code received so far plus the paging state (continue flag, next offset, total)
	 * of the latest merged reply; row i of m_listEvent is built from element i of its list.
	 */
	private StructSettingListString 	m_stAlarmEventTypes;
	private List<String>				m_listEventNames;
	/**
	 * Follow-up requests sent in the current batch; reset to 0 when onLoad starts a new batch.
	 */
	private int 						m_reqCnt;
	/**
	 * True while a GetEvents request is outstanding; onLoad sends nothing while it is set.
	 */
	private boolean 					m_bIsLoading;
    private String 						m_strDevId;
    private long 						m_s64DevType;
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			if (msg.what == 4660) {

				StructDocument 		stDocument 	= (StructDocument) msg.obj;
				String[] 			arrayLabels = stDocument.getArrayLabels();
				// The last label names the request being answered; only GetEvents replies are
				// handled.
				String 				strLabelQuery = arrayLabels[arrayLabels.length - 1];
				if (strLabelQuery.equals("GetEvents")) {
					StructSettingListString stAlarmEventTypes = XmlDevice.parseGetListType(stDocument.getDocument(),
							"GetEvents");
					if (stAlarmEventTypes == null) {
						// An unparsable reply sets list state 3 and leaves the stored data
						// unchanged.
						m_lvAlarmEvents.changeState(3);
						return false;
					}
					
					//判断数据完整性
					if (stAlarmEventTypes.isM_bReqContinue() && m_stAlarmEventTypes.getList().size() > stAlarmEventTypes.getOffset()) {
						// When more data is flagged but the reply's offset is below the count
						// already held, the request is sent again from that offset and this reply
						// is not merged; holding 40 codes and receiving offset 20 re-requests from
						// 20.
						byte[] bytesXml = XmlDevice.getList(m_strDevId, stAlarmEventTypes.getOffset(), "GetEvents");
				        NetManage.getSingleton().reqTap(bytesXml, 41222);
						return false;
					}
					
					m_simpleTextAdapter.notifyDataSetChanged();
					// Merges the reply; its offset becomes the starting point of the next request.
					m_stAlarmEventTypes.getList().addAll(stAlarmEventTypes.getList());
					m_stAlarmEventTypes.setM_bReqContinue(stAlarmEventTypes.isM_bReqContinue());
					m_stAlarmEventTypes.setOffset(stAlarmEventTypes.getOffset());
					m_stAlarmEventTypes.setTotal(stAlarmEventTypes.getTotal());

					// Follow-ups chain automatically; a reply with the continue flag when m_reqCnt
					// is 5 sends one more and m_reqCnt becomes 6, so the next reply falls through
					// to rebuilding the rows.
					if (m_reqCnt < 6 && stAlarmEventTypes.isM_bReqContinue()) {
						byte[] bytesXml = XmlDevice.getList(m_strDevId, stAlarmEventTypes.getOffset(), "GetEvents");
				        NetManage.getSingleton().reqTap(bytesXml, 41222);
						m_reqCnt++;
						m_bIsLoading = true;
						return false;
					}
					
					if (m_stAlarmEventTypes.getList().size() > 0) {
						m_listEventNames.clear();
						// Names are rebuilt from the whole accumulated list each time, keeping row
						// positions aligned with the stored codes.
						for(int i = 0; i < m_stAlarmEventTypes.getList().size(); i++) {
							String cid = m_stAlarmEventTypes.getList().get(i);
							try {
								// A code with no name from AlarmUtil, or one whose lookup throws,
								// is shown as the raw code.
								if (cid != null && AlarmUtil.getAlarmString(cid) != null) {
									m_listEventNames.add(AlarmUtil.getAlarmString(cid));
								} else {
									m_listEventNames.add(cid);
								}
							} catch (Exception e) {
								e.printStackTrace();
								m_listEventNames.add(cid);
							}
						}
						
						m_listEvent.clear();
						for(int i = 0; i < m_listEventNames.size(); i++){
							// Type 9 marks rows that open the detail screen on click.
							StructEditItem structEditItem = new StructEditItem(m_listEventNames.get(i), "", 9);
							m_listEvent.add(structEditItem);
						}
						m_simpleTextAdapter.notifyDataSetChanged();
						// State 2 ends the loading indicator; state 3 follows when the held count
						// equals the total the device reported.
						m_lvAlarmEvents.changeState(2);
						m_bIsLoading = false;
						if (m_stAlarmEventTypes.getTotal() == m_stAlarmEventTypes.getList().size()) {
							m_lvAlarmEvents.changeState(3);
						}
					} 
				} 
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);
		setBackButton();
		setTitle(R.string.alarm_system);
		NetManage.getSingleton().registerHandler(m_handler);

		Intent intent = getIntent();
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0L);
		m_lvAlarmEvents = (PullAbleLoadMoreListView)findViewById(R.id.lv_list);
		m_lvAlarmEvents.setOnLoadListener(this);
		m_listEvent = new ArrayList<StructEditItem>();
		m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listEvent);
		m_lvAlarmEvents.setAdapter(m_simpleTextAdapter);
		
		m_lvAlarmEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The CID comes from the stored code list at the same position, since rows are
				// built in that order.
				if (m_listEvent.get(position).getType() == 9) {
					Intent intent = new Intent(SettingAlarmInfoActivity.this, 
																SettingSingleAlarmInfoActivity.class);
					intent.putExtra("TITLE", m_listEvent.get(position).getTitle());
					intent.putExtra("CID", m_stAlarmEventTypes.getList().get(position));
					intent.putExtra("IT_DEV_ID", m_strDevId);
					startActivityForResult(intent, 1);
				}
			}
		});
		
		// The handler runs on this same thread, so the reply cannot be processed before the fields
		// below are set.
		byte[] bytesXml = XmlDevice.getList(m_strDevId, 0, "GetEvents");
        NetManage.getSingleton().reqTap(bytesXml, 41222);
		m_stAlarmEventTypes = new StructSettingListString();
        m_listEventNames = new ArrayList<String>();
		m_bIsLoading = true;
		m_reqCnt = 0;
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	@Override
	public void onLoad(PullAbleLoadMoreListView pullableListView) {
		// A new page is requested only when nothing is pending, fewer codes are held than the
		// reported total, and the device flagged more data; resetting m_reqCnt lets the handler
		// chain up to six more.
		if (!m_bIsLoading && m_stAlarmEventTypes.getList().size() < m_stAlarmEventTypes.getTotal() && m_stAlarmEventTypes.isM_bReqContinue()) {
			byte[] bytesXml = XmlDevice.getList(m_strDevId, m_stAlarmEventTypes.getOffset(), "GetEvents");
	        NetManage.getSingleton().reqTap(bytesXml, 41222);
			m_bIsLoading = true;
			m_reqCnt = 0;
		} else {
	    	// Otherwise the list shows state 1 while a request is pending, or state 2 when nothing
	    	// more will be loaded.
	    	if (m_bIsLoading) {
	    		m_lvAlarmEvents.changeState(1);
			} else {
				m_lvAlarmEvents.changeState(2);
				m_bIsLoading = false;
			}
		}
	}
}
