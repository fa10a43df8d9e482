/*
 * Checks time-seek playback for channel 0 of "Office S2" against a CloudServer started before and
 * closed after each test. The test goes from GsS2Activity to GsVideoActivity and then, through
 * btn_record, to MaReplayTimeSeekActivity. After a one-second pause it presses play and asks the
 * server for the replay value of GS0001's channel 0.
 */
package com.activity.gaosi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaReplayTimeSeekActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** A Gaosi channel's playback lists the day's recordings; play starts the first one, 06:00:00. */
    @Test
    public void timeSeekPlaysTheDaysFirstRecording() throws Exception {
        Activity s2 = StandInRun.openDevice("Office S2", GsS2Activity.class);
        ListView list = (ListView) s2.findViewById(R.id.lv_setting_system);
        // The adapter's view for position 0 is passed as the clicked row, so this is the first
        // channel.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity video = StandInRun.waitForScreen(s2, GsVideoActivity.class, 3000);
        video.findViewById(R.id.btn_record).performClick();
        Activity seek = StandInRun.waitForScreen(video, MaReplayTimeSeekActivity.class, 3000);
        assertNotNull(seek);

        // A waitFor whose condition is never true just pauses for 1000 ms before play is pressed;
        // its result is ignored.
        StandInRun.waitFor(() -> false, 1000);
        seek.findViewById(R.id.btn_ctrl).performClick();
        // The server's replay value must be "21600", which is 06:00:00 counted in seconds: 6 ×
        // 3600 = 21600.
        assertTrue(StandInRun.waitFor(() -> "21600".equals(m_server.getVideo("GS0001", 0, "Replay")), StandInRun.ANSWER_MS));
    }
}
