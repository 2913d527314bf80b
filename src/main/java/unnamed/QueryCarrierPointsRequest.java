/*
 * Request for queryCarrierPoints carrying a user id, a begin and end year, an operator and a
 * province, all as strings; QueryCarrierPointsResponse returns one long points value.
 */
package unnamed;

public class QueryCarrierPointsRequest extends BaseRequest {

	private String userId;
	/**
	 * Years are kept as strings exactly as given, so their format and order are not checked here.
	 */
	private String beginYear;
	private String endYear;
	private String operators;
	private String province;
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getBeginYear() {
		return beginYear;
	}
	
	public void setBeginYear(String beginYear) {
		this.beginYear = beginYear;
	}
	
	public String getEndYear() {
		return endYear;
	}
	
	public void setEndYear(String endYear) {
		this.endYear = endYear;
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

	@Override
	public String getMethod() {
		return "queryCarrierPoints";
	}

}
