/*
 * Robolectric test that each lamp screen's "on" key sends the open number its screen took from the
 * action list. Before each case a CloudServer starts and the user logs in as demo. switchOn opens
 * the sub-device list of recorder DVR0001 on channel 4 and taps the named lamp. It polls the lamp
 * screen's private m_s32CmdOpen field through reflection until it is non-zero, then presses on and
 * waits for the success toast. Afterwards lamp reads the list's type-1 rows, and the test compares
 * the Cmd value the recorder holds for each lamp.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.jalrino.R;
import com.jalrino.StandInRun;
import com.tech.struct.StructDeviceClassify;
import com.tech.xml.XmlDevice;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaDevColorLedActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        // waitForScreen must return the main screen within 60 s, so no case starts logged out.
        assertNotNull(StandInRun.waitForScreen(login, MaMainActivity.class, 60000));
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /**
     * Each lamp's "on" sends the number its action list gives (Home/GetDevActList): 11 for the
     * colour lamp, 21 for the desk lamp, which the recorder then holds as the lamp's last control.
     */
    @Test
    public void onSendsTheActionsNumber() throws Exception {
        switchOn("Colour lamp", MaDevColorLedActivity.class);
        switchOn("Desk lamp", MaDevColorTempLedActivity.class);
        MaPeripheralDevActivity devices = open();
        // Both lamps were switched on before this screen opened, and the wait lets the
        // server-filled rows arrive before their Cmd values are read.
        assertTrue(StandInRun.waitFor(() -> lamp(devices, "Desk lamp") != null, StandInRun.ANSWER_MS));
        // getS32Value turns the row's Cmd string into the int compared here.
        assertEquals(11, XmlDevice.getS32Value((String) lamp(devices, "Colour lamp").get("Cmd")));
        assertEquals(21, XmlDevice.getS32Value((String) lamp(devices, "Desk lamp").get("Cmd")));
    }

    /** Taps the lamp in the recorder's sub-devices, waits for its actions, presses "on". */
    private void switchOn(String strName, Class<? extends Activity> cls) throws Exception {
        MaPeripheralDevActivity devices = open();
        ListView list = (ListView) devices.findViewById(R.id.lv_device);
        // StandInRun.row returns null until a row with this name is in the list, and waitFor polls
        // it.
        assertTrue(StandInRun.waitFor(() -> StandInRun.row(list, strName) != null, StandInRun.ANSWER_MS));
        StandInRun.row(list, strName).findViewById(R.id.layout_smart_device).performClick();
        Activity lamp = StandInRun.startNext(devices);
        assertTrue(cls.isInstance(lamp));
        // getDeclaredField throws NoSuchFieldException if cls declares no m_s32CmdOpen, and that
        // ends the test.
        Field field = cls.getDeclaredField("m_s32CmdOpen");
        field.setAccessible(true);
        // The test waits until the field is non-zero because it holds 0 until the action list
        // arrives, and pressing on earlier would send 0.
        assertTrue(StandInRun.waitFor(() -> cmdOpen(field, lamp) != 0, StandInRun.ANSWER_MS));
        // Earlier toasts are cleared, so the success check sees only the toast from this press.
        ShadowToast.reset();
        lamp.findViewById(R.id.btn_open).performClick();
        String strOk = RuntimeEnvironment.getApplication().getString(R.string.all_ctrl_success);
        assertTrue(StandInRun.waitFor(() -> strOk.equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));
        // Both screens are finished, so the next switchOn opens fresh ones.
        lamp.finish();
        devices.finish();
    }

    /** The "on" number the screen took from the action list (0 until the list came). */
    private static int cmdOpen(Field field, Activity lamp) {
        try {
            return field.getInt(lamp);
        } catch (IllegalAccessException e) {
            // An access failure becomes an AssertionError, which fails the test from inside
            // waitFor's lambda.
            throw new AssertionError(e);
        }
    }

    /**
     * lamp returns the device map of the first adapter item of type 1 whose Name value equals
     * strName. It returns null when no item matches, which the wait above relies on.
     */
    private static HashMap<String, Object> lamp(MaPeripheralDevActivity screen, String strName) {
        ListView list = (ListView) screen.findViewById(R.id.lv_device);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StructDeviceClassify item = (StructDeviceClassify) list.getAdapter().getItem(i);
            if (item.getType() == 1 && strName.equals(XmlDevice.getStrValue((String) item.getDevMap().get("Name")))) {
                return item.getDevMap();
            }
        }
        return null;
    }

    private static MaPeripheralDevActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaPeripheralDevActivity.class);
        // The extras name the recorder DVR0001, channel 4, and its device type as a long, and
        // setup runs create, start and resume.
        intent.putExtra("IT_DEV_ID", "DVR0001");
        intent.putExtra("IT_DEV_CH", 4);
        intent.putExtra("IT_DEV_TYPE", 0x50040004L);
        return Robolectric.buildActivity(MaPeripheralDevActivity.class, intent).setup().get();
    }
}
