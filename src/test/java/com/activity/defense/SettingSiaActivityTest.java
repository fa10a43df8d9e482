package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingSiaActivityTest {

    /** A SIA recorder's settings menu opens all its SIA parameters; two edited values are saved and read back. */
    @Test
    public void siaSettingsLoadAndSave() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
            StandInRun.logIn(login, "demo", "demo123");
            StandInRun.waitForScreen(login, MaMainActivity.class, 60000);
            // as MaVideoActivity's settings button opens the menu
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaSettingDvrActivity.class);
            intent.putExtra("IT_DEV_ID", "NVR0001");
            intent.putExtra("IT_DEV_CH", 2);
            intent.putExtra("IT_DEV_TYPE", 0x50840004L);
            intent.putExtra("IT_DEV_SOURCE", 0);
            intent.putExtra("IT_DEV_IS_SHARE", false);
            Activity menu = Robolectric.buildActivity(MaSettingDvrActivity.class, intent).setup().get();
            shadowOf((ListView) menu.findViewById(R.id.lv_setting_system)).performItemClick(3);
            Activity sia = StandInRun.startNext(menu);
            assertEquals(SettingSiaActivity.class, sia.getClass());
            ListView list = (ListView) sia.findViewById(R.id.lv_setting_system);
            assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 5, 15000));
            assertTrue(StandInRun.visibleTexts(sia).contains("sia.example.com"));
            assertEquals(View.VISIBLE, sia.findViewById(R.id.btn_right).getVisibility());

            edit(sia, 3, "S32,1,65535|12000");
            edit(sia, 4, "S32,0,3600|60");
            sia.findViewById(R.id.btn_right).performClick();
            String strOk = RuntimeEnvironment.getApplication().getString(R.string.all_ctrl_success);
            assertTrue(StandInRun.waitFor(() -> strOk.equals(ShadowToast.getTextOfLatestToast()), 15000));

            Activity again = Robolectric.buildActivity(SettingSiaActivity.class, sia.getIntent()).setup().get();
            assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(
                    java.util.Arrays.asList("12000", "60")), 15000));
        } finally {
            server.close();
        }
    }

    /** Taps the row and returns from its editor with the value. */
    static void edit(Activity activity, int s32Row, String strPara) {
        shadowOf((ListView) activity.findViewById(R.id.lv_setting_system)).performItemClick(s32Row);
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("PARA", strPara));
    }
}
