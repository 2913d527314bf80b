/*
 * Reply to queryCarrierPoints that holds one long points count on top of the base error fields.
 */
package unnamed;

public class QueryCarrierPointsResponse extends BaseResponse {

	private long points;
	
	public QueryCarrierPointsResponse() {
		super();
		setInterfaceName("queryCarrierPoints");
	}
	
	public long getPoints() {
		return points;
	}
	
	public void setPoints(long points) {
		this.points = points;
	}

}
