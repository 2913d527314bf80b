package unnamed;

import android.content.ContentResolver;
import android.content.Context;

import com.valvalio.android.sjb4g.db.DbHelper;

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

  public List<LogItem> getLogs(String date) {
    List<LogItem> logItems = null;
    String dateNew = date;
    try {
      // Only the first 10 characters are used as the date key. A string shorter than 10 throws,
      // and null is returned.
      if (10 != dateNew.length())
        dateNew = date.substring(0, 10);
      UserConfig userConfig = UserConfig.getInstance(this.context);
      int simid = userConfig.getCurrentSim();
      logItems = DbHelper.getEventLog(this.context, simid, dateNew);
    }
    catch (Exception e) {
      Logger.printThrowable(e);
    }

    return logItems;
  }

  public void logEvent(int logType, String eventType, HashMap<String, String> param) {
    try {
      UserConfig userConfig = UserConfig.getInstance(this.context);
      int simid = userConfig.getCurrentSim();
      LogItem logItem = new LogItem();
      logItem.setSimId(simid);
      logItem.setType(logType);
      logItem.setEvent(eventType);
      if ((param != null) && (param.size() > 0)) {
        logItem.setParam(param);
      }

      // The time is passed as a millisecond string and formatted by AppUtils.
      String dateTime = AppUtils.getCurrentTimeByMillisecond(String.valueOf(System.currentTimeMillis()));
      logItem.setDateTime(dateTime);
      ContentResolver contentResolver = this.context.getContentResolver();
      DbHelper.insertEventLog(contentResolver, logItem);
    }
    catch (Exception e) {
      Logger.printThrowable(e);
    }
  }

  public String getFirstDate() {
    UserConfig userConfig = UserConfig.getInstance(this.context);
    int simid = userConfig.getCurrentSim();
    String dateTime = DbHelper.getFirstDate(this.context, simid);
    return dateTime;
  }

  /**
   * Reads the paged event log for the current SIM only.
   */
  public List<LogItem> getDomobLogs(int curPage, int pageSize) {
    List<LogItem> logItems = null;
    try {
      UserConfig userConfig = UserConfig.getInstance(this.context);
      int simid = userConfig.getCurrentSim();
      logItems = DbHelper.getDomobEventLog(this.context, simid, curPage, pageSize);
    }
    catch (Exception e) {
      Logger.printThrowable(e);
    }
    return logItems;
  }
}
