package com.tech.custom.DateTimePicker.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Clock face of the time picker. It shows either the hours or the minutes around a circle with a
 * hand to the chosen value; touching or dragging on the face moves the hand, and lifting the
 * finger reports the value. In 24-hour mode the hours 13 to 23 and 00 lie on an inner ring.
 */
public class RadialPickerLayout extends FrameLayout {

	public static final int HOUR_INDEX = 0;
	public static final int MINUTE_INDEX = 1;
	public static final int AM = 0;
	public static final int PM = 1;

	private int m_s32Hour;
	private int m_s32Minute;
	private boolean m_bIs24HourMode;
	private boolean m_bIsVibrate = true;
	private int m_s32CurrentIndex = HOUR_INDEX;
	private OnValueSelectedListener m_onValueSelectedListener;
	private ClockFaceView m_clockFaceView;

	public RadialPickerLayout(Context context) {
		super(context);
		m_clockFaceView = new ClockFaceView(context);
		addView(m_clockFaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void initialize(int s32HourOfDay, int s32Minute, boolean bIs24HourMode) {
		m_s32Hour = s32HourOfDay;
		m_s32Minute = s32Minute;
		m_bIs24HourMode = bIs24HourMode;
		m_clockFaceView.invalidate();
	}

	public void setOnValueSelectedListener(OnValueSelectedListener onValueSelectedListener) {
		m_onValueSelectedListener = onValueSelectedListener;
	}

	public void setVibrate(boolean bIsVibrate) {
		m_bIsVibrate = bIsVibrate;
	}

	/** Hour of the day, 0 to 23. */
	public int getHours() {
		return m_s32Hour;
	}

	public int getMinutes() {
		return m_s32Minute;
	}

	public int getIsCurrentlyAmOrPm() {
		return m_s32Hour < 12 ? AM : PM;
	}

	/**
	 * Moves the hour into the morning or the afternoon, keeping the hour on the dial.
	 */
	public void setAmOrPm(int s32AmOrPm) {
		if (s32AmOrPm == AM && m_s32Hour >= 12) {
			m_s32Hour -= 12;
		} else if (s32AmOrPm == PM && m_s32Hour < 12) {
			m_s32Hour += 12;
		}
		m_clockFaceView.invalidate();
	}

	/**
	 * Shows the hours (HOUR_INDEX) or the minutes (MINUTE_INDEX) on the dial.
	 */
	public void setCurrentItemShowing(int s32Index) {
		m_s32CurrentIndex = s32Index;
		m_clockFaceView.invalidate();
	}

	public int getCurrentItemShowing() {
		return m_s32CurrentIndex;
	}

	/**
	 * Value under a touch at (x, y) of a dial of the given size: the hour of the day or the minute,
	 * by the angle from twelve o'clock and, for 24-hour hours, by the ring.
	 */
	private int getValueAt(float fX, float fY, int s32Width, int s32Height) {
		float fDx = fX - s32Width / 2f;
		float fDy = fY - s32Height / 2f;
		double dAngle = Math.toDegrees(Math.atan2(fDx, -fDy));
		if (dAngle < 0) {
			dAngle += 360;
		}
		if (m_s32CurrentIndex == MINUTE_INDEX) {
			return (int) Math.round(dAngle / 6) % 60;
		}
		int s32Dial = (int) Math.round(dAngle / 30) % 12;
		if (m_bIs24HourMode) {
			float fRadius = Math.min(s32Width, s32Height) / 2f;
			boolean bIsInner = Math.sqrt(fDx * fDx + fDy * fDy) < fRadius * ClockFaceView.RING_SPLIT;
			if (bIsInner) {
				return s32Dial == 0 ? 0 : s32Dial + 12;
			}
			return s32Dial == 0 ? 12 : s32Dial;
		}
		// Twelve-hour dial: the half of the day stays as it is.
		return s32Dial + (m_s32Hour >= 12 ? 12 : 0);
	}

	private void setValue(int s32Value) {
		if (m_s32CurrentIndex == MINUTE_INDEX) {
			m_s32Minute = s32Value;
		} else {
			m_s32Hour = s32Value;
		}
		m_clockFaceView.invalidate();
	}

	/**
	 * Told about each value the user picks on the dial; bIsAutoAdvance is set when the finger
	 * was lifted, i.e. the choice is final.
	 */
	public interface OnValueSelectedListener {
		void onValueSelected(int s32PickerIndex, int s32NewValue, boolean bIsAutoAdvance);
	}

	/**
	 * Draws the dial and takes the touches.
	 */
	private class ClockFaceView extends View {

		/** Share of the radius below which a 24-hour touch picks the inner ring. */
		static final float RING_SPLIT = 0.62f;

		private final Paint m_paintFace = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint m_paintHand = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint m_paintText = new Paint(Paint.ANTI_ALIAS_FLAG);

		ClockFaceView(Context context) {
			super(context);
			m_paintFace.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
			m_paintHand.setColor(Color.rgb(0x33, 0x99, 0xDD));
			m_paintHand.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
			m_paintText.setTextAlign(Paint.Align.CENTER);
			m_paintText.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float fCx = getWidth() / 2f;
			float fCy = getHeight() / 2f;
			float fRadius = Math.min(getWidth(), getHeight()) / 2f;
			canvas.drawCircle(fCx, fCy, fRadius, m_paintFace);

			boolean bIsMinute = m_s32CurrentIndex == MINUTE_INDEX;
			int s32Selected = bIsMinute ? m_s32Minute : m_s32Hour;
			boolean bIsInnerSelected = !bIsMinute && m_bIs24HourMode && (m_s32Hour == 0 || m_s32Hour > 12);
			float fHandRadius = fRadius * (bIsInnerSelected ? 0.45f : 0.8f);
			double dHandAngle = Math.toRadians(bIsMinute ? s32Selected * 6 : (s32Selected % 12) * 30);
			float fHandX = fCx + (float) (fHandRadius * Math.sin(dHandAngle));
			float fHandY = fCy - (float) (fHandRadius * Math.cos(dHandAngle));
			canvas.drawLine(fCx, fCy, fHandX, fHandY, m_paintHand);
			canvas.drawCircle(fHandX, fHandY, m_paintText.getTextSize(), m_paintHand);
			canvas.drawCircle(fCx, fCy, m_paintHand.getStrokeWidth(), m_paintHand);

			for (int i = 0; i < 12; i++) {
				if (bIsMinute) {
					drawNumber(canvas, fCx, fCy, fRadius * 0.8f, i, String.format("%02d", i * 5), i * 5 == s32Selected);
				} else if (m_bIs24HourMode) {
					int s32Outer = i == 0 ? 12 : i;
					int s32Inner = i == 0 ? 0 : i + 12;
					drawNumber(canvas, fCx, fCy, fRadius * 0.8f, i, String.valueOf(s32Outer), s32Outer == s32Selected);
					drawNumber(canvas, fCx, fCy, fRadius * 0.45f, i, String.format("%02d", s32Inner),
							s32Inner == s32Selected);
				} else {
					drawNumber(canvas, fCx, fCy, fRadius * 0.8f, i, String.valueOf(i == 0 ? 12 : i),
							i == s32Selected % 12);
				}
			}
		}

		private void drawNumber(Canvas canvas, float fCx, float fCy, float fRadius, int s32Slot, String strText,
				boolean bIsSelected) {
			double dAngle = Math.toRadians(s32Slot * 30);
			float fX = fCx + (float) (fRadius * Math.sin(dAngle));
			float fY = fCy - (float) (fRadius * Math.cos(dAngle));
			m_paintText.setColor(bIsSelected ? Color.WHITE : Color.DKGRAY);
			// Centre the text vertically on the point.
			canvas.drawText(strText, fX, fY - (m_paintText.descent() + m_paintText.ascent()) / 2, m_paintText);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (getWidth() == 0 || getHeight() == 0) {
				return false;
			}
			int s32Value = getValueAt(event.getX(), event.getY(), getWidth(), getHeight());
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				setValue(s32Value);
				if (m_onValueSelectedListener != null) {
					m_onValueSelectedListener.onValueSelected(m_s32CurrentIndex, s32Value, false);
				}
				return true;
			case MotionEvent.ACTION_UP:
				setValue(s32Value);
				if (m_bIsVibrate) {
					performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				}
				if (m_onValueSelectedListener != null) {
					m_onValueSelectedListener.onValueSelected(m_s32CurrentIndex, s32Value, true);
				}
				return true;
			default:
				return true;
			}
		}
	}
}
