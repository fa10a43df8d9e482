/*
 * Checks the alarm options of "Office S2", opened through the rl_acquire_alarm_options entry,
 * against a CloudServer started before and closed after each test. The screen must first show its
 * five delay values. SettingRun.edit then enters a value out of range, expects the range error and
 * enters one within range. After saving, SettingRun.reopen must show the new value beside an
 * unchanged one.
 */
package com.activity.gaosi;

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

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingAlarmOptionActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The Gaosi S2's alarm options show its delays; an entry delay past its range is refused, one within it kept. */
    @Test
    public void anEditedEntryDelayIsKept() throws Exception {
        ActivityController<? extends Activity> options = SettingRun.openView("Office S2", GsS2Activity.class,
                R.id.rl_acquire_alarm_options);
        // The values 20, 40, 3, 24 and 5 must all be shown before anything is edited.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(options.get()).containsAll(Arrays.asList(
                "20", "40", "3", "24", "5")), StandInRun.ANSWER_MS));
        // 300 lies above 0~255, so the format error with that range is expected; 25 lies inside
        // the range and is entered next.
        SettingRun.edit(options, "Entry delay (s)", "300", options.get().getString(R.string.all_set_format_err) + ", 0~255", "25");
        // save must report success before the screen is reopened.
        assertTrue(SettingRun.save(options.get()));

        Activity again = SettingRun.reopen(options.get()).get();
        // After reopening, 25 must show and 40 must still be there.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(Arrays.asList(
                "25", "40")), StandInRun.ANSWER_MS));
    }
}
