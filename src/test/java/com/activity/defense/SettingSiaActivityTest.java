package com.activity.defense;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingSiaActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** A 3536D recorder's SIA settings show its server, account, port and heartbeat; a port past its range is refused, one within it kept. */
    @Test
    public void anEditedPortIsKept() throws Exception {
        ActivityController<? extends Activity> sia = SettingRun.open("Shed NVR", MaVideoActivity.class,
                R.string.setting_dev_sia);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(sia.get()).containsAll(Arrays.asList(
                "sia.example.net", "5678", "12000", "60")), 10000));
        SettingRun.edit(sia, "Port", "70000", "12001");
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(sia.get().getString(R.string.all_set_format_err) + ", 1~65535"), 10000));
        assertTrue(SettingRun.save(sia.get()));

        Activity again = SettingRun.reopen(sia.get());
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(Arrays.asList(
                "sia.example.net", "12001")), 10000));
    }

    /** Taps the row and returns from its editor with the value (MaSettingNetJsonActivityTest). */
    static void edit(Activity activity, int s32Row, String strPara) {
        shadowOf((ListView) activity.findViewById(R.id.lv_setting_system)).performItemClick(s32Row);
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("PARA", strPara));
    }
}
