package com.activity.panel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
import com.jalrino.R;
import com.jalrino.StandInRun;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingAlarmDevConfigActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        assertNotNull(StandInRun.waitForScreen(login, MaMainActivity.class, 60000));
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /**
     * The panel lists its remotes, sensors and switches; a remote learned and saved joins them. The MAX panel
     * lists the remotes it keeps with their areas.
     */
    @Test
    public void aLearnedRemoteIsSaved() throws Exception {
        SettingAlarmDevConfigActivity screen = open("PANEL0001", 0x60000100L);
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 6, StandInRun.ANSWER_MS));

        screen.findViewById(R.id.iv_more).performClick();
        String strSure = screen.getString(R.string.all_sure);
        assertTrue(StandInRun.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing()
                    && strSure.equals(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString())
                    && dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString()
                    .equals(screen.getString(R.string.device_retry));
        }, StandInRun.ANSWER_MS));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 7, StandInRun.ANSWER_MS));
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(screen).contains("100200033"), StandInRun.ANSWER_MS));
        screen.finish();

        SettingAlarmDevConfigActivity max = open("MAXPANEL01", 0x63000000L);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(max).containsAll(Arrays.asList("100200081", "100200082")),
                StandInRun.ANSWER_MS));
    }

    private static SettingAlarmDevConfigActivity open(String strDevId, long s64DevType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingAlarmDevConfigActivity.class);
        intent.putExtra("IT_DEV_ID", strDevId);
        intent.putExtra("IT_DEV_TYPE", s64DevType);
        return Robolectric.buildActivity(SettingAlarmDevConfigActivity.class, intent).setup().get();
    }
}
