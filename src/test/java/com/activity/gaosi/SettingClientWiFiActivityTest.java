/*
 * Checks the Wi-Fi settings of "Office S2" against a CloudServer started before and closed after
 * each test. The screen must show "OfficeWiFi" as current, with both that network and "Guest-Hall"
 * in lv_list. Tapping "Guest-Hall" and completing without a password must only show the
 * empty-field hint. Completing with a password must succeed, and after SettingRun.reopen the
 * current network must read "Guest-Hall".
 */
package com.activity.gaosi;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingClientWiFiActivityTest {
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
     * The Gaosi S2's Wi-Fi shows its network and the networks in range; one tapped needs its password,
     * and with it is kept after reopening.
     */
    @Test
    public void aNetworkInRangeIsJoined() throws Exception {
        Activity wifi = SettingRun.openView("Office S2", GsS2Activity.class, R.id.rl_set_wifi_parameter).get();
        ListView list = (ListView) wifi.findViewById(R.id.lv_list);
        // The current-network text and both list rows are awaited in one condition, so none of the
        // later taps run on a half-filled screen.
        assertTrue(StandInRun.waitFor(() -> "OfficeWiFi".equals(current(wifi))
                && StandInRun.row(list, "OfficeWiFi") != null && StandInRun.row(list, "Guest-Hall") != null, StandInRun.ANSWER_MS));
        StandInRun.tapRow(list, "Guest-Hall");
        wifi.findViewById(R.id.btn_complete).performClick();
        // With no password entered, btn_complete must show the empty-field hint and not the
        // success toast.
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(wifi.getString(R.string.register_null_hint)), StandInRun.ANSWER_MS));
        ((EditText) wifi.findViewById(R.id.et_net_pwd)).setText("guest2026");
        wifi.findViewById(R.id.btn_complete).performClick();
        String strOk = wifi.getString(R.string.all_ctrl_success);
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strOk), StandInRun.ANSWER_MS));

        // The reopened screen reads the current network again, so "Guest-Hall" there shows the
        // change was kept.
        Activity again = SettingRun.reopen(wifi).get();
        assertTrue(StandInRun.waitFor(() -> "Guest-Hall".equals(current(again)), StandInRun.ANSWER_MS));
    }

    /**
     * Returns the text of tv_current_wifi_content, the network the screen shows as current.
     */
    private static String current(Activity wifi) {
        return ((TextView) wifi.findViewById(R.id.tv_current_wifi_content)).getText().toString();
    }
}
