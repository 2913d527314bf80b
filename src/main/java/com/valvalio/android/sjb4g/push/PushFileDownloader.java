package com.valvalio.android.sjb4g.push;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.Logger2;

/**
 * Fetches a file over HTTP into a folder under a storage root, blocking the calling thread.
 */
public class PushFileDownloader {
	private final String tag = this.getClass().getName();
	private static final int TIMEOUT_MS = 15000;

	private final String rootPath;

	/**
	 * @param rootPath
	 *            the storage root the folder of downFile is relative to
	 */
	public PushFileDownloader(String rootPath) {
		this.rootPath = rootPath;
	}

	/**
	 * Downloads url into rootPath/dirName/fileName, replacing a file of that name.
	 * 
	 * @return 0 when the file was written, -1 on any failure
	 */
	public int downFile(String url, String dirName, String fileName) {
		HttpURLConnection conn = null;
		File file = null;
		try {
			File dir = new File(rootPath, dirName);
			// A missing folder is created along with its parents. If that fails, nothing is
			// fetched.
			if (!dir.exists() && !dir.mkdirs()) {
				return -1;
			}
			File target = new File(dir, fileName);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// Only a 200 reply is saved. Redirects and every other code return -1 before the
			// target is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger2.debug(tag, String.format("download %s: HTTP %d", url, conn.getResponseCode()));
				return -1;
			}
			InputStream in = conn.getInputStream();
			// Opening the stream truncates an existing file of that name.
			OutputStream out = new FileOutputStream(target);
			// This is set only after the stream is open, so a failure deletes only a file this
			// call opened.
			file = target;
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return 0;
		} catch (Exception e) {
			Logger2.printThrowable(e);
			if (file != null) {
				file.delete();
			}
			return -1;
		} finally {
			if (conn != null) {
				// This runs on every path, including the early returns.
				conn.disconnect();
			}
		}
	}
}
