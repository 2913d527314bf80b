/*
 * Asks for one page of comments on the item with the given discoveryId, for the given user; page
 * index and page size are ints that stay 0 unless set.
 */
package unnamed;

public class ArticleCommentRequest extends BaseRequest {

	private String uid;
	private int discoveryId;
	private int requestPage;
	private int capacityPage;
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getDiscoveryId() {
		return discoveryId;
	}
	
	public void setDiscoveryId(int discoveryId) {
		this.discoveryId = discoveryId;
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
	 * ArticleCommentResponse sets this same name as its interface name.
	 */
	@Override
	public String getMethod() {
		return "getArticleComment";
	}

}
