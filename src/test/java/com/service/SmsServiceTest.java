/*
 * Checks that SmsService shows the text of incoming SMS broadcasts only when the sender matches a
 * panel number stored through MaMsmDataBase. smsIntent builds a GSM SMS-DELIVER PDU by hand and
 * wraps it in an SMS_RECEIVED intent. Each test stores a panel, creates the service so it can
 * react to the broadcasts, sends them, and idles the main looper before checking the toasts.
 */
package com.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.database.MaMsmDataBase;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsServiceTest {

    /** GSM SMS-DELIVER from an international number, text in the 7-bit default alphabet (ASCII letters). */
    private static Intent smsIntent(String strFrom, String strText) {
        // PDU order: SMSC length, first octet, address length, address type, swapped address
        // digits, PID, DCS, 7-byte timestamp, text length in septets, packed septets.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                        // no SMSC
        pdu.write(0x04);                        // SMS-DELIVER, no more messages
        // The address length counts digits, not bytes: 13 for "8613900139000".
        pdu.write(strFrom.length());
        pdu.write(0x91);                        // international number
        // An odd digit count is padded with F so that the digits pair up into whole bytes.
        String strDigits = strFrom.length() % 2 == 0 ? strFrom : strFrom + "F";
        for (int i = 0; i < strDigits.length(); i += 2) {
            // Each pair is written swapped: "86" is parsed as hex "68" and becomes 0x68.
            pdu.write(Integer.parseInt("" + strDigits.charAt(i + 1) + strDigits.charAt(i), 16));
        }
        pdu.write(0x00);                        // PID
        pdu.write(0x00);                        // 7-bit default alphabet
        pdu.write(new byte[]{(byte) 0x91, 0x50, 0x02, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        pdu.write(strText.length());
        // The packed size is ceil(length × 7 / 8): "Hello" needs 35 bits, and (35 + 7) / 8 = 5
        // bytes.
        byte[] arraySeptets = new byte[(strText.length() * 7 + 7) / 8];
        for (int i = 0; i < strText.length(); i++) {
            // Character i starts at bit i × 7; its low bits go into byte bit / 8, shifted by bit %
            // 8.
            int s32Bit = i * 7;
            int s32Char = strText.charAt(i) & 0x7F;
            arraySeptets[s32Bit / 8] |= (byte) (s32Char << (s32Bit % 8));
            // When the start offset is above 1 the septet crosses into the next byte. For i = 1
            // the offset is 7, so one bit lands in byte 0 and the remaining six bits go into byte
            // 1 after a shift right by 1.
            if (s32Bit % 8 > 1) {
                arraySeptets[s32Bit / 8 + 1] |= (byte) (s32Char >> (8 - s32Bit % 8));
            }
        }
        pdu.write(arraySeptets, 0, arraySeptets.length);

        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu.toByteArray()});
        return intent;
    }

    /** A received message is shown only when its sender's last 11 digits are a stored panel's number. */
    @Test
    public void messageFromStoredPanelNumberIsShown() {
        ContentValues values = new ContentValues();
        values.put(MaMsmDataBase.KEY_ALARM_NAME, "Home");
        values.put(MaMsmDataBase.KEY_ALARM_TEL, "13800138000");
        new MaMsmDataBase().insertDeviceData(values);
        Robolectric.buildService(SmsService.class).create();

        Context context = RuntimeEnvironment.getApplication();
        // The first sender's last 11 digits, 13900139000, differ from the stored number; the
        // second sender matches once the leading 86 is dropped.
        context.sendBroadcast(smsIntent("8613900139000", "Hello"));
        context.sendBroadcast(smsIntent("8613800138000", "System armed"));
        // The broadcasts and the toasts are processed only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("System armed", ShadowToast.getTextOfLatestToast());
    }

    /** A long message arrives in several parts; the text shown is all of them in order. */
    @Test
    public void messageInTwoPartsIsShownWhole() {
        ContentValues values = new ContentValues();
        values.put(MaMsmDataBase.KEY_ALARM_NAME, "Home");
        values.put(MaMsmDataBase.KEY_ALARM_TEL, "13800138000");
        new MaMsmDataBase().insertDeviceData(values);
        Robolectric.buildService(SmsService.class).create();

        // Both parts are built as separate messages and then put in order into one intent's pdus
        // array, so the service is expected to join "Alarm in " and "zone 3".
        Object[] arrayFirst = (Object[]) smsIntent("8613800138000", "Alarm in ").getExtras().get("pdus");
        Intent intent = smsIntent("8613800138000", "zone 3");
        intent.putExtra("pdus", new Object[]{arrayFirst[0], ((Object[]) intent.getExtras().get("pdus"))[0]});
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Alarm in zone 3", ShadowToast.getTextOfLatestToast());
    }
}
