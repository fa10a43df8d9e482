// Stand-in for the sound-wave Wi-Fi config SDK's recognizer. No microphone is read: between
// start() and stop() it hears the reply sounds that a device sends back to VoicePlayer (see
// there), if they use the same tones, and reports each one as a text (type 3) in hex.
package voice.decoder;

import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VoiceRecognizer {
    private static final List<VoiceRecognizer> s_listListening = new ArrayList<>();

    private int[] m_aryFreqs = new int[0];
    private VoiceRecognizerListener m_listener;
    private long m_s64StartTime;

    public VoiceRecognizer(int sampleRate) {
    }

    public void setFreqs(int[] freqs) {
        m_aryFreqs = freqs.clone();
    }

    public void setListener(VoiceRecognizerListener listener) {
        m_listener = listener;
    }

    public void start() {
        synchronized (s_listListening) {
            if (!s_listListening.contains(this)) {
                m_s64StartTime = SystemClock.elapsedRealtime();
                s_listListening.add(this);
            }
        }
    }

    public void stop() {
        synchronized (s_listListening) {
            s_listListening.remove(this);
        }
    }

    /** A device's reply sound carrying text, played on the tones freqs. */
    public static void hear(int[] freqs, String text) {
        List<VoiceRecognizer> listHearing = new ArrayList<>();
        synchronized (s_listListening) {
            for (VoiceRecognizer recognizer : s_listListening) {
                if (Arrays.equals(recognizer.m_aryFreqs, freqs)) {
                    listHearing.add(recognizer);
                }
            }
        }
        byte[] aryText = text.getBytes(StandardCharsets.UTF_8);
        StringBuilder sbHex = new StringBuilder("03");
        for (byte b : aryText) {
            sbHex.append(String.format("%02X", b & 0xFF));
        }
        for (VoiceRecognizer recognizer : listHearing) {
            VoiceRecognizerListener listener = recognizer.m_listener;
            if (listener != null) {
                float f32SoundTime = (SystemClock.elapsedRealtime() - recognizer.m_s64StartTime) / 1000f;
                listener.onRecognizeStart(f32SoundTime);
                listener.onRecognizeEnd(f32SoundTime, 0, sbHex.toString());
            }
        }
    }
}
