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

    /** The 3536D recorder's alarm system shows how it reports an alarm; SMS chosen and saved is kept after reopening. */
    @Test
    public void aChosenReportModeIsKept() throws Exception {
        Activity alarm = SettingRun.open("Shed NVR", MaVideoActivity.class, R.string.alarm_system).get();
        assertTrue(StandInRun.waitFor(() -> "Push and SMS".equals(mode(alarm).getSelectedItem()), StandInRun.ANSWER_MS));
        mode(alarm).setSelection(2);
        assertTrue(SettingRun.save(alarm));

        Activity again = SettingRun.reopen(alarm).get();
        assertTrue(StandInRun.waitFor(() -> "SMS".equals(mode(again).getSelectedItem()), StandInRun.ANSWER_MS));
    }

    private static Spinner mode(Activity alarm) {
        return (Spinner) alarm.findViewById(R.id.spinner_mode);
    }
}
