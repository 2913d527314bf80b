/*
 * Request for the bindCarrier call that sends an IMSI, an operator, a province, and a nested
 * BindParams holding a service number, password and code.
 */
package unnamed;

public class BindCarrierRequest extends BaseRequest {

	private String imsi;
	private String operators;
	private String province;
	/**
	 * Stores the nested object as given, and it is null unless setBindPara is called.
	 */
	private BindParams bindPara;
	
	public String getImsi() {
		return imsi;
	}
	
	public void setImsi(String imsi) {
		this.imsi = imsi;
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
	
	public BindParams getBindPara() {
		return bindPara;
	}
	
	public void setBindPara(BindParams bindPara) {
		this.bindPara = bindPara;
	}

	@Override
	public String getMethod() {
		return "bindCarrier";
	}
	
}
