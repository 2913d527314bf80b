/*
 * Reply to queryTraffic holding a list of MonthlyDataUsage entries; it is Serializable and has a
 * fixed serialVersionUID of 1.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class QueryTrafficResponse extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	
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
