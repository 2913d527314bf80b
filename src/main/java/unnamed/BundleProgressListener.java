/*
 * Receives progress either as current and total counts or packed in a Bundle, with the constants
 * holding key strings.
 */
package unnamed;

import android.os.Bundle;

public interface BundleProgressListener {

    static String KEY_CURRENT = "current";
    static String KEY_TOTAL = "total";
    
    void onProgres(Bundle bundle);
    
    void onProgres(int current, int total);
}
