/*
 * Checks renaming a switch on the host "HOST0093" against a CloudServer started before and closed
 * after each test. DeviceListRun opens HbB2cIndexNewActivity, whose lv_device must list "Bath
 * switch" and "Pump". A long click on "Bath switch", the edit-switch-1 entry and tv_sure rename it
 * to "Vanity", which a success toast confirms. After run.back, the host is opened again; the
 * renamed row must show, and the first item's device map is checked.
 */
package com.activity.hebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;
import com.tech.struct.StructDeviceClassify;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class HbB2cIndexNewActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /**
     * The 0x93 host's screen lists its two switch sub-devices; a switch renamed there keeps its name on reopening,
     * and its sub-device its number in the host's own range (0 to 255).
     */
    @Test
    public void aRenamedSwitchKeepsItsName() throws Exception {
        DeviceListRun run = new DeviceListRun();
        // run.row gives the host's position in the device list, and a negative value means it is
        // not there yet.
        assertTrue(StandInRun.waitFor(() -> run.row("HOST0093") >= 0, StandInRun.ANSWER_MS));
        ActivityController<HbB2cIndexNewActivity> host = run.open("HOST0093", HbB2cIndexNewActivity.class);
        ListView list = (ListView) host.get().findViewById(R.id.lv_device);
        assertTrue(StandInRun.waitFor(() -> StandInRun.row(list, "Bath switch") != null
                && StandInRun.row(list, "Pump") != null, StandInRun.ANSWER_MS));

        // The long click goes on the row's layout_smart_device; the dialog it opens offers
        // tv_edit_switch_1, which opens the name dialog.
        StandInRun.row(list, "Bath switch").findViewById(R.id.layout_smart_device).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_edit_switch_1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_edit_name)).setText("Vanity");
        dialog.findViewById(R.id.tv_sure).performClick();
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(host.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));
        // The host screen is left through run.back before the host is opened again from the list.
        run.back(host);

        ActivityController<HbB2cIndexNewActivity> again = run.open("HOST0093", HbB2cIndexNewActivity.class);
        ListView listAgain = (ListView) again.get().findViewById(R.id.lv_device);
        assertTrue(StandInRun.waitFor(() -> StandInRun.row(listAgain, "Vanity") != null, StandInRun.ANSWER_MS));
        // Item 0 of the reopened adapter is the "Bath switch" sub-device, read as a
        // StructDeviceClassify.
        HashMap<String, Object> hmBath = ((StructDeviceClassify) listAgain.getAdapter().getItem(0)).getDevMap();
        // The sub-device's own Name entry is still "Bath switch" while the row shows "Vanity", so
        // the rename was applied to the switch label only.
        assertEquals("STR,32|Bath switch", hmBath.get("Name"));
        // The DevNo entry carries the range 0 to 255 and the value 1, which lies within it.
        assertEquals("S32,0,255|1", hmBath.get("DevNo"));
    }
}
