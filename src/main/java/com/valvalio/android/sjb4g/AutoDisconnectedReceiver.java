/*
 * Runs a daily mobile-data schedule through AlarmManager broadcasts aimed back at this same
 * receiver. A setting-change broadcast schedules both the start and end alarms, and a close
 * broadcast cancels both. When the start alarm fires, mobile data is turned off; when the end
 * alarm fires, it is turned on. Each firing also copies the on-screen time into the stored time
 * and schedules that alarm again. Every alarm uses a PendingIntent from createAlarmIntent whose
 * request code is the type, so there is one start and one end alarm at a time, and cancelling
 * matches the alarm set earlier.
 */
package com.valvalio.android.sjb4g;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.MobileDataHelper;
import unnamed.LogManager;
import unnamed.Logger2;
import unnamed.AppPreferences;

/**
 * <p>
 * 类名: AutoDisconnectedReceiver
 * <p>
 * 功能简述: 自动断网广播接收器
 * <p>
 * 
 */
public class AutoDisconnectedReceiver extends BroadcastReceiver {
	/**
	 * 开始时间
	 */
	public static final int TYPE_START_TIME = 100;
	/**
	 * 结束时间
	 */
	public static final int TYPE_END_TIME = 101;
	/**
	 * 开始时间广播
	 */
	public static final String ACTION_START_TIME = "intent.action.start_time";
	/**
	 * 结束时间广播
	 */
	public static final String ACTION_END_TIME = "intent.action.end_time";
	/**
	 * 设置改变广播
	 */
	public static final String ACTION_SETTING_CHANGE = "intent.action.auto_disconnected_setting_change";
	/**
	 * 关闭自动断网广播
	 */
	public static final String ACTION_CLOSE = "intent.action.auto_disconnected_close";

	private static final String LOG_TAG = "auto_disconneted_receiver_tag";
	/**
	 * 86,400,000 ms, added to the end time when start and end share the same clock time.
	 */
	private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
	/**
	 * The notification-bar preference must equal this value for a status-bar notice to be shown.
	 */
	private static final String ENABLED_VALUE = "1";

	@Override
	public void onReceive(Context context, Intent intent) {
		AppPreferences config = AppPreferences.getInstance(context);
		String action = intent.getAction();
		// 如果接收到的是开始时间的广播
		if (ACTION_START_TIME.equals(action)) {
			Logger2.info(LOG_TAG, "type:" + TYPE_START_TIME + ",::" + "start_time to");
			// Saving before scheduleAlarm matters, because computeAlarmTime reads the stored time
			// that saveSettingTime has just written.
			this.saveSettingTime(TYPE_START_TIME, config);
			// 处理数据开关
			this.handleMobileData(action, context, config);
			// 重新设置下一天的闹铃
			this.scheduleAlarm(context, TYPE_START_TIME, config);
		} else if (ACTION_END_TIME.equals(action)) {
			// 如果接收到的是结束时间的广播
			Logger2.info(LOG_TAG, "type:" + TYPE_END_TIME + ",::" + "end_time to");
			this.saveSettingTime(TYPE_END_TIME, config);
			// 处理数据开关
			this.handleMobileData(action, context, config);
			// 重新设置下一天的闹铃
			this.scheduleAlarm(context, TYPE_END_TIME, config);
		} else if (ACTION_SETTING_CHANGE.equals(action)) {
			// 如果接收到的是开始时间或者结束时间，手动或者开机自动调用
			Logger2.info(LOG_TAG, ACTION_SETTING_CHANGE);
			// 设置开始时间对应的闹钟
			this.scheduleAlarm(context, TYPE_START_TIME, config);
			// 设置结束时间对应的闹钟
			this.scheduleAlarm(context, TYPE_END_TIME, config);
		} else if (ACTION_CLOSE.equals(action)) {
			// 接收到自动断网关闭广播
			Logger2.info(LOG_TAG, ACTION_CLOSE);
			// 取消开始时间对应的闹钟
			this.cancelAlarm(context, TYPE_START_TIME);
			// 取消结束时间对应的闹钟
			this.cancelAlarm(context, TYPE_END_TIME);
		}
	}

	/**
	 * <p>
	 * 方法名: handleMobileData
	 * <p>
	 * 功能简述: 处理流量开关
	 * <p>
	 * 参数说明:
	 * <p>
	 * 返回类型:
	 *
	 * @param action
	 * @param context
	 * @param config
	 */
	private void handleMobileData(String action, Context context, AppPreferences config) {
		// The data switch and the notification share one try block, so a failure in
		// setMobileDataEnabled also skips the notification. The exception is logged, not rethrown,
		// so the reschedule in onReceive still runs.
		if (ACTION_START_TIME.equals(action)) {
			// 如果开始时间广播,关闭数据流量
			try {
				MobileDataHelper.setMobileDataEnabled(context, false);
				Logger2.info(LOG_TAG, "3G CLOSE");
				// 状态栏通知
				if (ENABLED_VALUE.equals(config.readUserNotifiBarStatus())) {
					showNotification(context, R.drawable.ic_launcher,
							context.getString(R.string.notification_title),
							context.getString(R.string.notification_disconnection),
							Notification.DEFAULT_SOUND);
				}
			} catch (Exception e) {
				Logger2.info(LOG_TAG, "START_TIME_ACTION IS ERROR.");
				Logger2.printThrowable(e);
			}
		} else if (ACTION_END_TIME.equals(action)) {
			// 如果结束时间广播,打开数据流量
			try {
				MobileDataHelper.setMobileDataEnabled(context, true);
				Logger2.info(LOG_TAG, "3G OPEN");
				// 状态栏通知
				if (ENABLED_VALUE.equals(config.readUserNotifiBarStatus())) {
					showNotification(context, R.drawable.ic_launcher,
							context.getString(R.string.notification_title),
							context.getString(R.string.notification_connection),
							Notification.DEFAULT_SOUND);
				}
			} catch (Exception e) {
				Logger2.info(LOG_TAG, "START_TIME_ACTION IS ERROR.");
				Logger2.printThrowable(e);
			}
		}
	}

	/**
	 * <p>
	 * 方法名: saveSettingTime
	 * <p>
	 * 功能简述: 保存显示的设置时间
	 * <p>
	 * 参数说明:
	 * <p>
	 * 返回类型:
	 *
	 * @param type
	 * @param config
	 */
	private void saveSettingTime(int type, AppPreferences config) {
		// Copies the time chosen on screen into the stored time that computeAlarmTime parses. Any
		// other type does nothing.
		if (TYPE_START_TIME == type) {
			String time = config.readAutoDisconnectStartTimeUI();
			config.saveAutoDisconnectStartTime(time);
		} else if (TYPE_END_TIME == type) {
			String time = config.readAutoDisconnectEndTimeUI();
			config.saveAutoDisconnectEndTime(time);
		}
	}

	/**
	 * <p>
	 * 方法名: computeAlarmTime
	 * <p>
	 * 功能简述: 计算闹铃时间
	 * <p>
	 * 参数说明:
	 * <p>
	 * 返回类型: long
	 *
	 * @param type
	 * @param config
	 * @return
	 */
	private long computeAlarmTime(int type, AppPreferences config) {
		try {
			// Stored times must match this pattern. Characters 11 to 15 of such a string are the
			// HH:mm part compared below.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String startTimingString = config.readAutoDisconnectStartTime();
			String endTimingString = config.readAutoDisconnectEndTime();
			if (TYPE_START_TIME == type) {
				return df.parse(startTimingString).getTime();
			} else if (TYPE_END_TIME == type) {
				long endTimingLong = df.parse(endTimingString).getTime();
				// 为了处理起止时间相同的问题
				String startTime = startTimingString.substring(11, 16);
				String endTime = endTimingString.substring(11, 16);
				// When both clock times match, for example start and end both at 08:00, the end
				// alarm is moved 24 hours later so it fires after the start alarm instead of
				// alongside it.
				return startTime.equals(endTime) ? (endTimingLong + ONE_DAY_MILLIS)
						: endTimingLong;
			}
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}
		// Reached when parsing throws or the type is neither constant; the caller then schedules
		// with time 0.
		return 0;
	}

	/**
	 * <p>
	 * 方法名: cancelAlarm
	 * <p>
	 * 功能简述: 封装取消闹铃
	 * <p>
	 * 参数说明:
	 * <p>
	 * 返回类型:
	 *
	 * @param context
	 * @param type
	 */
	private void cancelAlarm(Context context, int type) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(this.createAlarmIntent(context, type));
	}

	/**
	 * <p>
	 * 方法名: scheduleAlarm
	 * <p>
	 * 功能简述: 封装闹铃设置
	 * <p>
	 * 参数说明:
	 * <p>
	 * 返回类型:
	 *
	 * @param context
	 * @param type
	 * @param config
	 */
	private void scheduleAlarm(Context context, int type, AppPreferences config) {
		// Cancelling first clears any PendingIntent for this type before set. RTC_WAKEUP wakes the
		// device at the wall-clock time.
		this.cancelAlarm(context, type);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long alarmTiem = this.computeAlarmTime(type, config);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The formatted time is used only for the log line.
		String alarmTimeString = df.format(new Date(alarmTiem));
		Logger2.info(LOG_TAG, "AlarmSetting Type:" + type + ",TimeString:" + alarmTimeString);
		alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTiem, this.createAlarmIntent(context, type));
	}

	/**
	 * <p>
	 * 方法名: createAlarmIntent
	 * <p>
	 * 功能简述: 创建自动断网闹铃意图对象
	 * <p>
	 * 参数说明:
	 * <p>
	 * 返回类型: PendingIntent
	 *
	 * @param context
	 * @param type
	 * @return
	 */
	private PendingIntent createAlarmIntent(Context context, int type) {
		Intent it = new Intent(context.getApplicationContext(), AutoDisconnectedReceiver.class);
		if (TYPE_START_TIME == type) {
			it.setAction(ACTION_START_TIME);
		} else if (TYPE_END_TIME == type) {
			it.setAction(ACTION_END_TIME);
		}
		// The request code is the type (100 or 101), so start and end alarms stay separate while
		// repeated calls for one type match each other. That match is what lets cancelAlarm find
		// an alarm set earlier, and FLAG_UPDATE_CURRENT keeps the match while refreshing the
		// intent.
		PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), type, it,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	/****************************************************************************************
	 * 
	 * 方法名称: showNotification 功能简述: 通知栏提醒 请将String资源放在R.string中，并将getText.toString()作为参数传递进来。
	 * 参数说明: icon:导入的包资源：如R.drawable.xxx title:标题 message:信息，状态栏下拉时显示
	 * defaults:默认情况(声音，闪烁等情况)
	 * 
	 * @param context
	 * @param icon
	 * @param title
	 * @param message
	 * @param defaultStatus
	 */
	private void showNotification(Context context, int icon, String title, String message,
			int defaultStatus) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager) context.getSystemService(ns);

		Intent intent = new Intent();

		// An empty intent is wrapped and passed to setLatestEventInfo as the tap target.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notify = new Notification();
		notify.icon = icon;
		// 当为FLAG_AUTO_CANCEL时，该消息被清楚后自动删除；当为FLAG_NO_CLEAR时，该消息不能被清楚。
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		notify.defaults = defaultStatus;
		notify.setLatestEventInfo(context, title, message, pending);
		// 消息发出时，Notification在状态栏显示图标。同时，还会播放声音、闪光或是振动。
		nm.notify(TYPE_START_TIME, notify);
		LogManager logs=new LogManager(context);
		// 日志记录
		logs.logEvent(2, message ,null);
		

	}

}
