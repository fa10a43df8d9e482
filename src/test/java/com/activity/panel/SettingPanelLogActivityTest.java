package com.activity.panel;

import static org.junit.Assert.assertTrue;

import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingPanelLogActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The panel lists its own log, with an alarm raised and an arm on its screen logged on top of it. */
    @Test
    public void theLogListsThePanelsEvents() throws Exception {
        DeviceListRun run = new DeviceListRun();
        ActivityController<MaB2cIndexNewActivity> panel = run.open("PANEL0066", MaB2cIndexNewActivity.class);
        m_server.pushAlarm("PANEL0066", "1131", 2);
        panel.get().findViewById(R.id.ll_leaveDefense).performClick();
        String strOk = panel.get().getString(R.string.all_ctrl_success);
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strOk), 10000));

        panel.get().findViewById(R.id.btn_alarm_log).performClick();
        SettingPanelLogActivity log = (SettingPanelLogActivity) StandInRun.startNext(panel.get());
        assertTrue(StandInRun.waitFor(() -> log.m_stMutilList.getList().size() == 4, 10000));
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(log).containsAll(java.util.Arrays.asList(
                log.getString(R.string.alarm_3401), log.getString(R.string.alarm_1131), log.getString(R.string.alarm_1401))), 10000));
    }
}
