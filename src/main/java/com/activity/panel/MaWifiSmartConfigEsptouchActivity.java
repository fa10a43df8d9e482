/*
 * Lets the user enter a Wi-Fi SSID and password and runs an ESPTouch smart-config task in the
 * background to send them to a nearby device, reporting progress and results in one shared
 * progress dialog. On resume it fills the SSID field from the connected network and builds a
 * pick-list from the configured networks. Pressing the config button starts the AsyncTask and a
 * timer thread that posts a seconds counter to a main-thread handler. At 20 seconds, for user
 * types 8 or 9, the handler closes the progress dialog and offers to open the capture screen. The
 * flag m_bIsOpenThreadTime keeps the timer running until the dialog is dismissed, the activity
 * stops or the timeout fires.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaCaptureActivity;
import com.espressif.iot.esptouch.EspWifiAdminSimple;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.NetworkManager;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaWifiSmartConfigEsptouchActivity extends MaBaseActivity {
	/**
	 * Private members
	 */
	private EspWifiAdminSimple m_wifiAdmin;			///ESPTOUCH类实例对象
	/**
	 * One dialog instance is reused for every run; each task sets its message, button and
	 * listeners again in onPreExecute.
	 */
	private ProgressDialog m_progressDialog;		///进度框实例
	private EditText m_etSsid,m_etPsw;				///Edit控件
	private WifiManager m_wifiManager;				///Wifi管理实例
	/**
	 * SSIDs of the configured networks with surrounding quotes removed, in the same order as the
	 * list rows. It stays null until onResume finds at least one network.
	 */
	private String[] m_ssidArray;					///Ssid列表
	private LinearLayout m_layoutListSsid;			///列表layout
	private ListView m_lvSsid;						///Ssid列表
	
	private final int DIALOG_CONNECTION_SUCCESS = 0;///连接成功
	private final int DIALOG_CONNECTION_FAILURE = 1;///连接失败
	private final int DIALOG_NO_NETWORK			= 2;///没有网络
	private final int DIALOG_CONNECTION_TIMEOUT	= 3;///连接超时
	
	/**
	 * Loop condition of ThreadTime. It is set when configuration starts and cleared by onStop, by
	 * dismissing the progress dialog or by the timeout.
	 */
	private boolean m_bIsOpenThreadTime;			///是否打开计时线程
	/**
	 * Volatile so a running ThreadTime sees when it has been replaced; an older thread exits once
	 * this no longer points to it.
	 */
	private volatile ThreadTime m_threadTime;		///当前计时线程
	
	/**
	 * Click event
	 */
	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_config: ///配置wifi按钮
					/// Hide soft-input keyboard
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)  ;
					imm.hideSoftInputFromWindow(m_etPsw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)  ;
		            
		            if (m_wifiManager.isWifiEnabled()) { ///检查wifi是否打开
		            	
		        		String apSsid = m_etSsid.getText().toString();	///得到Ssid编辑框
		        		String apPassword = m_etPsw.getText().toString();///得到密码编辑框
		        		// BSSID of the access point the phone is connected to now. It is sent
		        		// along with the typed SSID.
		        		String apBssid = m_wifiAdmin.getWifiConnectedBssid();///得到之前连接wifi BSSID
		        		// Asks the task for one device result. It is a string because every
		        		// AsyncTask parameter is a String, and doInBackground parses it back.
		        		String taskResultCountStr = Integer.toString(1);
		        		///开始配置
		        		new EsptouchAsyncTask3().execute(apSsid, apBssid, apPassword,
		        				taskResultCountStr);
		        		///配置过程中需要打开线程等待20S超时
		      			m_bIsOpenThreadTime = true;
		      			// Replacing m_threadTime makes any earlier timer loop stop at its next
		      			// check, so only the new count, starting at 0, reaches the handler.
		      			m_threadTime = new ThreadTime();
		      			m_threadTime.start();
		      			
		            } else {
		            	///提示开启wifi连接
		            	showUserDialog(DIALOG_NO_NETWORK);
		            }
		            break;
	            case R.id.et_ssid://按Ssid编辑框
	            case R.id.ibtn_wifi_icon: ///wifi列表按钮
	            	/// Hide soft-input keyboard
					imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)  ;
					imm.hideSoftInputFromWindow(m_etPsw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)  ;
					
					// The list only toggles when there are SSIDs to show; otherwise it is kept
					// hidden.
					if(m_ssidArray != null && m_ssidArray.length > 0) {
						if(m_layoutListSsid.isShown()) {
							m_layoutListSsid.setVisibility(View.GONE);
						} else {
							m_layoutListSsid.setVisibility(View.VISIBLE);
						}
					} else {
						m_layoutListSsid.setVisibility(View.GONE);
					}
	                break;
            default:
				break;
            }
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_wifi_smart_config_esptouch);
		setBackButton();
	    setTitle(R.string.smartconfig_title);
		///对象实例化
		m_wifiAdmin = new EspWifiAdminSimple(this);
		m_progressDialog = new ProgressDialog(this);
		m_etSsid = (EditText)findViewById(R.id.et_ssid);
		m_etPsw = (EditText)findViewById(R.id.et_psw);
		m_lvSsid = (ListView)findViewById(R.id.lv_list);
		m_layoutListSsid = (LinearLayout)this.findViewById(R.id.layout_list_ssid);
		
		ButtonUtil.setButtonListener(this, R.id.btn_config,m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ibtn_wifi_icon,m_onClickListener);///设置按键监听
		ViewUtil.setViewListener(this, R.id.et_ssid,m_onClickListener);///设置按键监听
		
		///得到WIFI管理对象
		m_wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//得到连接的wifi名字
		if (m_wifiManager.isWifiEnabled() && NetworkManager.isWifiConnected()) {
			// getSSID returns the name wrapped in double quotes when it can be decoded as UTF-8,
			// so "\"Home\"" becomes Home.
			String strSsid = m_wifiManager.getConnectionInfo().getSSID();
			if(TextUtils.isEmpty(strSsid) == false) {
				if(strSsid.startsWith("\"") && strSsid.endsWith("\"")){
					strSsid = strSsid.substring(1, strSsid.length()-1);
				}
				m_etSsid.setText(strSsid);
			}
		}

		///从配置wifi列表中得到ssid
		List<WifiConfiguration> listConfiguredNetworks = m_wifiManager.getConfiguredNetworks();
		final int s32Count;
		// A null or empty result leaves m_ssidArray as an earlier resume left it, so the old list
		// stays.
		if (listConfiguredNetworks != null && listConfiguredNetworks.size() > 0) {
			s32Count = listConfiguredNetworks.size();
			m_ssidArray = new String[s32Count];
			String strSsid;
			for (int i = 0; i < s32Count; ++i)
			{
				strSsid = listConfiguredNetworks.get(i).SSID;
				if(!TextUtils.isEmpty(strSsid) && strSsid.startsWith("\"") && strSsid.endsWith("\"")){
					strSsid = strSsid.substring(1, strSsid.length()-1);
				}
				m_ssidArray[i] = strSsid;
			}
		}

		///从ssid队列中创建ssid显示列表
		List<HashMap<String, Object>> Data = new ArrayList<HashMap<String, Object>>();
		if(m_ssidArray != null && m_ssidArray.length > 0) {
			SimpleAdapter adapter = null;			
			for (String ssid : m_ssidArray) {
				HashMap<String, Object> map = new HashMap<String, Object> ();
				map.put("ssid", ssid);
				Data.add(map);
			}
			adapter = new SimpleAdapter(this,
					Data,														// 数据来源
					R.layout.item_wifi_ssid_name, 							// ListItem的XML实现
					new String[] { "ssid" },									// 动态数组与ListItem对应的子项
					new int[] { R.id.tv_title }									// ListItem的XML文件里面的相应ID
			);
			m_lvSsid.setAdapter(adapter);
			
			///ssid列表监听器
			m_lvSsid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					m_layoutListSsid.setVisibility(View.GONE);
					// Guards against a row index past the array. Choosing a row fills the SSID
					// field and closes the list.
					if(position < m_ssidArray.length)
						m_etSsid.setText(m_ssidArray[position]);
				}
			});
		}
	}

	/**
	 *	显示提示框
	 * @param s32Type
	 */
	private void showUserDialog(final int s32Type) {
		// Chooses the message by type; any other type shows only the title. The single button just
		// cancels the dialog.
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.all_tips);
	    if (s32Type == DIALOG_NO_NETWORK)
	        dialogBuilder.setMessage(getString(R.string.alert_no_network_title));
	    else if (s32Type == DIALOG_CONNECTION_FAILURE)
	        dialogBuilder.setMessage(getString(R.string.alert_network_connect_fail));
	    else if (s32Type == DIALOG_CONNECTION_TIMEOUT)
	        dialogBuilder.setMessage(getString(R.string.all_network_timeout));
	    else if (s32Type == DIALOG_CONNECTION_SUCCESS)
	        dialogBuilder.setMessage(getString(R.string.alert_network_connect_ok));
	    dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialogInterface, int which) {
	        	dialogInterface.cancel();
	        }
	    });
	    final AlertDialog alertDialog = dialogBuilder.create();
	    alertDialog.show();
	}
	
	@Override
	protected void onStop() {
        // Dismissing triggers the dismiss listener set in onPreExecute. The flag is also cleared
        // directly, so the timer stops even when no dialog was shown.
        if (m_progressDialog.isShowing())
        	m_progressDialog.dismiss();
        m_bIsOpenThreadTime = false;
		super.onStop();
	}
	
	/**
	 * mLock guards mEsptouchTask, which the background thread creates while the UI-thread cancel
	 * listener may interrupt it.
	 */
	private class EsptouchAsyncTask3 extends AsyncTask<String, Void, List<IEsptouchResult>> {

		private final Object mLock = new Object();
		private IEsptouchTask mEsptouchTask;
		
		@Override
		protected void onPreExecute() {
			m_progressDialog.setMessage(getString(R.string.smartconfig_esptouch_configuring));
			m_progressDialog.setCanceledOnTouchOutside(false);
			// Cancelling the dialog, for example with Back, interrupts the running task. If the
			// task does not exist yet, nothing happens.
			m_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					synchronized (mLock) {
						if (mEsptouchTask != null) {
							mEsptouchTask.interrupt();
						}
					}
				}
			});
			// The handler is empty; the button is disabled while the task runs. getButton only
			// returns it after show(), so disabling must follow show.
			m_progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.all_please_wait), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			m_progressDialog.show();
			m_progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			// Closing the dialog by any route stops the timeout thread.
			m_progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					m_bIsOpenThreadTime = false;
				}
			});
		}

		@Override
		protected List<IEsptouchResult> doInBackground(String... params) {
			
			int taskResultCount = -1;
			List<IEsptouchResult> resultList = null;
			synchronized (mLock) {
				///获取当前wiif名字的ascll码
				String apSsid = m_wifiAdmin.getWifiConnectedSsidAscii(params[0]);
				String apBssid = params[1];
				String apPassword = params[2];
				String taskResultCountStr = params[3];
				taskResultCount = Integer.parseInt(taskResultCountStr);
				///实例化Esptoiche对象
				mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, MaWifiSmartConfigEsptouchActivity.this);
				///设置监听回调
				mEsptouchTask.setEsptouchListener(new IEsptouchListener(){

					@Override
					public void onEsptouchResultAdded(final IEsptouchResult result) {
						// Posted to the UI thread so the toast is shown there, whatever thread
						// calls the listener.
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.showTips(result.getBssid() + getString(R.string.smartconfig_esptouch_connected));
							}
						});
					}
				});
			}
			// Runs outside the lock, so the cancel listener can take mLock and interrupt the task
			// while it blocks here.
			try {///开始配置
				resultList = mEsptouchTask.executeForResults(taskResultCount);
			} catch (Exception e) {
				// An exception leaves resultList null, which onPostExecute shows as failure.
				e.printStackTrace();
			}
			return resultList;
		}

		@Override
		protected void onPostExecute(List<IEsptouchResult> result) {
			// The button becomes an enabled OK button. Pressing it dismisses the dialog, and that
			// also clears the timer flag.
			m_progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
			m_progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.all_sure);
			if (result == null) {
				m_progressDialog.setMessage(getString(R.string.smartconfig_esptouch_failed));
				return;
			}
			// The first result decides cancelled or success for the whole list. A cancelled task
			// leaves the message unchanged.
			IEsptouchResult firstResult = result.get(0);
			// check whether the task is cancelled and no results received
			if (!firstResult.isCancelled()) {
				int count = 0;
				///检查任务是否成功
				if (firstResult.isSuc()) {
					StringBuilder sb = new StringBuilder();
					for (IEsptouchResult resultInList : result) {
						sb.append(getString(R.string.smartconfig_esptouch_success) + "! "+"SSID=")
							.append(resultInList.getBssid())
							.append(", IP=")
							.append(resultInList.getInetAddress().getHostAddress())
							.append("\n");
						// The check comes after the append: count goes 0..6, so at most 7 lines
						// are written before the break.
						if (count > 5) {
							break;
						}
						count++;
					}
					m_progressDialog.setMessage(sb.toString());				
				} else {
					m_progressDialog.setMessage(getString(R.string.smartconfig_esptouch_failed));
				}
			}
		}
	}

	/**
	 * 20秒超时测试线程
	 */
	private class ThreadTime extends Thread{
		public void run()
		{
			// The counter is sent before each one-second sleep, so message 0 comes at once and 20
			// about 20 seconds later.
			int s32Time = 0;
			while (m_bIsOpenThreadTime && m_threadTime == this)
			{
				// m_handler was built on the main thread when the activity was created, so
				// handleMessage runs on the UI thread.
				Message msg = new Message();
				msg.arg1 = s32Time;
				m_handler.sendMessage(msg);
				SystemClock.sleep(1000);
				s32Time++;
			}
		}
	}

	/**
	 * 20秒超时监听器
	 */
	private Handler m_handler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			// Clearing the flag ends the timer loop at its next check. For other user types the
			// timeout only stops the timer and leaves the dialog open.
			if (msg.arg1 >= 20){
				m_bIsOpenThreadTime = false;
				
				// Only user types 8 and 9 get the follow-up dialog.
				int s32UserType = SharedPreferencesUtil.getUserType();
				if (s32UserType == 8 || s32UserType == 9) {
					if (m_progressDialog.isShowing())
						m_progressDialog.dismiss();
					showQrDialog();
				}
			}
			return false;
		}
	});
	
	/**
	 *	配置完成出现对话框提示
	 */
	private void showQrDialog(){
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.all_tips);
		dialogBuilder.setMessage(getString(R.string.ap_config_set_finish));
		dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// OK opens MaCaptureActivity with ACTIVITY_CLASS 1 and closes this screen; Cancel
				// just closes the dialog.
				Intent intent = new Intent(MaWifiSmartConfigEsptouchActivity.this, MaCaptureActivity.class);
				intent.putExtra("ACTIVITY_CLASS", 1);
				startActivity(intent);
				finish();
			}
		});
		dialogBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	    final AlertDialog alertDialog = dialogBuilder.create();
	    alertDialog.show();
	}

}
