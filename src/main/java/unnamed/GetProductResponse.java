/*
 * Reply to getProduct holding three separate ProductDetail lists, named for points exchange, data
 * purchase and package recommendations. Each list is null until set, and the getters and setters
 * pass the list reference straight through.
 */
package unnamed;

import java.util.List;

public class GetProductResponse extends BaseResponse {

	private List<ProductDetail> integraExchangelList;
	private List<ProductDetail> buyDataList;
	private List<ProductDetail> packageRecommend;

	public GetProductResponse(){
		super();
		setInterfaceName("getProduct");
	}
	
	public List<ProductDetail> getIntegraExchangelList() {
		return integraExchangelList;
	}

	public void setIntegraExchangelList(List<ProductDetail> integraExchangelList) {
		this.integraExchangelList = integraExchangelList;
	}

	public List<ProductDetail> getBuyDataList() {
		return buyDataList;
	}

	public void setBuyDataList(List<ProductDetail> buyDataList) {
		this.buyDataList = buyDataList;
	}

	public List<ProductDetail> getPackageRecommend() {
		return packageRecommend;
	}

	public void setPackageRecommend(List<ProductDetail> packageRecommend) {
		this.packageRecommend = packageRecommend;
	}
	
}
