package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart of one or more series over the x-axis labels. The y-axis labels are spaced one step
 * (in data units) apart from 0, so a value v sits v / step labels up; values past the top label
 * are drawn at the top. Each series (an int[] with one value per x label) is drawn in the colour of
 * the same index in the list of colour resources, as a smooth curve or as straight segments. The
 * chart keeps the list it is given and draws what it holds at each invalidate.
 */
public class CustomCurveChart extends View
{
	private static final int COLOR_AXIS = 0xFF999999;
	private static final int COLOR_GRID = 0x22000000;
	private static final int COLOR_TEXT = 0xFF666666;

	private String[] m_arrayXLabel;
	private String[] m_arrayYLabel;
	private List<int[]> m_listData;
	private List<Integer> m_listColor = new ArrayList<Integer>();
	private int m_s32YStep;
	private boolean m_bIsCurve;

	private float m_fDensity;
	private Paint m_paintAxis = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_paintGrid = new Paint();
	private Paint m_paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_paintPoint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path m_path = new Path();

	/**
	 * @param arrayXLabel x-axis labels, one per value of a series
	 * @param arrayYLabel y-axis labels from the bottom, one step apart
	 * @param listData the series
	 * @param listColorRes colour resource of each series
	 * @param s32YStep data units between two y labels
	 * @param bIsCurve smooth curves (true) or straight segments
	 */
	public CustomCurveChart(Context context, String[] arrayXLabel, String[] arrayYLabel, List<int[]> listData,
			ArrayList<Integer> listColorRes, int s32YStep, boolean bIsCurve)
	{
		super(context);
		m_arrayXLabel = arrayXLabel;
		m_arrayYLabel = arrayYLabel;
		m_listData = listData;
		m_s32YStep = s32YStep;
		m_bIsCurve = bIsCurve;
		for (Integer s32ColorRes : listColorRes)
		{
			m_listColor.add(context.getResources().getColor(s32ColorRes));
		}
		m_fDensity = context.getResources().getDisplayMetrics().density;

		m_paintAxis.setColor(COLOR_AXIS);
		m_paintAxis.setStrokeWidth(m_fDensity);
		m_paintGrid.setColor(COLOR_GRID);
		m_paintGrid.setStrokeWidth(1);
		m_paintText.setColor(COLOR_TEXT);
		m_paintText.setTextSize(11 * m_fDensity);
		m_paintLine.setStyle(Paint.Style.STROKE);
		m_paintLine.setStrokeWidth(2 * m_fDensity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int s32Width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(s32Width, resolveSize(s32Width * 3 / 4, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (m_arrayXLabel == null || m_arrayYLabel == null || m_arrayXLabel.length == 0 || m_arrayYLabel.length == 0)
		{
			return;
		}
		float fTextHeight = m_paintText.getTextSize();
		float fMaxYLabelWidth = 0;
		for (String strLabel : m_arrayYLabel)
		{
			fMaxYLabelWidth = Math.max(fMaxYLabelWidth, m_paintText.measureText(strLabel));
		}
		float fMargin = 8 * m_fDensity;
		float fLeft = getPaddingLeft() + fMaxYLabelWidth + fMargin;
		float fRight = getWidth() - getPaddingRight() - fMargin;
		float fTop = getPaddingTop() + fTextHeight;
		float fBottom = getHeight() - getPaddingBottom() - fTextHeight - fMargin;
		if (fRight <= fLeft || fBottom <= fTop)
		{
			return;
		}
		int s32YCount = m_arrayYLabel.length;
		float fYUnit = s32YCount > 1 ? (fBottom - fTop) / (s32YCount - 1) : 0;
		int s32XCount = m_arrayXLabel.length;
		float fXUnit = (fRight - fLeft) / s32XCount;

		// y labels and grid
		m_paintText.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < s32YCount; i++)
		{
			float fY = fBottom - i * fYUnit;
			canvas.drawText(m_arrayYLabel[i], fLeft - fMargin / 2, fY + fTextHeight / 3, m_paintText);
			if (i > 0)
			{
				canvas.drawLine(fLeft, fY, fRight, fY, m_paintGrid);
			}
		}
		// x labels, one column per label with its point in the middle
		m_paintText.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < s32XCount; i++)
		{
			canvas.drawText(m_arrayXLabel[i], xAt(fLeft, fXUnit, i), fBottom + fTextHeight + fMargin / 2, m_paintText);
		}
		canvas.drawLine(fLeft, fTop, fLeft, fBottom, m_paintAxis);
		canvas.drawLine(fLeft, fBottom, fRight, fBottom, m_paintAxis);

		if (m_listData == null)
		{
			return;
		}
		float fMaxValue = m_s32YStep * (s32YCount - 1);
		for (int s32Series = 0; s32Series < m_listData.size(); s32Series++)
		{
			int[] arrayValue = m_listData.get(s32Series);
			if (arrayValue == null || arrayValue.length == 0)
			{
				continue;
			}
			int s32Color = m_listColor.isEmpty() ? Color.BLUE : m_listColor.get(Math.min(s32Series, m_listColor.size() - 1));
			m_paintLine.setColor(s32Color);
			m_paintPoint.setColor(s32Color);
			int s32Count = Math.min(arrayValue.length, s32XCount);
			float[] arrayX = new float[s32Count];
			float[] arrayY = new float[s32Count];
			for (int i = 0; i < s32Count; i++)
			{
				float fValue = Math.max(0, Math.min(fMaxValue, arrayValue[i]));
				arrayX[i] = xAt(fLeft, fXUnit, i);
				arrayY[i] = m_s32YStep > 0 ? fBottom - fValue / m_s32YStep * fYUnit : fBottom;
			}
			m_path.reset();
			m_path.moveTo(arrayX[0], arrayY[0]);
			for (int i = 1; i < s32Count; i++)
			{
				if (m_bIsCurve)
				{
					// Control points halfway across keep the curve flat at each point, so it never
					// overshoots a value.
					float fMidX = (arrayX[i - 1] + arrayX[i]) / 2;
					m_path.cubicTo(fMidX, arrayY[i - 1], fMidX, arrayY[i], arrayX[i], arrayY[i]);
				}
				else
				{
					m_path.lineTo(arrayX[i], arrayY[i]);
				}
			}
			canvas.drawPath(m_path, m_paintLine);
			for (int i = 0; i < s32Count; i++)
			{
				canvas.drawCircle(arrayX[i], arrayY[i], 3 * m_fDensity, m_paintPoint);
			}
		}
	}

	private static float xAt(float fLeft, float fXUnit, int s32Index)
	{
		return fLeft + fXUnit * (s32Index + 0.5f);
	}
}
