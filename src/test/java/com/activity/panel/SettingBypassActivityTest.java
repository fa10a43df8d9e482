package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
import com.adapter.MaSettingZoneBypassAdapter;
import com.jalrino.R;
import com.jalrino.StandInRun;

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
    private Activity m_screen;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        assertNotNull(StandInRun.waitForScreen(login, MaMainActivity.class, 60000));
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The panel's zones load by themselves; bypassing zone 1 is kept by the panel and shown again on reopening. */
    @Test
    public void bypassingAZoneIsKept() throws Exception {
        MaSettingZoneBypassAdapter adapter = open();
        assertEquals(0, adapter.getList().get(0) & MaSettingZoneBypassAdapter.BYPASS_BIT);
        assertEquals(4, adapter.getList().get(1) & MaSettingZoneBypassAdapter.BYPASS_BIT);

        ListView list = (ListView) m_screen.findViewById(R.id.lv_list);
        list.getChildAt(0).findViewById(R.id.sbtn_zone_bypass).performClick();
        assertTrue(StandInRun.waitFor(() -> (adapter.getList().get(0) & MaSettingZoneBypassAdapter.BYPASS_BIT) == 4, 10000));

        m_screen.finish();
        MaSettingZoneBypassAdapter reopened = open();
        assertEquals(4, reopened.getList().get(0) & MaSettingZoneBypassAdapter.BYPASS_BIT);
    }

    private MaSettingZoneBypassAdapter open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingBypassActivity.class);
        intent.putExtra("IT_DEV_ID", "PANEL0001");
        intent.putExtra("IT_DEV_TYPE", 0x60000100L);
        m_screen = Robolectric.buildActivity(SettingBypassActivity.class, intent).setup().get();
        ListView list = (ListView) m_screen.findViewById(R.id.lv_list);
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(StandInRun.waitFor(() -> adapter.getCount() == 3, 10000));
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return (MaSettingZoneBypassAdapter) adapter;
    }
}
