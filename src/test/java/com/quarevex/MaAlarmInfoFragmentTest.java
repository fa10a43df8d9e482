package com.quarevex;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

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
    private static final List<String> ALARMS = Arrays.asList("Alarm panel:  Perimeter alarm",
            "Front door camera:  Perimeter alarm");
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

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
        DeviceListRun run = new DeviceListRun();
        m_server.pushAlarm("PANEL0001", "1131", 0);
        m_server.pushAlarm("IPC0001", "1131", 0);
        MaMainActivity main = run.m_main.get();
        main.findViewById(R.id.rb_alarm_info).performClick();
        DeviceListRun.later();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(main).containsAll(ALARMS), 10000));

        main.findViewById(R.id.iv_more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog, R.id.btn_set_start_time, 0);
        pick(dialog, R.id.btn_set_end_time, -1);
        dialog.findViewById(R.id.btn_confirm).performClick();
        String strError = RuntimeEnvironment.getApplication().getString(R.string.alarm_info_time_error);
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strError), 5000));

        main.findViewById(R.id.iv_more).performClick();
        Dialog dialogAgain = ShadowDialog.getLatestDialog();
        pick(dialogAgain, R.id.btn_set_start_time, -1);
        pick(dialogAgain, R.id.btn_set_end_time, 1);
        dialogAgain.findViewById(R.id.btn_confirm).performClick();
        DeviceListRun.later();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(main).containsAll(ALARMS), 10000));
    }

    /** A "Set" button of the range dialog, then the date/time pickers: midnight, moved by whole days from today. */
    private static void pick(Dialog dialog, int s32Button, int s32Days) {
        dialog.findViewById(s32Button).performClick();
        Dialog dialogTime = ShadowDialog.getLatestDialog();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, s32Days);
        ((DatePicker) dialogTime.findViewById(R.id.datepicker)).updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialogTime.findViewById(R.id.timepicker)).setHour(0);
        ((TimePicker) dialogTime.findViewById(R.id.timepicker)).setMinute(0);
        dialogTime.findViewById(R.id.btn_confirm_time).performClick();
    }
}
