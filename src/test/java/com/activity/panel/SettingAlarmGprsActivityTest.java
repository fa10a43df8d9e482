/*
 * Opens the alarm panel's GPRS settings through its home screen's settings icon and checks the
 * listed values. It then edits Port: 70000 must be refused with the format error naming 1~65535,
 * while 7800 is accepted, saved, and read back on a reopened screen. A server is started before
 * each test and closed after it.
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
public class SettingAlarmGprsActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The panel's GPRS settings are listed; a port past its range is refused, one within it is kept. */
    @Test
    public void anEditedPortIsKept() throws Exception {
        ActivityController<? extends Activity> gprs = SettingRun.openWith("Alarm panel", MaB2cIndexNewActivity.class,
                R.id.iv_setting, R.string.setting_dev_net_gprs);
        // All four values come from the panel's answer, so seeing them together shows the settings
        // have loaded.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(gprs.get()).containsAll(Arrays.asList(
                "cmnet", "gprs", "alarm.example.com", "7700")), StandInRun.ANSWER_MS));
        // 70000 lies just above the top of the range 1~65535, so the edit expects that error
        // before it enters 7800.
        SettingRun.edit(gprs, "Port", "70000", gprs.get().getString(R.string.all_set_format_err) + ", 1~65535", "7800");
        gprs.get().findViewById(R.id.btn_right).performClick();
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(gprs.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        // A rebuilt screen has to load 7800 from the panel, which proves the save reached it.
        Activity again = SettingRun.reopen(gprs.get()).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).contains("7800"), StandInRun.ANSWER_MS));
    }
}
