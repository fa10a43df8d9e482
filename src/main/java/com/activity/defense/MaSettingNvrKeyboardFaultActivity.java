/*
 * Reads the keyboard alarm settings of one device and shows them as an editable list that can be
 * saved back. onCreate sends GetKeyboardAlarmInfo. On a successful reply, m_handler copies the
 * third-level labels into m_hmLabel and builds one StructXmlParam row per label for the adapter.
 * Edits from the adapter callback update both the row and m_hmLabel. The save button sends the
 * whole m_hmLabel back as SetKeyboardAlarmInfo, and changeState switches between the loading
 * animation and the save button around each request.
 */
package com.activity.defense;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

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

public class MaSettingNvrKeyboardFaultActivity extends MaBaseActivity {
	private String m_strDevId;
	/**
	 * Label-to-value map from the last successful read; it is null until that reply arrives, and
	 * it holds the user's edits that save sends.
	 */
	private HashMap<String, String> m_hmLabel;
	/**
	 * Rows shown by the adapter; the same list object is cleared and refilled, never replaced, so
	 * the adapter keeps pointing at it.
	 */
	private List<StructXmlParam> m_listStructXmlParam;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private Button m_btnSave;
	private AdapterXmlParam m_adapterXmlParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setBackButton();
		setTitle(R.string.alarm_system);
		NetManage.getSingleton().registerHandler(m_handler);
		// Device id from the IT_DEV_ID extra; it addresses both the read and the save request.
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		// The image is cleared and the animation is set as the background, so getBackground yields
		// the AnimationDrawable that changeState starts and stops.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		// 保存
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Client",
						"SetKeyboardAlarmInfo", m_hmLabel);
				NetManage.getSingleton().reqTap(bytesXml,
						41222);
				changeState(1);
			}
		});

		m_listStructXmlParam = new ArrayList<StructXmlParam>();

		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		// Only nWhat 0 is handled: the new value is written into the row at position and into
		// m_hmLabel under that row's label, so the next save sends it.
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int nWhat, int position, String bEnable) {
				switch (nWhat) {
				case 0: {
					m_listStructXmlParam.get(position).setXmlVal(bEnable);
					m_hmLabel.put(m_listStructXmlParam.get(position).getLabel(),
							bEnable);
					m_adapterXmlParam.notifyDataSetChanged();
				}
					break;
				}
			}
		});

		ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);
		lvSetting.setAdapter(m_adapterXmlParam);

		// The first read goes out once the views exist; the handler is already registered above.
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Client",
				"GetKeyboardAlarmInfo");
		NetManage.getSingleton().reqTap(bytesXml, 41222);
		// The save button stays hidden until a reply comes in.
		changeState(1);
	}
	
	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	/**
	 * Turns a reply label into its display text; a label not in the chain gets an empty name but
	 * still gets a row.
	 */
	private String getName(String key){
		return "ACLoss".equals(key)?getString(R.string.setting_ac_loss):
			"BatLoss".equals(key)?getString(R.string.setting_bat_loss):
			"NetworkFault".equals(key)?getString(R.string.setting_network_fault):
			"GsmFault".equals(key)?getString(R.string.setting_gsm_fault):
			"PSTNFault".equals(key)?getString(R.string.setting_pstn_fault):
			"BellFault".equals(key)?getString(R.string.setting_bell_fault):
			"CMSFault".equals(key)?getString(R.string.setting_cms_fault):
			"CommFault".equals(key)?getString(R.string.setting_comm_fault):
				"";
	}

	/**
	 * State 1 marks a request as outstanding: it shows and animates the loading image and hides
	 * save. State 2 stops the animation and shows save again. Any other value changes nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		}
	}

	// Handler
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 4660) {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];

				// Waiting ends on every 4660 reply, whatever the command.
				changeState(2);
				if ("GetKeyboardAlarmInfo".equals(lastLabel)) {
					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						// Clearing first keeps a repeated read from duplicating rows.
						m_listStructXmlParam.clear();
						m_hmLabel = XmlDevice.parseThird(document);
						// Err is removed, so it neither becomes a row nor is sent back on save.
						m_hmLabel.remove("Err");
						// Row order follows the HashMap's key iteration, not the order of labels
						// in the reply.
						for(String key : m_hmLabel.keySet()){
							StructXmlParam structEditItem = new StructXmlParam();
							structEditItem.setXmlVal(m_hmLabel.get(key));
							structEditItem.setOptionName(getName(key));
							structEditItem.setLabel(key);
							m_listStructXmlParam.add(structEditItem);
						}
						m_adapterXmlParam.notifyDataSetChanged();
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("SetKeyboardAlarmInfo".equals(lastLabel)) {
					// A save reply only shows a toast; the list is not reloaded.
					XmlDevice.showXmlResultToastTips(document, arrayLabels);
				}
			}
			return false;
		}
	});
}
