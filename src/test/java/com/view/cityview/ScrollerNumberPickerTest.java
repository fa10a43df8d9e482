package com.view.cityview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollerNumberPickerTest {

    /** The address dialog takes the item resting in the middle row once the wheel is let go. */
    @Test
    public void draggingUpTwoRowsChoosesTheThirdEntry() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.entries, "@android:array/phoneTypes").build();
        ScrollerNumberPicker picker = new ScrollerNumberPicker(activity, attrs);
        String[] arrayEntries = activity.getResources().getStringArray(android.R.array.phoneTypes);
        assertEquals(arrayEntries[0], picker.getSelectedText());

        float fRow = 40 * activity.getResources().getDisplayMetrics().density;
        picker.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (5 * fRow), View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 200, (int) (5 * fRow));
        long now = SystemClock.uptimeMillis();
        float fStartY = 4 * fRow;
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fStartY, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, fStartY - fRow, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, fStartY - 2.2f * fRow, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, fStartY - 2.2f * fRow, 0));

        assertEquals(arrayEntries[2], picker.getSelectedText());
    }
}
