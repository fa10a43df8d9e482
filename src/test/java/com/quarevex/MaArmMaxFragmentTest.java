package com.quarevex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.MaApplication;
import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MaVideoActivity;
import com.jalrino.R;
import com.jalrino.StandInRun;
import com.view.HorizontalListView;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaArmMaxFragmentTest {
    private CloudServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = StandInRun.startServer();
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        assertNotNull(StandInRun.waitForScreen(login, MaMainActivity.class, 60000));
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /** The SIA recorder's arm tab shows its two areas; an area added there joins them. */
    @Test
    public void anAddedAreaAppears() throws Exception {
        HashMap<String, Object> hmNvr = null;
        for (HashMap<String, Object> hmDev : MaApplication.getMainDevList()) {
            if ("NVR0001".equals(hmDev.get("DevId"))) {
                hmNvr = hmDev;
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaVideoActivity.class);
        intent.putExtra("IT_HMDATA", hmNvr);
        MaVideoActivity video = Robolectric.buildActivity(MaVideoActivity.class, intent).setup().get();
        assertTrue(StandInRun.waitFor(() -> video.findViewById(R.id.hls_area) != null, 10000));
        HorizontalListView areas = (HorizontalListView) video.findViewById(R.id.hls_area);
        // System, the two areas, and the place to add one
        assertTrue(StandInRun.waitFor(() -> areas.getAdapter().getCount() == 4, 10000));

        areas.performItemClick(null, 3, 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_area_name)).setText("Loft");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandInRun.waitFor(() -> areas.getAdapter().getCount() == 5, 10000));
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(video).contains("Loft"), 10000));
    }
}
