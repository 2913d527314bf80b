/*
 * Request for getInfo carrying a user id and a list of int catalog codes; GetInfoResponse answers
 * with account, point and binding info.
 */
package unnamed;

import java.util.List;

public class GetInfoRequest extends BaseRequest {

	private String appUserId;
	private List<Integer> infoCatalogs;
	
	public String getAppUserId() {
		return appUserId;
	}
	
	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public List<Integer> getInfoCatalogs() {
		return infoCatalogs;
	}

	public void setInfoCatalogs(List<Integer> infoCatalogs) {
		this.infoCatalogs = infoCatalogs;
	}

	@Override
	public String getMethod() {
		return "getInfo";
	}
	
}
