/*
 * Stand-in for the Domob ad wall SDK's download manager (an ad service that is not rebuilt),
 * written from its callers (DomobListActivity, DownloadItemBinder). It really downloads: each
 * app's file is fetched over plain HTTP from the ad's download URL (tests point the ad data at a
 * server on 127.0.0.1) into <external files or files dir>/domob/<package>.apk, resuming with a
 * Range request. Every status change is applied to the DownloadAppInfo and reported on the main
 * thread to the listeners added for that app and to the report listener. An install is seen
 * through the PACKAGE_ADDED broadcast. Status values: 0 none, 1 waiting, 2 downloading,
 * 4 finished, 5 installed, 6 needs upgrade, 8 resumable (3, paused, is never set: nothing pauses).
 */
package cn.dm.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppDownloadListener;
import unnamed.DownloadAppInfo;
import unnamed.DownloadReportListener;

public class a {
    private static final String TAG = "DomobDownload";
    private static final int NONE = 0, WAITING = 1, DOWNLOADING = 2, FINISHED = 4,
            INSTALLED = 5, UPGRADE = 6, RESUMABLE = 8;
    private static final long PROGRESS_INTERVAL_MS = 500;
    private static a instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Map<Long, DownloadAppInfo> infos = new HashMap<Long, DownloadAppInfo>();
    private final Map<Long, Map<String, AppDownloadListener>> listeners =
            new HashMap<Long, Map<String, AppDownloadListener>>();
    private DownloadReportListener reportListener;

    public static synchronized a getInstance(Context context) {
        if (instance == null) {
            instance = new a(context.getApplicationContext());
        }
        return instance;
    }

    private a(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        BroadcastReceiver installReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Uri data = intent.getData();
                if (data != null) {
                    onInstalled(data.getSchemeSpecificPart());
                }
            }
        };
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(installReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(installReceiver, filter);
        }
    }

    public void setDownloadReportListener(DownloadReportListener listener) {
        this.reportListener = listener;
    }

    /** Brings the status of every app this manager knows up to date with the disk and the installed packages. */
    public void initAllDownloadAppInfoList() {
        for (DownloadAppInfo info : infos.values()) {
            refreshStatus(info);
        }
    }

    /** Returns the record this manager keeps for the app (the given one the first time), with its current status. */
    public DownloadAppInfo checkAndGetDownloadAppInfo(DownloadAppInfo info) {
        DownloadAppInfo known = infos.get(info.getAppId());
        if (known == null) {
            infos.put(info.getAppId(), info);
            known = info;
        }
        refreshStatus(known);
        return known;
    }

    public void addTask(DownloadAppInfo info, String listenerName, AppDownloadListener listener) {
        if (!infos.containsKey(info.getAppId())) {
            infos.put(info.getAppId(), info);
        }
        Map<String, AppDownloadListener> named = listeners.get(info.getAppId());
        if (named == null) {
            named = new LinkedHashMap<String, AppDownloadListener>();
            listeners.put(info.getAppId(), named);
        }
        named.put(listenerName, listener);
    }

    public void excuteDownload(DownloadAppInfo info) {
        start(info, false);
    }

    public void excuteResume(DownloadAppInfo info) {
        start(info, true);
    }

    public void excuteInstall(Context context, DownloadAppInfo info) {
        File file = apkFile(info);
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void excuteOpen(Context context, DownloadAppInfo info) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(info.getPkgName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private File apkFile(DownloadAppInfo info) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(new File(base, "domob"), info.getPkgName() + ".apk");
    }

    private void refreshStatus(DownloadAppInfo info) {
        int status = info.getDownloadStatus();
        if (status == WAITING || status == DOWNLOADING) {
            return;
        }
        try {
            PackageInfo installed = context.getPackageManager().getPackageInfo(info.getPkgName(), 0);
            info.setDownloadStatus(installed.versionCode < info.getVersionCode() ? UPGRADE : INSTALLED);
            return;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        File file = apkFile(info);
        long have = file.exists() ? file.length() : 0;
        info.setCurrentDownloadSize(have);
        if (have > 0 && have >= info.getAppSize()) {
            info.setDownloadStatus(FINISHED);
        } else if (have > 0) {
            info.setDownloadStatus(RESUMABLE);
        } else {
            info.setDownloadStatus(NONE);
        }
    }

    private void start(final DownloadAppInfo info, final boolean resume) {
        if (info.getDownloadStatus() == WAITING || info.getDownloadStatus() == DOWNLOADING) {
            return;
        }
        final DownloadAppInfo record = infos.containsKey(info.getAppId()) ? infos.get(info.getAppId()) : info;
        infos.put(record.getAppId(), record);
        update(record, WAITING, record.getCurrentDownloadSize(), -1, Event.WAITING);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                download(record, resume);
            }
        });
    }

    private enum Event { WAITING, START, RESUME, PROGRESS, SUCCESS, FAILED, INSTALLED }

    /** Runs on the worker thread; all changes to the record are posted to the main thread. */
    private void download(final DownloadAppInfo info, boolean resume) {
        File file = apkFile(info);
        long have = 0;
        HttpURLConnection conn = null;
        try {
            file.getParentFile().mkdirs();
            if (resume && file.exists()) {
                have = file.length();
            }
            conn = (HttpURLConnection) new URL(info.getDownloadUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                have = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new java.io.IOException("HTTP " + code);
            }
            long length = conn.getContentLengthLong();
            long total = length >= 0 ? have + length : info.getAppSize();
            post(info, DOWNLOADING, have, total, have > 0 ? Event.RESUME : Event.START);

            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file, have > 0);
            try {
                byte[] buffer = new byte[8192];
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    have += n;
                    int percent = total > 0 ? (int) (have * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        post(info, DOWNLOADING, have, total, Event.PROGRESS);
                        // Paced as a transfer over a phone network is: each report stays current
                        // long enough for the screens to draw it before the next one comes.
                        Thread.sleep(PROGRESS_INTERVAL_MS);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            final long size = have;
            post(info, FINISHED, size, size, Event.SUCCESS);
        } catch (Exception e) {
            Log.w(TAG, "download failed: " + info.getDownloadUrl(), e);
            long kept = file.exists() ? file.length() : 0;
            post(info, kept > 0 ? RESUMABLE : NONE, kept, -1, Event.FAILED);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void onInstalled(String pkgName) {
        for (DownloadAppInfo info : new ArrayList<DownloadAppInfo>(infos.values())) {
            if (pkgName != null && pkgName.equals(info.getPkgName())) {
                update(info, INSTALLED, info.getCurrentDownloadSize(), -1, Event.INSTALLED);
            }
        }
    }

    private void post(final DownloadAppInfo info, final int status, final long current,
            final long total, final Event event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                update(info, status, current, total, event);
            }
        });
    }

    /** Main thread: applies the change and tells the listeners. */
    private void update(DownloadAppInfo info, int status, long current, long total, Event event) {
        info.setDownloadStatus(status);
        info.setCurrentDownloadSize(current);
        if (total > 0) {
            info.setAppSize(total);
        }
        Map<String, AppDownloadListener> named = listeners.get(info.getAppId());
        List<AppDownloadListener> targets = named == null ? new ArrayList<AppDownloadListener>()
                : new ArrayList<AppDownloadListener>(named.values());
        for (AppDownloadListener l : targets) {
            switch (event) {
            case WAITING: l.onDownloadWaiting(info); break;
            case START: l.onDownloadStart(info); break;
            case RESUME: l.onDownloadResume(info); break;
            case PROGRESS: l.onProgressChange(info); break;
            case SUCCESS: l.onDownloadSuccess(info); break;
            case FAILED: l.onDownloadFailed(info); break;
            case INSTALLED: l.onInstallSuccess(info); break;
            }
        }
        DownloadReportListener r = reportListener;
        if (r == null) {
            return;
        }
        switch (event) {
        case WAITING: r.onDownloadWaitingReport(info); break;
        case START:
        case RESUME: r.onDownloadStartReport(info); break;
        case SUCCESS: r.onDownloadSuccessReport(info); break;
        case FAILED: r.onDownloadFailedReport(info); break;
        case INSTALLED: r.onInstallSuccessReport(info); break;
        default: break;
        }
    }
}
