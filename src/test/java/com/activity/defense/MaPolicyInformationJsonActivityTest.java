/*
 * Exercises the JSON policy screen and the contract-picture screen against a server that is
 * started before each test and closed after it. Each test first logs in as the demo account, so
 * the main screen can be the parent of the activities it opens. The first test loads the server's
 * policy and checks that a blank name is refused. It then edits the name, the store region through
 * a wheel dialog and the opening time, rebuilds the screen from the same intent to read the saved
 * values, and finally uploads a gallery picture. The second test deletes a picture. Picture slots
 * are told apart by bitmap width: 320 is a server picture and 48 is the width the tests expect of
 * an empty slot.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrino.R;
import com.jalrino.StandInRun;
import com.util.ContractUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaPolicyInformationJsonActivityTest {
    /**
     * The current test's server, created in logIn and closed in stopServer, so each test gets a
     * new one.
     */
    private CloudServer m_server;
    /**
     * The main screen reached after login, used as the context for the intents that open the
     * policy screens.
     */
    private Activity m_main;

    @Before
    public void logIn() throws Exception {
        // Clears the instance cached in ContractUtil's m_contractUtil field, so an earlier test's
        // state does not carry into this login.
        StandInRun.forgetInstance(ContractUtil.class, "m_contractUtil");
        m_server = StandInRun.startServer();
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        // Waits up to 60 s for the login screen to give way to the main screen.
        m_main = StandInRun.waitForScreen(login, MaMainActivity.class, 60000);
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /**
     * As the device list's policy menu opens it for a device: the server's policy is shown; an empty insured
     * name is not sent (the user is asked to fill in all fields); a changed one, a region picked in the
     * store address's dialog and an opening time picked in the time picker (in Chinese, its AM/PM first) are
     * kept. (One test: the contract pictures share its authorisation.)
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void aChangedPolicyAndAnUploadedPictureAreKept() throws Exception {
        // open returns only once the server's policy has filled the name field, so the edits below
        // come after the loaded values.
        Activity policy = open();
        EditText etName = (EditText) policy.findViewById(R.id.et_user_name);
        // Blanking this one required field is enough to get the fill-in hint on save.
        etName.setText("");
        policy.findViewById(R.id.btn_right).performClick();
        String strFillIn = policy.getString(R.string.register_null_hint);
        assertTrue(StandInRun.waitFor(() -> strFillIn.equals(ShadowToast.getTextOfLatestToast()), 1000));

        etName.setText("Ben Lee");
        // the region dialog: the province wheel turned one step up, then OK
        policy.findViewById(R.id.tv_store_address).performClick();
        View wheel = ShadowDialog.getLatestDialog().findViewById(R.id.province);
        // One wheel item is taken as 40 dp tall. At density 1.0 that is 40 px, so the drag runs
        // from y=80 to y=40, exactly one item.
        float fStep = 40 * wheel.getResources().getDisplayMetrics().density;
        // Down, move and up are sent straight to the wheel view with zero event times. The up
        // lands where the move ended.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 2 * fStep, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, fStep, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, fStep, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        StandInRun.pickTime(policy.findViewById(R.id.tv_opening_hours), null, 9, 15);
        policy.findViewById(R.id.btn_right).performClick();
        String strDone = policy.getString(R.string.two_area_dev_group_assign_success);
        // The save confirmation is the two_area_dev_group_assign_success string, so the check
        // compares against that resource.
        assertTrue(StandInRun.waitFor(() -> strDone.equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));

        // A second activity built from the first one's intent loads from the server again, so the
        // asserts below read what was saved, not what was typed.
        Activity policyAgain = Robolectric.buildActivity(MaPolicyInformationJsonActivity.class, policy.getIntent()).setup().get();
        EditText etNameAgain = (EditText) policyAgain.findViewById(R.id.et_user_name);
        assertTrue(StandInRun.waitFor(() -> "Ben Lee".equals(etNameAgain.getText().toString()), StandInRun.ANSWER_MS));
        // Province, city and district come joined with no separator. This is the region reached by
        // the single wheel step.
        assertEquals("ZhejiangGuangzhouTianhe", ((TextView) policyAgain.findViewById(R.id.tv_store_address)).getText().toString());
        // The reloaded opening time carries seconds, 9:15:00, unlike the H:mm shown right after a
        // pick.
        assertEquals("9:15:00", ((TextView) policyAgain.findViewById(R.id.tv_opening_hours)).getText().toString());

        // The contract pictures, opened as the same menu opens them: the two on the server, then a third picked
        // from the gallery is uploaded and comes back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent intent = new Intent(m_main, MaPolicyUploadPicturesActivity.class);
        intent.putExtra("IT_DEV_ID", "PANEL0001");
        Activity pictures = Robolectric.buildActivity(MaPolicyUploadPicturesActivity.class, intent).setup().get();
        // Both server pictures must decode to 320-pixel-wide bitmaps. The third slot keeps the
        // 48-pixel width taken as empty.
        assertTrue(StandInRun.waitFor(() -> pictureWidth(pictures, R.id.iv_1) == 320 && pictureWidth(pictures, R.id.iv_2) == 320, StandInRun.ANSWER_MS));
        assertEquals(48, pictureWidth(pictures, R.id.iv_3));

        File file = File.createTempFile("picked", ".jpg");
        // Writes a real 200 × 150 JPEG, so the picked file holds decodable image data.
        ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // Registers Gallery under the authority media, the one in the content URI handed back
        // below.
        Robolectric.setupContentProvider(Gallery.class, "media");
        Gallery.s_strPath = file.getPath();
        // A long press on the empty third slot opens the dialog whose pick-photo item starts an
        // activity for a result.
        pictures.findViewById(R.id.iv_3).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_pick_photo).performClick();
        Intent pick = shadowOf(pictures).getNextStartedActivityForResult().intent;
        // Answers that pick with RESULT_OK and a media URI. Any query on that URI is answered by
        // Gallery with the temporary file's path.
        shadowOf(pictures).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        String strUploaded = pictures.getString(R.string.all_ctrl_success);
        assertTrue(StandInRun.waitFor(() -> strUploaded.equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));
        // After the upload toast, the third slot must show a bitmap of some width other than 48.
        assertTrue(StandInRun.waitFor(() -> pictureWidth(pictures, R.id.iv_3) != 48, StandInRun.ANSWER_MS));
    }

    /** A contract picture deleted from its long-press menu goes from the screen. */
    @Test
    public void aDeletedPictureGoes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent intent = new Intent(m_main, MaPolicyUploadPicturesActivity.class);
        intent.putExtra("IT_DEV_ID", "PANEL0001");
        Activity pictures = Robolectric.buildActivity(MaPolicyUploadPicturesActivity.class, intent).setup().get();
        // Waits for the second server picture to load before deleting it.
        assertTrue(StandInRun.waitFor(() -> pictureWidth(pictures, R.id.iv_2) == 320, StandInRun.ANSWER_MS));
        pictures.findViewById(R.id.iv_2).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_delete).performClick();
        // The delete item opens a confirmation, and its positive button performs the deletion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandInRun.waitFor(() -> pictureWidth(pictures, R.id.iv_2) == 48, StandInRun.ANSWER_MS));
        // The first picture keeps its width, so only the chosen slot was cleared.
        assertEquals(320, pictureWidth(pictures, R.id.iv_1));
    }

    /**
     * Gives the width of the bitmap behind an ImageView. It returns 0 when the drawable is null or
     * not a BitmapDrawable, because instanceof is false for null.
     */
    private static int pictureWidth(Activity activity, int s32Id) {
        Drawable drawable = ((ImageView) activity.findViewById(s32Id)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
    }

    /** The phone's gallery: the picture the user picks. */
    public static class Gallery extends ContentProvider {
        /**
         * Path reported for every query. It is static because Robolectric creates the provider
         * instance, and the test sets it after setupContentProvider.
         */
        static String s_strPath;

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded. It holds no data of its own.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] arrayColumn, String strSelection, String[] arrayArgs, String strOrder) {
            // Whatever the URI or selection, the answer is one row holding s_strPath. arrayColumn
            // must not be null and must name exactly one column, since addRow rejects a row whose
            // length differs from the column count.
            MatrixCursor cursor = new MatrixCursor(arrayColumn);
            cursor.addRow(new Object[]{s_strPath});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // insert returns null, and delete and update report zero rows, so no write changes
            // anything.
            return null;
        }

        @Override
        public int delete(Uri uri, String strSelection, String[] arrayArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String strSelection, String[] arrayArgs) {
            return 0;
        }
    }

    /**
     * Opens the JSON policy screen for the same device the picture intents use. It returns once
     * the name field holds the server's value and fails after ANSWER_MS.
     */
    private Activity open() throws Exception {
        Intent intent = new Intent(m_main, MaPolicyInformationJsonActivity.class);
        intent.putExtra("IT_DEV_ID", "PANEL0001");
        Activity policy = Robolectric.buildActivity(MaPolicyInformationJsonActivity.class, intent).setup().get();
        EditText etName = (EditText) policy.findViewById(R.id.et_user_name);
        assertTrue(StandInRun.waitFor(() -> "Ann Lee".equals(etName.getText().toString()), StandInRun.ANSWER_MS));
        return policy;
    }
}
