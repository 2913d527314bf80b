package com.valvalio.android.sjb4g.nettraffic;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake from the receipt of an alarm until the traffic service has handled it.
 */
public class AlarmWakeLock {
	private static final String TAG = "sjb:AlarmWakeLock";
	/** released by itself if the service never gets to it */
	private static final long TIMEOUT_MILLIS = 60000L;
	private static PowerManager.WakeLock wakeLock;

	private AlarmWakeLock() {
	}

	public static synchronized void acquireWakeLock(Context context) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			// Not reference-counted, so one release frees the lock however many times it was
			// acquired.
			wakeLock.setReferenceCounted(false);
		}
		wakeLock.acquire(TIMEOUT_MILLIS);
	}

	public static synchronized void releaseWakeLock() {
		// The timeout may already have released the lock, hence the isHeld check.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
