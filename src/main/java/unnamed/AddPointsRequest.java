/*
 * Request to add points for a user; getMethod returns "addPoints", the same name AddPointsApi sets
 * for its response.
 */
package unnamed;

public class AddPointsRequest extends BaseRequest{
    private String uid;
    private long points;
    
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public long getPoints() {
		return points;
	}
	public void setPoints(long points) {
		this.points = points;
	}
	@Override
	public String getMethod() {
		return "addPoints";
	}
}
