/*
 * Holds fixed settings as public static fields: type and format codes, platform and build
 * identifiers, endpoint templates and numeric limits. Most fields are final compile-time
 * constants, but the endpoint strings are plain statics, so any code may reassign them and every
 * later reader sees the new value.
 */
package unnamed;

public class AdConfig {

    public static final int apiVersion = 1;

    public static final String hvType = "hv";
    public static final String iadType = "iad";
    public static final String ltxType = "ltx";

    public static final String laType = "la";
    public static final String expandType = "expd";
    public static final String splashType = "spi";
    public static final String inAppType = "inapp";
    public static final String gifFormat = "gif";
    public static final String gdType = "gd";

    public static final String wvlType = "wvl";
    public static final String downloadType = "download";
    public static final String tpupType = "tpup";
    public static final String launchType = "launch";
    public static final String urlType = "url";

    public static final String platform = "android";
    /**
     * Kept as a String so the leading zero survives; parsing it as an int would drop it.
     */
    public static final String sdkVersion = "020100";
    public static final String sdkReleaseDate = "20131101";
    public static final String sdkBuildDate = "20140217";
    public static final String language = "zh";

    public static final String onlineEnvironment = "online";

   /**
    * Each endpoint string carries one %s slot, so it has to be filled (for example with
    * String.format) before use, and the Inc variants add a fixed port. Unlike the rest of the
    * class, these fields are not final.
    */
   public static String reportBaseUrl = "http://r.%s.cn/a/";
    public static String eventUrl = "http://e.%s.cn/aw/event";
    public static String clickUrl = "http://e.%s.cn/aw/clk";
    public static String impressionUrl = "http://e.%s.cn/aw/imp";
   public static String debugUrl = "http://192.168.1.203:8080/q";
    public static String eventUrlInc = "http://%s-inc.cn:8080/aw/event";
    public static String clickUrlInc = "http://%s-inc.cn:8080/aw/clk";
    public static String impressionUrlInc = "http://%s-inc.cn:8080/aw/imp";


    public static final String signKey = "YOUR_SIGN_KEY";
    public static final boolean debugEnabled = true;


    
    public static final int cacheLimit = 30;
    
    /**
     * The product is computed in int arithmetic and only then widened to long: 1000*60*60*24 =
     * 86,400,000 fits below Integer.MAX_VALUE. The same int product for 25 days (2,160,000,000)
     * would overflow before widening, while 24 days still fits.
     */
    public static final long oneDayMillis = 1000 * 60 * 60 * 24;

    public static final String mraidVersion = "mraid1";
}
