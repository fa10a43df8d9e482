// Stand-in for the sound-wave Wi-Fi config SDK's decoder: reads the hex text that a recognized
// sound carries (layout in voice.encoder.DataEncoder). result is the recognition result, 0 = ok.
package voice.decoder;

import java.nio.charset.StandardCharsets;

import voice.SSIDWiFiInfo;

public class DataDecoder {

    /** The type byte: 1 Wi-Fi credentials, 3 text; -1 for no data. */
    public static int decodeInfoType(byte[] hexData) {
        byte[] aryData = fromHex(hexData);
        return aryData == null || aryData.length == 0 ? -1 : aryData[0] & 0xFF;
    }

    public static String decodeString(int result, byte[] hexData) {
        byte[] aryData = fromHex(hexData);
        if (result != 0 || aryData == null || aryData.length == 0 || aryData[0] != 3) {
            return null;
        }
        return new String(aryData, 1, aryData.length - 1, StandardCharsets.UTF_8);
    }

    public static SSIDWiFiInfo decodeSSIDWiFi(int result, byte[] hexData) {
        byte[] aryData = fromHex(hexData);
        if (result != 0 || aryData == null || aryData.length < 2 || aryData[0] != 1 || 2 + (aryData[1] & 0xFF) > aryData.length) {
            return null;
        }
        int s32SsidLen = aryData[1] & 0xFF;
        return new SSIDWiFiInfo(new String(aryData, 2, s32SsidLen, StandardCharsets.UTF_8),
                new String(aryData, 2 + s32SsidLen, aryData.length - 2 - s32SsidLen, StandardCharsets.UTF_8));
    }

    // Hex digits (as bytes of text) to bytes; null if they aren't pairs of hex digits.
    private static byte[] fromHex(byte[] hexData) {
        if (hexData == null || hexData.length % 2 != 0) {
            return null;
        }
        byte[] aryData = new byte[hexData.length / 2];
        for (int i = 0; i < aryData.length; i++) {
            int s32High = Character.digit(hexData[2 * i], 16);
            int s32Low = Character.digit(hexData[2 * i + 1], 16);
            if (s32High < 0 || s32Low < 0) {
                return null;
            }
            aryData[i] = (byte) (s32High << 4 | s32Low);
        }
        return aryData;
    }
}
