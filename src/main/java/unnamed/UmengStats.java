/*
 * Forwards lifecycle, page and custom-event calls to MobclickAgent. Five of the methods catch any
 * Exception and pass it to Logger2.printThrowable, so an analytics failure does not reach the
 * calling screen.
 */
package unnamed;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengStats {
	
	public static void onResume(Context activity){
		try {
			MobclickAgent.onResume(activity);
		} catch (Exception exception) {
			Logger2.printThrowable(exception);
		}
		
	}

	public static void onPause(Context activity) {
		try {
			MobclickAgent.onPause(activity);
		} catch (Exception exception) {
			Logger2.printThrowable(exception);
		}
	}
	
	public static void onPageStart(String pageName){
		try {
			MobclickAgent.onPageStart(pageName);
		} catch (Exception exception) {
			Logger2.printThrowable(exception);
		}
	}
	
	public static void onPageEnd(String pageName) {
		try {
			MobclickAgent.onPageEnd(pageName);
		} catch (Exception exception) {
			Logger2.printThrowable(exception);
		}

	}
	
	/**
	 * The event_id is passed through unchanged, so it must exactly match the identifier expected
	 * on the analytics side.
	 */
	public static void onEnvent(Context activity, String event_id) {
		try {
			MobclickAgent.onEvent(activity, event_id);

		} catch (Exception exception) {
			Logger2.printThrowable(exception);
		}

	}

	public static void enableLog(boolean log) {
		// This call has no try block, so an exception from setDebugMode reaches the caller.
		MobclickAgent.setDebugMode(log);
	}

}
