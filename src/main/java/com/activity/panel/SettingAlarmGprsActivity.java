/*
 * Shows a device's GPRS settings as an editable list and sends the edited values back. onCreate
 * sends a GetGprs request through the NetManage singleton and shows a loading animation. The
 * handler takes replies with message code 4660 and acts on the last label of each reply. A
 * successful GetGprs reply fills m_hmLabel and builds the rows once, in the order of the
 * GetGprsLabel resource array. Tapping a row opens an editor whose result updates both the row and
 * the map, and Save sends the whole map as a SetGprs request. changeState switches between the
 * loading indicator and the Save button around each request and reply.
 */
package com.activity.panel;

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
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingAlarmGprsActivity extends MaBaseActivity {
	
	private ListView m_lvSettingAlarmGprs;
	private Button m_btnSave;
	private ImageView m_ivLoading;
    private AnimationDrawable 			m_loadAnim;
    /**
     * XML keys from GetGprsLabel; index i pairs with m_arrayOption[i], the display name for that
     * key.
     */
    private String[] m_arrayLabel;
    private String[] m_arrayOption;
    
    private List<StructXmlParam> m_listXmlParam;
    private String m_strDevId;
    /**
     * Set once the first GetGprs reply has built the list; until then row taps are ignored, and
     * afterwards later GetGprs replies do not rebuild the list.
     */
    private boolean m_bIsEdit;
    private AdapterXmlParam m_adapterXmlParam;
    /**
     * Key/value map from the latest GetGprs reply; edits are written into it and Save sends it, so
     * Save does nothing while it is still null.
     */
    private HashMap<String, String> m_hmLabel;
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			if (msg.what == 4660) {

				StructDocument 		stDocument 	= (StructDocument) msg.obj;
				Document 			document 	= stDocument.getDocument();
				String[] 			arrayLabels = stDocument.getArrayLabels();
				// The last label names the request being answered, so one handler serves both
				// GetGprs and SetGprs replies.
				String 				strLastQuery = arrayLabels[arrayLabels.length - 1];
				if (strLastQuery.equals("GetGprs")) {
					// The loading indicator is hidden whether or not the request succeeded.
					changeState(0);
					boolean isGetGprsSuccess = XmlDevice.parseReqIsSuccess(document, arrayLabels);
					if (isGetGprsSuccess) {
						// The map is replaced on every successful reply, even after the list is
						// built, and later edits write into the new map.
						m_hmLabel = XmlDevice.parseThird(document);
						if (!m_bIsEdit) {
							m_listXmlParam.clear();
							// Rows follow resource order, and a key is skipped if the reply lacks
							// it or maps it to null, so a row's position need not equal its index
							// in m_arrayLabel; each row therefore keeps its own label.
							for (int i = 0; i < m_arrayLabel.length; i++) {
								if (m_hmLabel.containsKey(m_arrayLabel[i])) {
									if (m_hmLabel.get(m_arrayLabel[i]) != null) {
										StructXmlParam structEditItem = new StructXmlParam();
										structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
										structEditItem.setOptionName(m_arrayOption[i]);
										structEditItem.setLabel(m_arrayLabel[i]);
										m_listXmlParam.add(structEditItem);
									}
								}
							}
							m_adapterXmlParam.notifyDataSetChanged();
							m_bIsEdit = true;
						}
					} 
				} else if (strLastQuery.equals("SetGprs")) {
					changeState(0);
					XmlDevice.showXmlResultToastTips(document, arrayLabels);
				}
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.setting_dev_net_gprs);
		// Registered before the first request is sent so that its reply reaches m_handler.
		NetManage.getSingleton().registerHandler(m_handler);
		
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		// The image is cleared so only the animated background frames show.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
    	m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
    	
    	m_btnSave = (Button)findViewById(R.id.btn_right);
    	m_btnSave.setText(R.string.all_save);
    	
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_lvSettingAlarmGprs = (ListView)findViewById(R.id.lv_setting_system);
		m_arrayLabel = getResources().getStringArray(R.array.GetGprsLabel);
		m_arrayOption = getResources().getStringArray(R.array.GetGprsOption);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_bIsEdit = false;
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		m_lvSettingAlarmGprs.setAdapter(m_adapterXmlParam);
		
		m_lvSettingAlarmGprs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (m_bIsEdit) {
					// Only rows of type 1 open the editor; the row position is the request code so
					// onActivityResult can find the row again.
					if (m_listXmlParam.get(position).getType() == 1) {
						Intent intent = new Intent(SettingAlarmGprsActivity.this, com.activity.defense.MaEditParaActivity.class);
						intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
						intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
						startActivityForResult(intent, position);
					}
				}
			}
		});

		m_btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (m_hmLabel != null) {
					// Any Err entry parsed from the reply is removed so it is not sent back with
					// the settings.
					if (m_hmLabel.containsKey("Err")) {
						m_hmLabel.remove("Err");
					}
					byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host",
							"SetGprs", m_hmLabel, m_arrayLabel);
    		    	NetManage.getSingleton().reqTap(bytesXml, 41222);
    		    	// Save stays hidden until the SetGprs reply arrives, so a second save cannot
    		    	// be started while one is pending.
    		    	changeState(1);
				}
			}
		});
		
		// Initial read of every GetGprsLabel key; the reply is handled in m_handler.
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host",
				"GetGprs", R.array.GetGprsLabel);
    	NetManage.getSingleton().reqTap(bytesXml, 41222);
		changeState(1);
	}

	@Override
	protected void onResume() {
		// Registered again each time the screen comes back to the foreground, for example after
		// the editor closes.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String strPara = data.getExtras().getString("PARA");
			LogUtil.d("strPara = " + strPara);
			// requestCode is the tapped row's position, so the new value goes to that row and,
			// through its label, to the same key in m_hmLabel; editing row 2 whose label is X sets
			// the map entry for X.
			m_listXmlParam.get(requestCode).setXmlVal(strPara);
			m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}
	
	/**
	 * State 0 ends a request by stopping the animation and showing Save; state 1 starts one by
	 * showing the animation and hiding Save; any other value does nothing.
	 */
	private void changeState(int state) {
		switch (state) {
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
