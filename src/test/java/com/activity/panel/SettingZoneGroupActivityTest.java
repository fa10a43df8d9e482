/*
 * Checks the panel's related-zone groups. Both groups load, and the first group's interval is
 * edited: a value past its range is refused and one within it is saved. The interval is then read
 * back through the group list reopened from the settings menu. open waits for the list, taps the
 * first group and returns its running screen, and the test uses it for both the first visit and
 * the second.
 */
package com.activity.panel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingZoneGroupActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The panel lists its related-zone groups; a group's interval past its range is refused, one within it is kept. */
    @Test
    public void anEditedIntervalIsKept() throws Exception {
        ActivityController<? extends Activity> groups = SettingRun.openWith("Alarm panel", MaB2cIndexNewActivity.class,
                R.id.iv_setting, R.string.setting_zone, R.string.setting_zone_relation_zone);
        ActivityController<? extends Activity> group = open(groups.get());
        // Checked once with no polling: the group screen must show 1, 2 and the interval 30 as
        // soon as it opens.
        assertTrue(StandInRun.visibleTexts(group.get()).containsAll(Arrays.asList("1", "2", "30")));
        // 300 is past 0~255 and must draw the format error with the range appended, before 90 is
        // entered.
        SettingRun.edit(group, "Interval (s)", "300", group.get().getString(R.string.all_set_format_err) + ", 0~255", "90");
        group.get().findViewById(R.id.btn_right).performClick();
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(group.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        // The group list is reopened, and then the first group again, so 90 has to come from what
        // these new screens load.
        Activity again = open(SettingRun.reopen(groups.get()).get()).get();
        assertTrue(StandInRun.visibleTexts(again).containsAll(Arrays.asList("1", "2", "90")));
    }

    /** Taps the first group once the panel's two are listed: its screen, running. */
    private static ActivityController<? extends Activity> open(Activity groups) throws Exception {
        ListView list = (ListView) groups.findViewById(R.id.lv_list);
        String strGroup = groups.getString(R.string.setting_zone_relation_zone);
        // Waiting for group 2 to appear means both groups are listed before group 1 is tapped.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(groups).contains(strGroup + " 2"), StandInRun.ANSWER_MS));
        StandInRun.tapRow(list, strGroup + " 1");
        // nextScreen gives the group screen that the tap started, already running.
        return StandInRun.nextScreen(groups);
    }
}
