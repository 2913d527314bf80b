/*
 * Fieldless response; its constructor only sets the interface name "updateUserAttr".
 */
package unnamed;

public class UpdateUserAttrApi extends BaseResponse{
	public UpdateUserAttrApi(){
		this.setInterfaceName("updateUserAttr");
	}
}
