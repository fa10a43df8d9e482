/*
 * Runs the login screen: it takes an account and password, resolves the registration server, logs
 * in, then pages the area and device lists down before opening MaMainActivity. Pressing login
 * shows m_waitDialog and asks AppServerManager for server info, and that answer comes back as a
 * broadcast that leads to regLogin. Each server reply arrives on m_handler as message 4660, and
 * the reply's last label picks the next request, so the chain runs Login, then WeChatSecurityCode
 * when needed, then P2p, GetAreaList and one or more GetDevList pages. Cancelling m_waitDialog is
 * the shared teardown: its cancel listener stops the timeout timer and the queued tasks on each
 * failure path. Saved accounts are kept as "account/password/customId" strings and offered in a
 * drop-down popup.
 */
package com.activity.defense;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MaApplication;
import com.activity.sms.MaIndexActivity;
import com.database.MaDataBase;
import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetProcess;
import com.seldeto.manage.TaskDispatcher;
import com.jalrino.AppDefined;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructTask;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.AppServerManager;
import com.util.AppUtil;
import com.util.DeviceUtil;
import com.util.DeviceUuidFactory;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

@SuppressLint("StaticFieldLeak")
public class MaLoginActivity extends Activity {

    private LayoutInflater m_inflater;
    private EditText m_etName,m_etPwd,m_etWeChatCode;
    /**
     * Timer and task armed by regLogin. TimeoutTask posts message 12287 after 30 s unless
     * stopTimeTask, which the wait dialog's cancel listener calls, clears both first.
     */
    private TimeoutTask m_timeoutTask;
    private Timer m_timer;
    /**
     * Drop-down of saved accounts. It is package-private so AccountManagerClickListener can
     * dismiss it, and each showPopupWindow call creates a new one.
     */
    PopupWindow m_popupAccount;

    /**
     * ReqMark values sent with the list requests, chosen by setUserType from the user type;
     * m_s32MarkSub is used only when m_bIsHaveSubList is set.
     */
    private int m_s32MarkMain,m_s32MarkSub;
    private Dialog m_codeDialog;
    /**
     * Holds the same entries as m_setAccountInfos, copied into a list in onResume so the adapter
     * and the delete dialog can address them by position.
     */
    private List<String> m_listAccountInfos;
    private int m_s32CustomId;
    /**
     * m_bIsMainList picks which pair of lists incoming pages go to. m_bIsHaveSubList says a second
     * device list follows the main one. m_bIsLoginSuccess stops the cancel listener from shutting
     * down the network once login has completed.
     */
    private boolean m_bIsHaveSubList,m_bIsMainList,m_bIsLoginSuccess;
    private LoadingDialog m_waitDialog;
    private int m_s32UserType,m_s32UserDbId,m_s32AreaId;
    private String m_strUserAlias;
    private Dialog m_editIpDialog;
    private Set<String> m_setAccountInfos;
    private AccountsAdapter m_accountsAdapter;
    private RelativeLayout m_rlName;
    private MaDataBase m_dataBase;
    /**
     * Pages gathered across several replies. They are emptied on every login press so a retry does
     * not append to the previous attempt's results.
     */
    private List<HashMap<String, Object>> m_listMapMainArea;
    private List<HashMap<String, Object>> m_listMapMainDev;
    private List<HashMap<String, Object>> m_listMapSubArea;
    private List<HashMap<String, Object>> m_listMapSubDev;

    /**
     * Acts on AppServerManager's result only while m_waitDialog is showing, so a broadcast that
     * arrives after the user cancelled, or outside a login attempt, is ignored.
     */
    private BroadcastReceiver m_broadcastReceiverServerInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (m_waitDialog.isShowing()){
                String action = intent.getAction();
                if ("ACTION_UPDATE_SERVER_INFO".equals(action)){
                    switch (intent.getIntExtra("IT_SERVER_INFO_UPDATE",-1)){
                        // Server info resolved: the saved encryption setting is applied, then
                        // login goes to the stored registration address and port.
                        case 100:
                            if (SharedPreferencesUtil.isSetEncrypt()) {
                                NetManage.getSingleton().setEncrypt(true);
                            }
                            regLogin(SharedPreferencesUtil.getRegAddress(),SharedPreferencesUtil.getRegPort());
                            break;
                        case -2:
                        case -1:
                            //检查是否为自定义地址
                            if (!AppUtil.checkEditAddress()){
                                //不是自定义地址，就从缓存里边取
                                String strLoginServerInfo = SharedPreferencesUtil.getLoginServer(m_s32CustomId);
                                if (!TextUtils.isEmpty(strLoginServerInfo)){
                                    String[] arrayLoginServerInfo = strLoginServerInfo.split("_");
                                    // A cached entry is split on "_" into address, port, push
                                    // address and push port. Only with exactly four parts are they
                                    // saved and used for login, and the break then skips the
                                    // failure message below. Any other shape, an empty cache or a
                                    // custom address falls through to message 12289.
                                    if (arrayLoginServerInfo.length == 4){
                                        SharedPreferencesUtil.saveRegAddress(arrayLoginServerInfo[0]);
                                        SharedPreferencesUtil.saveRegPort(XmlDevice.changeStrToS32(arrayLoginServerInfo[1]));
                                        SharedPreferencesUtil.savePushIp(arrayLoginServerInfo[2]);
                                        SharedPreferencesUtil.savePushPort(XmlDevice.changeStrToS32(arrayLoginServerInfo[3]));
                                        regLogin(arrayLoginServerInfo[0],XmlDevice.changeStrToS32(arrayLoginServerInfo[1]));
                                        break;
                                    }
                                }
                            }
                            //没有可用的缓存地址，提示登录失败
                            m_handler.sendEmptyMessage(12289);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * 注册服务器信息的广播接收者
     */
    private void registerServerInfoBroadcastReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_SERVER_INFO");
        // From API 33 a receiver registered at runtime must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_broadcastReceiverServerInfo,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_broadcastReceiverServerInfo,intentFilter);
        }
    }
    /**
     * 编辑登录地址和客户编号的对话框
     */
    private void showEditAddressDialog(){
        // The fields start from the saved login address and custom id, and nothing is stored until
        // Save is pressed.
        View view = m_inflater.inflate(R.layout.dialog_edit_address, null);
        final EditText etIp = (EditText) view.findViewById(R.id.et_ip);
        final EditText etCode = (EditText) view.findViewById(R.id.et_code);
        etIp.setText(SharedPreferencesUtil.getLoginAddress());
        etCode.setText(String.valueOf(SharedPreferencesUtil.getLoginCustomId()));

        Button btnSave = (Button) view.findViewById(R.id.btn_save);
        Button btnInit = (Button) view.findViewById(R.id.btn_init);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferencesUtil.saveLoginAddress(etIp.getText().toString().trim());
                String s32Code = etCode.getText().toString().trim();
                // Save parses the code field as an int and updates both the stored custom id and
                // m_s32CustomId, which the next login press passes to regServerInfo.
                int s32CustomId = Integer.parseInt(s32Code);
                SharedPreferencesUtil.saveLoginCustomId(s32CustomId);
                m_s32CustomId = s32CustomId;
                m_editIpDialog.cancel();
                ToastUtil.showTips(R.string.all_save_success);
            }
        });
        btnInit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset only refills the fields with the first built-in address and code 1; Save
                // must still be pressed to keep them.
                etIp.setText(AppDefined.LOGIN_ADDRESS[0]);
                etCode.setText(String.valueOf(1));
            }
        });
        m_editIpDialog = new Dialog(this,R.style.BaseDialogStyle);
        m_editIpDialog.setContentView(view);
        m_editIpDialog.show();
    }

    /**
     * One click handler for the login button and the text links, dispatched on the view id.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_login:
                    if (!AppUtil.isNetworkConnected()) {
                        ToastUtil.showTips(R.string.alert_network_connect_fail);
                        break;
                    }
                    // The wait dialog is shown before any request because the broadcast receiver
                    // acts only while it is showing. Cancelling it is how each failure below ends
                    // the attempt.
                    m_waitDialog.show();
                    // Each attempt starts on the main list with no sub list; setUserType sets
                    // m_bIsHaveSubList again once the Login reply gives the user type.
                    m_bIsMainList = true;
                    m_bIsHaveSubList = false;
                    // Clears the saved encryption flag. The receiver turns on NetManage encryption
                    // only if the flag reads true again when the server info arrives.
                    SharedPreferencesUtil.saveSetEncrypt(false);
                    m_listMapMainArea.clear();
                    m_listMapMainDev.clear();
                    m_listMapSubArea.clear();
                    m_listMapSubDev.clear();
                    //开始更新服务器信息
                    AppServerManager.getInstance().regServerInfo(m_s32CustomId);
                    break;
                case R.id.tv_regist:
                    gotoClass(MaRegisterEmailActivity.class);
                    break;
                case R.id.tv_forget:
                    gotoClass(MaForgetEmailActivity.class);
                    break;
                case R.id.tv_account_manager:
                    gotoClass(MaAccountManagerActivity.class);
                    break;
                case R.id.tv_sms:
                    gotoClass(MaIndexActivity.class);
                    break;
            }

        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Pans the window instead of resizing it when the keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // From API 23 the light status bar flag is available, giving dark icons over the
        // transparent bar, and the layout is drawn under the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 清除透明状态栏flag，改由系统绘制状态栏背景
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // 布局延伸到状态栏下方，状态栏使用浅色模式
            int vis = window.getDecorView().getSystemUiVisibility();
            vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            vis |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            vis |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(vis);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_ma_login);
        // Registers m_handler with NetManage so this screen's server replies reach handleMessage;
        // onResume registers it again.
        NetManage.getSingleton().registerHandler(m_handler);
        m_etName = (EditText) findViewById(R.id.et_name);
        m_etPwd = (EditText) findViewById(R.id.et_pwd);
        ButtonUtil.setButtonListener(this,R.id.btn_login,m_onClickListener);
        ViewUtil.setViewListener(this,R.id.tv_regist,m_onClickListener);
        ViewUtil.setViewListener(this,R.id.tv_forget,m_onClickListener);
        TextView tvAccountManager = (TextView) ViewUtil.setViewListener(this, R.id.tv_account_manager, m_onClickListener);
        m_listAccountInfos = new ArrayList<>();
        m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageView ivSpinner = (ImageView) findViewById(R.id.iv_spinner);
        m_rlName = (RelativeLayout) findViewById(R.id.rl_name);
        // INVISIBLE hides the account manager link but keeps its space in the layout.
        tvAccountManager.setVisibility(View.INVISIBLE);
        m_etName.setFocusable(true);
        ivSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        // initData must run before the receiver is registered and before any click, because both
        // use m_waitDialog and the lists that initData creates.
        initData();
        ViewUtil.setViewListener(this, R.id.tv_sms, m_onClickListener).setVisibility(View.VISIBLE);
        SharedPreferencesUtil.saveFirstStartApp(false);
        registerServerInfoBroadcastReceiver();
    }

    private void initData(){
        m_dataBase = new MaDataBase();
        m_listMapMainArea = new ArrayList<>();
        m_listMapMainDev = new ArrayList<>();
        m_listMapSubArea = new ArrayList<>();
        m_listMapSubDev = new ArrayList<>();
        //创建dialog
        m_waitDialog = new LoadingDialog(this);
        m_waitDialog.setCanceledOnTouchOutside(false);
        // Shared teardown for an attempt. Dialog.cancel() invokes this listener, so each failure
        // path that cancels the wait dialog also closes the server lookup, stops the timeout timer
        // and drops the queued tasks.
        m_waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //取消更新服务器信息
                AppServerManager.getInstance().close();
                //结束计时
                stopTimeTask();
                //取消所有发送任务
                TaskDispatcher.getInstance().clear();
                // After a successful login the network must keep running for the next screen.
                // onDestroy cancels the still-showing dialog, and only this flag stops that cancel
                // from shutting the network down.
                if (!m_bIsLoginSuccess)
                    stopLocalNet();
            }
        });
        //初始化App信息到SharedPreferences中
        SharedPreferencesUtil.initAppData();
    }
    /**
     * Runs on the main thread for NetManage replies (4660), the receiver's failure (12289) and the
     * timeout (12287). Returning false lets Handler's own handleMessage run as well, and that does
     * nothing here.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    final Document document = stDocument.getDocument();
                    final String[] arrayLabels = stDocument.getArrayLabels();
                    // The last entry of the reply's label path names the request it answers and
                    // decides the next step.
                    String strLnLabel = arrayLabels[arrayLabels.length - 1];
                    if ("Login".equals(strLnLabel)){
                        HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
                        String strError = XmlDevice.getStrValue(mapLabel.get("Err"));
                        // Err "00" is success. The user fields are stored and setUserType picks
                        // the list marks. saveUserInfo must come after setUserType so the new
                        // marks are the ones saved. The P2P info is then requested.
                        if ("00".equals(strError)){
                            m_s32UserType = XmlDevice.getS32Value(mapLabel.get("UserType"));
                            m_s32UserDbId = XmlDevice.getS32Value(mapLabel.get("UserDbId"));
                            m_strUserAlias = XmlDevice.getStrValue(mapLabel.get("UserAlias"));
                            m_s32AreaId = XmlDevice.getS32Value(mapLabel.get("AreaId"));
                            setUserType();
                            saveUserInfo();
                            SharedPreferencesUtil.saveServerVersion(XmlDevice.getS32Value(mapLabel.get("Version")));
                            regP2p();
                        }else if ("98".equals(strError)){
                            m_s32UserType = XmlDevice.getS32Value(mapLabel.get("UserType"));
                            m_s32UserDbId = XmlDevice.getS32Value(mapLabel.get("UserDbId"));
                            m_s32AreaId = XmlDevice.getS32Value(mapLabel.get("AreaId"));
                            setUserType();
                            saveUserInfo();
                            showCodeDialog();
                        }else {
                            m_waitDialog.cancel();
                            ToastUtil.showTips(DeviceUtil.getCmdResultString(strError));
                        }
                    }else if ("P2p".equals(strLnLabel)){
                        HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
                        String strError = XmlDevice.getStrValue(mapLabel.get("Err"));
                        if ("00".equals(strError)){
                            String strAddr = XmlDevice.getStrValue(mapLabel.get("Addr"));
                            // An empty Addr means the server offers no P2P, and that saved flag
                            // later decides whether devices are given connection mode 5.
                            if (!TextUtils.isEmpty(strAddr)){
                                SharedPreferencesUtil.saveHaveP2p(true);
                                SharedPreferencesUtil.saveP2pAddress(strAddr);
                                SharedPreferencesUtil.saveP2pFlag(XmlDevice.getStrValue(mapLabel.get("Flag")));
                            }else {
                                SharedPreferencesUtil.saveHaveP2p(false);
                            }
                            // Area list requests always start with the main mark, and the reply
                            // handler moves on to the device lists.
                            regGetAreaList(m_s32MarkMain);
                        }
                        else {
                            m_waitDialog.cancel();
                            ToastUtil.showTips(DeviceUtil.getCmdResultString(strError));
                        }
                    } else if ("GetAreaList".equals(strLnLabel)){
                        // Parsing and database writes run on a pool thread. onPostExecute is back
                        // on the main thread, where it sends the next request or fails the
                        // attempt.
                        new AsyncTask<StructDocument, Void, Integer>(){
                            protected Integer doInBackground(StructDocument... params) {
                                StructDocument stDocument = params[0];
                                Document document = stDocument.getDocument();
                                String[] arrayLabels = stDocument.getArrayLabels();
                                HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(document, arrayLabels);
                                String strError = (String) hmData.get("Err");
                                if ("00".equals(strError)){
                                    int s32Total = XmlDevice.changeStrToS32((String) hmData.get("Total"));
                                    List<HashMap<String,Object>> listMap = (List<HashMap<String, Object>>) hmData.get("Ln");
                                    if (m_bIsMainList){
                                        m_listMapMainArea.addAll(listMap);
                                        // Only when the gathered count equals Total is the list
                                        // published to MaApplication and stored, returning the
                                        // mark for the device request. A short or overlong count
                                        // reaches return -1.
                                        if (m_listMapMainArea.size() == s32Total){
                                            MaApplication.setMainAreaList(m_listMapMainArea);
                                            m_dataBase.insertAreaInfo(m_listMapMainArea);
                                            return m_s32MarkMain;
                                        }
                                    } else {
                                        m_listMapSubArea.addAll(listMap);
                                        if (m_listMapSubArea.size() == s32Total){
                                            MaApplication.setSubAreaList(m_listMapSubArea);
                                            m_dataBase.insertSubAreaInfo(m_listMapSubArea);
                                            return m_s32MarkSub;
                                        }
                                    }
                                }
                                return -1;
                            }

                            @Override
                            protected void onPostExecute(Integer s32MarkType) {
                                super.onPostExecute(s32MarkType);
                                // A mark starts the device list for the same list type. -1 cancels
                                // the wait dialog, and that also stops the timer.
                                if (s32MarkType != -1){
                                    regGetDevList(s32MarkType);
                                }else {
                                    m_waitDialog.cancel();
                                    ToastUtil.showTips(R.string.login_fail);
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,stDocument);
                    } else if ("GetDevList".equals(strLnLabel)){
                        // Device lists may take several replies. Each request sends OffPos as the
                        // count already held, and this task decides whether to ask for more,
                        // switch to the sub list, or finish.
                        new AsyncTask<StructDocument, Void, Integer>(){
                            protected Integer doInBackground(StructDocument... params) {
                                StructDocument stDocument = params[0];
                                Document document = stDocument.getDocument();
                                String[] arrayLabels = stDocument.getArrayLabels();
                                HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(document, arrayLabels);
                                String strError = (String) hmData.get("Err");
                                int s32RetMarkType;
                                if ("00".equals(strError)){
                                    int s32Total = XmlDevice.changeStrToS32((String) hmData.get("Total"));
                                    List<HashMap<String,Object>> listMap = (List<HashMap<String, Object>>) hmData.get("Ln");
                                    if (m_bIsMainList){
                                        m_listMapMainDev.addAll(listMap);
                                        // The list is complete once the count reaches Total.
                                        // Example: with Total 25, replies of 10 and 10 leave 20,
                                        // so the main mark is returned and regGetDevList asks
                                        // again with OffPos 20; a last reply of 5 makes 25 and
                                        // ends the main list.
                                        if (m_listMapMainDev.size() >= s32Total){
                                            MaApplication.setMainDevList(m_listMapMainDev);
                                            m_dataBase.insertDeviceInfo(m_listMapMainDev);
                                            // Users with a sub list (types 2 and 8) turn
                                            // m_bIsMainList off before returning m_s32MarkSub. The
                                            // next regGetDevList then sends its OffPos from the
                                            // empty sub list, which is 0.
                                            if (m_bIsHaveSubList){
                                                m_bIsMainList = false;
                                                s32RetMarkType = m_s32MarkSub;
                                            }else {
                                                // 所有设备都完成后，添加到连接状态列表
                                                if (!SharedPreferencesUtil.isHaveP2p()){
                                                    // Without P2P, each main device is saved with
                                                    // connection mode 5 before finishing.
                                                    for (int i = 0; i < m_listMapMainDev.size(); i++) {
                                                        SharedPreferencesUtil.saveConnectionMode((String) m_listMapMainDev.get(i).get("DevId"),5);
                                                    }
                                                }
                                                // 100 lies outside both the mark range 0 to 4 that
                                                // setUserType uses and -1, so onPostExecute can tell
                                                // completion from a request for another page.
                                                s32RetMarkType = 100;
                                            }
                                        }else {
                                            s32RetMarkType = m_s32MarkMain;
                                        }
                                    } else {
                                        // Sub list pages follow the same count rule, and
                                        // completing the sub list always finishes login.
                                        m_listMapSubDev.addAll(listMap);
                                        if (m_listMapSubDev.size() >= s32Total){
                                            MaApplication.setSubDevList(m_listMapSubDev);
                                            m_dataBase.insertSubDeviceInfo(m_listMapSubDev);
                                            // 所有设备都完成后，添加到连接状态列表
                                            if (!SharedPreferencesUtil.isHaveP2p()){
                                                for (int i = 0; i < m_listMapSubDev.size(); i++) {
                                                    SharedPreferencesUtil.saveConnectionMode((String) m_listMapSubDev.get(i).get("DevId"),5);
                                                }
                                            }
                                            s32RetMarkType = 100;
                                        }else {
                                            s32RetMarkType = m_s32MarkSub;
                                        }
                                    }
                                }else {
                                    s32RetMarkType = -1;
                                }
                                return s32RetMarkType;
                            }

                            // -1 fails the attempt, 100 opens the main screen, and any other value
                            // is the mark for the next device page.
                            protected void onPostExecute(Integer s32ReMarkType) {
                                super.onPostExecute(s32ReMarkType);
                                switch (s32ReMarkType){
                                    case -1:
                                        m_waitDialog.cancel();
                                        ToastUtil.showTips(R.string.login_fail);
                                        break;
                                    case 100:
                                        gotoMainActivity();
                                        break;
                                    default:
                                        regGetDevList(s32ReMarkType);
                                        break;
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,stDocument);
                    }else if ("WeChatSecurityCode".equals(strLnLabel)){
                        // On success the code dialog is closed if it exists and login continues at
                        // regP2p. On failure the code dialog, which was cancelled when the code
                        // was sent, is shown again for another try.
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)){
                            if (m_codeDialog != null)
                                m_codeDialog.cancel();
                            regP2p();
                        }else {
                            m_codeDialog.show();
                            ToastUtil.showTips(R.string.register_security_code_error);
                        }
                    }
                    break;
                // Sent by the receiver when no server address could be used.
                case 12289:
                    m_waitDialog.cancel();
                    ToastUtil.showTips(R.string.login_fail);
                    break;
                // Sent from the Timer thread by TimeoutTask 30 s after regLogin. Cancelling the
                // wait dialog stops the timer and clears the queued tasks.
                case 12287:
                    m_waitDialog.cancel();
                    ToastUtil.showTips(R.string.all_network_timeout);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again each time the user returns to this screen.
        NetManage.getSingleton().registerHandler(m_handler);
        m_listAccountInfos.clear();
        // A missing saved set is treated as empty, so the list and later removals never see null.
        m_setAccountInfos = SharedPreferencesUtil.getAccountSetInfo();
        if (m_setAccountInfos == null)
            m_setAccountInfos = new HashSet<>();
        m_listAccountInfos.addAll(m_setAccountInfos);
        String strAccount = SharedPreferencesUtil.getAccount();
        if (!TextUtils.isEmpty(strAccount)){
            String strAccountTest = m_etName.getText().toString().trim();
            // Saved credentials fill the fields only when the name field is empty, so text the
            // user typed survives a pause and resume.
            if (TextUtils.isEmpty(strAccountTest)) {
                String strPassword = SharedPreferencesUtil.getPassword();
                m_etName.setText(strAccount);
                m_etPwd.setText(strPassword);
                m_etPwd.setSelection(strPassword.length());
            }
        }
        // Reloaded so a custom id saved elsewhere takes effect on the next login press.
        m_s32CustomId = SharedPreferencesUtil.getLoginCustomId();
    }

    @Override
    protected void onDestroy() {
        // Cancelling rather than dismissing runs the wait dialog's cancel listener, which stops
        // the timer and the tasks; after a successful login, this is where that happens.
        if (m_waitDialog.isShowing())
            m_waitDialog.cancel();
        if (m_editIpDialog != null && m_editIpDialog.isShowing())
            m_editIpDialog.cancel();
        if (m_codeDialog != null && m_codeDialog.isShowing())
            m_codeDialog.cancel();
        // The receiver registered in onCreate is unregistered here to pair with that call.
        if (m_broadcastReceiverServerInfo != null)
            unregisterReceiver(m_broadcastReceiverServerInfo);
        super.onDestroy();
    }

    private void showPopupWindow(){
        View view = m_inflater.inflate(R.layout.layout_popup_account, null);
        if (m_listAccountInfos.size() <= 0){
        }
        // A new adapter over m_listAccountInfos is made each time; showTipDialog notifies the
        // current one after a delete.
        m_accountsAdapter = new AccountsAdapter();
        ListView lvAccountInfo = (ListView) view.findViewById(R.id.lv_account);
        lvAccountInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                m_popupAccount.dismiss();
                // Picking an entry closes the popup and fills both fields from the first two parts
                // of the saved string.
                String[] arrayInfo = SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(position));
                String strAccount = arrayInfo[0];
                String strPass = arrayInfo[1];
                m_etName.setText(strAccount);
                m_etPwd.setText(strPass);
                m_etPwd.setSelection(strPass.length());
            }
        });
        lvAccountInfo.setAdapter(m_accountsAdapter);
        // More than four entries get a fixed height of 200 dp so the list scrolls, and four or
        // fewer wrap their content. The width always matches the name row the popup drops from.
        if (m_listAccountInfos.size() > 4){
            m_popupAccount = new PopupWindow(view, m_rlName.getWidth(), ViewUtil.dp2px(200), true);
        }else {
            m_popupAccount = new PopupWindow(view, m_rlName.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // Outside touches close the popup. The transparent background drawable goes with this,
        // since on older Android versions a PopupWindow needs a background for outside touches to
        // dismiss it.
        m_popupAccount.setOutsideTouchable(true);
        //弹出框背景色
        m_popupAccount.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        m_popupAccount.showAsDropDown(m_rlName, 0, 0);
    }

    /**
     * Lists the saved account strings by position, showing the part before the first "/", which is
     * the account, with a delete button on each row.
     */
    class AccountsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_listAccountInfos.size();
        }

        @Override
        public Object getItem(int s32Position) {
            return m_listAccountInfos.get(s32Position);
        }

        @Override
        public long getItemId(int s32Position) {
            return s32Position;
        }

        @Override
        public View getView(final int s32Position, View view, ViewGroup viewGroup) {
            View itemView = m_inflater.inflate(R.layout.item_account, null);
            TextView tvAccount = (TextView) itemView.findViewById(R.id.tv_account);
            tvAccount.setText(m_listAccountInfos.get(s32Position).split("/")[0]);
            ImageButton ibtnDelete = (ImageButton) itemView.findViewById(R.id.ibtn_delete);
            ibtnDelete.setVisibility(View.VISIBLE);
            ibtnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete asks for confirmation first, using the row index captured when the
                    // row was built.
                    showTipDialog(s32Position);
                }
            });
            return itemView;
        }
    }

    /**
     * After confirmation, removes the saved entry at a position and refills the fields from the
     * entries that remain.
     */
    private void showTipDialog(final int s32Position){
        AlertDialog.Builder tipDialog = new AlertDialog.Builder(this);
        tipDialog.setTitle(R.string.all_tips);
        tipDialog.setMessage(R.string.account_del_account);
        tipDialog.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The string is read from the list and removed from the set before the list
                // removal, because removing from the list would shift the positions.
                m_setAccountInfos.remove(m_listAccountInfos.get(s32Position));
                m_listAccountInfos.remove(s32Position);
                m_accountsAdapter.notifyDataSetChanged();
                // The changed set is saved at once.
                SharedPreferencesUtil.saveAccountSetInfo(m_setAccountInfos);
                // The first remaining entry becomes the saved default account. With none left, the
                // account and password are saved as empty and the fields are cleared.
                if (m_listAccountInfos.size() > 0){
                    String[] arrayInfo = SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(0));
                    String strAccount = arrayInfo[0];
                    String strPassword = arrayInfo[1];
                    SharedPreferencesUtil.saveAccount(strAccount);
                    SharedPreferencesUtil.savePassword(strPassword);
                    m_etName.setText(strAccount);
                    m_etPwd.setText(strPassword);
                    m_etPwd.setSelection(strPassword.length());
                }else {
                    SharedPreferencesUtil.saveAccount("");
                    SharedPreferencesUtil.savePassword("");
                    m_etName.setText("");
                    m_etPwd.setText("");
                    m_etPwd.setSelection(0);
                }
                dialog.cancel();
            }
        });
        tipDialog.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        tipDialog.create().show();
    }

    /**
     * Shuts down the NetManage native handle if one is open; 0 means none, and then nothing is
     * done. The handle is read first, then resetManage is called, then the handle is stopped and
     * closed.
     */
    private void stopLocalNet(){
        long s64NetManageBase = NetManage.getSingleton().getManageEx();
        if (s64NetManageBase != 0) {
            NetManage.getSingleton().resetManage();
            NetCore.NMStopRun(s64NetManageBase);
            NetCore.NMCloseHandle(s64NetManageBase);
        }
    }

    /**
     * Lets the user pick registration by phone (first item) or by email (second); a click on the
     * list starts the chosen screen and then closes the dialog.
     */
    private void showSelectRegisterDialog(){
        String[] items = new String[]{getString(R.string.register_select_phone),getString(R.string.register_select_email)};
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.register_title);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        startActivity(new Intent(MaLoginActivity.this,MaRegisterActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(MaLoginActivity.this,MaRegisterEmailActivity.class));
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Offers the same choice for password recovery, opening MaForgetActivity or
     * MaForgetEmailActivity.
     */
    private void showSelectForgetDialog(){
        String[] items = new String[]{getString(R.string.register_select_phone),getString(R.string.register_select_email)};
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.login_forget);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        startActivity(new Intent(MaLoginActivity.this,MaForgetActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(MaLoginActivity.this,MaForgetEmailActivity.class));
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens cls through this class's startActivity override, so the slide animation plays.
     */
    public void gotoClass(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * Runs on the Timer's thread and touches no views. It only posts 12287 to m_handler, which
     * handles it on the main thread.
     */
    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            m_handler.sendEmptyMessage(12287);
        }
    }
    /**
     * 获取区域列表
     */
    private void regGetAreaList(int s32ReqMark){
        // Builds a GetAreaList request with the trimmed account and the given mark and queues it
        // on TaskDispatcher; the reply arrives at m_handler.
        HashMap<String, String> mapLabel = new HashMap<>();
        mapLabel.put("Account",XmlDevice.setStrValue(m_etName.getText().toString().trim()));
        mapLabel.put("ReqMark",XmlDevice.setS32Value(s32ReqMark));
        StructTask stTask = new StructTask();
        stTask.setCmd(2);
        stTask.setSecondLabel("Pat");
        stTask.setThirdLabel("GetAreaList");
        stTask.setMapLabel(mapLabel);
        stTask.setResId(R.array.GetAreaList);
        stTask.setTapDef(7);
        TaskDispatcher.getInstance().addTask(stTask);
    }

    /**
     *  获取相应设备列表
     */
    private void regGetDevList(int s32ReqMark){
        HashMap<String, String> mapLabel = new HashMap<>();
        mapLabel.put("Account",XmlDevice.setStrValue(m_etName.getText().toString().trim()));
        mapLabel.put("ReqMark",XmlDevice.setS32Value(s32ReqMark));
        // OffPos is the count already held in the list being filled, which is how successive
        // requests page through the device list.
        mapLabel.put("OffPos",XmlDevice.setS32Value(m_bIsMainList?m_listMapMainDev.size():m_listMapSubDev.size()));
        StructTask stTask = new StructTask();
        stTask.setCmd(2);
        stTask.setSecondLabel("Pat");
        stTask.setThirdLabel("GetDevList");
        stTask.setMapLabel(mapLabel);
        stTask.setResId(R.array.GetDevList);
        stTask.setTapDef(8);
        TaskDispatcher.getInstance().addTask(stTask);
    }

    /**
     *  微信安全码
     * @param strCode 非加密字符串
     */
    private void regWeChatSecurityCode(String strCode){
        // Sends the typed code together with the account and this device's id.
        HashMap<String, String> mapLabel = new HashMap<>();
        mapLabel.put("ReqAccount",XmlDevice.setStrValue(m_etName.getText().toString().trim()));
        mapLabel.put("SecurityCode",XmlDevice.setStrValue(strCode));
        mapLabel.put("IdentityId",XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
        StructTask stTask = new StructTask();
        stTask.setCmd(3);
        stTask.setSecondLabel("Pat");
        stTask.setThirdLabel("WeChatSecurityCode");
        stTask.setMapLabel(mapLabel);
        stTask.setTapDef(3345);
        TaskDispatcher.getInstance().addTask(stTask);
    }
    //获取P2P服务器信息
    private void regP2p(){
        // Asks for the P2P server info for the entered account. Its reply handler stores that info
        // and starts the area list.
        HashMap<String, String> mapLabel = new HashMap<>();
        mapLabel.put("Token",XmlDevice.setStrValue("APP"));
        mapLabel.put("ReqAccount",XmlDevice.setStrValue(m_etName.getText().toString()));
        StructTask stTask = new StructTask();
        stTask.setCmd(2);
        stTask.setSecondLabel("Pat");
        stTask.setThirdLabel("P2p");
        stTask.setMapLabel(mapLabel);
        stTask.setResId(R.array.P2p);
        stTask.setTapDef(2561);
        TaskDispatcher.getInstance().addTask(stTask);
    }

    private void regLogin(String strRegIp,int s32RegPort){
        // The 30 s timeout is armed before anything is sent, so a login that gets no reply still
        // ends with message 12287.
        m_timer = new Timer();
        m_timeoutTask = new TimeoutTask();
        m_timer.schedule(m_timeoutTask, 30000L);
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(strRegIp);
        stNetInfo.setPort(s32RegPort);
        // Points NetManage at the resolved registration server before the Login task is queued.
        NetManage.getSingleton().setNetInfo(stNetInfo);
        String strName = m_etName.getText().toString().trim();
        String strPwd = m_etPwd.getText().toString().trim();
        // The account and password are saved before the request is sent, so they stay saved even
        // if the login fails.
        SharedPreferencesUtil.saveAccount(strName);
        SharedPreferencesUtil.savePassword(strPwd);
        String strIdentityId = XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid());
        HashMap<String, String> mapLabel = new HashMap<>();
        mapLabel.put("Account",XmlDevice.setStrValue(strName));
        // The password goes through setPwdValue and the other fields through the plain value
        // setters. The push number, push token, push switch and language code are sent with the
        // login.
        mapLabel.put("Psw",XmlDevice.setPwdValue(strPwd));
        mapLabel.put("RegType",XmlDevice.setStrValue("android"));
        mapLabel.put("IdentityId",strIdentityId);
        mapLabel.put("Pem", XmlDevice.setS32Value(AppUtil.getPushNum()));
        mapLabel.put("Uuid",XmlDevice.setStrValue(AppUtil.getPushToken()));
        mapLabel.put("PushEn",XmlDevice.setBolValue(SharedPreferencesUtil.isPushSwitch()));
        mapLabel.put("LangCode", XmlDevice.setS32Value(AppUtil.getLanguageCode()));
        StructTask stTask = new StructTask();
        stTask.setCmd(1);
        stTask.setSecondLabel("Pat");
        stTask.setThirdLabel("Login");
        stTask.setMapLabel(mapLabel);
        stTask.setResId(R.array.Login);
        TaskDispatcher.getInstance().addTask(stTask);
    }

    /**
     * 显示安全码输入框
     */
    private void showCodeDialog(){
        // Asks for the security code after a "98" login reply. The dialog cannot be cancelled by
        // back or by an outside touch, so only its two buttons close it.
        View view = m_inflater.inflate(R.layout.dialog_code, null);
        m_etWeChatCode = (EditText) view.findViewById(R.id.et_code);
        // Sure sends the code and closes this dialog; the wait dialog stays up until the
        // WeChatSecurityCode reply arrives.
        view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = m_etWeChatCode.getText().toString();
                regWeChatSecurityCode(code);
                m_codeDialog.cancel();
            }
        });
        // Cancel abandons the login, because cancelling the wait dialog runs its teardown
        // listener.
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_codeDialog.cancel();
                m_waitDialog.cancel();
            }
        });
        m_codeDialog = new Dialog(this,R.style.BaseDialogStyle);
        m_codeDialog.setContentView(view);
        m_codeDialog.setCanceledOnTouchOutside(false);
        m_codeDialog.setCancelable(false);
        m_codeDialog.show();
    }

    private void gotoMainActivity(){
        // The success flag is set first so that the wait dialog's cancel listener, run from
        // onDestroy after finish, leaves the network running.
        m_bIsLoginSuccess = true;
        NetCore.NCSdkInit();
        // Saved again once the whole list chain has completed.
        saveUserInfo();
        //更改推送开关
        PushUtil.reqPushEnable(true);
        SharedPreferencesUtil.saveAreaId(m_s32AreaId);
        SharedPreferencesUtil.saveAutoLogin(true);
        MaApplication.setIsAppForeground(true);
        MaApplication.setIsUpdateAreaDevList(false);
        //登录成功，开启推送服务
        PushUtil.setupPushService();
        //初始化P2P
        NetProcess.initP2P();
        gotoClass(MaMainActivity.class);
        // finish removes the login screen, so pressing back on the main screen does not return
        // here.
        finish();
    }

    /**
     * Maps the user type to the ReqMark for the main list and, for types 2 and 8, to a sub list
     * mark as well. Example: type 2 gives main 0, sub 3 and m_bIsHaveSubList true, while type 9
     * and unknown types give main 1. Types without a sub list leave m_s32MarkSub at its earlier
     * value.
     */
    private void setUserType(){
        switch (m_s32UserType){
            case 1:
                m_s32MarkMain = 2;
                break;
            case 2:
                m_s32MarkMain = 0;
                m_s32MarkSub = 3;
                m_bIsHaveSubList = true;
                break;
            case 3:
                m_s32MarkMain = 2;
                break;
            case 4:
                m_s32MarkMain = 0;
                break;
            case 5:
                m_s32MarkMain = 2;
                break;
            case 6:
                m_s32MarkMain = 0;
                break;
            case 7:
                m_s32MarkMain = 0;
                break;
            case 8:
                m_s32MarkMain = 0;
                m_s32MarkSub = 4;
                m_bIsHaveSubList = true;
                break;
            case 9:
                m_s32MarkMain = 1;
                break;
            default:
                m_s32MarkMain = 1;
                break;
        }
    }

    /**
     * Records the current credentials as "account/password/customId" in the saved set and stores
     * the user fields and the list marks. In a set, an identical string is kept only once, but a
     * changed password or custom id adds a second entry.
     */
    private void saveUserInfo() {
        String strAccount = m_etName.getText().toString().trim();
        String strPass = m_etPwd.getText().toString().trim();
        StringBuilder sb = new StringBuilder();
        sb.append(strAccount);
        sb.append("/");
        sb.append(strPass);
        sb.append("/");
        sb.append(m_s32CustomId);
        // A missing set is started empty before the entry is added.
        Set<String> setAccountInfos = SharedPreferencesUtil.getAccountSetInfo();
        if (setAccountInfos == null)
            setAccountInfos = new HashSet<>();
        setAccountInfos.add(sb.toString());
        SharedPreferencesUtil.saveAccountSetInfo(setAccountInfos);
        SharedPreferencesUtil.saveAccount(strAccount);
        SharedPreferencesUtil.savePassword(strPass);
        SharedPreferencesUtil.saveLoginCustomId(m_s32CustomId);
        SharedPreferencesUtil.saveUserType(m_s32UserType);
        SharedPreferencesUtil.saveMarkMain(m_s32MarkMain);
        SharedPreferencesUtil.saveMarkSub(m_s32MarkSub);
        SharedPreferencesUtil.saveUserDbId(m_s32UserDbId);
        SharedPreferencesUtil.saveUserAlias(m_strUserAlias);
    }

    @Override
    public boolean onKeyDown(int s32KeyCode, KeyEvent keyEvent) {
        boolean bHandled = false;
        // On its first press (repeat count 0), back shuts down NetProcess and NetManage and
        // finishes the activity; other keys are reported as unhandled.
        if (s32KeyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            NetProcess.destroy();
            NetManage.getSingleton().close();
            finish();
            bHandled = true;
        }
        return bHandled;
    }

    @Override
    public void startActivity(Intent intent) {
        // Every screen opened from here slides in from the right.
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }

    /**
     * Cancels the timeout task and its timer and drops both references; the null checks let it run
     * when no timer is armed.
     */
    private void stopTimeTask(){
        if (m_timeoutTask != null) {
            m_timeoutTask.cancel();
            m_timeoutTask = null;
        }
        if (m_timer != null){
            m_timer.cancel();
            m_timer = null;
        }
    }

}
