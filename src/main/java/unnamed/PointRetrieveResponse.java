package unnamed;

/**
 * Response paired with "retrievePoint"; only the base fields are read.
 */
public class PointRetrieveResponse extends BaseResponse {

	public PointRetrieveResponse() {
		super();
		// Must match the string PointRetrieveRequest.getMethod returns.
		setInterfaceName("retrievePoint");
	}
}
