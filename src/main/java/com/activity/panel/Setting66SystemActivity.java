/*
 * Shows and edits a device's system parameters over NetManage. onCreate registers the handler and
 * sends a GetSys request. The first successful reply fills m_hmLabel and builds one row for each
 * label in m_arrayLabel that has a value, paired by index with m_arrayOption. Edits come back from
 * MaEditParaActivity or from the adapter callback and are written into m_hmLabel. Save sends it as
 * SetSys, ordered by m_arrayLabel. changeState swaps between the loading animation and the save
 * button around each request.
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
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 *	系统设置
 */
public class Setting66SystemActivity extends MaBaseActivity {
	/**
	 * Private members
	 */
    private boolean m_bIsEdit;
    private String m_strDevId;                              ///设备id
    private long m_s64DevType;                              ///设备类型
    
    /**
     * Null until the first successful GetSys reply; Save does nothing while it is null.
     */
    private HashMap<String,String> m_hmLabel;               ///标签存储
    
    private List<StructXmlParam> m_listXmlParam;            ///标签列表
	private AdapterXmlParam m_adapterXmlParam;              ///标签适配器
	private Button m_btnSave;								///保存按钮
	
	/**
	 * Parallel to m_arrayLabel by index: m_arrayOption[i] is the display name of m_arrayLabel[i].
	 */
	private String[] m_arrayOption;                         ///设备选项
    private String[] m_arrayLabel;                          ///请求标签
    
    private AnimationDrawable m_loadAnim;
    private ImageView m_ivLoading;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.setting_system_set);

        NetManage.getSingleton().registerHandler(m_handler);
        
        m_ivLoading = (ImageView)findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);  
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();   
        
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        
        m_arrayOption = getResources().getStringArray(R.array.Get66SysOption);
        m_arrayLabel = getResources().getStringArray(R.array.Get66SystemSettingLabel);
        
        
    	///使用ListView显示系统参数配置列表
    	m_listXmlParam = new ArrayList<StructXmlParam> ();
    	final ListView lvSettingSystem = (ListView)findViewById(R.id.lv_setting_system);
    	m_adapterXmlParam = new AdapterXmlParam(this,m_listXmlParam);
    	m_adapterXmlParam.setIsNumberPage(true);
    	lvSettingSystem.setAdapter(m_adapterXmlParam);
    	///列表监听器, 开始修改列表里的值
    	lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int s32Position, long id) {
				// Only type-1 rows open the editor, and only after the list has loaded. The row
				// position is the request code so the result maps back to its row.
				if(m_bIsEdit && m_listXmlParam.get(s32Position).getType() == 1)
				{
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listXmlParam.get(s32Position).getOptionName());
					intent.putExtra("PARA",m_listXmlParam.get(s32Position).getXmlVal());
					intent.setClass(Setting66SystemActivity.this, com.activity.defense.MaEditParaActivity.class);
					startActivityForResult(intent, s32Position);
				}
			}
		});
    	///监听器监听各种列表事件(Cell事件)
    	m_adapterXmlParam.setCallBackListener(new CallBackListener() {	
			@Override
			public void onVideoCallBack(int nWhat, int position, String bEnable) {
				// What 0 records a value changed inside a row under that row's label.
				switch (nWhat) {
				case 0:
					m_hmLabel.put(m_listXmlParam.get(position).getLabel(), bEnable);
					break;
				}
			}
		});
    	
    	m_btnSave = (Button)findViewById(R.id.btn_right);
    	m_btnSave.setText(R.string.all_save);
    	m_btnSave.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(m_hmLabel!= null) {
					// The "Err" entry from a parsed reply is removed before the map is sent back.
					if(m_hmLabel.containsKey("Err"))
						m_hmLabel.remove("Err");
					byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetSys", m_hmLabel, m_arrayLabel);
					NetManage.getSingleton().reqTap(bytesXml, 41222);
					// Shows loading until the SetSys reply arrives.
					changeState(1);
				}
			}
		});    	
    	///请求系统参数
    	byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "GetSys", R.array.Get66SystemSettingLabel);
    	NetManage.getSingleton().reqTap(bytesXml, 41222);
    	
    	// False, so the first GetSys reply builds the list.
    	m_bIsEdit = false;
    	changeState(1);
    }
    
	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		if(s32ResultCode == RESULT_OK) {
			Bundle bundle = intent.getExtras();
			String strPara = bundle.getString("PARA");
			// The request code is the row position given in onItemClick.
			m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
			/// 将更改写入标签列表
			m_hmLabel.put(m_listXmlParam.get(s32RequestCode).getLabel(), strPara);
			/// 通知列表更新列表数据
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}
    
	/**
	 * Handler Handler message
	 */
    private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 4660)
			{
				StructDocument stDocument = (StructDocument)msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label names the request the reply answers, GetSys or SetSys.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				// Every 4660 reply ends the loading state, failed ones included.
				changeState(2);
				if(lastLabel.equals("GetSys")) { ///请求系统参数
					if(XmlDevice.parseReqIsSuccess(document, arrayLabels)){
						// Each successful GetSys reply replaces the whole map.
						m_hmLabel = XmlDevice.parseThird(document);
						// The rows are built only once; later replies only refresh m_hmLabel.
						if(m_bIsEdit == false)
						{
							m_listXmlParam.clear();
				    		// Labels that are absent or have null values are skipped, and rows
				    		// keep m_arrayLabel order.
				    		for(int i = 0;i<m_arrayLabel.length;i++) {
				    			if(m_hmLabel.containsKey(m_arrayLabel[i])){
				    				if(m_hmLabel.get(m_arrayLabel[i]) != null) {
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
				} else if (lastLabel.equals("SetSys")) { ///设置系统参数
					XmlDevice.showXmlResultToastTips(document,arrayLabels);
				}
			}
			return false;
    	}
    });
    
    /**
     * 1 means waiting (animation, save hidden) and 2 means idle; other values change nothing.
     */
    private void changeState(int s32State)
    {
    	switch(s32State) {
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
}
