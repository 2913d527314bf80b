/*
 * Request for register carrying an IMSI and a string-to-string map of extra parameters, storing
 * the HashMap reference that was passed in.
 */
package unnamed;

import java.util.HashMap;

public class RegisterRequest extends BaseRequest {

	private String imsi;
	private HashMap<String,String> params;
	
	
	public String getImsi() {
		return imsi;
	}
	
	
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	
	
	public HashMap<String, String> getParams() {
		return params;
	}
	
	
	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}


	@Override
	public String getMethod() {
		return "register";
	}
	
}
