/*
 * Handles the broadcast that carries a parsed carrier SMS result as a mode and a value. If the
 * current SIM has a non-zero monthly total, the value becomes this month's used traffic and a
 * UI-update broadcast follows. Otherwise the result is either shown in SmsParseResultActivity when
 * the app is in the foreground, or stored in GprsPreference. The fields carry the state of one
 * onReceive call to the private helpers, so they must be set before any helper runs.
 */
package com.valvalio.android.sjb4g.nettraffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvalio.android.sjb4g.SmsParseResultActivity;

import unnamed.GprsPreference;
import unnamed.ToolsUtils;
import unnamed.AppPreferences;

public class SmsParseResultReceiver extends BroadcastReceiver {

	int smsUpdateMode;
	long smsUpdateValue;
	Context context;
	NetTrafficUtils.PreferenceStore trafficStore;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		this.context = context;
		if ("com.smack.sjb.show_notification_updateui.fail".equals(action)) {
			smsUpdateMode = intent.getIntExtra("SMS_UPDATEUI_MODE", -1);
			// The value arrives as a float and the cast truncates it toward zero, so 512.9f
			// becomes 512. If the extra is missing it defaults to 0.
			smsUpdateValue = (long) intent.getFloatExtra("SMS_UPDATEUI_VALUE",0f);
			trafficStore = NetTrafficUtils.PreferenceStore.getPrefereces(context);
			int currentSim = AppPreferences.getInstance(
					SmsParseResultReceiver.this.context).getCurrentSim();// 获取当前使用的sim卡
			long limit = trafficStore.getTrafficTotalThisMonth(currentSim); // 总额度
			boolean isForceground = ToolsUtils.isRunningForeground(context);
			if (isForceground) {
				// A zero total means a mode 3 reading, which is the remaining amount, could not be
				// turned into usage, so the raw result is shown or saved instead.
				if (limit != 0) {
					recordUsedTraffic();
				} else {
					showResultActivity();
				}
			} else {
				if (limit != 0) {
					recordUsedTraffic();
				} else {
					saveGprsSetting();
				}
			}
		}
	}

	/**
	 * 保存额度信息
	 */
	private void saveGprsSetting() {
		GprsPreference.getInstance(context).setGprsReceiverSetMode(smsUpdateMode);
		GprsPreference.getInstance(context).setGprsReceiverSetValue(smsUpdateValue);

	}

	/**
	 * 显示短信解析结果
	 */
	private void showResultActivity() {
		Intent intentt = new Intent(context, SmsParseResultActivity.class);
		intentt.putExtra("SMS_UPDATEUI_MODE", smsUpdateMode);
		intentt.putExtra("SMS_UPDATEUI_VALUE", smsUpdateValue);
		// NEW_TASK is required because the activity is started from a receiver context, not from
		// an activity.
		intentt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intentt);
	}

	private void recordUsedTraffic() {
		int currentSim = AppPreferences.getInstance(context).getCurrentSim();// 获取当前使用的sim卡
		long limit = trafficStore.getTrafficTotalThisMonth(currentSim); // 总额度
		long old = 0l;
		// Mode 2 is stored as the used amount directly. Mode 3 gives used = total − remaining, so
		// a total of 1024 with 300 remaining stores 724. Any other mode stores 0.
		if (smsUpdateMode == 2) {
			old = smsUpdateValue;
		} else if (smsUpdateMode == 3) {
			// 已用流量=总流量额度-剩余流量
			old = limit - smsUpdateValue;
		}
		trafficStore.putTrafficSumTotalThisMonth(old, currentSim);
		// The update time is keyed by the SIM index written as a string.
		GprsPreference.getInstance(context).setGPRS_UPDATE_TIME(currentSim + "", System.currentTimeMillis());
		sendBroadUICast(context);
	}

	/**
	 * ui广播
	 */
	public void sendBroadUICast(Context context) {
		Intent intentt = new Intent();
		intentt.setAction(NetTrafficService.showNotificationUpdateUi);
		// The field is overwritten with 1 before sending, and the broadcast carries only the mode,
		// not the value.
		smsUpdateMode = 1;
		intentt.putExtra("SMS_UPDATEUI_MODE", smsUpdateMode);
		context.sendBroadcast(intentt);
	}

}
