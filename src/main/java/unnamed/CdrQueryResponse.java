package unnamed;

/**
 * Response paired with "queryCDR"; only the base fields are read.
 */
public class CdrQueryResponse extends BaseResponse {

	public CdrQueryResponse() {
		super();
		// This is the same name CdrQueryRequest.getMethod returns, so replies pair with requests.
		setInterfaceName("queryCDR");
	}
}
