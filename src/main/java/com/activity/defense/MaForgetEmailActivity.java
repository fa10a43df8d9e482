/*
 * Runs a password reset by email: the user enters an email address, asks for a security code, then
 * submits the code with a new password. Tapping the get-code button checks the address and calls
 * AppServerManager.regServerInfo, then waits for an ACTION_UPDATE_SERVER_INFO broadcast before
 * sending the GetSecurityCode request. Both requests go through one NetOtManage, and replies come
 * back to m_handler. There they are told apart by their last label. A successful code request
 * starts a 120-second countdown in ResendHandler. A successful Register reply rewrites the saved
 * account entry, stores the new credentials and closes the screen.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

/**
 * 邮箱找回密码界面
 */
public class MaForgetEmailActivity extends Activity{
    private EditText m_etAccount;
    private EditText m_etCode;
    private EditText m_etPassword;
    private Button m_btnGetCaptcha;
    private Button m_btnCommit;
    private TextView m_tvGetCaptcha;
    private LoadingDialog m_dialogWait;

    private NetOtManage m_netOtManage;
    private String m_strAccount;
    private String m_strCode;
    private String m_strPsw;
    /**
     * Saved entries, each shaped "account/password/customId". m_listAccountInfos holds an
     * indexable copy so one entry can be found by position and replaced.
     */
    private Set<String> m_accountInfos;
    private List<String> m_listAccountInfos;
    /**
     * Custom id read from the last login. It is used to refresh server info, to look up the saved
     * login server, and as the third field of the saved account entry.
     */
    private int m_s32CustomId;

    /**
     * Counts down from here to 0 and is reset to 120 once the countdown ends.
     */
    private int m_s32Time = 120;    //验证码重发单位:s
    private ResendHandler m_resendHandler;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Only from Android M the window is laid out fullscreen behind a transparent status bar
        // with dark icons. This is why onResume hides the status-bar spacer view on older
        // versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            int option = window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;//设置图标变暗
            window.getDecorView().setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_ma_forget_password_email);

        setBackButton();
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.forget_change_password);

        m_s32CustomId = SharedPreferencesUtil.getLoginCustomId();

        initView();
        m_dialogWait = new LoadingDialog(this);

        m_listAccountInfos = new ArrayList<>();
        m_accountInfos = SharedPreferencesUtil.getAccountSetInfo();
        if(m_accountInfos == null){
            m_accountInfos = new HashSet<>();
        }

        // Copies the saved set into the list once, at creation. Later edits are made to both so
        // they stay in step.
        m_listAccountInfos.addAll(m_accountInfos);

        m_netOtManage = new NetOtManage();

        registerServerInfoBroadcastReceiver();
    }

    protected void onResume() {
        // Below Android M the layout does not extend under the status bar, so the spacer that
        // makes room for it is removed.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            findViewById(R.id.view_status_bar).setVisibility(View.GONE);
        }
        super.onResume();
    }


    protected void setBackButton(){
        ViewUtil.setViewListener(this, R.id.ib_left, new View.OnClickListener(){
            public void onClick(View v){
                finish();
            }
        });
    }

    private void initView(){
        m_etAccount = (EditText) findViewById(R.id.et_email);
        m_etCode = (EditText) findViewById(R.id.et_captcha);
        m_etPassword = (EditText) findViewById(R.id.et_password);

        // Copies the account field's typeface onto the password field so both fields render in the
        // same font.
        m_etPassword.setTypeface(m_etAccount.getTypeface());

        m_btnGetCaptcha = ButtonUtil.setButtonListener(this, R.id.btn_get_captcha, m_onClickListener);
        m_btnCommit = ButtonUtil.setButtonListener(this, R.id.btn_commit, m_onClickListener);

        m_tvGetCaptcha = (TextView)ViewUtil.setViewListener(this, R.id.tv_get_captcha, null);
        m_tvGetCaptcha.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void registerServerInfoBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_SERVER_INFO");
        // From Android 13 the receiver is registered as not exported, so only broadcasts from
        // inside the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_broadcastReceiverServerInfo, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_broadcastReceiverServerInfo, intentFilter);
        }
    }


    /**
     * Continues the get-code flow after the server-info refresh. Result 100 sends the code request
     * at once. With -1 or -2 (a missing extra also reads as -1), it tries the saved login server
     * for this custom id, but only when AppUtil.checkEditAddress() is false.
     */
    private BroadcastReceiver m_broadcastReceiverServerInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_UPDATE_SERVER_INFO".equals(action)) {
                int s32Ret = intent.getIntExtra("IT_SERVER_INFO_UPDATE", -1);
                switch (s32Ret) {
                    case -2:
                    case -1:
                        if(!AppUtil.checkEditAddress()){
                            String str = SharedPreferencesUtil.getLoginServer(m_s32CustomId);
                            if(!TextUtils.isEmpty(str)){
                                // The saved server string must split into exactly four parts on
                                // "_": register address, register port, push address and push
                                // port. For example, "a_1_b_2" gives ports 1 and 2. Any other
                                // count falls through to the error.
                                String[] array = str.split("_");
                                if(array.length == 4){
                                    SharedPreferencesUtil.saveRegAddress(array[0]);
                                    SharedPreferencesUtil.saveRegPort(XmlDevice.changeStrToS32(array[1]));
                                    SharedPreferencesUtil.savePushIp(array[2]);
                                    SharedPreferencesUtil.savePushPort(XmlDevice.changeStrToS32(array[3]));

                                    regSecurityCode();
                                    // This break leaves the switch, so the dismiss and error tip
                                    // below are skipped. The wait dialog stays up until the code
                                    // reply arrives.
                                    break;
                                }
                            }
                        }
                        m_dialogWait.dismiss();
                        ToastUtil.showTips(R.string.register_custom_id_error);
                        break;
                    case 100:
                        regSecurityCode();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.btn_commit:
                    if(AppUtil.isNetworkConnected()){
                        verifyInput();
                    }else{
                        ToastUtil.showTips(R.string.alert_network_connect_fail);
                    }
                    break;
                case R.id.btn_get_captcha:
                    if(AppUtil.isNetworkConnected()){
                        String strAccount = m_etAccount.getText().toString().trim();
                        if(TextUtils.isEmpty(strAccount)){
                            ToastUtil.showTips(R.string.register_number_is_null);
                            return;
                        }
                        // Only refreshes server info here. The code request itself is sent later,
                        // from the broadcast receiver.
                        if(checkIsEmail(strAccount)){
                            AppServerManager.getInstance().regServerInfo(m_s32CustomId);
                            m_dialogWait.show();
                        }else{
                            ToastUtil.showTips(R.string.register_email_format_error);
                        }
                    }else{
                        ToastUtil.showTips(R.string.alert_network_connect_fail);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles NetOtManage replies under message code 4660. It chooses the branch by the last entry
     * of the reply's label array, so that array must not be empty. Each branch reads the Err
     * value: "00" means success, and any other code is turned into display text by
     * DeviceUtil.getCmdResultString.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document document = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    String strLabel = arrayLabels[arrayLabels.length - 1];
                    if ("GetSecurityCode".equals(strLabel)) {
                        m_dialogWait.dismiss();
                        String strErrCode = XmlDevice.getStrValue((String) XmlDevice.parseThird(document).get("Err"));
                        if (strErrCode.equals("00")) {
                            ToastUtil.showTips(R.string.forget_email_get_code);
                            // A new ResendHandler is created for each successful code request. The
                            // countdown then disables the get-code button until it ends.
                            m_resendHandler = new ResendHandler();
                            m_resendHandler.sendEmptyMessage(0);
                        } else {
                            ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));
                        }
                    } else if ("Register".equals(strLabel)) {
                        m_dialogWait.dismiss();
                        String strErrCode = XmlDevice.getStrValue((String) XmlDevice.parseThird(document).get("Err"));
                        if (strErrCode.equals("00")) {
                            ToastUtil.showTips(R.string.forget_relogin_tips);
                            m_btnCommit.setText(R.string.register_back_login);
                            // Finds the last saved entry whose text before the first "/" equals
                            // the reset account. After removal the set is rebuilt from the list,
                            // so the new entry replaces the old one rather than adding beside it.
                            int s32Position = -1;
                            for(int i = 0; i < m_listAccountInfos.size(); i++){
                                String strAccountInfo = m_listAccountInfos.get(i);
                                String strAccount = strAccountInfo.split("/")[0];
                                if(m_strAccount.equals(strAccount)){
                                    s32Position = i;
                                }
                            }
                            if(s32Position != -1){
                                m_listAccountInfos.remove(s32Position);
                                m_accountInfos.clear();
                                m_accountInfos.addAll(m_listAccountInfos);
                            }

                            String strAccountInfo = m_strAccount + "/"
                                    + m_strPsw + "/"
                                    + m_s32CustomId;
                            m_accountInfos.add(strAccountInfo);
                            SharedPreferencesUtil.saveAccountSetInfo(m_accountInfos);
                            SharedPreferencesUtil.saveAccount(m_strAccount);
                            SharedPreferencesUtil.savePassword(m_strPsw);
                            SharedPreferencesUtil.saveLoginCustomId(m_s32CustomId);

                            finish();
                        } else {
                            // Clears only the code field after a failed reset, so the email and
                            // new password stay for a retry.
                            m_etCode.setText("");
                            ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));
                        }
                    }
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing for this
            // plain Handler.
            return false;
        }
    });

    private boolean checkIsEmail(String emailAddress) {
        Pattern emailPattern = Pattern.compile("^[a-zA-Z0-9._%+-]+@(?!.*\\.\\..*)[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = emailPattern.matcher(emailAddress);
        return matcher.matches();
    }

    /**
     * 验证注册的输入信息
     */
    protected void verifyInput() {
        m_strAccount = m_etAccount.getText().toString().trim();
        // The code and password are not trimmed, unlike the account, so surrounding spaces are
        // sent as typed.
        m_strCode = m_etCode.getText().toString();
        m_strPsw = m_etPassword.getText().toString();

        if(TextUtils.isEmpty(m_strAccount) || TextUtils.isEmpty(m_strCode) || TextUtils.isEmpty(m_strPsw)){
            ToastUtil.showTips(R.string.register_null_hint);
        }else{
            if(checkIsEmail(m_strAccount)){
                m_dialogWait.show();
                // The wait dialog is shown before the request and dismissed by the Register branch
                // of m_handler.
                register();
            }else{
                ToastUtil.showTips(R.string.register_email_format_error);
            }
        }
    }

    /**
     * 获取注册验证码
     */
    private void regSecurityCode() {
        // Points m_netOtManage at the register address and port that were saved by the server
        // refresh or by the broadcast fallback.
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        m_netOtManage.setNetInfo(stNetInfo);

        // Reads the email field again when the request is built. This also refreshes m_strAccount
        // before verifyInput runs.
        m_strAccount = m_etAccount.getText().toString().trim();
        HashMap<String, String> editMapLabel = new HashMap<>();
        editMapLabel.put("Account", XmlDevice.setStrValue(m_strAccount));
        editMapLabel.put("Mode", XmlDevice.setS32Value(5));
        editMapLabel.put("AreaId", XmlDevice.setS32Value(1));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetSecurityCode", editMapLabel, R.array.GetSecurityCode);
        m_netOtManage.reqXmlTap(m_handler, bytesXml, 192);
    }

    /**
     * 注册
     */
    private void register() {
        // Uses the account, code and password captured by verifyInput, so it must run after it. It
        // does not set the server address and relies on the one regSecurityCode last gave
        // m_netOtManage.
        HashMap<String, String> editMapLabel = new HashMap<>();
        editMapLabel.put("Account", XmlDevice.setStrValue(m_strAccount));
        editMapLabel.put("Psw", XmlDevice.setPwdValue(m_strPsw));
        editMapLabel.put("Mode", XmlDevice.setS32Value(1));
        editMapLabel.put("SecurityCode", XmlDevice.setStrValue(m_strCode));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "Register", editMapLabel, R.array.Register);
        m_netOtManage.reqXmlTap(m_handler, bytesXml, 193);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a showing dialog so it is not left attached to a finishing activity.
        if(m_dialogWait.isShowing()){
            m_dialogWait.dismiss();
        }
        if(m_broadcastReceiverServerInfo != null){
            unregisterReceiver(m_broadcastReceiverServerInfo);
        }
        m_netOtManage.close();
        // Drops pending countdown ticks so the delayed messages do not update views after the
        // activity is destroyed.
        if(m_resendHandler != null){
            m_resendHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * 验证码自动重发handler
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
                    --m_s32Time;
                    // Posts through the field rather than this instance, so the next tick goes to
                    // whichever ResendHandler was created last.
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
