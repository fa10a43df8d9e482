/*
 * Checks where the splash screen leads: with no saved login it starts the login screen, and after
 * a login and a simulated process end it goes straight to the main screen, which fetches the
 * device list again. Only the second test needs a server, so it starts and closes its own in
 * try/finally.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.MaApplication;
import com.jalrino.R;
import com.jalrino.StandInRun;
import com.seldeto.manage.NetProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaSplashActivityTest {

    /** A first start, with no saved login, leads to the login screen. */
    @Test
    public void firstStartShowsLogin() throws Exception {
        Activity splash = Robolectric.buildActivity(MaSplashActivity.class).setup().get();
        // The splash's next started activity is built and returned; with nothing saved it is
        // MaLoginActivity.
        Activity next = StandInRun.startNext(splash);
        assertEquals(MaLoginActivity.class, next.getClass());
    }

    /** A new start with a saved login logs in again and asks the server for the device list. */
    @Test
    public void autoLoginAsksForTheDeviceList() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
            StandInRun.logIn(login, "demo", "demo123");
            // The login is done once the login screen has queued its next activity.
            assertTrue(StandInRun.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, StandInRun.ANSWER_MS));
            // The main screen is built from the intent the login started, so the first run is set
            // up as the app would be.
            ActivityController<MaMainActivity> first = Robolectric.buildActivity(MaMainActivity.class,
                    shadowOf(login).getNextStartedActivity()).setup();
            // The process ends: the main screen goes, the network with it, and the lists in memory.
            first.pause().stop().destroy();
            // Robolectric keeps the one process, so the network, the foreground flag, the device
            // list and the toast record are reset by hand; the toast checked below can then only
            // come from the new start.
            NetProcess.destroy();
            MaApplication.setIsAppForeground(false);
            MaApplication.setMainDevList(null);
            ShadowToast.reset();

            Activity main = StandInRun.startNext(Robolectric.buildActivity(MaSplashActivity.class).setup().get());
            assertEquals(MaMainActivity.class, main.getClass());
            String strUpdated = RuntimeEnvironment.getApplication().getString(R.string.setting_device_list_update_success);
            // The device list update toast shows that the automatic login reached the server and
            // the list came back.
            assertTrue(StandInRun.waitFor(() -> strUpdated.equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));
        } finally {
            server.close();
        }
    }
}
