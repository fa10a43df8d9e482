/*
 * Checks GsVideoActivity, opened on the first channel of "Office S2" with a CloudServer started
 * before and closed after each test. One test plays the screen turning through a qualifier change
 * and accelerometer events. It then checks the requested orientation, which stays landscape while
 * the phone is upright and returns to sensor once the phone is on its side. The other test checks
 * that a covered channel shows the cover-success toast again after leaving and coming back.
 */
package com.activity.gaosi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;

import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class GsVideoActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The Office S2's first channel, as its channel list opens it. */
    private static Activity openChannel() throws Exception {
        Activity s2 = StandInRun.openDevice("Office S2", GsS2Activity.class);
        ListView list = (ListView) s2.findViewById(R.id.lv_setting_system);
        // performItemClick gets the adapter's view for position 0, and the video screen must then
        // appear within 3000 ms.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return StandInRun.waitForScreen(s2, GsVideoActivity.class, 3000);
    }

    /**
     * Full screen, tapped with the phone held upright, stays landscape once the screen has turned; the
     * sensor turns the screen again once the phone is held sideways.
     */
    @Test
    public void fullScreenHoldsUntilThePhoneIsTurned() throws Exception {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before openChannel, so it is present by the time the video
        // screen starts.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        Activity video = openChannel();

        // Full screen is tapped first; the "+land" qualifier and onConfigurationChanged then play
        // the screen having turned to landscape.
        video.findViewById(R.id.iv_fullScreen).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        video.onConfigurationChanged(video.getResources().getConfiguration());
        // Gravity of 9.8 along y means the phone is held upright; with the screen already turned,
        // the request must stay at sensor landscape.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 9.8f, 0f}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, video.getRequestedOrientation());

        // Gravity of 9.8 along x means the phone is on its side, and the request must go back to
        // SCREEN_ORIENTATION_SENSOR.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0f, 0f}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, video.getRequestedOrientation());
    }

    /** A covered channel is covered again when its screen comes back, as its cover button still shows. */
    @Test
    public void coverStaysAfterTheScreenComesBack() throws Exception {
        Activity video = openChannel();
        video.findViewById(R.id.iv_cover).performClick();
        // The cover must first succeed, as its toast shows, before the screen is left.
        assertTrue(StandInRun.waitFor(() -> "遮蔽成功".equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));

        // Clearing the toasts means only a toast shown after coming back can pass the next wait.
        ShadowToast.reset();
        StandInRun.leaveAndComeBack(video);
        assertTrue(StandInRun.waitFor(() -> "遮蔽成功".equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));
    }
}
