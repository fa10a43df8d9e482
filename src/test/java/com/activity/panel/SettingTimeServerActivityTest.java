/*
 * Checks the panel's time screen. The first test loads the date, the NTP server and the time zone,
 * then picks and saves a new zone and reads it back after reopening. The second test picks a date,
 * recreates the activity while the time dialog is open, and picks a time on the rebuilt dialog.
 * The date and that time must then reach the time row. The dialogs are support fragments, so
 * dialog polls the activity's fragment manager by tag until the fragment's view exists.
 */
package com.activity.panel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;
import com.tech.custom.DateTimePicker.time.RadialPickerLayout;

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
        // Polls until the stored date and time, the NTP server and the time zone are all visible.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(time.get()).containsAll(Arrays.asList(
                "2026-12-17 08:30:00", "pool.ntp.org", "GMT+08:00")), StandInRun.ANSWER_MS));
        // pick selects GMT+01:00 from the row labelled Time zone; the save that follows is
        // confirmed by the success toast.
        SettingRun.pick(time, "Time zone", "GMT+01:00");
        time.get().findViewById(R.id.btn_right).performClick();
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(time.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        Activity again = SettingRun.reopen(time.get()).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).contains("GMT+01:00"), StandInRun.ANSWER_MS));
    }

    /**
     * A date picked, then the screen recreated (as on a change of language or on return after the app was
     * stopped) while the time dialog is open: the time picked there and the date reach the time row.
     */
    @Test
    public void aTimePickedAfterTheScreenIsRecreatedIsKept() throws Exception {
        ActivityController<? extends Activity> time = SettingRun.openWith("Alarm panel", MaB2cIndexNewActivity.class,
                R.id.iv_setting, R.string.setting_time);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(time.get()).contains("2026-12-17 08:30:00"),
                StandInRun.ANSWER_MS));
        // Tapping the date and time row opens the date dialog first.
        assertTrue(StandInRun.tapRow((ListView) time.get().findViewById(R.id.lv_setting_system), "2026-12-17 08:30:00"));
        View viewDate = dialog(time.get(), SettingTimeServerActivity.DATEPICKER_TAG);
        // With a null text, find returns the dialog's GridView of days.
        GridView gvDays = StandInRun.find(viewDate, GridView.class, null);
        for (int i = 0; i < gvDays.getAdapter().getCount(); i++) {
            // Integer.valueOf(5).equals tolerates items that are null or not Integers, and every
            // cell holding 5 is clicked; day 5 yields the -05 checked at the end.
            if (Integer.valueOf(5).equals(gvDays.getAdapter().getItem(i))) {
                gvDays.performItemClick(gvDays.getAdapter().getView(i, null, gvDays), i, i);
            }
        }
        StandInRun.find(viewDate, Button.class, time.get().getString(android.R.string.ok)).performClick();
        // Waiting for the time dialog makes sure it is open before the recreate.
        dialog(time.get(), SettingTimeServerActivity.TIMEPICKER_TAG);

        // Recreating destroys and rebuilds the activity, so the list load is awaited again and the
        // time dialog is fetched from the new activity's fragment manager.
        time.recreate();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(time.get()).contains("2026-12-17 08:30:00"),
                StandInRun.ANSWER_MS));
        View viewTime = dialog(time.get(), SettingTimeServerActivity.TIMEPICKER_TAG);
        // find returns null when no AM view is shown, and the tap is skipped in that case.
        TextView tvAm = StandInRun.find(viewTime, TextView.class, "AM");
        if (tvAm != null) {
            tvAm.performClick();
        }
        // The dial is sized and laid out by hand at 400 by 400, so tap coordinates land on known
        // positions around its centre at (200, 200).
        View viewDial = StandInRun.find(viewTime, RadialPickerLayout.class, null).getChildAt(0);
        viewDial.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        viewDial.layout(0, 0, 400, 400);
        // (360, 200) is straight right of the centre, the three o'clock position.
        StandInRun.tap(viewDial, 360, 200);   // three o'clock, in the afternoon
        // (200, 360) is straight below the centre, the position for 30 minutes.
        StandInRun.tap(viewDial, 200, 360);   // half past
        StandInRun.find(viewTime, Button.class, time.get().getString(android.R.string.ok)).performClick();

        // The pattern fixes only day 05 and 15:30:00 and accepts any year and month.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(time.get()).stream()
                .anyMatch(strText -> strText.matches("\\d{4}-\\d{2}-05 15:30:00")), StandInRun.ANSWER_MS));
    }

    /** The view of the screen's dialog shown under that tag, once shown. */
    private static View dialog(Activity screen, String strTag) throws InterruptedException {
        // A one-element array lets the lambda, which can capture only effectively final locals,
        // hand out the fragment its last poll found.
        Fragment[] dialog = new Fragment[1];
        // The fragment must be registered under the tag and have created its view, or getView
        // would still return null.
        assertTrue(StandInRun.waitFor(() -> (dialog[0] = ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(strTag)) != null && dialog[0].getView() != null, StandInRun.ANSWER_MS));
        return dialog[0].getView();
    }
}
