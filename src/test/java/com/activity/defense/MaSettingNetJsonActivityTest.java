/*
 * Edits the basic network settings of a recorder that uses JSON, against a server started and
 * closed inside the test. The test waits for the recorder's own addresses. A too-long IP must keep
 * the editor open with a maximum-length toast, and a valid IP is typed and saved with the
 * right-hand button. A new screen built from the same intent must then show it.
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
public class MaSettingNetJsonActivityTest {

    /** The JSON recorder lists its own addresses; an address longer than its field is refused, an edited one kept. */
    @Test
    public void anEditedAddressIsKept() throws Exception {
        // Closed in finally, so a failed assert still stops the server.
        CloudServer server = StandInRun.startServer();
        try {
            ActivityController<? extends Activity> net = SettingRun.open("JSON recorder", MaVideoHomeActivity.class,
                    R.string.setting_dev_net_basic);
            assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(net.get()).containsAll(
                    Arrays.asList("192.168.1.13", "255.255.255.0", "8.8.4.4", "00:1A:2B:3C:4D:65")), StandInRun.ANSWER_MS));

            // type returns the editor activity. It stays open, not finishing, when the input
            // reaches the field's maximum length.
            Activity editor = SettingRun.type(net, "IP address", "192.168.1.1333");
            assertFalse(editor.isFinishing());
            assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(editor.getString(R.string.all_set_input_reach_max)), StandInRun.ANSWER_MS));
            // The accepted value leaves the editor. It is only sent once btn_right is pressed.
            SettingRun.type(net, "IP address", "192.168.1.9");
            net.get().findViewById(R.id.btn_right).performClick();
            assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(net.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

            Activity again = Robolectric.buildActivity(MaSettingNetJsonActivity.class, net.get().getIntent()).setup().get();
            assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).contains("192.168.1.9"), StandInRun.ANSWER_MS));
        } finally {
            server.close();
        }
    }
}
