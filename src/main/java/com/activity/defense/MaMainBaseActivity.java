/*
 * Base for the main screens: at creation it reads the account, user type, area id, login custom id
 * and request mark, then exposes them through getters. The back key sends the task to the
 * background instead of finishing, and finish plays a zoom transition.
 */
package com.activity.defense;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.MaApplication;
import com.jalrino.R;
import com.util.SharedPreferencesUtil;

public abstract class MaMainBaseActivity extends MaBaseFragmentActivity {

	protected int            m_s32UserType;
	protected String         m_strAccount;
	protected int            m_s32AreaId;
	protected int            m_s32LoginCustomId;
	protected int            m_s32ReqMarkMain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		
		m_strAccount      = MaApplication.getAccount();
		m_s32UserType     = SharedPreferencesUtil.getUserType();
		m_s32AreaId       = SharedPreferencesUtil.getAreaId();
		m_s32LoginCustomId= SharedPreferencesUtil.getLoginCustomId();
		// User type 8 uses the sub mark; every other type uses the main mark.
		m_s32ReqMarkMain  = m_s32UserType == 8 ? SharedPreferencesUtil.getMarkSub() : SharedPreferencesUtil.getMarkMain();
	}

	@Override
	public boolean onKeyDown(int s32KeyCode, KeyEvent event) {
		// Only the first back press is handled, with repeats ignored; every other key returns
		// false without reaching super.
		if(s32KeyCode==KeyEvent.KEYCODE_BACK  && event.getRepeatCount()==0){
			moveTaskToBack(false);
			return true;
		}
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
	}

	public int getUserType(){
		return m_s32UserType;
	}

	public int getReqMarkMain(){
		return m_s32ReqMarkMain;
	}

	public String getAccount() {
		return m_strAccount;
	}
	
	public int getAreaId() {
		return m_s32AreaId;
	}
	
	public int getLoginCustomId() {
		return m_s32LoginCustomId;
	}
}
