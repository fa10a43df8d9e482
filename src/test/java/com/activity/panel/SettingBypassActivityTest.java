package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.adapter.MaSettingZoneBypassAdapter;
import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals(0, adapter.getList().get(0) & MaSettingZoneBypassAdapter.BYPASS_BIT);
        assertEquals(4, adapter.getList().get(1) & MaSettingZoneBypassAdapter.BYPASS_BIT);

        ListView list = (ListView) bypass.findViewById(R.id.lv_list);
        list.getChildAt(0).findViewById(R.id.sbtn_zone_bypass).performClick();
        assertTrue(StandInRun.waitFor(() -> (adapter.getList().get(0) & MaSettingZoneBypassAdapter.BYPASS_BIT) == 4, StandInRun.ANSWER_MS));

        MaSettingZoneBypassAdapter reopened = zones(SettingRun.reopen(bypass).get());
        assertEquals(4, reopened.getList().get(0) & MaSettingZoneBypassAdapter.BYPASS_BIT);
    }

    /** The screen's zones, once the panel's two are listed and laid out. */
    private static MaSettingZoneBypassAdapter zones(Activity screen) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(StandInRun.waitFor(() -> adapter.getCount() == 2, StandInRun.ANSWER_MS));
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return (MaSettingZoneBypassAdapter) adapter;
    }
}
