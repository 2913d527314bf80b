package unnamed;

/**
 * Request for "queryAccStat" (account balance and this month's bill); userId carries the MDN.
 */
public class AccountStatRequest extends BaseRequest {

	/**
	 * This holds the MDN, as the class comment says, despite the field name.
	 */
	private String userId;
	private String operators;
	private String province;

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

	@Override
	public String getMethod() {
		// This must match the name that AccountStatResponse sets, so that the two pair up.
		return "queryAccStat";
	}
}
