/*
 * Pairs an app record with its download task. setTask first asks the database for a task already
 * recorded for the app and copies that task's id into the app; otherwise it builds a fresh task
 * from the app's fields. refreshTask rewrites an existing task's file, size, URL and network
 * fields from the app.
 */
package com.valvalio.android.sjb4g.download;

import android.content.Context;

import com.valvalio.android.sjb4g.db.DBUtils;

import java.io.File;

import unnamed.AppInfo2;

public class AppDownLoadInfo{

	public DownLoadTask task;
	public AppInfo2 appInfo;
	
	public AppDownLoadInfo(AppInfo2 appInfo){
		this.appInfo = appInfo;
	}
	
	private boolean queryReloadTask(Context context){
		// A null result means no earlier task exists; task then stays null until setTask builds
		// one.
		this.task = DBUtils.appDownLoadIsReload(context.getContentResolver(), appInfo);
		if(task != null)
			return true;
		return false;
	}
	
	public void setTask(Context context){
		if(!queryReloadTask(context)){
			this.task = DownLoadHelper.getAppDownLoadTask(appInfo);
		}else{
			appInfo.setTaskId(task.taskId);
		}
	}
	
	public boolean isReload(){
		return task !=null;
	}
	
	public void refreshTask(){
		if(task !=null){
			task.fileType = "APK";
			task.fileName = appInfo.getAppApkFileName();
			task.dirPath = DownLoadHelper.sjbDirPath + File.separator;
			task.totalSize = appInfo.getAppPackageRealSize();
			task.url = appInfo.getAppApkUrl();
			task.connectionType = appInfo.getConnectivityType();
		}
	}
	
}
