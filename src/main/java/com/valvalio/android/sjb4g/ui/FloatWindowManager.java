/*
 * Keeps one cached floating window per tag in a process-wide singleton, and can show or hide the
 * traffic panel depending on the app in front. addFloatWindow creates a window on first use and
 * shows it. Dismissing hides a window but keeps it cached, while removing drops it and stops
 * polling. showOnlyOnDesktop starts a one-second loop on the handler, which shows the panel while
 * a home app is in front and dismisses it otherwise. showEveryWhere and removeFloatWindow end that
 * loop by clearing its pending message.
 */
package com.valvalio.android.sjb4g.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatWindowManager {
    private static final int MSG_UPDATE = 1;
    private final long updateIntervalMs = 1000;

    private Map<String, FloatWindow> windows;
    
    private Context context;
    
    private static FloatWindowManager instance;

    private ActivityManager activityManager;
    
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that first
     * creates the manager. Each pass reposts itself, so the loop lives until the pending message
     * is removed. It only ever adds or dismisses the traffic panel.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE:
                if (isOnHomeScreen()) {
                    addFloatWindow(TrafficFloatWindow.PANEL_TAG);
                }
                else {
                    dismissFloatWindow(TrafficFloatWindow.PANEL_TAG);
                }
                handler.sendEmptyMessageDelayed(MSG_UPDATE, updateIntervalMs);
                break;
                
            default:
                break;
            }
        }
    };

    /**
     * 私有构造
     * @param context
     */
    private FloatWindowManager(Context context) {
        this.context = context;
        
        windows = new HashMap<String, FloatWindow>();
    }
    
    /**
     * The context from the first call is kept for the life of the process; contexts passed in
     * later calls are ignored.
     */
    public static synchronized FloatWindowManager getInstance(Context context) {
        if (null == instance) {
            instance = new FloatWindowManager(context);
        }
        
        return instance;
    }
    
    /**
     * The tag must be one that createWindow knows, since any other tag gives no window. Repeated
     * calls reuse the cached window and just show it again.
     */
    public void addFloatWindow(String tag) {
        FloatWindow window = windows.get(tag);

        if (null == window) {
            window = createWindow(tag);
            windows.put(tag, window);
        }

        window.show();
    }
    
    public void dismissFloatWindow(String tag) {
        FloatWindow window = windows.get(tag);

        if (null != window) {
            window.dismiss();
        }
    }

    public void removeFloatWindow(String tag) {
        FloatWindow window = windows.get(tag);

        if (null != window) {
            window.remove();
            windows.remove(tag);
            
            // Removing any registered window also stops the home-screen poll, whichever tag was
            // removed.
            handler.removeMessages(MSG_UPDATE);
        }
    }

    /**
     * @brief 仅在桌面显示
     *
     */
    public void showOnlyOnDesktop(String tag) {
        FloatWindow window = windows.get(tag);
        if (null != window) {
            // Starts the poll only for a registered window; the first check happens on a later
            // handler pass, not during this call.
            handler.sendEmptyMessage(MSG_UPDATE);
        }
    }
    
    /**
     * @brief 任何时候需要显示
     *
     */
    public void showEveryWhere(String tag) {
        FloatWindow window = windows.get(tag);
        if (null != window) {
            handler.removeMessages(MSG_UPDATE);
            addFloatWindow(TrafficFloatWindow.PANEL_TAG);
        }
    }

    private final FloatWindow createWindow(String tag) {
        FloatWindow window = null;
        
        if (TrafficFloatWindow.PANEL_TAG.equals(tag)) {
            window = new TrafficFloatWindow(context, this);
        }

        return window;
    }
    
    /**
     * Collects the packages of every activity that answers a MAIN/HOME intent, then checks whether
     * the top activity of the most recent task belongs to one of them. When no task is reported
     * the result stays true, so the panel is shown.
     */
    private boolean isOnHomeScreen() {
        boolean onHome = true;
        
        // 返回所有的可以作为home的package
        List<String> names = new ArrayList<String>();
        
        PackageManager packageManager = context.getPackageManager();
        
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                                                                             PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }

        if (null == activityManager) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        // 返回当前栈顶package
        List<ActivityManager.RunningTaskInfo> rti = activityManager.getRunningTasks(1);
        if (null != rti && 0 < rti.size()) {
            onHome = names.contains(rti.get(0).topActivity.getPackageName());
        }
        
        return onHome;
    }

}
