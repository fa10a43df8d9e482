package com.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Drives the scroll wheels (NumberPickers) of a time or date dialog layout, found in their layout
 * order: hour and minute for initHourMinute (dialog_hour_minute), year, month and day for
 * initDateTimePicker (dialog_replay).
 */
public class WheelUtil {
    /** Years offered before the current one. */
    private static final int YEARS_BACK = 10;

    private List<NumberPicker> m_listWheel = new ArrayList<NumberPicker>();
    private int m_s32CurrentHour;
    private int m_s32CurrentMinute;

    public WheelUtil(View view) {
        findWheels(view);
    }

    public void setCurrentHour(int s32Hour) {
        m_s32CurrentHour = s32Hour;
    }

    public void setCurrentMinute(int s32Minute) {
        m_s32CurrentMinute = s32Minute;
    }

    /**
     * Hour 0-23 and minute 0-59, showing the values set by setCurrentHour/setCurrentMinute.
     */
    public void initHourMinute() {
        initWheel(m_listWheel.get(0), 0, 23, m_s32CurrentHour);
        initWheel(m_listWheel.get(1), 0, 59, m_s32CurrentMinute);
    }

    /**
     * Year (the last YEARS_BACK years up to this one), month 1-12 and day, showing today. The
     * days follow the chosen month and year.
     */
    public void initDateTimePicker() {
        Calendar calendar = Calendar.getInstance();
        int s32Year = calendar.get(Calendar.YEAR);
        initWheel(m_listWheel.get(0), s32Year - YEARS_BACK, s32Year, s32Year);
        initWheel(m_listWheel.get(1), 1, 12, calendar.get(Calendar.MONTH) + 1);
        initWheel(m_listWheel.get(2), 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int s32OldVal, int s32NewVal) {
                Calendar calendarMonth = Calendar.getInstance();
                calendarMonth.clear();
                calendarMonth.set(getYear(), getMonth() - 1, 1);
                // A day past the end of the new month moves to its last day.
                m_listWheel.get(2).setMaxValue(calendarMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        m_listWheel.get(0).setOnValueChangedListener(listener);
        m_listWheel.get(1).setOnValueChangedListener(listener);
    }

    public int gethours() {
        return m_listWheel.get(0).getValue();
    }

    public int getmins() {
        return m_listWheel.get(1).getValue();
    }

    public int getYear() {
        return m_listWheel.get(0).getValue();
    }

    /**
     * 1-12.
     */
    public int getMonth() {
        return m_listWheel.get(1).getValue();
    }

    public int getDay() {
        return m_listWheel.get(2).getValue();
    }

    private void initWheel(NumberPicker wheel, int s32Min, int s32Max, int s32Value) {
        wheel.setMinValue(s32Min);
        wheel.setMaxValue(s32Max);
        wheel.setValue(s32Value);
        wheel.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int s32Value) {
                return String.format(Locale.US, "%02d", s32Value);
            }
        });
    }

    private void findWheels(View view) {
        if (view instanceof NumberPicker) {
            m_listWheel.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                findWheels(viewGroup.getChildAt(i));
            }
        }
    }
}
