/*
 * Exercises the door entry screens against a server started before each test and closed after it.
 * Opening a door goes through a confirmation dialog and ends in the success toast. A door's
 * more-functions grid leads at position 0 to the password screen and at position 1 to the visitor
 * records, each screen taken with StandInRun.startNext from the activity that started it. One test
 * closes the server midway to see the wait dialog dismissed; another toggles a room's
 * do-not-disturb switch and reopens the room list to see it kept.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrino.R;
import com.jalrino.StandInRun;
import com.util.AccessUtil;
import com.view.SlipButton;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaSmartAccessActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        // Done before the server starts, so each test begins without the m_accessUtil instance of
        // AccessUtil left by an earlier test in the same process.
        StandInRun.forgetInstance(AccessUtil.class, "m_accessUtil");
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /**
     * The door entry lists its doors; the front gate opened from the app is the newest of its visitor records,
     * whose picture opens large.
     */
    @Test
    public void anOpenedDoorShowsInItsVisitorRecords() throws Exception {
        // Logs in as demo and allows up to 60000 ms for the main screen before its device list is
        // searched.
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        Activity main = StandInRun.waitForScreen(login, MaMainActivity.class, 60000);
        ListView listDev = (ListView) main.findViewById(R.id.lv_area_dev);
        // The tap is repeated until tapRow reports success, that is, until the Door entry row has
        // loaded.
        assertTrue(StandInRun.waitFor(() -> StandInRun.tapRow(listDev, "Door entry"), StandInRun.ANSWER_MS));

        Activity access = StandInRun.waitForScreen(main, MaSmartAccessActivity.class, StandInRun.ANSWER_MS);
        ListView listDoor = (ListView) access.findViewById(R.id.lv_access);
        // Front gate is used straight after with no wait of its own, so this wait on Garage gate
        // has to cover the door list having loaded.
        assertTrue(StandInRun.waitFor(() -> StandInRun.row(listDoor, "Garage gate") != null, StandInRun.ANSWER_MS));
        StandInRun.row(listDoor, "Front gate").findViewById(R.id.tv_open_door).performClick();
        // Opening asks for confirmation; the latest alert dialog's positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Compared with the app's own success string, so the check does not depend on the locale.
        String strSuccess = RuntimeEnvironment.getApplication().getString(R.string.all_ctrl_success);
        assertTrue(StandInRun.waitFor(() -> strSuccess.equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));

        StandInRun.row(listDoor, "Front gate").findViewById(R.id.tv_more).performClick();
        Activity more = StandInRun.startNext(access);
        ((AdapterView<?>) more.findViewById(R.id.gv_dev)).performItemClick(null, 1, 1);
        // Grid position 1 of the more functions is the visitor records; position 0, used by
        // openFrontGatePassword, is the password screen.
        Activity records = StandInRun.startNext(more);
        ListView listRecord = (ListView) records.findViewById(R.id.lv_list);
        // Footer views are subtracted so only record rows count: three, including the opening just
        // made.
        assertTrue(StandInRun.waitFor(() -> listRecord.getAdapter().getCount() - listRecord.getFooterViewsCount() == 3, StandInRun.ANSWER_MS));
        // Row 0 is built straight from the adapter and is the newest record, the app's opening of
        // Front gate.
        assertTrue(StandInRun.texts(listRecord.getAdapter().getView(0, null, listRecord)).contains("来自:Front gate App远程开门"));

        // The list shows (and keeps) each visit's picture; tapping the visit shows that picture large.
        assertTrue(StandInRun.waitFor(() -> pictureWidth((ImageView) listRecord.getChildAt(0).findViewById(R.id.iv_pic)) == 320, StandInRun.ANSWER_MS));
        // Tapping the first shown row starts the single-picture screen from the records screen.
        listRecord.performItemClick(listRecord.getChildAt(0), 0, 0);
        Activity big = StandInRun.startNext(records);
        // Any decoded bitmap passes here; the list check above already pinned the width to 320.
        assertTrue(pictureWidth((ImageView) big.findViewById(R.id.iv_local_shot_screen)) > 0);
    }

    /** A password made for the front gate is the newest, unused one of its apply record, beside the two made earlier. */
    @Test
    public void aMadePasswordShowsInItsApplyRecord() throws Exception {
        Activity password = openFrontGatePassword();
        TextView tvPassword = (TextView) password.findViewById(R.id.tv_password);
        password.findViewById(R.id.btn_apply_password).performClick();
        // A made password is six digits; the wait ends once the shown text matches.
        assertTrue(StandInRun.waitFor(() -> tvPassword.getText().toString().matches("\\d{6}"), StandInRun.ANSWER_MS));

        // btn_right on the password screen opens its apply record.
        password.findViewById(R.id.btn_right).performClick();
        Activity record = StandInRun.startNext(password);
        ListView listRecord = (ListView) record.findViewById(R.id.lv_list);
        // Footer views are left out of the count: three rows, the new password and the two earlier
        // ones.
        assertTrue(StandInRun.waitFor(() -> listRecord.getAdapter().getCount() - listRecord.getFooterViewsCount() == 3, StandInRun.ANSWER_MS));
        View viewNewest = listRecord.getAdapter().getView(0, null, listRecord);
        // Compared with the text just shown on the password screen, so the check does not depend
        // on which digits were made.
        assertEquals(tvPassword.getText().toString(), ((TextView) viewNewest.findViewById(R.id.tv_password)).getText().toString());
        assertEquals("未使用", ((TextView) viewNewest.findViewById(R.id.tv_status)).getText().toString());
        // Row 1 is an earlier password, recognised by its value 480213.
        assertTrue(StandInRun.texts(listRecord.getAdapter().getView(1, null, listRecord)).contains("480213"));
    }

    /** A password asked for while the server can't be reached ends its wait. */
    @Test
    public void aFailedPasswordRequestEndsItsWait() throws Exception {
        Activity password = openFrontGatePassword();
        // Closing the server before the click makes the password request fail.
        m_server.close();
        password.findViewById(R.id.btn_apply_password).performClick();
        // Taken right after the click, the latest dialog is the wait dialog; it must be showing
        // first, so the later check sees it dismissed rather than never shown.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertTrue(StandInRun.waitFor(() -> !wait.isShowing(), StandInRun.ANSWER_MS));
    }

    /** Do-not-disturb switched on for Room 201 is still on when the screen is opened again; Room 202 stays on. */
    @Test
    public void doNotDisturbIsKept() throws Exception {
        Activity access = StandInRun.openDevice("Door entry", MaSmartAccessActivity.class);
        ListView listDev = (ListView) access.findViewById(R.id.lv_access);
        // The station's row is found by its ID ACCESS0001; the do-not-disturb link sits in that
        // row.
        assertTrue(StandInRun.waitFor(() -> StandInRun.row(listDev, "ACCESS0001") != null, StandInRun.ANSWER_MS));
        StandInRun.row(listDev, "ACCESS0001").findViewById(R.id.tv_do_not_disturb).performClick();
        Activity disturb = StandInRun.startNext(access);
        ListView listRoom = (ListView) disturb.findViewById(R.id.lv_list);
        // Two rooms are listed, Room 201 and Room 202.
        assertTrue(StandInRun.waitFor(() -> listRoom.getAdapter().getCount() == 2, StandInRun.ANSWER_MS));
        // Room 201 starts off, so the click below turns it on.
        assertTrue(!roomSwitch(listRoom, "Room 201").isSelect());
        roomSwitch(listRoom, "Room 201").performClick();
        String strSuccess = RuntimeEnvironment.getApplication().getString(R.string.all_ctrl_success);
        // The click alone saves the switch: the test presses no save button and waits for the
        // success toast.
        assertTrue(StandInRun.waitFor(() -> strSuccess.equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));
        // Finishing the room screen returns to the access list, whose row in listDev is tapped
        // again below.
        disturb.finish();

        StandInRun.row(listDev, "ACCESS0001").findViewById(R.id.tv_do_not_disturb).performClick();
        // A new room screen, so the switch states it shows come from what was saved.
        Activity again = StandInRun.startNext(access);
        ListView listAgain = (ListView) again.findViewById(R.id.lv_list);
        assertTrue(StandInRun.waitFor(() -> listAgain.getAdapter().getCount() == 2, StandInRun.ANSWER_MS));
        assertTrue(roomSwitch(listAgain, "Room 201").isSelect());
        assertTrue(roomSwitch(listAgain, "Room 202").isSelect());
    }

    /**
     * Finds the switch inside the row whose text matches strRoom.
     */
    private static SlipButton roomSwitch(ListView list, String strRoom) {
        return (SlipButton) StandInRun.row(list, strRoom).findViewById(R.id.sbtn_switch);
    }

    /**
     * Width of the shown bitmap, or 0 when the drawable is null or not a BitmapDrawable, so a
     * picture not yet loaded reads as 0.
     */
    private static int pictureWidth(ImageView iv) {
        return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** Door entry's Front gate, its more functions, the first of them: the password screen. */
    private static Activity openFrontGatePassword() throws Exception {
        Activity access = StandInRun.openDevice("Door entry", MaSmartAccessActivity.class);
        ListView listDoor = (ListView) access.findViewById(R.id.lv_access);
        assertTrue(StandInRun.waitFor(() -> StandInRun.row(listDoor, "Front gate") != null, StandInRun.ANSWER_MS));
        StandInRun.row(listDoor, "Front gate").findViewById(R.id.tv_more).performClick();
        Activity more = StandInRun.startNext(access);
        ((AdapterView<?>) more.findViewById(R.id.gv_dev)).performItemClick(null, 0, 0);
        return StandInRun.startNext(more);
    }
}
