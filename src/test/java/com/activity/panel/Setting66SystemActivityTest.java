/*
 * Opens the GSM panel's system settings through its home screen's settings icon and checks the
 * listed parameters. It then edits Siren duration: 31 must be refused with the format error naming
 * the range 1~30, while 8 is accepted, saved, and read back on a reopened screen. A server is
 * started before each test and closed after it.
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
public class Setting66SystemActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The 66 panel's system parameters are listed; a siren duration past its range is refused, one within it is kept. */
    @Test
    public void anEditedSirenDurationIsKept() throws Exception {
        ActivityController<? extends Activity> screen = SettingRun.openWith("GSM panel", MaB2cIndexNewActivity.class,
                R.id.iv_setting, R.string.setting_system);
        // The four values come from the panel's answer, so waiting for all of them shows the list
        // has loaded.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(screen.get()).containsAll(Arrays.asList(
                "10", "30", "2", "6")), StandInRun.ANSWER_MS));
        // edit is given the row title, a value outside the range together with the error expected
        // for it, and the value to keep.
        SettingRun.edit(screen, "Siren duration (min)", "31", screen.get().getString(R.string.all_set_format_err) + ", 1~30", "8");
        screen.get().findViewById(R.id.btn_right).performClick();
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(screen.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        // reopen builds the screen anew, so the 8 has to come back from the panel rather than from
        // the edited list.
        Activity again = SettingRun.reopen(screen.get()).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).contains("8"), StandInRun.ANSWER_MS));
    }
}
