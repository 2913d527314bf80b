/*
 * Request for the bind call: a user id, a binding status and a binding type as ints, a binding
 * name and an IMSI. The ints default to 0 and are sent as whatever the caller sets, and
 * BindResponse carries an int bindingType of its own.
 */
package unnamed;

public class BindRequest extends BaseRequest {

	private String appUserId;
	private int bindingStatus;
	private int bindingType;
	private String bindingName;
	private String imsi;
	
	
	public String getImsi() {
		return imsi;
	}



	public void setImsi(String imsi) {
		this.imsi = imsi;
	}



	public String getAppUserId() {
		return appUserId;
	}
	
	
	
	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}
	
	
	
	public int getBindingStatus() {
		return bindingStatus;
	}
	
	
	
	public void setBindingStatus(int bindingStatus) {
		this.bindingStatus = bindingStatus;
	}
	
	
	
	public int getBindingType() {
		return bindingType;
	}
	
	
	
	public void setBindingType(int bindingType) {
		this.bindingType = bindingType;
	}
	
	
	
	public String getBindingName() {
		return bindingName;
	}
	
	
	
	public void setBindingName(String bindingName) {
		this.bindingName = bindingName;
	}



	/**
	 * The name bind matches the interface name that BindResponse sets.
	 */
	@Override
	public String getMethod() {
		return "bind";
	}
	
}
