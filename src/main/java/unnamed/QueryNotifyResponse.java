/*
 * Reply holding a list of notify strings; its toString prints only that list and leaves out the
 * base error fields.
 */
package unnamed;

import java.util.List;

public class QueryNotifyResponse extends BaseResponse {

	private List<String> notifyList;


	public List<String> getNotifyList() {
		return notifyList;
	}


	public void setNotifyList(List<String> notifyList) {
		this.notifyList = notifyList;
	}

	@Override
	public String toString() {
		return "QueryNotifyResponse [notifyList=" + notifyList + "]";
	}

}
