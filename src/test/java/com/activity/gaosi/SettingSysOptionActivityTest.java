/*
 * Checks the system options of "Office S2" against a CloudServer started before and closed after
 * each test. The screen must show the "Beep" tone and volume 6. Tapping the "Alarm tone" row and
 * choosing item 2 in its dialog changes the tone. After SettingRun.save and SettingRun.reopen, the
 * screen must show "Voice" with the volume still 6.
 */
package com.activity.gaosi;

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
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingSysOptionActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The Gaosi S2's system options show its alarm tone and volume; the voice tone chosen and saved is kept. */
    @Test
    public void aChosenAlarmToneIsKept() throws Exception {
        Activity options = SettingRun.openView("Office S2", GsS2Activity.class, R.id.rl_acquire_system_options).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(options).containsAll(Arrays.asList(
                "Beep", "6")), StandInRun.ANSWER_MS));
        StandInRun.tapRow((ListView) options.findViewById(R.id.lv_setting_system), "Alarm tone");
        // Choosing item 2 in the tone dialog is what the reopened screen later shows as "Voice".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // save must report success before reopening.
        assertTrue(SettingRun.save(options));

        Activity again = SettingRun.reopen(options).get();
        // "6" must still show, so changing the tone did not change the volume.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(Arrays.asList(
                "Voice", "6")), StandInRun.ANSWER_MS));
    }
}
