/*
 * Checks that the auto-code learning screen of the online Wi-Fi panel WIFIPANEL02 first lists two
 * devices. Pressing iv_more must then give a success toast and add device 7C5E0033 as a third row.
 * The test walks the menus itself, one startNext at a time, from the panel screen through settings
 * and wireless to learning. A CloudServer is opened before the test and closed after it.
 */
package com.activity.panel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingFskWirelessConfigActivityTest {
    /**
     * Server handle for this test instance, opened before each test and closed after it.
     */
    private CloudServer m_server;
    /**
     * A DeviceListRun made anew for each test; it opens the panel screen below.
     */
    private DeviceListRun m_run;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
        m_run = new DeviceListRun();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The online Wi-Fi panel's wireless menu lists its two devices; learning adds the one waiting in range. */
    @Test
    public void learningAddsTheDeviceInRange() throws Exception {
        // The panel is opened by its device ID through the device list helper.
        ActivityController<MaB2cIndexNewActivity> panel = m_run.open("WIFIPANEL02", MaB2cIndexNewActivity.class);
        panel.get().findViewById(R.id.iv_setting).performClick();
        // Each tap only requests a screen; startNext starts that screen so the next step can act
        // on it.
        Activity menu = StandInRun.startNext(panel.get());
        StandInRun.tapRow((ListView) menu.findViewById(R.id.lv_setting_system), menu.getString(R.string.setting_wireless));
        Activity wireless = StandInRun.startNext(menu);
        StandInRun.tapRow((ListView) wireless.findViewById(R.id.lv_setting_system), wireless.getString(R.string.wireless_auto_code));
        // The cast needs the learning screen to be the one started from the wireless auto-code
        // row.
        SettingFskWirelessConfigActivity screen = (SettingFskWirelessConfigActivity) StandInRun.startNext(wireless);
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        // Two rows must be loaded before learning starts, so the later count of 3 shows one device
        // added.
        assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 2, StandInRun.ANSWER_MS));

        // iv_more starts learning on the panel.
        screen.findViewById(R.id.iv_more).performClick();
        String strSuccess = screen.getString(R.string.all_ctrl_success);
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strSuccess), StandInRun.ANSWER_MS));
        // The count and the new ID are waited for after the toast, because the list may refresh
        // later than the answer.
        assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 3, StandInRun.ANSWER_MS));
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(screen).contains("7C5E0033"), StandInRun.ANSWER_MS));
    }
}
