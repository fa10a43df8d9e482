// Stand-in for the CRP wristband SDK's battery query callback (percent).
package com.crrepa.ble.conn.callback;

public interface CRPDeviceBatteryCallback {
    void onDeviceBattery(int battery);
}
