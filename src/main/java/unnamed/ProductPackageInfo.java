/*
 * Record of one product package: an int id, an int purchase value, a generation time, and a type
 * code.
 */
package unnamed;

public class ProductPackageInfo {
	
	private int productPackageId;
	private int productPackageBuy;                                                                                    
	private long generationTime;
	/**
	 * Every new instance starts with type code 4, where AppFlowInfo starts with 3, and setInfoType
	 * can overwrite it with any int.
	 */
	private int infoType = 4;
	
	public int getProductPackageId() {
		return productPackageId;
	}
	
	public void setProductPackageId(int productPackageId) {
		this.productPackageId = productPackageId;
	}
	
	public int getProductPackageBuy() {
		return productPackageBuy;
	}                                                                                    
	
	public void setProductPackageBuy(int productPackageBuy) {
		this.productPackageBuy = productPackageBuy;
	}
	
	public long getGenerationTime() {
		return generationTime;
	}
	
	public void setGenerationTime(long generationTime) {
		this.generationTime = generationTime;
	}
	
	public int getInfoType() {
		return infoType;
	}
	
	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}

}
