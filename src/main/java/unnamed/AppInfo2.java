package unnamed;

import java.io.Serializable;

/**
 * A downloadable app of the app search and recommend replies. taskId (-1 = no download task)
 * and connectivityType (1 = Wi-Fi only) are kept on the client. Serializable because it is stored as
 * a blob.
 */
public class AppInfo2 implements Serializable {

	/**
	 * This is fixed at 1 so stored blobs still read back. Changing it, or a field's type, makes
	 * older blobs fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int appId;
	private String appPackageName;
	private String appVersion;
	private String appApkFileName;
	/**
	 * This is a long, so sizes above 2 GB fit.
	 */
	private long appPackageRealSize;
	private String appApkUrl;
	/**
	 * 1 means Wi-Fi only. This is set on the client, not taken from the replies.
	 */
	private int connectivityType;
	/**
	 * -1 means no download task, so an object freshly read from a reply has none.
	 */
	private int taskId = -1;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppApkFileName() {
		return appApkFileName;
	}

	public void setAppApkFileName(String appApkFileName) {
		this.appApkFileName = appApkFileName;
	}

	public long getAppPackageRealSize() {
		return appPackageRealSize;
	}

	public void setAppPackageRealSize(long appPackageRealSize) {
		this.appPackageRealSize = appPackageRealSize;
	}

	public String getAppApkUrl() {
		return appApkUrl;
	}

	public void setAppApkUrl(String appApkUrl) {
		this.appApkUrl = appApkUrl;
	}

	public int getConnectivityType() {
		return connectivityType;
	}

	public void setConnectivityType(int connectivityType) {
		this.connectivityType = connectivityType;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
}
