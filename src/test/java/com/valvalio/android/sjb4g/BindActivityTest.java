package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.concurrent.Callable;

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

    @Before
    public void serviceCodeOff() {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).saveFunctionSwitch("SERVICE_CODE", false);
    }

    @After
    public void stop() {
        Phone.stopServers();
    }

    /** The check code arrives as an SMS; the app hands such SMS on as the in-app broadcast the screen listens to. */
    static void receiveSms(String text) {
        Intent sms = new Intent("action_broadcast_incoming_sms");
        sms.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        sms.putExtra("intent_data_sms", text);
        sms.putExtra("intent_data_time", System.currentTimeMillis());
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
    }

    @Test
    public void theCodeSentBySmsIsFilledInAndBindsTheNumber() throws Exception {
        Activity bindScreen = FirstRunTest.launch();
        assertEquals(BindActivity.class, bindScreen.getClass());
        ((EditText) bindScreen.findViewById(R.id.ed_bind_num)).setText(Phone.MDN);
        bindScreen.findViewById(R.id.btn_bind_get_code).performClick();
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Phone.backend.lastCheckCode(Phone.MDN) != null;
            }
        }, 20000);
        String code = Phone.backend.lastCheckCode(Phone.MDN);

        receiveSms("您的验证码是" + code + "，10分钟内有效。");
        final EditText codeField = (EditText) bindScreen.findViewById(R.id.ed_bind_verfication_code);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return codeField.getText().length() > 0;
            }
        }, 5000);
        assertEquals(code, codeField.getText().toString());

        bindScreen.findViewById(R.id.btn_bind_get_code).performClick();
        MainActivity main = (MainActivity) Phone.next(bindScreen, 20000);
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
        ((EditText) bindScreen.findViewById(R.id.ed_bind_num)).setText(Phone.MDN);
        bindScreen.findViewById(R.id.btn_bind_get_code).performClick();
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Phone.backend.lastCheckCode(Phone.MDN) != null;
            }
        }, 20000);
        String wrong = Phone.backend.lastCheckCode(Phone.MDN).equals("000000") ? "111111" : "000000";
        ((EditText) bindScreen.findViewById(R.id.ed_bind_verfication_code)).setText(wrong);
        bindScreen.findViewById(R.id.btn_bind_get_code).performClick();
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bindScreen.getString(R.string.op_binding_fail).equals(ShadowToast.getTextOfLatestToast());
            }
        }, 20000);
        assertTrue(!bindScreen.isFinishing());
        assertEquals("", AppPreferences.getInstance(bindScreen).getUserMDN(Phone.IMSI));
    }
}
