/*
 * Reply to budgetCtrl that, besides the base error fields, holds one int named bindingType, which
 * is 0 until set.
 */
package unnamed;

public class BudgetCtrlResponse extends BaseResponse {

	private int bindingType;

	public BudgetCtrlResponse() {
		super();
		setInterfaceName("budgetCtrl");
	}
	
	public int getBindingType() {
		return bindingType;
	}

	public void setBindingType(int bindingType) {
		this.bindingType = bindingType;
	}
	
}
