/*
 * Checks the network settings of the alarm panel. The address, mask, gateway and DNS must show. A
 * bad IP address and a bad MAC address are each refused, and the good replacements are kept after
 * saving and reopening. A CloudServer is opened before the test and closed after it.
 */
package com.activity.panel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingNetWorkActivityTest {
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

    /** The panel's network is listed; an IP address or a MAC that is none is refused, good ones are kept. */
    @Test
    public void anEditedAddressIsKept() throws Exception {
        // The network entry is directly under iv_setting's menu.
        ActivityController<? extends Activity> net = SettingRun.openWith("Alarm panel", MaB2cIndexNewActivity.class,
                R.id.iv_setting, R.string.setting_network);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(net.get()).containsAll(Arrays.asList(
                "192.168.1.7", "255.255.255.0", "192.168.1.1", "8.8.8.8")), StandInRun.ANSWER_MS));
        // Both address fields must refuse bad input with the plain format error, with no range
        // suffix.
        String strFormatErr = net.get().getString(R.string.all_set_format_err);
        SettingRun.edit(net, "IP address", "192.168.1.300", strFormatErr, "192.168.1.77");
        // The refused MAC has five groups and the accepted one has six.
        SettingRun.edit(net, "MAC address", "00-1A-2B-3C-4D", strFormatErr, "00-1A-2B-3C-4D-77");
        net.get().findViewById(R.id.btn_right).performClick();
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(net.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        Activity again = SettingRun.reopen(net.get()).get();
        // The MAC was typed with dashes but must come back with dots, so the check uses the dotted
        // form.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(Arrays.asList(
                "192.168.1.77", "00.1A.2B.3C.4D.77")), StandInRun.ANSWER_MS));
    }
}
