package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Traffic correction state: the time of the last correction per SIM (epoch ms, 0 = never) and the
 * pending result of a "precise" SMS that gave only the used (mode 2) or only the remaining
 * (mode 3) traffic, with its byte value.
 */
public class GprsPreference {
    private static final String PREFS_NAME = "gprs_preference";
    private static final String KEY_GPRS_UPDATE_TIME = "GPRS_UPDATE_TIME_";
    private static final String KEY_RECEIVER_SET_MODE = "GPRS_RECEIVER_SET_MODE";
    private static final String KEY_RECEIVER_SET_VALUE = "GPRS_RECEIVER_SET_VALUE";

    private static GprsPreference instance;
    private SharedPreferences preferences;

    private GprsPreference(Context context) {
        // Uses the application context, so the process-wide singleton never holds an Activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so only one instance is made. Only the first caller's context is used; later
     * contexts are ignored.
     */
    public static synchronized GprsPreference getInstance(Context context) {
        if (null == instance) {
            instance = new GprsPreference(context);
        }
        return instance;
    }

    /**
     * The time is kept as text; a value that does not parse throws NumberFormatException.
     */
    public long getGPRS_UPDATE_TIME(String simId) {
        // A SIM with no stored time reads "0", i.e. never corrected.
        return Long.parseLong(preferences.getString(KEY_GPRS_UPDATE_TIME + simId, "0"));
    }

    public void setGPRS_UPDATE_TIME(String simId, long time) {
        // Stored as text, so reads must parse it. commit() writes before returning.
        preferences.edit().putString(KEY_GPRS_UPDATE_TIME + simId, String.valueOf(time)).commit();
    }

    public int getGprsReceiverSetMode() {
        // Reads 0 when nothing has been stored.
        return preferences.getInt(KEY_RECEIVER_SET_MODE, 0);
    }

    public void setGprsReceiverSetMode(int mode) {
        preferences.edit().putInt(KEY_RECEIVER_SET_MODE, mode).commit();
    }

    public long getGprsReceiverSetValue() {
        return preferences.getLong(KEY_RECEIVER_SET_VALUE, 0L);
    }

    public void setGprsReceiverSetValue(long value) {
        preferences.edit().putLong(KEY_RECEIVER_SET_VALUE, value).commit();
    }
}
