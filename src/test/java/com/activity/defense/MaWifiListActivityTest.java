/*
 * Checks that a camera's Wi-Fi setting can be set by picking a network from the list of networks
 * in range. The test opens the setting through SettingRun, waits for the current name, encryption
 * and password, and picks a network from the list row. It then saves, reopens, and expects the
 * picked name and its encryption again. A CloudServer is started before each test and closed after
 * it.
 */
package com.activity.defense;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaWifiListActivityTest {
    /**
     * Set in startServer before each test and closed in stopServer after it, so every test gets
     * its own server.
     */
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
     * The camera's Wi-Fi settings show its network; the list shows the networks in its range, and the WPA
     * one tapped becomes the Wi-Fi name with its encryption, kept after saving and reopening.
     */
    @Test
    public void aNetworkInRangeIsPicked() throws Exception {
        // The two string resources name the menu rows that SettingRun.open takes on its way from
        // the camera's screen to the Wi-Fi setting.
        ActivityController<? extends Activity> wifi = SettingRun.open("Front door camera", MaIpcVideoActivity.class,
                R.string.setting_dev_network, R.string.setting_dev_net_wifi);
        // The screen's row titles: entry 0 is the row that opens the network list and entry 1 is
        // the encryption row, as used below.
        String[] arrayRow = wifi.get().getResources().getStringArray(R.array.GetWifiSettingOption);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(wifi.get()).containsAll(Arrays.asList(
                "HomeWiFi", "WEP", "home2026")), StandInRun.ANSWER_MS));
        // Opens the list through row entry 0 and picks Garage-5G, returning the list screen.
        Activity networks = SettingRun.pick(wifi, arrayRow[0], "Garage-5G");
        assertTrue(StandInRun.visibleTexts(networks).containsAll(Arrays.asList("HomeWiFi", "Garage-5G")));
        ListView list = (ListView) wifi.get().findViewById(R.id.lv_setting_system);
        // Picking a WPA network must update both the encryption row and the shown name before
        // saving.
        assertTrue(StandInRun.waitFor(() -> StandInRun.texts(StandInRun.row(list, arrayRow[1])).contains("WPA/WPA2")
                && StandInRun.visibleTexts(wifi.get()).contains("Garage-5G"), StandInRun.ANSWER_MS));
        assertTrue(SettingRun.save(wifi.get()));

        // A fresh screen from SettingRun.reopen must show the saved values, not ones kept only in
        // the first screen.
        Activity again = SettingRun.reopen(wifi.get()).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(Arrays.asList(
                "Garage-5G", "WPA/WPA2")), StandInRun.ANSWER_MS));
    }
}
