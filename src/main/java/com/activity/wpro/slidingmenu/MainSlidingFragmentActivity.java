package com.activity.wpro.slidingmenu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.activity.defense.MaMainBaseActivity;

/**
 * Main screen with a side menu: a MaMainBaseActivity (account, user type and request marks, Back
 * to the background), as MaSettingFragment in the menu needs of its host, whose content lies over
 * a side menu as in SlidingFragmentActivity. Back closes a shown menu first.
 */
public abstract class MainSlidingFragmentActivity extends MaMainBaseActivity {

	private SlidingMenu m_slidingMenu;
	private boolean m_bIsMenuAttached;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int s32LayoutResId) {
		setContentView(getLayoutInflater().inflate(s32LayoutResId, m_slidingMenu.getContentFrame(), false));
	}

	@Override
	public void setContentView(View view) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		setContentView(view, layoutParams != null ? layoutParams
				: new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
		m_slidingMenu.setContent(view, new FrameLayout.LayoutParams(layoutParams));
		attachMenu();
	}

	public void setBehindContentView(int s32LayoutResId) {
		m_slidingMenu.setMenu(getLayoutInflater().inflate(s32LayoutResId, m_slidingMenu.getMenuFrame(), false));
		attachMenu();
	}

	private void attachMenu() {
		if (!m_bIsMenuAttached) {
			m_bIsMenuAttached = true;
			super.setContentView(m_slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public SlidingMenu getSlidingMenu() {
		return m_slidingMenu;
	}

	@Override
	public boolean onKeyDown(int s32KeyCode, KeyEvent event) {
		// A shown menu is closed by the Back key's release.
		if (s32KeyCode == KeyEvent.KEYCODE_BACK && m_slidingMenu.isMenuShowing()) {
			return true;
		}
		return super.onKeyDown(s32KeyCode, event);
	}

	@Override
	public boolean onKeyUp(int s32KeyCode, KeyEvent event) {
		if (s32KeyCode == KeyEvent.KEYCODE_BACK && m_slidingMenu.isMenuShowing()) {
			m_slidingMenu.showContent();
			return true;
		}
		return super.onKeyUp(s32KeyCode, event);
	}
}
