/*
 * Request for the appRecommend call carrying a user id and two long amounts; like every
 * BaseRequest, its toString hands the object to CryptoHelper.requestMessage.
 */
package unnamed;

public class AppRecommendRequest extends BaseRequest {

	private String appUserId;
	private long totalAmount;
	private long useAmount;
	
	public String getAppUserId() {
		return appUserId;
	}
	
	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}
	
	public long getTotalAmount() {
		return totalAmount;
	}
	
	public void setTotalAmount(long totalAmount) {
		this.totalAmount = totalAmount;
	}
	
	public long getUseAmount() {
		return useAmount;
	}
	
	public void setUseAmount(long useAmount) {
		this.useAmount = useAmount;
	}

	/**
	 * AppRecommendResponse sets this same name as its interface name, which pairs the two classes.
	 */
	@Override
	public String getMethod() {
		return "appRecommend";
	}
	
}
