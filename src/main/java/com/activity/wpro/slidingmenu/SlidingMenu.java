package com.activity.wpro.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A side menu lying behind the screen's content. Showing the menu slides the content to the right
 * until only the behind offset of it is left visible; the menu fades in as it is uncovered and the
 * content casts a shadow on it. The menu is opened by showMenu/toggle or by dragging the content
 * (from its left edge, or anywhere, by the touch mode) and closed by dragging back or tapping the
 * content.
 */
public class SlidingMenu extends RelativeLayout {

	/** Drag the content from its left edge only. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** Drag the content from anywhere. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** The content cannot be dragged; only showMenu/toggle open the menu. */
	public static final int TOUCHMODE_NONE = 2;

	private static final int ANIM_DURATION = 250;
	private static final int MARGIN_DP = 24;

	private final FrameLayout m_layoutBehind;
	private final FrameLayout m_layoutAbove;
	private int m_s32BehindOffset;
	private int m_s32ShadowWidth;
	private Drawable m_drawableShadow;
	private float m_fFadeDegree;
	private int m_s32TouchModeAbove = TOUCHMODE_MARGIN;
	/** 0 with the menu hidden, 1 with it fully shown. */
	private float m_fOpenFraction;
	private ValueAnimator m_animator;
	private float m_fAnimatorTarget;

	private final int m_s32TouchSlop;
	private final int m_s32Margin;
	private float m_fDownX;
	private float m_fDownY;
	private float m_fDownFraction;
	private boolean m_bIsDragging;
	private boolean m_bIsTracking;

	public SlidingMenu(Context context) {
		super(context);
		m_s32TouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		m_s32Margin = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);

		m_layoutBehind = new FrameLayout(context);
		m_layoutBehind.setVisibility(View.INVISIBLE);
		addView(m_layoutBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		m_layoutAbove = new FrameLayout(context);
		// The content covers the menu, so it gets the window's background in case its own layout
		// has none.
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		m_layoutAbove.setBackground(typedArray.getDrawable(0));
		typedArray.recycle();
		addView(m_layoutAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	/** Holder of the screen's content, e.g. as the parent to inflate it against. */
	FrameLayout getContentFrame() {
		return m_layoutAbove;
	}

	/** Holder of the menu. */
	FrameLayout getMenuFrame() {
		return m_layoutBehind;
	}

	void setContent(View view, FrameLayout.LayoutParams layoutParams) {
		m_layoutAbove.removeAllViews();
		m_layoutAbove.addView(view, layoutParams);
	}

	void setMenu(View view) {
		m_layoutBehind.removeAllViews();
		m_layoutBehind.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Width of the content left in view while the menu is shown, from a dimension resource.
	 */
	public void setBehindOffsetRes(int s32ResId) {
		m_s32BehindOffset = getResources().getDimensionPixelSize(s32ResId);
		LayoutParams layoutParams = (LayoutParams) m_layoutBehind.getLayoutParams();
		layoutParams.rightMargin = m_s32BehindOffset;
		m_layoutBehind.setLayoutParams(layoutParams);
		applyOpenFraction();
	}

	/**
	 * How dark the menu is while covered: 0 not at all, 1 fully; it clears as it is uncovered.
	 */
	public void setFadeDegree(float fFadeDegree) {
		if (fFadeDegree < 0 || fFadeDegree > 1) {
			throw new IllegalArgumentException("The fade degree must be between 0 and 1");
		}
		m_fFadeDegree = fFadeDegree;
		applyOpenFraction();
	}

	public void setShadowDrawable(int s32ResId) {
		m_drawableShadow = getResources().getDrawable(s32ResId);
		invalidate();
	}

	public void setShadowWidthRes(int s32ResId) {
		m_s32ShadowWidth = getResources().getDimensionPixelSize(s32ResId);
		invalidate();
	}

	/**
	 * TOUCHMODE_MARGIN, TOUCHMODE_FULLSCREEN or TOUCHMODE_NONE.
	 */
	public void setTouchModeAbove(int s32TouchMode) {
		m_s32TouchModeAbove = s32TouchMode;
	}

	public void showMenu() {
		animateTo(1f);
	}

	public void showContent() {
		animateTo(0f);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	/**
	 * Whether the menu is shown, or on its way to be shown.
	 */
	public boolean isMenuShowing() {
		if (m_animator != null && m_animator.isRunning()) {
			return m_fAnimatorTarget == 1f;
		}
		return m_fOpenFraction > 0.5f;
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - m_s32BehindOffset);
	}

	private void animateTo(float fTarget) {
		if (m_animator != null) {
			m_animator.cancel();
		}
		m_fAnimatorTarget = fTarget;
		if (getWidth() == 0) {
			// Not laid out yet: no slide to show, take the end state.
			setOpenFraction(fTarget);
			return;
		}
		m_animator = ValueAnimator.ofFloat(m_fOpenFraction, fTarget);
		m_animator.setDuration((long) (ANIM_DURATION * Math.abs(fTarget - m_fOpenFraction)) + 1);
		m_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOpenFraction((Float) animation.getAnimatedValue());
			}
		});
		final float fEnd = fTarget;
		m_animator.addListener(new AnimatorListenerAdapter() {
			private boolean m_bCanceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				m_bCanceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!m_bCanceled) {
					setOpenFraction(fEnd);
				}
			}
		});
		m_animator.start();
	}

	private void setOpenFraction(float fOpenFraction) {
		m_fOpenFraction = Math.max(0f, Math.min(1f, fOpenFraction));
		applyOpenFraction();
	}

	private void applyOpenFraction() {
		m_layoutAbove.setTranslationX(m_fOpenFraction * getMenuWidth());
		m_layoutBehind.setVisibility(m_fOpenFraction > 0 ? View.VISIBLE : View.INVISIBLE);
		m_layoutBehind.setAlpha(1f - m_fFadeDegree * (1f - m_fOpenFraction));
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyOpenFraction();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shadow lies on the menu, along the left edge of the slid content.
		if (m_drawableShadow != null && m_s32ShadowWidth > 0 && m_fOpenFraction > 0) {
			int s32Left = (int) (m_layoutAbove.getLeft() + m_layoutAbove.getTranslationX());
			m_drawableShadow.setBounds(s32Left - m_s32ShadowWidth, 0, s32Left, getHeight());
			m_drawableShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_fDownX = event.getX();
			m_fDownY = event.getY();
			m_fDownFraction = m_fOpenFraction;
			m_bIsDragging = false;
			m_bIsTracking = isTouchOnContent(m_fDownX) && (m_fOpenFraction > 0 || canOpenFrom(m_fDownX));
			// With the menu shown, any touch on the content belongs to the menu: a tap closes it.
			return m_bIsTracking && m_fOpenFraction > 0;
		case MotionEvent.ACTION_MOVE:
			if (m_bIsTracking && isHorizontalDrag(event)) {
				m_bIsDragging = true;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!m_bIsTracking) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!m_bIsDragging && isHorizontalDrag(event)) {
				m_bIsDragging = true;
			}
			if (m_bIsDragging && getMenuWidth() > 0) {
				if (m_animator != null) {
					m_animator.cancel();
				}
				setOpenFraction(m_fDownFraction + (event.getX() - m_fDownX) / getMenuWidth());
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (m_bIsDragging) {
				animateTo(m_fOpenFraction > 0.5f ? 1f : 0f);
			} else if (m_fOpenFraction > 0) {
				showContent();
			}
			m_bIsTracking = false;
			m_bIsDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			animateTo(m_fOpenFraction > 0.5f ? 1f : 0f);
			m_bIsTracking = false;
			m_bIsDragging = false;
			return true;
		default:
			return true;
		}
	}

	private boolean isTouchOnContent(float fX) {
		return fX >= m_layoutAbove.getLeft() + m_layoutAbove.getTranslationX();
	}

	private boolean canOpenFrom(float fX) {
		if (m_s32TouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		return m_s32TouchModeAbove == TOUCHMODE_MARGIN && fX - m_layoutAbove.getTranslationX() <= m_s32Margin;
	}

	private boolean isHorizontalDrag(MotionEvent event) {
		float fDx = Math.abs(event.getX() - m_fDownX);
		float fDy = Math.abs(event.getY() - m_fDownY);
		return fDx > m_s32TouchSlop && fDx > fDy;
	}
}
