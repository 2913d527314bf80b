package unnamed;

import java.util.List;

/**
 * Response paired with "queryTraffic"; it holds one entry per month.
 */
public class QueryTrafficResponse extends BaseResponse {
	
	private List<MonthlyDataUsage> trafficList;

	public List<MonthlyDataUsage> getTrafficList() {
		return trafficList;
	}

	public void setTrafficList(List<MonthlyDataUsage> trafficList) {
		this.trafficList = trafficList;
	}
	
	public QueryTrafficResponse() {
		super();
		setInterfaceName("queryTraffic");
	}

}
