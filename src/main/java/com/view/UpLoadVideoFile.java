package com.view;

import com.tech.struct.StructNetInfo;
import com.tech.struct.StructTransAlarmVideo;
import com.tech.util.LogUtil;
import com.tech.util.StreamUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends a recorded alarm video to the video server named by setNetInfo (Domain, Port) on a thread
 * of its own. The stream opens with a 200-byte little-endian description of the video (what
 * SetTransAlarmVideo gives: Account 32 bytes GBK | AlarmNumber 32 bytes ISO-8859-1 | DbIp 64 bytes
 * ISO-8859-1 | DbPort s32 | file name 64 bytes ISO-8859-1 | file size s32), then the file's bytes.
 * The listener hears startUpLoad, processUpLoad with the percentage sent each time it grows, and
 * endUpLoad once every byte is sent; a failed upload only goes to the log.
 */
public class UpLoadVideoFile
{
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int BUFFER_SIZE = 8 * 1024;

	private StructNetInfo m_stNetInfo;
	private StructTransAlarmVideo m_stTransAlarmVideo;
	private OnUpLoadListener m_onUpLoadListener;

	public void setNetInfo(StructNetInfo stNetInfo)
	{
		m_stNetInfo = stNetInfo;
	}

	public void SetTransAlarmVideo(StructTransAlarmVideo stTransAlarmVideo)
	{
		m_stTransAlarmVideo = stTransAlarmVideo;
	}

	public void setOnUpLoadListener(OnUpLoadListener onUpLoadListener)
	{
		m_onUpLoadListener = onUpLoadListener;
	}

	public void start(final String strPath)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					upLoad(new File(strPath));
				}
				catch (IOException e)
				{
					LogUtil.e("upload of " + strPath + " failed: " + e);
				}
			}
		}, "UpLoadVideoFile").start();
	}

	private void upLoad(File file) throws IOException
	{
		long s64FileSize = file.length();
		Socket socket = new Socket();
		InputStream in = null;
		try
		{
			socket.connect(new InetSocketAddress(m_stNetInfo.getDomain(), m_stNetInfo.getPort()), CONNECT_TIMEOUT);
			in = new FileInputStream(file);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			if (m_onUpLoadListener != null)
			{
				m_onUpLoadListener.startUpLoad();
			}
			StructTransAlarmVideo stVideo = m_stTransAlarmVideo != null ? m_stTransAlarmVideo : new StructTransAlarmVideo();
			StreamUtil.writeStringGbk(out, text(stVideo.getAccount()), 32);
			StreamUtil.writeString8859(out, text(stVideo.getAlarmNumber()), 32);
			StreamUtil.writeString8859(out, text(stVideo.getDbIp()), 64);
			out.writeInt(Integer.reverseBytes(stVideo.getDbPort()));
			StreamUtil.writeString8859(out, file.getName(), 64);
			out.writeInt(Integer.reverseBytes((int) s64FileSize));

			byte[] arrayBuffer = new byte[BUFFER_SIZE];
			long s64Sent = 0;
			int s32LastPercent = -1;
			int s32Read;
			while ((s32Read = in.read(arrayBuffer)) != -1)
			{
				out.write(arrayBuffer, 0, s32Read);
				s64Sent += s32Read;
				int s32Percent = s64FileSize > 0 ? (int) (s64Sent * 100 / s64FileSize) : 100;
				if (s32Percent != s32LastPercent && m_onUpLoadListener != null)
				{
					m_onUpLoadListener.processUpLoad(s32Percent);
				}
				s32LastPercent = s32Percent;
			}
			out.flush();
			if (m_onUpLoadListener != null)
			{
				m_onUpLoadListener.endUpLoad();
			}
		}
		finally
		{
			if (in != null)
			{
				in.close();
			}
			socket.close();
		}
	}

	/** A field never set is sent as zeros. */
	private static String text(String str)
	{
		return str == null ? "" : str;
	}

	public interface OnUpLoadListener
	{
		void startUpLoad();

		void processUpLoad(int s32Position);

		void endUpLoad();
	}
}
