/*
 * Drives the periodic alarm that triggers sending. scheduleAlarm cancels any pending alarm, works
 * out the next time from the stored base time and frequency code, and sets an RTC_WAKEUP alarm
 * whose PendingIntent targets this receiver with actionSendMessage. onReceive takes a wake lock,
 * then passes the send and config-change actions to NetTrafficService, or cancels the alarm and
 * releases the lock on the cancel action. Canceling works only because every path builds its
 * PendingIntent through buildSendIntent, so the intents compare equal.
 */
package com.valvalio.android.sjb4g.nettraffic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.Logger2;
import unnamed.AppPreferences;

public class SendSmsReceiver extends BroadcastReceiver {

	public static final String actionUserConfigChangeCorrect = "intent.action.userconfigchange.correct";
	public static final String actionSendMessage = "intent.action.sendmessage";
	public static final String actionCancelSendMessage = "intent.action.sendmessage.cancel";

	private static final String logTag = "SendSmsReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The wake lock is taken for every action, even unknown ones. In this class it is released
		// only on the cancel path.
		AlarmWakeLock.acquireWakeLock(context);
		handleAction(context, intent);
	}

	private void handleAction(Context context, Intent intent) {
		String action = intent.getAction();
		// Both actions are forwarded with their own action string, so NetTrafficService can tell a
		// scheduled send from a configuration change.
		if (actionUserConfigChangeCorrect.equals(action) || actionSendMessage.equals(action)) {
			Intent intent2 = new Intent(context, NetTrafficService.class);
			intent2.setAction(action);	   /* 启动服务，执行该服务的onStartCommand()方法*/ 
			context.startService(intent2);
		} else if (actionCancelSendMessage.equals(action)) {
			cancelAlarm(context);
			AlarmWakeLock.releaseWakeLock();
		}
	}

	private static void cancelAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = buildSendIntent(context);
		am.cancel(pi);
	}

	static void scheduleAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = buildSendIntent(context);
		// Canceling first leaves at most one pending alarm, and none at all if the computed time
		// is not in the future.
		am.cancel(pi);
		AppPreferences appConfig = AppPreferences.getInstance(context);
		long nextTime = computeNextSendTime(appConfig);
		if (nextTime > System.currentTimeMillis()) {
			Logger2.debug(logTag, "message send");
			am.set(AlarmManager.RTC_WAKEUP, nextTime, buildSendIntent(context));
		}
	}

	/**
	 * 计算下次启动时间
	 */
	private static long computeNextSendTime(AppPreferences config) {
		// The stored base time must match the pattern "yyyy-MM-dd HH:mm:ss". Any other text falls
		// through to the fallback below.
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String baseTime = config.readWholeAutoCorrectBaseTime();// 获取手动设置的检测时间
		long baseTimeMill;
		try {
			baseTimeMill = dateformat1.parse(baseTime).getTime(); // 得到毫秒
		} catch (ParseException e) {
			Logger2.printThrowable(e);
			// The fallback is 21:00:00 today in local time. Milliseconds are not reset, so they
			// keep the current value.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 21); // 解析失败时，设置发送短信的时间为晚上21点
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			baseTimeMill = calendar.getTimeInMillis(); // 得到毫秒
		}
		long currentTime = System.currentTimeMillis();
		long nextTime;
		long frequency = frequencyToMillis(config.readAutoCorrectFrequency());// 获取手动设置的检测频率
		if (baseTimeMill > currentTime) {
			nextTime = baseTimeMill;// 1.基准时间大于当前时间
		} else {
			// baseTimeMill<=currentTime：取基准时间之后按频率排列的下一个时刻
			long diff = currentTime - baseTimeMill;
			// Example: base time 21:00, frequency 6 h, current time 10 h after base. Then diff =
			// 10 h, times = 10/6+1 = 2, and the next time is base+12 h, which is 09:00 the
			// following day. If the current time falls exactly on a slot, the +1 still moves the
			// result strictly past it.
			long times = diff / frequency + 1;
			nextTime = baseTimeMill + times * frequency;
		}
		return nextTime;
	}

	/**
	 * Code 100, code 104 and any unrecognised code all give one day.
	 */
	private static long frequencyToMillis(int which) {
		long frequencyInterval = AlarmManager.INTERVAL_DAY;// 100：每日一次
		switch (which) {
		case 101:
			frequencyInterval = AlarmManager.INTERVAL_HALF_DAY;
			break;
		case 102:
			frequencyInterval = AlarmManager.INTERVAL_HOUR * 6;// 6小时 = 6*60*60*1000 mills
			break;
		case 103:
			frequencyInterval = AlarmManager.INTERVAL_HOUR * 4;// 4小时 = 14400000 mills
			break;
		case 104:
			frequencyInterval = AlarmManager.INTERVAL_DAY;// 1天
			break;
		case 105:
			frequencyInterval = AlarmManager.INTERVAL_DAY * 2;// 2天
			break;
		case 106:
			frequencyInterval = AlarmManager.INTERVAL_DAY * 5;// 5天
			break;
		}
		return frequencyInterval;
	}

	private static PendingIntent buildSendIntent(Context context) {
		Intent intent = new Intent(context.getApplicationContext(),SendSmsReceiver.class);
		intent.setAction(actionSendMessage);
		// Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on every call,
		// which lets cancel and set refer to one alarm.
		PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}
}
