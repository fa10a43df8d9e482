/*
 * Checks that two device screens built on MaSmartGatewayActivity list their sub-devices: the
 * gateway itself and the smart remote through its subclass MaSmartRemoteActivity. Both tests go
 * through names, which opens the device's screen from a DeviceListRun and gathers every text of
 * every row of its list; each test then checks only that its two names are among those texts.
 */
package com.activity.defense;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaSmartGatewayActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The gateway (0x20) lists its two sub-devices. */
    @Test
    public void gatewayListsItsSubDevices() throws Exception {
        assertTrue(names(MaSmartGatewayActivity.class, "GATEWAY01")
                .containsAll(Arrays.asList("Kitchen smoke", "Bathroom leak")));
    }

    /** The smart remote (0x32) lists its two appliances. */
    @Test
    public void remoteListsItsAppliances() throws Exception {
        assertTrue(names(MaSmartRemoteActivity.class, "REMOTE0001").containsAll(Arrays.asList("TV", "Air conditioner")));
    }

    /** Logs in, taps the device, waits for its sub-device list; the texts of that screen. */
    private static List<String> names(Class<? extends MaSmartGatewayActivity> cls, String strDevId) throws Exception {
        // A new DeviceListRun on each call; the wait below retries until the device's row index is
        // non-negative, that is, until it is listed.
        DeviceListRun run = new DeviceListRun();
        assertTrue(StandInRun.waitFor(() -> run.row(strDevId) >= 0, StandInRun.ANSWER_MS));
        ActivityController<? extends MaSmartGatewayActivity> screen = run.open(strDevId, cls);
        ListView list = (ListView) screen.get().findViewById(R.id.lv_device);
        // At least three rows must have loaded before reading; callers check only that their names
        // are among the texts, not how many rows there are.
        assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() >= 3, StandInRun.ANSWER_MS));
        List<String> listText = new ArrayList<String>();
        // Each row view is built straight from the adapter, so rows scrolled off screen are read
        // too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listText.addAll(StandInRun.texts(list.getAdapter().getView(i, null, list)));
        }
        return listText;
    }
}
