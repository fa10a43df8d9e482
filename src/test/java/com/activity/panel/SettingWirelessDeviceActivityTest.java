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

    /** The 66 panel lists its emergency buttons; a code out of format is refused, a good one is kept by the panel. */
    @Test
    public void aChangedButtonCodeIsKept() throws Exception {
        Activity buttons = SettingRun.openWith("GSM panel", MaB2cIndexNewActivity.class,
                R.id.iv_setting, R.string.wireless_title_emergency).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(buttons).containsAll(Arrays.asList(
                "100200111", "100200112")), StandInRun.ANSWER_MS));
        ((ListView) buttons.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
        Intent edit = shadowOf(buttons).getNextStartedActivity();
        shadowOf(buttons).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("PARA", "NUM,9,9|300200111"));
        String strFormatErr = buttons.getString(R.string.all_set_format_err);
        assertTrue(StandInRun.waitFor(() -> strFormatErr.equals(ShadowToast.getTextOfLatestToast()), 2000));

        shadowOf(buttons).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("PARA", "NUM,9,9|100200119"));
        String strSuccess = buttons.getString(R.string.all_ctrl_success);
        assertTrue(StandInRun.waitFor(() -> strSuccess.equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));

        Activity again = SettingRun.reopen(buttons).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(Arrays.asList(
                "100200119", "100200112")), StandInRun.ANSWER_MS));
    }
}
