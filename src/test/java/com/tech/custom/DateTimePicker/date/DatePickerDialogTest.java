/*
 * Drives DatePickerDialog from a tap to its listener inside a bare FragmentActivity. The dialog is
 * shown and its pending transaction executed so that its view exists. The test then taps day 29 in
 * the days grid and presses OK, and checks the year, month and day the listener receives.
 */
package com.tech.custom.DateTimePicker.date;

import static org.junit.Assert.assertArrayEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.GridView;

import com.jalrino.StandInRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {

    /** The time server screen builds "YYYY.MM.DD." from the picked date, adding 1 to the month it gets. */
    @Test
    public void tappedDayIsHandedOverOnDoneWithTheMonthCountedFromZero() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final int[] arrayPicked = new int[3];
        // The dialog opens on 2024, month 1, day 10; month 1 is February, because months count
        // from zero.
        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                arrayPicked[0] = year;
                arrayPicked[1] = month;
                arrayPicked[2] = day;
            }
        }, 2024, 1, 10, false);
        dialog.setYearRange(2000, 2099);
        // Keeps the dialog open after the day is tapped, so that pressing OK is what hands the
        // date over.
        dialog.setCloseOnSingleTapDay(false);
        dialog.show(activity.getSupportFragmentManager(), "datepicker");
        // show() only queues the fragment transaction; executing it now makes getView() non-null
        // for the searches below.
        activity.getSupportFragmentManager().executePendingTransactions();

        GridView gvDays = StandInRun.find(dialog.getView(), GridView.class, null);
        for (int i = 0; i < gvDays.getAdapter().getCount(); i++) {
            // Grid items compare as Integer values; February 2024 has a 29th because 2024 is a
            // leap year.
            if (Integer.valueOf(29).equals(gvDays.getAdapter().getItem(i))) {
                gvDays.performItemClick(gvDays.getAdapter().getView(i, null, gvDays), i, i);
            }
        }
        StandInRun.find(dialog.getView(), Button.class, activity.getString(android.R.string.ok)).performClick();

        // The month comes back as 1, unchanged and still counted from zero, not 2.
        assertArrayEquals(new int[] {2024, 1, 29}, arrayPicked);
    }
}
