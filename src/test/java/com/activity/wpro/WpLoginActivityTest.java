package com.activity.wpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrino.R;
import com.jalrino.StandInRun;
import com.util.SharedPreferencesUtil;

import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class WpLoginActivityTest {

    /** An account without devices reaches the WPRO home, with the settings menu and adding a device (its alarm records: WpAlarmInfoActivityTest). */
    @Test
    public void accountWithoutDevicesReachesTheWproHome() throws Exception {
        // Started inside the test and closed in finally, so the server is freed even when an
        // assertion fails.
        CloudServer server = StandInRun.startServer();
        try {
            WpLoginActivity login = Robolectric.buildActivity(WpLoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.et_name)).setText("guest");
            ((EditText) login.findViewById(R.id.et_pwd)).setText("guest123");
            login.findViewById(R.id.btn_login).performClick();

            Activity main = StandInRun.waitForScreen(login, WpMainActivity.class, 60000);
            assertNotNull(main);
            // the side menu is the settings page
            assertNotNull(main.findViewById(R.id.btn_exit));
            main.findViewById(R.id.iv_host).performClick();
            // startNext returns the activity that the click started, so comparing its class checks
            // where the host icon leads.
            assertEquals(WpAddDevActivity.class, StandInRun.startNext(main).getClass());
        } finally {
            server.close();
        }
    }

    /** A saved account whose password holds a slash fills the whole password when picked from the list. */
    @Test
    public void aSavedPasswordWithASlashIsFilledWhole() throws Exception {
        // Entry fields are separated by slashes. The expected password gu/est123 is everything
        // between the first and the last slash, so splitting on every slash would cut it in two.
        SharedPreferencesUtil.saveAccountSetInfo(new HashSet<>(Collections.singleton("guest/gu/est123/0")));
        WpLoginActivity login = Robolectric.buildActivity(WpLoginActivity.class).setup().get();
        // The spinner opens a popup window whose lv_account list holds the saved accounts; item 0
        // is the entry saved above.
        login.findViewById(R.id.iv_spinner).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_account)).performItemClick(null, 0, 0);
        assertEquals("gu/est123", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
    }
}
