package unnamed;

/**
 * Response for "addPoints"; points is the value the server returns.
 */
public class AddPointsApi extends BaseResponse{
	private long points;

	public long getPoints() {
		return points;
	}

	public void setPoints(long points) {
		this.points = points;
	}
	public AddPointsApi(){
		setInterfaceName("addPoints");
	}
}
