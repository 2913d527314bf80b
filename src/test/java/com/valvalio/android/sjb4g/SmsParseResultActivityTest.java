package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficServiceTest;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficUtils;
import com.valvalio.android.sjb4g.nettraffic.SmsCheckManager;
import com.valvalio.android.sjb4g.nettraffic.SmsCheckManagerTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.GprsPreference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class SmsParseResultActivityTest {
    private static final long MB = NetTrafficServiceTest.MB;

    @After
    public void stop() {
        Phone.stopServers();
    }

    @Test
    public void aReplyWithOnlyTheRemainderAsksForThePlanOnTheHomePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetTrafficServiceTest.simChosen(app);
        Phone.startTrafficService();
        // A reply with only the remainder is reported as RESULT_NO_DATA, not as a success.
        assertEquals(SmsCheckManager.CheckListener.RESULT_NO_DATA,
                SmsCheckManagerTest.queryBySms(app, "尊敬的客户，您本月国内流量剩余379.5MB。"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home page opens the dialog that asks for the plan total.
        Activity dialog = Phone.next(main);
        assertEquals(SmsParseResultActivity.class, dialog.getClass());
        assertEquals("运营商只返回了剩余379.5M，请输入套餐总流量",
                ((TextView) dialog.findViewById(R.id.dialog_tv_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.dialog_input_total)).setText("500");
        dialog.findViewById(R.id.btn_ok_sms_activity).performClick();

        NetTrafficUtils.PreferenceStore store = NetTrafficUtils.PreferenceStore.getPrefereces(app);
        // Stored in bytes: 500 × MB.
        assertEquals(500 * MB, store.getTrafficTotalThisMonth(0));
        // Used traffic is the total less the remainder: 500 − 379.5 = 120.5 MB.
        assertEquals((long) (120.5 * MB), store.getTrafficSumTotalThisMonth(0));
        assertEquals(0, GprsPreference.getInstance(app).getGprsReceiverSetMode());
    }
}
