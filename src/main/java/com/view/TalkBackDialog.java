/*
 * Builds a title-less dialog in code: a rounded, translucent dark box holding a microphone icon.
 * Its window is transparent, does not dim the screen and takes neither touches nor focus. One
 * alpha animation, made in the constructor, starts in onStart and is cleared in onStop, so each
 * showing restarts the pulse.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shown while the talk button is held: a microphone that pulses. It takes no touches or keys, so
 * the finger's release still reaches the screen under it.
 */
public class TalkBackDialog extends Dialog
{
	private ImageView m_ivMic;
	private AlphaAnimation m_animation;

	public TalkBackDialog(Context context)
	{
		super(context);
		// requestWindowFeature has to come before setContentView, which is why it is the first
		// step.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float fDensity = context.getResources().getDisplayMetrics().density;
		// The box is 120 dp square: the icon view has that size, with 24 dp of padding on each
		// side.
		int s32Size = (int) (120 * fDensity);

		FrameLayout layoutContent = new FrameLayout(context);
		GradientDrawable drawableBg = new GradientDrawable();
		drawableBg.setColor(0xAA000000);
		drawableBg.setCornerRadius(12 * fDensity);
		layoutContent.setBackgroundDrawable(drawableBg);

		m_ivMic = new ImageView(context);
		m_ivMic.setImageResource(android.R.drawable.ic_btn_speak_now);
		m_ivMic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		int s32Padding = (int) (24 * fDensity);
		m_ivMic.setPadding(s32Padding, s32Padding, s32Padding, s32Padding);
		layoutContent.addView(m_ivMic, new FrameLayout.LayoutParams(s32Size, s32Size));
		setContentView(layoutContent);

		Window window = getWindow();
		if (window != null)
		{
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// FLAG_NOT_TOUCHABLE passes touches to the window below, so the button under the
			// dialog keeps the gesture that opened it.
			window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}

		// Fades between full and 30% opacity over 500 ms each way, without end, so one pulse takes
		// a second.
		m_animation = new AlphaAnimation(1f, 0.3f);
		m_animation.setDuration(500);
		m_animation.setRepeatMode(Animation.REVERSE);
		m_animation.setRepeatCount(Animation.INFINITE);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		m_ivMic.startAnimation(m_animation);
	}

	@Override
	protected void onStop()
	{
		m_ivMic.clearAnimation();
		super.onStop();
	}
}
