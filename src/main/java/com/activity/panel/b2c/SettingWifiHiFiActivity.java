/*
 * Reads a device's Wi-Fi access point settings, shows them as an editable list and writes them
 * back. onCreate sends a GetWifiAp request and starts a spinner. The shared handler takes each
 * reply, routes it by the last entry of its label array, and on a good read fills both
 * m_listXmlParam and m_mapLabel, then turns on editing. Row clicks open a picker or a text editor,
 * and onActivityResult writes each result into the row and the map, so the SetWifiAp request sent
 * on save carries the edits. A good save offers a host reboot, and the reboot reply closes the
 * wait dialog.
 */
package com.activity.panel.b2c;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.activity.defense.MaEditParaActivity;
import com.activity.panel.SettingSimpleListActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingWifiHiFiActivity extends MaBaseActivity {
	private final int REQUEST_CODE_SSID = 1;
	private final int REQUEST_CODE_SECURE = 2;
	private final int REQUEST_CODE_PWD = 3;
	/**
	 * Dialog type codes are compared only inside showCodeDialog, so their values are apart from
	 * the request codes above.
	 */
	private final int CODE_DIALOG_WIFI_PSW_NULL = 3;
	private final int CODE_DIALOG_REBOOT = 4;
	private String m_strDevId;
	private String[] m_arrayOption;
	private String[] m_arrayLabel;
	private List<StructXmlParam> m_listXmlParam;
	/**
	 * Stays false until the first good GetWifiAp reply is applied. It gates row clicks and stops
	 * later read replies from rebuilding the list.
	 */
	private boolean m_bIsEdit;
	private AdapterXmlParam m_adapterSetting;
	private Button m_btnSave;
	/**
	 * Set only from editor results and null before that, so TextUtils.isEmpty treats a fresh
	 * screen as having no password.
	 */
	private String m_strPassword;
	/**
	 * Maps each label to its raw value from the read reply. It is edited in place and sent whole
	 * on save, and it stays null until a read succeeds, so save does nothing before then.
	 */
	private HashMap<String, String> m_mapLabel;
	private String[] m_wifiEncodeTypeArray;
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	private LoadingDialog m_dialogWait;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.setting_network_wifi);
		// Replies come back through m_handler. It is registered again in onResume.
		NetManage.getSingleton().registerHandler(m_handler);
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setImageResource(android.R.color.transparent);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		
		// The option and label arrays run in parallel: index i of the label array gives the XML
		// key, and the same index of the option array gives its shown name.
		m_arrayOption = getResources().getStringArray(R.array.GetWifiSettingOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetWifiSettingLabel);
		m_wifiEncodeTypeArray = getResources().getStringArray(R.array.WifiEncodeType);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		ListView lvSettingWifi = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
		lvSettingWifi.setAdapter(m_adapterSetting);
		lvSettingWifi.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (m_bIsEdit) {
					StructXmlParam structXmlParam = m_listXmlParam.get(position);
					String strLabel = structXmlParam.getLabel();
					Intent intent = new Intent();
					intent.putExtra("TITLE", structXmlParam.getOptionName());
					intent.putExtra("POSITION", position);
					// A Secure row opens a list picker on its current choice. Ssid and Pwd rows
					// open a text editor with the raw value. Rows with any other label do nothing.
					if ("Secure".equals(strLabel)) {
						intent.setClass(SettingWifiHiFiActivity.this, SettingSimpleListActivity.class);
						intent.putExtra("STRING_LIST", m_wifiEncodeTypeArray);
						intent.putExtra("SEL_ITEM_POS", structXmlParam.getSelPosition());
						startActivityForResult(intent, REQUEST_CODE_SECURE);
					} else if ("Ssid".equals(strLabel) || "Pwd".equals(strLabel)) {
						intent.setClass(SettingWifiHiFiActivity.this, MaEditParaActivity.class);
						intent.putExtra("PARA", structXmlParam.getXmlVal());
						// Ssid and Pwd both use REQUEST_CODE_PWD, so onActivityResult handles them
						// in one case.
						startActivityForResult(intent, REQUEST_CODE_PWD);
					}
				}
			}
		});
		
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (m_mapLabel != null) {
					// An empty password asks for confirmation first. The confirm button sends the
					// same request as the else branch.
					if (TextUtils.isEmpty(m_strPassword)) { // 密码为空时
						showCodeDialog(CODE_DIALOG_WIFI_PSW_NULL);
					} else {
						// The Err entry from the parsed reply is dropped so it is not written back
						// in the set request.
						if (m_mapLabel.containsKey("Err")) {
							m_mapLabel.remove("Err");
						}
						// Values are written in m_arrayLabel order.
						byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetWifiAp", m_mapLabel, m_arrayLabel);
						NetManage.getSingleton().reqTap(bytesXml, 41222);
						changeState(1);
					}
				}
			}
		});
		
		// Sends the first read. The spinner runs until the handler gets a reply.
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "GetWifiAp", R.array.GetWifiSettingLabel);
		NetManage.getSingleton().reqTap(bytesXml, 41222);
		changeState(1);
		m_dialogWait = new LoadingDialog(this);
	}
	
	
	@Override
	protected void onResume() {
		// Registers again on each resume, including the return from the picker and editor screens.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		// -1 is Activity.RESULT_OK. A cancelled child leaves everything unchanged.
		if(nResultCode == -1) {
			int s32Position = intent.getIntExtra("POSITION", 0);
			String strLabel = m_listXmlParam.get(s32Position).getLabel();
			String strPara = intent.getExtras().getString("PARA");
			// Results come as "value|index". For example "TYP,WEP|1" splits into two parts and pos
			// becomes 1. A result with no bar, or a second part that is not a number, leaves pos
			// at -1.
			String[] arrayPara = strPara.split("\\|");
			int pos = -1;
			if (arrayPara.length == 2) {
				try {
					pos = Integer.parseInt(arrayPara[1]);
				} catch (Exception ex) {
					ex.printStackTrace();
					pos = -1;
				}
			}
			switch (nRequestCode) {
				case REQUEST_CODE_SSID:
				case REQUEST_CODE_PWD :
					// A result with no bar clears m_strPassword but leaves the row and the map
					// untouched. A two-part result stores the whole string and takes its second
					// part as the password.
					if (arrayPara.length == 1) {
						m_strPassword = "";
					} else if (arrayPara.length == 2) {
						m_strPassword = arrayPara[1];
						m_listXmlParam.get(s32Position).setXmlVal(strPara);
						m_mapLabel.put(strLabel, strPara);
					}
					break;
				case REQUEST_CODE_SECURE:
					// An index that failed to parse or lies past the encode-type array is ignored.
					if ((pos != -1) && (pos<m_wifiEncodeTypeArray.length)) {
						String xmlVal;
                        if (pos == 0) {//不加密
                            xmlVal = "TYP,OPEN|0";
                        } else if (pos == 1) {//WEP加密
                            xmlVal = "TYP,WEP|1";
                        } else if (pos == 2) {//WPA加密
                            xmlVal = "TYP,WAP|2";
                        } else {
                            xmlVal = "TYP,OPEN|0";
                        }
						m_listXmlParam.get(s32Position).setXmlVal(xmlVal);
						m_mapLabel.put(strLabel, xmlVal);
					}
					break;
			}
			// Redraws the rows after a row's value changes.
			m_adapterSetting.notifyDataSetChanged();
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			// Only messages with this what value are handled. Returning false leaves every message
			// unconsumed.
			if (msg.what == 4660) {
				// The spinner stops and save shows again on any reply, before its outcome is
				// checked.
				changeState(2);
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length-1];
				if ("GetWifiAp".equals(lastLabel)) {
					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						// Once editing is on, later read replies are ignored so they cannot
						// overwrite the user's changes.
						if (!m_bIsEdit) {
							m_listXmlParam.clear();
							m_mapLabel = XmlDevice.parseThird(document);
							// Rows are built in m_arrayLabel order, skipping labels that are
							// missing or empty in the reply. For example, an empty Pwd gets no
							// row.
							for(int i = 0; i < m_arrayLabel.length; ++i) {
								if (m_mapLabel.containsKey(m_arrayLabel[i])) {
									if (!TextUtils.isEmpty(m_mapLabel.get(m_arrayLabel[i]))) {
										StructXmlParam structEditItem = new StructXmlParam();
										structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
										structEditItem.setOptionName(m_arrayOption[i]);
										structEditItem.setLabel(m_arrayLabel[i]);
										// Only the Secure row gets the encode-type names for
										// display.
										if (m_arrayLabel[i].equals("Secure")) {
											structEditItem.setSelectorNames(m_wifiEncodeTypeArray);
										}
										m_listXmlParam.add(structEditItem);
									}
								}
							}
							
							m_adapterSetting.notifyDataSetChanged();
							m_bIsEdit = true;
						}
					} else {
						// A failed read hides save again after changeState(2) showed it, so
						// nothing can be sent without loaded data.
						m_btnSave.setVisibility(View.INVISIBLE);
					}
				} else if ("SetWifiAp".equals(lastLabel)) {
					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						// After a good write the user is offered a reboot.
						showCodeDialog(CODE_DIALOG_REBOOT);
						ToastUtil.showTips(R.string.all_ctrl_success);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("Reset".equals(lastLabel)) {
					// A reply whose last label is Reset closes the wait dialog opened by the
					// reboot button. Only a failure is reported.
					if (m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}
					if (!XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
			}
			return false;
		}
	});
	
	/**
	 * State 1 means waiting, so save is hidden and the spinner runs. State 2 means idle. Other
	 * values change nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
			case 1:
				m_btnSave.setVisibility(View.INVISIBLE);
				m_loadingView.setVisibility(View.VISIBLE);
				m_loadAnim.start();
				break;
			case 2:
				m_loadAnim.stop();
				m_loadingView.setVisibility(View.INVISIBLE);
				m_btnSave.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	/**
	 * Builds and shows a tips dialog for the given type. An unknown type gets a dialog with only
	 * the title.
	 */
	public void showCodeDialog(int type) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.all_tips);
		switch (type) {
			case CODE_DIALOG_WIFI_PSW_NULL:
				dialogBuilder.setMessage(getString(R.string.setting_wifi_password_empty));
				dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming an empty password sends the same SetWifiAp request as the
						// save button, with Err removed.
						dialog.cancel();
						if (m_mapLabel.containsKey("Err")) {
							m_mapLabel.remove("Err");
						}
						byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetWifiAp", m_mapLabel, m_arrayLabel);
						NetManage.getSingleton().reqTap(bytesXml, 41222);
						changeState(1);
					}
				});
				dialogBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				break;
			case CODE_DIALOG_REBOOT:
				dialogBuilder.setMessage(getString(R.string.setting_wifi_reboot_now));
				dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						// The wait dialog stays open until the handler gets the Reset reply.
						byte[] bytesXml = XmlDevice.reqRebootHost(m_strDevId);
						NetManage.getSingleton().reqTap(bytesXml, 41222);
						m_dialogWait.setText(getString(R.string.all_please_wait));
						m_dialogWait.show();
					}
				});
				dialogBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				break;
		}
		dialogBuilder.create().show();
	}
}
