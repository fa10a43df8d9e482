/*
 * Checks the system settings screen of "JSON recorder" against a CloudServer started for this
 * test. SettingRun.open walks from MaVideoHomeActivity through the panel and system setting
 * entries. The list must load twelve rows with the five delay values shown. An eleven-digit entry
 * delay must leave the editor open with a format-error toast. Force arming, switched on and saved,
 * must read as on in a fresh SettingSysJsonActivity built from the same intent. The server is
 * closed in finally, so a failed assertion still closes it.
 */
package com.activity.defense;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;
import com.view.SlipButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingSysJsonActivityTest {

    /** The JSON recorder lists its own delays and switches; a delay that is no number is refused, force arming turned on kept. */
    @Test
    public void forceArmingTurnedOnIsKept() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            ActivityController<? extends Activity> sys = SettingRun.open("JSON recorder", MaVideoHomeActivity.class,
                    R.string.setting_dev_panel, R.string.setting_system);
            ListView list = (ListView) sys.get().findViewById(R.id.lv_setting_system);
            // The wait passes only when the row count is twelve and all five values are visible,
            // both within StandInRun.ANSWER_MS; force arming must start off.
            assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 12
                    && StandInRun.visibleTexts(sys.get()).containsAll(Arrays.asList("30", "60", "5", "12", "10")), StandInRun.ANSWER_MS));
            assertFalse(forceArming(list).isSelect());

            // SettingRun.type enters the text into the "Entry delay (s)" row's editor and returns
            // that editor; it must still be open, so the value was not taken.
            Activity editor = SettingRun.type(sys, "Entry delay (s)", "99999999999");
            assertFalse(editor.isFinishing());
            assertTrue(StandInRun.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                    .startsWith(editor.getString(R.string.all_set_format_err)), StandInRun.ANSWER_MS));
            // The switch is changed first and sent only by the btn_right click; the success toast
            // confirms the send.
            forceArming(list).performClick();
            sys.get().findViewById(R.id.btn_right).performClick();
            assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(sys.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

            // A new activity built from the first one's intent has its own list, so a switch that
            // is on there cannot come from the old view's state.
            Activity again = Robolectric.buildActivity(SettingSysJsonActivity.class, sys.get().getIntent()).setup().get();
            ListView listAgain = (ListView) again.findViewById(R.id.lv_setting_system);
            assertTrue(StandInRun.waitFor(() -> listAgain.getAdapter().getCount() == 12 && forceArming(listAgain).isSelect(), StandInRun.ANSWER_MS));
        } finally {
            server.close();
        }
    }

    /**
     * Returns the SlipButton in the "Force arming" row, whose isSelect gives the switch's state.
     */
    private static SlipButton forceArming(ListView list) {
        return (SlipButton) StandInRun.row(list, "Force arming").findViewById(R.id.sbtn_zone_bypass);
    }
}
