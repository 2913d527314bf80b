package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class TrafficHistoryFragmentTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    /**
     * The month that lies the given number of months back, as yyyy-MM, where 0 means this month.
     * The date is pinned to the 1st before the months are subtracted.
     */
    private static String monthsAgo(int months) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -months);
        return new SimpleDateFormat("yyyy-MM").format(c.getTime());
    }

    /** The text the chart draws. */
    private static String drawn(View chart) {
        // Drawn into a bitmap of the view's own size. The shadow canvas records each drawText
        // call, in order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            text.append(shadowOf(canvas).getDrawnTextEvent(i).text).append('|');
        }
        return text.toString();
    }

    @Test
    public void theHistoryTabChartsTheCarriersRecordsOfThePastMonths() throws Exception {
        MainActivityTest.boundUser();
        // 1048576 bytes per MB: 600, 200 and 50 MB.
        Phone.backend.recordUse(Phone.MDN, monthsAgo(4), 600L * 1048576);
        Phone.backend.recordUse(Phone.MDN, monthsAgo(1), 200L * 1048576);
        Phone.backend.recordUse(Phone.MDN, monthsAgo(0), 50L * 1048576);

        final TrafficDetailsActivity details = Robolectric.buildActivity(TrafficDetailsActivity.class).setup().get();
        Phone.runFor(500);
        details.findViewById(R.id.textview_right).performClick();
        // Both the chart must exist and the loader must be gone before the chart is drawn.
        Phone.waitFor(() -> details.findViewById(R.id.history_trafficdrawview) != null
                && details.findViewById(R.id.loading).getVisibility() == View.GONE);
        // A little more time after loading ends, before the chart is drawn.
        Phone.runFor(500);

        String chart = drawn(details.findViewById(R.id.history_trafficdrawview));
        // the six months before this one, each with its plan (500 MB) and use; this month is not over yet
        assertEquals("600.0|" + monthsAgo(4) + "月|200.0|" + monthsAgo(1) + "月|", chart);
    }
}
