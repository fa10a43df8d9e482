/*
 * Builds a list row in code: an icon, a text column with a bold alias over a smaller id line, and
 * a radio mark at the end. The Checkable methods keep the checked state on the radio button
 * itself, so whatever the ListView sets appears directly as the mark.
 */
package com.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Row of a single-choice device list: icon, device alias over device id, and a radio mark that
 * follows the row's checked state (the ListView sets it from its choice mode).
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable
{
	private ImageView m_ivIcon;
	private TextView m_tvDevAlias;
	private TextView m_tvDevId;
	private RadioButton m_rbCheck;

	public CheckableLinearLayout(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int s32Padding = dp2px(10);
		setPadding(s32Padding, s32Padding, s32Padding, s32Padding);

		m_ivIcon = new ImageView(context);
		addView(m_ivIcon, new LayoutParams(dp2px(40), dp2px(40)));

		LinearLayout layoutText = new LinearLayout(context);
		layoutText.setOrientation(VERTICAL);
		// Width 0 with weight 1 gives the text column all the width left over after the icon and
		// the mark, so long texts stay on one line instead of pushing the mark out.
		LayoutParams paramsText = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		paramsText.leftMargin = s32Padding;
		paramsText.rightMargin = s32Padding;
		addView(layoutText, paramsText);

		m_tvDevAlias = new TextView(context);
		m_tvDevAlias.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		m_tvDevAlias.setTypeface(Typeface.DEFAULT_BOLD);
		m_tvDevAlias.setSingleLine(true);
		layoutText.addView(m_tvDevAlias);

		m_tvDevId = new TextView(context);
		m_tvDevId.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		m_tvDevId.setSingleLine(true);
		layoutText.addView(m_tvDevId);

		// Only shows the state: the row, not the mark, takes the touches.
		m_rbCheck = new RadioButton(context);
		m_rbCheck.setClickable(false);
		m_rbCheck.setFocusable(false);
		addView(m_rbCheck, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setBindDevAlias(String strDevAlias)
	{
		m_tvDevAlias.setText(strDevAlias);
	}

	public void setBindDevId(String strDevId)
	{
		m_tvDevId.setText(strDevId);
		// Visibility is restored here because setBindDevIdGone may have hidden the line on this
		// same row earlier.
		m_tvDevId.setVisibility(View.VISIBLE);
	}

	public void setBindDevIdGone()
	{
		// GONE frees the line's space, so the alias alone is centred vertically in the row.
		m_tvDevId.setVisibility(View.GONE);
	}

	public void setImageResource(int s32ResId)
	{
		m_ivIcon.setImageResource(s32ResId);
	}

	@Override
	public void setChecked(boolean bIsChecked)
	{
		m_rbCheck.setChecked(bIsChecked);
	}

	@Override
	public boolean isChecked()
	{
		return m_rbCheck.isChecked();
	}

	@Override
	public void toggle()
	{
		setChecked(!isChecked());
	}

	private int dp2px(int s32Dp)
	{
		// Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5, which
		// truncates to 28 px.
		return (int) (s32Dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
