/*
 * Same screen setup as the plain base screen, but built on the support FragmentActivity so
 * subclasses can host fragments. Screens are portrait only, with a transparent status bar and dark
 * icons from API 23, titles and the back button in the shared title bar, and mirrored slide
 * animations on start and finish. The static foreground flag in MaApplication gates NetProcess: it
 * is set up on the first resume after the app returns to the front and destroyed once a stop finds
 * the app in the background.
 */
package com.activity.defense;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.MaApplication;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetProcess;
import com.jalrino.R;
import com.tech.util.ViewUtil;
import com.util.AppUtil;

/*
 *	Activity (BaseFragmentActivity) Used as the base class
 */
public abstract class MaBaseFragmentActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// force screen orientation of portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Window window = getWindow();
        // when SDK version >= 23(Android 6)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // clear FLAG_TRANSLUCENT_STATUS flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // The existing visibility bits are kept and three are added, so the layout runs under
            // the now transparent status bar with dark status icons.
            int op = window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(op);

            // finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
        }

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void setTitle(CharSequence csTitle) {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(csTitle);
	}

	@Override
	public void setTitle(int s32TitleId) {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(s32TitleId);
	}
	
	/**
	 * Clicking ib_left calls finish(), which plays the back slide and clears the NetManage
	 * handler.
	 */
	public void setBackButton() {
		ViewUtil.setViewListener(this, R.id.ib_left, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {

		//Adapted to lower than 23 versions of the title bar
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// view_status_bar is hidden below API 23, where onCreate did not lay the window out
			// under the status bar.
			View view = findViewById(R.id.view_status_bar);
			view.setVisibility(View.GONE);
		}

		//Application to switch from background to the front foreground
		if (!MaApplication.isAppForeground() && AppUtil.isAppMainThreadOnForeground()) {

			// Unlike the plain base screen, NetProcess is set up before the flag turns true. The
			// flag check still keeps later resumes from repeating the setup.
			NetProcess.setup();

			MaApplication.setIsAppForeground(true);
		}
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		//Application to switch from the foreground of background
		if (MaApplication.isAppForeground() && !AppUtil.isAppMainThreadOnForeground()) {

			// The flag is cleared only when AppUtil reports the main thread off the foreground. A
			// stop while the app is still reported in front leaves NetProcess running.
			MaApplication.setIsAppForeground(false);

			NetProcess.destroy();
		}
		super.onStop();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent s32Event) {
		boolean bool;
		// Touches reach here only when no view consumed them. When a view has focus, the touch
		// dismisses the keyboard instead of going to the default handling.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			bool = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} else
			bool = super.onTouchEvent(s32Event);

		return bool;
	}
	
	@Override
	public void finish() {
	   super.finish();
	   // overridePendingTransition must follow finish() or startActivity() to affect that
	   // transition.
	   overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);

		// unset handler
		NetManage.getSingleton().registerHandler(null);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
	    super.startActivityForResult(intent, requestCode);
	    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	
}
