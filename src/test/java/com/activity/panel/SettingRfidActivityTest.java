/*
 * Checks the RFID cards of "Porch Wi-Fi panel". Both card IDs must be listed. Opening the first
 * card shows its name "Anna", and a name that is too long must be refused. The new name "Carla"
 * must still be shown when the card is opened again from a reopened list. A CloudServer is opened
 * before the test and closed after it.
 */
package com.activity.panel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.activity.panel.b2c.MaB2cIndexNewActivity;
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
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingRfidActivityTest {
    /**
     * Server handle for this test instance, opened before each test and closed after it.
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

    /** The Wi-Fi panel lists its RFID cards; a card's name too long is refused, a new one is kept. */
    @Test
    public void aRenamedCardIsKept() throws Exception {
        // The RFID entry is directly under iv_setting's menu.
        ActivityController<? extends Activity> cards = SettingRun.openWith("Porch Wi-Fi panel", MaB2cIndexNewActivity.class,
                R.id.iv_setting, R.string.setting_rfid);
        // Both card IDs must show before a card can be tapped.
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(cards.get()).containsAll(Arrays.asList(
                "5A6B7C8D", "1E2F3A4B")), StandInRun.ANSWER_MS));
        ActivityController<? extends Activity> card = open(cards.get());
        // The card screen fills from the list entry at once, so this check does not wait.
        assertTrue(StandInRun.visibleTexts(card.get()).containsAll(Arrays.asList("Anna", "5A6B7C8D")));
        // The long name is refused with the reach-max text and not the format error, so length is
        // the limit checked here.
        SettingRun.edit(card, "Anna", "Anna-Maria Johanna", card.get().getString(R.string.all_set_input_reach_max), "Carla");
        // btn_right on the card screen sends the new name, and the success toast shows it was
        // accepted.
        card.get().findViewById(R.id.btn_right).performClick();
        assertTrue(StandInRun.waitFor(() -> ShadowToast.showedToast(card.get().getString(R.string.all_ctrl_success)), StandInRun.ANSWER_MS));

        // The list is reopened so the card screen opened from it reads the name as loaded again.
        Activity again = SettingRun.reopen(cards.get()).get();
        assertTrue(StandInRun.waitFor(() -> StandInRun.visibleTexts(again).contains("5A6B7C8D"), StandInRun.ANSWER_MS));
        // The list shows only IDs, so the card must be opened to find the saved name.
        assertTrue(StandInRun.visibleTexts(open(again).get()).contains("Carla"));
    }

    /** Taps the first card: its screen, running. */
    private static ActivityController<? extends Activity> open(Activity cards) throws Exception {
        // The card row is found by its ID 5A6B7C8D.
        StandInRun.tapRow((ListView) cards.findViewById(R.id.lv_list), "5A6B7C8D");
        // Returns the controller of the screen the tap started, so callers can edit through it.
        return StandInRun.nextScreen(cards);
    }
}
