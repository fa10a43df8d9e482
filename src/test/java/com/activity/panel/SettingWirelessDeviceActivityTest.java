package com.activity.panel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingWirelessDeviceActivityTest {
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

    /** The panel lists its remotes; a code out of format is refused, a good one is kept by the panel. */
    @Test
    public void aChangedRemoteCodeIsKept() throws Exception {
        SettingWirelessDeviceActivity remotes = open();
        ListView list = (ListView) remotes.findViewById(R.id.lv_list);
        list.performItemClick(null, 0, 0);
        Intent edit = shadowOf(remotes).getNextStartedActivity();
        shadowOf(remotes).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("PARA", "STR,9|300200031"));
        String strFormatErr = remotes.getString(R.string.all_set_format_err);
        assertTrue(StandInRun.waitFor(() -> strFormatErr.equals(ShadowToast.getTextOfLatestToast()), 2000));

        shadowOf(remotes).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("PARA", "STR,9|100200099"));
        String strSuccess = remotes.getString(R.string.all_ctrl_success);
        assertTrue(StandInRun.waitFor(() -> strSuccess.equals(ShadowToast.getTextOfLatestToast()), 10000));
        remotes.finish();

        SettingWirelessDeviceActivity again = open();
        assertTrue(StandInRun.visibleTexts(again).contains("100200099"));
    }

    private static SettingWirelessDeviceActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingWirelessDeviceActivity.class);
        intent.putExtra("IT_DEV_ID", "PANEL0001");
        intent.putExtra("IT_DEV_TYPE", 0x60000100L);
        SettingWirelessDeviceActivity remotes = Robolectric.buildActivity(SettingWirelessDeviceActivity.class, intent)
                .setup().get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(remotes).contains("100200032"), 10000));
        return remotes;
    }
}
