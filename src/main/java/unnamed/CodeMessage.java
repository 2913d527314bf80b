package unnamed;

/**
 * Push server reply carrying a result code; 0 means success.
 */
public class CodeMessage {

	/**
	 * A fresh instance holds 0, the success code, until this is set.
	 */
	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
