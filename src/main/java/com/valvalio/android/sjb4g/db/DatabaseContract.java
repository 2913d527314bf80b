package com.valvalio.android.sjb4g.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 数据库Content Provider共享的数据列 定义了一组供Android内部调取的数据
 */
public class DatabaseContract {

    /**
     * Values for a query's orderBy argument, using SQLite's implicit ROWID. Where a table has an
     * INTEGER PRIMARY KEY column, such as MY_FIND's ID or DOWNLOAD's TASK_ID, ROWID is that
     * column, so keys 3, 7 and 12 come back as 12, 7, 3 under ROWID_DESC. In APPTRAFFIC and
     * APPTRAFFICFORDAY, whose keys are composite, ROWID is a separate hidden number.
     */
    public static final String ROWID_DESC = "ROWID DESC";
    public static final String ROWID_ASC = "ROWID ASC";

    /**** Find Join (FIND + MY_FIND) ******/
    public static class FindJoin implements BaseColumns {

        /**
         * Used only to build CONTENT_URI. FindJoin declares no CREATE_TABLE or DROP_TABLE, so
         * these statements never create a table with this name.
         */
        public static final String TABLE_NAME = "FIND_JOIN";

        /**
         * FROM-clause text. A LEFT OUTER JOIN keeps every FIND row and fills the MY_FIND side with
         * NULL where no MY_FIND row has the same ID. For example, FIND IDs 1 and 2 with MY_FIND ID
         * 2 give two rows, and the row for ID 1 has null MY_FIND fields. Both tables share column
         * names, so an unqualified NAME or TITLE in a projection over this join is ambiguous to
         * SQLite. Such columns need a FIND. or MY_FIND. prefix.
         */
        public static final String JOIN_CLAUSE = "FIND LEFT OUTER JOIN MY_FIND ON FIND.ID=MY_FIND.ID";
        /**
         * Each of these names except SAVED_ID matches a column present in both FIND and MY_FIND.
         */
        public static final String ID_COLUMN = "ID";
        public static final String NAME_COLUMN = "NAME";
        public static final String TYPE_COLUMN = "TYPE";
        public static final String CATALOG_COLUMN = "CATALOG";
        public static final String TITLE_COLUMN = "TITLE";
        public static final String DATE_COLUMN = "DATE";
        public static final String ICON_URL_COLUMN = "ICON_URL";
        public static final String PIC_URL_COLUMN = "PIC_URL";
        public static final String DESCRIPTION_COLUMN = "DESCRIPTION";
        public static final String TARGET_URL_COLUMN = "TARGET_URL";
        public static final String HOT_COUNT_COLUMN = "HOT_COUNT";
        public static final String HAS_HOT_COLUMN = "HAS_HOT";
        public static final String COMMENT_COUNT_COLUMN = "COMMENT_COUNT";
        public static final String TAG_INFO_COLUMN = "TAG_INFO";
        /**
         * Neither FIND's nor MY_FIND's CREATE_TABLE declares SAVED_ID, so it is not a stored
         * column of either joined table.
         */
        public static final String SAVED_ID_COLUMN = "SAVED_ID";
        /**
         * Yields a URI whose final path segment is FIND_JOIN. Every class below builds its URI the
         * same way, so the URIs differ only in that last segment.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.valvalio.provider" + "/" + TABLE_NAME);

    }

    /**** My Find Table ******/
    public static class MyFind implements BaseColumns {

        public static final String TABLE_NAME = "MY_FIND";

        /**
         * ID is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid alias. An insert
         * without an ID gets one above the current maximum, and a freed maximum can be handed out
         * again. Inserting an ID that already exists fails with a constraint error unless a
         * conflict rule such as REPLACE is given.
         */
        public static final String ID_COLUMN = "ID";
        public static final String NAME_COLUMN = "NAME";
        public static final String TYPE_COLUMN = "TYPE";
        public static final String CATALOG_COLUMN = "CATALOG";
        public static final String TITLE_COLUMN = "TITLE";
        public static final String DATE_COLUMN = "DATE";
        public static final String ICON_URL_COLUMN = "ICON_URL";
        public static final String PIC_URL_COLUMN = "PIC_URL";
        public static final String DESCRIPTION_COLUMN = "DESCRIPTION";
        public static final String TARGET_URL_COLUMN = "TARGET_URL";
        public static final String HOT_COUNT_COLUMN = "HOT_COUNT";
        public static final String HAS_HOT_COLUMN = "HAS_HOT";
        public static final String COMMENT_COUNT_COLUMN = "COMMENT_COUNT";
        public static final String TAG_INFO_COLUMN = "TAG_INFO";
        /**
         * Holds the same data columns as FIND, but without SN, and ID itself is the key. NVARCHAR
         * contains CHAR, so SQLite gives those columns TEXT affinity, while INTEGER columns get
         * integer affinity.
         */
        public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + ID_COLUMN + " INTEGER PRIMARY KEY,"
                + TYPE_COLUMN + " INTEGER," + CATALOG_COLUMN + " INTEGER," + NAME_COLUMN + " NVARCHAR,"
                + TITLE_COLUMN + " NVARCHAR," + DATE_COLUMN + " NVARCHAR,"
                + ICON_URL_COLUMN + " NVARCHAR," + PIC_URL_COLUMN + " NVARCHAR,"
                + DESCRIPTION_COLUMN + " NVARCHAR," + TARGET_URL_COLUMN + " NVARCHAR,"
                + HOT_COUNT_COLUMN + " INTEGER," + HAS_HOT_COLUMN + " INTEGER,"
                + COMMENT_COUNT_COLUMN + " INTEGER," + TAG_INFO_COLUMN + " NVARCHAR" + ");";
        /**
         * IF EXISTS makes this succeed even on a database where the table was never created.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.valvalio.provider" + "/" + TABLE_NAME);

    }

    /**** Find Table ******/
    public static class Find implements BaseColumns {

        public static final String TABLE_NAME = "FIND";

        /**
         * SN is an AUTOINCREMENT key. When no SN is supplied, each new row gets a number above any
         * ever used in this table, even after deletions, so SN order follows insertion order.
         */
        public static final String SN_COLUMN = "SN";

        /**
         * UNIQUE rather than a key, so a second insert with an existing ID is rejected while SN
         * keeps counting. This is the column the join above matches against MY_FIND.ID.
         */
        public static final String ID_COLUMN = "ID";
        public static final String NAME_COLUMN = "NAME";
        public static final String TYPE_COLUMN = "TYPE";
        public static final String CATALOG_COLUMN = "CATALOG";
        public static final String TITLE_COLUMN = "TITLE";
        public static final String DATE_COLUMN = "DATE";
        public static final String ICON_URL_COLUMN = "ICON_URL";
        public static final String PIC_URL_COLUMN = "PIC_URL";
        public static final String DESCRIPTION_COLUMN = "DESCRIPTION";
        public static final String TARGET_URL_COLUMN = "TARGET_URL";
        public static final String HOT_COUNT_COLUMN = "HOT_COUNT";
        public static final String HAS_HOT_COLUMN = "HAS_HOT";
        public static final String COMMENT_COUNT_COLUMN = "COMMENT_COUNT";
        public static final String TAG_INFO_COLUMN = "TAG_INFO";
        /**
         * Concatenates to CREATE TABLE FIND (SN INTEGER PRIMARY KEY AUTOINCREMENT,ID INTEGER
         * UNIQUE,TYPE INTEGER,CATALOG INTEGER,NAME NVARCHAR,...,TAG_INFO NVARCHAR);. The order in
         * this statement, not the order of the constants above, fixes column positions for SELECT
         * * and index-based cursor reads.
         */
        public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + SN_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT," + ID_COLUMN + " INTEGER UNIQUE,"
                + TYPE_COLUMN + " INTEGER," + CATALOG_COLUMN + " INTEGER," + NAME_COLUMN + " NVARCHAR,"
                + TITLE_COLUMN + " NVARCHAR," + DATE_COLUMN + " NVARCHAR,"
                + ICON_URL_COLUMN + " NVARCHAR," + PIC_URL_COLUMN + " NVARCHAR,"
                + DESCRIPTION_COLUMN + " NVARCHAR," + TARGET_URL_COLUMN + " NVARCHAR,"
                + HOT_COUNT_COLUMN + " INTEGER," + HAS_HOT_COLUMN + " INTEGER,"
                + COMMENT_COUNT_COLUMN + " INTEGER," + TAG_INFO_COLUMN + " NVARCHAR" + ");";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.valvalio.provider" + "/" + TABLE_NAME);

    }

    /**** Download Table ******/
    public static class Download implements BaseColumns {

        public static final String TABLE_NAME = "DOWNLOAD";

        /**
         * An AUTOINCREMENT key, so a task number is never given again after its row is deleted.
         */
        public static final String TASK_ID_COLUMN = "TASK_ID";
        public static final String FILE_NAME_COLUMN = "FILE_NAME";
        public static final String FILE_PATH_COLUMN = "FILE_PATH";
        /**
         * Byte counts are INTEGER columns, which SQLite stores as signed values of up to 8 bytes.
         */
        public static final String TOTAL_BYTE_COLUMN = "TOTAL_BYTE";
        public static final String CURRENT_BYTE_COLUMN = "CURRENT_BYTE";
        public static final String URL_COLUMN = "URL";
        public static final String MINITYPE_COLUMN = "MINITYPE";
        public static final String STATE_COLUMN = "STATE";
        public static final String NETTYPE_COLUMN = "NETTYPE";
        /**
         * NETTYPE is created before STATE even though its constant is declared after it.
         * Positional reads follow this order: TASK_ID, FILE_NAME, FILE_PATH, TOTAL_BYTE,
         * CURRENT_BYTE, URL, NETTYPE, STATE, MINITYPE.
         */
        public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + TASK_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT," + FILE_NAME_COLUMN
                + " NVARCHAR," + FILE_PATH_COLUMN + " NVARCHAR," + TOTAL_BYTE_COLUMN + " INTEGER,"
                + CURRENT_BYTE_COLUMN + " INTEGER," + URL_COLUMN + " NVARCHAR," + NETTYPE_COLUMN + " INTEGER,"
                + STATE_COLUMN + " INTEGER," + MINITYPE_COLUMN + " NVARCHAR" + ");";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.valvalio.provider" + "/" + TABLE_NAME);

    }

    /**** AppDownload Table ******/
    public static class AppDownload implements BaseColumns {

        public static final String TABLE_NAME = "APPDOWNLOAD";

        /**
         * INTEGER PRIMARY KEY without AUTOINCREMENT, so a caller may insert its own number, for
         * example one equal to a DOWNLOAD TASK_ID. No foreign key ties the two tables, so nothing
         * here checks that such a number exists in DOWNLOAD.
         */
        public static final String TASK_ID_COLUMN = "TASK_ID";
        public static final String PACKAGENAME_COLUMN = "PACKAGENAME";
        /**
         * Declared BLOB, so values keep whatever storage class they are inserted with. Byte arrays
         * are stored unchanged, with no affinity conversion.
         */
        public static final String APPINFO_COLUMN = "APPINFO";
        public static final String VERSION_COLUMN = "VERSION";
        /**
         * Column order is TASK_ID, PACKAGENAME, VERSION, APPINFO, which is not the order the
         * constants are declared in.
         */
        public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + TASK_ID_COLUMN + " INTEGER PRIMARY KEY,"
                + PACKAGENAME_COLUMN + " NVARCHAR,"
                + VERSION_COLUMN + " NVARCHAR,"
                + APPINFO_COLUMN + " BLOB" + ");";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.valvalio.provider" + "/" + TABLE_NAME);

    }

    /**** Quick File Table ******/
    public static class QuickFile implements BaseColumns {

        public static final String TABLE_NAME = "QUICKFILE";

        /**
         * ID autoincrements. As in most tables here, the CREATE statement declares no _id, so the
         * inherited BaseColumns._ID names no column of this table.
         */
        public static final String ID_COLUMN = "ID";
        public static final String NAME_COLUMN = "NAME";
        public static final String FILEPATH_COLUMN = "FILEPATH";
        public static final String SENDER_COLUMN = "SENDER";
        public static final String RECEIVER_COLUMN = "RECEIVER";
        public static final String TYPE_COLUMN = "TYPE";
        /**
         * DATE has TEXT affinity, so sorting by it compares strings character by character; "9"
         * sorts after "10". SIZE has integer affinity and sorts numerically.
         */
        public static final String DATE_COLUMN = "DATE";
        public static final String SIZE_COLUMN = "SIZE";
        public static final String REMARK_COLUMN = "REMARK";
        public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + NAME_COLUMN + " NVARCHAR,"
                + FILEPATH_COLUMN + " NVARCHAR,"
                + SENDER_COLUMN + " NVARCHAR,"
                + RECEIVER_COLUMN + " NVARCHAR,"
                + TYPE_COLUMN + " NVARCHAR,"
                + DATE_COLUMN + " NVARCHAR,"
                + SIZE_COLUMN + " INTEGER,"
                + REMARK_COLUMN + " NVARCHAR" + ");";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.valvalio.provider" + "/" + TABLE_NAME);

    }

    /**** Push Message Table ******/
    public static class PushMessage implements BaseColumns {

        public static final String TABLE_NAME = "PUSHMESSAGE";

        /**
         * INTEGER PRIMARY KEY without AUTOINCREMENT. A caller can supply the ID, and inserting an
         * ID already present fails unless a conflict rule is given.
         */
        public static final String ID_COLUMN = "ID";
        public static final String FILENAME_COLUMN = "FILENAME";
        public static final String FILEPATH_COLUMN = "FILEPATH";
        public static final String URL_COLUMN = "URL";
        public static final String TITLE_COLUMN = "TITLE";
        public static final String TOTALBYTES_COLUMN = "TOTALBYTES";
        public static final String DOWNLOADBYTES_COLUMN = "DOWNLOADBYTES";
        public static final String DOWNLOADSTATUS_COLUMN = "DOWNLOATSTATUS";
        public static final String DES_COLUMN = "DES";
        public static final String ACTION_COLUMN = "ACTION";
        public static final String TYPE_COLUMN = "TYPE";
        public static final String HREF_COLUMN = "HREF";
        public static final String PARAM_COLUMN = "PARAM";
        /**
         * SQLite has no boolean type, so a flag kept in this INTEGER column is stored as a number
         * such as 0 or 1.
         */
        public static final String READ_COLUMN = "READ";
        /**
         * Column order differs from the constants. DOWNLOADSTATUS is created before DOWNLOADBYTES,
         * and DES comes last, after READ.
         */
        public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + ID_COLUMN + " INTEGER PRIMARY KEY,"
                + FILENAME_COLUMN + " NVARCHAR,"
                + FILEPATH_COLUMN + " NVARCHAR,"
                + URL_COLUMN + " NVARCHAR,"
                + TITLE_COLUMN + " NVARCHAR,"
                + TOTALBYTES_COLUMN + " INTEGER,"
                + DOWNLOADSTATUS_COLUMN + " INTEGER,"
                + DOWNLOADBYTES_COLUMN + " INTEGER,"
                + ACTION_COLUMN + " INTEGER,"
                + TYPE_COLUMN + " INTEGER,"
                + HREF_COLUMN + " NVARCHAR,"
                + PARAM_COLUMN + " NVARCHAR,"
                + READ_COLUMN + " INTEGER,"
                + DES_COLUMN + " NVARCHAR" + ");";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.valvalio.provider" + "/" + TABLE_NAME);

    }

    /**** SmsLog Table ******/
    public static class SmsLog implements BaseColumns {

        /**
         * The table name LOG_SMS does not follow the class name, so SQL text should take it from
         * TABLE_NAME.
         */
        public static final String TABLE_NAME = "LOG_SMS";

        public static final String ID_COLUMN = "ID";
        public static final String PROVINCE_CODE_COLUMN = "PROVINCE_CODE";// 省份代码
        public static final String OPERATORS_COLUMN = "OPERATORS"; // 运营商代码
        public static final String BUSINESS_BRAND_COLUMN = "BUSINESS_BRAND";// 业务品牌代码
        public static final String COMMAND_COLUMN = "COMMAND";// 业务指令
        public static final String SMS_COLUMN = "SMS";
        public static final String TEMPLATE_COLUMN = "TEMPLATE";
        public static final String RESULT_DATA_COLUMN = "RESULT_DATA";
        public static final String RESULT_COLUMN = "RESULT";
        public static final String DATE_COLUMN = "DATE";
        /**
         * ID autoincrements, so rows keep insertion order by ID even after deletions. All
         * code-like columns are text, while RESULT alone is an integer.
         */
        public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + PROVINCE_CODE_COLUMN + " NVARCHAR,"
                + OPERATORS_COLUMN + " NVARCHAR,"
                + BUSINESS_BRAND_COLUMN + " NVARCHAR,"
                + COMMAND_COLUMN + " NVARCHAR,"
                + SMS_COLUMN + " NVARCHAR,"
                + TEMPLATE_COLUMN + " NVARCHAR,"
                + RESULT_DATA_COLUMN + " NVARCHAR,"
                + RESULT_COLUMN + " INTEGER,"
                + DATE_COLUMN + " NVARCHAR" + ");";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.valvalio.provider" + "/" + TABLE_NAME);

    }

    /**** 流量按日计算统计 ****/
    public static class NetTrafficData implements BaseColumns {

        public static final String ID_COLUMN = "ID";
        public static final String IMSI_COLUMN = "IMSI";
        public static final String DATA_COLUMN = "DATA";
        /**
         * Each direction has a plain counter and an _EXTRA counter, all INTEGER. ID is the only
         * key, so several rows may share the same IMSI and DATA values.
         */
        public static final String TRAFFIC_UP_COLUMN = "TRAFFIC_UP";
        public static final String TRAFFIC_DOWN_COLUMN = "TRAFFIC_DOWN";
        public static final String TRAFFIC_UP_EXTRA_COLUMN = "TRAFFIC_UP_EXTRA";
        public static final String TRAFFIC_DOWN_EXTRA_COLUMN = "TRAFFIC_DOWN_EXTRA";
        public static final String TYPE_COLUMN = "TYPE";
        /**
         * TABLE_NAME is declared after the column constants but before CREATE_TABLE. Static
         * initializers run in textual order, so CREATE_TABLE already sees it.
         */
        public static final String TABLE_NAME = "NETTRAFFICDATA";

        public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + IMSI_COLUMN + " NVARCHAR,"
                + DATA_COLUMN + " NVARCHAR,"
                + TRAFFIC_UP_COLUMN + " INTEGER,"
                + TRAFFIC_DOWN_COLUMN + " INTEGER,"
                + TRAFFIC_UP_EXTRA_COLUMN + " INTEGER,"
                + TRAFFIC_DOWN_EXTRA_COLUMN + " INTEGER,"
                + TYPE_COLUMN + " INTEGER" + ");";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.valvalio.provider" + "/" + TABLE_NAME);
    }

    /**** 流量包月统计 ****/
    public static class PackageUsageInMonth implements BaseColumns {

        public static final String TABLE_NAME = "PACKAGEUSEINMONTH";
        public static final String ID_COLUMN = "ID";
        public static final String SIMID_COLUMN = "SIMID";
        public static final String NAME_COLUMN = "NAME";
        /**
         * USED is created before AMOUNT in the statement below, which matters for positional
         * reads.
         */
        public static final String AMOUNT_COLUMN = "AMOUNT";
        public static final String USED_COLUMN = "USED";
        public static final String TYPE_COLUMN = "TYPE";
        public static final String DATE_COLUMN = "DATE";
        public static final String REMARK_COLUMN = "REMARK";

        /**
         * DATE is declared TEXT rather than NVARCHAR. Both give TEXT affinity, so it stores and
         * compares like the other tables' DATE columns.
         */
        public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SIMID_COLUMN + " INTEGER,"
                + NAME_COLUMN + " NVARCHAR,"
                + USED_COLUMN + " INTEGER,"
                + AMOUNT_COLUMN + " INTEGER,"
                + TYPE_COLUMN + " INTEGER,"
                + DATE_COLUMN + " TEXT,"
                + REMARK_COLUMN + " NVARCHAR" + ");";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.valvalio.provider" + "/" + TABLE_NAME);
    }

    /**** 应用流量统计 ****/
    public static class AppTraffic implements BaseColumns {

        public static final String TABLE_NAME = "APPTRAFFIC";
        /**
         * Uppercase _ID. SQLite column names are case-insensitive, so BaseColumns._ID, which is
         * "_id", names this same column.
         */
        public static final String ID_COLUMN = "_ID";
        public static final String PACKAGENAME_COLUMN = "PACKAGENAME";
        public static final String UPFLOW_COLUMN = "UPFLOW";
        public static final String UPFLOW_EXTRA_COLUMN = "UPFLOW_EXTRA";
        public static final String DOWNFLOW_COLUMN = "DOWNFLOW";
        public static final String DOWNFLOW_EXTRA_COLUMN = "DOWNFLOW_EXTRA";
        public static final String HIDE_UPFLOW_COLUMN = "HIDE_UPFLOW";
        public static final String HIDE_UPFLOW_EXTRA_COLUMN = "HIDE_UPFLOW_EXTRA";
        public static final String HIDE_DOWNFLOW_COLUMN = "HIDE_DOWNFLOW";
        public static final String HIDE_DOWNFLOW_EXTRA_COLUMN = "HIDE_DOWNFLOW_EXTRA";
        /**
         * BASE_ counters exist only for the four plain directions and have no _EXTRA variants. The
         * daily table below has no BASE_ columns at all.
         */
        public static final String BASE_UPFLOW_COLUMN = "BASE_UPFLOW";
        public static final String BASE_DOWNFLOW_COLUMN = "BASE_DOWNFLOW";
        public static final String BASE_HIDE_UPFLOW_COLUMN = "BASE_HIDE_UPFLOW";
        public static final String BASE_HIDE_DOWNFLOW_COLUMN = "BASE_HIDE_DOWNFLOW";
        public static final String TRAFFIC_NOTIF_COLUMN = "TRAFFIC_NOTIF";// 是否已经提醒
        public static final String TRAFFIC_NOTIF_EXTRA_COLUMN = "TRAFFIC_NOTIF_EXTRA";// 是否已经提醒
        public static final String TRAFFIC_NOTIF_OVER_COLUMN = "TRAFFIC_NOTIF_OVER";// 是否已经提醒
        public static final String TRAFFIC_NOTIF_OVER_EXTRA_COLUMN = "TRAFFIC_NOTIF_OVER_EXTRA";// 是否已经提醒

        /**
         * The PRIMARY KEY table constraint must come after every column definition, so a new
         * column has to be added before it. The composite key allows one row per _ID and
         * PACKAGENAME pair: (1, p) and (2, p) can coexist, but a second (1, p) is rejected.
         */
        public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + ID_COLUMN + " INTEGER,"
                + PACKAGENAME_COLUMN + " NVARCHAR,"
                + UPFLOW_COLUMN + " INTEGER,"
                + DOWNFLOW_COLUMN + " INTEGER,"
                + UPFLOW_EXTRA_COLUMN + " INTEGER,"
                + DOWNFLOW_EXTRA_COLUMN + " INTEGER,"
                + HIDE_UPFLOW_COLUMN + " INTEGER,"
                + HIDE_DOWNFLOW_COLUMN + " INTEGER,"
                + HIDE_UPFLOW_EXTRA_COLUMN + " INTEGER,"
                + HIDE_DOWNFLOW_EXTRA_COLUMN + " INTEGER,"
                + BASE_UPFLOW_COLUMN + " INTEGER,"
                + BASE_DOWNFLOW_COLUMN + " INTEGER,"
                + BASE_HIDE_UPFLOW_COLUMN + " INTEGER,"
                + BASE_HIDE_DOWNFLOW_COLUMN + " INTEGER,"
                + TRAFFIC_NOTIF_COLUMN + " INTEGER,"
                + TRAFFIC_NOTIF_OVER_COLUMN + " INTEGER,"
                + TRAFFIC_NOTIF_EXTRA_COLUMN + " INTEGER,"
                + TRAFFIC_NOTIF_OVER_EXTRA_COLUMN + " INTEGER," + " PRIMARY KEY(" + ID_COLUMN + ", " + PACKAGENAME_COLUMN + ")" + ");";
        /**
         * A DROP is needed before CREATE_TABLE can run again, since the CREATE statement has no IF
         * NOT EXISTS.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.valvalio.provider" + "/" + TABLE_NAME);
    }

    /**** 应用分日流量统计 ****/
    public static class AppTrafficForDay implements BaseColumns {

        /**
         * Holds the same flow and notification columns as APPTRAFFIC, without the BASE_ counters,
         * and DATE is part of the key.
         */
        public static final String TABLE_NAME = "APPTRAFFICFORDAY";
        public static final String ID_COLUMN = "_ID";
        public static final String DATE_COLUMN = "DATE";
        public static final String PACKAGENAME_COLUMN = "PACKAGENAME";
        public static final String UPFLOW_COLUMN = "UPFLOW";
        public static final String UPFLOW_EXTRA_COLUMN = "UPFLOW_EXTRA";
        public static final String DOWNFLOW_COLUMN = "DOWNFLOW";
        public static final String DOWNFLOW_EXTRA_COLUMN = "DOWNFLOW_EXTRA";
        public static final String HIDE_UPFLOW_COLUMN = "HIDE_UPFLOW";
        public static final String HIDE_UPFLOW_EXTRA_COLUMN = "HIDE_UPFLOW_EXTRA";
        public static final String HIDE_DOWNFLOW_COLUMN = "HIDE_DOWNFLOW";
        public static final String HIDE_DOWNFLOW_EXTRA_COLUMN = "HIDE_DOWNFLOW_EXTRA";
        public static final String TRAFFIC_NOTIF_COLUMN = "TRAFFIC_NOTIF";// 是否已经提醒
        public static final String TRAFFIC_NOTIF_EXTRA_COLUMN = "TRAFFIC_NOTIF_EXTRA";// 是否已经提醒
        public static final String TRAFFIC_NOTIF_OVER_COLUMN = "TRAFFIC_NOTIF_OVER";// 是否已经提醒
        public static final String TRAFFIC_NOTIF_OVER_EXTRA_COLUMN = "TRAFFIC_NOTIF_OVER_EXTRA";// 是否已经提醒

        /**
         * The key (_ID, PACKAGENAME, DATE) gives one row per ID, package and day. (1, p, d1) and
         * (1, p, d2) can both exist, while a repeated (1, p, d1) fails. As above, the key
         * constraint must stay after the last column.
         */
        public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + ID_COLUMN + " INTEGER,"
                + PACKAGENAME_COLUMN + " NVARCHAR,"
                + DATE_COLUMN + " NVARCHAR,"
                + UPFLOW_COLUMN + " INTEGER,"
                + DOWNFLOW_COLUMN + " INTEGER,"
                + UPFLOW_EXTRA_COLUMN + " INTEGER,"
                + DOWNFLOW_EXTRA_COLUMN + " INTEGER,"
                + HIDE_UPFLOW_COLUMN + " INTEGER,"
                + HIDE_DOWNFLOW_COLUMN + " INTEGER,"
                + HIDE_UPFLOW_EXTRA_COLUMN + " INTEGER,"
                + HIDE_DOWNFLOW_EXTRA_COLUMN + " INTEGER,"
                + TRAFFIC_NOTIF_COLUMN + " INTEGER,"
                + TRAFFIC_NOTIF_OVER_COLUMN + " INTEGER,"
                + TRAFFIC_NOTIF_EXTRA_COLUMN + " INTEGER,"
                + TRAFFIC_NOTIF_OVER_EXTRA_COLUMN + " INTEGER," + " PRIMARY KEY(" + ID_COLUMN + ", " + PACKAGENAME_COLUMN + ", " + DATE_COLUMN + ")" + ");";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.valvalio.provider" + "/" + TABLE_NAME);
    }

    /**** Event Log Table ******/
    public static class EventLog implements BaseColumns {

        public static final String TABLE_NAME = "EVENT_LOG";

        public static final String ID_COLUMN = "ID";
        /**
         * SIM and TYPE are integers, while EVENT, EVENT_TIME and DETAIL are text. Ordering by
         * EVENT_TIME is therefore string order, whereas ROWID_ASC follows ID, which autoincrements
         * with each insert.
         */
        public static final String SIM_COLUMN = "SIM";
        public static final String TYPE_COLUMN = "TYPE";
        public static final String EVENT_COLUMN = "EVENT";
        public static final String EVENT_TIME_COLUMN = "EVENT_TIME";
        public static final String DETAIL_COLUMN = "DETAIL";

        /**
         * Builds CREATE TABLE EVENT_LOG (ID INTEGER PRIMARY KEY AUTOINCREMENT,SIM INTEGER,TYPE
         * INTEGER,EVENT NVARCHAR,EVENT_TIME NVARCHAR,DETAIL NVARCHAR);, and the column positions
         * follow that order.
         */
        public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SIM_COLUMN + " INTEGER,"
                + TYPE_COLUMN + " INTEGER,"
                + EVENT_COLUMN + " NVARCHAR,"
                + EVENT_TIME_COLUMN + " NVARCHAR,"
                + DETAIL_COLUMN + " NVARCHAR" + ");";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        /**
         * Like every URI in this contract, this one ends in the table name, here EVENT_LOG, under
         * the same authority.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + "com.valvalio.provider" + "/" + TABLE_NAME);

    }

}
