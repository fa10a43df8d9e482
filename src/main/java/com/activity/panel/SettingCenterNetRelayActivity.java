/*
 * Shows the relay-platform parameters of the device named by the IT_DEV_ID extra as an editable
 * list, and writes them back to the device. onCreate sends a GetPairServ request through the
 * NetManage singleton. m_handler turns the reply's label map m_hmLabel into rows, in the order of
 * the GetCenterNetRelayLabel array. Edits from the adapter callback or from MaEditParaActivity go
 * into m_hmLabel, and Save sends that map as SetPairServ. changeState switches between the loading
 * animation and the Save button while a request is outstanding.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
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

/**
 * Description :Panel Settings Relay center platform
 */
public class SettingCenterNetRelayActivity extends MaBaseActivity {

	private Button m_btnSave; // save button
	/**
	 * Stays false until the first successful GetPairServ reply builds the list. While false, rows
	 * don't open the editor. Once true, later replies still replace m_hmLabel but no longer
	 * rebuild the list.
	 */
	private boolean m_bIsEdit; // is editing mode
	private ListView m_lvList; // list
	private String[] m_arrayLabel; // label Array
	private String[] m_arrayOption; // option Array
	/**
	 * Label-to-value map from the last GetPairServ reply, and the body sent on Save. It is null
	 * until a reply arrives, so pressing Save before then does nothing.
	 */
	private HashMap<String, String> m_hmLabel; // Special label
	private List<StructXmlParam> m_listXmlParam; // Parameter List
	private String m_strDevId;
	private AdapterXmlParam m_adapterXmlParam; // Adapter
	private String m_strPwd; // password
	private String m_strIp; // address
	private String m_strDeviceId; // Device ID
	private Dialog m_dialog;
	private AlertDialog.Builder m_dialogBuilder;
	private ImageView m_ivLoading; // Loading indicator
	private AnimationDrawable m_loadAnim; // Loading animation

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.center_net_relay_platform);

		// Replies to reqTap calls reach m_handler only after this registration.
		NetManage.getSingleton().registerHandler(m_handler);

		// Loading
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		// Clears the foreground image so that the animation set as the background is what shows.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID"); // Device ID
		// The option and label arrays are read in parallel: index i of the option array is the
		// display name for label i.
		m_arrayOption = getResources().getStringArray(R.array.GetCenterNetRelayOption); // Allocation parameters name
		m_arrayLabel = getResources().getStringArray(R.array.GetCenterNetRelayLabel); // Allocation parameters label

		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		m_lvList.setAdapter(m_adapterXmlParam);
		/*
		 *  List click
		 */
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only type-1 rows open the editor, and only after the list has loaded. The row
				// position is used as the request code so that onActivityResult can find the row
				// again.
				if (m_bIsEdit && m_listXmlParam.get(position).getType() == 1) {
					Intent intent = new Intent(SettingCenterNetRelayActivity.this, com.activity.defense.MaEditParaActivity.class);
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					startActivityForResult(intent, position);
				}
			}
		});

		/*
		 * Click callback  
		 */
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int nWhat, int position, String bEnable) {
				switch (nWhat) {
				// Edit parameters
				case 0:
					// Case 0 records a value change reported by the adapter under the row's label,
					// so Save sends it. The row object itself is not changed.
					m_hmLabel.put(m_listXmlParam.get(position).getLabel(), bEnable);
					break;
				default:
					break;
				}
			}
		});

		/*
		 *  Save button is clicked
		 */
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != m_hmLabel) {
					// An Err entry carried over from the reply is dropped so that it is not part
					// of the SetPairServ request.
					if (m_hmLabel.containsKey("Err")) {
						m_hmLabel.remove("Err");
					}
					// m_arrayLabel fixes the order in which the map's entries are written.
					byte[] data = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetPairServ", m_hmLabel,
							m_arrayLabel);
					NetManage.getSingleton().reqTap(data, 41222);
					changeState(1);
				}
			}
		});

		// Initial fetch; its reply arrives in m_handler as GetPairServ.
		byte[] data = XmlDevice.setSimplePara(m_strDevId, "Host", "GetPairServ", R.array.GetCenterNetRelayLabel);
		NetManage.getSingleton().reqTap(data, 41222);
		m_bIsEdit = false;
		changeState(1); // Acquisition

	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		// The request code is the row position set in onItemClick. The new value updates both the
		// row shown and the map sent on Save.
		if (s32ResultCode == RESULT_OK) {
			String strPara = intent.getExtras().getString("PARA");
			m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
			m_hmLabel.put(m_listXmlParam.get(s32RequestCode).getLabel(), strPara);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Only messages whose what is 4660 carry a StructDocument. The last entry of its label
			// path names the command it answers.
			if (msg.what == 4660) {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];

				if (lastLabel.equals("GetPairServ")) {
					changeState(0);
					// On failure the loading state still ends, but the list and map stay as they
					// were.
					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						m_hmLabel = XmlDevice.parseThird(document);
						if (!m_bIsEdit) {
							m_listXmlParam.clear();
							for (int i = 0; i < m_arrayLabel.length; i++) {
								// Labels that are absent from the reply or have null values get no
								// row. As a result, list positions need not match indexes of
								// m_arrayLabel.
								if (m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i]) != null) {
									StructXmlParam structEditItem = new StructXmlParam();
									structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
									structEditItem.setOptionName(m_arrayOption[i]);
									structEditItem.setLabel(m_arrayLabel[i]);
									m_listXmlParam.add(structEditItem);
								}
							}
							// Device ID
							if (m_hmLabel.containsKey("Id") && m_hmLabel.get("Id") != null) {
								m_strDeviceId = XmlDevice.getLabelResult(m_hmLabel.get("Id"));
								StructXmlParam structEditItem = new StructXmlParam();
								structEditItem.setType(4);
								m_listXmlParam.add(structEditItem);
							}
							m_adapterXmlParam.notifyDataSetChanged();
							m_bIsEdit = true;
							// If the reply matched none of the labels, the loading state is
							// switched back on, which leaves Save hidden.
							if (m_listXmlParam.size() < 1) {
								changeState(1);
							}
						}
					}

				} else if (lastLabel.equals("SetPairServ")) {
					changeState(0);
					XmlDevice.showXmlResultToastTips(document, arrayLabels); // Toast reminder
				}
			}
			return false;
		}
	});

	/**
	 * Description : Switch Button state
	 * @param s32State  State Control
	 */
	private void changeState(int s32State) {
		// 0 ends a request by stopping the animation and showing Save. 1 starts one and hides Save
		// so it can't be pressed again meanwhile. Other values do nothing.
		switch (s32State) {
		case 0:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;

		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;

		default:
			break;
		}
	}

}
