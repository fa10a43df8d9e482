/*
 * Tests the sub-device screens of the recorder DVR0001; each test first logs in as demo and
 * reaches the main screen. The test reads the list, searches for devices waiting to pair, adds the
 * first one found, and then checks the list on a new screen. open() builds each screen straight
 * from an intent that carries the recorder's id, channel and type. The names() helper is also used
 * by MaPeripheralDevMaxActivityTest. Both helpers keep only the adapter items of type 1.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.jalrino.R;
import com.jalrino.StandInRun;
import com.tech.struct.StructAddDevice;
import com.tech.struct.StructDeviceClassify;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaPeripheralDevActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        // Logging in through the real login screen before each test sets up the session that the
        // screens opened later rely on.
        assertNotNull(StandInRun.waitForScreen(login, MaMainActivity.class, 60000));
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /**
     * The recorder lists its sub-devices; a search finds the two waiting to pair, and the one added joins the list,
     * with the control type (0, a plain device) that the recorder's other sub-devices carry.
     */
    @Test
    public void pairingASubDeviceAddsItToTheList() throws Exception {
        MaPeripheralDevActivity devices = open(MaPeripheralDevActivity.class);
        // An exact list checks the order of the names as well as the names.
        assertTrue(StandInRun.waitFor(() -> names(devices).equals(
                Arrays.asList("Colour lamp", "Desk lamp", "Door sensor")), StandInRun.ANSWER_MS));
        // The list screen is closed before the add screen is built, so the later check runs on a
        // new list screen.
        devices.finish();

        MaAddPeripheralDevActivity add = open(MaAddPeripheralDevActivity.class);
        // Tapping layout_config starts the search; the list then fills with the two devices found.
        add.findViewById(R.id.layout_config).performClick();
        ListView found = (ListView) add.findViewById(R.id.lv_setting_system);
        assertTrue(StandInRun.waitFor(() -> found.getAdapter().getCount() == 2, StandInRun.ANSWER_MS));
        // Rows in a ListView exist only after it is measured and laid out, and getChildAt(0) would
        // be null without this; 480 by 800 is simply a size big enough to show the rows.
        found.measure(0, 0);
        found.layout(0, 0, 480, 800);
        found.getChildAt(0).findViewById(R.id.btn_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms adding the first device found.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The item's add flag turning on shows that the recorder accepted the device.
        assertTrue(StandInRun.waitFor(() -> ((StructAddDevice) found.getAdapter().getItem(0)).isAdd(), StandInRun.ANSWER_MS));
        add.findViewById(R.id.layout_config).performClick();
        add.finish();

        MaPeripheralDevActivity again = open(MaPeripheralDevActivity.class);
        assertTrue(StandInRun.waitFor(() -> names(again).contains("Motion detector"), StandInRun.ANSWER_MS));
        // Four is the three earlier sub-devices plus the one just added.
        assertEquals(4, names(again).size());
        // The index from names() also fits devices(), because both walk the same items of type 1
        // in the same order.
        assertEquals("S32,0,255|0", devices(again).get(names(again).indexOf("Motion detector")).get("CtlType"));
    }

    /** The sub-devices' names in the list, under their type headings (MaPeripheralDevMaxActivityTest too). */
    static List<String> names(android.app.Activity screen) {
        List<String> listName = new ArrayList<String>();
        for (HashMap<String, Object> hmDev : devices(screen)) {
            listName.add(XmlDevice.getStrValue((String) hmDev.get("Name")));
        }
        return listName;
    }

    /** The sub-devices in the list, under their type headings, as the recorder answered them. */
    private static List<HashMap<String, Object>> devices(android.app.Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.lv_device);
        List<HashMap<String, Object>> listDev = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StructDeviceClassify item = (StructDeviceClassify) list.getAdapter().getItem(i);
            // Only items of type 1 carry a sub-device's map; all other items are skipped.
            if (item.getType() == 1) {
                listDev.add(item.getDevMap());
            }
        }
        return listDev;
    }

    /**
     * The screen is built straight from an intent, not by navigation, and every call makes a new
     * activity for DVR0001 on channel 4.
     */
    private <T extends android.app.Activity> T open(Class<T> cls) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        intent.putExtra("IT_DEV_ID", "DVR0001");
        intent.putExtra("IT_DEV_CH", 4);
        intent.putExtra("IT_DEV_TYPE", 0x50040004L);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
