/*
 * Shows the wireless remotes, sensors and switches stored on one panel and lets the user add or
 * delete them. On start it pages through GetRemote, then GetSensor, then GetSwitch requests sent
 * through NetManage. Each reply reaches m_handler, which builds list entries and then asks for the
 * next page or the next device kind, dropping repeated IDs once a kind is complete. Tapping the
 * top-right button sends a WlsStudy request; its reply is confirmed in a dialog and saved with
 * WlsSave, after which the whole list is reloaded from GetRemote. A long press picks an entry to
 * delete, and the reply whose last label matches the stored setting name removes it. The same
 * corner button shows a loading animation, switched by changeState while a request is pending.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterDeviceConfig;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMainPanelParaMux;
import com.tech.struct.StructSettingWireless;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class SettingAlarmDevConfigActivity extends MaBaseActivity{
	
	/** 当前设备id  */
	private String m_strDevId;
	
	/**
	 * Dialog kinds for showCodeDialog. DIALOG_TYPE_CHECK also serves as the busy state for
	 * changeState, and the literal 2 passed to changeState means idle.
	 */
	private final int DIALOG_TYPE_WAIT = 0;
	private final int DIALOG_TYPE_CHECK = 1;
	private final int DIALOG_TYPE_WRONG = 2;
	private final int DIALOG_TYPE_TIMEOUT = 3;
	
	/** 动画  */
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private Dialog m_dialog;
	/**
	 * Raw code lists received so far for each kind, including empty and all-zero slots. Their
	 * sizes give the numbering and zone offset for the next page, and they are cleared only after
	 * a successful save.
	 */
	private StructSettingWireless m_stRemote;
	private StructSettingWireless m_stSensor;
	private StructSettingWireless m_stSwitch;

	/**
	 * Last WlsStudy reply, read again by the confirm button of the check dialog when it builds the
	 * save request.
	 */
	private StructSettingWirelessAutoCode m_stWirelessAutoCode;
	
	/**
	 * Set by a long press and read when the delete reply arrives. The first is the list index to
	 * remove, the second is the last label that reply must carry, and the third is the zone number
	 * sent in the delete request.
	 */
	private int m_s32DelPos;
	private String m_strSettingName;
	private int m_s32DevPosition;
	
	private AdapterDeviceConfig m_adapterDeviceConfig;
	/**
	 * Backing list of the adapter, changed in place, so every change must be followed by
	 * notifyDataSetChanged before the list view shows it.
	 */
	private ArrayList<StructMainPanelParaMux> m_listStructMainPanelParaMux;
	
	/** 给无线设备取名  */
	private String[] m_arrayDevTypes;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_device_config);

		setBackButton();
		setTitle(R.string.device_config_title);
		
		// Registered before the first request so the GetRemote reply reaches this activity;
		// onResume registers again when the activity returns.
		NetManage.getSingleton().registerHandler(m_handler);
		/** 获取当前设备id  */
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		/** 右上角添加按钮  */
		m_ivLoading = (ImageView)findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setVisibility(View.VISIBLE);
		m_ivLoading.setOnClickListener(m_onClickListener);
		/** 设备显示列表  */
		ListView lvList = (ListView)findViewById(R.id.lv_list);
		m_listStructMainPanelParaMux = new ArrayList<StructMainPanelParaMux>();
		m_arrayDevTypes = getResources().getStringArray(R.array.WirelessType);
		/** 无线遥控就结构体  */
		m_stRemote = new StructSettingWireless();
		/** 无线探测器就结构体  */
		m_stSensor = new StructSettingWireless();
		/** 无线开关   */
		m_stSwitch = new StructSettingWireless();
		/** 初始化无线设备适配器  */
		m_adapterDeviceConfig = new AdapterDeviceConfig(this,m_listStructMainPanelParaMux);
		lvList.setAdapter(m_adapterDeviceConfig);
		lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int s32Position, long id) {
				// Type 2 is a remote, 1 a sensor and 3 a switch, matching the types set in the
				// handler. Any other type leaves m_strSettingName at its previous value.
				m_s32DelPos = s32Position;
				StructMainPanelParaMux stMainPanelParaMux = m_listStructMainPanelParaMux.get(s32Position);
				int s32Type = stMainPanelParaMux.getDevType();
				m_s32DevPosition = stMainPanelParaMux.getZoneNum();
				if(s32Type == 2)
				{
					m_strSettingName = "SetRemote";
				}else if (s32Type == 1) {
					m_strSettingName = "SetSensor";
				}else if (s32Type == 3) {
					m_strSettingName = "SetSwitch";
				}
				showDelDialog();
				return false;
			}
		});
		/** 查询所有非接线报警探测器设备  */
		byte[] bytesXml = XmlDevice.getList(m_strDevId, 0, "GetRemote");
		// Starts the chain at offset 0 with remotes; the handler moves on to sensors and then
		// switches once each kind reports no more pages.
		NetManage.getSingleton().reqTap(bytesXml, 41222);
		changeState(DIALOG_TYPE_CHECK);
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	/**
	 * Rewrites a 9-character switch code: the middle three digits are parsed, raised by 112,
	 * reduced to one byte and zero-padded back to three digits. For example "123045678" gives
	 * 45+112=157 and "123157678", while "123200678" gives 312&0xFF=56 and "123056678". Null or any
	 * other length yields an empty string, and a non-numeric middle part makes parseInt throw.
	 */
	private String disposeParaGet(String strPara)
	{
		String s = "";
		if(strPara != null && strPara.length() == 9)
		{
			String str1 = strPara.substring(0, 3);
			String str2 = strPara.substring(3, 6);
			String str3 = strPara.substring(6, 9);
			int s32 = getUnsignedChar(Integer.parseInt(str2) + 112);
			StringBuilder sb = new StringBuilder();
			sb.append(str1);
			if(s32 < 100 && s32 > 9)
				sb.append("0");
			else if (s32 < 10)
				sb.append("00");
			sb.append(s32);
			sb.append(str3);
			s = sb.toString();
		}
		return s;
	}
	
	/**
	 * Keeps only the low 8 bits, so the result is always 0 to 255.
	 */
	private int getUnsignedChar(int data)      //将int转为无符号数
	{
		return data & 0xFF;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the latest dialog so none is left showing once the activity stops.
		if(m_dialog != null && m_dialog.isShowing())
			m_dialog.cancel();
	}
	
	/**
	 * 改变按钮状态
	 * @param s32State 状态
	 */
	private void changeState(int s32State)
	{
		// State 1 disables the button and plays the loading animation; state 2 stops it and shows
		// the add icon. State 2 calls stop on the animation fetched by state 1, so state 1 must
		// have run at least once before.
		switch (s32State) {
		case DIALOG_TYPE_CHECK:
			m_ivLoading.setClickable(false);
			m_ivLoading.setImageResource(android.R.color.transparent);
			m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
			m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();
			m_loadAnim.start();
			break;
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setClickable(true);
			m_ivLoading.setBackgroundResource(android.R.color.transparent);
			m_ivLoading.setImageResource(R.drawable.all_add_white);
		default:
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	public void showCodeDialog(int s32DialogType, String strDeviceId, String strDeviceName)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.all_tips);
		
		// The wait dialog has only an OK button and is cancelled by the handler when the WlsStudy
		// reply comes.
		if(s32DialogType == DIALOG_TYPE_WAIT)  //请求中对话框
		{
			dialogBuilder.setMessage(getString(R.string.device_config_dialog_tips));
			dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();	
				}
			});
		}else if (s32DialogType == DIALOG_TYPE_CHECK) {
			dialogBuilder.setMessage(getString(R.string.device_config_dialog_sure_add)
					+ " " + strDeviceName +"\n" + "ID: "+strDeviceId);
			dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();	
					// Saves the code from the last WlsStudy reply; a successful WlsSave reply
					// triggers a full reload in the handler.
					byte[] bytesXml = XmlDevice.setWirelessSave(m_strDevId, m_stWirelessAutoCode);
					NetManage.getSingleton().reqTap(bytesXml, 41222);
					changeState(DIALOG_TYPE_CHECK);
				}
			});
			dialogBuilder.setNegativeButton(R.string.device_retry, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					// Retry repeats what the add button does: a wait dialog plus a fresh WlsStudy
					// request.
					showCodeDialog(DIALOG_TYPE_WAIT, null, null);
					byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "WlsStudy", R.array.GetWlsStudy);
					NetManage.getSingleton().reqTap(bytesXml, 41222);
				}
			});
		}else if (s32DialogType == DIALOG_TYPE_WRONG) {
			dialogBuilder.setMessage(getString(R.string.device_config_dialog_wrong));
			dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();	
				}
			});
		}else if (s32DialogType == DIALOG_TYPE_TIMEOUT) {
			dialogBuilder.setMessage(getString(R.string.device_config_dialog_timeout));
			dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();	
				}
			});
		}
		// m_dialog keeps only the latest dialog, which is the one onStop and the WlsStudy reply
		// cancel.
		m_dialog = dialogBuilder.create();
		m_dialog.show();
	}
	
	/**
	 * Returns true when the reply is unusable: a nonzero error number, which also shows a tip, or
	 * an empty or all-zero code. Only error 0 with a real code returns false, which lets the
	 * handler show the confirm dialog.
	 */
	private boolean checkAnswerErr(StructSettingWirelessAutoCode stWirelessAutoCode)
	{
		boolean z = true;
		int s32ErrNo = stWirelessAutoCode.getErrNo();
		if(s32ErrNo != 0)
		{	
			errTips(s32ErrNo);
		}else {
			String strCode = stWirelessAutoCode.getCode();
			if(TextUtils.isEmpty(strCode) || "000000000".equals(strCode))
			{
				return true;
			}
			z = false;
		}
		return z;
	}
	
	private void errTips(int s32ErrNo)
	{
		// Error numbers 1 and 2 show the same message and 3 the unknown-device one; any other
		// value shows nothing.
		switch (s32ErrNo) {
		case 1:
			ToastUtil.showTips(R.string.device_config_dialog_wrong);
			break;
		case 2:
			ToastUtil.showTips(R.string.device_config_dialog_wrong);
			break;
		case 3:
			ToastUtil.showTips(R.string.wireless_unknown_dev);
			//未知设备
			break;
		}
	}
	
	public void showDelDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.setting_delete_device);
		builder.setMessage(getString(R.string.dialog_message_delete_dev));
		builder.setPositiveButton(R.string.all_sure,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Sends an empty value for the chosen zone of the chosen kind. The reply's last
				// label equals m_strSettingName and is handled in the last branch of the handler.
				byte[] bytesXml = XmlDevice.setWireless(m_strDevId, m_strSettingName, m_s32DevPosition, "");
				NetManage.getSingleton().reqTap(bytesXml, 41222);
				changeState(DIALOG_TYPE_CHECK);
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 去除重复Code的设备
	 */
	private void filtedByRepeatCode()
	{
		// Walks a copy so the outer loop is not disturbed by removals from the live list. For each
		// device, the inner scan counts live entries of the same type with an equal ID, using the
		// remote, zone or switch ID according to that type.
		ArrayList<StructMainPanelParaMux> listTemp = new ArrayList<StructMainPanelParaMux>();
		listTemp.addAll(m_listStructMainPanelParaMux);
		for(int i = 0; i < listTemp.size(); i++)
		{
			StructMainPanelParaMux stDevice = listTemp.get(i);
			int s32Cnt = 0;
			for(int j = 0; j < m_listStructMainPanelParaMux.size(); j++)
			{
				StructMainPanelParaMux stMuxDevice = m_listStructMainPanelParaMux.get(j);
				if(stDevice == null || stMuxDevice == null)
					continue;
				if(stMuxDevice.getDevType() != stDevice.getDevType())
					continue;
				if(stMuxDevice.getDevType() == 2
						&& stMuxDevice.getRemoteID() != null 
							&& stDevice.getRemoteID() != null 
								&& stDevice.getRemoteID().equals(stMuxDevice.getRemoteID()))
				{
					s32Cnt += 1;
					if(s32Cnt > 1)
					{
						// Every match after the first is removed, and j steps back to revisit the
						// slot that shifted in. For [A, B, A2] where A and A2 are remotes sharing
						// an ID, the pass for A keeps index 0, removes index 2 and leaves [A, B].
						// Entries with a null ID never match and are never removed.
						m_listStructMainPanelParaMux.remove(j);
						j--;
					}
				}else if (stMuxDevice.getDevType() == 1
						&& stMuxDevice.getZoneID() != null 
							&& stDevice.getZoneID() != null 
								&& stDevice.getZoneID().equals(stMuxDevice.getZoneID())) {
					s32Cnt += 1;
					if(s32Cnt > 1)
					{
						m_listStructMainPanelParaMux.remove(j);
						j--;
					}
				}else if (stMuxDevice.getDevType() == 3
						&& stMuxDevice.getSwitchID() != null 
							&& stDevice.getSwitchID() != null 
								&& stDevice.getSwitchID().equals(stMuxDevice.getSwitchID())) {
					s32Cnt += 1;
					if(s32Cnt > 1)
					{
						m_listStructMainPanelParaMux.remove(j);
						j--;
					}
				}
			}
		}
	}
	
	public final View.OnClickListener m_onClickListener = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			switch (v.getId()) 
			{
			case R.id.iv_more:
				// Asks the panel to learn a new wireless device; the reply labelled WlsStudy
				// closes this wait dialog.
				byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "WlsStudy", R.array.GetWlsStudy);
				NetManage.getSingleton().reqTap(bytesXml, 41222);
				showCodeDialog(DIALOG_TYPE_WAIT, null, null);
				break;
			default:
				break;
			}
		}
	};
	
	/** 初始化handler */
	private Handler m_handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// Only messages with what 4660 are handled, and they carry a StructDocument; the last
			// of its labels names the request the reply belongs to.
			if(msg.what == 4660)
			{
				StructDocument stDocument = (StructDocument)msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				// Any handled reply ends the busy state, even one that leads straight to the next
				// page request.
				changeState(2);
				/** 这是获取无线遥控器 */
				if("GetRemote".equals(lastLabel)){	
					StructSettingWireless stSettingWireless = XmlDevice.parseWireless(document, "GetRemote",false);
					if(stSettingWireless != null){
						List<String> listWireless = stSettingWireless.getList();
						for(int i = 0; i < listWireless.size(); i++)
						{
							String strCode = listWireless.get(i);
							if(TextUtils.isEmpty(strCode) || "000000000".equals(strCode))
								continue;
							StructMainPanelParaMux stMainPanelParaMux = new StructMainPanelParaMux();
							stMainPanelParaMux.setDevType(2);
							// Numbers count from everything this type has already received,
							// including skipped empty or all-zero slots. So a page of three codes
							// whose second slot is empty produces entries numbered 1 and 3. Zone
							// numbers start at 0.
							stMainPanelParaMux.setRemoteName(getString(R.string.wireless_remote) + " " + (m_stRemote.getList().size() + 1 + i));
							stMainPanelParaMux.setRemoteID(strCode);
							stMainPanelParaMux.setZoneNum(m_stRemote.getList().size() + i);
							m_listStructMainPanelParaMux.add(stMainPanelParaMux);
						}
						// The raw page, empty slots included, is appended only after the loop, so
						// the numbering inside the loop uses the count from before this page.
						m_stRemote.getList().addAll(stSettingWireless.getList());
						// If more pages remain, the request is sent again from the offset the
						// reply gave. On the last page, repeats are dropped once any code has been
						// received, the list is refreshed and the chain moves on to sensors.
						if(stSettingWireless.isReqContinue()){
							byte[] bytesXml = XmlDevice.getList(m_strDevId, stSettingWireless.getOffset(), "GetRemote");
							NetManage.getSingleton().reqTap(bytesXml, 41222);
						}else {
							if(m_stRemote.getList().size() > 0){
								filtedByRepeatCode();  //删除重复无线遥控
								m_adapterDeviceConfig.notifyDataSetChanged();
								byte[] bytesXml = XmlDevice.getList(m_strDevId, 0, "GetSensor");
								NetManage.getSingleton().reqTap(bytesXml, 41222);
							}else{
								m_adapterDeviceConfig.notifyDataSetChanged();
								byte[] bytesXml = XmlDevice.getList(m_strDevId, 0, "GetSensor");
								NetManage.getSingleton().reqTap(bytesXml, 41222);
							}
						}
					}
				}else if ("GetSensor".equals(lastLabel)) {   // 无线探测器
					StructSettingWireless stSettingWireless = XmlDevice.parseWireless(document, "GetSensor",false);
					if(stSettingWireless != null){
						List<String> listWireless = stSettingWireless.getList();
						for(int i = 0; i < listWireless.size(); i++)
						{
							String strCode = listWireless.get(i);
							if(TextUtils.isEmpty(strCode) || "000000000".equals(strCode))
								continue;
							StructMainPanelParaMux stMainPanelParaMux = new StructMainPanelParaMux();
							stMainPanelParaMux.setDevType(1);
							stMainPanelParaMux.setZoneName(getString(R.string.wireless_sensor) + " " + (m_stSensor.getList().size() + 1 + i));
							stMainPanelParaMux.setZoneID(strCode);
							// Sensor zone numbers start at 0.
							stMainPanelParaMux.setZoneNum(m_stSensor.getList().size() + i);
							m_listStructMainPanelParaMux.add(stMainPanelParaMux);
						}
						m_stSensor.getList().addAll(stSettingWireless.getList());
						// Paging works as for remotes; after the last sensor page the chain moves
						// on to switches.
						if(stSettingWireless.isReqContinue()){
							byte[] bytesXml = XmlDevice.getList(m_strDevId, stSettingWireless.getOffset(), "GetSensor");
							NetManage.getSingleton().reqTap(bytesXml, 41222);
						}else {
							if(m_stSensor.getList().size() > 0){
								filtedByRepeatCode();
								m_adapterDeviceConfig.notifyDataSetChanged();
								byte[] bytesXml = XmlDevice.getList(m_strDevId, 0, "GetSwitch");
								NetManage.getSingleton().reqTap(bytesXml, 41222);
							}else{
								m_adapterDeviceConfig.notifyDataSetChanged();
								byte[] bytesXml = XmlDevice.getList(m_strDevId, 0, "GetSwitch");
								NetManage.getSingleton().reqTap(bytesXml, 41222);
							}
						}
					}
				}else if ("GetSwitch".equals(lastLabel)) {      // 无线开关
					StructSettingWireless stSettingWireless = XmlDevice.parseWireless(document, "GetSwitch",false);
					if(stSettingWireless != null){
						List<String> listWireless = stSettingWireless.getList();
						for(int i = 0; i < stSettingWireless.getList().size(); i++)
						{
							String strCode = listWireless.get(i);
							if(TextUtils.isEmpty(strCode) || "000000000".equals(strCode))
								continue;
							StructMainPanelParaMux stMainPanelParaMux = new StructMainPanelParaMux();
							stMainPanelParaMux.setDevType(3);
							stMainPanelParaMux.setSwitchName(getString(R.string.wireless_switch) + " " + (m_stSwitch.getList().size() + 1 + i));
							// Switch entries show and compare the code after disposeParaGet, while
							// m_stSwitch keeps the raw codes.
							String strId = disposeParaGet(strCode);
							stMainPanelParaMux.setSwitchID(strId);
							// Switch zone numbers start at 0.
							stMainPanelParaMux.setZoneNum(m_stSwitch.getList().size() + i);
							m_listStructMainPanelParaMux.add(stMainPanelParaMux);
						}
						m_stSwitch.getList().addAll(stSettingWireless.getList());
						// The chain ends with switches, so after the last switch page no further
						// list request is sent.
						if(stSettingWireless.isReqContinue()){
							byte[] bytesXml = XmlDevice.getList(m_strDevId, stSettingWireless.getOffset(), "GetSwitch");
							NetManage.getSingleton().reqTap(bytesXml, 41222);
						}else {
							if(m_stSwitch.getList().size() > 0){
								filtedByRepeatCode();
								m_adapterDeviceConfig.notifyDataSetChanged();
							}else{
								m_adapterDeviceConfig.notifyDataSetChanged();
							}
						}
					}
				}else if ("WlsStudy".equals(lastLabel)) {
					// Closes the wait dialog before the result is shown.
					if(m_dialog != null)
						m_dialog.cancel();
					m_stWirelessAutoCode = XmlDevice.parseWlsStudy(document);
					if(m_stWirelessAutoCode != null)
					{
						// The confirm dialog only appears for a usable code whose type indexes
						// into the WirelessType names; otherwise nothing more is shown.
						if(!checkAnswerErr(m_stWirelessAutoCode)
								&& m_stWirelessAutoCode.getType() < m_arrayDevTypes.length){
							showCodeDialog(DIALOG_TYPE_CHECK, m_stWirelessAutoCode.getCode(),
									m_arrayDevTypes[m_stWirelessAutoCode.getType()]);
						}
					}
				}else if ("WlsSave".equals(lastLabel)) {
					int s32ErrNo = XmlDevice.parseErrNo(document, "Host", "WlsSave");
					if(s32ErrNo != 0){
						errTips(s32ErrNo);
					}else {
						// A successful save clears the list and all three raw code lists before
						// reloading from GetRemote, so numbering and zone numbers start from 0
						// again.
						m_listStructMainPanelParaMux.clear();
						m_adapterDeviceConfig.notifyDataSetChanged();
						m_stRemote.getList().clear();
						m_stSensor.getList().clear();
						m_stSwitch.getList().clear();
						byte[] bytesXml = XmlDevice.getList(m_strDevId, 0, "GetRemote");
						NetManage.getSingleton().reqTap(bytesXml, 41222);
						changeState(DIALOG_TYPE_CHECK);
					}				
				}else if (!TextUtils.isEmpty(m_strSettingName) && m_strSettingName.equals(lastLabel)) {
					if(XmlDevice.parseReqIsSuccess(document, arrayLabels)){//成功
						ToastUtil.showTips(R.string.all_ctrl_success);
						m_listStructMainPanelParaMux.remove(m_s32DelPos);
						m_adapterDeviceConfig.notifyDataSetChanged();
					}else{//失败
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
			}
			return false;
		}
	});
}
