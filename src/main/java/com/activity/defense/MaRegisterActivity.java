/*
 * Drives a phone-number sign-up in two network steps. Pressing the captcha button only asks
 * AppServerManager for server info for the saved custom id and shows the wait dialog. The
 * security-code request is sent from the ACTION_UPDATE_SERVER_INFO receiver: directly on status
 * 100, or after falling back to the saved login server on -1 or -2. The register button sends the
 * Register request. m_handler matches each XML reply to its request by the reply's last label. A
 * successful code reply starts ResendHandler, a once-per-second countdown that keeps the captcha
 * button disabled. A successful Register saves the credentials and closes the screen.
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

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;

public class MaRegisterActivity extends Activity {

    private EditText m_etAccount, m_etCode, m_etPassword, m_etCustomId;
    private Button m_btnGetCaptcha;
    private TextView m_tvGetCaptcha;
    private LoadingDialog m_dialogWait;
    private NetOtManage m_netOtManage;
    /**
     * Filled with trimmed field text by verifyInput just before register runs. The success branch
     * of m_handler saves these values, so they match what was actually sent.
     */
    private String m_strAccount,m_strPsw,m_strCode;

    private ResendHandler m_resendHandler;

    /**
     * m_s32Time holds the countdown seconds left and is reset to 120 when a countdown ends.
     * m_s32CustomId is read in regServerInfo and stays 0 until the captcha flow has run; it goes
     * into the saved account entry.
     */
    private int m_s32Time = 120, m_s32CustomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Transparent, light-content status bar drawn behind the layout, only on API 23+ where
        // light status-bar icons exist.
        if (Build.VERSION.SDK_INT >= 23) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int flag = window.getDecorView().getSystemUiVisibility() |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(flag);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // Pans the window instead of resizing it, so the keyboard does not squeeze the form.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_ma_register);
        setBackButton();
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.register_register);
        initView();

        m_dialogWait = new LoadingDialog(this);
        m_netOtManage=new NetOtManage();
        registerServerInfoBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        // Below API 23 the status-bar styling above is skipped, so the spacer view reserved for it
        // is hidden.
        if(Build.VERSION.SDK_INT < 23){
            findViewById(R.id.view_status_bar).setVisibility(View.GONE);
        }
        super.onResume();
    }

    private void setBackButton() {
        ViewUtil.setViewListener(this, R.id.ib_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        m_etAccount = (EditText) findViewById(R.id.et_phone);
        m_etCustomId = (EditText) findViewById(R.id.et_custom_id);
        m_etCode = (EditText) findViewById(R.id.et_captcha);
        m_etPassword = (EditText) findViewById(R.id.et_password);
        // Password-type fields default to a different typeface; copying the account field's
        // typeface makes both fields look alike.
        m_etPassword.setTypeface(m_etAccount.getTypeface());
        m_btnGetCaptcha = ButtonUtil.setButtonListener(this, R.id.btn_get_captcha, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_register, m_onClickListener);
        m_tvGetCaptcha = (TextView) ViewUtil.setViewListener(this, R.id.tv_get_captcha, null);
        m_tvGetCaptcha.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The custom id row stays hidden, so m_etCustomId always reads as empty text in the click
        // handler.
        m_etCustomId.setVisibility(View.GONE);
        findViewById(R.id.view_custom_id_line).setVisibility(View.GONE);
    }

    private void registerServerInfoBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_SERVER_INFO");
        // API 33+ requires an export flag for runtime receivers; RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from inside the app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(m_broadcastReceiverServerInfo, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_broadcastReceiverServerInfo, intentFilter);
        }
    }

    /**
     * Stores the custom id before the request, so the receiver's fallback and the later saved
     * account entry use the same id.
     */
    private void regServerInfo() {
        m_s32CustomId = SharedPreferencesUtil.getLoginCustomId();
        AppServerManager.getInstance().regServerInfo(m_s32CustomId);
    }

    /**
     * Reads and trims all three fields, and calls register only when none is empty. The wait
     * dialog is shown first and is dismissed by the Register branch of m_handler.
     */
    protected void verifyInput() {
        m_strAccount = m_etAccount.getText().toString().trim();
        m_strCode = m_etCode.getText().toString().trim();
        m_strPsw = m_etPassword.getText().toString().trim();
        if (!TextUtils.isEmpty(m_strAccount) && !TextUtils.isEmpty(m_strCode) && !TextUtils.isEmpty(m_strPsw)) {
            m_dialogWait.show();
            register();
        } else {
            ToastUtil.showTips(R.string.register_null_hint);
        }
    }

    /**
     * Points m_netOtManage at the saved registration address and port on every call, then sends
     * GetSecurityCode with Mode 1 and AreaId 1. The reply arrives in m_handler as a 4660 message.
     */
    private void regSecurityCode() {
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        m_netOtManage.setNetInfo(stNetInfo);

        m_strAccount = m_etAccount.getText().toString();
        // 用来存标签的map
        HashMap<String, String> editMapLabel = new HashMap<>();
        // 将读到的数据放在map里面
        editMapLabel.put("Account", XmlDevice.setStrValue(m_strAccount));
        editMapLabel.put("Mode", XmlDevice.setS32Value(1));
        editMapLabel.put("AreaId",XmlDevice.setS32Value(1));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat","GetSecurityCode", editMapLabel, R.array.GetSecurityCode);
        m_netOtManage.reqXmlTap(m_handler, bytesXml, 0xC0);
    }

    /**
     * Sets no network target of its own; it relies on the one regSecurityCode last set. It uses
     * the trimmed values stored by verifyInput, with Mode 0 and the entered security code.
     */
    private void register(){
        // 用来存标签的map
        HashMap<String, String> editMapLabel = new HashMap<>();
        // 将读到的数据放在map里面
        editMapLabel.put("Account", XmlDevice.setStrValue(m_strAccount));
        editMapLabel.put("Psw", XmlDevice.setPwdValue(m_strPsw));
        editMapLabel.put("Mode",XmlDevice.setS32Value(0));
        editMapLabel.put("SecurityCode",XmlDevice.setStrValue(m_strCode));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat","Register",editMapLabel, R.array.Register);
        m_netOtManage.reqXmlTap(m_handler, bytesXml, 0xC1);
    }

    private BroadcastReceiver m_broadcastReceiverServerInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if ("ACTION_UPDATE_SERVER_INFO".equals(strAction)) {
                // A missing extra also reads as -1, so it takes the fallback path.
                int s32RegServer = intent.getIntExtra("IT_SERVER_INFO_UPDATE", -1);
                switch (s32RegServer) {
                    case -2:
                    case -1:
                        // Fall back to the saved login server of this custom id
                        if (!AppUtil.checkEditAddress()) {
                            String strLoginServerInfo = SharedPreferencesUtil.getLoginServer(m_s32CustomId);
                            if (!TextUtils.isEmpty(strLoginServerInfo)) {
                                String[] arrayLoginServerInfo = strLoginServerInfo.split("_");
                                if (arrayLoginServerInfo.length == 4) {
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
                    // Server info resolved: the registration address is already in place, so the
                    // code request goes out at once.
                    case 100:
                        regSecurityCode();
                        break;
                }
            }
        }
    };

    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_get_captcha:
                    if (!AppUtil.isNetworkConnected()) {
                        ToastUtil.showTips(R.string.alert_network_connect_fail);
                        return;
                    }
                    String strAccount = m_etAccount.getText().toString().trim();
                    String strPassword = m_etPassword.getText().toString().trim();
                    String strCustomId = m_etCustomId.getText().toString().trim();
                    // The password is required here even though GetSecurityCode does not send it.
                    // This makes the user fill the form before a code is requested.
                    if (TextUtils.isEmpty(strAccount) || TextUtils.isEmpty(strPassword)) {
                        ToastUtil.showTips(R.string.register_null_hint);
                        return;
                    } else if (TextUtils.isEmpty(strCustomId)) {

                    }
                    // Nothing is sent yet; the request continues in m_broadcastReceiverServerInfo.
                    // The dialog is dismissed there on error, or in m_handler when the reply
                    // arrives.
                    regServerInfo();
                    m_dialogWait.show();
                    break;
                case R.id.btn_register:
                    if (!AppUtil.isNetworkConnected()) {
                        ToastUtil.showTips(R.string.alert_network_connect_fail);
                        return;
                    }
                    verifyInput();
                    break;
                default:
                    break;
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 4660 messages carry a StructDocument whose last label names the request being
                // answered. Replies with other labels are ignored.
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document document = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    String strLastLabel = arrayLabels[arrayLabels.length - 1];
                    if ("GetSecurityCode".equals(strLastLabel)) {
                        m_dialogWait.dismiss();
                        HashMap<String, String> map = XmlDevice.parseThird(document);
                        String strErrCode = XmlDevice.getStrValue(map.get("Err"));
                        // "00" means success. Any other code is turned into a message by
                        // DeviceUtil.getCmdResultString.
                        if (strErrCode.equals("00")) {
                            ToastUtil.showTips(R.string.register_get_security_code_success);
                            // Assigned before the first message so that ResendHandler, which
                            // reschedules through this field, can find itself. onDestroy also uses
                            // the field to cancel pending ticks.
                            m_resendHandler = new ResendHandler();
                            m_resendHandler.sendEmptyMessage(0);
                        } else {
                            ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));
                        }
                    }else if("Register".equals(strLastLabel)){
                        m_dialogWait.dismiss();
                        HashMap<String, String> map = XmlDevice.parseThird(document);
                        String strErrCode = XmlDevice.getStrValue(map.get("Err"));
                        if (strErrCode.equals("00")) {
                            ToastUtil.showTips(R.string.register_succeed);
                            // Entries have the form account/password/customId, e.g. "123/pw/0".
                            // The set ignores an identical entry that is added again.
                            Set<String> set = SharedPreferencesUtil.getAccountSetInfo();
                            if (set == null) {
                                set = new HashSet<String>();
                            }
                            String strAccountInfo = m_strAccount + "/" + m_strPsw + "/" + m_s32CustomId;
                            set.add(strAccountInfo);
                            SharedPreferencesUtil.saveAccountSetInfo(set);
                            SharedPreferencesUtil.saveAccount(m_strAccount);
                            SharedPreferencesUtil.savePassword(m_strPsw);
                            SharedPreferencesUtil.saveLoginCustomId(m_s32CustomId);
                            finish();
                        } else {
                            // A failed registration clears the code field, so the next attempt
                            // needs the code entered again.
                            m_etCode.setText("");
                            ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));
                        }
                    }
                    break;
            }

            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // The dialog is closed before the window goes away, and the receiver is unregistered so it
        // can't call regSecurityCode after destroy.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }

        if (m_broadcastReceiverServerInfo != null) {
            unregisterReceiver(m_broadcastReceiverServerInfo);
        }
        m_netOtManage.close();
        // Drops the pending countdown tick so it can't update views of a destroyed activity.
        if (m_resendHandler != null) {
            m_resendHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Each message 0 shows the remaining seconds, decrements m_s32Time and schedules the next tick
     * one second later. After 0 has been shown it restores the resend text and re-enables the
     * button.
     */
    private class ResendHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Trace: 120, 119 … 0 are shown, 121 ticks in all. The next tick sees -1, resets
                // the value to 120 and stops rescheduling.
                if (m_s32Time >= 0) {
                    String strTmp = MaRegisterActivity.this.getString(R.string.register_timer);
                    m_tvGetCaptcha.setText(String.format(strTmp, m_s32Time));
                    m_tvGetCaptcha.setTextColor(Color.LTGRAY);
                    m_btnGetCaptcha.setEnabled(false);
                    m_s32Time--;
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
