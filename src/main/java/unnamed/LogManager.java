/*
 * Writes and reads event log rows through DBUtils, each scoped to the SIM that AppPreferences
 * reports as current at call time. getLogs and getDomobLogs return null on any exception, while
 * getFirstDate lets exceptions reach the caller.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;

import com.valvalio.android.sjb4g.db.DBUtils;

import java.util.HashMap;
import java.util.List;

public class LogManager {
  public static final int LOG_TYPE_1 = 1;
  public static final int LOG_TYPE_2 = 2;
  public static final int LOG_TYPE_3 = 3;
  public static final int LOG_TYPE_4 = 4;
  public static final int LOG_TYPE_5 = 5;
  private Context context;

  public LogManager(Context context) {
    this.context = context;
  }

  public List<LogEntry> getLogs(String date) {
    List<LogEntry> logItems = null;
    String dateNew = date;
    try {
      // Only the first 10 characters are used, so a 19-character date-time string is cut to its
      // first 10. A shorter string or null throws, and null is returned.
      if (10 != dateNew.length())
        dateNew = date.substring(0, 10);
      AppPreferences userConfig = AppPreferences.getInstance(this.context);
      int simid = userConfig.getCurrentSim();
      logItems = DBUtils.getEventLog(this.context, simid, dateNew);
    }
    catch (Exception e) {
      Logger2.printThrowable(e);
    }

    return logItems;
  }

  public void logEvent(int logType, String eventType, HashMap<String, String> param) {
    try {
      AppPreferences userConfig = AppPreferences.getInstance(this.context);
      int simid = userConfig.getCurrentSim();
      LogEntry logItem = new LogEntry();
      logItem.setSimId(simid);
      logItem.setType(logType);
      logItem.setEvent(eventType);
      // A null or empty map leaves the entry's param unset rather than storing an empty map.
      if ((param != null) && (param.size() > 0)) {
        logItem.setParam(param);
      }

      // The time is passed as a millisecond string and formatted by ToolsUtils.
      String dateTime = ToolsUtils.getCurrentTimeByMillisecond(String.valueOf(System.currentTimeMillis()));
      logItem.setDateTime(dateTime);
      ContentResolver contentResolver = this.context.getContentResolver();
      // The row is written through the ContentResolver, whereas the reads pass the Context.
      DBUtils.insertEventLog(contentResolver, logItem);
    }
    catch (Exception e) {
      Logger2.printThrowable(e);
    }
  }

  public String getFirstDate() {
    AppPreferences userConfig = AppPreferences.getInstance(this.context);
    int simid = userConfig.getCurrentSim();
    String dateTime = DBUtils.getFirstDate(this.context, simid);
    return dateTime;
  }

  public List<LogEntry> getDomobLogs(int curPage, int pageSize) {
    List<LogEntry> logItems = null;
    try {
      AppPreferences userConfig = AppPreferences.getInstance(this.context);
      int simid = userConfig.getCurrentSim();
      // Uses the same SIM scoping as getLogs, but is paged by curPage and pageSize rather than
      // filtered by date.
      logItems = DBUtils.getDomobEventLog(this.context, simid, curPage, pageSize);
    }
    catch (Exception e) {
      Logger2.printThrowable(e);
    }
    return logItems;
  }
}
