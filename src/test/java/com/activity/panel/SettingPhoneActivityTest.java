package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.activity.panel.b2c.MaB2cIndex7688NewActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingPhoneActivityTest {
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
     * The MAX panel's alarm phones are listed; both phones' numbers and areas changed are kept, each in its own row; a dial
     * repeat count past its range is refused, one within it is kept.
     */
    @Test
    public void editedPhonesAndRepeatCountAreKept() throws Exception {
        ActivityController<? extends Activity> screen = SettingRun.openWith("MAX panel", MaB2cIndex7688NewActivity.class,
                R.id.iv_setting, R.string.setting_phone);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(screen.get()).containsAll(Arrays.asList(
                "13600136001", "02011112222", "4")), StandInRun.ANSWER_MS));
        phone(screen, 1, "13912345678", "0011", 3);
        phone(screen, 2, "07558877669", "1100", 1);
        SettingRun.edit(screen, "Dial repeat count", "12", screen.get().getString(R.string.all_set_format_err) + ", 1~9", "6");
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(screen.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        ActivityController<? extends Activity> again = SettingRun.reopen(screen.get());
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again.get()).containsAll(Arrays.asList(
                "13912345678", "07558877669", "6")), StandInRun.ANSWER_MS));
        String strRow = again.get().getString(R.string.setting_phone_number) + " 1";
        assertEquals("0111", ticks(areas(SettingRun.editor(again, strRow).get())));
    }

    /**
     * Phone s32No's row opens its editor, whose areas show ticked as strAreas (area 1 last, as the timed arming
     * reads them); the number is typed, area s32Tick ticked too and saved.
     */
    private static void phone(ActivityController<? extends Activity> screen, int s32No, String strNumber, String strAreas,
            int s32Tick) throws Exception {
        String strRow = screen.get().getString(R.string.setting_phone_number) + " " + s32No;
        ActivityController<? extends Activity> editor = SettingRun.editor(screen, strRow);
        SettingRun.type(editor, strRow, strNumber);
        AlertDialog dialog = areas(editor.get());
        assertEquals(strAreas, ticks(dialog));
        dialog.getListView().performItemClick(null, s32Tick - 1, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the button answers on the looper
        editor.get().findViewById(R.id.btn_right).performClick();
        SettingRun.handBack(screen, editor.get());
    }

    /** The editor's dialog of areas, opened from its area row. */
    private static AlertDialog areas(Activity editor) {
        StandInRun.tapRow((ListView) editor.findViewById(R.id.lv_setting_system), editor.getString(R.string.max_area_belong));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The areas ticked in the dialog, one character each, area 1 last. */
    private static String ticks(AlertDialog dialog) {
        shadowOf(Looper.getMainLooper()).idle(); // the list shows its ticks once laid out
        StringBuilder sb = new StringBuilder();
        for (int i = 3; i >= 0; i--) {
            sb.append(dialog.getListView().isItemChecked(i) ? '1' : '0');
        }
        return sb.toString();
    }
}
