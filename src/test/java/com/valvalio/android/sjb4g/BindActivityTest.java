package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;

/** J5: binding with a check code sent by SMS, the bind screen used when the SERVICE_CODE switch is off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class BindActivityTest {

    /**
     * Runs before each test so the app shows BindActivity instead of the service-password screen.
     */
    @Before
    public void serviceCodeOff() {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).saveFunctionSwitch("SERVICE_CODE", false);
    }

    @After
    public void stop() {
        Phone.stopServers();
    }

    /** Types the number on the screen (bind or restore) and asks for a check code; returns the code the backend sent. */
    static String askForCode(Activity screen) {
        ((EditText) screen.findViewById(R.id.ed_bind_num)).setText(Phone.MDN);
        screen.findViewById(R.id.btn_bind_get_code).performClick();
        // The code is sent after the click returns; the backend records the last one for each
        // number.
        Phone.waitFor(() -> Phone.backend.lastCheckCode(Phone.MDN) != null);
        return Phone.backend.lastCheckCode(Phone.MDN);
    }

    /**
     * The check code arrives as an SMS; the app hands such SMS on as the in-app broadcast the screen listens to.
     * Returns what the screen then fills in as the code.
     */
    static String receiveSms(Activity screen, String text) {
        // Action and extras must match what the screen's receiver reads. setPackage keeps the
        // broadcast inside the app.
        Intent sms = new Intent("action_broadcast_incoming_sms");
        sms.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        sms.putExtra("intent_data_sms", text);
        // The receiver is also given the time the SMS came in.
        sms.putExtra("intent_data_time", System.currentTimeMillis());
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        final EditText codeField = (EditText) screen.findViewById(R.id.ed_bind_verfication_code);
        // Passes once the screen has filled in the code taken from the SMS text.
        Phone.waitFor(() -> codeField.getText().length() > 0);
        return codeField.getText().toString();
    }

    @Test
    public void theCodeSentBySmsIsFilledInAndBindsTheNumber() throws Exception {
        Activity bindScreen = FirstRunTest.launch();
        assertEquals(BindActivity.class, bindScreen.getClass());
        String code = askForCode(bindScreen);

        // The code sits inside other text, and the screen must extract just the code.
        assertEquals(code, receiveSms(bindScreen, "您的验证码是" + code + "，10分钟内有效。"));

        // With a code filled in, the same button now submits the bind.
        bindScreen.findViewById(R.id.btn_bind_get_code).performClick();
        MainActivity main = (MainActivity) Phone.next(bindScreen);
        FirstRunTest.assertHomePage(main);
        assertEquals(Phone.MDN, AppPreferences.getInstance(main).getUserMDN(Phone.IMSI));
    }

    @Test
    public void aMalformedNumberIsRefused() throws Exception {
        Activity bindScreen = FirstRunTest.launch();
        ((EditText) bindScreen.findViewById(R.id.ed_bind_num)).setText("2380013800");
        bindScreen.findViewById(R.id.btn_bind_get_code).performClick();
        assertEquals(bindScreen.getString(R.string.bind_ed_text_error_num), ShadowToast.getTextOfLatestToast());
        // no countdown: no code was asked for
        assertTrue(bindScreen.findViewById(R.id.btn_bind_get_code).isEnabled());
    }

    @Test
    public void aWrongCodeLeavesTheNumberUnbound() throws Exception {
        final Activity bindScreen = FirstRunTest.launch();
        // Picks a code that always differs from the one sent.
        String wrong = askForCode(bindScreen).equals("000000") ? "111111" : "000000";
        ((EditText) bindScreen.findViewById(R.id.ed_bind_verfication_code)).setText(wrong);
        bindScreen.findViewById(R.id.btn_bind_get_code).performClick();
        Phone.waitForToast(bindScreen.getString(R.string.op_binding_fail));
        assertTrue(!bindScreen.isFinishing());
        // An unbound IMSI reads as an empty string, not null.
        assertEquals("", AppPreferences.getInstance(bindScreen).getUserMDN(Phone.IMSI));
    }
}
