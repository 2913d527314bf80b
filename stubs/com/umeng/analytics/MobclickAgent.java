/*
 * Stand-in for the Umeng analytics agent (an outside analytics service that is not rebuilt).
 * Written from the calls in unnamed.UmengStats: it logs each call it is given when debug mode
 * is on, and sends nothing anywhere; nothing is read back by the app.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static boolean debugMode;

    private static void record(String entry) {
        if (debugMode) {
            Log.d(TAG, entry);
        }
    }

    public static void onResume(Context context) {
        record("resume:" + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("pause:" + context.getClass().getName());
    }

    public static void onPageStart(String pageName) {
        record("pageStart:" + pageName);
    }

    public static void onPageEnd(String pageName) {
        record("pageEnd:" + pageName);
    }

    public static void onEvent(Context context, String eventId) {
        record("event:" + eventId);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
