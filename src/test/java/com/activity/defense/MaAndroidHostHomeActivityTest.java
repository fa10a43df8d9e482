/*
 * Robolectric test that stays the Android host and checks the device list, against a CloudServer
 * started before each case and closed after it. A DeviceListRun opens host AHOST0001's screen, the
 * stay key is tapped, and the test waits for the success toast. It then goes back to the list,
 * refreshes it and waits for the host's row to read "Stay arm".
 */
package com.activity.defense;

import static org.junit.Assert.assertTrue;

import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaAndroidHostHomeActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** Stay on the Android host (JSON Cmd 113); the refreshed device list shows it in stay. */
    @Test
    public void stayShowsInTheRefreshedDeviceList() throws Exception {
        DeviceListRun run = new DeviceListRun();
        // run.open returns the host screen's controller, which run.back needs later to leave the
        // screen and return to the list.
        ActivityController<MaAndroidHostHomeActivity> host = run.open("AHOST0001", MaAndroidHostHomeActivity.class);
        host.get().findViewById(R.id.ll_stay).performClick();
        String strOk = RuntimeEnvironment.getApplication().getString(R.string.all_ctrl_success);
        // waitFor returns false if the toast has not appeared within ANSWER_MS, and that fails the
        // assertion.
        assertTrue(StandInRun.waitFor(() -> strOk.equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));
        run.back(host);

        // The state is read again only after this refresh, so the later check sees the host's
        // state after the command.
        run.refresh();
        assertTrue(StandInRun.waitFor(() -> "Stay arm".equals(run.state("AHOST0001")), StandInRun.ANSWER_MS));
    }
}
