/*
 * Main screen that hosts five tab fragments in one container and switches between them with a
 * radio group. On each tab change it hides the current fragment and shows the chosen one, then
 * updates the title bar and the shared icon and registers that fragment's network handler.
 * initFragment creates fresh fragments and first removes any left under the same tags from a
 * restored state. On resume it clears notifications and re-registers the visible tab's handler,
 * and orientation changes are forwarded to the area-device fragment.
 */
package com.activity.defense;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.MaApplication;
import com.fragment.MaAdverFragment;
import com.fragment.MaAlarmInfoFragment;
import com.fragment.MaAreaDevFragment;
import com.fragment.MaHealthFragment;
import com.fragment.MaSettingFragment;
import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.view.RadiationView;

public class MaMainActivity extends MaMainBaseActivity implements View.OnClickListener {
	private MaAreaDevFragment         m_areaDevFragment;
	private MaAlarmInfoFragment       m_alarmInfoFragment;
	private MaHealthFragment          m_healthFragment;
	private MaAdverFragment           m_adverFragment;
	private MaSettingFragment         m_settingFragment;
	private RadioButton               m_rbAlarmInfo;
	private RadioButton               m_rbHealth;
	private RadioButton               m_rbAdver;
	private RadiationView             m_radiationView;
	private FrameLayout               m_flTitleBar;
	private TextView                  m_tvTitle;
	private ImageView                 m_ivMore;
	private FrameLayout               m_flOneKeyAlarm;
	/**
	 * Index into m_arrayFragments of the visible fragment; its default 0 matches the fragment
	 * shown by initFragment.
	 */
	private int                       m_s32CurrentTabIndex;
	private Fragment[]                m_arrayFragments;
	private RadioGroup                m_radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_ma_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		m_flTitleBar              = (FrameLayout)findViewById(R.id.fl_title_bar);
		m_tvTitle                 = (TextView)findViewById(R.id.tv_title);
		m_ivMore                  = (ImageView)findViewById(R.id.iv_more); 
		m_radiationView           = (RadiationView)findViewById(R.id.radiationView);
		m_rbAlarmInfo             = (RadioButton)findViewById(R.id.rb_alarm_info);
		m_rbHealth                = (RadioButton)findViewById(R.id.rb_health);
		m_rbAdver                 = (RadioButton)findViewById(R.id.rb_adver);
		m_flOneKeyAlarm           = (FrameLayout)findViewById(R.id.fl_one_key_alarm);
		ButtonUtil.setButtonListener(this, R.id.bt_video_positioning_mode, this);

		m_radioGroup = (RadioGroup)findViewById(R.id.rg);
		m_radioGroup.setOnCheckedChangeListener(m_onCheckedChangeListener);		
		initFragment();
		
		// The add-device prompt opens only for user type 9 with an empty control-device list, and
		// only if it has not been shown before.
		if (m_s32UserType == 9 && MaApplication.getCtrlDevList().size() == 0 && !SharedPreferencesUtil.isShowedPromptAddDev()) {
			startActivity(new Intent(this, MaPromptAddDevActivity.class));
		}
		
		if (PushUtil.isNotificationEnableMa()) {
			PushUtil.showNotificationDialog(this);
		}

		MaApplication.setIsInitGlnk(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Below Android O every notification is cancelled; on O and later the "FF10" channel is
		// deleted instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			nm.cancelAll();
		else
			nm.deleteNotificationChannel("FF10");
		
		// Only the area-device, alarm-info and setting tabs have handlers to re-register; the
		// health and adver tabs have none.
		switch (m_radioGroup.getCheckedRadioButtonId()) {
		case R.id.rb_area_dev:
			m_areaDevFragment.registerHandler();
			break;
		case R.id.rb_alarm_info:
			m_alarmInfoFragment.registerHandler();
			break;
		case R.id.rb_setting:
			m_settingFragment.registerHandler();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();		
	}

	private void initFragment() {
		// The health and adver fragments are still created and added, but their buttons are
		// hidden, so users cannot select them.
		m_rbAdver.setVisibility(View.GONE);
		m_rbHealth.setVisibility(View.GONE);
		// For this one account the alarm-info tab button is hidden as well.
		if ("20172017".equals(m_strAccount)) {			
			m_rbAlarmInfo.setVisibility(View.GONE);			
		}
		m_areaDevFragment    = new MaAreaDevFragment();
		m_alarmInfoFragment  = new MaAlarmInfoFragment();
		m_healthFragment     = new MaHealthFragment();
		m_adverFragment      = new MaAdverFragment();
		m_settingFragment    = new MaSettingFragment();
		// The array order must match the radio group's child order, because onCheckedChanged maps
		// the checked button to a fragment with indexOfChild.
		m_arrayFragments     = new Fragment[] {m_areaDevFragment, m_alarmInfoFragment, m_healthFragment, m_adverFragment, m_settingFragment};

		FragmentManager     fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < m_arrayFragments.length; i++) {
			// After recreation the FragmentManager may still hold fragments under these tags;
			// removing them avoids stacking duplicates in the container.
			Fragment restored = fm.findFragmentByTag("tab" + i);
			if (restored != null) ft.remove(restored);
			ft.add(R.id.fl, m_arrayFragments[i], "tab" + i);
		}
		// Only the area-device fragment starts visible; the others are added but hidden, which
		// keeps their state across tab switches.
		ft.hide(m_alarmInfoFragment).hide(m_healthFragment).hide(m_adverFragment).hide(m_settingFragment).show(m_areaDevFragment).commit();
		((RadioButton)m_radioGroup.getChildAt(0)).setChecked(true);
	}

	/**
	 * Hides the previous fragment and shows the one at s32Index, which must lie between 0 and 4.
	 * commitAllowingStateLoss lets the switch go through even after state has been saved.
	 */
	public void setTabSelected(int s32Index) {
		FragmentManager     fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.hide(m_arrayFragments[m_s32CurrentTabIndex]);
		ft.show(m_arrayFragments[s32Index]).commitAllowingStateLoss();
		m_s32CurrentTabIndex = s32Index;
	}

	/**
	 * This listener is attached before initFragment checks the first radio button, so that check
	 * runs this method once during startup.
	 */
	private RadioGroup.OnCheckedChangeListener m_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int s32CheckedId) {
			setTabSelected(group.indexOfChild(group.findViewById(s32CheckedId)));
			switch (s32CheckedId) {
			case R.id.rb_area_dev:				
				m_areaDevFragment.registerHandler();
				m_flTitleBar.setVisibility(View.VISIBLE);
				m_flOneKeyAlarm.setVisibility(View.INVISIBLE);
				m_tvTitle.setText(m_strAccount);				
				// Only user types 9 and 8 get the add icon, which opens the capture screen with
				// ACTIVITY_CLASS set to 1; other types see no icon.
				if (m_s32UserType == 9 || m_s32UserType == 8) {	
					m_ivMore.setVisibility(View.VISIBLE);
					m_ivMore.setImageResource(R.drawable.all_add_white);
					// Each selection replaces the shared icon's click listener, so the icon always
					// acts for the tab selected last.
					m_ivMore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MaMainActivity.this, MaCaptureActivity.class);
							intent.putExtra("ACTIVITY_CLASS", 1);
							startActivity(intent);
						}
					});
				} else {
					m_ivMore.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.rb_alarm_info:
				m_alarmInfoFragment.registerHandler();
				m_flTitleBar.setVisibility(View.VISIBLE);
				m_flOneKeyAlarm.setVisibility(View.INVISIBLE);
				m_tvTitle.setText(R.string.title_alarm_info);
				m_ivMore.setVisibility(View.VISIBLE);
				m_ivMore.setImageResource(R.drawable.all_search);
				m_ivMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_alarmInfoFragment.showSelectTimeDialog();
					}
				});
				// Alarm data is refreshed every time this tab is selected, not only the first
				// time.
				m_alarmInfoFragment.updateAlarmData();
				break;
			case R.id.rb_health:
				m_flTitleBar.setVisibility(View.VISIBLE);
				m_flOneKeyAlarm.setVisibility(View.INVISIBLE);
				m_tvTitle.setText(R.string.live_health);
				m_ivMore.setVisibility(View.INVISIBLE);
				m_healthFragment.connectWristband();	
				break;
			case R.id.rb_adver:	
				m_flTitleBar.setVisibility(View.VISIBLE);
				m_flOneKeyAlarm.setVisibility(View.INVISIBLE);
				m_tvTitle.setText(R.string.title_function_introduction);
				m_ivMore.setVisibility(View.INVISIBLE);
				break;
			case R.id.rb_setting:
				m_settingFragment.registerHandler();
				// The setting tab removes the title bar from layout entirely (GONE) rather than
				// just hiding it.
				m_flTitleBar.setVisibility(View.GONE);
				m_flOneKeyAlarm.setVisibility(View.INVISIBLE);
				m_tvTitle.setText("");
				m_ivMore.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.bt_video_positioning_mode:
			startActivity(new Intent(this, MaRecorderGoogleActivity.class));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// In landscape the area fragment's slider view is hidden; any other orientation makes it
		// visible again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			m_areaDevFragment.setSliderViewGone();
		} else {
			m_areaDevFragment.setSliderViewVisible();
		}
		super.onConfigurationChanged(newConfig);
	}
}
