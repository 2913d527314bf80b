package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.UserAttributeManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class TrafficBeeExchangeActivityTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    /** Picks "移动30M   100超币", types the number and taps 兑换. */
    private static void exchange(Activity exchange) {
        exchange.findViewById(R.id.tv_traffic_bee_product).performClick();
        // Item 0 is the 30M product at 100 points.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((EditText) exchange.findViewById(R.id.ed_trafficbee_phonenum)).setText(Phone.MDN);
        exchange.findViewById(R.id.bt_traffic_bee_exchange).performClick();
    }

    @Test
    public void anExchangePaysTheProductWithThePointsAndIsRefusedWhenTheyFallShort() throws Exception {
        final MainActivity main = MainActivityTest.boundUser();
        final UserAttributeManager points = new UserAttributeManager(main);
        points.addPoints(new Handler(Looper.getMainLooper()), 150); // as the ad wall rewards an app
        // The points are added asynchronously, so wait until they read 150.
        Phone.waitFor(() -> "150".equals(points.getPoints()));
        MainActivityTest.openPage(main, "UserCenterFrament");
        main.findViewById(R.id.rb_us_money).performClick();
        final View page = main.getWindow().getDecorView();
        assertEquals("150", FindFragmentTest.text(page, R.id.tv_usercenter_usedtraffick));

        main.findViewById(R.id.iv_icon).performClick();
        Activity exchange = Phone.next(main);
        final View screen = exchange.getWindow().getDecorView();
        assertEquals("150", FindFragmentTest.text(screen, R.id.tv_current_bee));

        exchange(exchange);
        // 150 − 100 = 50 left. The screen and the backend must both show it.
        Phone.waitFor(() -> "50".equals(FindFragmentTest.text(screen, R.id.tv_current_bee)));
        assertEquals(50, Phone.backend.points(Phone.IMSI));

        exchange(exchange);
        // 50 points fall short of the 100 needed. The exchange is refused, and nothing is taken on
        // either side.
        Phone.waitForToast("积分不足");
        assertEquals("50", FindFragmentTest.text(screen, R.id.tv_current_bee));
        assertEquals(50, Phone.backend.points(Phone.IMSI));

        exchange.finish();
        // Switching to another tab and back reloads the money tab.
        main.findViewById(R.id.rb_us_report).performClick();
        main.findViewById(R.id.rb_us_money).performClick();
        assertEquals("50", FindFragmentTest.text(page, R.id.tv_usercenter_usedtraffick));
        // 100 points have gone into the one exchange that succeeded.
        assertEquals("100", FindFragmentTest.text(page, R.id.tv_has_exchange));
    }
}
