/*
 * Fetches each picture on a background thread and hands it to the UI thread, where it fills its
 * slot in m_arrayBitmap; onDraw centre-crops the bitmap at m_s32Index and draws the dots and
 * title. m_s32Index moves through showNext, which is called both by the timer runnable and by a
 * finished swipe. restartSlide owns the timer: it cancels any pending advance and posts a new one
 * only when there are at least two pictures. setImagesUrl must replace the array before
 * restartSlide runs, because the timer check reads the new length.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Slide show of pictures loaded from web addresses: one picture fills the view (cropped to it),
 * the next follows every SLIDE_TIME ms, a sideways swipe moves one picture on or back. Dots at the
 * bottom show which picture is up, and the title of the same index under it when titles are given.
 */
public class CustomSliderView extends View
{
	private static final int SLIDE_TIME = 3000;
	/**
	 * Used as both the connect timeout and the read timeout of each download, in milliseconds.
	 */
	private static final int TIMEOUT = 5000;

	private List<String> m_listUrl = new ArrayList<String>();
	private List<String> m_listTitle;
	/**
	 * Holds one slot per address, in the same order. A slot stays null until its picture arrives,
	 * and also if the load fails. Length 0 means nothing is drawn, not even dots.
	 */
	private Bitmap[] m_arrayBitmap = new Bitmap[0];
	private int m_s32Index;
	/**
	 * Goes up by one on each setImagesUrl call. A loader remembers the value it started with, so
	 * that late results from an earlier list are recognised.
	 */
	private int m_s32LoadSerial;
	private float m_fDownX;
	/**
	 * Horizontal travel in pixels that a touch must exceed to count as a swipe rather than a tap.
	 */
	private int m_s32TouchSlop;
	private float m_fDensity;
	private Paint m_paintBitmap = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint m_paintDot = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect m_rectSrc = new Rect();
	private RectF m_rectDst = new RectF();

	private final Runnable m_runnableSlide = new Runnable()
	{
		@Override
		public void run()
		{
			// Posts itself again after each step, so one post starts a chain that runs until
			// removeCallbacks cancels it.
			showNext(1);
			postDelayed(this, SLIDE_TIME);
		}
	};

	public CustomSliderView(Context context)
	{
		this(context, null);
	}

	public CustomSliderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_fDensity = context.getResources().getDisplayMetrics().density;
		m_s32TouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		m_paintText.setColor(Color.WHITE);
		m_paintText.setTextSize(14 * m_fDensity);
		m_paintText.setShadowLayer(2 * m_fDensity, 0, 0, Color.BLACK);
	}

	/**
	 * Shows the pictures at these addresses from the first one on; listTitle (may be null) holds a
	 * title for each.
	 */
	public void setImagesUrl(List<String> listUrl, List<String> listTitle)
	{
		// Copies the list, so that later changes to the caller's list cannot make it differ in
		// size from the bitmap array. The title list is kept as given.
		m_listUrl = new ArrayList<String>(listUrl);
		m_listTitle = listTitle;
		m_arrayBitmap = new Bitmap[m_listUrl.size()];
		m_s32Index = 0;
		final int s32Serial = ++m_s32LoadSerial;
		final List<String> listLoad = m_listUrl;
		// Loads the addresses one after another on a single thread. Each picture is posted as soon
		// as its own download finishes, so the first can appear while the rest are still loading.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				for (int i = 0; i < listLoad.size(); i++)
				{
					final Bitmap bitmap = load(listLoad.get(i));
					final int s32Position = i;
					// post runs the block on the UI thread, so m_arrayBitmap and m_s32LoadSerial
					// are only read and written there.
					post(new Runnable()
					{
						@Override
						public void run()
						{
							// Pictures of an older list are dropped.
							if (s32Serial == m_s32LoadSerial && s32Position < m_arrayBitmap.length)
							{
								m_arrayBitmap[s32Position] = bitmap;
								invalidate();
							}
						}
					});
				}
			}
		}).start();
		// Comes after the array is replaced, so the timer sees the new picture count.
		restartSlide();
		invalidate();
	}

	private static Bitmap load(String strUrl)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(strUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			InputStream in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// A stream that does not decode also yields null, which leaves that slot blank.
			return bitmap;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, such as a bad address, a timeout or an HTTP error, leaves that picture
			// null without stopping the other loads.
			return null;
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}

	private void showNext(int s32Step)
	{
		int s32Count = m_arrayBitmap.length;
		if (s32Count > 0)
		{
			// Wraps in both directions. With 3 pictures, index 0 and step -1: -1 % 3 is -1, plus 3
			// is 2, and 2 % 3 gives 2.
			m_s32Index = ((m_s32Index + s32Step) % s32Count + s32Count) % s32Count;
			invalidate();
		}
	}

	private void restartSlide()
	{
		removeCallbacks(m_runnableSlide);
		if (m_arrayBitmap.length > 1)
		{
			postDelayed(m_runnableSlide, SLIDE_TIME);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int s32Count = m_arrayBitmap.length;
		if (s32Count == 0)
		{
			return;
		}
		float fWidth = getWidth();
		float fHeight = getHeight();
		Bitmap bitmap = m_arrayBitmap[m_s32Index];
		if (bitmap != null && fWidth > 0 && fHeight > 0)
		{
			// Centre crop: the part of the picture with the view's proportions.
			float fScale = Math.max(fWidth / bitmap.getWidth(), fHeight / bitmap.getHeight());
			int s32SrcWidth = (int) (fWidth / fScale);
			int s32SrcHeight = (int) (fHeight / fScale);
			int s32SrcLeft = (bitmap.getWidth() - s32SrcWidth) / 2;
			int s32SrcTop = (bitmap.getHeight() - s32SrcHeight) / 2;
			m_rectSrc.set(s32SrcLeft, s32SrcTop, s32SrcLeft + s32SrcWidth, s32SrcTop + s32SrcHeight);
			m_rectDst.set(0, 0, fWidth, fHeight);
			canvas.drawBitmap(bitmap, m_rectSrc, m_rectDst, m_paintBitmap);
		}

		float fDotRadius = 3 * m_fDensity;
		float fDotGap = 12 * m_fDensity;
		float fDotY = fHeight - 8 * m_fDensity;
		// Centres the row of dots. With 3 dots the first sits one gap left of the middle and the
		// last one gap right.
		float fDotX = fWidth / 2 - (s32Count - 1) * fDotGap / 2;
		for (int i = 0; i < s32Count; i++)
		{
			m_paintDot.setColor(i == m_s32Index ? Color.WHITE : 0x88FFFFFF);
			canvas.drawCircle(fDotX + i * fDotGap, fDotY, fDotRadius, m_paintDot);
		}
		if (m_listTitle != null && m_s32Index < m_listTitle.size() && m_listTitle.get(m_s32Index) != null)
		{
			canvas.drawText(m_listTitle.get(m_s32Index), 8 * m_fDensity, fDotY - 8 * m_fDensity, m_paintText);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			m_fDownX = event.getX();
			// Stops the timer for the duration of the touch, so the picture cannot change under
			// the finger.
			removeCallbacks(m_runnableSlide);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float fDx = event.getX() - m_fDownX;
			if (Math.abs(fDx) > m_s32TouchSlop)
			{
				// Dragging left (negative dx) moves to the next picture, dragging right to the
				// previous one.
				showNext(fDx < 0 ? 1 : -1);
			}
			else if (event.getActionMasked() == MotionEvent.ACTION_UP)
			{
				performClick();
			}
			// Starts a full SLIDE_TIME wait after each touch, whether it was a swipe or a tap.
			restartSlide();
			return true;
		default:
			// Consumes every other event so the gesture keeps reaching this view.
			return true;
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		restartSlide();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Without this the self-posting runnable would keep running after the view leaves the
		// window.
		removeCallbacks(m_runnableSlide);
		super.onDetachedFromWindow();
	}
}
