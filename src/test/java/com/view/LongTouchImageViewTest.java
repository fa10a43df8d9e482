/*
 * Checks that LongTouchImageView calls its listener only when a press lasts the full click time.
 * The test uses a 29-second press and then an uninterrupted 30-second one, advancing time by
 * idling the main looper while the finger is down.
 */
package com.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LongTouchImageViewTest {

    /** The About screen opens its hidden dialog only after the logo is held the whole 30 s. */
    @Test
    public void onlyAPressHeldForTheClickTimeIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LongTouchImageView imageView = new LongTouchImageView(activity);
        activity.setContentView(imageView);
        // The click time is 30 000 ms.
        imageView.setClickTime(30000);
        final int[] arrayCount = new int[1];
        imageView.setMyLongTouchListener(new LongTouchImageView.OnMyLongTouchListener() {
            @Override
            public void onMyLongTouch() {
                arrayCount[0]++;
            }
        });

        long now = SystemClock.uptimeMillis();
        imageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        // The press is released after 29 s, and idling 5 more seconds shows that the release
        // cancelled the pending call.
        imageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 29000, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(0, arrayCount[0]);

        now = SystemClock.uptimeMillis();
        imageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // With the finger still down, 30 s is enough for the listener to fire once, before any
        // release.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(1, arrayCount[0]);
        // The release afterwards only ends the gesture; nothing is asserted about it.
        imageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 31000, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
