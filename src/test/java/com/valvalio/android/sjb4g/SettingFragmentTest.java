package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficService;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficServiceTest;
import com.valvalio.android.sjb4g.nettraffic.SendSmsReceiver;
import com.valvalio.android.sjb4g.nettraffic.SmsCheckManagerTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class SettingFragmentTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    /** Opens a page of the main screen through its sliding menu, as the user does. */
    static Fragment openPage(MainActivity main, String title, String tag) {
        ListView menu = (ListView) main.getWindow().getDecorView().findViewById(R.id.listview_item);
        shadowOf(menu).populateItems();
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView name = (TextView) menu.getChildAt(i).findViewById(R.id.textview_name);
            if (title.equals(name.getText().toString())) {
                menu.performItemClick(menu.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                Fragment page = main.getSupportFragmentManager().findFragmentByTag(tag);
                assertNotNull(page);
                return page;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Hands the intents that the app started the traffic service with to the running service, as the system does. */
    static void deliverTo(NetTrafficService service) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
            if (NetTrafficService.class.getName().equals(started.getComponent().getClassName())) {
                service.onStartCommand(started, 0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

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
        openPage(main, "设置", "SettingFragment");
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(correctionAlarm(alarmManager)); // on by default
        AutoDisconnectedReceiverTest.clickRow(main, main.getString(R.string.flowsetting_auto_name));
        deliverTo(service);
        assertNull(correctionAlarm(alarmManager));
        AutoDisconnectedReceiverTest.clickRow(main, main.getString(R.string.flowsetting_auto_name));
        deliverTo(service);

        ShadowAlarmManager.ScheduledAlarm alarm = correctionAlarm(alarmManager);
        assertNotNull(alarm);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        alarm.operation.send();
        deliverTo(service);
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sms.getLastSentTextMessageParams() != null;
            }
        }, 10000);
        assertEquals("10086", sms.getLastSentTextMessageParams().getDestinationAddress());
    }
}
