/*
 * Settings screen for one device: it reads the device id, channel count and type from the
 * launching intent, opens the alarm, system, WiFi, internet, network-control and peripheral
 * sub-screens, and runs a two-step version upgrade through NetManage. A CheckUpdate request goes
 * out first, and m_handler receives its reply. If an update is offered, the handler shows a dialog
 * whose buttons feed back into the same click listener, which then sends an Update request. The
 * shared loading dialog is shown before each request and dismissed when its reply arrives.
 */
package com.activity.gaosi;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaPeripheralDevActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * GS2系列产品设置界面
 *
 */
public class GsS2SettingsActivity extends MaBaseActivity
{

	/**
	 * Built anew for each CheckUpdate reply that offers an update. The btn_upgrade and
	 * btn_not_upgrade buttons exist only in the view attached to it, so it is already set whenever
	 * those cases run.
	 */
	private AlertDialog m_promptDialog;		// 选择是否进行版本升级对话框
	/**
	 * A single instance, created in onCreate and used by both requests: shown before each reqTap
	 * call and dismissed in m_handler when the matching reply arrives.
	 */
	private LoadingDialog m_dialogWait;		// 加载进度框
	private String m_strDevId;
	/**
	 * Channel count and type are only forwarded to the peripheral screen; they default to 1 and 0
	 * when the intent lacks them.
	 */
	private int m_s32DevChs;
	private long m_s64DevType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gs_s2_settings);

		// 设置通用 返回键、标题
		setBackButton();
		setTitle(R.string.all_setting);

		NetManage.getSingleton().registerHandler(m_handler);
		Intent intent = this.getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s32DevChs = intent.getIntExtra("IT_DEV_CH", 1);
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		ViewUtil.setViewListener(this, R.id.rl_change_version_upgrade, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.rl_acquire_alarm_options, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.rl_acquire_system_options, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.rl_set_wifi_parameter, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.rl_set_internet_parameter, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.rl_set_net_control, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.rl_peripheral_dev, m_onClickListener);
		m_dialogWait = new LoadingDialog(this);
	}
	
	@Override
	protected void onResume()
	{
		// Registration repeats on every resume as well as in onCreate, so the handler is
		// registered again each time this screen returns to the front.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	private OnClickListener m_onClickListener = new OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			Intent intent;
			
			switch (v.getId())
			{
				case R.id.rl_change_version_upgrade:		// 系统版本升级
					// 点击"系统版本升级"则发送"设置命令"
					m_dialogWait.show();
					// Upgrade step one: asks the device for Version, LastUpdateTime,
					// CurrentVersion and Update, and the reply is handled under the CheckUpdate
					// label in m_handler.
					byte[] bytesXml = XmlDevice
							.setSimplePara(m_strDevId, "Client", "CheckUpdate",
									new String[] {"Version", "LastUpdateTime", "CurrentVersion", "Update"});
					NetManage.getSingleton().reqTap(bytesXml, 41222);
					break;
					
				case R.id.rl_acquire_alarm_options:		// 获取报警选项
					// Each sub-screen except the peripheral one receives only the device id.
					intent = new Intent(GsS2SettingsActivity.this, SettingAlarmOptionActivity.class);
					intent.putExtra("IT_DEV_ID", m_strDevId);
					startActivity(intent);
					break;
					
				case R.id.rl_acquire_system_options:		// 获取系统选项
					intent = new Intent(GsS2SettingsActivity.this, SettingSysOptionActivity.class);
					intent.putExtra("IT_DEV_ID", m_strDevId);
					startActivity(intent);
					break;
					
				case R.id.rl_set_wifi_parameter:	// WiFi参数设置
					intent = new Intent(GsS2SettingsActivity.this, SettingClientWiFiActivity.class);
					intent.putExtra("IT_DEV_ID", m_strDevId);
					startActivity(intent);
					break;
					
				case R.id.rl_set_internet_parameter:	// 互联网参数设置
					intent = new Intent(GsS2SettingsActivity.this, SettingInternetParameterActivity.class);
					intent.putExtra("IT_DEV_ID", m_strDevId);
					startActivity(intent);
					break;
					
				case R.id.rl_set_net_control:		// 网络控制设置
					intent = new Intent(GsS2SettingsActivity.this, SettingNetControlActivity.class);
					intent.putExtra("IT_DEV_ID", m_strDevId);
					startActivity(intent);
					break;
					
				case R.id.rl_peripheral_dev:		// 外围设备
					intent = new Intent(GsS2SettingsActivity.this, MaPeripheralDevActivity.class);
					intent.putExtra("IT_DEV_ID", m_strDevId);
					intent.putExtra("IT_DEV_CH", m_s32DevChs);		// 设备通道
					intent.putExtra("IT_DEV_TYPE", m_s64DevType);	// 设备类型
					startActivity(intent);
					break;
					
				case R.id.btn_upgrade:	// 对话框确定按钮
					// 点击"确定"号则发送"版本升级"命令
					m_promptDialog.dismiss();
					m_dialogWait.show();
					// 版本更新
					bytesXml = XmlDevice.setSimplePara(m_strDevId, "Client", "Update");
					NetManage.getSingleton().reqTap(bytesXml, 41222);
					break;
					
				case R.id.btn_not_upgrade:	// 对话框取消按钮
					m_promptDialog.dismiss();
					break;
					
				default:
					break;
			}
		}
	};
	
	// 处理协议数据
	private Handler m_handler = new Handler(new Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			StructDocument stDocument = (StructDocument) msg.obj;
			Document document = stDocument.getDocument();
			String[] arrayLabels = stDocument.getArrayLabels();
			// The reply type is taken from the last entry of the label path. A path ending in
			// CheckUpdate or Update picks a branch, and any other ending falls through both
			// branches, so the message is ignored.
			String strLastLabel = arrayLabels[arrayLabels.length - 1];
			boolean isSuccess = false;
			
			if ("CheckUpdate".equals(strLastLabel))	// 版本升级检测
			{
				// The wait dialog closes before the success check, so a failed check leaves the
				// screen with neither a prompt nor a tip.
				m_dialogWait.dismiss();
				// 成功与否检测
				isSuccess = XmlDevice.parseReqIsSuccess(document, arrayLabels);
				if (isSuccess)
				{
					HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
					// 是否有新版本要更新
					if ("T".equals(XmlDevice.getStrValue(mapLabel.get("Update"))))
					{
						String strCurrentVersion = XmlDevice.getStrValue(mapLabel.get("CurrentVersion"));
						String strLastUpdateTime = XmlDevice.getStrValue(mapLabel.get("LastUpdateTime"));
						String version = XmlDevice.getStrValue(mapLabel.get("Version"));
						String versionInfo = XmlDevice.getStrValue(mapLabel.get("VerDetail"));
						// 自定义操作对话框
						AlertDialog.Builder builder = new AlertDialog.Builder(GsS2SettingsActivity.this);
						View view = View.inflate(GsS2SettingsActivity.this, R.layout.dialog_version_upgrade, null);
						TextView tvVersion = (TextView) view.findViewById(R.id.tv_version);
						TextView tvVersionInfo = (TextView) view.findViewById(R.id.tv_version_info);
						TextView tvCurrentVersion = (TextView) view
										.findViewById(R.id.tv_current_version);
						TextView tvLatelyVersionUpdateTime = (TextView) view
										.findViewById(R.id.tv_lately_version_update_time);

						// 添加操作项各控件(含监听器)
						tvVersionInfo.setText(versionInfo);
						tvVersion.setText(version);
						tvCurrentVersion.setText(strCurrentVersion);
						tvLatelyVersionUpdateTime.setText(strLastUpdateTime);

						// Both dialog buttons reuse m_onClickListener, which is how the
						// btn_upgrade and btn_not_upgrade cases get triggered.
						ButtonUtil.setButtonListener(view, R.id.btn_upgrade, m_onClickListener);
						ButtonUtil.setButtonListener(view, R.id.btn_not_upgrade, m_onClickListener);
						// 显示操作项对话框
						m_promptDialog = builder.create();
						m_promptDialog.setView(view, 0, 0, 0, 0);
						m_promptDialog.show();
					} else {
						ToastUtil.showTips(R.string.toast_is_latest_version);
					}
				}
			} else if ("Update".equals(strLastLabel)) {	// 执行版本更新升级
				m_dialogWait.dismiss();
				isSuccess = XmlDevice.parseReqIsSuccess(document, arrayLabels);
				if (isSuccess) {	// 成功
					ToastUtil.showTips(R.string.toast_version_upgrade_ok);
				} else {
					ToastUtil.showTips(R.string.toast_version_upgrade_fail);
				}
			}
			// Returning false leaves the message unconsumed, so the Handler's own handleMessage
			// runs afterwards.
			return false;
		}
	});

}
