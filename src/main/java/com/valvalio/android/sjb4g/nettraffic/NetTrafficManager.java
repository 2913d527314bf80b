package com.valvalio.android.sjb4g.nettraffic;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.valvalio.android.sjb4g.db.DBUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import unnamed.AppPreferences;
import unnamed.Logger2;
import unnamed.SimInfoHolder;

/**
 * The traffic counting engine. It samples android.net.TrafficStats: the mobile counters give the
 * traffic of the current SIM per day and per billing month, and the per-uid counters, taken while
 * the phone is on the mobile network, give each app's traffic (its "hidden" traffic while the
 * screen is off). The figures are kept in NetTrafficRecord, persisted in the APPTRAFFIC,
 * APPTRAFFICFORDAY and NETTRAFFICDATA tables and the PreferenceStore, and checked against the
 * user's prompt settings.
 * <p>
 * The month's usage starts from the last correction (PreferenceStore sum_total_month, written by
 * the SMS check or by the user) and adds the traffic measured since.
 */
public class NetTrafficManager {
    private static final String TAG = "NetTrafficManager";
    /**
     * Every per-SIM array has this length, and validSim rejects any other index.
     */
    private static final int SIM_COUNT = 2;
    private static final int TYPE_BASIC = NetTrafficRecord.PackageUsage.TYPE_BASECOMMOND;
    private static final long BYTES_PER_MB = 1048576L;
    /**
     * The sampler runs on the main looper, and every call takes this object's lock.
     */
    private static final long SAMPLE_INTERVAL_MILLIS = 2000L;
    private static final long SAVE_INTERVAL_MILLIS = 5 * 60 * 1000L;
    /** mobile traffic within one minute that counts as high-speed use */
    private static final long HIGH_SPEED_BYTES_PER_MINUTE = 20 * BYTES_PER_MB;
    private static final long HIGH_SPEED_PROMPT_INTERVAL_MILLIS = 30 * 60 * 1000L;
    /** the end-of-month prompt comes within this many days before the next billing day */
    private static final int END_OF_MONTH_DAYS = 3;
    private static final String PACKAGE_PREFIX = "package:";

    /**
     * The keys below get the SIM index appended, for example "measured_month_1".
     */
    private static final String STATE_PREFS = "net_traffic_manager";
    private static final String KEY_MEASURED = "measured_month_";
    private static final String KEY_MARK = "correction_mark_";
    private static final String KEY_APPLIED_TIME = "correction_time_";
    private static final String KEY_END_PROMPT = "end_of_month_prompt_";

    public enum PhoneState {
        SCREEN_ON, SCREEN_OFF
    }

    private static NetTrafficManager instance;

    private final Context context;
    private final AppPreferences prefs;
    private final NetTrafficUtils.PreferenceStore store;
    private final SharedPreferences state;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NetTrafficService.TrafficActionListener listener;

    /** month and day per-app traffic, today's traffic per type, this month's package usage */
    private final NetTrafficRecord record = new NetTrafficRecord();
    /** raw uid counters of each app at the last sample (tx in up_flow[0], rx in down_flow[0]) */
    private final Vector<NetTrafficRecord.AppTraffic> appBases = new Vector<NetTrafficRecord.AppTraffic>();

    private boolean started = false;
    private int connectionType = -1;
    private PhoneState phoneState = PhoneState.SCREEN_ON;

    private long lastMobileRx;
    private long lastMobileTx;
    private long lastTotalBytes;
    private long lastSampleTime;
    private long networkSpace;
    private long lastSaveTime;

    /** mobile bytes measured this billing month, per SIM */
    private final long[] measuredMonth = new long[SIM_COUNT];
    /** measuredMonth at the last correction, -1 when the month has none */
    private final long[] correctionMark = new long[SIM_COUNT];
    /** PreferenceStore time of the correction last taken in */
    private final long[] appliedCorrectionTime = new long[SIM_COUNT];
    /** mobile bytes since the engine started, per SIM */
    private final long[] sessionMobile = new long[SIM_COUNT];

    private long minuteStartBytes;
    private long lastHighSpeedTime;

    private float dayLimitMb;
    private float monthLimitMb;
    private boolean flowPromptOn;
    private boolean endOfMonthPromptOn;

    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            sample();
            // Rescheduled after each run. stop removes the pending run.
            handler.postDelayed(this, SAMPLE_INTERVAL_MILLIS);
        }
    };

    private NetTrafficManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = AppPreferences.getInstance(this.context);
        store = NetTrafficUtils.PreferenceStore.getPrefereces(this.context);
        state = this.context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized NetTrafficManager getInstance(Context context) {
        if (null == instance) {
            instance = new NetTrafficManager(context);
        }
        return instance;
    }

    public void setTrafficActionListener(NetTrafficService.TrafficActionListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the saved figures and starts sampling.
     */
    public synchronized void start() {
        // A second start does nothing, so the sampler is never posted twice.
        if (started) {
            return;
        }
        started = true;
        connectionType = NetTrafficUtils.getCurrentConnectionType(context);
        refreshUserConfig();
        for (int sim = 0; sim < SIM_COUNT; sim++) {
            measuredMonth[sim] = state.getLong(KEY_MEASURED + sim, 0);
            // The default -1 means no correction has been taken in this month.
            correctionMark[sim] = state.getLong(KEY_MARK + sim, -1);
            appliedCorrectionTime[sim] = state.getLong(KEY_APPLIED_TIME + sim, 0);
        }
        // mobile counters at the last save: the traffic since then (while the service did not
        // run) is counted now; after a reboot the counters start again from 0
        long rx = TrafficStats.getMobileRxBytes();
        long tx = TrafficStats.getMobileTxBytes();
        // A saved base of 0 for both counters is taken as no base. Counting then starts from the
        // current counters, so nothing before this point is counted.
        lastMobileRx = store.getTodayBaseDataDown();
        lastMobileTx = store.getTodayBaseDataUp();
        if (0 == lastMobileRx && 0 == lastMobileTx) {
            lastMobileRx = Math.max(rx, 0);
            lastMobileTx = Math.max(tx, 0);
        }
        String today = today();
        // The saved record date must start with "yyyy-MM-dd". substring(0, 10) throws on a shorter
        // value.
        String recordDay = store.getRecordDate().substring(0, 10);
        // The apps and today's figures are loaded for the saved day first, so onNewDay stores them
        // under that day before clearing them.
        loadApps(recordDay);
        loadToday(recordDay);
        if (!today.equals(recordDay)) {
            onNewDay(recordDay, today);
        }
        // Runs after any month change. A correction whose time was not yet taken in is anchored at
        // the current measured figure.
        refreshLocalRecord();

        lastTotalBytes = totalBytes();
        lastSampleTime = SystemClock.elapsedRealtime();
        lastSaveTime = System.currentTimeMillis();
        // The high-speed window starts from the current sum of both SIMs.
        minuteStartBytes = measuredMonth[0] + measuredMonth[1];
        handler.post(sampler);
    }

    /**
     * Stops sampling and saves the figures.
     */
    public synchronized void stop() {
        if (!started) {
            return;
        }
        handler.removeCallbacks(sampler);
        // A last sample before saving keeps the traffic since the previous tick.
        sample();
        saveNow();
        started = false;
    }

    public synchronized List<NetTrafficRecord.AppTraffic> getAppTraffics() {
        // This is a copy of the list, but the AppTraffic elements are shared. Changes callers make
        // to them, such as limit, reach the engine.
        return new ArrayList<NetTrafficRecord.AppTraffic>(record.mAppTraffics);
    }

    public synchronized List<NetTrafficRecord.AppTraffic> getAppTrafficsForDay() {
        return new ArrayList<NetTrafficRecord.AppTraffic>(record.mAppTrafficsForDay);
    }

    /**
     * Bytes used today by the SIM; type 0 is all mobile traffic.
     */
    public synchronized long getTrafficUsedToday(int sim, int type) {
        if (!validSim(sim)) {
            return 0;
        }
        // Types other than 0 come from the database rows for the day. A missing type gives 0.
        NetTrafficRecord.FlowRecord flow = record.mPackageUsedInDay.get(type);
        return null == flow ? 0 : flow.up_flow[sim] + flow.down_flow[sim];
    }

    /**
     * Bytes used this billing month by the SIM. Type 0 is the last correction plus the traffic
     * measured since (all measured traffic when the month has no correction); other types are
     * the corrected usage of that package.
     */
    public synchronized long getTrafficUsedThisMonth(int sim, int type) {
        if (!validSim(sim)) {
            return 0;
        }
        if (TYPE_BASIC != type) {
            NetTrafficRecord.PackageUsage usage = findPackageUsage(sim, type);
            return null == usage ? 0 : usage.month_used;
        }
        if (correctionMark[sim] < 0) {
            return measuredMonth[sim];
        }
        // For example, a correction of 300 MB taken when measuredMonth was 100 MB, with 150 MB
        // measured now, gives 300 + 150 - 100 = 350 MB.
        return store.getTrafficSumTotalThisMonth(sim) + measuredMonth[sim] - correctionMark[sim];
    }

    /**
     * Size of this month's plan in bytes, 0 when none is set.
     */
    public synchronized long getTotalThisMonth(int sim) {
        if (!validSim(sim)) {
            return 0;
        }
        return store.getTrafficTotalThisMonth(sim);
    }

    public synchronized boolean setPromptForApp(int uid, long limit, int sim) {
        boolean found = false;
        // Every entry with this uid is updated, which covers apps sharing it. Clearing promptOver
        // lets the prompt fire again against the new limit.
        for (NetTrafficRecord.AppTraffic app : record.mAppTraffics) {
            if (app.uid == uid) {
                app.limit[sim] = limit;
                app.promptOver[sim] = 0;
                found = true;
            }
        }
        // The database call always runs. True if either the database or memory took the limit.
        return DBUtils.settingPromptForApp(context.getContentResolver(), uid, limit, sim) || found;
    }

    /**
     * Re-reads the prompt settings.
     */
    public synchronized void refreshUserConfig() {
        dayLimitMb = parseMb(prefs.readUserDayFlowValue());
        monthLimitMb = parseMb(prefs.readUserMonthFlowValue());
        // Only "1" counts as on. Null or any other value is off.
        flowPromptOn = "1".equals(prefs.readUserFlowPromptStatus());
        endOfMonthPromptOn = "1".equals(prefs.readdatePrompt());
    }

    /**
     * Throughput of the last sample, in bytes per second.
     */
    public synchronized long getNetworkSpace() {
        return networkSpace;
    }

    /**
     * This billing month's package usage; the basic package (type 0) of a SIM carries the live
     * figures of getTrafficUsedThisMonth and getTotalThisMonth.
     */
    public synchronized ArrayList<NetTrafficRecord.PackageUsage> getPackageUsedTraffics() {
        ArrayList<NetTrafficRecord.PackageUsage> list = new ArrayList<NetTrafficRecord.PackageUsage>();
        int currentSim = currentSim();
        for (int sim = 0; sim < SIM_COUNT; sim++) {
            // A SIM is listed if it is current or has a stored basic package. Its basic entry is
            // rebuilt from live figures, and the stored basic entries are skipped below.
            if (sim == currentSim || null != findPackageUsage(sim, TYPE_BASIC)) {
                NetTrafficRecord.PackageUsage basic = new NetTrafficRecord.PackageUsage(TYPE_BASIC, sim);
                basic.month_used = getTrafficUsedThisMonth(sim, TYPE_BASIC);
                basic.month_amound = getTotalThisMonth(sim);
                list.add(basic);
            }
        }
        for (NetTrafficRecord.PackageUsage usage : record.mPackageUsedInMonth) {
            if (TYPE_BASIC != usage.type) {
                list.add(usage);
            }
        }
        return list;
    }

    /**
     * Drops the corrections of the current SIM (plan, corrected usage and package usage), so
     * only the measured traffic is left.
     */
    public synchronized void reset() {
        int sim = currentSim();
        store.putTrafficTotalThisMonth(0, sim);
        store.putTrafficSumTotalThisMonth(0, sim);
        // Taking in the store's current time keeps refreshLocalRecord from re-applying the dropped
        // correction.
        appliedCorrectionTime[sim] = store.getTrafficSumTotalTime(sim);
        correctionMark[sim] = -1;
        DBUtils.refreshPackageUsedTrafficInMonth(context, new ArrayList<NetTrafficRecord.PackageUsage>(), sim);
        record.mPackageUsedInMonth = DBUtils.getPackageUsedTrafficByTime(context, NetTrafficUtils.getCurrentDate());
        saveState();
    }

    /**
     * Takes in a new correction (SMS check or user input) and reloads the package usage.
     */
    public synchronized void refreshLocalRecord() {
        for (int sim = 0; sim < SIM_COUNT; sim++) {
            long time = store.getTrafficSumTotalTime(sim);
            // A changed time means a new correction. Its mark is the measured figure right now, so
            // only later traffic is added to it.
            if (time != appliedCorrectionTime[sim]) {
                appliedCorrectionTime[sim] = time;
                correctionMark[sim] = measuredMonth[sim];
            }
        }
        record.mPackageUsedInMonth = DBUtils.getPackageUsedTrafficByTime(context, NetTrafficUtils.getCurrentDate());
        saveState();
    }

    /**
     * Writes the figures to the database and the preferences.
     */
    public synchronized void saveNow() {
        String today = today();
        NetTrafficRecord.FlowRecord flow = todayFlow();
        for (int sim = 0; sim < SIM_COUNT; sim++) {
            store.putTodayDataUp(flow.up_flow[sim], sim);
            store.putTodayDataDown(flow.down_flow[sim], sim);
        }
        // The mobile counter base is saved so the next start counts the traffic while the engine
        // was not running.
        store.putTodayBaseDataUp(lastMobileTx);
        store.putTodayBaseDataDown(lastMobileRx);
        store.refreshRecordDate();
        saveState();
        // Database failures are only logged. The preferences are written by this point.
        try {
            DBUtils.updateOrInsertNetTrafficDataForDay(context, record.mPackageUsedInDay, today);
            DBUtils.updateAppTrafficData(context, record.mAppTraffics, appBases);
            DBUtils.updateOrInsertAppTrafficDayData(context, record.mAppTrafficsForDay, today);
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
        lastSaveTime = System.currentTimeMillis();
    }

    /**
     * Called every minute: day and billing-month change, high-speed and end-of-month prompts,
     * periodic save.
     */
    public synchronized void checkDateAndSaveData() {
        if (!started) {
            return;
        }
        String today = today();
        // record.mDate must start with "yyyy-MM-dd".
        String recordDay = record.mDate.substring(0, 10);
        if (!today.equals(recordDay)) {
            onNewDay(recordDay, today);
        }
        long measured = measuredMonth[0] + measuredMonth[1];
        long now = System.currentTimeMillis();
        // The traffic since the previous call, about one minute of it, is compared with 20 MB. The
        // prompt fires at most once every 30 minutes.
        if (measured - minuteStartBytes >= HIGH_SPEED_BYTES_PER_MINUTE
                && now - lastHighSpeedTime >= HIGH_SPEED_PROMPT_INTERVAL_MILLIS) {
            lastHighSpeedTime = now;
            if (null != listener) {
                listener.OnHighSpeed();
            }
        }
        // The window moves on at every call, whether or not the prompt fired.
        minuteStartBytes = measured;
        checkEndOfMonth();
        if (now - lastSaveTime >= SAVE_INTERVAL_MILLIS) {
            saveNow();
        }
    }

    /**
     * @param type ConnectivityManager.TYPE_MOBILE, TYPE_WIFI or -1 for no connection
     */
    public synchronized void changeNetConnectionState(int type) {
        // the traffic so far belongs to the previous connection
        sample();
        connectionType = type;
    }

    public synchronized void changePhoneState(PhoneState phoneState) {
        // Sampling first credits the traffic so far to the previous screen state.
        sample();
        this.phoneState = phoneState;
    }

    /**
     * Mobile bytes of the SIM counted since the engine started.
     */
    public synchronized long getMobileTraffic(int sim) {
        return validSim(sim) ? sessionMobile[sim] : 0;
    }

    /**
     * @param data the package as "package:name" (Intent.getDataString) or a bare name
     */
    public synchronized void addAppData(String data) {
        String packageName = stripPackage(data);
        // contains and indexOf compare against an entry built from the package name alone. An app
        // already listed is not added twice.
        if (null == packageName || record.mAppTraffics.contains(new NetTrafficRecord.AppTraffic(packageName))) {
            return;
        }
        try {
            // An unknown package is logged, and nothing is added.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            NetTrafficRecord.AppTraffic month = new NetTrafficRecord.AppTraffic(packageName, info.uid);
            NetTrafficRecord.AppTraffic base = newBase(packageName, info.uid);
            record.mAppTraffics.add(month);
            record.mAppTrafficsForDay.add(new NetTrafficRecord.AppTraffic(packageName, info.uid));
            appBases.add(base);
            DBUtils.insertAppTrafficByName(context.getContentResolver(), month, base);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.printThrowable(e);
        }
    }

    public synchronized void removeAppData(String data) {
        String packageName = stripPackage(data);
        if (null == packageName) {
            return;
        }
        // The same index is removed from all three lists. The database row is deleted even when
        // the app was not in memory.
        int index = record.mAppTraffics.indexOf(new NetTrafficRecord.AppTraffic(packageName));
        if (-1 != index) {
            record.mAppTraffics.remove(index);
            record.mAppTrafficsForDay.remove(index);
            appBases.remove(index);
        }
        DBUtils.deleteAppTrafficByName(context.getContentResolver(), packageName);
    }

    // ------------------------------------------------------------------ counting

    private synchronized void sample() {
        // Does nothing before start or after stop.
        if (!started) {
            return;
        }
        int sim = currentSim();
        long rx = TrafficStats.getMobileRxBytes();
        long tx = TrafficStats.getMobileTxBytes();
        // This is the delta since the last sample. A counter below the last value (after a reboot)
        // counts in full: last 5000 and now 1200 counts 1200. A negative counter counts 0, and the
        // old base is kept.
        long down = rx < 0 ? 0 : (rx >= lastMobileRx ? rx - lastMobileRx : rx);
        long up = tx < 0 ? 0 : (tx >= lastMobileTx ? tx - lastMobileTx : tx);
        if (rx >= 0) {
            lastMobileRx = rx;
        }
        if (tx >= 0) {
            lastMobileTx = tx;
        }
        // All mobile bytes go to the current SIM.
        if (up + down > 0) {
            NetTrafficRecord.FlowRecord flow = todayFlow();
            flow.up_flow[sim] += up;
            flow.down_flow[sim] += down;
            measuredMonth[sim] += up + down;
            sessionMobile[sim] += up + down;
        }

        long now = SystemClock.elapsedRealtime();
        long total = totalBytes();
        long elapsed = now - lastSampleTime;
        if (elapsed > 0) {
            // Bytes per second over all interfaces. For example, 3 MB in 2000 ms gives 1572864. A
            // counter that went back gives 0.
            networkSpace = total >= lastTotalBytes ? (total - lastTotalBytes) * 1000 / elapsed : 0;
        }
        lastTotalBytes = total;
        lastSampleTime = now;

        sampleApps(sim);
        // Prompts are checked only when this sample added mobile traffic.
        if (up + down > 0) {
            checkPrompts(sim);
        }
    }

    private void sampleApps(int sim) {
        // The base below moves on for every app, even off mobile, so WiFi traffic is never
        // credited later as mobile.
        boolean mobile = ConnectivityManager.TYPE_MOBILE == connectionType;
        boolean hidden = PhoneState.SCREEN_OFF == phoneState;
        Set<Integer> counted = new HashSet<Integer>();
        int size = record.mAppTraffics.size();
        for (int i = 0; i < size; i++) {
            NetTrafficRecord.AppTraffic app = record.mAppTraffics.get(i);
            NetTrafficRecord.AppTraffic base = appBases.get(i);
            // apps sharing a uid share its counters: they are counted once
            if (!counted.add(app.uid)) {
                continue;
            }
            long tx = TrafficStats.getUidTxBytes(app.uid);
            long rx = TrafficStats.getUidRxBytes(app.uid);
            if (tx < 0 || rx < 0) {
                continue;
            }
            // A uid counter below its base counts in full, the same as the device counters in
            // sample.
            long up = tx >= base.mobileRecord.up_flow[0] ? tx - base.mobileRecord.up_flow[0] : tx;
            long down = rx >= base.mobileRecord.down_flow[0] ? rx - base.mobileRecord.down_flow[0] : rx;
            base.mobileRecord.up_flow[0] = tx;
            base.mobileRecord.down_flow[0] = rx;
            if (!mobile || up + down <= 0) {
                continue;
            }
            NetTrafficRecord.AppTraffic day = record.mAppTrafficsForDay.get(i);
            app.mobileRecord.up_flow[sim] += up;
            app.mobileRecord.down_flow[sim] += down;
            day.mobileRecord.up_flow[sim] += up;
            day.mobileRecord.down_flow[sim] += down;
            if (hidden) {
                app.hide_mobileRecord.up_flow[sim] += up;
                app.hide_mobileRecord.down_flow[sim] += down;
                day.hide_mobileRecord.up_flow[sim] += up;
                day.hide_mobileRecord.down_flow[sim] += down;
            }
            // The per-app prompt fires once per SIM until setPromptForApp or a new billing month
            // clears promptOver. It compares the month's traffic with the limit.
            if (app.limit[sim] > 0 && 0 == app.promptOver[sim]
                    && app.mobileRecord.up_flow[sim] + app.mobileRecord.down_flow[sim] >= app.limit[sim]) {
                app.promptOver[sim] = 1;
                if (null != listener) {
                    listener.OnExtraAppUsed(app);
                }
            }
        }
    }

    private void checkPrompts(int sim) {
        // Only the current SIM prompts. The preference flags make each prompt fire once: the day
        // flag is reset in onNewDay, the month flags in onNewMonth.
        if (null == listener || sim != currentSim()) {
            return;
        }
        long today = getTrafficUsedToday(sim, TYPE_BASIC);
        long month = getTrafficUsedThisMonth(sim, TYPE_BASIC);
        long total = getTotalThisMonth(sim);
        // Limits are in MB and compared in bytes, so 50 MB is 52428800.
        if (flowPromptOn && dayLimitMb > 0 && today >= dayLimitMb * BYTES_PER_MB && !prefs.getISPROMPTDAY()) {
            prefs.setISPROMPTDAY(true);
            listener.OnExtraDayUsed();
        }
        if (flowPromptOn && monthLimitMb > 0 && month >= monthLimitMb * BYTES_PER_MB && !prefs.getISPROMPTMONTH()) {
            prefs.setISPROMPTMONTH(true);
            listener.OnExtraMonthUsed();
        }
        // Only with a plan size set, and only when usage is strictly above it.
        if (total > 0 && month > total && !prefs.getISPROMPTMONTHEXCESS()) {
            prefs.setISPROMPTMONTHEXCESS(true);
            listener.OnExtraMonthExcess();
        }
        String imsi = SimInfoHolder.getInstance(context).imsis[sim];
        // The auto-order prompt is flagged per IMSI.
        if ("1".equals(prefs.readOpenAutoOrder(imsi)) && !prefs.hasPromptAutoOrder(imsi)) {
            float alertMb = parseMb(prefs.readAutoPercentAlertFlowValue(sim));
            if (alertMb > 0 && month >= alertMb * BYTES_PER_MB) {
                prefs.setHasPromptAutoOrder(imsi, true);
                listener.OnExtraMonthRefillUsed();
            }
        }
    }

    private void checkEndOfMonth() {
        int sim = currentSim();
        if (null == listener || !endOfMonthPromptOn) {
            return;
        }
        Calendar start = billingMonthStart(sim, Calendar.getInstance());
        String period = format(start);
        Calendar next = billingMonthStart(sim, addMonth(start));
        // Whole days from today's midnight to the next billing-month start. A start 3 days ahead
        // gives 3 and prompts.
        long daysLeft = (next.getTimeInMillis() - midnight(Calendar.getInstance()).getTimeInMillis()) / 86400000L;
        // The stored period is the start date of the current billing month. The prompt fires once
        // per billing month per SIM.
        if (daysLeft <= END_OF_MONTH_DAYS && !period.equals(state.getString(KEY_END_PROMPT + sim, ""))) {
            state.edit().putString(KEY_END_PROMPT + sim, period).commit();
            listener.OnEndOfMonth();
        }
    }

    // ------------------------------------------------------------------ day and month change

    private void onNewDay(String oldDay, String today) {
        try {
            // The old day's figures are stored under the old day before they are cleared.
            DBUtils.updateOrInsertNetTrafficDataForDay(context, record.mPackageUsedInDay, oldDay);
            DBUtils.updateOrInsertAppTrafficDayData(context, record.mAppTrafficsForDay, oldDay);
            // The log gets a copy because it changes what it is given.
            NetTrafficUtils.setLogTraffics(context, snapshot(oldDay));
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
        record.mPackageUsedInDay.clear();
        record.mPackageUsedInDay.put(TYPE_BASIC, new NetTrafficRecord.FlowRecord());
        for (NetTrafficRecord.AppTraffic app : record.mAppTrafficsForDay) {
            app.clearData();
        }
        prefs.setISPROMPTDAY(false);
        Calendar now = Calendar.getInstance();
        Calendar last = parseDay(oldDay);
        for (int sim = 0; sim < SIM_COUNT; sim++) {
            // A SIM starts a new month when the last record day is before its current
            // billing-month start. An unparseable day counts as a new month for every SIM.
            if (null == last || last.before(billingMonthStart(sim, now))) {
                onNewMonth(sim);
            }
        }
        // mDate moves to today before saving, so the next check does not run the day change again.
        record.mDate = NetTrafficUtils.getCurrentDate();
        saveNow();
        // Loads any rows already saved for today, so a restart on the same day continues from
        // them.
        DBUtils.assignmentAppTrafficDayData(context, record.mAppTrafficsForDay, today);
    }

    private void onNewMonth(int sim) {
        Logger2.debug(TAG, "new billing month, sim " + sim);
        measuredMonth[sim] = 0;
        correctionMark[sim] = -1;
        // Taking in the store's current time keeps a correction from the past month out of the new
        // one.
        appliedCorrectionTime[sim] = store.getTrafficSumTotalTime(sim);
        for (NetTrafficRecord.AppTraffic app : record.mAppTraffics) {
            app.mobileRecord.up_flow[sim] = 0;
            app.mobileRecord.down_flow[sim] = 0;
            app.hide_mobileRecord.up_flow[sim] = 0;
            app.hide_mobileRecord.down_flow[sim] = 0;
            app.promptOver[sim] = 0;
        }
        // The month prompt flags are not per SIM, so only the current SIM resets them.
        if (sim == currentSim()) {
            prefs.setISPROMPTMONTH(false);
            prefs.setISPROMPTMONTHEXCESS(false);
        }
        prefs.setHasPromptAutoOrder(SimInfoHolder.getInstance(context).imsis[sim], false);
        record.mPackageUsedInMonth = DBUtils.getPackageUsedTrafficByTime(context, NetTrafficUtils.getCurrentDate());
    }

    // ------------------------------------------------------------------ loading

    /**
     * The installed apps that may use the network, with their saved month and day figures.
     */
    private void loadApps(String recordDay) {
        PackageManager pm = context.getPackageManager();
        record.mAppTraffics.clear();
        record.mAppTrafficsForDay.clear();
        appBases.clear();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // Only apps holding INTERNET are tracked.
            if (PackageManager.PERMISSION_GRANTED != pm.checkPermission(Manifest.permission.INTERNET, info.packageName)) {
                continue;
            }
            record.mAppTraffics.add(new NetTrafficRecord.AppTraffic(info.packageName, info.uid));
            record.mAppTrafficsForDay.add(new NetTrafficRecord.AppTraffic(info.packageName, info.uid));
            appBases.add(newBase(info.packageName, info.uid));
        }
        DBUtils.assignmentAppTrafficData(context, record.mAppTraffics, appBases);
        DBUtils.assignmentAppTrafficDayData(context, record.mAppTrafficsForDay, recordDay);
        // traffic while the engine did not run cannot be told apart by network: counting starts now
        for (NetTrafficRecord.AppTraffic base : appBases) {
            base.mobileRecord.up_flow[0] = TrafficStats.getUidTxBytes(base.uid);
            base.mobileRecord.down_flow[0] = TrafficStats.getUidRxBytes(base.uid);
        }
    }

    private void loadToday(String recordDay) {
        // Keeps the saved day with the current time of day. getCurrentDate must start with
        // "yyyy-MM-dd".
        record.mDate = recordDay + NetTrafficUtils.getCurrentDate().substring(10);
        record.mPackageUsedInDay = DBUtils.getTrafficSpecificDay(context, recordDay);
        NetTrafficRecord.FlowRecord flow = new NetTrafficRecord.FlowRecord();
        for (int sim = 0; sim < SIM_COUNT; sim++) {
            flow.up_flow[sim] = store.getTodayDataUp(sim);
            flow.down_flow[sim] = store.getTodayDataDown(sim);
        }
        // Today's type 0 figures come from the preferences and replace any database row of that
        // type.
        record.mPackageUsedInDay.put(TYPE_BASIC, flow);
    }

    private NetTrafficRecord.AppTraffic newBase(String packageName, int uid) {
        NetTrafficRecord.AppTraffic base = new NetTrafficRecord.AppTraffic(packageName, uid);
        base.mobileRecord.up_flow[0] = TrafficStats.getUidTxBytes(uid);
        base.mobileRecord.down_flow[0] = TrafficStats.getUidRxBytes(uid);
        return base;
    }

    /**
     * A copy of this month's per-app figures for the traffic log, which changes what it is given.
     */
    private NetTrafficRecord snapshot(String day) {
        NetTrafficRecord copy = new NetTrafficRecord();
        for (NetTrafficRecord.AppTraffic app : record.mAppTraffics) {
            NetTrafficRecord.AppTraffic c = new NetTrafficRecord.AppTraffic(app.packageName, app.uid);
            for (int sim = 0; sim < SIM_COUNT; sim++) {
                c.mobileRecord.up_flow[sim] = app.mobileRecord.up_flow[sim];
                c.mobileRecord.down_flow[sim] = app.mobileRecord.down_flow[sim];
                c.hide_mobileRecord.up_flow[sim] = app.hide_mobileRecord.up_flow[sim];
                c.hide_mobileRecord.down_flow[sim] = app.hide_mobileRecord.down_flow[sim];
            }
            copy.mAppTraffics.add(c);
        }
        // Stamped at the end of the day.
        copy.mDate = day + " 23:59:59";
        return copy;
    }

    private void saveState() {
        SharedPreferences.Editor editor = state.edit();
        for (int sim = 0; sim < SIM_COUNT; sim++) {
            editor.putLong(KEY_MEASURED + sim, measuredMonth[sim]);
            editor.putLong(KEY_MARK + sim, correctionMark[sim]);
            editor.putLong(KEY_APPLIED_TIME + sim, appliedCorrectionTime[sim]);
        }
        editor.commit();
    }

    // ------------------------------------------------------------------ helpers

    private NetTrafficRecord.FlowRecord todayFlow() {
        NetTrafficRecord.FlowRecord flow = record.mPackageUsedInDay.get(TYPE_BASIC);
        // Created on demand, so callers never get null.
        if (null == flow) {
            flow = new NetTrafficRecord.FlowRecord();
            record.mPackageUsedInDay.put(TYPE_BASIC, flow);
        }
        return flow;
    }

    private NetTrafficRecord.PackageUsage findPackageUsage(int sim, int type) {
        for (NetTrafficRecord.PackageUsage usage : record.mPackageUsedInMonth) {
            if (usage.simId == sim && usage.type == type) {
                return usage;
            }
        }
        return null;
    }

    /**
     * The SIM the traffic is counted for; 0 until one has been chosen.
     */
    private int currentSim() {
        int sim = prefs.getCurrentSim();
        return validSim(sim) ? sim : 0;
    }

    private static boolean validSim(int sim) {
        return sim >= 0 && sim < SIM_COUNT;
    }

    private static long totalBytes() {
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        return Math.max(rx, 0) + Math.max(tx, 0);
    }

    private static float parseMb(String value) {
        try {
            // Null or unparseable text gives 0, which turns that limit off.
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String stripPackage(String data) {
        if (null == data) {
            return null;
        }
        // Turns "package:com.example" into "com.example". A bare name is returned unchanged.
        return data.startsWith(PACKAGE_PREFIX) ? data.substring(PACKAGE_PREFIX.length()) : data;
    }

    private static String today() {
        return NetTrafficUtils.getCurrentDate().substring(0, 10);
    }

    /**
     * First day of the billing month that contains the given day; the billing day of a short
     * month is its last day.
     */
    private Calendar billingMonthStart(int sim, Calendar day) {
        // If the billing day is past the end of a month, that month's last day is used. For
        // example, billing day 31 and today 10 March gives 28 February in a non-leap year.
        int billingDay = prefs.readCurrentDayAccount(sim);
        Calendar start = midnight(day);
        if (start.get(Calendar.DAY_OF_MONTH) < Math.min(billingDay, start.getActualMaximum(Calendar.DAY_OF_MONTH))) {
            start.set(Calendar.DAY_OF_MONTH, 1);
            start.add(Calendar.MONTH, -1);
        }
        start.set(Calendar.DAY_OF_MONTH, Math.min(billingDay, start.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return start;
    }

    private static Calendar addMonth(Calendar start) {
        Calendar next = (Calendar) start.clone();
        // Moving to day 1 before adding a month avoids a rollover from 31 January. The last day of
        // the next month is never before its billing day, so billingMonthStart stays in that
        // month: 28 Feb becomes 31 Mar.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        next.set(Calendar.DAY_OF_MONTH, next.getActualMaximum(Calendar.DAY_OF_MONTH));
        return next;
    }

    private static Calendar midnight(Calendar day) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Calendar parseDay(String day) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(day));
            return c;
        } catch (ParseException e) {
            Logger2.printThrowable(e);
            return null;
        }
    }

    private static String format(Calendar day) {
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }
}
