package com.view.cityview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: its items (android:entries in the layout) scroll up and down under the finger and
 * the one in the middle row, between the two lines, is the chosen one. On release the wheel rests
 * with the nearest item in the middle.
 */
public class ScrollerNumberPicker extends View
{
	private static final int ITEM_HEIGHT_DP = 40;
	private static final int SHOW_COUNT = 5;
	private static final int COLOR_SELECTED = 0xFF333333;
	private static final int COLOR_NORMAL = 0xFFAAAAAA;
	private static final int COLOR_LINE = 0xFFDDDDDD;

	private List<String> m_listItem = new ArrayList<String>();
	private int m_s32Selected;
	private float m_fOffset;				// drag distance not yet turned into a step of rows
	private float m_fLastY;
	private float m_fItemHeight;
	private Paint m_paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_paintLine = new Paint();

	public ScrollerNumberPicker(Context context)
	{
		this(context, null);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		float fDensity = context.getResources().getDisplayMetrics().density;
		m_fItemHeight = ITEM_HEIGHT_DP * fDensity;
		m_paintText.setTextAlign(Paint.Align.CENTER);
		m_paintLine.setColor(COLOR_LINE);
		m_paintLine.setStrokeWidth(fDensity);
		if (attrs != null)
		{
			TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.entries});
			CharSequence[] arrayEntries = typedArray.getTextArray(0);
			typedArray.recycle();
			if (arrayEntries != null)
			{
				for (CharSequence entry : arrayEntries)
				{
					m_listItem.add(entry.toString());
				}
			}
		}
	}

	/**
	 * The item in the middle row, or "" when the picker holds none.
	 */
	public String getSelectedText()
	{
		if (m_listItem.isEmpty())
		{
			return "";
		}
		return m_listItem.get(m_s32Selected);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int s32Height = (int) (m_fItemHeight * SHOW_COUNT) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(s32Height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float fCx = getWidth() / 2f;
		float fCy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		canvas.drawLine(0, fCy - m_fItemHeight / 2, getWidth(), fCy - m_fItemHeight / 2, m_paintLine);
		canvas.drawLine(0, fCy + m_fItemHeight / 2, getWidth(), fCy + m_fItemHeight / 2, m_paintLine);

		int s32Half = SHOW_COUNT / 2 + 1;
		for (int i = -s32Half; i <= s32Half; i++)
		{
			int s32Index = m_s32Selected + i;
			if (s32Index < 0 || s32Index >= m_listItem.size())
			{
				continue;
			}
			float fY = fCy + i * m_fItemHeight + m_fOffset;
			float fDistance = Math.min(1f, Math.abs(fY - fCy) / (m_fItemHeight * s32Half));
			boolean bIsMiddle = Math.abs(fY - fCy) < m_fItemHeight / 2;
			m_paintText.setColor(bIsMiddle ? COLOR_SELECTED : COLOR_NORMAL);
			m_paintText.setTextSize(m_fItemHeight * (0.5f - 0.15f * fDistance));
			m_paintText.setAlpha((int) (255 * (1f - 0.6f * fDistance)));
			Paint.FontMetrics fontMetrics = m_paintText.getFontMetrics();
			float fBaseline = fY - (fontMetrics.ascent + fontMetrics.descent) / 2;
			canvas.drawText(m_listItem.get(s32Index), fCx, fBaseline, m_paintText);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			m_fLastY = event.getY();
			if (getParent() != null)
			{
				// The wheel keeps the vertical drag from a scrolling dialog around it.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			m_fOffset += event.getY() - m_fLastY;
			m_fLastY = event.getY();
			// Moving the finger up brings the next items into the middle row.
			while (m_fOffset < -m_fItemHeight / 2 && m_s32Selected < m_listItem.size() - 1)
			{
				m_s32Selected++;
				m_fOffset += m_fItemHeight;
			}
			while (m_fOffset > m_fItemHeight / 2 && m_s32Selected > 0)
			{
				m_s32Selected--;
				m_fOffset -= m_fItemHeight;
			}
			// Past the first or last item the wheel goes no further.
			if (m_s32Selected == 0 && m_fOffset > 0 || m_s32Selected == m_listItem.size() - 1 && m_fOffset < 0
					|| m_listItem.isEmpty())
			{
				m_fOffset = 0;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			m_fOffset = 0;
			invalidate();
			return true;
		default:
			return true;
		}
	}
}
