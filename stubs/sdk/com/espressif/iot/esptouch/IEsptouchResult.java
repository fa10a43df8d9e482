// Stand-in for EspTouch's result: one device that joined the Wi-Fi, or a failed/cancelled task.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {
    boolean isSuc();

    String getBssid();

    boolean isCancelled();

    InetAddress getInetAddress();
}
