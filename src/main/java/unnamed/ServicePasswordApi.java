/*
 * Response carrying a service password; its constructor sets the interface name
 * "getUserServicePassword", the string ServicePasswordRequest.getMethod returns.
 */
package unnamed;

public class ServicePasswordApi extends BaseResponse{
    private String password;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public ServicePasswordApi(){
		setInterfaceName("getUserServicePassword");
	}
}
