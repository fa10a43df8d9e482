package com.jalrino;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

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
        return openWith(strDevice, cls, R.id.btn_right, arrayTitleId);
    }

    /** As open, through the device screen's settings button of that id (R.id.iv_setting on panels and hosts). */
    public static ActivityController<? extends Activity> openWith(String strDevice, Class<? extends Activity> cls,
            int s32ButtonId, int... arrayTitleId) throws Exception {
        return openFrom(StandInRun.openDevice(strDevice, cls), s32ButtonId, arrayTitleId);
    }

    /** As openWith, from the device's screen already open (another device of the same log-in). */
    public static ActivityController<? extends Activity> openFrom(Activity screen, int s32ButtonId, int... arrayTitleId)
            throws Exception {
        screen.findViewById(s32ButtonId).performClick();
        ActivityController<? extends Activity> controller = StandInRun.nextScreen(screen);
        for (int s32TitleId : arrayTitleId) {
            ListView list = (ListView) controller.get().findViewById(R.id.lv_setting_system);
            if (list == null) {
                list = (ListView) controller.get().findViewById(R.id.lv_setting);
            }
            StandInRun.tapRow(list, controller.get().getString(s32TitleId));
            controller = StandInRun.nextScreen(controller.get());
        }
        return controller;
    }

    /** The screen opened again from its menu row (the same intent): a new screen, running. */
    public static ActivityController<? extends Activity> reopen(Activity screen) {
        screen.finish();
        return Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup();
    }

    /**
     * Taps the screen's row showing strRow, which opens the value editor: types strWrong (if not null),
     * which the editor refuses with strMessage, then strValue, which it hands back to the screen.
     */
    public static void edit(ActivityController<? extends Activity> screen, String strRow, String strWrong,
            String strMessage, String strValue) throws Exception {
        Activity editor = editor(screen, strRow).get();
        if (strWrong != null) {
            enter(screen, editor, strWrong);
            assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(strMessage), 2000));
            assertFalse(editor.isFinishing());
        }
        enter(screen, editor, strValue);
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
        StandInRun.waitFor(() -> StandInRun.tapRow(list, strRow), StandInRun.ANSWER_MS);
        screen.pause();
        Activity picker = StandInRun.nextScreen(screen.get()).get();
        ListView listPick = (ListView) picker.findViewById(R.id.lv_setting_system);
        StandInRun.waitFor(() -> StandInRun.tapRow(listPick, strPick), StandInRun.ANSWER_MS);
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
        Activity editor = editor(screen, strRow).get();
        enter(screen, editor, strText);
        if (!editor.isFinishing()) {
            screen.resume();
        }
        return editor;
    }

    /** Taps the screen's row showing strRow, which opens its editor; the editor, running. */
    public static ActivityController<? extends Activity> editor(ActivityController<? extends Activity> screen,
            String strRow) throws Exception {
        ListView list = (ListView) screen.get().findViewById(R.id.lv_setting_system);
        assertTrue(StandInRun.waitFor(() -> StandInRun.tapRow(list, strRow), StandInRun.ANSWER_MS));
        screen.pause();
        return StandInRun.nextScreen(screen.get());
    }

    /** Types strText into the editor and saves it; an editor that takes it hands it back to the screen. */
    private static void enter(ActivityController<? extends Activity> screen, Activity editor, String strText) {
        ((EditText) editor.findViewById(R.id.edt_content)).setText(strText);
        editor.findViewById(R.id.btn_right).performClick();
        if (editor.isFinishing()) {
            handBack(screen, editor);
        }
    }

    /**
     * Hands the finished editor's result back to the screen, resumed first (the editor's finish cleared
     * NetManage's handler, and some screens send at once).
     */
    public static void handBack(ActivityController<? extends Activity> screen, Activity editor) {
        screen.resume();
        shadowOf(screen.get()).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());
    }

    /** Presses the screen's save button; true once the device's success is shown. */
    public static boolean save(Activity screen) throws InterruptedException {
        screen.findViewById(R.id.btn_right).performClick();
        String strOk = screen.getString(R.string.all_ctrl_success);
        return StandInRun.waitFor(() -> ShadowToast.showedToast(strOk), StandInRun.ANSWER_MS);
    }
}
