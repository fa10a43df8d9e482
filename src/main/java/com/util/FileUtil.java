/*
 * Builds and creates on demand the app's storage folders, and reads, writes and deletes files in
 * them. The base folder is external storage plus the package name when storage is mounted,
 * otherwise the app's internal files folder. Every folder getter calls getRootPath and then makes
 * its own subfolder, so each call may create directories. getImage walks the Picture folder,
 * shrinks each image with scaleImage and writes it as a PNG with saveImage into ZoomPicture.
 * saveDataLocal, file2ByteArray and deleteDataLocal all work on files named directly inside the
 * base folder, while createFileWithByte writes under the storage root's Pictures folder instead.
 */
package com.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.MaApplication;
import com.jalrino.R;
import com.tech.util.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * desc   : 文件相关的工具类<br>
 */
public class FileUtil {
    /**
     * Internal fallback used by getRootPath when external storage is not mounted.
     */
    private static String getApkDataFilePath() {
        return MaApplication.getContext().getFilesDir().toString();
    }

    /**
     * Returns the base folder without a trailing separator and calls mkdirs on it, ignoring
     * mkdirs' result.
     */
    private static String getRootPath() {
        StringBuilder sb = new StringBuilder();
        // Only the exact MEDIA_MOUNTED state selects external storage, so read-only or absent
        // storage falls back to internal storage.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 有SD卡
            sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            sb.append("/");
            sb.append(MaApplication.getAppPackageName());
        } else {
            // 没有SD卡
            sb.append(getApkDataFilePath());
        }
        String strPath = sb.toString();
        File fileDir = new File(strPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return strPath;
    }

    public static String getLocalTempPath() {
        // No trailing separator here, unlike getPicPath and getZoomPicture, so callers must add
        // one before a file name.
        String strPicPath = getRootPath() + "/Temp";
        File fileDir = new File(strPicPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return strPicPath;
    }

    public static String getLocalVideoPath() {
        String strPicPath = getRootPath() + "/Local";
        File fileDir = new File(strPicPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return strPicPath;
    }

    /**
     * 获取图片存储的文件夹
     */
    public static String getPicPath() {
        // The trailing "/" lets getImage join file names to this path directly.
        String strPicPath = getRootPath() + "/Picture/";
        File fileDir = new File(strPicPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return strPicPath;
    }

    /**
     * 获取压缩图片目录
     */
    public static String getZoomPicture() {
        String strZoomPicture = getRootPath() + "/ZoomPicture/";
        File fileDir = new File(strZoomPicture);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return strZoomPicture;
    }

    /**
     * 获取上传文件根目录
     */
    public static String getUpLoadPath() {
        String strPicPath = getRootPath() + "/UpLoad";
        File fileDir = new File(strPicPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return strPicPath;
    }

    /**
     * 获取文件读取路径
     *
     * @Title: getReadPath
     */
    public static String getReadPath() {
        String strPicPath = getRootPath() + "/Read";
        File fileDir = new File(strPicPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return strPicPath;
    }

    /**
     * 获取文件写入路径
     *
     * @Title: getWritePath
     */
    public static String getWritePath() {
        String strPicPath = getRootPath() + "/Write";
        File fileDir = new File(strPicPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return strPicPath;
    }

    /**
     * 递归删除文件夹
     *
     * @param file 要删除的根目录
     */
    public static boolean deleteFile(File file) {
        // A missing file counts as success. Children are removed first because File.delete fails
        // on a non-empty directory. A child's failure is not returned, but it leaves the parent
        // non-empty, so the parent's delete then fails and false is returned.
        if (file.exists()) {
            if (file.isDirectory()) {
                // listFiles returns null on an I/O error; then only the directory itself is tried.
                File[] files = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        deleteFile(files[i]);
                    }
                }
            }
            if (!file.delete()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 读取图片存储路径，得到图片集合压缩成小图保存
     */
    public static void getImage() {
        String strPicPath = FileUtil.getPicPath();
        String strZoomPicture = FileUtil.getZoomPicture();
        File file = new File(strPicPath);
        // list() is null when the folder cannot be read, which shows the failure tip; an empty
        // folder still shows the success tip.
        String[] arrayFileName = file.list();
        if (arrayFileName != null) {
            for (String strName : arrayFileName) {
                String strReadFilePath = strPicPath + strName;
                String strOutFilePath = strZoomPicture + strName;
                // Entries that are not decodable images give a null bitmap; saveImage catches the
                // resulting exception and writes nothing.
                Bitmap bmpScale = scaleImage(strReadFilePath);
                saveImage(bmpScale, strOutFilePath);
            }
            ToastUtil.showTips(R.string.video_shot_screen_success);
        } else {
            ToastUtil.showTips(R.string.video_shot_screen_fail);
        }
    }

    /**
     * Decodes the image scaled down by a whole-number factor so it is close to 270x480. For
     * example 1080x1920 gives factors 4 and 4, so 270x480 is decoded; 800x600 gives 2 and 1, so 2
     * is used.
     */
    private static Bitmap scaleImage(String strPath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // loaded.
        BitmapFactory.decodeFile(strPath, opt);
        int s32ImageWidth = opt.outWidth;
        int s32ImageHeight = opt.outHeight;
        int s32Scale = 1;
        int s32ScaleWidth = s32ImageWidth / 270;
        int s32ScaleHeight = s32ImageHeight / 480;
        // The larger of the two factors wins; when the image is smaller than 270x480 both are 0
        // and the factor stays 1, so nothing is upscaled.
        if (s32ScaleWidth >= s32ScaleHeight && s32ScaleWidth >= 1) {
            s32Scale = s32ScaleWidth;
        } else if (s32ScaleWidth < s32ScaleHeight && s32ScaleHeight >= 1) {
            s32Scale = s32ScaleHeight;
        }
        opt.inSampleSize = s32Scale;
        opt.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(strPath, opt);
        return bm;
    }

    private static void saveImage(Bitmap bitmap, String strPath) {
        File file = new File(strPath);
        // Existing output files are left untouched, so running getImage again does not rewrite
        // thumbnails that are already there.
        if (!file.exists()) {
            FileOutputStream out = null;
            boolean saved = false;
            try {
                out = new FileOutputStream(file);
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    out.flush();
                    saved = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // saved stays false when compress returns false or any exception occurs, including
                // a null bitmap, and the partial file is then removed.
                if (!saved) {
                    file.delete();
                }
            }
        }
    }

    /**
     * 将数据写入文件-通过数组直接将数据写入文件
     *
     * @param byteData 字节数组
     * @param fileName 文件名
     */
    public static void saveDataLocal(byte[] byteData, String fileName) {
        // Lets callers pass a byte array; the stream overload below does the writing and closing.
        InputStream inputStream = new ByteArrayInputStream(byteData);
        saveDataLocal(inputStream, fileName);
    }

    /**
     * 将数据写入文件-通过输入流将数据追加写入文件
     *
     * @param inputStream 输入流
     * @param fileName    文件名
     */
    private static void saveDataLocal(InputStream inputStream, String fileName) {
        FileOutputStream fileOut = null;
        try {
            byte[] buffer = new byte[1024];
            File tempFile = new File(getRootPath());
            // The true argument opens the file in append mode, so repeated calls with the same
            // name add to the end instead of replacing it.
            fileOut = new FileOutputStream(tempFile.getPath() + File.separator + fileName, true);
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                fileOut.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOut != null) {
                    fileOut.close();
                }
                // The input stream is closed here too, so callers must not reuse it.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除文件
     *
     * @param fileName 文件名
     */
    public static boolean deleteDataLocal(String fileName) {
        boolean isSuccess = false;
        // The name is resolved inside the base folder. true is returned whenever the file existed,
        // whatever delete returned.
        File tempFile = new File(getRootPath() + File.separator + fileName);
        if (tempFile.exists()) {
            tempFile.delete();
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 读取文件内容，返回字节数组
     *
     * @param fileName 文件名
     */
    public static byte[] file2ByteArray(String fileName) throws IOException {
        // Throws FileNotFoundException when the file is missing from the base folder.
        InputStream in = new FileInputStream(getRootPath() + File.separator + fileName);
        byte[] data = toByteArray(in);
        in.close();
        return data;
    }

    /**
     * Copies in 4 KB chunks until read returns -1, so the whole stream is held in memory.
     */
    private static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int n = 0;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * 从字节数组中分解并生成新的字节数组
     *
     * @param src   字节数组
     * @param begin 起始位置
     * @param count 截取数
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        // Copies count bytes starting at begin; for a 10-byte src, begin 2 and count 3 return
        // src[2..4]. A range past the end throws IndexOutOfBoundsException and a negative count
        // throws NegativeArraySizeException.
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    /**
     * 根据传入的字节数组创建文件
     *
     * @param fileName 文件名
     * @param bytes    字节数组
     * @return 返回生成文件的绝对地址
     */
    public static String createFileWithByte(String fileName, byte[] bytes) {
        // 存放在外部存储（不可用时为应用私有目录）下的Pictures文件夹
        StringBuilder sb = new StringBuilder();
        // Unlike getRootPath, no package-name folder is added, and the Pictures folder is not
        // created here.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        } else {
            sb.append(MaApplication.getContext().getFilesDir().getAbsolutePath());
        }
        sb.append(File.separator);
        sb.append(Environment.DIRECTORY_PICTURES);
        File file = new File(sb.toString(), fileName);
        FileOutputStream outputStream = null;
        BufferedOutputStream bos = null;
        try {
            // An existing file is deleted first so the new bytes replace it rather than being
            // added to it.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            outputStream = new FileOutputStream(file);// 文件输出流将数据写入文件
            bos = new BufferedOutputStream(outputStream);
            bos.write(bytes);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The path is returned even if writing failed, because exceptions above are only printed.
        return file.getAbsolutePath();
    }
}
