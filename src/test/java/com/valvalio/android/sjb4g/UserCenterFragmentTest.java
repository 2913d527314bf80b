/*
 * Follows a bound user into the user-center page. Points earned on the ad wall must show in the
 * money tab and carry over to the exchange screen. The timeline header must open a monthly report
 * that moves through months of usage recorded on the backend. Month data is seeded with
 * Phone.backend.recordUse before the page opens, keyed by yyyy-MM strings worked out from today.
 * The report test waits on the text on screen, because replies arrive later, and checks the newest
 * and oldest limits, an empty month and a late reply.
 */
package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.AppPreferences;
import unnamed.GetConfigRequest;
import unnamed.MappManagerTest;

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
        // openAdWall and earn come from DomobListActivityTest; the wall is finished so the main
        // screen is on top again.
        Activity wall = DomobListActivityTest.openAdWall(main);
        DomobListActivityTest.earn(wall);
        wall.finish();

        MainActivityTest.openPage(main, "UserCenterFrament");
        main.findViewById(R.id.rb_us_money).performClick();
        final ListView logs = (ListView) main.findViewById(R.id.lv_guanggao);
        // Waits for at least one log row below the list's header rows.
        Phone.waitFor(() -> logs.getAdapter() != null && logs.getAdapter().getCount() > logs.getHeaderViewsCount());
        // The 10 earned points appear both in tv_has_made and in tv_usercenter_usedtraffick.
        assertEquals("10", FindFragmentTest.text(main.getWindow().getDecorView(), R.id.tv_has_made));
        assertEquals("10", FindFragmentTest.text(main.getWindow().getDecorView(), R.id.tv_usercenter_usedtraffick));
        // The first row after the headers is built straight from the adapter instead of being read
        // from the laid-out list.
        View row = logs.getAdapter().getView(logs.getHeaderViewsCount(), null, logs);
        assertEquals("下载安装“随手记”，获得10积分", FindFragmentTest.text(row, R.id.tv_content2));

        main.findViewById(R.id.iv_icon).performClick();
        Activity exchange = Phone.next(main);
        assertTrue(exchange instanceof TrafficBeeExchangeActivity);
        assertEquals("10", FindFragmentTest.text(exchange.getWindow().getDecorView(), R.id.tv_current_bee));
    }

    @Test
    public void theTimelineHeaderOpensTheMonthlyReportOfTheCarriersRecords() throws Exception {
        final MainActivity main = MainActivityTest.boundUser();
        Calendar month = Calendar.getInstance();
        // Day 1 keeps every later month step on a valid day, so stepping back from the 31st
        // neither clamps nor skips a month.
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -1);
        // last is last month in the yyyy年MM label form; lastNumber is its month number without
        // padding, plus one because Calendar counts months from 0.
        String last = new SimpleDateFormat("yyyy年MM").format(month.getTime());
        String lastNumber = String.valueOf(month.get(Calendar.MONTH) + 1);
        // Usage is seeded in bytes: 200 MB last month, 600 MB two months back, nothing three
        // months back, then 300, 400 and 500 MB for four, five and six months back.
        Phone.backend.recordUse(Phone.MDN, new SimpleDateFormat("yyyy-MM").format(month.getTime()), 200L * 1048576);
        month.add(Calendar.MONTH, -1);
        Phone.backend.recordUse(Phone.MDN, new SimpleDateFormat("yyyy-MM").format(month.getTime()), 600L * 1048576);
        month.add(Calendar.MONTH, -2);
        Phone.backend.recordUse(Phone.MDN, new SimpleDateFormat("yyyy-MM").format(month.getTime()), 300L * 1048576);
        month.add(Calendar.MONTH, -1);
        Phone.backend.recordUse(Phone.MDN, new SimpleDateFormat("yyyy-MM").format(month.getTime()), 400L * 1048576);
        month.add(Calendar.MONTH, -1);
        Phone.backend.recordUse(Phone.MDN, new SimpleDateFormat("yyyy-MM").format(month.getTime()), 500L * 1048576);
        // oldest labels the month six back, the last one seeded.
        String oldest = new SimpleDateFormat("yyyy年MM").format(month.getTime());

        MainActivityTest.openPage(main, "UserCenterFrament");
        main.findViewById(R.id.usercenter_header_ll).performClick();
        final Activity report = Phone.next(main);
        assertTrue(report instanceof TrafficMouthlyReportActivity);
        final View screen = report.getWindow().getDecorView();
        // the report opens on the last month that is over, with its plan of 500 MB
        Phone.waitFor(() -> "200.0".equals(FindFragmentTest.text(screen, R.id.tv_traffic_mouth_sum_use)));
        assertEquals(last, FindFragmentTest.text(screen, R.id.tv_current_mouth));
        assertEquals(lastNumber, FindFragmentTest.text(screen, R.id.tv_currentpre_mouth));
        assertEquals("500.0", FindFragmentTest.text(screen, R.id.tv_traffic_mouth_sum));
        // 300.0 left is the 500.0 plan less the 200.0 used.
        assertEquals("300.0", FindFragmentTest.text(screen, R.id.tv_traffic_mouth_sum_left));

        report.findViewById(R.id.ibt_pre_mouth).performClick();
        Phone.waitFor(() -> "600.0".equals(FindFragmentTest.text(screen, R.id.tv_traffic_mouth_sum_use)));
        // 600 MB used against the 500 MB plan shows 100.0 over.
        assertEquals("100.0", FindFragmentTest.text(screen, R.id.tv_traffic_mouth_sum_over));

        // a refused click past the newest month keeps the month of the report that comes in
        report.findViewById(R.id.ibt_next_mouth).performClick();
        // The first click returns to last month; the second one is past the newest month and is
        // refused.
        report.findViewById(R.id.ibt_next_mouth).performClick();
        Phone.waitFor(() -> "200.0".equals(FindFragmentTest.text(screen, R.id.tv_traffic_mouth_sum_use)));
        assertEquals(last, FindFragmentTest.text(screen, R.id.tv_current_mouth));
        assertEquals(lastNumber, FindFragmentTest.text(screen, R.id.tv_currentpre_mouth));
        report.findViewById(R.id.ibt_pre_mouth).performClick();
        Phone.waitFor(() -> "600.0".equals(FindFragmentTest.text(screen, R.id.tv_traffic_mouth_sum_use)));

        // the month before is asked for, and the user goes back at once: its late reply leaves the month shown
        report.findViewById(R.id.ibt_pre_mouth).performClick();
        report.findViewById(R.id.ibt_next_mouth).performClick();
        // A full GetConfigRequest for the report's user goes through MappManagerTest.call, which
        // gives the reply for the abandoned month time to arrive before the checks.
        GetConfigRequest later = new GetConfigRequest();
        later.setUid(AppPreferences.getInstance(report).readAppUserId(0));
        later.setType(GetConfigRequest.TYPE_FULL);
        MappManagerTest.call(later);
        assertEquals("600.0", FindFragmentTest.text(screen, R.id.tv_traffic_mouth_sum_use));
        // tv_traffic_noreport stays INVISIBLE, so the reply for the empty month did not reach the
        // screen.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tv_traffic_noreport).getVisibility());

        // the backend has no records of the month before: the empty state
        report.findViewById(R.id.ibt_pre_mouth).performClick();
        Phone.waitFor(() -> screen.findViewById(R.id.tv_traffic_noreport).getVisibility() == View.VISIBLE);
        // The empty month shows 0.0 used.
        assertEquals("0.0", FindFragmentTest.text(screen, R.id.tv_traffic_mouth_sum_use));

        // six months back is the oldest; a refused click past it keeps that month
        report.findViewById(R.id.ibt_pre_mouth).performClick();
        Phone.waitFor(() -> "300.0".equals(FindFragmentTest.text(screen, R.id.tv_traffic_mouth_sum_use)));
        report.findViewById(R.id.ibt_pre_mouth).performClick();
        Phone.waitFor(() -> "400.0".equals(FindFragmentTest.text(screen, R.id.tv_traffic_mouth_sum_use)));
        // From five months back (400), one click reaches six months back (500) and the second one
        // is refused.
        report.findViewById(R.id.ibt_pre_mouth).performClick();
        report.findViewById(R.id.ibt_pre_mouth).performClick();
        Phone.waitFor(() -> "500.0".equals(FindFragmentTest.text(screen, R.id.tv_traffic_mouth_sum_use)));
        assertEquals(oldest, FindFragmentTest.text(screen, R.id.tv_current_mouth));
    }
}
