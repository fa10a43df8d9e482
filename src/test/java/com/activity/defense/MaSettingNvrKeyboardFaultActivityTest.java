/*
 * Checks, under Robolectric, that the recorder's keyboard fault display loads its fault rows, that
 * turning the AC-loss switch off and saving brings the success toast, and that a new activity
 * built from the same intent shows that switch still off; a server is started before each test and
 * closed after it.
 */
package com.activity.defense;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;
import com.view.SlipButton;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaSettingNvrKeyboardFaultActivityTest {
    /**
     * Created before each test and closed after it, so every test runs against a newly started
     * server.
     */
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The SIA recorder's keyboard fault display lists its faults; one switched off and saved stays off. */
    @Test
    public void aFaultSwitchedOffIsKept() throws Exception {
        // Goes from Barn NVR's video screen into the keyboard setting, then its fault display;
        // get() yields that last screen.
        Activity faults = SettingRun.open("Barn NVR", MaVideoActivity.class, R.string.setting_keyboard,
                R.string.setting_fault_display).get();
        String strAcLoss = faults.getString(R.string.setting_ac_loss);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(faults).containsAll(Arrays.asList(
                strAcLoss, faults.getString(R.string.setting_bell_fault))), StandInRun.ANSWER_MS));
        // The switch starts on, so the click below turns it off.
        assertTrue(acLoss(faults, strAcLoss).isSelect());
        acLoss(faults, strAcLoss).performClick();
        // btn_right saves the changed switch; the success toast is the proof the save went
        // through.
        faults.findViewById(R.id.btn_right).performClick();
        String strOk = faults.getString(R.string.all_ctrl_success);
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strOk), StandInRun.ANSWER_MS));

        // A new activity from the first screen's intent opens the same page, so the off state it
        // shows has to come from what was saved.
        Activity again = Robolectric.buildActivity(MaSettingNvrKeyboardFaultActivity.class, faults.getIntent()).setup().get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).contains(strAcLoss)
                && !acLoss(again, strAcLoss).isSelect(), StandInRun.ANSWER_MS));
    }

    /**
     * Finds the switch inside the lv_setting_system row whose text is strAcLoss; it serves both
     * the first and the reopened activity.
     */
    private static SlipButton acLoss(Activity faults, String strAcLoss) {
        ListView list = (ListView) faults.findViewById(R.id.lv_setting_system);
        return (SlipButton) StandInRun.row(list, strAcLoss).findViewById(R.id.sbtn_zone_bypass);
    }
}
