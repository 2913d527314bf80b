/*
 * Holds one account's bound identities on other services, three social accounts and an email, as
 * plain strings, each null until its setter is called.
 */
package unnamed;

public class AccountBindInfo {

	private String sinaWeibo;
	private String tencentWeibo;
	private String tencentWeixin;
	private String email;
	
	public String getSinaWeibo() {
		return sinaWeibo;
	}
	
	public void setSinaWeibo(String sinaWeibo) {
		this.sinaWeibo = sinaWeibo;
	}
	
	public String getTencentWeibo() {
		return tencentWeibo;
	}
	
	public void setTencentWeibo(String tencentWeibo) {
		this.tencentWeibo = tencentWeibo;
	}
	
	public String getTencentWeixin() {
		return tencentWeixin;
	}
	
	public void setTencentWeixin(String tencentWeixin) {
		this.tencentWeixin = tencentWeixin;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}

}
