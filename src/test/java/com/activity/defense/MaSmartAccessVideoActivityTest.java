/*
 * Checks the door station video screen: tapping the station's row in the access list starts
 * MaSmartAccessVideoActivity, whose open-door button then offers Front gate and Garage gate in a
 * list dialog, and choosing one ends in the success toast. The server is started before each test
 * and closed after it.
 */
package com.activity.defense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaSmartAccessVideoActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The door station's video, opened from its row of the access list, offers its two doors to open. */
    @Test
    public void theStationsDoorsAreOfferedToOpen() throws Exception {
        Activity access = StandInRun.openDevice("Door entry", MaSmartAccessActivity.class);
        ListView listDev = (ListView) access.findViewById(R.id.lv_access);
        // The tap is repeated until a row for ACCESS0001 exists.
        assertTrue(StandInRun.waitFor(() -> StandInRun.tapRow(listDev, "ACCESS0001"), StandInRun.ANSWER_MS));
        Activity video = StandInRun.startNext(access);
        assertTrue(video instanceof MaSmartAccessVideoActivity);

        // "开门" lists the doors once the station's grants have come
        assertTrue(StandInRun.waitFor(() -> {
            // The button is pressed again on each poll, since before the station's grants arrive
            // no dialog with items appears; the loop ends at the first dialog that has items.
            video.findViewById(R.id.btn_right).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && shadowOf(dialog).getItems() != null;
        }, StandInRun.ANSWER_MS));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The items come in order, so index 1 below is Garage gate.
        assertArrayEquals(new CharSequence[]{"Front gate", "Garage gate"}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(1);
        String strSuccess = RuntimeEnvironment.getApplication().getString(R.string.all_ctrl_success);
        // The success string comes from the app's resources, so the check does not depend on the
        // locale.
        assertTrue(StandInRun.waitFor(() -> strSuccess.equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));
    }
}
