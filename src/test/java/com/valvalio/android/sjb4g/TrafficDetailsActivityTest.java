package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficServiceTest;
import com.valvalio.android.sjb4g.nettraffic.SmsCheckManager;
import com.valvalio.android.sjb4g.nettraffic.SmsCheckManagerTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class TrafficDetailsActivityTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    @Test
    public void theMonthTabListsThePackagesOfTheLastCarrierQuery() {
        Application app = RuntimeEnvironment.getApplication();
        NetTrafficServiceTest.simChosen(app);
        Phone.startTrafficService();
        assertEquals(SmsCheckManager.CheckListener.RESULT_SUCCESS,
                SmsCheckManagerTest.queryBySms(app, SmsCheckManagerTest.REPLY));

        TrafficDetailsActivity screen = Robolectric.buildActivity(TrafficDetailsActivity.class).setup().get();
        // Gives the screen time to load the stored query result.
        Phone.runFor(1000);
        LinearLayout packages = (LinearLayout) screen.findViewById(R.id.lv_package);
        assertTrue(packages.getChildCount() > 0);
        StringBuilder shown = new StringBuilder();
        // Every TextView's text in layout order, each followed by '|'.
        collect(packages, shown);
        // the plan's total and what is left of it, in MB
        assertEquals(screen.getString(R.string.default_package_item_name) + "|500|380|", shown.toString());
    }

    /**
     * Depth-first walk. Subclasses of TextView count as text, and views that are neither TextView
     * nor ViewGroup add nothing.
     */
    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('|');
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
