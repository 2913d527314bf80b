/*
 * Drives a new user's first screens under Robolectric and checks which screen each path ends on.
 * launch builds the splash, waits until its guide pager is visible or the splash is finishing,
 * selects pages 1 to 4, and returns the screen Phone.next reports. bind fills the number and code
 * fields, clicks the button and returns the MainActivity that follows. The tests chain these
 * helpers, so a second launch after a bind starts from the binding the first one stored.
 */
package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import java.util.concurrent.Callable;

import com.valvalio.android.sjb4g.ui.JazzyViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class FirstRunTest {

    /**
     * Runs after every test in this class, so each test starts without the servers the previous
     * one used.
     */
    @After
    public void stop() {
        Phone.stopServers();
    }

    /** Splash, then the guide pages swiped as a user would, then the screen the app opens next. */
    static Activity launch() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final JazzyViewPager guide = (JazzyViewPager) splash.findViewById(R.id.pagedview);
        // Either outcome ends the wait: a new user is shown the guide, while a splash that
        // finishes without showing it also lets launch go on.
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return guide.getVisibility() == View.VISIBLE || splash.isFinishing();
            }
        });
        // Selects at most pages 1 through 4, one per step, and stops early once the splash is
        // finishing so a departing splash is not swiped further.
        for (int page = 1; !splash.isFinishing() && page <= 4; page++) {
            guide.setCurrentItem(page);
        }
        // Returns whatever screen Phone.next reports after the splash; callers check its class
        // themselves.
        return Phone.next(splash);
    }

    /**
     * Casts the screen after the button click to MainActivity, so a bind that leads anywhere else
     * fails here with a ClassCastException.
     */
    static MainActivity bind(Activity bindScreen, String mdn, String password) throws Exception {
        ((EditText) bindScreen.findViewById(R.id.ed_bind_num)).setText(mdn);
        ((EditText) bindScreen.findViewById(R.id.ed_bind_verfication_code)).setText(password);
        bindScreen.findViewById(R.id.btn_bind_get_code).performClick();
        return (MainActivity) Phone.next(bindScreen);
    }

    static void assertHomePage(MainActivity main) {
        // The home page is recognised by a fragment registered under the tag HomePageFragment in
        // the support fragment manager.
        assertNotNull(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("HomePageFragment"));
    }

    @Test
    public void aNewUserIsLedFromTheSplashToTheBindScreen() throws Exception {
        assertEquals(BindServicePasswordActivity.class, launch().getClass());
    }

    @Test
    public void bindingWithTheServicePasswordOpensTheHomePage() throws Exception {
        Activity bindScreen = launch();
        MainActivity main = bind(bindScreen, Phone.MDN, Phone.backend.servicePassword(Phone.MDN));
        assertHomePage(main);
    }

    @Test
    public void aBoundUserGoesStraightToTheHomePage() throws Exception {
        // The first launch and bind store the binding, and the second launch then starts from that
        // state.
        bind(launch(), Phone.MDN, Phone.backend.servicePassword(Phone.MDN));
        Activity next = launch();
        assertTrue(next instanceof MainActivity);
        assertHomePage((MainActivity) next);
    }

    @Test
    public void leavingTheSplashBeforeItsThreeSecondsOpensNoOtherScreen() throws Exception {
        launch();
        // A second splash is built after launch has already finished the first one, and it is left
        // with back straight away.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        // Real sleep plus Phone.runFor pass 4.5 s, more than the three seconds in the test name,
        // so any delayed start of another screen would already have happened by the assert.
        Thread.sleep(3500);
        Phone.runFor(1000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void anEmptyNumberIsRefusedByTheBindScreen() throws Exception {
        Activity bindScreen = launch();
        ((EditText) bindScreen.findViewById(R.id.ed_bind_verfication_code)).setText("123456");
        bindScreen.findViewById(R.id.btn_bind_get_code).performClick();
        // With only the code field filled, the expected result is a toast with
        // bind_ed_text_error_num rather than a new screen.
        assertEquals(bindScreen.getString(R.string.bind_ed_text_error_num), ShadowToast.getTextOfLatestToast());
    }
}
