/*
 * Robolectric tests, run under the Phone application, that check how mobile traffic is written to
 * the daily log and how it is reported through the service's binder and its notification. Tests
 * share state through AppPreferences and the shadowed TrafficStats counters. The notification test
 * seeds the SIM preferences and the starting counters before building the service, then moves the
 * counters and advances Phone's clock with runFor.
 */
package com.valvalio.android.sjb4g.nettraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valvalio.android.sjb4g.Phone;
import com.valvalio.android.sjb4g.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;

import unnamed.AppPreferences;
import unnamed.SettingSwitches;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class NetTrafficServiceTest {
    /**
     * 1024 × 1024 bytes, so 3 MB received plus 1 MB sent makes the 4 MB the binder is expected to
     * report.
     */
    public static final int MB = 1048576;

    @After
    public void stop() {
        // Runs after every test so that what Phone started in one test does not carry into the
        // next.
        Phone.stopServers();
    }

    /** The state the operator screen leaves: the SIM's operator and province chosen, the SIM initialised. */
    public static void simChosen(Context context) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.saveSimOperatorCode(Phone.IMSI, "10086");
        prefs.saveSimProvinceCode(Phone.IMSI, "020");
        prefs.setSimInit(Phone.IMSI, true);
    }

    @Test
    public void aDaysSnapshotIsKeptInTheTrafficLog() {
        Application app = RuntimeEnvironment.getApplication();
        NetTrafficRecord day = new NetTrafficRecord();
        NetTrafficRecord.AppTraffic browser = new NetTrafficRecord.AppTraffic("com.example.browser", 10001);
        // The log check below expects these 100 bytes at index 0 to come out as the appFlowBy3G
        // value.
        browser.mobileRecord.down_flow[0] = 100;
        day.mAppTraffics.add(browser);
        day.mDate = "2024-05-01 23:59:59";
        NetTrafficUtils.setLogTraffics(app, day);

        List<String> log = NetTrafficUtils.getLogTrafficList(app);
        assertEquals(1, log.size());
        // The trailing comma pins the whole number, so a value such as 1000 would not match.
        assertTrue(log.get(0), log.get(0).contains("\"appFlowBy3G\":100,"));
    }

    @Test
    public void mobileTrafficIsCountedAndShownInTheNotification() {
        Application app = RuntimeEnvironment.getApplication();
        simChosen(app);
        // Counters set before the service is created form its baseline, so these 5000 and 1000
        // bytes are never counted as used.
        ShadowTrafficStats.setMobileRxBytes(5000);
        ShadowTrafficStats.setMobileTxBytes(1000);
        NetTrafficService service = Robolectric.buildService(NetTrafficService.class).create().get();
        // The monthly allowance is set in MB: 100 here is read back below as 100 × MB bytes.
        SettingSwitches.setMonthFlowValue(app, 100);
        ShadowTrafficStats.setMobileRxBytes(5000 + 3 * MB);
        ShadowTrafficStats.setMobileTxBytes(1000 + MB);
        // Advancing the clock lets the service sample the moved counters: (3 MB + 1 MB) minus the
        // baseline gives 4 MB for both today and the month.
        Phone.runFor(5000);

        NetTrafficService.TrafficBinder binder = service.getBinder();
        assertEquals(4L * MB, binder.getTrafficUsedToday(0));
        assertEquals(4L * MB, binder.getTrafficUsedThisMonth(0));
        assertEquals(100L * MB, binder.getTotalThisMonth(0));

        service.onStartCommand(new Intent(NetTrafficService.actionChangeNotification), 0, 1);
        Phone.runFor(1000);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(0);
        View shown = notification.contentView.apply(app, null);
        // 4.0 MB used today, and 100 − 4 = 96.0 MB left of the allowance.
        assertEquals("今日已用4.0MB,本月剩余96.0MB", ((TextView) shown.findViewById(R.id.textDown)).getText().toString());

        // the bar switched off: the service leaves the foreground and its notification goes
        AppPreferences.getInstance(app).saveOpenNotifiBarStatus("0");
        service.onStartCommand(new Intent(NetTrafficService.actionChangeNotification), 0, 1);
        Phone.runFor(1000);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(shadowOf(nm).getNotification(0));

        // switched on again, then the service is destroyed before the next two-minute refresh
        AppPreferences.getInstance(app).saveOpenNotifiBarStatus("1");
        service.onStartCommand(new Intent(NetTrafficService.actionChangeNotification), 0, 1);
        Phone.runFor(1000);
        service.onDestroy();
        // Runs 1 s past the two-minute mark so that any refresh still scheduled would fire after
        // onDestroy; the test asserts nothing and only needs this to finish without throwing.
        Phone.runFor(121000);
    }

    /**
     * Builds a record whose byte count is the month's running total at the end of the given day.
     */
    private static NetTrafficRecord monthSoFar(long bytes, String day) {
        NetTrafficRecord record = new NetTrafficRecord();
        NetTrafficRecord.AppTraffic browser = new NetTrafficRecord.AppTraffic("com.example.browser", 10001);
        browser.mobileRecord.down_flow[0] = bytes;
        record.mAppTraffics.add(browser);
        record.mDate = day + " 23:59:59";
        return record;
    }

    @Test
    public void eachLoggedDayHoldsOnlyThatDaysTraffic() {
        Application app = RuntimeEnvironment.getApplication();
        NetTrafficUtils.setLogTraffics(app, monthSoFar(100, "2024-05-01"));
        NetTrafficUtils.setLogTraffics(app, monthSoFar(300, "2024-05-02"));
        NetTrafficUtils.setLogTraffics(app, monthSoFar(600, "2024-05-03"));

        java.util.List<String> log = NetTrafficUtils.getLogTrafficList(app);
        assertEquals(3, log.size());
        // The running totals 100, 300 and 600 are logged as per-day differences: 300 − 100 = 200
        // and 600 − 300 = 300, while the first day stays at 100.
        org.junit.Assert.assertTrue(log.get(1), log.get(1).contains("\"appFlowBy3G\":200,"));
        org.junit.Assert.assertTrue(log.get(2), log.get(2).contains("\"appFlowBy3G\":300,"));
    }
}
