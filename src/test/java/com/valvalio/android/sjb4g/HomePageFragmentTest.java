package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import com.valvalio.android.sjb4g.ui.JazzyViewPager;
import com.valvalio.android.sjb4g.ui.PullToRefreshScrollView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;
import unnamed.GprsPreference;
import unnamed.SimInfoHolder;

/** The home page: its tiles open their screens, and a pull re-checks this month's traffic. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class HomePageFragmentTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    private static View home(MainActivity main) {
        // Throws if the home fragment is not added under this tag.
        return main.getSupportFragmentManager().findFragmentByTag("HomePageFragment").getView();
    }

    /** Taps a view of the home page and returns the screen it opens. */
    static Activity tap(MainActivity main, int id) throws Exception {
        home(main).findViewById(id).performClick();
        return Phone.next(main);
    }

    @Test
    public void theTilesOpenTheirScreens() throws Exception {
        MainActivity main = MainActivityTest.boundUser();
        // Each tap opens one screen, read back in the order the taps happen.
        assertEquals(ProtectActivity.class, tap(main, R.id.commond_imagebutton_title_Rightbutton).getClass());
        assertEquals(TrafficDetailsActivity.class, tap(main, R.id.surfaceview_bottle).getClass());
        assertEquals(FindActivity.class, tap(main, R.id.commond_find_button).getClass());
        assertEquals(BoltonActivity.class, tap(main, R.id.relativelayout_unusedtitle).getClass());
        Activity ranking = tap(main, R.id.relativelayout_used);
        assertEquals(FlowEstimateActivity.class, ranking.getClass());
        // The ranking opens with sort type 0, the whole month's traffic.
        assertEquals(0, ranking.getIntent().getIntExtra("FLOW_SORT_TYPE", -1));
    }

    @Test
    public void theEraserButtonSwitchesTheMainScreenToTheEraserPage() throws Exception {
        MainActivity main = MainActivityTest.boundUser();
        home(main).findViewById(R.id.ibt_enter_eraser).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // MainActivity is singleTask: the running one gets the intent
        main.onNewIntent(started);
        // Gives the main screen time to switch fragments after the new intent.
        Phone.runFor(500);
        assertEquals("EraserTrafficFragment", main.getCurrentFragmentTag());
    }

    @Test
    public void aWaitingSmsParseResultIsShownWhenTheHomePageResumes() throws Exception {
        // Sent before the main screen exists, so the result must be kept until the home page
        // resumes.
        Intent result = new Intent("com.smack.sjb.show_notification_updateui.fail");
        result.putExtra("SMS_UPDATEUI_MODE", 1);
        result.putExtra("SMS_UPDATEUI_VALUE", 30f);
        RuntimeEnvironment.getApplication().sendBroadcast(result);
        Phone.runFor(100);
        MainActivity main = MainActivityTest.boundUser();
        assertEquals(SmsParseResultActivity.class, Phone.next(main).getClass());
    }

    /** The user's finger pulls the page down from its top and lets go. */
    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        // Worked: the finger moves from y 50 to 800, 750 pixels down, one move every 20 ms, and
        // lifts at 200 ms.
        float[] ys = { 50, 90, 200, 400, 600, 800 };
        // Every event of one gesture shares the same down time t.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
    }

    @Test
    public void pullingThePageDownRechecksTheTrafficButNotTwiceWithinFiveMinutes() throws Exception {
        MainActivity main = MainActivityTest.boundUser();
        final GprsPreference gprs = GprsPreference.getInstance(main);
        final String sim = String.valueOf(AppPreferences.getInstance(main).getCurrentSim());
        final PullToRefreshScrollView pullView = (PullToRefreshScrollView) home(main).findViewById(R.id.pullview_refresh);
        // the check that runs when the app starts
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The startup check stamps the update time. A pull right after it falls inside the
                // five-minute window and is refused.
                return gprs.getGPRS_UPDATE_TIME(sim) > 0;
            }
        });

        pull(pullView);
        assertEquals(main.getString(R.string.homepage_refresh_too_frequently), ShadowToast.getTextOfLatestToast());
        assertFalse(pullView.isRefreshing());

        final long tenMinutesAgo = System.currentTimeMillis() - 10 * 60 * 1000L;
        // Ten minutes back is outside the five-minute window, so the next pull must run the check.
        gprs.setGPRS_UPDATE_TIME(sim, tenMinutesAgo);
        pull(pullView);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Done only once the stamp is newer and the spinner has stopped, so a refresh that
                // never ends fails the wait.
                return gprs.getGPRS_UPDATE_TIME(sim) > tenMinutesAgo && !pullView.isRefreshing();
            }
        });
    }

    @Test
    public void theRecommendedPackagesScreenStaysOneRecommendPageWhenRotated() throws Exception {
        MainActivity main = MainActivityTest.boundUser();
        home(main).findViewById(R.id.relativelayout_unusedtitle).performClick();
        final Intent[] started = new Intent[1];
        // The lambda cannot assign a local, so the intent is kept in an array element.
        Phone.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        // The started intent is not launched by itself, so it is built into an activity here.
        ActivityController<BoltonActivity> bolton = Robolectric.buildActivity(BoltonActivity.class, started[0]).setup();
        Phone.runFor(500);

        bolton.recreate(); // as a rotation does
        Phone.runFor(500);
        BoltonActivity rotated = bolton.get();
        // One child: recreating must not stack a second page on the restored one.
        assertEquals(1, ((ViewGroup) rotated.findViewById(R.id.activity_bolton_framge_panel)).getChildCount());
        assertEquals(rotated.getString(R.string.bolton_name_recommend),
                ((TextView) rotated.findViewById(R.id.commond_textview_title_name)).getText().toString());
        // the restored page gets the traffic service and shows the recommended package
        final JazzyViewPager pager = (JazzyViewPager) rotated.findViewById(R.id.bolt_on_home_viewpager);
        Phone.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
    }

    @Test
    public void pullingWithoutASimEndsTheRefresh() throws Exception {
        MainActivity main = MainActivityTest.boundUser();
        // the SIM is taken out
        shadowOf((TelephonyManager) main.getSystemService(Activity.TELEPHONY_SERVICE)).setSubscriberId(null);
        SimInfoHolder.getInstance(main).refresh(main);
        PullToRefreshScrollView pullView = (PullToRefreshScrollView) home(main).findViewById(R.id.pullview_refresh);

        pull(pullView);
        assertEquals("请插入sim卡", ShadowToast.getTextOfLatestToast());
        // Without a SIM the refresh must end, so the spinner does not stay on.
        assertFalse(pullView.isRefreshing());
    }
}
