/*
 * Checks the SIA setting of the recorder named JSON recorder, which opens from
 * MaVideoHomeActivity. The test waits for the server, account, port and heartbeat, and types a
 * port that is not a valid number. The editor must stay open with a format-error toast. It then
 * types a new server address, saves through the title bar's right button, waits for the success
 * toast, and reads the value back from a freshly built screen. The CloudServer is closed in
 * finally.
 */
package com.activity.defense;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingSiaJsonActivityTest {

    /** The JSON recorder lists its own SIA settings; a port that is no number is refused, an edited server kept. */
    @Test
    public void anEditedServerIsKept() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            ActivityController<? extends Activity> sia = SettingRun.open("JSON recorder", MaVideoHomeActivity.class,
                    R.string.setting_dev_sia);
            assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(sia.get()).containsAll(
                    Arrays.asList("sia.example.net", "5678", "12000", "60")), StandInRun.ANSWER_MS));

            // An eleven-digit value that the port cannot take; SettingRun.type returns the editor
            // so its state can be checked.
            Activity editor = SettingRun.type(sia, "Port", "99999999999");
            // The editor stays open when the value is refused, so the bad port never reaches the
            // settings screen.
            assertFalse(editor.isFinishing());
            // Only the start of the toast is compared, so any text after the format-error message
            // is allowed.
            assertTrue(StandInRun.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                    .startsWith(editor.getString(R.string.all_set_format_err)), StandInRun.ANSWER_MS));
            SettingRun.type(sia, "Server address", "alarm.example");
            // Saved with the right button directly rather than SettingRun.save; success is judged
            // by the toast below.
            sia.get().findViewById(R.id.btn_right).performClick();
            assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(sia.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

            // A new screen built from the same intent must load the saved server from the device,
            // not from the first screen's state.
            Activity again = Robolectric.buildActivity(SettingSiaJsonActivity.class, sia.get().getIntent()).setup().get();
            assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).contains("alarm.example"), StandInRun.ANSWER_MS));
        } finally {
            server.close();
        }
    }
}
