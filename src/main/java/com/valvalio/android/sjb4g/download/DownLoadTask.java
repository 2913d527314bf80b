/*
 * Holds one download's file, URL, progress and state, and runs it through the shared DownLoader.
 * startLoad submits the task only when no future is running, and stop cancels that future. The
 * inner callback clears the future when the task finishes, pauses or fails, then passes the event
 * on to the optional listener.
 */
package com.valvalio.android.sjb4g.download;

import android.content.Context;

/**
 * 下载任务
 */
public class DownLoadTask {

	private DownLoader loader; // 一个下载任务属于一个下载器
	public String url; // 下载文件的URL
	public int taskId = -1; // 任务Id
	public String fileType; // 下载文件的类型
	public String fileName; // 下载文件名
	public String dirPath; // 存放下载文件的目录
	public long totalSize;// 下载文件总的大小

	public long downloadedSize; // 已经下载过的大小
	public int connectionType;// 下载网络类型 1:wifi下载
	/**
	 * New tasks start paused; startTask moves them to waiting and the runnable to working.
	 */
	public int state = DownLoadTask.TaskState.statePaused; // 下载任务的状态
	public long speed;// 下载速度

	/**
	 * Null before the first load and after the callback sees finish, pause or error; startLoad
	 * submits again only then or once the future is done.
	 */
	private DownLoader.TaskFuture future;

	public interface TaskState {
		public static final int stateWorking = 1; // 正在下载
		public static final int statePaused = 2; // 暂停下载
		public static final int stateFinished = 3; // 下载完毕
		public static final int stateWaiting = 4; // 等待下载
		public static final int stateRemoved = 5; // 下载被取消
		public static final int stateError = 6; // 下载出错
	}

	public interface TaskListener {
		void onChange(DownLoadTask task);

		void error(int errorCode, DownLoadTask task);

	}

	private TaskListener listener; // 下载监听接口，下载管理器切换下载状态时调用监听接口中对应的函数

	void cancelLoad() {
		if (!isCancelled()) {
			future.cancel(true);
		}
	}

	final boolean isCancelled() {
		// Having no future counts as cancelled, so cancelLoad then does nothing.
		return null != future ? future.isCancelled() : true;
	}

	/**
	 * @param context 用于获取下载器的上下文
	 */
	void startLoad(Context context) {
		if (future == null || future.isDone()) {
			if (loader == null) {
				loader = DownLoader.getLoader(context);
			}
			future = loader.load(this, new TaskCallback());
		}
	}

	public void setDownLoadChangeListener(TaskListener callBack) {
		this.listener = callBack;
	}

	void stop() {
		cancelLoad();
	}

	@Override
	public String toString() {
		// speed is in bytes per second, so dividing by 1024 gives whole kilobytes per second.
		return "name = " + fileName + " 已下载 = " + downloadedSize + " 即时网速 = " + (speed / 1024) + "kb/s";
	}

	private class TaskCallback implements TaskListener {

		@SuppressWarnings("unused")
		private static final String TAG = "InnerCallBack";

		@Override
		public void onChange(DownLoadTask downLoadTask) {
			switch (downLoadTask.state) {
				case TaskState.stateFinished:
				case TaskState.statePaused:
					// Dropping the future lets the next startLoad submit a new run.
					future = null;
					break;
				default:
					break;
			}
			if (listener != null)
				listener.onChange(downLoadTask);
		}

		@Override
		public void error(int errorCode, DownLoadTask downLoadTask) {
			future = null;
			if (listener != null)
				listener.error(errorCode, downLoadTask);
		}
	};
}
