/*
 * Reply to report that carries only the base error fields.
 */
package unnamed;

public class ReportResponse extends BaseResponse {

	public ReportResponse() {
		super();
		setInterfaceName("report");
	}
	
}
