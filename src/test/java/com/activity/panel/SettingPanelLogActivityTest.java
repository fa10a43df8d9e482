package com.activity.panel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
import org.robolectric.RuntimeEnvironment;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingPanelLogActivityTest {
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

    /** The panel's log lists its events, an alarm raised since at the top. */
    @Test
    public void theLogListsThePanelsEvents() throws Exception {
        m_server.pushAlarm("PANEL0001", "1131", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingPanelLogActivity.class);
        intent.putExtra("IT_DEV_ID", "PANEL0001");
        intent.putExtra("IT_DEV_TYPE", 0x60000100L);
        SettingPanelLogActivity log = Robolectric.buildActivity(SettingPanelLogActivity.class, intent).setup().get();
        assertTrue(StandInRun.waitFor(() -> log.m_stMutilList.getList().size() == 3, 10000));
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(log).containsAll(java.util.Arrays.asList(
                log.getString(R.string.alarm_1131), log.getString(R.string.alarm_3401), "2026-12-16 21:05:12")), 10000));
    }
}
