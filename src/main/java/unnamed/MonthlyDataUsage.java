package unnamed;

import java.io.Serializable;

/**
 * Used and total traffic (bytes) of one month in the "queryTraffic" reply.
 */
public class MonthlyDataUsage implements Serializable {

	/**
	 * Fixed so stored serialized objects keep matching this class while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String month;
	private long total;
	private long used;

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public long getUsed() {
		return used;
	}

	public void setUsed(long used) {
		this.used = used;
	}
}
