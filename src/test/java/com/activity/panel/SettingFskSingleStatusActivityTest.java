/*
 * Checks that tapping a wireless device in the Wi-Fi panel's learning list opens a status screen.
 * That screen must show the device's own values, with a tamper state and a battery text among
 * them. A CloudServer is opened before the test and closed after it.
 */
package com.activity.panel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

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

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingFskSingleStatusActivityTest {
    /**
     * Server handle for this test instance, opened before each test and closed after it.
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

    /** A wireless device of the Wi-Fi panel shows its own battery, tamper and status. */
    @Test
    public void aDevicesStatusShows() throws Exception {
        // The menu path runs from iv_setting through wireless settings to auto code learning,
        // which lists the panel's devices.
        Activity learning = SettingRun.openWith("Porch Wi-Fi panel", MaB2cIndexNewActivity.class,
                R.id.iv_setting, R.string.setting_wireless, R.string.wireless_auto_code).get();
        ListView list = (ListView) learning.findViewById(R.id.lv_list);
        // The tap sits inside the wait because row 7C5E0032 can only be tapped after the device
        // list has loaded.
        assertTrue(StandInRun.waitFor(() -> StandInRun.tapRow(list, "7C5E0032"), StandInRun.ANSWER_MS));
        // Starts the screen the row's tap requested, so its content can be checked.
        Activity status = StandInRun.startNext(learning);
        // The four texts must all show: two values, the tamper-on string and "Low battery".
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(status).containsAll(Arrays.asList(
                "2", "2.4", status.getString(R.string.setting_tamper_on), "Low battery")), StandInRun.ANSWER_MS));
    }
}
