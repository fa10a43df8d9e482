package com.tech.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * A panel that the screen places in its own layout and that slides up into view on show and back
 * down on dismiss. It holds the layout given to the constructor; getView returns that layout so
 * the caller can reach its views. It starts hidden.
 */
public class PopupView extends LinearLayout {

	private static final int ANIM_DURATION = 200;

	private View m_view;
	private boolean m_bIsShow;
	private onStatusListener m_onStatusListener;

	public PopupView(Context context, int s32LayoutId) {
		super(context);
		setOrientation(VERTICAL);
		m_view = LayoutInflater.from(context).inflate(s32LayoutId, this, false);
		addView(m_view);
		setVisibility(View.GONE);
	}

	public View getView() {
		return m_view;
	}

	public boolean isShow() {
		return m_bIsShow;
	}

	public void setOnStatusListener(onStatusListener listener) {
		m_onStatusListener = listener;
	}

	/**
	 * Shows the panel with a slide up from the bottom. Does nothing while it is shown.
	 */
	public void show() {
		if (m_bIsShow) {
			return;
		}
		m_bIsShow = true;
		animate().cancel();
		setTranslationY(0);
		setVisibility(View.VISIBLE);
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(ANIM_DURATION);
		startAnimation(animation);
		if (m_onStatusListener != null) {
			m_onStatusListener.onShow();
		}
	}

	/**
	 * Hides the panel with a slide down. Does nothing while it is hidden.
	 */
	public void dismiss() {
		if (!m_bIsShow) {
			return;
		}
		m_bIsShow = false;
		animate().translationY(getHeight()).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				setTranslationY(0);
				// A show() during the slide keeps the panel up.
				if (!m_bIsShow) {
					setVisibility(View.GONE);
				}
			}
		});
		if (m_onStatusListener != null) {
			m_onStatusListener.onDismiss();
		}
	}

	/**
	 * Told when the panel is shown and when it is dismissed, e.g. to show a mask behind it.
	 */
	public interface onStatusListener {
		void onShow();

		void onDismiss();
	}
}
