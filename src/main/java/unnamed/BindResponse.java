/*
 * Reply to bind that adds one int binding type to the base error fields; the binding type is 0
 * until set.
 */
package unnamed;

public class BindResponse extends BaseResponse {

	private int bindingType;

	public BindResponse() {
		super();
		setInterfaceName("bind");
	}
	
	public int getBindingType() {
		return bindingType;
	}

	public void setBindingType(int bindingType) {
		this.bindingType = bindingType;
	}
	
}
