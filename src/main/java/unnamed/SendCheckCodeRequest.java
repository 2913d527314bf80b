package unnamed;

/**
 * Request for "sendCheckCode": the server sends a verification code by SMS to the MDN in userId.
 */
public class SendCheckCodeRequest extends BaseRequest {

	/**
	 * Phone number (MDN) that receives the code.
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
		return "sendCheckCode";
	}
}
