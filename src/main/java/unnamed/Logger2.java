/*
 * Static wrapper over android.util.Log and System.out that drops messages while printEnabled is
 * false and stack traces while throwableEnabled is false. Both flags are public, static and start
 * true, so any code can switch output off for the whole process; the private constructor prevents
 * instances.
 */
package unnamed;

import android.util.Log;

public class Logger2 {
	public static boolean printEnabled = true;
	public static boolean throwableEnabled = true;

	private Logger2() {
		super();
	}

	/**
	 * Writes tag to standard output with no newline added.
	 */
	public static void print(String tag) {
		if (printEnabled) {
			System.out.print(tag);
		}
	}

	public static void debug(String tag, String msg) {
		if (printEnabled) {
			Log.d(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (printEnabled) {
			Log.e(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		if (printEnabled) {
			Log.i(tag, msg);
		}
	}

	public static void warn(String tag, String msg) {
		if (printEnabled) {
			Log.w(tag, msg);
		}
	}

	public static void verbose(String tag, String msg) {
		if (printEnabled) {
			Log.v(tag, msg);
		}
	}

	public static void printThrowable(Throwable throwable) {
		if (throwableEnabled) {
			throwable.printStackTrace();
		}
	}
}
