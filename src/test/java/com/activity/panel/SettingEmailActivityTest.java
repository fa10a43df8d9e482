/*
 * Checks the e-mail settings of "Porch Wi-Fi panel". The server, account and address values must
 * show. SMTP port 0 is refused with its range, and 465 is still shown after saving and reopening.
 * A CloudServer is opened before the test and closed after it.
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
public class SettingEmailActivityTest {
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

    /** The Wi-Fi panel's e-mail settings are listed; an SMTP port past its range is refused, one within it is kept. */
    @Test
    public void anEditedSmtpPortIsKept() throws Exception {
        // The e-mail entry is directly under iv_setting's menu, so only one menu string is passed.
        ActivityController<? extends Activity> screen = SettingRun.openWith("Porch Wi-Fi panel", MaB2cIndexNewActivity.class,
                R.id.iv_setting, R.string.setting_email);
        // The loaded port is 587, so finding 465 after the reopen can only come from the edit.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(screen.get()).containsAll(Arrays.asList(
                "mail.example.com", "587", "porchpanel", "porch@example.com")), StandInRun.ANSWER_MS));
        // 0 is outside 1~65535, the range that must follow the format error text; 465 is inside.
        SettingRun.edit(screen, "SMTP port", "0", screen.get().getString(R.string.all_set_format_err) + ", 1~65535", "465");
        // btn_right sends the edited values, and the success toast shows the panel accepted them.
        screen.get().findViewById(R.id.btn_right).performClick();
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(screen.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        // Reopening makes the final check read the port as loaded again.
        Activity again = SettingRun.reopen(screen.get()).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).contains("465"), StandInRun.ANSWER_MS));
    }
}
