package com.activity.defense;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalrino.R;
import com.jalrino.StandInRun;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaSettingNvrKeyboardFaultActivityTest {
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

    /** A Get that names no labels gets every fault switch the recorder holds. */
    @Test
    public void theFaultSwitchesShow() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaSettingNvrKeyboardFaultActivity.class);
        intent.putExtra("IT_DEV_ID", "DVR0001");
        intent.putExtra("IT_DEV_TYPE", 0x50040004L);
        MaSettingNvrKeyboardFaultActivity screen = Robolectric.buildActivity(MaSettingNvrKeyboardFaultActivity.class, intent).setup().get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(screen).containsAll(Arrays.asList(
                screen.getString(R.string.setting_ac_loss), screen.getString(R.string.setting_bell_fault))), 10000));
    }
}
