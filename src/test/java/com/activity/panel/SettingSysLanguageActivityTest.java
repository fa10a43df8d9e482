/*
 * Checks that the HiFi host's language screen shows the language in use and keeps a new pick,
 * under Robolectric with a CloudServer started before each test and closed after it. The test
 * opens the screen through the host's settings menu and waits for the list to fill, then taps
 * another row and saves. It then reopens the screen to read the mark again. marked finds the
 * marked row by building each adapter row and checking whether its tick is visible.
 */
package com.activity.panel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaHiFiHostCtrlNewActivity;
import com.jalrino.R;
import com.jalrino.SettingRun;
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
public class SettingSysLanguageActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The HiFi host lists its languages with the one in use marked; another one picked is kept. */
    @Test
    public void aPickedLanguageIsKept() throws Exception {
        ActivityController<? extends Activity> language = SettingRun.openWith("Living room HiFi", MaHiFiHostCtrlNewActivity.class,
                R.id.iv_setting, R.string.setting_system, R.string.setting_sys_language);
        ListView list = (ListView) language.get().findViewById(R.id.lv_settings);
        // The list fills asynchronously, so this polls for up to ANSWER_MS and passes only once
        // there are three rows and English is the marked one.
        assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 3 && marked(list).equals("English"), StandInRun.ANSWER_MS));
        StandInRun.tapRow(list, "Korean");
        // The right-hand button saves the pick, and the success toast is awaited as the sign that
        // the save went through.
        language.get().findViewById(R.id.btn_right).performClick();
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(language.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        // A second screen is opened, so the mark it shows must come from what that screen loads
        // rather than from the first screen's list.
        ListView again = (ListView) SettingRun.reopen(language.get()).get().findViewById(R.id.lv_settings);
        assertTrue(StandInRun.waitFor(() -> again.getAdapter().getCount() == 3 && marked(again).equals("Korean"), StandInRun.ANSWER_MS));
    }

    /** The language whose row shows the mark. */
    private static String marked(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so the check does not rely
            // on the ListView having laid out its children.
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.iv_select).getVisibility() == View.VISIBLE) {
                return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
            }
        }
        // With no row marked, the empty string lets the waitFor predicate stay false and keep
        // polling instead of failing outright.
        return "";
    }
}
