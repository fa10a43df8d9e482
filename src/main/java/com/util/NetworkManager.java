/*
 * Reads Wi-Fi state through the system WifiManager, obtained once per instance from the
 * application context. It gives the current SSID without quotes, whether Wi-Fi is connected, and
 * the DHCP gateway as dotted text. isWifiConnected is static and uses ConnectivityManager instead
 * of the stored manager.
 */
package com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.MaApplication;

/**
 * wifi 控制类
 */
public class NetworkManager {

    // 定义wifimanager对象
    private WifiManager mWifiManager;

    public NetworkManager() {
        // 取得WifiManager对象
        mWifiManager = (WifiManager) MaApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    /**
     * 获取wifi连接SSID
     *
     * @return SSID
     */
    public String getCurrentSSID() {
        String strSsid = mWifiManager.getConnectionInfo().getSSID();
        // Android returns UTF-8 SSIDs wrapped in double quotes, so one pair is removed; values
        // without both quotes are returned as they are.
        if (!TextUtils.isEmpty(strSsid) && strSsid.startsWith("\"") && strSsid.endsWith("\"")) {
            strSsid = strSsid.substring(1, strSsid.length() - 1);
        }
        return strSsid;
    }

    /**
     * 判断WIFI是否连接
     *
     * @return true表示连接上
     */
    public static boolean isWifiConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) MaApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo may return null on devices without Wi-Fi, and that is not checked here.
        NetworkInfo mWifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifiInfo.isConnected();
    }

    /**
     * 获取网关地址
     *
     * @return 网关地址ip
     */
    public String getGatewayIpAddress() {
        DhcpInfo mInfo = mWifiManager.getDhcpInfo();
        return String.format("%d.%d.%d.%d", (mInfo.gateway & 0xff), (mInfo.gateway >> 8 & 0xff),
                (mInfo.gateway >> 16 & 0xff), (mInfo.gateway >> 24 & 0xff)).toString();
    }

}
