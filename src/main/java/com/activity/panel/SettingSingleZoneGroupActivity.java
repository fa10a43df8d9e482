/*
 * Lets the user edit the overlap-zone group values of one zone and save them with a SetOverlapZone
 * request. onCreate closes the screen if no map was passed. Otherwise it builds rows from a label
 * array held in resources, keeping only labels present in the map. Tapping a type-1 row opens
 * MaEditParaActivity, and the result is written into both the row and m_hmLabel. Save sends one
 * request at a time, guarded by m_bIsSaving. When the reply succeeds, m_handler returns the
 * position and the map to the caller.
 */
package com.activity.panel;

import android.app.Activity;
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
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingSingleZoneGroupActivity extends MaBaseActivity {
	private String m_strDevId;
	private Button m_btnSave;
	private String[] m_arrayLabel;
	private String[] m_arraySendLabel;
	private String[] m_arrayOption;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private AdapterXmlParam m_adapterXmlParam;
	private HashMap<String, String> m_hmLabel;
	private List<StructXmlParam> m_listXmlParam;
	private int m_s32Position;
	/**
	 * These are the second and third labels of the save request. The third must match the label
	 * that m_handler checks in the reply.
	 */
	private String m_strSecondLabel = "Host";
	private String m_strThirdLabelSet = "SetOverlapZone";
	/**
	 * Set from sending a save until its reply arrives, so repeated taps on Save send nothing.
	 */
	private boolean m_bIsSaving;

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 4660) {
				StructDocument stDocument = (StructDocument)msg.obj;
				Document doc = stDocument.getDocument();
				String arrayLabels[] = stDocument.getArrayLabels();
				String strLabel = arrayLabels[arrayLabels.length-1];
				if ("SetOverlapZone".equals(strLabel)) { // 设置匹配防区
					changeState(2);
					// Cleared whatever the result, so Save works again after a failure.
					m_bIsSaving = false;
					boolean bIsSuccess = XmlDevice.parseReqIsSuccess(doc,arrayLabels);
					if (bIsSuccess) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						// save success!
                        Intent intentResult = new Intent();
                        intentResult.putExtra("POSITION",m_s32Position);
                        intentResult.putExtra("IT_HMDATA",m_hmLabel);
                        setResult(Activity.RESULT_OK,intentResult);
                        finish();
					}else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		
		NetManage.getSingleton().registerHandler(m_handler);

		Intent it = getIntent();
		String strTitle = it.getStringExtra("TITLE");
		m_s32Position = it.getIntExtra("POSITION",0);
		m_strDevId = it.getStringExtra("IT_DEV_ID");
		m_hmLabel = (HashMap<String, String>)it.getSerializableExtra("IT_HMDATA");
		// With no map there is nothing to edit, so the screen closes before any view is touched.
		if(m_hmLabel == null) {
			finish();
			return;
		}

		setBackButton();
        setTitle(strTitle);
		
		m_ivLoading = (ImageView)findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();
		
		// All three arrays come from resources. m_arrayOption must stay parallel to m_arrayLabel,
		// and m_arraySendLabel sets the order of elements in the request.
		m_arrayLabel = this.getResources().getStringArray(R.array.RelatedZoneGroupLabel);
		m_arrayOption = this.getResources().getStringArray(R.array.RelatedGroupOption);
		m_arraySendLabel = this.getResources().getStringArray(R.array.SingleZoneGroupSendLabel);
		
		ListView lvList = (ListView)findViewById(R.id.lv_setting_system);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		// Only labels present in the map with non-null values become rows, so a row position may
		// differ from the label index.
		for(int i = 0; i < m_arrayLabel.length; i ++) {
			if(m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i]) != null ) {
				StructXmlParam structEditItem = new StructXmlParam();
				structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
				structEditItem.setOptionName(m_arrayOption[i]);
				structEditItem.setLabel(m_arrayLabel[i]);
				m_listXmlParam.add(structEditItem);
			}
		}

		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		m_adapterXmlParam.setIsNumberPage(true);
		lvList.setAdapter(m_adapterXmlParam);
		
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only type-1 rows open the editor, with the row position as the request code.
				switch (m_listXmlParam.get(position).getType()) {
				case 1:
					Intent intent = new Intent(SettingSingleZoneGroupActivity.this, com.activity.defense.MaEditParaActivity.class);
					intent.putExtra("TITLE",m_listXmlParam.get(position).getOptionName());
					intent.putExtra("PARA",m_listXmlParam.get(position).getXmlVal());
					startActivityForResult(intent, position);
					break;
				default:
					break;
				}
			}
		});
		m_adapterXmlParam.notifyDataSetChanged();
		
		m_btnSave = (Button)findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!m_bIsSaving && m_hmLabel != null) {
					if(m_hmLabel.containsKey("Err")) {
						m_hmLabel.remove("Err");
					}
					// Pos is written as a literal typed string ending in the position. It is added
					// only to build the request and removed right after sending.
					m_hmLabel.put("Pos", "S32,0,255|" + m_s32Position);
					
					byte[] data = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelSet, m_hmLabel, m_arraySendLabel);
					NetManage.getSingleton().reqTap(data, 41222);
					
					m_hmLabel.remove("Pos");
					m_bIsSaving = true;
	                changeState(1);
				}
			}
		});
		// The screen starts idle, since nothing is requested when it opens.
		changeState(2);
	}
	
	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK) {
			String strPara = data.getExtras().getString("PARA");
            m_listXmlParam.get(requestCode).setXmlVal(strPara);
            // The result is mirrored into m_hmLabel so the next Save sends it.
            m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}
	
	private void changeState(int nState) {
		switch (nState) {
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

		default:
			break;
		}
	}
}
