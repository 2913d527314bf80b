package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J6: a forgotten service password is reset with a check code sent by SMS, and handed back to the bind screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class RestoreServiceCodeActivityTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    /** From the password bind screen's "restore" button to the restore screen, with a check code asked for. */
    private static Activity[] openAndAskForCode() throws Exception {
        Activity bindScreen = FirstRunTest.launch();
        bindScreen.findViewById(R.id.btn_restore_code).performClick();
        Activity restore = Phone.next(bindScreen);
        assertEquals(RestoreServiceCodeActivity.class, restore.getClass());
        // Has the backend issue a check code, which the tests read back with lastCheckCode.
        BindActivityTest.askForCode(restore);
        return new Activity[] { bindScreen, restore };
    }

    @Test
    public void theNewPasswordIsHandedBackToTheBindScreen() throws Exception {
        Activity[] screens = openAndAskForCode();
        final Activity restore = screens[1];
        // The code arrives only inside the SMS text, and the screen goes on without the test
        // typing it.
        BindActivityTest.receiveSms(restore, "您的验证码是" + Phone.backend.lastCheckCode(Phone.MDN));
        restore.findViewById(R.id.btn_bind_get_code).performClick();
        // The screen finishes only once the backend has accepted the code.
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return restore.isFinishing();
            }
        });

        Activity bindScreen = screens[0];
        // Robolectric does not pass the result back by itself, so the restore screen's result is
        // handed to the bind screen here.
        shadowOf(bindScreen).receiveResult(restore.getIntent(),
                shadowOf(restore).getResultCode(), shadowOf(restore).getResultIntent());
        assertEquals(Phone.MDN, ((EditText) bindScreen.findViewById(R.id.ed_bind_num)).getText().toString());
        assertEquals(Phone.backend.servicePassword(Phone.MDN),
                ((EditText) bindScreen.findViewById(R.id.ed_bind_verfication_code)).getText().toString());
        FirstRunTest.assertHomePage((MainActivity) FirstRunTest.bind(bindScreen, Phone.MDN,
                ((EditText) bindScreen.findViewById(R.id.ed_bind_verfication_code)).getText().toString()));
    }

    @Test
    public void aWrongCodeIsReportedAndTheScreenStays() throws Exception {
        final Activity restore = openAndAskForCode()[1];
        // Any six digits that differ from the issued code. The issued code may itself be 000000,
        // hence the choice.
        String wrong = Phone.backend.lastCheckCode(Phone.MDN).equals("000000") ? "111111" : "000000";
        ((EditText) restore.findViewById(R.id.ed_bind_verfication_code)).setText(wrong);
        restore.findViewById(R.id.btn_bind_get_code).performClick();
        Phone.waitForToast("验证码错误");
        // After the error toast the screen stays open for another try.
        assertFalse(restore.isFinishing());
    }
}
