/*
 * Covers two flows of the generic B2C panel screen, with a CloudServer started before and closed
 * after every test and DeviceListRun driving the device list around it. The first arms PANEL0001
 * from its screen and expects the list to show Arm only after a refresh. The second sends SOS from
 * PANEL0066, confirms the dialog, and expects the alarm tab to list a panic alarm.
 */
package com.activity.panel.b2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaB2cIndexNewActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** Arm on the panel's screen; a pull-down refresh of the device list then shows the panel armed. */
    @Test
    public void armShowsInTheRefreshedDeviceList() throws Exception {
        DeviceListRun run = new DeviceListRun();
        // The baseline is read from the list before the screen opens, so a later Arm can only come
        // from the command.
        assertEquals("Disarm", run.state("PANEL0001"));
        ActivityController<MaB2cIndexNewActivity> panel = run.open("PANEL0001", MaB2cIndexNewActivity.class);
        panel.get().findViewById(R.id.ll_leaveDefense).performClick();
        String strOk = RuntimeEnvironment.getApplication().getString(R.string.all_ctrl_success);
        // The command counts as accepted once the latest toast is the success text; looking only
        // at the latest toast keeps an older one from matching.
        assertTrue(StandInRun.waitFor(() -> strOk.equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));
        run.back(panel);

        // The refresh is explicit, and the new state is awaited only after it.
        run.refresh();
        assertTrue(StandInRun.waitFor(() -> "Arm".equals(run.state("PANEL0001")), StandInRun.ANSWER_MS));
    }

    /** SOS on a panel that raises the alarm on the host: the alarm tab lists its panic alarm. */
    @Test
    public void sosOnTheHostIsListedAsAnAlarm() throws Exception {
        DeviceListRun run = new DeviceListRun();
        ActivityController<MaB2cIndexNewActivity> panel = run.open("PANEL0066", MaB2cIndexNewActivity.class);
        // SOS first asks for confirmation, and the positive button of the latest dialog is what
        // sends it.
        panel.get().findViewById(R.id.btn_sos).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String strOk = RuntimeEnvironment.getApplication().getString(R.string.all_ctrl_success);
        assertTrue(StandInRun.waitFor(() -> strOk.equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));
        run.back(panel);

        // The alarm tab of the main screen is opened only after returning from the panel screen.
        run.m_main.get().findViewById(R.id.rb_alarm_info).performClick();
        DeviceListRun.later();
        // The expected text keeps the two spaces after the colon, because the match is exact
        // against the visible texts.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(run.m_main.get()).containsAll(
                Arrays.asList("GSM panel:  Panic alarm")), StandInRun.ANSWER_MS));
    }
}
