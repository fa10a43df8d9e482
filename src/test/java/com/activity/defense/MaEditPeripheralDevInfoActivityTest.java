/*
 * Robolectric test of editing a gateway sub-device, against a CloudServer started in the test and
 * closed in finally. edit finds the named row in gateway GATEWAY01's list, long-presses it, and
 * taps Edit in the dialog. It then returns the editor screen the gateway started. alarmType
 * returns a radio button from the rg_alarm_type group by child index. The test changes the smoke
 * detector's alarm type from child 2 to child 1 and saves. It then opens the gateway again and
 * checks that child 1 comes back.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaEditPeripheralDevInfoActivityTest {

    /** A gateway's smoke detector opens with its own alarm type and video channel; Notify chosen instead is kept. */
    @Test
    public void aChangedAlarmTypeIsKept() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            DeviceListRun run = new DeviceListRun();
            ActivityController<MaSmartGatewayActivity> gateway = run.open("GATEWAY01", MaSmartGatewayActivity.class);
            Activity editor = edit(gateway, "Kitchen smoke");
            assertEquals("Kitchen smoke", ((EditText) editor.findViewById(R.id.et_dev_name)).getText().toString());
            // Child 2 is the type the detector opens with, and child 1 is the Notify choice
            // selected below.
            assertTrue(alarmType(editor, 2).isChecked());
            assertEquals("CH1", ((Spinner) editor.findViewById(R.id.spinner)).getSelectedItem());

            alarmType(editor, 1).performClick();
            editor.findViewById(R.id.btn_right).performClick();
            // Saving must both finish the editor and show the success toast.
            assertTrue(StandInRun.waitFor(() -> editor.isFinishing(), StandInRun.ANSWER_MS));
            assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(editor.getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));
            // The gateway, paused in edit, is resumed before run.back closes it.
            gateway.resume();
            run.back(gateway);

            // A fresh gateway screen and editor read the type again, so the check covers what was
            // saved and not the old editor's state.
            assertTrue(alarmType(edit(run.open("GATEWAY01", MaSmartGatewayActivity.class), "Kitchen smoke"), 1).isChecked());
        } finally {
            server.close();
        }
    }

    /** Long-presses the sub-device's row and taps Edit; the editor, running. */
    private static Activity edit(ActivityController<MaSmartGatewayActivity> gateway, String strName) throws Exception {
        ListView list = (ListView) gateway.get().findViewById(R.id.lv_device);
        assertTrue(StandInRun.waitFor(() -> StandInRun.row(list, strName) != null, StandInRun.ANSWER_MS));
        StandInRun.row(list, strName).findViewById(R.id.layout_smart_device).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_dev).performClick();
        // The gateway is paused, as it would be when the editor covers it, before nextScreen hands
        // back the editor it started.
        gateway.pause();
        return StandInRun.nextScreen(gateway.get()).get();
    }

    private static RadioButton alarmType(Activity editor, int s32Index) {
        // getChildAt counts the group's children in layout order, so the index depends on the
        // layout.
        return (RadioButton) ((RadioGroup) editor.findViewById(R.id.rg_alarm_type)).getChildAt(s32Index);
    }
}
