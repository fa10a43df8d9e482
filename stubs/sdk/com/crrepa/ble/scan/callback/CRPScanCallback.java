// Stand-in for the CRP wristband SDK's scan callback: each device found (on the scan thread),
// then all of them when the scan ends (on the main thread).
package com.crrepa.ble.scan.callback;

import com.crrepa.ble.scan.bean.CRPScanDevice;

import java.util.List;

public interface CRPScanCallback {
    void onScanning(CRPScanDevice device);

    void onScanComplete(List<CRPScanDevice> results);
}
