/*
 * Edits the device's telephone-center settings: a fixed set of format fields followed by a list of
 * phone numbers. reqGetTel asks for GetTel from offset 0. m_handler turns the reply into one row
 * per format label found, then one numbered row per entry in m_stMuxData. Save first sends the
 * format fields as one SetTel request. Each SetTel reply then triggers a line-format SetTel for
 * the next non-empty number, with m_s32ReqListPos as the cursor, until the numbers run out and the
 * result toast shows. changeState switches between the loading animation and the Save button.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Description :Panel Settings Tel center platform
 */
public class SettingCenterTelActivity extends MaBaseActivity {

	private Button m_btnSave;
	private String[] m_arrayFormatLabel;  // Format labels
	private String[] m_arrayFormatOption; // Format label name
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_adapterXmlParam;
	/**
	 * Number list from the last GetTel reply. Its total tells how many rows at the end of
	 * m_listXmlParam are phone numbers.
	 */
	private StructMuxList m_stMuxData;
	private String[] m_arrayGetTel;
	private String[] m_arraySetTel;
	private String[] m_arraySetTel2;
	private String m_strDevId;
	/**
	 * Cursor into the number list for the chained SetTel writes; it is reset to 0 on each Save.
	 */
	private int m_s32ReqListPos; // Requested contact number
	/**
	 * Save is ignored while this is true; the end of the SetTel chain sets it false.
	 */
	private boolean m_bIsSaving; // Saving in progress
	private ImageView m_ivLoading; // Loading indicator
	private AnimationDrawable m_loadAnim; // Loading animation
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.center_tel_platform);
		
		NetManage.getSingleton().registerHandler(m_handler);
		
		// Loading動畫
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		
		m_arrayFormatLabel = getResources().getStringArray(R.array.GetCenterTelFormatLabel); // Format labels
		m_arrayFormatOption = getResources().getStringArray(R.array.GetCenterTelFormatOption); // Format label name
		m_arrayGetTel = getResources().getStringArray(R.array.GetTel); // Phone list request label
		m_arraySetTel = getResources().getStringArray(R.array.SetTel); // Set the phone list label
		m_arraySetTel2= getResources().getStringArray(R.array.SetTel2); // set list of telephone 2 tag
		
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID"); // Device ID
		
		ListView lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		m_adapterXmlParam.setIsNumberPage(true);
		lvList.setAdapter(m_adapterXmlParam);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Type-1 rows open MaEditParaActivity with the row's name and its current value.
				if(m_listXmlParam.get(position).getType() == 1){
					Intent intent = new Intent(SettingCenterTelActivity.this, com.activity.defense.MaEditParaActivity.class);
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					// Request code is the list position
					startActivityForResult(intent, position);
				}
			}
		});
		
		/*
		 * checked changed
		 */
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int nWhat, int position, String bEnable) {
				switch (nWhat) {
				case 0:
					// Case 0 stores the reported value on the row itself, because Save reads its
					// values from the rows.
					m_listXmlParam.get(position).setXmlVal(bEnable);
					break;
				default:
					break;
				}
				m_adapterXmlParam.notifyDataSetChanged();
			}
		});
		
		/*
		 * Save button is clicked
		 */
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!m_bIsSaving) {
					HashMap<String, String> hmLabel = new HashMap<String, String>();
					// Type always carries the fixed-format value, so this first SetTel writes only
					// the format fields.
					hmLabel.put("Type","TYP,F|0"); // fixed format
					// Rows are matched to format labels by label. Number rows have no label set,
					// so they are skipped. A format label with no matching row is left out of the
					// map.
					for(int i = 0; i < m_arrayFormatLabel.length; i++){
						for(int j = 0; j < m_listXmlParam.size(); j++){
							StructXmlParam structXmlParam = m_listXmlParam.get(j);
							if(m_arrayFormatLabel[i].equals(structXmlParam.getLabel())){
								hmLabel.put(m_arrayFormatLabel[i], structXmlParam.getXmlVal());
							}
						}
					}
					byte[] data = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetTel", hmLabel,
							m_arraySetTel);
					NetManage.getSingleton().reqTap(data, 41222);
					// Starts the number chain at position 0. The reply to this request is what
					// advances it in m_handler.
					m_s32ReqListPos = 0;
					changeState(1);
				}
			}
		});
		
		// Replaced by the parsed list when the GetTel reply arrives.
		m_stMuxData = new StructMuxList();
		reqGetTel();
		changeState(1);
	}
	
	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	/**
	 * Description :Request phone list
	 */
	private void reqGetTel() {
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		// Offset 0 asks for the list from its first entry.
		hmLabel.put("Offset",XmlDevice.setS32Value(0));
		byte[] data = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "GetTel", hmLabel,m_arrayGetTel);
		NetManage.getSingleton().reqTap(data, 41222);
	}
	
	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		if(s32ResultCode == RESULT_OK){
			String strPara = intent.getStringExtra("PARA");
			// Only the row changes here. The value reaches the device when Save rebuilds the
			// request from the rows.
			m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 4660) {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				
				if ("GetTel".equals(lastLabel)) {
					changeState(0);
					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						m_stMuxData = XmlDevice.parseListDataThirdLabel(document, "Host", "GetTel");
						if(m_listXmlParam.size() > 0){
							m_listXmlParam.clear();
						}
						int i = 0;
						// Fixed format and the number of input labels
						for(i = 0; i < m_arrayFormatLabel.length; i++){
							HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
							if(mapLabel.containsKey(m_arrayFormatLabel[i]) && mapLabel.get(m_arrayFormatLabel[i]) != null){
								StructXmlParam structEditItem = new StructXmlParam();
								structEditItem.setXmlVal(mapLabel.get(m_arrayFormatLabel[i]));
								structEditItem.setOptionName(m_arrayFormatOption[i]);
								structEditItem.setLabel(m_arrayFormatLabel[i]);
								m_listXmlParam.add(structEditItem);
							}
						}
						// Each number entry becomes a row named by the phone-number string plus
						// its 1-based index, so entry 0 shows as number 1. The 0-based index goes
						// into selPosition.
						for(i = 0; i < m_stMuxData.getStringData().size(); i++){
							StructXmlParam structEditItem = new StructXmlParam();
							structEditItem.setXmlVal(m_stMuxData.getStringData().get(i));
							structEditItem.setOptionName(getString(R.string.setting_phone_number) + (i+1));
							structEditItem.setSelPosition(i);
							m_listXmlParam.add(structEditItem);
						}
					}
					m_adapterXmlParam.notifyDataSetChanged();
				}else if("SetTel".equals(lastLabel)){ // telephone alarm number

					// Number rows are the last getTotal entries of m_listXmlParam, so position p
					// is row size - total + p. For example, with 2 format rows and a total of 3,
					// size is 5 and position 1 is row 5 - 3 + 1 = 3.
					List<String> listData=m_stMuxData.getStringData();
				 
					// Each SetTel reply, starting with the one for the format write, moves the
					// chain on to the next position that holds a number.
					while (m_s32ReqListPos < listData.size() && TextUtils.isEmpty(m_listXmlParam.get(m_listXmlParam.size()-m_stMuxData.getTotal()+ m_s32ReqListPos).getXmlVal())) {
						// Empty numbers are passed over without sending a request.
						m_s32ReqListPos++;
					}
					if (m_s32ReqListPos < listData.size()) {
						// Phone number entry for the current position
						String strNum = m_listXmlParam.get(m_listXmlParam.size()-m_stMuxData.getTotal()+ m_s32ReqListPos).getXmlVal();
						if (!TextUtils.isEmpty(strNum)) {
							
							HashMap<String, String> editMapLabel = new HashMap<String, String>();
							editMapLabel.put("Type","TYP,L|1"); // line format
							// Pos carries the 0-based cursor, so the second number is sent with
							// Pos 1.
							editMapLabel.put("Pos","S32,0,255|" + m_s32ReqListPos);  // location
							editMapLabel.put("Num",strNum);  // Telephone assembly
							
							byte[] data = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetTel", editMapLabel,m_arraySetTel2);
							NetManage.getSingleton().reqTap(data, 41222);
						}
						// The cursor advances as the request is sent, so the next SetTel reply
						// resumes at the following position.
						m_s32ReqListPos++;
					} else {
						// No numbers are left: the last reply decides the toast, and the loading
						// state ends.
						changeState(0);
						XmlDevice.showXmlResultToastTips(document, arrayLabels);  // Toast reminder
						m_bIsSaving = false;
					}
					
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
		// Same two states as the relay screen: 0 shows Save and stops the animation, 1 hides Save
		// and runs it.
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
