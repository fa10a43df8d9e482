/*
 * Exercises the recorder video screen opened through StandInRun.openDevice on Garage DVR, with a
 * server started before each test and closed after it. Most tests first press btn_stop and wait
 * until playingView finds channel 0's view playing. They then record an MP4 and play it from the
 * local list, take a snapshot, check the audio icon, send a PTZ fling and a stream switch that the
 * server records, toggle privacy before the talkback tab, and hold full screen against
 * accelerometer readings. The video view array and frame bitmap are read by field name through
 * ReflectionHelpers.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.jalrino.R;
import com.jalrino.StandInRun;
import com.util.FileUtil;
import com.view.VideoBaseView;
import com.glnk.PlayMP4Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaVideoActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The shown channel's video view, once it plays. */
    private static VideoBaseView playingView(Activity video) {
        // Reads m_arrayVideoView by name; only index 0 is checked, and null comes back until that
        // view exists and reports isPlay, so it serves directly as a wait condition.
        VideoBaseView[] arrayView = ReflectionHelpers.getField(video, "m_arrayVideoView");
        return arrayView != null && arrayView[0] != null && arrayView[0].isPlay() ? arrayView[0] : null;
    }

    /** Recording the playing channel writes an MP4 file, which the local recordings list and plays. */
    @Test
    public void recordingIsSavedListedAndPlayed() throws Exception {
        Activity video = StandInRun.openDevice("Garage DVR", MaVideoActivity.class);
        assertNotNull(video);
        // Pressed before waiting for play in each test that needs playing video; the wait that
        // follows expects channel 0 to be playing afterwards.
        video.findViewById(R.id.btn_stop).performClick();
        assertTrue(StandInRun.waitFor(() -> playingView(video) != null, StandInRun.ANSWER_MS));
        video.findViewById(R.id.btn_record).performClick();
        // A condition that never holds turns waitFor into a plain 1500 ms pause, so the recording
        // runs for a while before it is stopped.
        StandInRun.waitFor(() -> false, 1500);
        // The second press stops the recording, which should bring the finish toast.
        video.findViewById(R.id.btn_record).performClick();
        String strSaved = RuntimeEnvironment.getApplication().getString(R.string.video_take_video_finish);
        assertTrue(StandInRun.waitFor(() -> strSaved.equals(ShadowToast.getTextOfLatestToast()), 2000));

        File[] arrayFile = new File(FileUtil.getLocalVideoPath()).listFiles();
        // The local video folder must hold just this recording.
        assertEquals(1, arrayFile.length);
        byte[] head = new byte[8];
        try (FileInputStream in = new FileInputStream(arrayFile[0])) {
            // Eight bytes reach the first MP4 box's type, which follows its 4-byte size at offset
            // 4.
            assertEquals(8, in.read(head));
        }
        assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));

        Activity local = Robolectric.buildActivity(MaLocalVideoActivity.class).setup().get();
        ListView list = (ListView) local.findViewById(R.id.lv_setting_system);
        // A new local video list built from that folder shows the one file.
        assertEquals(1, list.getAdapter().getCount());
        // Clicking row 0 should start PlayMP4Activity with the file's absolute path under
        // IT_DATA_KEY; the intent is read from the shadow without being run.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(local).getNextStartedActivity();
        assertEquals(PlayMP4Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(arrayFile[0].getAbsolutePath(), intent.getStringExtra("IT_DATA_KEY"));
        // Building the player from that intent checks that it sets up with the recorded file
        // without throwing.
        Robolectric.buildActivity(PlayMP4Activity.class, intent).setup();
    }

    /** A snapshot of the playing channel is saved and listed in Settings' local snapshots. */
    @Test
    public void snapshotIsSavedAndListed() throws Exception {
        Activity video = StandInRun.openDevice("Garage DVR", MaVideoActivity.class);
        video.findViewById(R.id.btn_stop).performClick();
        // a shot is taken of a frame shown: wait for the first
        assertTrue(StandInRun.waitFor(() -> playingView(video) != null
                && ReflectionHelpers.getField(ReflectionHelpers.getField(playingView(video), "m_videoSurfaceEx"), "m_bmpFrame") != null,
                20000));
        // Pressed only once a frame exists, so the shot has a picture to save.
        video.findViewById(R.id.btn_screenshot).performClick();
        assertTrue(StandInRun.waitFor(() -> {
            // Only regular files count, so a subfolder in the picture path does not end the wait.
            File[] arrayFile = new File(FileUtil.getPicPath()).listFiles(File::isFile);
            return arrayFile != null && arrayFile.length == 1;
        }, 20000));

        // The snapshot list built from the picture folder must hold one row and be shown.
        Activity local = Robolectric.buildActivity(MaLocalShotScreenActivity.class).setup().get();
        ListView list = (ListView) local.findViewById(R.id.lv_setting_system);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.isShown());
    }

    /** With the sound turned on, the control bar shown again keeps the sound-on icon. */
    @Test
    public void audioIconFollowsTheSound() throws Exception {
        Activity video = StandInRun.openDevice("Garage DVR", MaVideoActivity.class);
        video.findViewById(R.id.btn_stop).performClick();
        assertTrue(StandInRun.waitFor(() -> playingView(video) != null, StandInRun.ANSWER_MS));
        // isAudio on the playing view confirms the sound is on before the control bar is changed.
        video.findViewById(R.id.btn_audio).performClick();
        assertTrue(StandInRun.waitFor(() -> playingView(video).isAudio(), StandInRun.ANSWER_MS));
        // Pressing PTZ changes the control bar; after the 500 ms pause the audio button must still
        // carry the sound-on drawable.
        video.findViewById(R.id.btn_ptz).performClick();
        StandInRun.waitFor(() -> false, 500);
        // getCreatedFromResId gives the resource the background was loaded from, so the icon is
        // compared by drawable id.
        assertEquals(R.drawable.video_ctrl_open_audio, shadowOf(video.findViewById(R.id.btn_audio).getBackground()).getCreatedFromResId());
    }

    /** A fling with PTZ on turns the recorder's channel; the stream button asks for the main stream. */
    @Test
    public void ptzAndMainStreamReachTheRecorder() throws Exception {
        Activity video = StandInRun.openDevice("Garage DVR", MaVideoActivity.class);
        video.findViewById(R.id.btn_stop).performClick();
        assertTrue(StandInRun.waitFor(() -> playingView(video) != null, StandInRun.ANSWER_MS));
        // The server records the stream each channel asks for; DVR0001 channel 0 starts on sub.
        assertTrue(StandInRun.waitFor(() -> "sub".equals(m_server.getVideo("DVR0001", 0, "Stream")), StandInRun.ANSWER_MS));

        video.findViewById(R.id.btn_ptz).performClick();
        GestureDetector.OnGestureListener videoView = (GestureDetector.OnGestureListener) playingView(video);
        // A fling from x 600 to x 100 in 50 ms with x velocity -2000 moves left; any PTZ value
        // reaching the server passes, the direction is not checked.
        videoView.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 100, 0),
                MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0), -2000, 0);
        assertTrue(StandInRun.waitFor(() -> m_server.getVideo("DVR0001", 0, "Ptz") != null, StandInRun.ANSWER_MS));

        // tv_video_stream asks for the other stream; the server must then record main for channel
        // 0.
        video.findViewById(R.id.tv_video_stream).performClick();
        assertTrue(StandInRun.waitFor(() -> "main".equals(m_server.getVideo("DVR0001", 0, "Stream")), StandInRun.ANSWER_MS));
    }

    /** Privacy switched on, the screen left for another and come back to, privacy switched off: the talkback tab does not crash. */
    @Test
    public void talkbackTabAfterPrivacyIsSwitchedOff() throws Exception {
        // Microphone permission is granted first so the talkback tab can open without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MaBaseVideoActivity video = (MaBaseVideoActivity) StandInRun.openDevice("Garage DVR", MaVideoActivity.class);
        video.findViewById(R.id.iv_privacy_function).performClick();
        assertTrue(StandInRun.waitFor(() -> video.isDevPrivacy(), StandInRun.ANSWER_MS));
        // The activity goes through leaving and returning between switching privacy on and off.
        StandInRun.leaveAndComeBack(video);
        video.findViewById(R.id.iv_privacy_function).performClick();
        assertTrue(StandInRun.waitFor(() -> !video.isDevPrivacy(), StandInRun.ANSWER_MS));
        ((RadioGroup) video.findViewById(R.id.rg_fragmentCtrl)).getChildAt(2).performClick();
        // A 500 ms pause lets the tab switch and any work it posts run before the check.
        StandInRun.waitFor(() -> false, 500);
        // The control group still being shown means the activity neither crashed nor closed.
        assertTrue(video.findViewById(R.id.rg_fragmentCtrl).isShown());
    }

    /** Full screen tapped with the phone upright stays landscape once the screen has turned, until the phone is turned sideways too. */
    @Test
    public void fullScreenHoldsUntilThePhoneIsTurned() throws Exception {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Added before the screen opens, so the accelerometer is there whenever the activity asks
        // the sensor manager for it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        Activity video = StandInRun.openDevice("Garage DVR", MaVideoActivity.class);
        video.findViewById(R.id.btn_full_screen).performClick();
        // Full screen asks for sensor landscape while the phone is still upright.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, video.getRequestedOrientation());
        // The landscape qualifier and the new configuration are passed in as a real rotation would
        // deliver them.
        RuntimeEnvironment.setQualifiers("+land");
        video.onConfigurationChanged(video.getResources().getConfiguration());
        // gravity along y: the phone is still upright
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.8f, 0}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, video.getRequestedOrientation());
        // gravity along x: the phone is turned sideways, as the screen shows
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).build());
        // With the phone sideways, as the screen already is, the request returns to plain sensor
        // orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, video.getRequestedOrientation());
    }
}
