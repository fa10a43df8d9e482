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
import org.robolectric.shadows.ShadowToast;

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

    /**
     * The SIA recorder's first keypad works areas 1 and 2; area 4 added there and area 3 added on the fourth keypad
     * (no areas of its own yet: it starts as the first did) are kept apart after reopening.
     */
    @Test
    public void anAddedAreaIsKept() throws Exception {
        Activity areas = SettingRun.open("Barn NVR", MaVideoActivity.class, R.string.setting_keyboard,
                R.string.setting_keyboard_area).get();
        assertTrue(StandInRun.waitFor(() -> areas(areas).equals("1100"), StandInRun.ANSWER_MS));
        ((CheckBox) areas.findViewById(R.id.cb_area4)).setChecked(true);
        assertTrue(SettingRun.save(areas));
        pick(areas, 3, "1100");
        ((CheckBox) areas.findViewById(R.id.cb_area3)).setChecked(true);
        ShadowToast.reset();
        assertTrue(SettingRun.save(areas));

        Activity again = SettingRun.reopen(areas).get();
        assertTrue(StandInRun.waitFor(() -> areas(again).equals("1101"), StandInRun.ANSWER_MS));
        pick(again, 3, "1110");
    }

    /** Picks the keypad (or phone) of an area screen, from 0, and waits until its areas show. */
    static void pick(Activity areas, int s32Index, String strAreas) throws InterruptedException {
        ((Spinner) areas.findViewById(R.id.spinner)).setSelection(s32Index);
        assertTrue(StandInRun.waitFor(() -> areas(areas).equals(strAreas), StandInRun.ANSWER_MS));
    }

    /** The area boxes, 1 checked and 0 not, areas 1 to 4. */
    static String areas(Activity areas) {
        StringBuilder sb = new StringBuilder();
        for (int s32Id : new int[] {R.id.cb_area1, R.id.cb_area2, R.id.cb_area3, R.id.cb_area4}) {
            sb.append(((CheckBox) areas.findViewById(s32Id)).isChecked() ? '1' : '0');
        }
        return sb.toString();
    }
}
