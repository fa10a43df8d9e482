/*
 * Drives an e-mail sign-up done in one request. The register button checks the form and the e-mail
 * format, asks AppServerManager for server info for the saved custom id, and shows the wait
 * dialog. The ACTION_UPDATE_SERVER_INFO receiver then sends GetSecurityCode with the e-mail and
 * password: directly on status 100, or after falling back to the saved login server on -1 or -2.
 * m_handler reads the reply's error code. Depending on that code it saves the account and shows a
 * verification notice or closes the screen, or it shows a message.
 */
package com.activity.defense;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

public class MaRegisterEmailActivity extends Activity {

    /**
     * The fields are read again whenever needed, so the request and the saved account entry use
     * the current trimmed text.
     */
    private EditText m_etEmail, m_etPassword;
    private LoadingDialog m_dialogWait;
    private NetOtManage m_netOtManage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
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
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_ma_register_email);
        setBackButton();
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.register_register);
        initView();

        m_dialogWait = new LoadingDialog(this);
        m_netOtManage = new NetOtManage();
        registerServerInfoBroadcastReceiver();
    }

    @Override
    protected void onResume() {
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
        m_etEmail = (EditText) findViewById(R.id.et_email);
        m_etPassword = (EditText) findViewById(R.id.et_password);
        // Password-type fields default to a different typeface; copying the e-mail field's
        // typeface makes both fields look alike.
        m_etPassword.setTypeface(m_etEmail.getTypeface());
        ButtonUtil.setButtonListener(this, R.id.btn_register, m_onClickListener);
    }

    private void registerServerInfoBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_SERVER_INFO");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(m_broadcastReceiverServerInfo, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_broadcastReceiverServerInfo, intentFilter);
        }
    }

    private boolean checkIsEmail(String strEmail){
        String pattern = "^[a-zA-Z0-9._%+-]+@(?!.*\\.\\..*)[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}$";
        Pattern validEmailPattern=Pattern.compile(pattern,Pattern.CASE_INSENSITIVE);
        Matcher matcher=validEmailPattern.matcher(strEmail);
        return matcher.matches();
    }

    /**
     * Points m_netOtManage at the saved registration address on every call. Unlike the phone flow,
     * the password is sent here, and Mode is 2.
     */
    private void regSecurityCode() {
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        m_netOtManage.setNetInfo(stNetInfo);

        // 用来存标签的map
        HashMap<String, String> editMapLabel = new HashMap<>();
        // 将读到的数据放在map里面
        editMapLabel.put("Account", XmlDevice.setStrValue(m_etEmail.getText().toString().trim()));
        editMapLabel.put("Psw", XmlDevice.setPwdValue(m_etPassword.getText().toString().trim()));
        editMapLabel.put("Mode",XmlDevice.setS32Value(2));
        editMapLabel.put("AreaId",XmlDevice.setS32Value(1));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat","GetSecurityCode", editMapLabel, R.array.GetSecurityCode);
        m_netOtManage.reqXmlTap(m_handler, bytesXml, 0xC0);
    }

    /**
     * Stores an entry of the form email/password/customId in the account set, plus the last
     * account and password. Unlike the phone flow, the custom id is not saved again.
     */
    private void registerSuccess() {
        ToastUtil.showTips(R.string.register_succeed);
        Set<String> set = SharedPreferencesUtil.getAccountSetInfo();
        String strAccount = m_etEmail.getText().toString().trim();
        String strPsw = m_etPassword.getText().toString().trim();
        if (set == null) {
            set = new HashSet<String>();
        }
        String strAccountInfo = strAccount + "/" + strPsw + "/" + SharedPreferencesUtil.getLoginCustomId();
        set.add(strAccountInfo);
        SharedPreferencesUtil.saveAccountSetInfo(set);
        SharedPreferencesUtil.saveAccount(strAccount);
        SharedPreferencesUtil.savePassword(strPsw);
    }

    /**
     * The screen closes only when the user confirms the dialog.
     */
    private void showTipDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(R.string.register_email_verification);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();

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
                            String strLoginServerInfo = SharedPreferencesUtil.getLoginServer(SharedPreferencesUtil.getLoginCustomId());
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
                    case 100:
                        regSecurityCode();
                        break;
                }
            }
        }
    };

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_register:
                    String strEmail = m_etEmail.getText().toString().trim();
                    String strPassword = m_etPassword.getText().toString().trim();
                    // Empty fields are checked before the format, so an empty e-mail gets the
                    // empty-field hint, not the format error.
                    if (TextUtils.isEmpty(strEmail) || TextUtils.isEmpty(strPassword)) {
                        ToastUtil.showTips(R.string.register_null_hint);
                        return;
                    }
                    if (!checkIsEmail(strEmail)) {
                        ToastUtil.showTips(R.string.register_email_format_error);
                        return;
                    }
                    // Nothing is sent yet; the request continues in m_broadcastReceiverServerInfo
                    // once server info is reported.
                    AppServerManager.getInstance().regServerInfo(SharedPreferencesUtil.getLoginCustomId());
                    m_dialogWait.show();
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
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document document = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    // Only GetSecurityCode replies are acted on; replies with other labels fall
                    // through.
                    String strLastLabel = arrayLabels[arrayLabels.length - 1];
                    if ("GetSecurityCode".equals(strLastLabel)) {
                        m_dialogWait.dismiss();
                        HashMap<String, String> map = XmlDevice.parseThird(document);
                        String strErrCode = XmlDevice.getStrValue(map.get("Err"));
                        // "00" saves the account and then waits for the dialog to close the
                        // screen. "32" only shows a tip and keeps the screen open. "34" saves the
                        // account and closes at once. Other codes are turned into text by
                        // DeviceUtil.getCmdResultString.
                        if (strErrCode.equals("00")) {
                            registerSuccess();
                            showTipDialog();
                        } else if(strErrCode.equals("32")) {
                            ToastUtil.showTips(R.string.register_email_verification_finish);
                        }else if(strErrCode.equals("34")) {
                            registerSuccess();
                            finish();
                        }else {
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
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }

        if (m_broadcastReceiverServerInfo != null) {
            unregisterReceiver(m_broadcastReceiverServerInfo);
        }
        // Closed after the receiver is unregistered, so no new request can start on a closed
        // connection.
        m_netOtManage.close();
        super.onDestroy();
    }
}
