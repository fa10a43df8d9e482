/*
 * Runs one policy-form scenario under three locales: US English, Simplified Chinese and Korean.
 * Each test method only sets its Robolectric qualifiers and then calls the shared private
 * scenario. That scenario builds the activity directly from an intent and fills every text field
 * except the store address. It then picks two times, checks how they are shown, presses the
 * right-hand button and expects the fill-in-all-fields toast. No server is started and nothing
 * logs in beforehand in this class.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaPolicyInformationActivityTest {

    /**
     * The qualifiers pick the resource locale for this run. The scenario reads its expected toast
     * through getString, so the assertion follows the locale.
     */
    @Test
    @Config(qualifiers = "en-rUS")
    public void englishPolicy() throws Exception {
        aPolicyWithoutStoreAddressAsksForAllFields();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chinesePolicy() throws Exception {
        aPolicyWithoutStoreAddressAsksForAllFields();
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void koreanPolicy() throws Exception {
        aPolicyWithoutStoreAddressAsksForAllFields();
    }

    /**
     * The opening and closing hours are picked in the time picker (its AM/PM first or last by locale) and
     * shown; a policy without a store address is not sent: the user is asked to fill in all fields.
     */
    private void aPolicyWithoutStoreAddressAsksForAllFields() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaPolicyInformationActivity.class);
        // The device ID extra is the only extra put on the intent.
        intent.putExtra("IT_DEV_ID", "PANEL0001");
        Activity policy = Robolectric.buildActivity(MaPolicyInformationActivity.class, intent).setup().get();
        ((EditText) policy.findViewById(R.id.et_store_name)).setText("Corner shop");
        ((EditText) policy.findViewById(R.id.et_user_name)).setText("Ann Lee");
        ((EditText) policy.findViewById(R.id.et_id_card)).setText("X1234567");
        ((EditText) policy.findViewById(R.id.et_contact_phone)).setText("5550100");
        ((EditText) policy.findViewById(R.id.et_contact_email)).setText("ann@example.com");
        ((EditText) policy.findViewById(R.id.et_store_area)).setText("80");
        ((EditText) policy.findViewById(R.id.et_business_scope)).setText("Groceries");
        ((EditText) policy.findViewById(R.id.et_insurance_amount)).setText("50000");
        // pickTime takes the time view, null and 24-hour values.
        StandInRun.pickTime(policy.findViewById(R.id.tv_opening_hours), null, 8, 30);
        StandInRun.pickTime(policy.findViewById(R.id.tv_closing_hours), null, 21, 45);
        // The expected display is H:mm with no leading zero and no AM/PM in every locale, so 8:30
        // and 21:45.
        assertEquals("8:30", ((TextView) policy.findViewById(R.id.tv_opening_hours)).getText().toString());
        assertEquals("21:45", ((TextView) policy.findViewById(R.id.tv_closing_hours)).getText().toString());
        policy.findViewById(R.id.btn_right).performClick();
        String strFillIn = policy.getString(R.string.register_null_hint);
        // Polls up to 1000 ms until the latest toast equals the localized hint, which was read
        // before the lambda captured it.
        assertTrue(StandInRun.waitFor(() -> strFillIn.equals(ShadowToast.getTextOfLatestToast()), 1000));
    }
}
