/*
 * Reply to register holding a uid string and a string-to-string map of parameters, stored as
 * given, alongside the base error fields.
 */
package unnamed;

import java.util.HashMap;

public class RegisterResponse extends BaseResponse {

	private String uid;
	private HashMap<String,String> params;
	
	public String getUid() {
		return uid;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public HashMap<String, String> getParams() {
		return params;
	}
	
	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	public RegisterResponse() {
		super();
		setInterfaceName("register");
	}
	
}
