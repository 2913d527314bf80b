package com.valvalio.android.sjb4g.nettraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.valvalio.android.sjb4g.MainActivity;
import com.valvalio.android.sjb4g.Phone;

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
public class TrafficPromptsTest {
    private static final int MB = NetTrafficServiceTest.MB;

    @After
    public void stop() {
        Phone.stopServers();
    }

    /**
     * The intent the notification's PendingIntent would start.
     */
    private static Intent opened(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void passingTheDayLimitPostsAPromptThatOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        NetTrafficServiceTest.simChosen(app);
        NetTrafficService service = Robolectric.buildService(NetTrafficService.class).create().get();
        // A day limit of 2 MB, passed by the 3 MB received next.
        SettingSwitches.dayPromptOnChange(app, service.getBinder(), "2");
        ShadowTrafficStats.setMobileRxBytes(3 * MB);
        Phone.runFor(5000);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification prompt = shadowOf(nm).getNotification(1001);
        assertNotNull(prompt);
        assertEquals(MainActivity.class.getName(), opened(prompt).getComponent().getClassName());
        assertEquals(4, opened(prompt).getIntExtra("intent_name_notification_action", -1));
        // The extra holds the limit, "2.0MB", although 3 MB were received.
        assertEquals("2.0MB", opened(prompt).getStringExtra("intent_name_notification_action_prompt_used_value"));
    }

    @Test
    public void promptsSwitchedOffPostNoPromptPastTheDayLimit() {
        Application app = RuntimeEnvironment.getApplication();
        NetTrafficServiceTest.simChosen(app);
        NetTrafficService service = Robolectric.buildService(NetTrafficService.class).create().get();
        SettingSwitches.dayPromptOnChange(app, service.getBinder(), "2");
        SettingSwitches.flowPromptSwitchOperation(app, false);
        Phone.deliverTo(service);
        ShadowTrafficStats.setMobileRxBytes(3 * MB);
        Phone.runFor(5000);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(1001));

        // switched on again, the prompt comes with the next traffic, without a restart of the service
        SettingSwitches.flowPromptSwitchOperation(app, true);
        Phone.deliverTo(service);
        // 4 MB, so new traffic arrives beyond the earlier 3 MB.
        ShadowTrafficStats.setMobileRxBytes(4 * MB);
        Phone.runFor(5000);
        assertNotNull(shadowOf(nm).getNotification(1001));
    }

    @Test
    public void passingThePlanCutsMobileDataWhenTheUserAskedForIt() {
        Application app = RuntimeEnvironment.getApplication();
        NetTrafficServiceTest.simChosen(app);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Data starts enabled, so the final check shows the service turned it off.
        shadowOf(telephony).setDataEnabled(true);
        NetTrafficService service = Robolectric.buildService(NetTrafficService.class).create().get();
        // A 1 MB plan, passed by the 2 MB received below. That must post prompt 1003 with action
        // 1.
        SettingSwitches.setMonthFlowValue(app, 1);
        SettingSwitches.excessDisconnectSwitchOperation(app, true);
        ShadowTrafficStats.setMobileRxBytes(2 * MB);
        Phone.runFor(5000);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification prompt = shadowOf(nm).getNotification(1003);
        assertNotNull(prompt);
        assertEquals(1, opened(prompt).getIntExtra("intent_name_notification_action", -1));
        assertFalse(telephony.isDataEnabled());
    }
}
