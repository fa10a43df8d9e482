/*
 * Tests the sub-device screens of the SIA recorder "Barn NVR", whose spinner switches between its
 * two areas. open() goes from the recorder's video screen through its second tab and the Devices
 * button, then waits for area 1's list. The tests add a device by its code, rename devices, and
 * change the areas ticked for zone modules. Each test checks the result again on a screen reopened
 * through SettingRun.reopen. Screens are held as controllers, so the parent screen can be paused
 * before the next screen is taken and resumed once a child has saved. The list names come from
 * MaPeripheralDevActivityTest and the area ticks from MaSettingNvrKeyboardAreaActivityTest.
 */
package com.activity.defense;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaPeripheralDevMaxActivityTest {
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
     * The SIA recorder's sub-devices (its Functions tab, Devices) list those of the area picked; a device added
     * by its code to area 2 (a code too short refused) is listed there, not in area 1, on reopening.
     */
    @Test
    public void aDeviceAddedByCodeIsListedInItsArea() throws Exception {
        // The controller is kept, not just the activity, so the screen can be paused before the
        // add screen is taken from it.
        ActivityController<? extends Activity> devices = open();
        ((Spinner) devices.get().findViewById(R.id.spinner_dev_area)).setSelection(1);
        // Selection 1 is the second area, so the list must change to that area's two devices.
        assertTrue(StandInRun.waitFor(() -> MaPeripheralDevActivityTest.names(devices.get()).equals(
                Arrays.asList("Field motion", "Paddock beam")), StandInRun.ANSWER_MS));

        // The more button opens a popup menu; position 1 of its list opens the add-by-code screen.
        devices.get().findViewById(R.id.iv_more).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_list);
        menu.performItemClick(null, 1, 1);
        // The list screen is paused before the next screen is taken, as it would be when another
        // screen comes to the front.
        devices.pause();
        ActivityController<? extends Activity> add = StandInRun.nextScreen(devices.get());
        // Fields are found by their label text; "7B02" is too short and must be refused with a
        // toast, leaving the add screen open.
        SettingRun.type(add, add.get().getString(R.string.peripheral_dev_code), "7B02");
        SettingRun.type(add, add.get().getString(R.string.all_name), "Pasture gate");
        add.get().findViewById(R.id.btn_right).performClick();
        String strRefused = add.get().getString(R.string.add_device_code_error);
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strRefused), 2000));
        // Only the code is typed again; the name typed before stays in its field.
        SettingRun.type(add, add.get().getString(R.string.peripheral_dev_code), "7B0200001");
        add.get().findViewById(R.id.btn_right).performClick();
        // The add screen finishing is the sign that the recorder took the device.
        assertTrue(StandInRun.waitFor(() -> add.get().isFinishing(), StandInRun.ANSWER_MS));

        // Area 1 still lists its three devices after reopening, so the new device did not land
        // there.
        Activity again = SettingRun.reopen(devices.get()).get();
        assertTrue(StandInRun.waitFor(() -> MaPeripheralDevActivityTest.names(again).equals(
                Arrays.asList("Barn door", "Hayloft smoke", "Stall beam")), StandInRun.ANSWER_MS));
        ((Spinner) again.findViewById(R.id.spinner_dev_area)).setSelection(1);
        // In area 2 the new device is listed first, ahead of the two it already had.
        assertTrue(StandInRun.waitFor(() -> MaPeripheralDevActivityTest.names(again).equals(
                Arrays.asList("Pasture gate", "Field motion", "Paddock beam")), StandInRun.ANSWER_MS));
    }

    /** A sub-device renamed there (one in each of the recorder's two areas) stays listed in its area. */
    @Test
    public void aRenamedDeviceStaysInItsArea() throws Exception {
        // Renaming stays on this screen, so only the activity is needed.
        Activity devices = open().get();
        rename(devices, "Stall beam", "Stable beam");
        assertTrue(StandInRun.waitFor(() -> MaPeripheralDevActivityTest.names(devices).equals(
                Arrays.asList("Barn door", "Hayloft smoke", "Stable beam")), StandInRun.ANSWER_MS));
        ((Spinner) devices.findViewById(R.id.spinner_dev_area)).setSelection(1);
        // The test waits for area 2's list to load first, because the row is looked up by name.
        assertTrue(StandInRun.waitFor(() -> MaPeripheralDevActivityTest.names(devices).contains("Paddock beam"),
                StandInRun.ANSWER_MS));
        rename(devices, "Paddock beam", "Meadow beam");
        assertTrue(StandInRun.waitFor(() -> MaPeripheralDevActivityTest.names(devices).equals(
                Arrays.asList("Field motion", "Meadow beam")), StandInRun.ANSWER_MS));

        // The screen is reopened, so the names must come from the server again and not from the
        // edits made on the screen.
        Activity again = SettingRun.reopen(devices).get();
        assertTrue(StandInRun.waitFor(() -> MaPeripheralDevActivityTest.names(again).equals(
                Arrays.asList("Barn door", "Hayloft smoke", "Stable beam")), StandInRun.ANSWER_MS));
        ((Spinner) again.findViewById(R.id.spinner_dev_area)).setSelection(1);
        assertTrue(StandInRun.waitFor(() -> MaPeripheralDevActivityTest.names(again).equals(
                Arrays.asList("Field motion", "Meadow beam")), StandInRun.ANSWER_MS));
    }

    /**
     * Edit zone on a zone module (one in each of the recorder's areas) opens its area screen with its areas (the
     * second has none of its own: it starts as the first did); two ticks changed on each are kept after reopening.
     */
    @Test
    public void aZoneModulesAreasAreKept() throws Exception {
        ActivityController<? extends Activity> devices = open();
        // Both zone modules start with "1010", and the four ticks read in the order cb_area1 to
        // cb_area4.
        Activity stall = zone(devices, "Stall beam", "1010");
        ((CheckBox) stall.findViewById(R.id.cb_area1)).setChecked(false);
        ((CheckBox) stall.findViewById(R.id.cb_area2)).setChecked(true);
        // The assertion needs SettingRun.save to report that the save succeeded.
        assertTrue(SettingRun.save(stall));
        // zone() paused the list screen, so it is resumed before its spinner is used again.
        devices.resume();
        ((Spinner) devices.get().findViewById(R.id.spinner_dev_area)).setSelection(1);
        assertTrue(StandInRun.waitFor(() -> MaPeripheralDevActivityTest.names(devices.get()).contains("Paddock beam"),
                StandInRun.ANSWER_MS));
        // Worked example: "1010" with area 1 unticked and area 2 ticked gives the "0110" checked
        // below; here unticking area 3 and ticking area 4 gives "1001".
        Activity paddock = zone(devices, "Paddock beam", "1010");
        ((CheckBox) paddock.findViewById(R.id.cb_area3)).setChecked(false);
        ((CheckBox) paddock.findViewById(R.id.cb_area4)).setChecked(true);
        // This clears the toast record left by the first save before the second save.
        ShadowToast.reset();
        assertTrue(SettingRun.save(paddock));

        // Each area screen is reopened on its own, so both saved values are read back fresh.
        Activity stallAgain = SettingRun.reopen(stall).get();
        assertTrue(StandInRun.waitFor(() -> MaSettingNvrKeyboardAreaActivityTest.areas(stallAgain).equals("0110"),
                StandInRun.ANSWER_MS));
        Activity paddockAgain = SettingRun.reopen(paddock).get();
        assertTrue(StandInRun.waitFor(() -> MaSettingNvrKeyboardAreaActivityTest.areas(paddockAgain).equals("1001"),
                StandInRun.ANSWER_MS));
    }

    /** Logs in, taps the SIA recorder, its Functions tab and Devices; the sub-devices of its first area listed. */
    private static ActivityController<? extends Activity> open() throws Exception {
        Activity video = StandInRun.openDevice("Barn NVR", MaVideoActivity.class);
        ((RadioGroup) video.findViewById(R.id.rg_fragmentCtrl)).getChildAt(1).performClick();
        // The Functions tab shows btn_devConfig only after the tab is tapped, so the test waits
        // for it before tapping it.
        assertTrue(StandInRun.waitFor(() -> video.findViewById(R.id.btn_devConfig) != null, StandInRun.ANSWER_MS));
        video.findViewById(R.id.btn_devConfig).performClick();
        ActivityController<? extends Activity> devices = StandInRun.nextScreen(video);
        assertTrue(StandInRun.waitFor(() -> MaPeripheralDevActivityTest.names(devices.get()).equals(
                Arrays.asList("Barn door", "Hayloft smoke", "Stall beam")), StandInRun.ANSWER_MS));
        // The returned controller is on area 1, with its three devices already loaded.
        return devices;
    }

    /** Long-presses the sub-device's row and taps the entry s32EntryId of its dialog. */
    private static void longPress(Activity devices, String strName, int s32EntryId) {
        ListView list = (ListView) devices.findViewById(R.id.lv_device);
        StandInRun.row(list, strName).findViewById(R.id.layout_smart_device).performLongClick();
        // The latest dialog is the long-press menu, and s32EntryId picks which of its entries is
        // tapped.
        ShadowDialog.getLatestDialog().findViewById(s32EntryId).performClick();
    }

    /** Long-presses the sub-device's row, taps Edit, types the new name and confirms it. */
    private static void rename(Activity devices, String strName, String strNew) {
        longPress(devices, strName, R.id.tv_edit_dev);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.et_edit_name)).setText(strNew);
        // tv_sure confirms the new name typed in the edit dialog.
        name.findViewById(R.id.tv_sure).performClick();
    }

    /** Long-presses the zone module's row and taps Edit zone: its area screen, once it shows strAreas. */
    private static Activity zone(ActivityController<? extends Activity> devices, String strName, String strAreas)
            throws Exception {
        longPress(devices.get(), strName, R.id.tv_edit_zone);
        // The list screen is paused first, the same as in the add flow, and callers resume it once
        // they are done.
        devices.pause();
        Activity areas = StandInRun.nextScreen(devices.get()).get();
        // The method returns only once the screen shows strAreas, so callers change ticks that
        // have already loaded and not defaults.
        assertTrue(StandInRun.waitFor(() -> MaSettingNvrKeyboardAreaActivityTest.areas(areas).equals(strAreas),
                StandInRun.ANSWER_MS));
        return areas;
    }
}
