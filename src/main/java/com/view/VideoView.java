/*
 * Shows one video tile, for live, replay or local-file playback, on top of a VideoSurface that is
 * created on first use, with a spinner, play button, selection box, channel caption, time bar and
 * four PTZ direction arrows. Every widget change goes through setView into one Handler, so callers
 * and surface callbacks on other threads update widgets on the thread that built the view. Touches
 * go either straight to a GestureDetector (taps, long presses, PTZ flings) or first through
 * pinch-zoom and drag handling, depending on the PTZ and zoom flags. A PTZ fling sends a move
 * command and shows an arrow; a one-shot timer later hides the arrows and sends command 0. Network
 * info and handles are kept in fields and copied into the surface when it is created, so they may
 * be set before or after playback starts.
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
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class VideoView extends VideoBaseView implements GestureDetector.OnGestureListener
{
	public static final int PTZ_ROTATION_TIME = 200;	//ptz转动时间(ms)
	public static final int PTZ_SCREEN_DISTANCE = 240;  //ptz滑屏判断距离(px)
	/**
	 * Handler codes 20 to 75 share one switch with the bare codes 0, 1, 3, 4 and 6 that the
	 * surface callback forwards; the named values start at 20, so the two sets never collide.
	 */
	public static final int IMAGE_ALL_GONE = 20;				//四个方向箭头都隐藏 
	public static final int IMAGE_LEFT_SHOW = 21;  		//左箭头显示
	public static final int IMAGE_RIGHT_SHOW = 22; 		//右箭头显示
	public static final int IMAGE_TOP_SHOW = 23;			//上箭头显示
	public static final int IMAGE_BOTTOM_SHOW = 24;		//下箭头显示
	public static final int PROGRESS_BAR_VISIBLE = 65;	//旋转框显示
	public static final int PROGRESS_BAR_GONE = 66;		    //旋转框不显示
	public static final int BUTTON_PLAY_GONE = 67;		//播放按钮隐藏
	public static final int BUTTON_PLAY_VISIBLE = 68;		//播放按钮显示
	public static final int VIDEO_NO_SOURCE = 69;		    //无视频源
	public static final int TEXT_SHOW_CLEAR = 70;		//字幕消失
	public static final int TEXT_SHOW_CH = 71;			//字幕显示通道
	public static final int IMAGE_BOX_VISIBLE = 72;		//选框显示
	public static final int IMAGE_BOX_GONE = 73;			//选框隐藏
	public static final int PLAY_SUB = 74;			//辅码流播放
	public static final int PLAY_MAIN = 75;			//主码流播放
	
	public static final int MAX_PTZ_STEP = 5000;
	
	private Context m_context;
	private VideoSurface m_videoSurface;
	private OnVideoClickListener m_onVideoClickListener;
	private int m_s32VideoListenerIndex;
	private GestureDetector m_detector;
	private StructNetInfo m_stNetInfo;
	private HiddenTask m_task;
	private Timer m_timer;
	/**
	 * Cached so that initSurface can pass them to a surface created after they were set; 0 until a
	 * setter runs.
	 */
	private long m_s64NetManage = 0;
	private long m_s64NetManageAll = 0;
	private boolean m_bIsCanPtz;					//ptz是否能操作
	private boolean m_bIsShowBorder; 					//是否显示边框
	/**
	 * Set by stopPlayReal and cleared by both start methods; handler code 1 reads it so that a
	 * late code 1 does not hide the play button after a stop.
	 */
	private boolean m_bIsStopVideo;				//是否停止播放
	private boolean m_bIsZoom;
	private boolean m_bIsZoomEn = true;
	private float m_fTouchDownX;
	private float m_fTouchDownY;
	/**
	 * Finger spacing used as the pinch baseline; it is reset after each zoom step, so each step
	 * measures from the last step, not from the first touch.
	 */
	private float m_fDownDistance;
	
	private ProgressBar m_progressBar;
	private LinearLayout m_layoutReal;
	private LinearLayout m_layoutTime;
	private ImageButton m_btnPlay;
	private ImageView m_ivBox;
	private TextView m_tvTimeStart;
	private TextView m_tvTimeEnd;
	private TextView m_textView;
	private PlaySeekBar m_seekBar;
	
	private ImageView m_ivLeft;
	private ImageView m_ivRight;
	private ImageView m_ivTop;
	private ImageView m_ivBottom;
	
	@SuppressLint("HandlerLeak")
	Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case IMAGE_ALL_GONE:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_BOTTOM_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.VISIBLE);
				break;
			case IMAGE_TOP_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.VISIBLE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_RIGHT_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.VISIBLE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_LEFT_SHOW:
				m_ivLeft.setVisibility(View.VISIBLE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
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
			case IMAGE_BOX_VISIBLE:
				m_ivBox.setVisibility(View.VISIBLE);
				break;
			case IMAGE_BOX_GONE:
				m_ivBox.setVisibility(View.GONE);
				break;
			case TEXT_SHOW_CLEAR:
				m_textView.setText("");
				break;
			case TEXT_SHOW_CH:
				// Channels are stored from 0, so channel 0 shows as "CH1".
				m_textView.setText("CH" + (m_stNetInfo.getCh() + 1));
				break;
				
			case 0://waiting
				m_progressBar.setVisibility(View.VISIBLE);
				break;
			// Skipped after a stop so that the play button and spinner set by stopPlayReal stay as
			// they are.
			case 1://hide waiting cricel
				if(!m_bIsStopVideo)
				{
					m_progressBar.setVisibility(View.GONE);
					m_btnPlay.setVisibility(View.GONE);
				}
				break;
			case 3://set play time
				// arg1 is in seconds; for example, 3725 gives 1 hour, (3725-3600)/60 = 2 minutes
				// and 3725 % 60 = 5 seconds, shown as "01:02:05".
				int s32HourS = msg.arg1 / 3600;
				int s32MinS = (msg.arg1 - s32HourS * 3600) / 60;
				int s32SecS = msg.arg1 % 60;
				m_tvTimeStart.setText(String.format("%02d:%02d:%02d", s32HourS, s32MinS, s32SecS));
				break;
			case 4://Set record length
				int s32HourE = msg.arg1 / 3600;
				int s32MinE = (msg.arg1 - s32HourE * 3600) / 60;
				int s32SecE = msg.arg1 % 60;
				m_tvTimeEnd.setText(String.format("%02d:%02d:%02d", s32HourE, s32MinE, s32SecE));
				break;
			case 6://set Progressbar position
				m_seekBar.setProgress(msg.arg1);
				break;
			case PLAY_SUB:
				// The surface is created here rather than in the caller because initSurface adds a
				// child view, which has to happen on this handler's thread.
				initSurface();
				m_videoSurface.startPlayReal();
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);
				int s32ShowCh = m_stNetInfo.getCh() + 1;
				m_textView.setText("CH" + s32ShowCh);
				break;
			case PLAY_MAIN:
				initSurface();
				m_videoSurface.startPlayRealMain();
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);
				int s32ShowCh1 = m_stNetInfo.getCh() + 1;
				m_textView.setText("CH" + s32ShowCh1);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void setOnVideoClickListener(OnVideoClickListener onVideoClickListener, int s32Index)
	{
		m_onVideoClickListener = onVideoClickListener;
		m_s32VideoListenerIndex = s32Index;
	}
	
	/**
	 * Posts instead of changing widgets at once, so the change lands on the handler's thread in
	 * the order of the calls.
	 */
	public void setView(int s32What)
	{
		Message msg = m_handler.obtainMessage();
		msg.what = s32What;
		msg.sendToTarget();
	}
	
	public void setView(int s32What, int s32Num)
	{
		Message msg = m_handler.obtainMessage();
		msg.what = s32What;
		msg.arg1 = s32Num;
		msg.sendToTarget();
	}
	
	public void refresh()
	{
		if(m_videoSurface != null)
		{
			m_videoSurface.refresh();
		}
	}
	
	@Override
	public void setNetInfo(StructNetInfo stNetInfo)
	{
		// Stored as well as forwarded, so that a surface created later by initSurface receives it
		// too.
		m_stNetInfo = stNetInfo;
		if(m_videoSurface != null)
		{
			m_videoSurface.setNetInfo(m_stNetInfo);
		}
	}
	
	@Override
	public void setNetManage(long s64NetManage)
	{
		m_s64NetManage = s64NetManage;
		if(m_videoSurface != null)
		{
			m_videoSurface.setNetManage(s64NetManage);
		}
	}
	
	@Override
	public void setNetManageAll(long s64NetManageAll)
	{
		m_s64NetManageAll = s64NetManageAll;
		if(m_videoSurface != null)
		{
			m_videoSurface.setNetManageAll(s64NetManageAll);
		}
	}
	
	public int getCh()
	{
		return m_stNetInfo.getCh();
	}
	
	@Override
	public void startRealPlay()
	{
		// Stream 0 selects the sub stream here; startRealPlayMain sets 1 for the main stream.
		m_s32VideoStream = 0;
		m_bIsStopVideo = false;
		// With no surface yet, PLAY_SUB creates it and starts playback on the handler's thread;
		// otherwise the spinner is shown and the existing surface starts.
		if(m_videoSurface == null)
		{
			setView(PLAY_SUB);
		}
		else
		{
			setView(PROGRESS_BAR_VISIBLE);
			setView(BUTTON_PLAY_GONE);
			m_videoSurface.startPlayReal();
		}
	}
	
	@Override
	public void startRealPlayMain()
	{
		m_s32VideoStream = 1;
		m_bIsStopVideo = false;
		if(m_videoSurface == null)
		{
			setView(PLAY_MAIN);
		}
		else
		{
			setView(PROGRESS_BAR_VISIBLE);
			setView(BUTTON_PLAY_GONE);
			m_videoSurface.startPlayRealMain();
		}
	}
	
	@Override
	public boolean isPlay()
	{
		return m_videoSurface == null ? false : m_videoSurface.isPlay();
	}
	
	@Override
	public boolean isAudio()
	{
		return m_videoSurface == null ? false : m_videoSurface.isAudio();
	}
	
	@Override
	public boolean openAudio()
	{
		return m_videoSurface == null ? false : m_videoSurface.openAudio();
	}
	
	@Override
	public boolean closeAudio()
	{
		return m_videoSurface == null ? false : m_videoSurface.closeAudio();
	}
	
	@Override
	public void stopPlayReal()
	{
		// Set even when nothing is playing; the widgets change only when a surface reports it is
		// playing.
		m_bIsStopVideo = true;
		if(m_videoSurface != null && m_videoSurface.isPlay())
		{
			m_videoSurface.stopPlayReal();
			setView(PROGRESS_BAR_GONE);
			setView(BUTTON_PLAY_VISIBLE);
			setView(TEXT_SHOW_CH);
		}
	}
	
	@Override
	public void setShowBorder(boolean flag)
	{
		m_bIsShowBorder = flag;
		if(flag)
		{
			setView(IMAGE_BOX_VISIBLE);
		}
		else
		{
			setView(IMAGE_BOX_GONE);
		}
	}
	
	public void setHidText()
	{
		setView(TEXT_SHOW_CLEAR);
	}
	
	public void setShowPlayButton(boolean bIsFlag)
	{
		if(bIsFlag)
		{
			setView(BUTTON_PLAY_VISIBLE);
		}
		else
		{
			setView(BUTTON_PLAY_GONE);
		}
	}
	
	public boolean isShowBorder()
	{
		return m_bIsShowBorder;
	}
	
	@Override
	public boolean isRecord()
	{
		return m_videoSurface != null ? m_videoSurface.isRecord() : false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent)
	{
		boolean flag = false;
		// With PTZ on or zoom off, every event goes only to the detector, so drags and pinches
		// never pan or zoom the image.
		if(m_bIsCanPtz || !m_bIsZoomEn)
		{
			flag = m_detector.onTouchEvent(motionEvent);
		}
		else
		{
	    	switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) 
	    	{  
	    	// Starting point for one-finger drags.
	    	case MotionEvent.ACTION_DOWN:  
	    		m_fTouchDownX = motionEvent.getX();
	    		m_fTouchDownY = motionEvent.getY();
	            break;  
	    	// A second finger switches the move case to pinch mode until ACTION_UP or
	    	// ACTION_CANCEL clears it.
	    	case MotionEvent.ACTION_POINTER_DOWN:  
	        	m_fDownDistance = getDistance(motionEvent);  
	        	m_bIsZoom = true;
	            break;  
	    	case MotionEvent.ACTION_MOVE:
	    		if(m_bIsZoom)
	    		{
	    			// 当有两个手指按在屏幕上时，计算两指之间的距离  
	    			float fUpDistance;
					// getX(1) throws if only one pointer remains, for example after one of two
					// fingers lifts without the gesture ending; the event is then consumed and the
					// detector does not see it.
					try 
					{
						fUpDistance = getDistance(motionEvent);
					} catch (Exception e) 
					{
						e.printStackTrace();
						return true;
					}
					// A positive value means the fingers came closer. For example, a baseline of
					// 300 with fingers now 275 apart gives 25 > 20, so the zoom drops by 0.02 and
					// 275 becomes the new baseline.
					float fDis = m_fDownDistance - fUpDistance;
	    			if(fDis > 20)
	    			{
	    				setZoom(-0.02f);
	    				m_fDownDistance = fUpDistance;
	    				return true;
	    			}
	    			else if(fDis < -20)
	    			{
	    				setZoom(0.02f);
	    				m_fDownDistance = fUpDistance;
	    				return true;
	    			}
	    		}
	    		else
	    		{
	    			// Pans only after more than 10 px of travel on either axis. For example, a
	    			// start of (100,200) and a move to (115,195) give setMove(15, 5): x follows
	    			// the finger, while y uses the old value minus the new one.
	    			float fUpTouchX = motionEvent.getX();
	    			float fUpTouchY = motionEvent.getY();
	    			int s32Speed = 10;
	    			if((m_fTouchDownX - fUpTouchX > s32Speed) || (m_fTouchDownX - fUpTouchX < -s32Speed) || 
	    					(m_fTouchDownY - fUpTouchY > s32Speed) || (m_fTouchDownY - fUpTouchY < -s32Speed))
	    			{
	    				setMove(-(m_fTouchDownX - fUpTouchX), m_fTouchDownY - fUpTouchY);
	    				// Moving the anchor makes each pan step relative to the last applied step;
	    				// the early return keeps these moves from the detector.
	    				m_fTouchDownX = fUpTouchX;
	    				m_fTouchDownY = fUpTouchY;
	    				return true;
	    			}
	    		}
	    		break;
	    	case MotionEvent.ACTION_UP:
	    	case MotionEvent.ACTION_CANCEL:  
	    		m_bIsZoom = false;
	    		break;
	    	default:
	            break;
	    	}
	    	// Down, up and small moves still reach the detector, so taps and long presses work in
	    	// zoom mode.
	    	flag = m_detector.onTouchEvent(motionEvent);
		}
		return flag;
	}
	
	/**
	 * Straight-line distance between pointer 0 and pointer 1.
	 */
	private float getDistance(MotionEvent motionEvent)  
	{  
	    float x = motionEvent.getX(1) - motionEvent.getX(0);  
	    float y = motionEvent.getY(1) - motionEvent.getY(0);  
	    return (float) Math.sqrt(x * x + y * y);  
	}
	
	@Override
	public boolean onDown(MotionEvent e)
	{
		// Returning true makes the detector report ACTION_DOWN as handled, so onTouchEvent returns
		// true and the view keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		if(m_onVideoClickListener != null)
		{
			// Listener code 2 means a long press and code 1 a tap or play-button click; each
			// carries the index given to setOnVideoClickListener.
			m_onVideoClickListener.setOnClick(2, m_s32VideoListenerIndex);
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		if(m_onVideoClickListener != null)
		{
			m_onVideoClickListener.setOnClick(1, m_s32VideoListenerIndex);
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		// PTZ flings need PTZ on; with zoom on as well, touches still reach the detector here.
		if(m_videoSurface != null && m_bIsCanPtz)
		{
			// Compares start and end positions, not fling velocity, and checks horizontal travel
			// first. For example, x going from 500 to 200 is 300 > 240, so the camera pans left; a
			// vertical swipe counts only when horizontal travel is within 240 px.
			float fNowTime = e1.getX();
			float fNowTime2 = e2.getX();
			if(fNowTime - fNowTime2 > PTZ_SCREEN_DISTANCE)
			{
				setPtzLeft();
				return true;
			}
			else if(fNowTime - fNowTime2 < -PTZ_SCREEN_DISTANCE)
			{
				setPtzRight();
				return true;
			}
			else
			{
				fNowTime = e1.getY();
				fNowTime2 = e2.getY();
				if(fNowTime - fNowTime2 > PTZ_SCREEN_DISTANCE)
				{
					setPtzTop();
					return true;
				}
				else if(fNowTime - fNowTime2 < -PTZ_SCREEN_DISTANCE)
				{
					setPtzBottom();
					return true;
				}
			}
		}
		return false;
	}

	public VideoView(Context context)
	{
		super(context);
		m_context = context;
		m_detector = new GestureDetector(m_context, this);
		// Inflated without a parent and then added below with MATCH_PARENT, so the layout fills
		// this view.
		View viewRoot = LayoutInflater.from(m_context).inflate(R.layout.view_real, null);
		m_progressBar = (ProgressBar) viewRoot.findViewById(R.id.pb_wait);
		m_layoutReal = (LinearLayout) viewRoot.findViewById(R.id.layout_real);
		m_layoutTime = (LinearLayout) viewRoot.findViewById(R.id.layout_time);
		m_btnPlay = (ImageButton) viewRoot.findViewById(R.id.btn_play);
		m_ivBox = (ImageView) viewRoot.findViewById(R.id.iv_box);
		m_seekBar = (PlaySeekBar) viewRoot.findViewById(R.id.sb_time);
		m_textView = (TextView) viewRoot.findViewById(R.id.tv_show);
		m_tvTimeStart = (TextView) viewRoot.findViewById(R.id.tv_timeStart);
		m_tvTimeEnd = (TextView) viewRoot.findViewById(R.id.tv_timeEnd);
		m_ivLeft = (ImageView) viewRoot.findViewById(R.id.iv_left);
		m_ivRight = (ImageView) viewRoot.findViewById(R.id.iv_right);
		m_ivTop = (ImageView) viewRoot.findViewById(R.id.iv_top);
		m_ivBottom = (ImageView) viewRoot.findViewById(R.id.iv_bottom);
		m_btnPlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(m_onVideoClickListener != null)
				{
					m_onVideoClickListener.setOnClick(1, m_s32VideoListenerIndex);
				}
				// Broadcasts DATA_VIDEO_PLAY = true under BROADCAST_FLAG to any receiver in the
				// app context, after the listener has been told.
				sendBroadcast(true);
			}
		});
		m_btnPlay.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if(m_onVideoClickListener != null)
				{
					m_onVideoClickListener.setOnClick(2, m_s32VideoListenerIndex);
				}
				// Consuming the long click keeps it from also firing the click handler and its
				// broadcast.
				return true;
			}
		});
		//放置主View
		addView(viewRoot, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	private class HiddenTask extends TimerTask
	{
		@Override
		public void run()
		{
			// Locks the same monitor as the synchronized setHiddenTime, so a reschedule and this
			// check cannot overlap.
			synchronized (VideoView.this)
			{
			// A task that was replaced but still fired returns here, so only the latest fling's
			// timer stops the camera and hides the arrows.
			if (m_task != this)
			{
				return;
			}
			setView(IMAGE_ALL_GONE);
			// Command 0 is passed through only when the device type is 5; for other types the
			// switch below has no case for 0 and nothing is sent.
			setPtz(0);
            if (m_task != null)
            {
            	m_task.cancel();
            	m_task = null;
            }
            if (m_timer != null)
            {
            	m_timer.cancel();
            	m_timer = null;
            }
			}
        }
	}
	
	/**
	 * For type 5 the command is passed through unchanged; otherwise 1-4 are mapped to setPtzEx
	 * codes 4, 1, 2 and 3, each with a PTZ_ROTATION_TIME duration.
	 */
	private void setPtz(int command)
	{
		if(m_stNetInfo.getType() == 5)
		{
			m_videoSurface.setPtz(command);
		}
		else
		{
			switch (command)
			{
			case 1:
				m_videoSurface.setPtzEx(4, PTZ_ROTATION_TIME);	//右
				break;
			case 2:
				m_videoSurface.setPtzEx(1, PTZ_ROTATION_TIME);	//左
				break;
			case 3:
				m_videoSurface.setPtzEx(2, PTZ_ROTATION_TIME);	//下
				break;
			case 4:
				m_videoSurface.setPtzEx(3, PTZ_ROTATION_TIME);	//上
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void setPtzLeft()
	{
		// Command, arrow and timer go together: the arrow shows at once, and HiddenTask hides it
		// and sends command 0 after 200 ms.
		setPtz(2);
		setView(IMAGE_LEFT_SHOW);
		setHiddenTime(PTZ_ROTATION_TIME);
	}
	
	@Override
	public void setPtzRight()
	{
		setPtz(1);
		setView(IMAGE_RIGHT_SHOW);
		setHiddenTime(PTZ_ROTATION_TIME);
	}
	
	@Override
	public void setPtzTop()
	{
		setPtz(4);
		setView(IMAGE_TOP_SHOW);
		setHiddenTime(PTZ_ROTATION_TIME);
	}
	
	@Override
	public void setPtzBottom()
	{
		setPtz(3);
		setView(IMAGE_BOTTOM_SHOW);
		setHiddenTime(PTZ_ROTATION_TIME);
	}

	/**
	 * Cancels any pending task and timer before scheduling, so repeated flings restart the 200 ms
	 * window instead of stacking stops. Timer(true) makes a daemon thread, which does not keep the
	 * process alive.
	 */
	private synchronized void setHiddenTime(int nTime)
	{
        if (m_task != null)
        {
        	m_task.cancel();
        	m_task = null;
        }

        if (m_timer != null)
        {
        	m_timer.cancel();
        	m_timer = null;
        }

		m_task = new HiddenTask();
		m_timer = new Timer(true);
		m_timer.schedule(m_task, nTime);
	}
	
	@Override
	public void setPtzCtrl(boolean bIsFlag)
	{
		m_bIsCanPtz = bIsFlag;
	}
	
	private void sendBroadcast(boolean bIsPlay)
	{
		Intent intent = new Intent();
		intent.putExtra("DATA_VIDEO_PLAY", bIsPlay);
		intent.setAction(BROADCAST_FLAG);
		m_context.sendBroadcast(intent);
	}
	
	@Override
	public void destroy()
	{
		if(m_videoSurface != null)
		{
			m_videoSurface.destroy();
		}
	}
	
	//初始化VideoSurface
	public void initSurface()
	{
		// Runs only once; later calls keep the existing surface and do not re-add it.
		if(m_videoSurface == null)
		{
			m_videoSurface = new VideoSurface(m_context);
			if(m_stNetInfo != null)
			{
				m_videoSurface.setNetInfo(m_stNetInfo);
			}
			m_videoSurface.setNetManage(m_s64NetManage);
			m_videoSurface.setNetManageAll(m_s64NetManageAll);
			//放置SurfaceView
			m_layoutReal.addView(m_videoSurface, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// The surface reports status as (cmd, num) pairs, which become handler what/arg1, so
			// it can report from any thread.
			m_videoSurface.setICallBack(new ICallBack()
			{
				@Override
				public void onVideoCallBack(int cmd, int num)
				{
					setView(cmd, num);
				}
			});
		}
	}
	
	public void setShowProgressBar(boolean flag)
	{
		if(flag)
		{
			setView(PROGRESS_BAR_VISIBLE);
		}
		else
		{
			setView(PROGRESS_BAR_GONE);
		}
	}
	
	@Override
	public void shotScreen()
	{
		if(m_videoSurface != null)
		{
			m_videoSurface.shotScreen();
		}
	}
	
	@Override
	public void startRecord()
	{
		if(m_videoSurface != null)
		{
			m_videoSurface.startRecord();
		}
	}
	
	@Override
	public void stopRecord()
	{
		if(m_videoSurface != null)
		{
			m_videoSurface.stopRecord();
		}
	}
	
	@Override
	public void pausePlayback()
	{
		if(m_videoSurface != null)
		{
			m_videoSurface.pausePlayback();
		}
	}
	
	@Override
	public void setWaitReplayTime(String strDevId, int s32Ch, int s32RecordTime, 
			short s16Year, byte s8Mon, byte s8Day, int s32TimeSec)
	{
		// initSurface adds a view and button visibility is set directly here rather than through
		// setView, so this must run on the thread that owns the view hierarchy.
		initSurface();
		if(m_videoSurface != null)
		{
			// Splits the start time in seconds; for example, 3725 gives Hour 1, Min 2, Sec 5,
			// while SecLen carries the whole 3725.
			int s32Hour = s32TimeSec / 3600;
			int s32Min = (s32TimeSec - s32Hour * 3600) / 60;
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
			// The labels are serialized by XmlDevice as a "StartDevReplay" request, and the
			// surface receives the resulting bytes.
			byte[] bytesXml = XmlDevice.setSimplePara("Pat", "StartDevReplay", editMapLabel);
			m_videoSurface.setWaitReplayTime(bytesXml);
			m_btnPlay.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void stopReplay()
	{
		if(m_videoSurface != null)
		{
			m_videoSurface.stopPlayback();
		}
	}
	
	public void startPlayLocalFile(String strFile)
	{
		initSurface();
		// Queued on the handler, so the caption and button change after any messages already
		// waiting, while playback starts at once.
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		m_videoSurface.startPlayLocalFile(strFile);
	}
	
	public void stopPlayLocalFile()
	{
		if(m_videoSurface != null)
		{
			m_videoSurface.stopPlayLocalFile();
		}
	}
	
	public void setShowPlaySeekBar()
	{
		// Set directly, not through the handler, so this call also belongs on the UI thread.
		m_layoutTime.setVisibility(View.VISIBLE);
	}
	
	protected void setZoom(float step)
	{
		if(m_videoSurface != null)
		{
			m_videoSurface.setZoom(step);
		}
	}
	
	protected void setMove(float moveX, float moveY)
	{
		if(m_videoSurface != null)
		{
			m_videoSurface.setMove(moveX, moveY);
		}
	}

	@Override
	public void setZoomCtrl(boolean bIsFlag)
	{
		// When false, onTouchEvent sends every touch straight to the detector, the same as when
		// PTZ control is on.
		m_bIsZoomEn = bIsFlag;
	}
}
