package com.activity.defense;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaIpcVideoEnZhiActivityTest {
    /**
     * The video requests the screen sends are read back from this server through getVideo.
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

    /** The EnZhi camera's video comes peer to peer, reaching the camera by its Did; the PTZ arrows turn it. */
    @Test
    public void enZhiVideoPlaysPeerToPeerAndTurns() throws Exception {
        Activity video = StandInRun.openDevice("Porch camera", MaIpcVideoEnZhiActivity.class);
        assertNotNull(video);
        // The ibtn_stop button starts the video here; after the click the server must hold a
        // Stream record for ENZHI0001 on channel 0.
        video.findViewById(R.id.ibtn_stop).performClick();
        assertTrue(StandInRun.waitFor(() -> m_server.getVideo("ENZHI0001", 0, "Stream") != null, StandInRun.ANSWER_MS));
        video.findViewById(R.id.ibtn_ptz).performClick();
        // The PTZ arrows exist only after ibtn_ptz is tapped, so the test waits for them before it
        // checks that the up arrow is enabled.
        assertTrue(StandInRun.waitFor(() -> video.findViewById(R.id.btn_top) != null, 2000));
        assertTrue(video.findViewById(R.id.btn_top).isEnabled());
        video.findViewById(R.id.btn_top).performClick();
        // A Ptz record on the server shows that the turn command left the screen.
        assertTrue(StandInRun.waitFor(() -> m_server.getVideo("ENZHI0001", 0, "Ptz") != null, StandInRun.ANSWER_MS));
    }

    /** Recording before the video is open only says so. */
    @Test
    public void recordBeforeTheVideoAsksToOpenIt() throws Exception {
        Activity video = StandInRun.openDevice("Porch camera", MaIpcVideoEnZhiActivity.class);
        // The play button (ibtn_stop) is never tapped here, so no video has been opened.
        video.findViewById(R.id.ibtn_record).performClick();
        String strOpen = RuntimeEnvironment.getApplication().getString(R.string.video_open_please);
        assertTrue(StandInRun.waitFor(() -> strOpen.equals(ShadowToast.getTextOfLatestToast()), 2000));
    }

    /** LAN search (P2P on) lists the two cameras on the network that no account has yet. */
    @Test
    public void lanSearchFindsTheNewCameras() throws Exception {
        // The camera screen returned here is not used; only the search screen built after it is
        // checked.
        StandInRun.openDevice("Porch camera", MaIpcVideoEnZhiActivity.class);
        Activity search = Robolectric.buildActivity(MaLanSearchActivity.class).setup().get();
        // The tap on layout_config starts the search, and the list then fills with the results.
        search.findViewById(R.id.layout_config).performClick();
        ListView list = (ListView) search.findViewById(R.id.lv_dev);
        assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 2, StandInRun.ANSWER_MS));
        assertEquals(2, list.getAdapter().getCount());
    }
}
