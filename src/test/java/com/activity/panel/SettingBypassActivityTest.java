/*
 * Checks the zone bypass screen for two panels through its adapter's list of zone values, masking
 * each value with BYPASS_BIT. A masked value of 4 means bypassed and 0 means not. For the GSM
 * panel the test bypasses zone 1 with its switch and expects the change both at once and on a
 * reopened screen. For the MAX panel it opens the Turkey home with the device list row's data and
 * expects the first of two zones bypassed.
 */
package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.adapter.MaSettingZoneBypassAdapter;
import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;
import com.tech.custom.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingBypassActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The 66 panel's zones load by themselves; bypassing zone 1 is kept by the panel and shown again on reopening. */
    @Test
    public void bypassingAZoneIsKept() throws Exception {
        Activity bypass = SettingRun.openWith("GSM panel", MaB2cIndexNewActivity.class,
                R.id.iv_setting, R.string.setting_bypass_ctrl_zone_bypass).get();
        MaSettingZoneBypassAdapter adapter = zones(bypass);
        // The first zone starts with bypass off and the second with bypass on, which the masked
        // values 0 and 4 show.
        assertEquals(0, adapter.getList().get(0) & MaSettingZoneBypassAdapter.BYPASS_BIT);
        assertEquals(4, adapter.getList().get(1) & MaSettingZoneBypassAdapter.BYPASS_BIT);

        ListView list = (ListView) bypass.findViewById(R.id.lv_list);
        // getChildAt only returns rows after the layout done in zones, and the first row's switch
        // belongs to zone 1.
        list.getChildAt(0).findViewById(R.id.sbtn_zone_bypass).performClick();
        // The adapter's value changes once the panel has taken the bypass, so the test waits
        // instead of checking at once.
        assertTrue(StandInRun.waitFor(() -> (adapter.getList().get(0) & MaSettingZoneBypassAdapter.BYPASS_BIT) == 4, StandInRun.ANSWER_MS));

        MaSettingZoneBypassAdapter reopened = zones(SettingRun.reopen(bypass).get());
        assertEquals(4, reopened.getList().get(0) & MaSettingZoneBypassAdapter.BYPASS_BIT);
    }

    /** The MAX panel's Turkey home, opened with its device list row: its zone bypass lists the panel's two zones, the first bypassed. */
    @Test
    public void theMaxPanelsZonesShow() throws Exception {
        DeviceListRun run = new DeviceListRun();
        // IT_HMDATA carries the data held by the MAXPANEL01 row of the device list, taken from the
        // item at that row's position.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaIndexTurkeyActivity.class).putExtra("IT_HMDATA",
                ((TreeNode) run.list().getAdapter().getItem(run.row("MAXPANEL01"))).getHmData());
        MaIndexTurkeyActivity index = Robolectric.buildActivity(MaIndexTurkeyActivity.class, intent).setup().get();
        ((ListView) index.findViewById(R.id.lv_module)).performItemClick(null, 0, 0);
        // The first module row starts the zone bypass screen, whose zones are then read the same
        // way as for the GSM panel.
        MaSettingZoneBypassAdapter adapter = zones(StandInRun.startNext(index));
        assertEquals(4, adapter.getList().get(0) & MaSettingZoneBypassAdapter.BYPASS_BIT);
        assertEquals(0, adapter.getList().get(1) & MaSettingZoneBypassAdapter.BYPASS_BIT);
    }

    /** The screen's zones, once the panel's two are listed and laid out. */
    private static MaSettingZoneBypassAdapter zones(Activity screen) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        // The list's adapter is a HeaderViewListAdapter, and the zone adapter is the one it wraps,
        // so counts here leave out any header or footer rows.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(StandInRun.waitFor(() -> adapter.getCount() == 2, StandInRun.ANSWER_MS));
        // A ListView only creates child views when it is laid out, so measuring it and laying it
        // out at 480 by 800 makes its rows reachable through getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return (MaSettingZoneBypassAdapter) adapter;
    }
}
