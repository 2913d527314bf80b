package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * One bolt-on package group of the "getProductPackage2" reply, with its products.
 */
public class ProductPackage2Item implements Serializable {

	private static final long serialVersionUID = 1L;

	private int packageType;
	private String topTitle;
	private String bottomTitle;
	private String packageName;
	private String packageDesc;
	/**
	 * ProductSpec is itself Serializable, so an item serializes together with its products as long
	 * as the list type does too.
	 */
	private List<ProductSpec> productList;

	public int getPackageType() {
		return packageType;
	}

	public void setPackageType(int packageType) {
		this.packageType = packageType;
	}

	public String getTopTitle() {
		return topTitle;
	}

	public void setTopTitle(String topTitle) {
		this.topTitle = topTitle;
	}

	public String getBottomTitle() {
		return bottomTitle;
	}

	public void setBottomTitle(String bottomTitle) {
		this.bottomTitle = bottomTitle;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageDesc() {
		return packageDesc;
	}

	public void setPackageDesc(String packageDesc) {
		this.packageDesc = packageDesc;
	}

	public List<ProductSpec> getProductList() {
		return productList;
	}

	public void setProductList(List<ProductSpec> productList) {
		this.productList = productList;
	}
}
