/*
 * Stored accounts fill the name and password boxes, and the login button asks AppServerManager for
 * server info, after which requests go out one after another through TaskDispatcher. m_handler
 * receives each reply and starts the next step: Login, or a security-code check, then P2p,
 * GetAreaList and paged GetDevList for a main list and, for user types that have one, a sub list.
 * The steps share member fields (the marks, m_bIsMainList and the four map lists), all reset by
 * the login click. The wait dialog marks an attempt in progress, and its cancel listener tears the
 * network work down; the last step saves user data and opens a home screen.
 */
package com.activity.wpro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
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
import com.activity.defense.MaAccountManagerActivity;
import com.activity.defense.MaMainActivity;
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
import com.view.SlipButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * <p>类名称：WpLoginActivity</p>
 * <p>类描述：登录界面</p>
 */
@SuppressLint("StaticFieldLeak")
public class WpLoginActivity extends Activity
{
    /** 用户名的输入框 */
    private EditText m_etName;

    /** 密码的输入框 */
    private EditText m_etPwd;

    /** 服务器信息广播接收器 */
    private BroadcastReceiver m_broadcastReceiverServerInfo;

    /** 账号信息 */
    private List<String> m_listAccountInfos;

    /** popup的页面布局 */
    PopupWindow m_popupAccount;

    /** 账户信息适配器 */
    private AccountsAdapter m_accountsAdapter;

    /** 用户名所在布局 */
    private RelativeLayout m_rlName;

    /** 区域列表 */
    private List<HashMap<String, Object>> m_listMapMainArea;
    /**
     * Sub-area rows for user types that have a sub list; they are filled only while m_bIsMainList
     * is false.
     */
    private List<HashMap<String, Object>> m_listMapSubArea;

    /** 设备列表 */
    private List<HashMap<String, Object>> m_listMapMainDev;
    /**
     * Sub-list device rows; their count is sent as OffPos while the sub list is being paged.
     */
    private List<HashMap<String, Object>> m_listMapSubDev;

    /** LayoutInflater对象 */
    private LayoutInflater m_inflater;

    /** 用户信息集合 */
    private Set<String> m_setAccountInfos;

    /** 服务标识 */
    private int    m_s32MarkMain;
    /**
     * Request marks sent as ReqMark. setUserType picks them from the user type. For types without
     * a sub list the sub mark keeps the 0 that the login click sets.
     */
    private int    m_s32MarkSub;
    /**
     * Set true only by user types 2 and 8. Once the main device list is complete, it makes the
     * device step switch to the sub list instead of finishing.
     */
    private boolean m_bIsHaveSubList;
    /**
     * Chooses which pair of lists the GetAreaList and GetDevList replies fill. The login click
     * sets it true, and it turns false once the main device list is complete.
     */
    private boolean m_bIsMainList;

    /** 等待对话框 */
    private LoadingDialog m_waitDialog;

    /** 编辑地址 */
    private Dialog m_editIpDialog;

    /** 定时器 */
    private Timer       m_timer;
    /**
     * Fires once, 30 s after regLogin, and posts the timeout message; stopTimeTask cancels and
     * clears both.
     */
    private TimeoutTask m_timeoutTask;

    /** 滑动按钮 */
    private SlipButton m_sbtnRememberPwd;

    /** 验证码布局 */
    private Dialog   m_codeDialog;
    /**
     * Code box of the most recent code dialog; it is replaced each time showCodeDialog runs.
     */
    private EditText m_etWeChatCode;

    /** 用户类型 */
    private int     m_s32UserType;
    /**
     * Filled from a Login reply and written out by saveUserInfo together with the user type and
     * marks.
     */
    private int     m_s32UserDbId;
    private String  m_strUserAlias;
    private int     m_s32AreaId;
    /**
     * Set by gotoMainActivity. The wait dialog's cancel listener checks it, so a finished login
     * leaves the local network running.
     */
    private boolean m_bIsLoginSuccess;

    /** 厂商 */
    private int m_s32CustomId;

    /** 数据库 */
    private MaDataBase m_dataBase;

    /**
     * Builds the screen, registers m_handler for network replies, registers the server-info
     * receiver and wires the buttons. initData runs before the receiver is registered, because the
     * receiver reads m_waitDialog.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //沉浸式处理
        Window window = getWindow();
        // On API 23 and above, the layout extends under a transparent status bar with dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int option = window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

            // 布局延伸到状态栏，状态栏使用浅色背景的深色图标
            window.getDecorView().setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // 键盘弹起时平移窗口内容
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_wp_login);
        // The handler is registered here and again on every onResume.
        NetManage.getSingleton().registerHandler(m_handler);

        m_etName = (EditText) findViewById(R.id.et_name);
        m_etPwd = (EditText) findViewById(R.id.et_pwd);
        ButtonUtil.setButtonListener(this, R.id.btn_login, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.tv_regist, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.tv_forget, m_onClickListener);
        TextView textAccountManager = (TextView) ViewUtil.setViewListener(this, R.id.tv_account_manager, m_onClickListener);

        m_listAccountInfos = new ArrayList<>();
        m_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        ImageView ivSpinner = (ImageView) findViewById(R.id.iv_spinner);
        m_rlName = (RelativeLayout) findViewById(R.id.rl_name);
        // The account-manager link starts hidden, so its click case only fires if the view is made
        // visible.
        textAccountManager.setVisibility(View.INVISIBLE);
        m_etName.setFocusable(true);
        ivSpinner.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPopupWindow();
            }
        });

        // Creates the wait dialog, which the receiver and the click listener rely on.
        initData();

        ViewUtil.setViewListener(this, R.id.tv_sms, m_onClickListener).setVisibility(View.VISIBLE);

        SharedPreferencesUtil.saveFirstStartApp(false);
        registerServerInfoBroadcastReceiver();

        m_sbtnRememberPwd = (SlipButton) findViewById(R.id.sbtn_remember_pwd);
        // The remember-password switch starts switched on.
        m_sbtnRememberPwd.setSelect(true);

        findViewById(R.id.iv_pwd_visible).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //129 密码不可见，145密码可见
                if (m_etPwd.getInputType() == 145)
                {
                    m_etPwd.setInputType(129);
                } else
                {
                    m_etPwd.setInputType(145);
                }
            }
        });

    }

    /**
     * Creates the database helper, the four result lists and the wait dialog. The dialog's cancel
     * listener is where a login attempt is torn down.
     */
    private void initData()
    {
        m_dataBase = new MaDataBase();
        m_listMapMainArea = new ArrayList<>();
        m_listMapMainDev = new ArrayList<>();
        m_listMapSubArea = new ArrayList<>();
        m_listMapSubDev = new ArrayList<>();
        m_waitDialog = new LoadingDialog(this);
        // Outside touches do not close it, but back still cancels it and runs the teardown below.
        m_waitDialog.setCanceledOnTouchOutside(false);
        m_waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // Every m_waitDialog.cancel() in this class ends up here. It closes the server
                // lookup, stops the login timeout and clears queued tasks.
                AppServerManager.getInstance().close();
                stopTimeTask();
                TaskDispatcher.getInstance().clear();
                // After a successful login the network must stay up for the next screen. It is
                // therefore stopped only when the attempt failed or was cancelled.
                if (!m_bIsLoginSuccess)
                {
                    stopLocalNet();
                }
            }
        });

        SharedPreferencesUtil.initAppData();
    }


    /**
     * Turns server-info broadcasts into either a login request or a failure message.
     */
    private void registerServerInfoBroadcastReceiver()
    {
        m_broadcastReceiverServerInfo = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Broadcasts that arrive while no attempt is running (the wait dialog is hidden)
                // are ignored, so a late update cannot start a login.
                if (!m_waitDialog.isShowing())
                {
                    return;
                }
                String strAction = intent.getAction();
                if ("ACTION_UPDATE_SERVER_INFO".equals(strAction))
                {
                    // -1 is also the default when the extra is missing, so a bare broadcast takes
                    // the fallback path.
                    int s32UpdateCmd = intent.getIntExtra("IT_SERVER_INFO_UPDATE", -1);
                    switch (s32UpdateCmd)
                    {
                        case -2:
                        case -1:
                            // When the address was not edited, falls back to a login server stored
                            // for the current custom id. The stored value must split on "_" into
                            // exactly four fields: register address, register port, push address
                            // and push port. An empty value, or any other field count, drops
                            // through to the failure message.
                            if (!AppUtil.checkEditAddress())
                            {
                                String strIpCode = SharedPreferencesUtil.getLoginServer(m_s32CustomId);
                                if (!TextUtils.isEmpty(strIpCode))
                                {
                                    String[] strInfos = strIpCode.split("_");
                                    if (strInfos.length == 4)
                                    {
                                        SharedPreferencesUtil.saveRegAddress(strInfos[0]);
                                        SharedPreferencesUtil.saveRegPort(XmlDevice.changeStrToS32(strInfos[1]));
                                        SharedPreferencesUtil.savePushIp(strInfos[2]);
                                        SharedPreferencesUtil.savePushPort(XmlDevice.changeStrToS32(strInfos[3]));
                                        regLogin(strInfos[0], XmlDevice.changeStrToS32(strInfos[1]));
                                        // This break leaves the whole switch, so the failure
                                        // message below is skipped.
                                        break;
                                    }
                                }
                            }
                            // The handler treats this message as a login failure: it cancels the
                            // wait dialog, which tears the attempt down, and shows a tip.
                            m_handler.sendEmptyMessage(12289);
                            break;
                        // Logs in with the register address and port saved earlier. Encryption is
                        // turned on first if the stored setting asks for it; the login click
                        // clears that setting at the start of each attempt.
                        case 100:
                            if (SharedPreferencesUtil.isSetEncrypt())
                            {
                                NetManage.getSingleton().setEncrypt(true);
                            }
                            regLogin(SharedPreferencesUtil.getRegAddress(), SharedPreferencesUtil.getRegPort());
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        //注册线路选择广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_SERVER_INFO");
        // Unregistered in onDestroy.
        registerReceiver(m_broadcastReceiverServerInfo, filter);
    }

    /**
     * <p>Description: 显示编辑地址对话框</p>
     */
    private void showEditAddressDialog()
    {
        // The boxes are prefilled with the stored login address and custom id.
        View view = m_inflater.inflate(R.layout.dialog_edit_address, null);
        final EditText etIp = (EditText) view.findViewById(R.id.et_ip);
        final EditText etCode = (EditText) view.findViewById(R.id.et_code);

        etIp.setText(SharedPreferencesUtil.getLoginAddress());
        etCode.setText(String.valueOf(SharedPreferencesUtil.getLoginCustomId()));

        Button btnSave = (Button) view.findViewById(R.id.btn_save);
        Button btnInit = (Button) view.findViewById(R.id.btn_init);
        btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String strAddress = etIp.getText().toString().trim();
                SharedPreferencesUtil.saveLoginAddress(strAddress);
                String strCode = etCode.getText().toString().trim();
                // The code box must hold a decimal integer, or parseInt throws.
                int s32CustomId = Integer.parseInt(strCode);
                SharedPreferencesUtil.saveLoginCustomId(s32CustomId);
                // Setting the field means the next login click uses the new custom id without
                // waiting for onResume.
                m_s32CustomId = s32CustomId;

                m_editIpDialog.cancel();
                ToastUtil.showTips(R.string.all_save_success);
            }
        });

        btnInit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reset only refills the boxes; nothing is stored until Save is pressed.
                etIp.setText(AppDefined.LOGIN_ADDRESS[0]);
                etCode.setText(String.valueOf(1));
            }
        });

        m_editIpDialog = new Dialog(this, R.style.BaseDialogStyle);
        m_editIpDialog.setContentView(view);
        m_editIpDialog.show();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        NetManage.getSingleton().registerHandler(m_handler);

        // The account list is rebuilt from the stored set on every resume, so changes made on
        // other screens appear here. Its order follows the set's iteration order.
        m_listAccountInfos.clear();

        m_setAccountInfos = SharedPreferencesUtil.getAccountSetInfo();
        if (m_setAccountInfos == null)
        {
            m_setAccountInfos = new HashSet<>();
        }
        m_listAccountInfos.addAll(m_setAccountInfos);


        //上次的帐号，密码
        String strAccount = SharedPreferencesUtil.getAccount();

        if (!TextUtils.isEmpty(strAccount))
        {
            String strAccountTest = m_etName.getText().toString().trim();

            // Stored credentials fill the boxes only when the name box is empty, so text the user
            // typed before leaving the screen is kept.
            if (TextUtils.isEmpty(strAccountTest))
            {
                String strPassword = SharedPreferencesUtil.getPassword();

                m_etName.setText(strAccount);
                m_etPwd.setText(strPassword);
                m_etPwd.setSelection(strPassword.length());
            }

        }

        // The custom id is reloaded on every resume; the edit dialog's Save also sets it directly.
        m_s32CustomId = SharedPreferencesUtil.getLoginCustomId();
    }

    /**
     * 监听back键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back press (not auto-repeats) shuts down the network process and manager
        // and then finishes. Other keys return false, so they are not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            NetProcess.destroy();
            NetManage.getSingleton().close();
            finish();
            return true;
        }

        return false;
    }

    @Override
    protected void onDestroy()
    {
        // Using cancel rather than dismiss runs the wait dialog's cancel listener, so a pending
        // attempt is torn down. After gotoMainActivity the success flag keeps the local network
        // alive.
        if (m_waitDialog.isShowing())
        {
            m_waitDialog.cancel();
        }

        if (m_editIpDialog != null && m_editIpDialog.isShowing())
        {
            m_editIpDialog.cancel();
        }

        if (m_codeDialog != null && m_codeDialog.isShowing())
        {
            m_codeDialog.cancel();
        }

        // Pairs with the registerReceiver call in registerServerInfoBroadcastReceiver.
        if (m_broadcastReceiverServerInfo != null)
        {
            unregisterReceiver(m_broadcastReceiverServerInfo);
        }
        super.onDestroy();

    }

    /**
     * <p>Description: 显示弹窗</p>
     */
    private void showPopupWindow()
    {
        // Builds a new popup and adapter on each call. The popup sits under the name row and
        // matches its width.
        View popupView = m_inflater.inflate(R.layout.layout_popup_account, null);

        if (m_listAccountInfos.size() <= 0)
        {
        }

        m_accountsAdapter = new AccountsAdapter();
        ListView lvAccountInfos = (ListView) popupView.findViewById(R.id.lv_account);

        // Stored entries have the form account/password/customId; the first two parts fill the
        // boxes.
        lvAccountInfos.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {
                m_popupAccount.dismiss();
                String[] arrayInfo = SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(position));
                String strAccount = arrayInfo[0];
                String strPass = arrayInfo[1];

                m_etName.setText(strAccount);
                m_etPwd.setText(strPass);
                m_etPwd.setSelection(strPass.length());
            }
        });

        lvAccountInfos.setAdapter(m_accountsAdapter);

        //设置焦点，响应back键
        if (m_listAccountInfos.size() > 4)
        {
            // More than four accounts cap the height at 200 dp so the list scrolls; four or fewer
            // accounts let it wrap its content.
            m_popupAccount = new PopupWindow(popupView, m_rlName.getWidth(), ViewUtil.dp2px(200), true);
        } else
        {
            m_popupAccount = new PopupWindow(popupView, m_rlName.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        // The transparent background together with outside touch lets a tap elsewhere dismiss the
        // popup.
        m_popupAccount.setOutsideTouchable(true);
        m_popupAccount.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        m_popupAccount.showAsDropDown(m_rlName, 0, 0);
    }

    /**
     * 删除账号的确认提示
     */
    private void showTipDialog(final int s32Position)
    {
        // s32Position is the row index captured when the adapter built that row.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);//先得到构造器
        builder.setTitle(R.string.all_tips); //设置标题
        builder.setMessage(R.string.account_del_account); //设置内容
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The entry is removed from the set by value before it is removed from the list by
                // index, because the index lookup needs the entry still in the list. The set is
                // then saved.
                m_setAccountInfos.remove(m_listAccountInfos.get(s32Position));
                m_listAccountInfos.remove(s32Position);
                m_accountsAdapter.notifyDataSetChanged();

                SharedPreferencesUtil.saveAccountSetInfo(m_setAccountInfos);

                // The first remaining entry becomes the last-used account and fills the boxes.
                // When none remain, the stored and displayed credentials are cleared.
                if (m_listAccountInfos.size() > 0)
                {
                    String[] arrayInfo = SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(0));
                    String strAccount = arrayInfo[0];
                    String strPassword = arrayInfo[1];

                    SharedPreferencesUtil.saveAccount(strAccount);
                    SharedPreferencesUtil.savePassword(strPassword);

                    m_etName.setText(strAccount);
                    m_etPwd.setText(strPassword);
                    m_etPwd.setSelection(strPassword.length());
                } else
                {
                    SharedPreferencesUtil.saveAccount("");
                    SharedPreferencesUtil.savePassword("");

                    m_etName.setText("");
                    m_etPwd.setText("");
                    m_etPwd.setSelection(0);
                }
                dialog.cancel();
            }
        });

        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
        {//添加返回按钮
            @Override
            public void onClick(DialogInterface dialog, int which)
            {//响应事件
                dialog.cancel();
            }
        });
        builder.create().show();//在按键响应事件中显示此对话框
    }

    /**
     * <p>Description: 停止NetManage</p>
     */
    private void stopLocalNet()
    {
        // A handle of 0 means no local manager is running. Otherwise it is first reset in
        // NetManage, then stopped and closed through NetCore.
        long s64NetManage = NetManage.getSingleton().getManageEx();
        if (s64NetManage != 0)
        {
            NetManage.getSingleton().resetManage();
            NetCore.NMStopRun(s64NetManage);
            NetCore.NMCloseHandle(s64NetManage);
        }
    }

    /**
     * 启动Activity跳转下一个页面
     *
     * @param cls  存放页面的类
     */
    public void gotoClass(Class<?> cls)
    {
        // Goes through the overridden startActivity, so every screen change started here gets the
        // slide animation.
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    private void regGetAreaList(int s32Mark)
    {
        // Queues one area-list request for the typed account; the reply comes back to m_handler
        // under the GetAreaList label.
        HashMap<String, String> hmData = new HashMap<>();
        hmData.put("Account", XmlDevice.setStrValue(m_etName.getText().toString().trim()));
        hmData.put("ReqMark", XmlDevice.setS32Value(s32Mark));

        StructTask task = new StructTask();
        task.setCmd(2);
        task.setSecondLabel("Pat");
        task.setThirdLabel("GetAreaList");
        task.setMapLabel(hmData);
        task.setResId(R.array.GetAreaList);
        task.setTapDef(7);
        TaskDispatcher.getInstance().addTask(task);
    }

    private void regGetDevList(int s32Mark)
    {
        HashMap<String, String> hmData = new HashMap<>();
        hmData.put("Account", XmlDevice.setStrValue(m_etName.getText().toString().trim()));
        hmData.put("ReqMark", XmlDevice.setS32Value(s32Mark));
        // OffPos is the number of devices already received for the list being filled, so each
        // request asks for the next page. Example: with Total 25 and a first reply of 10 rows, the
        // next request sends OffPos 10.
        hmData.put("OffPos", XmlDevice.setS32Value(m_bIsMainList ? m_listMapMainDev.size() : m_listMapSubDev.size()));

        StructTask task = new StructTask();
        task.setCmd(2);
        task.setSecondLabel("Pat");
        task.setThirdLabel("GetDevList");
        task.setMapLabel(hmData);
        task.setResId(R.array.GetDevList);
        task.setTapDef(8);
        TaskDispatcher.getInstance().addTask(task);
    }

    /**
     * <p>Description: 提交微信验证码</p>
     *
     * @param strCode     验证码
     */
    private void regWeChatSecurityCode(String strCode)
    {
        // Sends the entered code with the account and device id; the reply is handled under
        // WeChatSecurityCode.
        HashMap<String, String> hmData = new HashMap<>();
        hmData.put("ReqAccount", XmlDevice.setStrValue(m_etName.getText().toString().trim()));
        hmData.put("SecurityCode", XmlDevice.setStrValue(strCode));
        String strDeviceUid = XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid());
        hmData.put("IdentityId", strDeviceUid);

        StructTask task = new StructTask();
        task.setCmd(3);
        task.setSecondLabel("Pat");
        task.setThirdLabel("WeChatSecurityCode");
        task.setMapLabel(hmData);
        task.setTapDef(3345);

        TaskDispatcher.getInstance().addTask(task);
    }

    private void regP2p()
    {
        // Asks for P2P server data for the typed account, which is sent here without trimming.
        HashMap<String, String> hmData = new HashMap<>();
        hmData.put("Token", XmlDevice.setStrValue("APP"));
        hmData.put("ReqAccount", XmlDevice.setStrValue(m_etName.getText().toString()));

        StructTask task = new StructTask();
        task.setCmd(2);
        task.setSecondLabel("Pat");
        task.setThirdLabel("P2p");
        task.setMapLabel(hmData);
        task.setResId(R.array.P2p);
        task.setTapDef(2561);
        TaskDispatcher.getInstance().addTask(task);
    }

    private void regLogin(String strRegIp, int s32RegPort)
    {
        // Each call starts a fresh 30 s timer. If nothing cancels the wait dialog first,
        // TimeoutTask posts the timeout message.
        m_timer = new Timer();
        m_timeoutTask = new TimeoutTask();
        m_timer.schedule(m_timeoutTask, 30000L);

        StructNetInfo netInfo = new StructNetInfo();
        netInfo.setDomain(strRegIp);
        netInfo.setPort(s32RegPort);
        // Points NetManage at the chosen server before the login task is queued.
        NetManage.getSingleton().setNetInfo(netInfo);
        String strName = m_etName.getText().toString().trim();
        String strPwd = m_etPwd.getText().toString().trim();

        // Credentials are stored before the reply arrives, so they persist even if the login
        // fails.
        SharedPreferencesUtil.saveAccount(strName);
        SharedPreferencesUtil.savePassword(strPwd);

        String strIdentityId = XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid());

        HashMap<String, String> hmData = new HashMap<>();
        hmData.put("Account", XmlDevice.setStrValue(strName));
        // The password is encoded with setPwdValue; the other fields use the plain value encoders.
        hmData.put("Psw", XmlDevice.setPwdValue(strPwd));
        hmData.put("RegType", XmlDevice.setStrValue("android"));
        hmData.put("IdentityId", strIdentityId);
        hmData.put("Pem", XmlDevice.setS32Value(AppUtil.getPushNum()));
        hmData.put("Uuid", XmlDevice.setStrValue(AppUtil.getPushToken()));
        hmData.put("PushEn", XmlDevice.setBolValue(SharedPreferencesUtil.isPushSwitch()));
        hmData.put("LangCode", XmlDevice.setS32Value(AppUtil.getLanguageCode()));

        StructTask task = new StructTask();
        task.setCmd(1);
        task.setSecondLabel("Pat");
        task.setThirdLabel("Login");
        task.setMapLabel(hmData);
        task.setResId(R.array.Login);
        // No tap value is set here, unlike the other requests.
        TaskDispatcher.getInstance().addTask(task);
    }

    /**
     * <p>Description: 显示输入验证码弹窗</p>
     */
    private void showCodeDialog()
    {
        View view = m_inflater.inflate(R.layout.dialog_code, null);
        m_etWeChatCode = (EditText) view.findViewById(R.id.et_code);
        // Submit sends the code and closes this dialog; the reply handler shows it again if the
        // code is rejected.
        view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String strCode = m_etWeChatCode.getText().toString();
                regWeChatSecurityCode(strCode);
                m_codeDialog.cancel();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel also cancels the wait dialog, which ends the attempt through its cancel
                // listener.
                m_codeDialog.cancel();
                m_waitDialog.cancel();
            }
        });

        m_codeDialog = new Dialog(this, R.style.BaseDialogStyle);
        m_codeDialog.setContentView(view);
        m_codeDialog.setCanceledOnTouchOutside(false);
        // Neither an outside touch nor back can close it; only its two buttons do.
        m_codeDialog.setCancelable(false);
        m_codeDialog.show();
    }

    /**
     * <p>Description: 跳转首页</p>
     */
    private void gotoMainActivity()
    {
        // The flag is set first so that when onDestroy cancels the wait dialog after finish, the
        // listener leaves the local network running.
        m_bIsLoginSuccess = true;
        NetCore.NCSdkInit();

        // User data is saved again here after the Login reply already saved it. The area id from
        // that reply is stored, and auto-login is switched on.
        saveUserInfo();
        PushUtil.reqPushEnable(true);
        SharedPreferencesUtil.saveAreaId(m_s32AreaId);
        SharedPreferencesUtil.saveAutoLogin(true);

        // Marks the app as in the foreground and clears the area/device-list update flag before
        // the next screen starts.
        MaApplication.setIsAppForeground(true);
        MaApplication.setIsUpdateAreaDevList(false);

        //判断推送服务
        PushUtil.setupPushService();

        //P2P初始化
        NetProcess.initP2P();

        //根据控制设备列表选择首页
        Class gotoClass = MaApplication.getCtrlDevList().size() > 0 ? MaMainActivity.class : WpMainActivity.class;

        gotoClass(gotoClass);

        // finish keeps the login screen out of the back stack.
        finish();
    }

    /**
     * <p>Description: 设置用户类型</p>
     */
    private void setUserType()
    {
        // Maps the user type from the Login reply to request marks. Types 2 and 8 also get a sub
        // mark (3 and 4) and a sub list; types 1, 3 and 5 use main mark 2; types 4, 6 and 7 use 0;
        // type 9 and any unknown type use 1. Example: type 8 gives main 0, sub 4 and the sub list
        // switched on. All marks fall in 0 to 4, so they never clash with the -1 and 100 results
        // of the list steps.
        switch (m_s32UserType)
        {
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
     * <p>Description: 保存用户信息</p>
     */
    private void saveUserInfo()
    {
        //保存账号，密码
        String strAccount = m_etName.getText().toString().trim();
        String strPass = m_etPwd.getText().toString().trim();

        // Entries are stored as account/password/customId, for example user1/pw/3.
        StringBuilder accountInfo = new StringBuilder();
        accountInfo.append(strAccount);
        accountInfo.append("/");
        accountInfo.append(strPass);
        accountInfo.append("/");
        accountInfo.append(m_s32CustomId);

        Set<String> setAccountInfos = SharedPreferencesUtil.getAccountSetInfo();
        if (setAccountInfos == null)
        {
            setAccountInfos = new HashSet<>();
        }
        // Drops any stored entry with the same account and custom id, so each pair keeps one entry
        // with the newest password. For example, user1/old/3 is replaced by user1/new/3, while
        // user1/old/5 stays.
        Iterator<String> iterator = setAccountInfos.iterator();
        while (iterator.hasNext())
        {
            String strInfo = iterator.next();
            if (strInfo.startsWith(strAccount + "/") && strInfo.endsWith("/" + m_s32CustomId))
            {
                iterator.remove();
            }
        }
        setAccountInfos.add(accountInfo.toString());
        SharedPreferencesUtil.saveAccountSetInfo(setAccountInfos);
        //上次的帐号，密码
        SharedPreferencesUtil.saveAccount(strAccount);
        SharedPreferencesUtil.savePassword(strPass);
        // Also stores the custom id and the values that the Login reply and setUserType produced.
        SharedPreferencesUtil.saveLoginCustomId(m_s32CustomId);
        SharedPreferencesUtil.saveUserType(m_s32UserType);
        SharedPreferencesUtil.saveMarkMain(m_s32MarkMain);
        SharedPreferencesUtil.saveMarkSub(m_s32MarkSub);
        SharedPreferencesUtil.saveUserDbId(m_s32UserDbId);
        SharedPreferencesUtil.saveUserAlias(m_strUserAlias);
    }

    /**
     * Adds the slide-in transition to every activity start made from this screen.
     */
    @Override
    public void startActivity(Intent intent)
    {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * <p>Description: 监听按钮点击</p>
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener()
    {

        // Login resets all per-attempt state and then asks for server info. The login request
        // itself is sent later by the server-info receiver, which acts only while the wait dialog
        // is showing, so the dialog has to be shown first.
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_login://登录
                    if (!AppUtil.isNetworkConnected())
                    {
                        //网络连接失败，请检查网络。
                        ToastUtil.showTips(R.string.alert_network_connect_fail);
                        return;
                    }
                    m_waitDialog.show();
                    m_bIsMainList = true;
                    m_bIsHaveSubList = false;
                    m_s32MarkSub = 0;
                    // The encryption setting starts off for each attempt; the receiver's case 100
                    // reads it.
                    SharedPreferencesUtil.saveSetEncrypt(false);
                    // Pages are appended to these lists and their sizes are compared with Total,
                    // so rows left from an earlier attempt would break those checks.
                    m_listMapMainArea.clear();
                    m_listMapMainDev.clear();
                    m_listMapSubArea.clear();
                    m_listMapSubDev.clear();
                    AppServerManager.getInstance().regServerInfo(m_s32CustomId);
                    break;
                case R.id.tv_forget://忘记密码
                    gotoClass(WpForgetEmailActivity.class);
                    break;
                case R.id.tv_regist://注册
                    gotoClass(WpRegisterEmailActivity.class);
                    break;
                case R.id.tv_account_manager:
                    gotoClass(MaAccountManagerActivity.class);
                    break;
                case R.id.tv_sms:
                    gotoClass(MaIndexActivity.class);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the main thread. Message 4660 carries a StructDocument reply whose last label names
     * the request it answers; 12287 and 12289 end the attempt with a timeout or failure tip.
     */
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == 4660)
            {
                StructDocument structDoc = (StructDocument) msg.obj;
                final Document doc = structDoc.getDocument();
                String[] arrayLabels = structDoc.getArrayLabels();
                // The last label of the reply decides which branch handles it.
                String strLastLabel = arrayLabels[arrayLabels.length - 1];

                if ("Login".equals(strLastLabel))
                {
                    HashMap<String, String> hmData = XmlDevice.parseThird(doc);
                    String strError = XmlDevice.getStrValue(hmData.get("Err"));
                    // On success, stores the user fields and marks and then moves on to P2p.
                    if ("00".equals(strError))
                    {
                        m_s32UserType = XmlDevice.getS32Value(hmData.get("UserType"));
                        m_s32UserDbId = XmlDevice.getS32Value(hmData.get("UserDbId"));
                        m_strUserAlias = XmlDevice.getStrValue(hmData.get("UserAlias"));
                        m_s32AreaId = XmlDevice.getS32Value(hmData.get("AreaId"));
                        setUserType();
                        saveUserInfo();

                        int s32Version = XmlDevice.getS32Value(hmData.get("Version"));
                        SharedPreferencesUtil.saveServerVersion(s32Version);
                        regP2p();
                    } else if ("98".equals(strError))
                    {
                        m_s32UserType = XmlDevice.getS32Value(hmData.get("UserType"));
                        m_s32UserDbId = XmlDevice.getS32Value(hmData.get("UserDbId"));
                        m_s32AreaId = XmlDevice.getS32Value(hmData.get("AreaId"));
                        setUserType();
                        saveUserInfo();
                        showCodeDialog();
                    } else
                    {
                        // Any other code ends the attempt and shows the text mapped from that
                        // code.
                        m_waitDialog.cancel();

                        String strTip = DeviceUtil.getCmdResultString(strError);
                        ToastUtil.showTips(strTip);
                    }

                } else if ("P2p".equals(strLastLabel))
                {
                    HashMap<String, String> hmData = XmlDevice.parseThird(doc);
                    String strError = XmlDevice.getStrValue(hmData.get("Err"));
                    // A failed P2p reply ends the attempt, and the early return skips the area
                    // request.
                    if (!"00".equals(strError))
                    {
                        m_waitDialog.cancel();

                        String strTip = DeviceUtil.getCmdResultString(strError);
                        ToastUtil.showTips(strTip);
                        return false;
                    }

                    String strAddr = XmlDevice.getStrValue(hmData.get("Addr"));
                    // An empty address records that there is no P2P server, which later makes the
                    // device step store a connection mode for every device.
                    if (!TextUtils.isEmpty(strAddr))
                    {
                        SharedPreferencesUtil.saveHaveP2p(true);
                        SharedPreferencesUtil.saveP2pAddress(strAddr);
                        SharedPreferencesUtil.saveP2pFlag(XmlDevice.getStrValue(hmData.get("Flag")));
                    } else
                    {
                        SharedPreferencesUtil.saveHaveP2p(false);
                    }
                    // The area step always starts with the main mark.
                    regGetAreaList(m_s32MarkMain);
                } else if ("GetAreaList".equals(strLastLabel))
                {
                    // Parsing and database writes run on a pool thread; onPostExecute turns the
                    // returned mark into the device request back on the main thread.
                    new AsyncTask<StructDocument, Void, Integer>()
                    {
                        @Override
                        protected Integer doInBackground(StructDocument... params)
                        {
                            int s32Ret;
                            StructDocument stDocument = params[0];
                            Document doc = stDocument.getDocument();
                            String[] arrayLabels = stDocument.getArrayLabels();
                            HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(doc, arrayLabels);

                            String strError = (String) hmData.get("Err");
                            if ("00".equals(strError))
                            {
                                int s32Total = XmlDevice.changeStrToS32((String) hmData.get("Total"));
                                List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) hmData.get("Ln");
                                // Area rows collect in the list chosen by m_bIsMainList. The list
                                // must reach exactly Total, or -1 is returned and login fails, so
                                // areas are not requested page by page. Example: Total 6 with a
                                // reply of 6 rows returns the mark; a reply of 4 rows fails.
                                if (m_bIsMainList)
                                {
                                    m_listMapMainArea.addAll(listMap);
                                    if (m_listMapMainArea.size() == s32Total)
                                    {
                                        // A complete list is published to MaApplication and
                                        // written to the database before the device step starts.
                                        MaApplication.setMainAreaList(m_listMapMainArea);
                                        m_dataBase.insertAreaInfo(m_listMapMainArea);
                                        return m_s32MarkMain;
                                    }
                                } else
                                {
                                    m_listMapSubArea.addAll(listMap);
                                    if (m_listMapSubArea.size() == s32Total)
                                    {
                                        MaApplication.setSubAreaList(m_listMapSubArea);
                                        m_dataBase.insertSubAreaInfo(m_listMapSubArea);
                                        return m_s32MarkSub;
                                    }
                                }
                            }
                            // Reached on an error code or when the area list is incomplete.
                            s32Ret = -1;
                            return s32Ret;
                        }

                        @Override
                        protected void onPostExecute(Integer result)
                        {
                            super.onPostExecute(result);
                            // The returned mark becomes the ReqMark of the first device request.
                            if (result != -1)
                            {
                                regGetDevList(result);
                            } else
                            {
                                m_waitDialog.cancel();
                                ToastUtil.showTips(R.string.login_fail);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, structDoc);
                } else if ("GetDevList".equals(strLastLabel))
                {
                    // Same pattern for devices, except that a short page is followed by a request
                    // for the next page instead of failing.
                    new AsyncTask<StructDocument, Void, Integer>()
                    {
                        @Override
                        protected Integer doInBackground(StructDocument... params)
                        {
                            int s32Ret;
                            StructDocument stDocument = params[0];
                            Document doc = stDocument.getDocument();
                            String[] arrayLabels = stDocument.getArrayLabels();
                            HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(doc, arrayLabels);

                            String strError = (String) hmData.get("Err");
                            if ("00".equals(strError))
                            {
                                int s32Total = XmlDevice.changeStrToS32((String) hmData.get("Total"));
                                List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) hmData.get("Ln");
                                if (m_bIsMainList)
                                {
                                    m_listMapMainDev.addAll(listMap);
                                    // Once the main list reaches Total, it is published and
                                    // stored; then the step either switches to the sub list or
                                    // finishes.
                                    if (m_listMapMainDev.size() >= s32Total)
                                    {
                                        MaApplication.setMainDevList(m_listMapMainDev);
                                        m_dataBase.insertDeviceInfo(m_listMapMainDev);

                                        if (m_bIsHaveSubList)
                                        {
                                            // The next request uses m_s32MarkSub, and because
                                            // m_bIsMainList is now false, its OffPos comes from
                                            // the empty sub list, that is 0.
                                            m_bIsMainList = false;
                                            return m_s32MarkSub;
                                        }

                                        // Without a P2P server, connection mode 5 is stored for
                                        // each device id.
                                        if (!SharedPreferencesUtil.isHaveP2p())
                                        {
                                            for (int i = 0; i < m_listMapMainDev.size(); i++)
                                            {
                                                String strDevId = (String) m_listMapMainDev.get(i).get("DevId");
                                                SharedPreferencesUtil.saveConnectionMode(strDevId, 5);
                                            }
                                        }
                                        // 100 means every list is done; it cannot be a mark, since
                                        // marks run from 0 to 4.
                                        return 100;
                                    }
                                    // A short page returns the same mark, so onPostExecute asks
                                    // for the next page.
                                    return m_s32MarkMain;
                                } else
                                {
                                    m_listMapSubDev.addAll(listMap);
                                    if (m_listMapSubDev.size() >= s32Total)
                                    {
                                        // The completed sub list is published and stored in the
                                        // same way as the main list.
                                        MaApplication.setSubDevList(m_listMapSubDev);
                                        m_dataBase.insertSubDeviceInfo(m_listMapSubDev);

                                        if (!SharedPreferencesUtil.isHaveP2p())
                                        {
                                            for (int i = 0; i < m_listMapSubDev.size(); i++)
                                            {
                                                String strDevId = (String) m_listMapSubDev.get(i).get("DevId");
                                                SharedPreferencesUtil.saveConnectionMode(strDevId, 5);
                                            }
                                        }
                                        return 100;
                                    }
                                    return m_s32MarkSub;
                                }
                            }
                            s32Ret = -1;
                            return s32Ret;
                        }

                        @Override
                        protected void onPostExecute(Integer result)
                        {
                            super.onPostExecute(result);
                            // -1 ends the attempt with a failure tip, 100 opens a home screen, and
                            // any other value requests the next device page with that mark.
                            switch (result)
                            {
                                case -1:
                                    m_waitDialog.cancel();
                                    ToastUtil.showTips(R.string.login_fail);
                                    break;
                                case 100:
                                    gotoMainActivity();
                                    break;
                                default:
                                    regGetDevList(result);
                                    break;
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, structDoc);
                } else if ("WeChatSecurityCode".equals(strLastLabel))
                {
                    //验证成功后继续请求P2p
                    if (XmlDevice.parseReqIsSuccess(doc, arrayLabels))
                    {
                        // The null check covers a reply that arrives before any code dialog was
                        // built.
                        if (m_codeDialog != null)
                        {
                            m_codeDialog.cancel();
                        }
                        regP2p();
                    } else
                    {
                        // A rejected code reopens the code dialog for another try, while the wait
                        // dialog stays up.
                        m_codeDialog.show();
                        ToastUtil.showTips(R.string.register_security_code_error);
                    }
                }
            } else if (msg.what == 12287)
            {
                // Posted by TimeoutTask 30 s after regLogin.
                m_waitDialog.cancel();
                ToastUtil.showTips(R.string.all_network_timeout);
            } else if (msg.what == 12289)
            {
                m_waitDialog.cancel();
                ToastUtil.showTips(R.string.login_fail);
            }
            return false;
        }
    });

    /**
     * Cancels the timeout task and its timer and clears both references. The null checks let it
     * run when no login was ever started.
     */
    private void stopTimeTask()
    {
        if (m_timeoutTask != null)
        {
            m_timeoutTask.cancel();
            m_timeoutTask = null;
        }

        if (m_timer != null)
        {
            m_timer.cancel();
            m_timer = null;
        }
    }

    /**
     * <p>Description: 超时任务</p>
     */
    class TimeoutTask extends TimerTask
    {
        @Override
        public void run()
        {
            // Runs on the timer's thread, so it only posts a message and leaves the dialog and
            // toast work to m_handler.
            m_handler.sendEmptyMessage(12287);
        }
    }

    /**
     * <p>Description: 账号列表适配器</p>
     */
    class AccountsAdapter extends BaseAdapter
    {

        /**
         * Rows come straight from m_listAccountInfos, so list changes need notifyDataSetChanged,
         * which showTipDialog calls.
         */
        @Override
        public int getCount()
        {
            return m_listAccountInfos.size();
        }

        @Override
        public Object getItem(int position)
        {
            return m_listAccountInfos.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = m_inflater.inflate(R.layout.item_account, null);
            final int s32Position = position;

            TextView tvAccount = (TextView) view.findViewById(R.id.tv_account);
            // Shows only the account part, the text before the first "/".
            tvAccount.setText(m_listAccountInfos.get(position).split("/")[0]);
            ImageButton btnDelete = (ImageButton) view.findViewById(R.id.ibtn_delete);
            btnDelete.setVisibility(View.VISIBLE);

            btnDelete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position captured here is the entry that is removed once the user
                    // confirms.
                    showTipDialog(s32Position);
                }
            });

            return view;
        }
    }

}
