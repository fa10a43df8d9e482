// Stand-in for the sound-wave Wi-Fi config SDK's player. No tones are played: the device that
// listens is played by the stand-in server. Each play is asked of its device "soundwave" over
// loopback (standin.Loopback) as "wifi <ssid> <password>" or "text <text>" (URL-encoded UTF-8),
// repeated playCount times muteInterval ms apart until the device answers. After the play ends,
// the device's answer is its reply sound, heard by the started VoiceRecognizers on the same tones.
package voice.encoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import standin.Loopback;
import voice.SSIDWiFiInfo;
import voice.decoder.DataDecoder;
import voice.decoder.VoiceRecognizer;

public class VoicePlayer {
    private int[] m_aryFreqs = new int[0];
    private VoicePlayerListener m_listener;

    public void setFreqs(int[] freqs) {
        m_aryFreqs = freqs.clone();
    }

    public void setListener(VoicePlayerListener listener) {
        m_listener = listener;
    }

    public void play(final String data, final int playCount, final int muteInterval) {
        final int[] aryFreqs = m_aryFreqs;
        new Thread(() -> {
            VoicePlayerListener listener = m_listener;
            if (listener != null) {
                listener.onPlayStart(VoicePlayer.this);
            }
            String strRequest = toRequest(data);
            String strReply = null;
            for (int i = 0; i < playCount; i++) {
                if (i > 0) {
                    try {
                        Thread.sleep(muteInterval);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                if (strReply == null && strRequest != null) {
                    strReply = Loopback.ask("soundwave", strRequest);
                }
            }
            if (listener != null) {
                listener.onPlayEnd(VoicePlayer.this);
            }
            if (strReply != null) {
                VoiceRecognizer.hear(aryFreqs, strReply);
            }
        }, "VoicePlayer").start();
    }

    // What the tones carry, as the device hears it; null for data no device understands.
    private static String toRequest(String data) {
        byte[] aryHex = data.getBytes();
        int s32Type = DataDecoder.decodeInfoType(aryHex);
        if (s32Type == 1) {
            SSIDWiFiInfo wifi = DataDecoder.decodeSSIDWiFi(0, aryHex);
            return wifi == null ? null : "wifi " + encode(wifi.ssid) + " " + encode(wifi.pwd);
        } else if (s32Type == 3) {
            return "text " + encode(DataDecoder.decodeString(0, aryHex));
        }
        return null;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
