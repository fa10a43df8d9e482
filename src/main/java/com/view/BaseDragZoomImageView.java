/*
 * Turns touches into the image matrix: one finger translates the picture, and two fingers scale it
 * about their midpoint, keeping the total scale within MIN_SCALE and MAX_SCALE. Each gesture
 * starts from getImageMatrix(). Every move rebuilds m_matrix from m_matrixSaved plus the offset or
 * ratio measured since that stage began, so per-event changes are not stacked on one another.
 */
package com.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView whose picture is moved with one finger and zoomed with two (around the point between
 * them). It draws through its image matrix, so a matrix set by the screen is the starting place.
 */
public class BaseDragZoomImageView extends ImageView
{
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	private static final float MIN_SCALE = 0.5f;
	private static final float MAX_SCALE = 8f;

	private int m_s32Mode = MODE_NONE;
	private Matrix m_matrix = new Matrix();
	private Matrix m_matrixSaved = new Matrix();
	private PointF m_pointStart = new PointF();
	private PointF m_pointMid = new PointF();
	private float m_fStartDistance;
	/**
	 * Reused buffer for reading the saved matrix entries during a zoom, so no array is allocated
	 * per move.
	 */
	private float[] m_arrayValues = new float[9];

	public BaseDragZoomImageView(Context context)
	{
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public BaseDragZoomImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			m_matrix.set(getImageMatrix());
			m_matrixSaved.set(m_matrix);
			m_pointStart.set(event.getX(), event.getY());
			m_s32Mode = MODE_DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			m_fStartDistance = distance(event);
			// Fingers 10 px apart or closer give too small a base for the ratio, so zoom is not
			// entered and the drag goes on.
			if (m_fStartDistance > 10f)
			{
				m_matrixSaved.set(m_matrix);
				m_pointMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				m_s32Mode = MODE_ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (m_s32Mode == MODE_DRAG)
			{
				m_matrix.set(m_matrixSaved);
				m_matrix.postTranslate(event.getX() - m_pointStart.x, event.getY() - m_pointStart.y);
				setImageMatrix(m_matrix);
			}
			else if (m_s32Mode == MODE_ZOOM && event.getPointerCount() > 1)
			{
				float fDistance = distance(event);
				if (fDistance > 10f)
				{
					m_matrix.set(m_matrixSaved);
					m_matrixSaved.getValues(m_arrayValues);
					// The applied factor is recomputed so the total scale stays clamped. Example:
					// a saved scale of 2 with the fingers spreading from 100 to 600 px asks for
					// 12, which clamps to 8, so the factor is 8/2 = 4.
					float fSavedScale = m_arrayValues[Matrix.MSCALE_X];
					float fScale = fDistance / m_fStartDistance;
					float fNewScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, fSavedScale * fScale));
					fScale = fNewScale / fSavedScale;
					m_matrix.postScale(fScale, fScale, m_pointMid.x, m_pointMid.y);
					setImageMatrix(m_matrix);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the screen goes on dragging from where it is.
			int s32Index = event.getActionIndex() == 0 ? 1 : 0;
			// Saving the zoomed matrix makes the following drag continue from it instead of
			// jumping back to the pre-zoom state.
			m_matrixSaved.set(m_matrix);
			m_pointStart.set(event.getX(s32Index), event.getY(s32Index));
			m_s32Mode = MODE_DRAG;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			m_s32Mode = MODE_NONE;
			break;
		default:
			break;
		}
		// Consuming every event, including ACTION_DOWN, is what keeps the rest of the gesture
		// coming to this view.
		return true;
	}

	private float distance(MotionEvent event)
	{
		if (event.getPointerCount() < 2)
		{
			return 0;
		}
		float fX = event.getX(1) - event.getX(0);
		float fY = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(fX * fX + fY * fY);
	}
}
