package unnamed;

/**
 * Response paired with "pickData"; only the base fields are read.
 */
public class PickDataResponse extends BaseResponse {

	public PickDataResponse() {
		super();
		// Must match the string PickDataRequest.getMethod returns.
		setInterfaceName("pickData");
	}
}
