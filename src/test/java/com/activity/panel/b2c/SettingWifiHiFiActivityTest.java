/*
 * Checks the HiFi host's Wi-Fi screen, reached through SettingRun via the network menu, against a
 * CloudServer around the test. It waits for the stored network name, encryption and password,
 * picks WPA/WPA2, empties the password, accepts the empty-password warning, and expects the
 * reopened screen to show WPA/WPA2.
 */
package com.activity.panel.b2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.activity.defense.MaHiFiHostCtrlNewActivity;
import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingWifiHiFiActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The HiFi host's Wi-Fi is listed; an encryption picked is kept, and an emptied password is asked about before saving. */
    @Test
    public void aPickedEncryptionIsKept() throws Exception {
        ActivityController<? extends Activity> wifi = SettingRun.openWith("Living room HiFi", MaHiFiHostCtrlNewActivity.class,
                R.id.iv_setting, R.string.setting_dev_network, R.string.setting_network_wifi);
        // The three values load asynchronously, so all three are polled for together.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(wifi.get()).containsAll(Arrays.asList(
                "LivingRoom", "WEP", "hifi2026")), StandInRun.ANSWER_MS));
        SettingRun.pick(wifi, "Encryption", "WPA/WPA2");
        // The field showing hifi2026 is set to the empty string.
        SettingRun.edit(wifi, "hifi2026", null, null, "");
        wifi.get().findViewById(R.id.btn_right).performClick();
        // With an empty password, saving raises a dialog instead of sending, and its message must
        // be the empty-password text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(wifi.get().getString(R.string.setting_wifi_password_empty), shadowOf(dialog).getMessage().toString());
        // Accepting the dialog is what sends the settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(wifi.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        Activity again = SettingRun.reopen(wifi.get()).get();
        // On reopening, hifi2026 is expected to be listed again next to WPA/WPA2.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(Arrays.asList(
                "LivingRoom", "WPA/WPA2", "hifi2026")), StandInRun.ANSWER_MS));
    }
}
