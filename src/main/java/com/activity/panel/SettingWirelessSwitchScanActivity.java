/*
 * Shows the wireless switches a device has learned and lets the user start a new scan, with all
 * replies going through one network handler. onCreate registers m_handler and requests the SwList
 * list from offset 0. Each SwList reply is appended to m_stSettingWireless, and one row per switch
 * is added to m_listStructEditItem. While a reply says more remain, the next page is requested
 * from that reply's offset, and the rows get their MAC addresses only when the last page arrives.
 * The add button sends a SwScan request; a successful scan reply clears both lists and restarts
 * paging from offset 0, and the wait dialog stays up until paging ends or fails.
 */
package com.activity.panel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterSimpleEdit;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructSettingWireless;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class SettingWirelessSwitchScanActivity extends MaBaseActivity
{
	private static final String GET_NAME = "SwList";
	private static final String SCAN_NAME = "SwScan";
	
	private String m_strDevId;
	/**
	 * Gates the add button: false until the first list reply is handled, then set true whether
	 * that reply failed or completed the list.
	 */
	private boolean m_bIsAdd;
	/**
	 * Set after the last page of a list; the next accepted page clears both lists first, so a
	 * fresh listing replaces the old one instead of extending it.
	 */
	private boolean m_bIsRecvFinished;
	private ImageView m_ivAdd;
	
	private AdapterSimpleEdit m_adapterSimpleEdit;
	private List<StructEditItem> m_listStructEditItem;
	private StructSettingWireless m_stSettingWireless;
	private LoadingDialog m_dialogWait;
	
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == 4660)
			{
				// Every handled reply makes the add button visible again, whatever its label.
				changeState(0);
				StructDocument stDocument = (StructDocument)msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String s8Label = arrayLabels[arrayLabels.length - 1];
				if (s8Label.equals(GET_NAME))
				{
					StructSettingWireless stSettingWireless = XmlDevice.parseWireless(document, GET_NAME, true);
					// A reply is rejected when it has no parse result or an error number, or when
					// it says more remain but the rows already outnumber its offset (e.g. 20 rows
					// held and offset 10). Paging stops there, the button is enabled and the
					// dialog is closed; only the error case shows a tip.
					if ((null == stSettingWireless) || 
							(0 != stSettingWireless.getErrNo()) || 
							((stSettingWireless.isReqContinue()) && 
									(m_listStructEditItem.size() > stSettingWireless.getOffset())))
					{
						if ((null != stSettingWireless) && (0 != stSettingWireless.getErrNo()))
						{
							ToastUtil.showTips(R.string.wireless_not_found);
						}
						
						m_bIsAdd = true;
						if ((null != m_dialogWait) && (m_dialogWait.isShowing()))
						{
							m_dialogWait.dismiss();
						}
					}
					else
					{
						if (m_bIsRecvFinished)
						{
							m_bIsRecvFinished = false;
							m_listStructEditItem.clear();
							m_stSettingWireless.getWifiSwitchList().clear();
							m_adapterSimpleEdit.notifyDataSetChanged();
						}
						
						for (int s32Iter = 0; s32Iter < stSettingWireless.getWifiSwitchList().size(); s32Iter++)
						{
							String strName = getString(R.string.wireless_switch);
							// Numbering starts after the switches already held, which are counted
							// before the addAll below: with 3 held and a page of 2, the new rows
							// are numbered 4 and 5.
							int s32Number = m_stSettingWireless.getWifiSwitchList().size() + 1 + s32Iter;
							StructEditItem structEditItem = new StructEditItem(strName + " " + s32Number, "", 10);
							m_listStructEditItem.add(structEditItem);
						}
						
						m_stSettingWireless.getWifiSwitchList().addAll(stSettingWireless.getWifiSwitchList());
						m_stSettingWireless.setIsReqContinue(stSettingWireless.isReqContinue());
						m_stSettingWireless.setOffset(stSettingWireless.getOffset());
						m_stSettingWireless.setTotal(stSettingWireless.getTotal());
						if (stSettingWireless.isReqContinue())
						{
							byte[] byteBuff = XmlDevice.getList(m_strDevId, 
									stSettingWireless.getOffset(), GET_NAME);
							NetManage.getSingleton().reqTap(byteBuff, 41222);
						}
						else
						{
							// Rows and switches were appended in step, so index i in each list
							// refers to the same switch, and each row gets that switch's MAC.
							for (int s32Iter = 0; s32Iter < m_listStructEditItem.size(); s32Iter++)
							{
								m_listStructEditItem.get(s32Iter).setContent(
										m_stSettingWireless.getWifiSwitchList().get(s32Iter).getMac());
							}
							m_adapterSimpleEdit.notifyDataSetChanged();
							m_bIsAdd = true;
							m_bIsRecvFinished = true;
							if ((null != m_dialogWait) && (m_dialogWait.isShowing()))
							{
								m_dialogWait.dismiss();
							}
						}
					}
				}
				else if (s8Label.equals(SCAN_NAME))
				{
					// On a successful scan, paging restarts from offset 0 and both lists are
					// emptied so the new result is not appended to the old one; the wait dialog
					// stays open until the list handling above closes it.
					if (XmlDevice.parseReqIsSuccess(document, arrayLabels))
					{
						byte[] byteBuff = XmlDevice.getList(m_strDevId, 0, GET_NAME);
						NetManage.getSingleton().reqTap(byteBuff, 41222);
						m_stSettingWireless.getWifiSwitchList().clear();
						m_listStructEditItem.clear();
						m_adapterSimpleEdit.notifyDataSetChanged();
					}
					else
					{
						if ((null != m_dialogWait) && (m_dialogWait.isShowing()))
						{
							m_dialogWait.dismiss();
						}
						ToastUtil.showTips(R.string.wireless_not_found);
					}
				}
			}
			
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.wireless_scan_switch);
		
		NetManage.getSingleton().registerHandler(m_handler);
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_ivAdd = (ImageView)findViewById(R.id.iv_more);
		m_ivAdd.setImageDrawable(getResources().getDrawable(R.drawable.all_add));
		ListView lvList = (ListView)findViewById(R.id.lv_setting_system);
		m_listStructEditItem = new ArrayList<StructEditItem>();
		m_adapterSimpleEdit = new AdapterSimpleEdit(this, m_listStructEditItem);
		lvList.setAdapter(m_adapterSimpleEdit);
		m_ivAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Clicks do nothing until m_bIsAdd is set by the first list reply.
				if (m_bIsAdd)
				{
					byte[] byteBuff = XmlDevice.scanWirelessSwitch(m_strDevId);
					NetManage.getSingleton().reqTap(byteBuff, 41222);
					m_dialogWait.setText(getString(R.string.all_please_wait));
					m_dialogWait.show();
				}
			}
		});
		
		m_stSettingWireless = new StructSettingWireless();	
		m_dialogWait = new LoadingDialog(this);
		
		byte[] byteBuff = XmlDevice.getList(m_strDevId, 0, GET_NAME);
		NetManage.getSingleton().reqTap(byteBuff, 41222);
	}
	
	@Override
	protected void onResume()
	{
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	private void changeState(int s32State)
	{
		switch (s32State)
		{
		case 0:
			m_ivAdd.setVisibility(View.VISIBLE);
			break;
		
		case 1:
			m_ivAdd.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		if (m_dialogWait != null)
		{
			m_dialogWait.dismiss();
		}
		super.onDestroy();
	}
}
