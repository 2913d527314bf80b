package unnamed;

import android.content.Context;

import com.valvalio.android.sjb4g.db.DBUtils;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the collected usage records to the server ("pickData") and drops them once the server
 * has taken them: the SMS query log and, on a full upload, the per-app traffic log and the daily
 * traffic rows written since the last upload.
 */
public class PickDataUploader {
    private static final String TAG = "PickDataUploader";
    /** everything that was collected */
    public static final int TYPE_ALL = 0;

    /**
     * Single process-wide instance, so one sending flag guards every caller.
     */
    private static PickDataUploader instance;
    private Context context;
    private boolean sending = false;

    private PickDataUploader(Context context) {
        // Application context, so the singleton holds on to no Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized PickDataUploader getInstance(Context context) {
        if (null == instance) {
            instance = new PickDataUploader(context);
        }
        return instance;
    }

    /**
     * @param type TYPE_ALL for every record; any other value sends the SMS query log only
     */
    public synchronized void sendPickData2Server(int type) {
        // One upload at a time. A call made during an upload returns at once, and its records wait
        // for the next call.
        if (sending) {
            return;
        }
        final List<String> infoList = new ArrayList<String>();
        final boolean hasSmsLogs;
        List<SmsLogEntry> smsLogs = DBUtils.getLogSmsItems(context);
        for (SmsLogEntry log : smsLogs) {
            infoList.add(CryptoHelper.requestMessage(log));
        }
        // Captured by the callback, so SMS rows are deleted only when some were sent.
        hasSmsLogs = !smsLogs.isEmpty();
        boolean hasTrafficLog = false;
        // Highest day-row id sent. It stays -1 when no day row goes out, and the saved id is then
        // left alone.
        int lastDataId = -1;
        if (TYPE_ALL == type) {
            List<String> trafficLog = NetTrafficUtils.getLogTrafficList(context);
            hasTrafficLog = !trafficLog.isEmpty();
            infoList.addAll(trafficLog);
            List<TrafficInfo> days = DBUtils.getNetTrafficData(context,
                    AppPreferences.getInstance(context).readNetTrafficDataId());
            // Start of today: the first ten characters of the current date string with " 00:00:00"
            // appended.
            long today = NetTrafficUtils.getDateByString(NetTrafficUtils.getCurrentDate().substring(0, 10) + " 00:00:00");
            for (TrafficInfo day : days) {
                // today's row is still growing; it is sent once the day is over
                if (day.getGenerationTime() >= today) {
                    // break, not continue: no row after the first one from today is sent.
                    break;
                }
                infoList.add(CryptoHelper.requestMessage(day));
                lastDataId = Math.max(lastDataId, day.getId());
            }
        }
        if (infoList.isEmpty()) {
            return;
        }
        final boolean clearTrafficLog = hasTrafficLog;
        final int uploadedDataId = lastDataId;
        PickDataRequest request = new PickDataRequest();
        request.setInfoList(infoList);
        // Set only when a request really goes out; after() clears it.
        sending = true;
        MappManager.getInstance().callMapp(request, new TaskListener() {
            @Override
            public void before() {
            }

            @Override
            public void after(BaseResponse response) {
                synchronized (PickDataUploader.this) {
                    // Cleared under the same lock as the check above, on success and on failure
                    // alike.
                    sending = false;
                }
                // On failure nothing is deleted and the saved id stays unchanged, so the records
                // are collected again next time.
                if (null == response || 0 != response.getErrorCode()) {
                    Logger2.debug(TAG, "pickData not accepted, records kept");
                    return;
                }
                if (hasSmsLogs) {
                    DBUtils.deleteAllLogSmsItems(context);
                }
                if (clearTrafficLog) {
                    NetTrafficUtils.clearNettrafficLog(context);
                }
                if (uploadedDataId >= 0) {
                    AppPreferences.getInstance(context).saveNetTrafficDataId(uploadedDataId);
                }
            }
        });
    }
}
