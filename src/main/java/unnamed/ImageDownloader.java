package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures by URL into ImageViews, keeping them in memory and as files in a cache folder.
 * A view shows only the picture last asked for it, so a recycled list row never gets an older
 * row's picture. An empty URL leaves the view as it is.
 */
public class ImageDownloader {

	/**
	 * NO_DOWNLOADED_DRAWABLE fetches in the background and leaves the view's current picture until
	 * the new one arrives; NO_ASYNC_TASK fetches on the calling thread.
	 */
	public enum DownloadMode {
		NO_ASYNC_TASK, NO_DOWNLOADED_DRAWABLE
	}

	private static final int TIMEOUT_MS = 15000;
	/**
	 * Shared by all instances. The limit in bytes is 1/16 of the heap limit, capped at 8 MB; e.g.
	 * a 64 MB heap gives 4 MB.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 16, 8 * 1024 * 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Measured in bytes, so the limit above counts bytes rather than entries.
			return value.getByteCount();
		}
	};
	/**
	 * At most three fetches run at once; further requests wait in the queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private final File cacheDir;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private DownloadMode mode = DownloadMode.NO_DOWNLOADED_DRAWABLE;

	public ImageDownloader(String cacheDir) {
		this.cacheDir = new File(cacheDir);
	}

	public void setMode(DownloadMode mode) {
		this.mode = mode;
	}

	public void download(final String url, final ImageView imageView) {
		if (TextUtils.isEmpty(url) || imageView == null) {
			return;
		}
		// Tagged before any lookup, so a later call for the same view replaces this one's result.
		imageView.setTag(url);
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Disk and network work run on the calling thread and block it until done.
		if (mode == DownloadMode.NO_ASYNC_TASK) {
			Bitmap bitmap = load(url);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The view may have been given another URL meanwhile; then this bitmap is
						// dropped, though it stays in the memory cache.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** Memory, then the cache file, then the network (which also writes the cache file). */
	private Bitmap load(String url) {
		Bitmap bitmap = null;
		// The file name comes from url.hashCode(), so it can start with "-" for a negative hash.
		File file = new File(cacheDir, String.valueOf(url.hashCode()) + ".img");
		try {
			if (file.isFile()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
			}
			if (bitmap == null) {
				byte[] data = fetch(url);
				if (data != null) {
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					// Only bytes that decode are written, so the file always holds a picture. A
					// missing folder is created first.
					if (bitmap != null && (cacheDir.isDirectory() || cacheDir.mkdirs())) {
						OutputStream out = new FileOutputStream(file);
						try {
							out.write(data);
						} finally {
							out.close();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure leaves bitmap as it was, often null, and nothing is cached.
			Logger2.printThrowable(e);
		}
		if (bitmap != null) {
			memoryCache.put(url, bitmap);
		}
		return bitmap;
	}

	private static byte[] fetch(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// Any status other than 200 gives null, and nothing is cached.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				return bytes.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
