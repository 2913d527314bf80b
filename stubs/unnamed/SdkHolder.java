package unnamed;

import android.content.Context;

/**
 * Stand-in for the entry point of the embedded ad SDK whose leftovers are AdConfig, Logger and
 * EventParams. The SDK itself is not in the tree and cannot be had, so init only keeps the
 * application context and starts nothing.
 */
public class SdkHolder {
    public static final SdkHolder sdk = new SdkHolder();

    private Context context;

    public void init(Context context) {
        this.context = context.getApplicationContext();
        Logger2.info("SdkHolder", "ad sdk " + AdConfig.sdkVersion + " not present, nothing started");
    }
}
