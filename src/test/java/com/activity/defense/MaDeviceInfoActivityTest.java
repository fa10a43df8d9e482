/*
 * Robolectric test, against a CloudServer started before each case and closed after it, that opens
 * the Front door camera's version info through SettingRun. SettingRun goes to device info and then
 * version info. The test waits until the camera's ID, model and firmware version are among the
 * screen's visible texts.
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

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaDeviceInfoActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The camera's version info, from its settings' device info, shows its ID, model and firmware version. */
    @Test
    public void theDeviceInfoShows() throws Exception {
        Activity info = SettingRun.open("Front door camera", MaIpcVideoActivity.class, R.string.setting_dev_info,
                R.string.setting_version_info).get();
        // containsAll accepts the three texts in any order among the visible ones, and waitFor
        // allows ANSWER_MS for the server's reply.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(info).containsAll(Arrays.asList(
                "IPC0001", "IPC-720P", "V5.2.7")), StandInRun.ANSWER_MS));
    }
}
