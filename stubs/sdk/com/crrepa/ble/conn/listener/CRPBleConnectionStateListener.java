// Stand-in for the CRP wristband SDK's connection state listener: 0 disconnected, 1 connecting,
// 2 connected; called on the main thread.
package com.crrepa.ble.conn.listener;

public interface CRPBleConnectionStateListener {
    void onConnectionStateChange(int newState);
}
