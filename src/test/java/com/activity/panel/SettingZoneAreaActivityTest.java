package com.activity.panel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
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
public class SettingZoneAreaActivityTest {
    private CloudServer m_server;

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

    /** The panel lists its zones; renaming zone 2 is kept by the panel and listed again. */
    @Test
    public void aRenamedZoneIsKept() throws Exception {
        SettingZoneAreaActivity zones = open();
        ListView list = (ListView) zones.findViewById(R.id.lv_list);
        list.performItemClick(null, 1, 1);
        SettingSingleZoneAreaActivity zone = (SettingSingleZoneAreaActivity) StandInRun.startNext(zones);

        ListView fields = (ListView) zone.findViewById(R.id.lv_setting_system);
        fields.performItemClick(null, 0, 0);
        Intent edit = shadowOf(zone).getNextStartedActivity();
        shadowOf(zone).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("PARA", "STR,3|Den"));
        zone.findViewById(R.id.btn_right).performClick();
        assertTrue(StandInRun.waitFor(zone::isFinishing, 10000));
        zones.finish();

        SettingZoneAreaActivity again = open();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).contains("Den"), 10000));
    }

    private static SettingZoneAreaActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingZoneAreaActivity.class);
        intent.putExtra("IT_DEV_ID", "PANEL0001");
        intent.putExtra("IT_DEV_TYPE", 0x60000100L);
        SettingZoneAreaActivity zones = Robolectric.buildActivity(SettingZoneAreaActivity.class, intent).setup().get();
        ListView list = (ListView) zones.findViewById(R.id.lv_list);
        assertTrue(StandInRun.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 3, 10000));
        assertTrue(StandInRun.visibleTexts(zones).contains("Kitchen"));
        return zones;
    }
}
