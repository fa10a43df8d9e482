/*
 * Checks the system parameters of "Living room HiFi", reached through its system settings. The
 * delays and other values must show. An exit delay of 300 is refused and 90 is kept after a
 * reopen. A CloudServer is opened before the test and closed after it.
 */
package com.activity.panel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.activity.defense.MaHiFiHostCtrlNewActivity;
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
public class SettingHiFiSystemActivityTest {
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

    /** The HiFi host's system parameters are listed; an exit delay past its range is refused, one within it is kept. */
    @Test
    public void anEditedExitDelayIsKept() throws Exception {
        // The menu path runs from iv_setting through the system settings to the system set row.
        ActivityController<? extends Activity> screen = SettingRun.openWith("Living room HiFi", MaHiFiHostCtrlNewActivity.class,
                R.id.iv_setting, R.string.setting_system, R.string.setting_system_set);
        // These four values show the parameters have loaded; 90 is among none of them, so finding
        // it later proves the save.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(screen.get()).containsAll(Arrays.asList(
                "30", "60", "5", "24")), StandInRun.ANSWER_MS));
        // 300 is past 0~255, the range that must follow the format error text; 90 lies inside it.
        SettingRun.edit(screen, "Exit delay (s)", "300", screen.get().getString(R.string.all_set_format_err) + ", 0~255", "90");
        // btn_right sends the edited values, and the success toast shows they were accepted.
        screen.get().findViewById(R.id.btn_right).performClick();
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(screen.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        // Reopening makes the final check read the exit delay as loaded again.
        Activity again = SettingRun.reopen(screen.get()).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).contains("90"), StandInRun.ANSWER_MS));
    }
}
