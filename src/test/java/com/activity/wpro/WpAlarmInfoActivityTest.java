package com.activity.wpro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class WpAlarmInfoActivityTest {
    /** The day of the guest's two seeded alarms. */
    private static final Calendar DAY = new GregorianCalendar(2026, Calendar.DECEMBER, 1);
    /**
     * Replaced before every test and closed after it, so no server state carries from one locale
     * run to the next.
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

    /**
     * The qualifiers set the locale and region; the three tests differ only in these, and all
     * share one body.
     */
    @Test
    @Config(qualifiers = "en-rUS")
    public void searchByTimeRangeInEnglish() throws Exception {
        searchByTimeRange();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void searchByTimeRangeInChinese() throws Exception {
        searchByTimeRange();
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void searchByTimeRangeInKorean() throws Exception {
        searchByTimeRange();
    }

    /**
     * The alarm records of the WPRO home (an account without devices) search its two one-key alarms of
     * 1 December 2026 (the time picker's AM/PM first or last by locale): a start after the end is refused
     * with its message, that day from 00:00 to 23:30 lists both.
     */
    private void searchByTimeRange() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the name and password are typed.
        WpLoginActivity login = Robolectric.buildActivity(WpLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_name)).setText("guest");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("guest123");
        login.findViewById(R.id.btn_login).performClick();
        Activity main = StandInRun.waitForScreen(login, WpMainActivity.class, 60000);
        main.findViewById(R.id.tv_alarm_info).performClick();
        Activity alarms = StandInRun.startNext(main);
        DeviceListRun.later();
        // the last day's records (none) load first
        assertTrue(StandInRun.waitFor(() -> alarms.findViewById(R.id.pb_progress).getVisibility() != View.VISIBLE, StandInRun.ANSWER_MS));
        // No row carries the guest name yet, so the count of two checked at the end can only come
        // from the search.
        assertFalse(StandInRun.visibleTexts(alarms).contains("Guest user"));

        alarms.findViewById(R.id.iv_more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A start of 23:30 and an end of 00:00 on the same day put the start after the end, which
        // the screen must refuse.
        StandInRun.pickTime(dialog.findViewById(R.id.btn_set_start_time), DAY, 23, 30);
        StandInRun.pickTime(dialog.findViewById(R.id.btn_set_end_time), DAY, 0, 0);
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The message is read through the activity's resources, so it matches the text shown in
        // each test's locale.
        String strError = alarms.getString(R.string.alarm_info_time_error);
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strError), StandInRun.ANSWER_MS));

        alarms.findViewById(R.id.iv_more).performClick();
        // Fetched again from getLatestDialog, so the second search works on the dialog that this
        // click just opened.
        Dialog dialogAgain = ShadowDialog.getLatestDialog();
        StandInRun.pickTime(dialogAgain.findViewById(R.id.btn_set_start_time), DAY, 0, 0);
        // A range from 00:00 to 23:30 on DAY covers both seeded alarms.
        StandInRun.pickTime(dialogAgain.findViewById(R.id.btn_set_end_time), DAY, 23, 30);
        dialogAgain.findViewById(R.id.btn_confirm).performClick();
        DeviceListRun.later();
        // frequency counts only exact matches, so exactly two rows must carry the guest name, one
        // for each seeded alarm.
        assertTrue(StandInRun.waitFor(() -> Collections.frequency(StandInRun.visibleTexts(alarms), "Guest user") == 2, StandInRun.ANSWER_MS));
    }
}
