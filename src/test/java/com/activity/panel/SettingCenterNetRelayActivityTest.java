/*
 * Checks that the panel's network relay alarm centre, reached through the setting centre and then
 * its relay platform entry, lists host, port and device ID, refuses port 0 and keeps 7976 after a
 * reopen. A CloudServer is started before the test and closed after it.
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
public class SettingCenterNetRelayActivityTest {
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

    /** The panel's network relay alarm centre is listed; a port past its range is refused, one within it is kept. */
    @Test
    public void anEditedPortIsKept() throws Exception {
        // The two string ids are the menu rows tapped in turn below iv_setting: the setting centre
        // first, then the net relay platform.
        ActivityController<? extends Activity> relay = SettingRun.openWith("Alarm panel", MaB2cIndexNewActivity.class,
                R.id.iv_setting, R.string.setting_center, R.string.center_net_relay_platform);
        // The device ID PANEL0001 shown beside host and port identifies the panel whose relay
        // settings were loaded.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(relay.get()).containsAll(Arrays.asList(
                "relay.example.com", "7975", "PANEL0001")), StandInRun.ANSWER_MS));
        // 0 falls outside 1~65535, the range that must follow the format error text; 7976 is
        // inside it and is one above the loaded port 7975.
        SettingRun.edit(relay, "Port", "0", relay.get().getString(R.string.all_set_format_err) + ", 1~65535", "7976");
        // Only btn_right sends the edited values, and the success toast is what shows the send was
        // accepted.
        relay.get().findViewById(R.id.btn_right).performClick();
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(relay.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        // Reopening makes the last check read the port as loaded again after saving.
        Activity again = SettingRun.reopen(relay.get()).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).contains("7976"), StandInRun.ANSWER_MS));
    }
}
