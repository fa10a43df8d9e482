/*
 * Draws rings that grow around a filled centre disc. While radiating, a runnable that posts itself
 * again every FRAME_TIME ms moves each ring out by the speed and drops rings that reach the
 * maximum radius (half the smaller side). It adds a ring at the minimum radius once the newest has
 * moved a gap away, then redraws. onDraw fades each ring by how far it has travelled. startRadiate
 * and stopRadiate own the frame loop, and attaching and detaching pause and resume it.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Search animation: circles that grow from a centre disc of the minimum radius out to the edge of
 * the view and fade as they go, while radiating (between startRadiate and stopRadiate). The speed
 * is the growth in pixels per frame, one frame every FRAME_TIME ms.
 */
public class RadiationView extends View
{
	private static final int FRAME_TIME = 40;
	private static final int RING_COUNT = 3;
	private static final int COLOR = 0xFF2196F3;

	private int m_s32MinRadius = 50;
	private int m_s32Speed = 5;
	private boolean m_bIsRadiate;
	/**
	 * Radii in pixels, oldest and largest first, since new rings are appended at the minimum
	 * radius.
	 */
	private List<Float> m_listRadius = new ArrayList<Float>();
	private Paint m_paintRing = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_paintCentre = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Runnable m_runnableFrame = new Runnable()
	{
		@Override
		public void run()
		{
			// The flag is checked on every frame, so a stop between posts ends the loop.
			if (m_bIsRadiate)
			{
				nextFrame();
				invalidate();
				postDelayed(this, FRAME_TIME);
			}
		}
	};

	public RadiationView(Context context)
	{
		this(context, null);
	}

	public RadiationView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_paintRing.setStyle(Paint.Style.STROKE);
		m_paintRing.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		m_paintRing.setColor(COLOR);
		m_paintCentre.setColor(COLOR);
	}

	public void setMinRadius(int s32MinRadius)
	{
		m_s32MinRadius = s32MinRadius;
		invalidate();
	}

	public void setSpeed(int s32Speed)
	{
		m_s32Speed = s32Speed;
	}

	public void startRadiate()
	{
		if (!m_bIsRadiate)
		{
			m_bIsRadiate = true;
			// The animation starts from a single ring at the edge of the disc.
			m_listRadius.clear();
			m_listRadius.add((float) m_s32MinRadius);
			removeCallbacks(m_runnableFrame);
			postDelayed(m_runnableFrame, FRAME_TIME);
		}
	}

	public void stopRadiate()
	{
		m_bIsRadiate = false;
		removeCallbacks(m_runnableFrame);
		m_listRadius.clear();
		invalidate();
	}

	private float getMaxRadius()
	{
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	private void nextFrame()
	{
		float fMaxRadius = getMaxRadius();
		// The rings are spread evenly between the disc and the edge.
		float fGap = Math.max(1f, (fMaxRadius - m_s32MinRadius) / RING_COUNT);
		List<Float> listNext = new ArrayList<Float>();
		for (Float fRadius : m_listRadius)
		{
			float fNew = fRadius + m_s32Speed;
			if (fNew < fMaxRadius)
			{
				listNext.add(fNew);
			}
		}
		// With max 100, min 50 and speed 5 the gap is 50/3, about 16.7, so a new ring starts once
		// the newest has grown 20 px, every fourth frame. Math.max keeps the gap at least 1 when
		// the view is no larger than the disc. When every ring has been dropped, the empty-list
		// case starts a new one.
		if (listNext.isEmpty() || listNext.get(listNext.size() - 1) - m_s32MinRadius >= fGap)
		{
			listNext.add((float) m_s32MinRadius);
		}
		m_listRadius = listNext;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float fCx = getWidth() / 2f;
		float fCy = getHeight() / 2f;
		float fMaxRadius = getMaxRadius();
		for (Float fRadius : m_listRadius)
		{
			// The fade runs from 0 at the disc to 1 at the edge, so alpha goes from 255 to 0. For
			// example, min 50, max 100 and radius 75 give 0.5 and alpha 127. In a view no larger
			// than the disc the rings are drawn fully transparent.
			float fFade = fMaxRadius > m_s32MinRadius ? (fRadius - m_s32MinRadius) / (fMaxRadius - m_s32MinRadius) : 1f;
			m_paintRing.setAlpha((int) (255 * (1f - Math.max(0f, Math.min(1f, fFade)))));
			canvas.drawCircle(fCx, fCy, fRadius, m_paintRing);
		}
		// The disc is dimmed while not radiating, and its radius is capped so it fits the view.
		m_paintCentre.setAlpha(m_bIsRadiate ? 255 : 160);
		canvas.drawCircle(fCx, fCy, Math.min(m_s32MinRadius, fMaxRadius), m_paintCentre);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Restarts the loop that onDetachedFromWindow removed, since the radiating flag survives
		// detaching.
		if (m_bIsRadiate)
		{
			removeCallbacks(m_runnableFrame);
			postDelayed(m_runnableFrame, FRAME_TIME);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		removeCallbacks(m_runnableFrame);
		super.onDetachedFromWindow();
	}
}
