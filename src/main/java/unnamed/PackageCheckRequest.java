package unnamed;

/**
 * Request for "packageCheck"; it carries only the method name.
 */
public class PackageCheckRequest extends BaseRequest {

	@Override
	public String getMethod() {
		// Same name that PackageCheckResponse sets for its reply.
		return "packageCheck";
	}
}
