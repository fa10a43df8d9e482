/*
 * Robolectric test of the hotspot configuration for the offline Wi-Fi panel WIFIPANEL01, with the
 * RealSleep shadow from the Esptouch test and a CloudServer closed in finally. The phone's Wi-Fi
 * is set through MaApConfigFishEye265ActivityTest.join. The test opens the configuration screen
 * from the device list and starts it through the confirmation dialog. It reads each outcome from a
 * toast or from the btn_configuring button's text. Three passes run in order: off the hotspot, on
 * it with an empty name, and on it with HomeWiFi. After the last pass the list must stop showing
 * the panel offline.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import com.activity.panel.MaWifiSmartConfigEsptouchActivityTest;
import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MaWifiSmartConfigEsptouchActivityTest.RealSleep.class)
public class MaApConfigColorHostActivityTest {

    /**
     * The offline Wi-Fi panel's hotspot configuration: not on the panel's hotspot, the screen says so; on it, a
     * network without a name the panel refuses (the screen shows the failure), the home Wi-Fi it takes, restarts
     * and lists online.
     */
    @Test
    public void thePanelJoinsTheHomeWifi() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            // The phone starts on the home network, so the first start runs while it is not on the
            // panel's hotspot.
            MaApConfigFishEye265ActivityTest.join("HomeWiFi");
            DeviceListRun run = new DeviceListRun();
            String strOffline = run.m_main.get().getString(R.string.all_dev_offline);
            // The panel must read offline first, so the final check can detect the change.
            assertEquals(strOffline, run.state("WIFIPANEL01"));
            Activity ap = run.configure("WIFIPANEL01", R.id.tv_ap, MaApConfigColorHostActivity.class).get();
            ((EditText) ap.findViewById(R.id.et_ssid)).setText("");
            ((EditText) ap.findViewById(R.id.et_psw)).setText("secret123");
            ap.findViewById(R.id.btn_start_config).performClick();
            // The dialog's positive button is kept in start, because the second pass taps it again
            // without pressing start config.
            Button start = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
            start.performClick();
            assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(ap.getString(R.string.ap_config_not_find)), StandInRun.ANSWER_MS));

            // on the panel's hotspot, without a network name
            MaApConfigFishEye265ActivityTest.join("WIFI_PANEL");
            // The dialog button is tapped again, now with the phone on WIFI_PANEL and the name
            // field still empty.
            start.performClick();
            Button result = (Button) ap.findViewById(R.id.btn_configuring);
            // An empty network name must end in the failure text on the result button.
            assertTrue(StandInRun.waitFor(() -> ap.getString(R.string.all_ctrl_fail).equals(result.getText().toString()), StandInRun.ANSWER_MS));

            // again, with the home Wi-Fi's name
            result.performClick();
            ((EditText) ap.findViewById(R.id.et_ssid)).setText("HomeWiFi");
            // A fresh confirmation dialog opens for this pass, so its positive button is fetched
            // again.
            ap.findViewById(R.id.btn_start_config).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(StandInRun.waitFor(() -> ap.getString(R.string.all_ctrl_success).equals(result.getText().toString()), StandInRun.ANSWER_MS));
            result.performClick();
            // The main screen is resumed before the refresh, so the device list is active again
            // for the last check.
            run.m_main.resume();
            run.refresh();
            // The check needs only a change away from the offline text, not a particular online
            // label.
            assertTrue(StandInRun.waitFor(() -> !strOffline.equals(run.state("WIFIPANEL01")), StandInRun.ANSWER_MS));
        } finally {
            server.close();
        }
    }
}
