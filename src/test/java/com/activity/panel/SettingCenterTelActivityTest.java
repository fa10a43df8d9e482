/*
 * Checks the telephone alarm-centre screen of device PANEL0001 for a logged-in user. Setup logs in
 * as demo and waits for the main screen. The test then opens SettingCenterTelActivity directly
 * with an Intent and does not go through the menus. To change a number, the test takes the editor
 * Intent the list click started and hands a result back with receiveResult, so the editor screen
 * itself is never run. The value is then saved, and a second instance of the screen must show the
 * new number.
 */
package com.activity.panel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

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
public class SettingCenterTelActivityTest {
    /**
     * Server handle for this test instance, opened before each test and closed after it.
     */
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
        // The login runs in setup because every test here opens its screen directly and needs the
        // session it leaves.
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        // Waits up to 60000 ms for MaMainActivity; a null result means the login never finished,
        // and setup fails.
        assertNotNull(StandInRun.waitForScreen(login, MaMainActivity.class, 60000));
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The centre's format and two numbers show; a changed second number is saved by position and kept. */
    @Test
    public void aChangedNumberIsKept() throws Exception {
        SettingCenterTelActivity tel = open();
        ListView list = (ListView) tel.findViewById(R.id.lv_setting_system);
        // user ID, protocol, attempts, then the numbers
        list.performItemClick(null, 4, 4);
        Intent edit = shadowOf(tel).getNextStartedActivity();
        // The result the editor would return is handed straight back under the PARA extra; the
        // final check expects 55501234 to appear.
        shadowOf(tel).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("PARA", "STR,8|55501234"));
        tel.findViewById(R.id.btn_right).performClick();
        String strSuccess = tel.getString(R.string.all_ctrl_success);
        // Only the latest toast is compared, so an earlier success toast cannot satisfy this wait.
        assertTrue(StandInRun.waitFor(() -> strSuccess.equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));
        // Finishing this instance makes open build a second one that loads its values again.
        tel.finish();

        SettingCenterTelActivity again = open();
        // 02012345678 must still show beside the new second number, so the save changed only the
        // edited position.
        assertTrue(StandInRun.visibleTexts(again).containsAll(java.util.Arrays.asList("02012345678", "55501234")));
    }

    private static SettingCenterTelActivity open() throws Exception {
        // The screen takes its device from the IT_DEV_ID and IT_DEV_TYPE extras, so it can be
        // started without the menus.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingCenterTelActivity.class);
        intent.putExtra("IT_DEV_ID", "PANEL0001");
        intent.putExtra("IT_DEV_TYPE", 0x60000100L);
        SettingCenterTelActivity tel = Robolectric.buildActivity(SettingCenterTelActivity.class, intent).setup().get();
        // Returns only once "1234" is shown, which marks that the loaded settings have reached the
        // list.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(tel).contains("1234"), StandInRun.ANSWER_MS));
        return tel;
    }
}
