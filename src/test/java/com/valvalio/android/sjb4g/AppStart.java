package com.valvalio.android.sjb4g;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.util.concurrent.Callable;

import com.valvalio.android.sjb4g.ui.JazzyViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app in its host, Robolectric, from its launcher, as a user runs it. Phone starts the
 * backend and push replacements on 127.0.0.1 and points the app's settings at them; this run launches SplashActivity,
 * lets the app go its own way, swipes the guide and types the number and service password where a user would, and for
 * each screen reached prints the activity's name and saves a picture of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Numbers the pictures so their names sort in the order the screens were reached, e.g.
     * "1-SplashActivity.png".
     */
    private int shown;

    private void show(Activity activity) throws Exception {
        // Runs pending main-thread work first so the picture shows the screen after layout and
        // posted tasks.
        shadowOf(Looper.getMainLooper()).idle();
        File file = Phone.picture(activity, new File("target/screens", ++shown + "-" + activity.getClass().getSimpleName() + ".png"));
        System.out.println("screen: " + activity.getClass().getName() + " -> " + file);
    }

    @After
    public void stop() {
        Phone.stopServers();
    }

    @Test
    public void start() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        final JazzyViewPager guide = (JazzyViewPager) splash.findViewById(R.id.pagedview);
        // The splash either shows the guide or finishes and moves on by itself, and either one
        // ends the wait.
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return guide.getVisibility() == View.VISIBLE || splash.isFinishing();
            }
        });
        show(splash);
        // Swipes through guide pages 1 to 4 and stops as soon as the splash finishes.
        for (int page = 1; !splash.isFinishing() && page <= 4; page++) {
            guide.setCurrentItem(page);
        }
        Activity bind = Phone.next(splash);
        show(bind);
        ((EditText) bind.findViewById(R.id.ed_bind_num)).setText(Phone.MDN);
        ((EditText) bind.findViewById(R.id.ed_bind_verfication_code)).setText(Phone.backend.servicePassword(Phone.MDN));
        // On this screen the same button that asks for a code also submits the bind.
        bind.findViewById(R.id.btn_bind_get_code).performClick();
        show(Phone.next(bind));
    }
}
