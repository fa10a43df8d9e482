// Stand-in for xUtils 2's image loader, with Android's own classes: display() shows the default
// loading image, then the picture at the URL (downloaded once into a disk cache under the app's
// cache dir) or at the local path, decoded off the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final ExecutorService s_executor = Executors.newFixedThreadPool(3);

    private final File m_dirCache;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    // The last uri asked for each view, so that a recycled row shows only its own picture.
    private final Map<ImageView, String> m_mapRequested = new WeakHashMap<>();
    private int m_s32DefaultLoadingImage;

    public BitmapUtils(Context context) {
        m_dirCache = new File(context.getApplicationContext().getCacheDir(), "xBitmapCache");
    }

    public void configDefaultLoadingImage(int resId) {
        m_s32DefaultLoadingImage = resId;
    }

    public void display(final ImageView imageView, final String uri) {
        synchronized (m_mapRequested) {
            m_mapRequested.put(imageView, uri);
        }
        if (m_s32DefaultLoadingImage != 0) {
            imageView.setImageResource(m_s32DefaultLoadingImage);
        }
        s_executor.execute(() -> {
            File file = isUrl(uri) ? download(uri) : new File(uri);
            final Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                m_handler.post(() -> {
                    synchronized (m_mapRequested) {
                        if (!uri.equals(m_mapRequested.get(imageView))) {
                            return;
                        }
                    }
                    imageView.setImageBitmap(bitmap);
                });
            }
        });
    }

    /** The cached file of a downloaded picture, or null if it isn't in the cache. */
    public File getBitmapFileFromDiskCache(String uri) {
        File file = cacheFile(uri);
        return file.isFile() ? file : null;
    }

    private static boolean isUrl(String uri) {
        return uri.startsWith("http://") || uri.startsWith("https://");
    }

    private File cacheFile(String uri) {
        try {
            byte[] aryDigest = MessageDigest.getInstance("MD5").digest(uri.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : aryDigest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return new File(m_dirCache, sb.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // The cached file, downloading it first if needed; null if the download fails.
    private File download(String uri) {
        File file = cacheFile(uri);
        if (file.isFile()) {
            return file;
        }
        File fileTemp = new File(m_dirCache, file.getName() + ".tmp" + Thread.currentThread().getId());
        HttpURLConnection connection = null;
        try {
            m_dirCache.mkdirs();
            connection = (HttpURLConnection) new URL(uri).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(fileTemp)) {
                byte[] aryBuf = new byte[8192];
                int s32Len;
                while ((s32Len = in.read(aryBuf)) > 0) {
                    out.write(aryBuf, 0, s32Len);
                }
            }
            return fileTemp.renameTo(file) ? file : null;
        } catch (IOException e) {
            return null;
        } finally {
            fileTemp.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
