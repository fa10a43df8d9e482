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

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaIpcVideoEnZhiActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The EnZhi camera's video comes peer to peer: its P2P handle reaches the camera by its Did through the server. */
    @Test
    public void enZhiVideoPlaysPeerToPeer() throws Exception {
        Activity video = StandInRun.openDevice("Porch camera", MaIpcVideoEnZhiActivity.class);
        assertNotNull(video);
        video.findViewById(R.id.ibtn_stop).performClick();
        assertTrue(StandInRun.waitFor(() -> m_server.getVideo("ENZHI0001", 0, "Stream") != null, 10000));
    }

    /** LAN search (P2P on) lists the two cameras on the network that no account has yet. */
    @Test
    public void lanSearchFindsTheNewCameras() throws Exception {
        StandInRun.openDevice("Porch camera", MaIpcVideoEnZhiActivity.class);
        Activity search = Robolectric.buildActivity(MaLanSearchActivity.class).setup().get();
        search.findViewById(R.id.layout_config).performClick();
        ListView list = (ListView) search.findViewById(R.id.lv_dev);
        assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        assertEquals(2, list.getAdapter().getCount());
    }
}
