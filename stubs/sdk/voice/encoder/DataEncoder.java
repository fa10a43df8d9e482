// Stand-in for the sound-wave Wi-Fi config SDK's encoder: what is to be sent, as the hex text that
// VoicePlayer plays. Layout (this stand-in's own): a type byte (1 = Wi-Fi: SSID length byte, SSID,
// password; 3 = text), strings in UTF-8, written as upper-case hex digits.
package voice.encoder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class DataEncoder {

    public static String encodeSSIDWiFi(String ssid, String pwd) {
        byte[] arySsid = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] aryPwd = pwd.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        out.write(arySsid.length);
        out.write(arySsid, 0, arySsid.length);
        out.write(aryPwd, 0, aryPwd.length);
        StringBuilder sb = new StringBuilder();
        for (byte b : out.toByteArray()) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
