package com.activity.defense;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;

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

    /** The gateway (0x20) and the smart remote (0x32) each list their two sub-devices. */
    @Test
    public void gatewayAndRemoteListTheirSubDevices() throws Exception {
        DeviceListRun run = new DeviceListRun();
        assertTrue(StandInRun.waitFor(() -> run.row("GATEWAY01") >= 0, 10000));
        ActivityController<MaSmartGatewayActivity> gateway = run.open("GATEWAY01", MaSmartGatewayActivity.class);
        ListView list = (ListView) gateway.get().findViewById(R.id.lv_device);
        assertTrue(StandInRun.waitFor(() -> StandInRun.row(list, "Kitchen smoke") != null
                && StandInRun.row(list, "Bathroom leak") != null, 10000));
        run.back(gateway);

        ActivityController<MaSmartRemoteActivity> remote = run.open("REMOTE0001", MaSmartRemoteActivity.class);
        ListView keys = (ListView) remote.get().findViewById(R.id.lv_device);
        assertTrue(StandInRun.waitFor(() -> StandInRun.row(keys, "TV") != null
                && StandInRun.row(keys, "Air conditioner") != null, 10000));
    }
}
