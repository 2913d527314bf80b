package unnamed;

/**
 * Response for "addPoints"; points is the value the server returns, exchanged the points exchanged in all.
 */
public class AddPointsApi extends BaseResponse{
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
	public AddPointsApi(){
		setInterfaceName("addPoints");
	}
}
