package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valvalio.android.sjb4g.AutoDisconnectedReceiver;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficService;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficUtils;
import com.valvalio.android.sjb4g.nettraffic.SendSmsReceiver;

/**
 * Writes the user's settings ("1" on, "0" off) and tells the parts that act on them: the traffic
 * service, the auto-correct alarm and the auto-disconnect alarms.
 */
public class SettingSwitches {
    private static final String ON = "1";
    private static final String OFF = "0";
    /**
     * 1024 × 1024. For example, 1.5 MB is stored as 1572864 bytes.
     */
    private static final long BYTES_PER_MB = 1048576L;
    /** auto-order alert levels, indexed by AppPreferences.readAutoPercentAlertIndex */
    private static final float[] AUTO_ORDER_PERCENTS = { 0.8f, 0.9f, 0.95f };

    private SettingSwitches() {
    }

    /**
     * Only "1" reads as on; null, "" or any other value reads as off.
     */
    public static boolean getSwitch(String value) {
        return ON.equals(value);
    }

    public static String getSwitchValue(boolean enabled) {
        return enabled ? ON : OFF;
    }

    public static void openFloatWindowSwitchOperation(Context context, boolean enabled) {
        AppPreferences.getInstance(context).saveUserDropzoneStatus(getSwitchValue(enabled));
        startTrafficService(context, NetTrafficService.actionFloatWindowChange);
    }

    public static void desktopShowFloatWindowSwitchOperation(Context context, boolean enabled) {
        AppPreferences.getInstance(context).saveUserDropzoneDesktopStatus(getSwitchValue(enabled));
        startTrafficService(context, NetTrafficService.actionFloatWindowChange);
    }

    public static void openNotifcationSwitchOperation(Context context, boolean enabled) {
        AppPreferences.getInstance(context).saveOpenNotifiBarStatus(getSwitchValue(enabled));
        startTrafficService(context, NetTrafficService.actionChangeNotification);
    }

    public static void newMessageNotifcationSwitchOperation(Context context, boolean enabled) {
        AppPreferences.getInstance(context).saveUserNotifiBarStatus(getSwitchValue(enabled));
    }

    public static void autoCorrectSwitchOperation(Context context, boolean enabled) {
        AppPreferences.getInstance(context).saveUserFlowAutoCorrectStatus(getSwitchValue(enabled));
        Intent intent = new Intent(context, SendSmsReceiver.class);
        // Turning the switch off sends the cancel action instead of re-arming auto-correct.
        intent.setAction(enabled ? SendSmsReceiver.actionUserConfigChangeCorrect
                : SendSmsReceiver.actionCancelSendMessage);
        context.sendBroadcast(intent);
    }

    /**
     * The traffic used this month as entered by the user, in MB.
     */
    public static void setUsedMonthFlowValue(Context context, float usedMb) {
        // Stored for the current SIM only.
        int simId = AppPreferences.getInstance(context).getCurrentSim();
        // The long cast drops any fraction of a byte.
        NetTrafficUtils.PreferenceStore.getPrefereces(context).putTrafficSumTotalThisMonth(
                (long) (usedMb * BYTES_PER_MB), simId);
        // Sent after the write, so whatever re-reads the figures sees the new value.
        sendTrafficChanged(context);
    }

    /**
     * The size of this month's plan as entered by the user, in MB.
     */
    public static void setMonthFlowValue(Context context, float totalMb) {
        int simId = AppPreferences.getInstance(context).getCurrentSim();
        NetTrafficUtils.PreferenceStore.getPrefereces(context).putTrafficTotalThisMonth(
                (long) (totalMb * BYTES_PER_MB), simId);
        sendTrafficChanged(context);
    }

    public static void excessDisconnectSwitchOperation(Context context, boolean enabled) {
        AppPreferences.getInstance(context).setExcessDisconnectStatus(getSwitchValue(enabled));
    }

    public static void interDownLineSwitchOperation(Context context, boolean enabled) {
        AppPreferences.getInstance(context).saveAutoDisconnectByInternationalRoamingPromptStatus(getSwitchValue(enabled));
    }

    /**
     * Turns the timed auto-disconnect on or off, arming or cancelling its alarms.
     */
    public static void autoDisconnectionSwitchOperation(Context context, boolean enabled) {
        AppPreferences.getInstance(context).saveAutoDisconnectStatus(getSwitchValue(enabled));
        // Off sends ACTION_CLOSE, which cancels the alarms. On sends ACTION_SETTING_CHANGE, which
        // arms them from the saved times.
        sendAutoDisconnect(context, enabled ? AutoDisconnectedReceiver.ACTION_SETTING_CHANGE
                : AutoDisconnectedReceiver.ACTION_CLOSE);
    }

    /**
     * The time ("HH:mm") at which mobile data is turned off.
     */
    public static void autoDisconnectedTimeSting(Context context, String time) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.saveAutoDisconnectStartTime(time);
        // With the switch off only the time is saved. The alarms pick it up when the switch is
        // next turned on.
        if (getSwitch(prefs.readAutoDisconnectStatus())) {
            sendAutoDisconnect(context, AutoDisconnectedReceiver.ACTION_SETTING_CHANGE);
        }
    }

    /**
     * The time ("HH:mm") at which mobile data is turned on again.
     */
    public static void autoConnectedTimeSting(Context context, String time) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.saveAutoDisconnectEndTime(time);
        // Same rule as for the start time.
        if (getSwitch(prefs.readAutoDisconnectStatus())) {
            sendAutoDisconnect(context, AutoDisconnectedReceiver.ACTION_SETTING_CHANGE);
        }
    }

    public static void change3gPromptSwitchOperation(Context context, boolean enabled) {
        AppPreferences.getInstance(context).save3gChangePrompt(getSwitchValue(enabled));
    }

    public static void endOfMonthPromptSwitchOperation(Context context, boolean enabled) {
        AppPreferences.getInstance(context).savedatePrompt(getSwitchValue(enabled));
        startTrafficService(context, NetTrafficService.actionUserSettingChange);
    }

    public static void lockPromptSwitchOperation(Context context, boolean enabled) {
        AppPreferences.getInstance(context).putLockPromt(getSwitchValue(enabled));
    }

    public static void flowPromptSwitchOperation(Context context, boolean enabled) {
        AppPreferences.getInstance(context).saveUserFlowPromptStatus(getSwitchValue(enabled));
        startTrafficService(context, NetTrafficService.actionUserSettingChange);
    }

    /**
     * The month prompt limit in MB; the prompt may fire again for the new limit.
     */
    public static void monthPromptOnChange(Context context, NetTrafficService.TrafficBinder binder, String valueMb) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.saveUserMonthFlowValue(valueMb);
        // Clears the already-prompted flag so the new limit can prompt again.
        prefs.setISPROMPTMONTH(false);
        // Without a binder only the preference changes; the service is not told here.
        if (null != binder) {
            binder.refreshUserConfig();
        }
    }

    /**
     * The day prompt limit in MB; the prompt may fire again for the new limit.
     */
    public static void dayPromptOnChange(Context context, NetTrafficService.TrafficBinder binder, String valueMb) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.saveUserDayFlowValue(valueMb);
        // Clears the already-prompted flag so the new limit can prompt again.
        prefs.setISPROMPTDAY(false);
        if (null != binder) {
            binder.refreshUserConfig();
        }
    }

    /**
     * Recomputes the traffic (MB) at which the auto-order prompt fires: the chosen percentage of
     * this month's plan.
     */
    public static void saveAutoOrderBoltonOnChange(Context context, NetTrafficService.TrafficBinder binder) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        int simId = prefs.getCurrentSim();
        // The running service's figure is preferred; without a binder the stored figure is read.
        long total = null != binder ? binder.getTotalThisMonth(simId)
                : NetTrafficUtils.PreferenceStore.getPrefereces(context).getTrafficTotalThisMonth(simId);
        int index = prefs.readAutoPercentAlertIndex(simId);
        // An unset or out-of-range index falls back to the first level, 0.8.
        if (index < 0 || index >= AUTO_ORDER_PERCENTS.length) {
            index = 0;
        }
        // For example, a plan of 1073741824 bytes (1024 MB) at index 1 (0.9) gives about 921.6.
        // Float arithmetic may add trailing digits to the saved text.
        float alertMb = total * AUTO_ORDER_PERCENTS[index] / BYTES_PER_MB;
        prefs.saveAutoPercentAlertFlowValue(simId, String.valueOf(alertMb));
        // This is "" when the current slot holds no SIM, and the flag is then cleared under that
        // key.
        String imsi = SimInfoHolder.getInstance(context).imsis[simId];
        // Lets the auto-order prompt fire again at the new level.
        prefs.setHasPromptAutoOrder(imsi, false);
        if (null != binder) {
            binder.refreshUserConfig();
        }
    }

    /**
     * Province name of the current SIM, "" when none is set.
     */
    public static String readProvice(Context context) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        String imsi = SimInfoHolder.getInstance(context).imsis[prefs.getCurrentSim()];
        String name = ToolsUtils.getProvinceNameByCode(prefs.readSimProvinceCode(imsi));
        return null == name ? "" : name;
    }

    /**
     * Operator name of the current SIM, "" when none is set.
     */
    public static String readOperator(Context context) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        String imsi = SimInfoHolder.getInstance(context).imsis[prefs.getCurrentSim()];
        return ToolsUtils.getOperatorsNameByCode(prefs.readSimOperatorCode(imsi));
    }

    public static void saveProvice(Context context, String imsi, String provinceName) {
        if (!TextUtils.isEmpty(provinceName)) {
            // An empty name leaves the stored code unchanged.
            AppPreferences.getInstance(context).saveSimProvinceCode(imsi, ToolsUtils.getProvinceCodeByName(provinceName));
        }
    }

    public static void saveOperator(Context context, String imsi, String operatorName) {
        if (!TextUtils.isEmpty(operatorName)) {
            String code = ToolsUtils.getCodeByOperatorsName(operatorName);
            AppPreferences.getInstance(context).saveSimOperatorCode(imsi, code);
            // Copies the new code into simProvinces of every slot holding this IMSI, so the holder
            // agrees without a refresh. A null imsi matches no slot.
            SimInfoHolder simInfo = SimInfoHolder.getInstance(context);
            for (int i = 0; i < simInfo.imsis.length; i++) {
                if (null != imsi && imsi.equals(simInfo.imsis[i])) {
                    simInfo.simProvinces[i] = code;
                }
            }
        }
    }

    private static void startTrafficService(Context context, String action) {
        Intent intent = new Intent(context, NetTrafficService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    private static void sendAutoDisconnect(Context context, String action) {
        Intent intent = new Intent(context, AutoDisconnectedReceiver.class);
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    /**
     * The corrected figures changed: the service re-reads them and the screens refresh.
     */
    private static void sendTrafficChanged(Context context) {
        Intent intent = new Intent(NetTrafficService.showNotificationUpdateUi);
        // Limits the broadcast to this app's own receivers.
        intent.setPackage(context.getPackageName());
        intent.putExtra("SMS_UPDATEUI_MODE", 1);
        context.sendBroadcast(intent);
    }
}
