/*
 * Shows up to eight smoke-linked switches of one host device, and lets the user switch one on or
 * rename it. onCreate chooses the loading path from the IT_DEV_SOURCE extra: sources 0 and 1 send
 * an XML AreaDevList request through NetManage.reqTap, and any other source asks NetManage for the
 * smoke device group. Both replies reach m_handler, which fills m_listData with maps holding
 * CtlType, Name and DevNo, then calls showName to reveal rows. A long press maps a row back to its
 * list entry and opens the action dialog, whose buttons lead through m_onClickListener to the
 * confirm or rename dialogs. changeState(1) starts the loading animation before each request, and
 * changeState(2) stops it when a reply arrives.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructSmokeSwitch;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingSmokeSwitchActivity extends MaBaseActivity
{
	/**
	 * Row containers for positions 0 to 7; showName makes them visible, and the long-press
	 * listener turns their ids back into positions.
	 */
	private LinearLayout m_llSwitch0;
	private LinearLayout m_llSwitch1;
	private LinearLayout m_llSwitch2;
	private LinearLayout m_llSwitch3;
	private LinearLayout m_llSwitch4;
	private LinearLayout m_llSwitch5;
	private LinearLayout m_llSwitch6;
	private LinearLayout m_llSwitch7;
	/**
	 * Name labels for the rows of the same position.
	 */
	private TextView	m_tvSwitch0;
	private TextView	m_tvSwitch1;
	private TextView	m_tvSwitch2;
	private TextView	m_tvSwitch3;
	private TextView	m_tvSwitch4;
	private TextView	m_tvSwitch5;
	private TextView	m_tvSwitch6;
	private TextView	m_tvSwitch7;

	/**
	 * Holds the last action or rename dialog; m_onClickListener dismisses it on every click, so it
	 * must be set before those buttons can be pressed.
	 */
	private AlertDialog m_dialog;// 弹出框
	/**
	 * Set by editNameDialog and read when its confirm button is clicked.
	 */
	private EditText	m_etEditName;
	private ImageView	m_ivLoading;			// 进度
	private AnimationDrawable m_loadAnim;		// 动画
	private String				m_strDevId;			// 主机账号
	/**
	 * Replaced by the parsed Ln list on XML replies, or cleared and refilled on struct replies.
	 */
	private List<HashMap<String, Object>> m_listData;			// list数据源
	/**
	 * Set true only by reqAreaDevListStruct; it selects reqCtrlSmoke over the XML CtrlDev request
	 * and hides the rename button.
	 */
	private boolean				   				   m_bIsGSM;			// 是否是GSM

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_smoke_swich);
		setBackButton();
		setTitle(R.string.setting_smoke_switch);
		
		// Registered before any request is sent, so the first reply already has a receiver.
		NetManage.getSingleton().registerHandler(m_handler);		// net设置handler
		
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		// The cast requires loading_anim to be an animation drawable; the foreground is made
		// transparent so only the animated background shows.
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		
		Intent intent 	   = getIntent();
		m_strDevId    	   = intent.getStringExtra("IT_DEV_ID");
		// A missing extra defaults to 0, which selects the XML path.
		int s32DevSource   = intent.getIntExtra("IT_DEV_SOURCE", 0);
		m_listData 		   = new ArrayList<HashMap<String,Object>>();
		
		m_llSwitch0 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_0, m_onLongClickListener);
		m_llSwitch1 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_1, m_onLongClickListener);
		m_llSwitch2 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_2, m_onLongClickListener);
		m_llSwitch3 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_3, m_onLongClickListener);
		m_llSwitch4 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_4, m_onLongClickListener);
		m_llSwitch5 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_5, m_onLongClickListener);
		m_llSwitch6 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_6, m_onLongClickListener);
		m_llSwitch7 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_7, m_onLongClickListener);
		
		m_tvSwitch0 = (TextView) findViewById(R.id.tv_swich_0);
		m_tvSwitch1 = (TextView) findViewById(R.id.tv_swich_1);
		m_tvSwitch2 = (TextView) findViewById(R.id.tv_swich_2);
		m_tvSwitch3 = (TextView) findViewById(R.id.tv_swich_3);
		m_tvSwitch4 = (TextView) findViewById(R.id.tv_swich_4);
		m_tvSwitch5 = (TextView) findViewById(R.id.tv_swich_5);
		m_tvSwitch6 = (TextView) findViewById(R.id.tv_swich_6);
		m_tvSwitch7 = (TextView) findViewById(R.id.tv_swich_7);
		
		// For example, a source of 2 takes the struct path and switches the screen to GSM mode.
		if (s32DevSource == 0 || s32DevSource == 1)
		{
			reqAreaDevListXml();
		}
		else
		{
			reqAreaDevListStruct();
		}
		
	}
	
	@Override
	protected void onResume() 
	{
		// Repeats the onCreate registration each time the screen comes back to the foreground.
		NetManage.getSingleton().registerHandler(m_handler);		// net设置handler
		super.onResume();
	}
	
	/**
	 * 功能描述：获取设备列表,默认获取第一组设备列表XML
	 **/
	private void reqAreaDevListXml()
	{
		// Asks for area 1; the reply arrives as an XML document whose last label is AreaDevList.
		changeState(1);
		
		HashMap<String,String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("AreaNo", XmlDevice.setS32Value(1));
		byte bytesXml[] = XmlDevice.setSimplePara(m_strDevId, "Home", "AreaDevList",
				editMapLabel, new String[]{"AreaNo","Total","Offset","Ln"});
		NetManage.getSingleton().reqTap(bytesXml, 41222);
	}

	/**
	 * 功能描述：获取设备列表
	 **/
	private void reqDeviceList(int s32Offset)
	{
		// The reply's last label is DevList, and it is handled in the same branch as AreaDevList.
		changeState(1);
		
		HashMap<String,String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Offset", XmlDevice.setS32Value(s32Offset));
		byte bytesXml[] = XmlDevice.setSimplePara(m_strDevId, "Home", "DevList", 
				hmLabel, new String[]{"Total","Ln","Offset"});
		NetManage.getSingleton().reqTap(bytesXml, 41222);
	}
	
	/**
	 * 获取设备分组列表
	 */
	private void reqAreaDevListStruct()
	{
		// The flag is set before the request, so later control and edit actions already see GSM
		// mode.
		m_bIsGSM = true;
		changeState(1);
		// The device id is set before the group request; the reply comes back as message 36912.
		NetManage.getSingleton().setDeviceId(m_strDevId);
		NetManage.getSingleton().reqGetSmokeDevGroup(m_handler);
	}
	
	private void ctrlDialog(final int ctrlDev)
	{
		// Only the positive button sends the control request; cancel just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.setting_smoke_switch_open_sure);
		builder.setTitle(R.string.all_tips);
		
		// "确定"按钮
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog,int which)
			{
				reqCtrlSmokeSwitch(ctrlDev);
				dialog.cancel();
			}
		});
		
		// "取消"按钮
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog,int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 编辑名字对话框
	 * @param hmData 设备数据
	 */
	protected void editNameDialog(HashMap<String, String> hmData)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_device_edit_name, null);
		
		// 确定按钮
		TextView tvSureEditName = (TextView) ViewUtil.setViewListener(view, R.id.tv_sure, m_onClickListener);
		m_etEditName = (EditText) view.findViewById(R.id.et_edit_name);
		// The tag carries the device map, so the confirm handler can read DevNo from it.
		tvSureEditName.setTag(hmData);
		
		// 取消按钮
		ViewUtil.setViewListener(view, R.id.tv_cancel_edit_name, m_onClickListener);
		
		m_dialog = builder.create();
		m_dialog.setView(view, 0, 0, 0, 0);
		m_dialog.show();
	}
	
	/**
	 * 设备编辑对话框
	 * @param hmData 设备数据
	 */
	protected void editDeviceDialog(HashMap<String, Object> hmData)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_sw_device_edit, null);
		
		// 控制设备
		TextView tvCtrlDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_ctrl_dev, m_onClickListener);
		// 编辑设备
		TextView tvEditDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_dev, m_onClickListener);
		// Renaming goes only through the XML EditDev request, so the option is hidden in GSM mode.
		if (m_bIsGSM) 
		{
			tvEditDev.setVisibility(View.GONE);
		}
		
		// Both buttons share the same map, which the click listener reads back as string values.
		tvCtrlDev.setTag(hmData);
		tvEditDev.setTag(hmData);
		
		// 取消按钮
		ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
		
		m_dialog = builder.create();
		m_dialog.setView(view, 0, 0, 0, 0);
		m_dialog.show();
	}
	
	/**
	 * 功能描述：请求控制烟感开关
	 * **/
	private void reqCtrlSmokeSwitch(int ctrlDev)
	{
		changeState(1);
		
		if (m_bIsGSM) 
		{
			// The reply arrives as message 36913, and arg1 carries the result.
			NetManage.getSingleton().reqCtrlSmoke(ctrlDev, 1);
		}
		else
		{
			HashMap<String,String> editMapLabel = new HashMap<String, String>();
			editMapLabel.put("DevNo", XmlDevice.setS32Value(ctrlDev));
			// The status is fixed at 1 for every control request from this screen.
			editMapLabel.put("OnOffStatus", XmlDevice.setS32Value(1));

			byte bytesXml[];
			bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", editMapLabel);
			NetManage.getSingleton().reqTap(bytesXml, 41222);
		}
	}
	
	/**
	 * 功能描述：请求编辑烟感名字
	 * **/
	private void reqEditDevName(int s32DevNo, String strDevName)
	{
		changeState(1);
		
		HashMap<String,String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
		editMapLabel.put("Name", XmlDevice.setStrValue(strDevName));

		byte bytesXml[];
		bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "EditDev", editMapLabel);
		NetManage.getSingleton().reqTap(bytesXml, 41222);
	}
	
	/**
	 * 功能描述：改变动画状态
	 **/
	private void changeState(int state)
	{
		// 1 shows and starts the animation, 2 stops and hides it, and any other value does
		// nothing.
		switch (state) 
		{
			case 1:
			{
				m_ivLoading.setVisibility(View.VISIBLE);
				m_loadAnim.start();
			}
				break;
			case 2:
			{
				m_loadAnim.stop();	
				m_ivLoading.setVisibility(View.INVISIBLE);			
			}
				break;
		}
	}
	
	/**
	 * 显示名字
	 */
	protected void showName()
	{
		// s32Sw counts only entries with CtlType 10. For types 10, 3, 10, row 0 gets the first
		// name and row 1 the third. A ninth match finds no case and is not shown. A missing or
		// non-numeric CtlType leaves the type at 0, so that entry is skipped. Rows are only made
		// visible here, never hidden again.
		int s32Sw = 0;
		for (HashMap<String, Object> hm : m_listData) 
		{
			int s32CtrlType = 0;
			try 
			{
				s32CtrlType = Integer.parseInt((String)hm.get("CtlType"));
			} catch (NumberFormatException e) 
			{
				e.printStackTrace();
			}
			
			if (s32CtrlType == 10)
			{
				String strName = (String)hm.get("Name");
				switch (s32Sw) 
				{
					case 0:
					{
						m_llSwitch0.setVisibility(View.VISIBLE);
						m_tvSwitch0.setText(strName);
					}
					break;
					case 1:
					{
						m_llSwitch1.setVisibility(View.VISIBLE);
						m_tvSwitch1.setText(strName);
					}
					break;
					case 2:
					{
						m_llSwitch2.setVisibility(View.VISIBLE);
						m_tvSwitch2.setText(strName);
					}
					break;
					case 3:
					{
						m_llSwitch3.setVisibility(View.VISIBLE);
						m_tvSwitch3.setText(strName);
					}
					break;
					case 4:
					{
						m_llSwitch4.setVisibility(View.VISIBLE);
						m_tvSwitch4.setText(strName);
					}
					break;
					case 5:
					{
						m_llSwitch5.setVisibility(View.VISIBLE);
						m_tvSwitch5.setText(strName);
					}
					break;
					case 6:
					{
						m_llSwitch6.setVisibility(View.VISIBLE);
						m_tvSwitch6.setText(strName);
					}
					break;
					case 7:
					{
						m_llSwitch7.setVisibility(View.VISIBLE);
						m_tvSwitch7.setText(strName);
					}
					break;
				}
				s32Sw += 1;
			}
		}
 	}
	
	// 监听器
	View.OnClickListener m_onClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View view) 
		{
			// Dismissed first, so every button of the action and rename dialogs closes it,
			// including a rejected rename.
			m_dialog.dismiss();
			
			switch (view.getId()) 
			{
				case R.id.tv_ctrl_dev:
				{
					HashMap<String, String> hmData = (HashMap<String, String>) view.getTag();
					// The device number is kept as a string in the map and converted before the
					// confirm dialog opens.
					ctrlDialog(XmlDevice.changeStrToS32(hmData.get("DevNo")));
				}
				break;
				case R.id.tv_edit_dev:
				{
					HashMap<String, String> hmData = (HashMap<String, String>) view.getTag();
					editNameDialog(hmData);
				}
				break;
				case R.id.tv_sure:
				{
					String strName = m_etEditName.getText().toString();
					
					int s32NameLen = 0;
					try 
					{
						// The limit counts UTF-8 bytes, not characters: 16 ASCII letters pass, but
						// 6 Chinese characters take 18 bytes and are rejected.
						s32NameLen = strName.getBytes("UTF-8").length;// 判断内容长度，只允许输入16个字节的内容
					} catch (UnsupportedEncodingException e) 
					{
						e.printStackTrace();
					}
					
					if (s32NameLen > 16)
					{
						String strTmp = getString(R.string.setting_edit_input_length_tips);
						ToastUtil.showTips(String.format(strTmp, 16));
						// The dialog is already dismissed at this point, so the user must
						// long-press the row again to retry.
						return;
					}
					
					HashMap<String, String> hmData = (HashMap<String, String>) view.getTag();
					reqEditDevName(XmlDevice.changeStrToS32(hmData.get("DevNo")), strName);
				}
				break;
			}
		}
	};
	
	// 长按监听
	View.OnLongClickListener m_onLongClickListener = new View.OnLongClickListener() 
	{
		@Override
		public boolean onLongClick(View view) 
		{
			// Stays -1 for any view that is not one of the eight rows.
			int s32Id = -1;
			
			switch (view.getId()) 
			{
				case R.id.ll_swich_0:
					s32Id = 0;
					break;
				case R.id.ll_swich_1:
					s32Id = 1;
					break;
				case R.id.ll_swich_2:
					s32Id = 2;
					break;
				case R.id.ll_swich_3:
					s32Id = 3;
					break;
				case R.id.ll_swich_4:
					s32Id = 4;
					break;
				case R.id.ll_swich_5:
					s32Id = 5;
					break;
				case R.id.ll_swich_6:
					s32Id = 6;
					break;
				case R.id.ll_swich_7:
					s32Id = 7;
					break;
			}
			
			// Long presses before any list has arrived are ignored. The row number 0 to 7 picks
			// the entry with CtlType 10 in the same order that showName fills the rows.
			if (s32Id == -1 || m_listData.size() == 0) 
			{
				return false;
			}

			HashMap<String, Object> hm = null;
			int s32Sw = 0;
			for (HashMap<String, Object> hmItem : m_listData) 
			{
				int s32CtrlType = 0;
				try 
				{
					s32CtrlType = Integer.parseInt((String)hmItem.get("CtlType"));
				} catch (NumberFormatException e) 
				{
					e.printStackTrace();
				}
				
				if (s32CtrlType == 10)
				{
					if (s32Sw == s32Id)
					{
						hm = hmItem;
						break;
					}
					s32Sw += 1;
				}
			}
			// A row position beyond the number of matching entries finds no map, and no dialog
			// opens.
			if (null != hm) 
			{
				editDeviceDialog(hm);
			}
			
			// Returns false in every case, leaving the long press unconsumed.
			return false;
		}
	};
	
	// handler 消息
	private Handler m_handler = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message message) 
		{
			switch (message.what) 
			{
				// XML回复
				case 4660:
				{
					StructDocument stDocument = (StructDocument)message.obj;
					Document document = stDocument.getDocument();
					String arrayLabels[] = stDocument.getArrayLabels();
					// The last label names the request that this reply answers.
					String lastLabel = arrayLabels[arrayLabels.length - 1];
					
					// The animation stops for every XML reply, whatever its label.
					changeState(2);
					
					if ("CtrlDev".equals(lastLabel)) 
					{
						XmlDevice.showXmlResultToastTips(document, arrayLabels);
					}
					else if ("DevList".equals(lastLabel) || "AreaDevList".equals(lastLabel))		// 设备列表
					{
						m_listData.clear();
						HashMap<String, Object> hm = XmlDevice.parseLnListNoType(document, arrayLabels);
						// The list object is replaced with the parsed Ln entries rather than
						// filled in place.
						m_listData = (List<HashMap<String, Object>>) hm.get("Ln");
						showName();
					}
					else if ("EditDev".equals(lastLabel)) 
					{
						XmlDevice.showXmlResultToastTips(document, arrayLabels);
						
						// After a rename reply, area 1 is requested again so the rows show the new
						// name.
						reqAreaDevListXml();
					}
					else
					{
						LogUtil.d("lastLabel=" + lastLabel);
					}
				}
				break;
				// 烟感设备分组回复
				case 36912:
				{
					changeState(2);

					StructSmokeSwitch stSmokeSwitch = (StructSmokeSwitch)message.obj;
					
					if (stSmokeSwitch != null)  
					{	
						m_listData.clear();
						
						StructSmokeSwitch.SmokeSwitch smokeSwitch[] = stSmokeSwitch.getStSmokeSwitch();
						for (int i = 0; i < smokeSwitch.length; i++) 
						{
							// Entries with a zero area or device number are skipped, so they take
							// no row.
							if (smokeSwitch[i].getAreaNo() == 0 || smokeSwitch[i].getDevNo() == 0)
							{
								continue;
							}
							
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							// Tagged 10 so that showName and the long-press lookup treat these
							// entries as switches.
							hashMap.put("CtlType", "10");// 默认烟感类型
							hashMap.put("Name", smokeSwitch[i].getDevName());
							hashMap.put("AreaNo", ""+smokeSwitch[i].getAreaNo());
							hashMap.put("DevNo", ""+smokeSwitch[i].getDevNo());
							m_listData.add(hashMap);
						}
						
						showName();
					}
				}
				break;
				// 烟感控制电器回复
				case 36913:
				{
					changeState(2);
					// An arg1 of 0 means success; any other value is shown as a failure.
					if (message.arg1 == 0) 
					{
						ToastUtil.showTips(R.string.all_ctrl_success);
					}
					else
					{
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				break;
				default:
					LogUtil.d("message.what=" + message.what);	
					break;
			}
			// Returns false for every message.
			return false;
		}
	});
}
