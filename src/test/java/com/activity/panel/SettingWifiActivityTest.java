/*
 * Checks the Wi-Fi panel's network screen. It loads the current name, security and password, then
 * switches the name to a network from the phone's Wi-Fi scan and empties the password. The save is
 * asked about first, and the test confirms before saving and reading back. Scan results are set on
 * the shadow WifiManager before the screen opens, so the two networks are in place when the screen
 * asks for them.
 */
package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;

import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingWifiActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /**
     * The Wi-Fi panel's Wi-Fi is listed; a network picked from those in the phone's range is kept, and an
     * emptied password is asked about before saving.
     */
    @Test
    public void aPickedNetworkIsKept() throws Exception {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Two networks are offered: PorchNet, the one in use, and GardenNet, the one picked later.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("PorchNet", "18:fe:34:00:00:03", "[WPA2-PSK-CCMP]", -50, 2412),
                ShadowScanResult.newInstance("GardenNet", "18:fe:34:00:00:04", "[WPA2-PSK-CCMP]", -70, 2437)));
        ActivityController<? extends Activity> wifi = SettingRun.openWith("Porch Wi-Fi panel", MaB2cIndexNewActivity.class,
                R.id.iv_setting, R.string.setting_network, R.string.setting_network_wifi);
        // Polls until the current name PorchNet, its WPA/WPA2 security and the password porch2026
        // are shown.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(wifi.get()).containsAll(Arrays.asList(
                "PorchNet", "WPA/WPA2", "porch2026")), StandInRun.ANSWER_MS));
        SettingRun.pick(wifi, "Wi-Fi name", "GardenNet");
        // The row showing porch2026 is edited straight to an empty value, with no refused value
        // tried first.
        SettingRun.edit(wifi, "porch2026", null, null, "");
        wifi.get().findViewById(R.id.btn_right).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With the password emptied, the save first shows this confirmation dialog, and its
        // message must match exactly.
        assertEquals(wifi.get().getString(R.string.setting_wifi_password_empty), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming goes on with the save, which must end in the success toast.
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(wifi.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        Activity again = SettingRun.reopen(wifi.get()).get();
        // The reopened screen must show GardenNet as the name and porch2026 as the password.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(Arrays.asList(
                "GardenNet", "porch2026")), StandInRun.ANSWER_MS));
    }
}
