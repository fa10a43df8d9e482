/*
 * Checks the IP camera's video settings against a server. The test opens the screen through
 * SettingRun from the device's video screen and waits for the motion and flip rows. It then picks
 * vertical flip and saves, and builds a new settings activity from the same intent to see the flip
 * reloaded.
 */
package com.activity.defense;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaSettingIpcCameraVdaXmlActivityTest {
    /**
     * A new server for each test, started before it and closed after it.
     */
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The camera's video settings show motion detection and image flip; a flip picked and saved is kept. */
    @Test
    public void aPickedFlipIsKept() throws Exception {
        // The open returns a controller, so get() below always gives its current activity.
        ActivityController<? extends Activity> camera = SettingRun.open("Front door camera", MaIpcVideoActivity.class,
                R.string.setting_dev_video);
        // containsAll allows other texts on screen. Normal is the flip value before the change.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(camera.get()).containsAll(Arrays.asList(
                "Motion detection", "Image flip", "Normal")), StandInRun.ANSWER_MS));
        SettingRun.pick(camera, "Image flip", "Vertical flip");
        camera.get().findViewById(R.id.btn_right).performClick();
        String strOk = camera.get().getString(R.string.all_ctrl_success);
        // showedToast matches any toast shown so far, not only the latest one.
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strOk), StandInRun.ANSWER_MS));

        // The new activity loads from the server, so Vertical flip can only show if the save
        // reached it.
        Activity again = Robolectric.buildActivity(MaSettingIpcCameraVdaXmlActivity.class, camera.get().getIntent()).setup().get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).contains("Vertical flip"), StandInRun.ANSWER_MS));
    }
}
