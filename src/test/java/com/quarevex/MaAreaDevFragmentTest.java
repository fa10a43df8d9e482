package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
import com.activity.panel.MaWifiSmartConfigEsptouchActivity;
import com.jalrino.R;
import com.jalrino.StandInRun;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaAreaDevFragmentTest {

    /** The offline Wi-Fi panel offers smart and hotspot configuration, without sound wave; smart opens its screen. */
    @Test
    public void offlineWifiPanelOffersItsConfigurations() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
            StandInRun.logIn(login, "demo", "demo123");
            Activity main = StandInRun.waitForScreen(login, MaMainActivity.class, 60000);
            ListView list = (ListView) main.findViewById(R.id.lv_area_dev);
            assertTrue(StandInRun.waitFor(() -> list.getAdapter() != null && StandInRun.tapRow(list, "Wi-Fi panel"), StandInRun.ANSWER_MS));
            Dialog dialog = ShadowDialog.getLatestDialog();
            List<String> listText = StandInRun.texts(dialog.getWindow().getDecorView());
            assertTrue(listText.containsAll(Arrays.asList(main.getString(R.string.lbl_smart_configuration),
                    main.getString(R.string.lbl_hotspot_configuration), main.getString(R.string.lbl_do_not_configure))));
            assertFalse(listText.contains(main.getString(R.string.lbl_sound_wave_configuration)));
            dialog.findViewById(R.id.tv_smart).performClick();
            assertEquals(MaWifiSmartConfigEsptouchActivity.class, StandInRun.startNext(main).getClass());
        } finally {
            server.close();
        }
    }
}
