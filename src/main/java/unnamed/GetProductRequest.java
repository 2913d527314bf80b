/*
 * Request for getProduct carrying a user id and a list of int product type codes;
 * GetProductResponse returns three ProductDetail lists.
 */
package unnamed;

import java.util.List;

public class GetProductRequest extends BaseRequest {

	private String appUserId;
	private List<Integer> productTypes;
	
	public String getAppUserId() {
		return appUserId;
	}
	
	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public List<Integer> getProductTypes() {
		return productTypes;
	}

	public void setProductTypes(List<Integer> productTypes) {
		this.productTypes = productTypes;
	}

	@Override
	public String getMethod() {
		return "getProduct";
	}

}
