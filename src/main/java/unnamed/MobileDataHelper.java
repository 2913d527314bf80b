package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The mobile-data switch. The platform lets only privileged apps change it; when the app is not
 * allowed and a screen is showing, the system's mobile-network settings are opened instead.
 */
public class MobileDataHelper {
    private static final String TAG = "MobileDataHelper";

    private MobileDataHelper() {
    }

    /**
     * Turns mobile data on or off. Throws SecurityException when the app may not change it and no
     * screen can show the settings.
     */
    public static void setMobileDataEnabled(Context context, boolean enabled) throws Exception {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            tm.setDataEnabledForReason(TelephonyManager.DATA_ENABLED_REASON_USER, enabled);
            Logger2.debug(TAG, "mobile data enabled=" + enabled);
        } catch (SecurityException e) {
            // Only an Activity can start the settings screen without FLAG_ACTIVITY_NEW_TASK, so
            // any other context gets the exception back.
            if (!(context instanceof Activity)) {
                throw e;
            }
            // The failure is logged and the user changes mobile data by hand in the opened
            // settings screen.
            Logger2.printThrowable(e);
            context.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
        }
    }
}
