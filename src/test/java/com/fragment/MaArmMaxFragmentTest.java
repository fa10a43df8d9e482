package com.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.MaApplication;
import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MaVideoActivity;
import com.jalrino.PushService;
import com.jalrino.R;
import com.jalrino.StandInRun;
import com.view.HorizontalListView;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaArmMaxFragmentTest {
    /**
     * Started before each test and closed after it.
     */
    private CloudServer m_server;
    /**
     * Runs through each test so that state changes pushed by the server reach the screen.
     */
    private ServiceController<PushService> m_push;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        // Each test begins logged in, so MaApplication's device list holds the recorder that
        // open() looks up.
        assertNotNull(StandInRun.waitForScreen(login, MaMainActivity.class, 60000));
        m_push = StandInRun.startPush();
        assertNotNull(m_push);
    }

    @After
    public void stopServer() {
        // The service is destroyed before the server closes.
        m_push.destroy();
        m_server.close();
    }

    /**
     * The SIA recorder's arm tab shows its two areas; area 1 armed is reported by the recorder and shown at once,
     * the whole recorder left disarmed; it and an added area, disarmed, are kept on reopening.
     */
    @Test
    public void anArmedAndAnAddedAreaAreKept() throws Exception {
        MaVideoActivity video = open();
        HorizontalListView areas = (HorizontalListView) video.findViewById(R.id.hls_area);
        // System, the two areas, and the place to add one
        assertTrue(StandInRun.waitFor(() -> areas.getAdapter().getCount() == 4, StandInRun.ANSWER_MS));
        // Position 1, the first area, starts disarmed.
        assertEquals(R.drawable.index_safety_cancel_big, arm(areas, 1));
        video.findViewById(R.id.ll_arm).performClick();
        // Both the success toast and the armed icon must appear within the same wait.
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(video.getString(R.string.all_ctrl_success))
                && arm(areas, 1) == R.drawable.index_safety_defense_big, StandInRun.ANSWER_MS));
        // Position 0, the whole recorder, stays disarmed.
        assertEquals(R.drawable.index_safety_cancel_big, arm(areas, 0));

        // Position 3 is the item for adding an area; clicking it opens the name dialog.
        areas.performItemClick(null, 3, 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_area_name)).setText("Loft");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The count grows from 4 to 5 once the recorder accepts the new area.
        assertTrue(StandInRun.waitFor(() -> areas.getAdapter().getCount() == 5, StandInRun.ANSWER_MS));
        // Finished so that the next open() builds a new screen whose areas must be loaded again.
        video.finish();

        MaVideoActivity again = open();
        HorizontalListView areasAgain = (HorizontalListView) again.findViewById(R.id.hls_area);
        // Waits for both the count and the Loft name, since the list may fill in before its texts
        // do.
        assertTrue(StandInRun.waitFor(() -> areasAgain.getAdapter().getCount() == 5
                && StandInRun.visibleTexts(again).contains("Loft"), StandInRun.ANSWER_MS));
        assertEquals(R.drawable.index_safety_cancel_big, arm(areasAgain, 0));
        assertEquals(R.drawable.index_safety_defense_big, arm(areasAgain, 1));
        // Position 3 is checked disarmed, as the added area is expected to be.
        assertEquals(R.drawable.index_safety_cancel_big, arm(areasAgain, 3));
    }

    /** The arm state icon an area shows (MaArm3536dFragmentTest too). */
    static int arm(HorizontalListView areas, int s32Position) {
        // A fresh view from the adapter; the drawable's shadow gives the resource id it was made
        // from, which compares directly with R.drawable ids.
        View view = areas.getAdapter().getView(s32Position, null, areas);
        return shadowOf(((ImageView) view.findViewById(R.id.iv_arm)).getDrawable()).getCreatedFromResId();
    }

    /** As the device list opens it: the recorder's row of the list. */
    private static MaVideoActivity open() throws Exception {
        // Picks the recorder's entry by DevId; if more than one matched, the last would be kept.
        HashMap<String, Object> hmNvr = null;
        for (HashMap<String, Object> hmDev : MaApplication.getMainDevList()) {
            if ("NVR0001".equals(hmDev.get("DevId"))) {
                hmNvr = hmDev;
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaVideoActivity.class);
        intent.putExtra("IT_HMDATA", hmNvr);
        MaVideoActivity video = Robolectric.buildActivity(MaVideoActivity.class, intent).setup().get();
        // hls_area appears only after the screen has built it, so open() waits for it before
        // returning.
        assertTrue(StandInRun.waitFor(() -> video.findViewById(R.id.hls_area) != null, StandInRun.ANSWER_MS));
        return video;
    }
}
