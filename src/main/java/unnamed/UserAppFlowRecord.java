/*
 * Plain holder of one app's id, its name and three float traffic amounts: total, daily and
 * monthly. No units are fixed and nothing links the three amounts, so callers keep them
 * consistent; the amounts default to 0 and the strings to null.
 */
package unnamed;

/** 用户中单个APP相关数据 */
public class UserAppFlowRecord {
	
	/** 应用id */	
	private String userAppId;
	/** 应用名字 */
	private String userAppName;
	/** 应用总流量 */
	private float userAppDataUsed;
	/** 应用日流量 */
	private float userAppDataDay;
	/** 应用月流量 */
	private float userAppDataMonth;
	public String getUserAppId() {
		return userAppId;
	}
	public void setUserAppId(String userAppId) {
		this.userAppId = userAppId;
	}
	public String getUserAppName() {
		return userAppName;
	}
	public void setUserAppName(String userAppName) {
		this.userAppName = userAppName;
	}
	/**
	 * A float keeps about seven significant digits, so large byte counts lose precision, e.g.
	 * 16777217 is stored as 16777216.
	 */
	public float getUserAppDataUsed() {
		return userAppDataUsed;
	}
	public void setUserAppDataUsed(float userAppDataUsed) {
		this.userAppDataUsed = userAppDataUsed;
	}
	public float getUserAppDataDay() {
		return userAppDataDay;
	}
	public void setUserAppDataDay(float userAppDataDay) {
		this.userAppDataDay = userAppDataDay;
	}
	public float getUserAppDataMonth() {
		return userAppDataMonth;
	}
	public void setUserAppDataMonth(float userAppDataMonth) {
		this.userAppDataMonth = userAppDataMonth;
	}

}
