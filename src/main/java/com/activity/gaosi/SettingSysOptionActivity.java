/*
 * Reads a device's extended host parameters over the network, lists them for editing and writes
 * the edited set back. onCreate sends the "GetHostExPara" request and shows the loading spinner.
 * m_handler receives the reply (message 4660), fills m_mapLabel and the list from the labels that
 * came back, and hides the spinner. Text values are edited in MaEditParaActivity and the alarm
 * tone in a single-choice dialog; both paths write into the list item and into m_mapLabel. Save
 * sends the whole map as a "SetHostExPara" request, and the handler shows the result of that reply
 * as a toast.
 */
package com.activity.gaosi;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.activity.defense.MaEditParaActivity;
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

// 系统参数设置
public class SettingSysOptionActivity extends MaBaseActivity {
	/**
	 * The second and third labels build the request XML; the handler tells replies apart by
	 * comparing the last label of a reply with the get and set labels.
	 */
	private String						m_strSecondLabel;		// 二级标签
	private String						m_strThirdLabelGet;		// 获取数据
	private String						m_strThirdLabelSet;		// 设置数据
	private String						m_strDevId;				// 当前受控的设备ID
	/**
	 * Indexed in parallel with m_arrayLabel: entry i is the display name for label i.
	 */
	private String[]					m_arrayOption;			// 名称
	private String[]					m_arrayLabel;			// 标签
	private String[]					m_arrayAlarmSound;		// 报警声列表
	private List<StructXmlParam>		m_listXmlParam;			// 列表
	private AdapterXmlParam				m_adapterSetting;		// 适配器
	private AlertDialog					m_alarmSoundDialog;		// 报警声对话框
	private Button						m_btnSave;				// 保存按钮
	private ImageView					m_loadingView;			// 加载视图
	private AnimationDrawable 			m_loadAnim;				// 加载进度
	/**
	 * Index into m_arrayAlarmSound, taken from the reply and changed by the dialog; it also
	 * preselects the dialog's choice.
	 */
	private int							m_s32AlarmSound;		// 当前报警声
	/**
	 * Stays null until the first get reply arrives; afterwards it holds every field returned plus
	 * local edits, and Save sends all of it.
	 */
	private HashMap<String, String>		m_mapLabel;				// 返回的数据Map

	/**
	 * Fixes the labels at construction, so they are set before onCreate builds any request.
	 */
	public SettingSysOptionActivity(){
		// 初始化控制盘参数
		m_strSecondLabel 	= "gaosi";
		m_strThirdLabelSet 	= "SetHostExPara";
		m_strThirdLabelGet 	= "GetHostExPara";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		
		// 初始化控件
		setTitle("设置系统参数");
		setBackButton();
		// Replies to reqTap are delivered to m_handler only after this registration.
		NetManage.getSingleton().registerHandler(m_handler);
		
		// 初始化加载更多
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setImageResource(android.R.color.transparent);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		// The drawable set as background is the animation that changeState starts and stops.
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		
		// 初始化参数
		m_strDevId 			= getIntent().getStringExtra("IT_DEV_ID");
		m_arrayOption 		= getResources().getStringArray	(R.array.GsGetSysOption);
		m_arrayLabel 		= getResources().getStringArray	(R.array.GetSysSettingLabel);
		m_arrayAlarmSound 	= getResources().getStringArray	(R.array.GetAlarmSound);
		m_listXmlParam 		= new ArrayList<StructXmlParam>	();
		
		// 初始化列表参数
		ListView lvSettingSystem;
		lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
		m_adapterSetting.setIsNumberPage(true);
		lvSettingSystem.setAdapter(m_adapterSetting);
		lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int s32Position, long id) {
				// Only items of type 1 react to a tap. The list position is passed as the request
				// code so onActivityResult can find the item again.
				if(m_listXmlParam.get(s32Position).getType() == 1){
					if("AlarmTone".equals(m_listXmlParam.get(s32Position).getLabel())){
						showAlarmSoundDialog(s32Position);
					}else {
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listXmlParam.get(s32Position).getOptionName());
						intent.putExtra("PARA",  m_listXmlParam.get(s32Position).getXmlVal());
						intent.setClass(SettingSysOptionActivity.this, MaEditParaActivity.class);
						startActivityForResult(intent, s32Position);
					}
				}
			}
		});
		// 设置回调函数
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int s32What, int s32Num,String strValue) {
				switch (s32What) {
				// Case 0 reports an edit made inside the list for item s32Num; the new value is
				// stored under that item's label and is sent on the next Save.
				case 0:
					// 更新需要设置的参数
					m_mapLabel.put(m_listXmlParam.get(s32Num).getLabel(), strValue);
					break;

				default:
					break;
				}
			}
		});
		
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save does nothing until the first reply has created m_mapLabel.
				if(m_mapLabel != null){
					// 删除错误返回的字段
					if(m_mapLabel.containsKey("Err")){
						m_mapLabel.remove("Err");
					}
					byte []bytesXml = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, m_strThirdLabelSet, m_mapLabel, m_arrayLabel);
					NetManage.getSingleton().reqTap(bytesXml, 41222);
					// Hides Save and shows the spinner until the set reply arrives.
					changeState(1);
				}
			}
		});
		// 获取参数
		reqGetSysPara();
		// The spinner stays on until the get reply is handled.
		changeState(1);
	}

	@Override
	protected void onResume() {
		// m_handler is registered again on every resume, not only in onCreate.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	// 读取XML
	private void reqGetSysPara(){
		// Asks for the labels in the GetSysSettingLabel array; it uses the same request code,
		// 41222, as Save.
		byte []bytesXml = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, R.array.GetSysSettingLabel);
		NetManage.getSingleton().reqTap(bytesXml, 41222);
	}
	
	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		// nRequestCode is the list position. The returned "PARA" replaces both the shown value and
		// the map entry; nothing is sent to the device until Save.
		if (nResultCode == RESULT_OK) {
			String strPara = intent.getExtras().getString("PARA");
			m_listXmlParam.get(nRequestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listXmlParam.get(nRequestCode).getLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}
	
	/**
	 * Built with the looper of the constructing thread, so replies are handled there. Returning
	 * false lets the Handler's own empty handleMessage run after this one.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
        	switch (msg.what) {
        	// What 4660 carries is a parsed reply; the last entry of its label array names the
        	// request it answers.
        	case 4660:{
        		StructDocument stDocument 	= (StructDocument)msg.obj;
        		Document doc 				= stDocument.getDocument();
        		String []arrayLabels 		= stDocument.getArrayLabels();
        		String strLabelType         = arrayLabels[arrayLabels.length - 1];
        		// 刷新参数列表
        		if(m_strThirdLabelGet.equals(strLabelType)){
        			changeState(0);
        			m_mapLabel = XmlDevice.parseThird(doc);
        			// The list is rebuilt only when the Err result is "00". Any other result hides
        			// the spinner but leaves the old list in place.
        			if(XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null){
        				if(XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")){
        					m_listXmlParam.clear();
        					// Walks m_arrayLabel in order and skips labels that are missing from
        					// the reply or null. Example: for labels [A, AlarmTone, B] and a reply
        					// without B, the list gets two items named option[0] and option[1].
        					// The same index reads m_arrayOption.
        					for(int s32Count = 0; s32Count < m_arrayLabel.length; s32Count ++){
        						if(m_mapLabel.containsKey(m_arrayLabel[s32Count])){
        							if(m_mapLabel.get(m_arrayLabel[s32Count]) != null){
        								StructXmlParam structEditItem = new StructXmlParam();
        								// 显示文字
        								String strXmlVal = m_mapLabel.get(m_arrayLabel[s32Count]);
        								// 修改报警声等特殊处理
        								if(m_arrayLabel[s32Count].equals("AlarmTone")){
        									// The device sends the alarm tone as an index. For
        									// example, a value of 2 shows the third name in
        									// m_arrayAlarmSound and preselects it in the dialog.
        									m_s32AlarmSound = XmlDevice.getS32Value(m_mapLabel.get(m_arrayLabel[s32Count]));
        									strXmlVal = XmlDevice.setStrValue(m_arrayAlarmSound[m_s32AlarmSound]);
        								}
        								structEditItem.setXmlVal(strXmlVal);
        								structEditItem.setOptionName(m_arrayOption[s32Count]);
        								structEditItem.setLabel(m_arrayLabel[s32Count]);
        								m_listXmlParam.add(structEditItem);
    	    						}
    	        				}
        						m_adapterSetting.notifyDataSetChanged();
        					}
        				}
        			}
        		}else if(m_strThirdLabelSet.equals(strLabelType)){
        			changeState(0);
        			// Reply to Save: the spinner is hidden and the result is shown as a toast.
        			XmlDevice.showXmlResultToastTips(doc, arrayLabels);
        		}
        		break;
        	}
			default:
				break;
			}
            return false;
        }
    });
    
	// 显示报警声
	private void showAlarmSoundDialog(final int nRequestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("报警声选择")
		.setSingleChoiceItems(m_arrayAlarmSound, m_s32AlarmSound, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				m_s32AlarmSound = id;
				String strPara 	= XmlDevice.setStrValue(m_arrayAlarmSound[m_s32AlarmSound]);
				m_listXmlParam.get(nRequestCode).setXmlVal(strPara);
				m_mapLabel.put(m_listXmlParam.get(nRequestCode).getLabel(), XmlDevice.setS32Value(m_s32AlarmSound));
				m_adapterSetting.notifyDataSetChanged();
				m_alarmSoundDialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						m_alarmSoundDialog.dismiss();
					}
				});
		// Kept in a field so both button listeners can dismiss it.
		m_alarmSoundDialog = builder.create();
		m_alarmSoundDialog.show();
	}
	
	// 改变状态 s32State 0:普通状态 1:加载状态
	private void changeState(int s32State){
		// State 1 hides Save while the spinner runs, so Save can't be pressed again during a
		// request. Values other than 0 and 1 change nothing.
		switch (s32State) {
		// 普通状态
		case 0:
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		// 加载状态
		case 1:
			m_loadingView.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;
		default:
			break;
		}
	}
}
