/*
 * Checks the GPRS setting of the recorder named Shed NVR: the APN, server and port are shown, an
 * out-of-range port is refused, and an in-range one is saved and read back after reopening. The
 * CloudServer is started before each test and closed after it.
 */
package com.activity.defense;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
public class SettingGprsActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The recorder's GPRS shows its APN, server and port; a port past its range is refused, one within it kept. */
    @Test
    public void anEditedPortIsKept() throws Exception {
        ActivityController<? extends Activity> gprs = SettingRun.open("Shed NVR", MaVideoActivity.class,
                R.string.setting_dev_network, R.string.setting_dev_net_gprs);
        // Waits for the values loaded from the device before anything is edited.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(gprs.get()).containsAll(Arrays.asList(
                "iot.example", "shed", "gprs.example.net", "7002")), StandInRun.ANSWER_MS));
        // 70000 is above 65535, so the error must be the format message followed by ", 1~65535";
        // 7102 is in range and is accepted.
        SettingRun.edit(gprs, "Port", "70000", gprs.get().getString(R.string.all_set_format_err) + ", 1~65535", "7102");
        assertTrue(SettingRun.save(gprs.get()));

        // The reopened screen shows the saved port along with the APN that was left as it was.
        Activity again = SettingRun.reopen(gprs.get()).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(Arrays.asList(
                "iot.example", "7102")), StandInRun.ANSWER_MS));
    }
}
