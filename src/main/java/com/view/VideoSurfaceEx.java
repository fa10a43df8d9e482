package com.view;

import android.content.Context;
import android.text.TextUtils;

/**
 * The video surface of VideoViewEx, which also reaches devices peer to peer: isP2p tells whether
 * this channel goes over the P2P connection (a P2P handle was given and the device has a P2P id),
 * which takes timed PTZ commands (setPtzEx) instead of start/stop ones.
 */
public class VideoSurfaceEx extends VideoSurface
{
	public VideoSurfaceEx(Context context)
	{
		super(context);
	}

	public boolean isP2p()
	{
		return m_s64NetManageAll != 0 && m_stNetInfo != null && !TextUtils.isEmpty(m_stNetInfo.getDid());
	}
}
