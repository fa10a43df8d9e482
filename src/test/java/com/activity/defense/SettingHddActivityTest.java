/*
 * Checks the storage screen of a recorder and of a camera. The first test reaches the recorder's
 * storage by the settings button and the first row of two menus. It long-presses the unformatted
 * disk, confirms the format, and waits for the formatting dialog. After reopening, that disk must
 * show as fully free and no longer unformatted. The second test opens the camera's TF card storage
 * through SettingRun and expects its sizes and its formatting hint. Each test closes its own
 * CloudServer in finally.
 */
package com.activity.defense;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.jalrino.R;
import com.jalrino.SettingRun;
import com.jalrino.StandInRun;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingHddActivityTest {

    /** The recorder's settings, device info, storage: its disks with their free space and how to format one; the unformatted disk, formatted, is all free and normal when reopened. */
    @Test
    public void aFormattedDiskIsAllFree() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            // The settings button of the device screen opens the settings menu; row 0 there is
            // device info, and row 0 of that is storage.
            Activity video = StandInRun.openDevice("Barn NVR", MaVideoActivity.class);
            video.findViewById(R.id.btn_right).performClick();
            Activity menu = StandInRun.startNext(video);
            shadowOf((ListView) menu.findViewById(R.id.lv_setting_system)).performItemClick(0);
            Activity info = StandInRun.startNext(menu);
            shadowOf((ListView) info.findViewById(R.id.lv_setting_system)).performItemClick(0);
            Activity hdd = StandInRun.startNext(info);
            // Entry 1 of the status names is the text that the unformatted disk shows.
            String strUnformatted = hdd.getResources().getStringArray(R.array.HddStatusName)[1];
            // Before formatting, the unformatted disk shows 931.5 GB and 0.0 GB free, alongside
            // the other disk's 1863.0 GB and 1020.4 GB.
            assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(hdd).containsAll(Arrays.asList("1863.0 GB",
                    "1020.4 GB", "931.5 GB", "0.0 GB", strUnformatted, hdd.getString(R.string.setting_hdd_long_formatint))), StandInRun.ANSWER_MS));

            ListView list = (ListView) hdd.findViewById(R.id.lv_setting_system);
            list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2); // the second disk, not formatted
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            String strDone = hdd.getString(R.string.setting_hdd_formatint);
            // The dialog must still be showing with the formatting message, so a closed earlier
            // dialog cannot pass.
            assertTrue(StandInRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && strDone.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), StandInRun.ANSWER_MS));

            Activity again = SettingRun.reopen(hdd).get();
            // Formatted, the disk's free space equals its size, so 931.5 GB appears twice, and
            // neither 0.0 GB nor the unformatted status remains.
            assertTrue(StandInRun.waitFor(() -> Collections.frequency(StandInRun.visibleTexts(again), "931.5 GB") == 2
                    && !StandInRun.visibleTexts(again).contains("0.0 GB")
                    && !StandInRun.visibleTexts(again).contains(strUnformatted), StandInRun.ANSWER_MS));
        } finally {
            server.close();
        }
    }

    /** The camera's settings, device info, storage: its TF cards, with the TF card's formatting hint. */
    @Test
    public void theCameraShowsItsTfCardHint() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            // Device info and then the storage row lead from the camera's screen to its TF card
            // storage.
            Activity hdd = SettingRun.open("Front door camera", MaIpcVideoActivity.class, R.string.setting_dev_info,
                    R.string.setting_save_info).get();
            assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(hdd).containsAll(Arrays.asList("29.7 GB",
                    "59.5 GB", hdd.getString(R.string.setting_tf_card_info_prompt))), StandInRun.ANSWER_MS));
        } finally {
            server.close();
        }
    }
}
