/*
 * Shows a device's zone bypass states as a list with a header and as a grid, loading them page by
 * page over NetManage and letting the user toggle one zone. Replies arrive in m_handler, which
 * sends list pages to processXmlGetData and set replies to the toggle-result branch.
 * processXmlGetData appends to m_listByway and m_listName, which both adapters share, and keeps
 * requesting from the current count until the reported total is reached. A toggle from the list
 * adapter sends a set request and shows the spinner, and the matching reply hides it and flips
 * that zone's check state.
 */
package com.activity.panel.greece;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.activity.defense.MaBaseActivity;
import com.adapter.MaSettingZoneBypassAdapter;
import com.adapter.MaSettingZoneBypassAdapter2;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.PullAbleLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingBypassExActivity extends MaBaseActivity implements
		PullAbleLoadMoreListView.OnLoadListener
{
	private PullAbleLoadMoreListView m_lvZoneBypass;
	private MaSettingZoneBypassAdapter m_zoneBypassAdapter;
	private MaSettingZoneBypassAdapter2 m_zoneBypassAdapter2;
	private GridView m_gvZoneBypass;
	private LinearLayout m_layoutPullHeadView;
	private String m_strDevId;
	private String[] m_arrayLabel;
	/**
	 * Used as the request tag for list pages and compared with the last label of each reply, so
	 * list replies are told apart from set replies.
	 */
	private String GET_LABEL = "GetByWayEx";
	/**
	 * Holds every raw code received so far; its string data size is the next offset and its total
	 * is the stop condition.
	 */
	private StructMuxList m_stMuxData;
	/**
	 * Parallel lists shared by reference with both adapters, so appending here and notifying
	 * updates the list and the grid together.
	 */
	private List<Integer> m_listByway;
	private List<String> m_listName;
	/**
	 * Stays false until the first onLoad call sends the initial request.
	 */
	private boolean m_bIsFirstLoad;
	private boolean m_bIsLoading;
	//flash loading
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_bypass_ex);
		setTitle(R.string.setting_bypass_ctrl_zone_bypass);
		setBackButton();

		// Replies only reach m_handler after it is registered; onResume registers it again.
		NetManage.getSingleton().registerHandler(m_handler);
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		
		m_stMuxData = new StructMuxList();
		m_listByway = new ArrayList<Integer>();
		m_listName = new ArrayList<String>();

		m_layoutPullHeadView = (LinearLayout)findViewById(R.id.ll_pull_head);
		View bypassHeadView = LayoutInflater.from(this).inflate(R.layout.item_setting_bypass_head, null);
		bypassHeadView.findViewById(R.id.ll_log_name).setVisibility(View.VISIBLE);
		m_layoutPullHeadView.addView(bypassHeadView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)); 
		
		//flash view loading
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		// Clearing the image leaves only the animated background visible, and the cast below needs
		// that background to be an AnimationDrawable.
		m_loadingView.setImageResource(android.R.color.transparent);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		
		// mode button
		ButtonUtil.setButtonListener(this, R.id.btn_mode_1, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_mode_2, m_onClickListener);

		m_lvZoneBypass = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);
		m_gvZoneBypass = (GridView) findViewById(R.id.gv_grid);

		m_arrayLabel = getResources().getStringArray(R.array.GetByWay);

		m_zoneBypassAdapter = new MaSettingZoneBypassAdapter(
				SettingBypassExActivity.this, m_listByway,m_listName, true);
		m_zoneBypassAdapter2 = new MaSettingZoneBypassAdapter2(SettingBypassExActivity.this, m_listByway,m_listName);
		m_gvZoneBypass.setAdapter(m_zoneBypassAdapter2);
		m_lvZoneBypass.setAdapter(m_zoneBypassAdapter);

		m_lvZoneBypass.setOnLoadListener(SettingBypassExActivity.this);

		m_zoneBypassAdapter.setCallBackListener(new CallBackListener()
		{
			@Override
			public void onVideoCallBack(int nWhat, int nNum,
					String bEnableBypass)
			{
				switch (nWhat)
				{
				// Builds a set request for zone nNum with the given flag and shows the spinner;
				// the SetByWay reply hides it again.
				case 0:

					byte[] bytesXml = XmlDevice.setByway(m_strDevId, nNum,
							bEnableBypass);

					NetManage.getSingleton().reqTap(bytesXml,
							41222);
					
					changeState(1);

					break;
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		NetManage.getSingleton().registerHandler(m_handler);

		super.onResume();
	}

	/**
	 * Mode 1 shows the list with its header row, and mode 2 shows only the grid.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_mode_1:
				
				m_layoutPullHeadView.setVisibility(View.VISIBLE);
				m_lvZoneBypass.setVisibility(View.VISIBLE);
				m_gvZoneBypass.setVisibility(View.GONE);

				break;
			case R.id.btn_mode_2:

				m_layoutPullHeadView.setVisibility(View.GONE);
				m_lvZoneBypass.setVisibility(View.GONE);
				m_gvZoneBypass.setVisibility(View.VISIBLE);

				break;
			}
		}
	};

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
				String labels[] = stDocument.getArrayLabels();
				// Replies are routed by their last label; an empty label array would throw here.
				String lastLabel = labels[labels.length - 1];

				if (lastLabel.equals(GET_LABEL))
				{
					processXmlGetData(document);
				}

				else if (lastLabel.equals("SetByWay"))
				{
					changeState(0);
					
					// On success the reply's Pos selects the zone, and the adapter gets the
					// opposite of that zone's bit-4 state, e.g. status 5 has bit 4 set so it is
					// unchecked, and status 1 is checked.
					if (XmlDevice.parseReqIsSuccess(document,labels))
					{
						HashMap<String, String> m_mapLabel = XmlDevice
								.parseThird(document);
						if (m_mapLabel.containsKey("Pos")
								&& m_mapLabel.get("Pos") != null)
						{
							int s32Pos = XmlDevice
									.getS32Value(m_mapLabel.get("Pos"));
							boolean bOldEnable = false;
							bOldEnable = (m_zoneBypassAdapter.getList().get(s32Pos) & 4) == 4 ? true
									: false;
							m_zoneBypassAdapter.updateCheckStatus(s32Pos,
									bOldEnable ? false : true);
							m_zoneBypassAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}

				break;
			}

			return false;
		}

	});

	/**
	 * Marks a load in progress and asks for the page starting at s32Offset, leaving Total and Ln
	 * empty for the device to fill in.
	 */
	private void reqData(int s32Offset)
	{
		m_bIsLoading = true;
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Total", null);
		editMapLabel.put("Offset",
				XmlDevice.setS32Value(s32Offset));
		editMapLabel.put("Ln", null);
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId,
				"Host", GET_LABEL, editMapLabel,
				m_arrayLabel);

		NetManage.getSingleton().reqTap(bytesXml,
				41222);
	}
	
	/**
	 * State 0 stops and hides the spinner; state 1 shows and starts it; other values do nothing.
	 */
	private void changeState(int state)
	{
		switch (state)
		{
		//hide
		case 0:
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		}
	}
	
	@Override
	public void onLoad(PullAbleLoadMoreListView pullableListView)
	{
		// The count of stored codes is the next offset, e.g. 20 stored of a total of 40 with no
		// load running requests offset 20.
		int s32NextOffset = m_stMuxData.getStringData().size();
		// The first call always sends a request, at offset 0 since nothing is stored yet; later
		// calls request only when idle and more remain.
		if(!m_bIsFirstLoad || (!m_bIsLoading && s32NextOffset < m_stMuxData.getTotal()))
		{
			reqData(s32NextOffset);
			m_bIsFirstLoad = true;
		}
		else
		{
		    // Otherwise the list view is set to state 1 while a request is pending, or to state 2
		    // when there is nothing more to load.
		    if (m_bIsLoading)
			{
		    	m_lvZoneBypass.changeState(1);
			}
		    else
			{
		    	m_lvZoneBypass.changeState(2);
		    	m_bIsLoading = false;
			}
		}
	}

	private void processXmlGetData(Document document)
	{
		StructMuxList muxData = XmlDevice.parseListDataThirdLabelEx(document,
				"Host", GET_LABEL);

		if (muxData == null)
		{
			// A reply that cannot be parsed ends all loading on the list view.
			m_lvZoneBypass.finishAllLoading();
		}
		else
		{
			if (muxData.getStringData() != null)
			{
				List<String> listCode = muxData.getStringData();
				List<String> listName = muxData.getStringName();
				for (int i = 0; i < listCode.size(); i++)
				{
					try
					{
						// An entry that fails to parse is left out of the display lists but is
						// still added to m_stMuxData below, so offsets follow the raw count.
						int status = XmlDevice.getS32Value(listCode.get(i));
						String strName = XmlDevice.getStrValue(listName.get(i));

						m_listByway.add(status);
						m_listName.add(strName);
					}

					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}

			}

			if (muxData.getStringData() != null)
			{
				m_stMuxData.getStringData().addAll(muxData.getStringData());
			}
			m_stMuxData.setTotal(muxData.getTotal());
			m_stMuxData.setOffset(muxData.getOffset());
			
			m_lvZoneBypass.changeState(2);
			m_zoneBypassAdapter.notifyDataSetChanged();
			m_zoneBypassAdapter2.notifyDataSetChanged();
			// Once the stored count reaches the total, loading ends with list state 3; otherwise
			// the next page is requested at once, e.g. total 25 with pages of 10 requests offsets
			// 10 and 20, then stops.
			if(m_stMuxData.getTotal() <= m_stMuxData.getStringData().size())
			{
				m_bIsLoading = false;
				m_lvZoneBypass.changeState(3);
			}
			else
			{
				reqData(m_stMuxData.getStringData().size());
			}
		}
	}
}
