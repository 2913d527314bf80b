package unnamed;

import java.util.List;

/**
 * Response paired with "queryAccStat"; fee and overage are in cents.
 */
public class AccountStatResponse extends BaseResponse {

	/**
	 * Both values are in cents, so 1234 means 12.34.
	 */
	private long fee;
	private long overage;
	private List<BillDetailItem> billFeeList;

	public long getFee() {
		return fee;
	}

	public void setFee(long fee) {
		this.fee = fee;
	}

	public long getOverage() {
		return overage;
	}

	public void setOverage(long overage) {
		this.overage = overage;
	}

	public List<BillDetailItem> getBillFeeList() {
		return billFeeList;
	}

	public void setBillFeeList(List<BillDetailItem> billFeeList) {
		this.billFeeList = billFeeList;
	}

	public AccountStatResponse() {
		super();
		// This is the same name AccountStatRequest.getMethod returns, so a reply can be matched to
		// its request.
		setInterfaceName("queryAccStat");
	}
}
