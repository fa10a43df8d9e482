/*
 * Checks the panel's wireless sensor list. The two codes load, a code out of format is refused,
 * and new codes for the first two sensors are saved and read back on a reopened screen. No editor
 * activity is built. The test takes the intent each row tap starts and hands results back through
 * receiveResult, with the new code in the PARA extra. Each result is answered by a toast, and a
 * later toast replaces the earlier one.
 */
package com.activity.panel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingWirelessDeviceActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The panel's wireless sensors: a code out of format is refused; codes typed for two sensors are kept by the panel. */
    @Test
    public void changedSensorCodesAreKept() throws Exception {
        Activity sensors = SettingRun.openWith("Alarm panel", MaB2cIndexNewActivity.class,
                R.id.iv_setting, R.string.setting_wireless, R.string.wireless_sensor).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(sensors).containsAll(Arrays.asList(
                "100200041", "100200042")), StandInRun.ANSWER_MS));
        ListView list = (ListView) sensors.findViewById(R.id.lv_list);
        // A null view is enough for the list to report the tap on position 0 to the screen, which
        // then starts its editor.
        list.performItemClick(null, 0, 0);
        Intent edit = shadowOf(sensors).getNextStartedActivity();
        // The result carries the new code under PARA; this value draws the format error.
        shadowOf(sensors).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("PARA", "STR,9|300200111"));
        String strFormatErr = sensors.getString(R.string.all_set_format_err);
        // Comparing with the latest toast, not any toast shown, keeps an older toast from
        // satisfying the check; this waits up to 2000 ms.
        assertTrue(StandInRun.waitFor(() -> strFormatErr.equals(ShadowToast.getTextOfLatestToast()), 2000));

        String strSuccess = sensors.getString(R.string.all_ctrl_success);
        // The same request intent is reused, so this second result is also for the first sensor
        // and must end in the success toast.
        shadowOf(sensors).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("PARA", "STR,9|101045220"));
        assertTrue(StandInRun.waitFor(() -> strSuccess.equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));
        list.performItemClick(null, 1, 0);
        // The second sensor's result is not checked by toast; the reopened screen must show both
        // new codes.
        shadowOf(sensors).receiveResult(shadowOf(sensors).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("PARA", "STR,9|077088099"));

        Activity again = SettingRun.reopen(sensors).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(Arrays.asList(
                "101045220", "077088099")), StandInRun.ANSWER_MS));
    }
}
