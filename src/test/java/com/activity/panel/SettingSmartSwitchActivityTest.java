/*
 * Checks the smart-switch screen for a logged-in user on two panels. On PANEL0001 the second row
 * starts off, and switching it on must be kept. On WIFIPANEL02 the row labelled "Porch light" is
 * found by its label, since the panel's first entry has no row. Switching that row on must also be
 * kept. Each check reopens the screen and reads the SlipButton state.
 */
package com.activity.panel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;
import com.view.SlipButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingSmartSwitchActivityTest {
    /**
     * Server handle for this test instance, opened before each test and closed after it.
     */
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
        // The login runs in setup because both tests open the screen directly and need the session
        // it leaves.
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        // Waits up to 60000 ms for MaMainActivity; a null result means the login did not finish,
        // and setup fails.
        assertNotNull(StandInRun.waitForScreen(login, MaMainActivity.class, 60000));
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The panel's switches load by themselves; switching the heater on is kept by the panel. */
    @Test
    public void switchingOnIsKept() throws Exception {
        SettingSmartSwitchActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        // Row 1 must start off, so being on after the reopen can only come from this test's click.
        assertFalse(isOn(list, 1));
        // getChildAt only finds rows because open measured and laid out the list.
        list.getChildAt(1).findViewById(R.id.sbtn_switch).performClick();
        // Only the latest toast is compared, so the wait passes only on the success text of this
        // switch.
        assertTrue(StandInRun.waitFor(() -> screen.getString(R.string.all_ctrl_success)
                .equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));
        // Finishing the screen lets open build a new instance that loads the states again.
        screen.finish();

        ListView again = (ListView) open().findViewById(R.id.lv_list);
        // The new instance is laid out by open too, so row 1 is read the same way as before.
        assertTrue(isOn(again, 1));
    }

    /** The Wi-Fi panel's first entry has no state, so no row: switching on the one row, the porch light, is kept for it. */
    @Test
    public void theRowSwitchesItsOwnEntry() throws Exception {
        // Only IT_DEV_ID is given here, and the row is found by its label, not by its position.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingSmartSwitchActivity.class);
        intent.putExtra("IT_DEV_ID", "WIFIPANEL02");
        Activity screen = Robolectric.buildActivity(SettingSmartSwitchActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        // The row is searched by label within the wait because it appears only after the list has
        // loaded.
        assertTrue(StandInRun.waitFor(() -> StandInRun.row(list, "Porch light") != null, StandInRun.ANSWER_MS));
        StandInRun.row(list, "Porch light").findViewById(R.id.sbtn_switch).performClick();
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(screen.getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        // Reopening makes the final check read the switch state as loaded again.
        Activity again = SettingRun.reopen(screen).get();
        ListView listAgain = (ListView) again.findViewById(R.id.lv_list);
        assertTrue(StandInRun.waitFor(() -> StandInRun.row(listAgain, "Porch light") != null, StandInRun.ANSWER_MS));
        // The row is found by its label again in the new list, since its position is not relied
        // on.
        assertTrue(((SlipButton) StandInRun.row(listAgain, "Porch light").findViewById(R.id.sbtn_switch)).isSelect());
    }

    private static boolean isOn(ListView list, int s32Row) {
        // Reads the state of row s32Row's SlipButton; the index counts laid-out child views, so
        // the list must have been laid out.
        return ((SlipButton) list.getChildAt(s32Row).findViewById(R.id.sbtn_switch)).isSelect();
    }

    private static SettingSmartSwitchActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingSmartSwitchActivity.class);
        intent.putExtra("IT_DEV_ID", "PANEL0001");
        intent.putExtra("IT_DEV_TYPE", 0x60000100L);
        // The device is given by the IT_DEV_ID and IT_DEV_TYPE extras, so the screen is started
        // without the menus.
        SettingSmartSwitchActivity screen = Robolectric.buildActivity(SettingSmartSwitchActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        // The count is taken from the wrapped adapter, so any header or footer views are left out.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Two entries must load before the list is measured, or layout would produce no rows.
        assertTrue(StandInRun.waitFor(() -> adapter.getCount() == 2, StandInRun.ANSWER_MS));
        list.measure(0, 0);
        // Measuring and laying out at 480 by 800 creates the row views that isOn and the clicks
        // reach through getChildAt.
        list.layout(0, 0, 480, 800);
        return screen;
    }
}
