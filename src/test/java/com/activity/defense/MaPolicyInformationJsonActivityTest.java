package com.activity.defense;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jalrino.R;
import com.jalrino.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaPolicyInformationJsonActivityTest {
    private CloudServer m_server;
    private Activity m_main;

    @Before
    public void logIn() throws Exception {
        m_server = StandInRun.startServer();
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        m_main = StandInRun.waitForScreen(login, MaMainActivity.class, 15000);
    }

    @After
    public void stopServer() {
        m_server.close();
    }

    /**
     * As the device list's policy menu opens it for a device: the server's policy is shown; an empty insured
     * name is not sent (the user is asked to fill in all fields); a changed one is kept.
     */
    @Test
    public void aChangedPolicyIsKept() throws Exception {
        Activity policy = open();
        EditText etName = (EditText) policy.findViewById(R.id.et_user_name);
        etName.setText("");
        policy.findViewById(R.id.btn_right).performClick();
        String strFillIn = policy.getString(R.string.register_null_hint);
        assertTrue(StandInRun.waitFor(() -> strFillIn.equals(ShadowToast.getTextOfLatestToast()), 1000));

        etName.setText("Ben Lee");
        policy.findViewById(R.id.btn_right).performClick();
        String strDone = policy.getString(R.string.two_area_dev_group_assign_success);
        assertTrue(StandInRun.waitFor(() -> strDone.equals(ShadowToast.getTextOfLatestToast()), 10000));

        Activity policyAgain = Robolectric.buildActivity(MaPolicyInformationJsonActivity.class, policy.getIntent()).setup().get();
        EditText etNameAgain = (EditText) policyAgain.findViewById(R.id.et_user_name);
        assertTrue(StandInRun.waitFor(() -> "Ben Lee".equals(etNameAgain.getText().toString()), 10000));
    }

    private Activity open() throws Exception {
        Intent intent = new Intent(m_main, MaPolicyInformationJsonActivity.class);
        intent.putExtra("IT_DEV_ID", "PANEL0001");
        Activity policy = Robolectric.buildActivity(MaPolicyInformationJsonActivity.class, intent).setup().get();
        EditText etName = (EditText) policy.findViewById(R.id.et_user_name);
        assertTrue(StandInRun.waitFor(() -> "Ann Lee".equals(etName.getText().toString()), 10000));
        return policy;
    }
}
