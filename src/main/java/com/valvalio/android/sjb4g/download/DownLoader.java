/*
 * Performs downloads on a fixed pool of five threads, shared through one lazily created instance.
 * load wraps a task in a runnable and returns a TaskFuture that can stop it. The runnable opens
 * the URL with a Range header from downloadedSize, writes the body into the task file at that
 * offset, saves progress to the database after each block and sets the final state. Events go
 * through a per-task handler: change and error reach the task's callback, while start and finish
 * reach the one static ActionListener.
 */
package com.valvalio.android.sjb4g.download;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.valvalio.android.sjb4g.db.DBUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.Logger2;

/**
 * 用来和下载服务器进行交互,下载资源请求对象,写入下载文件,并且完成任务的监听接口调用,是下载器的执行者
 */
class DownLoader {

	private static final String TAG = "DownLoader";
	/**
	 * Error codes travel in msg.obj and are parsed back from its string form by the handler.
	 */
	public static final int errorConnect = 0x0b; // 网络连接错误
	public static final int errorIo = 0x0c; // IO异常
	public static final int errorFileNotFound = 0x0d; // 文件没有被找到
	public static final int errorOther = 0x0e; // 其他的异常,没有被发现
	public static final int errorCancel = 0x0f; // 任务被取消

	/**
	 * run treats codeNone as no error; any other value marks the task as failed.
	 */
	private static final int codeNone = 0x00; // 空常量
	private static final int codeOk = 0x01; // Ok
	@SuppressWarnings("unused")
	private static final int codeStopped = 0x05; // 停止

	private ContentResolver resolver;

	private static final ThreadFactory threadFactory = new ThreadFactory() {

		private final AtomicInteger counter = new AtomicInteger(1);

		public Thread newThread(Runnable runnable) {
			return new Thread(runnable, " thread #" + counter.getAndIncrement());
		}
	};

	private static DownLoader instance;
	/**
	 * Static and shared by every task, so only the last listener set is called.
	 */
	private static ActionListener actionListener;

	private Context appContext;
	/**
	 * At most five downloads run at once; further submissions wait in the pool's queue.
	 */
	private ExecutorService pool = Executors.newFixedThreadPool(5, threadFactory);

	private DownLoader(Context context) {
		// Keeps the application context rather than the caller's, so the singleton holds no
		// service or activity.
		appContext = context.getApplicationContext();
		resolver = appContext.getContentResolver();
	}

	public void setActionListener(ActionListener listener) {
		actionListener = listener;
	}

	public TaskFuture load(DownLoadTask task, DownLoadTask.TaskListener callBack) {
		DownLoadRunnable fetcher = new DownLoadRunnable(task, callBack);
		return new TaskFuture(pool.submit(fetcher), fetcher);
	}

	/**
	 * Same canonical-path check as the service's, but an IOException propagates and run reports it
	 * as errorIo.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return filePath.startsWith(prefix);
	}

	/**
	 * The first context passed builds the instance; later contexts are ignored.
	 */
	public static final DownLoader getLoader(Context context) {
		if (instance == null) {
			instance = new DownLoader(context);
		}
		return instance;
	}

	public class TaskFuture {

		private Future<?> future;
		private DownLoadRunnable runnable;

		public TaskFuture(Future<?> future, DownLoadRunnable runnable) {
			this.future = future;
			this.runnable = runnable;
		}

		public boolean cancel(boolean mayInterruptIfRunning) {
			// Clears the running flag before cancelling, so the read loop ends at its next check
			// even if the interrupt is not seen.
			runnable.stop();
			return future.cancel(mayInterruptIfRunning);
		}

		public boolean isCancelled() {
			return future.isCancelled();
		}

		public boolean isDone() {
			return future.isDone();
		}
	}

	/**
	 * Built inside load, so it uses the looper of the thread calling load, and messages sent from
	 * the pool thread are handled there.
	 */
	private static class CallbackHandler extends Handler {

		public static final int msgChange = 1;
		public static final int msgError = 2;
		public static final int msgStart = 3;
		public static final int msgFinish = 4;

		private DownLoadTask task;
		private DownLoadTask.TaskListener callback;

		CallbackHandler(DownLoadTask task, DownLoadTask.TaskListener callBack) {
			this.task = task;
			this.callback = callBack;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case msgChange:
					if (callback != null)
						callback.onChange(task);
					break;
				case msgError:
					if (callback != null)
						callback.error(Integer.parseInt(msg.obj.toString()), task);
					break;
				case msgStart:
					if (actionListener != null)
						actionListener.onStart(task);
					break;
				case msgFinish:
					if (actionListener != null)
						actionListener.onFinish(task);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

	private class DownLoadRunnable implements Runnable {

		private CallbackHandler handler;

		private DownLoadTask task;

		boolean running = true;

		public DownLoadRunnable(DownLoadTask task, DownLoadTask.TaskListener callBack) {
			this.task = task;
			this.handler = new CallbackHandler(task, callBack);
		}

		@Override
		public void run() {

			task.state = DownLoadTask.TaskState.stateWorking;
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			InputStream in = null; // 从连接取得的输入流
			RandomAccessFile out = null; // 输出到文件的输出流对象
			int code = codeNone; // 存储下载的错误号
			handler.sendEmptyMessage(CallbackHandler.msgStart);
			try {
				URL url = new URL(task.url);
				URLConnection conn = url.openConnection();
				// Timeouts of 15 s to connect and 30 s per read; a timeout is an IOException and
				// ends as errorIo.
				conn.setConnectTimeout(15 * 1000);
				conn.setReadTimeout(30 * 1000);
				// Resumes from downloadedSize, for example "bytes=1024-". If the server ignores
				// Range and sends the whole file, the file is rewritten from the start.
				conn.setRequestProperty("Range", String.format("bytes=%d-", task.downloadedSize)); // 设置范围，格式为Range：bytes
																									// x-y;
				conn.connect();
				in = conn.getInputStream();
				// A first download (downloadedSize 0) never restarts, whatever headers come back.
				boolean restart = task.downloadedSize > 0 && conn.getHeaderField("Content-Range") == null;
				File dirs = new File(task.dirPath);
				if (!dirs.exists()) {
					dirs.mkdirs();
				}
				File writeFile = new File(task.dirPath + File.separator + task.fileName);
				// A fileName whose path would leave dirPath is rejected as file-not-found before
				// the file is opened.
				if (!isInsideDir(dirs, writeFile)) {
					throw new FileNotFoundException(writeFile.getPath());
				}
				out = new RandomAccessFile(writeFile, "rw");
				if (restart) {
					out.setLength(0);
					task.downloadedSize = 0;
				}
				// Writes continue at the resume offset; data already in the file before that point
				// is kept unless the whole file is being sent again.
				out.seek(task.downloadedSize);
				byte[] buffer = new byte[1024];
				long tempTime = 0;
				int size = 0;
				// One change message goes out before each read, so listeners are told once per
				// block of at most 1024 bytes.
				while (running && !Thread.interrupted()) {
					handler.sendEmptyMessage(CallbackHandler.msgChange);
					long beginTime = System.nanoTime();
					size = in.read(buffer);
					if (-1 == size) {
						break;
					}
					out.write(buffer, 0, size);
					long endTime = System.nanoTime();
					tempTime = tempTime + TimeUnit.NANOSECONDS.toMillis(endTime - beginTime);
					task.downloadedSize = out.length();// 实时更新文件已经下载的大小
					// Example: 1024 bytes read in 8 ms gives 1024 / 0.008 = 128000 bytes per
					// second; reads under 1 ms add 0, so speed keeps its last value until time
					// builds up.
					if (0 < tempTime) {
						task.speed = (int) (size * 1.0f / (tempTime / 1000f));
						tempTime = 0;
					}
					// A failed progress save is only logged and the download continues.
					try {
						DBUtils.updateDownloadTask(resolver, task);
					} catch (Exception e) {
						Logger2.printThrowable(e);
					}
				}
			} catch (FileNotFoundException e) { // 文件没有被找到
				Logger2.printThrowable(e);
				code = errorFileNotFound;
			} catch (IOException e) { // IO异常
				e.printStackTrace();
				code = errorIo;
			} finally {
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (Exception e) {
					// A close failure turns even a completed download into an IO error.
					code = errorIo;
				}
			}
			if (code != codeNone) {
				task.state = DownLoadTask.TaskState.stateError;
				Message msg = handler.obtainMessage(CallbackHandler.msgError);
				msg.obj = code;
				handler.sendMessage(msg);
			} else {
				// Only on success: a paused or removed task keeps that state, so example pauseTask
				// sets statePaused, the loop exits and listeners see paused, not finished.
				if (task.state != DownLoadTask.TaskState.statePaused && task.state != DownLoadTask.TaskState.stateRemoved)
					task.state = DownLoadTask.TaskState.stateFinished;
				handler.sendEmptyMessage(CallbackHandler.msgChange);
			}
			// Sent in every case, so the service's finish check also runs after errors and pauses.
			handler.sendEmptyMessage(CallbackHandler.msgFinish);
			DBUtils.updateDownloadTask(resolver, task);
		}

		public void stop() {
			running = false;
		}
	}

	/**
	 * 提供开始下载和下载完成监听接口
	 */
	public interface ActionListener {
		public void onStart(DownLoadTask task);

		public void onFinish(DownLoadTask task);
	}
}
