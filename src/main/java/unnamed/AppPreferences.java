/*
 * Keeps the app's settings and per-SIM state in one private SharedPreferences file, reached
 * through a single process-wide instance that getInstance creates on first call. Most methods come
 * in save/read pairs over fixed or composed keys; each save puts into one shared Editor and
 * commits at once, returning commit's result, while each read supplies its own default. Per-SIM
 * values are keyed either by a SIM index (0 versus any other value, or the number appended) or by
 * an IMSI string. Time-of-day settings are stored as full "yyyy-MM-dd HH:mm:ss" timestamps rolled
 * forward to their next occurrence and read back whole or cut to "HH:mm". Two larger objects go
 * through ToolsUtils files instead: SMS package data as object files and auto-order product info
 * as Java-serialized bytes.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppPreferences {
    /**
     * These key strings are what is on disk, so renaming one makes every value saved under the old
     * string unreadable; treat them as persistent identifiers, not labels.
     */
    private static final String BOLTON_ORDER_INFO_KEY = "bolton_order_info";
    private static final String IS_PROMPT_DAY_KEY = "ispromptday";
    private static final String IS_PROMPT_MONTH_KEY = "ispromptmonth";
    private static final String LOADING_PAGE_KEY = "loading_page";
    private static final String ERASER_PIC_KEY = "eraser_pic";
    private static final String IS_PROMPT_MONTH_EXCESS_KEY = "ispromptmonthexcess";
    private static final String USER_SCORE_KEY = "key_userscore";
    private static final String LOCK_PROMPT_KEY = "key_lock_prompt";
    private static final String BIND_NOTIFICATION_KEY = "key_bind_notification";
    private static final String PROJECT_CONNECT_PANEL_KEY = "PROJECT_CONNECT_PANEL";
    private static final String PROJECT_ALERT_PANEL_KEY = "PROJECT_ALERT_PANEL";
    private static final String OPEN_AUTO_ORDER_KEY = "OPEN_AUTO_ORDER";
    private static final String OPEN_AUTO_LEISURE_TIME_KEY = "OPEN_AUTO_LEISURE_TIME";
    private static final String AUTO_ORDER_PERCENT_ALERT_KEY = "AUTO_ORDER_PERCENT_ALERT";
    private static final String FIRST_INSTALL_DATE_KEY = "FIRST_INSTALL_DATE";
    private static final String AUTO_PERCENT_ALERT_FLOW_VALUE_KEY = "AUTO_PERCENT_ALERT_FLOW_VALUE";
    private static final String BOTTLE_TIPS_KEY = "tips_bottle";
    private static final String TEXT_TIPS_KEY = "tips_text";
    private static final String NO_USEABLE_KEY = "no_useable";
    /**
     * Public so other code can name the raw keys; setScreenWidthAndHeight always writes this key
     * together with SCREEN_HEIGHT_KEY in one commit.
     */
    public static final String SCREEN_WIDTH_KEY = "SCREEN_WIDTH";
    public static final String SCREEN_HEIGHT_KEY = "SCREEN_HEIGHT";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; the time-of-day save and read methods add it to a
     * timestamp that is already past to move it to the same clock time tomorrow.
     */
    private static final long MILLIS_PER_DAY = 86400000L;
    private static final String DAY_ACCOUNT_KEY = "DAY_ACCOUNT";
    private static final String CALIBRA_FREQUENCY_KEY = "CALIBRA_FREQUENCY";
    private static final String FLOW_PACKAGE_SMS_KEY = "FLOW_PACKAGE_SMS";
    private static final String AUTO_LEISURE_TIME_END_KEY = "AUTO_LEISURE_TIME_END";
    private static final String AUTO_LEISURE_TIME_START_KEY = "AUTO_LEISURE_TIME_START";
    private static final String PROMPT_STATUS_PROVINCE_ROAMING_KEY = "PROMPT_STATUS_PROVINCE_ROAMING";
    private static final String PROVINCE_ROAMING_NOTICE_KEY = "PROVINCE_ROAMING_NOTICE";
    private static final String PROMPT_STATUS_AUTO_ORDER_KEY = "PROMPT_STATUS_AUTO_ORDER";
    private static final String REPORT_STATUS_SMS_PARSE_KEY = "REPORT_STATUS_SMS_PARSE";
    private static final String SHOW_PULL_GUIDE_STATUS_KEY = "SHOW_PULL_GUIDE_STAUS";
    private static final String CURRENT_SELECTOR_ID_KEY = "CURRENT_SELECTOR_ID";
    private static final String BIND_PHONE_NUM_KEY = "BIND_PHONE_NUM";
    private static final String USER_SYNC_STATUS_KEY = "USER_SYNC_STATUS";
    private static final String USER_NICK_NAME_KEY = "USER_NICK_NAME";
    private static final String USER_PORTRAIT_PATH_KEY = "USER_PORTRAIT_PATH";
    private static final String USER_CHARACTERS_KEY = "USER_CHARACTERS";
    private static final String ACTION_POINTS_KEY = "ACTION_POINTS";
    private static final String USER_POINTS_KEY = "USER_POINTS";
    private static final String USER_EXCHANGED_KEY = "USER_EXCHANGED";
    /**
     * Read only in the constructor, so changing it later has no effect; a different name would
     * open a separate, empty preferences file.
     */
    private String  preferencesName          = "my_police";
    /**
     * Holds whichever Context reached getInstance first; later calls with other contexts do not
     * replace it. Used by getAppVersionName and the product-info file methods.
     */
    private Context context;
    private SharedPreferences preferences;
    /**
     * One Editor created at construction and shared by every save method; puts pile up on it until
     * a commit, and a commit writes every pending put, including any another thread has placed in
     * between.
     */
    private SharedPreferences.Editor editor;
    private static AppPreferences     instance;
    private AppPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }
    /**
     * Lazily builds the instance under the class lock so concurrent first calls cannot create two;
     * the context argument matters only on the call that builds it.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (null == instance) {
            instance = new AppPreferences(context);
        }
        return instance;
    }
    /**
     * commit() writes synchronously on the calling thread and returns true when the change reached
     * storage; the boolean results in this class pass that value on.
     */
    public boolean saveUserState(String userState) {
        editor.putString("State", userState);
        return editor.commit();
    }
    public String readUserState() {
        return preferences.getString("State", "1");
    }
    /**
     * The SIM index becomes part of the key, e.g. sim 1 gives "AppUserId_1"; a never-saved SIM
     * reads as "0".
     */
    public boolean saveAppUserId(int sim, String userId) {
        String key = "AppUserId_" + String.valueOf(sim);
        editor.putString(key, userId);
        return editor.commit();
    }
    public String readAppUserId(int sim) {
        String key = "AppUserId_" + String.valueOf(sim);
        return preferences.getString(key, "0");
    }
    public boolean saveUserImsi(int sim, String lastImsi) {
        // Only sim 0 maps to "IMSI"; every other value, such as 1 or -1, shares the "IMSI_EXTRA"
        // slot, and readUserImsi uses the same split.
        if (sim == 0) {
            editor.putString("IMSI", lastImsi);
        } else {
            editor.putString("IMSI_EXTRA", lastImsi);
        }
        return editor.commit();
    }
    public String readUserImsi(int sim) {
        if (sim == 0) {
            return preferences.getString("IMSI", "");
        } else {
            return preferences.getString("IMSI_EXTRA", "");
        }
    }
    /**
     * Same two-way split as the IMSI methods: sim 0 uses "SLOT", any other sim uses "SLOT_EXTRA";
     * unset slots read as 0.
     */
    public boolean saveSimSlot(int sim, int slot) {
        if (sim == 0) {
            editor.putInt("SLOT", slot);
        } else {
            editor.putInt("SLOT_EXTRA", slot);
        }
        return editor.commit();
    }
    public int readSimSlot(int sim) {
        if (sim == 0) {
            return preferences.getInt("SLOT", 0);
        } else {
            return preferences.getInt("SLOT_EXTRA", 0);
        }
    }
    /**
     * Reverse lookup from a slot number to a SIM index. Example with SLOT=2 and SLOT_EXTRA=5: slot
     * 5 gives 1, slot 2 gives 0, and an unmatched slot 7 also gives 0. SLOT is checked first, so
     * if both hold the same slot the answer is 0, and with nothing stored slot 0 matches the 0
     * default and gives 0.
     */
    public int readSimBySlot(int slot) {
        if (slot == preferences.getInt("SLOT", 0)) {
            return 0;
        } else if (slot == preferences.getInt("SLOT_EXTRA", 0)) {
            return 1;
        }
        return 0;
    }
    /**
     * Returns the same values as readSimSlot for every sim argument.
     */
    public int getSlotBySim(int sim) {
        if (sim == 0) {
            return preferences.getInt("SLOT", 0);
        }
        return preferences.getInt("SLOT_EXTRA", 0);
    }
    /**
     * String.format builds "PROVINCE_CODE_" plus the IMSI; a null IMSI becomes the literal text
     * "null", so it still reads and writes a real key rather than failing.
     */
    public boolean saveSimProvinceCode(String imsi, String provinceCode) {
        String key = String.format("%s_%s", "PROVINCE_CODE", imsi);
        editor.putString(key, provinceCode);
        return editor.commit();
    }
    public String readSimProvinceCode(String imsi) {
        String key = String.format("%s_%s", "PROVINCE_CODE", imsi);
        return preferences.getString(key, "");
    }
    /**
     * Same key scheme as the province code with the "OPERATOR_CODE" prefix; unknown IMSIs read as
     * an empty string.
     */
    public boolean saveSimOperatorCode(String imsi, String operatorCode) {
        String key = String.format("%s_%s", "OPERATOR_CODE", imsi);
        editor.putString(key, operatorCode);
        return editor.commit();
    }
    public String readSimOperatorCode(String imsi) {
        String key = String.format("%s_%s", "OPERATOR_CODE", imsi);
        return preferences.getString(key, "");
    }
    public boolean saveUserBaiduPushName(String baiduPushName) {
        editor.putString("UserBaiduPushName", baiduPushName);
        return editor.commit();
    }
    public String readUserBaiduPushName() {
        return preferences.getString("UserBaiduPushName", "0");
    }
    /**
     * Synchronized on the instance, as is getCurrentSim; the other methods here take no lock, so
     * this only orders these two against each other.
     */
    public synchronized boolean setCurrentSim(int sim) {
        editor.putInt("CurrentSim", sim);
        return editor.commit();
    }
    public synchronized int getCurrentSim() {
        // -1 signals that no current SIM has ever been saved.
        int sim = preferences.getInt("CurrentSim", -1);
        return sim;
    }
    public boolean saveUserNotifiBarStatus(String NotifiBarStatus) {
        editor.putString("NotifiBarStatus", NotifiBarStatus);
        return editor.commit();
    }
    public String readUserNotifiBarStatus() {
        String str = preferences.getString("NotifiBarStatus", "1");
        return str;
    }
    public boolean saveOpenNotifiBarStatus(String NotifiBarStatus) {
        editor.putString("OpenNotifiBar", NotifiBarStatus);
        return editor.commit();
    }
    public String readOpenNotifiBarStatus() {
        String str = preferences.getString("OpenNotifiBar", "1");
        return str;
    }
    public boolean saveUserDropzoneStatus(String DropzoneStatus) {
        editor.putString("DropzoneStatus", DropzoneStatus);
        return editor.commit();
    }
    public String readUserDropzoneStatus() {
        return preferences.getString("DropzoneStatus", "0");
    }
    public boolean saveUserDropzoneDesktopStatus(String DropzoneDesktopStatus) {
        editor.putString("DropzoneDesktopStatus", DropzoneDesktopStatus);
        return editor.commit();
    }
    public String readUserDropzoneDesktopStatus() {
        return preferences.getString("DropzoneDesktopStatus", "0");
    }
    public boolean saveUserFlowPromptStatus(String FlowPromptStatus) {
        editor.putString("FlowPromptStatus", FlowPromptStatus);
        return editor.commit();
    }
    public String readUserFlowPromptStatus() {
        return preferences.getString("FlowPromptStatus", "1");
    }
    public boolean saveUserFlowAutoCorrectStatus(String AutoCorrectStatus) {
        editor.putString("AutoCorrectStatus", AutoCorrectStatus);
        return editor.commit();
    }
    public String readUserFlowAutoCorrectStatus() {
        return preferences.getString("AutoCorrectStatus", "1");
    }
    /**
     * Flow amounts are kept as strings; the "0.0" default reads as a number for callers that parse
     * it.
     */
    public boolean saveUserMonthFlowValue(String MonthFlowValue) {
        editor.putString("MonthFlowValue", MonthFlowValue);
        return editor.commit();
    }
    public String readUserMonthFlowValue() {
        return preferences.getString("MonthFlowValue", "0.0");
    }
    public boolean saveUserDayFlowValue(String DayFlowValue) {
        editor.putString("DayFlowValue", DayFlowValue);
        return editor.commit();
    }
    public String readUserDayFlowValue() {
        return preferences.getString("DayFlowValue", "0.0");
    }
    public boolean saveUserPromptActionValue(int PromptActionValue) {
        editor.putInt("PromptAction", PromptActionValue);
        return editor.commit();
    }
    public int readUserPromptActionValue() {
        return preferences.getInt("PromptAction", 2000);
    }
    public boolean saveAutoCorrectFrequency(int frequencyId) {
        editor.putInt("AutoCorrectFrequency", frequencyId);
        return editor.commit();
    }
    public int readAutoCorrectFrequency() {
        return preferences.getInt("AutoCorrectFrequency", 100);
    }
    /**
     * Prefixes today's date to the given time, e.g. "21:30:00" is stored as "yyyy-MM-dd 21:30:00"
     * with the current date; whatever format the caller passes after the space is kept unchanged.
     */
    public boolean saveAutoCorrectTime(String timeString) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String current = df.format(new Date(System.currentTimeMillis()));
        editor.putString("AutoCorrectTime", current + " " + timeString);
        return editor.commit();
    }
    /**
     * Returns only the time part. With nothing stored, the default "today 21:00:00" becomes
     * "21:00:00"; a stored "21:30" is first widened to "today 21:30:00" and then also cut after
     * the date.
     */
    public String readAutoCorrectTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String current = df.format(new Date(System.currentTimeMillis()));
        String correct = preferences.getString("AutoCorrectTime", current + " 21:00:00");
        // A stored value of exactly 5 characters is taken as bare "HH:mm" and given today's date
        // and ":00" seconds so the cut below lands on the time.
        if (correct != null && 5 == correct.length()) {
            correct = String.format("%s %s:00", current, correct);
        }
        // Index 11 skips "yyyy-MM-dd" (10 characters) and the space; a value shorter than 11
        // characters is returned unchanged, and one of exactly 11 becomes empty.
        if (!TextUtils.isEmpty(correct) && correct.length() >= 11) {
            correct = correct.substring(11);
        }
        return correct;
    }
    /**
     * Same lookup and 5-character widening as readAutoCorrectTime but keeps the date, returning
     * the full "yyyy-MM-dd HH:mm:ss" text.
     */
    public String readWholeAutoCorrectBaseTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String current = df.format(new Date(System.currentTimeMillis()));
        String correct = preferences.getString("AutoCorrectTime", current + " 21:00:00");
        if (correct != null && 5 == correct.length()) {
            correct = String.format("%s %s:00", current, correct);
        }
        return correct;
    }
    public boolean saveAutoCorrectDate(String dateString) {
        editor.putString("AutoCorrectDate", dateString);
        return editor.commit();
    }
    /**
     * The default is computed at call time, so a never-saved date always reads as today in
     * "-"-separated form; the two base-date readers below work the same way.
     */
    public String readAutoCorrectDate() {
        String dateString = ToolsUtils.getCurrentSystemDateByBreakCharacter("-");
        return preferences.getString("AutoCorrectDate", dateString);
    }
    public boolean saveFlowPromptDayBaseDate(String baseDate) {
        editor.putString("FlowPromptDayBaseDate", baseDate);
        return editor.commit();
    }
    public String readFlowPromptDayBaseDate() {
        String baseDate = ToolsUtils.getCurrentSystemDateByBreakCharacter("-");
        return preferences.getString("FlowPromptDayBaseDate", baseDate);
    }
    public boolean saveFlowPromptMonthBaseDate(String baseDate) {
        editor.putString("FolwPromptMonthBaseDate", baseDate);
        return editor.commit();
    }
    public String readFlowPromptMonthBaseDate() {
        String baseDate = ToolsUtils.getCurrentSystemDateByBreakCharacter("-");
        return preferences.getString("FolwPromptMonthBaseDate", baseDate);
    }
    /**
     * Counters default to 0 when never saved; the save methods overwrite rather than increment, so
     * callers read, change and save.
     */
    public boolean saveFlowPromptDayNumber(int number) {
        editor.putInt("FolwPromptDayNumber", number);
        return editor.commit();
    }
    public int readFlowPromptDayNumber() {
        return preferences.getInt("FolwPromptDayNumber", 0);
    }
    public boolean saveFlowPromptMonthNumber(int number) {
        editor.putInt("FolwPromptMonthNumber", number);
        return editor.commit();
    }
    public int readFlowPromptMonthNumber() {
        return preferences.getInt("FolwPromptMonthNumber", 0);
    }
    public boolean saveVersionDate(String dataString) {
        editor.putString("VersionDate", dataString);
        return editor.commit();
    }
    public String readVersionDate() {
        return preferences.getString("VersionDate", "1900-01-01 00:00:00");
    }
    public boolean saveVersionDate2(String dataString) {
        editor.putString("VersionDate2", dataString);
        return editor.commit();
    }
    public String readVersionDate2() {
        return preferences.getString("VersionDate2", "1900-01-01 00:00:00");
    }
    public boolean saveAutoDisconnectStatus(String AutoDisconnectStatus) {
        editor.putString("AutoDisconnectStatus", AutoDisconnectStatus);
        return editor.commit();
    }
    public String readAutoDisconnectStatus() {
        return preferences.getString("AutoDisconnectStatus", "0");
    }
    /**
     * Builds today's timestamp from an "HH:mm" argument, e.g. "23:30" becomes "yyyy-MM-dd
     * 23:30:00". At 10:00 that is still ahead and is stored as is; at 23:45 it is past and is
     * stored as tomorrow 23:30:00.
     */
    public boolean saveAutoDisconnectStartTime(String StartTimeString) {
        long currentTimeMills = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String current = df.format(new Date(currentTimeMills));
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startTimingString = current + " " + StartTimeString + ":00";
        // If parsing fails the value stays 0, which is never later than now, so the else branch
        // stores the epoch plus one day, formatted in the local time zone.
        long startTimingLong = 0;
        try {
            startTimingLong = df1.parse(startTimingString).getTime();
        } catch (ParseException e) {
        }
        // A time that has already passed today is stored for the next day.
        if (startTimingLong > currentTimeMills) {
            editor.putString("AutoDisconnectStartTime", startTimingString);
        } else {
            String startTimingNewString = df1.format(new Date(startTimingLong + MILLIS_PER_DAY));
            editor.putString("AutoDisconnectStartTime", startTimingNewString);
        }
        return editor.commit();
    }
    /**
     * The default is today's 22:00 if that is still ahead, else tomorrow's; a stored value takes
     * precedence. substring(11, 16) returns "HH:mm" and needs at least 16 characters, so a shorter
     * stored value throws StringIndexOutOfBoundsException.
     */
    public String readAutoDisconnectStartTimeUI() {
        long currentTimeMills = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String current = df.format(new Date(currentTimeMills));
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startTimingString = current + " 22:00:00";
        long startTimingLong = 0;
        try {
            startTimingLong = df1.parse(startTimingString).getTime();
        } catch (ParseException e) {
        }
        String returnString;
        if (startTimingLong > currentTimeMills) {
            returnString = preferences.getString("AutoDisconnectStartTime", startTimingString);
            return returnString.substring(11, 16);
        } else {
            String startTimingNewString = df1.format(new Date(startTimingLong + MILLIS_PER_DAY));
            returnString = preferences.getString("AutoDisconnectStartTime", startTimingNewString);
            return returnString.substring(11, 16);
        }
    }
    /**
     * Same default choice as readAutoDisconnectStartTimeUI but returns the whole "yyyy-MM-dd
     * HH:mm:ss" string, which callers can parse back into a timestamp.
     */
    public String readAutoDisconnectStartTime() {
        long currentTimeMills = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String current = df.format(new Date(currentTimeMills));
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startTimingString = current + " 22:00:00";
        long startTimingLong = 0;
        try {
            startTimingLong = df1.parse(startTimingString).getTime();
        } catch (ParseException e) {
        }
        if (startTimingLong > currentTimeMills) {
            return preferences.getString("AutoDisconnectStartTime", startTimingString);
        } else {
            String startTimingNewString = df1.format(new Date(startTimingLong + MILLIS_PER_DAY));
            return preferences.getString("AutoDisconnectStartTime", startTimingNewString);
        }
    }
    /**
     * Same next-occurrence rule as saveAutoDisconnectStartTime, applied to the end time; readers
     * default it to 07:00 instead of 22:00.
     */
    public boolean saveAutoDisconnectEndTime(String EndTimeString) {
        long currentTimeMills = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String current = df.format(new Date(currentTimeMills));
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTimingString = current + " " + EndTimeString + ":00";
        long endTimingLong = 0;
        try {
            endTimingLong = df1.parse(endTimingString).getTime();
        } catch (ParseException e) {
        }
        if (endTimingLong > currentTimeMills) {
            editor.putString("AutoDisconnectEndTime", endTimingString);
        } else {
            String endTimingNewString = df1.format(new Date(endTimingLong + MILLIS_PER_DAY));
            editor.putString("AutoDisconnectEndTime", endTimingNewString);
        }
        return editor.commit();
    }
    /**
     * Default is today's 07:00 if still ahead, else tomorrow's; the result is cut to "HH:mm" with
     * the same 16-character requirement as the start-time reader.
     */
    public String readAutoDisconnectEndTimeUI() {
        String endTimeString;
        long currentTimeMills = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String current = df.format(new Date(currentTimeMills));
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTimingString = current + " 07:00:00";
        long endTimingLong = 0;
        try {
            endTimingLong = df1.parse(endTimingString).getTime();
        } catch (ParseException e) {
        }
        if (endTimingLong > currentTimeMills) {
            endTimeString = preferences.getString("AutoDisconnectEndTime", endTimingString);
            return endTimeString.substring(11, 16);
        } else {
            String endTimingNewString = df1.format(new Date(endTimingLong + MILLIS_PER_DAY));
            endTimeString = preferences.getString("AutoDisconnectEndTime", endTimingNewString);
            return endTimeString.substring(11, 16);
        }
    }
    public String readAutoDisconnectEndTime() {
        long currentTimeMills = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String current = df.format(new Date(currentTimeMills));
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTimingString = current + " 07:00:00";
        long endTimingLong = 0;
        try {
            endTimingLong = df1.parse(endTimingString).getTime();
        } catch (ParseException e) {
        }
        if (endTimingLong > currentTimeMills) {
            return preferences.getString("AutoDisconnectEndTime", endTimingString);
        } else {
            String endTimingNewString = df1.format(new Date(endTimingLong + MILLIS_PER_DAY));
            return preferences.getString("AutoDisconnectEndTime", endTimingNewString);
        }
    }
    /**
     * Per-IMSI variant: the IMSI is appended to "AUTO_LEISURE_TIME_END" with no separator, and a
     * past time of day rolls to tomorrow as in the disconnect methods.
     */
    public boolean saveAutoLeisureTimeEnd(String imsi, String EndTimeString) {
        long currentTimeMills = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String current = df.format(new Date(currentTimeMills));
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTimingString = current + " " + EndTimeString + ":00";
        long endTimingLong = 0;
        try {
            endTimingLong = df1.parse(endTimingString).getTime();
        } catch (ParseException e) {
        }
        if (endTimingLong > currentTimeMills) {
            editor.putString(AUTO_LEISURE_TIME_END_KEY + imsi, endTimingString);
        } else {
            String endTimingNewString = df1.format(new Date(endTimingLong + MILLIS_PER_DAY));
            editor.putString(AUTO_LEISURE_TIME_END_KEY + imsi, endTimingNewString);
        }
        return editor.commit();
    }
    /**
     * Defaults to the next 07:00 like readAutoDisconnectEndTime, but the key includes the IMSI and
     * the cut is guarded.
     */
    public String readAutoLeisureTimeEnd(String imsi) {
        long currentTimeMills = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String current = df.format(new Date(currentTimeMills));
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTimingString = current + " 07:00:00";
        long endTimingLong = 0;
        try {
            endTimingLong = df1.parse(endTimingString).getTime();
        } catch (ParseException e) {
        }
        String returnString;
        if (endTimingLong > currentTimeMills) {
            returnString = preferences.getString(AUTO_LEISURE_TIME_END_KEY + imsi, endTimingString);
        } else {
            String endTimingNewString = df1.format(new Date(endTimingLong + MILLIS_PER_DAY));
            returnString = preferences.getString(AUTO_LEISURE_TIME_END_KEY + imsi, endTimingNewString);
        }
        // Only values longer than 16 characters are cut to "HH:mm"; a stored "HH:mm" or a
        // 16-character value comes back unchanged instead of throwing.
        if (!TextUtils.isEmpty(returnString) && returnString.length() > 16) {
            returnString = returnString.substring(11, 16);
        }
        return returnString;
    }
    /**
     * The parameter named EndTimeString carries the start time here; it is expanded and rolled
     * forward the same way and stored under "AUTO_LEISURE_TIME_START" plus the IMSI.
     */
    public boolean saveAutoLeisureTimeStart(String imsi, String EndTimeString) {
        long currentTimeMills = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String current = df.format(new Date(currentTimeMills));
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTimingString = current + " " + EndTimeString + ":00";
        long endTimingLong = 0;
        try {
            endTimingLong = df1.parse(endTimingString).getTime();
        } catch (ParseException e) {
        }
        if (endTimingLong > currentTimeMills) {
            editor.putString(AUTO_LEISURE_TIME_START_KEY + imsi, endTimingString);
        } else {
            String endTimingNewString = df1.format(new Date(endTimingLong + MILLIS_PER_DAY));
            editor.putString(AUTO_LEISURE_TIME_START_KEY + imsi, endTimingNewString);
        }
        return editor.commit();
    }
    /**
     * Defaults to the next 22:00 and applies the same guarded cut to "HH:mm" as
     * readAutoLeisureTimeEnd.
     */
    public String readAutoLeisureTimeStart(String imsi) {
        long currentTimeMills = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String current = df.format(new Date(currentTimeMills));
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startTimingString = current + " 22:00:00";
        long startTimingLong = 0;
        try {
            startTimingLong = df1.parse(startTimingString).getTime();
        } catch (ParseException e) {
        }
        String returnString;
        if (startTimingLong > currentTimeMills) {
            returnString = preferences.getString(AUTO_LEISURE_TIME_START_KEY + imsi, startTimingString);
        } else {
            String startTimingNewString = df1.format(new Date(startTimingLong + MILLIS_PER_DAY));
            returnString = preferences.getString(AUTO_LEISURE_TIME_START_KEY + imsi, startTimingNewString);
        }
        if (!TextUtils.isEmpty(returnString) && returnString.length() > 16) {
            returnString = returnString.substring(11, 16);
        }
        return returnString;
    }
    public boolean saveAutoDisconnect3GPromptStatus(String AutoDisconnect3GPromptStatus) {
        editor.putString("AutoDisconnect3GPromptStatus", AutoDisconnect3GPromptStatus);
        return editor.commit();
    }
    public String readAutoDisconnect3GPromptStatus() {
        return preferences.getString("AutoDisconnect3GPromptStatus", "0");
    }
    public boolean saveAutoDisconnectWIFIPromptStatus(String autoDisconnectWIFIPromptStatus) {
        editor.putString("AutoDisconnectWIFIPromptStatus", autoDisconnectWIFIPromptStatus);
        return editor.commit();
    }
    public String readAutoDisconnectWIFIPromptStatus() {
        return preferences.getString("AutoDisconnectWIFIPromptStatus", "0");
    }
    /**
     * Stored under the key "InternationalRoaming"; reads default to "1", unlike the "0" default of
     * the neighbouring prompt statuses.
     */
    public boolean saveAutoDisconnectByInternationalRoamingPromptStatus(String translate) {
        editor.putString("InternationalRoaming", translate);
        return editor.commit();
    }
    public String readAutoDisconnectByInternationalRoamingPromptStatus() {
        return preferences.getString("InternationalRoaming", "1");
    }
    /**
     * Replaces the whole stored text; use appendBoltonOrderInfo to add to it.
     */
    public boolean saveBoltonOrderInfo(String info) {
        editor.putString(BOLTON_ORDER_INFO_KEY, info);
        return editor.commit();
    }
    /**
     * Read, concatenate and save with no separator added, so callers must include their own
     * delimiter; with nothing stored it starts from an empty string. The read and the save are two
     * steps with no lock between them.
     */
    public boolean appendBoltonOrderInfo(String info) {
        String boltonInfoString = readBoltonOrderInfo();
        boltonInfoString += info;
        return saveBoltonOrderInfo(boltonInfoString);
    }
    public String readBoltonOrderInfo() {
        return preferences.getString(BOLTON_ORDER_INFO_KEY, "");
    }
    public boolean saveIntegralValueInfo(String IntegralValueInfo) {
        editor.putString("IntegralValueInfo", IntegralValueInfo);
        return editor.commit();
    }
    public String readIntegralValueInfo() {
        return preferences.getString("IntegralValueInfo", "0");
    }
    public boolean saveIntegralDateInfo(String IntegralDateInfo) {
        editor.putString("IntegralDateInfo", IntegralDateInfo);
        return editor.commit();
    }
    public String readIntegralDateInfo() {
        return preferences.getString("IntegralDateInfo", "1900-01-01");
    }
    public boolean saveNetTrafficDataId(int dataId) {
        editor.putInt("NetTrafficDataId", dataId);
        return editor.commit();
    }
    public int readNetTrafficDataId() {
        return preferences.getInt("NetTrafficDataId", -1);
    }
    public boolean setISPROMPTDAY(boolean ispromptday) {
        editor.putBoolean(IS_PROMPT_DAY_KEY, ispromptday);
        return editor.commit();
    }
    public boolean getISPROMPTDAY() {
        return preferences.getBoolean(IS_PROMPT_DAY_KEY, false);
    }
    public boolean setISPROMPTMONTH(boolean ispromptmonth) {
        editor.putBoolean(IS_PROMPT_MONTH_KEY, ispromptmonth);
        return editor.commit();
    }
    public boolean getISPROMPTMONTH() {
        return preferences.getBoolean(IS_PROMPT_MONTH_KEY, false);
    }
    /**
     * Discards commit's result, so callers cannot tell whether the name was written;
     * putEraserPicName does the same.
     */
    public void putLoadPageName(String loadName) {
        editor.putString(LOADING_PAGE_KEY, loadName);
        editor.commit();
    }
    public String getLoadPageName() {
        return preferences.getString(LOADING_PAGE_KEY, "");
    }
    public void putEraserPicName(String picName) {
        editor.putString(ERASER_PIC_KEY, picName);
        editor.commit();
    }
    public String getEraserPicName() {
        return preferences.getString(ERASER_PIC_KEY, "");
    }
    /**
     * The raw IMSI itself is the key, with no prefix; a null or empty IMSI writes nothing and
     * returns false, and getUserMDN returns "" for it.
     */
    public boolean setUserMDN(String imsi, String mdn) {
        if (null != imsi && imsi.length() > 0) {
            editor.putString(imsi, mdn);
            return editor.commit();
        } else {
            return false;
        }
    }
    public String getUserMDN(String imsi) {
        if (null != imsi && imsi.length() > 0) {
            return preferences.getString(imsi, "");
        } else {
            return "";
        }
    }
    /**
     * Key is "LOGIN_STATE_" plus the IMSI; an IMSI never marked reads as not logged in. The
     * init-state pair below uses the same scheme.
     */
    public boolean isSimLogin(String imsi) {
        String key = String.format("%s_%s", "LOGIN_STATE", imsi);
        return preferences.getBoolean(key, false);
    }
    public boolean setSimLogin(String imsi, boolean status) {
        String key = String.format("%s_%s", "LOGIN_STATE", imsi);
        editor.putBoolean(key, status);
        return editor.commit();
    }
    public boolean isSimInit(String imsi) {
        String key = String.format("%s_%s", "INIT_STATE", imsi);
        return preferences.getBoolean(key, false);
    }
    public boolean setSimInit(String imsi, boolean status) {
        String key = String.format("%s_%s", "INIT_STATE", imsi);
        editor.putBoolean(key, status);
        return editor.commit();
    }
    public boolean saveAutoConnectWIFIPromptStatus(String autoConnectWIFIPromptStatus) {
        editor.putString("AutoConnectWIFIPromptStatus", autoConnectWIFIPromptStatus);
        return editor.commit();
    }
    public String readAutoConnectWIFIPromptStatus() {
        return preferences.getString("AutoConnectWIFIPromptStatus", "0");
    }
    public boolean saveAutoConnect3GPromptStatus(String autoConnect3GPromptStatus) {
        editor.putString("AutoConnect3GPromptStatus", autoConnect3GPromptStatus);
        return editor.commit();
    }
    public String readAutoConnect3GPromptStatus() {
        return preferences.getString("AutoConnect3GPromptStatus", "0");
    }
    /**
     * Returns {width, height} in pixels. A cached width above 0 is used with the cached height;
     * otherwise the display is measured through the activity and the result cached for later
     * calls.
     */
    public int[] getScreenWidthAndHeight(Activity activity) {
        int[] width_height = new int[2];
        int width = preferences.getInt(SCREEN_WIDTH_KEY, 0);
        if (width <= 0) {
            // With no activity the result is {0, 0} and nothing is cached, so a later call that
            // passes an activity still measures.
            if (null == activity) {
                width_height[0] = 0;
                width_height[1] = 0;
            } else {
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                width_height[0] = dm.widthPixels;
                width_height[1] = dm.heightPixels;
                // Caches both dimensions in one commit, so the next call takes the cached branch
                // without needing an activity.
                setScreenWidthAndHeight(width_height[0], width_height[1]);
            }
        } else {
            width_height[0] = width;
            width_height[1] = preferences.getInt(SCREEN_HEIGHT_KEY, 0);
        }
        return width_height;
    }
    /**
     * Writes width and height together so the cached pair never mixes values from different
     * measurements; the commit result is not returned.
     */
    public void setScreenWidthAndHeight(int width, int height) {
        editor.putInt(SCREEN_WIDTH_KEY, width);
        editor.putInt(SCREEN_HEIGHT_KEY, height);
        editor.commit();
    }
    public String read3gChangePrompt() {
        return preferences.getString("3gnetprompt", "0");
    }
    public boolean save3gChangePrompt(String mes) {
        editor.putString("3gnetprompt", mes);
        return editor.commit();
    }
    public String readdatePrompt() {
        return preferences.getString("endofmonthprompt", "0");
    }
    public boolean savedatePrompt(String mes) {
        editor.putString("endofmonthprompt", mes);
        return editor.commit();
    }
    /**
     * Excess-disconnect status is a string flag that defaults to "1" when never saved.
     */
    public boolean setExcessDisconnectStatus(String excessStatus) {
        editor.putString("ExcessDisconnectStatus", excessStatus);
        return editor.commit();
    }
    public String getExcessDisconnectStatus() {
        String status = preferences.getString("ExcessDisconnectStatus", "1");
        return status;
    }
    public boolean setISPROMPTMONTHEXCESS(boolean status) {
        editor.putBoolean(IS_PROMPT_MONTH_EXCESS_KEY, status);
        return editor.commit();
    }
    public boolean getISPROMPTMONTHEXCESS() {
        return preferences.getBoolean(IS_PROMPT_MONTH_EXCESS_KEY, false);
    }
    public int getScore() {
        return preferences.getInt(USER_SCORE_KEY, 0);
    }
    public boolean setScore(int score) {
        editor.putInt(USER_SCORE_KEY, score);
        return editor.commit();
    }
    public String readStringLockPrompt() {
        return preferences.getString(LOCK_PROMPT_KEY, "0");
    }
    public boolean putLockPromt(String promptStr) {
        editor.putString(LOCK_PROMPT_KEY, promptStr);
        return editor.commit();
    }
    public String readBindNotification() {
        return preferences.getString(BIND_NOTIFICATION_KEY, "0");
    }
    public boolean putBindNotification(String notificationStr) {
        editor.putString(BIND_NOTIFICATION_KEY, notificationStr);
        return editor.commit();
    }
    public boolean savePushId(String imsi, String pushId) {
        String key = String.format("%s_%s", "PUSH_ID", imsi);
        editor.putString(key, pushId);
        return editor.commit();
    }
    public String readPushId(String imsi) {
        String key = String.format("%s_%s", "PUSH_ID", imsi);
        return preferences.getString(key, "");
    }
    /**
     * The SIM index is appended without a separator, e.g. "DAY_ACCOUNT1"; an unset day reads as 1.
     */
    public boolean saveCurrentDayAccount(int sim, int selectDay) {
        editor.putInt(DAY_ACCOUNT_KEY + sim, selectDay);
        return editor.commit();
    }
    public int readCurrentDayAccount(int sim) {
        return preferences.getInt(DAY_ACCOUNT_KEY + sim, 1);
    }
    /**
     * Stored through ToolsUtils as an object file named "FLOW_PACKAGE_SMS" plus the SIM index, not
     * in the preferences; the context parameter is used here, not the stored field.
     */
    public void savePackageDataFromSms(Context context, CorrectDataResponse calibrationDataResponse, int sim) {
        ToolsUtils.putObjectToFile(context, calibrationDataResponse, FLOW_PACKAGE_SMS_KEY + sim);
    }
    /**
     * Any exception, including a ClassCastException when the file holds another type, is logged
     * and gives null, so callers must handle null for both missing and unreadable data.
     */
    public CorrectDataResponse readPackageDataFromSms(Context context, int sim) {
        CorrectDataResponse calibrationDataResponse = null;
        try {
            Object object = ToolsUtils.getObjectFromFile(context, FLOW_PACKAGE_SMS_KEY + sim);
            calibrationDataResponse = (CorrectDataResponse) object;
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
        return calibrationDataResponse;
    }
    /**
     * Loads the stored response, sets dataUsed to 0 on each FlowItem while keeping the other
     * fields, and writes it back; nothing is written when no data is stored or its list is null.
     */
    public void cleanPackageDataFromSms(Context context, int sim) {
        CorrectDataResponse calibrationDataResponse = readPackageDataFromSms(context, sim);
        if (null != calibrationDataResponse && null != calibrationDataResponse.getDataList()) {
            List<FlowItem> list = calibrationDataResponse.getDataList();
            int size = list.size();
            for (int i = 0; i < size; ++i) {
                FlowItem item = list.get(i);
                item.setDataUsed(0.0f);
            }
            savePackageDataFromSms(context, calibrationDataResponse, sim);
        }
    }
    /**
     * Takes the third entry of ToolsUtils.getPhoneInfo as the version name; a null array or one
     * with fewer than three entries gives "".
     */
    public String getAppVersionName() {
        String versionName = "";
        String[] phoneInfo = ToolsUtils.getPhoneInfo(context);
        if (null != phoneInfo && phoneInfo.length > 2) {
            versionName = phoneInfo[2];
        }
        return versionName;
    }
    /**
     * The key comes from the caller and shares the namespace with every other key in this file, so
     * it must not match any of them; an unset switch reads as true, i.e. on.
     */
    public boolean saveFunctionSwitch(String key, boolean value) {
        editor.putBoolean(key, value);
        return editor.commit();
    }
    public boolean readFunctionSwitch(String key) {
        return preferences.getBoolean(key, true);
    }
    /**
     * "OPEN_AUTO_ORDER" plus the IMSI with no separator; unset reads as "0". The leisure-time pair
     * below follows the same pattern.
     */
    public boolean saveOpenAutoOrder(String imsi, String autoOrder) {
        editor.putString(OPEN_AUTO_ORDER_KEY + imsi, autoOrder);
        return editor.commit();
    }
    public String readOpenAutoOrder(String imsi) {
        return preferences.getString(OPEN_AUTO_ORDER_KEY + imsi, "0");
    }
    public boolean saveOpenAutoLeisureTime(String imsi, String autoOrder) {
        editor.putString(OPEN_AUTO_LEISURE_TIME_KEY + imsi, autoOrder);
        return editor.commit();
    }
    public String readOpenAutoLeisureTime(String imsi) {
        return preferences.getString(OPEN_AUTO_LEISURE_TIME_KEY + imsi, "0");
    }
    /**
     * Paired with readAutoPercentAlertIndex despite the different name; both use
     * "AUTO_ORDER_PERCENT_ALERT" plus the SIM id, defaulting to index 0.
     */
    public boolean saveAutoOrderPercentAlertIndex(int simId, int index) {
        editor.putInt(AUTO_ORDER_PERCENT_ALERT_KEY + simId, index);
        return editor.commit();
    }
    public int readAutoPercentAlertIndex(int simId) {
        return preferences.getInt(AUTO_ORDER_PERCENT_ALERT_KEY + simId, 0);
    }
    /**
     * Key is "AUTO_PERCENT_ALERT_FLOW_VALUE" plus the SIM id; the value is a string that defaults
     * to "0.0".
     */
    public boolean saveAutoPercentAlertFlowValue(int simId, String flowValue) {
        editor.putString(AUTO_PERCENT_ALERT_FLOW_VALUE_KEY + simId, flowValue);
        return editor.commit();
    }
    public String readAutoPercentAlertFlowValue(int simId) {
        return preferences.getString(AUTO_PERCENT_ALERT_FLOW_VALUE_KEY + simId, "0.0");
    }
    /**
     * Overwrites on every call and returns nothing; readTimeFirstInstallDate gives "" until it has
     * been saved once.
     */
    public void saveTimeFirstInstall(String firstInstallDate) {
        editor.putString(FIRST_INSTALL_DATE_KEY, firstInstallDate);
        editor.commit();
    }
    public String readTimeFirstInstallDate() {
        return preferences.getString(FIRST_INSTALL_DATE_KEY, "");
    }
    /**
     * Reads a Java-serialized ProductSpec from the project data store. Any failure, including
     * a missing file or a class mismatch, is logged and gives null.
     */
    public ProductSpec readAutoOrderProductInfo(String imsi) {
        ProductSpec itemInfo2 = null;
        try {
            // The file name must match the one saveAutoOrderProductInfo writes, "OrderProductInfo"
            // plus the IMSI; if the read returns null the stream constructor throws and the catch
            // turns that into null.
            byte[] data = ToolsUtils.readData2Project(context, "OrderProductInfo" + imsi);
            ObjectInputStream oo = null;
            oo = new ObjectInputStream(new BufferedInputStream(new ByteArrayInputStream(data)));
            itemInfo2 = (ProductSpec) oo.readObject();
            oo.close();
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
        return itemInfo2;
    }
    /**
     * Serializes the ProductSpec to bytes and hands them to ToolsUtils.writeData2Project under
     * "OrderProductInfo" plus the IMSI; the item's class must be Serializable or writeObject
     * throws and the method returns false.
     */
    public boolean saveAutoOrderProductInfo(String imsi, ProductSpec item) {
        boolean result = false;
        try {
            // The buffer starts at 1024 × 1024 = 1,048,576 bytes and grows as needed, so larger
            // objects still fit.
            ByteArrayOutputStream bo = new ByteArrayOutputStream(1024 * 1024);
            ObjectOutputStream oo = null;
            oo = new ObjectOutputStream(new BufferedOutputStream(bo));
            oo.writeObject(item);
            // The flush pushes bytes held in the BufferedOutputStream into bo; calling toByteArray
            // before it would return a truncated stream that readObject cannot decode.
            oo.flush();
            byte[] data = bo.toByteArray();
            oo.close();
            // result becomes true only when serialization and the write both finished without
            // throwing.
            ToolsUtils.writeData2Project(context, "OrderProductInfo" + imsi, data);
            result = true;
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
        return result;
    }
    public String readProvinceRoamingPromptStatus() {
        return preferences.getString(PROMPT_STATUS_PROVINCE_ROAMING_KEY, "1");
    }
    public boolean saveProvinceRoamingPromptStatus(String status) {
        editor.putString(PROMPT_STATUS_PROVINCE_ROAMING_KEY, status);
        return editor.commit();
    }
    /**
     * Key is "PROMPT_STATUS_AUTO_ORDER_" plus the IMSI; an IMSI never marked reads as not yet
     * prompted.
     */
    public boolean setHasPromptAutoOrder(String imsi, boolean status) {
        String key = String.format("%s_%s", PROMPT_STATUS_AUTO_ORDER_KEY, imsi);
        editor.putBoolean(key, status);
        return editor.commit();
    }
    public boolean hasPromptAutoOrder(String imsi) {
        String key = String.format("%s_%s", PROMPT_STATUS_AUTO_ORDER_KEY, imsi);
        return preferences.getBoolean(key, false);
    }
    /**
     * "%d" formats the SIM id into the key, e.g. "CURRENT_SELECTOR_ID_1"; unset reads as 0.
     */
    public boolean saveCurrentSelectorId(int simid, int vSelectorId) {
        String key = String.format("%s_%d", CURRENT_SELECTOR_ID_KEY, simid);
        editor.putInt(key, vSelectorId);
        return editor.commit();
    }
    public int readCurrentSelectorId(int simid) {
        String key = String.format("%s_%d", CURRENT_SELECTOR_ID_KEY, simid);
        return preferences.getInt(key, 0);
    }
    /**
     * Key is "REPORT_STATUS_SMS_PARSE_" plus the IMSI; defaults to false until set.
     */
    public boolean setHasReportFirstSmsParse(String imsi, boolean status) {
        String key = String.format("%s_%s", REPORT_STATUS_SMS_PARSE_KEY, imsi);
        editor.putBoolean(key, status);
        return editor.commit();
    }
    public boolean hasReportFirstSmsParse(String imsi) {
        String key = String.format("%s_%s", REPORT_STATUS_SMS_PARSE_KEY, imsi);
        return preferences.getBoolean(key, false);
    }
    public boolean setHasShownPullguide(boolean status) {
        editor.putBoolean(SHOW_PULL_GUIDE_STATUS_KEY, status);
        return editor.commit();
    }
    public boolean hasShownPullguide() {
        return preferences.getBoolean(SHOW_PULL_GUIDE_STATUS_KEY, false);
    }
    /**
     * Key is "BIND_PHONE_NUM" plus the SIM id with no separator; an unbound SIM reads as "".
     */
    public boolean saveBindPhoneNum(int simid, String phoneNum) {
        editor.putString(BIND_PHONE_NUM_KEY + simid, phoneNum);
        return editor.commit();
    }
    public String readBindPhoneNum(int simid) {
        return preferences.getString(BIND_PHONE_NUM_KEY + simid, "");
    }
    public boolean setConfigVersion(String version) {
        editor.putString("CONFIG_VERSION", version);
        return editor.commit();
    }
    public String getConfigVersion() {
        return preferences.getString("CONFIG_VERSION", "1970-01-01 00:00:00");
    }
    /**
     * Unlike the other per-IMSI keys, the caller's inf string comes first, e.g. inf "X" with IMSI
     * "123" gives "X_123"; it therefore shares the namespace with every other key.
     */
    public boolean setSupportBoss(String imsi, String inf, int support) {
        String key = inf + "_" + imsi;
        editor.putInt(key, support);
        return editor.commit();
    }
    /**
     * Only a stored 1 counts as supported; 0, 2, -1 and an unset key all give false.
     */
    public boolean isSupportBoss(String imsi, String inf) {
        String key = inf + "_" + imsi;
        int support = preferences.getInt(key, 0);
        return 1 == support;
    }
    /**
     * Overrides the server address; until set, getMappAddress returns the built-in default
     * address. The boss and push address setters work the same way.
     */
    public boolean setMappAddress(String address) {
        editor.putString("mapp.general.server.addr", address);
        return editor.commit();
    }
    public String getMappAddress() {
        return preferences.getString("mapp.general.server.addr", "http://service.example:8080/AppServer/servlet/Service");
    }
    public boolean setBossInfAddress(String address) {
        editor.putString("mapp.boss.server.addr", address);
        return editor.commit();
    }
    public String getBossInfAddress() {
        return preferences.getString("mapp.boss.server.addr", "http://service.example:8080/AppServer/servlet/Service");
    }
    public boolean setPushAddress(String address) {
        editor.putString("push.server.ip", address);
        return editor.commit();
    }
    public String getPushAddress() {
        return preferences.getString("push.server.ip", "service.example");
    }
    public boolean setPushServicePort(int port) {
        editor.putInt("push.server.port", port);
        return editor.commit();
    }
    /**
     * Returns the saved port, or a built-in default port when none was saved.
     */
    public int getPushServicePort() {
        return preferences.getInt("push.server.port", 9909);
    }
    /**
     * Uses "+" as the separator, e.g. "USER_SYNC_STATUS+0", so it is not interchangeable with the
     * "_"-separated keys elsewhere.
     */
    public boolean setUserSyncStatus(int simId, boolean syncStatus) {
        String key = USER_SYNC_STATUS_KEY + "+" + String.valueOf(simId);
        editor.putBoolean(key, syncStatus);
        return editor.commit();
    }
    public boolean hasSync(int simId) {
        String key = USER_SYNC_STATUS_KEY + "+" + String.valueOf(simId);
        return preferences.getBoolean(key, false);
    }
    public boolean setUserNickName(String nickName) {
        editor.putString(USER_NICK_NAME_KEY, nickName);
        return editor.commit();
    }
    /**
     * Falls back to a fixed built-in nickname when none has been saved.
     */
    public String getUserNickName() {
        return preferences.getString(USER_NICK_NAME_KEY, "匿名");
    }
    public boolean setUserPoints(String points) {
        editor.putString(USER_POINTS_KEY, points);
        return editor.commit();
    }
    public String getUserPoints() {
        return preferences.getString(USER_POINTS_KEY, "0");
    }
    public boolean setUserExchanged(String exchanged) {
        editor.putString(USER_EXCHANGED_KEY, exchanged);
        return editor.commit();
    }
    public String getUserExchanged() {
        return preferences.getString(USER_EXCHANGED_KEY, "0");
    }
    public boolean setUserPortraitPath(String portraitPath) {
        editor.putString(USER_PORTRAIT_PATH_KEY, portraitPath);
        return editor.commit();
    }
    /**
     * Defaults to null rather than "", so callers can tell never-set from an empty path;
     * getUserCharacters does the same.
     */
    public String getUserPortraitPath() {
        return preferences.getString(USER_PORTRAIT_PATH_KEY, null);
    }
    public boolean setUserCharacters(String characters) {
        editor.putString(USER_CHARACTERS_KEY, characters);
        return editor.commit();
    }
    public String getUserCharacters() {
        return preferences.getString(USER_CHARACTERS_KEY, null);
    }
    /**
     * One-way flag: reads true until saveBottleTips writes false, and no method here sets it back
     * to true; the text-tips pair works the same way.
     */
    public boolean readBottleTips() {
        return preferences.getBoolean(BOTTLE_TIPS_KEY, true);
    }
    public boolean saveBottleTips() {
        editor.putBoolean(BOTTLE_TIPS_KEY, false);
        return editor.commit();
    }
    public boolean readTextTips() {
        return preferences.getBoolean(TEXT_TIPS_KEY, true);
    }
    public boolean saveTextTips() {
        editor.putBoolean(TEXT_TIPS_KEY, false);
        return editor.commit();
    }
    /**
     * Stored under the "no_useable" key; defaults to true and, unlike the tips flags, can be set
     * either way.
     */
    public boolean readUseable() {
        return preferences.getBoolean(NO_USEABLE_KEY, true);
    }
    public boolean saveUseable(boolean useable) {
        editor.putBoolean(NO_USEABLE_KEY, useable);
        return editor.commit();
    }
    /**
     * Defaults to 30 points when never saved; saveActionPoints overwrites the value rather than
     * adding to it.
     */
    public int readActionPoints() {
        return preferences.getInt(ACTION_POINTS_KEY, 30);
    }
    public boolean saveActionPoints(int actionPoints) {
        editor.putInt(ACTION_POINTS_KEY, actionPoints);
        return editor.commit();
    }
    /**
     * Defaults to false until saved; stored apart from the string status that
     * readProvinceRoamingPromptStatus returns.
     */
    public boolean saveProvinceRoamingNotice(boolean state) {
        editor.putBoolean(PROVINCE_ROAMING_NOTICE_KEY, state);
        return editor.commit();
    }
    public boolean readProvinceRoamingNotice() {
        return preferences.getBoolean(PROVINCE_ROAMING_NOTICE_KEY, false);
    }
}
