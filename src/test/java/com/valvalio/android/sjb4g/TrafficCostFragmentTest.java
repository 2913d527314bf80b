package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.android.sjb4g.ui.ChatView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.MappManagerTest;
import unnamed.OrderRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class TrafficCostFragmentTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    /** Orders a bolt-on through the app's interface, as the bolt-on screens do. */
    static void ordered(String productId) {
        OrderRequest request = new OrderRequest();
        request.setAppUserId(Phone.MDN);
        request.setProductId(productId);
        request.setCarrierAuth(1);
        request.setOperators("10086");
        request.setProvince("020");
        assertEquals(0, MappManagerTest.call(request).getErrorCode());
    }

    /** The details screen of a bound user with the bill tab chosen, once the bill is shown. */
    static TrafficDetailsActivity billTab() {
        final TrafficDetailsActivity details = Robolectric.buildActivity(TrafficDetailsActivity.class).setup().get();
        // Lets the screen finish its setup before the bill tab is chosen.
        Phone.runFor(500);
        details.findViewById(R.id.textview_center).performClick();
        // The bill loads later, so wait until its first item has text.
        Phone.waitFor(() -> {
            TextView item = (TextView) details.findViewById(R.id.textview_item);
            return item != null && item.getText().length() > 0;
        });
        return details;
    }

    /** Taps the ring chart just left of 12 o'clock, where its last sector ends. */
    private static void tapLastSector(ChatView chart) {
        // Half the smaller side less 6 dp. The tap lands at 0.8 of that from the centre. For
        // example, 400×300 px at density 2 gives 150 − 12 = 138 px, so the tap is 110.4 px out.
        float radius = Math.min(chart.getWidth(), chart.getHeight()) / 2f
                - 6 * chart.getResources().getDisplayMetrics().density;
        // 3° before 12 o'clock. Screen y grows downward, hence y is centre minus cos: about (cx −
        // 5.8, cy − 110.2) in the example above.
        double angle = Math.toRadians(-3);
        float x = chart.getWidth() / 2f + (float) (Math.sin(angle) * radius * 0.8);
        float y = chart.getHeight() / 2f - (float) (Math.cos(angle) * radius * 0.8);
        long now = SystemClock.uptimeMillis();
        // Down and up at one point and time make a tap, not a drag or long press.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theBillShowsThisMonthsFeesAndAnItemOpensItsDetails() throws Exception {
        MainActivityTest.boundUser();
        ordered("YDJY10");
        TrafficDetailsActivity details = billTab();

        // the plan's fee (58 yuan) and the bolt-on (10 yuan), against the start balance of 100 yuan
        assertEquals("68.00", ((TextView) details.findViewById(R.id.textview_num)).getText().toString());
        assertEquals("当月费用：68.00元，账户余额：32.00元",
                ((TextView) details.findViewById(R.id.textview_item_deposit_balance)).getText().toString());
        assertEquals("套餐月费    58.00元", ((TextView) details.findViewById(R.id.textview_item)).getText().toString());

        tapLastSector((ChatView) details.findViewById(R.id.chatview));
        assertEquals("增值业务    10.00元", ((TextView) details.findViewById(R.id.textview_item)).getText().toString());
        details.findViewById(R.id.relativelayout_click).performClick();
        Activity month = Phone.next(details);
        assertEquals(MonthEetailedActivty.class, month.getClass());
        ListView lines = (ListView) month.findViewById(R.id.listview);
        // Only the bolt-on is listed, as a single line.
        assertEquals(1, lines.getAdapter().getCount());
        View line = lines.getAdapter().getView(0, null, lines);
        assertEquals("10元100M", ((TextView) line.findViewById(R.id.textview_name)).getText().toString());
        assertEquals("10.00元", ((TextView) line.findViewById(R.id.textview_value)).getText().toString());
    }
}
