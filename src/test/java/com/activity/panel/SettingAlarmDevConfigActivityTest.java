package com.activity.panel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.activity.panel.b2c.MaB2cIndex7688NewActivity;
import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingAlarmDevConfigActivityTest {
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
     * The panel lists its remotes, sensors and switches; a remote learned and saved joins them. Two remotes
     * learned on the MAX panel join the two it keeps with their areas, there and on its Remotes screen.
     */
    @Test
    public void aLearnedRemoteIsSaved() throws Exception {
        DeviceListRun run = new DeviceListRun();
        Activity screen = learning(wireless(run, "PANEL0001", MaB2cIndexNewActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        learn(screen);
        assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 7, StandInRun.ANSWER_MS));
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(screen).contains("100200033"), StandInRun.ANSWER_MS));

        Activity menu = wireless(run, "MAXPANEL01", MaB2cIndex7688NewActivity.class);
        Activity max = learning(menu);
        ListView maxList = (ListView) max.findViewById(R.id.lv_list);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(max).containsAll(Arrays.asList("100200081", "100200082")),
                StandInRun.ANSWER_MS));
        learn(max);
        assertTrue(StandInRun.waitFor(() -> maxList.getAdapter().getCount() == 7, StandInRun.ANSWER_MS));
        learn(max);
        assertTrue(StandInRun.waitFor(() -> maxList.getAdapter().getCount() == 8, StandInRun.ANSWER_MS));

        List<String> listRemote = Arrays.asList("100200081", "100200082", "100200083", "100200084");
        Activity again = SettingRun.reopen(max).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(listRemote), StandInRun.ANSWER_MS));
        again.finish();
        Activity remotes = open(menu, R.string.wireless_remote);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(remotes).containsAll(listRemote), StandInRun.ANSWER_MS));
    }

    /**
     * A remote deleted there (long press, OK) is gone from it and from the Remotes screen, the panel's two one
     * after the other, and the MAX panel's second.
     */
    @Test
    public void deletedRemotesAreGone() throws Exception {
        DeviceListRun run = new DeviceListRun();
        Activity menu = wireless(run, "PANEL0001", MaB2cIndexNewActivity.class);
        Activity screen = learning(menu);
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        delete(screen, "100200031");
        assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 5, StandInRun.ANSWER_MS));
        delete(screen, "100200032");
        assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 4, StandInRun.ANSWER_MS));
        assertGone(menu, screen, 4, "100200031", "100200032");

        Activity maxMenu = wireless(run, "MAXPANEL01", MaB2cIndex7688NewActivity.class);
        Activity max = learning(maxMenu);
        ListView maxList = (ListView) max.findViewById(R.id.lv_list);
        delete(max, "100200082");
        assertTrue(StandInRun.waitFor(() -> maxList.getAdapter().getCount() == 5, StandInRun.ANSWER_MS));
        assertGone(maxMenu, max, 5, "100200082");
    }

    /**
     * From the device list, taps the panel, its settings button and Wireless devices; the wireless menu, running,
     * the panel left with back.
     */
    private static Activity wireless(DeviceListRun run, String strDevId, Class<? extends Activity> cls) throws Exception {
        ActivityController<? extends Activity> panel = run.open(strDevId, cls);
        Activity menu = SettingRun.openFrom(panel.get(), R.id.iv_setting, R.string.setting_wireless).get();
        run.back(panel);
        return menu;
    }

    /** Taps the learning row on the wireless menu; the learning screen, running, once it lists the panel's six devices. */
    private static Activity learning(Activity menu) throws Exception {
        Activity screen = open(menu, R.string.wireless_auto_code);
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == 6, StandInRun.ANSWER_MS));
        return screen;
    }

    /** Taps the row of that title on the wireless menu; the screen it opens, running. */
    private static Activity open(Activity menu, int s32TitleId) throws Exception {
        StandInRun.tapRow((ListView) menu.findViewById(R.id.lv_setting_system), menu.getString(s32TitleId));
        return StandInRun.startNext(menu);
    }

    /** Presses add, waits for the learned device's dialog and saves it. */
    private static void learn(Activity screen) throws InterruptedException {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(R.id.iv_more).performClick();
        String strSure = screen.getString(R.string.all_sure);
        assertTrue(StandInRun.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog != before && dialog.isShowing()
                    && strSure.equals(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString())
                    && dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString()
                    .equals(screen.getString(R.string.device_retry));
        }, StandInRun.ANSWER_MS));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Long-presses the row showing the code and confirms the delete. */
    private static void delete(Activity screen, String strCode) {
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (StandInRun.texts(list.getAdapter().getView(i, null, list)).contains(strCode)) {
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The screen, reopened, lists that many rows and none of the codes; neither does the Remotes screen of the
     * wireless menu, whose two rows show.
     */
    private static void assertGone(Activity menu, Activity screen, int s32Rows, String... arrayCode) throws Exception {
        Activity again = SettingRun.reopen(screen).get();
        ListView list = (ListView) again.findViewById(R.id.lv_list);
        assertTrue(StandInRun.waitFor(() -> list.getAdapter().getCount() == s32Rows, StandInRun.ANSWER_MS));
        List<String> listShown = StandInRun.visibleTexts(again);
        again.finish();
        Activity remotes = open(menu, R.string.wireless_remote);
        String strLast = remotes.getString(R.string.wireless_remote) + " 2";
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(remotes).contains(strLast), StandInRun.ANSWER_MS));
        listShown.addAll(StandInRun.visibleTexts(remotes));
        for (String strCode : arrayCode) {
            assertFalse(strCode, listShown.contains(strCode));
        }
    }
}
