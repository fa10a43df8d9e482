// Stand-in for the CRP wristband SDK's client: the phone's Bluetooth state, a timed scan for
// wristbands and a device by its address. The wristbands themselves are played by the stand-in
// server: the scan asks its device "ble" over loopback (standin.Loopback) which wristbands are
// in range; no answer means none.
package com.crrepa.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.crrepa.ble.conn.CRPBleDevice;
import com.crrepa.ble.scan.bean.CRPScanDevice;
import com.crrepa.ble.scan.callback.CRPScanCallback;

import java.util.ArrayList;
import java.util.List;

import standin.Loopback;

public class CRPBleClient {
    private final BluetoothAdapter m_bluetoothAdapter;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private Scan m_scan; // the running scan, or null

    public CRPBleClient(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        m_bluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    public boolean isBluetoothEnable() {
        return m_bluetoothAdapter != null && m_bluetoothAdapter.isEnabled();
    }

    /**
     * Starts a scan of scanPeriod ms; false when Bluetooth is off or a scan already runs.
     */
    public synchronized boolean scanDevice(CRPScanCallback callback, int scanPeriod) {
        if (m_scan != null || !isBluetoothEnable()) {
            return false;
        }
        m_scan = new Scan(callback);
        new Thread(m_scan, "CRPScan").start();
        m_handler.postDelayed(m_scan.m_runEnd, scanPeriod);
        return true;
    }

    /** Ends the running scan now; its callback still gets onScanComplete. */
    public synchronized void cancelScan() {
        if (m_scan != null) {
            m_handler.removeCallbacks(m_scan.m_runEnd);
            m_handler.post(m_scan.m_runEnd);
            m_scan = null;
        }
    }

    /** The wristband at this address, or null for an address that isn't one. */
    public CRPBleDevice getBleDevice(String address) {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        return new CRPBleDevice(address);
    }

    private class Scan implements Runnable {
        private final CRPScanCallback m_callback;
        private final List<CRPScanDevice> m_listFound = new ArrayList<>();
        private boolean m_bIsEnded;
        final Runnable m_runEnd = this::end;

        Scan(CRPScanCallback callback) {
            m_callback = callback;
        }

        @Override
        public void run() {
            // The answer lists the wristbands in range: "<address> <name>" entries separated by ';'.
            String strAnswer = Loopback.ask("ble", "scan");
            if (strAnswer == null) {
                return;
            }
            for (String strEntry : strAnswer.split(";")) {
                strEntry = strEntry.trim();
                if (strEntry.isEmpty()) {
                    continue;
                }
                int s32Space = strEntry.indexOf(' ');
                CRPScanDevice device = s32Space < 0 ? new CRPScanDevice(strEntry, "")
                        : new CRPScanDevice(strEntry.substring(0, s32Space), strEntry.substring(s32Space + 1).trim());
                synchronized (this) {
                    if (m_bIsEnded) {
                        return;
                    }
                    m_listFound.add(device);
                }
                m_callback.onScanning(device);
            }
        }

        // On the main thread, once: when the scan period is over or the scan is cancelled.
        private void end() {
            List<CRPScanDevice> listFound;
            synchronized (this) {
                if (m_bIsEnded) {
                    return;
                }
                m_bIsEnded = true;
                listFound = new ArrayList<>(m_listFound);
            }
            synchronized (CRPBleClient.this) {
                if (m_scan == this) {
                    m_scan = null;
                }
            }
            m_callback.onScanComplete(listFound);
        }
    }
}
