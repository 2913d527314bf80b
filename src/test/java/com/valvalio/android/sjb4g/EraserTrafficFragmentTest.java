package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficServiceTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;

import unnamed.SettingSwitches;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class EraserTrafficFragmentTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    private static String slot(View page, int slot, int field) {
        return ((TextView) page.findViewById(slot).findViewById(field)).getText().toString();
    }

    @Test
    public void overTheMonthsPlanTheEraserOffersTheBoltOnsThatCoverTheOverage() {
        Application app = RuntimeEnvironment.getApplication();
        NetTrafficServiceTest.simChosen(app);
        Phone.startTrafficService();
        SettingSwitches.setMonthFlowValue(app, 100);
        ShadowTrafficStats.setMobileRxBytes(300 * NetTrafficServiceTest.MB);
        Phone.runFor(5000);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.waitFor(() -> main.trafficBinder != null);
        MainActivityTest.openPage(main, "EraserTrafficFragment");
        Phone.waitFor(() -> main.findViewById(R.id.rl_tohideviews).getVisibility() == View.VISIBLE);
        Phone.runFor(500);

        // 200 MB over: of the over-use packages (150 MB for 10 yuan, 500 MB for 30 yuan) only the larger one covers it
        View page = main.findViewById(R.id.ll_eraser_traffic_item);
        assertEquals("500", slot(page, R.id.trafficTag1, R.id.bolt_on_grid_item_size_textview));
        assertEquals("30元", slot(page, R.id.trafficTag1, R.id.bolt_on_grid_item_price_textview));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.rl_buyTraffic2).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.rl_buyTraffic3).getVisibility());
        // 200 MB at the package's 0.06 yuan a MB, instead of 200 yuan at the overage rate
        assertEquals("12.0", ((TextView) main.findViewById(R.id.tv_trafficoverpay)).getText().toString());
    }
}
