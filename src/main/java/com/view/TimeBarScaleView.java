package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalrino.R;
import com.tech.struct.StructReplayTimeLine;
import com.tech.util.ToastUtil;

import java.util.List;

/**
 * Time bar of one day of recordings: the hours run sideways under a fixed middle line, which marks
 * the chosen time; the recorded ranges of the day are drawn as bars. Dragging moves the day under
 * the line. play starts the replay in the video view at the chosen time (or at the start of the
 * next recording when the time has none) and moves the line on with the replay, one second a
 * second, jumping gaps between recordings; a drag while playing replays from where it is let go;
 * stop ends the replay.
 */
public class TimeBarScaleView extends View
{
	private static final int HOUR_WIDTH_DP = 60;
	private static final int SECONDS_OF_DAY = 24 * 3600;
	private static final int COLOR_RANGE = 0xAA00A3DD;
	private static final int COLOR_LINE = 0xFF464646;
	private static final int COLOR_MIDDLE = 0xFFFA690C;
	private static final int TICK_TIME = 1000;

	private int m_s32Year;
	private int m_s32Mon;
	private int m_s32Day;
	private List<StructReplayTimeLine.StructTime> m_listTime;
	private String m_strDevId;
	private int m_s32Ch;
	private int m_s32Type;
	private RealView m_realView;

	private float m_fDensity;
	private int m_s32Scale = 1;
	private float m_fSecond;				// the chosen time, in seconds of the day
	private float m_fLastX;
	private boolean m_bIsPlay;

	private Paint m_paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_paintRange = new Paint();
	private Paint m_paintMiddle = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_paintTime = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Runnable m_runnableTick = new Runnable()
	{
		@Override
		public void run()
		{
			if (!m_bIsPlay)
			{
				return;
			}
			m_fSecond += TICK_TIME / 1000f;
			if (findRange((int) m_fSecond) == null)
			{
				// The recording ended: on to the next one, or the end of the replay.
				Integer s32Next = findPlayableSecond((int) m_fSecond);
				if (s32Next == null)
				{
					stop();
					invalidate();
					return;
				}
				m_fSecond = s32Next;
				replay();
			}
			invalidate();
			postDelayed(this, TICK_TIME);
		}
	};

	public TimeBarScaleView(Context context)
	{
		this(context, null);
	}

	public TimeBarScaleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_fDensity = context.getResources().getDisplayMetrics().density;
		m_paintLine.setColor(COLOR_LINE);
		m_paintLine.setStrokeWidth(m_fDensity);
		m_paintRange.setColor(COLOR_RANGE);
		m_paintMiddle.setColor(COLOR_MIDDLE);
		m_paintMiddle.setStrokeWidth(2 * m_fDensity);
		m_paintText.setColor(COLOR_LINE);
		m_paintText.setTextSize(12 * m_fDensity);
		m_paintText.setTextAlign(Paint.Align.CENTER);
		m_paintTime.setColor(Color.BLACK);
		m_paintTime.setTextSize(16 * m_fDensity);
		m_paintTime.setTextAlign(Paint.Align.CENTER);
	}

	/** Device, channel and record type whose recordings the bar replays. */
	public void setInfo(String strDevId, int s32Ch, int s32Type)
	{
		m_strDevId = strDevId;
		m_s32Ch = s32Ch;
		m_s32Type = s32Type;
	}

	/** The day and its recorded ranges; the bar draws the list it is given as it is filled. */
	public void setVideoTime(StructReplayTimeLine stReplayTimeLine)
	{
		m_s32Year = stReplayTimeLine.getYear();
		m_s32Mon = stReplayTimeLine.getMon();
		m_s32Day = stReplayTimeLine.getDay();
		m_listTime = stReplayTimeLine.getListTime();
		invalidate();
	}

	public void setVideoView(RealView realView)
	{
		m_realView = realView;
	}

	/** Forgets the ranges (a day without recordings). */
	public void reset()
	{
		m_listTime = null;
		invalidate();
	}

	/**
	 * Switches an hour between HOUR_WIDTH_DP and twice that wide; the view that asked is marked
	 * selected while zoomed.
	 */
	public void setScaleUnit(View view)
	{
		m_s32Scale = (m_s32Scale == 1) ? 2 : 1;
		if (view != null)
		{
			view.setSelected(m_s32Scale == 2);
		}
		invalidate();
	}

	public void play()
	{
		Integer s32Second = findPlayableSecond((int) m_fSecond);
		if (s32Second == null)
		{
			ToastUtil.showTips(R.string.all_no_replay);
			if (m_bIsPlay)
			{
				stop();
			}
			return;
		}
		m_fSecond = s32Second;
		m_bIsPlay = true;
		replay();
		removeCallbacks(m_runnableTick);
		postDelayed(m_runnableTick, TICK_TIME);
		invalidate();
	}

	public void stop()
	{
		m_bIsPlay = false;
		removeCallbacks(m_runnableTick);
		if (m_realView != null)
		{
			m_realView.stopReplay();
		}
	}

	private void replay()
	{
		if (m_realView != null)
		{
			m_realView.setWaitReplayTime(m_strDevId, m_s32Ch, m_s32Type, (short) m_s32Year, (byte) m_s32Mon,
					(byte) m_s32Day, (int) m_fSecond);
		}
	}

	private StructReplayTimeLine.StructTime findRange(int s32Second)
	{
		if (m_listTime == null)
		{
			return null;
		}
		for (StructReplayTimeLine.StructTime stTime : m_listTime)
		{
			if (s32Second >= stTime.getTimeS() && s32Second < stTime.getTimeE())
			{
				return stTime;
			}
		}
		return null;
	}

	/** The second itself when recorded, else the start of the next recording, else null. */
	private Integer findPlayableSecond(int s32Second)
	{
		if (findRange(s32Second) != null)
		{
			return s32Second;
		}
		Integer s32Next = null;
		if (m_listTime != null)
		{
			for (StructReplayTimeLine.StructTime stTime : m_listTime)
			{
				if (stTime.getTimeS() > s32Second && stTime.getTimeE() > stTime.getTimeS()
						&& (s32Next == null || stTime.getTimeS() < s32Next))
				{
					s32Next = stTime.getTimeS();
				}
			}
		}
		return s32Next;
	}

	private float getHourWidth()
	{
		return HOUR_WIDTH_DP * m_fDensity * m_s32Scale;
	}

	private float xOf(float fSecond)
	{
		return getWidth() / 2f + (fSecond - m_fSecond) / 3600f * getHourWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (110 * m_fDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float fHeight = getHeight();
		float fTimeBaseline = 22 * m_fDensity;
		float fBandTop = 34 * m_fDensity;
		float fBandBottom = fHeight - 26 * m_fDensity;
		float fLabelBaseline = fHeight - 8 * m_fDensity;

		int s32Second = (int) m_fSecond;
		canvas.drawText(String.format("%04d-%02d-%02d %02d:%02d:%02d", m_s32Year, m_s32Mon, m_s32Day,
				s32Second / 3600, s32Second / 60 % 60, s32Second % 60), getWidth() / 2f, fTimeBaseline, m_paintTime);

		if (m_listTime != null)
		{
			for (StructReplayTimeLine.StructTime stTime : m_listTime)
			{
				canvas.drawRect(xOf(stTime.getTimeS()), fBandTop, xOf(stTime.getTimeE()), fBandBottom, m_paintRange);
			}
		}

		canvas.drawLine(xOf(0), fBandBottom, xOf(SECONDS_OF_DAY), fBandBottom, m_paintLine);
		float fTickLong = 10 * m_fDensity;
		int s32Step = m_s32Scale == 2 ? 1800 : 3600;
		for (int s32Tick = 0; s32Tick <= SECONDS_OF_DAY; s32Tick += s32Step)
		{
			float fX = xOf(s32Tick);
			if (fX < -getHourWidth() || fX > getWidth() + getHourWidth())
			{
				continue;
			}
			boolean bIsHour = s32Tick % 3600 == 0;
			canvas.drawLine(fX, fBandBottom - (bIsHour ? fTickLong : fTickLong / 2), fX, fBandBottom, m_paintLine);
			if (bIsHour)
			{
				canvas.drawText(String.format("%02d:00", s32Tick / 3600), fX, fLabelBaseline, m_paintText);
			}
		}

		float fMiddle = getWidth() / 2f;
		canvas.drawLine(fMiddle, fBandTop - 4 * m_fDensity, fMiddle, fBandBottom, m_paintMiddle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			m_fLastX = event.getX();
			removeCallbacks(m_runnableTick);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Dragging to the left brings later times under the line.
			m_fSecond += (m_fLastX - event.getX()) / getHourWidth() * 3600f;
			m_fSecond = Math.max(0, Math.min(SECONDS_OF_DAY - 1, m_fSecond));
			m_fLastX = event.getX();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (m_bIsPlay)
			{
				play();
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		removeCallbacks(m_runnableTick);
		super.onDetachedFromWindow();
	}
}
