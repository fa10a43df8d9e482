package com.activity.panel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
public class SettingFskWirelessConfigActivityTest {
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

    /** The panel lists its two wireless devices; learning adds the one waiting in range. */
    @Test
    public void learningAddsTheDeviceInRange() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingFskWirelessConfigActivity.class);
        intent.putExtra("IT_DEV_ID", "PANEL0001");
        intent.putExtra("IT_DEV_TYPE", 0x60000100L);
        SettingFskWirelessConfigActivity screen = Robolectric.buildActivity(SettingFskWirelessConfigActivity.class, intent)
                .setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 2, 10000));

        screen.findViewById(R.id.iv_more).performClick();
        String strSuccess = screen.getString(R.string.all_ctrl_success);
        assertTrue(StandInRun.waitFor(() -> strSuccess.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 3, 10000));
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(screen).contains("7C5E0033"), 10000));
    }
}
