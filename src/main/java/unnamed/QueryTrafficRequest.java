/*
 * Request for queryTraffic carrying a user id, an operator, a province, and a start and end time,
 * all as strings; QueryTrafficResponse returns a list of MonthlyDataUsage.
 */
package unnamed;

public class QueryTrafficRequest extends BaseRequest {

	private String userId;
	private String operators;
	private String province;
	/**
	 * Times are kept as strings exactly as given; nothing here parses them or checks that start
	 * comes before end.
	 */
	private String startTime;
	private String endTime;

	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOperators() {
		return operators;
	}

	public void setOperators(String operators) {
		this.operators = operators;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	@Override
	public String getMethod() {
		return "queryTraffic";
	}

}
