/*
 * Checks that AdapterSimpleEdit writes a flipped switch back into that row's StructEditItem, which
 * the bit setting screens later save. Two rows are given opposite starting states, so flipping
 * each one checks both directions.
 */
package com.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.jalrino.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdapterSimpleEditTest {

    /** The bit setting screens save the rows' states, so a flipped switch must land in its row. */
    @Test
    public void flippedSwitchOfACheckRowIsWrittenIntoTheRow() {
        List<StructEditItem> listEditItem = new ArrayList<>();
        // Both rows are made with 2 as the second argument, and the test relies on each resulting
        // row view holding the sbtn_zone_bypass switch.
        StructEditItem itemFirst = new StructEditItem("Bit 1", 2);
        StructEditItem itemSecond = new StructEditItem("Bit 2", 2);
        itemSecond.setEnable(true);
        listEditItem.add(itemFirst);
        listEditItem.add(itemSecond);
        AdapterSimpleEdit adapter = new AdapterSimpleEdit(RuntimeEnvironment.getApplication(), listEditItem);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // Each row view is built fresh with a null convertView, so the switch shows its own item's
        // state. Clicking turns the first item from off to on and the second from on to off.
        adapter.getView(0, null, parent).findViewById(R.id.sbtn_zone_bypass).performClick();
        adapter.getView(1, null, parent).findViewById(R.id.sbtn_zone_bypass).performClick();

        assertEquals(true, itemFirst.isEnable());
        assertEquals(false, itemSecond.isEnable());
    }
}
