/*
 * Shows the add-device screen, where the user picks manual entry, which opens MaAddDeviceActivity,
 * or scanning, which opens MaCaptureActivity with an ACTIVITY_CLASS extra of 1.
 */
package com.activity.wpro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.activity.defense.MaAddDeviceActivity;
import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaCaptureActivity;
import com.jalrino.R;
import com.tech.util.ViewUtil;

public class WpAddDevActivity extends MaBaseActivity implements View.OnClickListener
{
	@SuppressLint("ResourceAsColor")
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState);
		setContentView(R.layout.activity_wp_add_dev);
		
		setBackButton();
		
		// Both rows go to this activity's onClick, which tells them apart by view id; an id that
		// matches neither row does nothing.
		ViewUtil.setViewListener(this, R.id.ll_manual, this);
		ViewUtil.setViewListener(this, R.id.ll_scan, this);
	}

	@Override
	public void onClick( View v )
	{
		Intent intent;
		switch ( v.getId() )
		{
			case R.id.ll_manual:
				startActivity(new Intent(WpAddDevActivity.this, MaAddDeviceActivity.class));
				break;
			case R.id.ll_scan:
				intent = new Intent(this, MaCaptureActivity.class);
				intent.putExtra("ACTIVITY_CLASS", 1);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
}
