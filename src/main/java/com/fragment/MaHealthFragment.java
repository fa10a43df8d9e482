/*
 * Runs the health page, which binds a BLE wristband through the CRP client, connects to it and
 * uploads its step count. The saved MAC address decides what each button does: ask to enable
 * Bluetooth, open the scan dialog when no MAC is bound or the device is not connected, or open a
 * test screen. Picking a scan result or the dialog's connect item stores the MAC and calls
 * connect(). The state listener in connect() hands the connection to WristbandUtil, subscribes to
 * step changes and requests a step sync. A broadcast receiver clears the binding on unbind and
 * saves the latest step record on data update, and later step changes are compared against that
 * record.
 */
package com.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaBloodPressureTestActivity;
import com.activity.defense.MaHeartRateTestActivity;
import com.activity.defense.MaRunningActivity;
import com.activity.defense.MaWristbandDataStatisticsActivity;
import com.adapter.ScanResultsAdapter;
import com.crrepa.ble.CRPBleClient;
import com.crrepa.ble.conn.CRPBleConnection;
import com.crrepa.ble.conn.CRPBleDevice;
import com.crrepa.ble.conn.bean.CRPStepInfo;
import com.crrepa.ble.conn.listener.CRPBleConnectionStateListener;
import com.crrepa.ble.conn.listener.CRPStepChangeListener;
import com.crrepa.ble.scan.bean.CRPScanDevice;
import com.crrepa.ble.scan.callback.CRPScanCallback;
import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DateUtil;
import com.util.SharedPreferencesUtil;
import com.util.WristbandUtil;

import java.util.List;

public class MaHealthFragment extends Fragment {
    /**
     * Passed to scanDevice in startScan; 10000 ms means a scan ends by itself after ten seconds
     * unless it is cancelled first.
     */
    private static final int SCAN_PERIOD = 10000;//搜索超时时间

    private CRPBleClient    m_bleClient;
    /**
     * Device for m_strMacAddress; null until connect() or connectWristband() fetches it, and set
     * back to null by disconnectedBle() when the current connection drops.
     */
    private CRPBleDevice    m_bleDevice;
    /**
     * Latest connection opened by connect(); the disconnected branch compares against it to ignore
     * callbacks from connections that were replaced.
     */
    private CRPBleConnection m_bleConnection;
    private AlertDialog m_dialogScanWristband;
    private ProgressDialog m_progressDialog;
    private ScanResultsAdapter m_resultsAdapter;
    private ReceiveBroadCast m_receiveBroadCast;
    private Button     m_btnScanToggle;
    /**
     * True while a scan started by startScan() is running; it decides whether the dialog's
     * positive button stops or starts a scan and which label that button shows.
     */
    private boolean    m_bScanState;
    /**
     * True when the user started the connection (dialog pick, connect item, unbind), so tips and
     * the progress dialog appear; connectWristband sets it false to reconnect quietly.
     */
    private boolean    m_bIsShowConnectBleView;
    /**
     * MAC of the bound wristband, loaded from preferences in onCreateView; an empty string means
     * no wristband is bound.
     */
    private String     m_strMacAddress;
    /**
     * Date and step count from the latest step change; the data-update broadcast saves them,
     * together with the MAC, as the stored step record.
     */
    private String     m_strDate;
    private int        m_s32HasStep;

    /**
     * Handles the scan dialog's connect and delete items and the statistics entry; statistics
     * needs only a bound MAC, not a live connection.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_connect:
                    m_bIsShowConnectBleView = true;
                    connect(m_strMacAddress);
                    break;

                case R.id.tv_delete:
                    // Both the field and the saved preference are cleared, so connectWristband has
                    // nothing to reconnect to afterwards.
                    m_strMacAddress = "";
                    SharedPreferencesUtil.saveWristbandMac("");
                    if (m_dialogScanWristband != null) {
                        m_dialogScanWristband.dismiss();
                    }
                    break;

                case R.id.tv_statistics:
                    // With no bound wristband, Bluetooth must be on before scanning makes sense,
                    // so the system enable request comes before the scan dialog.
                    if (TextUtils.isEmpty(m_strMacAddress)) {
                        if (!m_bleClient.isBluetoothEnable()) {
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivity(enableBtIntent);
                        } else {
                            showScanWristbandDialog();
                        }
                    } else {
                        startActivity(new Intent(getActivity(), MaWristbandDataStatisticsActivity.class));
                    }
                    break;
            }
        }
    };

    /**
     * Gate for the test screens: Bluetooth on, a bound MAC and a connected device are checked in
     * that order, and any failed check leads to the enable request or the scan dialog instead.
     */
    View.OnClickListener m_onClickListenerBle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!m_bleClient.isBluetoothEnable()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enableBtIntent);
            } else if (TextUtils.isEmpty(m_strMacAddress)) {
                showScanWristbandDialog();
            } else if (m_bleDevice != null && m_bleDevice.isConnected()) {
                switch (v.getId()) {
                    case R.id.tv_running:
                        startActivity(new Intent(getActivity(), MaRunningActivity.class));
                        break;

                    case R.id.tv_blood_pressure:
                        startActivity(new Intent(getActivity(), MaBloodPressureTestActivity.class));
                        break;

                    case R.id.tv_heart_rate:
                        startActivity(new Intent(getActivity(), MaHeartRateTestActivity.class));
                        break;

                    case R.id.tv_statistics:
                        startActivity(new Intent(getActivity(), MaWristbandDataStatisticsActivity.class));
                        break;
                }
            } else {
                showScanWristbandDialog();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contactsView = inflater.inflate(R.layout.fragment_ma_health, container, false);
        initView(contactsView);

        // The client comes from the application object rather than being created here.
        m_bleClient = MaApplication.getBleClient();
        m_resultsAdapter = new ScanResultsAdapter(getActivity());

        // Restoring the saved MAC here lets connectWristband reconnect without a new scan.
        m_strMacAddress = SharedPreferencesUtil.getWristbandMac();
        // Shown only for user-started connections when the state becomes connecting, and dismissed
        // when the state becomes connected or disconnected.
        m_progressDialog = new ProgressDialog(getActivity());
        m_progressDialog.setMessage(getActivity().getString(R.string.live_health_connecting));
        registerReceiver();
        return contactsView;
    }

    /**
     * Quiet reconnect for callers outside the fragment: it does nothing unless Bluetooth is on and
     * a MAC is bound, reuses the cached device if there is one, and skips a device that is already
     * connected. Because m_bIsShowConnectBleView is cleared, no tips or progress dialog appear.
     */
    public void connectWristband() {
        if (m_bleClient.isBluetoothEnable() && !TextUtils.isEmpty(m_strMacAddress)) {
            if (m_bleDevice == null) {
                m_bleDevice = m_bleClient.getBleDevice(m_strMacAddress);
            }

            if (m_bleDevice != null && !m_bleDevice.isConnected()) {
                m_bIsShowConnectBleView = false;
                connect(m_strMacAddress);
            }
        }
    }

    /**
     * Receives step counts after syncStep(); the count is uploaded unless the stored record has
     * the same MAC and date with at least as many steps.
     */
    private CRPStepChangeListener m_stepChangeListener = new CRPStepChangeListener() {
        @Override
        public void onStepChange(CRPStepInfo stepInfo) {
            m_s32HasStep = stepInfo.getSteps();
            m_strDate = DateUtil.getCurrentDate();

            String strStepData = SharedPreferencesUtil.getWristbandStep();

            if (!TextUtils.isEmpty(strStepData)) {
                // The stored record is read as mac#date#steps; a record that does not split into
                // exactly three parts causes no upload.
                String[] strArray = strStepData.split("#");

                if (strArray.length == 3) {
                    String strMac = strArray[0];
                    String strDate = strArray[1];
                    int s32Step = XmlDevice.changeStrToS32(strArray[2]);

                    // Example: stored X#D#500 with current MAC X and today D; a new count of 480
                    // is skipped, 600 is uploaded, and any count is uploaded once the MAC or the
                    // date differs.
                    if (!m_strMacAddress.equals(strMac) || !m_strDate.equals(strDate) || m_s32HasStep > s32Step) {
                        WristbandUtil.reqAddSmartBraceletData(1, new int[]{m_s32HasStep});
                    }
                }
            } else {
                // With no stored record yet, the current count is uploaded straight away.
                WristbandUtil.reqAddSmartBraceletData(1, new int[]{m_s32HasStep});
            }
        }

        @Override
        public void onPastStepChange(int timeType, CRPStepInfo crpStepInfo) {

        }
    };

    /**
     * tv_statistics uses m_onClickListener, while the three test entries use the connection-gated
     * listener.
     */
    private void initView(View view) {
        ViewUtil.setViewListener(view, R.id.tv_statistics, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.tv_running, m_onClickListenerBle);
        ViewUtil.setViewListener(view, R.id.tv_heart_rate, m_onClickListenerBle);
        ViewUtil.setViewListener(view, R.id.tv_blood_pressure, m_onClickListenerBle);
    }

    /**
     * The guard stops a repeated onCreateView from registering a second receiver; the receiver is
     * registered on the host activity and removed in onDestroy.
     */
    private void registerReceiver() {
        if (m_receiveBroadCast != null) {
            return;
        }
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_WRISTBAND_UNBIND");
        intentFilter.addAction("ACTION_WRISTBAND_DATA_UPDATE");
        getActivity().registerReceiver(m_receiveBroadCast, intentFilter);
    }

    /**
     * Builds and shows a new scan dialog on each call, after resetting the scan flag and old
     * results. The last-device row stays visible only when a MAC is bound, and picking a list item
     * binds and connects that device.
     */
    private void showScanWristbandDialog() {
        m_bScanState = false;
        m_resultsAdapter.clearScanResults();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_scan_wristband, null);
        LinearLayout llLastDev = (LinearLayout) view.findViewById(R.id.ll_last_dev);
        TextView tvLastDev = (TextView) view.findViewById(R.id.tv_last_dev);

        ButtonUtil.setButtonListener(view, R.id.tv_delete, m_onClickListener);
        ButtonUtil.setButtonListener(view, R.id.tv_connect, m_onClickListener);

        if (TextUtils.isEmpty(m_strMacAddress)) {
            llLastDev.setVisibility(View.GONE);
        } else {
            tvLastDev.setText(getString(R.string.live_health_last_dev) + m_strMacAddress);
        }

        ListView lvScanResults = (ListView) view.findViewById(R.id.lv_scan_results);
        lvScanResults.setAdapter(m_resultsAdapter);

        lvScanResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAdapterItemClick(m_resultsAdapter.getItem(position));
            }
        });

        builder.setTitle(R.string.live_health_search).setView(view);
        // Both buttons get null listeners here and real ones in onShow. A listener set through
        // getButton replaces the default dismiss, so the search button can toggle scanning without
        // closing the dialog.
        builder.setPositiveButton(R.string.live_health_search, null).setNegativeButton(R.string.all_cancel, null);
        m_dialogScanWristband = builder.create();

        m_dialogScanWristband.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                m_btnScanToggle = m_dialogScanWristband.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = m_dialogScanWristband.getButton(AlertDialog.BUTTON_NEGATIVE);

                m_btnScanToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_bScanState) {
                            cancelScan();
                        } else {
                            startScan();
                        }
                    }
                });

                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_dialogScanWristband.dismiss();
                    }
                });
            }
        });

        m_dialogScanWristband.setCanceledOnTouchOutside(false);
        // Any dismissal, including the one after a successful connect, stops the scan so it does
        // not keep running without the dialog.
        m_dialogScanWristband.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelScan();
            }
        });

        m_dialogScanWristband.show();
    }

    /**
     * The scan is stopped before connecting, and the chosen address is saved so later launches
     * reconnect to it.
     */
    private void onAdapterItemClick(CRPScanDevice scanResults) {
        m_bleClient.cancelScan();
        m_strMacAddress = scanResults.getDevice().getAddress();
        SharedPreferencesUtil.saveWristbandMac(m_strMacAddress);
        m_bIsShowConnectBleView = true;
        connect(m_strMacAddress);
    }

    /**
     * Fetches the device for the MAC and disconnects the previous device only when it is a
     * different object. A null device shows a failure tip for user-started attempts; otherwise a
     * connection is opened and its state changes are handled.
     */
    private void connect(String mac) {
        CRPBleDevice oldDevice = m_bleDevice;
        m_bleDevice = m_bleClient.getBleDevice(mac);
        if (oldDevice != null && oldDevice != m_bleDevice) {
            oldDevice.disconnect();
        }

        if (m_bleDevice == null) {
            if (m_bIsShowConnectBleView) {
                ToastUtil.showTips(R.string.live_health_unconnect);
            }
        } else {
            m_bleConnection = m_bleDevice.connect();
            // Final copy of this connection, so the listener can tell whether a later connect()
            // has replaced it.
            final CRPBleConnection bleConnection = m_bleConnection;

            m_bleConnection.setConnectionStateListener(new CRPBleConnectionStateListener() {
                @Override
                public void onConnectionStateChange(int newState) {
                    // 2: connected, 1: connecting, 0: disconnected
                    switch (newState) {
                        case 2:
                            // Hands the live connection to WristbandUtil before the step sync
                            // starts.
                            WristbandUtil.setBleConnection(m_bleConnection);
                            if (m_bIsShowConnectBleView) {
                                ToastUtil.showTips(R.string.live_health_connect_success);
                                m_progressDialog.dismiss();
                                if (m_dialogScanWristband != null) {
                                    m_dialogScanWristband.dismiss();
                                }
                            }
                            // The listener is set before syncStep so that the synced count reaches
                            // onStepChange.
                            m_bleConnection.setStepChangeListener(m_stepChangeListener);
                            m_bleConnection.syncStep();
                            break;

                        case 1:
                            if (m_bIsShowConnectBleView) {
                                if (m_dialogScanWristband != null) {
                                    m_dialogScanWristband.dismiss();
                                }
                                m_progressDialog.show();
                            }
                            break;

                        case 0:
                            // A replaced connection reporting disconnected, such as the old device
                            // dropped in connect(), must not clear the newer device and
                            // connection.
                            if (bleConnection != m_bleConnection) {
                                break;
                            }
                            disconnectedBle();
                            if (m_bIsShowConnectBleView) {
                                ToastUtil.showTips(R.string.live_health_unconnect);
                                m_progressDialog.dismiss();
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Clearing the cached device makes connectWristband fetch a new one next time.
     */
    private void disconnectedBle() {
        m_bleDevice = null;
        m_bleConnection = null;
        WristbandUtil.setBleConnection(null);
    }

    private void startScan() {
        // The scan runs for SCAN_PERIOD unless it is cancelled; if it fails to start, the flag and
        // the button label stay as they were.
        boolean bSuccess = m_bleClient.scanDevice(new CRPScanCallback() {
            @Override
            public void onScanning(final CRPScanDevice result) {
                // The callback may arrive off the main thread, so the adapter is updated on the UI
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only devices advertising the name C1s are listed.
                        if ("C1s".equals(result.getDevice().getName())) {
                            m_resultsAdapter.addScanResult(result);
                        }
                    }
                });
            }

            @Override
            public void onScanComplete(List<CRPScanDevice> results) {
                // Resets the button only if it still shows a running scan.
                if (m_bScanState) {
                    m_bScanState = false;
                    updateButtonUIState();
                }
            }
        }, SCAN_PERIOD);

        if (bSuccess) {
            m_bScanState = true;
            updateButtonUIState();
            // Earlier results are dropped only after the new scan has actually started.
            m_resultsAdapter.clearScanResults();
        }
    }

    private void cancelScan() {
        m_bleClient.cancelScan();
    }

    /**
     * Needs m_btnScanToggle, which is assigned only when the dialog's onShow runs.
     */
    private void updateButtonUIState() {
        m_btnScanToggle.setText(m_bScanState ? R.string.all_stop : R.string.all_start);
    }

    @Override
    public void onDestroy() {
        if (m_receiveBroadCast != null) {
            getActivity().unregisterReceiver(m_receiveBroadCast);
        }
        super.onDestroy();
    }

    /**
     * Receives the unbind and data-update actions registered on the host activity in
     * registerReceiver.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();

            if ("ACTION_WRISTBAND_UNBIND".equals(strAction)) {
                m_strMacAddress = "";
                SharedPreferencesUtil.saveWristbandMac("");
                if (m_bleDevice != null) {
                    // Set true so the disconnect that follows shows the disconnected tip and
                    // closes the progress dialog.
                    m_bIsShowConnectBleView = true;
                    m_bleDevice.disconnect();
                }
            } else if ("ACTION_WRISTBAND_DATA_UPDATE".equals(strAction)) {
                // Saves the record built from the current MAC, date and steps; onStepChange reads
                // it back as the stored record.
                SharedPreferencesUtil.saveWristbandStep(WristbandUtil.getStepData(m_strMacAddress, m_strDate, m_s32HasStep));
            }
        }
    }
}
