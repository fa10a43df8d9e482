/*
 * Checks that the version screen lists module versions. It does this for the HiFi host, reached
 * through its settings menu, and for two Greece panels. For each Greece panel the settings screen
 * is built directly from an intent carrying the panel's data from its device list row. Tapping
 * Device information on that screen opens the version screen, and its two expected versions must
 * appear.
 */
package com.activity.panel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.activity.defense.MaHiFiHostCtrlNewActivity;
import com.activity.panel.greece.MaSettingActivity;
import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;
import com.tech.custom.TreeNode;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingVersionHiFiActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The HiFi host shows the versions of its alarm and audio modules. */
    @Test
    public void theModulesVersionsShow() throws Exception {
        Activity version = SettingRun.openWith("Living room HiFi", MaHiFiHostCtrlNewActivity.class,
                R.id.iv_setting, R.string.setting_system, R.string.setting_version_info).get();
        // Both module versions must be visible before ANSWER_MS runs out.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(version).containsAll(Arrays.asList(
                "V1.3.0", "V2.0.4")), StandInRun.ANSWER_MS));
    }

    /** The Greece home's settings, opened with the panel's device list row: Device information shows each panel's versions. */
    @Test
    public void theGreecePanelsVersionsShow() throws Exception {
        DeviceListRun run = new DeviceListRun();
        // Each entry holds the device id followed by the two versions its screen must show.
        for (String[] arrayPanel : new String[][] {{"PANEL0001", "V3.0.1", "V1.1.2"}, {"WIFIPANEL02", "V2.4.0", "V1.0.6"}}) {
            // The settings intent is built by hand, with the row's hmData under IT_HMDATA; row
            // gives the adapter position of the row for that id.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaSettingActivity.class).putExtra("IT_HMDATA",
                    ((TreeNode) run.list().getAdapter().getItem(run.row(arrayPanel[0]))).getHmData());
            Activity settings = Robolectric.buildActivity(MaSettingActivity.class, intent).setup().get();
            settings.findViewById(R.id.layout_device_info).performClick();
            // startNext builds the activity that the settings screen just started.
            Activity version = StandInRun.startNext(settings);
            assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(version).containsAll(Arrays.asList(
                    arrayPanel[1], arrayPanel[2])), StandInRun.ANSWER_MS));
            // This panel's settings screen is finished before the next panel's is built.
            settings.finish();
        }
    }
}
