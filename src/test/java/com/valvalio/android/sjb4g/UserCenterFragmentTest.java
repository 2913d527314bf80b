package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class UserCenterFragmentTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    @Test
    public void theMoneyTabShowsThePointsEarnedOnTheAdWallAndLeadsToTheExchange() throws Exception {
        final MainActivity main = MainActivityTest.boundUser();
        Activity wall = DomobListActivityTest.openAdWall(main);
        DomobListActivityTest.earn(wall);
        wall.finish();

        MainActivityTest.openPage(main, "UserCenterFrament");
        main.findViewById(R.id.rb_us_money).performClick();
        final ListView logs = (ListView) main.findViewById(R.id.lv_guanggao);
        Phone.waitFor(() -> logs.getAdapter() != null && logs.getAdapter().getCount() > logs.getHeaderViewsCount());
        assertEquals("10", FindFragmentTest.text(main.getWindow().getDecorView(), R.id.tv_has_made));
        assertEquals("10", FindFragmentTest.text(main.getWindow().getDecorView(), R.id.tv_usercenter_usedtraffick));
        View row = logs.getAdapter().getView(logs.getHeaderViewsCount(), null, logs);
        assertEquals("下载安装“随手记”，获得10积分", FindFragmentTest.text(row, R.id.tv_content2));

        main.findViewById(R.id.iv_icon).performClick();
        Activity exchange = Phone.next(main);
        assertTrue(exchange instanceof TrafficBeeExchangeActivity);
        assertEquals("10", FindFragmentTest.text(exchange.getWindow().getDecorView(), R.id.tv_current_bee));
    }
}
