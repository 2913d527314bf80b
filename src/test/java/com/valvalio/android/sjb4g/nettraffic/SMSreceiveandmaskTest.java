package com.valvalio.android.sjb4g.nettraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SMSreceiveandmaskTest {

    /** A GSM SMS-DELIVER PDU with a UCS-2 body, as the radio hands it to the SMS_RECEIVED broadcast. */
    static byte[] pdu(String from, String body) {
        // The address length byte counts digits, not bytes. The type is 0x91 for a leading "+" and
        // 0x81 otherwise.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean international = from.startsWith("+");
        String digits = international ? from.substring(1) : from;
        out.write(0x00); // no SMSC
        out.write(0x04); // SMS-DELIVER
        out.write(digits.length());
        out.write(international ? 0x91 : 0x81);
        // Digits go in swapped nibble pairs, with an odd count padded by F. For example, "8610086"
        // becomes "8610086F", written as 0x68 0x01 0x80 0xF6.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            out.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
        }
        out.write(0x00); // protocol id
        out.write(0x08); // UCS-2
        out.writeBytes(new byte[] { 0x62, 0x21, 0x21, 0x21, 0x00, 0x00, 0x23 });
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // Byte length of the UTF-16BE body, 2 per character. write() keeps only the low 8 bits, so
        // bodies longer than 127 characters get a wrong length.
        out.write(text.length);
        out.writeBytes(text);
        return out.toByteArray();
    }

    private static List<Intent> passedOn(String from, String body) {
        Application app = RuntimeEnvironment.getApplication();
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] { pdu(from, body) });
        app.sendBroadcast(sms);
        // Runs the queued receivers, then picks the passed-on intents out of every broadcast sent.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("action_broadcast_incoming_sms".equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void aCarrierSmsIsPassedOnWithItsExtras() {
        long before = System.currentTimeMillis();
        List<Intent> found = passedOn("+8610086", "您的验证码是 123456");
        assertEquals(1, found.size());
        Intent intent = found.get(0);
        assertEquals("您的验证码是 123456", intent.getStringExtra("intent_data_sms"));
        // Sent from +8610086, the number must arrive as 10086, without the +86.
        assertEquals("10086", intent.getStringExtra("intent_data_address"));
        assertTrue(intent.getLongExtra("intent_data_time", 0) >= before);
        // The passed-on intent is limited to the app's own package.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), intent.getPackage());
    }

    @Test
    public void anSmsFromAnotherNumberIsNotPassedOn() {
        assertTrue(passedOn("13800138000", "hello").isEmpty());
    }
}
