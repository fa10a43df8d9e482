/*
 * Builds the whole dialog in code in the constructor: a vertical panel holding a spinner and a
 * text line that starts hidden. The window background is made transparent, so only the rounded
 * dark panel shows. setText is the only way to change the dialog afterwards; it sets the text and
 * shows or hides the line.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The wait dialog shown while a request is out: a spinner on a dark rounded panel, with a line of
 * text under it once setText has given one.
 */
public class LoadingDialog extends Dialog
{
	private TextView m_tvText;

	public LoadingDialog(Context context)
	{
		super(context);
		// Must happen before setContentView, or requesting the window feature fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int s32Padding = dp2px(context, 20);
		LinearLayout layoutContent = new LinearLayout(context);
		layoutContent.setOrientation(LinearLayout.VERTICAL);
		layoutContent.setGravity(Gravity.CENTER);
		layoutContent.setPadding(s32Padding, s32Padding, s32Padding, s32Padding);
		layoutContent.setMinimumWidth(dp2px(context, 100));
		GradientDrawable drawableBg = new GradientDrawable();
		drawableBg.setColor(0xCC000000);
		drawableBg.setCornerRadius(dp2px(context, 8));
		layoutContent.setBackgroundDrawable(drawableBg);

		ProgressBar progressBar = new ProgressBar(context);
		layoutContent.addView(progressBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		m_tvText = new TextView(context);
		m_tvText.setTextColor(Color.WHITE);
		m_tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		m_tvText.setGravity(Gravity.CENTER);
		// Stays hidden until setText supplies non-empty text, so the panel shows only the spinner.
		m_tvText.setVisibility(View.GONE);
		LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsText.topMargin = dp2px(context, 10);
		layoutContent.addView(m_tvText, paramsText);

		setContentView(layoutContent);
		Window window = getWindow();
		if (window != null)
		{
			// Without this the default window background would frame the panel and hide its
			// rounded corners.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	/**
	 * The text stays for later shows of the same dialog; an empty text hides the line again.
	 */
	public void setText(String strText)
	{
		m_tvText.setText(strText);
		m_tvText.setVisibility(TextUtils.isEmpty(strText) ? View.GONE : View.VISIBLE);
	}

	private static int dp2px(Context context, int s32Dp)
	{
		// Adds 0.5 before truncating to round to the nearest pixel. For example, 10 dp at density
		// 1.75 is 17.5, plus 0.5 gives 18.
		return (int) (s32Dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
