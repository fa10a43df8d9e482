package com.activity.defense;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaSettingNvrAlarmInfoActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /**
     * The 3536D recorder's alarm system shows how it reports each alarm; SMS chosen for the first and Push for
     * the 31st (no value of its own yet: it starts as the first was) are kept apart after reopening.
     */
    @Test
    public void aChosenReportModeIsKept() throws Exception {
        Activity alarm = SettingRun.open("Shed NVR", MaVideoActivity.class, R.string.alarm_system).get();
        assertTrue(StandInRun.waitFor(() -> "Push and SMS".equals(mode(alarm).getSelectedItem()), StandInRun.ANSWER_MS));
        mode(alarm).setSelection(2);
        assertTrue(SettingRun.save(alarm));
        choose(alarm, 30, "Push and SMS");
        mode(alarm).setSelection(1);
        ShadowToast.reset();
        assertTrue(SettingRun.save(alarm));

        Activity again = SettingRun.reopen(alarm).get();
        assertTrue(StandInRun.waitFor(() -> "SMS".equals(mode(again).getSelectedItem()), StandInRun.ANSWER_MS));
        choose(again, 30, "Push");
    }

    /** Picks the alarm (from 0) and waits until its report mode shows. */
    private static void choose(Activity alarm, int s32Alarm, String strMode) throws InterruptedException {
        ((Spinner) alarm.findViewById(R.id.spinner_alarm)).setSelection(s32Alarm);
        assertTrue(StandInRun.waitFor(() -> strMode.equals(mode(alarm).getSelectedItem()), StandInRun.ANSWER_MS));
    }

    private static Spinner mode(Activity alarm) {
        return (Spinner) alarm.findViewById(R.id.spinner_mode);
    }
}
