package com.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.activity.defense.MaMainActivity;
import com.jalrino.DeviceListRun;
import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaAlarmInfoFragmentTest {
    /**
     * The row texts expected after the two pushes below; the two spaces after each colon are part
     * of the text.
     */
    private static final List<String> ALARMS = Arrays.asList("Alarm panel:  Perimeter alarm",
            "Front door camera:  Perimeter alarm");
    /**
     * Started before each test and closed after it.
     */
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
     * Only the locale and region qualifiers differ between the three tests.
     */
    @Test
    @Config(qualifiers = "en-rUS")
    public void searchByTimeRangeInEnglish() throws Exception {
        searchByTimeRange();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void searchByTimeRangeInChinese() throws Exception {
        searchByTimeRange();
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void searchByTimeRangeInKorean() throws Exception {
        searchByTimeRange();
    }

    /**
     * Alarm tab lists two alarms; search (its time pickers' AM/PM first or last by locale): a start after the
     * end is refused with its message, yesterday to tomorrow lists both.
     */
    private void searchByTimeRange() throws Exception {
        // Built after the server has started; its m_main gives the main activity used below.
        DeviceListRun run = new DeviceListRun();
        // The two pushes differ only in device id, which gives the panel row and the camera row
        // listed in ALARMS.
        m_server.pushAlarm("PANEL0001", "1131", 0);
        m_server.pushAlarm("IPC0001", "1131", 0);
        MaMainActivity main = run.m_main.get();
        main.findViewById(R.id.rb_alarm_info).performClick();
        DeviceListRun.later();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(main).containsAll(ALARMS), StandInRun.ANSWER_MS));

        main.findViewById(R.id.iv_more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A start of today 00:00 and an end of yesterday 00:00 put the start a full day after the
        // end.
        StandInRun.pickTime(dialog.findViewById(R.id.btn_set_start_time), day(0), 0, 0);
        StandInRun.pickTime(dialog.findViewById(R.id.btn_set_end_time), day(-1), 0, 0);
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Read through the application resources under the test's locale, so the text matches the
        // toast.
        String strError = RuntimeEnvironment.getApplication().getString(R.string.alarm_info_time_error);
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strError), StandInRun.ANSWER_MS));

        main.findViewById(R.id.iv_more).performClick();
        Dialog dialogAgain = ShadowDialog.getLatestDialog();
        // Yesterday 00:00 to tomorrow 00:00 covers all of today, when both alarms were pushed.
        StandInRun.pickTime(dialogAgain.findViewById(R.id.btn_set_start_time), day(-1), 0, 0);
        StandInRun.pickTime(dialogAgain.findViewById(R.id.btn_set_end_time), day(1), 0, 0);
        dialogAgain.findViewById(R.id.btn_confirm).performClick();
        DeviceListRun.later();
        // containsAll only needs both rows to be present; it does not count them.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(main).containsAll(ALARMS), StandInRun.ANSWER_MS));
    }

    /** Today moved by whole days. */
    private static Calendar day(int s32Days) {
        // Starts from the current time in the default zone. Adding days rolls the month and year
        // over, so -1 on the first of a month gives the previous month's last day.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, s32Days);
        return calendar;
    }
}
