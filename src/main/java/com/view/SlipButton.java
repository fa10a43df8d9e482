/*
 * Draws a rounded track with a white knob at the left (off) or right (on) and turns touches into
 * state changes. A touch that stays within the touch slop ends in performClick, which toggles. One
 * that moves past the slop becomes a drag, and the side it is released on decides the state. Both
 * paths go through changeTo, which calls the listener only when the state really changes. The
 * sliding flag tells onDraw to use the finger's knob position instead of the resting one.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * On/off switch: a rounded track with a round knob, on at the right. A tap toggles it, a drag moves
 * the knob and the side it is let go on decides the state. Only a change made by the user reaches
 * the OnChangedListener; setSelect changes the state silently.
 */
public class SlipButton extends View
{
	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFCCCCCC;
	private static final int COLOR_KNOB = 0xFFFFFFFF;
	private static final int DEFAULT_WIDTH_DP = 50;
	private static final int DEFAULT_HEIGHT_DP = 30;

	private boolean m_bIsSelect;
	/**
	 * True only from a move past the touch slop until that gesture ends or setSelect is called.
	 */
	private boolean m_bIsSliding;
	private float m_fDownX;
	private float m_fKnobX;				// knob centre while sliding
	private int m_s32TouchSlop;
	private OnChangedListener m_onChangedListener;
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF m_rectTrack = new RectF();

	public SlipButton(Context context)
	{
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_s32TouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	public boolean isSelect()
	{
		return m_bIsSelect;
	}

	public void setSelect(boolean bIsSelect)
	{
		m_bIsSelect = bIsSelect;
		m_bIsSliding = false;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener onChangedListener)
	{
		m_onChangedListener = onChangedListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float fDensity = getResources().getDisplayMetrics().density;
		// The default size is 50x30 dp plus padding; resolveSize lets an exact or smaller limit
		// from the parent win.
		int s32Width = resolveSize((int) (DEFAULT_WIDTH_DP * fDensity) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int s32Height = resolveSize((int) (DEFAULT_HEIGHT_DP * fDensity) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(s32Width, s32Height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		m_rectTrack.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		float fRadius = m_rectTrack.height() / 2;
		if (fRadius <= 0)
		{
			return;
		}
		// The track colour follows which side of the midpoint the knob is on, so during a drag it
		// turns green as soon as the knob passes the middle, before the state changes.
		float fKnobX = m_bIsSliding ? m_fKnobX : (m_bIsSelect ? getKnobMaxX() : getKnobMinX());
		boolean bIsOnSide = fKnobX > (getKnobMinX() + getKnobMaxX()) / 2;

		m_paint.setColor(bIsOnSide ? COLOR_ON : COLOR_OFF);
		// setColor resets alpha to opaque, so the knob is still drawn fully opaque after a
		// half-transparent track.
		if (!isEnabled())
		{
			m_paint.setAlpha(128);
		}
		canvas.drawRoundRect(m_rectTrack, fRadius, fRadius, m_paint);

		m_paint.setColor(COLOR_KNOB);
		// The 2 px inset leaves a rim of track colour around the knob.
		canvas.drawCircle(fKnobX, m_rectTrack.centerY(), fRadius - 2, m_paint);
	}

	private float getKnobMinX()
	{
		// The knob centre limits are half the track height in from each padded end; e.g. a 100x60
		// view with no padding gives 30 and 70.
		return getPaddingLeft() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	private float getKnobMaxX()
	{
		return getWidth() - getPaddingRight() - (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false while disabled means a touch can neither drag nor toggle the switch.
		if (!isEnabled())
		{
			return false;
		}
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			m_fDownX = event.getX();
			m_bIsSliding = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!m_bIsSliding && Math.abs(event.getX() - m_fDownX) > m_s32TouchSlop)
			{
				// A switch inside a list row keeps the drag for itself.
				m_bIsSliding = true;
				ViewParent parent = getParent();
				if (parent != null)
				{
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			if (m_bIsSliding)
			{
				// The knob follows the finger, clamped between its two resting positions.
				m_fKnobX = Math.max(getKnobMinX(), Math.min(getKnobMaxX(), event.getX()));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (m_bIsSliding)
			{
				m_bIsSliding = false;
				// Release past the middle turns it on, else off; a drag back to the starting side
				// changes nothing and calls no listener.
				changeTo(m_fKnobX > (getKnobMinX() + getKnobMaxX()) / 2);
			}
			else
			{
				performClick();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag puts the knob back on the current state's side without any change.
			m_bIsSliding = false;
			invalidate();
			return true;
		default:
			return true;
		}
	}

	/**
	 * A click (a tap, or an accessibility click) toggles the switch.
	 */
	@Override
	public boolean performClick()
	{
		// super.performClick calls any OnClickListener and plays the click sound before the
		// toggle.
		super.performClick();
		changeTo(!m_bIsSelect);
		return true;
	}

	private void changeTo(boolean bIsSelect)
	{
		boolean bIsChanged = (bIsSelect != m_bIsSelect);
		m_bIsSelect = bIsSelect;
		invalidate();
		if (bIsChanged && m_onChangedListener != null)
		{
			m_onChangedListener.OnChanged(this, m_bIsSelect);
		}
	}

	public interface OnChangedListener
	{
		void OnChanged(View view, boolean bIsCheckState);
	}
}
