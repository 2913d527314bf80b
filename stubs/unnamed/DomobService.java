/*
 * Stand-in for the Domob ad wall SDK's service (an ad service that is not rebuilt; the app
 * imports the SDK's types under package unnamed). Written from its callers (AdManager,
 * FindFragment, DownloadItemBinder, DomobListActivity). There is no ad server: requestDataAsyn
 * delivers the ad entries held as data in stubs/cn/domob/wall/core/ads.properties (looked up on
 * the class path first, then under the working directory). The entries' logo and download
 * addresses are relative to that file's base.url, which the system property domob.base.url
 * overrides: runs and tests set it to MappServer.baseUrl() + "/files/", as the backend
 * replacement serves the entries' files from stubs/mappserver/data. Images are fetched over HTTP.
 * Click and download reports are only logged.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import cn.domob.wall.core.bean.AdInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DomobService {
    private static final String TAG = "DomobService";
    static final String DATA_RESOURCE = "cn/domob/wall/core/ads.properties";

    public enum ReportType {
        INSTALL_SUCCESS, DL_FINISH, DL_START, DL_FAILED, AUTO_RUN
    }

    public enum ErrorCode {
        NO_AD, DATA_ERROR
    }

    public interface ReceiveDataListener {
        void onSuccessReceiveData(List<AdInfo> adImageList, List<AdInfo> adItemList,
                cn.domob.wall.core.bean.b controlInfo, List<cn.domob.wall.core.bean.a> popUpAdList);

        void onFailReceiveData(ErrorCode errorCode, String errorContent);
    }

    public interface DownloadListener {
        void onDownloadSuc(Bitmap bitmap, String url, ImageView view);

        void onDownloadFail(String url, ImageView view);
    }

    public interface ImageCallback {
        void onDownloadSuc(Bitmap bitmap, String url, ImageView view);

        void onDownloadFail(String url, ImageView view);
    }

    private final Context context;
    private final String publisherId;
    private final String placementId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newFixedThreadPool(2);
    private ReceiveDataListener receiveDataListener;

    public DomobService(Context context, String publisherId, String placementId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.publisherId = publisherId;
        this.placementId = placementId;
    }

    public void setReceiveDataListener(ReceiveDataListener listener) {
        this.receiveDataListener = listener;
    }

    public void requestDataAsyn() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final List<AdInfo> items = new ArrayList<AdInfo>();
                String error = null;
                try {
                    items.addAll(loadAds());
                    if (items.isEmpty()) {
                        error = "no ad entries";
                    }
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        ReceiveDataListener l = receiveDataListener;
                        if (l == null) {
                            return;
                        }
                        if (failure == null) {
                            l.onSuccessReceiveData(new ArrayList<AdInfo>(), items,
                                    new cn.domob.wall.core.bean.b(),
                                    new ArrayList<cn.domob.wall.core.bean.a>());
                        } else {
                            l.onFailReceiveData(items.isEmpty() ? ErrorCode.NO_AD : ErrorCode.DATA_ERROR, failure);
                        }
                    }
                });
            }
        });
    }

    private List<AdInfo> loadAds() throws Exception {
        Properties p = new Properties();
        InputStream in = DomobService.class.getClassLoader().getResourceAsStream(DATA_RESOURCE);
        if (in == null) {
            in = new FileInputStream(new File("stubs", DATA_RESOURCE));
        }
        try {
            p.load(new InputStreamReader(in, "UTF-8"));
        } finally {
            in.close();
        }
        String base = System.getProperty("domob.base.url", p.getProperty("base.url", ""));
        List<AdInfo> ads = new ArrayList<AdInfo>();
        int count = Integer.parseInt(p.getProperty("ad.count", "0").trim());
        for (int i = 1; i <= count; i++) {
            String k = "ad." + i + ".";
            AdInfo ad = new AdInfo(p.getProperty(k + "id"), p.getProperty(k + "package"),
                    Integer.parseInt(p.getProperty(k + "versionCode", "1").trim()),
                    p.getProperty(k + "versionName"), p.getProperty(k + "tracker"),
                    p.getProperty(k + "searchId"));
            ad.setDetails(p.getProperty(k + "name"), p.getProperty(k + "title"),
                    p.getProperty(k + "brief"), resolve(base, p.getProperty(k + "logo")),
                    resolve(base, p.getProperty(k + "download")),
                    Long.parseLong(p.getProperty(k + "size", "0").trim()),
                    AdInfo.c.valueOf(p.getProperty(k + "action", "DOWNLOAD").trim()));
            ads.add(ad);
        }
        return ads;
    }

    private static String resolve(String base, String path) {
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return path;
        }
        return base + path;
    }

    public void requestImage(String url, ImageView view, final DownloadListener listener) {
        fetchImage(url, view, new ImageCallback() {
            @Override
            public void onDownloadSuc(Bitmap bitmap, String url, ImageView view) {
                listener.onDownloadSuc(bitmap, url, view);
            }

            @Override
            public void onDownloadFail(String url, ImageView view) {
                listener.onDownloadFail(url, view);
            }
        });
    }

    public void requestImage(String url, ImageView view, ImageCallback callback) {
        fetchImage(url, view, callback);
    }

    private void fetchImage(final String url, final ImageView view, final ImageCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(url)) {
                    HttpURLConnection conn = null;
                    try {
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(10000);
                        InputStream in = conn.getInputStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "image failed: " + url, e);
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onDownloadSuc(result, url, view);
                        } else {
                            callback.onDownloadFail(url, view);
                        }
                    }
                });
            }
        });
    }

    /** Does what the ad's button stands for: download through the download manager, open the app, or show the page. */
    public void onClickWallItemButton(AdInfo adInfo) {
        record("click", adInfo, null);
        switch (adInfo.getAdActionType()) {
        case DOWNLOAD:
        case UPDATE: {
            cn.dm.download.a manager = cn.dm.download.a.getInstance(context);
            DownloadAppInfo info = new DownloadAppInfo();
            info.setAppId(Long.parseLong(adInfo.getAdId()));
            info.setSid(adInfo.getSearchId());
            info.setAppName(adInfo.getAdName());
            info.setAppSize(adInfo.getAdSize());
            info.setDownloadUrl(adInfo.getAdDownloadURL());
            info.setPkgName(adInfo.getAdPackageName());
            info.setLogoUrl(adInfo.getAdLogoURL());
            info.setVersionCode(adInfo.getAdVersionCode());
            info.setVersionName(adInfo.getAdVersionName());
            info.setTr(adInfo.getAdTracker());
            info = manager.checkAndGetDownloadAppInfo(info);
            if (info.getDownloadStatus() == 4) {
                manager.excuteInstall(context, info);
            } else if (info.getDownloadStatus() == 5) {
                manager.excuteOpen(context, info);
            } else {
                manager.excuteDownload(info);
            }
            break;
        }
        case LAUNCH: {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(adInfo.getAdPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            break;
        }
        default: {
            if (!TextUtils.isEmpty(adInfo.getAdDownloadURL())) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.getAdDownloadURL()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            break;
        }
        }
    }

    public void doClickWallItemButtonReport(AdInfo adInfo) {
        record("clickReport", adInfo, null);
    }

    public void doDownLoadReport(AdInfo adInfo, ReportType type) {
        record("download", adInfo, type);
    }

    private void record(String kind, AdInfo adInfo, ReportType type) {
        String entry = kind + ":" + adInfo.getAdId() + (type != null ? ":" + type.name() : "")
                + " (" + publisherId + "/" + placementId + ")";
        Log.i(TAG, entry);
    }
}
