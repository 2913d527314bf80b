package unnamed;

/**
 * Request for "queryCDR"; it carries only the method name.
 */
public class CdrQueryRequest extends BaseRequest {

	@Override
	public String getMethod() {
		// This must match the name CdrQueryResponse sets, so the two pair up.
		return "queryCDR";
	}
}
