package unnamed;

import java.io.Serializable;

/**
 * One bolt-on product. productPrice and productVolume are display texts; productPriceNum
 * (cents) and productVolumeNum (bytes) are the numbers. orderChannel 0 orders by SMS, 1 in the app;
 * productType 6 is a points product. Products sort by volume, then by price, smallest first.
 */
public class ProductSpec implements Serializable, Comparable<ProductSpec> {

	/**
	 * Fixed so stored serialized objects keep matching this class while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String productId;
	private String productName;
	private String productPrice;
	private String productVolume;
	private long productPriceNum;
	private long productVolumeNum;
	private String targetNum;
	private int orderChannel;
	private String productCommand;
	private int productType;
	private String immediateEffect;
	private String effectivePeriod;
	private String productRange;
	private String effectiveHours;
	private String chargeType;
	private String brands;
	private String disclaimer;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getProductVolume() {
		return productVolume;
	}

	public void setProductVolume(String productVolume) {
		this.productVolume = productVolume;
	}

	public long getProductPriceNum() {
		return productPriceNum;
	}

	public void setProductPriceNum(long productPriceNum) {
		this.productPriceNum = productPriceNum;
	}

	public long getProductVolumeNum() {
		return productVolumeNum;
	}

	public void setProductVolumeNum(long productVolumeNum) {
		this.productVolumeNum = productVolumeNum;
	}

	public String getTargetNum() {
		return targetNum;
	}

	public void setTargetNum(String targetNum) {
		this.targetNum = targetNum;
	}

	public int getOrderChannel() {
		return orderChannel;
	}

	public void setOrderChannel(int orderChannel) {
		this.orderChannel = orderChannel;
	}

	public String getProductCommand() {
		return productCommand;
	}

	public void setProductCommand(String productCommand) {
		this.productCommand = productCommand;
	}

	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public String getImmediateEffect() {
		return immediateEffect;
	}

	public void setImmediateEffect(String immediateEffect) {
		this.immediateEffect = immediateEffect;
	}

	public String getEffectivePeriod() {
		return effectivePeriod;
	}

	public void setEffectivePeriod(String effectivePeriod) {
		this.effectivePeriod = effectivePeriod;
	}

	public String getProductRange() {
		return productRange;
	}

	public void setProductRange(String productRange) {
		this.productRange = productRange;
	}

	public String getEffectiveHours() {
		return effectiveHours;
	}

	public void setEffectiveHours(String effectiveHours) {
		this.effectiveHours = effectiveHours;
	}

	public String getChargeType() {
		return chargeType;
	}

	public void setChargeType(String chargeType) {
		this.chargeType = chargeType;
	}

	public String getBrands() {
		return brands;
	}

	public void setBrands(String brands) {
		this.brands = brands;
	}

	public String getDisclaimer() {
		return disclaimer;
	}

	public void setDisclaimer(String disclaimer) {
		this.disclaimer = disclaimer;
	}

	@Override
	public int compareTo(ProductSpec another) {
		// Uses explicit comparisons rather than subtraction, because a long difference does not
		// fit the int result.
		if (productVolumeNum != another.productVolumeNum) {
			return productVolumeNum < another.productVolumeNum ? -1 : 1;
		}
		if (productPriceNum != another.productPriceNum) {
			return productPriceNum < another.productPriceNum ? -1 : 1;
		}
		// Same volume and same price compare equal even with different ids, so a sorted set or map
		// keeps only one of them.
		return 0;
	}
}
