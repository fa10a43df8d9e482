/*
 * Walks the user through sending home Wi-Fi settings to a device that runs its own access point,
 * while the phone is joined to that access point. onCreate fills the form with the phone's current
 * SSID and remembers the saved network for it. The start dialog goes on only when the phone is on
 * the device's access point. A TimerTask then opens a NetCore handle and logs in, and NMCallBack
 * drives a GetWifiAp, SetWifiAp, Reset request chain. Meanwhile ThreadTime ticks a progress bar
 * once a second, and results reach the UI through m_handler, which also releases the native handle
 * on failure.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.seldeto.api.NetCore;
import com.jalrino.R;
import com.tech.io.ReverseDataInput;
import com.tech.struct.StructHeader;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.StreamUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;
import com.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * Class: 彩色AP配置对话框
 */
public class MaApConfigColorHostActivity extends MaBaseActivity
{
    /* 进度条最大值 */
    private final int PROGRESS_BAR_MAX = 30;
    /**
     * Message codes handled by m_handler: a progress tick carrying the elapsed seconds in arg1,
     * then the success or failure of the whole configuration.
     */
    private final int HANDLER_WHAT_UPDATE_PROGRESS = 1;
    private final int HANDLER_WHAT_CONFIG_SUCCESS = 2;
    private final int HANDLER_WHAT_CONFIG_FAIL = 3;

    /* AP黑匣子的SSID */
    private final String HOST_WIFI_SSID = "WIFI_PANEL";
    /**
     * Quoted form of the same SSID, because WifiInfo.getSSID wraps names it can decode as UTF-8 in
     * double quotes; the check compares both forms.
     */
    private final String HOST_WIFI_SSID2 = "\"WIFI_PANEL\"";

    private LinearLayout m_llStartConfig;
    private LinearLayout m_llConfiguring;
    private ProgressBar m_pbTime;

    private EditText m_etSsid;
    private EditText m_etPassword;
    private CheckBox m_cbShowPsw;
    private Button m_btnConfiguring;

    private WifiManager m_wifiManager;
    /**
     * Saved network whose SSID matches the one the phone was on when the screen opened. After a
     * successful Reset it is re-enabled to leave the device's access point. It stays null when
     * nothing matched or the list was unavailable.
     */
    private WifiConfiguration m_wifiConfiguration;
    /* WIFI的SSID*/
    private String m_strSsid;

    private Timer m_timer;
    /**
     * Pending connect-and-login task, replaced each time configuration starts.
     */
    private TaskChange m_taskChange;

    /**
     * Native NetCore handle. A value of 0 means none is open, and onDestroy and TaskChange rely on
     * that to skip stopping or closing it.
     */
    private long m_64NetManage;
    /* 配置是否成功 */
    private boolean m_bIsConfigSuccess;
    /**
     * Keeps ThreadTime looping. initStatus and onDestroy clear it to end the countdown early.
     */
    private boolean m_bIsOpenThreadTime;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_ap_config_dialog);
        setTitle(R.string.setting_ap_set);
        setBackButton();

        m_llConfiguring = (LinearLayout) findViewById(R.id.ll_configuring);
        m_llStartConfig = (LinearLayout) findViewById(R.id.ll_start_config);
        m_pbTime = (ProgressBar) findViewById(R.id.pb_time);
        m_pbTime.setMax(PROGRESS_BAR_MAX);
        m_cbShowPsw = (CheckBox) findViewById(R.id.cb_showPsw);
        m_wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        // getSSID returns a quoted name when it knows one, so splitting on the quote puts the bare
        // name at index 1. For example, "\"HomeNet\"" splits to ["", "HomeNet"]. An unquoted value
        // gives a single element and leaves the field empty.
        String[] arraySsid = m_wifiManager.getConnectionInfo().getSSID().split("\"");
        if (arraySsid.length == 1)
        {
            m_strSsid = "";
        }
        else
        {
            m_strSsid = arraySsid[1];
        }

        m_etSsid = (EditText) findViewById(R.id.et_ssid);
        m_etPassword = (EditText) findViewById(R.id.et_psw);
        m_etPassword.setTypeface(m_etSsid.getTypeface());
        m_etSsid.setText(m_strSsid);

        // Checked shows the password as plain text and unchecked masks it; both cases keep
        // TYPE_CLASS_TEXT so the field stays a text field.
        m_cbShowPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean bIsChecked)
            {
                if (bIsChecked)
                {
                    m_etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else
                {
                    m_etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        // Both buttons share m_onClickListener, which switches on the view id. Only the
        // configuring button is kept, since its label is later changed to report the outcome.
        m_btnConfiguring = ButtonUtil.setButtonListener(this, R.id.btn_configuring, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_start_config, m_onClickListener);

        // Saved configurations usually store the SSID in quotes, so both the bare and the quoted
        // name are matched and the first match wins. getConfiguredNetworks can return null, hence
        // the check.
        String strSsid2 = "\"" + m_strSsid + "\"";
        List<WifiConfiguration> listConfiguredNetworks = m_wifiManager.getConfiguredNetworks();
        if (null != listConfiguredNetworks)
        {
            for (WifiConfiguration wifiConfiguration : listConfiguredNetworks)
            {
                if (m_strSsid.equals(wifiConfiguration.SSID) || strSsid2.equals(wifiConfiguration.SSID))
                {
                    m_wifiConfiguration = wifiConfiguration;
                    break;
                }
            }
        }

        m_wifiManager.startScan();
    }

    /**
     * 功能: 配置AP
     */
    public View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            // Start opens the explanation dialog. The configuring button closes the screen after a
            // success; otherwise it returns the form to its starting state and releases the native
            // handle so the user can try again.
            switch (view.getId())
            {
                case R.id.btn_start_config:
                    showTaskDialog();
                    break;

                case R.id.btn_configuring:
                    if (m_bIsConfigSuccess)
                    {
                        finish();
                    }
                    else
                    {
                        initStatus();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 功能: 弹出配置说明对话框，确认后开始配置
     */
    private void showTaskDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.ap_config_color_host_explain);
        // The positive listener is null here and attached after show(), so a tap does not dismiss
        // the dialog automatically. That way the dialog stays open when the phone is not on the
        // device's access point; getButton only returns the button once the dialog is shown.
        builder.setPositiveButton(R.string.ap_config_start, null);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WifiInfo wifiInfo = m_wifiManager.getConnectionInfo();
                // The current SSID may come back quoted or bare, so both constants are tried.
                String strSsid = wifiInfo.getSSID().trim();

                if (strSsid.equals(HOST_WIFI_SSID) || strSsid.equals(HOST_WIFI_SSID2))
                {
                    dialog.dismiss();

                    configuringStatus();

                    // Any earlier task and timer are cancelled before new ones are made, so
                    // repeated starts do not leave two logins racing for m_64NetManage. A
                    // cancelled Timer cannot schedule again, which is why a new one is created.
                    if (null != m_taskChange)
                    {
                        m_taskChange.cancel();
                    }

                    m_taskChange = new TaskChange();

                    if (null != m_timer)
                    {
                        m_timer.cancel();
                    }
                    m_timer = new Timer();
                    // The login runs once, one second later, on the Timer's own background thread.
                    m_timer.schedule(m_taskChange, 1000);

                    // ThreadTime starts at the tap, so its countdown includes the one-second delay
                    // before login.
                    new ThreadTime().start();
                }
                else
                {
                    ToastUtil.showTips(R.string.ap_config_not_find);
                }
            }
        });
    }

    /**
     * 弹出对话框，点击立即前往跳转到扫一扫界面
     */
    private void showJumpDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_jump_qr_code, null);
        builder.setTitle(R.string.all_tips).setView(view);
        builder.setPositiveButton(R.string.all_sure, null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Same deferred-listener pattern as showTaskDialog. Confirming opens MaCaptureActivity
        // with ACTIVITY_CLASS set to 1 and closes this screen; touching outside does not cancel
        // the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                Intent intent = new Intent(MaApConfigColorHostActivity.this, MaCaptureActivity.class);
                intent.putExtra("ACTIVITY_CLASS", 1);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 功能: 初始化状态
     */
    private void initStatus()
    {
        // Returns the form to its editable, pre-start state, and clearing m_bIsOpenThreadTime
        // stops ThreadTime. The handle is then stopped, closed and zeroed so onDestroy does not
        // close it again.
        m_bIsConfigSuccess = false;
        m_bIsOpenThreadTime = false;
        m_llStartConfig.setVisibility(View.VISIBLE);
        m_llConfiguring.setVisibility(View.INVISIBLE);
        m_btnConfiguring.setText(R.string.all_please_wait);
        m_etSsid.setEnabled(true);
        m_etPassword.setEnabled(true);

        NetCore.NMStopRun(m_64NetManage);
        NetCore.NMCloseHandle(m_64NetManage);
        m_64NetManage = 0;
    }

    /**
     * 功能: 配置中...
     */
    private void configuringStatus()
    {
        // Must be set before ThreadTime starts, because its loop exits at once while this flag is
        // false.
        m_bIsOpenThreadTime = true;

        m_llStartConfig.setVisibility(View.INVISIBLE);
        m_llConfiguring.setVisibility(View.VISIBLE);
        m_etSsid.setEnabled(false);
        m_etPassword.setEnabled(false);
    }

    /**
     * 功能: C++库文件回掉的消息函数
     * @param byteData 数据包
     */
    public void NMCallBack(final byte[] byteData)
    {
        LogUtil.e("byteData=" + StringUtil.bytesToHexString(byteData));
        LogUtil.e("byteData=" + new String(byteData));

        InputStream is = new ByteArrayInputStream(byteData);
        // Every packet starts with 32 bytes that are read and discarded, then a StructHeader read
        // through ReverseDataInput.
        DataInput diInputStream = new ReverseDataInput(new DataInputStream(is));
        StructHeader stHeader = new StructHeader();

        try
        {
            /* 跳过前32字节 */
            StreamUtil.readStringGbk(diInputStream, 32);
            stHeader.readObject(diInputStream);

            // A length of 0xFFFF marks a timed-out command. It is only logged, and the progress
            // countdown then ends the attempt as a failure.
            if (stHeader.getLength() == 0xFFFF)
            {
                LogUtil.d("CMD 0x" + Integer.toHexString(stHeader.getCommand()) + "timeout");
            }
            else
            {
                switch (stHeader.getCommand())
                {
                    // Login reply: ask the device for its current access-point settings, using the
                    // labels in GetWifiSettingLabel.
                    case 0x9A00:
                        LogUtil.d("CMD_REQ_LOGIN");
                        byte[] bytesXmlGet = XmlDevice.setSimplePara("Host", "GetWifiAp", R.array.GetWifiSettingLabel);
                        LogUtil.d("CMD_REQ_LOGIN bytesXmlGet=" + new String(bytesXmlGet));
                        NetCore.NMReqDeviceXml(m_64NetManage, bytesXmlGet, bytesXmlGet.length);
                        break;

                    case 0xA106:
                        LogUtil.d("CMD_CMS_SMART_CMD");
                        // The XML body is parsed from is, which continues after the bytes the
                        // header reads consumed.
                        Document document = XmlDevice.parseInStreamToDoc(is);
                        if (null != document)
                        {
                            String[] arrayServiceL = XmlDevice.getXmlLabel(document);
                            // The last label names the method this reply answers. Replies with
                            // fewer than three labels are ignored.
                            if (null != arrayServiceL && arrayServiceL.length >= 3)
                            {
                                String strMethodLabel = arrayServiceL[arrayServiceL.length - 1];
                                if ("GetWifiAp".equals(strMethodLabel))
                                {
                                    LogUtil.d("GetWifiAp");
                                    HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
                                    if (XmlDevice.parseReqIsSuccess(document, arrayServiceL))
                                    {
                                        // The device's other settings are kept; only SSID,
                                        // security and password are replaced with the user's
                                        // entries and sent back as SetWifiAp in
                                        // GetWifiSettingLabel order.
                                        mapLabel.put("Ssid", XmlDevice.setStrValue(m_etSsid.getText().toString()));
                                        mapLabel.put("Secure", "TYP,WAP/WAP2|2");
                                        mapLabel.put("Pwd", XmlDevice.setPwdValue(m_etPassword.getText().toString()));

                                        byte[] bytesXmlSet = XmlDevice.setSimpleParaOrderly("Host", "SetWifiAp", mapLabel, R.array.GetWifiSettingLabel);
                                        LogUtil.d("CMD_CMS_SMART_CMD bytesXmlSet=" + new String(bytesXmlSet));

                                        NetCore.NMReqDeviceXml(m_64NetManage, bytesXmlSet, bytesXmlSet.length);
                                    }
                                    else
                                    {
                                        LogUtil.d("GetWifiAp fail");
                                        // Failure is posted through m_handler so the label change
                                        // and handle release run on the UI thread.
                                        m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_FAIL);
                                    }
                                }
                                else if ("SetWifiAp".equals(strMethodLabel))
                                {
                                    LogUtil.d("SetWifiAp");
                                    if (XmlDevice.parseReqIsSuccess(document, arrayServiceL))
                                    {
                                        // Once the new settings are accepted, the device is asked
                                        // to Reset, using the labels in ResetLabel.
                                        byte[] bytesXml = XmlDevice.setSimplePara("Host", "Reset", R.array.ResetLabel);
                                        LogUtil.d("CMD_CMS_SMART_CMD Reset=" + new String(bytesXml));
                                        NetCore.NMReqDeviceXml(m_64NetManage, bytesXml, bytesXml.length);
                                    }
                                    else
                                    {
                                        LogUtil.d("SetWifiAp fail");
                                        m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_FAIL);
                                    }
                                }
                                else if ("Reset".equals(strMethodLabel))
                                {
                                    LogUtil.d("Reset");
                                    if (XmlDevice.parseReqIsSuccess(document, arrayServiceL))
                                    {
                                        // Null when no saved network matched in onCreate, in which
                                        // case the phone stays on its current network. Passing
                                        // true to enableNetwork also disables the other saved
                                        // networks.
                                        if (null != m_wifiConfiguration)
                                        {
                                            /* 切换回之前的wifi */
                                            m_wifiManager.enableNetwork(m_wifiConfiguration.networkId, true);
                                        }

                                        m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_SUCCESS);
                                    }
                                    else
                                    {
                                        // A failed Reset posts nothing, so the attempt becomes a
                                        // failure only when the countdown reaches its maximum.
                                        LogUtil.d("Reset fail");
                                    }
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        LogUtil.d("NMCallBack finish");
    }

    /**
     * 功能: 连接设备并登录
     */
    class TaskChange extends TimerTask
    {
        @Override
        public void run()
        {
            // Fixed connection and login details for reaching the device over its own access
            // point.
            StructNetInfo stNetInfo = new StructNetInfo();
            stNetInfo.setName("");
            stNetInfo.setDomain("192.168.1.1");
            stNetInfo.setPort(18034);
            stNetInfo.setCh(0);
            stNetInfo.setId("admin");
            stNetInfo.setPsw("012345");
            stNetInfo.setType(0);

            // Closes a handle left from an earlier attempt, so it is not lost when the field is
            // overwritten.
            if (0 != m_64NetManage)
            {
                NetCore.NMCloseHandle(m_64NetManage);
            }

            m_64NetManage = NetCore.NMOpenHandle(0);
            // The callback is registered before the network info is set and the handle is started,
            // so the reply to NMLogin reaches NMCallBack.
            NetCore.NMSetCallBack(m_64NetManage, MaApConfigColorHostActivity.this);

            try
            {
                ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
                // StructNetInfo is serialised to bytes and passed with its length.
                NetCore.NMSetNetInfo(m_64NetManage, baos.toByteArray(), baos.size());
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            NetCore.NMStartRun(m_64NetManage);
            NetCore.NMLogin(m_64NetManage);
        }
    }

    /**
     * Created as a field initializer, so it is tied to the looper of the thread constructing the
     * activity, the main thread. NMCallBack and ThreadTime route their UI changes through it.
     */
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HANDLER_WHAT_UPDATE_PROGRESS:
                    int s32Step = msg.arg1;
                    m_pbTime.setProgress(s32Step);

                    // Reaching the maximum without success turns the countdown into a failure. For
                    // example, the 30th tick with no success queues a FAIL message.
                    if (s32Step == PROGRESS_BAR_MAX && !m_bIsConfigSuccess)
                    {
                        m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_FAIL);
                    }
                    break;

                case HANDLER_WHAT_CONFIG_SUCCESS:
                    m_bIsConfigSuccess = true;
                    m_btnConfiguring.setText(R.string.all_ctrl_success);
                    int s32UserType = SharedPreferencesUtil.getUserType();
                    if (s32UserType == 8 || s32UserType == 9)
                    {
                        /* 配置AP成功且用户类型为8或9时，提示跳转到二维码扫描 */
                        showJumpDialog();
                    }
                    break;

                case HANDLER_WHAT_CONFIG_FAIL:
                    m_bIsConfigSuccess = false;
                    m_btnConfiguring.setText(R.string.all_ctrl_fail);
                    // Failure stops, closes and zeroes the native handle, so onDestroy and a later
                    // TaskChange skip closing it again.
                    NetCore.NMStopRun(m_64NetManage);
                    NetCore.NMCloseHandle(m_64NetManage);
                    m_64NetManage = 0;
                    break;

                default:
                    break;
            }

            // Returning false lets Handler also run its own handleMessage, which does nothing
            // here.
            return false;
        }
    });

    /**
     * 功能: 配置进度计时线程
     */
    private class ThreadTime extends Thread
    {
        @Override
        public void run()
        {
            // The counter is incremented in the loop test, so ticks carry 1 to 30, about one per
            // second. When success is seen, the counter jumps to 30, that tick fills the bar, and
            // the next test ends the loop. For example, success seen on the 7th pass sends 30
            // instead of 7.
            int s32Time = 0;

            while (s32Time++ < PROGRESS_BAR_MAX && m_bIsOpenThreadTime)
            {
                if (m_bIsConfigSuccess)
                {
                    s32Time = PROGRESS_BAR_MAX;
                }

                Message msg = new Message();
                msg.what = HANDLER_WHAT_UPDATE_PROGRESS;
                msg.arg1 = s32Time;
                m_handler.sendMessage(msg);
                SystemClock.sleep(1000);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Ends ThreadTime, cancels a login that has not run yet, and releases any open native
        // handle before the activity goes away.
        m_bIsOpenThreadTime = false;
        if (null != m_timer)
        {
            m_timer.cancel();
        }
        if (0 != m_64NetManage)
        {
            NetCore.NMStopRun(m_64NetManage);
            NetCore.NMCloseHandle(m_64NetManage);
            m_64NetManage = 0;
        }
        super.onDestroy();
    }
}
