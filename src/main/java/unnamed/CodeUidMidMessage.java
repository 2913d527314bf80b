package unnamed;

/**
 * Acknowledgement of a pushed message: the handling code, the push uid and the message id.
 */
public class CodeUidMidMessage extends CodeUidMessage {

	/**
	 * This is the id of the pushed message being acknowledged. The inherited code carries the
	 * handling result.
	 */
	private String mid;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}
}
