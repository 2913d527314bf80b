/*
 * Wraps a per-instance tag around level-specific logging calls, but every level funnels into one
 * private writer whose body is empty, so no call produces output.
 */
package unnamed;

import android.util.Log;

public class Logger {

    public static final String TAG = "DrwSDK";
    private static final boolean DEBUG_ENABLED = false;
    private String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    // Logging is disabled in this build.
    private void writeLog(String message, int level) {
    }

    /**
     * The caller argument is dropped; each two-argument overload forwards only the message to its
     * one-argument counterpart.
     */
    public void verbose(Object caller, String message) {
        verbose(message);
    }

    public void debug(Object caller, String message) {
        debug(message);
    }

    public void info(Object caller, String message) {
        info(message);
    }

    public void warn(Object caller, String message) {
        warn(message);
    }

    public void error(Object caller, String message) {
        error(message);
    }

    /**
     * Each level method passes the matching android.util.Log priority constant to the shared
     * writer.
     */
    public void verbose(String message) {
        writeLog(message, Log.VERBOSE);
    }

    public void debug(String message) {
        writeLog(message, Log.DEBUG);
    }

    public void info(String message) {
        writeLog(message, Log.INFO);
    }

    public void warn(String message) {
        writeLog(message, Log.WARN);
    }

    public void error(String message) {
        writeLog(message, Log.ERROR);
    }

    public void logThrowable(Throwable tr) {
    }

}
