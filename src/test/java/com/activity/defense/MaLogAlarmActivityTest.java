package com.activity.defense;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalrino.StandInRun;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaLogAlarmActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        assertNotNull(StandInRun.waitForScreen(login, MaMainActivity.class, 60000));
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The recorder's alarm log lists its alarms. */
    @Test
    public void theAlarmLogListsTheAlarms() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaLogAlarmActivity.class);
        intent.putExtra("IT_DEV_ID", "DVR0001");
        intent.putExtra("IT_DEV_TYPE", 0x50040004L);
        MaLogAlarmActivity screen = Robolectric.buildActivity(MaLogAlarmActivity.class, intent).setup().get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(screen).containsAll(Arrays.asList(
                "2026-12-16 22:14:05", "2026-12-15 03:40:51")), 10000));
    }
}
