/*
 * Two Robolectric tests of quitting from the main screen's settings tab. Each starts a local
 * CloudServer, which StandInRun writes into the app's login preferences, and logs in through the
 * login screen. It then opens the settings tab, presses exit, confirms the dialog and checks which
 * screen a freshly built splash screen starts. The server is closed in finally, so a failed
 * assertion does not leave it listening into the next test.
 */
package com.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.MaApplication;

import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MaSplashActivity;
import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaSettingFragmentTest {

    /** A saved login starts straight into the main screen; quitting from the settings tab ends it. */
    @Test
    public void quitThenStartShowsLogin() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            // The first log-in stores the account, so the splash screen below can go straight to
            // the main screen.
            MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
            StandInRun.logIn(login, "demo", "demo123");
            // waitForScreen returns null if no main screen was started within 60 s, hence the null
            // check.
            assertTrue(StandInRun.waitForScreen(login, MaMainActivity.class, 60000) != null);

            // startNext builds and resumes whatever the splash screen started, or returns null if
            // it started nothing.
            Activity main = StandInRun.startNext(Robolectric.buildActivity(MaSplashActivity.class).setup().get());
            assertEquals(MaMainActivity.class, main.getClass());

            main.findViewById(R.id.rb_setting).performClick();
            // The result is not checked here; if the exit button never appears, the click on the
            // next line fails instead.
            StandInRun.waitFor(() -> main.findViewById(R.id.btn_exit) != null, 2000);
            main.findViewById(R.id.btn_exit).performClick();
            // The exit button is expected to show a confirmation AlertDialog, which is taken as
            // the latest dialog shown.
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StandInRun.waitFor(() -> main.isFinishing(), 2000);
            assertTrue(main.isFinishing());

            // The same splash start now leads to login, which shows that quitting dropped the
            // saved log-in.
            Activity next = StandInRun.startNext(Robolectric.buildActivity(MaSplashActivity.class).setup().get());
            assertEquals(MaLoginActivity.class, next.getClass());
        } finally {
            server.close();
        }
    }

    /** After quitting, another account logs in as itself: its name is the title and the app's account. */
    @Test
    public void quitThenSecondAccountLogsInAsItself() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            ActivityController<MaLoginActivity> login = Robolectric.buildActivity(MaLoginActivity.class).setup();
            StandInRun.logIn(login.get(), "demo", "demo123");
            // peek leaves the intent queued, so getNextStartedActivity below still receives it.
            assertTrue(StandInRun.waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null, StandInRun.ANSWER_MS));
            ActivityController<MaMainActivity> main = Robolectric.buildActivity(MaMainActivity.class,
                    shadowOf(login.get()).getNextStartedActivity()).setup();
            // The login screen is torn down as Android would after moving on, so only the main
            // screen stays alive.
            login.pause().stop().destroy();
            main.get().findViewById(R.id.rb_setting).performClick();
            StandInRun.waitFor(() -> main.get().findViewById(R.id.btn_exit) != null, 2000);
            main.get().findViewById(R.id.btn_exit).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StandInRun.waitFor(() -> main.get().isFinishing(), 2000);
            // The finished main screen is destroyed before the next start, so the second log-in
            // meets no live screen from the first.
            main.pause().stop().destroy();

            // The cast assumes the splash screen now starts login; any other screen throws
            // ClassCastException.
            MaLoginActivity login2 = (MaLoginActivity) StandInRun.startNext(
                    Robolectric.buildActivity(MaSplashActivity.class).setup().get());
            StandInRun.logIn(login2, "guest", "guest123");
            Activity main2 = StandInRun.waitForScreen(login2, MaMainActivity.class, 60000);
            // Both the application-wide account and the title must show the second account, not a
            // leftover "demo".
            assertEquals("guest", MaApplication.getAccount());
            assertEquals("guest", ((TextView) main2.findViewById(R.id.tv_title)).getText().toString());
        } finally {
            server.close();
        }
    }
}
