/*
 * Checks camera binding for the "Desk" channel of "Office S2" against a CloudServer started for
 * this test. The channel's settings icon opens GsCameraSettingsActivity, where a search must list
 * two waiting cameras. Binding the first one shows its MAC, and a second binding is refused with a
 * toast. Two more screens built from the same intent then check that the binding was kept and that
 * removing it was kept too. The server is closed in finally.
 */
package com.activity.gaosi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class GsCameraSettingsActivityTest {

    /**
     * A channel's camera search lists the S2's waiting cameras; one is bound (a second is refused) and stays bound
     * when reopened; unbound there, the channel shows no camera when reopened again.
     */
    @Test
    public void aFoundCameraStaysBoundToTheChannel() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            Activity s2 = StandInRun.openDevice("Office S2", GsS2Activity.class);
            // Tapping iv_settings in the "Desk" row starts the next screen, which
            // StandInRun.startNext returns.
            StandInRun.row((ListView) s2.findViewById(R.id.lv_setting_system), "Desk").findViewById(R.id.iv_settings).performClick();
            Activity camera = StandInRun.startNext(s2);
            assertEquals(GsCameraSettingsActivity.class, camera.getClass());
            assertTrue(StandInRun.waitFor(() -> camera.findViewById(R.id.btn_search_ipc).isShown(), StandInRun.ANSWER_MS));
            camera.findViewById(R.id.btn_search_ipc).performClick();
            ListView list = (ListView) camera.findViewById(R.id.lv_new_ipc);
            // Two cameras must appear in lv_new_ipc before either is bound.
            assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 2, StandInRun.ANSWER_MS));

            // Each row view is built from the adapter's getView, and its btn_binding is clicked on
            // that view.
            list.getAdapter().getView(0, null, list).findViewById(R.id.btn_binding).performClick();
            // The expected text is the bind-device string followed directly by the first camera's
            // MAC, 00:1A:2B:3C:4D:70.
            String strBound = camera.getString(R.string.setting_bind_device) + "00:1A:2B:3C:4D:70";
            TextView mac = (TextView) camera.findViewById(R.id.tv_mac);
            assertTrue(StandInRun.waitFor(() -> strBound.equals(mac.getText().toString()), StandInRun.ANSWER_MS));
            // With one camera already bound, binding the second one must show the refusal toast.
            list.getAdapter().getView(1, null, list).findViewById(R.id.btn_binding).performClick();
            assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast("只能绑定一个摄像机"), StandInRun.ANSWER_MS));

            // A screen built from the same intent must show the same MAC, so the binding is held
            // beyond the first screen.
            Activity again = Robolectric.buildActivity(GsCameraSettingsActivity.class, camera.getIntent()).setup().get();
            TextView macAgain = (TextView) again.findViewById(R.id.tv_mac);
            assertTrue(StandInRun.waitFor(() -> strBound.equals(macAgain.getText().toString()), StandInRun.ANSWER_MS));
            again.findViewById(R.id.btn_remove_binding).performClick();
            // Removing the binding changes the MAC text on that same screen to the unbind message.
            assertTrue(StandInRun.waitFor(() -> "已解除绑定!".equals(macAgain.getText().toString()), StandInRun.ANSWER_MS));

            Activity unbound = Robolectric.buildActivity(GsCameraSettingsActivity.class, camera.getIntent()).setup().get();
            TextView macUnbound = (TextView) unbound.findViewById(R.id.tv_mac);
            // A third screen must show the unbounded text, with the search button shown and the
            // remove-binding button hidden.
            assertTrue(StandInRun.waitFor(() -> unbound.getString(R.string.setting_unbounded).equals(macUnbound.getText().toString())
                    && unbound.findViewById(R.id.btn_search_ipc).isShown() && !unbound.findViewById(R.id.btn_remove_binding).isShown(), StandInRun.ANSWER_MS));
        } finally {
            server.close();
        }
    }
}
