package unnamed;

/**
 * Request for "trafficReports"; month is "yyyyMM".
 */
public class TrafficReportRequest extends BaseRequest {

	private String mdn;
	/**
	 * Year then two-digit month with no separator, as the class comment gives.
	 */
	private String month;
	private String operators;
	private String province;

	public String getMdn() {
		return mdn;
	}

	public void setMdn(String mdn) {
		this.mdn = mdn;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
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

	/**
	 * A fixed method name, the same for every instance whatever its fields hold.
	 */
	@Override
	public String getMethod() {
		return "trafficReports";
	}
}
