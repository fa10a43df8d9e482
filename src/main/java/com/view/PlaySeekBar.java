package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * The play-position bar of a video view: it shows the position the surface reports (0..100) and
 * takes no drags, since nothing seeks from it.
 */
public class PlaySeekBar extends SeekBar
{
	public PlaySeekBar(Context context)
	{
		super(context);
	}

	public PlaySeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PlaySeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return false;
	}
}
