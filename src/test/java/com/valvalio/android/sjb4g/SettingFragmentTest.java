package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.telephony.SmsManager;

import java.util.concurrent.Callable;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficService;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficServiceTest;
import com.valvalio.android.sjb4g.nettraffic.SendSmsReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

import unnamed.AppPreferences;
import unnamed.ProductSpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class SettingFragmentTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    /**
     * First scheduled alarm carrying SendSmsReceiver's send action, or null when none is
     * scheduled.
     */
    private static ShadowAlarmManager.ScheduledAlarm correctionAlarm(AlarmManager alarmManager) {
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarmManager).getScheduledAlarms()) {
            if (SendSmsReceiver.actionSendMessage.equals(shadowOf(scheduled.operation).getSavedIntent().getAction())) {
                return scheduled;
            }
        }
        return null;
    }

    @Test
    public void autoCorrectionSendsTheCarrierQueryWhenItsAlarmGoesOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetTrafficServiceTest.simChosen(app);
        NetTrafficService service = Phone.startTrafficService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.openPage(main, "SettingFragment");
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Turned off and then on again, to check that the switch both cancels and reschedules the
        // alarm.
        assertNotNull(correctionAlarm(alarmManager)); // on by default
        MainActivityTest.row(main.getWindow().getDecorView(), main.getString(R.string.flowsetting_auto_name))
                .performClick();
        // Hands the switch change over to the service before the alarm list is read.
        Phone.deliverTo(service);
        assertNull(correctionAlarm(alarmManager));
        MainActivityTest.row(main.getWindow().getDecorView(), main.getString(R.string.flowsetting_auto_name))
                .performClick();
        Phone.deliverTo(service);

        ShadowAlarmManager.ScheduledAlarm alarm = correctionAlarm(alarmManager);
        assertNotNull(alarm);
        // The rescheduled alarm lies in the future, so it is fired by hand below.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // Sending the PendingIntent stands for the alarm going off.
        alarm.operation.send();
        Phone.deliverTo(service);
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The SMS is sent later, not within send(), hence the wait.
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sms.getLastSentTextMessageParams() != null;
            }
        });
        assertEquals("10086", sms.getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void theSettingsOpenWhenAutoOrderIsSwitchedOffButAProductIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetTrafficServiceTest.simChosen(app);
        Phone.startTrafficService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppPreferences prefs = AppPreferences.getInstance(app);
        // Auto-order is switched off while a product is still saved for this IMSI. The page must
        // still open.
        prefs.saveFunctionSwitch("AUTO_ORDER_BOLTON", false);
        ProductSpec product = new ProductSpec();
        product.setProductVolume("100M");
        product.setProductPrice("10元");
        prefs.saveAutoOrderProductInfo(Phone.IMSI, product);

        MainActivityTest.openPage(main, "SettingFragment");

        // The auto-correction row is shown, and the bolt-on row stays hidden while auto-order is
        // off.
        assertNotNull(MainActivityTest.row(main.getWindow().getDecorView(), main.getString(R.string.flowsetting_auto_name)));
        assertNull(MainActivityTest.row(main.getWindow().getDecorView(),
                main.getString(R.string.setting_auto_order_panel_item_bolton_name)));
    }
}
