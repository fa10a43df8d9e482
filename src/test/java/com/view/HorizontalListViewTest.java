/*
 * Checks that HorizontalListView reports the adapter position under the finger for taps, both
 * before and after a drag scroll, and for long presses. It uses five 100 × 60 items in a 300 × 60
 * view, so three items are visible at a time. Touches are dispatched directly, and the main looper
 * is idled for the long press.
 */
package com.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

    /** The area strip selects the area tapped, also after scrolling, and edits the one held down. */
    @Test
    public void tapAndLongPressReportTheItemUnderTheFinger() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontalListView listView = new HorizontalListView(activity);
        activity.setContentView(listView);
        // Each item is 100 px wide, so the positions map to x ranges 0–100, 100–200, and so on.
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 5;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = new TextView(parent.getContext());
                textView.setText("area " + position);
                textView.setLayoutParams(new ViewGroup.LayoutParams(100, 60));
                return textView;
            }
        });
        // -1 marks a callback that has not fired; the first slot is for taps and the second for
        // long presses.
        final int[] arrayClicked = {-1, -1};
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                arrayClicked[0] = position;
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                arrayClicked[1] = position;
                return true;
            }
        });
        listView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 300, 60);

        // x = 150 falls in the second 100 px slot, position 1.
        tap(listView, 150);
        assertEquals(1, arrayClicked[0]);

        // Dragged 200 px to the left, the row shows areas 2 to 4.
        long now = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 30, 0));
        // Four moves of 50 px each, 200 ms apart, take the finger from 250 to 50, a 200 px drag to
        // the left.
        for (int i = 1; i <= 4; i++) {
            listView.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 200, MotionEvent.ACTION_MOVE, 250 - i * 50, 30, 0));
        }
        listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 50, 30, 0));
        // With a 200 px scroll, x = 150 lands at 350 in the row, which is position 3.
        tap(listView, 150);
        assertEquals(3, arrayClicked[0]);

        now = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 30, 0));
        // Idling two seconds with the finger down lets the long-press timer fire; x = 250 plus the
        // 200 px scroll is 450, which is position 4.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 250, 30, 0));
        assertEquals(4, arrayClicked[1]);
    }

    /**
     * A press and release 50 ms apart at y = 30, the middle of the 60 px row.
     */
    private static void tap(View view, float fX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fX, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, fX, 30, 0));
    }
}
