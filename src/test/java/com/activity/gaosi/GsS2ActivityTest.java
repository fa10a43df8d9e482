/*
 * Checks that the channels of the online "Office S2" recorder show as online, using a CloudServer
 * started before and closed after each test. The test logs in through MaLoginActivity as demo,
 * waits for MaMainActivity and taps the device in its area list. In the GsS2Activity that opens,
 * both the "Desk" and "Door" rows must hold their own name and the online text.
 */
package com.activity.gaosi;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class GsS2ActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The online S2 recorder from the device list shows each of its channels online. */
    @Test
    public void channelsOfAnOnlineRecorderShowOnline() throws Exception {
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        // Login is given up to 60000 ms to reach the main screen, longer than the ANSWER_MS used
        // for later steps.
        Activity main = StandInRun.waitForScreen(login, MaMainActivity.class, 60000);
        ListView listDev = (ListView) main.findViewById(R.id.lv_area_dev);
        // tapRow is inside waitFor, so it is retried until the "Office S2" row exists and has been
        // tapped.
        assertTrue(StandInRun.waitFor(() -> StandInRun.tapRow(listDev, "Office S2"), StandInRun.ANSWER_MS));

        Activity s2 = StandInRun.waitForScreen(main, GsS2Activity.class, StandInRun.ANSWER_MS);
        ListView listCh = (ListView) s2.findViewById(R.id.lv_setting_system);
        String strOnline = s2.getString(R.string.all_dev_online);
        // Each row's texts must contain both the channel name and the online string; either one
        // alone fails.
        assertTrue(StandInRun.texts(StandInRun.row(listCh, "Desk")).containsAll(Arrays.asList("Desk", strOnline)));
        assertTrue(StandInRun.texts(StandInRun.row(listCh, "Door")).containsAll(Arrays.asList("Door", strOnline)));
    }
}
