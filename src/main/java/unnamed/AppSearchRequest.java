/*
 * Paged app search request carrying a user id, a keyword, and the page wanted together with its
 * size.
 */
package unnamed;

public class AppSearchRequest extends BaseRequest {

	private String appUserId;
	private String keyWord;
	/**
	 * Page number and page size are plain ints that stay 0 if never set, and nothing here checks
	 * their range.
	 */
	private int requestPage;
	private int capacityPage;
	
	public String getAppUserId() {
		return appUserId;
	}
	
	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}
	
	public String getKeyWord() {
		return keyWord;
	}
	
	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}
	
	public int getRequestPage() {
		return requestPage;
	}
	
	public void setRequestPage(int requestPage) {
		this.requestPage = requestPage;
	}

	public int getCapacityPage() {
		return capacityPage;
	}

	public void setCapacityPage(int capacityPage) {
		this.capacityPage = capacityPage;
	}

	/**
	 * AppSearchResponse sets the same name, appSearch, as its interface name.
	 */
	@Override
	public String getMethod() {
		return "appSearch";
	}
	
}
