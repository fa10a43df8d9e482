/*
 * Builds a device settings menu in which each row either opens another screen or sends a confirmed
 * command to the device, then reports the device's reply. onCreate fills two parallel lists, the
 * row labels and the screen classes, and the click listener maps a row position to one of them.
 * Commands are encoded by XmlDevice and sent through the NetManage singleton while a loading
 * dialog is shown. m_handler is registered with NetManage, receives the replies, dismisses the
 * dialog, and picks a toast or a follow-up dialog by the reply's last label.
 */
package com.activity.hebi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaDeviceInfoActivity;
import com.activity.defense.MaPeripheralDevActivity;
import com.activity.panel.MaSettingVolumeActivity;
import com.activity.panel.SettingCenterNetActivity;
import com.activity.panel.SettingPanelLogActivity;
import com.activity.panel.SettingSystemActivity;
import com.activity.panel.SettingWifiActivity;
import com.adapter.AdapterSimpleEdit;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 系统设置
 * 
 */
public class HbSettingActivity extends MaBaseActivity {
	
	/**
	 * 设备ID;
	 */
	private String m_strDevId;
	/**
	 * 设备类型;
	 */
	private long m_s64DevType;
	/**
	 * 列表项对应的界面;
	 */
	private List<Class<?>> m_listClass;
	/**
	 * 访问权限等级;
	 */
	private int m_s32UserType;
	
	/**
	 * 加载动画
	 */
	private LoadingDialog m_loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_dev);
		setTitle(R.string.title_setting);
		setBackButton();
		
		NetManage.getSingleton().registerHandler(m_handler);
		
		ListView lvSetting = (ListView) findViewById(R.id.lv_setting);
		
		// The device id and type come from the launching intent and are passed on unchanged to
		// every screen opened from this list; a missing type reads as 0.
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		m_s32UserType = SharedPreferencesUtil.getUserType();
		
		// Labels and classes are added in pairs, so index i of m_listClass belongs to row i, and
		// every row uses the same item value 7. The last four rows (shut down, reboot, factory
		// reset, update) are handled by position in the click listener, so their paired classes
		// are never started but keep both lists the same length.
		List<StructEditItem> listStructEditItem = new ArrayList<StructEditItem>();
		m_listClass = new ArrayList<Class<?>>();
		// 外设
		listStructEditItem.add(new StructEditItem(getString(R.string.peripheral_dev), 7));
		m_listClass.add(MaPeripheralDevActivity.class);
		// 无线WiFi
		listStructEditItem.add(new StructEditItem(getString(R.string.setting_network_wifi), 7));
		m_listClass.add(SettingWifiActivity.class);
		// 音量
		listStructEditItem.add(new StructEditItem(getString(R.string.setting_volume), 7));
		m_listClass.add(MaSettingVolumeActivity.class);
		// 中心设置
		listStructEditItem.add(new StructEditItem(getString(R.string.setting_center), 7));
		m_listClass.add(SettingCenterNetActivity.class);
		// 系统
		listStructEditItem.add(new StructEditItem(getString(R.string.setting_system), 7));
		m_listClass.add(SettingSystemActivity.class);
		// 版本信息
		listStructEditItem.add(new StructEditItem(getString(R.string.setting_version_info), 7));
		m_listClass.add(MaDeviceInfoActivity.class);
		// 日志
		listStructEditItem.add(new StructEditItem(getString(R.string.all_log), 7));
		m_listClass.add(SettingPanelLogActivity.class);
		// 关闭系统
		listStructEditItem.add(new StructEditItem(getString(R.string.all_shut_down), 7));
		m_listClass.add(SettingCenterNetActivity.class);
		// 重启系統
		listStructEditItem.add(new StructEditItem(getString(R.string.setting_reboot), 7));
		m_listClass.add(SettingCenterNetActivity.class);
		// 恢复出厂设置
		listStructEditItem.add(new StructEditItem(getString(R.string.open_event_factory_def), 7));
		m_listClass.add(SettingCenterNetActivity.class);
		// 设备升级
		listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_update), 7));
		m_listClass.add(SettingCenterNetActivity.class);
		
		// The adapter shows only the labels, and clicks are resolved through m_listClass by
		// position.
		AdapterSimpleEdit adapterSimpleEdit = new AdapterSimpleEdit(this, listStructEditItem);
		lvSetting.setAdapter(adapterSimpleEdit);
		lvSetting.setOnItemClickListener(m_onItemClickListener);
		
		// Created here and shared by every request method and by m_handler, which dismisses it
		// when a reply arrives.
		m_loadingDialog = new LoadingDialog(this);
	}
	
	@Override
	protected void onResume() {
		// Registers the same handler again each time the activity returns to the foreground, not
		// only in onCreate.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	/**
	 * 显示设备重启的对话框
	 */
	private void showResetDevDialog() {
		// Only the positive button sends anything; the negative button closes the dialog without a
		// request.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(HbSettingActivity.this);
		dialogBuilder.setTitle(R.string.all_tips);
		dialogBuilder.setMessage(R.string.setting_reboot_check);
		dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				//设备重启
				reqResetDev(m_strDevId);
				m_loadingDialog.show();
			}
		});
		dialogBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		
		dialogBuilder.create().show();
	}

	/**
	 * 显示恢复出厂设置的对话框
	 */
	private void showFactoryResetDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(HbSettingActivity.this);
		dialogBuilder.setTitle(R.string.all_tips);
		dialogBuilder.setMessage(R.string.setting_factory_reset);
		dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				//恢复设备出厂设置
				reqFactoryReset(m_strDevId);
				m_loadingDialog.show();
			}
		});
		dialogBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		
		dialogBuilder.create().show();
	}

	/**
	 * 请求恢复设备出厂设置;
	 */
	private void reqFactoryReset(String strDevId) {
		m_loadingDialog.show();
		// Builds a Host/FactoryReset request for the given device with no extra parameters.
		byte[] bytesXml = XmlDevice.setSimplePara(strDevId, "Host", "FactoryReset");
		NetManage.getSingleton().reqTap(bytesXml, 41222);
	}
	
	/**
	 * 请求重启设备;
	 */
	private void reqResetDev(String strDevId) {
		m_loadingDialog.show();
		// The reboot request carries one parameter, Ret, set to XmlDevice's boolean encoding of
		// true.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("Ret", XmlDevice.setBolValue(true));
		byte[] bytesXml = XmlDevice.setSimplePara(strDevId, "Host", "Reset", hashMap);
		// Every command in this class is sent with the same code 41222.
		NetManage.getSingleton().reqTap(bytesXml, 41222);	
	}
	
	/**
	 * 检测设备升级;
	 */
	private void reqDetectDevUpdate(String strDevId) {
		m_loadingDialog.show();
		// Asks Client/CheckUpdate with Update as its one ordered field; m_handler reads that
		// Update value from the reply as T or F.
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(strDevId, "Client", "CheckUpdate",
				new String[]{"Update"});
		NetManage.getSingleton().reqTap(bytesXml, 41222);
	}
	
	/**
	 * 升级设备
	 * @param strDevId  设备ID
	 */
	private void reqDevUpdate(String strDevId) {
		m_loadingDialog.show();
		// Sends Client/Update with an empty parameter map; a success reply opens
		// showPromptDevUpdateDialog.
		byte[] bytesXml = XmlDevice.setSimplePara(strDevId, "Client", "Update",
				new HashMap<String, String>());
		NetManage.getSingleton().reqTap(bytesXml, 41222);
	}

	/**
	 * 设备升级请求成功后的提示对话框
	 */
	private void showPromptDevUpdateDialog() {	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.setting_prompt_dev_update);
		// The back key and outside taps cannot close this notice; only the OK button does.
		builder.setCancelable(false); 
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		//点击对话框外部不关闭
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}
	
	/**
	 * 已检测到新版本，是否立即更新？
	 */ 
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(R.string.setting_dev_detected_latest_version);
		builder.setCancelable(false); 
		// Choosing to update now sends the request through reqDevUpdate, which shows the loading
		// dialog again; the later button only cancels.
		builder.setPositiveButton(R.string.setting_dev_update_now, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				//执行设备升级
				reqDevUpdate(m_strDevId);
			}
		});
		builder.setNegativeButton(R.string.setting_dev_update_later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		//点击对话框外部可关闭
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}
	
	/**
	 * 关闭系统吗？
	 */
	private void showSureShutDownDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(R.string.setting_shut_down);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				m_loadingDialog.show();
				//发送系统关机命令，关闭系统。
				byte[] bytesXml = XmlDevice.hostShutDown(m_strDevId);
				NetManage.getSingleton().reqTap(bytesXml, 41222);
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog create = builder.create();
		create.setCanceledOnTouchOutside(false);
		create.show();
	}
	
	/**
	 * 列表项目点击监听;
	 */
	private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
			
			// Positions are checked from the end of m_listClass, so the four command rows must
			// stay last. With the 11 rows built in onCreate, position 10 checks for an update, 9
			// is factory reset, 8 reboot, 7 shut down, and 0 to 6 open a screen.
			if(s32Position == m_listClass.size() - 1) {//检测设备升级;
				reqDetectDevUpdate(m_strDevId);
				
			} else if(s32Position == m_listClass.size() - 2){//恢复出厂设置
				
				//显示恢复出厂设置的对话框
				showFactoryResetDialog();

			} else if(s32Position == m_listClass.size() - 3){//重启
				
				//显示设备重启的对话框
				showResetDevDialog();
				
			} else if(s32Position == m_listClass.size() - 4){//关机
				
				//显示关机确认对话框
				showSureShutDownDialog();				
			}else {//其他
				// For example, position 2 starts MaSettingVolumeActivity with the same device id
				// and type this activity received.
				Intent intent = new Intent(HbSettingActivity.this, m_listClass.get(s32Position));
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_TYPE", m_s64DevType);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * 消息接收
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// Only messages with what 4660 are read. Their obj must then be a StructDocument, and
			// the last entry of its label array names the reply, matching the command names sent
			// above.
			if(message.what == 4660){
				StructDocument stDocument = (StructDocument) message.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				//检测设备升级
				if("CheckUpdate".equals(lastLabel)){
					//隐藏对话框
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					// The loading dialog is dismissed before the result is checked, so it closes
					// on both success and failure.
					boolean isSuccess = XmlDevice.parseReqIsSuccess(document, arrayLabels);
					if(isSuccess){
						String strUpdate = XmlDevice.getStrValue(XmlDevice.parseThird(document).get("Update"));
						// On a successful reply, Update T offers the upgrade and F means the
						// device is already current. Any other value is shown as a failure, the
						// same as an unsuccessful reply.
						if("T".equals(strUpdate)){// 检测到新版本的升级包，需要升级
							showDialog();
						} else if("F".equals(strUpdate)){// 不需要升级
							ToastUtil.showTips(R.string.setting_dev_already_latest_version);
						} else {//消息失败;
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					} else {//消息失败;
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
					//设备升级
				} else if("Update".equals(lastLabel)){
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					boolean isSuccess = XmlDevice.parseReqIsSuccess(document, arrayLabels);
					if(isSuccess){
						// Only after the device accepts the update request is the non-cancelable
						// notice shown.
						showPromptDevUpdateDialog();
					} else {//消息失败;
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
					//重启
				}else if("Reset".equals(lastLabel)){
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					// Reset, FactoryReset and ShutDown replies follow one pattern: close the
					// loading dialog and let XmlDevice turn the result into a toast.
					XmlDevice.showXmlResultToastTips(document, arrayLabels);
					//恢复出厂设置
				}else if("FactoryReset".equals(lastLabel)){
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					XmlDevice.showXmlResultToastTips(document, arrayLabels);
				}else if("ShutDown".equals(lastLabel)){
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					XmlDevice.showXmlResultToastTips(document, arrayLabels);
				}
			}
			// Returning false marks the message as not consumed by this callback, so the Handler's
			// own handleMessage also runs.
			return false;
		}
	});
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A loading dialog still showing when the activity is destroyed is dismissed, so it does
		// not stay attached to a finished window.
		if (m_loadingDialog.isShowing()) {
			m_loadingDialog.dismiss();
		}
	}
}
