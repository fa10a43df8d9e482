/*
 * Checks the MAX panel's timed arming screen: the times load with their actions, and one time is
 * changed to a new hour and minute with stay as its action. Tapping a time row opens a dialog of
 * NumberPicker wheels, which collectWheels gathers by walking the dialog's view tree. An
 * AlertDialog for the action follows, then a second AlertDialog for the areas, and each must be
 * confirmed in that order before the save. The reopened screen must show 06:45 with the stay
 * label.
 */
package com.activity.panel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.activity.panel.b2c.MaB2cIndex7688NewActivity;
import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingTimeDefenseActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The MAX panel lists its timed arming, each time with what it does; a time changed to stay arm is kept. */
    @Test
    public void aTimeChangedToStayIsKept() throws Exception {
        ActivityController<? extends Activity> timers = SettingRun.openWith("MAX panel", MaB2cIndex7688NewActivity.class,
                R.id.iv_setting, R.string.time_defensing);
        // The stay label is read now for the final check on the reopened screen.
        String strStay = timers.get().getString(R.string.all_system_stay);
        // Both stored times must appear with their actions: 21:30 with arm and 07:15 with disarm.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(timers.get()).containsAll(Arrays.asList("21:30",
                timers.get().getString(R.string.all_system_arm), "07:15", timers.get().getString(R.string.all_system_disarm))), StandInRun.ANSWER_MS));

        StandInRun.tapRow((ListView) timers.get().findViewById(R.id.lv_setting_system), "07:15");
        // The wheel dialog is the latest dialog shown once the row has been tapped.
        Dialog wheels = ShadowDialog.getLatestDialog();
        List<NumberPicker> listWheel = new ArrayList<NumberPicker>();
        // Wheels are collected depth-first in child order, so the first is taken as the hour and
        // the second as the minute.
        collectWheels(wheels.getWindow().getDecorView(), listWheel);
        // Hour 6 and minute 45 make the 06:45 expected at the end.
        listWheel.get(0).setValue(6);
        listWheel.get(1).setValue(45);
        wheels.findViewById(R.id.btn_ok).performClick();
        AlertDialog type = (AlertDialog) ShadowDialog.getLatestDialog(); // what the time does
        // The item at index 2 is chosen, and the final check expects the stay label, so stay sits
        // at that index.
        shadowOf(type).clickOnItem(2);
        type.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The areas dialog replaces the action dialog after the confirm, so this waits up to 2000
        // ms until the latest dialog is no longer the action dialog before confirming the areas as
        // they are.
        assertTrue(StandInRun.waitFor(() -> ShadowDialog.getLatestDialog() != type, 2000)); // then the areas
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(timers.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        Activity again = SettingRun.reopen(timers.get()).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(Arrays.asList("06:45", strStay)), StandInRun.ANSWER_MS));
    }

    /**
     * Walks the tree depth-first and adds each NumberPicker without descending into it; any other
     * leaf view is skipped.
     */
    private static void collectWheels(View view, List<NumberPicker> list) {
        if (view instanceof NumberPicker) {
            list.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i), list);
            }
        }
    }
}
