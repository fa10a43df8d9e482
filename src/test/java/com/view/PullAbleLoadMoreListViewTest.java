package com.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PullAbleLoadMoreListViewTest {

    /**
     * Lists fetch their first page by themselves, and their next page when the user pulls up at the end of the list, but
     * not while a page is on its way nor once everything is loaded.
     */
    @Test
    public void pullingUpAtTheEndAsksForTheNextPageOnlyWhenMayLoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullAbleLoadMoreListView listView = new PullAbleLoadMoreListView(activity);
        activity.setContentView(listView);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c"}));
        final int[] arrayLoads = new int[1];
        listView.setOnLoadListener(new PullAbleLoadMoreListView.OnLoadListener() {
            @Override
            public void onLoad(PullAbleLoadMoreListView pullAbleLoadMoreListView) {
                arrayLoads[0]++;
            }
        });
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
        assertEquals(1, arrayLoads[0]);     // the first page

        pullUp(listView);
        assertEquals(2, arrayLoads[0]);

        listView.changeState(1);    // page requested
        pullUp(listView);
        listView.changeState(3);    // everything loaded
        pullUp(listView);
        assertEquals(2, arrayLoads[0]);

        listView.changeState(0);    // list refreshed
        pullUp(listView);
        assertEquals(3, arrayLoads[0]);
    }

    private static void pullUp(View view) {
        long now = SystemClock.uptimeMillis();
        // On the last row, slowly, so that the list comes to rest instead of flinging.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 120, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 100, MotionEvent.ACTION_MOVE, 240, 120 - i * 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1100, MotionEvent.ACTION_UP, 240, 20, 0));
        ShadowLooper.idleMainLooper();
    }
}
