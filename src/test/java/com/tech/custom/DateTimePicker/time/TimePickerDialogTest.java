/*
 * Drives TimePickerDialog from taps on its dial to its listener. The dialog is shown with a start
 * time of 20:15. Its dial view is measured and laid out at 400 × 400 so that tap positions map to
 * clock positions. An hour tap and then a minute tap are followed by OK, and the hour of the day
 * and the minute the listener receives are checked.
 */
package com.tech.custom.DateTimePicker.time;

import static org.junit.Assert.assertArrayEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.jalrino.StandInRun;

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
        // Keeps the dialog open after the minute tap so that OK can be pressed.
        dialog.setCloseOnSingleTapMinute(false);
        dialog.show(activity.getSupportFragmentManager(), "timepicker");
        activity.getSupportFragmentManager().executePendingTransactions();

        RadialPickerLayout radialPickerLayout = StandInRun.find(dialog.getView(), RadialPickerLayout.class, null);
        // The dial is the layout's first child; with a 400 × 400 layout its centre is at (200,
        // 200).
        View viewDial = radialPickerLayout.getChildAt(0);
        viewDial.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        viewDial.layout(0, 0, 400, 400);
        // The point (360, 200) is 160 px right of the centre, which is three o'clock: hour 3,
        // which becomes 15 because 20:15 is in the afternoon.
        StandInRun.tap(viewDial, 360, 200);   // three o'clock on the hour dial
        // The point (200, 360) is straight below the centre, which is six o'clock on the minute
        // dial: 30 minutes.
        StandInRun.tap(viewDial, 200, 360);   // half past on the minute dial that follows
        StandInRun.find(dialog.getView(), Button.class, activity.getString(android.R.string.ok)).performClick();

        // Getting 15 rather than 3 shows that the afternoon was kept.
        assertArrayEquals(new int[] {15, 30}, arrayPicked);
    }
}
