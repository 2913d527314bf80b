/*
 * Turns traffic, roaming, binding and carrier SMS events into user prompts: short messages through
 * UiHelper for Wi‑Fi loss and screen-on usage, and status-bar notifications for the rest. Each
 * public on* handler decides whether a prompt is due, then calls buildPrompt with one of the
 * ACTION_* codes. buildPrompt picks title, text and MainActivity intent extras per code, posts
 * through postNotification, and can turn mobile data off afterwards. For bound users with
 * MappManager.supportCorrectData set, the day, month and excess handlers first run MappManager's
 * data check and re-read usage from the NetTrafficService binder. One-shot prompts are gated by
 * preference status strings or a static flag that the handlers flip after posting.
 */
package com.valvalio.android.sjb4g.nettraffic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valvalio.android.sjb4g.MainActivity;
import com.valvalio.android.sjb4g.R;
import com.valvalio.android.sjb4g.ui.UiHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppPreferences;
import unnamed.LogManager;
import unnamed.Logger2;
import unnamed.MappManager;
import unnamed.MobileDataHelper;
import unnamed.ProductSpec;
import unnamed.SettingSwitches;
import unnamed.SimInfoHolder;
import unnamed.ToolsUtils;

/**
 * All members are static; the only mutable state declared here is lastSmsTime, shared by every
 * caller in the process.
 */
public class TrafficPrompts {
	
	/**
	 * Each code selects a branch in buildPrompt and, except for app limits, is also the
	 * notification id and PendingIntent request code, so one notification per kind is shown and a
	 * newer one replaces the older.
	 */
	private static final int ACTION_MONTH_LIMIT = 1000;
	private static final int ACTION_DAY_LIMIT = 1001;
	private static final int ACTION_APP_LIMIT = 1002;
	private static final int ACTION_MONTH_EXCEED = 1003;
	private static final int ACTION_INTERNATIONAL_ROAMING = 1004;
	private static final int ACTION_MONTH_END = 1005;
	private static final int ACTION_BIND = 1006;
	private static final int ACTION_PROVINCE_ROAMING = 1007;
	private static final int ACTION_AUTO_ORDER = 1008;
	private static final int ACTION_SMS_QUERY = 1009;
	
    // 本月数据使用情况 
    private static final String[] SMS_PATTERNS = {
	    "(您本月已累(积|计)产生了([\\d\\.\\,]+)([MmGgKk])(B|b)?的流量)",
	    "(您使用的手机上网流量已达([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    
	    "(您使用的移动数据流量套餐为：(.*?)，).*(本月套餐包含的移动数据流量共([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(您当月数据流量（不含国际及港澳台漫游）已达([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(本月累积产生了([\\d\\.\\,]+)([MmGgKk])(B|b)?的流量)",
	    
	    "(您使用的手机上网流量已达(\\d+)).*(本月累积产生了([\\d\\.\\,]+)([MmGgKk])(B|b)?的流量)",
	    
	    "(您已使用套餐优惠流量([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(剩余([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(超出([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    
	    // WLAN
	    "(免费WLAN流量已经用尽)",
	    "(WLAN流量套餐为：(.*?)，).*(套餐内包含WLAN流量共([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(套餐流量已不足([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(WLAN流量套餐为：(.*?)，).*(套餐内包含WLAN流量共([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(套餐流量已用完)",
	    "(WLAN流量套餐为：(.*?)，).*(套餐内包含的WLAN流量共([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(套餐外流量使用已超过([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    
	    "(已产生WLAN流量).*(推荐您办理WLAN流量(.*?)，)",
	    "(WLAN流量已达([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(截至(.*?)，).*(当月WLAN(数据|总)流量(.*?)已达([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(WLAN时长套餐为：(.*?)，).*(套餐内包含WLAN时长共(\\d+)小时).*(已使用(\\d+)分钟)",
	    "(WLAN时长套餐为：(.*?)，).*(套餐内包含WLAN时长共(\\d+)小时).*(套餐剩余时长已用完)",
	    "(截至(.*?)，).*(当月WLAN费用(.*?)已达(\\d+)元)",
	    "(您正在使用WLAN业务)",
	    
	    "(WLAN流量套餐为：(.*?)，).*(套餐内包含WLAN流量共([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(套餐流量已不足([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(WLAN流量套餐为：(.*?)，).*(套餐内包含WLAN流量共([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(套餐流量已用完)",
	    
	    "(您已产生国际或港澳台漫游上网数据流量).*(已订购了(.*?)包(日|月)套餐)",
	    "(您已产生国际或港澳台漫游上网数据流量).*(当地资费为(\\d+)元包([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(您已产生国际漫游上网数据流量).*(当地资费为(.*?)，)",
	    "(在同一漫游地产生的国际或港澳台漫游数据流量已达([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(费用已达(\\d+)元)",
	    "(在同一漫游地产生的国际或港澳台漫游上网数据流量已达([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(已暂停您的数据流量功能)",
	    
	    "(产生的(.*?)套餐外的国际或港澳台漫游上网数据流量费).*(已达到(\\d+)元)",
	    "(本月使用的国漫数据流量已达到使用上限([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    
	    "(与您手机号相关联的(\\d+)号码所办理的数据类终端流量资费(.*?)，).*(套餐包含的国内3/4G数据流量共有([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(已使用超过(\\d+)%).*(套餐内剩余流量([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(与您手机号相关联的(\\d+)号码所办理的数据类终端流量资费(.*?)，).*(套餐包含的国内3/4G数据流量共有([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(套餐流量已用完)",
	    "(与您手机号相关联的(\\d+)号码所办理的数据类终端流量资费(.*?)，).*(包含的国内和本地赠送流量已使用完毕)",
	    "(与您手机号相关联的(\\d+)号码所办理的数据类终端流量资费(.*?)，).*(所赠送的天津本地3/4G数据流量共有([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(已使用超过(\\d+)%).*(剩余流量([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(与您手机号相关联的(\\d+)号码所办理的数据类终端流量资费(.*?)，).*(所赠送的天津本地3/4G数据流量共有([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(赠送流量已用完)",
	    "(您使用的本地4G流量套餐为：(.*?)，).*(已使用超过(\\d+)%).*(套餐内剩余流量([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(您使用的本地4G流量套餐为：(.*?)，).*(已使用([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(套餐内剩余流量([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(您使用的移动数据流量套餐为：(.*?)，).*(本月套餐包含的移动数据流量共([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(套餐流量已用完)",
	    "(4G套餐包含的数据流量共有([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(已使用([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(套餐内剩余流量([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(4G套餐包含的数据流量共有([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(已使用超过(\\d+)%).*(套餐内剩余流量([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    
	    "(当月WLAN超套餐费用(.*?)已达(\\d+)元)",
	    "(当月GPRS费(.*?)已达(\\d+)元)",
	    "(当月4G套餐数据流量费(.*?)已达(\\d+)元)",
	    "(当月WLAN费用(.*?)已达(\\d+)元)",
	    "(当月套餐外数据流量费(.*?)已达(\\d+)元)",
	    "(您使用的(.*?)套餐).*(包括(\\d+?)条国内点对点短信).*(使用量不足(\\d+?)条)",
	    
	    "(您使用的本地4G闲时流量套餐为：(.*?)，).*(本地4G闲时数据流量共([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(剩余流量已不足([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(您使用的本地4G闲时流量套餐为：(.*?)，).*(本地4G闲时数据流量共([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(套餐流量已用完)",
	    
	    // 4G数据共享类
	    "(您本月套餐包含的数据流量共有([\\d\\.\\,]+)([MmGgKk])(B|b)?，).*(已使用([\\d\\.\\,]+)([MmGgKk])(B|b)?，).*(剩余([\\d\\.\\,]+)([MmGgKk])(B|b)?，).*(同时(.*?)业务专用).*(数据流量共有([\\d\\.\\,]+)([MmGgKk])(B|b)?，).*(已使用([\\d\\.\\,]+)([MmGgKk])(B|b)?，).*(剩余([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(移动数据流量共有([\\d\\.\\,]+)([MmGgKk])(B|b)?，).*(套餐流量已用完)",
	    "(移动数据流量共有([\\d\\.\\,]+)([MmGgKk])(B|b)?，).*(已使用超过(\\d+)%).*(套餐内剩余流量([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(移动数据流量共有([\\d\\.\\,]+)([MmGgKk])(B|b)?，).*(套餐外数据流量使用已超过([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(移动数据流量共有([\\d\\.\\,]+)([MmGgKk])(B|b)?，).*(还尚未使用)",
	    "(移动数据流量共有([\\d\\.\\,]+)([MmGgKk])(B|b)?，).*(已使用套餐流量([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(剩余([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(超出([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(4G套餐包含的数据流量共有([\\d\\.\\,]+)([MmGgKk])(B|b)?，).*(已使用超过(\\d+)%).*(套餐内剩余流量([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(4G套餐包含的数据流量共有([\\d\\.\\,]+)([MmGgKk])(B|b)?，).*(已使用([\\d\\.\\,]+)([MmGgKk])(B|b)?).*(套餐内剩余流量([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    
	    "(WLAN流量共([\\d\\.\\,]+)([MmGgKk])(B|b)?，).*(套餐外流量使用已超过([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(WLAN流量共([\\d\\.\\,]+)([MmGgKk])(B|b)?，).*(套餐流量已用完)",
	    "(WLAN流量共([\\d\\.\\,]+)([MmGgKk])(B|b)?，).*(套餐流量已不足([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(移动数据流量共([\\d\\.\\,]+)([MmGgKk])(B|b)?，).*(套餐外流量使用已超过([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(闲时数据流量共([\\d\\.\\,]+)([MmGgKk])(B|b)?，).*(套餐流量已用完)",
	    "(闲时数据流量共([\\d\\.\\,]+)([MmGgKk])(B|b)?，).*(剩余流量已不足([\\d\\.\\,]+)([MmGgKk])(B|b)?)",
	    "(您本月(.*?)包含(\\d+)分钟).*(已使用(\\d+)分钟).*(剩余(\\d+)分钟)",
	    "(您本月(.*?)包含短信(\\d+)条).*(已使用(\\d+)条).*(剩余(\\d+)条)",
	    "(您本月(.*?)包含彩信(\\d+)条).*(已使用(\\d+)条).*(剩余(\\d+)条)",
	    
	    "(WLAN时长共(\\d+)小时).*(套餐剩余时长已用完)",
	    "(WLAN时长共(\\d+)小时).*(已使用(\\d+)分钟).*(套餐剩余时长已不足(\\d+)小时)",
	    "(WLAN时长共(\\d+)小时).*(套餐外时长使用已超过(\\d+)小时)",
	    
	    "(本月(.*?)包含(\\d+)分钟).*(已使用(\\d+)分钟).*(剩余(\\d+)分钟)",
	    "(本月(.*?)包含(\\d+)条).*(已使用(\\d+)条).*(剩余(\\d+)条)",
	    "(本月(.*?)套餐).*(包含的彩信为(\\d+)条).*(已使用(\\d+)条).*(套餐内剩余(\\d+)条)"
    };
    
    public static void onRoaming(Context context){
    	promptInternationalRoaming(context);
    }
    
    public static void onWifiDisconnected(Context context) {
    	// The stored value is a switch string decoded by SettingSwitches; when the switch is off
    	// nothing is shown.
    	String changePrompt = AppPreferences.getInstance(context).read3gChangePrompt();
		if (SettingSwitches.getSwitch(changePrompt)) {
			UiHelper.showToastView(context, context.getResources().getString(R.string.prompt_3gchange_message));
		}
    }
    
    public static void onMobileConnected(Context context) {
    	String notificationString = AppPreferences.getInstance(context).readBindNotification();
    	// Status "1" marks a pending bind prompt; writing "2" after posting keeps it from firing
    	// on later connections. Users already bound skip it and the status stays "1".
    	if ("1".equals(notificationString) && !MappManager.isUserBind(context)) { // 为1纠表示需要绑定通知
    		TrafficPrompts.buildPrompt(context, ACTION_BIND, ACTION_BIND, null, false);
    		AppPreferences.getInstance(context).putBindNotification("2");
    	}
    }
    
    public static void onScreenOn(Context context, long flow) {
    	// Zero or negative byte counts show nothing. Bytes become MB with two decimals, e.g.
    	// 5,242,880 / 1,048,576 = 5.00.
    	if (flow > 0) {
    		float flowDisplay = ToolsUtils.getFloatFormate(flow / (1024 * 1024.0f), 2);
    		UiHelper.showToast(context,
    				String.format(context.getString(R.string.prompt_lock_message), flowDisplay));
    	}
    }
    
	public static void onExtraDayUsed(final Context context) {		
		// Bound users with correction support get a carrier-side check before the prompt; everyone
		// else is prompted at once with the stored day limit.
		if (true == MappManager.isUserBind(context) && true == MappManager.supportCorrectData) {
			MappManager.getInstance().checkData(context,new SmsCheckManager.CheckListener() {
				
				@Override
				public void onCheckJobFinished(int status) {
					boolean needPrompt = true;
					// Only a successful check re-reads today's usage; any other status falls
					// through with needPrompt still true, so the prompt appears.
					if (status == RESULT_SUCCESS) {
						try {
							// The cast needs the context to be NetTrafficService; any exception in
							// this block, including a failed cast or an unparsable limit, is
							// logged and leaves needPrompt true.
							NetTrafficService.TrafficBinder binder = ((NetTrafficService) context).getBinder();
							AppPreferences userConfig = AppPreferences.getInstance(context);
							int simId = userConfig.getCurrentSim();
							long todayUsed = binder.getTrafficUsedToday(simId);
							// The limit is stored in MB and usage in bytes, e.g. "50" gives
							// 52,428,800; with 40 MB used today the limit is still higher, so the
							// prompt is dropped.
							float checkValue = Float.valueOf(userConfig.readUserDayFlowValue())*1024*1024;
							if (checkValue > todayUsed) {
								needPrompt = false;
							}
						} catch (Exception e) {
							Logger2.printThrowable(e);
						}
					}
					
					if (needPrompt) {
						String dayFlowValue = AppPreferences.getInstance(context).readUserDayFlowValue();
						// The MB limit is boxed as a Float because buildPrompt casts params[0] to
						// Float.
						TrafficPrompts.buildPrompt(context, ACTION_DAY_LIMIT, ACTION_DAY_LIMIT, new Object[] { Float.valueOf(dayFlowValue) }, false);
					}
				}
			});
		} else {
			String dayFlowValue = AppPreferences.getInstance(context).readUserDayFlowValue();
			TrafficPrompts.buildPrompt(context, ACTION_DAY_LIMIT, ACTION_DAY_LIMIT, new Object[] { Float.valueOf(dayFlowValue) }, false);
		}
	}
	
	public static void onExtraMonthUsed(final Context context) {
		// Same flow as onExtraDayUsed, but against this month's usage and the monthly limit.
		if (true == MappManager.isUserBind(context) && true == MappManager.supportCorrectData) {
			MappManager.getInstance().checkData(context,new SmsCheckManager.CheckListener() {
				
				@Override
				public void onCheckJobFinished(int status) {
					boolean needPrompt = true;
					if (status == RESULT_SUCCESS) {
						try {
							NetTrafficService.TrafficBinder binder = ((NetTrafficService) context).getBinder();
							AppPreferences userConfig = AppPreferences.getInstance(context);
							int simId = userConfig.getCurrentSim();
							long used = binder.getTrafficUsedThisMonth(simId);
							// the configured limit is in MB, the used traffic in bytes
							float checkValue = Float.parseFloat(userConfig.readUserMonthFlowValue())*1024*1024;
							if (checkValue > used) {
								needPrompt = false;
							}
						} catch (Exception e) {
							Logger2.printThrowable(e);
						}
					}
					
					if (needPrompt) {
						String monthFlowValue = AppPreferences.getInstance(context).readUserMonthFlowValue();
						TrafficPrompts.buildPrompt(context, ACTION_MONTH_LIMIT, ACTION_MONTH_LIMIT, new Object[] { Float.valueOf(monthFlowValue) }, false);
					}
				}
			});
		} else {
			String monthFlowValue = AppPreferences.getInstance(context).readUserMonthFlowValue();
			TrafficPrompts.buildPrompt(context, ACTION_MONTH_LIMIT, ACTION_MONTH_LIMIT, new Object[] { Float.valueOf(monthFlowValue) }, false);
		}
	}
	
	public static void onExtraAppUsed(Context context, NetTrafficRecord.AppTraffic app) {
		// The app record goes through as params[0]; buildPrompt resolves its label and per-SIM
		// limit.
		TrafficPrompts.buildPrompt(context, ACTION_APP_LIMIT, ACTION_APP_LIMIT, new Object[]{app}, false);
	}
	
	public static void onEndOfMonth(Context context, float trffic) {
		// Only a positive remaining amount is announced; zero or less shows nothing. The float is
		// autoboxed to the Float that buildPrompt casts back.
		if (trffic > 0) {
			TrafficPrompts.buildPrompt(context, ACTION_MONTH_END, ACTION_MONTH_END, new Object[]{trffic}, false);
		}
	}
	
	public static void onExtraMonthExcess(final Context context, final float monthExcessFlowValue) {
		// Same check as the day and month handlers, except usage is compared with this month's
		// total from the binder, both read in the same unit.
		if (true == MappManager.isUserBind(context) && true == MappManager.supportCorrectData) {
			MappManager.getInstance().checkData(context,new SmsCheckManager.CheckListener() {
				
				@Override
				public void onCheckJobFinished(int status) {
					boolean needPrompt = true;
					if (status == RESULT_SUCCESS) {
						try {
							NetTrafficService.TrafficBinder binder = ((NetTrafficService) context).getBinder();
							AppPreferences userConfig = AppPreferences.getInstance(context);
							int simId = userConfig.getCurrentSim();
							long used = binder.getTrafficUsedThisMonth(simId);
							long total = binder.getTotalThisMonth(simId);

							// While the corrected total still exceeds usage the excess prompt is
							// suppressed; equal values still prompt.
							if (total > used) {
								needPrompt = false;
							}
						} catch (Exception e) {
							Logger2.printThrowable(e);
						}
					}
					
					if (needPrompt) {
						// The two calls differ only in isDisconnect; with true, buildPrompt
						// switches mobile data off after posting.
						if (disconnectWhenExceed(context)) {
				    		TrafficPrompts.buildPrompt(context, ACTION_MONTH_EXCEED, ACTION_MONTH_EXCEED, new Object[]{monthExcessFlowValue}, true);
				    	} else {
				    		TrafficPrompts.buildPrompt(context, ACTION_MONTH_EXCEED, ACTION_MONTH_EXCEED, new Object[]{monthExcessFlowValue}, false);
				    	}
					}
				}
			});
		} else {
			if (disconnectWhenExceed(context)) {
	    		TrafficPrompts.buildPrompt(context, ACTION_MONTH_EXCEED, ACTION_MONTH_EXCEED, new Object[]{monthExcessFlowValue}, true);
	    	} else {
	    		TrafficPrompts.buildPrompt(context, ACTION_MONTH_EXCEED, ACTION_MONTH_EXCEED, new Object[]{monthExcessFlowValue}, false);
	    	}
		}
	}

	
	/**
	 * Mobile data is cut on excess when the function is offered and the user's "超出自动断网"
	 * switch is on.
	 */
	private static boolean disconnectWhenExceed(Context context) {
		AppPreferences prefs = AppPreferences.getInstance(context);
		// Short-circuits: the user's switch is not read when the feature flag is off.
		return prefs.readFunctionSwitch("DISCONNECT_WHEN_EXCEED") && SettingSwitches.getSwitch(prefs.getExcessDisconnectStatus());
	}

	/**
	 * Synchronized so two concurrent roaming events cannot both see the flag unset and post twice.
	 */
	private static synchronized void promptInternationalRoaming(Context context) {
		String statusString = AppPreferences.getInstance(context).readAutoDisconnectByInternationalRoamingPromptStatus();
		// 只提醒一次
		if ("1".equals(statusString) && !MappManager.enabled) {
			// The shared MappManager.enabled flag is set before posting; while it stays true later
			// roaming events are ignored. The prompt passes true, so mobile data is switched off.
			MappManager.enabled = true;
			TrafficPrompts.buildPrompt(context, ACTION_INTERNATIONAL_ROAMING, ACTION_INTERNATIONAL_ROAMING, null, true);
		}
	}
	
	// 省内漫游提醒
	public static void onProvinceRoaming(Context context) {
		AppPreferences userConfig = AppPreferences.getInstance(context);
		boolean isNotice = userConfig.readProvinceRoamingNotice();
		String status = userConfig.readProvinceRoamingPromptStatus();
		
		// Both the notice setting and status "1" are needed; writing "2" afterwards makes the
		// prompt one-shot.
		if (isNotice && "1".equals(status)) {
			TrafficPrompts.buildPrompt(context, ACTION_PROVINCE_ROAMING, ACTION_PROVINCE_ROAMING, null, false);
			userConfig.saveProvinceRoamingPromptStatus("2");
		}
	}
	
	// 自动订购套餐通知
	public static void onReachAutoOrder(Context context) {
		AppPreferences userConfig = AppPreferences.getInstance(context);
		int simId = userConfig.getCurrentSim();
        // The cast requires the context to be NetTrafficService.
        NetTrafficService.TrafficBinder binder = ((NetTrafficService) context).getBinder();
        // Bytes to MB, e.g. a total of 1,073,741,824 bytes gives 1024 MB.
        float monthFlowValue = (binder.getTotalThisMonth(simId) * 1.0f) / (1024 * 1024.0f);
        
        String imsi = SimInfoHolder.getInstance(context).imsis[simId];
        int percentLevel = userConfig.readAutoPercentAlertIndex(simId);
        // The stored index, which must be 0 to 2, picks 80%, 90% or 95%; with 1024 MB and index 1
        // the prompt shows 921.6 MB.
        float percent = (new float[]{0.8f, 0.9f, 0.95f})[percentLevel];
        float autoOrderValue = monthFlowValue * percent;
        
        // The product stored for this SIM's IMSI travels to MainActivity in the autoorder product
        // extra.
        ProductSpec productInfo = userConfig.readAutoOrderProductInfo(imsi);
        
        TrafficPrompts.buildPrompt(context, ACTION_AUTO_ORDER, ACTION_AUTO_ORDER, new Object[]{autoOrderValue, productInfo}, false);
	}
	
	// 处理本月数据使用情况短信
	private static long lastSmsTime = 0l;
	/**
	 * Only messages with a timestamp strictly later than the last one seen are handled, so repeats
	 * and out-of-order deliveries are dropped. The timestamp advances before the sender test, so
	 * messages from other senders also move it forward.
	 */
	public static void onSmsNotifyIncoming(Context context, String sms, long time, String address) {
		try {
			if (time > lastSmsTime) {
				lastSmsTime = time;
				
				// Only senders whose address starts with this prefix are parsed; a null address
				// throws and is logged by the outer catch.
				if (address.startsWith("10086")) {
					// Patterns are tried in array order and the first match wins, so a broader
					// pattern earlier in SMS_PATTERNS shadows a later one that would also match.
					for (int i = 0; i < SMS_PATTERNS.length; i++) {
						String regex = SMS_PATTERNS[i];
						Logger2.debug("---debug---", String.format("pattern=%d(%s)", i, regex));
						// Compiled afresh for each pattern on each message; DOTALL lets .* span
						// line breaks. Number groups accept digits, dots and commas followed by K,
						// M or G in either case and an optional B.
						Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
						Matcher matcher = pattern.matcher(sms);
						
						if (true == matcher.find()) {
							// The whole SMS text becomes the notification body; matched groups are
							// not extracted. Texts matching no pattern post nothing.
							TrafficPrompts.buildPrompt(context, 
									ACTION_SMS_QUERY, 
									ACTION_SMS_QUERY, 
									new Object[]{sms}, 
									false);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}
	}

    /**
     * Builds a launcher-style intent to MainActivity, fills title, message and extras for the
     * chosen kind, posts it, then optionally disables mobile data.
     */
    private static void buildPrompt(Context context, int promptAction, int flowPrompt, Object[] params, boolean isDisconnect) {
    	// 显示到主界面
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        String titleString = "";
        String messageString = "";
        int icon = R.drawable.ic_launcher;
        // Used as notification id and request code; only the app-limit branch replaces it, with
        // the app's uid, so each app keeps its own notification.
        int action = flowPrompt;
        
        // Kind code stored in the intent extra; the province-roaming branch and any unknown
        // flowPrompt leave it at -1.
        int notificationAction = -1;
        if (ACTION_MONTH_LIMIT == flowPrompt) {
        	// params must hold a Float here; the MB value is also passed to MainActivity as text
        	// with an MB suffix.
        	float flowValue = (Float) params[0];
            titleString = context.getString(R.string.notification_title);
            messageString = String.format(context.getString(R.string.notification_exceed_month_limit_message), flowValue);
            notificationAction = 3;
            intent.putExtra("intent_name_notification_action_prompt_used_value", flowValue + "MB");
            // LogManager gets 2 for the month, day and app limit prompts and 1 for the other
            // logged kinds.
            new LogManager(context).logEvent(2, messageString, null);
        } else if (ACTION_DAY_LIMIT == flowPrompt) {
        	float flowValue = (Float) params[0];
            titleString = context.getString(R.string.notification_title);
            messageString = String.format(context.getString(R.string.notification_exceed_day_limit_message), flowValue);
            notificationAction = 4;
            intent.putExtra("intent_name_notification_action_prompt_used_value", flowValue + "MB");
            
            new LogManager(context).logEvent(2, messageString, null);
        } else if (ACTION_APP_LIMIT == flowPrompt) {
        	try {
				NetTrafficRecord.AppTraffic app = (NetTrafficRecord.AppTraffic) params[0];
				if (app != null) {
					action = app.uid;
				}
				PackageManager pm = context.getPackageManager();
				int simId = AppPreferences.getInstance(context).getCurrentSim();
				// An uninstalled package throws NameNotFoundException, which returns before
				// posting or disconnecting.
				ApplicationInfo ai = pm.getApplicationInfo(app.packageName, PackageManager.GET_ACTIVITIES);
				String label = ai.loadLabel(pm).toString();
				// Per-SIM limit in bytes shown as MB with two decimals, e.g. 10,485,760 bytes
				// gives 10 before the MB suffix.
				String value = NetTrafficUtils.getFloatFormate(app.limit[simId] / (1024 * 1024.0f), 2) + "MB";
				titleString = context.getString(R.string.notification_title);
				messageString = String.format(context.getString(R.string.notification_exceed_app_limit_message), label, value);
				notificationAction = 5;
				intent.putExtra("intent_name_notification_action_prompt_app_package", app.packageName);
				intent.putExtra("intent_name_notification_action_prompt_app", label);
				intent.putExtra("intent_name_notification_action_prompt_app_used", value);
				
				
				new LogManager(context).logEvent(2, messageString, null);
			} catch (PackageManager.NameNotFoundException e) {
				// do nothing
				return;
			}
        } else if (ACTION_INTERNATIONAL_ROAMING == flowPrompt) {
			titleString = context.getString(R.string.notification_title);
			messageString = context.getString(R.string.notification_onroaming);
			notificationAction = 2;
			
			new LogManager(context).logEvent(1, messageString, null);
        } else if (ACTION_MONTH_EXCEED == flowPrompt) {
        	// Reads the same switches onExtraMonthExcess used to choose isDisconnect, so the text
        	// reflects whether data is cut unless the settings change in between.
        	if (disconnectWhenExceed(context)) {
        		titleString = context.getString(R.string.notification_title);
            	messageString = context.getString(R.string.notification_flow_empty_message);
            	
            	
        	} else {
        		messageString = context.getString(R.string.notification_flow_empty_message2);
        		titleString = context.getResources().getString(R.string.notification_title);
        	}
        	
        	notificationAction = 1;
        	
        	
        	new LogManager(context).logEvent(1, messageString, null);
        } else if (ACTION_BIND == flowPrompt) {
            titleString = context.getString(R.string.notification_title);
            messageString = context.getString(R.string.notification_bind_message);
            notificationAction = 6;
        } else if (ACTION_MONTH_END == flowPrompt) {
        	float flowValue = (Float) params[0];
        	titleString = context.getString(R.string.prompt_end_of_month_message_title);
        	messageString = String.format(context.getString(R.string.prompt_end_of_month_message), flowValue);
        	notificationAction = 7;
        	// Passed as a float extra, unlike the limit branches, which pass a string with an MB
        	// suffix.
        	intent.putExtra("intent_name_notification_action_prompt_residue_value", flowValue);
        	
        	new LogManager(context).logEvent(1, messageString, null);
        } else if (ACTION_PROVINCE_ROAMING == flowPrompt) {
        	AppPreferences userConfig = AppPreferences.getInstance(context);
        	int simId = userConfig.getCurrentSim();
        	// The current SIM's IMSI looks up the stored province code, whose province name fills
        	// the message.
        	String imsi = SimInfoHolder.getInstance(context).imsis[simId];
        	
        	String provinceCode = AppPreferences.getInstance(context).readSimProvinceCode(imsi);
        	String province = ToolsUtils.getProvinceNameByCode(provinceCode);
        	
        	titleString = context.getString(R.string.notification_title);
        	messageString = String.format(context.getString(R.string.notification_on_province_roaming), province);
        	
        	new LogManager(context).logEvent(1, messageString, null);
        } else if (ACTION_AUTO_ORDER == flowPrompt) {
        	float flowValue = (Float) params[0];
        	ProductSpec productInfo = (ProductSpec) params[1];
        	
        	titleString = context.getString(R.string.notification_title);
        	messageString = String.format(context.getString(R.string.notification_autoorder_prompt), flowValue);
        	notificationAction = 8;
        	
        	// Intent.putExtra accepts this only because ProductSpec is Serializable or Parcelable.
        	intent.putExtra("intent_name_notification_action_prompt_autoorder_product", productInfo);
        	new LogManager(context).logEvent(1, messageString, null);
        	
        } else if (ACTION_SMS_QUERY == flowPrompt) {
        	titleString = context.getString(R.string.notification_title);
        	messageString = (String) params[0];
        	notificationAction = 9;
        }
        
        // Set after the branches so every kind carries the code, -1 included.
        intent.putExtra("intent_name_notification_action", notificationAction);
        
    	// Vibration is requested for every prompt built here.
    	postNotification(context, action, icon, titleString, messageString, true, intent);
        
        // Data is turned off only after the notification is posted; a failure is logged and the
        // notification stays.
        if (isDisconnect) {
        	try {
				MobileDataHelper.setMobileDataEnabled(context, false);
			} catch (Exception e) {
				Logger2.printThrowable(e);
			}
        }
    }

    /**
     * flowPrompt is both the PendingIntent request code and the notification id; reusing an id
     * replaces the earlier notification, and FLAG_UPDATE_CURRENT swaps in the new extras.
     */
    private static void postNotification(Context context, int flowPrompt, int iconId, String title, String message, boolean isVibrate, Intent intent) {
 	   NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);    
 	   Notification notification = new Notification(iconId, null, System.currentTimeMillis());    
 	   
 	   PendingIntent contentIntent = PendingIntent.getActivity(context, flowPrompt, intent, PendingIntent.FLAG_UPDATE_CURRENT); // must unique
 	   notification.setLatestEventInfo(context, title, message, contentIntent);
 	   
 	  // The assignment replaces any earlier flags, so the notification is removed once tapped.
 	  notification.flags = Notification.FLAG_AUTO_CANCEL;
 	  
 	  if (isVibrate) {
 		  // Android reads the array as wait 100 ms, vibrate 250 ms, pause 100 ms, vibrate 500 ms.
 		  notification.vibrate = new long[]{100, 250, 100, 500};// 震动效果
 	  }
 	  
 	  nm.notify(flowPrompt, notification);
    }
}
