/*
 * Checks the 4G control of "Office S2" against a CloudServer started before and closed after each
 * test. The screen must show the APN values and the "4G network" switch on. A single click on that
 * switch, with no save button pressed, must bring the success toast. After SettingRun.reopen the
 * switch must read as off.
 */
package com.activity.gaosi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingNetControlActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The Gaosi S2's 4G control shows its APN; 4G switched off is sent at once and kept after reopening. */
    @Test
    public void fourGSwitchedOffIsKept() throws Exception {
        Activity net = SettingRun.openView("Office S2", GsS2Activity.class, R.id.rl_set_net_control).get();
        // The 4G switch must be on before the click, so a single click turns it off.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(net).containsAll(Arrays.asList(
                "cmiot", "office")) && fourG(net).isSelect(), StandInRun.ANSWER_MS));
        // No save step follows; the success toast shows the change was sent by this click alone.
        fourG(net).performClick();
        String strOk = net.getString(R.string.all_ctrl_success);
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strOk), StandInRun.ANSWER_MS));

        Activity again = SettingRun.reopen(net).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).contains("cmiot"), StandInRun.ANSWER_MS));
        // Checked after "cmiot" is shown, so the reopened list has its rows before the switch is
        // read.
        assertFalse(fourG(again).isSelect());
    }

    /**
     * Returns the SlipButton in the "4G network" row of lv_setting_system, whose isSelect gives
     * the switch's state.
     */
    private static SlipButton fourG(Activity net) {
        ListView list = (ListView) net.findViewById(R.id.lv_setting_system);
        return (SlipButton) StandInRun.row(list, "4G network").findViewById(R.id.sbtn_zone_bypass);
    }
}
