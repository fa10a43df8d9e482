/*
 * Registers an email account. The button checks the input and asks AppServerManager for server
 * information, then waits for an ACTION_UPDATE_SERVER_INFO broadcast. If that broadcast reports
 * success, regSecurityCode sends a GetSecurityCode request through NetOtManage. It is also sent
 * when saved login server information can fill in the registration address. m_handler reads the
 * Err code of the reply, saves the account locally for "00" or "34", and shows a tip or closes.
 * The loading dialog stays up from the tap until the reply or the failure path.
 */
package com.activity.wpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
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

/**
 * 邮箱账号注册
 */
public class WpRegisterEmailActivity extends Activity {
    private EditText m_etEmail; //邮箱
    private EditText m_etPassword; //密码
    private LoadingDialog m_dialogWait; //等待框

    private NetOtManage m_netOtManage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window window = getWindow();
        // On M and above, the status bar is made transparent and the layout extends beneath it,
        // and the title bar background is set to transparent later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int option = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 键盘弹出遮挡按钮
        setContentView(R.layout.activity_wp_register_email);
        setBackButton();
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.register_register);
        initView();
        m_dialogWait = new LoadingDialog(this);
        m_netOtManage = new NetOtManage();
        // The receiver is registered before the button can start regServerInfo, so the broadcast
        // answering that call is not missed. onDestroy unregisters it.
        registerServerInfoBroadcastReceiver();
        findViewById(R.id.ll_title_bar).setBackgroundResource(R.color.transparent);
    }

    /**
     * 设置返回按钮
     */
    private void setBackButton() {
        ViewUtil.setViewListener(this, R.id.ib_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取组件
     */
    private void initView() {
        m_etEmail = (EditText) findViewById(R.id.et_email);
        m_etPassword = (EditText) findViewById(R.id.et_password);
        // The password field takes the email field's typeface, so both render in the same font.
        m_etPassword.setTypeface(m_etEmail.getTypeface());
        ButtonUtil.setButtonListener(this, R.id.btn_register, m_onClickListener);
    }

    /**
     * 注册服务器信息广播接收器
     */
    private void registerServerInfoBroadcastReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_SERVER_INFO");// 更新服务器地址信息
        registerReceiver(m_broadcastReceiverServerInfo, intentFilter);
    }

    /**
     * 监听事件
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_register:// 注册账号
                    // regSecurityCode and registerSuccess read the fields again with the same trim
                    // instead of using these locals.
                    String strEmail = m_etEmail.getText().toString().trim();
                    String strPassword = m_etPassword.getText().toString().trim();

                    if (TextUtils.isEmpty(strEmail) || TextUtils.isEmpty(strPassword)) {
                        ToastUtil.showTips(R.string.register_null_hint);
                    } else if (!checkIsEmail(strEmail)) {
                        ToastUtil.showTips(R.string.register_email_format_error);
                    } else {
                        // The outcome of this call arrives as an ACTION_UPDATE_SERVER_INFO
                        // broadcast handled by m_broadcastReceiverServerInfo, not as a return
                        // value.
                        AppServerManager.getInstance().regServerInfo(SharedPreferencesUtil.getLoginCustomId());
                        m_dialogWait.show();
                    }
                    break;
            }
        }
    };

    /**
     * 邮箱地址严格匹配
     *
     * @param strEmail 邮箱账号
     * @return 是否为邮箱
     */
    private boolean checkIsEmail(String strEmail) {
        String regEx = "^[a-zA-Z0-9._%+-]+@(?!.*\\.\\..*)[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}$";
        Pattern pattern = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(strEmail);
        return matcher.matches();
    }

    /**
     * 注册获取验证码
     */
    private void regSecurityCode() {
        StructNetInfo stNetInfo = new StructNetInfo();
        // Address and port come from preferences, written either by the server-info update or by
        // the fallback in the broadcast receiver.
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        m_netOtManage.setNetInfo(stNetInfo);
        HashMap<String, String> editMapLabel = new HashMap<>();
        editMapLabel.put("Account", XmlDevice.setStrValue(m_etEmail.getText().toString().trim()));
        editMapLabel.put("Psw", XmlDevice.setPwdValue(m_etPassword.getText().toString().trim()));
        editMapLabel.put("Mode", XmlDevice.setS32Value(2));
        editMapLabel.put("AreaId", XmlDevice.setS32Value(1));

        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetSecurityCode", editMapLabel, R.array.GetSecurityCode);
        // The reply is delivered to m_handler; 192 is passed to reqXmlTap as it stands.
        m_netOtManage.reqXmlTap(m_handler, bytesXml, 192);
    }

    /**
     * 注册成功保存数据
     */
    private void registerSuccess() {
        ToastUtil.showTips(R.string.register_succeed);
        Set<String> accountInfos = SharedPreferencesUtil.getAccountSetInfo();
        String strEmail = m_etEmail.getText().toString().trim();
        String strPassword = m_etPassword.getText().toString().trim();

        // When no account set has been saved yet, a new set is started.
        if (null == accountInfos) {
            accountInfos = new HashSet<>();
        }

        // The entry joins email, password and custom id with "/". Because it goes into a Set,
        // registering the same triple again adds no duplicate.
        String strAccountInfo = strEmail + "/" + strPassword + "/" + SharedPreferencesUtil.getLoginCustomId();
        accountInfos.add(strAccountInfo);
        SharedPreferencesUtil.saveAccountSetInfo(accountInfos);
        SharedPreferencesUtil.saveAccount(strEmail);    // 保存注册的账号
        SharedPreferencesUtil.savePassword(strPassword);
    }

    /**
     * 显示邮箱验证提示框
     */
    private void showTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(R.string.register_email_verification);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming closes the dialog and the activity together.
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 注册处理请求
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 4660) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] labels = stDocument.getArrayLabels();
                String lastLabel = labels[labels.length - 1];
                if ("GetSecurityCode".equals(lastLabel)) { //获取验证码
                    // The wait dialog is dismissed on every GetSecurityCode reply, before the code
                    // is checked.
                    m_dialogWait.dismiss();
                    String strErrCode;
                    HashMap<String, String> hmData = XmlDevice.parseThird(document);
                    strErrCode = XmlDevice.getStrValue((String) hmData.get("Err"));
                    // "00" saves the account and shows the verification dialog. "34" saves it and
                    // closes at once. "32" only shows a tip and keeps the screen open. Any other
                    // code shows the text DeviceUtil maps it to.
                    if (strErrCode.equals("00")) { // 验证码获取成功
                        registerSuccess();
                        showTipDialog();
                    } else if (strErrCode.equals("32")) {
                        ToastUtil.showTips(R.string.register_email_verification_finish);
                    } else if (strErrCode.equals("34")) {
                        registerSuccess();
                        finish();
                    } else {
                        ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));
                    }
                }
            }
            return false;
        }
    });

    /**
     * 服务器信息广播接收器
     */
    private BroadcastReceiver m_broadcastReceiverServerInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_UPDATE_SERVER_INFO".equals(action)) {
                // -1 is also the value when the extra is absent, and -2 and -1 take the same
                // fallback path.
                switch (intent.getIntExtra("IT_SERVER_INFO_UPDATE", -1)) {
                    case -2:
                    case -1:
                        // The fallback applies only outside edit mode. The saved login server
                        // string for the custom id must split on "_" into exactly four parts:
                        // registration address, registration port, push address and push port. For
                        // example, "a_1_b_2" saves address a, port 1, push address b and push port
                        // 2, then sends the request.
                        if (!AppUtil.checkEditAddress()) {// 不属于编辑模式
                            String strLoginServerInfo = SharedPreferencesUtil.getLoginServer(SharedPreferencesUtil.getLoginCustomId());
                            if (!TextUtils.isEmpty(strLoginServerInfo)) {// 取值存在
                                String[] arrayLoginServerInfo = strLoginServerInfo.split("_");
                                if (arrayLoginServerInfo.length == 4) {// 存在4个值
                                    SharedPreferencesUtil.saveRegAddress(arrayLoginServerInfo[0]);
                                    SharedPreferencesUtil.saveRegPort(XmlDevice.changeStrToS32(arrayLoginServerInfo[1]));
                                    SharedPreferencesUtil.savePushIp(arrayLoginServerInfo[2]);
                                    SharedPreferencesUtil.savePushPort(XmlDevice.changeStrToS32(arrayLoginServerInfo[3]));
                                    regSecurityCode();
                                    return;
                                }
                            }
                        }
                        // Reached when the fallback cannot be used; the wait ends with the
                        // custom-id error tip.
                        m_dialogWait.dismiss();
                        ToastUtil.showTips(R.string.register_custom_id_error);
                        break;
                    case 100:// 更新：获取服务器地址信息成功
                        regSecurityCode();
                        break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here so it does not outlive the activity's window.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        if (m_broadcastReceiverServerInfo != null) {
            unregisterReceiver(m_broadcastReceiverServerInfo);
        }
        super.onDestroy();
    }
}
