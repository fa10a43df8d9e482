package com.activity.wpro.slidingmenu;

import android.os.Bundle;
import android.view.KeyEvent;

import com.util.SharedPreferencesUtil;

/**
 * Main screen with a side menu: loads the user type and the request mark for the main lists once
 * at creation, as the main screens without a side menu do, and goes to the background on Back
 * instead of closing.
 */
public abstract class MainSlidingFragmentActivity extends SlidingFragmentActivity {

	protected int m_s32UserType;
	protected int m_s32ReqMarkMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_s32UserType = SharedPreferencesUtil.getUserType();
		// User type 8 uses the sub mark. Every other type uses the main mark.
		m_s32ReqMarkMain = m_s32UserType == 8 ? SharedPreferencesUtil.getMarkSub() : SharedPreferencesUtil.getMarkMain();
	}

	@Override
	public boolean onKeyDown(int s32KeyCode, KeyEvent event) {
		// A shown menu is closed by the Back key's release (see SlidingFragmentActivity).
		if (s32KeyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !getSlidingMenu().isMenuShowing()) {
			moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(s32KeyCode, event);
	}
}
