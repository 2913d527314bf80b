package com.valvalio.android.sjb4g;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficService;
import com.valvalio.android.sjb4g.push.PushService;

import unnamed.AppPreferences;

public class AutoStartServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 启动 流量获取 服务
		this.startNetTrafficService(context);
		// The traffic service is started before the action is checked, so every broadcast this
		// receiver gets starts it.
		String action = intent.getAction();
		// 如果是开机完成广播
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			// getAction is called on a possibly null action without a guard, so this receiver
			// needs to be registered only for broadcasts that carry an action.
			this.handleBootCompleted(context);
		}
	}

	/**
	 * <p>
	 * 方法名: startNetTrafficService
	 * <p>
	 * 功能简述: 启动流量服务
	 * <p>
	 * 参数说明:
	 * <p>
	 * 返回类型:
	 *
	 * @param context
	 */
	private void startNetTrafficService(Context context) {
		Intent intent = new Intent(context, NetTrafficService.class);
		context.startService(intent);
	}

	/**
	 * <p>
	 * 方法名: handleBootCompleted
	 * <p>
	 * 功能简述: 处理开机广播
	 * <p>
	 * 参数说明:
	 * <p>
	 * 返回类型:
	 *
	 * @param context
	 */
	private void handleBootCompleted(Context context) {
		// On boot, alarms set with AlarmManager are gone, so the setting-change broadcast makes
		// AutoDisconnectedReceiver schedule both alarms again when auto-disconnect is "1".
		AppPreferences config = AppPreferences.getInstance(context);
		// 如果自动断网开启
		if ("1".equals(config.readAutoDisconnectStatus())) {
			// 发送自动断网设置变更广播
			context.sendBroadcast(new Intent(AutoDisconnectedReceiver.ACTION_SETTING_CHANGE)
					.setPackage(context.getPackageName()));
		}
		// 如果通知栏开关开启
		if ("1".equals(config.readOpenNotifiBarStatus())) {
			// 启动Push服务
			Intent intent = new Intent(context, PushService.class);
			// The push service starts only when the open-notification setting is exactly "1".
			context.startService(intent);
		}
	}

}
