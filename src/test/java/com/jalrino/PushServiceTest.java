/*
 * Robolectric tests of how the app reacts to messages that the local CloudServer pushes through
 * PushService. The server starts before each test, and afterwards the service, if any was started,
 * is destroyed before the server closes. Each test logs in through DeviceListRun, then builds
 * PushService from the intent the app itself started. The server then pushes either a JSON command
 * or device alarms, and the test checks the resulting dialog, screen or notifications.
 */
package com.jalrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.MaApplication;
import com.activity.defense.MaSplashActivity;
import com.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private CloudServer m_server;
    /**
     * Stays null until startPush succeeds, so a test that fails earlier must not destroy it.
     */
    private ServiceController<PushService> m_push;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        if (m_push != null) {
            m_push.destroy();
        }
        m_server.close();
    }

    /** The server's JSON push "password changed" (Cmd 9005) shows its message; OK logs out to the start screen. */
    @Test
    public void passwordChangedPushLogsOut() throws Exception {
        DeviceListRun run = new DeviceListRun();
        startPush();
        String strPush = "{\"Cmd\":9005,\"Account\":\"demo\",\"Token\":\"\"}";
        // The push is retried until the server reports a count above zero, or until ANSWER_MS
        // passes.
        assertTrue(StandInRun.waitFor(() -> m_server.pushJson("demo", strPush) > 0, StandInRun.ANSWER_MS));
        // The message is compared with the app's own string resource rather than with literal
        // text.
        String strTip = RuntimeEnvironment.getApplication().getString(R.string.login_password_changed);
        assertTrue(StandInRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && strTip.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), StandInRun.ANSWER_MS));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda store the intent, since a lambda can only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        assertTrue(StandInRun.waitFor(() -> (next[0] = shadowOf(run.m_main.get()).getNextStartedActivity()) != null, StandInRun.ANSWER_MS));
        assertEquals(MaSplashActivity.class.getName(), next[0].getComponent().getClassName());
        // OK must also turn off auto-login; otherwise the splash screen would log straight back
        // in.
        assertEquals(false, SharedPreferencesUtil.isAutoLogin());
    }

    /** App in the background, alarms of the camera and then the panel: each notification opens its own device. */
    @Test
    public void eachNotificationOpensItsDevice() throws Exception {
        DeviceListRun run = new DeviceListRun();
        startPush();
        // the user leaves the app for the home screen
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        // The shadow ActivityManager reports the app's only process as background, so any check
        // the app makes of its importance sees it as not in front.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
        // The list screen is paused and stopped, as it is when the user goes to the home screen.
        run.m_main.pause().stop();

        assertTrue(StandInRun.waitFor(() -> m_server.pushAlarm("IPC0001", "1131", 0) > 0, StandInRun.ANSWER_MS));
        PendingIntent camera = waitForNotification(null);
        // The second alarm is sent once and must report exactly 1, because the first push already
        // got through.
        assertEquals(1, m_server.pushAlarm("PANEL0001", "1131", 0));
        // Passing the camera's intent skips that notification, so the wait returns the panel's.
        PendingIntent panel = waitForNotification(camera);

        // Each tap must record its own device, so the later panel notification does not redirect
        // the camera's.
        assertEquals("IPC0001", tap(camera));
        assertEquals("PANEL0001", tap(panel));
    }

    /** The push service as the app started it after log-in. */
    private void startPush() throws Exception {
        m_push = StandInRun.startPush();
        assertNotNull(m_push);
    }

    /** Waits for a posted notification other than the one given; its tap action. */
    private static PendingIntent waitForNotification(PendingIntent old) throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent[] tap = new PendingIntent[1];
        // Each pass of the loop scans every notification; if several qualify, the last one wins.
        // With old null, any notification that has a tap action qualifies.
        assertTrue(StandInRun.waitFor(() -> {
            for (Notification notification : shadowOf(nm).getAllNotifications()) {
                // Notifications are matched by the identity of their PendingIntent, not by
                // equality.
                if (notification.contentIntent != null && notification.contentIntent != old) {
                    tap[0] = notification.contentIntent;
                }
            }
            return tap[0] != null;
        }, StandInRun.ANSWER_MS));
        return tap[0];
    }

    /** Taps a notification: the device the app then goes to. */
    private static String tap(PendingIntent pendingIntent) throws Exception {
        pendingIntent.send();
        // The condition never holds, so this only runs the main looper for about 200 ms to let the
        // sent intent take effect.
        StandInRun.waitFor(() -> false, 200);
        assertTrue(MaApplication.isGoToAlarmDevActivity());
        // The device the app was told to open after an alarm tap.
        return MaApplication.getAlarmDevId();
    }
}
