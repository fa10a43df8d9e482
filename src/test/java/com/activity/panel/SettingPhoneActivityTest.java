package com.activity.panel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
     * The MAX panel's alarm phones are listed; both phones' numbers changed are kept, each in its own row; a dial
     * repeat count past its range is refused, one within it is kept.
     */
    @Test
    public void editedPhonesAndRepeatCountAreKept() throws Exception {
        ActivityController<? extends Activity> screen = SettingRun.openWith("MAX panel", MaB2cIndex7688NewActivity.class,
                R.id.iv_setting, R.string.setting_phone);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(screen.get()).containsAll(Arrays.asList(
                "13600136001", "02011112222", "4")), StandInRun.ANSWER_MS));
        phone(screen, 1, "13912345678");
        phone(screen, 2, "07558877669");
        SettingRun.edit(screen, "Dial repeat count", "12", screen.get().getString(R.string.all_set_format_err) + ", 1~9", "6");
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(screen.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        Activity again = SettingRun.reopen(screen.get()).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(Arrays.asList(
                "13912345678", "07558877669", "6")), StandInRun.ANSWER_MS));
    }

    /** Phone s32No's row opens its editor (number and areas), where the number is typed and saved. */
    private static void phone(ActivityController<? extends Activity> screen, int s32No, String strNumber) throws Exception {
        String strRow = screen.get().getString(R.string.setting_phone_number) + " " + s32No;
        ActivityController<? extends Activity> editor = SettingRun.editor(screen, strRow);
        SettingRun.type(editor, strRow, strNumber);
        editor.get().findViewById(R.id.btn_right).performClick();
        SettingRun.handBack(screen, editor.get());
    }
}
