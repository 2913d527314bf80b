package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the phone is connected to.
 */
public class NetworkUtil {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_MOBILE = 1;
    public static final int TYPE_WIFI = 2;

    private NetworkUtil() {
    }

    /**
     * @return 0 no network, 1 mobile network, 2 Wi-Fi (or any other non-mobile network)
     */
    public static int getTypeNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null == cm ? null : cm.getActiveNetworkInfo();
        if (null == info || !info.isConnected()) {
            return TYPE_NONE;
        }
        return ConnectivityManager.TYPE_MOBILE == info.getType() ? TYPE_MOBILE : TYPE_WIFI;
    }
}
