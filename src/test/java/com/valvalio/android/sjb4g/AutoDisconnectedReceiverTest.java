package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import unnamed.AppPreferences;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class AutoDisconnectedReceiverTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    /**
     * Finds the alarm by the action of its PendingIntent, so the order of alarms does not matter.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm(List<ShadowAlarmManager.ScheduledAlarm> alarms, String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm " + action);
    }

    @Test
    public void timedDisconnectTurnsMobileDataOffAtTheStartAndOnAtTheEnd() throws Exception {
        // Opened directly, so no bound user is set up.
        Activity screen = Robolectric.buildActivity(AutoDisconnectedActivity.class).setup().get();
        MainActivityTest.row(screen.getWindow().getDecorView(), screen.getString(R.string.autodownline_setting_mode_name))
                .performClick();
        // Lets the scheduling that the switch posts run before the alarms are read.
        shadowOf(Looper.getMainLooper()).idle();

        AlarmManager alarmManager = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        // One start alarm and one end alarm, and nothing else.
        assertEquals(2, alarms.size());
        AppPreferences prefs = AppPreferences.getInstance(screen);
        // The stored times are strings in this form. Parsed in the default time zone, they must
        // equal the trigger times.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ShadowAlarmManager.ScheduledAlarm start = alarm(alarms, AutoDisconnectedReceiver.ACTION_START_TIME);
        ShadowAlarmManager.ScheduledAlarm end = alarm(alarms, AutoDisconnectedReceiver.ACTION_END_TIME);
        // Wall-clock time that wakes the device.
        assertEquals(AlarmManager.RTC_WAKEUP, start.type);
        assertEquals(format.parse(prefs.readAutoDisconnectStartTime()).getTime(), start.triggerAtTime);
        assertEquals(format.parse(prefs.readAutoDisconnectEndTime()).getTime(), end.triggerAtTime);

        TelephonyManager telephony = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
        // Data is on first, so the start alarm has something to turn off.
        shadowOf(telephony).setDataEnabled(true);
        // Fires the alarm's intent by hand instead of moving the clock.
        start.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(telephony.isDataEnabled());
        NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted with TYPE_START_TIME as its id.
        Notification shown = shadowOf(nm).getNotification(AutoDisconnectedReceiver.TYPE_START_TIME);
        assertEquals(screen.getString(R.string.notification_disconnection), shadowOf(shown).getContentText());

        // The end alarm must turn data back on.
        end.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(telephony.isDataEnabled());
    }

    @Test
    public void switchingTimedDisconnectOffCancelsItsAlarms() {
        Activity screen = Robolectric.buildActivity(AutoDisconnectedActivity.class).setup().get();
        MainActivityTest.row(screen.getWindow().getDecorView(), screen.getString(R.string.autodownline_setting_mode_name))
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second tap turns the switch back off.
        MainActivityTest.row(screen.getWindow().getDecorView(), screen.getString(R.string.autodownline_setting_mode_name))
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarmManager = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        // Both alarms must be gone, not just one.
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }
}
