package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: the hue goes round (0 at three o'clock, growing clockwise), the saturation grows
 * from white at the centre to full at the rim. Touching picks hue and saturation under the finger
 * (a touch past the rim takes the rim), keeping the value (brightness) of the colour set before.
 * While the finger moves the listener gets colorSelected and colorSelectedHSV for each new colour,
 * and colorSelectedEndHSV once it is lifted.
 */
public class HSVColorWheel extends View
{
	private static final int MARKER_RADIUS_DP = 10;

	private float[] m_arrayHsv = new float[] {0f, 0f, 1f};
	private OnColorSelectedListener m_listener;
	private Paint m_paintWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_paintSaturation = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_paintMarker = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float m_fMarkerRadius;
	private float m_fShaderCx = -1;
	private float m_fShaderCy = -1;
	private float m_fShaderRadius = -1;

	public HSVColorWheel(Context context)
	{
		this(context, null);
	}

	public HSVColorWheel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_fMarkerRadius = MARKER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
		m_paintMarker.setStyle(Paint.Style.STROKE);
		m_paintMarker.setStrokeWidth(m_fMarkerRadius / 4);
	}

	public void setColor(int s32Color)
	{
		Color.colorToHSV(s32Color, m_arrayHsv);
		invalidate();
	}

	public void setListener(OnColorSelectedListener listener)
	{
		m_listener = listener;
	}

	private float getCx()
	{
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
	}

	private float getCy()
	{
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	/** The marker stays inside the view at the rim. */
	private float getWheelRadius()
	{
		float fSize = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		return Math.max(1f, fSize / 2f - m_fMarkerRadius);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float fCx = getCx();
		float fCy = getCy();
		float fRadius = getWheelRadius();
		if (fCx != m_fShaderCx || fCy != m_fShaderCy || fRadius != m_fShaderRadius)
		{
			int[] arrayHue = new int[13];
			for (int i = 0; i < arrayHue.length; i++)
			{
				arrayHue[i] = Color.HSVToColor(new float[] {(i * 30) % 360, 1f, 1f});
			}
			m_paintWheel.setShader(new SweepGradient(fCx, fCy, arrayHue, null));
			m_paintSaturation.setShader(new RadialGradient(fCx, fCy, fRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
			m_fShaderCx = fCx;
			m_fShaderCy = fCy;
			m_fShaderRadius = fRadius;
		}
		canvas.drawCircle(fCx, fCy, fRadius, m_paintWheel);
		canvas.drawCircle(fCx, fCy, fRadius, m_paintSaturation);

		double dAngle = Math.toRadians(m_arrayHsv[0]);
		float fMarkerX = fCx + (float) (Math.cos(dAngle) * m_arrayHsv[1] * fRadius);
		float fMarkerY = fCy + (float) (Math.sin(dAngle) * m_arrayHsv[1] * fRadius);
		m_paintMarker.setColor(m_arrayHsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(fMarkerX, fMarkerY, m_fMarkerRadius, m_paintMarker);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (pick(event.getX(), event.getY()) && m_listener != null)
			{
				m_listener.colorSelected(Color.HSVToColor(m_arrayHsv));
				m_listener.colorSelectedHSV(m_arrayHsv.clone());
			}
			return true;
		case MotionEvent.ACTION_UP:
			pick(event.getX(), event.getY());
			if (m_listener != null)
			{
				m_listener.colorSelectedEndHSV(m_arrayHsv.clone());
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * Takes hue and saturation at the point; true when the colour changed.
	 */
	private boolean pick(float fX, float fY)
	{
		float fDx = fX - getCx();
		float fDy = fY - getCy();
		float fHue = (float) Math.toDegrees(Math.atan2(fDy, fDx));
		if (fHue < 0)
		{
			fHue += 360f;
		}
		float fSaturation = Math.min(1f, (float) Math.sqrt(fDx * fDx + fDy * fDy) / getWheelRadius());
		if (fHue == m_arrayHsv[0] && fSaturation == m_arrayHsv[1])
		{
			return false;
		}
		m_arrayHsv[0] = fHue;
		m_arrayHsv[1] = fSaturation;
		invalidate();
		return true;
	}

	public interface OnColorSelectedListener
	{
		void colorSelected(Integer color);

		void colorSelectedHSV(float[] colorHSV);

		void colorSelectedEndHSV(float[] colorHSV);
	}
}
