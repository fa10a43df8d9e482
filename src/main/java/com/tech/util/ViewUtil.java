/*
 * Wires click listeners to views and reads screen measurements. The setViewListener variants find
 * the view by id in an Activity or a parent view, attach the listener and return the view so
 * callers can keep it. Screen size and dp/px conversion read display metrics through the
 * application context; only getScreenDisplay uses the context passed in.
 */
package com.tech.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.MaApplication;

/**
 * @Description 设置view监听器
 */
public class ViewUtil {
    public static View setViewListener(View view, View.OnClickListener OnClickListener) {
        view.setOnClickListener(OnClickListener);
        return view;
    }

    public static View setViewListener(Activity activity, int s32ViewId, View.OnClickListener OnClickListener) {
        // findViewById returns null when the id is not in the current layout, and the next line
        // then throws NullPointerException.
        View view = activity.findViewById(s32ViewId);
        view.setOnClickListener(OnClickListener);
        return view;
    }

    public static View setViewListener(View v, int s32ViewId, View.OnClickListener OnClickListener) {
        View view = v.findViewById(s32ViewId);
        view.setOnClickListener(OnClickListener);
        return view;
    }

    public static View setViewLongListener(Activity activity, int s32ViewId, View.OnLongClickListener onLongClickListener) {
        View view = activity.findViewById(s32ViewId);
        view.setOnLongClickListener(onLongClickListener);
        return view;
    }

    // 获取当前屏幕的宽度
    @SuppressWarnings("deprecation")
	public static int getWindowWidth() {
        WindowManager wm = (WindowManager)MaApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        return mScreenWidth;
    }

    // 获取当前屏幕的高度
    @SuppressWarnings("deprecation")
    public static int getWindowHeight() {
    	WindowManager wm = (WindowManager)MaApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int mScreenHeigh = dm.heightPixels;
        return mScreenHeigh;
    }

    public static int dp2px(int s32DpValue) {
        float fScale = MaApplication.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5
        // = 28 px.
        return (int)(s32DpValue * fScale + 0.5f);
    }

    public static int px2dp(int s32PxValue) {
        float fScale = MaApplication.getContext().getResources().getDisplayMetrics().density;
        // The same rounding the other way: 28 px at density 2.75 gives 10.18 + 0.5, which
        // truncates to 10 dp.
        return (int)(s32PxValue / fScale + 0.5f);
    }
    
    public static int[] getScreenDisplay(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // The result holds the width at index 0 and the height at index 1, both in pixels.
        int[] result = new int[]{width, height};
        return result;
    }
}
