/*
 * Drives HSVColorWheel and ColorWarmView with synthetic touch events after giving each a fixed
 * size with layout. The wheel test checks the hue and saturation reported while the finger moves
 * and once more on lift. The warm-bar test checks that only lifts report a percentage, taken from
 * the x position.
 */
package com.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorPickersTest {

    /**
     * The colour lamp is sent the hue and saturation under the finger (hue clockwise from three
     * o'clock, full saturation at the rim), also when the finger is lifted.
     */
    @Test
    public void colorWheelReportsHueAndSaturationUnderTheFinger() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HSVColorWheel colorWheel = new HSVColorWheel(activity);
        // With a 400 × 400 size the wheel's centre is at (200, 200).
        layout(colorWheel, 400, 400);
        colorWheel.setColor(0xFF4488CC);
        final List<float[]> listMoved = new ArrayList<float[]>();
        final List<float[]> listEnd = new ArrayList<float[]>();
        colorWheel.setListener(new HSVColorWheel.OnColorSelectedListener() {
            @Override
            public void colorSelected(Integer color) {
            }

            @Override
            public void colorSelectedHSV(float[] colorHSV) {
                listMoved.add(colorHSV);
            }

            @Override
            public void colorSelectedEndHSV(float[] colorHSV) {
                listEnd.add(colorHSV);
            }
        });

        long now = SystemClock.uptimeMillis();
        colorWheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
        // The finger moves 199 px straight down from the centre. Screen y grows downward, so this
        // is 90° clockwise from three o'clock, at the bottom edge where full saturation is
        // expected.
        colorWheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, 399, 0));
        colorWheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200, 399, 0));

        float[] arrayHsv = listMoved.get(listMoved.size() - 1);
        assertEquals(90f, arrayHsv[0], 0.01f);
        assertEquals(1f, arrayHsv[1], 0.001f);
        // The single lift gives exactly one end callback, carrying the same HSV as the last move.
        assertEquals(1, listEnd.size());
        assertArrayEquals(arrayHsv, listEnd.get(0), 0.001f);
    }

    /** The colour-temperature lamp is sent the percentage where the finger is lifted, warm end 0. */
    @Test
    public void warmBarReportsThePercentageWhereLetGo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorWarmView warmView = new ColorWarmView(activity);
        layout(warmView, 400, 60);
        final List<Integer> listPercent = new ArrayList<Integer>();
        warmView.setListener(new ColorWarmView.OnColorSelectedListener() {
            @Override
            public void colorSelected(Integer percent) {
                listPercent.add(percent);
            }
        });

        long now = SystemClock.uptimeMillis();
        // The first gesture presses in the middle, drags to x 399 and lifts there, giving 100. The
        // second gesture presses and lifts at x 0, giving 0. The presses and moves report nothing,
        // so there are two values.
        warmView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 30, 0));
        warmView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 399, 30, 0));
        warmView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 399, 30, 0));
        warmView.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_DOWN, 0, 30, 0));
        warmView.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 0, 30, 0));

        assertEquals(2, listPercent.size());
        assertEquals(100, (int) listPercent.get(0));
        assertEquals(0, (int) listPercent.get(1));
    }

    /**
     * Measuring with EXACTLY specs and then laying out gives the view its size without a parent.
     */
    private static void layout(View view, int s32Width, int s32Height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(s32Width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(s32Height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, s32Width, s32Height);
    }
}
