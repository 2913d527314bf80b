/*
 * Holds shared constants: activity identifiers, a broadcast action, names of local JSON files with
 * their method keys, a request code, and three working directories under external storage. Only
 * the directory paths are computed, once, when the class loads.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

public class AppConstants {
    // Activity identifiers
    public static final String MESSAGE_DETAIL_ACTIVITY = "Message_Detail_Activity";
    public static final String APP_DETAIL_ACTIVITY = "App_Detail_Activity";
    public static final String MAIN_TAB_ACTIVITY = "Main_Tab_Activity";

    // 下载进度广播
    public static final String DOWNLOAD_PROGRESS_ACTION = "com.valvalio.App_Download_Progress_Broadcast";
    public static final String GOOGLE_VOICE_INSTALL_ACTION = "InstallGoogleVoicePackage";
    public static final String GOOGLE_VOICE_APK_NAME = "com.google.android.voicesearch.apk";
    public static final int ACTIVITY_REQUEST_CODE = 1234;

    public static final String PRODUCT_PACKAGE_LOCAL_METHOD = "ProductPackage_Local_Method";
    public static final String PRODUCT_PACKAGE_FILE_NAME = "ProductPackage.json";

    public static final String PRODUCT_PACKAGE2_LOCAL_METHOD = "ProductPackage2_Local_Method";
    public static final String PRODUCT_PACKAGE2_FILE_NAME = "ProductPackage2.json";

    public static final String CARRIER_CORRECT_DATA_LOCAL_METHOD = "CarrierCorrectDataLocal_Method";
    public static final String CARRIER_CORRECT_DATA_FILE_NAME = "correctDataLocal.json";

    /**
     * Read once at class initialisation, so the three directory paths below keep whatever root the
     * device reported at that moment.
     */
    private static final String EXTERNAL_STORAGE_ROOT = Environment.getExternalStorageDirectory()
            .toString();
    // The directory for temp files.
    public static final String TEMP_DIR = EXTERNAL_STORAGE_ROOT + File.separator + "SJB"
            + File.separator + "Temp";

    // The image cache directory.
    public static final String IMAGE_CACHE_DIR = EXTERNAL_STORAGE_ROOT + File.separator + "SJB"
            + File.separator + "ImageCache";

    // The download directory.
    public static final String DOWNLOAD_DIR = EXTERNAL_STORAGE_ROOT + File.separator + "SJB"
            + File.separator + "Download";
}
