// Stand-in for the sound-wave Wi-Fi config SDK's recognizer listener: a sound heard at soundTime
// (seconds since start); result 0 = recognized, hexData = what it carries (see DataDecoder).
package voice.decoder;

public interface VoiceRecognizerListener {
    void onRecognizeStart(float soundTime);

    void onRecognizeEnd(float soundTime, int result, String hexData);
}
