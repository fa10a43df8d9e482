package com.activity.defense;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
public class MaSettingIpcCameraVdaXmlActivityTest {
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

    /** The recorder shows its cameras' motion detection and image flip switches. */
    @Test
    public void theCameraSwitchesShow() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaSettingIpcCameraVdaXmlActivity.class);
        intent.putExtra("IT_DEV_ID", "DVR0001");
        intent.putExtra("IT_DEV_TYPE", 0x50040004L);
        MaSettingIpcCameraVdaXmlActivity screen = Robolectric.buildActivity(MaSettingIpcCameraVdaXmlActivity.class, intent).setup().get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(screen).containsAll(Arrays.asList(
                "Motion detection", "Image flip")), 10000));
    }
}
