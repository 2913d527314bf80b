package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * Traffic of one month in a traffic report; the amounts are bytes. Serializable because
 * TrafficReportApi is cached with Java serialization.
 */
public class UsageInfo implements Serializable {

	/**
	 * Kept fixed so cached reports still read back; an incompatible field change makes earlier
	 * cached copies fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * float is exact only up to 2^24 bytes, so 16,777,217 is stored as 16,777,216.
	 */
	private float amount;
	private float used;
	private float remain;
	private float exceeded;
	/**
	 * FlowItem must be Serializable too, or caching a non-empty list fails.
	 */
	private List<FlowItem> detailList;

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public float getUsed() {
		return used;
	}

	public void setUsed(float used) {
		this.used = used;
	}

	public float getRemain() {
		return remain;
	}

	public void setRemain(float remain) {
		this.remain = remain;
	}

	public float getExceeded() {
		return exceeded;
	}

	public void setExceeded(float exceeded) {
		this.exceeded = exceeded;
	}

	public List<FlowItem> getDetailList() {
		return detailList;
	}

	public void setDetailList(List<FlowItem> detailList) {
		this.detailList = detailList;
	}
}
