/*
 * Settings screen for the wristband, reached through the inherited Bluetooth connection. It shows
 * a fixed model name, the wristband MAC stored in shared preferences, and a battery level queried
 * on each resume. Unbinding goes through a confirmation dialog that broadcasts an unbind action
 * and opens the main screen. If the inherited connection is missing on resume, the screen closes
 * at once.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.crrepa.ble.conn.callback.CRPDeviceBatteryCallback;
import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ViewUtil;
import com.util.SharedPreferencesUtil;

public class MaBleDeviceActivity extends MaBaseBleActivity {

    private TextView m_tvBattery;

    /**
     * Shared by the unbind button and the six setting rows bound in initView; it dispatches on the
     * clicked view's id.
     */
    private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_unbind_bracelet:
                    showSureDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_ble_device);
        setTitle(R.string.all_setting);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // m_bleConnection is checked on every resume because the battery query below needs it.
        if (m_bleConnection == null) {
            finish();
        } else {
            // get device's battery
            m_bleConnection.queryDeviceBattery(new CRPDeviceBatteryCallback() {
                @Override
                public void onDeviceBattery(int battery) {
                    // The label is the resource text followed by the raw value and a percent sign;
                    // for example, a battery of 80 appends 80%.
                    updateTextView(m_tvBattery, getResources().getString(R.string.live_health_electric_quantity) + battery + "%");
                }
            });
        }
    }

    private void initView() {
        ButtonUtil.setButtonListener(this, R.id.btn_unbind_bracelet, m_OnClickListener);
        m_tvBattery = (TextView) findViewById(R.id.tv_battery);
        TextView m_tvName = (TextView) findViewById(R.id.tv_name);
        TextView m_tvMac = (TextView) findViewById(R.id.tv_mac);

        ViewUtil.setViewListener(MaBleDeviceActivity.this, R.id.tv_firmware_update, m_OnClickListener);
        ViewUtil.setViewListener(MaBleDeviceActivity.this, R.id.tv_other_settings, m_OnClickListener);
        ViewUtil.setViewListener(MaBleDeviceActivity.this, R.id.tv_remote_camera, m_OnClickListener);
        ViewUtil.setViewListener(MaBleDeviceActivity.this, R.id.tv_morning_routine, m_OnClickListener);
        ViewUtil.setViewListener(MaBleDeviceActivity.this, R.id.tv_notification, m_OnClickListener);
        ViewUtil.setViewListener(MaBleDeviceActivity.this, R.id.tv_dial_to_select, m_OnClickListener);

        // The model name is fixed text, not read from the connection.
        m_tvName.setText("C1s");
        m_tvMac.setText(SharedPreferencesUtil.getWristbandMac());
    }

    /**
     * setCanceledOnTouchOutside(false) keeps a stray tap from closing the dialog, so it ends only
     * through a button or the back key.
     */
    private void showSureDialog() {
        AlertDialog.Builder Builder = new AlertDialog.Builder(this);
        Builder.setTitle(R.string.all_tips);
        Builder.setMessage(getString(R.string.live_health_unbind));
        Builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The broadcast carries only the action name, with no extras, and is sent before
                // the main screen is started with the forward slide.
                Intent intent = new Intent();
                intent.setAction("ACTION_WRISTBAND_UNBIND");
                sendBroadcast(intent);
                startActivity(new Intent(MaBleDeviceActivity.this, MaMainActivity.class));
                dialog.dismiss();
            }
        });
        Builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = Builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
