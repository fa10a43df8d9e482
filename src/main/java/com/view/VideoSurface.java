package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.seldeto.api.NetCore;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays one channel of a device through the SDK's video player handle (VP*) and draws the pictures
 * it delivers: on each VPCallBack(1, …) the current frame (VPGetWidth x VPGetHeight, 4 bytes a
 * pixel R, G, B, A) is taken with VPGetShotScreenBgr and drawn stretched over the surface, zoomed
 * and moved by setZoom / setMove. The holder hears ICallBack 0 while waiting for the stream and 1
 * once its first picture is drawn.
 * <p>
 * Snapshots are PNG files in FileUtil.getPicPath(); recordings are MP4 (H.264) files in
 * FileUtil.getLocalVideoPath(), made from the drawn frames, and startPlayLocalFile plays such a
 * file here, reporting ICallBack 4 (length), 3 (play time) and 6 (position 0..100).
 * <p>
 * The SDK's player has no call for sound: openAudio / closeAudio only keep the state for live
 * video (they do turn the sound of a local file on and off). startPlayReal opens the sub stream,
 * startPlayRealMain the main one; setWaitReplayTime plays a recording kept on the device, its
 * frames coming as those of live video.
 */
public class VideoSurface extends SurfaceView implements SurfaceHolder.Callback
{
	private static final int PLAYER_TYPE = 5;
	private static final float MAX_ZOOM = 4f;
	private static final int PLAY_TIME_PERIOD = 500;

	protected StructNetInfo m_stNetInfo;
	protected long m_s64NetManage;
	protected long m_s64NetManageAll;
	private long m_s64Player;
	private ICallBack m_iCallBack;
	private Handler m_handler = new Handler(Looper.getMainLooper());
	private Runnable m_runnablePtzStop;

	/** Guards the frame, the recorder and drawing, which the SDK thread and the UI thread share. */
	private final Object m_lock = new Object();
	private boolean m_bIsSurfaceReady;
	private volatile boolean m_bIsWaitFirstFrame;
	private boolean m_bIsAudio;
	private Bitmap m_bmpFrame;
	private byte[] m_arrayFrame;
	private float m_fZoom = 1f;
	private float m_fMoveX;
	private float m_fMoveY;
	private Paint m_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private RectF m_rectDst = new RectF();

	private boolean m_bIsRecord;
	private Mp4Recorder m_recorder;

	private MediaPlayer m_mediaPlayer;
	private boolean m_bIsMediaPrepared;
	private Timer m_timerPlay;

	public VideoSurface(Context context)
	{
		super(context);
		getHolder().addCallback(this);
		// The SDK calls VPCallBack on this object, so that method keeps its name and parameters.
		m_s64Player = NetCore.VPOpenHandle(PLAYER_TYPE);
		NetCore.VPSetCallBack(m_s64Player, this);
	}

	public void setICallBack(ICallBack iCallBack)
	{
		m_iCallBack = iCallBack;
	}

	private void callBack(int s32Cmd, int s32Num)
	{
		ICallBack iCallBack = m_iCallBack;
		if (iCallBack != null)
		{
			iCallBack.onVideoCallBack(s32Cmd, s32Num);
		}
	}

	public void setNetInfo(StructNetInfo stNetInfo)
	{
		m_stNetInfo = stNetInfo;
		if (m_s64Player == 0 || stNetInfo == null)
		{
			return;
		}
		try
		{
			ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
			NetCore.VPSetNetInfo(m_s64Player, baos.toByteArray(), baos.size());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/** The server connection's handle, through which PTZ commands go. */
	public void setNetManage(long s64NetManage)
	{
		m_s64NetManage = s64NetManage;
	}

	/** The P2P connection's handle, set when the device is reached peer to peer. */
	public void setNetManageAll(long s64NetManageAll)
	{
		m_s64NetManageAll = s64NetManageAll;
	}

	// ---------------------------------------------------------------- live video

	public void startPlayReal()
	{
		startPlay(false);
	}

	public void startPlayRealMain()
	{
		startPlay(true);
	}

	private void startPlay(boolean bIsMain)
	{
		if (m_s64Player == 0)
		{
			return;
		}
		stopPlayLocalFile();
		if (NetCore.VPIsPlay(m_s64Player))
		{
			NetCore.VPStopPlayReal(m_s64Player);
		}
		m_bIsWaitFirstFrame = true;
		callBack(0, 0);
		if (bIsMain)
		{
			NetCore.VPStartPlayRealMain(m_s64Player);
		}
		else
		{
			NetCore.VPStartPlayReal(m_s64Player);
		}
	}

	/** Stops the live video, and a file being played. */
	public void stopPlayReal()
	{
		stopRecord();
		stopPlayLocalFile();
		m_bIsAudio = false;
		if (m_s64Player != 0 && NetCore.VPIsPlay(m_s64Player))
		{
			NetCore.VPStopPlayReal(m_s64Player);
		}
	}

	public boolean isPlay()
	{
		return (m_s64Player != 0 && NetCore.VPIsPlay(m_s64Player)) || m_mediaPlayer != null;
	}

	/**
	 * Called by the SDK on its own thread; type 1 means a new frame is ready.
	 */
	public void VPCallBack(int s32Type, int s32Arg)
	{
		if (s32Type != 1 || m_s64Player == 0)
		{
			return;
		}
		int s32Width = NetCore.VPGetWidth(m_s64Player);
		int s32Height = NetCore.VPGetHeight(m_s64Player);
		if (s32Width <= 0 || s32Height <= 0)
		{
			return;
		}
		synchronized (m_lock)
		{
			int s32Size = s32Width * s32Height * 4;
			if (m_bmpFrame == null || m_bmpFrame.getWidth() != s32Width || m_bmpFrame.getHeight() != s32Height)
			{
				m_bmpFrame = Bitmap.createBitmap(s32Width, s32Height, Bitmap.Config.ARGB_8888);
				m_arrayFrame = new byte[s32Size];
			}
			NetCore.VPGetShotScreenBgr(m_s64Player, m_arrayFrame, s32Size);
			m_bmpFrame.copyPixelsFromBuffer(ByteBuffer.wrap(m_arrayFrame));
			drawFrame();
			if (m_bIsRecord)
			{
				recordFrame(s32Width, s32Height);
			}
		}
		if (m_bIsWaitFirstFrame)
		{
			m_bIsWaitFirstFrame = false;
			callBack(1, 0);
		}
	}

	/** Draws the last frame again (after the surface was re-created or resized). */
	public void refresh()
	{
		synchronized (m_lock)
		{
			drawFrame();
		}
	}

	/** Caller holds m_lock. */
	private void drawFrame()
	{
		// A local file being played owns the surface.
		if (!m_bIsSurfaceReady || m_bmpFrame == null || m_mediaPlayer != null)
		{
			return;
		}
		SurfaceHolder holder = getHolder();
		Canvas canvas = holder.lockCanvas();
		if (canvas == null)
		{
			return;
		}
		try
		{
			float fWidth = canvas.getWidth();
			float fHeight = canvas.getHeight();
			float fZoomWidth = fWidth * m_fZoom;
			float fZoomHeight = fHeight * m_fZoom;
			float fLeft = (fWidth - fZoomWidth) / 2 + m_fMoveX;
			float fTop = (fHeight - fZoomHeight) / 2 + m_fMoveY;
			m_rectDst.set(fLeft, fTop, fLeft + fZoomWidth, fTop + fZoomHeight);
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(m_bmpFrame, null, m_rectDst, m_paint);
		}
		finally
		{
			holder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Zooms the picture by step (e.g. +0.02 / -0.02), between the whole picture and MAX_ZOOM times.
	 */
	public void setZoom(float fStep)
	{
		synchronized (m_lock)
		{
			m_fZoom = Math.max(1f, Math.min(MAX_ZOOM, m_fZoom + fStep));
			limitMove();
			drawFrame();
		}
	}

	/**
	 * Moves a zoomed picture: x to the right, y upwards; it never leaves an edge of the surface
	 * uncovered.
	 */
	public void setMove(float fMoveX, float fMoveY)
	{
		synchronized (m_lock)
		{
			m_fMoveX += fMoveX;
			m_fMoveY -= fMoveY;
			limitMove();
			drawFrame();
		}
	}

	private void limitMove()
	{
		float fMaxX = (m_fZoom - 1f) * getWidth() / 2;
		float fMaxY = (m_fZoom - 1f) * getHeight() / 2;
		m_fMoveX = Math.max(-fMaxX, Math.min(fMaxX, m_fMoveX));
		m_fMoveY = Math.max(-fMaxY, Math.min(fMaxY, m_fMoveY));
	}

	// ---------------------------------------------------------------- sound

	public boolean isAudio()
	{
		return m_bIsAudio;
	}

	public boolean openAudio()
	{
		if (!isPlay())
		{
			return false;
		}
		m_bIsAudio = true;
		if (m_mediaPlayer != null)
		{
			m_mediaPlayer.setVolume(1f, 1f);
		}
		return true;
	}

	public boolean closeAudio()
	{
		m_bIsAudio = false;
		if (m_mediaPlayer != null)
		{
			m_mediaPlayer.setVolume(0f, 0f);
		}
		return true;
	}

	// ---------------------------------------------------------------- PTZ

	/**
	 * Sends a PTZ command for this channel's device (named by its Did when reached peer to peer)
	 * over the server connection (0 stops).
	 */
	public void setPtz(int s32Cmd)
	{
		if (m_s64NetManage != 0 && m_stNetInfo != null)
		{
			String strDid = m_stNetInfo.getDid();
			NetCore.NMSetDeviceInfo(m_s64NetManage, strDid == null || strDid.length() == 0 ? m_stNetInfo.getId() : strDid);
			NetCore.NMSetPtz(m_s64NetManage, m_stNetInfo.getCh(), s32Cmd);
		}
	}

	/**
	 * Turns in the direction given for s32Time ms, then stops.
	 */
	public void setPtzEx(int s32Direction, int s32Time)
	{
		setPtz(s32Direction);
		m_runnablePtzStop = new Runnable()
		{
			@Override
			public void run()
			{
				if (m_runnablePtzStop == this)
				{
					m_runnablePtzStop = null;
				}
				setPtz(0);
			}
		};
		m_handler.postDelayed(m_runnablePtzStop, s32Time);
	}

	// ---------------------------------------------------------------- snapshot and recording

	private String getFileName()
	{
		String strId = m_stNetInfo != null ? m_stNetInfo.getId() : "";
		int s32Ch = m_stNetInfo != null ? m_stNetInfo.getCh() : 0;
		String strTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		return strId + "_" + (s32Ch + 1) + "_" + strTime;
	}

	/**
	 * Saves the picture on show as a PNG file, before returning (the screens list the picture
	 * folder right after).
	 */
	public void shotScreen()
	{
		Bitmap bitmap;
		synchronized (m_lock)
		{
			if (m_bmpFrame == null)
			{
				return;
			}
			bitmap = m_bmpFrame.copy(Bitmap.Config.ARGB_8888, false);
		}
		File file = new File(FileUtil.getPicPath() + getFileName() + ".png");
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public boolean isRecord()
	{
		return m_bIsRecord;
	}

	/**
	 * Records the frames from the next one on; the file is opened with the first frame's size.
	 */
	public void startRecord()
	{
		synchronized (m_lock)
		{
			m_bIsRecord = true;
		}
	}

	public void stopRecord()
	{
		synchronized (m_lock)
		{
			m_bIsRecord = false;
			if (m_recorder != null)
			{
				m_recorder.finish();
				m_recorder = null;
			}
		}
	}

	/** Caller holds m_lock; m_arrayFrame holds the frame. A new frame size starts a new file. */
	private void recordFrame(int s32Width, int s32Height)
	{
		if (m_recorder != null && (m_recorder.m_s32SourceWidth != s32Width || m_recorder.m_s32SourceHeight != s32Height))
		{
			m_recorder.finish();
			m_recorder = null;
		}
		if (m_recorder == null)
		{
			String strPath = FileUtil.getLocalVideoPath() + "/" + getFileName() + ".mp4";
			try
			{
				m_recorder = new Mp4Recorder(strPath, s32Width, s32Height);
			}
			catch (Exception e)
			{
				LogUtil.e("cannot record " + strPath + ": " + e);
				m_bIsRecord = false;
				return;
			}
		}
		m_recorder.addFrame(m_arrayFrame);
	}

	// ---------------------------------------------------------------- local files and replay

	/**
	 * Plays a recording made here, with its sound on (closeAudio turns it off).
	 */
	public void startPlayLocalFile(String strFile)
	{
		stopPlayLocalFile();
		stopPlayReal();
		m_bIsAudio = true;
		MediaPlayer mediaPlayer = new MediaPlayer();
		try
		{
			mediaPlayer.setDataSource(strFile);
		}
		catch (IOException e)
		{
			LogUtil.e("cannot play " + strFile + ": " + e);
			mediaPlayer.release();
			return;
		}
		m_mediaPlayer = mediaPlayer;
		m_bIsMediaPrepared = false;
		float fVolume = m_bIsAudio ? 1f : 0f;
		mediaPlayer.setVolume(fVolume, fVolume);
		if (m_bIsSurfaceReady)
		{
			mediaPlayer.setDisplay(getHolder());
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				if (mp != m_mediaPlayer)
				{
					return;
				}
				m_bIsMediaPrepared = true;
				mp.start();
				callBack(1, 0);
				callBack(4, mp.getDuration() / 1000);
				startPlayTimer();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				if (mp == m_mediaPlayer)
				{
					stopPlayTimer();
					callBack(3, mp.getDuration() / 1000);
					callBack(6, 100);
				}
			}
		});
		callBack(0, 0);
		mediaPlayer.prepareAsync();
	}

	public void stopPlayLocalFile()
	{
		stopPlayTimer();
		if (m_mediaPlayer != null)
		{
			m_mediaPlayer.release();
			m_mediaPlayer = null;
			m_bIsMediaPrepared = false;
		}
	}

	/** Pauses the file being played, or goes on with it when paused. */
	public void pausePlayback()
	{
		if (m_mediaPlayer == null || !m_bIsMediaPrepared)
		{
			return;
		}
		if (m_mediaPlayer.isPlaying())
		{
			m_mediaPlayer.pause();
		}
		else
		{
			m_mediaPlayer.start();
		}
	}

	private void startPlayTimer()
	{
		stopPlayTimer();
		m_timerPlay = new Timer(true);
		m_timerPlay.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				m_handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						MediaPlayer mediaPlayer = m_mediaPlayer;
						if (mediaPlayer == null || !m_bIsMediaPrepared)
						{
							return;
						}
						int s32Position = mediaPlayer.getCurrentPosition();
						int s32Duration = mediaPlayer.getDuration();
						callBack(3, s32Position / 1000);
						callBack(6, s32Duration > 0 ? (int) ((long) s32Position * 100 / s32Duration) : 0);
					}
				});
			}
		}, 0, PLAY_TIME_PERIOD);
	}

	private void stopPlayTimer()
	{
		if (m_timerPlay != null)
		{
			m_timerPlay.cancel();
			m_timerPlay = null;
		}
	}

	/**
	 * Plays the recording on the device that the Pat/StartDevReplay request names, instead of the
	 * live video.
	 */
	public void setWaitReplayTime(byte[] arrayXml)
	{
		stopPlayReal();
		if (m_s64Player == 0 || arrayXml == null)
		{
			return;
		}
		m_bIsWaitFirstFrame = true;
		callBack(0, 0);
		NetCore.VPStartReplay(m_s64Player, arrayXml, arrayXml.length);
	}

	/** Stops the playback of a file or of a recording on the device. */
	public void stopPlayback()
	{
		stopPlayReal();
	}

	// ---------------------------------------------------------------- life cycle

	public void destroy()
	{
		stopPlayLocalFile();
		stopPlayReal();
		if (m_runnablePtzStop != null)
		{
			m_runnablePtzStop = null;
			setPtz(0);
		}
		m_handler.removeCallbacksAndMessages(null);
		if (m_s64Player != 0)
		{
			long s64Player = m_s64Player;
			m_s64Player = 0;
			NetCore.VPCloseHandle(s64Player);
		}
		synchronized (m_lock)
		{
			m_bmpFrame = null;
			m_arrayFrame = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		synchronized (m_lock)
		{
			m_bIsSurfaceReady = true;
		}
		if (m_mediaPlayer != null)
		{
			m_mediaPlayer.setDisplay(holder);
		}
		refresh();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		synchronized (m_lock)
		{
			limitMove();
		}
		refresh();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		synchronized (m_lock)
		{
			m_bIsSurfaceReady = false;
		}
		if (m_mediaPlayer != null)
		{
			m_mediaPlayer.setDisplay(null);
		}
	}

	/**
	 * Encodes RGBA frames to H.264 in an MP4 file, timed by the clock as they come. The frame is
	 * cut to even width and height for the 4:2:0 encoder input.
	 */
	private static class Mp4Recorder
	{
		private static final String MIME = "video/avc";
		private static final int FRAME_RATE = 15;
		private static final long TIMEOUT_US = 10000;

		final int m_s32SourceWidth;
		final int m_s32SourceHeight;
		private final int m_s32Width;
		private final int m_s32Height;
		private final boolean m_bIsSemiPlanar;
		private final byte[] m_arrayYuv;
		private final MediaCodec m_codec;
		private final MediaMuxer m_muxer;
		private final MediaCodec.BufferInfo m_bufferInfo = new MediaCodec.BufferInfo();
		private int m_s32Track = -1;
		private boolean m_bIsMuxerStarted;
		private long m_s64StartNs = -1;
		private long m_s64LastUs = -1;

		Mp4Recorder(String strPath, int s32Width, int s32Height) throws IOException
		{
			m_s32SourceWidth = s32Width;
			m_s32SourceHeight = s32Height;
			m_s32Width = s32Width & ~1;
			m_s32Height = s32Height & ~1;
			m_codec = MediaCodec.createEncoderByType(MIME);
			int s32ColorFormat = 0;
			for (int s32Format : m_codec.getCodecInfo().getCapabilitiesForType(MIME).colorFormats)
			{
				if (s32Format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
						|| s32Format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
				{
					s32ColorFormat = s32Format;
					break;
				}
			}
			if (s32ColorFormat == 0)
			{
				m_codec.release();
				throw new IOException("the H.264 encoder takes no YUV 4:2:0 buffers");
			}
			m_bIsSemiPlanar = s32ColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
			MediaFormat format = MediaFormat.createVideoFormat(MIME, m_s32Width, m_s32Height);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, s32ColorFormat);
			format.setInteger(MediaFormat.KEY_BIT_RATE, m_s32Width * m_s32Height * 3);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			try
			{
				m_codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				m_codec.start();
				m_muxer = new MediaMuxer(strPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			}
			catch (Exception e)
			{
				m_codec.release();
				throw new IOException(e);
			}
			m_arrayYuv = new byte[m_s32Width * m_s32Height * 3 / 2];
		}

		void addFrame(byte[] arrayRgba)
		{
			long s64Now = System.nanoTime();
			if (m_s64StartNs < 0)
			{
				m_s64StartNs = s64Now;
			}
			long s64Us = Math.max(m_s64LastUs + 1, (s64Now - m_s64StartNs) / 1000);
			int s32Index = m_codec.dequeueInputBuffer(TIMEOUT_US);
			if (s32Index >= 0)
			{
				rgbaToYuv(arrayRgba);
				ByteBuffer buffer = m_codec.getInputBuffers()[s32Index];
				buffer.clear();
				buffer.put(m_arrayYuv);
				m_codec.queueInputBuffer(s32Index, 0, m_arrayYuv.length, s64Us, 0);
				m_s64LastUs = s64Us;
			}
			drain(false);
		}

		void finish()
		{
			try
			{
				int s32Index = m_codec.dequeueInputBuffer(TIMEOUT_US);
				if (s32Index >= 0)
				{
					m_codec.queueInputBuffer(s32Index, 0, 0, m_s64LastUs + 1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					drain(true);
				}
				m_codec.stop();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			m_codec.release();
			if (m_bIsMuxerStarted)
			{
				m_muxer.stop();
			}
			m_muxer.release();
		}

		/** Writes what the encoder has made; at the end waits (a little while) for its last output. */
		private void drain(boolean bIsEnd)
		{
			int s32Waits = 0;
			while (true)
			{
				int s32Index = m_codec.dequeueOutputBuffer(m_bufferInfo, bIsEnd ? TIMEOUT_US : 0);
				if (s32Index == MediaCodec.INFO_TRY_AGAIN_LATER)
				{
					if (!bIsEnd || ++s32Waits > 100)
					{
						return;
					}
				}
				else if (s32Index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
				{
					m_s32Track = m_muxer.addTrack(m_codec.getOutputFormat());
					m_muxer.start();
					m_bIsMuxerStarted = true;
				}
				else if (s32Index >= 0)
				{
					ByteBuffer buffer = m_codec.getOutputBuffers()[s32Index];
					if ((m_bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
					{
						// Already in the track's format.
						m_bufferInfo.size = 0;
					}
					if (m_bufferInfo.size > 0 && m_bIsMuxerStarted)
					{
						buffer.position(m_bufferInfo.offset);
						buffer.limit(m_bufferInfo.offset + m_bufferInfo.size);
						m_muxer.writeSampleData(m_s32Track, buffer, m_bufferInfo);
					}
					m_codec.releaseOutputBuffer(s32Index, false);
					if ((m_bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
					{
						return;
					}
				}
			}
		}

		/** BT.601 video range; chroma taken at the even pixels. */
		private void rgbaToYuv(byte[] arrayRgba)
		{
			int s32FrameSize = m_s32Width * m_s32Height;
			int s32PosU = s32FrameSize;
			int s32PosV = s32FrameSize + s32FrameSize / 4;
			for (int j = 0; j < m_s32Height; j++)
			{
				for (int i = 0; i < m_s32Width; i++)
				{
					int s32Src = (j * m_s32SourceWidth + i) * 4;
					int s32R = arrayRgba[s32Src] & 0xFF;
					int s32G = arrayRgba[s32Src + 1] & 0xFF;
					int s32B = arrayRgba[s32Src + 2] & 0xFF;
					m_arrayYuv[j * m_s32Width + i] = (byte) (((66 * s32R + 129 * s32G + 25 * s32B + 128) >> 8) + 16);
					if ((j & 1) == 0 && (i & 1) == 0)
					{
						byte s8U = (byte) (((-38 * s32R - 74 * s32G + 112 * s32B + 128) >> 8) + 128);
						byte s8V = (byte) (((112 * s32R - 94 * s32G - 18 * s32B + 128) >> 8) + 128);
						int s32Chroma = (j / 2) * (m_s32Width / 2) + i / 2;
						if (m_bIsSemiPlanar)
						{
							m_arrayYuv[s32FrameSize + s32Chroma * 2] = s8U;
							m_arrayYuv[s32FrameSize + s32Chroma * 2 + 1] = s8V;
						}
						else
						{
							m_arrayYuv[s32PosU + s32Chroma] = s8U;
							m_arrayYuv[s32PosV + s32Chroma] = s8V;
						}
					}
				}
			}
		}
	}
}
