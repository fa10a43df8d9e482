/*
 * Checks the timed-arming screen of "Barn NVR" against a CloudServer started before and closed
 * after each test. The second period is tapped, and pick sets and confirms its start and end times
 * on the hour and minute wheels in that order. The change is then confirmed and must be
 * acknowledged by a success toast. SettingRun.reopen must show the new times while the first
 * period is left as it was.
 */
package com.activity.defense;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingTimeDefenseEnActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The recorder lists its timed arming periods; the second one's new times are kept after reopening. */
    @Test
    public void aChangedPeriodIsKept() throws Exception {
        Activity timers = SettingRun.open("Barn NVR", MaVideoActivity.class, R.string.setting_dev_panel,
                R.string.time_defensing).get();
        // Two periods are listed before editing: 21:30 to 05:45 and 12:00 to 13:30.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(timers).containsAll(Arrays.asList(
                "21:30", "05:45", "12:00", "13:30")), StandInRun.ANSWER_MS));
        // Row 1 is the second period; each following pick confirms one time dialog, start first,
        // then end.
        shadowOf((ListView) timers.findViewById(R.id.lv_setting_system)).performItemClick(1);
        // Start 12:00 becomes 12:15 and end 13:30 becomes 14:00, which the reopened list must show
        // beside the unchanged 21:30 and 05:45.
        pick(12, 15);
        pick(14, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String strOk = timers.getString(R.string.all_ctrl_success);
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strOk), StandInRun.ANSWER_MS));

        // The reopened screen reads the periods again, so the new times there count as kept.
        Activity again = SettingRun.reopen(timers).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(Arrays.asList(
                "21:30", "05:45", "12:15", "14:00")), StandInRun.ANSWER_MS));
    }

    /** Turns the open hour and minute wheels to the time and confirms it. */
    private static void pick(int s32Hour, int s32Minute) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The wheels are reached through tv_channel: child 1 of its parent holds the pickers, with
        // the hour at index 0 and the minute at index 2.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.tv_channel).getParent()).getChildAt(1);
        ((NumberPicker) wheels.getChildAt(0)).setValue(s32Hour);
        ((NumberPicker) wheels.getChildAt(2)).setValue(s32Minute);
        // btn_ok closes this dialog; the next pick then reads the dialog that follows it.
        dialog.findViewById(R.id.btn_ok).performClick();
    }
}
