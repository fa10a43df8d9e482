/*
 * Runs a device search through the device named by the IT_DEV_ID extra and lists each device the
 * replies report. onCreate registers m_handler with NetManage, builds the list and sends a start
 * request while a loading dialog shows. Each reply whose last label is OnvifNewDevice adds one row
 * per new IP. Picking a row returns that IP and the reply's label map as the activity result.
 * onDestroy sends the stop request.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * 搜索onvif摄像机界面
 * 
 */
public class SettingChOnvifSearchActivity extends MaBaseActivity {

	private String m_strDevId;
	private int m_s32NetType;
	
	/**
	 * Label map of each listed device, kept at the same index as its row in m_listStructXmlParam
	 * because processNewDev appends to both lists in the same step.
	 */
	private List<HashMap<String, String>> m_listData;

	/** 加载对话框 */
	private LoadingDialog m_loadingDialog;

	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_adapterXmlParam;
	/*** 设备IP列表 */
	private Set<String> m_setIps;

	private final String THIRD_LABEL = "OnvifSearch";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_search_device);
		setBackButton();
		// Replies to the request sent by onvifSearch reach this activity only through this
		// handler, so it must be registered before that request goes out.
		NetManage.getSingleton().registerHandler(m_handler);
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		// Defaults to 0 when the extra is absent; the value is sent as the request Mode and handed
		// back in the result.
		m_s32NetType = getIntent().getIntExtra("NetType", 0);
		ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);

		m_setIps = new HashSet<String>();
		m_listData = new ArrayList<>();
		m_listStructXmlParam = new ArrayList<>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		lvSetting.setAdapter(m_adapterXmlParam);
		
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			
			@Override
			public void onVideoCallBack(int nWhat, int s32Position, String bEnable) {
				switch (nWhat) {
				// Code 2 marks a row pick; s32Position indexes both lists safely because they
				// always grow together.
				case 2:
					String strIp = m_listStructXmlParam.get(s32Position).getContent();

					Intent intent = new Intent();
					intent.putExtra("PARA", "IPA,19|" + strIp);
					intent.putExtra("NetType", m_s32NetType);

					intent.putExtra("IT_HMDATA", (Serializable)m_listData.get(s32Position));
					
					setResult(Activity.RESULT_OK, intent);
					finish();

					break;

				default:
					break;
				}
			}
		});

		m_loadingDialog = new LoadingDialog(this);
		// Starts the search as soon as the screen exists, so the dialog shows until the first
		// device arrives.
		onvifSearch(true);

	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	/**
	 * 发送 onvif通知
	 * @param mode true开启,false关闭
	 */
	private void onvifSearch(boolean mode) {
		// The dialog is shown before the branch, so a stop request shows it and then dismisses it
		// at once.
		m_loadingDialog.show();
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		if(mode) {
			m_loadingDialog.show();
			hmLabel.put("Status", "TYP,START|0");
		}
		else {
			m_loadingDialog.dismiss();
			hmLabel.put("Status", "TYP,STOP|1");
		}
		hmLabel.put("Mode", XmlDevice.setTypValue(m_s32NetType));
		// Both Status and Mode go under the OnvifSearch label and are sent with request code
		// 0xa106.
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Client", THIRD_LABEL, hmLabel);
		NetManage.getSingleton().reqTap(bytesXml, 0xa106);
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4660: {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				// Replies with any other last label are ignored here.
				if ("OnvifNewDevice".equals(lastLabel)) {// 新设备上线
					// The first device found hides the dialog; later devices find it already gone.
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					processNewDev(document);
				}
			}
				break;
			}
			return false;
		}
	});

	/**
	 * 处理新上线设备
	 * @param document
	 */
	private void processNewDev(Document document) {
		HashMap<String, String> hmLabel = XmlDevice.parseThird(document);
		// Replies without an Ip entry add nothing.
		if(hmLabel != null && hmLabel.containsKey("Ip") && hmLabel.get("Ip") != null) {
			String strIp = XmlDevice.getStrValue(hmLabel.get("Ip"));
			// Deduplicates by IP: a repeated IP adds no row, and its label map is dropped.
			if(!m_setIps.contains(strIp)) {
				m_setIps.add(strIp);
				StructXmlParam structEditItem = new StructXmlParam();
				structEditItem.setType(23);
				structEditItem.setContent(strIp);
				m_listStructXmlParam.add(structEditItem);
				m_adapterXmlParam.notifyDataSetChanged();
				m_listData.add(hmLabel);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the search before teardown so the device is not left searching.
		onvifSearch(false);
		super.onDestroy();
	}
}
