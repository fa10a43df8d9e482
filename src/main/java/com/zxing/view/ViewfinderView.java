package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zxing.camera.CameraManager;

/**
 * Drawn over the camera preview: darkens everything outside the scan frame, marks the frame's
 * corners and runs a scan line down through it while scanning.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY_MS = 20L;
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = Color.rgb(0x33, 0x99, 0xDD);

	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int m_s32CornerLength;
	private final int m_s32CornerWidth;
	private final int m_s32LineStep;
	/** Distance of the scan line below the top of the frame. */
	private int m_s32LineOffset;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float fDensity = context.getResources().getDisplayMetrics().density;
		m_s32CornerLength = (int) (20 * fDensity);
		m_s32CornerWidth = (int) (4 * fDensity);
		m_s32LineStep = Math.max(1, (int) (3 * fDensity));
	}

	/**
	 * Starts drawing the scan frame afresh, e.g. when scanning starts again.
	 */
	public void drawViewfinder() {
		m_s32LineOffset = 0;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		CameraManager cameraManager = CameraManager.get();
		Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
		if (frame == null) {
			return;
		}
		int s32Width = getWidth();
		int s32Height = getHeight();

		m_paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, s32Width, frame.top, m_paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, m_paint);
		canvas.drawRect(frame.right, frame.top, s32Width, frame.bottom, m_paint);
		canvas.drawRect(0, frame.bottom, s32Width, s32Height, m_paint);

		m_paint.setColor(FRAME_COLOR);
		// Top left, top right, bottom left, bottom right corners.
		canvas.drawRect(frame.left, frame.top, frame.left + m_s32CornerLength, frame.top + m_s32CornerWidth, m_paint);
		canvas.drawRect(frame.left, frame.top, frame.left + m_s32CornerWidth, frame.top + m_s32CornerLength, m_paint);
		canvas.drawRect(frame.right - m_s32CornerLength, frame.top, frame.right, frame.top + m_s32CornerWidth, m_paint);
		canvas.drawRect(frame.right - m_s32CornerWidth, frame.top, frame.right, frame.top + m_s32CornerLength, m_paint);
		canvas.drawRect(frame.left, frame.bottom - m_s32CornerWidth, frame.left + m_s32CornerLength, frame.bottom,
				m_paint);
		canvas.drawRect(frame.left, frame.bottom - m_s32CornerLength, frame.left + m_s32CornerWidth, frame.bottom,
				m_paint);
		canvas.drawRect(frame.right - m_s32CornerLength, frame.bottom - m_s32CornerWidth, frame.right, frame.bottom,
				m_paint);
		canvas.drawRect(frame.right - m_s32CornerWidth, frame.bottom - m_s32CornerLength, frame.right, frame.bottom,
				m_paint);

		// The scan line moves down a step per frame and starts over at the top.
		m_s32LineOffset += m_s32LineStep;
		if (m_s32LineOffset >= frame.height()) {
			m_s32LineOffset = 0;
		}
		int s32LineY = frame.top + m_s32LineOffset;
		canvas.drawRect(frame.left + m_s32CornerWidth, s32LineY, frame.right - m_s32CornerWidth, s32LineY + 2, m_paint);

		postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
	}
}
