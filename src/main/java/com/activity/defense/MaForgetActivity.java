/*
 * Resets an account password through a security code the server sends. Tapping the captcha button
 * asks AppServerManager for server info, and the answer comes back as an
 * "ACTION_UPDATE_SERVER_INFO" broadcast. The receiver then calls regSecurityCode, which sends a
 * GetSecurityCode XML request through NetOtManage. Replies reach m_handler, and on success
 * ResendHandler runs a countdown that keeps the button disabled. Commit checks the fields, and
 * register sends the account, new password and code; on success the stored account list and login
 * preferences are rewritten and the screen closes.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import org.w3c.dom.Document;

public class MaForgetActivity extends Activity {

    private EditText m_etAccount;
    private EditText m_etCustomId;
    private EditText m_etCode;
    private EditText m_etPassword;
    private Button m_btnGetCaptcha;
    private TextView m_tvGetCaptcha;
    private Button m_btnCommit;
    private NetOtManage m_netOtManage;
    private LoadingDialog m_dialogWait;

    /**
     * Ordered copy of m_accountInfos, so an entry can be found by index and removed; each entry
     * has the form account/password/customId, as built after a successful reset.
     */
    private List<String> m_listAccountInfos;
    private Set<String> m_accountInfos;

    private String m_strAccount;
    private String m_strPsw;
    private String m_strCode;

    /**
     * Countdown in seconds shown after a code is sent; ResendHandler counts it down and sets it
     * back to 120 once it drops below zero.
     */
    private int m_s32Time = 120;
    /**
     * Set in regServerInfo; if commit runs before any code request it stays 0 and is saved as 0.
     */
    private int m_s32CustomId;

    private ResendHandler m_resendHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The transparent status bar with dark icons is only set up from API 23 on; below that,
        // onResume hides the spacer view that stands in for the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int option = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // Panning instead of resizing keeps the layout size fixed and moves the focused field
        // above the keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_ma_forget_password);
        //设置返回键
        setBackButton();
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.forget_change_password);
        initView();
        m_dialogWait = new LoadingDialog(this);
        m_listAccountInfos = new ArrayList<>();
        // Null from preferences becomes an empty set, so the later clear and add calls in
        // m_handler have a set to work on.
        m_accountInfos = SharedPreferencesUtil.getAccountSetInfo();
        if (null == m_accountInfos) {
            m_accountInfos = new HashSet<>();
        }
        m_listAccountInfos.addAll(m_accountInfos);
        m_netOtManage = new NetOtManage();
        // Must be registered before regServerInfo can run, or its reply broadcast would be missed;
        // it is unregistered in onDestroy.
        registerServerInfoBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            findViewById(R.id.view_status_bar).setVisibility(View.GONE);
        }
        super.onResume();
    }

    protected void setBackButton() {
        ViewUtil.setViewListener(this, R.id.ib_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        m_etAccount = (EditText) this.findViewById(R.id.et_phone);
        m_etCustomId = (EditText) this.findViewById(R.id.et_custom_id);
        m_etCode = (EditText) this.findViewById(R.id.et_captcha);
        m_etPassword = (EditText) this.findViewById(R.id.et_password);
        // Password input types can switch to another font, so the account field's typeface is
        // copied to keep both fields alike.
        m_etPassword.setTypeface(m_etAccount.getTypeface());
        m_btnGetCaptcha = ButtonUtil.setButtonListener(this, R.id.btn_get_captcha, m_onClickListener);
        m_btnCommit = ButtonUtil.setButtonListener(this, R.id.btn_commit, m_onClickListener);
        // Null listener: the text view only shows the countdown or the resend hint that
        // ResendHandler writes.
        m_tvGetCaptcha = (TextView) ViewUtil.setViewListener(this, R.id.tv_get_captcha, null);
        m_tvGetCaptcha.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The custom id field and its divider are hidden, so the custom id always comes from the
        // login preferences in regServerInfo.
        m_etCustomId.setVisibility(View.GONE);
        findViewById(R.id.view_custom_id_line).setVisibility(View.GONE);
    }

    private void registerServerInfoBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_SERVER_INFO");
        registerReceiver(m_broadcastReceiverServerInfo, intentFilter);
    }

    /**
     * 请求服务器信息，结果通过广播返回
     */
    private void regServerInfo() {
        // Kept in a field because the broadcast fallback looks up the login server by it and the
        // success path saves it.
        m_s32CustomId = SharedPreferencesUtil.getLoginCustomId();
        AppServerManager.getInstance().regServerInfo(m_s32CustomId);
    }

    // 广播接收器
    private BroadcastReceiver m_broadcastReceiverServerInfo = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_UPDATE_SERVER_INFO".equals(action)) {
                // A missing extra defaults to -1 and so takes the same fallback path as -1 and -2.
                int s32ServerInfoUpdate = intent.getIntExtra("IT_SERVER_INFO_UPDATE", -1);
                switch (s32ServerInfoUpdate) {
                    case 100:
                        // The code request reads the register address and port that are already in
                        // preferences.
                        regSecurityCode();
                        break;
                    case -1:
                    case -2:
                        // Unless checkEditAddress is true, the stored login server string is used.
                        // It must split on "_" into four parts (register address, register port,
                        // push IP, push port); for example "a_1_b_2" saves a, 1, b and 2 and then
                        // requests the code. The break inside skips the error toast. Any other
                        // part count, or an empty string, dismisses the dialog and shows the
                        // error.
                        if (!AppUtil.checkEditAddress()) {
                            String strLoginServerInfo = SharedPreferencesUtil.getLoginServer(m_s32CustomId);
                            if (!TextUtils.isEmpty(strLoginServerInfo)) {
                                String[] arrayLoginServerInfo = strLoginServerInfo.split("_");
                                if (4 == arrayLoginServerInfo.length) {
                                    SharedPreferencesUtil.saveRegAddress(arrayLoginServerInfo[0]);
                                    SharedPreferencesUtil.saveRegPort(XmlDevice.changeStrToS32(arrayLoginServerInfo[1]));
                                    SharedPreferencesUtil.savePushIp(arrayLoginServerInfo[2]);
                                    SharedPreferencesUtil.savePushPort(XmlDevice.changeStrToS32(arrayLoginServerInfo[3]));
                                    regSecurityCode();
                                    break;
                                }
                            }
                        }
                        m_dialogWait.dismiss();
                        ToastUtil.showTips(R.string.register_custom_id_error);
                        break;
                }
            }
        }
    };

    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_get_captcha:
                    // Without a network no request is made, and the dialog is not shown.
                    if (!AppUtil.isNetworkConnected()) {
                        ToastUtil.showTips(R.string.alert_network_connect_fail);
                    } else {
                        String strAccount = m_etAccount.getText().toString().trim();
                        String strCustomId = m_etCustomId.getText().toString().trim();
                        // An empty account stops here; an empty custom id changes nothing, since
                        // the id is always read from preferences.
                        if (TextUtils.isEmpty(strAccount)) {
                            ToastUtil.showTips(R.string.register_number_is_null);
                            return;
                        } else if (TextUtils.isEmpty(strCustomId)) {
                            // 为空时，使用登录时的客户Id
                        }
                        regServerInfo();
                        // Dismissed later by the broadcast error path or by the GetSecurityCode
                        // reply in m_handler.
                        m_dialogWait.show();
                    }
                    break;
                case R.id.btn_commit:
                    if (!AppUtil.isNetworkConnected()) {
                        ToastUtil.showTips(R.string.alert_network_connect_fail);
                    } else {
                        verifyInput();
                    }
                    break;
            }
        }
    };

    /**
     * 验证输入内容
     */
    protected void verifyInput() {
        // Only the account is trimmed; spaces in the code and password are kept as typed.
        m_strAccount = m_etAccount.getText().toString().trim();
        m_strCode = m_etCode.getText().toString();
        m_strPsw = m_etPassword.getText().toString();
        if (TextUtils.isEmpty(m_strAccount) || TextUtils.isEmpty(m_strCode) || TextUtils.isEmpty(m_strPsw)) {
            ToastUtil.showTips(R.string.register_null_hint);
            return;
        }
        // The wait dialog is dismissed when the Register reply reaches m_handler.
        m_dialogWait.show();
        register();
    }


    /**
     * 获取安全码
     */
    private void regSecurityCode() {
        // Address and port are read at call time, so values the broadcast fallback just saved are
        // used.
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        m_netOtManage.setNetInfo(stNetInfo);
        m_strAccount = m_etAccount.getText().toString();
        // This second read replaces the first, so the trimmed account is what gets sent.
        m_strAccount = m_etAccount.getText().toString().trim();
        //设置账号标签
        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("Account", XmlDevice.setStrValue(m_strAccount));
        // Mode 0 here and Mode 1 in register separate the code request from the reset; AreaId is
        // fixed at 1.
        editMapLabel.put("Mode", XmlDevice.setS32Value(0));
        editMapLabel.put("AreaId", XmlDevice.setS32Value(1));
        // The reply is delivered to m_handler and matched there by the label GetSecurityCode.
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetSecurityCode", editMapLabel, R.array.GetSecurityCode);
        m_netOtManage.reqXmlTap(m_handler, bytesXml, 192);
        return;
    }

    /**
     * 提交安全码和新密码
     */
    private void register() {
        m_strAccount = m_etAccount.getText().toString().trim();
        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("Account", XmlDevice.setStrValue(m_strAccount));
        // m_strPsw and m_strCode are only set in verifyInput, which is the only caller of register
        // and checks that both are non-empty first.
        editMapLabel.put("Psw", XmlDevice.setPwdValue(m_strPsw));
        editMapLabel.put("Mode", XmlDevice.setS32Value(1));
        editMapLabel.put("SecurityCode", XmlDevice.setStrValue(m_strCode));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "Register", editMapLabel, R.array.Register);
        m_netOtManage.reqXmlTap(m_handler, bytesXml, 193);
    }

    /**
     * Built when the activity is constructed on the main thread, so replies are handled there and
     * can touch views.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    // The last entry of the label array names the request that the reply answers.
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document document = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    final String label = arrayLabels[arrayLabels.length - 1];
                    if ("GetSecurityCode".equals(label)) {// 获取安全码
                        m_dialogWait.dismiss();
                        // Err "00" means success; any other code is turned into message text by
                        // DeviceUtil.
                        String strErrCode = XmlDevice.getStrValue(XmlDevice.parseThird(document).get("Err"));
                        if (strErrCode.equals("00")) {
                            ToastUtil.showTips(R.string.register_get_security_code_success);
                            m_resendHandler = new ResendHandler();
                            // Message 0 starts the countdown right away; each tick posts the next
                            // one a second later.
                            m_resendHandler.sendEmptyMessage(0);
                        } else {// 获取验证码失败
                            ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));
                        }

                    } else if ("Register".equals(label)) {// 注册账号
                        m_dialogWait.dismiss();
                        String strErrCode = XmlDevice.getStrValue(XmlDevice.parseThird(document).get("Err"));
                        if (strErrCode.equals("00")) {// 注册成功
                            ToastUtil.showTips(R.string.forget_relogin_tips);
                            // The new button text is set, but finish follows below in the same
                            // step.
                            m_btnCommit.setText(R.string.register_back_login);
                            //删除已登陆账号
                            int s32Position = -1;
                            // The loop keeps the last entry whose part before the first "/"
                            // matches the account; for example "123/old/0" matches account 123.
                            for (int i = 0; i < m_listAccountInfos.size(); i++) {
                                String strAccount = m_listAccountInfos.get(i).split("/")[0];
                                if (m_strAccount.equals(strAccount)) {
                                    s32Position = i;
                                }
                            }

                            // At most one entry is removed, and the set is rebuilt from the list
                            // so the old password entry is gone.
                            if (-1 != s32Position) {
                                m_listAccountInfos.remove(s32Position);
                                m_accountInfos.clear();
                                m_accountInfos.addAll(m_listAccountInfos);
                            }

                            // Account 123, password abc and custom id 5 give "123/abc/5".
                            String strAccountInfo = m_strAccount + "/" + m_strPsw + "/" + m_s32CustomId;
                            m_accountInfos.add(strAccountInfo);
                            SharedPreferencesUtil.saveAccountSetInfo(m_accountInfos);
                            SharedPreferencesUtil.saveAccount(m_strAccount);
                            SharedPreferencesUtil.savePassword(m_strPsw);
                            SharedPreferencesUtil.saveLoginCustomId(m_s32CustomId);
                            finish();
                        } else {
                            // The code field is cleared on failure so a new code must be entered
                            // before the next try.
                            m_etCode.setText("");
                            ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));
                        }
                    }
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // here.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing avoids a leaked window when the activity goes
        // away.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        if (null != m_broadcastReceiverServerInfo) {
            unregisterReceiver(m_broadcastReceiverServerInfo);
        }
        // Closes the NetOtManage connection opened for this screen.
        m_netOtManage.close();
        if (null != m_resendHandler) {
            // Stops the countdown so no tick updates views after the activity is destroyed.
            m_resendHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Created in m_handler on the main thread, so ticks run there; it reschedules itself through
     * the m_resendHandler field.
     */
    private class ResendHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // From 120 down to 0 each message shows the value and disables the button; that
                // makes 121 visible ticks before the reset.
                if (m_s32Time >= 0) {
                    String strTmp = getString(R.string.register_timer);
                    m_tvGetCaptcha.setText(String.format(strTmp, m_s32Time));
                    m_tvGetCaptcha.setTextColor(Color.LTGRAY);
                    m_btnGetCaptcha.setEnabled(false);
                    m_s32Time--;
                    m_resendHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    // The reset to 120 means the next successful request starts a full countdown;
                    // the button is enabled again for a new request.
                    m_s32Time = 120;
                    m_tvGetCaptcha.setText(R.string.register_again_get_security_code);
                    m_tvGetCaptcha.setTextColor(Color.BLUE);
                    m_btnGetCaptcha.setEnabled(true);
                }
            }
        }
    }
}
