/*
 * Reply to bindCarrier that carries only the base error fields.
 */
package unnamed;

public class BindCarrierResponse extends BaseResponse {

	public BindCarrierResponse() {
		super();
		setInterfaceName("bindCarrier");
	}
	
}
