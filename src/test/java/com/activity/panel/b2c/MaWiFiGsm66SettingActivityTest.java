/*
 * Walks the settings menu of PANEL0066 against a CloudServer. Setup opens the panel screen from
 * the device list and then its settings menu, which is kept in m_menu. open() taps a menu row and
 * waits until that screen's list holds at least two rows. The test opens three list screens that
 * way, then edits the first sensor's code through SettingSingleSensorExActivity and
 * MaEditParaActivity, delivers the edit result by hand, and checks that the sensor list shows the
 * new code.
 */
package com.activity.panel.b2c;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.activity.defense.MaEditParaActivity;
import com.activity.panel.SettingSingleSensorExActivity;
import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaWiFiGsm66SettingActivityTest {
    private CloudServer m_server;
    private Activity m_menu;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
        DeviceListRun run = new DeviceListRun();
        Activity panel = run.open("PANEL0066", MaB2cIndexNewActivity.class).get();
        panel.findViewById(R.id.iv_setting).performClick();
        m_menu = StandInRun.startNext(panel);
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /**
     * The 66 panel's menu: remotes, phones and timed arming list their rows (zones: SettingZoneAreaActivityTest);
     * a sensor code too short is refused, a good one is kept.
     */
    @Test
    public void theListsShowAndASensorCodeIsKept() throws Exception {
        // Each of these screens only has to reach two rows; finishing it returns control to the
        // menu for the next tap.
        for (int s32Title : new int[] {R.string.wireless_title_remote, R.string.setting_phone_number, R.string.time_defensing}) {
            open(s32Title).finish();
        }
        Activity sensors = open(R.string.wireless_title_sensor);
        ((ListView) sensors.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
        // Robolectric records started activities without launching them, so the intent from
        // tapping sensor row 0 is built here into a controller kept for the later pause and
        // resume.
        ActivityController<SettingSingleSensorExActivity> controller = Robolectric.buildActivity(
                SettingSingleSensorExActivity.class, shadowOf(sensors).getNextStartedActivity()).setup();
        Activity sensor = controller.get();
        ((ListView) sensor.findViewById(R.id.lv_setting_system)).performItemClick(null, 0, 0);
        // The intent is kept so it can be passed to receiveResult as the request it answers.
        Intent intent = shadowOf(sensor).getNextStartedActivity();
        MaEditParaActivity edit = Robolectric.buildActivity(MaEditParaActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.edt_content)).setText("12345");
        // Five digits, 12345, must be refused with the format error toast before a valid code is
        // tried.
        edit.findViewById(R.id.btn_right).performClick();
        String strFormatErr = edit.getString(R.string.all_set_format_err);
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strFormatErr), 2000));
        ((EditText) edit.findViewById(R.id.edt_content)).setText("100200079");
        edit.findViewById(R.id.btn_right).performClick();
        // The edit screen's result is handed to the sensor screen by hand, as if the edit screen
        // had returned.
        shadowOf(sensor).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // A pause and resume cycle runs on the sensor screen after the result arrives and before
        // saving.
        controller.pause().resume();
        sensor.findViewById(R.id.btn_right).performClick();
        // Saving is taken as done once the sensor screen finishes itself.
        assertTrue(StandInRun.waitFor(sensor::isFinishing, StandInRun.ANSWER_MS));
        sensors.finish();

        Activity again = open(R.string.wireless_title_sensor);
        // The reopened sensor list must show the saved code among its visible texts.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).contains("100200079"), StandInRun.ANSWER_MS));
    }

    /** Taps the menu row; returns its screen once it lists two rows or more. */
    private Activity open(int s32Title) throws Exception {
        StandInRun.tapRow((ListView) m_menu.findViewById(R.id.lv_setting_system), m_menu.getString(s32Title));
        Activity screen = StandInRun.startNext(m_menu);
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        // The screens differ: some list in lv_list, others in lv_setting_system, so lv_list is
        // used when present.
        ListView lv = list != null ? list : (ListView) screen.findViewById(R.id.lv_setting_system);
        assertTrue(StandInRun.waitFor(() -> {
            ListAdapter adapter = lv.getAdapter();
            // A list with headers or footers wraps its adapter, so the wrapped adapter is counted
            // and header rows do not count toward the two.
            return (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter)
                    .getCount() >= 2;
        }, StandInRun.ANSWER_MS));
        return screen;
    }
}
