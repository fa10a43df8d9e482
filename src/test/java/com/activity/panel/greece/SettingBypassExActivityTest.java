/*
 * Checks zone bypass on the Greece home against a CloudServer; setup also creates a DeviceListRun
 * before open() searches MaApplication's device list. open() finds PANEL0001's row, opens the
 * home, taps its first entry, waits for three zones, and lays the list out so that row views
 * exist; adapter() unwraps the header-wrapped adapter. The test bypasses the first zone and reads
 * the bit back from a fresh screen.
 */
package com.activity.panel.greece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.MaApplication;
import com.adapter.MaSettingZoneBypassAdapter;
import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingBypassExActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
        // Created only for its side effect; the object itself is not kept.
        new DeviceListRun();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The Greece home's bypass lists the panel's zones by name; bypassing zone 1 there reads back on reopening. */
    @Test
    public void bypassingANamedZoneIsKept() throws Exception {
        SettingBypassExActivity bypass = open();
        // A row's name joins the all_zone text, the zone number and its name with spaces, as in
        // all_zone then 3 then Kitchen.
        assertTrue(StandInRun.visibleTexts(bypass).contains(bypass.getString(R.string.all_zone) + " 3 Kitchen"));
        ListView list = (ListView) bypass.findViewById(R.id.lv_list);
        // getChildAt needs laid-out rows, which open() provides; child 0 is used as the first
        // zone's row.
        list.getChildAt(0).findViewById(R.id.sbtn_zone_bypass).performClick();
        MaSettingZoneBypassAdapter adapter = adapter(list);
        // Only the BYPASS_BIT bits of the first entry are compared, and after bypassing they must
        // equal 4.
        assertTrue(StandInRun.waitFor(() -> (adapter.getList().get(0) & MaSettingZoneBypassAdapter.BYPASS_BIT) == 4, StandInRun.ANSWER_MS));
        bypass.finish();

        ListView again = (ListView) open().findViewById(R.id.lv_list);
        // Read without waiting, because open() has already waited for the three zones to load.
        assertEquals(4, adapter(again).getList().get(0) & MaSettingZoneBypassAdapter.BYPASS_BIT);
    }

    /** The panel's Greece home, with the device list's entry as its tab host hands it over; its first entry. */
    private static SettingBypassExActivity open() throws Exception {
        HashMap<String, Object> hmPanel = null;
        for (HashMap<String, Object> hmDev : MaApplication.getMainDevList()) {
            // The last PANEL0001 row wins, and hmPanel stays null if there is none.
            hmPanel = "PANEL0001".equals(hmDev.get("DevId")) ? hmDev : hmPanel;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaIndexActivity.class).putExtra("IT_HMDATA", hmPanel);
        MaIndexActivity index = Robolectric.buildActivity(MaIndexActivity.class, intent).setup().get();
        ListView module = (ListView) index.findViewById(R.id.lv_module);
        module.performItemClick(null, 0, 0);
        SettingBypassExActivity bypass = (SettingBypassExActivity) StandInRun.startNext(index);
        ListView list = (ListView) bypass.findViewById(R.id.lv_list);
        // The three zones arrive from the server, so the count is polled before layout.
        assertTrue(StandInRun.waitFor(() -> adapter(list).getCount() == 3, StandInRun.ANSWER_MS));
        // Without measure and layout, Robolectric creates no row views and getChildAt would return
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return bypass;
    }

    private static MaSettingZoneBypassAdapter adapter(ListView list) {
        // The cast assumes the list has header or footer views, so its adapter is a
        // HeaderViewListAdapter.
        return (MaSettingZoneBypassAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
