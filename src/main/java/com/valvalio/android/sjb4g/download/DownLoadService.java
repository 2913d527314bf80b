/*
 * Runs as a bound Android service whose onBind hands clients the DownLoadManager, through which
 * they start, pause, remove and list tasks. The manager keeps an id-keyed task map loaded from the
 * database and starts tasks on the shared DownLoader. It holds back wifi-only tasks
 * (connectionType 1) unless the current network is wifi. A connectivity receiver feeds network
 * changes into changeNetType, which pauses or resumes those tasks. Loader start and finish events
 * reach a handler that sends the two broadcasts.
 */
package com.valvalio.android.sjb4g.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.valvalio.android.sjb4g.db.DBUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 下载任务服务,管理所有的下载任务，后台提供下载
 */
public class DownLoadService extends Service {

	/**
	 * Broadcast actions sent by the handler: start on every task start, finish only once no task
	 * is working.
	 */
	public static final String actionDownloadStart = "action_download_start";
	public static final String actionDownloadFinish = "action_download_finish";

	public static final int msgDownloadStart = 3;
	public static final int msgDownloadFinish = 4;

	private ContentResolver resolver;
	private DownLoadManager manager;

	@Override
	public void onCreate() {
		super.onCreate();
		resolver = getContentResolver();
		manager = new DownLoadManager();
		// Seeds netType from the network active at creation; with no active network it stays -1,
		// so wifi-only tasks wait.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager.getActiveNetworkInfo() != null) {
			manager.changeNetType(connectivityManager.getActiveNetworkInfo().getType());
		}
		IntentFilter netFilter = new IntentFilter();
		netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netReceiver, netFilter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return manager;
	}

	/**
	 * Compares canonical paths, so .. segments and links are resolved first, and the separator
	 * appended to the directory keeps a sibling such as sjb2 from matching sjb; any IOException
	 * counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(netReceiver);
		super.onDestroy();
	}

	/**
	 * 下载任务管理器,完成对下载任务的管理
	 */
	public class DownLoadManager extends Binder {

		/**
		 * Equals the default taskId of a new DownLoadTask, marking a task never stored.
		 */
		public static final int NO_TASK_ID = -1;

		private int netType = -1; // -1 表示当前无网络连接
		/**
		 * Keyed by taskId and loaded from the database when the manager is built; startTask adds
		 * entries and removeTask drops them.
		 */
		private HashMap<Integer, DownLoadTask> tasks;

		private DownLoader loader;

		private DownLoadManager() {
			// Reads resolver, so the manager must be built after onCreate sets it, as onCreate
			// does.
			tasks = DBUtils.getDownloadMap(resolver);
			loader = DownLoader.getLoader(DownLoadService.this);
			// The loader is a shared instance, so this listener replaces any set before.
			loader.setActionListener(new DownLoader.ActionListener() {

				@Override
				public void onStart(DownLoadTask downLoadTask) {
					handler.sendEmptyMessage(msgDownloadStart);
				}

				@Override
				public void onFinish(DownLoadTask downLoadTask) {
					handler.sendEmptyMessage(msgDownloadFinish);
				}
			});
		}

		/**
		 * 开始一个下载任务,同时返回这次任务对应的任务ID
		 * @param task 下载任务
		 * @return 任务ID
		 */
		public int startTask(DownLoadTask task) {
			// The state is set on the caller's object before the lookup; for a known id the
			// stored task is marked waiting after the lookup.
			task.state = DownLoadTask.TaskState.stateWaiting;
			// An id of -1 or one missing from the map means a new task: it is inserted into the
			// database and then keyed by its taskId, so insertTask must have set that id first.
			if (NO_TASK_ID == task.taskId
					|| !tasks.containsKey(task.taskId)) {
				DBUtils.insertTask(resolver, task);
				tasks.put(task.taskId, task);
			} else {
				// For a known id the stored object is used from here on, so the caller's object is
				// not the one started.
				task = tasks.get(task.taskId);
				task.state = DownLoadTask.TaskState.stateWaiting;
			}
			// 仅限wifi下载的任务在非wifi网络下只保持等待
			if (task.connectionType == 1 && ConnectivityManager.TYPE_WIFI != netType) {
				// Example: connectionType 1 while netType is TYPE_MOBILE or -1 returns the id with
				// the task left waiting; resumeNetworkTasks starts it once wifi arrives.
				return task.taskId;
			} else {
				// startLoad does nothing while the task's earlier future is still running.
				task.startLoad(DownLoadService.this);
				return task.taskId;
			}
		}

		/**
		 * 删除任务,可能删除暂停的任务,正在下载的任务和等待的任务
		 * @param task 下载任务
		 */
		public void removeTask(DownLoadTask task) {
			// A task with id -1 was never stored, so only its state is changed.
			if (NO_TASK_ID != task.taskId) {
				File delFile = new File(task.dirPath + File.separator + task.fileName);
				// The file is deleted only when its canonical path lies under dirPath, and this
				// happens before the loader is stopped.
				if (isInsideDir(new File(task.dirPath), delFile) && delFile.exists()) {
					delFile.delete();
				}
				task.stop();
				tasks.remove(task.taskId);
				DBUtils.deleteDownLoad(resolver, task.taskId);
			} 
			task.state = DownLoadTask.TaskState.stateRemoved;
		}

		/**
		 * 暂停下载任务,这个操作会停止下载任务
		 */
		public void pauseTask(DownLoadTask task) {
			// State is set before stopping so the runnable's final step keeps statePaused instead
			// of marking the task finished.
			task.state = DownLoadTask.TaskState.statePaused;
			task.stop();
		}

		/**
		 * 返回完成的下载任务列表
		 * @return 完成的下载任务列表
		 */
		public List<DownLoadTask> getFinishTask() {
			Collection<DownLoadTask> downLoadTasks = tasks.values();
			List<DownLoadTask> finishList = new ArrayList<DownLoadTask>();
			for (DownLoadTask downLoadTask : downLoadTasks) {
				if (downLoadTask.state == DownLoadTask.TaskState.stateFinished) {
					finishList.add(downLoadTask);
				}
			}
			return finishList;
		}

		/**
		 * 返回未完成的下载任务列表
		 * @return 未完成的下载任务列表
		 */
		public List<DownLoadTask> getWorkingTask() {
			Collection<DownLoadTask> downLoadTasks = tasks.values();
			List<DownLoadTask> workingList = new ArrayList<DownLoadTask>();
			for (DownLoadTask downLoadTask : downLoadTasks) {
				// Every state other than finished counts, including paused, waiting and error.
				if (downLoadTask.state != DownLoadTask.TaskState.stateFinished) {
					workingList.add(downLoadTask);
				}
			}
			return workingList;
		}

		/**
		 * 返回是否有正在下载的任务
		 * @return 是否有正在下载的任务
		 */
		public boolean isWorking() {
			// The handler relies on this to send the finish broadcast only after the last working
			// task ends.
			Collection<DownLoadTask> downLoadTasks = tasks.values();
			for (DownLoadTask downLoadTask : downLoadTasks) {
				if (downLoadTask.state == DownLoadTask.TaskState.stateWorking) {
					return true;
				}
			}
			return false;
		}

		public DownLoadTask getTask(int taskId) {
			return tasks.get(taskId);
		}

		/**
		 * 记录当前网络类型,并据此暂停或恢复仅限wifi的下载任务
		 * @param type 连接类型
		 */
		public void changeNetType(int type) {
			// Types other than mobile and wifi, including -1, are only recorded: running wifi-only
			// tasks keep going.
			netType = type;
			switch (netType) {
				case ConnectivityManager.TYPE_MOBILE:
					pauseNetworkTasks();
					break;
				case ConnectivityManager.TYPE_WIFI:
					resumeNetworkTasks();
					break;
			}			
		}

		/**
		 * 暂停所有正在下载的仅限wifi的下载任务
		 */
		private void pauseNetworkTasks() {
			Collection<DownLoadTask> downLoadTasks = tasks.values();
			for (DownLoadTask downLoadTask : downLoadTasks) {
				if (downLoadTask.connectionType == 1 && downLoadTask.state == DownLoadTask.TaskState.stateWorking)
					pauseTask(downLoadTask);
			}
		}

		/*
		 * 启动所有等待中和暂停的仅限wifi的下载任务
		 */
		private void resumeNetworkTasks() {
			// Each task is already a map key, so startTask takes its known-id branch and leaves
			// the map unchanged during this loop; netType is now wifi, so the task is started.
			Collection<DownLoadTask> downLoadTasks = tasks.values();
			for (DownLoadTask downLoadTask : downLoadTasks) {
				if (downLoadTask.connectionType == 1 && (downLoadTask.state == DownLoadTask.TaskState.stateWaiting
						|| downLoadTask.state == DownLoadTask.TaskState.statePaused))
					startTask(downLoadTask);
			}
		}
	}

	/**
	 * Bound to the looper of the thread that creates the service, where the broadcasts are sent.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case msgDownloadStart:
					Intent it = new Intent(actionDownloadStart);
					sendBroadcast(it);
					break;
				case msgDownloadFinish:
					// The ending task's state is already final when this runs; with two tasks, the
					// first to end sends nothing and the second sends the broadcast.
					if (!manager.isWorking()) {
						Intent intent = new Intent(actionDownloadFinish);
						sendBroadcast(intent);
					}
					break;
			}
		}
	};

	// 网络监听广播，监听网络类型变更
	private BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean isConnected = false;
			// Only connectivity broadcasts are handled; a connected network that is neither mobile
			// nor wifi leaves netType as it was.
			if (intent != null && action != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				isConnected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				if (isConnected) {
					NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					if (info.isConnected()) {
						if (info.getType() == ConnectivityManager.TYPE_MOBILE) { // 当前网络类型为2G/3G
							manager.changeNetType(ConnectivityManager.TYPE_MOBILE);
						} else if (ConnectivityManager.TYPE_WIFI == info.getType()) { //当前网络类型为WIFI
							manager.changeNetType(ConnectivityManager.TYPE_WIFI);
						}
					}
				} else {
					manager.changeNetType(-1); // 当前无网络连接
				}
			}
		}
	};
}
