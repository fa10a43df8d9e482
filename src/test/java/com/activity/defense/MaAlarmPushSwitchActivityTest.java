/*
 * Robolectric test that checks the alarm push switches against a CloudServer started before and
 * closed after each test. openSwitches builds the intent for device PANEL0001 and starts the
 * screen. slip reads one row's switch from the list adapter.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;
import com.view.SlipButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaAlarmPushSwitchActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The panel's push switches are listed on; one turned off stays off when the screen is opened again. */
    @Test
    public void switchOffIsKept() throws Exception {
        DeviceListRun run = new DeviceListRun();
        ActivityController<MaAlarmPushSwitchActivity> screen = openSwitches(run);
        ListView list = (ListView) screen.get().findViewById(R.id.lv_setting_system);
        // The rows come from the server's answer, so the test waits for all six before reading
        // any.
        assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 6, StandInRun.ANSWER_MS));
        assertEquals(true, slip(list, 0).isSelect());
        slip(list, 0).performClick();
        String strOk = RuntimeEnvironment.getApplication().getString(R.string.all_ctrl_success);
        // Waiting for the R.string.all_ctrl_success toast means the reopened screen is checked
        // only after the change was reported as done.
        assertTrue(StandInRun.waitFor(() -> strOk.equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));
        run.back(screen);

        ActivityController<MaAlarmPushSwitchActivity> again = openSwitches(run);
        ListView listAgain = (ListView) again.get().findViewById(R.id.lv_setting_system);
        assertTrue(StandInRun.waitFor(() -> listAgain.getAdapter().getCount() == 6, StandInRun.ANSWER_MS));
        assertEquals(false, slip(listAgain, 0).isSelect());
        // Row 1 still on shows that only the touched switch changed.
        assertEquals(true, slip(listAgain, 1).isSelect());
    }

    /** The panel's switches, from the intent MaAreaDevFragment builds (no dialog binds its "alarm switch" item). */
    private ActivityController<MaAlarmPushSwitchActivity> openSwitches(DeviceListRun run) {
        Intent intent = new Intent(run.m_main.get(), MaAlarmPushSwitchActivity.class);
        intent.putExtra("IT_DEV_ID", "PANEL0001");
        // The main activity is paused first, as when it is left for another screen.
        run.m_main.pause();
        return Robolectric.buildActivity(MaAlarmPushSwitchActivity.class, intent).setup();
    }

    private static SlipButton slip(ListView list, int s32Row) {
        ListAdapter adapter = list.getAdapter();
        // getView with no view to reuse builds a fresh row, so the switch shows the adapter's
        // current data.
        return (SlipButton) adapter.getView(s32Row, null, list).findViewById(R.id.sbtn_zone_bypass);
    }
}
