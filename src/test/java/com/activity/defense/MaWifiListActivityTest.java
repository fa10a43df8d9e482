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
public class MaWifiListActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The camera's Wi-Fi settings list the networks in its range; the one tapped becomes the Wi-Fi name. */
    @Test
    public void aNetworkInRangeIsPicked() throws Exception {
        ActivityController<? extends Activity> wifi = SettingRun.open("Front door camera", MaIpcVideoActivity.class,
                R.string.setting_dev_network, R.string.setting_dev_net_wifi);
        String strName = wifi.get().getResources().getStringArray(R.array.GetWifiSettingOption)[0];
        Activity networks = SettingRun.pick(wifi, strName, "Garage-5G");
        assertTrue(StandInRun.visibleTexts(networks).containsAll(Arrays.asList("HomeWiFi", "Garage-5G")));
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(wifi.get()).contains("Garage-5G"), 10000));
    }
}
