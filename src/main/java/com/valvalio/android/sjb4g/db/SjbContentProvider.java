/*
 * Exposes one SQLite database through a ContentProvider, where each URI under the provider's
 * authority maps through a static UriMatcher and getTableName to one table, or for FIND_JOIN to a
 * join of FIND and MY_FIND. query, insert, bulkInsert, update and delete all resolve that table
 * name, so an unknown URI fails with IllegalArgumentException. insert, update and delete notify
 * observers of the request URI only when rows were affected, bulkInsert always notifies, and query
 * registers the same URI on its cursor so observers re-read after a change. The nested
 * DatabaseHelper creates and migrates the schema, and bulkInsert and applyBatch each group their
 * writes in one transaction.
 */
package com.valvalio.android.sjb4g.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

import unnamed.Logger2;

public class SjbContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.valvalio.provider";
    public static final String CONTENT_SCHEME = "content://";
    public static final String ID_PATH_SUFFIX = "/#";

    public static final String DATABASE_FILE = "net7.db";

    /**
     * 用于区分URI类型
     */
    // APP流量使用
    static final int MATCH_APPTRAFFIC = 1;
    // APP业务下载
    static final int MATCH_APPDOWNLOAD = 2;
    // 文件下载
    static final int MATCH_DOWNLOAD = 3;
    // 统计的网络流量数据
    static final int MATCH_NETTRAFFICDATA = 4;
    // 最近文件
    static final int MATCH_QUICKFILE = 5;
    // 推送消息
    static final int MATCH_PUSHMESSAGE = 6;
    // 每日App流量使用情况
    static final int MATCH_APPTRAFFICFORDAY = 7;
    // 月度套餐使用情况
    static final int MATCH_PACKAGEUSEINMONTH = 8;
    // 发现
    static final int MATCH_FIND = 9;
    // 短信日志
    static final int MATCH_LOG_SMS = 10;
    // 我的发现
    static final int MATCH_MY_FIND = 11;
    // 事件
    static final int MATCH_EVENT_LOG = 12;
    // 发现与我的发现联合查询
    static final int MATCH_FIND_JOIN = 13;
    /**
     * mime类型
     */
    public static final String CONTENT_DIR_TYPE = "com.valvalio.provider.dir/readerdata";
    public static final String CONTENT_ITEM_TYPE = "com.valvalio.provider.item/readerdata";
    /**
     * 数据库
     */
    private static final String DATABASE_NAME = "ailk_sjb.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion the next time the database is opened.
     */
    private static final int DATABASE_VERSION = 19;

    private static final String TAG = SjbContentProvider.class.getSimpleName();

    /**
     * -1 is the code match() returns for an unregistered URI; no MATCH_ constant uses it, so it
     * falls to the default branch of each switch and throws.
     */
    protected static final UriMatcher URI_MATCHER = new UriMatcher(-1);

    static
    {
        URI_MATCHER.addURI(AUTHORITY, "APPTRAFFIC", MATCH_APPTRAFFIC);
        URI_MATCHER.addURI(AUTHORITY, "APPDOWNLOAD", MATCH_APPDOWNLOAD);
        URI_MATCHER.addURI(AUTHORITY, "DOWNLOAD", MATCH_DOWNLOAD);
        URI_MATCHER.addURI(AUTHORITY, "NETTRAFFICDATA", MATCH_NETTRAFFICDATA);
        URI_MATCHER.addURI(AUTHORITY, "QUICKFILE", MATCH_QUICKFILE);
        URI_MATCHER.addURI(AUTHORITY, "PUSHMESSAGE", MATCH_PUSHMESSAGE);
        URI_MATCHER.addURI(AUTHORITY, "APPTRAFFICFORDAY", MATCH_APPTRAFFICFORDAY);
        URI_MATCHER.addURI(AUTHORITY, "PACKAGEUSEINMONTH", MATCH_PACKAGEUSEINMONTH);
        URI_MATCHER.addURI(AUTHORITY, "FIND", MATCH_FIND);
        URI_MATCHER.addURI(AUTHORITY, "LOG_SMS", MATCH_LOG_SMS);
        URI_MATCHER.addURI(AUTHORITY, "MY_FIND", MATCH_MY_FIND);
        URI_MATCHER.addURI(AUTHORITY, "EVENT_LOG", MATCH_EVENT_LOG);
        URI_MATCHER.addURI(AUTHORITY, "FIND_JOIN", MATCH_FIND_JOIN);
    }

    /**
     * Created in onCreate; SQLiteOpenHelper opens or creates the database file only on the first
     * getReadableDatabase or getWritableDatabase call, so onCreate does no disk work.
     */
    protected DatabaseHelper dbHelper;

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#onCreate()
     */
    public boolean onCreate()
    {
        Logger2.debug(TAG, "boolean onCreate()");
        dbHelper = new DatabaseHelper(getContext());
        // Returning true reports that the provider loaded; a database that cannot be opened
        // surfaces later, on the first call that asks dbHelper for it.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#delete(android.net.Uri,
     * java.lang.String, java.lang.String[])
     */
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        Logger2.debug(TAG, "delete()");
        // Resolving the table first means an unknown URI throws before any database is opened.
        String tableName = getTableName(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleteCount = db.delete(tableName, selection, selectionArgs);
        // A count of zero skips the notification, so observers are not woken when the selection
        // matched nothing.
        if (deleteCount > 0)
        {
            getContext().getContentResolver().notifyChange(uri, null);
        } else
        {
            Logger2.warn(TAG, "delete fail.URI = " + uri);
        }
        return deleteCount;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    public String getType(Uri uri)
    {
        Logger2.debug(TAG, "getType");
        // Every registered type except MATCH_FIND_JOIN is listed, so getType throws for the
        // FIND_JOIN URI just as for an unknown one.
        int type = URI_MATCHER.match(uri);
        switch (type)
        {
        case MATCH_APPTRAFFIC:
        case MATCH_APPDOWNLOAD:
        case MATCH_DOWNLOAD:
        case MATCH_NETTRAFFICDATA:
        case MATCH_QUICKFILE:
        case MATCH_PUSHMESSAGE:
        case MATCH_APPTRAFFICFORDAY:
        case MATCH_PACKAGEUSEINMONTH:
        case MATCH_FIND:
        case MATCH_LOG_SMS:
        case MATCH_MY_FIND:
        case MATCH_EVENT_LOG:
            // The item type is returned for all listed tables; CONTENT_DIR_TYPE is never returned
            // here.
            return CONTENT_ITEM_TYPE;
        default:
            throw new IllegalArgumentException("UnKnown URI" + uri);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#insert(android.net.Uri,
     * android.content.ContentValues)
     */
    public Uri insert(Uri uri, ContentValues values)
    {
        Logger2.debug(TAG, "insert()");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Unlike delete, the database is opened before the URI is checked, because getTableName
        // runs inside insertRecord.
        long rowId = insertRecord(db, uri, values);
        Uri myUri = null;
        // SQLiteDatabase.insert returns -1 when the row is rejected, for example by a duplicate
        // primary key or UNIQUE value, so only a real row id builds a result URI.
        if (rowId > 0)
        {
            getContext().getContentResolver().notifyChange(uri, null);
            myUri = ContentUris.withAppendedId(uri, rowId);
        } else
        {
            Logger2.warn(TAG, "insert fail. URI = " + uri);
        }
        return myUri;
    }

    public int bulkInsert(Uri uri, ContentValues[] values)
    {
        Logger2.debug(TAG, "bulkInsert");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int numInserted;
        // One transaction makes all rows commit together, and it is faster than a separate
        // implicit transaction for each db.insert call.
        db.beginTransaction();
        try
        {
            // The returned count is the array length; the row ids from insertRecord are not
            // checked, so rows that db.insert rejected with -1 are still counted.
            numInserted = values.length;
            for (int i = 0; i < numInserted; i++)
            {
                insertRecord(db, uri, values[i]);
            }
            // An exception thrown inside the loop skips this line, so endTransaction in the
            // finally block rolls back every row already inserted.
            db.setTransactionSuccessful();
        } finally
        {
            db.endTransaction();
        }
        // The notification is sent once for the whole batch after the transaction ends, whatever
        // the individual inserts returned.
        getContext().getContentResolver().notifyChange(uri, null);
        return numInserted;
    }

    private long insertRecord(final SQLiteDatabase db, final Uri uri,
                              final ContentValues values)
    {
        String tableName = getTableName(uri);
        // The null second argument is the nullColumnHack, so an empty ContentValues gives a failed
        // insert (-1) instead of a row of NULLs.
        long rowId = db.insert(tableName, null, values);
        return rowId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#query(android.net.Uri,
     * java.lang.String[], java.lang.String, java.lang.String[],
     * java.lang.String)
     */
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)
    {

        Logger2.debug(TAG, "query()");
        // For MATCH_FIND_JOIN this is a whole join clause, which SQLiteDatabase.query places after
        // FROM; with a LEFT OUTER JOIN every FIND row comes back, and MY_FIND columns are NULL
        // where no MY_FIND row has the same ID.
        String tableName = getTableName(uri);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(tableName, projection, selection, selectionArgs,
                null, null, sortOrder);
        if (c != null)
        {
            // The cursor reports a change whenever notifyChange is called for this URI or a
            // descendant, which insert, update, delete and bulkInsert do for their own request
            // URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        } else
        {
            Logger2.warn(TAG, "no data. URI = " + uri);
        }
        return c;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#update(android.net.Uri,
     * android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs)
    {
        Logger2.debug(TAG, "update()");
        String tableName = getTableName(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null selection updates every row of the table.
        int updateCount = db.update(tableName, values, selection, selectionArgs);
        if (updateCount > 0)
        {
            getContext().getContentResolver().notifyChange(uri, null);
        } else
        {
            Logger2.warn(TAG, "update fail. URI = " + uri);
        }
        return updateCount;
    }

    /**
     * 根据URI返回对应的表名（或联合查询语句），未知URI抛出异常
     * 
     * @param uri
     * @return 表名
     */
    private String getTableName(Uri uri)
    {

        String tableName = null;
        // The returned string is used directly as a table name in SQL, so only the fixed values
        // below ever reach the database, never text taken from the URI.
        int type = URI_MATCHER.match(uri);
        switch (type)
        {
        case MATCH_APPTRAFFIC:
            tableName = "APPTRAFFIC";
            break;
        case MATCH_APPDOWNLOAD:
            tableName = "APPDOWNLOAD";
            break;
        case MATCH_DOWNLOAD:
            tableName = "DOWNLOAD";
            break;
        case MATCH_NETTRAFFICDATA:
            tableName = "NETTRAFFICDATA";
            break;
        case MATCH_QUICKFILE:
            tableName = "QUICKFILE";
            break;
        case MATCH_PUSHMESSAGE:
            tableName = "PUSHMESSAGE";
            break;
        case MATCH_APPTRAFFICFORDAY:
            tableName = "APPTRAFFICFORDAY";
            break;
        case MATCH_PACKAGEUSEINMONTH:
            tableName = "PACKAGEUSEINMONTH";
            break;
        case MATCH_FIND:
            tableName = "FIND";
            break;
        case MATCH_LOG_SMS:
            tableName = "LOG_SMS";
            break;
        case MATCH_MY_FIND:
            tableName = "MY_FIND";
            break;
        case MATCH_EVENT_LOG:
            tableName = "EVENT_LOG";
            break;
        case MATCH_FIND_JOIN:
            // Both tables have an ID column, so a selection or projection that names ID without a
            // table prefix is ambiguous in SQLite.
            tableName = "FIND LEFT OUTER JOIN MY_FIND ON FIND.ID=MY_FIND.ID";
            break;
        default:
            throw new IllegalArgumentException("UnKnown URI" + uri);
        }
        return tableName;
    }

    /**
     * applyBatch
     */
    @Override
    public ContentProviderResult[] applyBatch(
                                              ArrayList<ContentProviderOperation> operations)
                                              throws OperationApplicationException
    {
        // SQLiteOpenHelper hands back the same SQLiteDatabase on every call, so the insert, update
        // and delete calls that super.applyBatch makes on this provider run inside the transaction
        // opened here.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentProviderResult[] results;
        db.beginTransaction();
        try
        {
            // If any operation throws, setTransactionSuccessful is skipped and endTransaction
            // rolls back every earlier operation of the batch, although the notifications those
            // operations already sent are not withdrawn.
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally
        {
            db.endTransaction();
        }
        return results;
    }

    /**
     * Database helper
     */
    protected class DatabaseHelper extends SQLiteOpenHelper
    {
        public DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * SQLiteOpenHelper calls this only when the database file has no schema yet, before it
         * sets the stored version to DATABASE_VERSION.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            createTables(db);
            Logger2.debug(TAG, "DB CREATE");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            String sql = null;
            // Any database older than version 18 is dropped and rebuilt from createTables, which
            // discards all stored rows; the version 18 branch below then does not run because
            // oldVersion is not 18.
            if (18 > oldVersion)
            {
                dropTables(db);
                createTables(db);
            }

            // From version 18, FIND is rebuilt empty and MY_FIND and EVENT_LOG are created; those
            // CREATE TABLE statements have no IF NOT EXISTS, so execSQL throws if either table
            // already exists.
            if (18 == oldVersion)
            {
                db.execSQL("DROP TABLE IF EXISTS FIND");
                sql = "CREATE TABLE FIND (SN INTEGER PRIMARY KEY AUTOINCREMENT,ID INTEGER UNIQUE,TYPE INTEGER,CATALOG INTEGER,NAME NVARCHAR,TITLE NVARCHAR,DATE NVARCHAR,ICON_URL NVARCHAR,PIC_URL NVARCHAR,DESCRIPTION NVARCHAR,TARGET_URL NVARCHAR,HOT_COUNT INTEGER,HAS_HOT INTEGER,COMMENT_COUNT INTEGER,TAG_INFO NVARCHAR);";
                db.execSQL(sql);

                sql = "CREATE TABLE MY_FIND (ID INTEGER PRIMARY KEY,TYPE INTEGER,CATALOG INTEGER,NAME NVARCHAR,TITLE NVARCHAR,DATE NVARCHAR,ICON_URL NVARCHAR,PIC_URL NVARCHAR,DESCRIPTION NVARCHAR,TARGET_URL NVARCHAR,HOT_COUNT INTEGER,HAS_HOT INTEGER,COMMENT_COUNT INTEGER,TAG_INFO NVARCHAR);";
                db.execSQL(sql);

                sql = "CREATE TABLE EVENT_LOG (ID INTEGER PRIMARY KEY AUTOINCREMENT,SIM INTEGER,TYPE INTEGER,EVENT NVARCHAR,EVENT_TIME NVARCHAR,DETAIL NVARCHAR);";
                db.execSQL(sql);
            }
            if(19 == oldVersion)
            {
                sql = "ALTER TABLE EVENT_LOG ADD DETAIL NVARCHAR";
                db.execSQL(sql);
            }

        }

        private void createTables(SQLiteDatabase db)
        {
            // The composite key allows one row for each (_ID, PACKAGENAME) pair; inserting the
            // same pair again makes db.insert return -1.
            String sql = "CREATE TABLE APPTRAFFIC (_ID INTEGER,PACKAGENAME NVARCHAR,UPFLOW INTEGER,DOWNFLOW INTEGER,UPFLOW_EXTRA INTEGER,DOWNFLOW_EXTRA INTEGER,HIDE_UPFLOW INTEGER,HIDE_DOWNFLOW INTEGER,HIDE_UPFLOW_EXTRA INTEGER,HIDE_DOWNFLOW_EXTRA INTEGER,BASE_UPFLOW INTEGER,BASE_DOWNFLOW INTEGER,BASE_HIDE_UPFLOW INTEGER,BASE_HIDE_DOWNFLOW INTEGER,TRAFFIC_NOTIF INTEGER,TRAFFIC_NOTIF_OVER INTEGER,TRAFFIC_NOTIF_EXTRA INTEGER,TRAFFIC_NOTIF_OVER_EXTRA INTEGER, PRIMARY KEY(_ID, PACKAGENAME));";
            db.execSQL(sql);

            sql = "CREATE TABLE APPDOWNLOAD (TASK_ID INTEGER PRIMARY KEY,PACKAGENAME NVARCHAR,VERSION NVARCHAR,APPINFO BLOB);";
            db.execSQL(sql);

            sql = "CREATE TABLE NETTRAFFICDATA (ID INTEGER PRIMARY KEY AUTOINCREMENT,IMSI NVARCHAR,DATA NVARCHAR,TRAFFIC_UP INTEGER,TRAFFIC_DOWN INTEGER,TRAFFIC_UP_EXTRA INTEGER,TRAFFIC_DOWN_EXTRA INTEGER,TYPE INTEGER);";
            db.execSQL(sql);

            // 推送消息表
            sql = "CREATE TABLE PUSHMESSAGE (ID INTEGER PRIMARY KEY,FILENAME NVARCHAR,FILEPATH NVARCHAR,URL NVARCHAR,TITLE NVARCHAR,TOTALBYTES INTEGER,DOWNLOATSTATUS INTEGER,DOWNLOADBYTES INTEGER,ACTION INTEGER,TYPE INTEGER,HREF NVARCHAR,PARAM NVARCHAR,READ INTEGER,DES NVARCHAR);";
            db.execSQL(sql);

            // DATE joins the key here, so the table keeps one row for each app and date, for
            // example (1, pkg, day A) and (1, pkg, day B) can both exist.
            sql = "CREATE TABLE APPTRAFFICFORDAY (_ID INTEGER,PACKAGENAME NVARCHAR,DATE NVARCHAR,UPFLOW INTEGER,DOWNFLOW INTEGER,UPFLOW_EXTRA INTEGER,DOWNFLOW_EXTRA INTEGER,HIDE_UPFLOW INTEGER,HIDE_DOWNFLOW INTEGER,HIDE_UPFLOW_EXTRA INTEGER,HIDE_DOWNFLOW_EXTRA INTEGER,TRAFFIC_NOTIF INTEGER,TRAFFIC_NOTIF_OVER INTEGER,TRAFFIC_NOTIF_EXTRA INTEGER,TRAFFIC_NOTIF_OVER_EXTRA INTEGER, PRIMARY KEY(_ID, PACKAGENAME, DATE));";
            db.execSQL(sql);

            sql = "CREATE TABLE PACKAGEUSEINMONTH (ID INTEGER PRIMARY KEY AUTOINCREMENT,SIMID INTEGER,NAME NVARCHAR,USED INTEGER,AMOUNT INTEGER,TYPE INTEGER,DATE TEXT,REMARK NVARCHAR);";
            db.execSQL(sql);

            // 发现
            sql = "CREATE TABLE FIND (SN INTEGER PRIMARY KEY AUTOINCREMENT,ID INTEGER UNIQUE,TYPE INTEGER,CATALOG INTEGER,NAME NVARCHAR,TITLE NVARCHAR,DATE NVARCHAR,ICON_URL NVARCHAR,PIC_URL NVARCHAR,DESCRIPTION NVARCHAR,TARGET_URL NVARCHAR,HOT_COUNT INTEGER,HAS_HOT INTEGER,COMMENT_COUNT INTEGER,TAG_INFO NVARCHAR);";
            db.execSQL(sql);

            // 快捷指令短信日志
            sql = "CREATE TABLE LOG_SMS (ID INTEGER PRIMARY KEY AUTOINCREMENT,PROVINCE_CODE NVARCHAR,"
                    + "OPERATORS NVARCHAR,BUSINESS_BRAND NVARCHAR,COMMAND NVARCHAR,SMS NVARCHAR,TEMPLATE NVARCHAR,"
                    + "RESULT_DATA NVARCHAR,RESULT INTEGER,DATE NVARCHAR);";
            db.execSQL(sql);

            // ID is the primary key here, so MY_FIND holds at most one row for each FIND ID.
            sql = "CREATE TABLE MY_FIND (ID INTEGER PRIMARY KEY,TYPE INTEGER,CATALOG INTEGER,NAME NVARCHAR,TITLE NVARCHAR,DATE NVARCHAR,ICON_URL NVARCHAR,PIC_URL NVARCHAR,DESCRIPTION NVARCHAR,TARGET_URL NVARCHAR,HOT_COUNT INTEGER,HAS_HOT INTEGER,COMMENT_COUNT INTEGER,TAG_INFO NVARCHAR);";
            db.execSQL(sql);

            sql = "CREATE TABLE EVENT_LOG (ID INTEGER PRIMARY KEY AUTOINCREMENT,SIM INTEGER,TYPE INTEGER,EVENT NVARCHAR,EVENT_TIME NVARCHAR,DETAIL NVARCHAR);";
            db.execSQL(sql);

            // The DOWNLOAD and QUICKFILE statements come from DatabaseContract, so their schema
            // must stay in step with the drop statements used in dropTables.
            db.execSQL(DatabaseContract.Download.CREATE_TABLE);
            db.execSQL(DatabaseContract.QuickFile.CREATE_TABLE);
        }

        private void dropTables(SQLiteDatabase db)
        {
            // IF EXISTS lets this run on a database that has only some of the tables, as can
            // happen when older versions are upgraded.
            db.execSQL("DROP TABLE IF EXISTS APPTRAFFIC");
            db.execSQL("DROP TABLE IF EXISTS APPDOWNLOAD");
            db.execSQL("DROP TABLE IF EXISTS NETTRAFFICDATA");
            db.execSQL("DROP TABLE IF EXISTS PUSHMESSAGE");
            db.execSQL("DROP TABLE IF EXISTS APPTRAFFICFORDAY");
            db.execSQL("DROP TABLE IF EXISTS PACKAGEUSEINMONTH");
            db.execSQL("DROP TABLE IF EXISTS FIND");
            db.execSQL("DROP TABLE IF EXISTS LOG_SMS");
            db.execSQL("DROP TABLE IF EXISTS MY_FIND");
            db.execSQL("DROP TABLE IF EXISTS EVENT_LOG");
            db.execSQL(DatabaseContract.Download.DROP_TABLE);
            db.execSQL(DatabaseContract.QuickFile.DROP_TABLE);
        }

    }
}
