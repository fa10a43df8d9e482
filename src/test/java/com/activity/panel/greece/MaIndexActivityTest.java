/*
 * Tests the Greece home screens without a server. Each test builds the panel's row map by hand,
 * passes it under IT_HMDATA, and drives the activity through Robolectric's lifecycle. One checks
 * the module list and the intent its fourth entry starts; the other takes the MAX panel's home
 * through to destroy and checks that no receiver is left for ACTION_UPDATE_ALARM_STATUS.
 */
package com.activity.panel.greece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.activity.defense.MaRelateVideoActivity;
import com.jalrino.R;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaIndexActivityTest {

    /** The Greece panel home offers its four entries; the fourth opens the panel's related video. */
    @Test
    public void theFourthEntryOpensTheRelatedVideo() {
        HashMap<String, Object> hmPanel = new HashMap<String, Object>();
        hmPanel.put("DevId", "PANEL0001");
        // DevType goes in as the decimal string of 0x60000100L, not as a number.
        hmPanel.put("DevType", String.valueOf(0x60000100L));
        hmPanel.put("DevAlias", "Alarm panel");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaIndexActivity.class);
        intent.putExtra("IT_HMDATA", hmPanel);
        MaIndexActivity index = Robolectric.buildActivity(MaIndexActivity.class, intent).setup().get();

        ListView list = (ListView) index.findViewById(R.id.lv_module);
        assertEquals(4, list.getAdapter().getCount());
        // Position 3 is the fourth entry; Robolectric records the intent instead of starting the
        // screen.
        list.performItemClick(null, 3, 3);
        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(MaRelateVideoActivity.class.getName(), next.getComponent().getClassName());
        // The panel id must be passed on under IT_DEV_ID.
        assertEquals("PANEL0001", next.getStringExtra("IT_DEV_ID"));
    }

    /** The MAX panel's Greece home, once left, no longer listens for alarm state broadcasts. */
    @Test
    public void theMaxPanelHomeLeftStopsListening() {
        HashMap<String, Object> hmPanel = new HashMap<String, Object>();
        hmPanel.put("DevId", "MAXPANEL01");
        hmPanel.put("DevType", String.valueOf(0x63000000L));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaIndexExActivity.class);
        intent.putExtra("IT_HMDATA", hmPanel);
        // The full lifecycle runs through destroy, so any receiver registered along the way must
        // have been unregistered by then.
        Robolectric.buildActivity(MaIndexExActivity.class, intent).setup().pause().stop().destroy();
        // An empty result means no registered receiver matches the action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent("ACTION_UPDATE_ALARM_STATUS")).isEmpty());
    }
}
