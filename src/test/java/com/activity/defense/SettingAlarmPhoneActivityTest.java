package com.activity.defense;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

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

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingAlarmPhoneActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The recorder lists its alarm phone numbers; a number too long is refused, the second one changed is kept. */
    @Test
    public void aChangedNumberIsKept() throws Exception {
        ActivityController<? extends Activity> phone = SettingRun.open("Barn NVR", MaVideoActivity.class,
                R.string.setting_dev_panel, R.string.setting_phone);
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(phone.get()).containsAll(Arrays.asList(
                "13912345678", "02165432100", "3")), StandInRun.ANSWER_MS));
        String strNumber2 = phone.get().getString(R.string.setting_phone_number) + "2:";
        SettingRun.edit(phone, strNumber2, "021654321001234567890", phone.get().getString(R.string.all_set_input_reach_max), "02165432199");

        Activity again = SettingRun.reopen(phone.get()).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).containsAll(Arrays.asList(
                "13912345678", "02165432199")), StandInRun.ANSWER_MS));
    }
}
