package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The About page's feedback row: the user writes feedback and it is sent to the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class AboutFeedbackActivityTest {

    /**
     * Stops the backend and push servers Phone started so none outlives this test.
     */
    @After
    public void stop() {
        Phone.stopServers();
    }

    /**
     * From a bound user's About page, taps the feedback row and checks that it opened
     * AboutFeedbackActivity.
     */
    private static Activity openFeedback() throws Exception {
        MainActivity main = MainActivityTest.boundUser();
        View about = MainActivityTest.openPage(main, "AboutFragment");
        MainActivityTest.row(about, main.getString(R.string.about_feedback)).performClick();
        Activity feedback = Phone.next(main);
        assertEquals(AboutFeedbackActivity.class, feedback.getClass());
        return feedback;
    }

    @Test
    public void theFeedbackWrittenReachesTheBackend() throws Exception {
        final Activity feedback = openFeedback();
        ((EditText) feedback.findViewById(R.id.ed_about_feedback)).setText("流量校准能不能再快一点？");
        feedback.findViewById(R.id.btn_ok).performClick();
        // Sending does not finish within the click, so the screen finishing is the sign that the
        // send is over.
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return feedback.isFinishing();
            }
        });
        assertEquals(feedback.getString(R.string.about_feedback_submit_ok), ShadowToast.getTextOfLatestToast());
        // Exactly one record must arrive, so a single submit is sent once.
        assertEquals(1, Phone.backend.pickedData().size());
        assertTrue(Phone.backend.pickedData().get(0).toString().contains("流量校准能不能再快一点？"));
    }

    @Test
    public void emptyFeedbackIsNotSent() throws Exception {
        Activity feedback = openFeedback();
        ((EditText) feedback.findViewById(R.id.ed_about_feedback)).setText("   ");
        feedback.findViewById(R.id.btn_ok).performClick();
        assertEquals(feedback.getString(R.string.about_feedback_content_alarm), ShadowToast.getTextOfLatestToast());
        // The screen stays open and the button stays usable, so the user can type and try again.
        assertFalse(feedback.isFinishing());
        assertTrue(feedback.findViewById(R.id.btn_ok).isEnabled());
    }
}
