package com.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.tech.struct.StructNetInfo;

/**
 * What the video screens ask of a video view (VideoView, VideoViewEx and the fisheye views), each
 * of which shows one channel of a device.
 */
public abstract class VideoBaseView extends LinearLayout
{
	/** Broadcast when the play button of a view is tapped, with boolean extra DATA_VIDEO_PLAY. */
	public static final String BROADCAST_FLAG = "com.view.VideoBaseView.ACTION_VIDEO_PLAY";

	/** Stream asked for last: 0 sub stream (startRealPlay), 1 main stream (startRealPlayMain). */
	protected int m_s32VideoStream;

	public VideoBaseView(Context context)
	{
		super(context);
	}

	public int getVideoStreamMode()
	{
		return m_s32VideoStream;
	}

	/** Starts recording the shown video to a local file. */
	public void startRecordVideo()
	{
		startRecord();
	}

	public void stopRecordVideo()
	{
		stopRecord();
	}

	public abstract void setOnVideoClickListener(OnVideoClickListener onVideoClickListener, int s32Index);

	public abstract void setNetInfo(StructNetInfo stNetInfo);

	public abstract void setNetManage(long s64NetManage);

	public abstract void setNetManageAll(long s64NetManageAll);

	public abstract void startRealPlay();

	public abstract void startRealPlayMain();

	public abstract void stopPlayReal();

	public abstract boolean isPlay();

	public abstract boolean isAudio();

	public abstract boolean openAudio();

	public abstract boolean closeAudio();

	public abstract boolean isRecord();

	public abstract void startRecord();

	public abstract void stopRecord();

	public abstract void shotScreen();

	public abstract void setShowBorder(boolean bIsShow);

	public abstract void setPtzCtrl(boolean bIsFlag);

	public abstract void setZoomCtrl(boolean bIsFlag);

	public abstract void setPtzLeft();

	public abstract void setPtzRight();

	public abstract void setPtzTop();

	public abstract void setPtzBottom();

	public abstract void setWaitReplayTime(String strDevId, int s32Ch, int s32RecordTime,
			short s16Year, byte s8Mon, byte s8Day, int s32TimeSec);

	public abstract void pausePlayback();

	public abstract void stopReplay();

	public abstract void destroy();

	/**
	 * Taps on a video view: s32Cmd 1 a tap (or the play button), 2 a long press; s32Index the index
	 * the screen gave with the listener.
	 */
	public interface OnVideoClickListener
	{
		void setOnClick(int s32Cmd, int s32Index);
	}
}
