package com.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
public class SlipButtonTest {

    /**
     * Switch rows send a request for each change the user makes: a tap toggles, a drag lands on the
     * side it is let go on, and the state a screen sets from a reply reaches no listener.
     */
    @Test
    public void userChangesReachTheListenerButSetSelectDoesNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlipButton slipButton = new SlipButton(activity);
        slipButton.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        slipButton.layout(0, 0, 100, 40);
        final List<Boolean> listChanged = new ArrayList<Boolean>();
        slipButton.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(View view, boolean bIsCheckState) {
                listChanged.add(bIsCheckState);
            }
        });

        slipButton.setSelect(true);
        assertTrue(slipButton.isSelect());
        assertTrue(listChanged.isEmpty());

        touch(slipButton, 50, 50);          // tap: on -> off
        assertFalse(slipButton.isSelect());
        touch(slipButton, 10, 95);          // drag to the right end: off -> on
        assertTrue(slipButton.isSelect());
        touch(slipButton, 90, 70);          // drag ending on the right half: stays on, no report

        assertEquals(2, listChanged.size());
        assertFalse(listChanged.get(0));
        assertTrue(listChanged.get(1));
    }

    private static void touch(View view, float fFromX, float fToX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fFromX, 20, 0));
        if (fFromX != fToX) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (fFromX + fToX) / 2, 20, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, fToX, 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, fToX, 20, 0));
    }
}
