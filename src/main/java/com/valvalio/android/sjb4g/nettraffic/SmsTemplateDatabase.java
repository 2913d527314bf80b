/*
 * Keeps a prebuilt SQLite database of SMS command templates, copied from a raw resource into the
 * app's database folder once per app version code, and answers lookups against it. getInstance
 * runs prepareDatabase before building the one shared helper, so the copied file name is set
 * before the helper is built. The lookup methods filter by area ID, band and template type, try an
 * exact area match, then retry with the first five characters of the area ID. When nothing matches
 * or a step fails, they return an empty collection or null. updateTemplates writes rows back and
 * then stores the new version in tbl_config, which getVersion reads; every public method is
 * synchronized and closes the database before returning.
 */
package com.valvalio.android.sjb4g.nettraffic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvalio.android.sjb4g.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.SmsTemplateRule;
import unnamed.Logger2;

/**
 * 短信指令模版库标准数据库类
 *
 */
public class SmsTemplateDatabase extends SQLiteOpenHelper {

    /**
     * 单实例对象
     */
    private static SmsTemplateDatabase instance = null;

    /**
     * 数据库名称
     */
    private static String databaseName;

    /**
     * 数据库版本
     */
    private final static int databaseVersion = 1;

    /*
     * 构造函数(非public)
     */
    private SmsTemplateDatabase(Context context) {
        // databaseName must already be set by prepareDatabase, because it is passed to the parent
        // constructor here. It is null after a failed copy, and the parent then opens an
        // in-memory database.
        super(context, databaseName, null, databaseVersion);
    }

    /**
     * 获取SmsTemplateDatabase实例对象
     *
     * @return SmsTemplateDatabase实例对象
     */
    public static synchronized SmsTemplateDatabase getInstance(Context context) {
        // Only the Context of the first call is used; later calls get the same instance whatever
        // context they pass, and synchronization keeps two threads from both running the file
        // copy.
        if (null == instance) {
            // 初始化SmsTemplateDatabase对象
            prepareDatabase(context);
            instance = new SmsTemplateDatabase(context);
        }
        return instance;
    }

    /**
     * 初始化SmsTemplateDatabase对象
     */
    private static void prepareDatabase(Context context) {
        try {
            // 获取当前版本号
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            // The version code makes each app build use its own copy, so a newer raw resource
            // shipped with a new build replaces the old data instead of being ignored.
            int version = info.versionCode;
            String dbpath = context.getDatabasePath("smstemplate.sqlite").getParent();
            // For example, versionCode 57 gives the name "smstemplate.sqlite.57", placed in the
            // folder that getDatabasePath("smstemplate.sqlite") points into.
            databaseName = String.format("%s.%d", "smstemplate.sqlite", version);
            String dbfilename = String.format("%s/%s", dbpath, databaseName);
            // 如果本地版本的外部.SQLITE文件不存在
            if (true != (new File(dbfilename)).exists()) {
                File dbpathfile = new File(dbpath);
                if (true != dbpathfile.exists()) {
                    // A folder that did not exist holds no older copies, so the deletion branch is
                    // skipped.
                    dbpathfile.mkdirs();
                } else {
                    // 删除相同前缀的旧版本文件
                    try {
                        // Every file whose name starts with the prefix is removed, which covers
                        // copies made for other version codes and any companion files sharing that
                        // prefix; a failure here is logged and the copy still goes ahead.
                        String[] oldfilenames = dbpathfile.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                return filename.startsWith("smstemplate.sqlite");
                            }
                        });
                        if (null != oldfilenames) {
                            for (int i = 0; i < oldfilenames.length; i++) {
                                String oldfilename = String.format("%s/%s", dbpath, oldfilenames[i]);
                                File oldfile = new File(oldfilename);
                                oldfile.delete();
                            }
                        }
                    } catch (Exception e) {
                        Logger2.printThrowable(e);
                    }
                }
                // 创建外部.SQLITE文件
                OutputStream db = new FileOutputStream(dbfilename);
                // The bundled resource is the only source of the template tables; nothing in this
                // class creates them.
                InputStream resources = context.getResources().openRawResource(R.raw.smstemplate);
                int size = 1024;
                byte[] buffer = new byte[size];
                int len = 0;
                // read returns -1 at the end of the stream, which ends the loop; the data is moved
                // in chunks of at most 1024 bytes.
                while ((len = resources.read(buffer)) > 0) {
                    db.write(buffer, 0, len);
                    db.flush();
                }
                resources.close();
                db.close();
            }
        } catch (Exception e) {
            // Failures are logged, and a partially copied file is removed so that a later start
            // copies it again. The helper then uses an in-memory database, and the queries below
            // return empty results.
            Logger2.printThrowable(e);
            // databaseName is still null when the failure happened before the name was built, for
            // example in the package lookup, so there is no file to remove.
            if (null != databaseName) {
                context.getDatabasePath(databaseName).delete();
                databaseName = null;
            }
        }
    }

    /**
     * The tables arrive with the copied file, so there is nothing to create here; with the version
     * fixed at 1 the upgrade hook is not reached either.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 获取模板库当前版本号
     *
     * @return 当前版本号
     */
    public synchronized String getVersion() {
        String version = null;

        SQLiteDatabase db = null;
        try {
            // The helper reopens the database here even though the previous call closed it, so
            // each method opens and closes its own connection.
            db = this.getWritableDatabase();

            // 执行SQL语句
            String sql = "select value from tbl_config where name=?";
            Cursor cur = db.rawQuery(sql, new String[]{"version"});
            try {
                // 遍历返回结果
                if (0 < cur.getCount()) {
                    cur.moveToFirst();
                    version = cur.getString(cur.getColumnIndex("value"));
                }
            } catch (Exception e) {
                Logger2.printThrowable(e);
            } finally {
                cur.close();
            }
        } catch (Exception e) {
            Logger2.printThrowable(e);
        } finally {
            try {
                db.close();
            } catch (Exception e) {
                Logger2.printThrowable(e);
            }
        }

        return version;
    }

    /**
     * 获取指定地区的短信下发目标号码群
     *
     * @param areaId       地区ID
     * @param band         制式
     * @param templateType 指令模版类型
     * @return 短信下发目标号码群
     */
    public synchronized List<String> getTargetNumber(String areaId, String band,
                                        int templateType) {
        List<String> targetNumbers = new ArrayList<String>();

        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();

            // 执行SQL语句
            String sql = "select TargetNum from tbl_sms_template where Version='2' and TemplateType=? and AreaId=? and Band=? order by SeqIndex";
            String[] value = {String.valueOf(templateType), areaId, band};
            Cursor cur = db.rawQuery(sql, value);
            try {
                // 精确匹配
                boolean hasResult = false;
                if (0 < cur.getCount()) {
                    hasResult = true;
                    cur.moveToFirst();
                } else {
                    // 模糊匹配(取地区ID前5位)
                    value[1] = areaId.substring(0, 5);
                    cur = db.rawQuery(sql, value);
                    if (0 < cur.getCount()) {
                        hasResult = true;
                        cur.moveToFirst();
                    }
                }

                // 遍历返回结果
                if (true == hasResult) {
                    // A do-while is used because the cursor already sits on the first row, so
                    // moveToNext is only needed for the rows after it.
                    do {
                        String targetNumber = cur.getString(cur.getColumnIndex("TargetNum"));
                        targetNumbers.add(targetNumber);
                    } while (cur.moveToNext());
                }
            } catch (Exception e) {
                Logger2.printThrowable(e);
            } finally {
                cur.close();
            }
        } catch (Exception e) {
            Logger2.printThrowable(e);
        } finally {
            try {
                db.close();
            } catch (Exception e) {
                Logger2.printThrowable(e);
            }
        }

        // The list is empty when neither the exact nor the five-character match found rows, or
        // when any step failed.
        return targetNumbers;
    }

    /**
     * 获取指定地区的短信下发指令
     *
     * @param areaId       地区ID
     * @param band         制式
     * @param templateType 指令模版类型
     * @return 短信下发指令
     */
    public synchronized List<String> getSmsCommand(String areaId, String band,
                                      int templateType) {
        List<String> smsCommands = new ArrayList<String>();

        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();

            // 执行SQL语句
            String sql = "select Command from tbl_sms_template where Version='2' and TemplateType=? and AreaId=? and Band=? order by SeqIndex";
            String[] value = {String.valueOf(templateType), areaId, band};
            Cursor cur = db.rawQuery(sql, value);
            try {
                // 精确匹配
                boolean hasResult = false;
                if (0 < cur.getCount()) {
                    hasResult = true;
                    cur.moveToFirst();
                } else {
                    // 模糊匹配(取地区ID前5位)
                    value[1] = areaId.substring(0, 5);
                    cur = db.rawQuery(sql, value);
                    if (0 < cur.getCount()) {
                        hasResult = true;
                        cur.moveToFirst();
                    }
                }

                // 遍历返回结果
                if (true == hasResult) {
                    do {
                        String command = cur.getString(cur.getColumnIndex("Command"));
                        smsCommands.add(command);
                    } while (cur.moveToNext());
                }
            } catch (Exception e) {
                Logger2.printThrowable(e);
            } finally {
                cur.close();
            }
        } catch (Exception e) {
            Logger2.printThrowable(e);
        } finally {
            try {
                db.close();
            } catch (Exception e) {
                Logger2.printThrowable(e);
            }
        }

        return smsCommands;
    }

    /**
     * 获取指定地区的短信指令与模版ID的对应关系
     *
     * @param areaId       地区ID
     * @param band         制式
     * @param templateType 指令模版类型
     * @return 指令到模版ID的映射
     */
    public synchronized Map<String, String> getSmsTemplates(String areaId, String band,
                                               int templateType) {
        Map<String, String> smsTemplates = new HashMap<String, String>();

        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();

            // 执行SQL语句
            String sql = "select Command,TemplateId from tbl_sms_template where Version='2' and TemplateType=? and AreaId=? and Band=?";
            String[] value = {String.valueOf(templateType), areaId, band};
            Cursor cur = db.rawQuery(sql, value);
            try {
                // 精确匹配
                boolean hasResult = false;
                if (0 < cur.getCount()) {
                    hasResult = true;
                    cur.moveToFirst();
                } else {
                    // 模糊匹配(取地区ID前5位)
                    value[1] = areaId.substring(0, 5);
                    cur = db.rawQuery(sql, value);
                    if (0 < cur.getCount()) {
                        hasResult = true;
                        cur.moveToFirst();
                    }
                }

                // 遍历返回结果
                if (true == hasResult) {
                    do {
                        String command = cur.getString(cur.getColumnIndex("Command"));
                        String smsTemplate = cur.getString(cur.getColumnIndex("TemplateId"));
                        // If two rows share the same Command, the later row read overwrites the
                        // earlier one, so the map can hold fewer entries than the cursor had rows.
                        smsTemplates.put(command, smsTemplate);
                    } while (cur.moveToNext());
                }
            } catch (Exception e) {
                Logger2.printThrowable(e);
            } finally {
                cur.close();
            }
        } catch (Exception e) {
            Logger2.printThrowable(e);
        } finally {
            try {
                db.close();
            } catch (Exception e) {
                Logger2.printThrowable(e);
            }
        }

        return smsTemplates;
    }

    /**
     * 获取指定地区的短信请求值
     *
     * @param areaId       地区ID
     * @param band         制式
     * @param templateType 指令模版类型
     * @return 短信请求值
     */
    public synchronized Map<String, String> getValidValues(String areaId, String band,
                                              int templateType) {
        Map<String, String> validValues = new HashMap<String, String>();

        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();

            // 执行SQL语句
            String sql = "select Command,Value from tbl_sms_template where Version='2' and TemplateType=? and AreaId=? and Band=?";
            String[] value = {String.valueOf(templateType), areaId, band};
            Cursor cur = db.rawQuery(sql, value);
            try {
                // 精确匹配
                boolean hasResult = false;
                if (0 < cur.getCount()) {
                    hasResult = true;
                    cur.moveToFirst();
                } else {
                    // 模糊匹配(取地区ID前5位)
                    value[1] = areaId.substring(0, 5);
                    cur = db.rawQuery(sql, value);
                    if (0 < cur.getCount()) {
                        hasResult = true;
                        cur.moveToFirst();
                    }
                }

                // 遍历返回结果
                if (true == hasResult) {
                    do {
                        String command = cur.getString(cur.getColumnIndex("Command"));
                        String validValue = cur.getString(cur.getColumnIndex("Value"));
                        // Duplicate commands keep the Value of the last row read.
                        validValues.put(command, validValue);
                    } while (cur.moveToNext());
                }
            } catch (Exception e) {
                Logger2.printThrowable(e);
            } finally {
                cur.close();
            }
        } catch (Exception e) {
            Logger2.printThrowable(e);
        } finally {
            try {
                db.close();
            } catch (Exception e) {
                Logger2.printThrowable(e);
            }
        }

        return validValues;
    }

    /**
     * 获取指定指令模版的属性提取规则
     *
     * @param templateId 指令模版ID
     * @return 属性提取规则
     */
    public synchronized String getRegex(String templateId) {
        String regex = null;

        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();

            // 执行SQL语句
            String sql = "select Regex from tbl_sms_template where Version='2' and TemplateId=?";
            Cursor cur = db.rawQuery(sql, new String[]{templateId});
            try {
                // 遍历返回结果
                if (0 < cur.getCount()) {
                    cur.moveToFirst();
                    regex = cur.getString(cur.getColumnIndex("Regex"));
                }
            } catch (Exception e) {
                Logger2.printThrowable(e);
            } finally {
                cur.close();
            }
        } catch (Exception e) {
            Logger2.printThrowable(e);
        } finally {
            try {
                db.close();
            } catch (Exception e) {
                Logger2.printThrowable(e);
            }
        }

        // Null when no row matches or the query failed.
        return regex;
    }

    /**
     * 批量templates更新/插入
     */
    public synchronized void updateTemplates(String areaId, String band, String version,
                                List<SmsTemplateRule> templates) {
        // A null or empty list returns at once, so the stored tbl_config version is left
        // unchanged.
        if (null == templates || 0 == templates.size()) {
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();

            // 更新-插入SMSTEMPLATE
            boolean success = true;
            // No transaction wraps the loop, so each update or insert takes effect as soon as it
            // runs, and rows written before a failure stay written.
            for (int i = 0; i < templates.size(); i++) {
                SmsTemplateRule template = templates.get(i);

                // 执行SQL语句
                String sql = "select TemplateId from tbl_sms_template where Version='2' and TemplateId=?";
                Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(template.getTemplateId())});
                boolean hasResult;
                try {
                    // The existence check on a Version '2' row with the same TemplateId decides
                    // between update and insert.
                    hasResult = (0 < cur.getCount()) ? true : false;
                } catch (Exception e) {
                    Logger2.printThrowable(e);
                    // A failed count stops the loop, skips the remaining templates and, through
                    // success, the tbl_config version update.
                    success = false;
                    break;
                } finally {
                    cur.close();
                }

                // 更新-插入
                if (true == hasResult) {
                    // The update changes the rule fields only; AreaId and Band keep their stored
                    // values, and the WHERE clause matches by TemplateId alone.
                    sql = "update tbl_sms_template set TemplateType=?, Command=?, TargetNum=?, SeqIndex=?, Value=?, Regex=? where TemplateId=?";
                    db.execSQL(sql, new String[]{String.valueOf(template.getTemplateType()),
                            template.getCommand(), template.getTargetNum(), String.valueOf(template.getSeqIndex()),
                            template.getValue(), template.getRegex(), String.valueOf(template.getTemplateId())});
                } else {
                    // The insert binds eleven values by position, so their order must follow the
                    // column order of tbl_sms_template; areaId, band and version come from the
                    // arguments, not from the template.
                    sql = "insert into tbl_sms_template values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    db.execSQL(sql, new String[]{String.valueOf(template.getTemplateId()), String.valueOf(template.getTemplateType()),
                            areaId, band, template.getCommand(), template.getTargetNum(), String.valueOf(template.getSeqIndex()),
                            template.getValue(), template.getRegex(), "0", version});
                }
            }

            // 最后更新CONFIG表
            if (true == success) {
                // 执行SQL语句
                String sql = "update tbl_config set value=? where name=?";
                // The new version is recorded only after every template was written; an exception
                // from execSQL jumps to the outer catch and also skips this step.
                db.execSQL(sql, new String[]{version, "version"});
            }
        } catch (Exception e) {
            Logger2.printThrowable(e);
        } finally {
            try {
                db.close();
            } catch (Exception e) {
                Logger2.printThrowable(e);
            }
        }
    }
}
