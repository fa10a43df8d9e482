package com.view;

import android.content.Context;

/**
 * Fisheye video view for cameras in connection mode 45; that mode reaches the SDK as the Type of
 * the net info the screen sets, so the view itself plays and shows like FishViewEx.
 */
public class FishViewVf extends FishViewEx
{
	public FishViewVf(Context context)
	{
		super(context);
	}
}
