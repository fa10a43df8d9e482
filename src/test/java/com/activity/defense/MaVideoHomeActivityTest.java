/*
 * Checks the device screen for the recorder with DevId JSONDVR01. The first test logs in, finds
 * that device's row in the main screen's device list, taps it, and follows the opened screen
 * through its microphone permission request. Once the permission is granted, the first tab's
 * fragment must fill the fragment container. The second test grants the permission up front,
 * resumes that fragment, then stops the activity and sends screen-off and screen-on broadcasts. It
 * then reads a private field to prove that no video views were built. Each test starts its own
 * CloudServer and closes it in finally, so a failing assertion still shuts it down.
 */
package com.activity.defense;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.jalrino.R;
import com.jalrino.StandInRun;
import com.fragment.MaHomeRealFragment;
import com.tech.custom.TreeNode;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaVideoHomeActivityTest {

    /** The 0xb0 recorder opens before the microphone is allowed, asks for it, and shows its live tab once allowed. */
    @Test
    public void opensAndAsksForTheMicrophone() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
            StandInRun.logIn(login, "demo", "demo123");
            Activity main = StandInRun.waitForScreen(login, MaMainActivity.class, 60000);
            ListView list = (ListView) main.findViewById(R.id.lv_area_dev);
            // A one-element array, so the polling lambda can record the row it finds while the
            // local stays effectively final; -1 means not found yet.
            int[] position = {-1};
            // Polls until the adapter exists and lists a row whose data map has that DevId; if
            // several rows match, the last one wins.
            assertTrue(StandInRun.waitFor(() -> {
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    TreeNode node = (TreeNode) list.getAdapter().getItem(i);
                    if (node.getHmData() != null && "JSONDVR01".equals(node.getHmData().get("DevId"))) {
                        position[0] = i;
                    }
                }
                return position[0] >= 0;
            }, StandInRun.ANSWER_MS));
            // Builds the row's view from the adapter and clicks it, using the position as the item
            // id as well.
            list.performItemClick(list.getAdapter().getView(position[0], null, list), position[0], position[0]);

            // The activity that the main screen started on the click; the cast fails if it is
            // another type.
            MaVideoHomeActivity home = (MaVideoHomeActivity) StandInRun.startNext(main);
            assertTrue(StandInRun.visibleTexts(home).contains("JSON recorder"));
            // The same permission array is used below both to grant the permissions and to build
            // the result, so the two always agree.
            String[] permissions = shadowOf(home).getLastRequestedPermission().requestedPermissions;
            assertTrue(Arrays.asList(permissions).contains(Manifest.permission.RECORD_AUDIO));

            // Granting in the application shadow first means that permission checks made while
            // handling the result see them as granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            int[] granted = new int[permissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // Delivers the answer as the system would: request code 10000 and one
            // PERMISSION_GRANTED per requested permission.
            home.onRequestPermissionsResult(10000, permissions, granted);
            RadioGroup tabs = (RadioGroup) home.findViewById(R.id.rg_fragmentCtrl);
            // Switching to the second tab and back makes the first tab's fragment take the
            // container again, which the assertion below checks.
            tabs.getChildAt(1).performClick();
            tabs.getChildAt(0).performClick();
            // The condition is never true, so this only waits out the 500 ms; its false result is
            // ignored.
            StandInRun.waitFor(() -> false, 500);
            assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.layout_fragmentCtrl) instanceof MaHomeRealFragment);
        } finally {
            server.close();
        }
    }

    /** With the live tab left behind another screen, turning the phone's screen off and on builds no video. */
    @Test
    public void screenOnWhileStoppedBuildsNoVideo() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            // Granted before the screen opens, so the live tab can resume without a permission
            // request in between.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            Activity home = StandInRun.openDevice("JSON recorder", MaVideoHomeActivity.class);
            // Runs the main looper's pending work so the fragment reaches the resumed state that
            // the next assertion checks.
            shadowOf(Looper.getMainLooper()).idle();
            MaHomeRealFragment real = (MaHomeRealFragment) ((MaVideoHomeActivity) home).getSupportFragmentManager().findFragmentById(R.id.layout_fragmentCtrl);
            assertTrue(real.isResumed());

            // Pausing and then stopping through instrumentation, in lifecycle order, leaves the
            // activity as it would be behind another screen.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(home);
            // Off first, then on, so the screen-on handling runs while the activity is stopped.
            home.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            home.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            // Delivers the queued broadcasts before the field is read.
            shadowOf(Looper.getMainLooper()).idle();
            // Reads the private field by reflection; null means the screen-on broadcast built no
            // video views.
            assertNull(ReflectionHelpers.getField(real, "m_arrayVideoView"));
        } finally {
            server.close();
        }
    }
}
