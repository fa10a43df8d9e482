package com.jalrino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.activity.defense.MaEditParaActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Walks a device's settings as its user does: the device's screen, its settings button, then menu rows. */
public class SettingRun {

    /**
     * Logs in as demo, taps the device of that name (its screen of class cls), presses that screen's
     * settings button and taps the rows of those titles in turn; returns the last screen opened.
     */
    public static ActivityController<? extends Activity> open(String strDevice, Class<? extends Activity> cls,
            int... arrayTitleId) throws Exception {
        Activity screen = StandInRun.openDevice(strDevice, cls);
        screen.findViewById(R.id.btn_right).performClick();
        ActivityController<? extends Activity> controller = StandInRun.nextScreen(screen);
        for (int s32TitleId : arrayTitleId) {
            ListView list = (ListView) controller.get().findViewById(R.id.lv_setting_system);
            StandInRun.tapRow(list, controller.get().getString(s32TitleId));
            controller = StandInRun.nextScreen(controller.get());
        }
        return controller;
    }

    /**
     * Logs in as demo, taps the device of that name (its screen of class cls), presses that screen's
     * settings button and taps the menu's row that is the view of that id (a menu of views of its own,
     * as the Gaosi S2's); returns the screen it opens.
     */
    public static ActivityController<? extends Activity> openView(String strDevice, Class<? extends Activity> cls,
            int s32ViewId) throws Exception {
        Activity screen = StandInRun.openDevice(strDevice, cls);
        screen.findViewById(R.id.btn_right).performClick();
        Activity menu = StandInRun.startNext(screen);
        menu.findViewById(s32ViewId).performClick();
        return StandInRun.nextScreen(menu);
    }

    /**
     * Taps the screen's row showing strRow, which opens a list to pick from, taps the list's row
     * showing strPick and returns to the screen with the list's result; the list, for a look.
     */
    public static Activity pick(ActivityController<? extends Activity> screen, String strRow, String strPick)
            throws Exception {
        ListView list = (ListView) screen.get().findViewById(R.id.lv_setting_system);
        StandInRun.waitFor(() -> StandInRun.tapRow(list, strRow), 10000);
        screen.pause();
        Activity picker = StandInRun.nextScreen(screen.get()).get();
        ListView listPick = (ListView) picker.findViewById(R.id.lv_setting_system);
        StandInRun.waitFor(() -> StandInRun.tapRow(listPick, strPick), 10000);
        shadowOf(screen.get()).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        screen.resume();
        return picker;
    }

    /**
     * Taps the screen's row showing strRow, which opens the text editor, types strText and saves it; an
     * editor that takes the text returns to the screen with it. The editor, for its messages.
     */
    public static Activity type(ActivityController<? extends Activity> screen, String strRow, String strText)
            throws Exception {
        ListView list = (ListView) screen.get().findViewById(R.id.lv_setting_system);
        StandInRun.waitFor(() -> StandInRun.tapRow(list, strRow), 10000);
        screen.pause();
        Activity editor = StandInRun.nextScreen(screen.get()).get();
        ((EditText) editor.findViewById(R.id.edt_content)).setText(strText);
        editor.findViewById(R.id.btn_right).performClick();
        if (editor.isFinishing()) {
            shadowOf(screen.get()).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(),
                    shadowOf(editor).getResultIntent());
        }
        screen.resume();
        return editor;
    }

    /** Presses the screen's save button; true once the device's success is shown. */
    public static boolean save(Activity screen) throws InterruptedException {
        screen.findViewById(R.id.btn_right).performClick();
        String strOk = screen.getString(R.string.all_ctrl_success);
        return StandInRun.waitFor(() -> ShadowToast.showedToast(strOk), 10000);
    }

    /** The screen opened again as it was opened, running. */
    public static Activity reopen(Activity screen) {
        return Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup().get();
    }
}
