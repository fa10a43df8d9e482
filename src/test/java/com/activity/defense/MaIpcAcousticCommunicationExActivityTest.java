/*
 * Pairs the offline camera IPC0003 through the sound-wave Wi-Fi screen. It fakes two Wi-Fi scan
 * results, then goes from the main screen to Settings, the Wi-Fi dialog and its sound option. It
 * picks the second network and first presses play with the password empty, which must be refused.
 * It then presses play with a password, which must report the sound as sent. Last, it refreshes
 * the device list and waits for the camera's state to stop showing the offline text. The server is
 * closed in a finally block, so a failed assertion does not leave it running.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaIpcAcousticCommunicationExActivityTest {

    /** Settings, Wi-Fi, sound wave: an empty password is refused, then the offline camera hears the Wi-Fi, answers and lists online. */
    @Test
    public void soundWavePairsTheCamera() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            // two networks in the phone's Wi-Fi range
            WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            // These scan results fill the network list that the Wi-Fi icon opens; with two entries
            // the count check is exact, and index 1 is "Garage".
            shadowOf(wifiManager).setScanResults(Arrays.asList(
                    ShadowScanResult.newInstance("HomeWiFi", "18:fe:34:00:00:01", "[WPA2-PSK-CCMP]", -50, 2412),
                    ShadowScanResult.newInstance("Garage", "18:fe:34:00:00:02", "[WPA2-PSK-CCMP]", -70, 2437)));
            DeviceListRun run = new DeviceListRun();
            String strOffline = run.m_main.get().getString(R.string.all_dev_offline);
            // The camera starts offline, so a later change in its state can only come from the
            // pairing.
            assertEquals(strOffline, run.state("IPC0003"));
            Activity main = run.m_main.get();
            main.findViewById(R.id.rb_setting).performClick();
            // The result of this wait is not asserted; the click on the next line needs the row to
            // be there.
            StandInRun.waitFor(() -> main.findViewById(R.id.rl_wifi) != null, 2000);
            main.findViewById(R.id.rl_wifi).performClick();
            // The latest dialog is the one the Wi-Fi row has just opened, and its sound entry
            // leads on to the sound-wave screen.
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.tv_sound).performClick();

            Activity sound = StandInRun.startNext(main);
            assertEquals(MaIpcAcousticCommunicationExActivity.class, sound.getClass());
            TextView tips = (TextView) sound.findViewById(R.id.btn_play_tips);
            EditText password = (EditText) sound.findViewById(R.id.et_psd);
            sound.findViewById(R.id.ibtn_wifi_icon).performClick();
            ListView networks = (ListView) sound.findViewById(R.id.lv_list);
            assertEquals(2, networks.getAdapter().getCount());
            // A click on position 1 with that row's view selects "Garage", and the SSID field must
            // then hold that name.
            networks.performItemClick(networks.getAdapter().getView(1, null, networks), 1, 1);
            assertEquals("Garage", ((EditText) sound.findViewById(R.id.et_ssid)).getText().toString());
            password.requestFocus();
            shadowOf(sound).setCurrentFocus(password); // the user is typing there
            sound.findViewById(R.id.btn_play_voice).performClick();
            // With the password still empty, the tip shows the prompt instead of the sent message.
            assertEquals("Please enter the Wi-Fi name and password", tips.getText().toString());

            password.setText("secret123");
            sound.findViewById(R.id.btn_play_voice).performClick();
            assertTrue(StandInRun.waitFor(
                    () -> "Sound sent. Wait for the device to connect.".equals(tips.getText().toString()), StandInRun.ANSWER_MS));
            // The device list is fetched again, so the camera's state shown comes from the server
            // after the pairing.
            run.refresh();
            assertTrue(StandInRun.waitFor(() -> !strOffline.equals(run.state("IPC0003")), StandInRun.ANSWER_MS));
        } finally {
            server.close();
        }
    }
}
