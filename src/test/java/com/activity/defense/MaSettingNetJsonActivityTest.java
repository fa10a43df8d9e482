package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaSettingNetJsonActivityTest {

    /** A JSON recorder's saved IP and DNS come back as typed. */
    @Test
    public void savedAddressesComeBack() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
            StandInRun.logIn(login, "demo", "demo123");
            StandInRun.waitForScreen(login, MaMainActivity.class, 60000);
            // as MaVideoHomeActivity's settings button opens the menu
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaSettingDvrJsonActivity.class);
            intent.putExtra("IT_DEV_ID", "JSONDVR01");
            intent.putExtra("IT_DEV_CH", 4);
            intent.putExtra("IT_DEV_TYPE", 0xb0000004L);
            intent.putExtra("IT_DEV_SOURCE", 0);
            intent.putExtra("IT_DEV_IS_SHARE", false);
            Activity menu = Robolectric.buildActivity(MaSettingDvrJsonActivity.class, intent).setup().get();
            shadowOf((ListView) menu.findViewById(R.id.lv_setting_system)).performItemClick(1);
            Activity net = StandInRun.startNext(menu);
            assertEquals(MaSettingNetJsonActivity.class, net.getClass());
            ListView list = (ListView) net.findViewById(R.id.lv_setting_system);
            assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 7, 15000));

            SettingSiaActivityTest.edit(net, 1, "STR,11|192.168.1.9");
            SettingSiaActivityTest.edit(net, 4, "STR,7|8.8.8.8");
            net.findViewById(R.id.btn_right).performClick();
            String strOk = RuntimeEnvironment.getApplication().getString(R.string.all_ctrl_success);
            assertTrue(StandInRun.waitFor(() -> strOk.equals(ShadowToast.getTextOfLatestToast()), 15000));

            Activity again = Robolectric.buildActivity(MaSettingNetJsonActivity.class, net.getIntent()).setup().get();
            assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(
                    Arrays.asList("192.168.1.9", "8.8.8.8")), 15000));
        } finally {
            server.close();
        }
    }
}
