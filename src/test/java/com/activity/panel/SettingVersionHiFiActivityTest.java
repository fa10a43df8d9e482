package com.activity.panel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.activity.defense.MaHiFiHostCtrlNewActivity;
import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(version).containsAll(Arrays.asList(
                "V1.3.0", "V2.0.4")), StandInRun.ANSWER_MS));
    }
}
