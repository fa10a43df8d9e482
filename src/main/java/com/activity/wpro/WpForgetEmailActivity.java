/*
 * Resets an account password through an emailed security code. Tapping the get-code button checks
 * the email and asks AppServerManager for server info; the request for the code is only sent when
 * the ACTION_UPDATE_SERVER_INFO broadcast arrives. If the broadcast reports a failure, the code
 * falls back to a login server saved in preferences. Replies to both the GetSecurityCode and
 * Register requests come back to m_handler, which tells them apart by the last label. A sent code
 * starts a 120-second resend countdown in ResendHandler. A successful Register swaps the stored
 * account record and saved credentials for the new password, then finishes.
 */
package com.activity.wpro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldeto.manage.NetOtManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.AppServerManager;
import com.util.AppUtil;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

@SuppressWarnings("deprecation")
public class WpForgetEmailActivity extends Activity {

	private EditText m_etAccount;
	private EditText m_etCode;
	private EditText m_etPassword;
	private Button m_btnGetCaptcha;
	private Button m_btnCommit;

	private LoadingDialog m_dialogWait;
	private ResendHandler m_resendHandler;

	private TextView m_tvGetCaptcha;
	/**
	 * Seconds left before a new code may be requested; ResendHandler counts it down and puts it
	 * back to 120 when it runs out.
	 */
	private int m_s32Time = 120;

	private NetOtManage m_netOtManage; // 平台网络调用接口类
	private int m_s32CustomId;
	private String m_strAccount;
	private String m_strCode;
	private String m_strPsw;
	/**
	 * Mirror of m_accountInfos as a list, so the record for an account can be found by index and
	 * removed; each entry reads "account/password/customId".
	 */
	private List<String> m_listAccountInfos;// 账号信息集合
	private Set<String> m_accountInfos; // 本地存储账号信息

	/**
	 * Receives the result of the regServerInfo call made on the get-code tap; only then is the
	 * security-code request sent.
	 */
	private BroadcastReceiver m_broadcastReceiverServerInfo = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_UPDATE_SERVER_INFO".equals(action)) {
				// A missing extra reads as -1 and so goes down the failure path.
				int s32Connection = intent.getIntExtra(
						"IT_SERVER_INFO_UPDATE", -1);
				switch (s32Connection) {
				case -2:
				case -1:
					// The fallback is only tried when AppUtil.checkEditAddress returns false. The
					// saved value must split on "_" into four parts, read as register address,
					// register port, push ip and push port; for example "a_1_b_2" saves address a,
					// port 1, push ip b and push port 2.
					if (!AppUtil.checkEditAddress()) {
						String strLoginServerInfo = SharedPreferencesUtil
								.getLoginServer(m_s32CustomId);
						if (!TextUtils.isEmpty(strLoginServerInfo)) {
							String[] arrayLoginServerInfo = strLoginServerInfo
									.split("_");
							if (arrayLoginServerInfo.length == 4) {
								SharedPreferencesUtil
										.saveRegAddress(arrayLoginServerInfo[0]);
								SharedPreferencesUtil
										.saveRegPort(XmlDevice
												.changeStrToS32(arrayLoginServerInfo[1]));
								SharedPreferencesUtil
										.savePushIp(arrayLoginServerInfo[2]);
								SharedPreferencesUtil
										.savePushPort(XmlDevice
												.changeStrToS32(arrayLoginServerInfo[3]));
								regSecurityCode();
								// Returns before the dismiss and error toast below, because the
								// request is now under way and its reply will dismiss the dialog.
								return;
							}
						}
					}
					// Any other field count, an empty saved value or a set edit address ends here
					// with the dialog shown at the tap dismissed.
					m_dialogWait.dismiss();
					ToastUtil.showTips(R.string.register_custom_id_error);
					break;
				case 100:
					// On 100 the code request goes out at once, using the register address already
					// in preferences.
					regSecurityCode();
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Window window = getWindow();
		// On API 23 and up the layout is drawn behind a transparent status bar; the title bar is
		// also made transparent at the end of onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int option = window.getDecorView().getSystemUiVisibility();
			option |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;					
			option |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;						
			window.getDecorView().setSystemUiVisibility(option);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_wp_forget_password_email);

		setBackButton();
		((TextView) findViewById(R.id.tv_title))
				.setText(R.string.forget_change_password);

		// Read once here; used for the server lookup, the fallback server key and the account
		// record saved after a reset.
		m_s32CustomId = SharedPreferencesUtil.getLoginCustomId();
		initView();

		// 等待对话框
		m_dialogWait = new LoadingDialog(this);

		m_listAccountInfos = new ArrayList<String>();
		m_accountInfos = SharedPreferencesUtil.getAccountSetInfo();
		// Preferences may hold no set yet, so an empty one is used and later saved in its place.
		if (m_accountInfos == null) {
			m_accountInfos = new HashSet<String>();
		}
		// 加入集合
		m_listAccountInfos.addAll(m_accountInfos);

		m_netOtManage = new NetOtManage();
		// Registered here and unregistered in onDestroy, so replies are only handled while this
		// activity exists.
		registerServerInfoBroadcastReceiver();

		findViewById(R.id.ll_title_bar).setBackgroundResource(R.color.transparent);
	}

	protected void setBackButton() {
		ViewUtil.setViewListener(this, R.id.ib_left, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Shared by the get-code and commit buttons; both refuse to start without a network
	 * connection.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 获取验证码
			case R.id.btn_get_captcha:
				if (!AppUtil.isNetworkConnected()) {
					ToastUtil.showTips(R.string.alert_network_connect_fail);
					break;
				}
				String strAccount = m_etAccount.getText().toString().trim();
				if (TextUtils.isEmpty(strAccount)) {
					ToastUtil.showTips(R.string.register_number_is_null);
				} else if (checkIsEmail(strAccount)) {
					// No code request is sent here; it waits for the server-info broadcast, and
					// the dialog stays shown until that path or the reply dismisses it.
					AppServerManager.getInstance()
							.regServerInfo(m_s32CustomId);
					m_dialogWait.show();
				} else {
					ToastUtil.showTips(R.string.register_email_format_error);
				}
				break;
			// 提交申请
			case R.id.btn_commit:
				if (!AppUtil.isNetworkConnected()) {
					ToastUtil.showTips(R.string.alert_network_connect_fail);
					break;
				}
				verifyInput();
				break;
			}
		}
	};
	/**
	 * Receives the replies of reqXmlTap; a message with what 4660 carries a StructDocument whose
	 * last label names the request it answers. Returning false leaves the message to any further
	 * handling.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4660:
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if ("GetSecurityCode".equals(lastLabel)) {
					m_dialogWait.dismiss();
					HashMap<String, String> map = XmlDevice
							.parseThird(document);
					String strErrCode = (String) map.get("Err");
					strErrCode = XmlDevice.getStrValue(strErrCode);
					// An error code of "00" means success; any other code is turned into a message
					// by DeviceUtil.getCmdResultString.
					if (strErrCode.equals("00")) {
						ToastUtil.showTips(R.string.forget_email_get_code);
						// Starts the resend countdown; the get-code button stays disabled until it
						// ends.
						m_resendHandler = new ResendHandler();
						m_resendHandler.sendEmptyMessage(0);
					} else {
						ToastUtil.showTips(DeviceUtil
								.getCmdResultString(strErrCode));
					}
				} else if ("Register".equals(lastLabel)) {// 注册
					m_dialogWait.dismiss();
					HashMap<String, String> map = XmlDevice
							.parseThird(document);
					String strErrCode = (String) map.get("Err");
					strErrCode = XmlDevice.getStrValue(strErrCode);
					if (strErrCode.equals("00")) {
						ToastUtil.showTips(R.string.forget_relogin_tips);
						m_btnCommit.setText(R.string.register_back_login);

						int s32Position = -1;
						for (int i = 0; i < m_listAccountInfos.size(); i++) {
							String strAccount = m_listAccountInfos.get(i)
									.split("/")[0];
							if (m_strAccount.equals(strAccount)) {
								s32Position = i;
							}
						}
						if (s32Position != -1) {
							m_listAccountInfos.remove(s32Position);
							// The set is rebuilt from the list so that the record with the old
							// password is dropped before the new one is added.
							m_accountInfos.clear();
							m_accountInfos.addAll(m_listAccountInfos);
						}

						// 记录登录账号
						String strAccountInfo = m_strAccount + "/" + m_strPsw
								+ "/" + m_s32CustomId;
						m_accountInfos.add(strAccountInfo);
						SharedPreferencesUtil.saveAccountSetInfo(m_accountInfos);
						SharedPreferencesUtil.saveAccount(m_strAccount);
						SharedPreferencesUtil.savePassword(m_strPsw);
						SharedPreferencesUtil.saveLoginCustomId(m_s32CustomId);
						finish();
					} else {
						// A failed reset clears the code field so that a new code has to be
						// entered.
						m_etCode.setText("");
						ToastUtil.showTips(DeviceUtil
								.getCmdResultString(strErrCode));
					}
				}
				break;

			}
			return false;
		}
	});

	private void initView() {
		m_etAccount = (EditText) findViewById(R.id.et_email);
		m_etCode = (EditText) findViewById(R.id.et_captcha);
		m_etPassword = (EditText) findViewById(R.id.et_password);
		// Gives the password field the same font as the email field.
		m_etPassword.setTypeface(m_etAccount.getTypeface());
		m_btnGetCaptcha = ButtonUtil.setButtonListener(this, R.id.btn_get_captcha,
				m_onClickListener);
		m_btnCommit = ButtonUtil.setButtonListener(this, R.id.btn_commit,
				m_onClickListener);
		// Registered with no listener; the text view only shows the countdown or the prompt to
		// request a new code.
		m_tvGetCaptcha = (TextView) ViewUtil.setViewListener(this,
				R.id.tv_get_captcha, null);
		m_tvGetCaptcha.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	private void registerServerInfoBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_UPDATE_SERVER_INFO");
		registerReceiver(m_broadcastReceiverServerInfo, intentFilter);
	}

	private boolean checkIsEmail(String email) {
		Pattern pattern = Pattern
				.compile(
						"^[a-zA-Z0-9._%+-]+@(?!.*\\.\\..*)[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}$",
						Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Reads the three fields into the members that register and the Register reply handler use;
	 * only the account is trimmed.
	 */
	protected void verifyInput() {
		m_strAccount = m_etAccount.getText().toString().trim();
		m_strCode = m_etCode.getText().toString();
		m_strPsw = m_etPassword.getText().toString();

		if (TextUtils.isEmpty(m_strAccount) || TextUtils.isEmpty(m_strCode)
				|| TextUtils.isEmpty(m_strPsw)) {
			ToastUtil.showTips(R.string.register_null_hint);
		} else if (checkIsEmail(m_strAccount)) {
			m_dialogWait.show();
			register();
		} else {
			ToastUtil.showTips(R.string.register_email_format_error);
		}
	}

	/**
	 * @method 获取验证码
	 */
	private void regSecurityCode() {
		// The register address and port are read from preferences, where the receiver's fallback
		// may just have stored them.
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
		stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
		m_netOtManage.setNetInfo(stNetInfo);

		// Re-read from the field at send time, not at tap time, so the account sent is the one in
		// the field when the broadcast arrives.
		m_strAccount = m_etAccount.getText().toString().trim();
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Account", XmlDevice.setStrValue(m_strAccount));
		editMapLabel.put("Mode", XmlDevice.setS32Value(5));
		editMapLabel.put("AreaId", XmlDevice.setS32Value(1));

		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetSecurityCode",
				editMapLabel, R.array.GetSecurityCode);
		m_netOtManage.reqXmlTap(m_handler, bytesXml, 192);
	}

	/**
	 * @method 注册
	 */
	private void register() {
		// register sets no net info of its own and reuses m_netOtManage as regSecurityCode
		// configured it. The password goes through setPwdValue while the other fields use
		// setStrValue or setS32Value.
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Account", XmlDevice.setStrValue(m_strAccount));
		editMapLabel.put("Psw", XmlDevice.setPwdValue(m_strPsw));
		editMapLabel.put("Mode", XmlDevice.setS32Value(1));
		editMapLabel.put("SecurityCode", XmlDevice.setStrValue(m_strCode));

		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "Register",
				editMapLabel, R.array.Register);
		m_netOtManage.reqXmlTap(m_handler, bytesXml, 193);
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed before the window goes away if a reply never arrived.
		if (m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
		if (m_broadcastReceiverServerInfo != null) {
			unregisterReceiver(m_broadcastReceiverServerInfo);
		}
		// Pending countdown ticks are dropped so they do not update views after the activity is
		// gone.
		if (m_resendHandler != null) {
			m_resendHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * Each tick with what 0 shows the seconds left, counts down by one and posts the next tick
	 * after 1000 ms. Starting at 120, the values 120 down to 0 are shown, 121 ticks in all. The
	 * tick after 0 resets the counter and re-enables the get-code button.
	 */
	private class ResendHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (m_s32Time >= 0) {
					String strTmp = getString(R.string.register_timer);
					m_tvGetCaptcha.setText(String.format(strTmp, m_s32Time));
					m_tvGetCaptcha.setTextColor(Color.LTGRAY);
					m_btnGetCaptcha.setEnabled(false);
					m_s32Time--;
					// Posts through the field, so the chain runs on the handler created for the
					// most recent successful code request.
					m_resendHandler.sendEmptyMessageDelayed(0, 1000);
				} else {
					m_s32Time = 120;
					m_tvGetCaptcha.setText(R.string.register_again_get_security_code);
					m_tvGetCaptcha.setTextColor(Color.BLUE);
					m_btnGetCaptcha.setEnabled(true);
				}
			}

		}
	}
}
