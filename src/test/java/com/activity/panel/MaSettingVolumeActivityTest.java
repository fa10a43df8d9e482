/*
 * Checks that a host's volume setting round-trips, with a server started before each test and
 * closed after it. The settings menu's Volume row opens a screen whose bar reads 7 of 15. One tap
 * on the add button raises it to 8, and a fresh volume screen opened from the same menu reads 8
 * again.
 */
package com.activity.panel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.activity.hebi.HbB2cIndexNewActivity;
import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaSettingVolumeActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The 0x93 host's volume screen shows its volume in its range; a step up is kept on reopening. */
    @Test
    public void volumeUpIsKept() throws Exception {
        DeviceListRun run = new DeviceListRun();
        HbB2cIndexNewActivity host = run.open("HOST0093", HbB2cIndexNewActivity.class).get();
        host.findViewById(R.id.iv_setting).performClick();
        Activity menu = StandInRun.startNext(host);

        ProgressBar bar = open(menu);
        // Both the maximum and the progress come from the host's answer, so this wait covers the
        // load as well as the values.
        assertTrue(StandInRun.waitFor(() -> bar.getMax() == 15 && bar.getProgress() == 7, StandInRun.ANSWER_MS));
        ((Activity) bar.getContext()).findViewById(R.id.ibtn_add_volume).performClick();
        assertTrue(StandInRun.waitFor(() -> bar.getProgress() == 8, StandInRun.ANSWER_MS));
        ((Activity) bar.getContext()).finish();

        // The first volume screen was finished, so this builds a new one that must read the stored
        // volume back.
        ProgressBar barAgain = open(menu);
        assertTrue(StandInRun.waitFor(() -> barAgain.getMax() == 15 && barAgain.getProgress() == 8, StandInRun.ANSWER_MS));
    }

    /** The settings menu's Volume row: the volume screen's bar. */
    private static ProgressBar open(Activity menu) throws Exception {
        assertTrue(StandInRun.tapRow((ListView) menu.findViewById(R.id.lv_setting), menu.getString(R.string.setting_volume)));
        // startNext returns the volume activity that the Volume row started, and its bar is what
        // the test reads.
        return (ProgressBar) StandInRun.startNext(menu).findViewById(R.id.pb_volume_progress);
    }
}
