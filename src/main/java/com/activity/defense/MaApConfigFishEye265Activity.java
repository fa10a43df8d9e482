/*
 * Guides the user through moving a device from its own hotspot onto another Wi-Fi network: a scan
 * receiver watches for the hotspot SSID, and the start button switches the phone onto that
 * hotspot. NetworkReceiver and CheckTaskChange notice when the phone is on the hotspot and
 * schedule TaskChange on the shared Timer, which opens a NetCore handle and logs in. Replies
 * arrive in NMCallBack, which chains login, GetWifiAp, SetWifiAp with the entered SSID and
 * password, and Reset, then rejoins the phone's original network and reports success through
 * m_handler. ThreadTime meanwhile posts one progress tick per second, and m_handler turns the
 * sixtieth tick into a failure unless success came first. The flags, the Timer and the NetCore
 * handle are shared by the UI thread, the receivers, the timer tasks and the callback.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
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

public class MaApConfigFishEye265Activity extends MaBaseActivity {

    private Button m_btnConfiguring;
    private LinearLayout m_llConfiguring;
    private LinearLayout m_llStartConfig;
    private ProgressBar m_pbTime;
    private CheckBox m_cbShowPsw;
    private EditText m_etSsid;
    private EditText m_etPassword;

    /**
     * Set to true only by WifiReceiver when a scan result matches the hotspot SSID, and not reset
     * anywhere in this class; the start button refuses to proceed until it is true.
     */
    private boolean m_bIsHadHost; //是否已发现host
    /**
     * Written by m_handler on success or failure and cleared by initStatus; also read by
     * ThreadTime, NetworkReceiver and the click listener to decide between finishing, retrying and
     * rejoining the hotspot.
     */
    private boolean m_bIsConfigSuccess;
    /**
     * Cleared by initStatus and onDestroy so that ThreadTime's loop exits at its next one-second
     * check.
     */
    private boolean m_bIsOpenThreadTime; //是否开启计时线程
    /**
     * Set when a TaskChange has been scheduled for the current hotspot connection, so repeated
     * connection broadcasts do not schedule a second login.
     */
    private boolean m_bIsConnectHost; //是否已连接机身热点
    /**
     * Counts disconnect broadcasts that still name the hotspot; only incremented, so once it
     * reaches 5 every later one schedules CheckTaskChange.
     */
    private int m_s32NetworkReceiverNum = 0;

    /**
     * Network id from addNetwork; negative when the add failed, which changeWifiToHost checks
     * before falling back to a saved hotspot config.
     */
    private int m_s32WlId;
    /**
     * SSID the phone was on when the activity opened, with quotes stripped; used to prefill the
     * SSID field and to find the saved config that is re-enabled after Reset.
     */
    private String m_strSsid;
    /**
     * NetCore handle; 0 means none is open. Opened in TaskChange and closed by initStatus, the
     * failure branch of m_handler, and onDestroy.
     */
    private long m_64NetManage;
    private WifiManager m_wifiManager;
    /**
     * Saved config of the original network, restored after a successful Reset; stays null if no
     * saved network matched m_strSsid.
     */
    private WifiConfiguration m_wifiConfiguration;
    /**
     * Saved config for the hotspot, used only when addNetwork fails.
     */
    private WifiConfiguration m_wifiHostConfiguration;

    private TaskChange m_taskChange;
    /**
     * One Timer holds at most one pending task; each scheduling site cancels the old Timer first,
     * which also drops any task still waiting on it.
     */
    private Timer m_timer;
    private WifiReceiver m_receiverWifi;//Wi-Fi扫描结果广播
    private NetworkReceiver m_networkReceiver;

    /**
     * Matches ThreadTime's 60 one-second ticks, so the bar fills in about a minute.
     */
    private final int PROGRESS_BAR_MAX = 60;
    private final int HANDLER_WHAT_UPDATE_PROGRESS = 1;
    private final int HANDLER_WHAT_CONFIG_SUCCESS = 2; //配置成功
    private final int HANDLER_WHAT_CONFIG_FAIL = 3; //配置失败

    /**
     * Wi-Fi APIs can report the SSID with or without surrounding double quotes, so every
     * comparison checks both forms.
     */
    private final String HOST_WIFI_SSID = "WIFI_IPC"; //机身热点ssid
    private final String HOST_WIFI_SSID2 = "\"WIFI_IPC\""; //机身热点ssid

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_ap_config);
        setTitle(R.string.setting_ap_set);
        setBackButton();

        m_llConfiguring = (LinearLayout) findViewById(R.id.ll_configuring);
        m_llStartConfig = (LinearLayout) findViewById(R.id.ll_start_config);
        m_pbTime = (ProgressBar) findViewById(R.id.pb_time);
        m_pbTime.setMax(PROGRESS_BAR_MAX);
        m_cbShowPsw = (CheckBox) findViewById(R.id.cb_showPsw);
        m_wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Splitting on the quote character handles both forms: "\"Home\"" gives ["", "Home"] and
        // index 1 is taken, while an unquoted "Home" gives a single element.
        String[] arraySsid = m_wifiManager.getConnectionInfo().getSSID().split("\"");
        if (arraySsid.length == 1) {
            m_strSsid = arraySsid[0];
        } else {
            m_strSsid = arraySsid[1];
        }

        m_etSsid = (EditText) findViewById(R.id.et_ssid);
        m_etPassword = (EditText) findViewById(R.id.et_psw);
        // Copies the SSID field's typeface onto the password field so both fields render alike.
        m_etPassword.setTypeface(m_etSsid.getTypeface());
        m_etSsid.setText(m_strSsid);
        m_cbShowPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) { //显示密码
                    m_etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    m_etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        ButtonUtil.setButtonListener(this, R.id.btn_start_config, m_onClickListener);
        // Only this button's reference is kept, because its text is switched between waiting,
        // success and failure.
        m_btnConfiguring = ButtonUtil.setButtonListener(this, R.id.btn_configuring, m_onClickListener);

        // Scans start as soon as the screen opens so m_bIsHadHost can be set before the user taps
        // start; WifiReceiver keeps rescanning until the hotspot is seen.
        m_receiverWifi = new WifiReceiver();
        registerReceiver(m_receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        m_wifiManager.startScan();
    }

    /**
     * 初始化界面状态
     */
    private void initStatus() {
        // Returns the screen to the input panel and closes the NetCore handle; reached by tapping
        // the configuring button after a failure or timeout, so the user can try again.
        m_bIsConfigSuccess = false;
        m_bIsOpenThreadTime = false;
        m_llStartConfig.setVisibility(View.VISIBLE);
        m_llConfiguring.setVisibility(View.INVISIBLE);
        // The button reads "please wait" until m_handler replaces it with success or failure.
        m_btnConfiguring.setText(R.string.all_please_wait);

        m_etSsid.setEnabled(true);
        m_etPassword.setEnabled(true);

        NetCore.NMStopRun(m_64NetManage);
        NetCore.NMCloseHandle(m_64NetManage);
        m_64NetManage = 0;
    }

    /**
     * 配置状态
     */
    private void configuringStatus() {
        // Must be true before ThreadTime starts at the end of changeWifiToHost, otherwise its loop
        // exits at once.
        m_bIsOpenThreadTime = true;
        m_llStartConfig.setVisibility(View.INVISIBLE);
        m_llConfiguring.setVisibility(View.VISIBLE);
        m_etSsid.setEnabled(false);
        m_etPassword.setEnabled(false);
    }

    /**
     * Registered through NMSetCallBack in TaskChange; each reply is read as a 32-byte prefix, a
     * header and an XML body, and each successful step sends the next request on the same handle.
     */
    public void NMCallBack(byte[] bData) {
        InputStream is = new ByteArrayInputStream(bData);
        DataInput dataInput = new ReverseDataInput(new DataInputStream(is));
        StructHeader structHeader = new StructHeader();
        try {
            // The header follows the 32-byte prefix, as for every NM handle.
            StreamUtil.readStringGbk(dataInput, 32);
            structHeader.readObject(dataInput);
            // A length of 0xffff marks a timed-out command; it is only logged, so the failure then
            // comes from ThreadTime reaching its sixtieth tick.
            if (structHeader.getLength() == 0xffff) {
                LogUtil.d("CMD 0x" + Integer.toHexString(structHeader.getCommand()) + "timeout");
            } else {
                switch (structHeader.getCommand()) {
                    case 0x9a00: //登录
                        LogUtil.d("CMD_REQ_LOGIN");
                        // The login reply body is not inspected; the next step asks the device for
                        // its current AP settings.
                        byte[] baSmart = XmlDevice.setSimplePara("Host", "GetWifiAp", R.array.GetWifiSettingLabel);
                        NetCore.NMReqDeviceXml(m_64NetManage, baSmart, baSmart.length);
                        break;

                    case 0xa106: //智能命令
                        LogUtil.d("CMD_CMS_SMART_CMD");
                        // Parses the XML body from the same underlying stream the header was read
                        // from.
                        Document docGet = XmlDevice.parseInStreamToDoc(is);
                        if (docGet == null) {
                            break;
                        }
                        String[] arrGet = XmlDevice.getXmlLabel(docGet);
                        // Replies with fewer than three labels are dropped silently; the command
                        // name is the last label.
                        if (arrGet == null || arrGet.length < 3) {
                            break;
                        }
                        final String strCmd = arrGet[arrGet.length - 1]; //指令在倒数第一个
                        if ("GetWifiAp".equals(strCmd)) { //配置解析Wi-F,并且配置
                            LogUtil.d("GetWifiAp");
                            // The fields returned by GetWifiAp are reused, with Ssid, Secure and
                            // Pwd overwritten by the entered values, so every other setting is
                            // sent back unchanged in SetWifiAp.
                            HashMap<String, String> map = XmlDevice.parseThird(docGet);
                            if (XmlDevice.parseReqIsSuccess(docGet, arrGet)) {
                                map.put("Ssid", XmlDevice.setStrValue(m_etSsid.getText().toString()));
                                map.put("Secure", "TYP,WAP/WAP2|2");
                                map.put("Pwd", XmlDevice.setPwdValue(m_etPassword.getText().toString()));
                                byte[] baSet = XmlDevice.setSimpleParaOrderly("Host", "SetWifiAp", map, R.array.GetWifiSettingLabel);
                                NetCore.NMReqDeviceXml(m_64NetManage, baSet, baSet.length);
                            } else {
                                LogUtil.d("GetWifiAp fail");
                                // Routing failure through m_handler closes the handle on the UI
                                // thread and updates the button.
                                m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_FAIL);
                            }
                        } else if ("SetWifiAp".equals(strCmd)) { //配置Wi-Fi成功,发送重启命令
                            LogUtil.d("SetWifiAp");
                            if (XmlDevice.parseReqIsSuccess(docGet, arrGet)) {
                                // The new settings are only requested to take effect with Reset
                                // once SetWifiAp reports success.
                                byte[] baReset = XmlDevice.setSimplePara("Host", "Reset", R.array.ResetLabel);
                                NetCore.NMReqDeviceXml(m_64NetManage, baReset, baReset.length);
                            } else {
                                LogUtil.d("SetWifiAp fail");
                                m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_FAIL);
                            }
                        } else if ("Reset".equals(strCmd)) {
                            LogUtil.d("Reset");
                            if (XmlDevice.parseReqIsSuccess(docGet, arrGet)) {
                                // Rejoins the network the phone was on before; if no saved config
                                // matched, the phone is left as is, but success is still reported.
                                if (m_wifiConfiguration != null) {
                                    m_wifiManager.enableNetwork(m_wifiConfiguration.networkId, true);
                                }
                                m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_SUCCESS);
                            } else {
                                // A failed Reset is only logged, so the run ends when ThreadTime
                                // reaches its sixtieth tick.
                                LogUtil.d("Reset fail");
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtil.d("NMCallBack finish");
    }

    /**
     * 改变wifi到机身热点
     */
    public void changeWifiToHost() {
        LogUtil.d( "changeWifiToHost");
        // Clearing m_bIsConnectHost lets the next hotspot connection broadcast schedule a fresh
        // login.
        configuringStatus();
        m_bIsConnectHost = false;

        // Any receiver from an earlier attempt is unregistered first, so pressing start again does
        // not leave two receivers running.
        if (m_networkReceiver != null) {
            unregisterReceiver(m_networkReceiver);
        }
        m_networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        // These strings are the values of WifiManager's RSSI, network state and Wi-Fi state change
        // actions.
        filter.addAction("android.net.wifi.RSSI_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        registerReceiver(m_networkReceiver, filter);
        // Looks through saved networks in either SSID form; if an SSID appears more than once, the
        // last match wins. A null list leaves both configs as they were.
        List<WifiConfiguration> wifiConfigurationList = m_wifiManager.getConfiguredNetworks();
        if(wifiConfigurationList !=null){
            for (WifiConfiguration wifiConfiguration : wifiConfigurationList) {
                String strWificfgSsid = wifiConfiguration.SSID;
                String strSsid1 = "\"" + m_strSsid + "\"";
                if (strWificfgSsid.equals(m_strSsid) || strWificfgSsid.equals(strSsid1)) {
                    m_wifiConfiguration = wifiConfiguration;
                } else if (strWificfgSsid.equals(HOST_WIFI_SSID) || strWificfgSsid.equals(HOST_WIFI_SSID2)) {
                    m_wifiHostConfiguration = wifiConfiguration;
                }
            }
        }

        if (!m_wifiManager.isWifiEnabled()) {
            m_wifiManager.setWifiEnabled(true);
        }

        // addNetwork returns -1 on failure; in that case an existing saved hotspot config is
        // enabled instead.
        m_s32WlId = wifiConnectHost();
        LogUtil.d( "add Network returned " + m_s32WlId);
        if (m_s32WlId < 0 && m_wifiHostConfiguration != null) {
            boolean b = m_wifiManager.enableNetwork(m_wifiHostConfiguration.networkId, true);
            LogUtil.d("enableNetwork returned " + b);
            if (!b) {
                ToastUtil.showTips(R.string.ap_config_change_wrong);
                // Hides the progress panel when the phone cannot be switched; the countdown below
                // still starts.
                m_llConfiguring.setVisibility(View.GONE);
            } else {
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // The connection check is only logged; the actual progress is driven by
                // NetworkReceiver broadcasts.
                if (mWifi.isConnected()) {
                    LogUtil.d("Connecting");
                } else {
                    LogUtil.d( "No Connecting");
                }
            }
        } else {
            // Reached when addNetwork gave a non-negative id, or when no saved hotspot config
            // exists.
            boolean b = m_wifiManager.enableNetwork(m_s32WlId, true);
            LogUtil.d("enableNetwork returned " + b);
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi.isConnected()) {
                LogUtil.d( "Connecting");
            } else {
                LogUtil.d( "No Connecting");
            }
        }
        // Starts the 60-second countdown that ends the attempt as failed unless Reset succeeds
        // first.
        new ThreadTime().start();
    }

    @Override
    protected void onDestroy() {
        // Unregisters both receivers, stops the countdown loop, cancels any pending timer task,
        // and closes the handle only if one is open.
        if (m_networkReceiver != null) {
            unregisterReceiver(m_networkReceiver);
        }
        if (m_receiverWifi != null) {
            unregisterReceiver(m_receiverWifi);
        }
        m_bIsOpenThreadTime = false;
        if (m_timer != null) {
            m_timer.cancel();
        }
        if (m_64NetManage != 0) {
            NetCore.NMStopRun(m_64NetManage);
            NetCore.NMCloseHandle(m_64NetManage);
            m_64NetManage = 0;
        }
        super.onDestroy();
    }

    /**
     * wifi连接到机身热点，ssid为WIFI_IPC
     * @return addNetwork返回的网络id
     */
    private int wifiConnectHost() {
        LogUtil.d( "wifiConnectHost()");
        WifiConfiguration wc = new WifiConfiguration();
        // The SSID is left unquoted on SDK 21 and above and quoted below that.
        if (Build.VERSION.SDK_INT >= 21) { //5.0以上
            wc.SSID = HOST_WIFI_SSID;
        } else {
            wc.SSID = HOST_WIFI_SSID2;
        }

        // The key is wrapped in quotes, which WifiConfiguration reads as an ASCII passphrase
        // rather than a hex key.
        wc.preSharedKey = "\"wf012345\"";
        // Marking it hidden makes the system probe for the SSID even when it is not broadcast.
        wc.hiddenSSID = true;
        wc.status = WifiConfiguration.Status.ENABLED;
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        // WPA-PSK key management with the RSN protocol and both TKIP and CCMP ciphers allowed.
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        int s32Res = m_wifiManager.addNetwork(wc);
        return s32Res;
    }

    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_start_config:
                    // Start works only after a scan has seen the hotspot; the configuring button
                    // finishes the activity after success and otherwise resets to the input panel.
                    if (m_bIsHadHost) {
                        changeWifiToHost();
                    } else {
                        ToastUtil.showTips(R.string.ap_config_not_find);
                    }
                    break;
                case R.id.btn_configuring:
                    if (m_bIsConfigSuccess) {
                        finish();
                    } else {
                        initStatus();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * While the phone is connecting or connected to the hotspot for the first time, schedules
     * TaskChange 3000 ms later. On any other network it either stops after success or pushes the
     * phone back onto the hotspot. Repeated disconnects from the hotspot lead to CheckTaskChange.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            //wifi
            NetworkInfo.State wifi = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            WifiInfo wifiInfo = m_wifiManager.getConnectionInfo();
            String strSsid = wifiInfo.getSSID().trim();
            if ((NetworkInfo.State.CONNECTING == wifi) || (NetworkInfo.State.CONNECTED == wifi)) {
                if (!TextUtils.isEmpty(strSsid)) {
                    if (strSsid.equals(HOST_WIFI_SSID) || strSsid.equals(HOST_WIFI_SSID2)) { //如果已连接热点
                        // CONNECTING, CONNECTED and RSSI broadcasts can repeat for one connection;
                        // the flag keeps login from being scheduled more than once.
                        if (!m_bIsConnectHost) { //如果没有连接过，发送连接成功命令
                            if (m_taskChange != null) {
                                m_taskChange.cancel();
                            }
                            m_taskChange = new TaskChange();
                            if (m_timer != null) {
                                m_timer.cancel();
                            }
                            m_timer = new Timer();
                            m_timer.schedule(m_taskChange, 3000);
                            m_bIsConnectHost = true;
                        }
                    } else { //连接的不是机身热点
                        // After success, the device has reset and the phone has been sent back to
                        // its original network, so leaving the hotspot is expected and only the
                        // pending task is cancelled.
                        if (m_bIsConnectHost && m_bIsConfigSuccess) { //连接过机身热点,配置成功
                            m_bIsConnectHost = false;
                            if (m_timer != null) {
                                m_timer.cancel();
                            }
                        } else { //重新连接机身热点
                            // Before success, every report of a non-hotspot network adds the
                            // hotspot again and re-enables it.
                            m_bIsConnectHost = false;
                            m_s32WlId = wifiConnectHost();
                            boolean b = m_wifiManager.enableNetwork(m_s32WlId, true);
                            LogUtil.d("enableNetwork returned " + b);
                        }
                    }
                }

            } else if ((NetworkInfo.State.DISCONNECTED == wifi) || (NetworkInfo.State.DISCONNECTING == wifi)) {
                LogUtil.d( "State.DISCONNECTED SSID:" + wifiInfo.getSSID());
                if (strSsid.equals(HOST_WIFI_SSID) || strSsid.equals(HOST_WIFI_SSID2)) {
                    // The first five disconnect events for the hotspot only raise the count from 0
                    // to 5; the sixth and every later one schedule CheckTaskChange 10000 ms ahead,
                    // replacing any task already pending.
                    if (m_s32NetworkReceiverNum >= 5) {
                        TimerTask checkTaskChange = new CheckTaskChange();
                        if (m_timer != null) {
                            m_timer.cancel();
                        }
                        m_timer = new Timer();
                        m_timer.schedule(checkTaskChange, 10000);
                    } else {
                        m_s32NetworkReceiverNum++;
                    }
                }
            } else {
                LogUtil.d( "State = " + wifi);
            }
        }
    }

    /**
     * 监听Wi-Fi扫描结果广播
     */
    class WifiReceiver extends BroadcastReceiver {
        /**
         * Handles each scan-result broadcast: an SSID match ignoring case sets m_bIsHadHost, and a
         * miss requests another scan, so scanning repeats until the hotspot is seen or the
         * receiver is unregistered in onDestroy.
         */
        public void onReceive(Context c, Intent intent) {
            List<ScanResult> scanResults = m_wifiManager.getScanResults();

            for (int i = 0; i < scanResults.size(); i++) {
                String strSsid = scanResults.get(i).SSID.trim();
                if (HOST_WIFI_SSID.equalsIgnoreCase(strSsid) || HOST_WIFI_SSID2.equalsIgnoreCase(strSsid)) {
                    m_bIsHadHost = true;
                    break;
                }
            }

            if (!m_bIsHadHost) {
                m_wifiManager.startScan();
            }
        }
    }

    /**
     * 检查是否已连接机身热点
     */
    class CheckTaskChange extends TimerTask {

        /**
         * Runs 10 seconds after a series of disconnects; if the phone is on the hotspot and no
         * login is scheduled yet, it schedules TaskChange 1000 ms later.
         */
        public void run() {
            LogUtil.d( "CheckTaskChange");
            WifiInfo wifiInfo = m_wifiManager.getConnectionInfo();
            String strSsid = wifiInfo.getSSID().trim();
            if ((strSsid.equals(HOST_WIFI_SSID) || strSsid.equals(HOST_WIFI_SSID2)) && !m_bIsConnectHost) {
                if (m_taskChange != null) {
                    m_taskChange.cancel();
                }
                m_taskChange = new TaskChange();
                if (m_timer != null) {
                    m_timer.cancel();
                }
                m_timer = new Timer();
                m_timer.schedule(m_taskChange, 1000);
                m_bIsConnectHost = true;
            }
        }
    }

    /**
     * 改变Wi-Fi到机身热点发送下面的命令
     */
    class TaskChange extends TimerTask {
        @Override
        public void run() {
            WifiInfo wifiInfo = m_wifiManager.getConnectionInfo();
            String strSsid = wifiInfo.getSSID().trim();
            if (!TextUtils.isEmpty(strSsid) && (strSsid.equals(HOST_WIFI_SSID) || strSsid.equals(HOST_WIFI_SSID2))) {
                // Fixed connection details for the device as reached over its hotspot.
                StructNetInfo netInfo = new StructNetInfo();
                netInfo.setName("");
                netInfo.setDomain("192.168.169.1");
                netInfo.setPort(18034);
                netInfo.setCh(0);
                netInfo.setId("admin");
                netInfo.setPsw("12345");
                netInfo.setType(0);

                // Closes any handle left from an earlier attempt so only one handle stays open.
                if (m_64NetManage != 0) {
                    NetCore.NMCloseHandle(m_64NetManage);
                }
                m_64NetManage = NetCore.NMOpenHandle(0);
                // The callback and connection info are set before the handle is started and told
                // to log in; the login reply then arrives in NMCallBack.
                NetCore.NMSetCallBack(m_64NetManage, MaApConfigFishEye265Activity.this);
                try {
                    ByteArrayOutputStream baos = netInfo.getByteArrayOutputStream();
                    NetCore.NMSetNetInfo(m_64NetManage, baos.toByteArray(), baos.size());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                NetCore.NMStartRun(m_64NetManage);
                NetCore.NMLogin(m_64NetManage);

            } else {
                // Not on the hotspot: clearing the flag lets the next connection broadcast
                // schedule login again, and the hotspot is re-added and enabled.
                m_bIsConnectHost = false;
                m_s32WlId = wifiConnectHost();
                boolean b = m_wifiManager.enableNetwork(m_s32WlId, true);
                LogUtil.d("enableNetwork returned " + b);
            }
        }
    }

    /**
     * 倒计时线程
     */
    private class ThreadTime extends Thread {
        @Override
        public void run() {
            int s32Time = 0;
            while (s32Time++ < 60 && m_bIsOpenThreadTime) {
                if (m_bIsConfigSuccess) {
                    s32Time = 60;
                }
                Message message = new Message();
                message.what = HANDLER_WHAT_UPDATE_PROGRESS;
                message.arg1 = s32Time;
                m_handler.sendMessage(message);
                SystemClock.sleep(1000);
            }
        }
    }

    /**
     * Built in a field initializer, so it runs on the activity's main thread; the other threads
     * route UI changes and the failure cleanup through it.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_WHAT_UPDATE_PROGRESS:
                    int s32Step = msg.arg1;
                    m_pbTime.setProgress(s32Step);
                    // Tick 60 without success is the timeout; for example, a success at tick 20
                    // forces a final tick of 60, but the flag is already true, so no failure is
                    // posted.
                    if (s32Step == 60 && !m_bIsConfigSuccess) {
                        m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_FAIL);
                    }
                    break;
                case HANDLER_WHAT_CONFIG_SUCCESS:
                    // Once set, tapping the configuring button finishes the activity, and
                    // NetworkReceiver stops pushing the phone back onto the hotspot.
                    m_bIsConfigSuccess = true;
                    m_btnConfiguring.setText(R.string.all_ctrl_success);
                    break;
                case HANDLER_WHAT_CONFIG_FAIL:
                    m_bIsConfigSuccess = false;
                    m_btnConfiguring.setText(R.string.all_ctrl_fail);
                    // Closes the handle and zeroes it, so onDestroy does not close it again; the
                    // next tap on the configuring button goes through initStatus.
                    NetCore.NMStopRun(m_64NetManage);
                    NetCore.NMCloseHandle(m_64NetManage);
                    m_64NetManage = 0;
                    break;

                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; the plain Handler
            // here does nothing in it.
            return false;
        }
    });
}
