/*
 * Checks the recorder's switch timer page under English, Chinese and Korean resource qualifiers,
 * each test running the same theTimePickedIsKept scenario. That scenario reads timer 1's times,
 * selects timer 5 by spinner index 4, picks new open and close times and saves. It then builds a
 * new activity from the same intent and reads timers 1, 5 and 6 back. The server is started before
 * each test and closed after it.
 */
package com.activity.defense;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaSettingNvrSwitchTimeActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /**
     * Only the qualifiers differ between the three tests, so the time picker is driven under each
     * locale's layout.
     */
    @Test
    @Config(qualifiers = "en-rUS")
    public void englishSwitchTime() throws Exception {
        theTimePickedIsKept();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseSwitchTime() throws Exception {
        theTimePickedIsKept();
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void koreanSwitchTime() throws Exception {
        theTimePickedIsKept();
    }

    /**
     * The SIA recorder's switch timers show their times, a timer never set none; timer 5's open and close
     * times picked in the time picker (its AM/PM first or last by locale) and saved are kept, timer 1's stay
     * and timer 6 is still unset.
     */
    private void theTimePickedIsKept() throws Exception {
        Activity timer = SettingRun.open("Barn NVR", MaVideoActivity.class, R.string.setting_switch_time).get();
        // Timer 1 is selected on open; its two times joined by times() read 08:00:00-18:00:00.
        assertTrue(StandInRun.waitFor(() -> times(timer).equals("08:00:00-18:00:00"), StandInRun.ANSWER_MS));
        ((Spinner) timer.findViewById(R.id.spinner_timer_index)).setSelection(4);
        // Spinner index 4 is timer 5, which has no times: both fields are empty, so times() yields
        // just the dash.
        assertTrue(StandInRun.waitFor(() -> times(timer).equals("-"), StandInRun.ANSWER_MS));
        // Hours are given on a 24-hour clock; 21:45 and 23:30 read back below as 21:45:00 and
        // 23:30:00.
        StandInRun.pickTime(timer.findViewById(R.id.setting_switch_open_time), null, 21, 45);
        StandInRun.pickTime(timer.findViewById(R.id.setting_switch_close_time), null, 23, 30);
        timer.findViewById(R.id.btn_right).performClick();
        String strOk = timer.getString(R.string.all_ctrl_success);
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strOk), StandInRun.ANSWER_MS));

        // A new activity from the same intent, so the times it shows must come from what was
        // saved, not from the first screen.
        Activity again = Robolectric.buildActivity(MaSettingNvrSwitchTimeActivity.class, timer.getIntent()).setup().get();
        assertTrue(StandInRun.waitFor(() -> times(again).equals("08:00:00-18:00:00"), StandInRun.ANSWER_MS));
        ((Spinner) again.findViewById(R.id.spinner_timer_index)).setSelection(4);
        // Timer 5 now shows the picked times with :00 seconds appended.
        assertTrue(StandInRun.waitFor(() -> times(again).equals("21:45:00-23:30:00"), StandInRun.ANSWER_MS));
        ((Spinner) again.findViewById(R.id.spinner_timer_index)).setSelection(5);
        // Index 5 is timer 6, never touched, so both its fields stay empty.
        assertTrue(StandInRun.waitFor(() -> times(again).equals("-"), StandInRun.ANSWER_MS));
    }

    /**
     * Joins the open and close field texts with a dash, so an unset timer with two empty fields
     * gives "-".
     */
    private static String times(Activity timer) {
        return ((TextView) timer.findViewById(R.id.setting_switch_open_time)).getText() + "-"
                + ((TextView) timer.findViewById(R.id.setting_switch_close_time)).getText();
    }
}
