// Stand-in for the CRP wristband SDK's heart rate listener (beats per minute).
package com.crrepa.ble.conn.listener;

public interface CRPHeartRateChangeListener {
    void onHeartRateChange(int heartRate);
}
