package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficUtils;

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
        int type = NetTrafficUtils.getCurrentConnectionType(context);
        // -1 means there is no active connection.
        if (-1 == type) {
            return TYPE_NONE;
        }
        // Any other type, such as Ethernet or Bluetooth, is reported as Wi-Fi.
        return ConnectivityManager.TYPE_MOBILE == type ? TYPE_MOBILE : TYPE_WIFI;
    }
}
