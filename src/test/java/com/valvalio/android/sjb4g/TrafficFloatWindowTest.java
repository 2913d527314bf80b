package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.WindowManagerImpl;
import android.widget.TextView;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficService;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficServiceTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.SettingSwitches;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class TrafficFloatWindowTest {

    @After
    public void stop() {
        // Real view animations stay switched on after this test unless turned off here, so they
        // are reset for the tests that follow.
        ShadowView.setUseRealViewAnimations(false);
        Phone.stopServers();
    }

    /** The text of the floating panel that the service put over the screen, or null. */
    private static String panel(NetTrafficService service) {
        // The shadow lists every view added through this window manager. The panel is the one
        // holding floatwindow_textView.
        WindowManagerImpl windows = (WindowManagerImpl) service.getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            TextView text = (TextView) window.findViewById(R.id.floatwindow_textView);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void theFloatWindowSwitchPutsTheRemainingTrafficOverTheScreen() {
        // the panel fades in as the root view of its own window, which Robolectric's stand-in animations cannot run
        ShadowView.setUseRealViewAnimations(true);
        Application app = RuntimeEnvironment.getApplication();
        NetTrafficServiceTest.simChosen(app);
        NetTrafficService service = Phone.startTrafficService();
        // A month's plan of 100 with 4 MB used shows 100 − 4 = 96.0M remaining.
        SettingSwitches.setMonthFlowValue(app, 100);
        ShadowTrafficStats.setMobileRxBytes(4 * NetTrafficServiceTest.MB);
        // Gives the service time to read the counter before the page opens.
        Phone.runFor(5000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.openPage(main, "SettingFragment");
        // No panel until the switch is turned on.
        assertNull(panel(service));

        MainActivityTest.row(main.getWindow().getDecorView(), main.getString(R.string.float_window_open_name))
                .performClick();
        // The switch reaches the service only once this is delivered. The panel is checked after
        // that.
        Phone.deliverTo(service);
        assertEquals("剩余:96.0M", panel(service));

        MainActivityTest.row(main.getWindow().getDecorView(), main.getString(R.string.float_window_open_name))
                .performClick();
        Phone.deliverTo(service);
        assertNull(panel(service));
    }
}
