package unnamed;

/**
 * Request for "retrievePoint"; it carries only the method name.
 */
public class PointRetrieveRequest extends BaseRequest {

	@Override
	public String getMethod() {
		// Same name that PointRetrieveResponse sets for its reply.
		return "retrievePoint";
	}
}
