/*
 * Checks the alarm phone numbers of the recorder named Shed NVR and the areas attached to each
 * phone. The test edits the second number through SettingRun, which first gives a value over the
 * length limit and expects the max-length message, then gives a value that is accepted. After
 * reopening, the area row's button opens the area screen. One area is set for the first phone and
 * one for the fourth, each saved, and both are read back separately. The areas and pick helpers
 * come from MaSettingNvrKeyboardAreaActivityTest.
 */
package com.activity.defense;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingAlarmPhoneActivityTest {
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
     * The 3536D recorder lists its alarm phone numbers; a number too long is refused, the second one changed is
     * kept; its area row opens each phone's areas: area 1 added to the first phone's and area 4 to the fourth
     * phone's (none of its own yet: it starts as the first's did) are kept apart after reopening.
     */
    @Test
    public void aChangedNumberIsKept() throws Exception {
        ActivityController<? extends Activity> phone = SettingRun.open("Shed NVR", MaVideoActivity.class,
                R.string.setting_dev_panel, R.string.setting_phone);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(phone.get()).containsAll(Arrays.asList(
                "13700001111", "07551234567")), StandInRun.ANSWER_MS));
        // Targets the second number's row by its label, the phone number string followed by "2:".
        String strNumber2 = phone.get().getString(R.string.setting_phone_number) + "2:";
        // Arguments in order: the row, a 21-digit value that must be refused, the message expected
        // for it, and the value that must then be kept.
        SettingRun.edit(phone, strNumber2, "075512345671234567890", phone.get().getString(R.string.all_set_input_reach_max), "07551234599");

        ActivityController<? extends Activity> again = SettingRun.reopen(phone.get());
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again.get()).containsAll(Arrays.asList(
                "13700001111", "07551234599")), StandInRun.ANSWER_MS));
        ListView list = (ListView) again.get().findViewById(R.id.lv_setting_system);
        // The area screen opens from the button inside the row, not from a tap on the row itself.
        StandInRun.row(list, again.get().getString(R.string.setting_area)).findViewById(R.id.layout_button).performClick();
        Activity areas = StandInRun.nextScreen(again.get()).get();
        // Before any change the first phone's areas read "0100"; checking area 1 makes it "1100",
        // which is what the read-back below expects.
        assertTrue(StandInRun.waitFor(() -> MaSettingNvrKeyboardAreaActivityTest.areas(areas).equals("0100"), StandInRun.ANSWER_MS));
        ((CheckBox) areas.findViewById(R.id.cb_area1)).setChecked(true);
        assertTrue(SettingRun.save(areas));
        // Switches to the phone at index 3, the fourth, whose areas must start as "0100", like the
        // first phone's did.
        MaSettingNvrKeyboardAreaActivityTest.pick(areas, 3, "0100");
        ((CheckBox) areas.findViewById(R.id.cb_area4)).setChecked(true);
        // Clears the toasts shown so far, so none left by the first save can count for the second
        // one.
        ShadowToast.reset();
        assertTrue(SettingRun.save(areas));

        // The reopened screen shows the first phone again with area 1 added ("1100"), and the
        // fourth phone must hold area 4 alone ("0101"), so the two saves did not overwrite each
        // other.
        Activity areasAgain = SettingRun.reopen(areas).get();
        assertTrue(StandInRun.waitFor(() -> MaSettingNvrKeyboardAreaActivityTest.areas(areasAgain).equals("1100"), StandInRun.ANSWER_MS));
        MaSettingNvrKeyboardAreaActivityTest.pick(areasAgain, 3, "0101");
    }
}
