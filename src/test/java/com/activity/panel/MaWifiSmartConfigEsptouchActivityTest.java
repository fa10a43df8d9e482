/*
 * Runs the smart-config screen for an offline Wi-Fi panel through three attempts, then checks that
 * the panel no longer shows as offline in the device list. With the phone's Wi-Fi off, the config
 * button raises a no-network dialog. With Wi-Fi on and an empty network name, the attempt ends in
 * a failed dialog. With the name restored, it ends in a connected toast. RealSleep lets the
 * screen's timer thread sleep in real time, while main-thread sleeps advance the virtual clock.
 */
package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MaWifiSmartConfigEsptouchActivityTest.RealSleep.class)
public class MaWifiSmartConfigEsptouchActivityTest {

    /** The screen's 20-second timer thread sleeps in real time (on the virtual clock it ticks at once, a dialog a tick). */
    @Implements(SystemClock.class)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long s64Ms) {
            // A real sleep on the main looper would block the thread the test itself runs on, so
            // the virtual clock is moved forward by the same amount instead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                advanceBy(Duration.ofMillis(s64Ms));
            } else {
                // Any other thread blocks for real, so the timer's 20 seconds pass on wall time.
                try {
                    Thread.sleep(s64Ms);
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the interrupt flag, so it is set again
                    // to keep the interrupt visible to the thread's owner.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** The offline Wi-Fi panel's smart config: refused with the phone's Wi-Fi off; no network name fails; with both the panel joins and lists online. */
    @Test
    public void thePanelJoinsAndComesOnline() throws Exception {
        // This class has no setup or teardown methods, so the server is started here and closed in
        // finally whether the test passes or fails.
        CloudServer server = StandInRun.startServer();
        try {
            DeviceListRun run = new DeviceListRun();
            String strOffline = run.m_main.get().getString(R.string.all_dev_offline);
            // The panel must start offline, so that the final change of state shows the
            // configuration brought it online.
            assertEquals(strOffline, run.state("WIFIPANEL01"));
            ActivityController<MaWifiSmartConfigEsptouchActivity> smart = run.configure("WIFIPANEL01", R.id.tv_smart,
                    MaWifiSmartConfigEsptouchActivity.class);
            ((EditText) smart.get().findViewById(R.id.et_ssid)).setText("HomeWiFi");
            ((EditText) smart.get().findViewById(R.id.et_psw)).setText("secret123");
            WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            // The first attempt is made with the phone's Wi-Fi off, and its refusal dialog is
            // checked at once without waiting.
            wifi.setWifiEnabled(false);
            smart.get().findViewById(R.id.btn_config).performClick();
            assertEquals(smart.get().getString(R.string.alert_no_network_title),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

            wifi.setWifiEnabled(true);
            ((EditText) smart.get().findViewById(R.id.et_ssid)).setText(""); // no network to join
            // With Wi-Fi back on, the empty network name makes this attempt end in the failed
            // dialog, which is waited for.
            smart.get().findViewById(R.id.btn_config).performClick();
            String strFailed = smart.get().getString(R.string.smartconfig_esptouch_failed);
            assertTrue(StandInRun.waitFor(() -> strFailed.equals(
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), StandInRun.ANSWER_MS));
            // The failed dialog is dismissed so it is no longer showing when the next attempt
            // runs.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            ((EditText) smart.get().findViewById(R.id.et_ssid)).setText("HomeWiFi");
            smart.get().findViewById(R.id.btn_config).performClick();
            // The expected toast is a device address followed by the connected text.
            String strJoined = "18:fe:34:a1:b2:c3" + smart.get().getString(R.string.smartconfig_esptouch_connected);
            assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strJoined), StandInRun.ANSWER_MS));
            run.back(smart);
            run.refresh();
            // Leaving the screen and refreshing makes the list ask for the panel's state again,
            // and any state other than offline passes.
            assertTrue(StandInRun.waitFor(() -> !strOffline.equals(run.state("WIFIPANEL01")), StandInRun.ANSWER_MS));
        } finally {
            server.close();
        }
    }
}
