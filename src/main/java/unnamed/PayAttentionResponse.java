package unnamed;

/**
 * Response paired with "payAttention"; only the base fields are read.
 */
public class PayAttentionResponse extends BaseResponse {

	public PayAttentionResponse() {
		super();
		// Must match the string PayAttentionRequest.getMethod returns.
		setInterfaceName("payAttention");
	}
}
