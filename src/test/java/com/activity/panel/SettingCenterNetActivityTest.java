/*
 * Checks through Robolectric that the network alarm-centre settings of "Wet-hand host" load, that
 * an out-of-range heartbeat is refused and that an accepted one is still shown after the screen is
 * reopened. A CloudServer is started before the test and closed after it. The test moves through
 * the screens only with the SettingRun and StandInRun helpers, and it waits up to
 * StandInRun.ANSWER_MS for each answer that arrives asynchronously.
 */
package com.activity.panel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.activity.hebi.HbB2cIndexNewActivity;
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
public class SettingCenterNetActivityTest {
    /**
     * Server handle owned by this test instance: created in startServer before each test and
     * closed in stopServer after it.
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

    /** The 0x93 host's network alarm centre is listed; a heartbeat below its range is refused, one within it is kept. */
    @Test
    public void anEditedHeartbeatIsKept() throws Exception {
        ActivityController<? extends Activity> screen = SettingRun.openWith("Wet-hand host", HbB2cIndexNewActivity.class,
                R.id.iv_setting, R.string.setting_center);
        // All four values must show before any edit, which proves the loaded settings have reached
        // the screen; assertTrue fails if waitFor reports the condition still unmet at ANSWER_MS.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(screen.get()).containsAll(Arrays.asList(
                "cms.example.com", "7974", "100093", "60")), StandInRun.ANSWER_MS));
        // 5 lies below the 10~255 range named in the expected error text, so it must be refused
        // with that text; 120 lies inside it and is the value checked after the reopen.
        SettingRun.edit(screen, "Heartbeat interval (s)", "5", screen.get().getString(R.string.all_set_format_err) + ", 10~255", "120");
        screen.get().findViewById(R.id.btn_right).performClick();
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(screen.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        // A fresh screen is built so the final check reads the value as loaded again, not the one
        // the edited screen still holds.
        Activity again = SettingRun.reopen(screen.get()).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).contains("120"), StandInRun.ANSWER_MS));
    }
}
