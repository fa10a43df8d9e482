package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MaSplashActivity;
import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaSettingFragmentTest {

    /** A saved login starts straight into the main screen; quitting from the settings tab ends it. */
    @Test
    public void quitThenStartShowsLogin() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
            StandInRun.logIn(login, "demo", "demo123");
            assertTrue(StandInRun.waitForScreen(login, MaMainActivity.class, 15000) != null);

            Activity main = StandInRun.startNext(Robolectric.buildActivity(MaSplashActivity.class).setup().get());
            assertEquals(MaMainActivity.class, main.getClass());

            main.findViewById(R.id.rb_setting).performClick();
            StandInRun.waitFor(() -> main.findViewById(R.id.btn_exit) != null, 2000);
            main.findViewById(R.id.btn_exit).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StandInRun.waitFor(() -> main.isFinishing(), 2000);
            assertTrue(main.isFinishing());

            Activity next = StandInRun.startNext(Robolectric.buildActivity(MaSplashActivity.class).setup().get());
            assertEquals(MaLoginActivity.class, next.getClass());
        } finally {
            server.close();
        }
    }
}
