package com.activity.defense;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bean.FaceInfo;
import com.jalrino.R;
import com.jalrino.StandInRun;
import com.util.FaceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaFaceDetailsActivityTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        StandInRun.forgetInstance(FaceUtil.class, "m_faceUtil");
        m_server = StandInRun.startServer();
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** A face push, opened as the push service opens it: "view" shows each face with its picture from the server. */
    @Test
    public void aFacePushShowsEachFacesPicture() throws Exception {
        Activity details = viewFaces(face("1001", "Ann Lee", 93, 0), face("1002", "", 41, 2));
        ListView list = (ListView) details.findViewById(R.id.lv_face);
        assertTrue(StandInRun.waitFor(() -> hasPicture(list, 0) && hasPicture(list, 1), StandInRun.ANSWER_MS));
        assertTrue(details.findViewById(R.id.iv_more).getVisibility() != View.VISIBLE);
        assertTrue(StandInRun.visibleTexts(details).contains(details.getString(R.string.all_name) + ":Ann Lee"));
    }

    /** A face whose picture the server lacks, before one it has: each face keeps its own picture. */
    @Test
    public void aFaceWithoutPictureLeavesTheNextFacesPictureInItsRow() throws Exception {
        Activity details = viewFaces(face("1009", "", 41, 2), face("1002", "Ann Lee", 93, 0));
        ListView list = (ListView) details.findViewById(R.id.lv_face);
        assertTrue(StandInRun.waitFor(() -> hasPicture(list, 1), StandInRun.ANSWER_MS));
        assertTrue(!hasPicture(list, 0));
    }

    /** Logged in as demo, a face push of these faces of IPC0001 opened as the push service opens it, "view" tapped: its details screen. */
    private static Activity viewFaces(FaceInfo... arrayFace) throws Exception {
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        Activity main = StandInRun.waitForScreen(login, MaMainActivity.class, 60000);

        Intent intent = new Intent(main, MaFaceDialogActivity.class);
        intent.putExtra("IT_DEV_ID", "IPC0001");
        intent.putExtra("IT_DATA_KEY", new ArrayList<FaceInfo>(Arrays.asList(arrayFace)));
        Activity dialog = Robolectric.buildActivity(MaFaceDialogActivity.class, intent).setup().get();
        dialog.findViewById(R.id.tv_to_view).performClick();
        return StandInRun.startNext(dialog);
    }

    private static boolean hasPicture(ListView list, int s32Position) {
        ImageView iv = (ImageView) list.getAdapter().getView(s32Position, null, list).findViewById(R.id.iv_icon);
        // the server's pictures are 320 wide; the layout's default image is not
        return iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 320;
    }

    private static FaceInfo face(String strKey, String strName, int s32Similarity, int s32List) {
        FaceInfo face = new FaceInfo();
        face.B = strKey;
        face.N = strName;
        face.D = s32Similarity;
        face.M = s32List;
        return face;
    }
}
