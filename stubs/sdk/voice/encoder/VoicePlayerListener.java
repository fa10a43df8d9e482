// Stand-in for the sound-wave Wi-Fi config SDK's player listener (start and end of one play).
package voice.encoder;

public interface VoicePlayerListener {
    void onPlayStart(VoicePlayer player);

    void onPlayEnd(VoicePlayer player);
}
