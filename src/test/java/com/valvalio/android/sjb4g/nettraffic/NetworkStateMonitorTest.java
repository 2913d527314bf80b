package com.valvalio.android.sjb4g.nettraffic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.TextView;

import com.valvalio.android.sjb4g.Phone;
import com.valvalio.android.sjb4g.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.SettingSwitches;

/**
 * Per-uid byte counts come from Phone.UidTrafficStats. It is reset after every test so counts set
 * in one test do not reach the next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class, shadows = Phone.UidTrafficStats.class)
public class NetworkStateMonitorTest {

    @After
    public void stop() {
        Phone.UidTrafficStats.reset();
        Phone.stopServers();
    }

    /**
     * A negative type sends a lost-connection broadcast. Any other type sends a connected
     * NetworkInfo of that type. Then time runs so the receivers handle it.
     */
    private static void connectivity(Application app, int type) {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        if (type < 0) {
            change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        } else {
            change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        }
        app.sendBroadcast(change);
        Phone.runFor(1000);
    }

    /**
     * Sums up and down traffic in slot 0. Throws if the service lists no app with that package
     * name.
     */
    private static long mobileBytesOfApp(NetTrafficService service, String packageName) {
        for (NetTrafficRecord.AppTraffic app : service.getBinder().getAppTraffics()) {
            if (packageName.equals(app.packageName)) {
                return app.mobileRecord.up_flow[0] + app.mobileRecord.down_flow[0];
            }
        }
        throw new AssertionError("no app " + packageName);
    }

    @Test
    public void anAppsTrafficOnWifiIsNotCountedAsMobileAndLosingWifiIsTold() {
        Application app = RuntimeEnvironment.getApplication();
        NetTrafficServiceTest.simChosen(app);
        // With this switch on, moving to mobile data must show the prompt_3gchange toast checked
        // at the end.
        SettingSwitches.change3gPromptSwitchOperation(app, true);
        int uid = app.getApplicationInfo().uid;
        // The uid starts at 0 bytes before the service starts.
        Phone.UidTrafficStats.received.put(uid, 0L);
        NetTrafficService service = Phone.startTrafficService();

        connectivity(app, ConnectivityManager.TYPE_WIFI);
        // These 2 MB arrive on Wi-Fi. After the move to mobile the uid reaches 3 MB, so only 3 - 2
        // = 1 MB may count as mobile.
        Phone.UidTrafficStats.received.put(uid, 2L * NetTrafficServiceTest.MB);
        Phone.runFor(5000);
        // The connection is lost between Wi-Fi and mobile, as on a real handover.
        connectivity(app, -1);
        connectivity(app, ConnectivityManager.TYPE_MOBILE);
        Phone.UidTrafficStats.received.put(uid, 3L * NetTrafficServiceTest.MB);
        Phone.runFor(5000);

        assertEquals(ConnectivityManager.TYPE_MOBILE, service.getBinder().getConnectionType());
        assertEquals(1L * NetTrafficServiceTest.MB, mobileBytesOfApp(service, app.getPackageName()));
        assertEquals(app.getString(R.string.prompt_3gchange_message),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvForToast)).getText().toString());
    }

    @Test
    public void anAppInstalledWhileTheServiceRunsHasItsMobileTrafficCountedAndKeptOverAnUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        NetTrafficServiceTest.simChosen(app);
        NetTrafficService service = Phone.startTrafficService();
        connectivity(app, ConnectivityManager.TYPE_MOBILE);

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.reader";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        installed.applicationInfo.uid = 10123;
        // The package is installed before the broadcast is sent, with uid 10123.
        shadowOf(app.getPackageManager()).installPackage(installed);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.reader")));
        Phone.runFor(1000);
        Phone.UidTrafficStats.received.put(10123, 2L * NetTrafficServiceTest.MB);
        Phone.runFor(5000);

        // All 2 MB received after the install count, because the app was added while on mobile
        // data.
        assertEquals(2L * NetTrafficServiceTest.MB, mobileBytesOfApp(service, "com.example.reader"));

        // an update of the app: removed and added again, both as a replacement
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.reader"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        // Both broadcasts carry EXTRA_REPLACING. Rising from 2 to 3 MB means the earlier 2 MB are
        // kept: not reset and not counted twice.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.reader"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        Phone.runFor(1000);
        Phone.UidTrafficStats.received.put(10123, 3L * NetTrafficServiceTest.MB);
        Phone.runFor(5000);

        assertEquals(3L * NetTrafficServiceTest.MB, mobileBytesOfApp(service, "com.example.reader"));
    }
}
