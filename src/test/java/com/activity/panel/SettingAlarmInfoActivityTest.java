/*
 * Opens the alarm panel's list of alarm events, picks one event, and checks how it is sent. Phone
 * call starts on and SMS starts off. The test then turns SMS on, saves, and expects SMS on when
 * the event's screen is rebuilt. Each row's switch is found through the slip helper by the row's
 * title. A server is started before each test and closed after it.
 */
package com.activity.panel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;
import com.view.SlipButton;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingAlarmInfoActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The panel lists its alarm events; an event shows how it is sent, and a change is kept. */
    @Test
    public void aChangedWayOfSendingIsKept() throws Exception {
        Activity events = SettingRun.openWith("Alarm panel", MaB2cIndexNewActivity.class,
                R.id.iv_setting, R.string.alarm_system).get();
        // Both event names are taken from string resources, so the check follows the app's own
        // text for those events.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(events).containsAll(Arrays.asList(
                events.getString(R.string.alarm_1120), events.getString(R.string.alarm_1131))), StandInRun.ANSWER_MS));
        StandInRun.tapRow((ListView) events.findViewById(R.id.lv_list), events.getString(R.string.alarm_1131));
        // nextScreen hands back the controller of the event screen that the tap started, which
        // reopen later needs.
        ActivityController<? extends Activity> event = StandInRun.nextScreen(events);
        ListView list = (ListView) event.get().findViewById(R.id.lv_setting_system);
        // The event screen lists four ways of sending, and the checks below need all of them
        // loaded.
        assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 4, StandInRun.ANSWER_MS));
        assertTrue(slip(list, "Phone call").isSelect());
        assertFalse(slip(list, "SMS").isSelect());
        // Clicking the SMS switch flips it in the list. The change is only stored once the right
        // button saves it.
        slip(list, "SMS").performClick();
        event.get().findViewById(R.id.btn_right).performClick();
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(event.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        ListView again = (ListView) SettingRun.reopen(event.get()).get().findViewById(R.id.lv_setting_system);
        // The rebuilt screen loads again, so the wait covers both the row count and the SMS switch
        // being on.
        assertTrue(StandInRun.waitFor(() -> again.getAdapter().getCount() == 4 && slip(again, "SMS").isSelect(), StandInRun.ANSWER_MS));
    }

    /**
     * Finds the row showing that title and returns the switch inside it, cast to SlipButton.
     */
    private static SlipButton slip(ListView list, String strRow) {
        return (SlipButton) StandInRun.row(list, strRow).findViewById(R.id.sbtn_zone_bypass);
    }
}
