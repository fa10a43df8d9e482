// Stand-in for the Goolink P2P SDK's player. It opens its data source's stream at the camera (see
// GlnkDataSource), reports the outcome through the listener, and while playing draws each frame,
// a plain picture of the stream's size, onto the display surface (5 frames a second).
package glnk.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public class GlnkPlayer {
    private static final int AUTH_SUCC = 1;          // login accepted
    private static final int CONN_DEV_OFFLINE = -2;  // camera not reachable
    private static final int FRAME_INTERVAL = 200;

    private volatile GlnkDataSource m_dataSource;
    private volatile SurfaceHolder m_surfaceHolder;
    private volatile GlnkPlayerListener m_listener;
    private volatile boolean m_bIsPlaying;
    private Thread m_threadPlay;

    public void setDataSource(GlnkDataSource dataSource) {
        m_dataSource = dataSource;
    }

    public GlnkDataSource getDataSource() {
        return m_dataSource;
    }

    public void setDisplay(SurfaceHolder surfaceHolder) {
        m_surfaceHolder = surfaceHolder;
    }

    public void setListener(GlnkPlayerListener listener) {
        m_listener = listener;
    }

    public synchronized void start() {
        if (m_threadPlay == null && m_dataSource != null) {
            m_threadPlay = new Thread(this::play, "GlnkPlayer");
            m_threadPlay.start();
        }
    }

    public synchronized void stop() {
        if (m_threadPlay != null) {
            m_threadPlay.interrupt();
            m_threadPlay = null;
        }
        m_bIsPlaying = false;
    }

    public boolean isPlaying() {
        return m_bIsPlaying;
    }

    private void play() {
        String strAnswer = m_dataSource.open();
        GlnkPlayerListener listener = m_listener;
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        if (strAnswer == null) {
            if (listener != null) {
                listener.onDisconnected(CONN_DEV_OFFLINE);
            }
            return;
        }
        String[] aryField = strAnswer.trim().split("\\s+");
        int s32Auth = Integer.parseInt(aryField[0]);
        if (listener != null) {
            listener.onAuthorized(s32Auth);
        }
        if (s32Auth != AUTH_SUCC) {
            return;
        }
        Bitmap frame = Bitmap.createBitmap(Integer.parseInt(aryField[1]), Integer.parseInt(aryField[2]), Bitmap.Config.RGB_565);
        frame.eraseColor(Color.DKGRAY);
        synchronized (this) {
            if (m_threadPlay != Thread.currentThread()) {
                return;
            }
            m_bIsPlaying = true;
        }
        while (!Thread.currentThread().isInterrupted()) {
            SurfaceHolder holder = m_surfaceHolder;
            Canvas canvas = holder == null ? null : holder.lockCanvas();
            if (canvas != null) {
                canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                holder.unlockCanvasAndPost(canvas);
            }
            try {
                Thread.sleep(FRAME_INTERVAL);
            } catch (InterruptedException e) {
                break;
            }
        }
    }
}
