package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * One bill item; fee is in cents and detailItemList holds its sub-items (null or empty when
 * there are none). Serializable because it is passed as an Intent extra.
 */
public class BillDetailItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemName;
	/**
	 * The fee is in cents.
	 */
	private long fee;
	/**
	 * The list has the item's own type, so a bill forms a tree. Treat null and an empty list
	 * alike.
	 */
	private List<BillDetailItem> detailItemList;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public long getFee() {
		return fee;
	}

	public void setFee(long fee) {
		this.fee = fee;
	}

	public List<BillDetailItem> getDetailItemList() {
		return detailItemList;
	}

	public void setDetailItemList(List<BillDetailItem> detailItemList) {
		this.detailItemList = detailItemList;
	}
}
