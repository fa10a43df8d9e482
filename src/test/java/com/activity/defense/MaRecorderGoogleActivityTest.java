/*
 * Drives the one-key alarm recording flow end to end against a server. The test logs in, opens the
 * recorder from the main screen, brings up its camera surface by hand, and records while a
 * microphone source returns timed reads and one camera frame is delivered. It then uploads and
 * checks the alarm list. Robolectric supplies no camera or microphone input, so the surface
 * callbacks, the preview frame and the audio reads are all driven from the test.
 */
package com.activity.defense;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaRecorderGoogleActivityTest {

    /** Record from the camera and microphone, send the one-key alarm, the video is uploaded; the alarm list shows the alarm. */
    @Test
    public void recordAndReportShowsInTheAlarmList() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            // Location, camera, audio and storage permissions are granted before any screen is
            // built.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            // a microphone: 8 kHz 16-bit mono, so 320 bytes take 20 ms
            ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int s32Offset, int s32Size, boolean bIsBlocking) {
                    try {
                        // Paces reads at real time: 8000 two-byte samples a second make 16 bytes
                        // per ms, hence the divisor. The array is never written, so the audio is
                        // whatever it already held.
                        Thread.sleep(s32Size / 16);
                    } catch (InterruptedException e) {
                        // An interrupt ends the read with zero bytes instead of propagating.
                        return 0;
                    }
                    // Reports every requested byte as read.
                    return s32Size;
                }
            });
            MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
            StandInRun.logIn(login, "demo", "demo123");
            Activity main = StandInRun.waitForScreen(login, MaMainActivity.class, 60000);

            main.findViewById(R.id.bt_video_positioning_mode).performClick();
            // startNext returns the activity that main started through the button.
            Activity recorder = StandInRun.startNext(main);
            assertNotNull(recorder);
            // the camera's surface comes up, as on a phone
            SurfaceView surfaceView = (SurfaceView) recorder.findViewById(R.id.sf_camera);
            SurfaceHolder holder = surfaceView.getHolder();
            // Every callback on the fake holder is told the surface exists and then that it is 320
            // × 240, the order a device reports.
            for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, 0, 320, 240);
            }
            recorder.findViewById(R.id.btn_record).performClick();
            recorder.findViewById(R.id.iv_start).performClick();
            // A condition that never holds makes waitFor just let 300 ms pass between starting and
            // the frame.
            StandInRun.waitFor(() -> false, 300);
            ((Camera.PreviewCallback) recorder).onPreviewFrame(new byte[320 * 240 * 3 / 2], null); // a camera frame
            // A second tap on iv_start ends the recording.
            recorder.findViewById(R.id.iv_start).performClick();
            assertTrue(StandInRun.waitFor(() -> "Recording done".equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));

            recorder.findViewById(R.id.btn_upload).performClick();
            assertTrue(StandInRun.waitFor(() -> "Video uploaded".equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));
            // A finished upload closes the recorder screen.
            assertTrue(recorder.isFinishing());

            main.findViewById(R.id.rb_alarm_info).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list reloads 50 ms later
            // The new alarm shows as an entry whose text starts with the account's display name
            // and a colon.
            assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(main).stream()
                    .anyMatch(s -> s.startsWith("Demo user:")), StandInRun.ANSWER_MS));
        } finally {
            // Closed in finally, so a failed assert still stops the server.
            server.close();
        }
    }
}
