/*
 * Checks the 0x93 host's system parameter screen: its twelve entries load, an out-of-range entry
 * delay is refused, and a valid one is saved and read back. The path runs from the device list to
 * the host screen, then the settings menu and the system screen. The parameter editor is built by
 * hand from the intent the system screen started for a result. Its result is handed back with
 * receiveResult around a pause and resume of the system screen. The menu activity outlives the
 * first system screen, so open can tap its System row a second time.
 */
package com.activity.panel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.activity.defense.MaEditParaActivity;
import com.activity.hebi.HbB2cIndexNewActivity;
import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingSystemActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The 0x93 host's system parameters are listed; an entry delay past its range is refused, one within it kept. */
    @Test
    public void anEditedEntryDelayIsKept() throws Exception {
        // DeviceListRun opens the host's row from the device list and returns its running screen.
        DeviceListRun run = new DeviceListRun();
        HbB2cIndexNewActivity host = run.open("HOST0093", HbB2cIndexNewActivity.class).get();
        host.findViewById(R.id.iv_setting).performClick();
        Activity menu = StandInRun.startNext(host);

        // The controller is kept so the screen can be paused and resumed around the editor.
        ActivityController<SettingSystemActivity> controller = open(menu);
        Activity system = controller.get();
        ListView list = (ListView) system.findViewById(R.id.lv_setting_system);
        // Polls until all twelve rows are there and the stored value 20 shows; the edit later
        // replaces it with 45.
        assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 12
                && StandInRun.visibleTexts(system).contains("20"), StandInRun.ANSWER_MS));
        shadowOf(list).performItemClick(0);
        // The intent started for a result is captured so the editor can be built from it and its
        // result matched back to this request.
        Intent intent = shadowOf(system).getNextStartedActivityForResult().intent;
        // Pausing the system screen while the editor is in front matches what a real launch does
        // to it.
        controller.pause();
        Activity editor = Robolectric.buildActivity(MaEditParaActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.edt_content)).setText("999");
        editor.findViewById(R.id.btn_right).performClick();
        // 999 is past the 0~255 range, so the editor shows the format error with the range
        // appended and does not close.
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(editor.getString(R.string.all_set_format_err) + ", 0~255"), StandInRun.ANSWER_MS));
        ((EditText) editor.findViewById(R.id.edt_content)).setText("45");
        editor.findViewById(R.id.btn_right).performClick();
        // The editor's own result code and intent are delivered to the system screen under the
        // original request intent, as if the editor had returned.
        shadowOf(system).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        controller.resume();
        // Saving sends the edited parameters; the success toast confirms that the save went
        // through.
        system.findViewById(R.id.btn_right).performClick();
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(system.getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        // Opening again from the same menu builds a new system screen, which has to load 45 for
        // itself.
        Activity again = open(menu).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).contains("45"), StandInRun.ANSWER_MS));
    }

    /** The settings menu's System row: the system screen, running. */
    private static ActivityController<SettingSystemActivity> open(Activity menu) throws Exception {
        // tapRow's result is asserted, so the test stops here if the System row is not tapped.
        assertTrue(StandInRun.tapRow((ListView) menu.findViewById(R.id.lv_setting), menu.getString(R.string.setting_system)));
        // setup runs the screen through create, start and resume, using the intent the menu just
        // started.
        return Robolectric.buildActivity(SettingSystemActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
    }
}
