/*
 * Checks the HiFi host's doorbell settings against a CloudServer opened and closed around the
 * test. SettingRun opens the screen from the host's settings; the test waits for the stored code,
 * saves a new one, and reopens the screen through SettingRun.reopen to read it back.
 */
package com.activity.panel.b2c;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.activity.defense.MaHiFiHostCtrlNewActivity;
import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaDoorbellSettingActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The HiFi host shows its doorbell's code; a new code is kept. */
    @Test
    public void aNewCodeIsKept() throws Exception {
        ActivityController<? extends Activity> bell = SettingRun.openWith("Living room HiFi", MaHiFiHostCtrlNewActivity.class,
                R.id.iv_setting, R.string.setting_doorbell_setting);
        EditText code = (EditText) bell.get().findViewById(R.id.et_code);
        // The initial code arrives from the server after the screen opens, so it is polled rather
        // than read at once.
        assertTrue(StandInRun.waitFor(() -> "100200151".equals(code.getText().toString()), StandInRun.ANSWER_MS));
        code.setText("100200159");
        bell.get().findViewById(R.id.btn_right).performClick();
        // The success toast is awaited before reopening, so the reopened screen can only show a
        // value that was already saved.
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(bell.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        Activity again = SettingRun.reopen(bell.get()).get();
        // et_code is looked up again on the new activity, because the earlier EditText belongs to
        // the old one.
        assertTrue(StandInRun.waitFor(() -> "100200159".equals(((EditText) again.findViewById(R.id.et_code)).getText().toString()), StandInRun.ANSWER_MS));
    }
}
