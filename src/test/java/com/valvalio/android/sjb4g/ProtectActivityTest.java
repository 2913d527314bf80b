package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.Callable;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficServiceTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import unnamed.AppPreferences;

/**
 * Robolectric tests of the protect screen: its exam scores the phone's setup, and optimizing turns
 * the protections on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class ProtectActivityTest {

    @After
    public void stop() {
        // The per-uid received map is reached through the class, not an instance, so it is reset
        // here to keep one test's bytes out of the next.
        Phone.UidTrafficStats.reset();
        Phone.stopServers();
    }

    /** Clicks the main button, waits while it runs (disabled) and until it shows the given text. */
    private static void run(final Button button, final String text) {
        // Wait for the button to turn disabled first, so the click has really started the run.
        // Otherwise a button that already shows the text would pass at once.
        button.performClick();
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !button.isEnabled();
            }
        });
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(button.getText().toString());
            }
        });
    }

    /** Installs an app, which then downloads the given bytes over the mobile network. */
    private static void installAndDownload(Application app, String packageName, String label, int uid, int bytes) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        // Lets the package broadcast be handled before any traffic is booked for the new uid.
        Phone.runFor(1000);
        Phone.UidTrafficStats.received.put(uid, (long) bytes);
        // The total mobile counter rises by the same amount as the uid's, so the total and per-app
        // figures agree.
        ShadowTrafficStats.setMobileRxBytes((int) TrafficStats.getMobileRxBytes() + bytes);
        // Gives the running traffic service time to read the raised counters.
        Phone.runFor(5000);
    }

    @Test
    public void theExamScoresTheSetupAndOptimizeTurnsTheProtectionsOn() {
        Application app = RuntimeEnvironment.getApplication();
        NetTrafficServiceTest.simChosen(app);
        Phone.startTrafficService();
        AppPreferences prefs = AppPreferences.getInstance(app);
        ProtectActivity screen = Robolectric.buildActivity(ProtectActivity.class).setup().get();
        Button button = (Button) screen.findViewById(R.id.button_main);
        TextView score = (TextView) screen.findViewById(R.id.textview_count);
        // Score before the exam, to prove below that optimizing raised it.
        int before = Integer.parseInt(score.getText().toString());

        // The first click runs the exam and leaves the button offering to optimize. The second
        // click optimizes and ends on the finished label.
        run(button, screen.getString(R.string.protect_bg_optimizin));
        run(button, screen.getString(R.string.protect_bg_optimizin_finish));

        assertEquals("1", prefs.readAutoDisconnectStatus());
        assertEquals("1", prefs.getExcessDisconnectStatus());
        assertEquals("1", prefs.readAutoDisconnectByInternationalRoamingPromptStatus());
        assertEquals("1", prefs.read3gChangePrompt());
        assertEquals("1", prefs.readdatePrompt());
        // the day and month limits are left to the user: 9 + 15 points stay off
        assertEquals(100 - 9 - 15, Integer.parseInt(score.getText().toString()));
        // The setup must start below the optimized score, or the test would not show that anything
        // was switched on.
        assertEquals(true, before < 100 - 9 - 15);
        // Only alarms aimed at AutoDisconnectedReceiver are counted. Other alarms the app
        // schedules are ignored.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        int timed = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (AutoDisconnectedReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                timed++;
            }
        }
        assertEquals(2, timed);
    }

    /**
     * Per-uid traffic comes from Phone.UidTrafficStats in this test only, so the received map set
     * by installAndDownload is what the app reads.
     */
    @Test
    @Config(shadows = Phone.UidTrafficStats.class)
    public void anAppUninstalledBeforeTheExamIsListedUnderItsOwnName() {
        Application app = RuntimeEnvironment.getApplication();
        NetTrafficServiceTest.simChosen(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected mobile network, so the downloads count as mobile traffic.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Phone.startTrafficService();
        installAndDownload(app, "com.example.reader", "Reader", 10123, 3 * NetTrafficServiceTest.MB);
        installAndDownload(app, "com.example.game", "Game", 10124, 2 * NetTrafficServiceTest.MB);
        ProtectActivity screen = Robolectric.buildActivity(ProtectActivity.class).setup().get();

        // Removed after the screen is built but before the exam. The exam must then list the app
        // from what it recorded, not from the package manager.
        shadowOf(app.getPackageManager()).removePackage("com.example.reader");
        run((Button) screen.findViewById(R.id.button_main), screen.getString(R.string.protect_bg_optimizin));

        assertNotNull(MainActivityTest.row(screen.getWindow().getDecorView(), "com.example.reader"));
    }
}
