/*
 * Robolectric test of the control screen for HiFi host HIFI0001. Before each case a CloudServer
 * starts, the user logs in as demo, and the push service starts. After each case the push service,
 * if it started, and the server are closed. open builds the screen with the host's row from
 * MaApplication.getMainDevList; volume reads the progress bar, and play reads which drawable
 * resource the play button shows. The test checks the status after volume up and after the play
 * key on the open screen, and again on a freshly opened screen.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.MaApplication;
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

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaHiFiHostCtrlNewActivityTest {
    private CloudServer m_server;
    private ServiceController<PushService> m_push;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        assertNotNull(StandInRun.waitForScreen(login, MaMainActivity.class, 60000));
        // The push service starts only after login has reached the main screen.
        m_push = StandInRun.startPush();
    }

    @After
    public void stopServer() {
        // m_push stays null if setup failed before it was assigned, so only a started service is
        // destroyed.
        if (m_push != null) {
            m_push.destroy();
        }
        m_server.close();
    }

    /**
     * Volume up and play on the HiFi host turn its volume up and start it playing: the open screen shows
     * the status the host reports after each key, and so does the screen opened again.
     */
    @Test
    public void volumeUpChangesTheHostsVolume() throws Exception {
        MaHiFiHostCtrlNewActivity hifi = open();
        // The host starts at volume 12 and playing, and a playing host shows the stop picture on
        // the button.
        assertTrue(StandInRun.waitFor(() -> volume(hifi) == 12 && play(hifi) == R.drawable.ic_stop_new, StandInRun.ANSWER_MS));
        assertEquals(32, ((ProgressBar) hifi.findViewById(R.id.pb_volume_progress)).getMax()); // the volume's range
        hifi.findViewById(R.id.ibtn_add_volume).performClick();
        assertTrue(StandInRun.waitFor(() -> volume(hifi) == 13, StandInRun.ANSWER_MS));
        StandInRun.waitFor(() -> false, 1100); // the screen takes one tap a second
        hifi.findViewById(R.id.ibtn_pause).performClick();
        // The play key on a playing host stops it: the button switches to the play picture and the
        // volume stays at 13.
        assertTrue(StandInRun.waitFor(() -> volume(hifi) == 13 && play(hifi) == R.drawable.ic_play_new, StandInRun.ANSWER_MS));
        hifi.finish();

        // A new screen reads the status again, so volume 13 and stopped must be what the host now
        // reports.
        MaHiFiHostCtrlNewActivity again = open();
        assertTrue(StandInRun.waitFor(() -> volume(again) == 13 && play(again) == R.drawable.ic_play_new, StandInRun.ANSWER_MS));
    }

    /** The picture of the play button: playing or stopped. */
    private static int play(MaHiFiHostCtrlNewActivity hifi) {
        // getCreatedFromResId gives the resource the drawable was loaded from, which can be
        // compared with R.drawable ids.
        return shadowOf(((ImageButton) hifi.findViewById(R.id.ibtn_pause)).getDrawable()).getCreatedFromResId();
    }

    private static int volume(MaHiFiHostCtrlNewActivity hifi) {
        return ((ProgressBar) hifi.findViewById(R.id.pb_volume_progress)).getProgress();
    }

    /** As the device list opens it: the host's row of the list. */
    private static MaHiFiHostCtrlNewActivity open() {
        HashMap<String, Object> hmHost = null;
        // The last row with DevId HIFI0001 wins. If no row matches, hmHost stays null and the
        // intent carries null.
        for (HashMap<String, Object> hmDev : MaApplication.getMainDevList()) {
            if ("HIFI0001".equals(hmDev.get("DevId"))) {
                hmHost = hmDev;
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaHiFiHostCtrlNewActivity.class);
        intent.putExtra("IT_HMDATA", hmHost);
        return Robolectric.buildActivity(MaHiFiHostCtrlNewActivity.class, intent).setup().get();
    }
}
