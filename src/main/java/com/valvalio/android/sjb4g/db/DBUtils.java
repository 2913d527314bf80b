/*
 * Moves data between in-memory records and the tables behind a content provider: per-app mobile
 * traffic (cumulative and per day), download tasks and their app records, monthly package usage
 * per SIM, daily network totals, quick file history, push messages, discovery items, SMS send logs
 * and event logs. Most tables have a pair of converters. A ...ByCursor method reads the cursor's
 * current row into an object, and a ...ContentValues method turns an object into column values.
 * Query methods loop a cursor through these converters and then close it. Write methods issue a
 * single insert, update or delete, or build a list of ContentProviderOperations and apply it with
 * one applyBatch call. The batched upserts first query which keys already exist and then pick
 * update or insert for each item. Many failures are caught and logged through Logger2 rather than
 * thrown, so callers may get empty lists, null or false instead of an exception.
 */
package com.valvalio.android.sjb4g.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.valvalio.android.sjb4g.TrafficDrawView;
import com.valvalio.android.sjb4g.download.DownLoadHelper;
import com.valvalio.android.sjb4g.download.DownLoadTask;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficRecord;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficRecord.AppTraffic;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficRecord.FlowRecord;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficRecord.PackageUsage;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AppInfo2;
import unnamed.AppPreferences;
import unnamed.ContentItem;
import unnamed.ItemHistory;
import unnamed.LogEntry;
import unnamed.Logger2;
import unnamed.PushSettings;
import unnamed.SmsLogEntry;
import unnamed.ToolsUtils;
import unnamed.TrafficInfo;

/**
 * Has only static methods; the private constructor below keeps it from being instantiated.
 */
public class DBUtils {
	private static final String TAG = "DBUtils";

	private DBUtils() {
	}

	/**
	 * 根据时间查询数据对list中的数据进行赋值，表中无当天数据时写入当前数据
	 */
	public static void assignmentAppTrafficDayData(Context context,
			List<AppTraffic> record, String time) {
		// Replaces entries of record in place with the rows stored for the date. Matching uses
		// List.indexOf, so it depends on how AppTraffic.equals compares two entries; list entries
		// with no row keep their current values.
		ContentResolver resolver = context.getContentResolver();
		Uri uri = DatabaseContract.AppTrafficForDay.CONTENT_URI;
		String sortOrder = "ROWID ASC";
		// The date is matched as exact text, so time must have the same form that
		// updateOrInsertAppTrafficDayData wrote into DATE.
		String where = "DATE='" + time + "'";
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, null, where, null, sortOrder);
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					AppTraffic recordTraffic = DBUtils
							.getAppTrafficDayByCursor(cursor);
					// A stored row whose app is not in record is skipped, not added, so the list
					// never grows here.
					int indexRecord = record.indexOf(recordTraffic);
					if (-1 != indexRecord)
						record.set(indexRecord, recordTraffic);
					cursor.moveToNext();
				}
			} else {
				// This path runs only when the date has no rows at all, so the next call for the
				// same date finds data. If the date has rows for some apps, the others are not
				// written by this method.
				updateOrInsertAppTrafficDayData(context, record, time);
			}
		} catch (Exception e) {
			Logger2.printThrowable(e);
		} finally {
			if (null != cursor) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * 更新或插入指定日期的应用流量数据
	 */
	public static void updateOrInsertAppTrafficDayData(Context context,
			List<AppTraffic> record, String time) {
		// Writes one row per app for the date. It first collects the package names already stored
		// for that date, then batches an update for those apps and an insert for the rest.
		ContentResolver resolver = context.getContentResolver();
		int length = record.size();
		// With an empty list nothing is queried or written.
		if (length != 0) {
			// 查询是否存在：该日期已有记录的应用
			Set<String> existing = new java.util.HashSet<String>();
			{
				Cursor cursor = null;
				try {
					cursor = resolver
							.query(DatabaseContract.AppTrafficForDay.CONTENT_URI,
									null,
									"DATE='" + time + "'", null,
									"ROWID ASC");
					// If the query throws, the exception is logged and the set stays empty, so
					// every app in the list is then inserted.
					while (cursor.moveToNext())
						existing.add(cursor.getString(cursor.getColumnIndex("PACKAGENAME")));
				} catch (Exception e) {
					Logger2.printThrowable(e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}

			ContentValues[] values = new ContentValues[length];
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// The loop runs from the last element to the first, so the operations are added, and
			// applied by the batch, in reverse list order.
			for (int i = length - 1; i >= 0; i--) {
				NetTrafficRecord.AppTraffic app = record.get(i);
				values[i] = getAppTrafficDayContentValues(app, time);
				// An app that already has a row for that date is updated, any other is inserted.
				if (existing.contains(app.packageName)) {
					// The key columns are removed so the update rewrites only thresholds, prompt
					// flags and counters. The row is found by date, package name and uid together,
					// so a row stored under another uid for the same package is not matched.
					values[i].remove("DATE");
					values[i].remove("_ID");
					values[i].remove("PACKAGENAME");// 删除包名
					ops.add(ContentProviderOperation
							.newUpdate(DatabaseContract.AppTrafficForDay.CONTENT_URI)
							.withValues(values[i])
							.withSelection(
									"DATE=? AND PACKAGENAME=? AND _ID=?",
									new String[] { time, app.packageName,
											String.valueOf(app.uid) }).build());
				} else {
					ops.add(ContentProviderOperation
							.newInsert(
									DatabaseContract.AppTrafficForDay.CONTENT_URI)
							.withValues(values[i]).build());
				}
			}
			try {
				// All operations go to the provider in one applyBatch call. Remote or apply errors
				// are logged and not passed to the caller.
				resolver.applyBatch("com.valvalio.provider", ops);
			} catch (RemoteException e) {
				Logger2.printThrowable(e);
			} catch (OperationApplicationException e) {
				Logger2.printThrowable(e);
			}
		}
	}

	/**
	 * 将Appdata数据封装成values
	 */
	public static ContentValues getAppTrafficDayContentValues(
			AppTraffic appTraffic, String time) {
		// Each two-element array is split into a plain column for index 0 and an _EXTRA column for
		// index 1: limit goes to TRAFFIC_NOTIF, promptOver to TRAFFIC_NOTIF_OVER, and mobileRecord
		// and hide_mobileRecord go to the flow columns. If a field throws, for example on a null
		// record, the values put so far are still returned, with later columns missing.
		ContentValues values = new ContentValues();
		try {
			values.put("_ID", appTraffic.uid);
			values.put("PACKAGENAME", appTraffic.packageName);
			values.put("TRAFFIC_NOTIF", appTraffic.limit[0]);
			values.put("TRAFFIC_NOTIF_EXTRA", appTraffic.limit[1]);
			values.put("TRAFFIC_NOTIF_OVER", appTraffic.promptOver[0]);
			values.put("TRAFFIC_NOTIF_OVER_EXTRA", appTraffic.promptOver[1]);
			values.put("UPFLOW", appTraffic.mobileRecord.up_flow[0]);
			values.put("DOWNFLOW", appTraffic.mobileRecord.down_flow[0]);
			values.put("UPFLOW_EXTRA", appTraffic.mobileRecord.up_flow[1]);
			values.put("DOWNFLOW_EXTRA", appTraffic.mobileRecord.down_flow[1]);
			values.put("HIDE_UPFLOW", appTraffic.hide_mobileRecord.up_flow[0]);
			values.put("HIDE_DOWNFLOW",
					appTraffic.hide_mobileRecord.down_flow[0]);
			values.put("HIDE_UPFLOW_EXTRA",
					appTraffic.hide_mobileRecord.up_flow[1]);
			values.put("HIDE_DOWNFLOW_EXTRA",
					appTraffic.hide_mobileRecord.down_flow[1]);

			values.put("DATE", time);
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}
		return values;
	}

	/**
	 * 将Cursor表数据封装成AppTraffic
	 */
	public static AppTraffic getAppTrafficDayByCursor(Cursor cursor) {
		// Reverses getAppTrafficDayContentValues for the cursor's current row without moving the
		// cursor. It returns null only for a null cursor. It writes into the limit, promptOver and
		// flow arrays of a new AppTraffic, so those arrays must already exist after construction.
		NetTrafficRecord.AppTraffic ret = null;
		if (null != cursor) {
			ret = new AppTraffic();
			ret.uid = cursor.getInt(cursor.getColumnIndex("_ID"));
			ret.packageName = cursor.getString(cursor
					.getColumnIndex("PACKAGENAME"));
			ret.limit[0] = cursor.getLong(cursor
					.getColumnIndex("TRAFFIC_NOTIF"));
			ret.limit[1] = cursor.getLong(cursor
					.getColumnIndex("TRAFFIC_NOTIF_EXTRA"));
			ret.promptOver[0] = cursor.getInt(cursor
					.getColumnIndex("TRAFFIC_NOTIF_OVER"));
			ret.promptOver[1] = cursor.getInt(cursor
					.getColumnIndex("TRAFFIC_NOTIF_OVER_EXTRA"));
			ret.mobileRecord.up_flow[0] = cursor.getLong(cursor
					.getColumnIndex("UPFLOW"));
			ret.mobileRecord.down_flow[0] = cursor.getLong(cursor
					.getColumnIndex("DOWNFLOW"));
			ret.mobileRecord.up_flow[1] = cursor.getLong(cursor
					.getColumnIndex("UPFLOW_EXTRA"));
			ret.mobileRecord.down_flow[1] = cursor.getLong(cursor
					.getColumnIndex("DOWNFLOW_EXTRA"));

			ret.hide_mobileRecord.up_flow[0] = cursor.getLong(cursor
					.getColumnIndex("HIDE_UPFLOW"));
			ret.hide_mobileRecord.down_flow[0] = cursor.getLong(cursor
					.getColumnIndex("HIDE_DOWNFLOW"));

			ret.hide_mobileRecord.up_flow[1] = cursor.getLong(cursor
					.getColumnIndex("HIDE_UPFLOW_EXTRA"));
			ret.hide_mobileRecord.down_flow[1] = cursor.getLong(cursor
					.getColumnIndex("HIDE_DOWNFLOW_EXTRA"));
		}
		return ret;
	}

	/**
	 * 查询数据对list中的数据进行赋值，表中无数据时写入当前数据
	 */
	public static void assignmentAppTrafficData(Context context,
			List<NetTrafficRecord.AppTraffic> record,
			List<NetTrafficRecord.AppTraffic> lastBase) {
		// Same pattern for the cumulative table, which has no date column. Each row is read twice,
		// once as current counters and once as base values (isBase), and the two objects replace
		// their matches in record and lastBase.
		ContentResolver resolver = context.getContentResolver();
		Uri uri = DatabaseContract.AppTraffic.CONTENT_URI;
		String sortOrder = "ROWID ASC";
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, null, null, null, sortOrder);
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					AppTraffic recordTraffic = getAppTrafficByCursor(cursor,
							false);
					AppTraffic baseTraffic = getAppTrafficByCursor(cursor, true);
					int indexRecord = record.indexOf(recordTraffic);
					if (-1 != indexRecord)
						record.set(indexRecord, recordTraffic);

					int indexBase = lastBase.indexOf(baseTraffic);
					if (-1 != indexBase)
						lastBase.set(indexBase, baseTraffic);

					cursor.moveToNext();
				}
			} else {
				// An empty table is filled from both lists, so the base values also get stored the
				// first time.
				updateAppTrafficData(context, record, lastBase);
			}
		} catch (Exception e) {
			Logger2.printThrowable(e);
		} finally {
			if (null != cursor) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * 更新全部数据，此处采用全部删除再全部插入
	 */
	public static void updateAppTrafficData(Context context,
			List<NetTrafficRecord.AppTraffic> record,
			List<NetTrafficRecord.AppTraffic> lastBase) {
		// Rewrites the whole cumulative table in one batch: a delete with no selection, then one
		// insert per app. The batch applies them in that order, so the inserts never meet old
		// rows.
		ContentResolver resolver = context.getContentResolver();
		int length = record.size();
		if (length != 0) {
			ContentValues[] values = new ContentValues[length];
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// 全部删除
			ops.add(ContentProviderOperation
					.newDelete(DatabaseContract.AppTraffic.CONTENT_URI)
					.withSelection(null, null).build());
			// 全部插入
			for (int i = length - 1; i >= 0; i--) {
				// Entries are paired by position, so lastBase must have at least as many entries
				// as record, in the same app order. A shorter lastBase throws here, outside the
				// try that covers only applyBatch.
				values[i] = getAppTrafficContentValues(record.get(i),
						lastBase.get(i));
				ops.add(ContentProviderOperation
						.newInsert(DatabaseContract.AppTraffic.CONTENT_URI)
						.withValues(values[i]).build());
			}
			try {
				resolver.applyBatch("com.valvalio.provider", ops);
			} catch (RemoteException e) {
				Logger2.printThrowable(e);
			} catch (OperationApplicationException e) {
				Logger2.printThrowable(e);
			}
		}
	}

	/**
	 * 将Cursor表中的数据封装成AppTraffic类型并返回
	 * 
	 * @param isBase
	 *            为true时读取基准值
	 */
	public static AppTraffic getAppTrafficByCursor(Cursor cursor, boolean isBase) {
		// With isBase true, only index 0 of the mobile and hidden up and down flows is read, from
		// the BASE_ columns. Index 1 keeps whatever a new AppTraffic holds, because base values
		// are stored for index 0 only.
		AppTraffic ret = null;
		if (null != cursor) {
			ret = new AppTraffic();
			ret.uid = cursor.getInt(cursor.getColumnIndex("_ID"));
			ret.packageName = cursor.getString(cursor
					.getColumnIndex("PACKAGENAME"));
			ret.limit[0] = cursor.getLong(cursor
					.getColumnIndex("TRAFFIC_NOTIF"));
			ret.limit[1] = cursor.getLong(cursor
					.getColumnIndex("TRAFFIC_NOTIF_EXTRA"));
			ret.promptOver[0] = cursor.getInt(cursor
					.getColumnIndex("TRAFFIC_NOTIF_OVER"));
			ret.promptOver[1] = cursor.getInt(cursor
					.getColumnIndex("TRAFFIC_NOTIF_OVER_EXTRA"));
			if (isBase) {
				ret.mobileRecord.up_flow[0] = cursor.getLong(cursor
						.getColumnIndex("BASE_UPFLOW"));
				ret.mobileRecord.down_flow[0] = cursor.getLong(cursor
						.getColumnIndex("BASE_DOWNFLOW"));
				ret.hide_mobileRecord.up_flow[0] = cursor.getLong(cursor
						.getColumnIndex("BASE_HIDE_UPFLOW"));
				ret.hide_mobileRecord.down_flow[0] = cursor.getLong(cursor
						.getColumnIndex("BASE_HIDE_DOWNFLOW"));
			} else {
				ret.mobileRecord.up_flow[0] = cursor.getLong(cursor
						.getColumnIndex("UPFLOW"));
				ret.mobileRecord.down_flow[0] = cursor.getLong(cursor
						.getColumnIndex("DOWNFLOW"));
				ret.mobileRecord.up_flow[1] = cursor.getLong(cursor
						.getColumnIndex("UPFLOW_EXTRA"));
				ret.mobileRecord.down_flow[1] = cursor.getLong(cursor
						.getColumnIndex("DOWNFLOW_EXTRA"));

				ret.hide_mobileRecord.up_flow[0] = cursor.getLong(cursor
						.getColumnIndex("HIDE_UPFLOW"));
				ret.hide_mobileRecord.down_flow[0] = cursor.getLong(cursor
						.getColumnIndex("HIDE_DOWNFLOW"));

				ret.hide_mobileRecord.up_flow[1] = cursor.getLong(cursor
						.getColumnIndex("HIDE_UPFLOW_EXTRA"));
				ret.hide_mobileRecord.down_flow[1] = cursor.getLong(cursor
						.getColumnIndex("HIDE_DOWNFLOW_EXTRA"));

			}
		}
		return ret;
	}

	/**
	 * 将AppData数据封装成values
	 */
	public static ContentValues getAppTrafficContentValues(
			AppTraffic appTraffic, AppTraffic lastBase) {
		// Combines the current counters of appTraffic with the index-0 base flows of lastBase into
		// one row. If lastBase is null, the exception is logged and the row is returned without
		// BASE_ columns.
		ContentValues values = new ContentValues();
		try {
			values.put("_ID", appTraffic.uid);
			values.put("PACKAGENAME", appTraffic.packageName);
			values.put("TRAFFIC_NOTIF", appTraffic.limit[0]);
			values.put("TRAFFIC_NOTIF_EXTRA", appTraffic.limit[1]);
			values.put("TRAFFIC_NOTIF_OVER", appTraffic.promptOver[0]);
			values.put("TRAFFIC_NOTIF_OVER_EXTRA", appTraffic.promptOver[1]);
			values.put("UPFLOW", appTraffic.mobileRecord.up_flow[0]);
			values.put("DOWNFLOW", appTraffic.mobileRecord.down_flow[0]);
			values.put("UPFLOW_EXTRA", appTraffic.mobileRecord.up_flow[1]);
			values.put("DOWNFLOW_EXTRA", appTraffic.mobileRecord.down_flow[1]);
			values.put("HIDE_UPFLOW", appTraffic.hide_mobileRecord.up_flow[0]);
			values.put("HIDE_DOWNFLOW",
					appTraffic.hide_mobileRecord.down_flow[0]);
			values.put("HIDE_UPFLOW_EXTRA",
					appTraffic.hide_mobileRecord.up_flow[1]);
			values.put("HIDE_DOWNFLOW_EXTRA",
					appTraffic.hide_mobileRecord.down_flow[1]);

			values.put("BASE_UPFLOW", lastBase.mobileRecord.up_flow[0]);
			values.put("BASE_DOWNFLOW", lastBase.mobileRecord.down_flow[0]);

			values.put("BASE_HIDE_UPFLOW",
					lastBase.hide_mobileRecord.up_flow[0]);
			values.put("BASE_HIDE_DOWNFLOW",
					lastBase.hide_mobileRecord.down_flow[0]);

		} catch (Exception e) {
			Logger2.printThrowable(e);
		}
		return values;
	}

	/**
	 * 删除数据库里与应用相关的数据
	 */
	public static boolean deleteAppTrafficByName(ContentResolver resolver,
			String packageName) {
		// True when at least one row was removed. Only the cumulative table is touched; per-day
		// rows for the package stay.
		int result = resolver.delete(DatabaseContract.AppTraffic.CONTENT_URI,
				"PACKAGENAME=?", new String[] { packageName });
		return result > 0;
	}

	/**
	 * 删除数据库中的AppTraffic全部数据
	 */
	public static void deleteAppTraffic(ContentResolver resolver) {
		resolver.delete(DatabaseContract.AppTraffic.CONTENT_URI, null, null);
	}

	/**
	 * 删除数据库中的AppTrafficForDay全部数据
	 */
	public static void deleteAppTrafficForDay(ContentResolver resolver) {
		resolver.delete(DatabaseContract.AppTrafficForDay.CONTENT_URI, null,
				null);
	}

	/**
	 * 插入一条应用流量数据
	 */
	public static boolean insertAppTrafficByName(ContentResolver resolver,
			AppTraffic record, AppTraffic baseLast) {
		// The provider returns a null URI when no row was inserted, which this method reports as
		// false.
		ContentValues values = getAppTrafficContentValues(record, baseLast);
		Uri uri = resolver.insert(DatabaseContract.AppTraffic.CONTENT_URI,
				values);
		return uri != null;
	}

	public static boolean settingPromptForApp(ContentResolver resolver,
			int uid, long prompValue, int netType) {
		// netType 0 writes the plain columns and any other value writes the _EXTRA columns. In
		// both cases the matching _OVER flag is reset to 0 together with the new threshold. The
		// row is matched by uid against _ID.
		boolean ret = false;
		ContentValues values = new ContentValues();
		if (netType == 0) {
			values.put("TRAFFIC_NOTIF", prompValue);
			values.put("TRAFFIC_NOTIF_OVER", 0);
		} else {
			values.put("TRAFFIC_NOTIF_EXTRA", prompValue);
			values.put("TRAFFIC_NOTIF_OVER_EXTRA", 0);
		}
		int result = resolver.update(DatabaseContract.AppTraffic.CONTENT_URI,
				values, "_ID='" + uid + "'", null);
		if (result > 0)
			ret = true;
		return ret;
	}

	/* 应用提醒下载 */
	public static AppInfo2 getAppInfo2ByCursor(Cursor cursor) {
		// The APPINFO blob is deserialized back into an AppInfo2 through
		// DownLoadHelper.ByteArrayToObject. The TASK_ID column then overrides the task id held
		// inside the blob, so the column value wins. Deserialization errors are logged and give
		// null.
		AppInfo2 appInfo2 = null;
		if (cursor != null) {
			try {
				appInfo2 = (AppInfo2) DownLoadHelper
						.ByteArrayToObject(cursor.getBlob(cursor
								.getColumnIndex("APPINFO")));
				appInfo2.setTaskId(cursor.getInt(cursor
						.getColumnIndex("TASK_ID")));
			} catch (IOException e) {
				Logger2.printThrowable(e);
			} catch (ClassNotFoundException e) {
				Logger2.printThrowable(e);
			}
		}
		return appInfo2;
	}

	public static ContentValues getAppInfo2ContentValues(AppInfo2 appInfo2) {
		// The whole object is serialized into APPINFO. PACKAGENAME and VERSION are also copied
		// into their own columns so rows can be selected by them, as appDownLoadIsReload does.
		ContentValues values = new ContentValues();
		try {
			values.put("TASK_ID", appInfo2.getTaskId());
			values.put("APPINFO", DownLoadHelper.ObjectToByteArray(appInfo2));
			values.put("PACKAGENAME", appInfo2.getAppPackageName());
			values.put("VERSION", appInfo2.getAppVersion());
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}
		return values;
	}

	public static Cursor getDownLoadTaskCursor(ContentResolver resolver) {
		// Returns an open cursor over every download row in insertion order. The caller owns it
		// and must close it, as getDownloadMap does.
		String selection = "";
		String[] selectionArgs = null;
		String sortOrder = "ROWID ASC";
		Cursor cursor = resolver.query(DatabaseContract.Download.CONTENT_URI,
				null, selection, selectionArgs, sortOrder);
		return cursor;
	}

	public static DownLoadTask getDownloadTaskByCursor(Cursor cursor) {
		DownLoadTask downLoadTask = null;
		if (cursor != null) {
			// Reads the current row only. The MINITYPE column holds the task's fileType.
			downLoadTask = new DownLoadTask();
			downLoadTask.taskId = cursor.getInt(cursor
					.getColumnIndex("TASK_ID"));
			downLoadTask.fileName = cursor.getString(cursor
					.getColumnIndex("FILE_NAME"));
			downLoadTask.fileType = cursor.getString(cursor
					.getColumnIndex("MINITYPE"));
			downLoadTask.dirPath = cursor.getString(cursor
					.getColumnIndex("FILE_PATH"));
			downLoadTask.url = cursor.getString(cursor.getColumnIndex("URL"));
			downLoadTask.totalSize = cursor.getLong(cursor
					.getColumnIndex("TOTAL_BYTE"));
			downLoadTask.downloadedSize = cursor.getLong(cursor
					.getColumnIndex("CURRENT_BYTE"));
			downLoadTask.state = cursor.getInt(cursor
					.getColumnIndex("STATE"));
			downLoadTask.connectionType = cursor.getInt(cursor
					.getColumnIndex("NETTYPE"));
		}
		return downLoadTask;
	}

	public static HashMap<Integer, DownLoadTask> getDownloadMap(
			ContentResolver resolver) {
		// Builds a map keyed by task id. If two rows share an id, the later row replaces the
		// earlier one.
		Cursor cursor = getDownLoadTaskCursor(resolver);
		HashMap<Integer, DownLoadTask> downLoadTaskMap = new HashMap<Integer, DownLoadTask>();
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				DownLoadTask downLoadTask = getDownloadTaskByCursor(cursor);
				// 这里就认为下载中状态上次结束时一定为中断的了，所以在此处修正一下数据的状态
				if (downLoadTask.state == DownLoadTask.TaskState.stateWorking) {
					// Only the returned object changes; the stored row keeps its working state
					// until updateDownloadTask writes the task back.
					downLoadTask.state = DownLoadTask.TaskState.statePaused;
				}
				downLoadTaskMap.put(downLoadTask.taskId, downLoadTask);
				cursor.moveToNext();
			}
		}
		if (null != cursor) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return downLoadTaskMap;
	}

	public static ContentValues getDownloadTaskContentValues(
			DownLoadTask downLoadTask) {
		// TASK_ID is not among the values, so an update never changes a task's id, and insertTask
		// takes the id from the URI the insert returns.
		ContentValues values = new ContentValues();
		try {
			values.put("MINITYPE", downLoadTask.fileType);
			values.put("FILE_NAME", downLoadTask.fileName);
			values.put("FILE_PATH", downLoadTask.dirPath);
			values.put("TOTAL_BYTE", downLoadTask.totalSize);
			values.put("CURRENT_BYTE", downLoadTask.downloadedSize);
			values.put("URL", downLoadTask.url);
			values.put("STATE", downLoadTask.state);
			values.put("NETTYPE", downLoadTask.connectionType);
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}
		return values;
	}

	public static boolean updateDownloadTask(ContentResolver resolver,
			DownLoadTask downLoadTask) {
		// True when at least one row with the task id was updated. False means no such row, and
		// nothing is inserted.
		boolean ret = false;
		ContentValues values = getDownloadTaskContentValues(downLoadTask);
		int result = resolver.update(DatabaseContract.Download.CONTENT_URI,
				values, "TASK_ID='" + downLoadTask.taskId + "'", null);
		if (result > 0)
			ret = true;
		return ret;
	}

	public static int insertTask(ContentResolver resolver,
			DownLoadTask downLoadTask) {
		// The id parsed from the returned URI is cast to int. When the insert returns null the id
		// stays -1. Either value is stored back into downLoadTask.taskId, and insertAppDownLoad
		// refuses tasks whose id is -1.
		int taskId = -1;
		ContentValues values = getDownloadTaskContentValues(downLoadTask);
		Uri uri = resolver.insert(DatabaseContract.Download.CONTENT_URI, values);
		if (uri != null) {
			taskId = (int) ContentUris.parseId(uri);
		}
		downLoadTask.taskId = taskId;
		return taskId;
	}

	public static boolean insertAppDownLoad(ContentResolver resolver,
			AppInfo2 appInfo2) {
		boolean isInsert = false;
		// An app record is stored only for a task that already has an id, which links the
		// AppDownload row to its Download row through TASK_ID.
		if (appInfo2.getTaskId() != -1) {
			ContentValues values = getAppInfo2ContentValues(appInfo2);
			Uri uri = resolver.insert(
					DatabaseContract.AppDownload.CONTENT_URI, values);
			if (uri != null) {
				isInsert = true;
			}
		}
		return isInsert;
	}

	public static boolean deleteAppDownLoadTask(ContentResolver resolver,
			long taskId) {
		// Both tables are cleared for the task in one batch. The method returns true as soon as
		// applyBatch completes, even if neither table had a matching row.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation
				.newDelete(DatabaseContract.Download.CONTENT_URI)
				.withSelection("TASK_ID='" + taskId + "'", null)
				.build());
		ops.add(ContentProviderOperation
				.newDelete(DatabaseContract.AppDownload.CONTENT_URI)
				.withSelection("TASK_ID='" + taskId + "'", null)
				.build());
		try {
			resolver.applyBatch("com.valvalio.provider", ops);
			return true;
		} catch (RemoteException e) {
			Logger2.printThrowable(e);
		} catch (OperationApplicationException e) {
			Logger2.printThrowable(e);
		}
		return false;
	}

	public static boolean deleteDownLoad(ContentResolver resolver, long taskId) {
		// Removes only the Download row; any AppDownload row with the same task id stays.
		int result = resolver.delete(DatabaseContract.Download.CONTENT_URI,
				"TASK_ID='" + taskId + "'", null);
		return result > 0;
	}

	public static boolean deleteAppDownLoad(ContentResolver resolver,
			long taskId) {
		// Removes only the AppDownload row; the Download row with the same task id stays.
		int result = resolver.delete(
				DatabaseContract.AppDownload.CONTENT_URI,
				"TASK_ID='" + taskId + "'",
				null);
		return result > 0;
	}

	// 返回该应用已记录的下载任务，并补全应用的安装包文件名与网络类型
	public static DownLoadTask appDownLoadIsReload(ContentResolver resolver,
			AppInfo2 appInfo2) {
		// Looks up the first AppDownload row for the package and version, in insertion order. The
		// string forms of both values are bound as arguments.
		Cursor cursor = resolver.query(
				DatabaseContract.AppDownload.CONTENT_URI,
				null,
				"PACKAGENAME=? AND VERSION=?",
				new String[] { String.valueOf(appInfo2.getAppPackageName()),
						String.valueOf(appInfo2.getAppVersion()) },
				"ROWID ASC");
		DownLoadTask downLoadTask = null;
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			AppInfo2 appInfo = DBUtils.getAppInfo2ByCursor(cursor);
			// These two fields are copied into the caller's appInfo2 as a side effect, even when
			// no download row is found afterwards.
			appInfo2.setAppApkFileName(appInfo.getAppApkFileName());
			appInfo2.setConnectivityType(appInfo.getConnectivityType());
			int taskId = cursor.getInt(cursor.getColumnIndex("TASK_ID"));
			// A stored task id of -1 means no download task, so null is returned. Null is also
			// returned when there is no app row or no download row with that id.
			if (taskId != -1) {
				Cursor downloadCursor = resolver.query(
						DatabaseContract.Download.CONTENT_URI, null,
						"TASK_ID='" + taskId + "'", null,
						"ROWID ASC");
				if (null != downloadCursor && downloadCursor.moveToFirst()) {
					DownLoadTask downloadTask = DBUtils
							.getDownloadTaskByCursor(downloadCursor);
					downLoadTask = downloadTask;
				}
				if (null != downloadCursor) {
					if (!downloadCursor.isClosed()) {
						downloadCursor.close();
					}
				}
			}
		}
		if (null != cursor) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return downLoadTask;
	}

	public static AppInfo2 getAppInfo2ById(ContentResolver resolver, int taskId) {
		// Returns the app record of the first row with the task id, or null when there is none or
		// the blob cannot be read.
		AppInfo2 appInfo2 = null;
		Cursor cursor = resolver.query(
				DatabaseContract.AppDownload.CONTENT_URI,
				null,
				"TASK_ID='" + taskId + "'",
				null,
				"ROWID ASC");
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			appInfo2 = DBUtils.getAppInfo2ByCursor(cursor);
		}
		if (null != cursor) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return appInfo2;
	}

	public static List<AppInfo2> getAppInfo2s(ContentResolver resolver) {
		List<AppInfo2> list = null;
		Cursor cursor = resolver.query(DatabaseContract.AppDownload.CONTENT_URI,
				null, null, null, "ROWID ASC");
		// The list is never null and keeps row order. An entry can be null when its blob could not
		// be deserialized.
		list = new ArrayList<AppInfo2>();
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				AppInfo2 appInfo = getAppInfo2ByCursor(cursor);
				list.add(appInfo);
				cursor.moveToNext();
			}
		}
		if (null != cursor) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 查询指定时间所在计费月的套餐用量数据
	 */
	public static ArrayList<PackageUsage> getPackageUsedTrafficByTime(
			Context context, String date) {
		// Returns the usage rows whose DATE lies in the billing month that contains the given
		// date. Any exception is swallowed without logging, and the rows gathered so far are
		// returned.
		ContentResolver resolver = context.getContentResolver();
		ArrayList<PackageUsage> list = new ArrayList<PackageUsage>();
		Cursor cursor = null;
		try {
			cursor = resolver
					.query(DatabaseContract.PackageUsageInMonth.CONTENT_URI,
							null, monthRangeWhere(context, date), null,
							"ROWID ASC");
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					NetTrafficRecord.PackageUsage temp = DBUtils
							.getPackageUsedTraffic(cursor);
					if (temp != null) {
						list.add(temp);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {

		} finally {
			if (null != cursor) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return list;
	}

	private static String monthRangeWhere(Context context, String date) {
		// Only the first ten characters are used, so the date must begin with the yyyy-MM-dd form
		// that df parses.
		String time1 = date.substring(0, 10);
		AppPreferences preference = AppPreferences.getInstance(context);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = null;
		try {
			date1 = df.parse(time1);
		} catch (ParseException e) {
			Logger2.printThrowable(e);
		}
		String firstDayOfMonth;
		String firstDayOfNextMonth;
		Calendar today = Calendar.getInstance();
		today.setTime(date1);
		int temp = today.get(Calendar.DAY_OF_MONTH);
		// The billing start day comes from preferences for the SIM currently selected. Example
		// with billing day 15: a date on the 10th gives a range from the 15th of the previous
		// month up to the 15th of its own month; a date on the 20th gives the 15th of its own
		// month up to the 15th of the next month.
		int firstDay = preference.readCurrentDayAccount(preference
				.getCurrentSim());
		/**
		 * 当前日期小于结算日时，起始日期为上个月的结算日；否则为本月的结算日
		 */
		today.set(Calendar.DAY_OF_MONTH, firstDay);
		if (temp < firstDay) {
			today.add(Calendar.MONTH, -1);
		}
		firstDayOfMonth = df.format(today.getTime());
		// Adding one month to the start gives the exclusive upper bound, so each billing month
		// covers exactly the days before the next start day.
		today.add(Calendar.MONTH, 1);
		firstDayOfNextMonth = df.format(today.getTime());
		// Both sides go through SQLite's datetime(), so stored DATE text and the bounds compare as
		// points in time rather than as plain strings.
		String ret = "datetime(DATE)>=datetime('"
				+ firstDayOfMonth
				+ "') AND datetime(DATE)<datetime('"
				+ firstDayOfNextMonth + "')";
		return ret;
	}

	public static ContentValues getPackageUsedInMonthContentValues(
			NetTrafficRecord.PackageUsage item, String date) {
		// DATE holds the day the values were saved, which is the value monthRangeWhere later
		// filters on.
		ContentValues values = new ContentValues();
		values.put("TYPE", item.type);
		values.put("NAME", item.name);
		values.put("USED", item.month_used);
		values.put("AMOUNT", item.month_amound);
		values.put("SIMID", item.simId);
		values.put("DATE", date);
		return values;
	}

	public static NetTrafficRecord.PackageUsage getPackageUsedTraffic(
			Cursor cursor) {
		// Reads the current row and gives null only for a null cursor. The AMOUNT column goes to
		// month_amound.
		NetTrafficRecord.PackageUsage ret = null;
		if (null != cursor) {
			ret = new NetTrafficRecord.PackageUsage();
			ret.type = cursor.getInt(cursor.getColumnIndex("TYPE"));
			ret.name = cursor.getString(cursor.getColumnIndex("NAME"));
			ret.month_used = cursor.getLong(cursor.getColumnIndex("USED"));
			ret.month_amound = cursor.getLong(cursor.getColumnIndex("AMOUNT"));
			ret.simId = cursor.getInt(cursor.getColumnIndex("SIMID"));
		}
		return ret;
	}

	public static void refreshPackageUsedTrafficInMonth(
			Context context, ArrayList<NetTrafficRecord.PackageUsage> record,
			int sim) {
		ContentResolver resolver = context.getContentResolver();
		// Uses today's date cut to yyyy-MM-dd, both for the month range and for the DATE of the
		// new rows.
		String date = NetTrafficUtils.getCurrentDate();
		date = date.substring(0, 10);
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		int length = record.size();
		// 先清除本计费月 package in month 表中该卡的记录
		ops.add(ContentProviderOperation
				.newDelete(DatabaseContract.PackageUsageInMonth.CONTENT_URI)
				.withSelection(
						monthRangeWhere(context, date) + " AND SIMID='" + sim
								+ "'",
						null).build());
		for (int i = length - 1; i >= 0; i--) {
			ContentValues values = getPackageUsedInMonthContentValues(
					record.get(i), date);
			ops.add(ContentProviderOperation
					.newInsert(DatabaseContract.PackageUsageInMonth.CONTENT_URI)
					.withValues(values).build());
		}
		try {
			resolver.applyBatch("com.valvalio.provider", ops);
		} catch (RemoteException e) {
			Logger2.printThrowable(e);
		} catch (OperationApplicationException e) {
			Logger2.printThrowable(e);
		}
	}

	public static ArrayList<PackageUsage> getPackageUsedTrafficByTime(
			Context context) {
		// No filter is applied, so rows from every billing month and every SIM are returned.
		// Exceptions are swallowed and give a partial or empty list.
		ContentResolver resolver = context.getContentResolver();
		ArrayList<PackageUsage> list = new ArrayList<PackageUsage>();
		Cursor cursor = null;
		try {
			cursor = resolver
					.query(DatabaseContract.PackageUsageInMonth.CONTENT_URI,
							null, null, null, "ROWID ASC");
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					NetTrafficRecord.PackageUsage temp = DBUtils
							.getPackageUsedTraffic(cursor);
					if (temp != null) {
						list.add(temp);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {

		} finally {
			if (null != cursor) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return list;
	}

	/**
	 * 本计费月中已存在对应卡与类型的记录时，用values更新
	 */
	public static void saveAboutPackageUsedTraffickInMonthData(Context context,
			int sim, int type, ContentValues values) {
		// Only updates. When no row for this billing month, SIM and type exists, nothing is
		// written. The existence check and the update run as two separate provider calls.
		ContentResolver resolver = context.getContentResolver();
		String date = NetTrafficUtils.getCurrentDate();
		date = date.substring(0, 10);
		String where = monthRangeWhere(context, date) + " AND SIMID='" + sim
				+ "' AND TYPE='" + type + "'";
		Cursor cursor = null;
		boolean isExist = false;
		try {
			cursor = resolver.query(
					DatabaseContract.PackageUsageInMonth.CONTENT_URI, null,
					where, null, null);
			if (cursor.getCount() != 0) {
				isExist = true;
			}
		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		if (isExist) {
			resolver.update(
					DatabaseContract.PackageUsageInMonth.CONTENT_URI, values,
					where, null);
		}
	}

	/**
	 * 查询是否存在数据表中，存在更新，不存在则插入
	 */
	public static void updateOrInsertPackageUsedTrafficInMonth(
			Context context, ArrayList<PackageUsage> record, String date) {
		// Each item is keyed by type, simId and the billing month of date. Its key is checked with
		// its own query, then one batch updates items that have a row and inserts the others.
		ContentResolver resolver = context.getContentResolver();
		int length = record.size();
		date = date.substring(0, 10);
		if (length != 0) {
			// 查询是否存在, 传入where
			String[] wheres = new String[length];
			for (int i = 0; i < length; i++) {
				PackageUsage packageUsage = record.get(i);
				wheres[i] = "TYPE='" + packageUsage.type
						+ "' AND " + monthRangeWhere(context, date)
						+ " AND SIMID='"
						+ packageUsage.simId + "'";
			}
			// The flags line up with wheres by index, so isExists[i] belongs to record.get(i).
			boolean[] isExists = queryExistence(context, wheres,
					DatabaseContract.PackageUsageInMonth.CONTENT_URI);

			// 批量处理
			ContentValues values = null;
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (int i = length - 1; i >= 0; i--) {
				values = getPackageUsedInMonthContentValues(record.get(i), date);
				// An update rewrites every column, DATE included, so the stored date moves to the
				// given date, which stays inside the same billing month.
				if (isExists[i]) {
					ops.add(ContentProviderOperation
							.newUpdate(
									DatabaseContract.PackageUsageInMonth.CONTENT_URI)
							.withValues(values)
							.withSelection(wheres[i], null).build());
				} else {
					ops.add(ContentProviderOperation
							.newInsert(
									DatabaseContract.PackageUsageInMonth.CONTENT_URI)
							.withValues(values).build());
				}
			}
			// 批量更新
			try {
				resolver.applyBatch("com.valvalio.provider", ops);
			} catch (RemoteException e) {
				Logger2.printThrowable(e);
			} catch (OperationApplicationException e) {
				Logger2.printThrowable(e);
			}
		}
	}

	/**
	 * 查询数据库中对应数据是否存在
	 * 
	 * @param where
	 *            每条数据的查询语句，结果与其一一对应
	 * @param table
	 *            进行查找的表的Uri
	 */
	private static boolean[] queryExistence(Context context, String[] where,
			Uri table) {
		// Runs one query per selection and marks true where at least one row exists. A query that
		// fails or returns null leaves its flag false, and the caller then inserts.
		ContentResolver resolver = context.getContentResolver();
		boolean[] ret = new boolean[where.length];
		for (int i = where.length - 1; i >= 0; i--) {
			Cursor cursor = null;
			try {
				cursor = resolver.query(table, null, where[i], null, null);
				if (cursor != null) {
					if (cursor.getCount() != 0) {
						ret[i] = true;
					}
				}
			} catch (Exception e) {
				Logger2.printThrowable(e);
			} finally {
				if (cursor != null) {
					if (!cursor.isClosed()) {
						cursor.close();
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 删除整个NetTrafficData数据表的记录
	 */
	public static void deleteNetTraffic(ContentResolver resolver) {
		resolver.delete(DatabaseContract.NetTrafficData.CONTENT_URI, null, null);
	}

	public static void deletePackageUsedInMonth(ContentResolver resolver) {
		resolver.delete(DatabaseContract.PackageUsageInMonth.CONTENT_URI, null,
				null);
	}

	/**
	 * 读取NetTraffic数据，并使用TrafficInfo类封装
	 * 
	 * @param lastDataIndex
	 *            只读取ID大于此值的数据，若是从头开始读取，设置其值为－1
	 */
	public static List<TrafficInfo> getNetTrafficData(Context context,
			int lastDataIndex) {
		// The ID filter lets callers read only rows added after the last id they have seen, in
		// insertion order.
		ContentResolver resolver = context.getContentResolver();
		List<TrafficInfo> data = new ArrayList<TrafficInfo>();
		String order = "ROWID ASC";
		Cursor cursor = resolver.query(
				DatabaseContract.NetTrafficData.CONTENT_URI, null, "ID>" + lastDataIndex,
				null, order);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				TrafficInfo temp = getNetTrafficDataFromCursor(context, cursor);
				data.add(temp);
				cursor.moveToNext();
			}
		}
		if (null != cursor) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return data;

	}

	public static void updateOrInsertNetTrafficDataForDay(Context context,
			SparseArray<FlowRecord> data, String date) {
		// 判断当天数据是否存在，若存在则更新，否则插入

		date = date.substring(0, 10);
		// Each type that already has a row for the day is updated, and any other type is
		// inserted.
		Set<Integer> existingTypes = new java.util.HashSet<Integer>();
		// In this table the day column is named DATA and holds yyyy-MM-dd. Rows are keyed by date
		// and TYPE, where TYPE is the SparseArray key.
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(
					DatabaseContract.NetTrafficData.CONTENT_URI, null,
					"DATA='" + date + "'", null,
					null);
			// If the query throws, the set stays empty and every type is inserted for the day.
			while (cursor.moveToNext()) {
				existingTypes.add(cursor.getInt(cursor.getColumnIndex("TYPE")));
			}
		} catch (Exception e) {
			Logger2.printThrowable(e);
		} finally {
			if (null != cursor) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		int length = data.size();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (int i = length - 1; i >= 0; i--) {
			FlowRecord value = data.valueAt(i);
			int type = data.keyAt(i);
			ContentValues record = new ContentValues();
			record.put("TYPE", type);
			record.put("IMSI", "");
			// Index 0 of each flow array goes to the plain column and index 1 to the _EXTRA
			// column.
			record.put("TRAFFIC_UP", value.up_flow[0]);
			record.put("TRAFFIC_UP_EXTRA", value.up_flow[1]);
			record.put("TRAFFIC_DOWN", value.down_flow[0]);
			record.put("TRAFFIC_DOWN_EXTRA", value.down_flow[1]);
			if (existingTypes.contains(type)) {
				ops.add(ContentProviderOperation
						.newUpdate(DatabaseContract.NetTrafficData.CONTENT_URI)
						.withValues(record)
						.withSelection(
								"TYPE='" + type + "' AND DATA='" + date
										+ "'", null).build());
			} else {
				// DATA is added only on insert. An update leaves it unchanged because the
				// selection already fixes it.
				record.put("DATA", date);
				ops.add(ContentProviderOperation
						.newInsert(DatabaseContract.NetTrafficData.CONTENT_URI)
						.withValues(record).build());
			}
		}
		try {
			resolver.applyBatch("com.valvalio.provider", ops);
		} catch (RemoteException e) {
			Logger2.printThrowable(e);
		} catch (OperationApplicationException e) {
			Logger2.printThrowable(e);
		}
	}

	public static List<TrafficInfo> getNetTrafficDataThisMonth(Context context,
			int type) {
		// Bounds the calendar month of the current time, not the billing month. Setting day 0
		// after adding a month relies on lenient Calendar rollover to land on the last day of the
		// current month, for example day 30 in a 30-day month.
		ContentResolver resolver = context.getContentResolver();
		List<TrafficInfo> data = new ArrayList<TrafficInfo>();
		Calendar calendar = new GregorianCalendar();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		String firstDayOfMonth = df.format(calendar.getTime());
		calendar.add(Calendar.MONTH, 1);
		// 下月第0天即本月最后一天
		calendar.set(Calendar.DAY_OF_MONTH, 0);
		String lastDayOfMonth = df.format(calendar.getTime());
		String order = "ROWID ASC";
		// DATA is compared as text. This orders correctly only because yyyy-MM-dd values are
		// zero-padded, so the text order matches the date order.
		Cursor cursor = resolver.query(DatabaseContract.NetTrafficData.CONTENT_URI,
				null,
				"DATA>='" + firstDayOfMonth + "' AND DATA<='" + lastDayOfMonth
						+ "' AND TYPE='" + type + "'",
				null, order);

		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				TrafficInfo temp = getNetTrafficDataFromCursor(context, cursor);
				data.add(temp);
				cursor.moveToNext();
			}
		}
		if (null != cursor) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return data;
	}

	public static TrafficInfo getNetTrafficDataFromCursor(Context context,
			Cursor cursor) {
		// The daily total is only TRAFFIC_UP plus TRAFFIC_DOWN; the _EXTRA columns are not
		// included. DATA is parsed as local midnight of that day and stored as epoch milliseconds.
		TrafficInfo ret = null;
		if (cursor != null) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			ret = new TrafficInfo();
			ret.setId(cursor.getInt(cursor.getColumnIndex("ID")));
			long trafficUp = cursor.getLong(cursor
					.getColumnIndex("TRAFFIC_UP"));
			long trafficDown = cursor.getLong(cursor
					.getColumnIndex("TRAFFIC_DOWN"));
			ret.setOneDayNetTrafficData(trafficUp + trafficDown);
			Date date = null;
			try {
				date = df.parse(cursor.getString(cursor
						.getColumnIndex("DATA")));
			} catch (ParseException e) {
				Logger2.printThrowable(e);
			}
			// A DATA value that cannot be parsed leaves date null after logging, so this line then
			// throws out of the method.
			long data = date.getTime();
			ret.setGenerationTime(data);
			ret.setImsi(cursor.getString(cursor.getColumnIndex("IMSI")));
		}
		return ret;
	}

	public static List<TrafficDrawView.TrafficEntry> getTrafficDatasThisMonth(
			Context context, int type) {
		// Turns each day of the current calendar month for one type into a chart entry. Bytes are
		// divided by 1024 * 1024 and formatted to two decimals by ToolsUtils.getFloatFormate, so
		// 5,242,880 bytes becomes 5.0.
		List<TrafficInfo> data = DBUtils.getNetTrafficDataThisMonth(context,
				type);
		List<TrafficDrawView.TrafficEntry> mList = new ArrayList<TrafficDrawView.TrafficEntry>();
		if (data != null && data.size() != 0) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			int length = data.size();
			for (int i = 0; i < length; i++) {
				TrafficInfo info = data.get(i);
				String time = df.format(info.getGenerationTime());
				// The label is the MM-dd part of the formatted date, taken by substring(5, 10).
				mList.add(new TrafficDrawView.TrafficEntry(ToolsUtils
						.getFloatFormate((float) info.getOneDayNetTrafficData()
								/ (1024 * 1024), 2), time.substring(5, 10)));
			}
		}
		return mList;
	}

	public static SparseArray<FlowRecord> getTrafficSpecificDay(Context context,
			String date) {
		// Returns the flow records for one day keyed by TYPE. A later row with the same type
		// replaces an earlier one, and errors give the records read so far.
		date = date.substring(0, 10);
		SparseArray<FlowRecord> records = new SparseArray<FlowRecord>();
		ContentResolver resolver = context.getContentResolver();
		String order = "ROWID ASC";
		Cursor cursor = null;
		try {
			cursor = resolver.query(DatabaseContract.NetTrafficData.CONTENT_URI,
					null,
					"DATA='" + date + "'", null, order);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					FlowRecord temp = new FlowRecord();
					temp.up_flow[0] = cursor.getLong(cursor
							.getColumnIndex("TRAFFIC_UP"));
					temp.up_flow[1] = cursor.getLong(cursor
							.getColumnIndex("TRAFFIC_UP_EXTRA"));
					temp.down_flow[0] = cursor.getLong(cursor
							.getColumnIndex("TRAFFIC_DOWN"));
					temp.down_flow[1] = cursor.getLong(cursor
							.getColumnIndex("TRAFFIC_DOWN_EXTRA"));
					records.put(cursor.getInt(cursor.getColumnIndex("TYPE")),
							temp);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Logger2.printThrowable(e);
		} finally {
			if (null != cursor) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return records;
	}

	public static void insertQuickFileMessage(Context context,
			ItemHistory item) {
		// Inserts one history row built from the item's fields. ID is not written, and the
		// provider's insert result is not checked.
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("RECEIVER", item.receiver);
		values.put("NAME", item.name);
		values.put("DATE", item.date);
		values.put("SENDER", item.sender);
		values.put("FILEPATH", item.filePath);
		values.put("SIZE", item.size);
		values.put("TYPE", item.type);
		values.put("REMARK", item.remark);
		resolver.insert(DatabaseContract.QuickFile.CONTENT_URI, values);
	}

	public static boolean deleteQuickFileMessage(Context context,
			int id) {
		ContentResolver resolver = context.getContentResolver();
		// True when at least one row with the given ID was removed.
		int result = resolver.delete(DatabaseContract.QuickFile.CONTENT_URI,
				"ID='" + id + "'", null);
		return result > 0;
	}

	public static List<ItemHistory> getItemHistory(Context context) {
		ContentResolver resolver = context.getContentResolver();
		String sortOrder = "ROWID ASC";
		String selection = "";
		Cursor cursor;
		cursor = resolver.query(DatabaseContract.QuickFile.CONTENT_URI, null,
				selection, null, sortOrder);
		// Rows come back in insertion order. The list is empty, never null, when there are no rows
		// or the query returns null.
		List<ItemHistory> data = new ArrayList<ItemHistory>();
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				ItemHistory item = getItemHistoryByCursor(cursor);
				data.add(item);
				cursor.moveToNext();
			}
		}
		if (null != cursor) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return data;
	}

	public static ItemHistory getItemHistoryByCursor(Cursor cursor) {
		ItemHistory item = null;
		if (null != cursor) {
			// Reads the current row only and gives null for a null cursor. SIZE is read as a long
			// and the other fields as strings except ID.
			item = new ItemHistory();
			item.id = cursor.getInt(cursor.getColumnIndex("ID"));
			item.name = cursor.getString(cursor.getColumnIndex("NAME"));
			item.filePath = cursor.getString(cursor.getColumnIndex("FILEPATH"));
			item.receiver = cursor.getString(cursor.getColumnIndex("RECEIVER"));
			item.sender = cursor.getString(cursor.getColumnIndex("SENDER"));
			item.type = cursor.getString(cursor.getColumnIndex("TYPE"));
			item.date = cursor.getString(cursor.getColumnIndex("DATE"));
			item.size = cursor.getLong(cursor.getColumnIndex("SIZE"));
			item.remark = cursor.getString(cursor.getColumnIndex("REMARK"));
		}
		return item;
	}

	/**
	 * 从Cursor读取推送消息，读取失败时返回null
	 */
	public static PushSettings getPushMessageByCursor(Cursor cursor) {
		PushSettings result = null;
		// The table's column names differ from the PushSettings fields they hold, for example
		// TITLE holds linkUrl and URL holds actionName. This mapping must stay identical to
		// getPushMessageContentValues, or fields will swap when read back.
		try {
			PushSettings item = new PushSettings();
			item.displayType = cursor.getInt(cursor.getColumnIndex("ID"));
			item.summary = cursor.getString(cursor.getColumnIndex("FILENAME"));
			item.message = cursor.getString(cursor.getColumnIndex("FILEPATH"));
			item.linkUrl = cursor.getString(cursor.getColumnIndex("TITLE"));
			item.actionName = cursor.getString(cursor.getColumnIndex("URL"));
			item.startTime = cursor.getLong(cursor
					.getColumnIndex("DOWNLOADBYTES"));
			item.endTime = cursor.getLong(cursor
					.getColumnIndex("TOTALBYTES"));
			item.priority = cursor.getInt(cursor
					.getColumnIndex("DOWNLOATSTATUS"));
			item.iconUrl = cursor.getString(cursor.getColumnIndex("DES"));
			item.maxCount = cursor.getInt(cursor.getColumnIndex("ACTION"));
			item.channel = cursor.getString(cursor.getColumnIndex("HREF"));
			item.retryCount = cursor.getInt(cursor.getColumnIndex("TYPE"));
			// extras stays null, not empty, when PARAM is empty. Callers must check for null.
			item.extras = null;
			// PARAM is parsed as key=value pairs separated by ';'. String.split drops the trailing
			// empty piece, so "a=1;b=2;" gives two pairs. A piece without '=' throws, and the
			// catch then makes the whole item null.
			String data = cursor.getString(cursor.getColumnIndex("PARAM"));
			if (!TextUtils.isEmpty(data)) {
				HashMap<String, String> params = new HashMap<String, String>();
				String[] param = data.split(";");
				int length = param.length;
				for (int i = 0; i < length; i++) {
					String[] temp = param[i].split("=");
					params.put(temp[0], temp[1]);
				}
				item.extras = params;
			}
			item.status = cursor.getInt(cursor.getColumnIndex("READ"));
			result = item;
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}
		return result;
	}

	public static void insertPushMessage(Context context,
			PushSettings value) {
		// Inserts one row converted by getPushMessageContentValues, including its ID column taken
		// from displayType.
		ContentResolver resolver = context.getContentResolver();
		ContentValues record = getPushMessageContentValues(context, value);
		resolver.insert(DatabaseContract.PushMessage.CONTENT_URI, record);
	}

	public static ContentValues getPushMessageContentValues(Context context,
			PushSettings item) {
		// Returns null when conversion throws. Otherwise PARAM is built as key=value; pairs in the
		// map's iteration order, the form getPushMessageByCursor parses back.
		ContentValues result = null;
		try {
			ContentValues values = new ContentValues();
			values.put("ID", item.displayType);
			values.put("FILENAME", item.summary);
			values.put("FILEPATH", item.message);
			values.put("DOWNLOADBYTES", item.startTime);
			values.put("DOWNLOATSTATUS", item.priority);
			values.put("TOTALBYTES", item.endTime);
			values.put("DES", item.iconUrl);
			values.put("TITLE", item.linkUrl);
			values.put("URL", item.actionName);
			values.put("ACTION", item.maxCount);
			values.put("HREF", item.channel);
			String param = "";
			// An empty or null map is stored as an empty PARAM string. The reader turns that back
			// into a null extras map.
			if (!(null == item.extras || true == item.extras.isEmpty())) {
				Set<Map.Entry<String, String>> entrys = item.extras.entrySet();
				Iterator<Map.Entry<String, String>> it = entrys.iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					param += entry.getKey() + "=" + entry.getValue() + ";";
				}
			}
			values.put("PARAM", param);
			values.put("TYPE", item.retryCount);
			values.put("READ", item.status);
			result = values;
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}
		return result;
	}

	/**
	 * 查询全部推送消息
	 */
	public static List<PushSettings> getPushMessage(Context context) {
		// Returns all push rows in insertion order. An entry is null for any row whose conversion
		// failed.
		ContentResolver resolver = context.getContentResolver();
		String sortOrder = "ROWID ASC";
		String selection = "";

		Cursor cursor = resolver.query(
				DatabaseContract.PushMessage.CONTENT_URI, null, selection,
				null, sortOrder);
		List<PushSettings> data = new ArrayList<PushSettings>();
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				PushSettings item = getPushMessageByCursor(cursor);
				data.add(item);
				cursor.moveToNext();
			}
		}
		if (null != cursor) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * 获取指定id的推送消息
	 */
	public static PushSettings getPushMessage(Context context, int id) {
		// A negative id returns null without querying. Otherwise the first row with that ID is
		// converted and the cursor closed before returning.
		if (id >= 0) {
			ContentResolver resolver = context.getContentResolver();
			String sortOrder = "ROWID ASC";
			String selection = "ID='" + id + "'";

			Cursor cursor = resolver.query(
					DatabaseContract.PushMessage.CONTENT_URI, null, selection,
					null, sortOrder);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				PushSettings temp = DBUtils.getPushMessageByCursor(cursor);
				if (!cursor.isClosed()) {
					cursor.close();
				}
				return temp;
			}

			if (null != cursor) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return null;
	}

	public static boolean deletePushMessageById(Context context, int id) {
		boolean ret = false;
		// A negative id deletes nothing and gives false; otherwise true when a row was removed.
		if (id >= 0) {
			ContentResolver resolver = context.getContentResolver();
			String selection = "ID='" + id + "'";
			int result = resolver.delete(DatabaseContract.PushMessage.CONTENT_URI,
					selection, null);
			if (result > 0)
				ret = true;
		}
		return ret;
	}

	/**
	 * id不小于0时更新对应记录，否则插入
	 */
	public static boolean updateOrInsertPushMessage(Context context,
			PushSettings viewSettings) {
		// displayType serves as the row id. A value of 0 or more updates the row with that ID and
		// inserts nothing if no such row exists; a negative value inserts a new row. The return
		// value is false on every path.
		if (viewSettings != null) {
			ContentResolver resolver = context.getContentResolver();
			if (viewSettings.displayType >= 0)// 更新数据
			{
				ContentValues values = getPushMessageContentValues(context,
						viewSettings);
				String selection = "ID='" + viewSettings.displayType + "'";
				resolver.update(DatabaseContract.PushMessage.CONTENT_URI, values,
						selection, null);
			} else {
				// 插入数据
				insertPushMessage(context, viewSettings);
			}
		}

		return false;
	}

	public static List<TrafficDrawView.TrafficEntry> getTrafficDatasThisMonth(
			Context context) {

		// 筛选指定月份
		String currentTime = NetTrafficUtils.getCurrentDate();
		currentTime = currentTime.substring(0, 7);
		List<TrafficInfo> data = DBUtils.getNetTrafficData(context, -1);
		List<TrafficDrawView.TrafficEntry> mList = new ArrayList<TrafficDrawView.TrafficEntry>();
		if (data != null && data.size() != 0) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			int length = data.size();
			for (int i = 0; i < length; i++) {
				TrafficInfo info = data.get(i);

				String time = df.format(info.getGenerationTime());
				if (time.substring(0, 7).equals(currentTime)) {
					mList.add(new TrafficDrawView.TrafficEntry(ToolsUtils
							.getFloatFormate(((float) info
									.getOneDayNetTrafficData() / (1024 * 1024)),
									2), time.substring(5, 10)));
				}
			}
		}
		return mList;
	}

	/** 下面是发现的相关数据库的操作 *********************************************************************************************** */

	// 查询发现的条目
	public static ContentItem getDiscoveryItemByCursor(Cursor cursor,
			String tablename) {
		// tablename chooses the column set to read. A name other than FIND, MY_FIND or FIND_JOIN,
		// ignoring case, gives an item with no fields set and no tags.
		ContentItem contentItem = null;
		String TAG_INFO = null;

		if (cursor != null) {
			contentItem = new ContentItem();

			if (true == tablename.equalsIgnoreCase("FIND")) {
				contentItem.setCatalog(cursor.getInt(cursor
						.getColumnIndex("CATALOG")));
				contentItem.setDate(cursor.getString(cursor
						.getColumnIndex("DATE")));
				contentItem.setDescription(cursor.getString(cursor
						.getColumnIndex("DESCRIPTION")));
				contentItem.setIconUrl(cursor.getString(cursor
						.getColumnIndex("ICON_URL")));
				contentItem.setId(cursor.getInt(cursor.getColumnIndex("ID")));
				contentItem.setName(cursor.getString(cursor
						.getColumnIndex("NAME")));
				contentItem.setPicUrl(cursor.getString(cursor
						.getColumnIndex("PIC_URL")));
				contentItem.setTargetUrl(cursor.getString(cursor
						.getColumnIndex("TARGET_URL")));
				contentItem.setTitle(cursor.getString(cursor
						.getColumnIndex("TITLE")));
				contentItem.setType(cursor.getInt(cursor
						.getColumnIndex("TYPE")));
				contentItem.setHotCount(cursor.getInt(cursor
						.getColumnIndex("HOT_COUNT")));
				contentItem.setHasHot(cursor.getInt(cursor
						.getColumnIndex("HAS_HOT")));
				contentItem.setCommentCount(cursor.getInt(cursor
						.getColumnIndex("COMMENT_COUNT")));
				TAG_INFO = cursor.getString(cursor.getColumnIndex("TAG_INFO"));
			} else if (true == tablename.equalsIgnoreCase("MY_FIND")) {
				contentItem.setCatalog(cursor.getInt(cursor
						.getColumnIndex("CATALOG")));
				contentItem.setDate(cursor.getString(cursor
						.getColumnIndex("DATE")));
				contentItem.setDescription(cursor.getString(cursor
						.getColumnIndex("DESCRIPTION")));
				contentItem.setIconUrl(cursor.getString(cursor
						.getColumnIndex("ICON_URL")));
				contentItem.setId(cursor.getInt(cursor.getColumnIndex("ID")));
				contentItem.setName(cursor.getString(cursor
						.getColumnIndex("NAME")));
				contentItem.setPicUrl(cursor.getString(cursor
						.getColumnIndex("PIC_URL")));
				contentItem.setTargetUrl(cursor.getString(cursor
						.getColumnIndex("TARGET_URL")));
				contentItem.setTitle(cursor.getString(cursor
						.getColumnIndex("TITLE")));
				contentItem.setType(cursor.getInt(cursor
						.getColumnIndex("TYPE")));
				contentItem.setHotCount(cursor.getInt(cursor
						.getColumnIndex("HOT_COUNT")));
				contentItem.setHasHot(cursor.getInt(cursor
						.getColumnIndex("HAS_HOT")));
				contentItem.setCommentCount(cursor.getInt(cursor
						.getColumnIndex("COMMENT_COUNT")));
				// Rows from the saved table are always marked as saved.
				contentItem.setHasSaved(1);
				TAG_INFO = cursor.getString(cursor.getColumnIndex("TAG_INFO"));
			} else if (true == tablename.equalsIgnoreCase("FIND_JOIN")) {
				contentItem.setCatalog(cursor.getInt(cursor
						.getColumnIndex("CATALOG")));
				contentItem.setDate(cursor.getString(cursor
						.getColumnIndex("DATE")));
				contentItem.setDescription(cursor.getString(cursor
						.getColumnIndex("DESCRIPTION")));
				contentItem.setIconUrl(cursor.getString(cursor
						.getColumnIndex("ICON_URL")));
				contentItem.setId(cursor.getInt(cursor.getColumnIndex("ID")));
				contentItem.setName(cursor.getString(cursor
						.getColumnIndex("NAME")));
				contentItem.setPicUrl(cursor.getString(cursor
						.getColumnIndex("PIC_URL")));
				contentItem.setTargetUrl(cursor.getString(cursor
						.getColumnIndex("TARGET_URL")));
				contentItem.setTitle(cursor.getString(cursor
						.getColumnIndex("TITLE")));
				contentItem.setType(cursor.getInt(cursor
						.getColumnIndex("TYPE")));
				contentItem.setHotCount(cursor.getInt(cursor
						.getColumnIndex("HOT_COUNT")));
				contentItem.setHasHot(cursor.getInt(cursor
						.getColumnIndex("HAS_HOT")));
				contentItem.setCommentCount(cursor.getInt(cursor
						.getColumnIndex("COMMENT_COUNT")));
				// In the join, SAVED_ID is the saved table's ID for the item, so a value above 0
				// marks it as saved.
				int savedId = cursor.getInt(cursor.getColumnIndex("SAVED_ID"));
				if (savedId > 0)
					contentItem.setHasSaved(1);
				else
					contentItem.setHasSaved(0);
				TAG_INFO = cursor.getString(cursor.getColumnIndex("TAG_INFO"));
			}

			// TAG_INFO holds "id=tag;" pairs. A non-numeric id or a piece without '=' stops
			// parsing, and setTagList is then skipped, so the item gets no tags at all.
			if (TAG_INFO != null) {
				HashMap<Integer, String> tags = new HashMap<Integer, String>();
				try {
					String[] temp = TAG_INFO.split(";");
					for (int i = 0; i < temp.length; i++) {
						String[] ret = temp[i].split("=");
						Integer id = Integer.valueOf(ret[0]);
						String tag = ret[1];
						tags.put(id, tag);
					}
					contentItem.setTagList(tags);
				} catch (Exception e) {
					Logger2.printThrowable(e);
				}
			}
		}

		return contentItem;
	}

	public static ContentItem getDiscoveryItemById(Context context,
			int discoveryId) {
		// Returns the first FIND row with the id, or null. An empty result makes the read on the
		// unpositioned cursor throw, which is caught and logged.
		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(DatabaseContract.Find.CONTENT_URI, null,
					"ID=?",
					new String[] { String.valueOf(discoveryId) }, null);
			cursor.moveToFirst();
			ContentItem result = getDiscoveryItemByCursor(cursor, "FIND");
			return result;
		} catch (Exception e) {
			Logger2.printThrowable(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				Logger2.printThrowable(e);
			}
		}
		return null;
	}

	public static void insertDiscoveryItem(Context context,
			ContentItem contentItem) {
		// Writes to the FIND table; saveDiscoveryItem writes the same values to the saved table.
		ContentResolver resolver = context.getContentResolver();
		ContentValues record = getDiscoveryItemContentValues(context,
				contentItem);
		resolver.insert(DatabaseContract.Find.CONTENT_URI, record);
	}

	public static void saveDiscoveryItem(Context context,
			ContentItem contentItem) {
		// An insert into the saved table, whose rows getSavedDiscoveryItems lists and FIND_JOIN
		// reports through SAVED_ID.
		ContentResolver resolver = context.getContentResolver();
		ContentValues record = getDiscoveryItemContentValues(context,
				contentItem);
		resolver.insert(DatabaseContract.MyFind.CONTENT_URI, record);
	}

	public static boolean updateOrInsertMyDiscoveryItem(Context context,
			ContentItem contentItem) {
		// An id of 0 or more updates the saved row with that ID, and nothing is inserted if it is
		// missing; a negative id inserts. The return value is false on every path.
		if (contentItem != null) {
			ContentResolver resolver = context.getContentResolver();
			if (contentItem.getId() >= 0)// 更新数据
			{
				ContentValues values = getDiscoveryItemContentValues(context,
						contentItem);
				String selection = "ID='" + contentItem.getId() + "'";
				resolver.update(DatabaseContract.MyFind.CONTENT_URI, values,
						selection, null);
			} else {
				// 插入数据
				saveDiscoveryItem(context, contentItem);
			}
		}
		return false;

	}

	public static ContentValues getDiscoveryItemContentValues(Context context,
			ContentItem contentItem) {
		// The item's id is written into ID, so an update also sets ID to the same value.
		ContentValues values = new ContentValues();
		values.put("ID", contentItem.getId());
		values.put("CATALOG", contentItem.getCatalog());
		values.put("DATE", contentItem.getDate());
		values.put("DESCRIPTION", contentItem.getDescription());
		values.put("ICON_URL", contentItem.getIconUrl());
		values.put("NAME", contentItem.getName());
		values.put("PIC_URL", contentItem.getPicUrl());
		values.put("TARGET_URL", contentItem.getTargetUrl());
		values.put("TITLE", contentItem.getTitle());
		values.put("TYPE", contentItem.getType());
		values.put("HOT_COUNT", contentItem.getHotCount());
		values.put("HAS_HOT", contentItem.getHasHot());
		values.put("COMMENT_COUNT", contentItem.getCommentCount());
		String TAG_INFO = "";
		try {
			HashMap<Integer, String> tags = contentItem.getTagList();
			Set<Map.Entry<Integer, String>> data = tags.entrySet();
			for (Iterator<Map.Entry<Integer, String>> it = data.iterator(); it
					.hasNext();) {
				Map.Entry<Integer, String> temp = it.next();
				// Each pair is prepended, so TAG_INFO lists the tags in reverse iteration order. A
				// null tag list throws, is logged, and leaves TAG_INFO as the initial value.
				TAG_INFO = String.format("%d=%s;%s", temp.getKey(),
						temp.getValue(), TAG_INFO);
			}
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}
		values.put("TAG_INFO", TAG_INFO);
		return values;
	}

	public static List<ContentItem> getDiscoveryItems(Context context,
			int currentPage, int pageSize) {
		ContentResolver resolver = context.getContentResolver();
		// The page is zero-based. The offset is currentPage * pageSize, so page 2 with size 10
		// gives "limit 20,10", rows 21 to 30.
		int firstResult = currentPage * pageSize;
		int maxResult = pageSize;
		String limits = ("limit " + firstResult) + ("," + maxResult);

		// MY_FIND.ID is aliased to SAVED_ID so getDiscoveryItemByCursor can tell saved items apart
		// in the join. Results are ordered by FIND.SN with the limit appended to the sort clause.
		String[] columns = new String[] { "FIND.ID", "FIND.NAME", "FIND.TYPE",
				"FIND.CATALOG", "FIND.TITLE", "FIND.DATE", "FIND.ICON_URL",
				"FIND.PIC_URL", "FIND.DESCRIPTION", "FIND.TARGET_URL",
				"FIND.HOT_COUNT", "FIND.HAS_HOT", "FIND.COMMENT_COUNT",
				"FIND.TAG_INFO", "MY_FIND.ID AS SAVED_ID" };
		Cursor cursor = resolver.query(
				DatabaseContract.FindJoin.CONTENT_URI, columns,
				null, null,
				"FIND.SN " + limits);
		List<ContentItem> data = new ArrayList<ContentItem>();
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				ContentItem item = getDiscoveryItemByCursor(cursor, "FIND_JOIN");
				data.add(item);
				cursor.moveToNext();
			}
		}
		if (null != cursor) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return data;
	}

	public static List<ContentItem> getSavedDiscoveryItems(Context context,
			int currentPage, int pageSize) {
		ContentResolver resolver = context.getContentResolver();
		// Same paging as getDiscoveryItems, but the saved table is ordered by ROWID DESC, so the
		// most recently saved items come first.
		int firstResult = currentPage * pageSize;
		int maxResult = pageSize;
		String limits = ("limit " + firstResult) + ("," + maxResult);

		Cursor cursor = resolver.query(
				DatabaseContract.MyFind.CONTENT_URI, null, null, null,
				"ROWID DESC " + limits);
		List<ContentItem> data = new ArrayList<ContentItem>();
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				ContentItem item = getDiscoveryItemByCursor(cursor, "MY_FIND");
				data.add(item);
				cursor.moveToNext();
			}
		}
		if (null != cursor) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return data;
	}

	public static boolean deleteAllDiscoveryItems(Context context) {
		// Clears only the FIND table; saved items stay.
		ContentResolver resolver = context.getContentResolver();
		return resolver.delete(DatabaseContract.Find.CONTENT_URI, null, null) > 0;
	}

	public static boolean deleteSavedDiscoveryItem(Context context,
			int discoveryId) {
		// True when the saved row was removed. Exceptions are logged and give false.
		try {
			ContentResolver resolver = context.getContentResolver();
			return resolver.delete(DatabaseContract.MyFind.CONTENT_URI,
					"ID=?",
					new String[] { String.valueOf(discoveryId) }) > 0;
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}
		return false;
	}

	public static boolean updateOrInsertDiscoveryItem(Context context,
			ContentItem content) {
		// An id of 0 or more updates the FIND row with that ID, and nothing is inserted if it is
		// missing; a negative id inserts. The return value is false on every path.
		if (content != null) {
			ContentResolver resolver = context.getContentResolver();
			if (content.getId() >= 0)// 更新数据
			{
				ContentValues values = getDiscoveryItemContentValues(context,
						content);
				String selection = "ID='" + content.getId() + "'";
				resolver.update(DatabaseContract.Find.CONTENT_URI, values,
						selection, null);
			} else {
				// 插入数据
				insertDiscoveryItem(context, content);
			}
		}
		return false;
	}

	/** 下面是发送日志表的相关操作 *************************************************************************************************************** */

	public static SmsLogEntry getLogSmsItemByCursor(Cursor cursor) {
		// Reads the current row and gives null only for a null cursor. RESULT is read as an int
		// and the other fields as strings.
		SmsLogEntry logSmsItem = null;
		if (cursor != null) {
			logSmsItem = new SmsLogEntry();
			logSmsItem.setId(cursor.getInt(cursor.getColumnIndex("ID")));
			logSmsItem.setBusinessBrand(cursor.getString(cursor
					.getColumnIndex("BUSINESS_BRAND")));
			logSmsItem.setCommand(cursor.getString(cursor
					.getColumnIndex("COMMAND")));
			logSmsItem.setDate(cursor.getString(cursor
					.getColumnIndex("DATE")));
			logSmsItem.setOperators(cursor.getString(cursor
					.getColumnIndex("OPERATORS")));
			logSmsItem.setProvinceCode(cursor.getString(cursor
					.getColumnIndex("PROVINCE_CODE")));
			logSmsItem.setSms(cursor.getString(cursor.getColumnIndex("SMS")));
			logSmsItem.setTemplate(cursor.getString(cursor
					.getColumnIndex("TEMPLATE")));
			logSmsItem.setResultData(cursor.getString(cursor
					.getColumnIndex("RESULT_DATA")));
			logSmsItem.setResult(cursor.getInt(cursor
					.getColumnIndex("RESULT")));
		}

		return logSmsItem;
	}

	public static void insertLogSmsItem(Context context, SmsLogEntry logSmsItem) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = getLogSmsContentValues(context, logSmsItem);
		resolver.insert(DatabaseContract.SmsLog.CONTENT_URI, values);
	}

	private static ContentValues getLogSmsContentValues(Context context,
			SmsLogEntry item) {
		// ID is not among the values, so an update through updateOrInsertLogSmsItem never changes
		// a row's id.
		ContentValues values = new ContentValues();
		values.put("BUSINESS_BRAND", item.getBusinessBrand());
		values.put("COMMAND", item.getCommand());
		values.put("DATE", item.getDate());
		values.put("OPERATORS", item.getOperators());
		values.put("PROVINCE_CODE", item.getProvinceCode());
		values.put("SMS", item.getSms());
		values.put("TEMPLATE", item.getTemplate());
		values.put("RESULT_DATA", item.getResultData());
		values.put("RESULT", item.getResult());
		return values;
	}

	public static List<SmsLogEntry> getLogSmsItems(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// No sort order is given, so rows come back in whatever order the provider uses by
		// default.
		String sortOrder = null;
		String selection = "";
		Cursor cursor = resolver.query(DatabaseContract.SmsLog.CONTENT_URI,
				null, selection, null, sortOrder);
		List<SmsLogEntry> data = new ArrayList<SmsLogEntry>();
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				SmsLogEntry item = getLogSmsItemByCursor(cursor);
				data.add(item);
				cursor.moveToNext();
			}
		}
		if (cursor != null)
			if (cursor.isClosed() == false) {
				cursor.close();
			}

		return data;
	}

	public static boolean deleteAllLogSmsItems(Context context) {
		ContentResolver resolver = context.getContentResolver();
		int result = resolver.delete(DatabaseContract.SmsLog.CONTENT_URI, null, null);
		return result > 0;
	}

	public static boolean updateOrInsertLogSmsItem(Context context, SmsLogEntry log) {
		// An id of 0 or more updates the row with that ID, and nothing is inserted if it is
		// missing; a negative id inserts. The return value is false on every path.
		if (log != null) {
			ContentResolver resolver = context.getContentResolver();
			if (log.getId() >= 0)// 更新数据
			{
				ContentValues values = getLogSmsContentValues(context, log);
				String selection = "ID='" + log.getId() + "'";
				resolver.update(DatabaseContract.SmsLog.CONTENT_URI, values,
						selection, null);
			} else {
				// 插入数据
				insertLogSmsItem(context, log);
			}
		}
		return false;
	}

	public static void insertEventLog(ContentResolver resolver, LogEntry item) {
		// Inserts one event row. The provider's result is not checked.
		ContentValues values = getEventLogContentValues(item);
		resolver.insert(DatabaseContract.EventLog.CONTENT_URI, values);
	}

	private static ContentValues getEventLogContentValues(LogEntry item) {
		// DETAIL is built as key=value; pairs in the map's iteration order. A null param map
		// throws in the inner try, so DETAIL is left out while the other columns are kept.
		ContentValues values = new ContentValues();
		try {
			values.put("TYPE", item.getType());
			values.put("SIM", item.getSimId());
			values.put("EVENT", item.getEvent());
			values.put("EVENT_TIME", item.getDateTime());
			try {
				String detail = "";
				Map<String, String> param = item.getParam();
				Set<Map.Entry<String, String>> data = param.entrySet();
				Iterator<Map.Entry<String, String>> it = data.iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> temp = it.next();
					detail = String.format("%s%s=%s;", detail, temp.getKey(),
							temp.getValue());
				}
				values.put("DETAIL", detail);

			} catch (Exception e) {
				Logger2.printThrowable(e);
			}
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}
		return values;
	}

	public static List<LogEntry> getEventLog(Context context, int sim, String date) {
		Cursor cursor = null;
		List<LogEntry> logs = new ArrayList<LogEntry>();
		try {
			ContentResolver resolver = context.getContentResolver();
			String order = "EVENT_TIME DESC";
			// TYPE<4 here and TYPE>3 in getDomobEventLog split event types into two groups that
			// never overlap. In SQLite, SUBSTR with start 0 and length 11 returns the first ten
			// characters, so date must match the first ten characters of EVENT_TIME. Newest events
			// come first.
			String where = "TYPE<4 AND SIM=? AND SUBSTR(EVENT_TIME,0,11)=?";
			cursor = resolver.query(DatabaseContract.EventLog.CONTENT_URI, null,
					where, new String[] { String.valueOf(sim), date }, order);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					LogEntry item = new LogEntry();
					int type = cursor.getInt(cursor.getColumnIndex("TYPE"));
					item.setType(type);
					String event = cursor.getString(cursor
							.getColumnIndex("EVENT"));
					item.setEvent(event);
					String datetime = cursor.getString(cursor
							.getColumnIndex("EVENT_TIME"));
					item.setDateTime(datetime);
					try {
						HashMap<String, String> param = new HashMap<String, String>();
						String data = cursor.getString(cursor
								.getColumnIndex("DETAIL"));
						// An empty or null DETAIL makes the parse throw. The error is logged,
						// setParam is skipped, and the event is still added without parameters.
						String[] temp = data.split(";");
						int length = temp.length;
						for (int i = 0; i < length; i++) {
							String[] param2 = temp[i].split("=");
							param.put(param2[0], param2[1]);
						}
						item.setParam(param);
					} catch (Exception e) {
						Logger2.printThrowable(e);
					}
					logs.add(item);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Logger2.printThrowable(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				Logger2.printThrowable(e);
			}
		}

		return logs;
	}

	public static List<LogEntry> getDomobEventLog(Context context, int sim, int page,
			int pageCount) {
		Cursor cursor = null;
		List<LogEntry> logs = new ArrayList<LogEntry>();
		try {
			ContentResolver resolver = context.getContentResolver();
			String order = "EVENT_TIME DESC";
			String where = "TYPE>3 AND SIM=?";
			// The page is zero-based, as in the discovery queries: page 1 with pageCount 20 gives
			// "limit 20,20". DETAIL is not read here.
			int start = page * pageCount;
			String limit = String.format("limit %d,%d", start, pageCount);
			cursor = resolver.query(DatabaseContract.EventLog.CONTENT_URI, null,
					where, new String[] { String.valueOf(sim) }, order + " "
							+ limit);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					LogEntry item = new LogEntry();
					int type = cursor.getInt(cursor.getColumnIndex("TYPE"));
					item.setType(type);
					String event = cursor.getString(cursor
							.getColumnIndex("EVENT"));
					item.setEvent(event);
					String datetime = cursor.getString(cursor
							.getColumnIndex("EVENT_TIME"));
					item.setDateTime(datetime);
					logs.add(item);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Logger2.printThrowable(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				Logger2.printThrowable(e);
			}
		}

		return logs;
	}
	
	public static String getFirstDate(Context context,int sim){
		Cursor cursor = null;
		String data = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			String order = "EVENT_TIME ASC";
			String where = "SIM=?" ;
			// Selects only the day part of EVENT_TIME. With ascending order the first row is the
			// SIM's earliest event of any type. null is returned when the SIM has no events or the
			// query fails.
			cursor = resolver.query(DatabaseContract.EventLog.CONTENT_URI, new String[]{"SUBSTR(EVENT_TIME,0,11)"},
					where, new String[] { String.valueOf(sim) }, order);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				data = cursor.getString(0);
			}
		} catch (Exception e) {
			Logger2.printThrowable(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				Logger2.printThrowable(e);
			}
		}

		return data;
	}

}
