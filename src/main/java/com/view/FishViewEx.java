package com.view;

import android.content.Context;

/**
 * Video view of a fisheye camera: the round picture the camera sends, shown as it comes (in the
 * square frame of the fisheye screens), over the server or peer to peer like VideoViewEx.
 */
public class FishViewEx extends VideoViewEx
{
	public FishViewEx(Context context)
	{
		super(context);
	}
}
