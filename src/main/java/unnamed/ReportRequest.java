/*
 * Request for report carrying a user id, an IMEI, one UserDataBalance, and a list of per-app
 * UserAppFlowRecord entries.
 */
package unnamed;

import java.util.List;

public class ReportRequest extends BaseRequest {

	private String appUserId;
	private String imei;
	private UserDataBalance dataInfo;
	/**
	 * Stores the list as given; nothing here rejects a null or empty list.
	 */
	private List<UserAppFlowRecord> appDataList;
	
	public String getAppUserId() {
		return appUserId;
	}
	
	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}
	
	public UserDataBalance getDataInfo() {
		return dataInfo;
	}
	
	public void setDataInfo(UserDataBalance dataInfo) {
		this.dataInfo = dataInfo;
	}
	
	public List<UserAppFlowRecord> getAppDataList() {
		return appDataList;
	}
	
	public void setAppDataList(List<UserAppFlowRecord> appDataList) {
		this.appDataList = appDataList;
	}
	
	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	@Override
	public String getMethod() {
		return "report";
	}

}
