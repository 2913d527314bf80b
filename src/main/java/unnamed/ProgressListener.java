/*
 * Task listener with start and stop calls, where stop carries STATUS_SUCCESS (0) or STATUS_FAILURE
 * (1) and an exception, plus progress counts.
 */
package unnamed;

public interface ProgressListener {

    static int STATUS_SUCCESS = 0;
    
    static int STATUS_FAILURE = 1;
    
    static String KEY_CURRENT = "current";
    static String KEY_TOTAL = "total";
    
    void start();
    
    void stop(int statusCode, Exception exception);
    
    void onProgres(int current, int total);
}
