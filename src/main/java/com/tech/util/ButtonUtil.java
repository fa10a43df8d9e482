/*
 * Looks up a view by id, either in an activity's content or below a given view, casts it to Button
 * or RelativeLayout, attaches the click listener and returns the view so the caller can keep a
 * reference to it. The Activity and View overloads differ only in where the search starts.
 */
package com.tech.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * @Description 查找按钮/布局并设置点击监听器, 返回找到的控件
 */
public class ButtonUtil {

    public static Button setButtonListener(Activity activity, int s32ViewId, View.OnClickListener onClickListener) {
        // The id must name a Button in the searched tree: a missing id gives null and the next
        // call throws, and any other view type fails the cast.
        Button button = (Button) activity.findViewById(s32ViewId);
        button.setOnClickListener(onClickListener);
        return button;
    }

    public static Button setButtonListener(View v, int s32ViewId, View.OnClickListener onClickListener) {
        Button button = (Button) v.findViewById(s32ViewId);
        button.setOnClickListener(onClickListener);
        return button;
    }

    public static RelativeLayout setRelativeLayout(Activity activity, int s32ViewId, View.OnClickListener onClickListener) {
        RelativeLayout relativeLayout = (RelativeLayout) activity.findViewById(s32ViewId);
        relativeLayout.setOnClickListener(onClickListener);
        return relativeLayout;
    }

    public static RelativeLayout setRelativeLayout(View v, int s32ViewId, View.OnClickListener onClickListener) {
        RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(s32ViewId);
        relativeLayout.setOnClickListener(onClickListener);
        return relativeLayout;
    }
}
