package unnamed;

/**
 * Response paired with "packageCheck"; only the base fields are read.
 */
public class PackageCheckResponse extends BaseResponse {

	public PackageCheckResponse() {
		super();
		// Must match the string PackageCheckRequest.getMethod returns.
		setInterfaceName("packageCheck");
	}
}
