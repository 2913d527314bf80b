/*
 * Fee breakdown holding an exceeded fee as a long and a list of bill items. It is Serializable, so
 * Java serialization can write it together with its list when the items are serializable too.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class FeeDetail implements Serializable {
	private long exceededFee;
	private List<BillDetailItem> feeItemList;
	
	public long getExceededFee() {
		return exceededFee;
	}
	public void setExceededFee(long exceededFee) {
		this.exceededFee = exceededFee;
	}
	public List<BillDetailItem> getFeeItemList() {
		return feeItemList;
	}
	public void setFeeItemList(List<BillDetailItem> feeItemList) {
		this.feeItemList = feeItemList;
	}
	
}
