/*
 * Robolectric tests of recording, uploading, downloading and playing voice clips for panel
 * PANEL0001. Before each case a CloudServer starts and the user logs in as demo. open builds a
 * screen with the device ID and a recording index in IT_DATA_KEY. record, download and play each
 * tap btn_ctrl, wait for their result, then take the screen through pause, stop and destroy. The
 * recorded audio is in voiceTemp.pcm, and a download of index n lands in n followed by
 * voiceTemp.pcm. assertMicrophoneClosed checks that voiceTemp.pcm stops growing after the upload
 * or download screen has closed.
 */
package com.activity.defense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalrino.R;
import com.jalrino.StandInRun;
import com.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaDeviceRecordingActivityTest {
    private CloudServer m_server;

    /** Each case runs logged in as demo. */
    @Before
    public void logIn() throws Exception {
        m_server = StandInRun.startServer();
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        assertTrue(StandInRun.waitForScreen(login, MaMainActivity.class, 60000) != null);
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** Record, upload as the panel's recording 2, download it and seeded recording 0, play them; a recording never downloaded can't play. */
    @Test
    public void recordUploadDownloadAndPlay() throws Exception {
        record();
        // A non-empty voiceTemp.pcm shows that the recording captured audio.
        byte[] recorded = FileUtil.file2ByteArray("voiceTemp.pcm");
        assertTrue(recorded.length > 0);

        // Index 2 sends the upload as the panel's recording 2.
        ActivityController<MaDeviceRecordUploadActivity> upload = open(MaDeviceRecordUploadActivity.class, 2);
        upload.get().findViewById(R.id.btn_ctrl).performClick();
        assertTrue(StandInRun.waitFor(() -> "Operation succeeded".equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));
        assertEquals("Upload finished", text(upload.get(), R.id.tv_action));
        // The screen is closed so it lets go of what it holds before the next screen opens.
        upload.pause().stop().destroy();

        download(2);
        // The download of index 2 lands in 2voiceTemp.pcm and must match the recorded bytes
        // exactly.
        assertArrayEquals(recorded, FileUtil.file2ByteArray("2voiceTemp.pcm"));
        download(0);
        byte[] seeded = FileUtil.file2ByteArray("0voiceTemp.pcm");
        // Recording 0 is the server's seeded clip: 80 bytes long, with 3 as its second byte.
        assertEquals(80, seeded.length);
        assertEquals(3, seeded[1]);

        // The toast history is cleared so a failure toast from an earlier step cannot count.
        ShadowToast.reset();
        play(0);
        // Recording 0 was downloaded above, so playing it must not show a failure; recording 5
        // never was, so playing it must fail.
        assertFalse(ShadowToast.showedToast("Operation failed"));
        play(5);
        assertEquals("Operation failed", ShadowToast.getTextOfLatestToast());
    }

    /** Once the recorded sample is uploaded, the microphone no longer records. */
    @Test
    public void uploadLeavesTheMicrophoneClosed() throws Exception {
        record();

        ActivityController<MaDeviceRecordUploadActivity> upload = open(MaDeviceRecordUploadActivity.class, 2);
        upload.get().findViewById(R.id.btn_ctrl).performClick();
        assertTrue(StandInRun.waitFor(() -> "Upload finished".equals(text(upload.get(), R.id.tv_action)), StandInRun.ANSWER_MS));
        upload.pause().stop().destroy();
        assertMicrophoneClosed();
    }

    /** Once a recording is downloaded, the microphone no longer records. */
    @Test
    public void downloadLeavesTheMicrophoneClosed() throws Exception {
        download(0);
        assertMicrophoneClosed();
    }

    private static void assertMicrophoneClosed() throws Exception {
        File file = RuntimeEnvironment.getApplication().getFileStreamPath("voiceTemp.pcm");
        Thread.sleep(100);
        // The file length is read after 100 ms and again 300 ms later, and any growth in between
        // means something still writes the file.
        long s64Length = file.length();
        Thread.sleep(300);
        assertEquals(s64Length, file.length());
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> cls, int s32Index) {
        // The intent names no component, and buildActivity targets it at cls.
        Intent intent = new Intent().putExtra("IT_DEV_ID", "PANEL0001").putExtra("IT_DATA_KEY", s32Index);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static void record() throws Exception {
        ActivityController<MaDeviceRecordingActivity> record = open(MaDeviceRecordingActivity.class, -1);
        record.get().findViewById(R.id.btn_ctrl).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the recording starts; the silent microphone fills it
        // The 300 ms sleep lets the recording run before the wait for its finished text.
        Thread.sleep(300);
        assertTrue(StandInRun.waitFor(() -> "Recording finished".equals(text(record.get(), R.id.tv_action)), StandInRun.ANSWER_MS));
        record.pause().stop().destroy();
    }

    private static void download(int s32Index) throws Exception {
        ActivityController<MaDeviceRecordDownloadActivity> download = open(MaDeviceRecordDownloadActivity.class, s32Index);
        download.get().findViewById(R.id.btn_ctrl).performClick();
        assertTrue(StandInRun.waitFor(() -> "Download finished".equals(text(download.get(), R.id.tv_action)), StandInRun.ANSWER_MS));
        download.pause().stop().destroy();
    }

    private static void play(int s32Index) throws Exception {
        ActivityController<MaDeviceRecordPlayActivity> play = open(MaDeviceRecordPlayActivity.class, s32Index);
        play.get().findViewById(R.id.btn_ctrl).performClick();
        // The toast is awaited for up to one second and the result is ignored, because the caller
        // decides which toast counts.
        StandInRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 1000);
        play.pause().stop().destroy();
    }

    private static String text(Activity activity, int s32Id) {
        return ((TextView) activity.findViewById(s32Id)).getText().toString();
    }
}
