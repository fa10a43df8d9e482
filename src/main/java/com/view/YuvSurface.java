/*
 * Converts I420 frames to ARGB on the calling thread and paints them onto this SurfaceView's
 * canvas. refresh reuses one bitmap and pixel buffer until the frame size changes, fills them
 * through i420ToArgb, then calls draw. The surface callbacks set the ready flag and repaint the
 * last frame when the surface appears or resizes. Every path holds the object's lock, so a frame
 * never overlaps a surface change.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows frames handed to it as I420 (Y plane, then U, then V, each chroma plane a quarter of the
 * picture), each one stretched over the whole surface.
 */
public class YuvSurface extends SurfaceView implements SurfaceHolder.Callback
{
	private boolean m_bIsSurfaceReady;
	private Bitmap m_bitmap;
	private int[] m_arrayArgb;
	private Paint m_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private RectF m_rectDst = new RectF();

	public YuvSurface(Context context)
	{
		this(context, null);
	}

	public YuvSurface(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * Draws one I420 frame of s32Width by s32Height.
	 */
	public void refresh(byte[] arrayI420, int s32Width, int s32Height)
	{
		// A full frame is width*height luma bytes plus two quarter-size chroma planes; for 4x2
		// that is 8 + 2 + 2 = 12 = 4*2*3/2.
		if (arrayI420 == null || s32Width <= 0 || s32Height <= 0 || arrayI420.length < s32Width * s32Height * 3 / 2)
		{
			return;
		}
		synchronized (this)
		{
			// The bitmap and buffer both hold width*height pixels and are replaced only when the
			// frame size changes.
			if (m_bitmap == null || m_bitmap.getWidth() != s32Width || m_bitmap.getHeight() != s32Height)
			{
				m_bitmap = Bitmap.createBitmap(s32Width, s32Height, Bitmap.Config.ARGB_8888);
				m_arrayArgb = new int[s32Width * s32Height];
			}
			i420ToArgb(arrayI420, s32Width, s32Height, m_arrayArgb);
			m_bitmap.setPixels(m_arrayArgb, 0, s32Width, 0, 0, s32Width, s32Height);
			draw();
		}
	}

	private void draw()
	{
		// Before surfaceCreated nothing is painted, but the bitmap keeps the last frame so
		// surfaceCreated can show it.
		if (!m_bIsSurfaceReady || m_bitmap == null)
		{
			return;
		}
		SurfaceHolder holder = getHolder();
		// lockCanvas gives null when the surface cannot be drawn on; that frame is then skipped.
		Canvas canvas = holder.lockCanvas();
		if (canvas == null)
		{
			return;
		}
		try
		{
			canvas.drawColor(Color.BLACK);
			// The target is the whole canvas, so the picture is stretched and its aspect ratio is
			// not kept.
			m_rectDst.set(0, 0, canvas.getWidth(), canvas.getHeight());
			canvas.drawBitmap(m_bitmap, null, m_rectDst, m_paint);
		}
		finally
		{
			// Posting in finally releases the canvas even if a draw call throws.
			holder.unlockCanvasAndPost(canvas);
		}
	}

	/** BT.601 video range to RGB. */
	private static void i420ToArgb(byte[] arrayI420, int s32Width, int s32Height, int[] arrayArgb)
	{
		int s32FrameSize = s32Width * s32Height;
		int s32ChromaWidth = s32Width / 2;
		int s32PosU = s32FrameSize;
		// V follows the Y plane and the quarter-size U plane; for 640x480, U starts at 307200 and
		// V at 384000.
		int s32PosV = s32FrameSize + s32FrameSize / 4;
		for (int j = 0; j < s32Height; j++)
		{
			for (int i = 0; i < s32Width; i++)
			{
				int s32Y = (arrayI420[j * s32Width + i] & 0xFF) - 16;
				// Each chroma sample covers a 2x2 block of luma pixels.
				int s32Chroma = (j / 2) * s32ChromaWidth + (i / 2);
				int s32U = (arrayI420[s32PosU + s32Chroma] & 0xFF) - 128;
				int s32V = (arrayI420[s32PosV + s32Chroma] & 0xFF) - 128;
				// Fixed point scaled by 1024, where 1192/1024 is about 1.164; luma below 16 counts
				// as 0. With Y=235 and U=V=128: 1192*219=261048, and 261048>>10 = 254 for each
				// channel.
				int s32Y1192 = 1192 * Math.max(0, s32Y);
				int s32R = clamp((s32Y1192 + 1634 * s32V) >> 10);
				int s32G = clamp((s32Y1192 - 833 * s32V - 400 * s32U) >> 10);
				int s32B = clamp((s32Y1192 + 2066 * s32U) >> 10);
				// Alpha is fully opaque, with R, G and B in the three lower bytes.
				arrayArgb[j * s32Width + i] = 0xFF000000 | (s32R << 16) | (s32G << 8) | s32B;
			}
		}
	}

	private static int clamp(int s32Value)
	{
		return s32Value < 0 ? 0 : (s32Value > 255 ? 255 : s32Value);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		synchronized (this)
		{
			m_bIsSurfaceReady = true;
			draw();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		synchronized (this)
		{
			draw();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		synchronized (this)
		{
			m_bIsSurfaceReady = false;
		}
	}
}
