package com.activity.wpro.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * A FragmentActivity whose content lies over a side menu (see SlidingMenu). setContentView sets
 * the content and setBehindContentView the menu; both end up in the window, so findViewById and
 * fragment containers reach views of either. Back closes a shown menu first.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	/**
	 * Which devices the device-list menu lists: 1 for the alarm hosts, otherwise the video devices.
	 */
	public int ACTIVITY_TYPE;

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
		setBehindContentView(getLayoutInflater().inflate(s32LayoutResId, m_slidingMenu.getMenuFrame(), false));
	}

	public void setBehindContentView(View view) {
		m_slidingMenu.setMenu(view);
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

	public void showMenu() {
		m_slidingMenu.showMenu();
	}

	public void showContent() {
		m_slidingMenu.showContent();
	}

	public void toggle() {
		m_slidingMenu.toggle();
	}

	@Override
	public boolean onKeyUp(int s32KeyCode, KeyEvent event) {
		if (s32KeyCode == KeyEvent.KEYCODE_BACK && m_slidingMenu.isMenuShowing()) {
			showContent();
			return true;
		}
		return super.onKeyUp(s32KeyCode, event);
	}

	/**
	 * Id of the device the screen shows; the device-list menu compares its rows with it.
	 */
	public String getDevId() {
		return "";
	}

	/**
	 * Called by the device-list menu once its list exists, to show the screen's device from it.
	 */
	public void initDevDate() {
	}

	/**
	 * Called by the device-list menu when another device is picked, with that device's data.
	 */
	public void updateDevData(HashMap<String, Object> hmDevData) {
	}
}
