/*
 * Checks the event log of the MAX panel MAXPANEL01, which has no events at first. The server
 * pushes an alarm, and the test then puts area 2 into stay mode from the panel screen. The log
 * screen is opened from the panel's more-dialog and must list two entries with the stay first.
 * Each entry's event text and area are read from a row view built out of the list's own adapter.
 */
package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.panel.b2c.MaB2cIndex7688NewActivity;
import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingPanelLogActivityTest {
    /**
     * Server handle for this test instance, opened before each test and closed after it.
     */
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The MAX panel, with no events yet, logs an alarm raised and area 2 stayed, newest at the top, each with its area. */
    @Test
    public void theLogListsThePanelsEvents() throws Exception {
        DeviceListRun run = new DeviceListRun();
        // The panel is opened by its device ID through the device list helper.
        ActivityController<MaB2cIndex7688NewActivity> panel = run.open("MAXPANEL01", MaB2cIndex7688NewActivity.class);
        // The alarm is pushed before the stay is set, so the stay is the newer event and is
        // expected in row 0.
        m_server.pushAlarm("MAXPANEL01", "1131", 2);
        // Area 2 is selected before stay is pressed, so the stay applies to that area and its log
        // row shows "2".
        panel.get().findViewById(R.id.ibtn_area_2).performClick();
        panel.get().findViewById(R.id.ll_stayDefense).performClick();
        String strOk = panel.get().getString(R.string.all_ctrl_success);
        // The stay must be accepted before the log is opened, or it may be missing from the log.
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strOk), StandInRun.ANSWER_MS));

        panel.get().findViewById(R.id.btn_more).performClick();
        // The log is reached through the dialog btn_more opens, whose alarm-log button starts the
        // log screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alarm_log).performClick();
        SettingPanelLogActivity log = (SettingPanelLogActivity) StandInRun.startNext(panel.get());
        // The log screen's own list is read for the count, and it must hold exactly the two
        // events.
        assertTrue(StandInRun.waitFor(() -> log.m_stMutilList.getList().size() == 2, StandInRun.ANSWER_MS));
        ListView list = (ListView) log.findViewById(R.id.lv_list);
        // The stay at row 0 must show alarm_3441's text with area 2, and the alarm at row 1
        // alarm_1131's text with area 1.
        assertEquals(Arrays.asList(log.getString(R.string.alarm_3441), "2"), area(list, 0));
        assertEquals(Arrays.asList(log.getString(R.string.alarm_1131), "1"), area(list, 1));
    }

    /** A log row's event and area, as shown. */
    private static List<String> area(ListView list, int s32Row) {
        // The list's adapter is a HeaderViewListAdapter; building rows from the wrapped adapter
        // makes s32Row count entries only, and a null convertView makes each call build a fresh
        // row.
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(s32Row, null, list);
        return Arrays.asList(((TextView) row.findViewById(R.id.tv_log_event)).getText().toString(),
                ((TextView) row.findViewById(R.id.tv_log_area)).getText().toString());
    }
}
