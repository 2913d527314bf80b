package unnamed;

/**
 * Response for "exchangePoints": the user's remaining points and the points exchanged in all.
 */
public class ExchangePointsResponse extends BaseResponse {
	private long points;
	private long exchanged;

	public long getPoints() {
		return points;
	}
	public void setPoints(long points) {
		this.points = points;
	}
	public long getExchanged() {
		return exchanged;
	}
	public void setExchanged(long exchanged) {
		this.exchanged = exchanged;
	}
	public ExchangePointsResponse() {
		// Set in the constructor, so every instance is tagged with this interface name before any
		// field is filled.
		setInterfaceName("exchangePoints");
	}
}
