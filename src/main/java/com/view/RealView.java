package com.view;

import android.content.Context;

import com.tech.struct.StructNetInfo;

/**
 * Video view of the single-channel screens (camera live view, replay time bar, alarm video): a
 * VideoView that can be silenced while the phone talks, and that plays the video of an alarm.
 */
public class RealView extends VideoView
{
	private StructNetInfo m_stNetInfo;
	private boolean m_bIsSilent;
	private boolean m_bIsAudioBeforeSilent;

	public RealView(Context context)
	{
		super(context);
	}

	@Override
	public void setNetInfo(StructNetInfo stNetInfo)
	{
		m_stNetInfo = stNetInfo;
		super.setNetInfo(stNetInfo);
	}

	/**
	 * Silent turns the sound off and remembers whether it was on; turning silent off brings it back
	 * only then.
	 */
	public void setSilent(boolean bIsSilent)
	{
		if (bIsSilent == m_bIsSilent)
		{
			return;
		}
		m_bIsSilent = bIsSilent;
		if (bIsSilent)
		{
			m_bIsAudioBeforeSilent = isAudio();
			if (m_bIsAudioBeforeSilent)
			{
				closeAudio();
			}
		}
		else if (m_bIsAudioBeforeSilent)
		{
			openAudio();
		}
	}

	/**
	 * Plays the video recorded for an alarm: the player is pointed at the alarm's id (on the server
	 * the net info names) and started.
	 */
	public void startAlarmVideo(String strAlarmId)
	{
		StructNetInfo stNetInfo = m_stNetInfo != null ? m_stNetInfo : new StructNetInfo();
		stNetInfo.setId(strAlarmId);
		setNetInfo(stNetInfo);
		startRealPlayMain();
	}
}
