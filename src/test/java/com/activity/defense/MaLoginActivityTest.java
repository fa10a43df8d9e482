package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.MaApplication;

import com.jalrino.R;
import com.jalrino.StandInRun;
import com.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaLoginActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** Server info, login, P2P, areas and the paged device list, then the main screen lists the account's devices. */
    @Test
    public void logInShowsTheDeviceList() throws Exception {
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");

        // The limit is 60000 ms, not ANSWER_MS, because it covers the whole chain of requests
        // before the main screen appears.
        Activity main = StandInRun.waitForScreen(login, MaMainActivity.class, 60000);
        assertNotNull(main);
        // A good login turns auto-login on; the wrong-password test below expects it to stay
        // false.
        assertTrue(SharedPreferencesUtil.isAutoLogin());
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(main).containsAll(
                Arrays.asList("demo", "Alarm panel", "PANEL0001", "Front door camera")), StandInRun.ANSWER_MS));
        // Twenty-one devices over six pages of the list reply, the offline camera and doorbell among them.
        ListView list = (ListView) main.findViewById(R.id.lv_area_dev);
        List<String> listDevIds = new ArrayList<String>();
        // The ids are read from the application's device list, not from the screen, so the order
        // compared is the one the pages were joined in.
        for (HashMap<String, Object> hmDev : MaApplication.getMainDevList()) {
            listDevIds.add((String) hmDev.get("DevId"));
        }
        // An exact list checks the order, and also that no device is lost or repeated where one
        // page of the reply ends and the next begins.
        assertEquals(Arrays.asList("PANEL0001", "IPC0001", "IPC0003", "DVR0001", "NVR0001", "HIFI0001", "MAXPANEL01", "GLNK0001",
                "ACCESS0001", "WIFIPANEL01", "WIFIPANEL02", "PANEL0066", "AHOST0001", "JSONDVR01", "ENZHI0001", "GS0001", "HOST0093",
                "REMOTE0001", "GATEWAY01", "NVR3536", "DOORBELL01"), listDevIds);
        // The adapter's count must match the 21 ids above.
        assertEquals(21, list.getAdapter().getCount());
    }

    /** A wrong password gets the server's error code, shown as its text; the login screen stays. */
    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "wrong");

        // cmd_result_01 is the text the test expects for this refusal, shown as the latest toast.
        String strError = RuntimeEnvironment.getApplication().getString(R.string.cmd_result_01);
        assertTrue(StandInRun.waitFor(() -> strError.equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));
        // startNext returns null here because the failed login starts no next screen.
        assertNull(StandInRun.startNext(login));
        assertEquals(false, SharedPreferencesUtil.isAutoLogin());
    }

    /** A saved account whose password holds a slash fills in the whole password when picked from the list. */
    @Test
    public void aSavedPasswordWithASlashIsFilledInWhole() throws Exception {
        // The stored entry holds the account "demo", then the slash-containing password, then a
        // last field; picking it must give "demo/123", so only splitting on every slash would give
        // the wrong answer "demo".
        SharedPreferencesUtil.saveAccountSetInfo(new HashSet<String>(Arrays.asList("demo/demo/123/0")));
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        // The spinner opens a popup window; picking position 0 of its account list chooses the
        // only saved entry.
        login.findViewById(R.id.iv_spinner).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_account)).performItemClick(null, 0, 0);
        assertEquals("demo/123", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
    }
}
