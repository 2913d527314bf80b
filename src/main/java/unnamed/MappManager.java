package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.valvalio.android.sjb4g.R;
import com.valvalio.android.sjb4g.download.DownLoadService;
import com.valvalio.android.sjb4g.download.DownLoadTask;
import com.valvalio.android.sjb4g.nettraffic.SmsCheckManager;
import com.valvalio.android.sjb4g.nettraffic.SmsTemplateDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局管理：服务器接口调用、配置与功能开关、SIM卡绑定状态、绑定流程、流量核查、版本检查和公用字体。
 */
public class MappManager {
    private static final String TAG = "MappManager";

    public static String serviceUrl;
    public static String channelId = "sjb4g";
    public static String packageName;
    public static int currentVersion;
    public static int buildNumber = 0;
    public static String tag = "release";
    public static String pushAddress = "service.example";
    public static int pushPort = 9909;
    public static String domobPublisherId = "";
    public static String domobPlacementId = "";

    public static boolean supportCorrectData = false;
    public static boolean supportOrder = false;
    public static boolean supportQueryCarrierPoints = false;
    public static boolean checkDataOnConnect = false;
    /** 双卡手机 */
    public static boolean hasSimCard = false;
    public static boolean updateCheckPending = false;
    /** 国际漫游提示，每个进程只提示一次 */
    public static boolean enabled = false;

    /** 上次版本检查的结果：true 为已是最新版本 */
    public boolean updateAllowed = true;
    public Typeface fontLowvetica;
    public Typeface typeface;
    public Typeface numberTypeface;
    public Typeface dialogFont;

    private static final String[] SWITCH_KEYS = { "PROTECT_AUTO_DISCONNECT", "PROTECT_TIMED_DISCONNECT",
            "PROTECT_ALERT", "FLOW_ERASER", "ADVANCED_FLOW_DETAIL", "CARRIER_DETECT", "FREE_SMS_CHECK",
            "AUTO_ORDER_BOLTON", "DISCONNECT_WHEN_EXCEED", "SERVICE_CODE", "SMS_CALIBRATE", "CARRIER_SMS_NOTIFY",
            "PROVINCE_ROAMING" };

    private static MappManager instance;
    private Context context;
    private Handler mainHandler;
    private boolean updatePrompted = false;

    private MappManager() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized MappManager getInstance() {
        if (instance == null) {
            instance = new MappManager();
        }
        return instance;
    }

    public void initApplication(Context app) {
        context = app.getApplicationContext();
        AppPreferences prefs = AppPreferences.getInstance(context);
        packageName = context.getPackageName();
        serviceUrl = prefs.getMappAddress();
        pushAddress = prefs.getPushAddress();
        pushPort = prefs.getPushServicePort();
        try {
            PackageInfo pak = context.getPackageManager().getPackageInfo(packageName, 0);
            currentVersion = pak.versionCode;
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
        fontLowvetica = Typeface.create("sans-serif-light", Typeface.NORMAL);
        typeface = Typeface.create("sans-serif", Typeface.NORMAL);
        numberTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        dialogFont = Typeface.create("sans-serif", Typeface.BOLD);
        initPhoneInfo();
        switchSpecialFunction();
    }

    /**
     * 重新读取手机和SIM卡信息（SimInfoHolder 选定当前卡），并判断是否为双卡手机。
     */
    public void initPhoneInfo() {
        try {
            SimInfoHolder holder = SimInfoHolder.getInstance(context);
            holder.refresh(context);
            // True unless the default network label is "W/O", in any letter case.
            hasSimCard = !"W/O".equalsIgnoreCase(holder.defaultNetworkLabel);
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
    }

    /******************************* 服务器接口 *******************************/

    public void callMapp(BaseRequest request, TaskListener listener) {
        callMappWithParam(request, listener, null);
    }

    /**
     * 任务总在主线程启动，回调也在主线程。
     */
    public void callMappWithParam(final BaseRequest request, final TaskListener listener, final Object extra) {
        Runnable start = new Runnable() {
            @Override
            public void run() {
                new MappRequestTask(listener).execute(request, extra);
            }
        };
        // On the main thread the task starts before this call returns. From any other thread it
        // starts later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            mainHandler.post(start);
        }
    }

    /**
     * 同步上传图片，返回图片的URL，失败返回null。
     */
    public String uploadPic(byte[] data, String mimeType, String fileName) {
        // The post runs on the calling thread and blocks it.
        HttpServiceClient http = new HttpServiceClient(null);
        http.setUrl(serviceUrl);
        String url = http.post(data, mimeType, fileName);
        // A reply that does not start with "http" after trimming, e.g. an error text, counts as
        // failure.
        if (url == null || !url.trim().startsWith("http")) {
            return null;
        }
        return url.trim();
    }

    /******************************* 配置和功能开关 *******************************/

    public void updateConfig() {
        final AppPreferences prefs = AppPreferences.getInstance(context);
        GetConfigRequest request = new GetConfigRequest();
        request.setUid(prefs.readAppUserId(prefs.getCurrentSim()));
        request.setVersion(prefs.getConfigVersion());
        request.setType(GetConfigRequest.TYPE_FULL);
        callMapp(request, new TaskListener() {
            @Override
            public void before() {
            }

            @Override
            public void after(BaseResponse response) {
                // On failure the stored config is left unchanged.
                if (response != null && 0 == response.getErrorCode()) {
                    GetConfigResponse config = (GetConfigResponse) response;
                    updateConfig(config.getVersion(), config.getConfigList());
                }
            }
        });
    }

    /**
     * 保存服务器下发的配置：功能开关、服务器地址、BOSS接口支持情况和配置版本。
     */
    public void updateConfig(String version, HashMap<String, String> config) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        if (config != null) {
            // Only the listed keys are read; a switch absent from the config keeps its saved
            // state.
            for (String key : SWITCH_KEYS) {
                if (config.containsKey(key)) {
                    // On only when the value ends with "_ON". A null value becomes "null" and
                    // turns the switch off.
                    prefs.saveFunctionSwitch(key, String.valueOf(config.get(key)).endsWith("_ON"));
                }
            }
            // Read once. user.boss.* entries are stored per IMSI and skipped when there is no
            // current card.
            String imsi = currentImsi();
            for (Map.Entry<String, String> entry : config.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // A bad entry, such as a non-numeric port, is logged and skipped; the other
                // entries are still processed.
                try {
                    if ("mapp.general.server.addr".equals(key)) {
                        prefs.setMappAddress(value);
                        serviceUrl = value;
                    } else if ("mapp.boss.server.addr".equals(key)) {
                        prefs.setBossInfAddress(value);
                    } else if ("push.server.ip".equals(key)) {
                        prefs.setPushAddress(value);
                        pushAddress = value;
                    } else if ("push.server.port".equals(key)) {
                        prefs.setPushServicePort(Integer.parseInt(value));
                        // Reached only if the parse above succeeded, so the static field and the
                        // saved port stay in step.
                        pushPort = Integer.parseInt(value);
                    } else if (key.startsWith("user.boss.") && imsi != null) {
                        prefs.setSupportBoss(imsi, key, Integer.parseInt(value));
                    } else if ("CONFIG_VERSION".equals(key) && version == null) {
                        prefs.setConfigVersion(value);
                    }
                } catch (Exception e) {
                    Logger2.printThrowable(e);
                }
            }
        }
        if (version != null) {
            prefs.setConfigVersion(version);
        }
        // Runs even when config is null, so a version-only update still refreshes the flags.
        switchSpecialFunction();
    }

    /**
     * 按当前SIM卡重新计算可用的服务器功能。
     */
    public void switchSpecialFunction() {
        AppPreferences prefs = AppPreferences.getInstance(context);
        String imsi = currentImsi();
        // All three flags are false when there is no current card.
        supportOrder = imsi != null && prefs.isSupportBoss(imsi, "user.boss.order");
        supportCorrectData = imsi != null && prefs.isSupportBoss(imsi, "user.boss.correctdata");
        supportQueryCarrierPoints = imsi != null && prefs.isSupportBoss(imsi, "user.boss.querycarrierpoints");
        // The connect-time check follows correct-data support.
        checkDataOnConnect = supportCorrectData;
    }

    /******************************* SIM卡和绑定状态 *******************************/

    private String currentImsi() {
        try {
            int simId = AppPreferences.getInstance(context).getCurrentSim();
            String[] imsis = SimInfoHolder.getInstance(context).imsis;
            // Null when the index is out of range, there is no IMSI list, or the IMSI is empty.
            // Callers treat null as no card.
            if (simId >= 0 && imsis != null && simId < imsis.length && !TextUtils.isEmpty(imsis[simId])) {
                return imsis[simId];
            }
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
        return null;
    }

    public static boolean isUserBind(Context context) {
        MappManager manager = getInstance();
        // Lets this static check work before initApplication has set the context.
        if (manager.context == null) {
            manager.context = context.getApplicationContext();
        }
        String imsi = manager.currentImsi();
        // Bound means a number is stored for the current card's IMSI.
        return imsi != null && !TextUtils.isEmpty(AppPreferences.getInstance(context).getUserMDN(imsi));
    }

    /**
     * 当前卡的绑定号码、运营商和省份有变化（未同步）时上报服务器。
     */
    public void syncUserState(Context ctx) {
        final AppPreferences prefs = AppPreferences.getInstance(ctx);
        final int simId = prefs.getCurrentSim();
        String imsi = currentImsi();
        // Skipped when there is no card, the card is already synced, or it never logged in.
        if (imsi == null || prefs.hasSync(simId) || !prefs.isSimLogin(imsi)) {
            return;
        }
        HashMap<String, String> attribute = new HashMap<String, String>();
        attribute.put(Constants.KEY_USER_MDN, prefs.getUserMDN(imsi));
        attribute.put(Constants.KEY_USER_OPERATORS, prefs.readSimOperatorCode(imsi));
        attribute.put(Constants.KEY_USER_PROVINCE, prefs.readSimProvinceCode(imsi));
        UpdateUserAttrRequest request = new UpdateUserAttrRequest();
        request.setUid(prefs.readAppUserId(simId));
        request.setAttribute(attribute);
        callMapp(request, new TaskListener() {
            @Override
            public void before() {
            }

            @Override
            public void after(BaseResponse response) {
                if (response != null && 0 == response.getErrorCode()) {
                    // Marked synced only when the server accepts, so a failure is sent again on
                    // the next call.
                    prefs.setUserSyncStatus(simId, true);
                }
            }
        });
    }

    /******************************* 绑定流程 *******************************/

    /**
     * 绑定前的准备：当前卡尚未登录或没有运营商/省份时，用号码向服务器注册，
     * 保存服务器按号段给出的运营商和省份，并初始化该卡。无论成败都继续 next。
     */
    private void prepareSim(final Context ctx, final String mdn, final Runnable next) {
        final AppPreferences prefs = AppPreferences.getInstance(ctx);
        final int simId = prefs.getCurrentSim();
        final String imsi = currentImsi();
        // With no card, nothing is saved and the flow goes straight on.
        if (imsi == null) {
            next.run();
            return;
        }
        // Saved before registering, so the number is kept even if registration fails.
        prefs.saveBindPhoneNum(simId, mdn);
        if (prefs.isSimLogin(imsi) && !TextUtils.isEmpty(prefs.readSimOperatorCode(imsi))
                && !TextUtils.isEmpty(prefs.readSimProvinceCode(imsi))) {
            next.run();
            return;
        }
        RegisterRequest request = new RegisterRequest();
        request.setImsi(imsi);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mdn", mdn);
        params.put("channelid", channelId);
        params.put("version", String.valueOf(currentVersion));
        params.put("os", "0");
        params.put("imei", SimInfoHolder.getInstance(ctx).lastImsi);
        request.setParams(params);
        callMapp(request, new TaskListener() {
            @Override
            public void before() {
            }

            @Override
            public void after(BaseResponse response) {
                try {
                    if (response != null && 0 == response.getErrorCode()) {
                        RegisterResponse registerResponse = (RegisterResponse) response;
                        prefs.saveAppUserId(simId, registerResponse.getUid());
                        prefs.setSimLogin(imsi, true);
                        HashMap<String, String> config = registerResponse.getParams();
                        String operator = config.get(Constants.KEY_USER_OPERATORS);
                        String province = config.get(Constants.KEY_USER_PROVINCE);
                        // Values already stored win over the server's; only empty ones are filled.
                        if (TextUtils.isEmpty(prefs.readSimOperatorCode(imsi)) && !TextUtils.isEmpty(operator)) {
                            prefs.saveSimOperatorCode(imsi, operator);
                            SimInfoHolder.getInstance(ctx).simProvinces[simId] = operator;
                        }
                        if (TextUtils.isEmpty(prefs.readSimProvinceCode(imsi)) && !TextUtils.isEmpty(province)) {
                            prefs.saveSimProvinceCode(imsi, province);
                        }
                        // The card counts as initialized only once both codes are known.
                        if (!TextUtils.isEmpty(prefs.readSimOperatorCode(imsi))
                                && !TextUtils.isEmpty(prefs.readSimProvinceCode(imsi))) {
                            prefs.setSimInit(imsi, true);
                        }
                        // Registration params also carry config keys. Passing a null version lets
                        // a CONFIG_VERSION among them be saved.
                        updateConfig(null, config);
                    }
                } catch (Exception e) {
                    Logger2.printThrowable(e);
                }
                // Runs after success, error or exception, so the bind flow never stalls here.
                next.run();
            }
        });
    }

    private void sendCheckCode(Context ctx, final String mdn) {
        AppPreferences prefs = AppPreferences.getInstance(ctx);
        String imsi = currentImsi();
        SendCheckCodeRequest request = new SendCheckCodeRequest();
        request.setUserId(mdn);
        request.setOperators(prefs.readSimOperatorCode(imsi));
        request.setProvince(prefs.readSimProvinceCode(imsi));
        // No listener, so whether the code was sent is not reported.
        callMapp(request, null);
    }

    public void prepareForBindUseCheckCode(final Context ctx, final String mdn) {
        prepareSim(ctx, mdn, new Runnable() {
            @Override
            public void run() {
                sendCheckCode(ctx, mdn);
            }
        });
    }

    public void prepareForBindUseServicePassword(final Context ctx, final String mdn) {
        // Same flow as the check-code bind: register if needed, then send a code.
        prepareForBindUseCheckCode(ctx, mdn);
    }

    public void prepareForBind(Context ctx, String mdn, int mode, final Handler handler) {
        prepareSim(ctx, mdn, new Runnable() {
            @Override
            public void run() {
                // 99 is sent once preparation ends, whatever its outcome.
                handler.sendEmptyMessage(99);
            }
        });
    }

    /**
     * 用短信验证码重置服务密码。成功：what=0，obj为新密码；失败：what=-1（服务器错误）或-2（网络异常）。
     */
    public void resetServicePassword(Context ctx, String mdn, String code, final Handler handler) {
        AppPreferences prefs = AppPreferences.getInstance(ctx);
        String imsi = currentImsi();
        ServicePasswordRequest request = new ServicePasswordRequest();
        request.setMdn(mdn);
        request.setOperators(prefs.readSimOperatorCode(imsi));
        request.setProvince(prefs.readSimProvinceCode(imsi));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("code", code);
        request.setParams(params);
        callMapp(request, new TaskListener() {
            @Override
            public void before() {
            }

            @Override
            public void after(BaseResponse response) {
                Message msg = handler.obtainMessage();
                // A missing response and error codes 9000 and 9001 are all reported as network
                // errors.
                if (response == null || response.getErrorCode() == 9000 || response.getErrorCode() == 9001) {
                    msg.what = -2;
                    msg.obj = "网络异常，请稍后再试";
                } else if (0 == response.getErrorCode()) {
                    msg.what = 0;
                    msg.obj = ((ServicePasswordApi) response).getPassword();
                } else {
                    msg.what = -1;
                    msg.obj = TextUtils.isEmpty(response.getErrorMsg()) ? "服务密码重置失败" : response.getErrorMsg();
                }
                handler.sendMessage(msg);
            }
        });
    }

    /******************************* 流量核查 *******************************/

    /**
     * 核查当前卡本月流量：已绑定且支持BOSS接口时走服务器，否则发短信查询。
     */
    public int checkData(Context ctx, SmsCheckManager.CheckListener listener) {
        AppPreferences prefs = AppPreferences.getInstance(ctx);
        int simId = prefs.getCurrentSim();
        String imsi = currentImsi();
        // Without a card, or without operator and province codes, no query can be built.
        if (imsi == null) {
            return SmsCheckManager.CheckListener.RESULT_NO_DATA;
        }
        String operator = prefs.readSimOperatorCode(imsi);
        String province = prefs.readSimProvinceCode(imsi);
        if (TextUtils.isEmpty(operator) || TextUtils.isEmpty(province)) {
            return SmsCheckManager.CheckListener.RESULT_NO_DATA;
        }
        SmsCheckManager checker = SmsCheckManager.getInstance(ctx);
        // The server check needs both a bound number and correct-data support from the config.
        if (isUserBind(ctx) && supportCorrectData) {
            return checker.checkViaBoss(ctx, prefs.getUserMDN(imsi), operator, province,
                    SmsCheckManager.TYPE_VOLUME, simId, listener);
        }
        // With no SMS template for this operator and province, there is nothing to send.
        if (SmsTemplateDatabase.getInstance(ctx.getApplicationContext())
                .getSmsCommand(operator + province, "0", SmsCheckManager.TYPE_VOLUME).isEmpty()) {
            return SmsCheckManager.CheckListener.RESULT_NO_DATA;
        }
        return checker.checkViaSms(ctx, operator, province, SmsCheckManager.TYPE_VOLUME, simId, listener);
    }

    public String getCorrectionTimeString(Context ctx) {
        int simId = AppPreferences.getInstance(ctx).getCurrentSim();
        long time = GprsPreference.getInstance(ctx).getGPRS_UPDATE_TIME(String.valueOf(simId));
        // 0 is the never-corrected default from GprsPreference.
        if (time <= 0) {
            return ctx.getString(R.string.homepage_water_no);
        }
        // The time is passed on as a string of epoch milliseconds.
        String distance = ToolsUtils.getDistancelastTime(ToolsUtils.getCurrentTimeByMillisecond(String.valueOf(time)));
        return String.format("上次更新：%s前", distance);
    }

    /******************************* 版本更新 *******************************/

    /**
     * 静默检查新版本，每次启动最多提示一次。
     */
    public void checkUpdate(final Context ctx) {
        AppPreferences prefs = AppPreferences.getInstance(ctx);
        int simId = prefs.getCurrentSim();
        String imsi = currentImsi();
        VersionUpdateRequest request = new VersionUpdateRequest();
        request.setAppUserId(prefs.readAppUserId(simId));
        request.setImsi(imsi);
        request.setCurrentVersion(currentVersion);
        request.setChannelId(channelId);
        request.setTag(tag);
        request.setOs(0);
        request.setProvinceCode(prefs.readSimProvinceCode(imsi));
        callMapp(request, new TaskListener() {
            @Override
            public void before() {
            }

            @Override
            public void after(BaseResponse response) {
                if (response instanceof VersionUpdateApi && 0 == response.getErrorCode()) {
                    VersionUpdateApi v = (VersionUpdateApi) response;
                    // Up to date when the installed version is at least the latest one.
                    updateAllowed = currentVersion >= v.getVersionLast();
                    // Set before the dialog opens. The manager is a singleton, so a later reply in
                    // the same process cannot prompt again.
                    if (!updatePrompted && !updateAllowed) {
                        updatePrompted = true;
                        versionUpdate(ctx, v.getVersionLast(), v.getVersionMin(), currentVersion,
                                v.getVersionUpdateAction(), v.getVersionDescription(), v.getVersionUpdateUrl(),
                                v.getAppMD5());
                    }
                }
            }
        });
    }

    /**
     * 低于最低版本时强制更新，低于最新版本时提示更新；下载安装包，校验MD5后安装。
     */
    public void versionUpdate(final Context ctx, int lastVersion, int minVersion, int currentVersion,
            int updateAction, String description, final String updateUrl, final String md5) {
        // Recomputed from the arguments, so a direct call also updates the flag.
        updateAllowed = currentVersion >= lastVersion;
        // A dialog needs a live Activity; any other context, or a finishing one, shows nothing.
        if (updateAllowed || TextUtils.isEmpty(updateUrl) || !(ctx instanceof Activity)
                || ((Activity) ctx).isFinishing()) {
            return;
        }
        // When forced, the dialog cannot be cancelled and the negative button closes the activity.
        final boolean forced = currentVersion < minVersion;
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(forced ? "请更新到最新版本" : "发现新版本");
        builder.setMessage(description);
        builder.setCancelable(!forced);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the application context, so the download and install outlive the dialog's
                // activity.
                downloadAndInstall(ctx.getApplicationContext(), updateUrl, md5);
            }
        });
        builder.setNegativeButton(forced ? "退出" : "以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (forced) {
                    ((Activity) ctx).finish();
                }
            }
        });
        builder.show();
    }

    /**
     * 交给下载服务下载安装包；下载结束的广播到来后校验MD5并安装。
     */
    private void downloadAndInstall(final Context ctx, final String updateUrl, final String md5) {
        // Uses the external cache folder when there is one, otherwise internal cache.
        final File apk = new File(ctx.getExternalCacheDir() != null ? ctx.getExternalCacheDir() : ctx.getCacheDir(),
                "update.apk");
        // Removes any earlier package, so a stale file is never checked or installed.
        apk.delete();
        final DownLoadTask task = new DownLoadTask();
        task.url = updateUrl;
        task.fileType = "APK";
        task.fileName = apk.getName();
        task.dirPath = apk.getParent() + File.separator;
        ctx.bindService(new Intent(ctx, DownLoadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                final ServiceConnection connection = this;
                // Registered before the task starts, so the finish broadcast cannot come before
                // the receiver exists.
                ctx.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // One-shot: the first finish broadcast unregisters and unbinds. Install
                        // runs only if this task's state is finished.
                        ctx.unregisterReceiver(this);
                        ctx.unbindService(connection);
                        if (task.state == DownLoadTask.TaskState.stateFinished) {
                            install(ctx, apk, md5);
                        }
                    }
                }, new IntentFilter(DownLoadService.actionDownloadFinish));
                ((DownLoadService.DownLoadManager) service).startTask(task);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    private void install(final Context ctx, final File apk, final String md5) {
        // Hashing reads the whole file, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    InputStream in = new FileInputStream(apk);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        digest.update(buffer, 0, n);
                    }
                    in.close();
                    StringBuilder hex = new StringBuilder();
                    for (byte b : digest.digest()) {
                        // Two lowercase hex digits per byte, e.g. 0x0a gives "0a". The comparison
                        // below ignores case.
                        hex.append(String.format("%02x", b));
                    }
                    // An empty expected MD5 skips the check, and the package installs unverified.
                    if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(hex.toString())) {
                        Logger2.error(TAG, "update package md5 mismatch");
                        apk.delete();
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    // Needed to start an activity from the application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    Logger2.printThrowable(e);
                }
            }
        }).start();
    }
}
