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
public class SettingTimeDefenseEnActivityTest {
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

    /** The recorder lists its timed arming periods. */
    @Test
    public void theTimersAreListed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingTimeDefenseEnActivity.class);
        intent.putExtra("IT_DEV_ID", "DVR0001");
        intent.putExtra("IT_DEV_TYPE", 0x50040004L);
        SettingTimeDefenseEnActivity screen = Robolectric.buildActivity(SettingTimeDefenseEnActivity.class, intent).setup().get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(screen).containsAll(Arrays.asList(
                "22:00", "06:30", "09:00", "18:00")), 10000));
    }
}
