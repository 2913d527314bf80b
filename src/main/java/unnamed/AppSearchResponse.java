/*
 * Reply to appSearch holding the found app entries; the list stays null until setListAppInfo is
 * called.
 */
package unnamed;

import java.util.List;

public class AppSearchResponse extends BaseResponse {

	private List<AppInfo2> listAppInfo;

	public AppSearchResponse() {
		super();
		setInterfaceName("appSearch");
	}
	
	public List<AppInfo2> getListAppInfo() {
		return listAppInfo;
	}

	public void setListAppInfo(List<AppInfo2> listAppInfo) {
		this.listAppInfo = listAppInfo;
	}
		
}
