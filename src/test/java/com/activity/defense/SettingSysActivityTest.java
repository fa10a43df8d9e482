/*
 * Checks a DVR's settings menu, its other settings, and two kinds of system setting editors. The
 * test opens the menu through the device screen's settings button and requires it to be
 * MaSettingDvrActivity. It checks the voice and infrared switches on the other settings screen,
 * then reaches the system settings through the panel screen. The tone is changed with
 * SimpleEnuActivity and the alarm limit with SimpleBitSettingActivity. Each editor is built by
 * hand from the intent the system screen started for a result, and its result is handed back
 * through the shadow. The test then saves, reopens, and reads both values back.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.jalrino.R;
import com.jalrino.StandInRun;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingSysActivityTest {

    /**
     * A recorder's other settings show their two switches; its system settings open a choice (the tone) and a
     * bit field (the alarm limit, its switches named after it) in their screens, and both changes are saved and read back.
     */
    @Test
    public void aChoiceAndABitFieldAreSavedAndReadBack() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            // The settings button of the device screen must open the DVR settings menu, as the
            // class check below requires.
            Activity video = StandInRun.openDevice("Garage DVR", MaVideoActivity.class);
            video.findViewById(R.id.btn_right).performClick();
            Activity menu = StandInRun.startNext(video);
            assertEquals(MaSettingDvrActivity.class, menu.getClass());
            Activity others = tap(menu, menu.getString(R.string.setting_others));
            assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(others).containsAll(Arrays.asList(
                    menu.getString(R.string.setting_voice), menu.getString(R.string.setting_infrared))), StandInRun.ANSWER_MS));
            Activity panel = tap(menu, menu.getString(R.string.setting_dev_panel));
            StandInRun.tapRow((ListView) panel.findViewById(R.id.lv_setting_system), menu.getString(R.string.setting_system));
            // Built from the panel's started intent and kept as a controller, so its lifecycle can
            // be driven once the editors return.
            ActivityController<SettingSysActivity> controller = Robolectric.buildActivity(SettingSysActivity.class,
                    shadowOf(panel).getNextStartedActivity()).setup();
            Activity sys = controller.get();
            ListView list = (ListView) sys.findViewById(R.id.lv_setting_system);
            // All 12 rows must have loaded before a row is looked up by its title.
            assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 12, StandInRun.ANSWER_MS));
            assertTrue(StandInRun.texts(StandInRun.row(list, "Arm/disarm tone")).contains("Low"));

            // the tone: tapping the chosen entry keeps the list open, High is taken
            Intent enu = edit(sys, "Arm/disarm tone", SimpleEnuActivity.class);
            // Built by hand from the intent that edit returned, since the started activity is only
            // recorded, not run.
            Activity tone = Robolectric.buildActivity(SimpleEnuActivity.class, enu).setup().get();
            // Item 1 is the current value, Low; tapping it must not close the list.
            shadowOf((ListView) tone.findViewById(R.id.lv_setting_system)).performItemClick(1);
            assertFalse(tone.isFinishing());
            // Item 2, High, is a new choice; its result code and intent are then handed back to
            // the system screen as its activity result.
            shadowOf((ListView) tone.findViewById(R.id.lv_setting_system)).performItemClick(2);
            shadowOf(sys).receiveResult(enu, shadowOf(tone).getResultCode(), shadowOf(tone).getResultIntent());
            // the alarm limit (1 and 3 on): 2 turned on too
            Intent bit = edit(sys, "Alarm limit", SimpleBitSettingActivity.class);
            Activity limit = Robolectric.buildActivity(SimpleBitSettingActivity.class, bit).setup().get();
            ListView listLimit = (ListView) limit.findViewById(R.id.lv_setting_system);
            // The switches are named after the setting, Alarm limit 1 to Alarm limit 8.
            assertTrue(StandInRun.row(listLimit, "Alarm limit 1") != null && StandInRun.row(listLimit, "Alarm limit 8") != null);
            // Child 1 is the second row's switch, so limit 2 is turned on next to 1 and 3.
            listLimit.getChildAt(1).findViewById(R.id.sbtn_zone_bypass).performClick();
            // The right button ends the editor with its result, which is then handed to the system
            // screen.
            limit.findViewById(R.id.btn_right).performClick();
            shadowOf(sys).receiveResult(bit, shadowOf(limit).getResultCode(), shadowOf(limit).getResultIntent());

            controller.pause().resume(); // back from the editors
            // Saves all changes; success is judged by the toast.
            sys.findViewById(R.id.btn_right).performClick();
            String strOk = sys.getString(R.string.all_ctrl_success);
            assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strOk), StandInRun.ANSWER_MS));
            Activity again = Robolectric.buildActivity(SettingSysActivity.class, sys.getIntent()).setup().get();
            ListView listAgain = (ListView) again.findViewById(R.id.lv_setting_system);
            assertTrue(StandInRun.waitFor(() -> listAgain.getAdapter().getCount() == 12
                    && StandInRun.texts(StandInRun.row(listAgain, "Arm/disarm tone")).contains("High"), StandInRun.ANSWER_MS));
            // The part after | is 7 = 1 + 2 + 4, which fits limits 1, 2 and 3 being on; with 1 and
            // 3 alone it would be 5.
            assertEquals("BIT,0,0|7", edit(again, "Alarm limit", SimpleBitSettingActivity.class).getStringExtra("PARA"));
        } finally {
            server.close();
        }
    }

    /** Taps the menu row and returns the screen it opens. */
    private static Activity tap(Activity menu, String strRow) throws Exception {
        StandInRun.tapRow((ListView) menu.findViewById(R.id.lv_setting_system), strRow);
        return StandInRun.startNext(menu);
    }

    /** Taps the setting row and returns the editor it starts for result. */
    private static Intent edit(Activity activity, String strRow, Class<?> cls) {
        StandInRun.tapRow((ListView) activity.findViewById(R.id.lv_setting_system), strRow);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
