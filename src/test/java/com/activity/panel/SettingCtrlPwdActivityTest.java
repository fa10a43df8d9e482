/*
 * Checks the control-password list of "Living room HiFi", reached through its system settings. One
 * test edits a password and checks that the edit is kept. The other checks that all 21 passwords
 * appear, although one reply carries fewer. A CloudServer is opened before each test and closed
 * after it.
 */
package com.activity.panel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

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
public class SettingCtrlPwdActivityTest {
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

    /** The HiFi host lists its control passwords; one too short is refused, a good one is kept. */
    @Test
    public void aChangedPasswordIsKept() throws Exception {
        // The menu path runs from iv_setting through the system settings to the control password
        // row.
        ActivityController<? extends Activity> pwd = SettingRun.openWith("Living room HiFi", MaHiFiHostCtrlNewActivity.class,
                R.id.iv_setting, R.string.setting_system, R.string.setting_ctrl_pwd);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(pwd.get()).containsAll(Arrays.asList(
                "1234", "5678")), StandInRun.ANSWER_MS));
        // The row labelled 5678 is edited; 12 must be refused with the plain format error, which
        // has no range suffix, and 4321 is accepted.
        SettingRun.edit(pwd, "5678", "12", pwd.get().getString(R.string.all_set_format_err), "4321");
        // Unlike the other setting screens, no btn_right click comes before the success toast is
        // awaited.
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(pwd.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        Activity again = SettingRun.reopen(pwd.get()).get();
        // 1234 must still show beside 4321, so only the edited password changed.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(Arrays.asList("1234", "4321")), StandInRun.ANSWER_MS));
    }

    /** The HiFi host holds more passwords than one reply carries: all 21 are listed. */
    @Test
    public void everyPasswordIsListed() throws Exception {
        ActivityController<? extends Activity> pwd = SettingRun.openWith("Living room HiFi", MaHiFiHostCtrlNewActivity.class,
                R.id.iv_setting, R.string.setting_system, R.string.setting_ctrl_pwd);
        // The count is read from the list's adapter, so all rows are counted, including those not
        // laid out on screen.
        ListView list = (ListView) pwd.get().findViewById(R.id.lv_setting_system);
        // 21 rows can only appear once every reply making up the list has arrived, so this wait
        // covers the whole load.
        assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 21, StandInRun.ANSWER_MS));
    }
}
