/*
 * Checks the recorder's stream mode page: it loads with H.265 selected, saving H.264 through
 * SettingRun.save succeeds, and the page reopened through SettingRun.reopen shows H.264. A server
 * is started before each test and closed after it.
 */
package com.activity.defense;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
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
public class MaSettingStreamModeActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The recorder's stream mode shows its H.265; H.264 chosen and saved is kept after reopening. */
    @Test
    public void aChosenStreamTypeIsKept() throws Exception {
        Activity mode = SettingRun.open("Barn NVR", MaVideoActivity.class, R.string.setting_video_stream_mode).get();
        // The selected spinner item is compared as text; the wait covers the device's answer
        // arriving.
        assertTrue(StandInRun.waitFor(() -> "H.265".equals(stream(mode).getSelectedItem()), StandInRun.ANSWER_MS));
        // Position 0 is H.264, as the check on the reopened page confirms.
        stream(mode).setSelection(0);
        assertTrue(SettingRun.save(mode));

        Activity again = SettingRun.reopen(mode).get();
        // the save button shows once the device has answered
        assertTrue(StandInRun.waitFor(() -> again.findViewById(R.id.btn_right).getVisibility() == View.VISIBLE
                && "H.264".equals(stream(again).getSelectedItem()), StandInRun.ANSWER_MS));
    }

    /**
     * Looks the spinner up in whichever activity is passed, so it serves both the first and the
     * reopened page.
     */
    private static Spinner stream(Activity mode) {
        return (Spinner) mode.findViewById(R.id.spinner);
    }
}
