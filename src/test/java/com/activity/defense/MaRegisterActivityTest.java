/*
 * Registers a new phone number against a server whose console output carries the SMS code.
 * System.out is swapped for an in-memory stream before the server starts and restored afterwards,
 * so a regex can read back the code printed for the number. A wrong code must be refused with the
 * message for result 06. The right code must register the number and close the screen, and the new
 * credentials must then log in.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.jalrino.R;
import com.jalrino.StandInRun;
import com.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaRegisterActivityTest {

    /** A new phone number gets a code (the server's console shows it), a wrong code is refused, the right one registers it. */
    @Test
    public void newNumberRegistersWithTheSmsCode() throws Exception {
        // The real System.out is kept so it can be put back in finally.
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // With autoflush on, each println reaches the buffer at once.
        System.setOut(new PrintStream(console, true));
        // The server is started after the swap, so its console output lands in the buffer.
        CloudServer server = StandInRun.startServer();
        try {
            Context context = RuntimeEnvironment.getApplication();
            MaRegisterActivity register = Robolectric.buildActivity(MaRegisterActivity.class,
                    new Intent(context, MaRegisterActivity.class)).setup().get();
            ((EditText) register.findViewById(R.id.et_phone)).setText("13800138000");
            ((EditText) register.findViewById(R.id.et_password)).setText("phone123");
            register.findViewById(R.id.btn_get_captcha).performClick();
            String strSent = context.getString(R.string.register_get_security_code_success);
            assertTrue(StandInRun.waitFor(() -> strSent.equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));
            // Captures the digits printed after the number. find takes the first match, so an
            // earlier code for the same number would win.
            Matcher matcher = Pattern.compile("security code for 13800138000: (\\d+)").matcher(console.toString());
            assertTrue(matcher.find());

            ((EditText) register.findViewById(R.id.et_captcha)).setText("x");
            // x cannot equal the digits issued, so registration must be refused.
            register.findViewById(R.id.btn_register).performClick();
            // The expected text is looked up through DeviceUtil by result code 06, not written in
            // the test.
            String strWrong = DeviceUtil.getCmdResultString("06");
            assertTrue(StandInRun.waitFor(() -> strWrong.equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));

            ((EditText) register.findViewById(R.id.et_captcha)).setText(matcher.group(1));
            register.findViewById(R.id.btn_register).performClick();
            String strDone = context.getString(R.string.register_succeed);
            assertTrue(StandInRun.waitFor(() -> strDone.equals(ShadowToast.getTextOfLatestToast()), StandInRun.ANSWER_MS));
            // A successful registration closes the screen.
            assertTrue(register.isFinishing());

            MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
            StandInRun.logIn(login, "13800138000", "phone123");
            // Logging in with the new number and password shows the account exists.
            assertNotNull(StandInRun.waitForScreen(login, MaMainActivity.class, 60000));
        } finally {
            server.close();
            // Restored only after the server closes, so its shutdown output still goes to the
            // buffer.
            System.setOut(out);
        }
    }
}
