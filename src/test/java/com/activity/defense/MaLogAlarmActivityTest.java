/*
 * Opens the log menu in the settings of "Front door camera" through SettingRun. It then opens the
 * alarm, operation and system logs, which are rows 0, 1 and 2. Each check waits for the texts
 * shown to include the rows the server sent.
 */
package com.activity.defense;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaLogAlarmActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The camera's log menu: the alarm log lists its alarms, the operation log its operators and the system log its events, none with a zone of 0. */
    @Test
    public void theLogsListTheirRows() throws Exception {
        Activity menu = SettingRun.open("Front door camera", MaIpcVideoActivity.class, R.string.setting_dev_log).get();
        Activity alarm = open(menu, 0);
        // containsAll is used, so the order of the rows and any other texts on screen do not
        // matter.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(alarm).containsAll(Arrays.asList(
                "2026-12-16 19:33:20", "Perimeter alarm", "2026-12-11 08:02:56", "Panic alarm")), StandInRun.ANSWER_MS));
        Activity operation = open(menu, 1);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(operation).containsAll(Arrays.asList(
                "2026-12-16 18:00:05", "demo", "admin")), StandInRun.ANSWER_MS));
        // No text on the screen may be exactly "0", so a zone of 0 must not show as a value.
        assertFalse(StandInRun.visibleTexts(operation).contains("0"));
        Activity system = open(menu, 2);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(system).containsAll(Arrays.asList(
                "AC power loss", "AC power restored")), StandInRun.ANSWER_MS));
        assertFalse(StandInRun.visibleTexts(system).contains("0"));
    }

    /**
     * Taps row s32Row of the menu's list and returns the screen that the tap starts; all three
     * logs are opened from the same menu screen.
     */
    private static Activity open(Activity menu, int s32Row) throws Exception {
        shadowOf((ListView) menu.findViewById(R.id.lv_setting_system)).performItemClick(s32Row);
        return StandInRun.startNext(menu);
    }
}
