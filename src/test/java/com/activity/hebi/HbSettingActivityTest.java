/*
 * Drives two settings flows end to end, with a server started before each test and closed after
 * it. The first logs in, renames a zone through the zone screens, resets the panel from its
 * settings list, and checks that the zone list shows the first name again. The second asks a host
 * for a firmware update twice and expects the latest-version toast the second time. Screens are
 * either built directly with the panel's id and type extras or taken from the activity the
 * previous screen started.
 */
package com.activity.hebi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
import com.activity.panel.SettingSingleZoneAreaActivity;
import com.activity.panel.SettingZoneAreaActivity;
import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class HbSettingActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** A factory reset brings back what the panel held first: a renamed zone gets its old name. */
    @Test
    public void aFactoryResetRestoresTheFirstValues() throws Exception {
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        // Login must reach the main screen before any panel screen is built, and it is allowed up
        // to 60000 ms.
        assertNotNull(StandInRun.waitForScreen(login, MaMainActivity.class, 60000));
        SettingZoneAreaActivity zones = openZones();
        ((ListView) zones.findViewById(R.id.lv_list)).performItemClick(null, 1, 1);
        // Tapping the second zone row starts that zone's detail screen, and startNext hands back
        // the started activity so the test can drive it.
        SettingSingleZoneAreaActivity zone = (SettingSingleZoneAreaActivity) StandInRun.startNext(zones);
        ((ListView) zone.findViewById(R.id.lv_setting_system)).performItemClick(null, 0, 0);
        // The edit screen the tap started is never run. Its result is fed straight back as
        // RESULT_OK, with the edited value under PARA.
        shadowOf(zone).receiveResult(shadowOf(zone).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("PARA", "STR,3|Den"));
        zone.findViewById(R.id.btn_right).performClick();
        // The zone screen finishes after saving, so the test treats isFinishing turning true as
        // the rename being stored.
        assertTrue(StandInRun.waitFor(zone::isFinishing, StandInRun.ANSWER_MS));
        // Closing the first zone list means the later openZones builds a fresh screen that has to
        // load the names again.
        zones.finish();

        // These are the same device id and type extras that openZones uses, so the settings screen
        // addresses the same panel.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HbSettingActivity.class);
        intent.putExtra("IT_DEV_ID", "PANEL0001");
        intent.putExtra("IT_DEV_TYPE", 0x60000100L);
        HbSettingActivity setting = Robolectric.buildActivity(HbSettingActivity.class, intent).setup().get();
        ListView list = (ListView) setting.findViewById(R.id.lv_setting);
        // Taps the row two from the end of the settings list, which this test uses as the factory
        // reset entry, and then confirms the dialog it raises.
        list.performItemClick(null, list.getAdapter().getCount() - 2, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String strSuccess = setting.getString(R.string.all_ctrl_success);
        // The success toast marks the reset as answered, so the zones are only checked after it
        // appears.
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strSuccess), StandInRun.ANSWER_MS));
        setting.finish();

        SettingZoneAreaActivity again = openZones();
        // Living room is the zone's name before the rename, and it shows again only if the reset
        // brought it back.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).contains("Living room"), StandInRun.ANSWER_MS));
    }

    /** The wet-hand host's settings, Device update: update now, the host says it is updating, then it is the latest. */
    @Test
    public void updatingTheFirmwareLeavesItLatest() throws Exception {
        // Opens host HOST0093 from the device list with its home activity. Its settings icon then
        // starts the menu that startNext returns.
        HbB2cIndexNewActivity host = new DeviceListRun().open("HOST0093", HbB2cIndexNewActivity.class).get();
        host.findViewById(R.id.iv_setting).performClick();
        Activity menu = StandInRun.startNext(host);
        ListView list = (ListView) menu.findViewById(R.id.lv_setting);
        String strUpdate = menu.getString(R.string.setting_dev_update);
        assertTrue(StandInRun.tapRow(list, strUpdate));
        String strUpdateNow = menu.getString(R.string.setting_dev_update_now);
        // The update dialog only arrives after an answer, so the wait checks both that a dialog
        // exists and that its positive button reads Update now.
        assertTrue(StandInRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && strUpdateNow.equals(positive().getText().toString()), StandInRun.ANSWER_MS));
        positive().performClick();
        String strUpdating = menu.getString(R.string.setting_prompt_dev_update);
        // After confirming, the newest dialog must be showing and carry the updating prompt as its
        // message.
        assertTrue(StandInRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && strUpdating.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), StandInRun.ANSWER_MS));
        positive().performClick();

        // A second tap on Device update after the update should find nothing newer. The tap's own
        // result is not asserted; the toast below is.
        StandInRun.tapRow(list, strUpdate);
        String strLatest = menu.getString(R.string.setting_dev_already_latest_version);
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strLatest), StandInRun.ANSWER_MS));
    }

    /** The positive button of the dialog on top. */
    private static Button positive() {
        // Looks up the latest dialog at call time, so each call acts on whichever dialog is newest
        // rather than one from an earlier step.
        return ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static SettingZoneAreaActivity openZones() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingZoneAreaActivity.class);
        intent.putExtra("IT_DEV_ID", "PANEL0001");
        intent.putExtra("IT_DEV_TYPE", 0x60000100L);
        SettingZoneAreaActivity zones = Robolectric.buildActivity(SettingZoneAreaActivity.class, intent).setup().get();
        // Kitchen showing is taken as the sign that the zone list has loaded, and callers only get
        // the screen after that.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(zones).contains("Kitchen"), StandInRun.ANSWER_MS));
        return zones;
    }
}
