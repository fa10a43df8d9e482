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
public class SettingTimeServerActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The panel's time settings are listed; a time zone picked from the list is kept. */
    @Test
    public void aPickedTimeZoneIsKept() throws Exception {
        ActivityController<? extends Activity> time = SettingRun.openWith("Alarm panel", MaB2cIndexNewActivity.class,
                R.id.iv_setting, R.string.setting_time);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(time.get()).containsAll(Arrays.asList(
                "2026-12-17 08:30:00", "pool.ntp.org", "GMT+08:00")), StandInRun.ANSWER_MS));
        SettingRun.pick(time, "Time zone", "GMT+01:00");
        time.get().findViewById(R.id.btn_right).performClick();
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(time.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        Activity again = SettingRun.reopen(time.get()).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).contains("GMT+01:00"), StandInRun.ANSWER_MS));
    }
}
