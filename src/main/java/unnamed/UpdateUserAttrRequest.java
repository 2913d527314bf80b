/*
 * Request to update a user's attributes, given as a uid plus a HashMap of string pairs; getMethod
 * returns "updateUserAttr", matching UpdateUserAttrApi.
 */
package unnamed;

import java.util.HashMap;

public class UpdateUserAttrRequest extends BaseRequest{
	private String uid;
	private HashMap<String,String> attribute;
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public HashMap<String, String> getAttribute() {
		return attribute;
	}
	public void setAttribute(HashMap<String, String> attribute) {
		this.attribute = attribute;
	}
	
	@Override
	public String getMethod() {
		return "updateUserAttr";
	}
}
