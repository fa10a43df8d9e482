package com.tech.custom.DateTimePicker.time;

import static org.junit.Assert.assertArrayEquals;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimePickerDialogTest {

    /** On the 12-hour dial an afternoon time stays in the afternoon; the listener gets the hour of the day. */
    @Test
    public void hourThenMinuteTappedOnTheDialAreHandedOverOnDone() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final int[] arrayPicked = new int[2];
        TimePickerDialog dialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                arrayPicked[0] = hourOfDay;
                arrayPicked[1] = minute;
            }
        }, 20, 15, false, false);
        dialog.setCloseOnSingleTapMinute(false);
        dialog.show(activity.getSupportFragmentManager(), "timepicker");
        activity.getSupportFragmentManager().executePendingTransactions();

        RadialPickerLayout radialPickerLayout = find(dialog.getView(), RadialPickerLayout.class);
        View viewDial = radialPickerLayout.getChildAt(0);
        viewDial.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        viewDial.layout(0, 0, 400, 400);
        tap(viewDial, 360, 200);   // three o'clock on the hour dial
        tap(viewDial, 200, 360);   // half past on the minute dial that follows
        findDone(dialog.getView(), activity.getString(android.R.string.ok)).performClick();

        assertArrayEquals(new int[] {15, 30}, arrayPicked);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Button findDone(View view, String strText) {
        if (view instanceof Button && strText.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findDone(((ViewGroup) view).getChildAt(i), strText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
