/*
 * Holds static helpers that connect app records, the download manager and the database. They build
 * APK download tasks under one external-storage directory and start or remove a task while keeping
 * the app's download row in step. They also rebuild AppDownLoadInfo pairs from task ids and
 * serialize objects to bytes and back. Finally, they produce one request message per stored app,
 * carrying its installed flag.
 */
package com.valvalio.android.sjb4g.download;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.valvalio.android.sjb4g.db.DBUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppInfo;
import unnamed.AppInfo2;
import unnamed.CryptoHelper;
import unnamed.Logger2;

public class DownLoadHelper {

	/**
	 * Read once when the class loads; every task built here and in AppDownLoadInfo stores this
	 * path with a trailing separator as its dirPath.
	 */
	public static final String sjbDirPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "sjb";
	
	private DownLoadHelper(){
		
	}
	
	/**
	 * taskId stays at its default of -1, which startTask treats as a new task to insert and key in
	 * its map.
	 */
	public static DownLoadTask getAppDownLoadTask(AppInfo2 appInfo){
		DownLoadTask task = new DownLoadTask();
		task.fileType = "APK";
		task.fileName = appInfo.getAppApkFileName();
		task.dirPath = DownLoadHelper.sjbDirPath + File.separator;
		task.totalSize = appInfo.getAppPackageRealSize();
		task.url = appInfo.getAppApkUrl();
		task.connectionType = appInfo.getConnectivityType();
		return task;
	}
	
	
	/**
	 * 实现任意对象到字节数组的转换
	 */
	public static byte[] ObjectToByteArray(Object s) throws IOException {
		byte[] buf;
		// 20000 only sets the starting buffer size, and larger objects still grow it; the flush
		// pushes the buffered bytes into bo before toByteArray reads them.
		ByteArrayOutputStream bo = new ByteArrayOutputStream(20000);
		ObjectOutputStream so = new ObjectOutputStream(new BufferedOutputStream(bo));
		so.writeObject(s);
		so.flush();
		buf = bo.toByteArray();
		so.close();
		return buf;
	}

	/**
	 * 实现字节数组到任意对象的转换
	 */
	public static Object ByteArrayToObject(byte[] buf) throws IOException, ClassNotFoundException {
		// Reads back exactly one object in the stream format written by ObjectToByteArray; a class
		// not present at runtime raises ClassNotFoundException.
		ObjectInputStream si = new ObjectInputStream(new BufferedInputStream(new ByteArrayInputStream(buf)));
		Object o = si.readObject();
		si.close();
		return o;
	}
	
	public static void startAppDownloadTask(ContentResolver resolver,DownLoadService.DownLoadManager downLoadManager , AppDownLoadInfo downLoadInfo){
		// Order matters: the manager returns the task id, which is copied into the app before its
		// row is inserted, so the stored row points at the task.
		int taskId = downLoadManager.startTask(downLoadInfo.task);
		downLoadInfo.appInfo.setTaskId(taskId);
		DBUtils.insertAppDownLoad(resolver, downLoadInfo.appInfo);
	}
	
	public static boolean removeAppDownloadTask(ContentResolver resolver,DownLoadService.DownLoadManager downLoadManager, AppDownLoadInfo downLoadInfo){
		downLoadManager.removeTask(downLoadInfo.task);
		// The returned flag reflects only the app-row delete; removeTask itself reports nothing.
		boolean result = DBUtils.deleteAppDownLoad(resolver, downLoadInfo.task.taskId);
		return result;
	}
	
	public static List<AppDownLoadInfo> getAppDownLoadInfos(ContentResolver resolver,List<DownLoadTask> taskList){
		List<AppDownLoadInfo> appDownLoadInfos = new ArrayList<AppDownLoadInfo>();
		for (int i = 0, size = taskList.size(); i < size; i++) {
			DownLoadTask task = taskList.get(i);
			// Each task's taskId selects the matching app record, and the task object from the
			// list is attached unchanged.
			AppInfo2 appInfo2 = DBUtils.getAppInfo2ById(resolver, task.taskId);
			AppDownLoadInfo downLoadInfo = new AppDownLoadInfo(appInfo2);
			downLoadInfo.task = task;				
			appDownLoadInfos.add(downLoadInfo);
		}
		return appDownLoadInfos;
	}
	
	/**
	 * 查询数据库中的应用列表，为每个应用生成包含安装状态的请求消息
	 */
	public static List<String> getDownloadAppInfos(Context context){
		ContentResolver contentResolver = context.getContentResolver();
		List<AppInfo2> appInfos = DBUtils.getAppInfo2s(contentResolver);
		List<String> downloadAppInfos = new ArrayList<String>();
		for (int i = 0, size = appInfos.size(); i < size; i++) {
			// A new AppInfo is built per stored app with only id, package name, installed flag and
			// a generation time taken at that moment.
			AppInfo appInfo = new AppInfo();
			AppInfo2 appInfo2 = appInfos.get(i);
			appInfo.setAppId(appInfo2.getAppId());
			appInfo.setAppPackageName(appInfo2.getAppPackageName());
			appInfo.setAppInstalled(DownLoadHelper.isAppInstalled(context, appInfo2.getAppPackageName()));
			appInfo.setGenerationTime(System.currentTimeMillis());
			downloadAppInfos.add(CryptoHelper.requestMessage(appInfo));
		}
		return downloadAppInfos;
	}
	
	/**
	 * Returns 1 when the package manager finds the package and 0 when the lookup throws, the
	 * numeric form setAppInstalled takes.
	 */
	private static int isAppInstalled(Context context,String packageName) {
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger2.printThrowable(e);
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}
		return info != null ? 1 : 0;
	}
	
	
}
