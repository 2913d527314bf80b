/*
 * Version update request carrying the user id, SIM imsi, province code, channel id, os code, tag
 * and current version number; getMethod returns "versionUpdate", matching VersionUpdateApi. The
 * int fields default to 0 and the strings to null until set.
 */
package unnamed;

/** 版本更新请求对象 */
public class VersionUpdateRequest extends BaseRequest {
	
	private String appUserId;
	private String imsi;       //sim卡imsi
	private String provinceCode; //省份编码
	/**
	 * An int like versionLast and versionMin in VersionUpdateApi, so the three can be compared
	 * numerically.
	 */
	private int currentVersion;
	private String channelId;    //渠道号
	private int os;
	private String tag;
	

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public int getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(int currentVersion) {
		this.currentVersion = currentVersion;
	}

	public int getOs() {
		return os;
	}

	public void setOs(int os) {
		this.os = os;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public String getMethod() {
		return "versionUpdate";
	}

}
