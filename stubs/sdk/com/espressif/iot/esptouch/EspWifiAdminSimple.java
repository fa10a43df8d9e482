// Stand-in for EspTouch's Wi-Fi helper: the Wi-Fi the phone is connected to, from WifiManager.
package com.espressif.iot.esptouch;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EspWifiAdminSimple {
    private final WifiManager m_wifiManager;

    public EspWifiAdminSimple(Context context) {
        m_wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The access point's BSSID, or null when the phone is on no Wi-Fi. */
    public String getWifiConnectedBssid() {
        WifiInfo info = m_wifiManager == null ? null : m_wifiManager.getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    /** The SSID as sent to the devices (here: as typed). */
    public String getWifiConnectedSsidAscii(String ssid) {
        return ssid;
    }
}
