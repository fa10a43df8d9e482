/*
 * Checks the network settings of "Office S2" against a CloudServer started before and closed after
 * each test. The IP address, mask, gateway and DNS server must be shown. Pressing btn_right must
 * then only show the permission toast.
 */
package com.activity.gaosi;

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
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingInternetParameterActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The Gaosi S2's network shows its addresses; saving them needs a permission this app never grants. */
    @Test
    public void theAddressesAreShown() throws Exception {
        Activity net = SettingRun.openView("Office S2", GsS2Activity.class, R.id.rl_set_internet_parameter).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(net).containsAll(Arrays.asList(
                "192.168.1.14", "255.255.255.0", "192.168.1.1", "8.8.8.8")), StandInRun.ANSWER_MS));
        net.findViewById(R.id.btn_right).performClick();
        // The expected result of saving is the setting_permissions_set toast, not a success toast.
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(net.getString(R.string.setting_permissions_set)), StandInRun.ANSWER_MS));
    }
}
