package com.activity.defense;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.jalrino.R;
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

    /** The recorder's log menu: the alarm log lists its alarms, the operation log its operators and the system log its events, none with a zone of 0. */
    @Test
    public void theLogsListTheirRows() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingLogActivity.class);
        intent.putExtra("IT_DEV_ID", "DVR0001");
        intent.putExtra("IT_DEV_TYPE", 0x50040004L);
        Activity menu = Robolectric.buildActivity(SettingLogActivity.class, intent).setup().get();
        Activity alarm = open(menu, 0);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(alarm).containsAll(Arrays.asList(
                "2026-12-16 22:14:05", "2026-12-15 03:40:51")), 10000));
        Activity operation = open(menu, 1);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(operation).containsAll(Arrays.asList(
                "2026-12-16 21:00:12", "admin", "demo")), 10000));
        assertFalse(StandInRun.visibleTexts(operation).contains("0"));
        Activity system = open(menu, 2);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(system).containsAll(Arrays.asList(
                "AC power restored", "AC power loss")), 10000));
        assertFalse(StandInRun.visibleTexts(system).contains("0"));
    }

    private static Activity open(Activity menu, int s32Row) throws Exception {
        shadowOf((ListView) menu.findViewById(R.id.lv_setting_system)).performItemClick(s32Row);
        return StandInRun.startNext(menu);
    }
}
