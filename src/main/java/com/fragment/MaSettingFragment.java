/*
 * Settings screen fragment hosted by MaMainBaseActivity: it builds the settings view, routes every
 * row click through one onClick, and from there opens other activities, toggles push preferences,
 * shows a Wi-Fi setup chooser or asks to quit. Toggling the main push switch saves the preference,
 * shows m_dialogWait and sends a request through PushUtil. m_handler, registered with the
 * NetManage singleton in registerHandler, later receives the PushEnable result, closes the wait
 * dialog and either shows the result toast or exits the app when m_bIsLogout is set. m_context
 * must be set in onAttach before onCreateView, because the views, dialogs and intents all use it.
 */
package com.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.defense.MaAboutActivity;
import com.activity.defense.MaAccountInfoActivity;
import com.activity.defense.MaApConfigColorHostActivity;
import com.activity.defense.MaChangePasswordActivity;
import com.activity.defense.MaIpcAcousticCommunicationExActivity;
import com.activity.defense.MaLocalShotScreenActivity;
import com.activity.defense.MaLocalVideoActivity;
import com.activity.defense.MaMainBaseActivity;
import com.activity.panel.MaGestureLockManageActivity;
import com.activity.panel.MaWifiSmartConfigEsptouchActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.AppUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import org.w3c.dom.Document;

/**
 * 设置界面
 */
public class MaSettingFragment extends MaBaseFragment implements View.OnClickListener {

    /**
     * Host activity, cast in onAttach; it is the context for every dialog and intent here and
     * supplies the account for the account-info check.
     */
    private MaMainBaseActivity m_context;
    /**
     * Icon for the main push switch; getSwitchState and onClick keep it in step with m_bIsPushOn.
     */
    private ImageView m_ivPushSwitch;
    /**
     * Icon for the face push switch, kept in step with m_bIsPushOnFace.
     */
    private ImageView m_ivPushSwitchFace;
    /** 推送开关状态 */
    private boolean m_bIsPushOn;
    /**
     * Face push state; it is only saved locally and never sent as a request.
     */
    private boolean m_bIsPushOnFace;
    /** 是否为退出时设置推送 */
    private boolean m_bIsLogout;
    /**
     * Wait dialog shown while a push-enable request is pending; m_handler cancels it when the
     * reply arrives, and the back key cancels it too.
     */
    private LoadingDialog m_dialogWait;
    /** 配置 wifi 的对话框 */
    private AlertDialog m_dialogConfigureWifi;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any activity that is
        // not a MaMainBaseActivity.
        m_context = (MaMainBaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_setting, container, false);
        TextView tvVersion = (TextView)view.findViewById(R.id.tv_version);
        // Appends the version string, e.g. "V" plus the package versionName; if the package lookup
        // fails, getVersionName returns "" and only the description is shown.
        tvVersion.setText(getString(R.string.app_description) + getVersionName());

        // Each row sends its clicks to this fragment's onClick, which tells them apart by view id.
        ButtonUtil.setRelativeLayout(view, R.id.rl_local_video, this);
        ButtonUtil.setRelativeLayout(view, R.id.rl_local_shot_screen, this);
        ButtonUtil.setRelativeLayout(view, R.id.rl_wifi, this);
        ButtonUtil.setRelativeLayout(view, R.id.rl_push_switch, this);
        ButtonUtil.setRelativeLayout(view, R.id.rl_change_pwd, this);
        ButtonUtil.setRelativeLayout(view, R.id.rl_about, this);
        ButtonUtil.setButtonListener(view, R.id.btn_exit, this);

        // 指定账号才显示账号信息
        if ("20172017".equals(m_context.getAccount())) {
            // setRelativeLayout returns the row, so its visibility can be set here; the row
            // becomes visible only for that exact account string and otherwise keeps its layout
            // visibility.
            ButtonUtil.setRelativeLayout(view, R.id.rl_account_info, this).setVisibility(View.VISIBLE);
        }
        m_ivPushSwitch = (ImageView)view.findViewById(R.id.iv_push_switch);
        m_ivPushSwitchFace = (ImageView)view.findViewById(R.id.iv_push_switch_face);
        // Must come after m_ivPushSwitch is assigned, because getSwitchState sets that view's
        // image.
        getSwitchState();

        // 等待对话框
        m_dialogWait = new LoadingDialog(m_context);
        // 点击对话框外部不消失
        m_dialogWait.setCanceledOnTouchOutside(false);

        // 点击 Dialog 的返回键，停止定时
        m_dialogWait.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Removing the pending HANDLE_WHAT message stops m_timeoutHandler from exiting the
                // app after the user has backed out of the wait.
                if (m_timeoutHandler != null) {
                    m_timeoutHandler.removeMessages(HANDLE_WHAT);
                }
            }
        });
        // 长按 logo 不做处理
        view.findViewById(R.id.iv_logo).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so nothing extra happens.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private String getVersionName() {
        String versionName = "";
        // Looks up this app's own package with flags 0; NameNotFoundException is caught and the
        // empty default is returned.
        PackageManager packageManager = m_context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(m_context.getPackageName(), 0);
            // 版本名称
            versionName = "V" + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private void getSwitchState() {
        // Restores the saved switch state so the icon matches it each time the view is created.
        m_bIsPushOn = SharedPreferencesUtil.isPushSwitch();
        m_ivPushSwitch.setImageResource(m_bIsPushOn ? R.drawable.switch_on : R.drawable.switch_off);
    }

    private void getSwitchStateFace() {
        m_bIsPushOnFace = SharedPreferencesUtil.isPushSwitchFace();
        // Same pattern as getSwitchState, applied to the face switch and its icon.
        m_ivPushSwitchFace.setImageResource(m_bIsPushOnFace ? R.drawable.switch_on : R.drawable.switch_off);
    }

    @Override
    public void onClick(View view) {
        // Cases that only set intent are launched once at the end; the other cases act directly
        // and leave intent null.
        Intent intent = null;

        switch (view.getId()) {
            case R.id.rl_wifi: // 配置 Wi-Fi
                showConfigureWifiDialog();
                break;
            case R.id.rl_push_switch: // 接收推送
            {
                // The UI and the saved preference are updated at once, before any reply from the
                // network arrives.
                m_bIsPushOn = !m_bIsPushOn; // 取反
                m_ivPushSwitch.setImageResource(m_bIsPushOn ? R.drawable.switch_on : R.drawable.switch_off);
                SharedPreferencesUtil.savePushSwitch(m_bIsPushOn); // 保存
                // Clearing the flag makes m_handler show the result toast instead of exiting when
                // the reply arrives.
                m_bIsLogout = false;
                // Shown before the request is sent so that m_handler always has a dialog to cancel
                // when the reply comes back.
                m_dialogWait.show();
                PushUtil.reqPushEnable(m_bIsPushOn);
                break;
            }
            case R.id.rl_push_switch_face: // 接收人脸推送
            {
                // Face push is toggled and saved locally only, so success is shown at once without
                // a wait dialog.
                m_bIsPushOnFace = !m_bIsPushOnFace; // 取反
                m_ivPushSwitchFace.setImageResource(m_bIsPushOnFace ? R.drawable.switch_on : R.drawable.switch_off);
                SharedPreferencesUtil.savePushSwitchFace(m_bIsPushOnFace); // 保存
                ToastUtil.showTips(R.string.all_ctrl_success);
                break;
            }
            case R.id.rl_change_pwd:
                intent = new Intent(m_context, MaChangePasswordActivity.class);
                break;
            case R.id.rl_about: // 关于
                intent = new Intent(m_context, MaAboutActivity.class);
                break;
            case R.id.btn_exit:
                quitDialog();
                break;
            case R.id.rl_account_info: // 账号信息
                intent = new Intent(m_context, MaAccountInfoActivity.class);
                break;
            case R.id.rl_local_video: // 本地录像片段
                intent = new Intent(m_context, MaLocalVideoActivity.class);
                break;
            case R.id.rl_local_shot_screen: // 本地图片
                intent = new Intent(m_context, MaLocalShotScreenActivity.class);
                break;
            case R.id.rl_change_gesture_lock_pwd:
                intent = new Intent(m_context, MaGestureLockManageActivity.class);
                break;
            case R.id.tv_ap: // AP 配置
                // tv_ap, tv_smart and tv_sound live only in the Wi-Fi dialog's view, so
                // m_dialogConfigureWifi is already set when these cases run.
                m_dialogConfigureWifi.dismiss();
                startActivity(new Intent(m_context, MaApConfigColorHostActivity.class));
                break;
            case R.id.tv_smart: // 智能配置
            {
                m_dialogConfigureWifi.dismiss();
                startActivity(new Intent(m_context, MaWifiSmartConfigEsptouchActivity.class));
                break;
            }
            case R.id.tv_sound: // 声波配置
                m_dialogConfigureWifi.dismiss();
                // Unlike the AP and smart cases, sound configuration starts through the shared
                // intent at the end of onClick.
                intent = new Intent(m_context, MaIpcAcousticCommunicationExActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    public void showConfigureWifiDialog() {
        // A new dialog is built on each call, and m_dialogConfigureWifi is pointed at the newest
        // one.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_configure_wifi, null);
        ViewUtil.setViewListener(view, R.id.tv_ap, this);
        ViewUtil.setViewListener(view, R.id.tv_smart, this);
        // setViewListener returns the view, which lets the sound option be made visible in the
        // same statement.
        ViewUtil.setViewListener(view, R.id.tv_sound, this).setVisibility(View.VISIBLE); // 显示声波配网

        // 隐藏 "未联网"
        view.findViewById(R.id.tv_no_configure).setVisibility(View.GONE);
        m_dialogConfigureWifi = builder.create();
        // Zero spacing on all four sides lets the custom layout fill the dialog.
        m_dialogConfigureWifi.setView(view, 0, 0, 0, 0);
        m_dialogConfigureWifi.show();
    }

    private void showSelectWifiApDialog() {
        // 设置选项名数组
        String[] items = {
                getString(R.string.smartconfig_blue_host)
                ,getString(R.string.smartconfig_color_host)
        };

        AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
        dialog.setTitle(R.string.smartconfig_dialog_select_title); // 设置对话框标题
        // Item index 0 or 1 matches the items array order; both indices open
        // MaApConfigColorHostActivity.
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case 0: // 蓝色主机
                        startActivity(new Intent(m_context, MaApConfigColorHostActivity.class));
                        break;
                    case 1: // 彩屏主机
                        startActivity(new Intent(m_context, MaApConfigColorHostActivity.class));
                        break;
                    default:
                        break;
                }
                // The list dialog is closed after any choice, including an index outside 0 and 1.
                dialog.dismiss();
            }
        });
        dialog.show(); // 显示对话框
    }

    private void showSelectWifiConfigDialog() {
        // 设置选项名数组
        String[] items = {
                getString(R.string.smartconfig_blue_host)
                ,getString(R.string.smartconfig_color_host)
        };

        AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
        dialog.setTitle(R.string.smartconfig_dialog_select_title); // 设置对话框标题
        // Both indices open MaWifiSmartConfigEsptouchActivity.
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case 0: // 蓝色主机
                        startActivity(new Intent(m_context, MaWifiSmartConfigEsptouchActivity.class));
                        break;
                    case 1: // 彩屏主机
                        startActivity(new Intent(m_context, MaWifiSmartConfigEsptouchActivity.class));
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show(); // 显示对话框
    }

    /**
     * 退出确定对话框
     */
    private void quitDialog() {
        // Asks the user to confirm quitting; only the positive button exits the app.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setMessage(R.string.all_decided_to_quit); // 退出确定信息  Decided to quit
        builder.setTitle(R.string.all_tips); // 提示  Tips
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() { // 确定
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before AppUtil.exitApp is called with the host activity.
                dialog.cancel();
                // 退出自己的APP
                AppUtil.exitApp(getActivity());
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() { // 取消
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onDestroyView() {
        // Dismissing a dialog that is still showing keeps it from outliving the view that created
        // it.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void registerHandler() {
        // After this call, network results delivered by NetManage arrive on m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only messages with this what value are read as a StructDocument; all other messages
            // are ignored.
            if (msg.what == 4660) {
                StructDocument stDocument = (StructDocument)msg.obj;
                Document document = stDocument.getDocument(); // xml结果
                String[] arrayLabels = stDocument.getArrayLabels();
                // The last label names the command, e.g. a label array ending in "PushEnable"; the
                // array must not be empty, or this index throws.
                String strLastLabel = arrayLabels[arrayLabels.length - 1];
                if ("PushEnable".equals(strLastLabel)) { // 设置推送
                    if (m_dialogWait.isShowing()) {
                        m_dialogWait.cancel();
                    }
                    // On the logout path the pending timeout is removed first, so the app exits
                    // only once, here rather than in m_timeoutHandler.
                    if (m_bIsLogout) { // 退出设置设备推送
                        m_timeoutHandler.removeMessages(HANDLE_WHAT);
                        // 退出自己的APP
                        AppUtil.exitApp(getActivity());
                    } else { // 设置接收
                        // Turns the XML result for these labels into a toast telling the user
                        // whether setting push succeeded.
                        XmlDevice.showXmlResultToastTips(document, arrayLabels);
                    }
                }
            }
            // Returning false marks the message as not handled by this callback.
            return false;
        }
    });

    /**
     * Five seconds, i.e. 5 * 1000 = 5000 milliseconds.
     */
    private final int TIMEOUT_TIME = 5 * 1000; // 超时时间长度
    /**
     * Message code that the cancel listener and m_handler remove from m_timeoutHandler.
     */
    private final int HANDLE_WHAT = 0x0064; // 处理命令

    /**
     * Every message that reaches this handler exits the app, whatever its what value, so removing
     * HANDLE_WHAT is the only way to stop it.
     */
    private Handler m_timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 退出自己的APP
            AppUtil.exitApp(getActivity());
            return false;
        }
    });
}
