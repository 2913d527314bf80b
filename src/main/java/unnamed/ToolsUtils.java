package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ServiceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.valvalio.android.sjb4g.download.DownLoadHelper;
import com.valvalio.android.sjb4g.ui.UiHelper;
import com.android.internal.telephony.ISms;

public class ToolsUtils {
    private static final String TAG = "Tools"; //$NON-NLS-1$
    private static final byte HOURS_PER_DAY = 24;
    private static final byte MINUTES_PER_HOUR = 60;
    private static final int MILLIS_PER_SECOND = 1000;
    private static final String ACTION_SMS_SENT = "sendw"; //$NON-NLS-1$
    private static final String ACTION_SMS_DELIVERED = "deliveredw"; //$NON-NLS-1$
    private static final String SCHEME_PACKAGE = "package"; //$NON-NLS-1$
    private static final String EXTRA_APP_PKG_NAME = "com.android.settings.ApplicationPkgName"; //$NON-NLS-1$
    private static final String EXTRA_PKG = "pkg"; //$NON-NLS-1$
    private static final String SETTINGS_PACKAGE = "com.android.settings"; //$NON-NLS-1$
    private static final String INSTALLED_APP_DETAILS_CLASS = "com.android.settings.InstalledAppDetails"; //$NON-NLS-1$
    public static final int INFO_IMSI = 0x0000;
    public static final int INFO_DEVICE_ID = 0x0001;
    public static final int INFO_VERSION_NAME = 0x0002;
    public static final int INFO_VERSION_CODE = 0x0003;
    public static final int INFO_MDN = 0x0004;
    public static final int INFO_EXTRA_IMSI = 0x0005;
    public static final int INFO_EXTRA_MDN = 0x0006;
    public static final int INFO_DUAL_SIM_TYPE = 0x0007;
    public static final int INFO_NETWORK_OPERATOR = 0x0008;

    private ToolsUtils() {
    }

    public static String getProvinceCodeByName(String name) {

        // The map is rebuilt on every call. An unknown name returns null. The keys and values must
        // stay the exact inverse of getProvinceNameByCode.
        Map<String, String> provinceMap = new HashMap<String, String>() {

            private static final long serialVersionUID = 3637392060087146517L;

            {
                put("北京", "010");//$NON-NLS-1$
                put("内蒙", "047");//$NON-NLS-1$
                put("上海", "021");//$NON-NLS-1$
                put("江苏", "025");//$NON-NLS-1$
                put("浙江", "057");//$NON-NLS-1$
                put("安徽", "055");//$NON-NLS-1$
                put("山东", "053");//$NON-NLS-1$
                put("湖北", "027");//$NON-NLS-1$
                put("广东", "020");//$NON-NLS-1$
                put("广西", "077");//$NON-NLS-1$
                put("海南", "089");//$NON-NLS-1$
                put("云南", "087");//$NON-NLS-1$
                put("宁夏", "095");//$NON-NLS-1$
                put("天津", "022");//$NON-NLS-1$
                put("河北", "031");//$NON-NLS-1$
                put("山西", "035");//$NON-NLS-1$
                put("辽宁", "024");//$NON-NLS-1$
                put("吉林", "043");//$NON-NLS-1$
                put("黑龙江", "045");//$NON-NLS-1$
                put("福建", "059");//$NON-NLS-1$
                put("江西", "079");//$NON-NLS-1$
                put("河南", "037");//$NON-NLS-1$
                put("湖南", "073");//$NON-NLS-1$
                put("重庆", "023");//$NON-NLS-1$
                put("四川", "028");//$NON-NLS-1$
                put("贵州", "085");//$NON-NLS-1$
                put("西藏", "090");//$NON-NLS-1$
                put("陕西", "029");//$NON-NLS-1$
                put("甘肃", "093");//$NON-NLS-1$
                put("青海", "097");//$NON-NLS-1$
                put("新疆", "099");//$NON-NLS-1$
            }
        };

        return provinceMap.get(name);
    }

    /**
     * This method returns phone info array ,collected by the following. <br>
     * 1. Get (U)SIM Card's IMSI number <br>
     * 2. Get (U)SIM Card's IMSI number by the extra slot for the dual-sim model<br>
     * 3. Get client's phone number, if it can be read from SIM card.<br>
     * 4. Get client's phone number, if it can be read from the extra SIM slot for the dual-sim model<br>
     * 5. Get app's version name<br>
     * 6. Get app's version code<br>
     * 7. Get device's IMEI number<br>
     * 8. Get client's phone dual-sim type<br>
     * 9. get client's phone network operator
     * 
     * @param applicationContext
     * @return
     */
    public static String[] getPhoneInfo(Context applicationContext) {
        // Index layout: 0 is IMSI, 1 is device id, 2 and 3 are version name and code, 4 is line-1
        // number, 5 and 6 are the second slot's IMSI and number, 7 is the dual-sim label, 8 is the
        // network operator. Index 9 is never assigned.
        final String[] phoneInfo = new String[10];
        TelephonyManager tm = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        phoneInfo[INFO_IMSI] = tm.getSubscriberId();
        phoneInfo[INFO_DEVICE_ID] = tm.getDeviceId();
        // get network operator
        phoneInfo[INFO_NETWORK_OPERATOR] = tm.getNetworkOperator();
        String mdnString = null;
        // try to read own phone number from SIM card.
        mdnString = tm.getLine1Number();
        if (mdnString != null) {
            phoneInfo[INFO_MDN] = mdnString;
        } else {
            // The line-1 number is never null here; a missing number becomes "".
            phoneInfo[INFO_MDN] = "";
        }
        PackageInfo packageInfo;
        try {
            packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            phoneInfo[INFO_VERSION_NAME] = String.valueOf(packageInfo.versionName);
            phoneInfo[INFO_VERSION_CODE] = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e1) {
            // These fallback values are used only when the package manager cannot find this
            // package.
            phoneInfo[INFO_VERSION_NAME] = String.valueOf("0.0.1");
            phoneInfo[INFO_VERSION_CODE] = String.valueOf(1);
            Logger2.printThrowable(e1);
        }
        // not a dual-sim phone
        phoneInfo[INFO_DUAL_SIM_TYPE] = "W/O";
        // default for all phones
        if (true == "W/O".equalsIgnoreCase(phoneInfo[INFO_DUAL_SIM_TYPE])) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) applicationContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                Method getSecondaryMethod = TelephonyManager.class.getMethod("getSecondary");
                TelephonyManager secondaryMgr = (TelephonyManager) getSecondaryMethod.invoke(telephonyManager);
                String imsiOfExtraSlot = secondaryMgr.getSubscriberId();
                Logger2.debug(TAG, "IMSI2=" + imsiOfExtraSlot);
                if (imsiOfExtraSlot != null && imsiOfExtraSlot.length() > 0) {
                    // A null primary IMSI throws here. The catch below handles it and leaves the
                    // label at "W/O".
                    if (true != phoneInfo[INFO_IMSI].equalsIgnoreCase(imsiOfExtraSlot)) { // values not equal
                        // save the imsi of the extra slot
                        phoneInfo[INFO_EXTRA_IMSI] = imsiOfExtraSlot;
                        // try to read own phone number from SIM card of extra slot
                        String mdnOfExtraSlot = secondaryMgr.getLine1Number();
                        Logger2.debug(TAG, "Line2Number=" + mdnOfExtraSlot);
                        phoneInfo[INFO_EXTRA_MDN] = mdnOfExtraSlot;
                        phoneInfo[INFO_DUAL_SIM_TYPE] = "SAMSUNG-GALAXY-1";
                    }
                }
                // This model check runs even when no second IMSI was found, so for these models it
                // overrides the result of the probe above.
                if (true == Build.MODEL.equalsIgnoreCase("SM-N9002")) {
                    phoneInfo[INFO_DUAL_SIM_TYPE] = "SAMSUNG-GALAXY-3";
                } else if (true == Build.MODEL.equalsIgnoreCase("SM-N9009")
                        || true == Build.MODEL.equalsIgnoreCase("SCH-I939")) {
                    phoneInfo[INFO_DUAL_SIM_TYPE] = "W/O";
                }
            } catch (NoSuchMethodException e) {
                Logger2.printThrowable(e);
                // ok, current device seems not support this method!
                Logger2.info(TAG, "Device seems not support SAMSUNG-GALAXY-1/3!");
            } catch (Exception e) {
                Logger2.printThrowable(e);
            }
        }
        // default for all phones
        if (true == "W/O".equalsIgnoreCase(phoneInfo[INFO_DUAL_SIM_TYPE])) {
            try {
                Method getSubscriberIdGeminiMethod = TelephonyManager.class.getMethod("getSubscriberIdGemini",
                        new Class[] { int.class });
                String imsiOfExtraSlot = (String) getSubscriberIdGeminiMethod.invoke(tm, new Object[] { 1 });
                Logger2.debug(TAG, "IMSI2=" + imsiOfExtraSlot);
                if (imsiOfExtraSlot != null && imsiOfExtraSlot.length() > 0) {
                    if (true != phoneInfo[INFO_IMSI].equalsIgnoreCase(imsiOfExtraSlot)) { // values not equal
                        // save the imsi of the extra slot
                        phoneInfo[INFO_EXTRA_IMSI] = imsiOfExtraSlot;
                        // try to read own phone number from SIM card of extra slot
                        Method getLine1NumberGeminiMethod = TelephonyManager.class.getMethod("getLine1NumberGemini",
                                new Class[] { int.class });
                        String mdnOfExtraSlot = (String) getLine1NumberGeminiMethod.invoke(tm, new Object[] { 1 });
                        Logger2.debug(TAG, "Line2Number=" + mdnOfExtraSlot);
                        phoneInfo[INFO_EXTRA_MDN] = mdnOfExtraSlot;
                        phoneInfo[INFO_DUAL_SIM_TYPE] = "GEMINI";
                    }
                }
            } catch (NoSuchMethodException e) {
                Logger2.printThrowable(e);
                // ok, current device seems not support this method!
                Logger2.info(TAG, "Device seems not support Gemini!");
            } catch (Exception e) {
                Logger2.printThrowable(e);
            }
        }
        if (true == "W/O".equalsIgnoreCase(phoneInfo[INFO_DUAL_SIM_TYPE])) {
            Logger2.info(TAG, "Device seems not support dual-sim feature!");
        }
        return phoneInfo;
    }

    /**
     * This method tests all the possible ways of dual-sim info to confirm the user's default data slot id.
     * 
     * @param context
     * @return 0: first slot. 1: second slot
     */
    public static int getDefaultDataSlot(Context context) {
        int slotId = 0;// let's the first slot as default
        // The labels compared below are the ones getPhoneInfo stores at index 7. Any other label,
        // or a failed reflective call, keeps slot 0.
        String dualSimType = SimInfoHolder.getInstance(context).defaultNetworkLabel;
        if (true == dualSimType.equalsIgnoreCase("GEMINI")) {
            try {
                ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
                Method method = ConnectivityManager.class.getMethod("getMobileDataEnabledGemini",
                        new Class[] { int.class });
                // Slot 0 is checked first, so when both slots report data, the first slot is
                // returned.
                if (true == (Boolean) method.invoke(connectivityManager, new Object[] { 0 })) {
                    slotId = 0;
                } else if (true == (Boolean) method.invoke(connectivityManager, new Object[] { 1 })) {
                    slotId = 1;
                }
            } catch (Exception e) {
                Logger2.printThrowable(e);
            }
        } else if (true == dualSimType.equalsIgnoreCase("SAMSUNG-GALAXY-1")) {
            try {
                ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
                Method getMobileDataEnabledMethod = ConnectivityManager.class.getMethod("getMobileDataEnabled");
                Method getMobileDataEnabledSecondaryMethod = ConnectivityManager.class
                        .getMethod("getMobileDataEnabledSecondary");
                if (true == (Boolean) (getMobileDataEnabledMethod.invoke(connectivityManager))) {
                    slotId = 0;
                } else if (true == (Boolean) (getMobileDataEnabledSecondaryMethod.invoke(connectivityManager))) {
                    slotId = 1;
                }
            } catch (Exception e) {
                Logger2.printThrowable(e);
            }
        } else if (true == dualSimType.equalsIgnoreCase("SAMSUNG-GALAXY-3")) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                Method getFirstMethod = TelephonyManager.class.getMethod("getFirst");
                TelephonyManager firstMgr = (TelephonyManager) getFirstMethod.invoke(telephonyManager);
                int stateOfSlot0 = firstMgr.getDataState();
                Method getSecondaryMethod = TelephonyManager.class.getMethod("getSecondary");
                TelephonyManager secondaryMgr = (TelephonyManager) getSecondaryMethod.invoke(telephonyManager);
                int stateOfSlot1 = secondaryMgr.getDataState();
                Logger2.debug(TAG,
                        String.format("DataState slot[0]=%d, slot[1]=%d", stateOfSlot0, stateOfSlot1));
                if (TelephonyManager.DATA_CONNECTED == stateOfSlot0) {
                    slotId = 0;
                } else if (TelephonyManager.DATA_CONNECTED == stateOfSlot1) {
                    slotId = 1;
                }
            } catch (Exception e) {
                Logger2.printThrowable(e);
            }
        }
        return slotId;
    }

    public static void sendSms(final Context context, String receiver, final String text, final boolean isShow,
            final String showMsg) {
        ToolsUtils.sendSms(context, receiver, text, isShow, showMsg, 0);
    }

    /**
     * If you want to send msg to SIM2(usually the second SIM card), you need to call this method with simId=1;
     * 
     * @param context
     * @param receiver
     * @param text
     * @param isShow
     * @param showMsg
     * @param simId
     */
    public static void sendSms(final Context context, String receiver, final String text, final boolean isShow,
            final String showMsg, final int simId) {
        final SmsManager smsManager = SmsManager.getDefault();
        if (!TextUtils.isEmpty(receiver) && !TextUtils.isEmpty(text)) {
            // create the share intent
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                    new Intent(ACTION_SMS_SENT).putExtra(EXTRA_PKG, context.getPackageName()),
                    PendingIntent.FLAG_CANCEL_CURRENT);
            PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_SMS_DELIVERED),
                    PendingIntent.FLAG_CANCEL_CURRENT);
            // Both static receivers are dropped before registering, so a new send also stops
            // result handling for a send that is still pending from the other method.
            unregisterSmsReceivers(context); // avoid the receivers to be registered again
            if (smsSentReceiver == null) {
                smsSentReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The sent action is a plain string broadcast. Results are acted on only
                        // when the pkg extra matches this package. A missing extra throws here.
                        if (true != intent.getStringExtra(EXTRA_PKG)
                                .equalsIgnoreCase(context.getPackageName())) {
                            Logger2.debug("message",
                                    String.format("ignore intent from %s",
                                            intent.getStringExtra(EXTRA_PKG)));
                            return;
                        }
                        CharSequence sms = null;
                        switch (getResultCode()) {
                        case Activity.RESULT_OK: {
                            if (showMsg != null) {
                                sms = showMsg + "，发送成功";//$NON-NLS-1$
                            } else {
                                sms = "发送成功";//$NON-NLS-1$
                            }
                        }
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF: {
                            if (showMsg != null) {
                                sms = showMsg + "，发送失败： 没有提供PDU";//$NON-NLS-1$
                            } else {
                                sms = "发送失败： 没有提供PDU";//$NON-NLS-1$
                            }
                        }
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE: {
                            if (showMsg != null) {
                                sms = showMsg + "，发送失败 ：服务当前不可用";//$NON-NLS-1$
                            } else {
                                sms = "发送失败 ：服务当前不可用";//$NON-NLS-1$
                            }
                        }
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU: {
                            if (showMsg != null) {
                                sms = showMsg + "，发送失败： 没有提供PDU";//$NON-NLS-1$
                            } else {
                                sms = "发送失败： 没有提供PDU";//$NON-NLS-1$
                            }
                        }
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE: {
                            if (showMsg != null) {
                                sms = showMsg + "，发送失败： 一般故障原因";//$NON-NLS-1$
                            } else {
                                sms = "发送失败： 一般故障原因";//$NON-NLS-1$
                            }
                        }
                            break;
                        default: {
                            if (showMsg != null) {
                                sms = showMsg + "，发送失败!";//$NON-NLS-1$
                            } else {
                                sms = "发送失败!";//$NON-NLS-1$
                            }
                        }
                            break;
                        }
                        if (isShow) {
                            // sms is set on every switch branch, so it is never null here.
                            UiHelper.showToast(context, sms.toString());
                        }
                    }
                };
            }
            context.getApplicationContext().registerReceiver(smsSentReceiver, new IntentFilter(ACTION_SMS_SENT));
            context.getApplicationContext().registerReceiver(new BroadcastReceiver() {

                @Override
                public void onReceive(Context _context, Intent _intent) {
                }
            }, new IntentFilter(ACTION_SMS_DELIVERED));
            if (receiver != null && receiver.length() > 0) {
                if (TextUtils.isEmpty(text)) {
                    return;
                } else {
                    // get phone extra info
                    SimInfoHolder simInfo = SimInfoHolder.getInstance(context);
                    // simStatus maps the caller's simId to the slot index passed to the vendor
                    // API. simId must be a valid index into that array.
                    int slotId = simInfo.simStatus[simId];
                    // Texts longer than 70 characters are split by the platform, and each part is
                    // sent separately.
                    if (text.length() > 70) {
                        List<String> msgs = smsManager.divideMessage(text);
                        for (String msg : msgs) {
                            // Without the hasSimCard flag, the default SmsManager is used and
                            // simId is ignored.
                            if (true != MappManager.hasSimCard) {
                                smsManager.sendTextMessage(receiver, null, msg, sentPI, deliveredPI);
                            } else {
                                String dualSimType = SimInfoHolder.getInstance(context).defaultNetworkLabel;
                                sendSmsViaSim(dualSimType, receiver, null, msg, slotId, sentPI, deliveredPI);
                            }
                        }
                    } else {
                        Logger2.debug("ToolsUtils", text + receiver);
                        if (true != MappManager.hasSimCard) {
                            smsManager.sendTextMessage(receiver, null, text, sentPI, deliveredPI);
                        } else {
                            String dualSimType = SimInfoHolder.getInstance(context).defaultNetworkLabel;
                            sendSmsViaSim(dualSimType, receiver, null, text, slotId, sentPI, deliveredPI);
                        }
                    }
                }
            } else {
                Logger2.debug("ToolsUtils", "接收号码 不能为空");//$NON-NLS-1$
            }
        } else {
            UiHelper.showToast(context, "客服号码和查询短信指令出错");//$NON-NLS-1$
        }
    }

    private static BroadcastReceiver smsSentReceiver = null;
    private static BroadcastReceiver orderSmsReceiver = null;
    private static ImageDownloader.DownloadMode downloadMode = ImageDownloader.DownloadMode.NO_DOWNLOADED_DRAWABLE;

    private static void unregisterSmsReceivers(Context context) {
        if (smsSentReceiver != null) {
            context.getApplicationContext().unregisterReceiver(smsSentReceiver);
            smsSentReceiver = null;
        }
        if (orderSmsReceiver != null) {
            context.getApplicationContext().unregisterReceiver(orderSmsReceiver);
            orderSmsReceiver = null;
        }
    }

    public static void sendOrderSms(final Context context, String receiver, final String text, final boolean isShow,
            final String promptString) {
        final SmsManager smsManager = SmsManager.getDefault();
        if (!TextUtils.isEmpty(receiver) && !TextUtils.isEmpty(text)) {
            // create the share intent
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                    new Intent(ACTION_SMS_SENT).putExtra(EXTRA_PKG, context.getPackageName()),
                    PendingIntent.FLAG_CANCEL_CURRENT);
            PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_SMS_DELIVERED),
                    PendingIntent.FLAG_CANCEL_CURRENT);
            // This uses the same pending intents and the same unregistering as sendSms, so the two
            // methods do not both listen for ACTION_SMS_SENT at once.
            unregisterSmsReceivers(context); // avoid the receivers to be registered again
            if (orderSmsReceiver == null) {
                orderSmsReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (true != intent.getStringExtra(EXTRA_PKG)
                                .equalsIgnoreCase(context.getPackageName())) {
                            Logger2.debug("message",
                                    String.format("ignore intent from %s",
                                            intent.getStringExtra(EXTRA_PKG)));
                            return;
                        }
                        String sms = null;
                        switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            sms = promptString + ",发送成功!";
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            sms = promptString + ",发送失败:没有提供PDU.";
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            sms = promptString + ",发送失败:服务当前不可用.";
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            sms = promptString + ",发送失败:没有提供PDU.";
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            sms = promptString + ",发送失败:一般故障原因.";
                            break;
                        default:
                            sms = promptString + ",发送失败!";
                            break;
                        }
                        if (isShow) {
                            // The result text is saved for later reading only when isShow is true;
                            // otherwise nothing is recorded.
                            SharedPreferences sp = context.getSharedPreferences("isSendPackOK", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putString("SEND_SMS_FLAG", sms);
                            edit.commit();
                            UiHelper.showToast(context, sms);
                        }
                    }
                };
            }
            context.getApplicationContext().registerReceiver(orderSmsReceiver, new IntentFilter(ACTION_SMS_SENT));
            context.getApplicationContext().registerReceiver(new BroadcastReceiver() {

                @Override
                public void onReceive(Context _context, Intent _intent) {
                }
            }, new IntentFilter(ACTION_SMS_DELIVERED));
            if (receiver != null && receiver.length() > 0) {
                // Unlike sendSms, this always uses the default SmsManager and sends the text as a
                // single message without splitting.
                smsManager.sendTextMessage(receiver, null, text, sentPI, deliveredPI);
            } else {
                Logger2.debug("ToolsUtils", "客服号码不能为空.");
            }
        } else {
            UiHelper.showToast(context, "客服号码和查询短信指令出错");//$NON-NLS-1$
        }
    }

    /**
     * Sends a text through the vendor-specific dual-sim API that matches dualSimType.
     */
    private static void sendSmsViaSim(String dualSimType, String to, String from, String msg,
            int slotId, PendingIntent sentPI, PendingIntent deliveredPI) {
        try {
            // An unrecognised dualSimType sends nothing. All failures are only logged, so callers
            // never see an error.
            if (true == dualSimType.equalsIgnoreCase("GEMINI")) {
                Class<?> provider = Class.forName("android.telephony.gemini.GeminiSmsManager");
                Method method = provider.getMethod("sendTextMessageGemini", new Class[] { String.class, String.class,
                        String.class, int.class, PendingIntent.class, PendingIntent.class });
                // sendTextMessageGemini is invoked with the class object as the receiver, so the
                // call works only if that method is static.
                method.invoke(provider, to, null, msg, slotId, sentPI, deliveredPI);
            } else if (true == dualSimType.equalsIgnoreCase("SAMSUNG-GALAXY-1")) {
                if (true == Build.getRadioVersion().equalsIgnoreCase("N719KEUCNB1")) {
                    SmsManager smsManager = SmsManager.getDefault();
                    Method sendTextMessageMethod = SmsManager.class.getMethod("sendTextMessage", new Class[] {
                            String.class, String.class, String.class, PendingIntent.class, PendingIntent.class,
                            int.class });
                    sendTextMessageMethod.invoke(smsManager, to, null, msg, sentPI, deliveredPI, slotId);
                } else {
                    // pick the SMS service of the chosen slot
                    String serviceName = "isms";
                    // Any nonzero slot selects the second SMS service.
                    if (slotId != 0) {
                        serviceName = "isms2";
                    }
                    ISms provider = ISms.Stub.asInterface(ServiceManager.checkService(serviceName));
                    // sendText exists only in the vendor's ISms, so it is looked up at run time
                    Method sendTextMethod = provider.getClass().getMethod("sendText", new Class[] { String.class,
                            String.class, String.class, PendingIntent.class, PendingIntent.class });
                    sendTextMethod.invoke(provider, to, null, msg, sentPI, deliveredPI);
                }
            } else if (true == dualSimType.equalsIgnoreCase("SAMSUNG-GALAXY-3")) {
                SmsManager smsManager = SmsManager.getDefault();
                Method sendTextMessageMethod = SmsManager.class.getMethod("sendTextMessage", new Class[] {
                        String.class, String.class, String.class, PendingIntent.class, PendingIntent.class,
                        int.class });
                sendTextMessageMethod.invoke(smsManager, to, null, msg, sentPI, deliveredPI, slotId);
            }
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
    }

    /**
     * This method returns the float number whose decimals is assigned.
     * 
     * @param f
     * @param num
     * @return
     */
    public static float getFloatFormate(float f, int num) {
        double r = Math.pow(10, num);
        // r is 10^num and is cast to int for the divide, so num must keep 10^num within int range
        // (num up to 9). Example: f=3.14159, num=2 gives round(314.159)=314, then 314/100 = 3.14.
        float f2 = (float) Math.round(f * r) / (int) r;
        return f2;
    }

    /**
     * This method returns the float number's convert String
     * 
     * @param f
     * @return
     */
    public static String getFloatFormate(float f) {
        String string = String.format("%.1f", f); //$NON-NLS-1$
        return string;
    }

    /**
     * based on province code, get province name
     * 
     * @param code
     * @return
     */
    public static String getProvinceNameByCode(String code) {

        // The map is the exact inverse of getProvinceCodeByName's map, and an unknown code returns
        // null.
        Map<String, String> provinceMap = new HashMap<String, String>() {

            private static final long serialVersionUID = 212506078576971752L;

            {
                put("010", "北京");
                put("047", "内蒙");
                put("021", "上海");
                put("025", "江苏");
                put("057", "浙江");
                put("055", "安徽");
                put("053", "山东");
                put("027", "湖北");
                put("020", "广东");
                put("077", "广西");
                put("089", "海南");
                put("087", "云南");
                put("095", "宁夏");
                put("022", "天津");
                put("031", "河北");
                put("035", "山西");
                put("024", "辽宁");
                put("043", "吉林");
                put("045", "黑龙江");
                put("059", "福建");
                put("079", "江西");
                put("037", "河南");
                put("073", "湖南");
                put("023", "重庆");
                put("028", "四川");
                put("085", "贵州");
                put("090", "西藏");
                put("029", "陕西");
                put("093", "甘肃");
                put("097", "青海");
                put("099", "新疆");
            }
        };

        return provinceMap.get(code);
    }

    public static String getOperatorsNameByCode(String code) {
        String string = "";
        // An unknown code returns "". A null code throws.
        if (code.equals("10086")) {
            string = "中国移动";
        } else if (code.equals("10010")) {
            string = "中国联通";
        } else if (code.equals("10001")) {
            string = "中国电信";
        }
        return string;

    }

    public static String getCodeByOperatorsName(String code) {
        String string = "";
        // This is the inverse of getOperatorsNameByCode. An unknown name returns "".
        if (code.equals("中国移动")) {
            string = "10086";
        } else if (code.equals("中国联通")) {
            string = "10010";
        } else if (code.equals("中国电信")) {
            string = "10001";
        }
        return string;
    }

    public static boolean isRunningForeground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is inspected. Any failure, including a missing permission or an
            // empty list, returns false.
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            String currentPackageName = cn.getPackageName();
            if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
                return true;
            }
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
        return false;
    }

    /**
     * delete file in the field
     * 
     * @param file
     */
    public static void delete(File file) {
        // The walk is depth first, so each directory is already empty when it is deleted. A path
        // that is neither a file nor a directory is ignored.
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }

    /**
     * delete file in its project
     * 
     * @param context
     * @param fileName
     * @return
     */
    public static boolean deleteWithProject(Context context, String fileName) {
        boolean result = false;
        if (context != null) {
            // A null context returns false without touching any file.
            result = context.deleteFile(fileName);
        }
        return result;
    }

    /**
     * 将数据写到项目路径下
     * 
     * @param mContext
     * @param fileName
     * @param data
     */
    public static void writeData2Project(Context mContext, String fileName, byte[] data) {
        try {
            FileOutputStream outStream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            outStream.write(data);
            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            Logger2.printThrowable(e);
        } catch (IOException e) {
            Logger2.printThrowable(e);
        }
    }

    /**
     * 读取项目路径下的数据来源
     * 
     * @param mContext
     * @param fileName
     * @return
     */
    public static byte[] readData2Project(Context mContext, String fileName) {
        // The result is null when the file cannot be opened. Otherwise the 1024-byte read buffer
        // is replaced by the full contents.
        byte[] buffer = null;
        try {
            FileInputStream inStream = mContext.openFileInput(fileName);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int length = -1;
            buffer = new byte[1024];
            while ((length = inStream.read(buffer)) != -1) {
                stream.write(buffer, 0, length);
            }
            stream.close();
            inStream.close();

            buffer = stream.toByteArray();

        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
        return buffer;
    }

    public static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        // API 9 and later use the public settings action. API 8 and older address the settings
        // activity directly, with the extra name depending on the level.
        if (apiLevel >= 9) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts(SCHEME_PACKAGE, packageName, null);
            intent.setData(uri);
        } else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
            // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
            final String appPkgName = (apiLevel == 8 ? EXTRA_PKG
                    : EXTRA_APP_PKG_NAME);
            intent.setAction("android.intent.action.VIEW");
            intent.setClassName(SETTINGS_PACKAGE, INSTALLED_APP_DETAILS_CLASS);
            intent.putExtra(appPkgName, packageName);
        }
        context.startActivity(intent);
    }

    public static void showDeleteAppUI(Context context, String packageName) {
        // Example: "com.a.b" becomes the URI package:com.a.b, which the delete action uses to
        // identify the app.
        Uri uri = Uri.parse(SCHEME_PACKAGE + ":" + packageName);
        Intent intent = new Intent("android.intent.action.DELETE", uri);
        context.startActivity(intent);
    }

    /**
     * @param context
     * @param object
     * @param name
     */
    public static void putObjectToFile(Context context, Object object, String name) {
        FileOutputStream fout = null;
        try {
            fout = context.openFileOutput(name, Context.MODE_PRIVATE);
            // A serialisation failure is only logged. The file has already been opened, so it is
            // left truncated.
            byte[] bytes = DownLoadHelper.ObjectToByteArray(object);
            fout.write(bytes);
        } catch (Exception e) {
            Logger2.printThrowable(e);
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    Logger2.printThrowable(e);
                }
            }
        }
    }

    public static Object getObjectFromFile(Context context, String name) {
        Object object = null;
        FileInputStream fin = null;
        try {
            fin = context.openFileInput(name);
            // The buffer is sized by available() and filled with one read, and the bytes are then
            // turned back into the stored object. Any failure returns null.
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            object = DownLoadHelper.ByteArrayToObject(buffer);
        } catch (Exception e) {
            Logger2.printThrowable(e);
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    Logger2.printThrowable(e);
                }
            }
        }
        return object;
    }

    public static String getSDPath() {
        File sdDir = null;
        String sd = null;
        // The result is null unless external storage is mounted.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
            sd = sdDir.toString();
        }
        return sd;
    }

    /**
     * yyyy-MM-dd-HH-mm-ss or yyyy.MM.dd.HH.mm.ss
     * 
     * @return
     */
    public static String getCurrentSystemDateByBreakCharacter(String breakChar) {
        // Example: breakChar "." gives the pattern yyyy.MM.dd.HH.mm.ss.
        String formatString = "yyyy" + breakChar + "MM" + breakChar + "dd" + breakChar + "HH" + breakChar + "mm"
                + breakChar + "ss";
        SimpleDateFormat format = new SimpleDateFormat(formatString);
        return format.format(new Date(System.currentTimeMillis()));
    }

    public static int getMonthDays() {
        Calendar cal = Calendar.getInstance();
        // Adding 0 months leaves the calendar on the current month, so this returns the length of
        // the current month.
        cal.add(Calendar.MONTH, 0);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getCurrentDay() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public static String getCurrentTime() {
        return getCurrentTimeByMillisecond(String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Days between the two dates, rounded up; 0 if either is empty, -1 if they cannot be parsed.
     */
    public static long getDistancelastDay(String strDateEnd, String strDateStart) {
        long result = 0L;
        long days = -1L;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (TextUtils.isEmpty(strDateStart) || TextUtils.isEmpty(strDateEnd)) {
                return result;
            }
            Date d1;
            Date d2;
            d2 = df.parse(strDateEnd);
            d1 = df.parse(strDateStart); // 时间较小的作减数

            long diff = d2.getTime() - d1.getTime();
            days = diff / (ToolsUtils.getMillisPerDay());
            // Any partial day counts as a whole day. Example: 25 hours gives 1 whole day plus a
            // remainder, so the result is 2.
            if (diff % ToolsUtils.getMillisPerDay() != 0) {
                days += 1;
            }
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
        // days starts at -1 and is set only after both strings parse, so a parse failure returns
        // -1. Empty input returned 0 above.
        result = days;
        return result;
    }

    public static String getDistancelastTime(String date) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStr = "";
        if (!TextUtils.isEmpty(date)) {
            try {
                // The current time is formatted to whole seconds and parsed back, so milliseconds
                // are dropped before taking the gap.
                String currentDate = ToolsUtils.getCurrentTime();
                Date d2 = df.parse(currentDate);
                Date d1 = df.parse(date);
                long timeGap = d2.getTime() - d1.getTime();

                // Only the largest whole unit is shown, truncated. Example: 90 minutes gives
                // "1小时". Empty input or a parse failure returns "".
                if (timeGap >= ToolsUtils.getMillisPerDay()) {
                    timeStr = timeGap / (getMillisPerDay()) + "天";

                } else if (timeGap >= ToolsUtils.getMillisPerHour()) {
                    timeStr = timeGap / (getMillisPerHour()) + "小时";

                } else if (timeGap >= ToolsUtils.getMillisPerMinute()) {
                    timeStr = timeGap / (getMillisPerMinute()) + "分钟";

                } else {
                    timeStr = timeGap / (getMillisPerSecond()) + "秒";
                }
            } catch (Exception e) {
                Logger2.printThrowable(e);
            }

        }
        return timeStr;
    }

    public static String getDateTimeByMillisecond(String str) {
        // str must be decimal milliseconds since the epoch. Non-numeric text throws
        // NumberFormatException to the caller.
        Date date = new Date(Long.valueOf(str));// timeStamp格式转换成用java.util.Date gettime()可以格式化成我们平时习惯的东东！
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String time = format.format(date);
        return time;
    }

    public static String getCurrentTimeByMillisecond(String str) {
        Date date = new Date(Long.valueOf(str));// timeStamp格式转换成用java.util.Date gettime()可以格式化成我们平时习惯的东东！
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(date);
        return time;
    }

    private static long getMillisPerSecond() {
        return MILLIS_PER_SECOND;
    }

    private static long getMillisPerMinute() {
        // 1000 × 60 = 60,000 ms per minute. The seconds constant is reused as seconds per minute.
        return getMillisPerSecond() * MINUTES_PER_HOUR;
    }

    private static long getMillisPerHour() {

        // 60,000 × 60 = 3,600,000 ms per hour.
        return getMillisPerMinute() * MINUTES_PER_HOUR;
    }

    private static long getMillisPerDay() {

        // 3,600,000 × 24 = 86,400,000 ms per day. The long type keeps day multiples from
        // overflowing int.
        return getMillisPerHour() * HOURS_PER_DAY;
    }

    /**
     * @param hourORminute
     * @return
     */
    public static String padingTime(int hourORminute) {
        // Example: 5 gives "05" and 12 gives "12".
        return hourORminute >= 10 ? String.valueOf(hourORminute) : "0" + String.valueOf(hourORminute);
    }

    /**
     * @param imageUrl
     * @return the decoded bitmap, or null on any failure
     */
    public static Bitmap downloadBitmap(String imageUrl) {
        Bitmap bitmap = null;
        try {
            // Only NO_ASYNC_TASK mode uses DefaultHttpClient. Every other mode uses
            // AndroidHttpClient, which must be closed in the finally block below.
            final HttpClient client = (downloadMode == ImageDownloader.DownloadMode.NO_ASYNC_TASK) ? new DefaultHttpClient()
                    : AndroidHttpClient.newInstance("Android");
            final HttpGet getRequest = new HttpGet(imageUrl);
            try {
                HttpResponse response = client.execute(getRequest);
                final int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode != HttpStatus.SC_OK) {
                    Logger2.debug(TAG, "Error " + statusCode + " while retrieving bitmap from " + imageUrl);
                    // Any status other than 200 returns null without reading the body.
                    return bitmap;
                }
                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream inputStream = null;
                    Bitmap decoded;
                    try {
                        inputStream = entity.getContent();
                        decoded = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        // consumeContent releases the connection even when decoding fails.
                        entity.consumeContent();
                    }
                    bitmap = decoded;
                }
            } catch (IOException e) {
                // Aborting releases the connection after an error.
                getRequest.abort();
                Logger2.debug(TAG, "I/O error while retrieving bitmap from " + imageUrl);
                Logger2.printThrowable(e);
            } catch (IllegalStateException e) {
                getRequest.abort();
                Logger2.debug(TAG, "Incorrect URL: " + imageUrl);
            } catch (Exception e) {
                getRequest.abort();
                Logger2.debug(TAG, "Error while retrieving bitmap from " + imageUrl);
                Logger2.printThrowable(e);
            } finally {
                if (client instanceof AndroidHttpClient) {
                    ((AndroidHttpClient) client).close();
                }
            }
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
        return bitmap;
    }
}
