/*
 * Stand-in for the Java face of the device SDK's native recorder (RecordCore, RM*): instead of
 * encoding a video file it writes the camera frames (YUV) and sound (PCM) it is given, as they
 * come, to the file path given in RMSetFileInfo, from RMStartRun until RMStopRun.
 */
package com.seldeto.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class RecordCore {

	private static final AtomicLong s_s64NextHandle = new AtomicLong(1);
	private static final Map<Long, Recorder> s_mapRecorder = new ConcurrentHashMap<Long, Recorder>();

	public static long RMOpenHandle() {
		long s64Handle = s_s64NextHandle.getAndIncrement();
		s_mapRecorder.put(s64Handle, new Recorder());
		return s64Handle;
	}

	public static void RMSetFileInfo(long s64Handle, String strPath, int s32Width, int s32Height) {
		Recorder recorder = s_mapRecorder.get(s64Handle);
		if (recorder != null) {
			recorder.m_strPath = strPath;
			recorder.m_s32Width = s32Width;
			recorder.m_s32Height = s32Height;
		}
	}

	public static void RMStartRun(long s64Handle) {
		Recorder recorder = s_mapRecorder.get(s64Handle);
		if (recorder != null) {
			recorder.open();
		}
	}

	public static void RMStopRun(long s64Handle) {
		Recorder recorder = s_mapRecorder.get(s64Handle);
		if (recorder != null) {
			recorder.close();
		}
	}

	public static void RMCloseHandle(long s64Handle) {
		Recorder recorder = s_mapRecorder.remove(s64Handle);
		if (recorder != null) {
			recorder.close();
		}
	}

	public static void RMEnqueueYuv(long s64Handle, byte[] data, int s32Len) {
		Recorder recorder = s_mapRecorder.get(s64Handle);
		if (recorder != null) {
			recorder.write(data, s32Len);
		}
	}

	public static void RMEnqueuePcm(long s64Handle, byte[] data, int s32Len) {
		Recorder recorder = s_mapRecorder.get(s64Handle);
		if (recorder != null) {
			recorder.write(data, s32Len);
		}
	}

	private static final class Recorder {
		volatile String m_strPath;
		volatile int m_s32Width;
		volatile int m_s32Height;
		private OutputStream m_out;

		synchronized void open() {
			if (m_out != null || m_strPath == null) {
				return;
			}
			try {
				File file = new File(m_strPath);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				m_out = new FileOutputStream(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		synchronized void write(byte[] data, int s32Len) {
			if (m_out == null || data == null) {
				return;
			}
			try {
				m_out.write(data, 0, Math.max(0, Math.min(s32Len, data.length)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		synchronized void close() {
			if (m_out != null) {
				try {
					m_out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				m_out = null;
			}
		}
	}
}
