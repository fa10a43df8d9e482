/*
 * Edits a recorder's basic network settings against a server. The test opens the screen through
 * SettingRun, with two menu strings leading to it, and waits for the addresses and MAC. An
 * out-of-range IP must be refused with a format error, and a MAC typed with dashes must be saved.
 * Reopening must show the old IP and the new MAC.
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
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaSettingNetActivityTest {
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
     * The recorder's basic network shows its addresses and MAC; an address out of range is refused,
     * and a MAC typed as the editor shows it is kept after reopening.
     */
    @Test
    public void anEditedMacIsKept() throws Exception {
        // The two string IDs are the menu entries followed in order: network, then basic.
        ActivityController<? extends Activity> net = SettingRun.open("Barn NVR", MaVideoActivity.class,
                R.string.setting_dev_network, R.string.setting_dev_net_basic);
        // The list shows the MAC with dots between bytes.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(net.get()).containsAll(Arrays.asList(
                "192.168.1.10", "255.255.255.0", "8.8.4.4", "00.1A.2B.3C.4D.62")), StandInRun.ANSWER_MS));
        // 300 is above 255, the largest octet value, so the format-error toast is expected.
        SettingRun.type(net, "IP address", "192.168.1.300");
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(net.get().getString(R.string.all_set_format_err)), StandInRun.ANSWER_MS));
        // Typed with dashes. After reopening, the same bytes show with dots.
        SettingRun.type(net, "MAC address", "00-1A-2B-3C-4D-99");
        // save returns true when the save succeeded.
        assertTrue(SettingRun.save(net.get()));

        Activity again = SettingRun.reopen(net.get()).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(Arrays.asList(
                "192.168.1.10", "00.1A.2B.3C.4D.99")), StandInRun.ANSWER_MS));
    }
}
