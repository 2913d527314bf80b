/*
 * Version update response: latest and minimum version numbers, an update action code, a
 * description, an update URL and an appMD5 string. The constructor sets the interface name
 * "versionUpdate", the same string VersionUpdateRequest.getMethod returns.
 */
package unnamed;

/** 版本更新响应对象 */
public class VersionUpdateApi extends BaseResponse {
	/**
	 * Versions are ints, so they compare numerically: 12 > 9, whereas as text "12" would sort
	 * before "9".
	 */
	private int versionLast;
	private int versionMin;
	private int versionUpdateAction;
	private String versionDescription;
	private String versionUpdateUrl;
	/**
	 * appMD5 is stored as given; nothing in this class checks it.
	 */
	private String appMD5;
	
	public VersionUpdateApi(){
		setInterfaceName("versionUpdate");
	}
	
	public String getAppMD5() {
		return appMD5;
	}

	public void setAppMD5(String appMD5) {
		this.appMD5 = appMD5;
	}

	public int getVersionLast() {
		return versionLast;
	}

	public void setVersionLast(int versionLast) {
		this.versionLast = versionLast;
	}

	public int getVersionMin() {
		return versionMin;
	}

	public void setVersionMin(int versionMin) {
		this.versionMin = versionMin;
	}

	public String getVersionDescription() {
		return versionDescription;
	}

	public void setVersionDescription(String versionDescription) {
		this.versionDescription = versionDescription;
	}

	public String getVersionUpdateUrl() {
		return versionUpdateUrl;
	}

	public void setVersionUpdateUrl(String versionUpdateUrl) {
		this.versionUpdateUrl = versionUpdateUrl;
	}

	public int getVersionUpdateAction() {
		return versionUpdateAction;
	}

	public void setVersionUpdateAction(int versionUpdateAction) {
		this.versionUpdateAction = versionUpdateAction;
	}
}
