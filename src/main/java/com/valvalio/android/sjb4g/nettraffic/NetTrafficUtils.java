/*
 * Keeps a per-app mobile traffic history and per-SIM counters. setLogTraffics clones a
 * NetTrafficRecord, turns its app counters into deltas with getComputeRecord and appends it to a
 * TrafficLog, which PreferenceStore serializes into an app-private file. getLogTrafficList reads
 * that file back and turns each app entry into a string. PreferenceStore is a process-wide
 * singleton over one SharedPreferences file; its put methods commit at once, and most per-SIM
 * pairs map sim 0 to a base key and any other sim to an extra key. The remaining helpers format
 * dates and byte counts and report the connection type.
 */
package com.valvalio.android.sjb4g.nettraffic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.valvalio.android.sjb4g.download.DownLoadHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import unnamed.AppFlowInfo;
import unnamed.CryptoHelper;
import unnamed.Logger2;

/**
 *
 * Feature： 流量使用记录辅助类
 *
 */
public class NetTrafficUtils {
    private static final String LOG_TAG = "NetTrafficUtils";
    /**
     * Used only by getLog, as a SharedPreferences key. The stored traffic log itself is the file
     * named by PreferenceStore's KEY_TRAFFIC_LOG.
     */
    private static final String TRAFFIC_LOG_FILE = "log_traffic";

    public static String getCurrentDate() {
        // A fresh SimpleDateFormat per call keeps these helpers free of shared formatter state.
        // The pattern matches getDateByString, so mDate strings round-trip to the second in the
        // default time zone.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    public static long getDateByString(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Text that fails to parse yields 0 after the exception is logged, so callers see the
        // epoch rather than an error.
        long milliseconds = 0;
        try {
            Date d = sdf.parse(date);
            milliseconds = d.getTime();
        } catch (ParseException e) {
        	Logger2.printThrowable(e);
        }
        return milliseconds;
    }

    /**
     * 连接类型
     *
     * @param context
     * @return
     */
    public static int getCurrentConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Returns a ConnectivityManager type constant, such as TYPE_WIFI or TYPE_MOBILE, for a
        // connected network. Returns -1 when there is no active network or it isn't connected.
        if (info != null && info.isConnected()) {
            return info.getType();
        }
        return -1;
    }

    /**
     * 流量显示信息，保留两位小数
     *
     * @param traffic
     * @return
     */
    public static String getTrafficShowMessage(long traffic) {
        // Bytes are shown in MB, switching to GB from 1024 MB up, and getFloatFormate rounds to
        // two decimals. E.g. 1572864 gives 1.5 and "1.5MB"; 3221225472 gives 3072 MB, then 3.0 and
        // "3.0GB"; 524288 gives "0.5MB".
        float bytes = 1024 * 1024;
        String text = "MB";
        float total = traffic / bytes;
        if (total >= 1024) {
            total /= 1024;
            text = "GB";
        }
        return getFloatFormate(total, 2) + text;
    }

    /**
     * Null when the file is missing or can't be read, because getTrafficLog logs and swallows the
     * error. A stored object of another type throws ClassCastException here.
     */
    private static TrafficLog loadTrafficLog(Context context) {
        return (TrafficLog) PreferenceStore.getPrefereces(context).getTrafficLog(context);
    }

    public static List<String> getLogTrafficList(Context context) {
        PackageManager pm = context.getPackageManager();

        // One string per app entry of every stored snapshot, in log order. The values are what
        // setLogTraffics stored: deltas for packages it could match with earlier counters,
        // cumulative otherwise.
        List<String> list = new ArrayList<String>();
        TrafficLog trafficLog = loadTrafficLog(context);

        if (null != trafficLog) {
            int size = trafficLog.appTraffics.size();
            for (int i = 0; i < size; i++) {
                NetTrafficRecord record = trafficLog.appTraffics.get(i);
                int appTrafficSize = record.mAppTraffics.size();
                for (int k = 0; k < appTrafficSize; k++) {
                    NetTrafficRecord.AppTraffic appTraffic = record.mAppTraffics.get(k);
                    AppFlowInfo appFlowInfo = new AppFlowInfo();
                    appFlowInfo.setAppPackageName(appTraffic.packageName);
                    // Each figure adds up and down traffic over both SIM slots, e.g. up 100 and 20
                    // plus down 300 and 0 give 420.
                    appFlowInfo.setAppFlowByHidden(appTraffic.hide_mobileRecord.up_flow[0]
                            + appTraffic.hide_mobileRecord.down_flow[0] + appTraffic.hide_mobileRecord.up_flow[1]
                            + appTraffic.hide_mobileRecord.down_flow[1]);
                    appFlowInfo.setAppFlowBy3G(appTraffic.mobileRecord.up_flow[0] + appTraffic.mobileRecord.down_flow[0]
                            + appTraffic.mobileRecord.up_flow[1] + appTraffic.mobileRecord.down_flow[1]);
                    appFlowInfo.setGenerationTime(NetTrafficUtils.getDateByString(record.mDate));
                    // If an app is no longer installed, its name stays unset and the lookup error
                    // is logged, but its entry is still added.
                    try {
                        ApplicationInfo pInfo = pm.getApplicationInfo(appTraffic.packageName,
                                PackageManager.GET_ACTIVITIES);
                        String appName = pInfo.loadLabel(pm).toString();
                        appFlowInfo.setAppName(appName);
                    } catch (PackageManager.NameNotFoundException e) {
                    	Logger2.printThrowable(e);
                    }
                    String strAppInfo = CryptoHelper.requestMessage(appFlowInfo);
                    list.add(strAppInfo);
                }
            }
        }
        return list;
    }

    /**
     * Sums both SIM slots of each record and subtracts old from new, for up and down separately. A
     * negative result, which a counter that went back down produces, falls back to the new total.
     * E.g. old up 100+0 and new up 150+20 give 70, while new up 30+0 gives -70 and so 30. The
     * result is a new FlowRecord with everything in slot 0, and the inputs are left unchanged.
     */
    public static NetTrafficRecord.FlowRecord getComputeRecord(NetTrafficRecord.FlowRecord oldRecord,
                                                               NetTrafficRecord.FlowRecord newRecord) {
        long up = newRecord.up_flow[0] + newRecord.up_flow[1] - (oldRecord.up_flow[0] + oldRecord.up_flow[1]);
        long down = newRecord.down_flow[0] + newRecord.down_flow[1] - (oldRecord.down_flow[0] + oldRecord.down_flow[1]);
        if (up < 0) {
            up = newRecord.up_flow[0] + newRecord.up_flow[1];
        }

        if (down < 0) {
            down = newRecord.down_flow[0] + newRecord.down_flow[1];
        }
        return new NetTrafficRecord.FlowRecord(up, down);
    }

    /**
     * Appends a snapshot to the stored log. Each app is turned into a delta against its counters
     * in the last stored snapshot, so only the first snapshot holds cumulative values.
     */
    public static void setLogTraffics(Context context, NetTrafficRecord netTrafficRecord) {
        // Object.clone is shallow: the snapshot shares mAppTraffics and its AppTraffic objects
        // with the caller's record. The record reassignments below are therefore also seen through
        // the caller's record.
        NetTrafficRecord snapshot = (NetTrafficRecord) netTrafficRecord.clone();

        // The cumulative counters of this snapshot, kept before they are turned into deltas.
        HashMap<String, NetTrafficRecord.FlowRecord[]> totals = new HashMap<String, NetTrafficRecord.FlowRecord[]>();
        // The captured FlowRecord references stay cumulative, because getComputeRecord returns new
        // objects and the loop below only reassigns fields.
        for (int k = 0; k < snapshot.mAppTraffics.size(); k++) {
            NetTrafficRecord.AppTraffic appTraffic = snapshot.mAppTraffics.get(k);
            totals.put(appTraffic.packageName, new NetTrafficRecord.FlowRecord[] {
                    appTraffic.mobileRecord, appTraffic.hide_mobileRecord });
        }

        TrafficLog trafficLog = loadTrafficLog(context);

        // With no stored history, the snapshot is appended unchanged, so its counters are
        // cumulative.
        if (null == trafficLog || trafficLog.appTraffics.size() <= 0) {
            trafficLog = new TrafficLog();
        } else {
            // The last entry holds deltas, not totals, once more than one snapshot is stored, so
            // deltas are measured against the stored totals; a log saved without them falls back
            // to the last entry.
            NetTrafficRecord recordOld = trafficLog.appTraffics.get(trafficLog.appTraffics.size() - 1);

            int appTrafficSize = snapshot.mAppTraffics.size();

            for (int k = 0; k < appTrafficSize; k++) {

                NetTrafficRecord.AppTraffic appTraffic = snapshot.mAppTraffics.get(k);

                // indexOf relies on AppTraffic.equals, so the match is by package name.
                int index = recordOld.mAppTraffics.indexOf(appTraffic);
                NetTrafficRecord.FlowRecord[] last = null == trafficLog.lastTotals ? null
                        : trafficLog.lastTotals.get(appTraffic.packageName);

                // A package with no stored totals, in a log that has lastTotals, is left
                // cumulative, as is a package first seen in this snapshot. E.g. stored mobile up
                // 100 and now 150 stores 50, while a new package at 150 stores 150.
                if (null != last) {
                    appTraffic.mobileRecord = getComputeRecord(last[0], appTraffic.mobileRecord);
                    appTraffic.hide_mobileRecord = getComputeRecord(last[1], appTraffic.hide_mobileRecord);
                } else if (null == trafficLog.lastTotals && index != -1) {

                    appTraffic.mobileRecord = getComputeRecord(recordOld.mAppTraffics.get(index).mobileRecord,

                            appTraffic.mobileRecord);

                    appTraffic.hide_mobileRecord = getComputeRecord(recordOld.mAppTraffics.get(index).hide_mobileRecord,
                            appTraffic.hide_mobileRecord);
                }
                // Logged at error level for every app, showing the mobile sum after conversion.
                Logger2.error(
                        LOG_TAG,
                        "pn= "
                                + appTraffic.packageName
                                + "  traffic mobile"
                                + (appTraffic.mobileRecord.up_flow[0] + appTraffic.mobileRecord.down_flow[0]
                                + appTraffic.mobileRecord.up_flow[1] + appTraffic.mobileRecord.down_flow[1]));
            }
        }
        // Deserialization doesn't run TrafficLog's constructor, so a log written without this
        // field arrives with null and gets its map here.
        if (null == trafficLog.lastTotals) {
            trafficLog.lastTotals = new HashMap<String, NetTrafficRecord.FlowRecord[]>();
        }
        // putAll keeps the totals of packages missing from this snapshot, so those packages are
        // still matched when they reappear.
        trafficLog.lastTotals.putAll(totals);
        trafficLog.appTraffics.add(snapshot);
        // Every call serializes the whole log again, every snapshot so far, and rewrites the file.
        PreferenceStore.getPrefereces(context).putTraffacLog(context, trafficLog);
    }

    /**
     * 预留小数显示
     *
     * @param f
     * @param num
     * @return
     */
    public static float getFloatFormate(float f, int num) {
        // Multiplies by 10^num, rounds half up to a long and divides back. E.g. f 1.23456 with num
        // 2 gives round(123.456) = 123 and so 1.23, while 2.5 stays 2.5.
        double scale = Math.pow(10, num);
        float f_format = (float) Math.round(f * scale) / (int) scale;
        return f_format;
    }

    public static void clearNettrafficLog(Context context) {
        // Deleting the file also drops lastTotals, so the next setLogTraffics starts again with
        // cumulative counters.
        PreferenceStore.getPrefereces(context).clearLog(context);
    }

    /**
     * Serialized as a whole into the log file. The fixed serialVersionUID lets a stored log
     * without lastTotals still be read, with that field null.
     */
    public static class TrafficLog implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Snapshots in the order setLogTraffics appended them.
         */
        List<NetTrafficRecord> appTraffics;

        // Last cumulative counters per package, mobile then hidden; null in logs saved without them.
        HashMap<String, NetTrafficRecord.FlowRecord[]> lastTotals;

        public TrafficLog() {
            appTraffics = new ArrayList<NetTrafficRecord>();
            lastTotals = new HashMap<String, NetTrafficRecord.FlowRecord[]>();
        }
    }

    /**
     * The single instance holds the application context and one shared Editor. Every put commits
     * synchronously before returning, so a value is on disk when the call ends. Per-SIM pairs use
     * the base key for sim 0 and the extra key for any other value, so only two SIMs are told
     * apart; the correction and time keys append the sim number instead.
     */
    public static class PreferenceStore {
        private static final String PREFS_NAME = "net_traffic";

        private static final String KEY_TOTAL_MONTH = "total_month";
        private static final String KEY_TOTAL_MONTH_EXTRA = "total_month_extra";

        private static final String KEY_SUM_TOTAL_MONTH = "sum_total_month";
        private static final String KEY_SUM_TOTAL_MONTH_EXTRA = "sum_total_month_extra";
        private static final String KEY_SUM_TOTAL_MONTH_TIME = "sum_total_month_time";

        private static final String KEY_EXCEED_MONTH = "exceed_month";
        private static final String KEY_EXCEED_MONTH_EXTRA = "exceed_month_extra";

        private static final String KEY_DATE = "date";

        private static final String KEY_TODAY_BASE_DATA_UP = "todaybasedataup";
        private static final String KEY_TODAY_BASE_DATA_DOWN = "todaybasedatadown";

        private static final String KEY_TODAY_DATA_UP = "todaydataup";
        private static final String KEY_TODAY_DATA_UP_EXTRA = "todaydataupextra";

        private static final String KEY_TODAY_DATA_DOWN = "todaydatadown";
        private static final String KEY_TODAY_DATA_DOWN_EXTRA = "todaydatadownextra";

        private static final String KEY_DATA_SIM_ID = "DataSim";

        private static final String KEY_TRAFFIC_LOG = "traffic_log";

        private static final String KEY_GPRS_UPDATE_TIME = "GPRS_UPDATE_TIME";// 最近一次流量校正时间

        private static final String KEY_FIRST_CORRECTION_TIME = "FIRST_CORRECTION_TIME";

        private static final String KEY_FIRST_CORRECTION_VALUE = "FIRST_CORRECTION_VALUE";

        private static PreferenceStore instance;
        private SharedPreferences prefs;
        private SharedPreferences.Editor editor;
        private Context appContext;

        private PreferenceStore(Context context) {
            appContext = context.getApplicationContext();
            prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            editor = prefs.edit();
        }

        /**
         * Lazy and synchronized, so only one instance exists. The first caller's context fixes the
         * application context used from then on, and later contexts are ignored.
         */
        public static synchronized PreferenceStore getPrefereces(Context context) {
            if (instance == null) {
                instance = new PreferenceStore(context);
            }
            return instance;
        }

        /**
         * 本月当前应用包流量
         *
         * @param data
         * @param sim
         */
        public void putTrafficTotalThisMonth(long data, int sim) {
            // Any sim other than 0, negatives included, goes to the extra key.
            if (sim == 0) {
                editor.putLong(KEY_TOTAL_MONTH, data);
            } else {
                editor.putLong(KEY_TOTAL_MONTH_EXTRA, data);
            }
            editor.commit();
        }

        public long getTrafficTotalThisMonth(int sim) {
            if (sim == 0) {
                return prefs.getLong(KEY_TOTAL_MONTH, 0);
            } else {
                return prefs.getLong(KEY_TOTAL_MONTH_EXTRA, 0);
            }
        }

        /**
         * 本月2g、3g总流量
         *
         * @param data
         * @param sim
         */
        public void putTrafficSumTotalThisMonth(long data, int sim) {
            // Besides the value, this stores the time of the call under a key with the sim number
            // appended, e.g. sum_total_month_time1. It never writes the first correction time, so
            // putFirstCorrectionValue runs on every call until putFirstCorrectionTime stores a
            // non-empty time for that SIM. putFirstCorrectionValue commits on its own, before the
            // final commit here.
            if (sim == 0) {
                editor.putLong(KEY_SUM_TOTAL_MONTH, data);
            } else {
                editor.putLong(KEY_SUM_TOTAL_MONTH_EXTRA, data);
            }
            // 记录本次校正的时间，流量统计从此刻起累加
            editor.putLong(KEY_SUM_TOTAL_MONTH_TIME + sim, System.currentTimeMillis());
            // 尚无首次校正时间时记录该次校正的值
            if (TextUtils.isEmpty(getFirstCorrectionTime(sim))) {
                putFirstCorrectionValue(data, sim);
            }
            editor.commit();
        }

        /**
         * When putTrafficSumTotalThisMonth last stored a value for the SIM, 0 if never.
         */
        public long getTrafficSumTotalTime(int sim) {
            return prefs.getLong(KEY_SUM_TOTAL_MONTH_TIME + sim, 0);
        }

        public long getTrafficSumTotalThisMonth(int sim) {
            if (sim == 0) {
                return prefs.getLong(KEY_SUM_TOTAL_MONTH, 0);
            } else {
                return prefs.getLong(KEY_SUM_TOTAL_MONTH_EXTRA, 0);
            }
        }

        /**
         * 本月超出套餐流量
         *
         * @param data
         * @param sim
         */
        public void putTrafficExceededThisMonth(long data, int sim) {
            if (sim == 0) {
                editor.putLong(KEY_EXCEED_MONTH, data);
            } else {
                editor.putLong(KEY_EXCEED_MONTH_EXTRA, data);
            }
            editor.commit();
        }

        public long getTrafficExceededThisMonth(int sim) {
            if (sim == 0) {
                return prefs.getLong(KEY_EXCEED_MONTH, 0);
            } else {
                return prefs.getLong(KEY_EXCEED_MONTH_EXTRA, 0);
            }
        }

        /**
         * 日志记录日期
         */
        public void refreshRecordDate() {
            // Stores the current time as text, in the getCurrentDate format.
            editor.putString(KEY_DATE, getCurrentDate());
            editor.commit();
        }

        public String getRecordDate() {
            // Before any refresh the default is the current time, never an empty string, so
            // callers can't tell a missing date from a fresh one.
            return prefs.getString(KEY_DATE, getCurrentDate());
        }

        public void putTodayBaseDataUp(long data) {
            // The base values have a single key each, unlike the per-SIM today figures below.
            editor.putLong(KEY_TODAY_BASE_DATA_UP, data);
            editor.commit();
        }

        public long getTodayBaseDataUp() {
            return prefs.getLong(KEY_TODAY_BASE_DATA_UP, 0);
        }

        public void putTodayBaseDataDown(long data) {
            editor.putLong(KEY_TODAY_BASE_DATA_DOWN, data);
            editor.commit();
        }

        public long getTodayBaseDataDown() {
            return prefs.getLong(KEY_TODAY_BASE_DATA_DOWN, 0);
        }

        public void putTodayDataUp(long data, int sim) {
            if (sim == 0) {
                editor.putLong(KEY_TODAY_DATA_UP, data);
            } else {
                editor.putLong(KEY_TODAY_DATA_UP_EXTRA, data);
            }
            editor.commit();
        }

        public long getTodayDataUp(int sim) {
            if (sim == 0) {
                return prefs.getLong(KEY_TODAY_DATA_UP, 0);
            } else {
                return prefs.getLong(KEY_TODAY_DATA_UP_EXTRA, 0);
            }
        }

        public void putTodayDataDown(long data, int sim) {
            if (sim == 0) {
                editor.putLong(KEY_TODAY_DATA_DOWN, data);
            } else {
                editor.putLong(KEY_TODAY_DATA_DOWN_EXTRA, data);
            }
            editor.commit();
        }

        public long getTodayDataDown(int sim) {
            if (sim == 0) {
                return prefs.getLong(KEY_TODAY_DATA_DOWN, 0);

            } else {
                return prefs.getLong(KEY_TODAY_DATA_DOWN_EXTRA, 0);
            }
        }

        public void putDataSimId(int simId) {
            editor.putInt(KEY_DATA_SIM_ID, simId);
            editor.commit();
        }

        public int getDataSimId() {
            return prefs.getInt(KEY_DATA_SIM_ID, 0);
        }

        public Object getTrafficLog(Context context) {
            // Reads the whole file into a buffer sized by available() and deserializes it with
            // DownLoadHelper. Any failure, a missing file included, is logged and null is
            // returned. The stream is closed in finally whenever it was opened.
            Object values = null;
            FileInputStream fin = null;
            try {
                fin = context.openFileInput(KEY_TRAFFIC_LOG);
                int length = fin.available();
                byte[] buffer = new byte[length];
                fin.read(buffer);
                values = DownLoadHelper.ByteArrayToObject(buffer);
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
            return values;
        }

        /**
         * openFileOutput in MODE_PRIVATE replaces the file's content rather than appending.
         * Failures are logged, not thrown, so callers can't tell whether the log was saved.
         */
        public void putTraffacLog(Context context, Object values) {
            FileOutputStream fout = null;
            byte[] buffer = null;
            try {
                fout = context.openFileOutput(KEY_TRAFFIC_LOG, Context.MODE_PRIVATE);
                buffer = DownLoadHelper.ObjectToByteArray(values);
                fout.write(buffer);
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

        public void clearLog(Context context) {
            context.deleteFile(KEY_TRAFFIC_LOG);
        }

        public String getLog(Context context) {
            // Reads a SharedPreferences string stored under TRAFFIC_LOG_FILE, or "" if absent.
            // This is separate from the file that putTraffacLog writes.
            return prefs.getString(TRAFFIC_LOG_FILE, "");
        }

        /**
         * GPRS等需要校正流量时，记录校正时间
         *
         * @param sim
         * @param time
         */
        public void putLastCorrectTime(int sim, String time) {
            // The key is the prefix, an underscore and the sim number, e.g. GPRS_UPDATE_TIME_0.
            // The time text is stored as given.
            String key = String.format("%s_%d", KEY_GPRS_UPDATE_TIME, sim);
            editor.putString(key, time);
            editor.commit();
        }

        public String getLastCorrectTime(int sim) {

            String key = String.format("%s_%d", KEY_GPRS_UPDATE_TIME, sim);
            // With no stored time, a fixed message is returned instead of an empty string, so an
            // isEmpty test can't detect that case.
            return prefs.getString(key, "未校正过流量");
        }

        /**
         * 第一次校正的值和时间
         */

        public String getFirstCorrectionTime(int simId) {
            // The key is the prefix with the sim number appended directly, e.g.
            // FIRST_CORRECTION_TIME0. putTrafficSumTotalThisMonth tests for the empty default.
            return prefs.getString(KEY_FIRST_CORRECTION_TIME + simId, "");
        }

        public long getFirstCorrectionValue(int simId) {
            return prefs.getLong(KEY_FIRST_CORRECTION_VALUE + simId, 0);
        }

        public void putFirstCorrectionTime(String time, int simId) {
            editor.putString(KEY_FIRST_CORRECTION_TIME + simId, time);
            editor.commit();
        }

        public void putFirstCorrectionValue(long value, int simId) {
            editor.putLong(KEY_FIRST_CORRECTION_VALUE + simId, value);
            editor.commit();
        }

    }
}
