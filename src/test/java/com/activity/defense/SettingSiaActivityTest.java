/*
 * Checks the SIA setting of the recorder named Shed NVR: server, account, port and heartbeat are
 * shown, a port over 65535 is refused, and an in-range one is saved and read back after reopening.
 * The CloudServer is started before each test and closed after it.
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
public class SettingSiaActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** A 3536D recorder's SIA settings show its server, account, port and heartbeat; a port past its range is refused, one within it kept. */
    @Test
    public void anEditedPortIsKept() throws Exception {
        // One row, SIA, leads from the recorder's settings to this screen.
        ActivityController<? extends Activity> sia = SettingRun.open("Shed NVR", MaVideoActivity.class,
                R.string.setting_dev_sia);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(sia.get()).containsAll(Arrays.asList(
                "sia.shed.example", "3536", "10001", "90")), StandInRun.ANSWER_MS));
        // 70000 is over the 1~65535 range and must give the format error with that range; 10002 is
        // then accepted.
        SettingRun.edit(sia, "Port", "70000", sia.get().getString(R.string.all_set_format_err) + ", 1~65535", "10002");
        assertTrue(SettingRun.save(sia.get()));

        // Reopening shows the saved port, and the server is unchanged.
        Activity again = SettingRun.reopen(sia.get()).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(Arrays.asList(
                "sia.shed.example", "10002")), StandInRun.ANSWER_MS));
    }
}
