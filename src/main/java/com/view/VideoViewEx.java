/*
 * Video tile view that inflates a layout of overlays (wait spinner, play button, border box,
 * channel label, time labels, seek bar, four direction arrows), creates a VideoSurfaceEx inside it
 * on first need, and forwards play, audio, record, replay, PTZ, zoom and move calls to that
 * surface. Overlay changes go through setView, which posts a Message to m_handler so the widget
 * change runs later on the handler's thread; the surface reports back through the same path via
 * the callback set in initSurface. Touches go either straight to the GestureDetector (PTZ on or
 * zoom off) or first through pinch-zoom and drag handling. Each PTZ direction shows one arrow and
 * arms a one-shot timer that hides the arrows and calls setPtz(0) after PTZ_ROTATION_TIME ms.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrino.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class VideoViewEx extends VideoBaseView implements
		GestureDetector.OnGestureListener {
	/**
	 * Message codes for m_handler; besides these it also handles the plain codes 0, 1, 3, 4 and 6,
	 * which can arrive through setView(cmd, num) from the surface callback.
	 */
	public static final int IMAGE_ALL_GONE = 20;
	public static final int IMAGE_LEFT_SHOW = 21;
	public static final int IMAGE_RIGHT_SHOW = 22;
	public static final int IMAGE_TOP_SHOW = 23;
	public static final int IMAGE_BOTTOM_SHOW = 24;
	public static final int PROGRESS_BAR_VISIBLE = 65;
	public static final int PROGRESS_BAR_GONE = 66;
	public static final int BUTTON_PLAY_GONE = 67;
	public static final int BUTTON_PLAY_VISIBLE = 68;
	public static final int VIDEO_NO_SOURCE = 69;
	public static final int TEXT_SHOW_CLEAR = 70;
	public static final int TEXT_SHOW_CH = 71;
	public static final int IMAGE_BOX_VISIBLE = 72;
	public static final int IMAGE_BOX_GONE = 73;
	public static final int PLAY_SUB = 74;
	public static final int PLAY_MAIN = 75;

	public static final int MAX_PTZ_STEP = 5000;
	/**
	 * Used both as the delay in ms before HiddenTask runs and as the time argument passed to
	 * setPtzEx.
	 */
	public static final int PTZ_ROTATION_TIME = 200;
	/**
	 * Minimum fling travel in pixels, on one axis, before onFling picks a PTZ direction.
	 */
	public static final int PTZ_SCREEN_DISTANCE = 240;

	private Context m_context;
	private ProgressBar m_progressBar;
	private LinearLayout m_layoutReal;
	private LinearLayout m_layoutTime;
	private ImageButton m_btnPlay;
	private ImageView m_ivBox;
	private PlaySeekBar m_seekBar;
	private TextView m_textView;
	private TextView m_tvTimeStart;
	private TextView m_tvTimeEnd;
	private ImageView m_ivLeft;
	private ImageView m_ivRight;
	private ImageView m_ivTop;
	private ImageView m_ivBottom;

	private VideoSurfaceEx m_videoSurfaceEx;
	private HiddenTask m_task;
	private Timer m_timer;

	private boolean m_bIsShowBorder;
	/**
	 * Set by stopPlayReal and cleared by the start methods; while true, code 1 leaves the spinner
	 * and play button as they are.
	 */
	private boolean m_bIsStopVideo;
	private GestureDetector m_detector;
	/**
	 * When true, every touch goes to the GestureDetector so flings drive PTZ instead of pan and
	 * zoom.
	 */
	private boolean m_bIsCanPtz;

	/**** 坐标记录 */
	private float m_fTouchDownX;
	/**
	 * Drag anchor; reset after each applied move so each setMove gets only the movement since the
	 * last one.
	 */
	private float m_fTouchDownY;

	/**** 手势缩放间距 */
	private boolean m_bIsZoom;
	/**
	 * Finger spacing at the last zoom step; reset after each step so zoom moves in 0.02 increments
	 * as the pinch goes on.
	 */
	private float m_fDownDistance;

	private boolean m_bIsZoomEn = true;

	private OnVideoClickListener m_onVideoClickListener;
	/**
	 * Passed back with every listener call so the listener can tell which tile was touched.
	 */
	private int m_s32VideoListenerIndex;
	private long m_s64NetManage;
	/**
	 * Net handles are kept here so a surface created later by initSurface receives them too.
	 */
	private long m_s64NetManageAll;
	private StructNetInfo m_stNetInfo;

	public VideoViewEx(Context context) {
		super(context);
		m_context = context;
		// The inflated layout is attached with a null root and then added to this view with
		// fill-parent params, so its own root layout params are not used.
		m_detector = new GestureDetector(m_context, this);
		View view = LayoutInflater.from(m_context).inflate(R.layout.view_real,
				null);
		m_progressBar = (ProgressBar) view.findViewById(R.id.pb_wait);
		m_layoutReal = (LinearLayout) view.findViewById(R.id.layout_real);
		m_layoutTime = (LinearLayout) view.findViewById(R.id.layout_time);
		m_btnPlay = (ImageButton) view.findViewById(R.id.btn_play);
		m_ivBox = (ImageView) view.findViewById(R.id.iv_box);
		m_seekBar = (PlaySeekBar) view.findViewById(R.id.sb_time);
		m_textView = (TextView) view.findViewById(R.id.tv_show);
		m_tvTimeStart = (TextView) view.findViewById(R.id.tv_timeStart);
		m_tvTimeEnd = (TextView) view.findViewById(R.id.tv_timeEnd);
		m_ivLeft = (ImageView) view.findViewById(R.id.iv_left);
		m_ivRight = (ImageView) view.findViewById(R.id.iv_right);
		m_ivTop = (ImageView) view.findViewById(R.id.iv_top);
		m_ivBottom = (ImageView) view.findViewById(R.id.iv_bottom);
		m_btnPlay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (m_onVideoClickListener != null) {
					// Code 1 means click and code 2 means long press; onSingleTapUp and
					// onLongPress report the same codes.
					m_onVideoClickListener.setOnClick(1,
							m_s32VideoListenerIndex);
				}
				sendBroadcast(true);
			}
		});
		m_btnPlay.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (m_onVideoClickListener != null) {
					m_onVideoClickListener.setOnClick(2,
							m_s32VideoListenerIndex);
				}
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		this.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}

	@Override
	public void setOnVideoClickListener(OnVideoClickListener onVideoClickListener,
			int s32Index) {
		m_onVideoClickListener = onVideoClickListener;
		m_s32VideoListenerIndex = s32Index;
	}

	public void setView(int s32What) {
		// Posting instead of touching widgets lets HiddenTask call this from its timer thread;
		// messages run in posting order.
		Message message = m_handler.obtainMessage();
		message.what = s32What;
		message.sendToTarget();
	}

	public void setView(int s32What, int s32Num) {
		Message message = m_handler.obtainMessage();
		message.what = s32What;
		message.arg1 = s32Num;
		message.sendToTarget();
	}

	public void refresh() {
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.refresh();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Seconds are split into h:m:s for codes 3 and 4; for example arg1 = 3725 gives 1 h,
			// (3725 - 3600) / 60 = 2 min and 3725 % 60 = 5 s, shown as "01:02:05".
			int s32HourS, s32HourE, s32MinS, s32MinE, s32SecS, s32SecE;
			switch (msg.what) {
			case IMAGE_ALL_GONE:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_LEFT_SHOW:
				m_ivLeft.setVisibility(View.VISIBLE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_RIGHT_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.VISIBLE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_TOP_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.VISIBLE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_BOTTOM_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.VISIBLE);
				break;
			case PROGRESS_BAR_VISIBLE:
				m_progressBar.setVisibility(View.VISIBLE);
				break;
			case PROGRESS_BAR_GONE:
				m_progressBar.setVisibility(View.GONE);
				break;
			case BUTTON_PLAY_GONE:
				m_btnPlay.setVisibility(View.GONE);
				break;
			case BUTTON_PLAY_VISIBLE:
				m_btnPlay.setVisibility(View.VISIBLE);
				break;
			case TEXT_SHOW_CLEAR:
				m_textView.setText("");
				break;
			case TEXT_SHOW_CH:
				break;
			case IMAGE_BOX_VISIBLE:
				m_ivBox.setVisibility(View.VISIBLE);
				break;
			case IMAGE_BOX_GONE:
				m_ivBox.setVisibility(View.GONE);
				break;
			// Code 6 sets the seek bar position from arg1.
			case 6:
				m_seekBar.setProgress(msg.arg1);
				break;
			case 3:
				s32HourS = ((msg.arg1) / 3600);
				s32MinS = ((msg.arg1 - s32HourS * 3600) / 60);
				s32SecS = (msg.arg1 % 60);
				m_tvTimeStart.setText(String.format("%02d:%02d:%02d", s32HourS,
						s32MinS, s32SecS));
				break;
			case 4:
				s32HourE = ((msg.arg1) / 3600);
				s32MinE = ((msg.arg1 - s32HourE * 3600) / 60);
				s32SecE = (msg.arg1 % 60);
				m_tvTimeEnd.setText(String.format("%02d:%02d:%02d", s32HourE,
						s32MinE, s32SecE));
				break;
			case 0:
				m_progressBar.setVisibility(View.VISIBLE);
				break;
			case 1:
				// Without this check a late code 1 after stopPlayReal would hide the play button
				// the user needs to restart.
				if (!m_bIsStopVideo) {
					m_progressBar.setVisibility(View.GONE);
					m_btnPlay.setVisibility(View.GONE);
				}
				break;
			case PLAY_SUB:
				// The surface is created here, in the handler, when a start method finds none;
				// m_stNetInfo must already be set, since its channel is read below.
				initSurface();
				m_videoSurfaceEx.startPlayReal();
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);
				// Channels are shown 1-based, so channel 0 is labelled "CH1".
				int s32Ch = m_stNetInfo.getCh() + 1;
				m_textView.setText("CH" + s32Ch);
				break;
			case PLAY_MAIN:
				initSurface();
				m_videoSurfaceEx.startPlayRealMain();
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);
				int s32Ch1 = m_stNetInfo.getCh() + 1;
				m_textView.setText("CH" + s32Ch1);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void setNetInfo(StructNetInfo stNetInfo) {
		m_stNetInfo = stNetInfo;
		// With no surface yet the value is only stored, and initSurface applies it later.
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.setNetInfo(m_stNetInfo);
		}
	}

	@Override
	public void setNetManage(long s64NetManage) {
		m_s64NetManage = s64NetManage;
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.setNetManage(m_s64NetManage);
		}
	}

	@Override
	public void setNetManageAll(long s64NetManageAll) {
		m_s64NetManageAll = s64NetManageAll;
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.setNetManageAll(m_s64NetManageAll);
		}
	}

	public int getCh() {
		// Requires setNetInfo to have been called first.
		return m_stNetInfo.getCh();
	}

	@Override
	public void startRealPlay() {
		// Stream 0 plays through startPlayReal and stream 1 through startPlayRealMain;
		// m_s32VideoStream comes from VideoBaseView.
		m_s32VideoStream = 0;
		m_bIsStopVideo = false;
		if (m_videoSurfaceEx == null) {
			// No surface yet: PLAY_SUB creates it, starts it and updates the overlays in one
			// handler step.
			setView(PLAY_SUB);
		} else {
			setView(PROGRESS_BAR_VISIBLE);
			setView(BUTTON_PLAY_GONE);
			m_videoSurfaceEx.startPlayReal();
		}
	}

	@Override
	public void startRealPlayMain() {
		m_s32VideoStream = 1;
		m_bIsStopVideo = false;
		if (m_videoSurfaceEx == null) {
			setView(PLAY_MAIN);
		} else {
			setView(PROGRESS_BAR_VISIBLE);
			setView(BUTTON_PLAY_GONE);
			m_videoSurfaceEx.startPlayRealMain();
		}
	}

	@Override
	public boolean isPlay() {
		// Returns false whenever no surface has been created; the audio and record queries below
		// behave the same.
		return m_videoSurfaceEx == null ? false : m_videoSurfaceEx.isPlay();
	}

	@Override
	public boolean isAudio() {
		return m_videoSurfaceEx == null ? false : m_videoSurfaceEx.isAudio();
	}

	@Override
	public boolean openAudio() {
		return m_videoSurfaceEx == null ? false : m_videoSurfaceEx.openAudio();
	}

	@Override
	public boolean closeAudio() {
		return m_videoSurfaceEx == null ? false : m_videoSurfaceEx
				.closeAudio();
	}

	@Override
	public void stopPlayReal() {
		// The flag is set even when nothing is playing, so a later code 1 cannot hide the play
		// button; the overlays change only if the surface was playing.
		m_bIsStopVideo = true;
		if (m_videoSurfaceEx != null && m_videoSurfaceEx.isPlay()) {
			m_videoSurfaceEx.stopPlayReal();
			setView(PROGRESS_BAR_GONE);
			setView(BUTTON_PLAY_VISIBLE);
			setView(TEXT_SHOW_CH);

		}
	}

	@Override
	public void setShowBorder(boolean flag) {
		m_bIsShowBorder = flag;
		if (flag) {
			setView(IMAGE_BOX_VISIBLE);
		} else {
			setView(IMAGE_BOX_GONE);
		}
	}

	public void setHidText() {
		setView(VideoViewEx.TEXT_SHOW_CLEAR);
	}

	public void setShowPlayButton(boolean bIsFlag) {
		if (bIsFlag) {
			setView(VideoViewEx.BUTTON_PLAY_VISIBLE);
		} else {
			setView(VideoViewEx.BUTTON_PLAY_GONE);
		}
	}

	public boolean isShowBorder() {
		return m_bIsShowBorder;
	}

	@Override
	public boolean isRecord() {
		return m_videoSurfaceEx != null ? m_videoSurfaceEx.isRecord() : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		// Masking with ACTION_MASK drops the pointer index, so a second finger shows up as
		// ACTION_POINTER_DOWN.
		if (m_bIsCanPtz || !m_bIsZoomEn) {
			ret = m_detector.onTouchEvent(event);
		} else {
			switch (event.getAction() & MotionEvent.ACTION_MASK)  {
			case MotionEvent.ACTION_DOWN:
				m_fTouchDownX = event.getX();
				m_fTouchDownY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				m_bIsZoom = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:// 手指压下屏幕
				// Second finger down: record the starting spacing and switch the following moves
				// to zoom mode.
				m_fDownDistance = getDistance(event);
				m_bIsZoom = true;
				break;
			case MotionEvent.ACTION_MOVE: {
				if (m_bIsZoom) {
					float moveDistance;
					// getDistance reads pointer index 1 and may throw when only one pointer is
					// left in the event; the move is then ignored.
					try {
						moveDistance = getDistance(event);
					} catch (Exception e) {
						e.printStackTrace();
						return ret;
					}
					// Positive means the fingers came closer; for example a spacing of 200 falling
					// to 175 gives 25 > 20, so zoom steps out by 0.02 and 175 becomes the new
					// baseline.
					float _r = m_fDownDistance - moveDistance;
					if (_r > 20) {
						setZoom(-0.02f);
						m_fDownDistance = moveDistance;
						// A handled zoom step returns early, so the GestureDetector never sees
						// that move.
						return ret;
					} else if (_r < -20) {
						setZoom(0.02f);
						m_fDownDistance = moveDistance;
						return ret;
					}
					break;
				} else {
					float x = event.getX();
					float y = event.getY();
					// Drags below 10 px on both axes are ignored; X is negated and Y is not, so
					// moving from (100,100) to (115,80) gives s32_x = -15, s32_y = 20 and
					// setMove(15, 20).
					float s32Step = 10;
					float s32_x = m_fTouchDownX - x;
					float s32_y = m_fTouchDownY - y;
					if ((s32_x > s32Step) || (s32_x < -s32Step)
							|| (s32_y > s32Step) || (s32_y < -s32Step)) {
						setMove(-s32_x, s32_y);
						m_fTouchDownX = x;
						m_fTouchDownY = y;
						return ret;
					}
					break;
				}
			}
			default:
				break;
			}
			// Events not consumed above still reach the detector, so taps and long presses work in
			// zoom mode.
			ret = m_detector.onTouchEvent(event);
		}

		return ret;
	}

	// 获取两个触点间的距离
	private float getDistance(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	public boolean onDown(MotionEvent arg0) {
		// Returning true on down tells the detector to follow the gesture, and in PTZ mode makes
		// onTouchEvent claim the stream.
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling drives PTZ only when a surface exists and PTZ is on. This matches the branch in
		// onTouchEvent that hands every event to the detector.
		if ((m_videoSurfaceEx == null) || (!m_bIsCanPtz)) {
			return true;
		}
		boolean ptz = true;
		// Horizontal travel is tested before vertical; for example x going from 500 to 200 gives
		// 300 > 240, so the camera turns left. Returns false when neither axis passes the
		// threshold.
		if (e1.getX() - e2.getX() > PTZ_SCREEN_DISTANCE) {
			setPtzLeft();
		} else if (e1.getX() - e2.getX() < -PTZ_SCREEN_DISTANCE) {
			setPtzRight();
		} else if (e1.getY() - e2.getY() > PTZ_SCREEN_DISTANCE) {
			setPtzTop();
		} else if (e1.getY() - e2.getY() < -PTZ_SCREEN_DISTANCE) {
			setPtzBottom();
		} else {
			ptz = false;
		}
		return ptz;
	}

	public void onLongPress(MotionEvent arg0) {
		if (m_onVideoClickListener != null) {
			m_onVideoClickListener.setOnClick(2, m_s32VideoListenerIndex);
		}
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent arg0) {
	}

	public boolean onSingleTapUp(MotionEvent arg0) {
		if (m_onVideoClickListener != null) {
			m_onVideoClickListener.setOnClick(1, m_s32VideoListenerIndex);
		}
		return false;
	}

	@Override
	public void setPtzLeft() {
		// setPtz direction codes: 1 right, 2 left, 3 bottom, 4 top; each direction shows its arrow
		// and restarts the hide timer.
		setPtz(2);
		setView(IMAGE_LEFT_SHOW);
		setHiddenTime(PTZ_ROTATION_TIME);
	}

	@Override
	public void setPtzRight() {
		setPtz(1);
		setView(IMAGE_RIGHT_SHOW);
		setHiddenTime(PTZ_ROTATION_TIME);
	}

	@Override
	public void setPtzTop() {
		setPtz(4);
		setView(IMAGE_TOP_SHOW);
		setHiddenTime(PTZ_ROTATION_TIME);
	}

	@Override
	public void setPtzBottom() {
		setPtz(3);
		setView(IMAGE_BOTTOM_SHOW);
		setHiddenTime(PTZ_ROTATION_TIME);
	}

	private void setPtz(int s32Direction) {
		if (m_videoSurfaceEx != null) {
			// P2P devices take a different code set plus a duration; direction 0 from HiddenTask
			// falls to the default case here, so only the non-P2P path passes it on.
			if ((m_videoSurfaceEx.isP2p())) {
				switch (s32Direction) {
				case 1:
					m_videoSurfaceEx.setPtzEx(0x04, PTZ_ROTATION_TIME);
					break;
				case 2:
					m_videoSurfaceEx.setPtzEx(0x01, PTZ_ROTATION_TIME);
					break;
				case 3:
					m_videoSurfaceEx.setPtzEx(0x02, PTZ_ROTATION_TIME);
					break;
				case 4:
					m_videoSurfaceEx.setPtzEx(0x03, PTZ_ROTATION_TIME);
					break;
				default:
					break;
				}
			} else {
				m_videoSurfaceEx.setPtz(s32Direction);
			}
		}
	}

	private synchronized void setHiddenTime(int s32Time) {
		// The previous task and timer are cancelled first, so repeated flings keep pushing back
		// the single pending hide; synchronized matches the block in HiddenTask.
		if (this.m_task != null) {
			m_task.cancel();
			m_task = null;
		}
		if (this.m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		m_task = new HiddenTask();
		// A daemon timer, so a pending hide does not keep the process alive.
		m_timer = new Timer(true);
		m_timer.schedule(m_task, s32Time);
	}

	private class HiddenTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer thread; the arrow hide is posted, while setPtz(0) calls the
			// surface directly from this thread.
			setView(IMAGE_ALL_GONE);
			setPtz(0);
			synchronized (VideoViewEx.this) {
				// Clears the shared fields only if no newer task has replaced this one, so it
				// cannot cancel a timer armed after it started.
				if (m_task != this) {
					return;
				}
				if (m_task != null) {
					m_task.cancel();
					m_task = null;
				}
				if (m_timer != null) {
					m_timer.cancel();
					m_timer = null;
				}
			}
		}
	}

	@Override
	public void setPtzCtrl(boolean bIsFlag) {
		m_bIsCanPtz = bIsFlag;
	}

	private void sendBroadcast(boolean bIsPlay) {
		Intent intent = new Intent();
		intent.putExtra("DATA_VIDEO_PLAY", bIsPlay);
		// BROADCAST_FLAG comes from VideoBaseView; the extra carries true when the play button was
		// clicked.
		intent.setAction(BROADCAST_FLAG);
		m_context.sendBroadcast(intent);
	}

	@Override
	public void destroy() {
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.destroy();
		}
	}

	public void initSurface() {
		// Creates the surface at most once; later calls do nothing, so net settings given
		// afterwards go through the setters instead.
		if (m_videoSurfaceEx == null) {
			m_videoSurfaceEx = new VideoSurfaceEx(m_context);
			if (m_stNetInfo != null) {
				m_videoSurfaceEx.setNetInfo(m_stNetInfo);
			}
			m_videoSurfaceEx.setNetManage(m_s64NetManage);
			m_videoSurfaceEx.setNetManageAll(m_s64NetManageAll);
			m_layoutReal.addView(m_videoSurfaceEx,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));

			m_videoSurfaceEx.setICallBack(new ICallBack() {
				// Surface events of any code are routed through setView, so they reach m_handler
				// like local overlay changes.
				public void onVideoCallBack(int cmd, int num) {
					setView(cmd, num);
				}
			});
		}
	}

	public void setShowProgressBar(boolean flag) {
		if (flag) {
			setView(VideoViewEx.PROGRESS_BAR_VISIBLE);
		} else {
			setView(VideoViewEx.PROGRESS_BAR_GONE);
		}
	}

	@Override
	public void shotScreen() {
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.shotScreen();
		}
	}

	@Override
	public void startRecord() {
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.startRecord();
		}
	}

	@Override
	public void stopRecord() {
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.stopRecord();
		}
	}

	@Override
	public void pausePlayback() {
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.pausePlayback();
		}
	}

	@Override
	public void setWaitReplayTime(String strDevId, int s32Ch,
			int s32RecordTime, short s16Year, byte s8Mon, byte s8Day,
			int s32TimeSec) {
		initSurface();
		if (m_videoSurfaceEx != null) {
			// Same split as the time labels: 3725 gives Hour 1, Min 2, Sec 5, while SecLen keeps
			// the full 3725.
			int s32Hour = ((s32TimeSec) / 3600);
			int s32Min = ((s32TimeSec - s32Hour * 3600) / 60);
			int s32Sec = s32TimeSec - s32Hour * 3600 - s32Min * 60;
			HashMap<String, String> editMapLabel = new HashMap<String, String>();
			editMapLabel.put("DevId", XmlDevice.setStrValue(strDevId));
			editMapLabel.put("Channel", XmlDevice.setS32Value(s32Ch));
			editMapLabel.put("Year", XmlDevice.setS32Value(s16Year));
			editMapLabel.put("Month", XmlDevice.setS32Value(s8Mon));
			editMapLabel.put("Day", XmlDevice.setS32Value(s8Day));
			editMapLabel.put("Hour", XmlDevice.setS32Value(s32Hour));
			editMapLabel.put("Min", XmlDevice.setS32Value(s32Min));
			editMapLabel.put("Sec", XmlDevice.setS32Value(s32Sec));
			editMapLabel.put("SecLen", XmlDevice.setS32Value(s32TimeSec));
			editMapLabel.put("RecordType", XmlDevice.setS32Value(s32RecordTime));
			// The label map is built into an XML request for "StartDevReplay", which the surface
			// sends when it starts waiting for replay.
			byte[] bytesXml = XmlDevice.setSimplePara("Pat", "StartDevReplay",
					editMapLabel);
			m_videoSurfaceEx.setWaitReplayTime(bytesXml);
			// Unlike the other play paths, this hides the button directly rather than through
			// m_handler.
			m_btnPlay.setVisibility(View.GONE);
		}
	}

	@Override
	public void stopReplay() {
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.stopPlayback();
		}
	}

	public void startPlayLocalFile(String strFile) {
		initSurface();
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		// initSurface above ensures the surface exists, so no null check is needed here.
		m_videoSurfaceEx.startPlayLocalFile(strFile);
	}

	public void stopPlayLocalFile() {
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.stopPlayLocalFile();
		}
	}

	public void setShowPlaySeekBar() {
		// Shows the time row directly on the calling thread, not through m_handler.
		m_layoutTime.setVisibility(VISIBLE);
	}

	protected void setZoom(float step) {
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.setZoom(step);
		}
	}

	protected void setMove(float moveX, float moveY) {
		LogUtil.e("setMove");
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.setMove(moveX, moveY);
		}
	}

	@Override
	public void setZoomCtrl(boolean bIsFlag) {
		// When false, onTouchEvent sends every touch to the GestureDetector, turning off pinch
		// zoom and drag pan.
		m_bIsZoomEn = bIsFlag;
	}
}
