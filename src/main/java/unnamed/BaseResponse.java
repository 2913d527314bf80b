/*
 * Fields shared by every reply: a numeric error code, its message, and the name of the call the
 * reply answers, which most subclasses here set in their constructors.
 */
package unnamed;

public class BaseResponse {

	private long errorCode;
	private String errorMsg;
	private String interfaceName;
	
	public long getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	/**
	 * Prints only these three base fields, so subclass data does not appear unless a subclass
	 * overrides this method.
	 */
	@Override
	public String toString() {
		return "BaseResponse [errorCode=" + errorCode + ", errorMsg="
				+ errorMsg + ", interfaceName=" + interfaceName + "]";
	}

}
