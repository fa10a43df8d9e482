/*
 * Runs one alarm-clock scenario for the HiFi host under three locale qualifiers, so the time
 * picker is exercised with AM/PM placed by each locale. Setup starts a CloudServer, opens the host
 * screen and then its settings screen, which is kept in m_setting. open() taps the alarm clock row
 * on that same settings screen each time, so the scenario opens the clock twice from it; time()
 * reads the shown time.
 */
package com.activity.panel.b2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.activity.defense.MaHiFiHostCtrlNewActivity;
import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaHiFiHostAlarmClockActivityTest {
    private CloudServer m_server;
    /**
     * Settings screen shared by both openings of the clock within one test.
     */
    private Activity m_setting;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
        Activity hifi = StandInRun.openDevice("Living room HiFi", MaHiFiHostCtrlNewActivity.class);
        hifi.findViewById(R.id.iv_setting).performClick();
        m_setting = StandInRun.startNext(hifi);
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void englishClock() throws Exception {
        // The locale tests differ only in their configuration qualifier and share one body.
        theTimePickedIsKept();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseClock() throws Exception {
        theTimePickedIsKept();
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void koreanClock() throws Exception {
        theTimePickedIsKept();
    }

    /**
     * The HiFi host's first clock shows; a time picked in the time picker (its AM/PM first or last by
     * locale) and the switch turned off, saved, are kept by the host.
     */
    private void theTimePickedIsKept() throws Exception {
        Activity clock = open();
        // 07:30 is the first clock's time before the test changes it, loaded asynchronously from
        // the host.
        assertTrue(StandInRun.waitFor(() -> "07:30".equals(time(clock)), StandInRun.ANSWER_MS));
        // Tapping iv_en flips the enable switch; the reopened screen must show it as switch_off.
        clock.findViewById(R.id.iv_en).performClick();
        clock.findViewById(R.id.tv_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.timepicker);
        // setHour takes the 0-23 hour, so 21 is set directly whatever AM/PM layout the locale
        // shows, and the label must read 21:45.
        picker.setHour(21);
        picker.setMinute(45);
        dialog.findViewById(R.id.btn_confirm_simple_time).performClick();
        // Checked without waiting: confirming the picker updates the label before anything is
        // saved.
        assertEquals("21:45", time(clock));
        clock.findViewById(R.id.btn_right).performClick();
        String strSuccess = clock.getString(R.string.all_ctrl_success);
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strSuccess), StandInRun.ANSWER_MS));
        // Finishing first means the next open() shows a fresh screen that reads the clock from the
        // host.
        clock.finish();

        Activity again = open();
        assertTrue(StandInRun.waitFor(() -> "21:45".equals(time(again)), StandInRun.ANSWER_MS));
        // The switch state is checked through the drawable resource the ImageView was created
        // from, polled like the time.
        assertTrue(StandInRun.waitFor(() -> R.drawable.switch_off == org.robolectric.Shadows.shadowOf(
                ((android.widget.ImageView) again.findViewById(R.id.iv_en)).getDrawable()).getCreatedFromResId(), StandInRun.ANSWER_MS));
    }

    private static String time(Activity clock) {
        return ((TextView) clock.findViewById(R.id.tv_time)).getText().toString();
    }

    /** The alarm clock row of the host's settings, as a person taps it. */
    private Activity open() throws Exception {
        // tapRow finds the row by its text, so the match uses setting_alarm_clock as resolved in
        // the active locale.
        StandInRun.tapRow((ListView) m_setting.findViewById(R.id.lv_setting), m_setting.getString(R.string.setting_alarm_clock));
        return StandInRun.startNext(m_setting);
    }
}
