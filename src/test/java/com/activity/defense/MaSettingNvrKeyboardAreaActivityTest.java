package com.activity.defense;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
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
public class MaSettingNvrKeyboardAreaActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The SIA recorder's first keypad works areas 1 and 2; area 4 added and saved is kept after reopening, apart from the second keypad's. */
    @Test
    public void anAddedAreaIsKept() throws Exception {
        Activity areas = SettingRun.open("Barn NVR", MaVideoActivity.class, R.string.setting_keyboard,
                R.string.setting_keyboard_area).get();
        assertTrue(StandInRun.waitFor(() -> areas(areas).equals("1100"), StandInRun.ANSWER_MS));
        ((CheckBox) areas.findViewById(R.id.cb_area4)).setChecked(true);
        assertTrue(SettingRun.save(areas));

        Activity again = SettingRun.reopen(areas).get();
        assertTrue(StandInRun.waitFor(() -> areas(again).equals("1101"), StandInRun.ANSWER_MS));
        // the second keypad keeps its own area
        ((Spinner) again.findViewById(R.id.spinner)).setSelection(1);
        assertTrue(StandInRun.waitFor(() -> areas(again).equals("1000"), StandInRun.ANSWER_MS));
    }

    /** The area boxes, 1 checked and 0 not, areas 1 to 4. */
    private static String areas(Activity areas) {
        StringBuilder sb = new StringBuilder();
        for (int s32Id : new int[] {R.id.cb_area1, R.id.cb_area2, R.id.cb_area3, R.id.cb_area4}) {
            sb.append(((CheckBox) areas.findViewById(s32Id)).isChecked() ? '1' : '0');
        }
        return sb.toString();
    }
}
