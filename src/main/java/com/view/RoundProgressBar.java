/*
 * Draws a grey full circle with a coloured arc over it. The arc starts at -90 degrees (the top)
 * and sweeps progress/100 of 360 degrees, inside the largest square that fits the padded area.
 * setProgress clamps the value and asks for a redraw with postInvalidate. The volatile field lets
 * onDraw on the UI thread see the newest value.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring filled clockwise from twelve o'clock by progress out of 100. setProgress may be called from
 * any thread.
 */
public class RoundProgressBar extends View
{
	private static final int MAX_PROGRESS = 100;
	private static final int COLOR_RING = 0xFFE0E0E0;
	private static final int COLOR_PROGRESS = 0xFF2196F3;
	private static final int RING_WIDTH_DP = 8;

	private volatile int m_s32Progress;
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF m_rectArc = new RectF();

	public RoundProgressBar(Context context)
	{
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(RING_WIDTH_DP * context.getResources().getDisplayMetrics().density);
	}

	public void setProgress(int s32Progress)
	{
		// Out-of-range values are clamped, so 150 draws a full ring and -5 an empty one.
		m_s32Progress = Math.max(0, Math.min(MAX_PROGRESS, s32Progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The arc's rectangle is inset by half the stroke so the thick stroke stays inside the
		// square. For example, a 200x100 view with no padding gives a 100 px square starting at
		// left 50.
		float fHalfStroke = m_paint.getStrokeWidth() / 2;
		float fSize = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float fLeft = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - fSize) / 2;
		float fTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - fSize) / 2;
		m_rectArc.set(fLeft + fHalfStroke, fTop + fHalfStroke, fLeft + fSize - fHalfStroke, fTop + fSize - fHalfStroke);

		m_paint.setColor(COLOR_RING);
		canvas.drawArc(m_rectArc, 0, 360, false, m_paint);
		m_paint.setColor(COLOR_PROGRESS);
		canvas.drawArc(m_rectArc, -90, 360f * m_s32Progress / MAX_PROGRESS, false, m_paint);
	}
}
