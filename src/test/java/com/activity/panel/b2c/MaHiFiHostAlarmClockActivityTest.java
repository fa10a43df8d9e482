package com.activity.panel.b2c;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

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
public class MaHiFiHostAlarmClockActivityTest {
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

    /** The HiFi host's first clock shows; switching it off and saving is kept by the host. */
    @Test
    public void theClockIsShownAndKept() throws Exception {
        MaHiFiHostAlarmClockActivity clock = open();
        assertTrue(StandInRun.waitFor(() -> "07:30".equals(((TextView) clock.findViewById(R.id.tv_time)).getText().toString()), 10000));
        clock.findViewById(R.id.iv_en).performClick();
        clock.findViewById(R.id.btn_right).performClick();
        String strSuccess = clock.getString(R.string.all_ctrl_success);
        assertTrue(StandInRun.waitFor(() -> strSuccess.equals(ShadowToast.getTextOfLatestToast()), 10000));
        clock.finish();

        MaHiFiHostAlarmClockActivity again = open();
        assertTrue(StandInRun.waitFor(() -> "07:30".equals(((TextView) again.findViewById(R.id.tv_time)).getText().toString()), 10000));
        assertTrue(StandInRun.waitFor(() -> R.drawable.switch_off == org.robolectric.Shadows.shadowOf(
                ((android.widget.ImageView) again.findViewById(R.id.iv_en)).getDrawable()).getCreatedFromResId(), 10000));
    }

    private static MaHiFiHostAlarmClockActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaHiFiHostAlarmClockActivity.class);
        intent.putExtra("IT_DEV_ID", "HIFI0001");
        return Robolectric.buildActivity(MaHiFiHostAlarmClockActivity.class, intent).setup().get();
    }
}
