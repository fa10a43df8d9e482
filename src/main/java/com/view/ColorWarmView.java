/*
 * Draws a rounded bar filled with a three-stop horizontal gradient, plus a circular marker at
 * m_s32Percent filled with the bar's colour at that point. Touch down and move set the percentage
 * from the finger's x position; lifting the finger sets it once more and reports it to the
 * listener. setColor searches all 101 percentages for the bar colour with the smallest squared RGB
 * distance to the given colour. The bar is inset by the marker radius at both ends, so the marker
 * stays inside the view at 0 and 100.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour-temperature bar: warm light at the left (0 %) through white to cold light at the right
 * (100 %). The finger moves the marker along the bar; when it is lifted the listener gets the
 * percentage under it. setColor puts the marker where the bar's colour comes nearest to the one
 * given.
 */
public class ColorWarmView extends View
{
	private static final int COLOR_WARM = 0xFFFF9329;
	private static final int COLOR_MIDDLE = 0xFFFFFFFF;
	private static final int COLOR_COLD = 0xFFC9E2FF;
	private static final int BAR_HEIGHT_DP = 24;
	private static final int MARKER_RADIUS_DP = 14;

	private int m_s32Percent = 50;
	private OnColorSelectedListener m_listener;
	private Paint m_paintBar = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_paintMarker = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_paintMarkerEdge = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF m_rectBar = new RectF();
	private float m_fDensity;

	public ColorWarmView(Context context)
	{
		this(context, null);
	}

	public ColorWarmView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_fDensity = context.getResources().getDisplayMetrics().density;
		m_paintMarkerEdge.setStyle(Paint.Style.STROKE);
		m_paintMarkerEdge.setStrokeWidth(2 * m_fDensity);
		m_paintMarkerEdge.setColor(Color.GRAY);
	}

	public void setColor(int s32Color)
	{
		int s32Best = 0;
		// The strict comparison below keeps the lowest percentage when two percentages are equally
		// close.
		long s64BestDistance = Long.MAX_VALUE;
		for (int s32Percent = 0; s32Percent <= 100; s32Percent++)
		{
			int s32BarColor = colorAt(s32Percent);
			long s64Dr = Color.red(s32BarColor) - Color.red(s32Color);
			long s64Dg = Color.green(s32BarColor) - Color.green(s32Color);
			long s64Db = Color.blue(s32BarColor) - Color.blue(s32Color);
			long s64Distance = s64Dr * s64Dr + s64Dg * s64Dg + s64Db * s64Db;
			if (s64Distance < s64BestDistance)
			{
				s64BestDistance = s64Distance;
				s32Best = s32Percent;
			}
		}
		// This only moves and redraws the marker; the listener is not called.
		m_s32Percent = s32Best;
		invalidate();
	}

	public void setListener(OnColorSelectedListener listener)
	{
		m_listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The height fits the marker's diameter plus padding; resolveSize lets an exact parent
		// size, or a smaller maximum, take precedence.
		int s32Height = (int) (2 * MARKER_RADIUS_DP * m_fDensity) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(s32Height, heightMeasureSpec));
	}

	private float getBarLeft()
	{
		return getPaddingLeft() + MARKER_RADIUS_DP * m_fDensity;
	}

	private float getBarRight()
	{
		return getWidth() - getPaddingRight() - MARKER_RADIUS_DP * m_fDensity;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float fLeft = getBarLeft();
		float fRight = getBarRight();
		float fCy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float fHalfBar = BAR_HEIGHT_DP * m_fDensity / 2;
		m_rectBar.set(fLeft, fCy - fHalfBar, fRight, fCy + fHalfBar);
		// The shader is rebuilt on each draw because the bar's ends depend on the current width.
		// Null positions spread the three colours evenly, putting white at the midpoint to match
		// colorAt at 50.
		m_paintBar.setShader(new LinearGradient(fLeft, 0, fRight, 0,
				new int[] {COLOR_WARM, COLOR_MIDDLE, COLOR_COLD}, null, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(m_rectBar, fHalfBar, fHalfBar, m_paintBar);

		// Example: with the bar running from 40 to 340 px, 25 % puts the marker at 40 + 300 × 0.25
		// = 115.
		float fMarkerX = fLeft + (fRight - fLeft) * m_s32Percent / 100f;
		// Shrinking the radius by the stroke width keeps the centred edge stroke within
		// MARKER_RADIUS_DP of the centre.
		float fMarkerRadius = MARKER_RADIUS_DP * m_fDensity - m_paintMarkerEdge.getStrokeWidth();
		m_paintMarker.setColor(colorAt(m_s32Percent));
		canvas.drawCircle(fMarkerX, fCy, fMarkerRadius, m_paintMarker);
		canvas.drawCircle(fMarkerX, fCy, fMarkerRadius, m_paintMarkerEdge);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			m_s32Percent = percentAt(event.getX());
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			m_s32Percent = percentAt(event.getX());
			invalidate();
			if (m_listener != null)
			{
				m_listener.colorSelected(m_s32Percent);
			}
			return true;
		default:
			// Returning true for every action keeps the whole gesture coming to this view.
			return true;
		}
	}

	private int percentAt(float fX)
	{
		float fWidth = getBarRight() - getBarLeft();
		// Before layout, or in a view narrower than two marker radii, the width is zero or
		// negative, so the current percentage is kept instead of dividing by it.
		if (fWidth <= 0)
		{
			return m_s32Percent;
		}
		float fRatio = (fX - getBarLeft()) / fWidth;
		// Example: x = 190 on a 40–340 bar gives a ratio of 0.5, which is 50; touches beyond
		// either end clamp to 0 or 100.
		return Math.round(Math.max(0f, Math.min(1f, fRatio)) * 100);
	}

	/** The bar's colour at a percentage: warm to white over the first half, white to cold after. */
	private static int colorAt(int s32Percent)
	{
		if (s32Percent <= 50)
		{
			// Each half of the bar is a linear blend over 50 points, so 25 lies halfway between
			// warm and white.
			return blend(COLOR_WARM, COLOR_MIDDLE, s32Percent / 50f);
		}
		return blend(COLOR_MIDDLE, COLOR_COLD, (s32Percent - 50) / 50f);
	}

	private static int blend(int s32From, int s32To, float fRatio)
	{
		int s32R = (int) (Color.red(s32From) + (Color.red(s32To) - Color.red(s32From)) * fRatio);
		int s32G = (int) (Color.green(s32From) + (Color.green(s32To) - Color.green(s32From)) * fRatio);
		int s32B = (int) (Color.blue(s32From) + (Color.blue(s32To) - Color.blue(s32From)) * fRatio);
		return Color.rgb(s32R, s32G, s32B);
	}

	public interface OnColorSelectedListener
	{
		void colorSelected(Integer percent);
	}
}
