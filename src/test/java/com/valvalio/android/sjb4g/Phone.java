package com.valvalio.android.sjb4g;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.TrafficStats;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficService;

import mappserver.MappServer;
import pushserver.PushServer;
import unnamed.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The host's part, for the tests and the start run: the phone the app runs on (a SIM with an IMSI and a number on
 * Robolectric's telephony) and the replacements of the backend and the push server on 127.0.0.1, which the app's
 * own settings point at before the app starts. Use it with {@code @Config(application = Phone.class)}.
 */
public class Phone extends SjbApplication {
    /**
     * Set on Robolectric's telephony in onCreate; the tests read the same values.
     */
    public static final String IMSI = "460001234567890";
    public static final String MDN = "13800138000";

    /**
     * Static so that the tests can reach them; replaced by each new application and sometimes by a
     * test.
     */
    public static MappServer backend;
    public static PushServer push;

    /** Singletons of the app that would otherwise carry one test's application into the next. */
    private static final String[] SINGLETONS = { "unnamed.AppPreferences", "unnamed.MappManager",
            "unnamed.SimInfoHolder", "unnamed.GprsPreference", "unnamed.SimDataCache", "unnamed.AdManager",
            "unnamed.PickDataUploader", "com.valvalio.android.sjb4g.nettraffic.NetTrafficManager",
            "com.valvalio.android.sjb4g.nettraffic.NetTrafficUtils$PreferenceStore",
            "com.valvalio.android.sjb4g.nettraffic.SmsCheckManager",
            "com.valvalio.android.sjb4g.nettraffic.SmsTemplateDatabase",
            "com.valvalio.android.sjb4g.nettraffic.SmsTaskManager",
            "com.valvalio.android.sjb4g.download.DownLoader", "com.valvalio.android.sjb4g.ui.FloatWindowManager",
            "cn.dm.download.a" };
    /** Static fields of the app that hold receivers registered on an earlier test's application. */
    private static final String[][] RECEIVERS = { { "unnamed.ToolsUtils", "smsSentReceiver" },
            { "unnamed.ToolsUtils", "orderSmsReceiver" } };

    @Override
    public void onCreate() {
        try {
            // Stops servers an earlier application may have left running before new ones are
            // started.
            stopServers();
            // Cleared before super.onCreate, so the app builds its singletons and receivers anew
            // on this application.
            for (String name : SINGLETONS) {
                clear(name, "instance");
            }
            for (String[] receiver : RECEIVERS) {
                clear(receiver[0], receiver[1]);
            }
            // Port 0 lets the system pick a free port.
            backend = new MappServer().start(0);
            push = new PushServer();
            push.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId(IMSI);
        shadowOf(telephony).setLine1Number(MDN);
        AppPreferences prefs = AppPreferences.getInstance(this);
        // Written before super.onCreate, so the app's start already talks to the local servers.
        prefs.setMappAddress(backend.url());
        prefs.setPushAddress("127.0.0.1");
        prefs.setPushServicePort(push.getPort());
        System.setProperty("domob.base.url", backend.baseUrl() + "/files/");
        super.onCreate();
    }

    private static void clear(String className, String fieldName) throws Exception {
        // The field must be static and declared in that class itself; a missing class or field
        // ends onCreate with an IllegalStateException.
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Creates NetTrafficService as the system does for the first startService or bindService, and hands its binder to
     * the screens that bind it.
     */
    public static NetTrafficService startTrafficService() {
        // Only created: start intents reach it through deliverTo.
        NetTrafficService service = Robolectric.buildService(NetTrafficService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), NetTrafficService.class), service.onBind(null));
        return service;
    }

    /** Hands the intents that the app started the traffic service with to the running service, as the system does. */
    public static void deliverTo(NetTrafficService service) {
        // Idles first so that queued startService calls are made, and again afterwards to run what
        // the service posted.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
            if (NetTrafficService.class.getName().equals(started.getComponent().getClassName())) {
                service.onStartCommand(started, 0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void stopServers() {
        // Null before the first application has started.
        if (backend != null) {
            backend.stop();
        }
        if (push != null) {
            push.stop();
        }
    }

    /** How long the tests wait for the app at most: generous, so that a slow machine passes too. */
    public static final long PATIENCE = 60000;

    /** Lets the main looper run for the given time of the phone's clock, at once (the app's threads are not waited for). */
    public static void runFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the main looper run, as the phone's would, until the condition holds (the app's threads run meanwhile). */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is wall-clock time, not the phone's: each round moves the phone's clock 100
        // ms and sleeps 20 ms, so 60 s cover at most 3000 rounds, 300 s of the phone's clock.
        long end = System.currentTimeMillis() + PATIENCE;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                runFor(100);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the phone shows a toast with this text. */
    public static void waitForToast(final String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the activity starts another one, and starts that one as the system would. */
    public static Activity next(final Activity from) throws Exception {
        // An array, so that the anonymous class can hand the intent out.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        // The intent must name its component; setup runs create, start and resume.
        Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /**
     * The phone's per-app byte counters (bytes received; none sent), which Robolectric's TrafficStats leaves
     * unsupported. Use it with {@code @Config(shadows = Phone.UidTrafficStats.class)} and reset it after the test.
     */
    @Implements(TrafficStats.class)
    public static class UidTrafficStats extends ShadowTrafficStats {
        /**
         * Keyed by uid; a uid never set reads 0.
         */
        public static final Map<Integer, Long> received = new HashMap<Integer, Long>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return received.containsKey(uid) ? received.get(uid) : 0;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return 0;
        }

        @Resetter
        public static void reset() {
            // The map is static and outlives the test unless cleared here.
            received.clear();
            ShadowTrafficStats.restoreDefaults();
        }
    }

    /** Saves a picture of the activity's window (needs native graphics) as a PNG. */
    public static File picture(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // At least 1 by 1, so a window that was never laid out still gets a bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
