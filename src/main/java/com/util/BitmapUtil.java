package com.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture scaling for display and compression before upload.
 */
public class BitmapUtil {
    /** Longest side, in pixels, of a picture compressed for upload. */
    private static final int COMPRESS_MAX_SIDE = 1280;
    /** Size a compressed picture is brought under by lowering the JPEG quality. */
    private static final int COMPRESS_MAX_BYTES = 200 * 1024;

    /**
     * Scales bitmap to s32NewWidth x s32NewHeight. A size of 0 keeps the aspect ratio: (720, 0)
     * scales a 1440x1000 bitmap to 720x500.
     */
    public static Bitmap setImgSize(Bitmap bitmap, int s32NewWidth, int s32NewHeight) {
        int s32Width = bitmap.getWidth();
        int s32Height = bitmap.getHeight();
        float fScaleWidth = (float) s32NewWidth / s32Width;
        float fScaleHeight = (float) s32NewHeight / s32Height;
        if (s32NewWidth <= 0) {
            fScaleWidth = fScaleHeight;
        }
        if (s32NewHeight <= 0) {
            fScaleHeight = fScaleWidth;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(fScaleWidth, fScaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, s32Width, s32Height, matrix, true);
    }

    /**
     * Writes the picture at strPath, sampled down by powers of two until no side exceeds
     * COMPRESS_MAX_SIDE, as a JPEG whose quality is lowered in steps of 10 (not below 10) until
     * it fits COMPRESS_MAX_BYTES, into the temporary directory (the app's cache directory on a
     * phone) and returns that file's path. The same source name always gives the same file, so
     * compressing again replaces it. A file that can't be decoded or written is returned as its
     * own path.
     */
    public static String compressImage(String strPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strPath, options);
        int s32SampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / s32SampleSize > COMPRESS_MAX_SIDE) {
            s32SampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = s32SampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(strPath, options);
        if (bitmap == null) {
            return strPath;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int s32Quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, s32Quality, baos);
        while (baos.size() > COMPRESS_MAX_BYTES && s32Quality > 10) {
            s32Quality -= 10;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, s32Quality, baos);
        }

        String strName = new File(strPath).getName();
        int s32Dot = strName.lastIndexOf('.');
        if (s32Dot > 0) {
            strName = strName.substring(0, s32Dot);
        }
        File file = new File(System.getProperty("java.io.tmpdir"), "compress_" + strName + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            baos.writeTo(fos);
        } catch (IOException e) {
            e.printStackTrace();
            return strPath;
        }
        return file.getPath();
    }
}
