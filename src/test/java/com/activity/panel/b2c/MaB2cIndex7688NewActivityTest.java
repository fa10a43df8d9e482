/*
 * Drives the MAX panel's area screen under Robolectric against a CloudServer started before each
 * test. Setup logs in as demo, waits for the main screen and starts the push service, and teardown
 * destroys that service before closing the server. The test gets the screen through open(), which
 * hands it the device-list row for MAXPANEL01, and reads the defense label through state(). It
 * checks that a stay command on area 2 survives a clear-alarm tap and shows again on a freshly
 * opened screen.
 */
package com.activity.panel.b2c;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
import com.jalrino.PushService;
import com.jalrino.R;
import com.jalrino.StandInRun;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaB2cIndex7688NewActivityTest {
    private CloudServer m_server;
    /**
     * Controller for the push service, kept so teardown can destroy it.
     */
    private ServiceController<PushService> m_push;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        // The test body runs only once login has reached the main screen, waiting up to 60000 ms;
        // open() later reads the device list that the main screen holds.
        assertNotNull(StandInRun.waitForScreen(login, MaMainActivity.class, 60000));
        m_push = StandInRun.startPush();
        assertNotNull(m_push);
    }

    @After
    public void stopServer() {
        m_push.destroy();
        m_server.close();
    }

    /**
     * The MAX panel shows each area's state; staying area 2 is reported by the panel and shown at once, kept
     * through a clear, and shown on reopening.
     */
    @Test
    public void stayingAnAreaIsKept() throws Exception {
        MaB2cIndex7688NewActivity panel = open();
        // Before any area is picked, the label shows the disarm text. Tapping area 2 switches it
        // to arm, and that is checked at once without waiting, so picking an area changes the
        // label without a server round trip.
        assertTrue(StandInRun.waitFor(() -> state(panel).equals(panel.getString(R.string.all_status_disarm)), StandInRun.ANSWER_MS));
        panel.findViewById(R.id.ibtn_area_2).performClick();
        assertTrue(state(panel).equals(panel.getString(R.string.all_status_arm)));

        panel.findViewById(R.id.ll_stayDefense).performClick();
        assertTrue(StandInRun.waitFor(() -> state(panel).equals(panel.getString(R.string.all_status_stay)), StandInRun.ANSWER_MS));
        // The toast count is taken before the clear, so the wait can require exactly one new toast
        // whatever earlier steps showed.
        int s32Toasts = ShadowToast.shownToastCount();
        panel.findViewById(R.id.btn_clearAlarm).performClick();
        assertTrue(StandInRun.waitFor(() -> ShadowToast.shownToastCount() == s32Toasts + 1, StandInRun.ANSWER_MS));
        panel.finish();

        MaB2cIndex7688NewActivity again = open();
        // The new screen again starts at disarm, and reads stay only once area 2 is picked. The
        // stay state therefore has to come back from the panel, not from the finished screen.
        assertTrue(StandInRun.waitFor(() -> state(again).equals(again.getString(R.string.all_status_disarm)), StandInRun.ANSWER_MS));
        again.findViewById(R.id.ibtn_area_2).performClick();
        assertTrue(state(again).equals(again.getString(R.string.all_status_stay)));
    }

    private static String state(MaB2cIndex7688NewActivity panel) {
        return ((TextView) panel.findViewById(R.id.tv_defense)).getText().toString();
    }

    /** As the device list opens it: the panel's row of the list. */
    private static MaB2cIndex7688NewActivity open() {
        // Stays null if no MAXPANEL01 row exists; if there are several such rows, the last one
        // wins.
        HashMap<String, Object> hmPanel = null;
        for (HashMap<String, Object> hmDev : MaApplication.getMainDevList()) {
            if ("MAXPANEL01".equals(hmDev.get("DevId"))) {
                hmPanel = hmDev;
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaB2cIndex7688NewActivity.class);
        // The row map is passed whole under IT_HMDATA, the extra the screen reads its device from.
        intent.putExtra("IT_HMDATA", hmPanel);
        return Robolectric.buildActivity(MaB2cIndex7688NewActivity.class, intent).setup().get();
    }
}
