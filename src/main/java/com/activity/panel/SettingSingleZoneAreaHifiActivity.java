/*
 * Lets the user edit one zone's settings, received as a label-to-value map, and save them to the
 * device, with an extra row for the IPC bound to that zone. onCreate builds one list row per label
 * found in the map and then requests the related IPC. m_handler appends an "IPC" row when that
 * reply succeeds, and it finishes the SetZone save. Tapping a row opens an editor whose request
 * code is the row index, and onActivityResult writes the returned value back into the row and into
 * m_hmLabel. A successful save returns the position and the edited map to the caller. changeState
 * swaps the Save button and a loading spinner around each request.
 */
package com.activity.panel;

import android.app.Activity;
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

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.activity.panel.b2c.MaBindDevActivity;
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

public class SettingSingleZoneAreaHifiActivity extends MaBaseActivity {
	private String m_strDevId;
	private List<StructXmlParam> m_listXmlParam;
	private HashMap<String, String> m_hmLabel;
	private AdapterXmlParam m_simpleTextAdapter;
	private Button m_btnSave;
	private long m_s64DevType;
	private String[] m_arrayLabel;
	private String[] m_arraySendLabel;
	private String[] m_arrayOption;
	private String[] m_arrayZoneTypeSelectors;
	private String[] m_arrayAlarmTypeSelectors;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private int m_s32Position;
	private int m_s32BindDevCh;
	private String m_strBindDevId;

	/**
	 * Handles replies only after it is registered with NetManage. Only messages with what 4660 are
	 * handled, and the last entry of the reply's label path selects the branch. Returning false
	 * lets the Handler's own handleMessage run as well.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 4660) {
				StructDocument stDocument = (StructDocument)msg.obj;
				Document doc = stDocument.getDocument();
				String arrayLabels[] = stDocument.getArrayLabels();
				String strLabel = arrayLabels[arrayLabels.length - 1];
				if ("SetZone".equals(strLabel)) { // 设置防区
					// The spinner stops whatever the outcome, so the Save button comes back and
					// the user can retry after a failure.
					changeState(2);
					boolean bSuccess = XmlDevice.parseReqIsSuccess(doc,arrayLabels);
					if(bSuccess) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						// save success!
                        Intent intentResult = new Intent();
                        // The caller gets back the list position and the edited map so it can
                        // update its own copy of this zone.
                        intentResult.putExtra("POSITION",m_s32Position);
                        intentResult.putExtra("IT_HMDATA",m_hmLabel);
                        setResult(Activity.RESULT_OK,intentResult);
                        finish();
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}else if ("GetRelateIpc".equals(strLabel)) { // 获取相关联的IPC信息
					changeState(2);
					boolean bSuccess = XmlDevice.parseReqIsSuccess(doc,arrayLabels);
					if(bSuccess) {
						HashMap<String, String> hmIpcLabel = XmlDevice.parseThird(doc);
						m_strBindDevId = XmlDevice.getStrValue(hmIpcLabel.get("IpcId"));
                        // The channel is kept one higher than the reply value: a Channel of 0 is
                        // stored as 1 and shown as "<id>-CH1".
                        m_s32BindDevCh = XmlDevice.getS32Value(hmIpcLabel.get("Channel")) + 1;
                        StructXmlParam structEditItem = new StructXmlParam();
                        structEditItem.setOptionName(getResources().getString(R.string.setting_bind_device));
                        structEditItem.setLabel("IPC");
                        // An empty IpcId shows the "unbounded" string in place of an id and
                        // channel.
                        if(TextUtils.isEmpty(m_strBindDevId)) {
                            structEditItem.setXmlVal(XmlDevice.setStrValue(getResources().getString(R.string.setting_unbounded)));
                        }else {
                            structEditItem.setXmlVal(XmlDevice.setStrValue(m_strBindDevId+"-CH"+m_s32BindDevCh));
                        }
                        // The IPC row is appended after all map-driven rows. It lives only in the
                        // list and is not in m_hmLabel, so Save does not send it.
                        m_listXmlParam.add(structEditItem);
                        m_simpleTextAdapter.notifyDataSetChanged();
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
		setBackButton();
		
		// Registration comes before reqGetRelateIpc so the first reply can reach m_handler.
		NetManage.getSingleton().registerHandler(m_handler);

		Intent it = getIntent();
        m_strDevId = it.getStringExtra("IT_DEV_ID");
        m_s64DevType = it.getLongExtra("IT_DEV_TYPE", 0);
		String strTitle = it.getStringExtra("TITLE");
		m_hmLabel = (HashMap<String, String>)it.getSerializableExtra("IT_HMDATA");
		m_arrayZoneTypeSelectors = it.getStringArrayExtra("ZONE_TYPES");
		m_arrayAlarmTypeSelectors = it.getStringArrayExtra("ALARM_TYPES");
		m_s32Position = it.getIntExtra("POSITION",0);
        setTitle(strTitle);
		
		m_ivLoading = (ImageView)findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();
		
		ListView lvList = (ListView)findViewById(R.id.lv_setting_system);

		// m_arraySendLabel fixes the element order of the SetZone request and includes Pos, which
		// is in the map only while a save is being built. m_arrayLabel gives the display order of
		// the editable rows.
		m_arraySendLabel = new String[]{"Pos", "Type", "Voice", "Name", "Alarm", "Fault","AlarmTel","FaultTel"};
		m_arrayLabel = new String[]{"Name","Type","Voice","Alarm",
				"Fault","AlarmTel","FaultTel"};
		// Parallel to m_arrayLabel: entry i is the caption for label i, so both arrays must keep
		// the same length and order.
		m_arrayOption = new String[]{getString(R.string.alarm_zone), getString(R.string.all_zone_type), getString(R.string.all_signal_type),
				getString(R.string.setting_alarm_message), getString(R.string.setting_fault_message), getString(R.string.setting_phone), getString(R.string.setting_fault_tel)};

		m_listXmlParam = new ArrayList<StructXmlParam>();
		for(int i = 0; i < m_arrayLabel.length; i ++) {
			// Labels that are missing from the map or map to null get no row, so a row position
			// need not equal the label index. For example, if Voice is absent, Alarm becomes row 2
			// instead of 3.
			if(m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i]) != null ) {
				StructXmlParam structEditItem = new StructXmlParam();
				structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
				structEditItem.setOptionName(m_arrayOption[i]);
				structEditItem.setLabel(m_arrayLabel[i]);
				// Type and Voice rows take their selector names from the intent arrays. The other
				// listed labels get setType(2).
				if(m_arrayLabel[i].equals("Type")) {
					structEditItem.setSelectorNames(m_arrayZoneTypeSelectors);
				} else if(m_arrayLabel[i].equals("Voice")) {
					structEditItem.setSelectorNames(m_arrayAlarmTypeSelectors);
				} else if(m_arrayLabel[i].equals("Bell")) {
					structEditItem.setType(2);
				} else if(m_arrayLabel[i].equals("Alarm")) {
					structEditItem.setType(2);
				} else if(m_arrayLabel[i].equals("Fault")) {
					structEditItem.setType(2);
				}else if(m_arrayLabel[i].equals("AlarmTel")) {
					structEditItem.setType(2);
				}else if(m_arrayLabel[i].equals("FaultTel")) {
					structEditItem.setType(2);
				}
				m_listXmlParam.add(structEditItem);
			}
		}

		m_simpleTextAdapter = new AdapterXmlParam(this,m_listXmlParam);
		lvList.setAdapter(m_simpleTextAdapter);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Types 1 and 21 open an editor: the bind-device screen for the IPC row, or
				// MaEditParaActivity for any other row. Type 3 opens a list picker, and other
				// types do nothing. The row index is the request code, so onActivityResult can
				// find the row again.
				switch (m_listXmlParam.get(position).getType()) {
				case 1:
				case 21:
					if(m_listXmlParam.get(position).getLabel().equals("IPC")) {
						intent = new Intent(SettingSingleZoneAreaHifiActivity.this, MaBindDevActivity.class);
                        intent.putExtra("BIND_DEV_ID", m_strBindDevId);
                        intent.putExtra("BIND_DEV_CH", m_s32BindDevCh);
                        // The zone is passed one-based, the same numbering that reqGetRelateIpc
                        // uses.
                        intent.putExtra("BIND_DEV_ZONE", m_s32Position+1);
						intent.putExtra("IT_DEV_ID", m_strDevId);
						intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                        startActivityForResult(intent,position);
                    }else {
                        intent.putExtra("TITLE",m_listXmlParam.get(position).getOptionName());
                        intent.putExtra("PARA",m_listXmlParam.get(position).getXmlVal());
                        intent.setClass(SettingSingleZoneAreaHifiActivity.this, com.activity.defense.MaEditParaActivity.class);
                        startActivityForResult(intent, position);
                    }
					break;
				case 3:
					intent.putExtra("POSITION",position);
					intent.putExtra("TITLE",m_listXmlParam.get(position).getOptionName());
					intent.putExtra("STRING_LIST",m_listXmlParam.get(position).getSelectorNames());
					intent.putExtra("PARA",m_listXmlParam.get(position).getXmlVal());
					intent.setClass(SettingSingleZoneAreaHifiActivity.this, SettingSimpleListActivity.class);
					startActivityForResult(intent, position);
					break;
				default:
					break;
				}
			}});
		
		// When nWhat is 0, an edit made inside the adapter is written straight into m_hmLabel
		// under the row's label. A null value is ignored, and the row object itself is not changed
		// here.
		m_simpleTextAdapter.setCallBackListener(new CallBackListener() {	
			@Override
			public void onVideoCallBack(int nWhat, int nPosition, String strValue) {
				switch (nWhat) {
				case 0:
					if(strValue != null) {
						m_hmLabel.put(m_listXmlParam.get(nPosition).getLabel(), strValue);
					}
					break;
				default:
					break;
				}
			}
		});
		
		m_btnSave = (Button)findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any Err entry is removed from the map before the request is built.
				if(m_hmLabel.containsKey("Err")) {
					m_hmLabel.remove("Err");
				}
				// Pos exists only while the request is built and is removed right after sending.
				// As a result, the map returned on success holds no Pos.
				m_hmLabel.put("Pos", XmlDevice.setS32Value(m_s32Position));
				
				byte[] data = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetZone", m_hmLabel, m_arraySendLabel);
				NetManage.getSingleton().reqTap(data, 41222);
				m_hmLabel.remove("Pos");
                // The busy state lasts until the SetZone branch of m_handler calls changeState(2).
                changeState(1);
			}
		});
		
		// Zones are numbered from one for the device, so position 0 asks about zone 1.
		reqGetRelateIpc(m_s32Position + 1);
	}
	
	@Override
	protected void onResume() {
		// Registers again on each resume, including returns from the editor screens.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	/**
	 * Builds a GetRelateIpc request carrying the account, device id and zone, and shows the
	 * spinner. The GetRelateIpc branch of m_handler hides it again.
	 */
	private void reqGetRelateIpc(int s32Zone) {
		changeState(1);
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Token", XmlDevice.setStrValue("APP"));
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
		editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
		editMapLabel.put("Zone", XmlDevice.setS32Value(s32Zone));
		byte[] data = XmlDevice.setSimplePara("Pat", "GetRelateIpc", editMapLabel);
		NetManage.getSingleton().reqTap(data, 2562);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK) {
			// Expects a PARA extra whenever the result is RESULT_OK.
			String strPara = data.getExtras().getString("PARA");
            // The IPC value is parsed from "id-CHn" text: for example, "CAM1-CH3" gives the id
            // "CAM1" and channel 3. Text that does not split into exactly two parts leaves the
            // stored id and channel unchanged.
            if(m_listXmlParam.get(requestCode).getLabel().equals("IPC")) {
					String strResult = XmlDevice.getStrValue(strPara);
					if (TextUtils.isEmpty(strResult)) {	// Empty means unbounded
						m_strBindDevId = "";
						// Unbinding clears the id, sets the channel to -1 and shows the
						// "unbounded" text.
						m_s32BindDevCh = -1;
						m_listXmlParam.get(requestCode).setXmlVal(XmlDevice.setStrValue(getResources().getString(R.string.setting_unbounded)));
					}else {
						m_listXmlParam.get(requestCode).setXmlVal(strPara);
						String strings[] = strResult.split("-");
						if(strings.length == 2) {
                            m_strBindDevId = strings[0];
                            m_s32BindDevCh = Integer.parseInt(strings[1].replace("CH", ""));
						}
					}
            }else {
                // Other rows update both the row and m_hmLabel, so the next Save sends the edited
                // value.
                m_listXmlParam.get(requestCode).setXmlVal(strPara);
                m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
            }
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * State 1 means busy: the spinner runs and Save is hidden. State 2 means idle. Any other value
	 * does nothing.
	 */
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
