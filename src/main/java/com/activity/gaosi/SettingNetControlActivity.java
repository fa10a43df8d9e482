/*
 * Loads the device's 4G network control settings, lists them and sends the whole set back each
 * time a row is changed. onCreate registers m_handler with NetManage and sends a "GetNetCtrl4G"
 * request. The handler tells replies apart by their last label: a Get reply replaces m_mapLabel
 * and, on the first success, builds m_listXmlParam. A change reported by the adapter is written
 * into m_mapLabel and at once sent as a "SetNetCtrl4G" request, so there is no Save button.
 * changeState only shows or hides the loading animation.
 */
package com.activity.gaosi;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingNetControlActivity extends MaBaseActivity {
	private String[] m_arrayNetControlOption;
	private String[] m_arrayNetControlLabel;
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	private ListView m_lvSettingSystem;
	private AdapterXmlParam m_adapterSetting;
	private HashMap<String, String> m_mapLabel;
	private List<StructXmlParam> m_listXmlParam;
	private boolean m_bIsEdit;
	private String m_strDevId;
	private String m_strSecondLabel = "Gaosi";
	private String m_strThirdLabelSet = "SetNetCtrl4G";
	private String m_strThirdLabelGet = "GetNetCtrl4G";
	
	/**
	 * Handles only messages whose what is 4660 and always returns false; the last label of the
	 * reply selects the Get or Set branch.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4660:
				StructDocument stDocument = (StructDocument)msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if (m_strThirdLabelGet.equals(lastLabel)) {
					changeState(0);
					// m_mapLabel is replaced before success is checked, so it holds the values of
					// the latest Get reply even when that reply reports an error.
					m_mapLabel = XmlDevice.parseThird(document);
					// A reply counts as successful only when the result read from its "Err" entry
					// is "00"; a null result is treated as failure.
					if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
							&& XmlDevice.getLabelResult(m_mapLabel.get("Err"))
									.equals("00")) {
						// Only the first successful reply builds the list; m_bIsEdit stops later
						// replies from rebuilding it.
						if (!m_bIsEdit) {
							m_listXmlParam.clear();
							// Every requested label that has a non-null value becomes a row, named
							// from m_arrayNetControlOption at the same index, so both arrays must
							// follow the same order.
							for (int i = 0; i < m_arrayNetControlLabel.length; i++) {
								if (m_mapLabel.containsKey(m_arrayNetControlLabel[i])) {
									if (m_mapLabel.get(m_arrayNetControlLabel[i]) != null) {
										StructXmlParam structEditItem = new StructXmlParam();
										structEditItem.setXmlVal(m_mapLabel.get(m_arrayNetControlLabel[i]));
										structEditItem.setOptionName(m_arrayNetControlOption[i]);
										structEditItem.setLabel(m_arrayNetControlLabel[i]);
										m_listXmlParam.add(structEditItem);
									}
								}
							}
							m_adapterSetting.notifyDataSetChanged();
							m_bIsEdit = true;
						}
					}
				} else if (m_strThirdLabelSet.equals(lastLabel)) {
					changeState(0);
					XmlDevice.showXmlResultToastTips(stDocument.getDocument(), stDocument.getArrayLabels());
				}
				break;

			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle("4G网络控制");
		NetManage.getSingleton().registerHandler(m_handler);
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setImageResource(android.R.color.transparent);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		m_arrayNetControlOption = getResources().getStringArray(
				R.array.GetNetControlOption);
		m_arrayNetControlLabel = getResources().getStringArray(
				R.array.GetNetControlLabel);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
		m_adapterSetting.setIsNumberPage(true);
		m_lvSettingSystem.setAdapter(m_adapterSetting);
		m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Row clicks are ignored; values change only through the adapter callback.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int s32Position, long id) {
			}
		});
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int s32What, int s32Num, String value) {
				switch (s32What) {
				case 0:
					// Callback 0 stores the new value, drops "Err" and sends the whole map right
					// away; the spinner runs until the Set reply arrives.
					m_mapLabel.put(m_listXmlParam.get(s32Num).getLabel(),
							value);
					if (m_mapLabel != null) {
						if (m_mapLabel.containsKey("Err"))
							m_mapLabel.remove("Err");
						byte[] bSetWifiPara = XmlDevice.setSimplePara(m_strDevId,
								m_strSecondLabel, m_strThirdLabelSet, m_mapLabel);
						NetManage.getSingleton().reqTap(bSetWifiPara,
								41222);
						changeState(1);
					}
					break;
				}
			}
		});
		// The Get request is sent first and the spinner runs until its reply arrives.
		reqGetNetControlPara();
		changeState(1);
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	/**
	 * Asks for every label in the resource array with request code 41222, the same code the Set
	 * request uses.
	 */
	private void reqGetNetControlPara() {
		byte[] bGetWifiPara = XmlDevice.setSimplePara(m_strDevId,
				m_strSecondLabel, m_strThirdLabelGet, m_arrayNetControlLabel);
		NetManage.getSingleton().reqTap(bGetWifiPara, 41222);
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode,
			Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		// On RESULT_OK the request code is used as the row index, and the value goes both to that
		// row and to m_mapLabel.
		if (nResultCode == RESULT_OK) {
			Bundle bundle = intent.getExtras();
			String strPara = bundle.getString("PARA");
			m_listXmlParam.get(nRequestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listXmlParam.get(nRequestCode).getLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}

	/**
	 * State 0 stops and hides the animation and state 1 shows and starts it; any other value
	 * changes nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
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
}
