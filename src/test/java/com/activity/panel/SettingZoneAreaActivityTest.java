/*
 * Checks the 66 panel's zone screens. One zone is renamed and its type changed, then the zone list
 * is reopened to check the name shown and the data it passes on. Setup opens the panel's settings
 * menu once and keeps it in m_menu, and open taps the menu's zone row each time. The zone screen's
 * editor and type list are built from the intents it starts, and their results go back with
 * receiveResult. The final checks read the raw Name and Type values from the IT_HMDATA map that
 * the zone row passes to its screen.
 */
package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.activity.defense.MaEditParaActivity;
import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingZoneAreaActivityTest {
    private CloudServer m_server;
    /**
     * The settings menu is opened once per test and stays alive, so open can start the zone list
     * from it twice.
     */
    private Activity m_menu;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
        // The panel screen is opened from its device list row and its settings icon tapped;
        // startNext gives the menu it starts.
        Activity panel = new DeviceListRun().open("PANEL0066", MaB2cIndexNewActivity.class).get();
        panel.findViewById(R.id.iv_setting).performClick();
        m_menu = StandInRun.startNext(panel);
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /**
     * The 66 panel lists its zones; a name past the panel's maximum (32) is refused, a longer one within it kept,
     * and a zone type picked is kept in the panel's own form of the type (its name IN and the number picked).
     */
    @Test
    public void aRenamedZoneIsKept() throws Exception {
        SettingZoneAreaActivity zones = open();
        ((ListView) zones.findViewById(R.id.lv_list)).performItemClick(null, 1, 1);
        // The zone screen is built from the intent the list row tap started, and its controller is
        // kept for the pause and resume later.
        ActivityController<SettingSingleZoneAreaActivity> zone = Robolectric.buildActivity(
                SettingSingleZoneAreaActivity.class, shadowOf(zones).getNextStartedActivity()).setup();

        ((ListView) zone.get().findViewById(R.id.lv_setting_system)).performItemClick(null, 0, 0);
        // The first row of the zone screen is tapped to start the name editor.
        Intent intent = shadowOf(zone.get()).getNextStartedActivity();
        MaEditParaActivity edit = Robolectric.buildActivity(MaEditParaActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.edt_content)).setText("Upstairs hallway by the guest room");
        edit.findViewById(R.id.btn_right).performClick();
        // "Upstairs hallway by the guest room" has 34 characters, two past the maximum of 32, so
        // the editor shows this toast and stays open.
        String strTooLong = edit.getString(R.string.all_set_input_reach_max);
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strTooLong), 2000));
        ((EditText) edit.findViewById(R.id.edt_content)).setText("Upstairs hallway");
        edit.findViewById(R.id.btn_right).performClick();
        // The 16-character name is accepted, so the editor finishes at once with its result set.
        assertTrue(edit.isFinishing());
        shadowOf(zone.get()).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        ((ListView) zone.get().findViewById(R.id.lv_setting_system)).performItemClick(null, 1, 1);
        // The second row of the zone screen is tapped to start the type list.
        Intent typeIntent = shadowOf(zone.get()).getNextStartedActivity();
        SettingSimpleListActivity types = Robolectric.buildActivity(SettingSimpleListActivity.class, typeIntent).setup().get();
        ((ListView) types.findViewById(R.id.lv_setting_system)).performItemClick(null, 2, 2);
        // The list screen's result, with the item at position 2 tapped, goes back under the type
        // intent.
        shadowOf(zone.get()).receiveResult(typeIntent, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        // The zone screen is paused and resumed, as on return from another screen, before it
        // saves.
        zone.pause().resume();
        zone.get().findViewById(R.id.btn_right).performClick();
        // The save is seen as the zone screen finishing, since no toast is checked here.
        assertTrue(StandInRun.waitFor(zone.get()::isFinishing, StandInRun.ANSWER_MS));
        // Finishing the old zone list leaves the second open to build a new one that loads from
        // the panel.
        zones.finish();

        SettingZoneAreaActivity again = open();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).contains("Upstairs hallway"), StandInRun.ANSWER_MS));
        ((ListView) again.findViewById(R.id.lv_list)).performItemClick(null, 1, 1);
        // Tapping the zone row again starts its screen with the zone's data map under IT_HMDATA,
        // read here without building that screen.
        Map<?, ?> hmZone = (Map<?, ?>) shadowOf(again).getNextStartedActivity().getSerializableExtra("IT_HMDATA");
        // The stored name has the 32 maximum in its prefix, ahead of the new text.
        assertEquals("STR,32|Upstairs hallway", hmZone.get("Name"));
        // The type is kept as IN with the number picked, 2.
        assertEquals("TYP,IN|2", hmZone.get("Type"));
    }

    private SettingZoneAreaActivity open() throws Exception {
        // The zone row is found by its label from resources and tapped in the menu's list.
        StandInRun.tapRow((ListView) m_menu.findViewById(R.id.lv_setting_system), m_menu.getString(R.string.setting_zone));
        SettingZoneAreaActivity zones = (SettingZoneAreaActivity) StandInRun.startNext(m_menu);
        ListView list = (ListView) zones.findViewById(R.id.lv_list);
        // The wrapped adapter's count leaves out header and footer views, so exactly the panel's
        // two zones are counted.
        assertTrue(StandInRun.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2, StandInRun.ANSWER_MS));
        // Back door, the other zone, must be listed as well.
        assertTrue(StandInRun.visibleTexts(zones).contains("Back door"));
        return zones;
    }
}
