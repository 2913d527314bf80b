package unnamed;

import java.util.HashMap;

/**
 * Push bind request (command 1001): appid is the package name, auth tells whether target is
 * an IMSI (0) or an MDN (1), infos describes the device.
 */
public class AppAuthRequest {

	private String appid;
	private int platform;
	/**
	 * 0 when target holds an IMSI and 1 when it holds an MDN. Set this together with target.
	 */
	private int auth;
	private String target;
	/**
	 * The device description is stored as string pairs. A HashMap does not keep key order.
	 */
	private HashMap<String, String> infos;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public HashMap<String, String> getInfos() {
		return infos;
	}

	public void setInfos(HashMap<String, String> infos) {
		this.infos = infos;
	}
}
