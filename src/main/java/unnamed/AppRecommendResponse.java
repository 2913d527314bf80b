/*
 * Reply to the appRecommend call, holding a package name, description, title and a list of
 * recommended app entries on top of the error code, message and interface name kept by
 * BaseResponse.
 */
package unnamed;

import java.util.List;

public class AppRecommendResponse extends BaseResponse {

	private String packageName;
	private String packageDesc;
	private String title;
	private List<AppInfo2> listAppInfo;
	
	
	/**
	 * Setting the interface name here lets a caller that holds only a BaseResponse read which call
	 * this answers.
	 */
	public AppRecommendResponse() {
		super();
		setInterfaceName("appRecommend");
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getPackageDesc() {
		return packageDesc;
	}
	
	public void setPackageDesc(String packageDesc) {
		this.packageDesc = packageDesc;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<AppInfo2> getListAppInfo() {
		return listAppInfo;
	}

	public void setListAppInfo(List<AppInfo2> listAppInfo) {
		this.listAppInfo = listAppInfo;
	}
	
}
