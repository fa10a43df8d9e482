/*
 * Loads a device's network address settings, shows them as an editable list and sends them back
 * when Save is pressed. onCreate registers m_handler with NetManage and sends a "GetNetPara"
 * request. The handler tells replies apart by their last label: a Get reply fills m_mapLabel and,
 * on the first success only, builds m_listXmlParam for the adapter. Edits made in
 * MaEditParaActivity or reported by the adapter are written into m_mapLabel, which Save turns into
 * a "SetNetPara" request. changeState swaps the loading animation and the Save button while a
 * request is pending.
 */
package com.activity.gaosi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaEditParaActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingInternetParameterActivity extends MaBaseActivity {
	private String[] m_arrayInternetOption;
	private String[] m_arrayInternetLabel;
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	private ListView m_lvSettingSystem;
	private AdapterXmlParam m_adapterSetting;
	private HashMap<String, String> m_mapLabel;
	private Button m_tvSave;
	private List<StructXmlParam> m_listXmlParam;
	private boolean m_bIsEdit;
	private String m_strDevId;
	private String m_strSecondLabel = "Client";
	private String m_strThirdLabelSet = "SetNetPara";
	private String m_strThirdLabelGet = "GetNetPara";

	/**
	 * Handles only messages whose what is 4660 and always returns false; the last entry of the
	 * reply's label path says whether it answers the Get or the Set request.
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
					// The spinner stops for every Get reply, even when parseReqIsSuccess then
					// reports failure.
					changeState(0);
					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						// m_bIsEdit lets only the first successful reply build the list; later
						// replies still replace m_mapLabel but leave the shown items as they are.
						if (!m_bIsEdit) {
							m_listXmlParam.clear();
							// Labels are walked in resource order and index i also picks the
							// display name from m_arrayInternetOption, so both arrays must list
							// entries in the same order.
							for (int i = 0; i < m_arrayInternetLabel.length; i++) {
								if (m_mapLabel.containsKey(m_arrayInternetLabel[i])) {
									if (m_mapLabel
											.get(m_arrayInternetLabel[i]) != null) {
										// Only these five fields become list rows; any other
										// labels in the reply stay in m_mapLabel and are sent back
										// unchanged on Save.
										if ((m_arrayInternetLabel[i]
												.equals("Ip")
												|| m_arrayInternetLabel[i]
														.equals("Mask")
												|| m_arrayInternetLabel[i]
														.equals("GateWay")
												|| m_arrayInternetLabel[i]
														.equals("Dns1") || m_arrayInternetLabel[i]
												.equals("Dns2"))) {
											StructXmlParam structEditItem = new StructXmlParam();
											structEditItem
													.setXmlVal(m_mapLabel
															.get(m_arrayInternetLabel[i]));
											structEditItem
													.setOptionName(m_arrayInternetOption[i]);
											structEditItem.setLabel(m_arrayInternetLabel[i]);
											m_listXmlParam.add(structEditItem);
										}
									}
								}
							}
							m_adapterSetting.notifyDataSetChanged();
							m_bIsEdit = true;
						}
					}
				} else if (m_strThirdLabelSet.equals(lastLabel)) {
					changeState(0);
					// A Set reply only stops the spinner and shows the device's result as a toast.
					XmlDevice.showXmlResultToastTips(stDocument.getDocument(),stDocument.getArrayLabels() );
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
		setTitle(R.string.setting_network);
		NetManage.getSingleton().registerHandler(m_handler);
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setImageResource(android.R.color.transparent);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		// The device id from the intent is placed in every Get and Set request.
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		m_arrayInternetOption = getResources().getStringArray(
				R.array.GetInternetOption);
		m_arrayInternetLabel = getResources().getStringArray(
				R.array.GetInternetLabel);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
		m_adapterSetting.setIsNumberPage(true);
		m_lvSettingSystem.setAdapter(m_adapterSetting);
		m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int s32Position, long id) {
				// Clicks do nothing until the first reply has built the list, and only items of
				// type 1 open the editor; the row position is the request code, so
				// onActivityResult can find the row again.
				if (m_bIsEdit) {
					if (m_listXmlParam.get(s32Position).getType() == 1) {
						Intent intent = new Intent();
						intent.putExtra("TITLE",
								m_listXmlParam.get(s32Position).getOptionName());
						intent.putExtra("PARA",
								m_listXmlParam.get(s32Position).getXmlVal());
						intent.setClass(SettingInternetParameterActivity.this,
								MaEditParaActivity.class);
						startActivityForResult(intent, s32Position);
					}
				}
			}
		});
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int s32What, int s32Num, String value) {
				switch (s32What) {
				case 0:
					// Adapter callback 0 stores the new value in m_mapLabel under the row's label;
					// the row's own value is not changed here.
					m_mapLabel.put(m_listXmlParam.get(s32Num).getLabel(),
							value);
					break;
				}
			}
		});

		m_tvSave = (Button) findViewById(R.id.btn_right);
		m_tvSave.setText(R.string.all_save);
		m_tvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving requires the "IsAllowDev" preference to hold "T"; a missing key reads as
				// null and leads to the permission toast.
				SharedPreferences preferences = getSharedPreferences(
						"IsAllowDev", 0);
				String isLoadIllegal = preferences.getString(
						"IsAllowDev", null);
				if ("T".equals(isLoadIllegal)) {
					if (m_mapLabel != null) {
						// parseThird keeps the reply's "Err" entry in the map, so it is removed
						// before the map is sent as settings.
						if (m_mapLabel.containsKey("Err"))
							m_mapLabel.remove("Err");
						byte[] bSetWifiPara = XmlDevice.setSimplePara(
								m_strDevId, m_strSecondLabel, m_strThirdLabelSet,
								m_mapLabel);
						NetManage.getSingleton().reqTap(bSetWifiPara,
								41222);
						changeState(1);
					}
				}else {
					ToastUtil.showTips(R.string.setting_permissions_set);
				}
			}
		});
		// The Get request is sent first and the spinner runs until its reply arrives.
		reqGetWifiPara();
		changeState(1);
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	/**
	 * Asks for every label in the resource array; Get and Set both use request code 41222.
	 */
	private void reqGetWifiPara() {
		byte[] bGetWifiPara = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel,
				m_strThirdLabelGet, m_arrayInternetLabel);
		NetManage.getSingleton().reqTap(bGetWifiPara, 41222);
	}
	
	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode,
			Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		// Only RESULT_OK is handled; the value is written both to the row and to m_mapLabel so the
		// list and the next Save agree.
		if (nResultCode == RESULT_OK) {
			Bundle bundle = intent.getExtras();
			String strPara = bundle.getString("PARA");
			m_listXmlParam.get(nRequestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listXmlParam.get(nRequestCode).getLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}


	/**
	 * State 0 stops the animation, hides it and shows Save; state 1 does the reverse; any other
	 * value changes nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 0:
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_tvSave.setVisibility(View.VISIBLE);
			break;
		case 1:
			m_loadingView.setVisibility(View.VISIBLE);
			m_tvSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;
		}
	}
}
