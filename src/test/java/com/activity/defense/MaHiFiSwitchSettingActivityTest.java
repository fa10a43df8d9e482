package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.jalrino.DeviceListRun;
import com.jalrino.PushService;
import com.jalrino.R;
import com.jalrino.StandInRun;
import com.tech.struct.StructDeviceClassify;
import com.tech.xml.XmlDevice;
import com.view.SlipButton;

import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaHiFiSwitchSettingActivityTest {
    private CloudServer m_server;
    /**
     * Only a test that starts the push service sets this, so teardown destroys the service only
     * when this is not null.
     */
    private ServiceController<PushService> m_push;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        if (m_push != null) {
            m_push.destroy();
        }
        m_server.close();
    }

    /**
     * The 0x66 panel's switches: the two are listed; one turned on is reported back by the panel
     * (success shown) and shows on when the list opens again, its state still in the panel's range (1 on, 2 off).
     */
    @Test
    public void aSwitchTurnedOnIsOnWhenOpenedAgain() throws Exception {
        DeviceListRun run = new DeviceListRun();
        m_push = StandInRun.startPush();
        // The panel can be opened only once it is in the device list, so the test waits for its
        // row index to turn non-negative.
        assertTrue(StandInRun.waitFor(() -> run.row("PANEL0066") >= 0, StandInRun.ANSWER_MS));
        ActivityController<MaB2cIndexNewActivity> panel = run.open("PANEL0066", MaB2cIndexNewActivity.class);
        ListView list = switches(panel.get());
        assertTrue(StandInRun.waitFor(() -> StandInRun.row(list, "Hall switch") != null
                && StandInRun.row(list, "Porch light") != null, StandInRun.ANSWER_MS));
        SlipButton light = (SlipButton) StandInRun.row(list, "Porch light").findViewById(R.id.sbtn_smart_swith_1);
        // The switch starts off, so finding it on later proves the click and not data the screen
        // already had.
        assertFalse(light.isSelect());
        light.performClick();
        String strOk = RuntimeEnvironment.getApplication().getString(R.string.all_ctrl_success);
        assertTrue(StandInRun.waitFor(() -> strOk.equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));
        ((Activity) list.getContext()).finish();

        // The same panel controller is reused, so this tap builds a new switch screen whose states
        // must come from the server again.
        ListView again = switches(panel.get());
        // This wait has a fixed limit of 10000 ms instead of ANSWER_MS.
        assertTrue(StandInRun.waitFor(() -> StandInRun.row(again, "Porch light") != null
                && ((SlipButton) StandInRun.row(again, "Porch light").findViewById(R.id.sbtn_smart_swith_1)).isSelect(),
                10000));
        assertEquals("S32,1,2|1", switchState(again, "Porch light"));
    }

    /** The state of a sub-device's first switch, as the screen got it from the panel. */
    @SuppressWarnings("unchecked")
    private static String switchState(ListView list, String strName) {
        // Every adapter item is checked against the decoded Name in its device map; the first
        // match wins, and a name that is not listed gives null, which fails the equals check in
        // the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            HashMap<String, Object> hmDev = ((StructDeviceClassify) list.getAdapter().getItem(i)).getDevMap();
            if (strName.equals(XmlDevice.getStrValue((String) hmDev.get("Name")))) {
                // Only the first entry of the Sn list is read, so for a device with several
                // switches this reports just the first one.
                return ((List<HashMap<String, String>>) hmDev.get("Sn")).get(0).get("OnOffStatus");
            }
        }
        return null;
    }

    /** Taps the panel's switch button; the list of the screen it opens. */
    private static ListView switches(Activity panel) throws Exception {
        panel.findViewById(R.id.btn_switch).performClick();
        Activity screen = StandInRun.startNext(panel);
        // If the button leads anywhere else, the test fails here, before the list is looked up.
        assertTrue(screen instanceof MaHiFiSwitchSettingActivity);
        return (ListView) screen.findViewById(R.id.lv_device);
    }
}
