package com.activity.defense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.RadioButton;

import com.jalrino.R;
import com.jalrino.StandInRun;
import com.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaWristbandDataStatisticsActivityTest {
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
     * With the wristband bound, the health tab's Running screen shows its steps under a steps label,
     * uploads them, and the statistics screen's week of steps ends with them (the two earlier days of the
     * last month from the server before, oldest first, none older); its blood pressure, too, ends with the
     * newest day.
     */
    @Test
    public void uploadedStepsComeBackInTheStatistics() throws Exception {
        BluetoothAdapter.getDefaultAdapter().enable();
        SharedPreferencesUtil.saveWristbandMac("C1:5A:00:00:00:01");
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        Activity main = StandInRun.waitForScreen(login, MaMainActivity.class, 60000);
        ((RadioButton) main.findViewById(R.id.rb_health)).setChecked(true);
        StandInRun.waitFor(() -> false, 1000);

        main.findViewById(R.id.tv_running).performClick();
        Activity running = StandInRun.startNext(main);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(running).containsAll(
                Arrays.asList(running.getString(R.string.lbl_running), running.getString(R.string.lbl_steps), "6238")), StandInRun.ANSWER_MS));
        assertFalse(StandInRun.visibleTexts(running).contains(running.getString(R.string.lbl_diastolic_mmhg)));
        assertTrue(StandInRun.waitFor(() -> updates().size() >= 1, StandInRun.ANSWER_MS));

        main.findViewById(R.id.tv_statistics).performClick();
        Activity statistics = StandInRun.startNext(main);
        assertTrue(StandInRun.waitFor(() -> data(1) != null, StandInRun.ANSWER_MS));
        assertArrayEquals(new int[]{7342, 5120, 6238}, data(1).get(0));

        // The blood pressure too ends with the newest day, as steps and heart rate do.
        statistics.findViewById(R.id.btn_blood_pressure).performClick();
        assertTrue(StandInRun.waitFor(() -> data(3) != null, StandInRun.ANSWER_MS));
        assertArrayEquals(new int[]{117, 121}, data(3).get(0));
        assertArrayEquals(new int[]{75, 79}, data(3).get(1));
    }

    /** The chart data of the type that the statistics screen got; null before. */
    private static List<int[]> data(int s32Type) {
        return updates().stream().filter(intent -> intent.getIntExtra("IT_RESULT_DATA_KEY", 0) == s32Type)
                .map(intent -> (List<int[]>) intent.getSerializableExtra("IT_RESULT_DATA_KEY_2")).findFirst().orElse(null);
    }

    private static List<Intent> updates() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> "ACTION_WRISTBAND_DATA_UPDATE".equals(intent.getAction())).collect(java.util.stream.Collectors.toList());
    }
}
