/*
 * Lets the user register a device by ID, password and alias. It sends an AddNewDev XML request
 * through the NetManage singleton and waits for the reply on m_handler. The LAN search screen can
 * fill all three fields and set a known device type. When DeviceUtil.checkIsEnZhi accepts that
 * type, the commit first goes through a P2P password dialog. Each request starts a 20-second Timer
 * that posts message 12287 to the same handler, and cancelling the wait dialog stops that timer.
 * On an "00" result the area device list is flagged for refresh and the main activity opens.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.MaApplication;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.DeviceUuidFactory;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

public class MaAddDeviceActivity extends MaBaseActivity {

	/** 用户权限类型 */
	private int m_s32UserType;
	/** 设备ID */
	private String m_strDevId;
	/** 设备别名 */
	private String m_strDevAlias;
	/** 控件-设备ID */
	private EditText m_etDevId;
	/** 控件- 密码 */
	private EditText m_etDevPwd;
	/** 控件-设备名称 */
	private EditText m_etDevAlias;
	/** 等待对话框 */
	private LoadingDialog m_dialogWait;
	
	/**
	 * Set only after a LAN search result comes back; it gates the password dialog and whether
	 * DevType and P2pUserPwd go into the request.
	 */
	private boolean m_bIsHaveDevType;
	
	/**
	 * Meaningful only while m_bIsHaveDevType is true.
	 */
	private long m_s64DevType;
	
	/**
	 * Created fresh by each reqAddNewDev call and released by stopTimeTask.
	 */
	private Timer m_timer;
	private TimeoutTask m_timeoutTask;
	
	/**
	 * Filled by the P2P password dialog; may be empty, since that dialog accepts empty input.
	 */
	private String m_strDidUserPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ma_add_device);
		
		setTitle(R.string.title_add_device);
		
		setBackButton();
		
		Button btnRight = ButtonUtil.setButtonListener(MaAddDeviceActivity.this, R.id.btn_right, m_onClickListener);
		ButtonUtil.setButtonListener(MaAddDeviceActivity.this, R.id.btn_lan_search, m_onClickListener);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(R.string.all_commit);
		
		m_etDevId = (EditText) findViewById(R.id.et_dev_id);
		m_etDevPwd = (EditText) findViewById(R.id.et_dev_pwd);
		m_etDevAlias = (EditText) findViewById(R.id.et_dev_alias);
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setCanceledOnTouchOutside(false);
		// Outside touches are disabled, so this runs on back-key cancel or on a cancel() call; it
		// drops the pending timeout so no late timeout tip appears.
		m_dialogWait.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				stopTimeTask();
			}
		});

		// Read once here; values 8 and 9 decide ReqType in reqAddNewDev.
		m_s32UserType = SharedPreferencesUtil.getUserType();

		NetManage.getSingleton().registerHandler(m_handler);
	}

	@Override
	protected void onResume() {
		// Registered again on every resume so this screen's handler is the one NetManage holds
		// while it is in the foreground.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The one returned ID fills the ID, password and alias fields alike.
			String strId = data.getStringExtra("IT_RESULT_DATA_KEY");
			if (TextUtils.isEmpty(strId)) {
				return;
			}
			m_etDevId.setText(strId);
			m_etDevPwd.setText(strId);
			m_etDevAlias.setText(strId);
			// Every device picked from LAN search gets this fixed type, which the commit path then
			// tests with checkIsEnZhi.
			m_s64DevType = 3774873600L;
			m_bIsHaveDevType = true;
		}
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_right:
				m_strDevId = m_etDevId.getText().toString();
				m_strDevAlias = m_etDevAlias.getText().toString();
				// ID and alias are required; the password field may stay empty.
				if (TextUtils.isEmpty(m_strDevId) || TextUtils.isEmpty(m_strDevAlias)) {
					ToastUtil.showTips(R.string.add_device_null_hint);
					break;
				}
				
				// For such a device the request is deferred until the P2P password dialog is
				// confirmed.
				if (m_bIsHaveDevType && DeviceUtil.checkIsEnZhi(m_s64DevType)) {
					showInputPidUserPwd();
					break;
				}
				
				reqAddNewDev();
				break;
				
			case R.id.btn_lan_search:
				startActivityForResult(new Intent(MaAddDeviceActivity.this, MaLanSearchActivity.class), 0);
				break;
				
			default:
				break;
			}
		}
	};
	
	
	/**
	 * 弹出对话框，获取P2P设备用户密码
	 */
	private void showInputPidUserPwd() {
		final EditText editText = new EditText(this);
		editText.setHint(R.string.add_device_p2p_pwd);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.add_device_input_p2p_pwd);
		builder.setView(editText);
		// Null listener here, real one set after show(), so a format error keeps the dialog open
		// instead of auto-dismissing it.
		builder.setPositiveButton(R.string.all_sure, null);
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
					
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				
			}
		}).create();
		
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// getButton only returns the button once the dialog is shown, hence this order.
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_strDidUserPwd = editText.getText().toString().trim();
				//设备用户ID、密码输入规则
				if (!TextUtils.isEmpty(m_strDidUserPwd) 
						&& !Pattern.matches("^[A-Za-z0-9]+$", m_strDidUserPwd)) {
					ToastUtil.showTips(R.string.all_set_format_err);
					return;
				}
				
				dialog.cancel();
				reqAddNewDev();
			}
		});
	}
	
	/**
	 * 请求增加新设备
	 */
	private void reqAddNewDev() {
		m_dialogWait.show();
		
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		// The logged-in account is sent both as requester and as owner.
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
		editMapLabel.put("DevOwnerId", XmlDevice.setStrValue(MaApplication.getAccount()));
		// User type 8 sends ReqType 3, type 9 sends 2, and any other type omits ReqType.
		if(m_s32UserType == 8){//用户类型为客户
			editMapLabel.put("ReqType", XmlDevice.setS32Value(3));
		}
		if (m_s32UserType == 9) {//用户类型为维修公司
			editMapLabel.put("ReqType", XmlDevice.setS32Value(2));
		}
		editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
		editMapLabel.put("Psw", XmlDevice.setStrValue(m_etDevPwd.getText().toString()));
		editMapLabel.put("Alias", XmlDevice.setStrValue(m_strDevAlias));
		editMapLabel.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
		if (m_bIsHaveDevType) {
			editMapLabel.put("DevType", XmlDevice.setS64Value(m_s64DevType));
			if (DeviceUtil.checkIsEnZhi(m_s64DevType)) {
				editMapLabel.put("P2pUserPwd", XmlDevice.setStrValue(m_strDidUserPwd));
			}
		}

		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "AddNewDev", editMapLabel, R.array.AddNewDev);
		NetManage.getSingleton().reqTap(bytesXml, 242);
		
		// 20 * 1000 ms gives 20 s before TimeoutTask fires once.
		m_timer = new Timer();
		m_timeoutTask = new TimeoutTask();
		m_timer.schedule(m_timeoutTask, 20 * 1000);
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4660:
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// Only the last label of the reply path is checked, so replies to other commands
				// are ignored here.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if ("AddNewDev".equals(lastLabel)) {
					// Cancelling runs the dialog's cancel listener, which also stops the timeout
					// timer.
					m_dialogWait.cancel();
					
					HashMap<String, String> hmData = XmlDevice.parseThird(document);
					String strErr = XmlDevice.getStrValue(hmData.get("Err"));
					// "00" is success; any other code is turned into a message by
					// getCmdResultString.
					if ("00".equals(strErr)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						MaApplication.setIsUpdateAreaDevList(true);
						// Resets the application-wide add-device type and features to 0 before
						// leaving.
						MaApplication.setAddDevType(0L);
						MaApplication.setAddDevFeaturesType(0);
						startActivity(new Intent(MaAddDeviceActivity.this, MaMainActivity.class));
					} else {
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strErr));
					}
				}
				break;
				
			case 12287:
				// Same cancel path as a reply, so the timer is released here too.
				m_dialogWait.cancel();
				ToastUtil.showTips(R.string.all_network_timeout);
				break;
				
			default:
				break;
			}
			return false;
		}
	});
	
	@Override
	protected void onDestroy() {
		// Closes a still-visible wait dialog before the activity's window goes away.
		if (m_dialogWait.isShowing()) {
			m_dialogWait.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Nulls both fields, so repeated calls do nothing.
	 */
	private void stopTimeTask() {
		if (m_timeoutTask != null) {
			m_timeoutTask.cancel();
			m_timeoutTask = null;
		}
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}
	
	/**
	 * Runs on the Timer's own thread, so it only posts a message and the handler does the UI work.
	 */
	class TimeoutTask extends TimerTask {
		@Override
		public void run()
		{
			m_handler.sendEmptyMessage(12287);
		}
	}

}
