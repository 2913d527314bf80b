package unnamed;

/**
 * Response paired with "sendCheckCode"; only the base fields are read.
 */
public class SendCheckCodeResponse extends BaseResponse {

	public SendCheckCodeResponse() {
		super();
		// Must match the string SendCheckCodeRequest.getMethod returns.
		setInterfaceName("sendCheckCode");
	}
}
