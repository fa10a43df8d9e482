/*
 * Fires a long-press callback while the finger is still down. ACTION_DOWN posts a runnable delayed
 * by the click time, and ACTION_UP, ACTION_CANCEL or detaching from the window removes it, so the
 * listener is called only when the press outlasts the delay. Moving the finger does not cancel it.
 * Every touch event is consumed.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that reports a press held for the time given by setClickTime (ms) without letting go:
 * OnMyLongTouchListener gets onMyLongTouch once, while the finger is still down.
 */
public class LongTouchImageView extends ImageView
{
	/**
	 * Delay in ms from ACTION_DOWN to the callback; a new value applies from the next press on.
	 */
	private int m_s32ClickTime = 1000;
	private OnMyLongTouchListener m_onMyLongTouchListener;

	/**
	 * Reads the listener when it runs, so a listener cleared during the press gets nothing.
	 */
	private final Runnable m_runnableLongTouch = new Runnable()
	{
		@Override
		public void run()
		{
			if (m_onMyLongTouchListener != null)
			{
				m_onMyLongTouchListener.onMyLongTouch();
			}
		}
	};

	public LongTouchImageView(Context context)
	{
		super(context);
	}

	public LongTouchImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setClickTime(int s32ClickTime)
	{
		m_s32ClickTime = s32ClickTime;
	}

	public void setMyLongTouchListener(OnMyLongTouchListener onMyLongTouchListener)
	{
		m_onMyLongTouchListener = onMyLongTouchListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			// Removing first keeps at most one callback pending if a second DOWN arrives without
			// an UP in between.
			removeCallbacks(m_runnableLongTouch);
			postDelayed(m_runnableLongTouch, m_s32ClickTime);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(m_runnableLongTouch);
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Without this the pending runnable could still fire after the view has left its window.
		removeCallbacks(m_runnableLongTouch);
		super.onDetachedFromWindow();
	}

	public interface OnMyLongTouchListener
	{
		void onMyLongTouch();
	}
}
