package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficServiceTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class, shadows = Phone.UidTrafficStats.class)
public class FlowEstimateActivityTest {
    private static final int MB = NetTrafficServiceTest.MB;

    @After
    public void stop() {
        // The per-uid counters are static, so they are cleared to keep one test's traffic out of
        // the next.
        Phone.UidTrafficStats.reset();
        Phone.stopServers();
    }

    /** This app downloads the given bytes over the mobile network. */
    private static void download(int uid, int bytes) {
        // The app's counter and the device's mobile counter rise together, so both totals agree.
        Phone.UidTrafficStats.received.put(uid, TrafficStats.getUidRxBytes(uid) + bytes);
        // The int cast is exact only below 2^31 bytes; these tests stay far below that.
        ShadowTrafficStats.setMobileRxBytes((int) TrafficStats.getMobileRxBytes() + bytes);
        // Gives the traffic service time to sample the new counters.
        Phone.runFor(5000);
    }

    private static void onMobileNetwork(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network, so the service counts the traffic as mobile.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static FlowEstimateActivity open(int sortType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlowEstimateActivity.class);
        // Sort type 0 lists all of the month's traffic and type 1 only traffic while the screen
        // was off, as the second test shows.
        intent.putExtra("FLOW_SORT_TYPE", sortType);
        return Robolectric.buildActivity(FlowEstimateActivity.class, intent).setup().get();
    }

    private static TextView row(FlowEstimateActivity screen, int id) {
        ListView list = (ListView) screen.findViewById(R.id.app_flow_list);
        // Lays out the rows so children exist. Only this app has traffic, hence exactly one row.
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        return (TextView) list.getChildAt(0).findViewById(id);
    }

    @Test
    public void theAppsMobileTrafficIsListedAndALimitOnItPostsAPrompt() {
        Application app = RuntimeEnvironment.getApplication();
        int uid = app.getApplicationInfo().uid;
        NetTrafficServiceTest.simChosen(app);
        onMobileNetwork(app);
        Phone.startTrafficService();
        download(uid, 5 * MB);

        FlowEstimateActivity screen = open(0);
        assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(),
                row(screen, R.id.app_name).getText().toString());
        // 5 MB is shown as "5.0" with the unit in a separate field.
        assertEquals("5.0", row(screen, R.id.flow_used_size).getText().toString());
        assertEquals("MB", row(screen, R.id.flow_used_unit).getText().toString());

        row(screen, R.id.flow_limit_setting).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.settings_dialog_input_exit)).setText("6");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work the dialog posted, so the row shows the new limit.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6.0MB", row(screen, R.id.flow_limit_setting).getText().toString());

        // Worked: 5 + 2 = 7 MB passes the 6 MB limit, so a prompt is posted under the app's uid.
        download(uid, 2 * MB);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification prompt = shadowOf(nm).getNotification(uid);
        assertNotNull(prompt);
        assertEquals(5, shadowOf(prompt.contentIntent).getSavedIntent().getIntExtra("intent_name_notification_action", -1));
    }

    @Test
    public void theHiddenListShowsOnlyTrafficWhileTheScreenWasOff() {
        Application app = RuntimeEnvironment.getApplication();
        int uid = app.getApplicationInfo().uid;
        NetTrafficServiceTest.simChosen(app);
        onMobileNetwork(app);
        Phone.startTrafficService();
        download(uid, 4 * MB);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Phone.runFor(1000);
        download(uid, 3 * MB);

        // Worked: 4 MB before the screen went off and 3 MB after give 7 MB in all and 3 MB while
        // off.
        assertEquals("7.0", row(open(0), R.id.flow_used_size).getText().toString());
        assertEquals("3.0", row(open(1), R.id.flow_used_size).getText().toString());
    }
}
