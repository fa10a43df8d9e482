/*
 * Checks the SMS module end to end. The login screen's SMS entry opens the module, which starts
 * SmsService; the test creates that service itself, since Robolectric only records the start. Two
 * panels are added through the module's add dialog, then SMS_RECEIVED broadcasts built by sms()
 * are sent. One from an unknown number must show no toast; one from a panel's number must toast
 * its text and write one received-log row naming that panel.
 */
package com.activity.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.activity.defense.MaLoginActivity;
import com.database.MaMsmDataBase;
import com.jalrino.R;
import com.jalrino.StandInRun;
import com.service.SmsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MaIndexActivityTest {

    /** The SMS module starts the SMS service; a text from an added panel's number is shown and logged, another number's is not. */
    @Test
    public void smsFromAPanelIsShownAndLogged() throws Exception {
        // The server is started inside the test and closed in finally, so a failed assertion still
        // closes it.
        CloudServer server = StandInRun.startServer();
        try {
            smsFromAPanel();
        } finally {
            server.close();
        }
    }

    private void smsFromAPanel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // RECEIVE_SMS is granted before the module and service start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_sms).performClick();
        Activity index = StandInRun.startNext(login);
        Intent service = shadowOf(index).getNextStartedService();
        assertNotNull(service);
        Robolectric.buildService(SmsService.class, service).create();

        addPanel(index, "Shop panel", "13900139001");
        addPanel(index, "Home panel", "13900139000");
        // Toasts from adding panels are cleared so the counts below start at zero.
        ShadowToast.reset();

        context.sendBroadcast(sms("+8613700137000", "Hello"));
        // Idling the main looper delivers the broadcast and runs what it posts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        context.sendBroadcast(sms("+8613900139000", "ALARM zone 1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ALARM zone 1", ShadowToast.getTextOfLatestToast());
        // Only LOG_RECV rows are counted, so the unknown number's message must not have been
        // logged.
        Cursor cursor = new MaMsmDataBase().getReadableDatabase().rawQuery(
                "SELECT Name, Content FROM TableLog WHERE Type = ?", new String[] {String.valueOf(MaMsmDataBase.LOG_RECV)});
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // The row names the panel whose stored number 13900139000 the sender +8613900139000 was
        // matched to.
        assertEquals("Home panel", cursor.getString(0));
        assertEquals("ALARM zone 1", cursor.getString(1));
        cursor.close();
    }

    private static void addPanel(Activity index, String strName, String strTel) {
        index.findViewById(R.id.iv_more).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The add dialog's view is a LinearLayout whose first two children are the name and number
        // fields.
        LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) layout.getChildAt(0)).setText(strName);
        ((EditText) layout.getChildAt(1)).setText(strTel);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the saved panel take effect before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An SMS_RECEIVED broadcast carrying one SMS-DELIVER PDU (GSM 7-bit text). */
    private static Intent sms(String strFrom, String strText) {
        // 00 is an empty service-centre field, and 04 is the SMS-DELIVER first octet with no more
        // messages waiting.
        StringBuilder sb = new StringBuilder("0004");
        String strDigits = strFrom.replace("+", "");
        // The address length counts digits, not octets, and is followed by 91, the type for an
        // international number.
        sb.append(String.format("%02X91", strDigits.length()));
        // An odd digit count is padded with F: 8613900139000 has 13 digits (0D) and becomes
        // 8613900139000F.
        String strPadded = strDigits.length() % 2 == 0 ? strDigits : strDigits + "F";
        for (int i = 0; i < strPadded.length(); i += 2) {
            // Each digit pair is swapped, so 86 13 90 01 39 00 0F is written as 68 31 09 10 93 00
            // F0.
            sb.append(strPadded.charAt(i + 1)).append(strPadded.charAt(i));
        }
        // 0000 sets the protocol id and the default 7-bit coding, a fixed seven-octet timestamp
        // follows, and the length counts characters because 7-bit user data is measured in
        // septets.
        sb.append("0000").append("62217101000000").append(String.format("%02X", strText.length()));
        // Packs each character's low seven bits, lowest first. s32Acc holds pending bits and
        // s32Bits their count, and a byte is written whenever eight are pending. For Hi, H (0x48)
        // waits as 7 bits; i (0x69) shifted by 7 gives 0x34C8, so C8 is written and 0x34 stays
        // with 6 bits.
        int s32Bits = 0;
        int s32Acc = 0;
        for (int i = 0; i < strText.length(); i++) {
            s32Acc |= (strText.charAt(i) & 0x7F) << s32Bits;
            s32Bits += 7;
            while (s32Bits >= 8) {
                sb.append(String.format("%02X", s32Acc & 0xFF));
                s32Acc >>= 8;
                s32Bits -= 8;
            }
        }
        // Leftover bits fill one last octet, which gives C8 34 for Hi.
        if (s32Bits > 0) {
            sb.append(String.format("%02X", s32Acc & 0xFF));
        }
        // Every piece appended is whole hex pairs, so each pair of characters becomes one byte.
        byte[] pdu = new byte[sb.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(sb.substring(2 * i, 2 * i + 2), 16);
        }
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The PDU goes under the pdus extra as a one-element array, the form an SMS_RECEIVED
        // broadcast carries.
        intent.putExtra("pdus", new Object[] {pdu});
        return intent;
    }
}
