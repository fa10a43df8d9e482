package com.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.RadioButton;

import com.activity.defense.MaAdverWebActivity;
import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaAdverFragmentTest {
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

    /** The advert tab lists the advert server's adverts; tapping one opens the page it links to. */
    @Test
    public void theAdvertTabListsAdvertsThatOpenTheirPage() throws Exception {
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        MaMainActivity main = (MaMainActivity) StandInRun.waitForScreen(login, MaMainActivity.class, 60000);
        ((RadioButton) main.findViewById(R.id.rb_adver)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the tab loads half a second after it is made
        MaAdverFragment adver = null;
        // Checks every fragment in the support manager; if there is more than one MaAdverFragment,
        // the last one found is kept.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MaAdverFragment) {
                adver = (MaAdverFragment) fragment;
            }
        }
        ListView list = (ListView) adver.getView().findViewById(R.id.lv_list);
        // The list fills in only after the server answers, so the test waits until a row titled
        // New cameras exists.
        assertTrue(StandInRun.waitFor(() -> StandInRun.row(list, "New cameras") != null, StandInRun.ANSWER_MS));
        assertTrue(StandInRun.visibleTexts(main).containsAll(java.util.Arrays.asList("Winter check-up", "New cameras")));

        // row finds the list row by its title text. Clicking it only records the intent that
        // starts the next activity.
        StandInRun.row(list, "Winter check-up").performClick();
        // getNextStartedActivity returns the recorded intent without launching it, so the activity
        // is then built from the intent by hand to check that it starts.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MaAdverWebActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(MaAdverWebActivity.class, intent).setup().get());
        // Only the end of the link is checked, so the host part may be anything.
        assertTrue(intent.getStringExtra("IT_ADVER_URL").endsWith("/adver/winter.html"));
    }
}
