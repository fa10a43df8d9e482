/*
 * Checks the 3536D timed-arming screen for "Shed NVR" against a CloudServer started before and
 * closed after each test. Each test reaches SettingTimeDefense3536dActivity through
 * SettingRun.open and edits the first timer through a fixed dialog sequence. That sequence is the
 * row tap, the time dialog's btn_ok, the type list, its positive button, a looper idle and a final
 * confirmation. A fresh activity built from the same intent must then show the arm type. The
 * second test repeats the save with the type left as shown, to check that the type does not fall
 * back.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingTimeDefense3536dActivityTest {
    /**
     * Set in startServer and closed in stopServer, so each test has its own server.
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

    /** The 3536D recorder's panel settings list its arming timers; a timer made to arm still arms when reopened. */
    @Test
    public void aTimerMadeToArmIsKept() throws Exception {
        Activity timers = SettingRun.open("Shed NVR", MaVideoActivity.class, R.string.setting_dev_panel,
                R.string.time_defensing).get();
        // The class check makes sure this device lands on the 3536D variant of the timer screen
        // and not another one.
        assertEquals(SettingTimeDefense3536dActivity.class, timers.getClass());
        String strArm = timers.getString(R.string.all_system_arm);
        // Before any change, the list shows 22:00:00, 06:30:00 and the disarm type.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(timers).containsAll(Arrays.asList(
                "22:00:00", "06:30:00", timers.getString(R.string.all_system_disarm))), StandInRun.ANSWER_MS));
        shadowOf((ListView) timers.findViewById(R.id.lv_setting_system)).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        AlertDialog type = ShadowAlertDialog.getLatestAlertDialog();
        // Type item 2 is the one the reopened screen must later show as the arm text.
        shadowOf(type).clickOnItem(2);
        type.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted work, so the confirmation dialog exists before
        // getLatestAlertDialog is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String strOk = timers.getString(R.string.all_ctrl_success);
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strOk), StandInRun.ANSWER_MS));

        // Building a new activity from the same intent makes it read the timers again; it must
        // show 22:00:00 with the arm text.
        Activity again = Robolectric.buildActivity(SettingTimeDefense3536dActivity.class, timers.getIntent()).setup().get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(Arrays.asList(
                "22:00:00", strArm)), StandInRun.ANSWER_MS));
    }

    /** A timer made to arm, then saved again with its type left as shown, still arms when reopened. */
    @Test
    public void aTimerSavedAgainKeepsItsType() throws Exception {
        Activity timers = SettingRun.open("Shed NVR", MaVideoActivity.class, R.string.setting_dev_panel,
                R.string.time_defensing).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(timers).contains("22:00:00"), StandInRun.ANSWER_MS));
        // Pass 0 picks type item 2 as in the first test; pass 1 only confirms, leaving the type as
        // shown. The check after the loop therefore shows whether a plain re-save keeps arm.
        for (int s32Pass = 0; s32Pass < 2; s32Pass++) {
            // Clearing the toasts makes each pass wait for its own success toast; without this,
            // pass 0's toast would satisfy pass 1's wait.
            ShadowToast.reset();
            shadowOf((ListView) timers.findViewById(R.id.lv_setting_system)).performItemClick(0);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            AlertDialog type = ShadowAlertDialog.getLatestAlertDialog();
            if (s32Pass == 0) {
                shadowOf(type).clickOnItem(2);
            }
            type.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(timers.getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));
        }

        // A fresh screen from the same intent must still show arm after both saves.
        Activity again = Robolectric.buildActivity(SettingTimeDefense3536dActivity.class, timers.getIntent()).setup().get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(Arrays.asList(
                "22:00:00", timers.getString(R.string.all_system_arm))), StandInRun.ANSWER_MS));
    }
}
