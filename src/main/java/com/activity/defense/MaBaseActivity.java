/*
 * Base for the app's plain screens. It locks each screen to portrait and, on API 23 and up, draws
 * content under a transparent status bar with dark icons. Titles and the back button go through
 * the shared title bar views. onResume and onStop read and write the static foreground flag in
 * MaApplication, so NetProcess is set up only when a resume finds the app newly in front, and
 * destroyed only when a stop finds it gone to the background. Starting another screen and
 * finishing this one play opposite slide animations, so forward and back moves look mirrored.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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
 *	Activity (BaseActivity) Used as the base class
 */
public abstract class MaBaseActivity extends Activity {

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

            // OR-ing keeps the flags already set on the decor view. LAYOUT_STABLE with
            // LAYOUT_FULLSCREEN lets the layout extend under the status bar, and LIGHT_STATUS_BAR
            // darkens its icons so they stay readable on the transparent bar set below.
            int op = window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(op);

            // finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // ADJUST_PAN shifts the window up when the keyboard opens instead of resizing the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Writes to the tv_title view of the layout rather than the window title, so it only works
     * once setContentView has put tv_title on screen.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(titleId);
    }

    /**
     * Tying ib_left to finish() gives the back button the reverse slide animation and the handler
     * reset done in finish().
     */
    protected void setBackButton() {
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
            View view = findViewById(R.id.view_status_bar);
            view.setVisibility(View.GONE);
        }

        //Application to switch from background to the front foreground
        if (!MaApplication.isAppForeground() && AppUtil.isAppMainThreadOnForeground()) {

            // The flag is set before NetProcess.setup(), so it already reads foreground during
            // setup. The flag check above keeps another screen that resumes afterwards from
            // calling setup again.
            MaApplication.setIsAppForeground(true);

            NetProcess.setup();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        //Application to switch from the foreground of background
        if (MaApplication.isAppForeground() && !AppUtil.isAppMainThreadOnForeground()) {

            MaApplication.setIsAppForeground(false);

            NetProcess.destroy();
        }
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touchFlag;
        // Reached only for touches no view consumed. With a focused view, the touch hides the
        // keyboard and returns true only if the keyboard was actually hidden.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            touchFlag = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        } else {
            touchFlag = super.onTouchEvent(event);
        }

        return touchFlag;
    }

    @Override
    public void finish() {
        super.finish();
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
