/*
 * Opens a DVR's video screen and switches to the second tab of its fragment switcher. It then
 * opens replay and checks that play starts the day's first recording, read back from the server's
 * record for channel index 0.
 */
package com.activity.defense;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioGroup;

import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaReplayActivityTest {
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

    /** Functions ▸ replay lists the day's recordings of channel 1; play starts the first one on the recorder. */
    @Test
    public void replayPlaysTheDaysFirstRecording() throws Exception {
        Activity video = StandInRun.openDevice("Garage DVR", MaVideoActivity.class);
        RadioGroup group = (RadioGroup) video.findViewById(R.id.rg_fragmentCtrl);
        // Child 1 is the second tab. The replay button only appears once that tab's fragment is
        // shown, hence the wait.
        group.getChildAt(1).performClick();
        assertTrue(StandInRun.waitFor(() -> video.findViewById(R.id.btn_replay) != null, 3000));
        video.findViewById(R.id.btn_replay).performClick();
        Activity replay = StandInRun.waitForScreen(video, MaReplayActivity.class, 3000);
        assertNotNull(replay);

        // the reply's two recordings are on the bar (no "No recording found"): play starts from the first, 01:00:00
        StandInRun.waitFor(() -> false, 1000);
        // After a one-second pause, no no-replay toast means the listing found recordings.
        assertFalse(ShadowToast.showedToast(replay.getString(R.string.all_no_replay)));
        replay.findViewById(R.id.btn_ctrl).performClick();
        // 3600 seconds is 01:00:00, the first recording's start. getVideo reports it for DVR0001,
        // channel index 0, under Replay.
        assertTrue(StandInRun.waitFor(() -> "3600".equals(m_server.getVideo("DVR0001", 0, "Replay")), StandInRun.ANSWER_MS));
    }
}
