package com.view;

import android.content.Context;

import com.seldeto.api.NetCore;
import com.tech.struct.StructNetInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Talk-back with a device through the SDK's speaker handle (SK*): play opens the talk to the
 * device set by setNetInfo, stop ends it. Silent mutes the device's sound on the phone, which the
 * push-to-talk screens do while the button is held; in full-duplex mode both sides are heard at
 * once, so the sound is unmuted when that mode is turned on.
 */
public class TalkBack
{
	private long m_s64Handle;
	private boolean m_bIsFullDuplex;

	/**
	 * The context is not needed by the handle.
	 */
	public TalkBack(Context context)
	{
		init();
	}

	private void init()
	{
		m_s64Handle = NetCore.SKOpenHandle(5);
		NetCore.SKSetCallBack(m_s64Handle, this);
	}

	public void setNetInfo(StructNetInfo stNetInfo)
	{
		if (m_s64Handle == 0)
		{
			init();
		}
		try
		{
			ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
			NetCore.SKSetNetInfo(m_s64Handle, baos.toByteArray(), baos.size());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Called by the SDK on this object (1 the device took the talk, 0 it ended); nothing here shows
	 * that state.
	 */
	public void SKCallBack(int s32Cmd, int s32Arg)
	{
	}

	public void play()
	{
		if (m_s64Handle == 0)
		{
			init();
		}
		NetCore.SKStartPlay(m_s64Handle);
	}

	public void stop()
	{
		if (m_s64Handle != 0)
		{
			NetCore.SKStopPlay(m_s64Handle);
		}
	}

	public void setSilent(boolean bIsSilent)
	{
		if (m_s64Handle == 0)
		{
			init();
		}
		NetCore.SKSetSilent(m_s64Handle, bIsSilent);
	}

	public void setFullDuplex(boolean bIsFullDuplex)
	{
		m_bIsFullDuplex = bIsFullDuplex;
		if (m_bIsFullDuplex && m_s64Handle != 0)
		{
			NetCore.SKSetSilent(m_s64Handle, false);
		}
	}

	/**
	 * Closes the handle; a later play opens a new one (with no device set).
	 */
	public void destroy()
	{
		if (m_s64Handle != 0)
		{
			NetCore.SKCloseHandle(m_s64Handle);
			m_s64Handle = 0;
		}
	}
}
