package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout as high as it is wide (the frame of the round fisheye picture).
 */
public class SquareLinearLayout extends LinearLayout
{
	public SquareLinearLayout(Context context)
	{
		super(context);
	}

	public SquareLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int s32Width = MeasureSpec.getSize(widthMeasureSpec);
		int s32SquareSpec = MeasureSpec.makeMeasureSpec(s32Width, MeasureSpec.EXACTLY);
		// Children are measured against the square, not against the height the parent offered.
		super.onMeasure(s32SquareSpec, s32SquareSpec);
	}
}
