/*
 * Request for the user service password, identified by mdn, operators and province plus a
 * free-form params map; getMethod returns "getUserServicePassword", matching ServicePasswordApi.
 */
package unnamed;

import java.util.Map;

public class ServicePasswordRequest extends BaseRequest{
	private String mdn;
	private String operators;
	private String province;
	/**
	 * params stays null until set; the getter returns the same map object that was passed in.
	 */
	private Map<String, String> params;
	public String getMdn() {
		return mdn;
	}
	public void setMdn(String mdn) {
		this.mdn = mdn;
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
	public Map<String, String> getParams() {
		return params;
	}
	public void setParams(Map<String, String> params) {
		this.params = params;
	}
	@Override
	public String getMethod() {
		return "getUserServicePassword";
	}
}
