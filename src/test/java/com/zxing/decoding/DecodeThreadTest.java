package com.zxing.decoding;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecodeThreadTest {

    /** The add-device scan reads the device id from a QR code seen in a camera preview frame (NV21). */
    @Test
    public void qrCodeInAPreviewFrameDecodesToItsText() throws Exception {
        CameraManager.init(RuntimeEnvironment.getApplication());
        String strCode = "{\"D\":\"ABC123\",\"A\":\"1\",\"T\":\"5\"}";
        BitMatrix bitMatrix = new QRCodeWriter().encode(strCode, BarcodeFormat.QR_CODE, 240, 240);

        int s32Width = 640;
        int s32Height = 480;
        byte[] frame = new byte[s32Width * s32Height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xC0);
        int s32Left = (s32Width - bitMatrix.getWidth()) / 2;
        int s32Top = (s32Height - bitMatrix.getHeight()) / 2;
        for (int y = 0; y < bitMatrix.getHeight(); y++) {
            for (int x = 0; x < bitMatrix.getWidth(); x++) {
                if (bitMatrix.get(x, y)) {
                    frame[(s32Top + y) * s32Width + s32Left + x] = (byte) 0x20;
                }
            }
        }

        Result result = DecodeThread.decode(DecodeThread.createReader(null, null),
                DecodeThread.buildSource(frame, s32Width, s32Height));

        assertEquals(strCode, result.getText());
    }
}
