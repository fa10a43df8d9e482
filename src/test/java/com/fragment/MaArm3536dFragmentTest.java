package com.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.Spinner;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaArm3536dFragmentTest {
    /**
     * Started before each test and closed after it.
     */
    private CloudServer m_server;
    /**
     * The push service stays running through each test so that events pushed by the server reach
     * the screens.
     */
    private ServiceController<PushService> m_push;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        // Each test begins logged in, so MaApplication's device list already holds the recorder
        // that areas() looks up.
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
     * The 3536D recorder's arm tab shows its two areas; area 1 armed is reported by the recorder and shown at
     * once, the whole recorder left disarmed; an area's type changed there is kept.
     */
    @Test
    public void anEditedAreaKeepsItsType() throws Exception {
        HorizontalListView areas = areas();
        // Position 0 is System and position 1 is the first area; that area starts disarmed.
        assertEquals(R.drawable.index_safety_cancel_big, MaArmMaxFragmentTest.arm(areas, 1));
        // ll_arm is reached through the list's root view, which is the video screen that holds it.
        areas.getRootView().findViewById(R.id.ll_arm).performClick();
        assertTrue(StandInRun.waitFor(() -> MaArmMaxFragmentTest.arm(areas, 1) == R.drawable.index_safety_defense_big, StandInRun.ANSWER_MS));
        // Position 0, the whole recorder, stays disarmed.
        assertEquals(R.drawable.index_safety_cancel_big, MaArmMaxFragmentTest.arm(areas, 0));

        // Picks type index 2, then the positive button of the edit dialog saves it.
        edit(areas).setSelection(2);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String strOk = RuntimeEnvironment.getApplication().getString(R.string.all_ctrl_success);
        // Only the latest toast is compared, so a later toast would hide this one.
        assertTrue(StandInRun.waitFor(() -> strOk.equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));

        // areas() opens a new screen, so the selection 2 must have come back from the recorder
        // rather than from the old dialog.
        assertEquals(2, edit(areas()).getSelectedItemPosition());
    }

    /**
     * Area 2 armed at the recorder while the channel tab shows: the area reload that this starts ends
     * without taking the screen down, and the arm tab shows the areas again.
     */
    @Test
    public void anAreaArmedWhileTheChannelsShow() throws Exception {
        HorizontalListView areas = areas();
        RadioGroup tabs = (RadioGroup) areas.getRootView().findViewById(R.id.rg_fragmentCtrl);
        // Child 3 of the tab group is the channel tab; child 0 below brings back the arm tab.
        tabs.getChildAt(3).performClick();
        m_server.pushAlarm("NVR3536", "3401", 0, 2);
        // The dialog made after the push is the reload's wait dialog; it must first show and then
        // close.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(StandInRun.waitFor(wait::isShowing, StandInRun.ANSWER_MS));
        assertTrue(StandInRun.waitFor(() -> !wait.isShowing(), StandInRun.ANSWER_MS));

        tabs.getChildAt(0).performClick();
        // 3 items are System and the two areas, which shows the reload rebuilt the list.
        assertTrue(StandInRun.waitFor(() -> ((HorizontalListView) tabs.getRootView().findViewById(R.id.hls_area))
                .getAdapter().getCount() == 3, StandInRun.ANSWER_MS));
    }

    /** The arm tab's areas of a freshly opened video screen: System and the two areas. */
    private HorizontalListView areas() throws Exception {
        // Picks the recorder's entry from the device list by DevId; if more than one matched, the
        // last would be kept.
        HashMap<String, Object> hmNvr = null;
        for (HashMap<String, Object> hmDev : MaApplication.getMainDevList()) {
            if ("NVR3536".equals(hmDev.get("DevId"))) {
                hmNvr = hmDev;
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaVideoActivity.class);
        // The whole entry is handed over as IT_HMDATA, so the screen is opened the way the device
        // list opens it.
        intent.putExtra("IT_HMDATA", hmNvr);
        MaVideoActivity video = Robolectric.buildActivity(MaVideoActivity.class, intent).setup().get();
        // hls_area appears only after the screen has built it, so the test waits before casting
        // it.
        assertTrue(StandInRun.waitFor(() -> video.findViewById(R.id.hls_area) != null, StandInRun.ANSWER_MS));
        HorizontalListView areas = (HorizontalListView) video.findViewById(R.id.hls_area);
        // 3 items: System and the two areas.
        assertTrue(StandInRun.waitFor(() -> areas.getAdapter().getCount() == 3, StandInRun.ANSWER_MS));
        return areas;
    }

    /** Long-presses the first area and picks "edit"; the type picker of the dialog that opens. */
    private static Spinner edit(HorizontalListView areas) {
        // Position 1 with id 1 is the first area, not System.
        areas.getOnItemLongClickListener().onItemLongClick(areas, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_edit_area).performClick();
        return (Spinner) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.spinner);
    }
}
