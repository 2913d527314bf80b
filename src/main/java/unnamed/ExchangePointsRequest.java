package unnamed;

/**
 * Request for "exchangePoints": the user's points pay for a data product for a number.
 */
public class ExchangePointsRequest extends BaseRequest {
	private String uid;
	private String mdn;
	private String product;
	/**
	 * Sent as given; nothing here checks that points is positive or covers the product's price.
	 */
	private long points;

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getMdn() {
		return mdn;
	}
	public void setMdn(String mdn) {
		this.mdn = mdn;
	}
	public String getProduct() {
		return product;
	}
	public void setProduct(String product) {
		this.product = product;
	}
	public long getPoints() {
		return points;
	}
	public void setPoints(long points) {
		this.points = points;
	}
	@Override
	public String getMethod() {
		// Must match the interface name that ExchangePointsResponse sets, "exchangePoints".
		return "exchangePoints";
	}
}
