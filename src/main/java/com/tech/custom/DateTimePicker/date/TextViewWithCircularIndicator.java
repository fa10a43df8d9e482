/*
 * A TextView that, once drawIndicator(true) is called, paints a translucent filled circle centred
 * on the view and reports a "selected" accessibility description. The constructor reads the
 * colour, radius and description pattern from resources before init() configures the shared Paint,
 * so the colour must be loaded first. onDraw lets TextView draw its text and then draws the circle
 * over it.
 */
package com.tech.custom.DateTimePicker.date;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalrino.R;

/**
 * A text view which, when the indicator is enabled, draws a translucent circle
 * behind the text, indicating that the item is selected.
 */
public class TextViewWithCircularIndicator extends TextView
{

	private final Paint m_paintCircle = new Paint();
	private final int m_s32CircleColor;
	private final String m_strItemIsSelectedText;
	private final int m_s32Radius;

	private boolean m_bIsDrawCircle;

	public TextViewWithCircularIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		Resources res = context.getResources();
		m_s32CircleColor = res.getColor(R.color.blue);
		m_s32Radius = res.getDimensionPixelOffset(R.dimen.month_select_circle_radius);
		m_strItemIsSelectedText = context.getResources().getString(R.string.item_is_selected);

		init();
	}

	private void init()
	{
		m_paintCircle.setFakeBoldText(true);
		m_paintCircle.setAntiAlias(true);
		m_paintCircle.setColor(m_s32CircleColor);
		m_paintCircle.setTextAlign(Paint.Align.CENTER);
		m_paintCircle.setStyle(Paint.Style.FILL);
		// Alpha 60 out of 255 keeps the circle mostly see-through, so the text already drawn by
		// super.onDraw stays readable.
		m_paintCircle.setAlpha(60);
	}

	public void drawIndicator(boolean drawIndicator)
	{
		// Only stores the flag; the circle appears or disappears on the next onDraw.
		m_bIsDrawCircle = drawIndicator;
	}

	/* (non-Javadoc)
	 * @see android.widget.TextView#getContentDescription()
	 */
	@Override
	public CharSequence getContentDescription()
	{
		CharSequence itemText = getText();
		if (m_bIsDrawCircle)
		{
			// The resource string is used as a format pattern, with the item text as its single
			// argument.
			return String.format(m_strItemIsSelectedText, itemText);
		}
		else
		{
			return itemText;
		}
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (m_bIsDrawCircle)
		{
			final int width = getWidth();
			final int height = getHeight();
			final int iMin = Math.min(width, height);
			// The diameter equals the shorter side. For example, a 100x60 view gets centre (50,30)
			// and radius 30, touching the top and bottom edges.
			canvas.drawCircle(width / 2, height / 2, iMin / 2, m_paintCircle);
		}
	}
}
