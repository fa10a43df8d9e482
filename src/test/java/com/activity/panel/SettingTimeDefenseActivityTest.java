package com.activity.panel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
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
public class SettingTimeDefenseActivityTest {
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

    /** The panel lists its timed arming periods. */
    @Test
    public void theTimersAreListed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingTimeDefenseActivity.class);
        intent.putExtra("IT_DEV_ID", "PANEL0001");
        intent.putExtra("IT_DEV_TYPE", 0x60000100L);
        SettingTimeDefenseActivity screen = Robolectric.buildActivity(SettingTimeDefenseActivity.class, intent).setup().get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(screen).containsAll(Arrays.asList(
                "22:00", "07:00", "09:00", "17:30")), 10000));
    }
}
