/*
 * Checks that the Wi-Fi panel's switch scan screen lists two switches, each named with the switch
 * label and its number and shown with its address, once the list loads within ANSWER_MS.
 */
package com.activity.panel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingWirelessSwitchScanActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The Wi-Fi panel lists its Wi-Fi switches, each with its own address. */
    @Test
    public void theSwitchesAreListed() throws Exception {
        Activity switches = SettingRun.openWith("Porch Wi-Fi panel", MaB2cIndexNewActivity.class,
                R.id.iv_setting, R.string.setting_wireless, R.string.wireless_scan_switch).get();
        // The label is read from resources so the check holds in any locale; rows read as the
        // label, a space and the switch number.
        String strSwitch = switches.getString(R.string.wireless_switch);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(switches).containsAll(Arrays.asList(
                strSwitch + " 1", "5ECF7F000101", strSwitch + " 2", "5ECF7F000102")), StandInRun.ANSWER_MS));
    }
}
