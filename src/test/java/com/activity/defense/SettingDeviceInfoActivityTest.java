/*
 * Checks the firmware update flow in the device info screen of the recorder named Garage DVR.
 * Tapping the row at position 2 starts a version check whose dialog offers an update. Confirming
 * it shows a second dialog saying that the device is updating. Checking again must then show the
 * already-latest toast. The button helper reads the newest Robolectric alert dialog, so waitFor
 * can poll for the next dialog.
 */
package com.activity.defense;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;

import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingDeviceInfoActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The recorder's firmware check finds the newer version; the device says it is updating, then it is the latest. */
    @Test
    public void updatingTheFirmwareLeavesItLatest() throws Exception {
        Activity info = SettingRun.open("Garage DVR", MaVideoActivity.class, R.string.setting_dev_info).get();
        ListView list = (ListView) info.findViewById(R.id.lv_setting_system);
        // Clicks position 2 with no view, passing the position as the id too; that row runs the
        // version check.
        list.performItemClick(null, 2, 2);
        String strUpdateNow = info.getString(R.string.setting_dev_update_now);
        // Polls because the dialog appears only after the device answers the check.
        assertTrue(StandInRun.waitFor(() -> button(strUpdateNow) != null, StandInRun.ANSWER_MS));
        button(strUpdateNow).performClick();
        String strSure = info.getString(R.string.all_sure);
        String strUpdating = info.getString(R.string.setting_prompt_dev_update);
        // The update is confirmed only once the newest dialog carries the updating message, not
        // just a button reading the confirm text.
        assertTrue(StandInRun.waitFor(() -> button(strSure) != null
                && strUpdating.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), StandInRun.ANSWER_MS));
        button(strSure).performClick();

        // The same row checked again must now report that the version is the latest.
        list.performItemClick(null, 2, 2);
        String strLatest = info.getString(R.string.setting_dev_already_latest_version);
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strLatest), StandInRun.ANSWER_MS));
    }

    /** The positive button of the dialog on top, if it reads strText. */
    private static Button button(String strText) {
        // Null when no dialog has been shown yet, and also when the newest one is closed, so an
        // old dialog cannot match.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button button = dialog == null || !dialog.isShowing() ? null : dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Returns null unless the positive button's text equals strText, so a caller's null check
        // waits for that exact dialog.
        return button != null && strText.equals(button.getText().toString()) ? button : null;
    }
}
