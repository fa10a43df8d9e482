/*
 * Draws a faint full ring and, over it, a round-capped arc for progress out of the maximum,
 * starting at twelve o'clock (-90 degrees) and running clockwise. The setters store the value and
 * call postInvalidate, which may be called from threads other than the UI thread.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring showing progress out of a maximum as an arc from twelve o'clock, clockwise (the countdown
 * before an alarm is sent).
 */
public class CircularSeekBar extends View
{
	private static final int COLOR_RING = 0x33FFFFFF;
	private static final int COLOR_PROGRESS = 0xFFFF5722;
	private static final int RING_WIDTH_DP = 6;

	private int m_s32MaxProgress = 100;
	private int m_s32Progress;
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF m_rectArc = new RectF();

	public CircularSeekBar(Context context)
	{
		this(context, null);
	}

	public CircularSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeCap(Paint.Cap.ROUND);
		m_paint.setStrokeWidth(RING_WIDTH_DP * context.getResources().getDisplayMetrics().density);
	}

	public void setMaxProgress(int s32MaxProgress)
	{
		m_s32MaxProgress = s32MaxProgress;
		postInvalidate();
	}

	public void setProgress(int s32Progress)
	{
		m_s32Progress = s32Progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float fHalfStroke = m_paint.getStrokeWidth() / 2;
		float fSize = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float fLeft = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - fSize) / 2;
		float fTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - fSize) / 2;
		// The arc's bounds are the largest centred square inset by half the stroke, because a
		// stroke is drawn centred on its path. Without the inset, the ring would be clipped at the
		// view's edges.
		m_rectArc.set(fLeft + fHalfStroke, fTop + fHalfStroke, fLeft + fSize - fHalfStroke, fTop + fSize - fHalfStroke);

		m_paint.setColor(COLOR_RING);
		canvas.drawArc(m_rectArc, 0, 360, false, m_paint);
		// A maximum of 0 or less draws only the ring and avoids dividing by zero. The ratio is
		// clamped, so 150 of 100 draws a full circle and negative progress draws none.
		if (m_s32MaxProgress > 0)
		{
			float fRatio = Math.max(0f, Math.min(1f, (float) m_s32Progress / m_s32MaxProgress));
			m_paint.setColor(COLOR_PROGRESS);
			canvas.drawArc(m_rectArc, -90, 360 * fRatio, false, m_paint);
		}
	}
}
