/*
 * Robolectric test of the hotspot configuration for doorbell DOORBELL01, together with the join
 * helper that the panel test also uses. join makes the shadow Wi-Fi and connectivity services
 * report a network, broadcasts the change, and idles the main looper. The test starts with no
 * hotspot in the scan results. It then adds WIFI_IPC through the shadow scan list and a scan
 * broadcast, and checks that the screen adds and enables a network for it. Failure and success are
 * read from the btn_configuring button's text. The CloudServer is started in the test and closed
 * in finally.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.activity.panel.MaWifiSmartConfigEsptouchActivityTest;
import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MaWifiSmartConfigEsptouchActivityTest.RealSleep.class)
public class MaApConfigFishEye265ActivityTest {

    /**
     * The offline doorbell's hotspot configuration: started before its hotspot is in range, it says so; with the
     * hotspot found, the phone joins it; a network without a name the doorbell refuses (the screen shows the
     * failure), the home Wi-Fi it takes, restarts and lists online.
     */
    @Test
    public void theDoorbellJoinsTheHomeWifi() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            Context app = RuntimeEnvironment.getApplication();
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            join("HomeWiFi");
            DeviceListRun run = new DeviceListRun();
            String strOffline = run.m_main.get().getString(R.string.all_dev_offline);
            assertEquals(strOffline, run.state("DOORBELL01"));
            Activity ap = run.configure("DOORBELL01", R.id.tv_fish_eye_ap, MaApConfigFishEye265Activity.class).get();
            // The screen fills the name field from the network the phone is on, which join above
            // set to HomeWiFi.
            assertEquals("HomeWiFi", ((EditText) ap.findViewById(R.id.et_ssid)).getText().toString());
            ap.findViewById(R.id.btn_start_config).performClick();
            // With no scan results yet, the start only shows the not-found toast.
            assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(ap.getString(R.string.ap_config_not_find)), StandInRun.ANSWER_MS));

            // the doorbell's hotspot comes into range; the phone joins it when the screen asks
            shadowOf(wifi).setScanResults(Arrays.asList(
                    ShadowScanResult.newInstance("HomeWiFi", "18:fe:34:00:00:01", "[WPA2-PSK-CCMP]", -50, 2412),
                    ShadowScanResult.newInstance("WIFI_IPC", "18:fe:34:00:00:94", "[WPA2-PSK-CCMP]", -40, 2437)));
            // The broadcast makes the screen read the scan list, which now holds HomeWiFi and the
            // WIFI_IPC hotspot.
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            // A condition that never holds turns waitFor into a pause of about 100 ms, so the
            // screen can handle the scan broadcast first.
            StandInRun.waitFor(() -> false, 100);
            ((EditText) ap.findViewById(R.id.et_psw)).setText("secret123");
            ((EditText) ap.findViewById(R.id.et_ssid)).setText("");
            ap.findViewById(R.id.btn_start_config).performClick();
            // The last configured network is the one the screen just added, and its SSID must
            // equal WIFI_IPC exactly, with no quotes.
            WifiConfiguration hotspot = wifi.getConfiguredNetworks().get(wifi.getConfiguredNetworks().size() - 1);
            assertEquals("WIFI_IPC", hotspot.SSID);
            // getLastEnabledNetwork().first is the ID given to the last enableNetwork call, so the
            // screen must have enabled this entry.
            assertEquals(hotspot.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
            // join now reports the phone as on the hotspot, so the screen can go on with an empty
            // network name.
            join("WIFI_IPC");
            Button result = (Button) ap.findViewById(R.id.btn_configuring);
            // The emptied name field must make this pass end in the failure text.
            assertTrue(StandInRun.waitFor(() -> ap.getString(R.string.all_ctrl_fail).equals(result.getText().toString()), StandInRun.ANSWER_MS));

            // again, from the home Wi-Fi, with its name
            result.performClick();
            // The phone is back on HomeWiFi before the retry, so the screen has to move it to the
            // hotspot again.
            join("HomeWiFi");
            ((EditText) ap.findViewById(R.id.et_ssid)).setText("HomeWiFi");
            ap.findViewById(R.id.btn_start_config).performClick();
            // The phone is reported on the hotspot once more after the start, so the configuration
            // can be sent with HomeWiFi's name.
            join("WIFI_IPC");
            assertTrue(StandInRun.waitFor(() -> ap.getString(R.string.all_ctrl_success).equals(result.getText().toString()), StandInRun.ANSWER_MS));
            result.performClick();
            // The main screen is resumed before the refresh so the list can show the doorbell's
            // new state.
            run.m_main.resume();
            run.refresh();
            assertTrue(StandInRun.waitFor(() -> !strOffline.equals(run.state("DOORBELL01")), StandInRun.ANSWER_MS));
        } finally {
            server.close();
        }
    }

    /** The phone is on the Wi-Fi network of that name, as it tells (its screens hear it). */
    static void join(String strSsid) {
        Context app = RuntimeEnvironment.getApplication();
        // A new WifiInfo with this SSID becomes the WifiManager's connection info.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(strSsid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The ConnectivityManager also reports a connected Wi-Fi network, for code that checks
        // connectivity instead of the SSID.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // Idling the main looper runs the broadcast's receivers now, so every screen has seen the
        // network before join returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
