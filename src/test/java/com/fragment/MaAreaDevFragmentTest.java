package com.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
import com.activity.panel.MaWifiSmartConfigEsptouchActivity;
import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaAreaDevFragmentTest {

    /** The offline Wi-Fi panel offers smart and hotspot configuration, without sound wave; smart opens its screen. */
    @Test
    public void offlineWifiPanelOffersItsConfigurations() throws Exception {
        // Started inside the test and closed in finally, so the server is freed even if an
        // assertion fails.
        CloudServer server = StandInRun.startServer();
        try {
            MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
            StandInRun.logIn(login, "demo", "demo123");
            Activity main = StandInRun.waitForScreen(login, MaMainActivity.class, 60000);
            ListView list = (ListView) main.findViewById(R.id.lv_area_dev);
            // waitFor repeats the check until the adapter is set and tapRow returns true for the
            // Wi-Fi panel row.
            assertTrue(StandInRun.waitFor(() -> list.getAdapter() != null && StandInRun.tapRow(list, "Wi-Fi panel"), StandInRun.ANSWER_MS));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The texts are gathered from the dialog's whole decor view, so a label anywhere in
            // the dialog counts.
            List<String> listText = StandInRun.texts(dialog.getWindow().getDecorView());
            assertTrue(listText.containsAll(Arrays.asList(main.getString(R.string.lbl_smart_configuration),
                    main.getString(R.string.lbl_hotspot_configuration), main.getString(R.string.lbl_do_not_configure))));
            // Sound wave configuration must be missing for this panel.
            assertFalse(listText.contains(main.getString(R.string.lbl_sound_wave_configuration)));
            dialog.findViewById(R.id.tv_smart).performClick();
            // Clicking the smart choice must start MaWifiSmartConfigEsptouchActivity.
            assertEquals(MaWifiSmartConfigEsptouchActivity.class, StandInRun.startNext(main).getClass());
        } finally {
            server.close();
        }
    }

    /** A device renamed from the list (long-press, Edit) keeps its new name after a refresh; an empty name is refused. */
    @Test
    public void aRenamedDeviceKeepsItsName() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            DeviceListRun run = new DeviceListRun();
            // An empty name comes first: it must bring the all_ctrl_fail toast and leave Yard
            // camera in the row.
            rename(run, "");
            assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(run.m_main.get().getString(R.string.all_ctrl_fail)), StandInRun.ANSWER_MS));
            assertTrue(rowTexts(run).contains("Yard camera"));
            rename(run, "Paddock camera");
            assertTrue(StandInRun.waitFor(() -> rowTexts(run).contains("Paddock camera"), StandInRun.ANSWER_MS));
            // Earlier toasts are cleared, so the success toast checked below can only come from
            // this refresh.
            ShadowToast.reset();
            run.refresh();
            String strRefreshed = run.m_main.get().getString(R.string.setting_device_list_update_success);
            assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strRefreshed), StandInRun.ANSWER_MS));
            // Checked after the refresh, so the new name must come back from the reloaded list.
            assertTrue(rowTexts(run).contains("Paddock camera"));
        } finally {
            server.close();
        }
    }

    /** Long-presses the Goolink camera's row, taps Edit and saves the name in the name dialog. */
    private static void rename(DeviceListRun run, String strName) throws Exception {
        ListView list = run.list();
        // The listener is called directly with a null view; run.row gives the camera's position
        // from its device id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, run.row("GLNK0001"), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_dev).performClick();
        // The name dialog appears after Edit, so the test waits for its field; each later lookup
        // takes the latest dialog again so that it reaches this one.
        assertTrue(StandInRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_edit_name) != null, StandInRun.ANSWER_MS));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_edit_name)).setText(strName);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
    }

    /** The texts of the Goolink camera's row. */
    private static List<String> rowTexts(DeviceListRun run) {
        // Builds a fresh row view from the adapter with a null convertView, so the texts reflect
        // the adapter's current data.
        return StandInRun.texts(run.list().getAdapter().getView(run.row("GLNK0001"), null, run.list()));
    }
}
